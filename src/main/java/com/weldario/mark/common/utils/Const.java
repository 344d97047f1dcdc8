/*
 * Holds the font directory path under the resource path, computed once when the class loads.
 */
package com.weldario.mark.common.utils;

import com.weldario.mark.common.file.GlobalFileAccessor;

import java.io.File;

/**
 * 公共常量
 */
public class Const {

    public static final String FONT_PATH = GlobalFileAccessor.getInstance().resourcePath + File.separator + "font";
}
