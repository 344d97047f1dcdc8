/*
 * Two values marking the soft keyboard as open or hidden.
 */
package com.weldario.app.unit.compoment;

public enum SoftKeyboardState {
    STATE_OPEN,
    STATE_HIDE
}
