/*
 * Sets up ItemTouchHelper gestures based on the RecyclerView's layout manager and passes the
 * results on. getMovementFlags picks the allowed directions. onMove and onSwiped forward adapter
 * positions to the ItemTouchHelperAdapter. onSelectedChanged and clearView mark the start and end
 * of a gesture for view holders that implement ItemTouchHelperViewHolder, telling them when they
 * are picked up and released.
 */
package com.weldario.app.unit.view.rvtouchhelper;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 列表项长按拖动排序的回调：网格（含瀑布流）可上下左右拖动，线性列表上下拖动、左右滑动删除；
 * 移动和删除交给 ItemTouchHelperAdapter，选中和放下通知 ItemTouchHelperViewHolder。
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Grid items drag in all four directions, so swipe flags are 0 because left and right are
        // already taken by dragging.
        if (layoutManager instanceof GridLayoutManager || layoutManager instanceof StaggeredGridLayoutManager) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, 0);
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // START and END follow layout direction, so swiping also works in right-to-left layouts.
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // A move between items of different view types is refused, and returning false tells
        // ItemTouchHelper that no move took place.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // The adapter's return value decides whether ItemTouchHelper treats the move as done.
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The swipe direction is ignored, so swiping either way leads to the same dismissal.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // At the end of a gesture this is called with ACTION_STATE_IDLE and a null holder; the
        // check keeps that call away from onItemSelected, and the release is handled in clearView
        // instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected(viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}
