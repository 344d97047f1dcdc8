/*
 * Base for endless galleries: a non-empty list reports Integer.MAX_VALUE items and getItem wraps
 * the position with a modulo, so the values repeat as the user scrolls. Subclasses draw each cell
 * and compare its position with clickedPosition.
 */
package com.weldario.webeditor.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 循环出现的轮（Gallery）的适配器基类：position % size 为数据下标，记住被点中的那一格
 */
abstract class LoopGalleryAdapter extends BaseAdapter {

    protected final Context context;
    protected final float density;
    private final ArrayList<Integer> items;
    /**
     * -1 means nothing has been clicked; since this is a raw gallery position, only one of the
     * repeats matches it.
     */
    protected int clickedPosition = -1;

    LoopGalleryAdapter(Context context, ArrayList<Integer> items) {
        this.context = context;
        this.items = items;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * 设置被点中的位置（Gallery 中的 position）
     */
    public void setCilckedPosition(int position) {
        clickedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null || items.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Integer getItem(int position) {
        return items.get(position % items.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
