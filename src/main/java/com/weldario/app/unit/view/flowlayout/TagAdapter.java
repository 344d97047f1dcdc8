/*
 * Supplies the data for the tag flow layout: it counts items and returns them by position, and
 * subclasses build each item's view.
 */
package com.weldario.app.unit.view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * TagFlowLayout 的数据适配器：每一项生成一个标签视图
 */
public abstract class TagAdapter<T> {

    private final List<T> mTagDatas;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    public int getCount() {
        // A null list counts as empty.
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public T getItem(int position) {
        // position must be in the range 0 to getCount() - 1.
        return mTagDatas.get(position);
    }

    /** 生成第 position 项的视图 */
    public abstract View getView(FlowLayout parent, int position, T t);
}
