/*
 * Callback that receives a tapped tab's position and returns a boolean.
 */
package com.weldario.app.note.view.springindicator;

public interface TabClickListener {
    boolean onTabClick(int position);
}
