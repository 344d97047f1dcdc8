/*
 * Two-state keyboard visibility flag: open or hidden.
 */
package com.weldario.webeditor.utils;

public enum SoftKeyboardState {
    STATE_OPEN,//打开
    STATE_HIDE//关闭
}
