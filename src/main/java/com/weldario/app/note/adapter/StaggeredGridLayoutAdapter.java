/*
 * Empty base for adapters of notes shown in a staggered grid; the constructor only passes the
 * context on to RecyclerViewAdapter.
 */
package com.weldario.app.note.adapter;

import android.content.Context;

/**
 * 瀑布流（StaggeredGridLayoutManager）笔记列表的适配器基类：列表头尾和按笔记种类分的条目类型见 RecyclerViewAdapter
 */
public abstract class StaggeredGridLayoutAdapter extends RecyclerViewAdapter {

    public StaggeredGridLayoutAdapter(Context context) {
        super(context);
    }
}
