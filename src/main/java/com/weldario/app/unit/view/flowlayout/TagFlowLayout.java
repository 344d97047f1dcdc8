/*
 * A flow layout whose children come from a TagAdapter. setAdapter removes all existing children
 * and builds one view per item. Each view gets a click handler that reports its position to
 * whichever listener is set when the click happens.
 */
package com.weldario.app.unit.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 由 TagAdapter 提供标签视图的流式布局，点击标签时回调 OnTagClickListener
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        /** 点击了第 position 个标签 */
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    /** 设置适配器并按它重新生成全部标签 */
    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        // Old tags are removed even when the new adapter is null, which leaves the layout empty.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final View tagView = adapter.getView(this, i, adapter.getItem(i));
            // Copied into a final local so each click handler keeps its own index.
            final int position = i;
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so setting it after setAdapter still
                    // works; the boolean it returns is not used.
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(tagView, position, TagFlowLayout.this);
                    }
                }
            });
            // Views are added in adapter order, so a child's index equals its position.
            addView(tagView);
        }
    }
}
