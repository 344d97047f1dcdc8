/*
 * Declares one callback, onTabClick, which takes a tab position and returns a boolean.
 */
package com.weldario.app.diarymmrj.view.springindicator;

public interface  TabClickListener {
    boolean onTabClick(int position);
}
