/*
 * Hooks a view holder implements to react when a drag or swipe selects it and when it is released.
 */
package com.weldario.app.unit.view.rvtouchhelper;

import android.support.v7.widget.RecyclerView;

public interface ItemTouchHelperViewHolder {

    void onItemSelected(RecyclerView.ViewHolder viewHolder);

    void onItemClear();
}
