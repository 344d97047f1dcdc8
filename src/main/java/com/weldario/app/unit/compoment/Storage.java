/*
 * Holds one static list of data items, null until some code assigns it.
 */
package com.weldario.app.unit.compoment;

import com.weldario.mark.model.entity.BaseDataInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class Storage implements Serializable {
    public static ArrayList<BaseDataInfo> list;
}
