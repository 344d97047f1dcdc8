/*
 * Callbacks an adapter implements so dragged items can move between positions or be swiped away.
 */
package com.weldario.app.unit.view.rvtouchhelper;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
