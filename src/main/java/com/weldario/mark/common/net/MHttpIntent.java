/*
 * An Intent that also carries a list of name and value pairs, which starts empty and can be
 * changed.
 */
package com.weldario.mark.common.net;

import android.content.Intent;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * MHttpRequest的请求参数：extras里放uri、method等，params为POST的表单
 */
public class MHttpIntent extends Intent {

    public List<NameValuePair> params = new ArrayList<NameValuePair>();
}
