/*
 * Callback asking for a drag to begin on the given view holder.
 */
package com.weldario.app.unit.view.rvtouchhelper;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
