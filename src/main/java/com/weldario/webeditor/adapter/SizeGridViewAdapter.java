package com.weldario.webeditor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 字号轮（Gallery）的适配器：字号循环出现，position % size 为字号下标，
 * 被点中的那一格加粗高亮
 */
public class SizeGridViewAdapter extends BaseAdapter {

    private static final int COLOR_NORMAL = Color.parseColor("#999999");
    private static final int COLOR_SELECTED = Color.parseColor("#3FA9F5");

    private Context context;
    private ArrayList<Integer> sizes;
    private int clickedPosition = -1;
    private final float density;

    public SizeGridViewAdapter(Context context, ArrayList<Integer> sizes) {
        this.context = context;
        this.sizes = sizes;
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
        return sizes == null || sizes.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Integer getItem(int position) {
        return sizes.get(position % sizes.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(new Gallery.LayoutParams((int) (48 * density), (int) (44 * density)));
        }
        textView.setText(String.valueOf(getItem(position)));
        boolean selected = position == clickedPosition;
        textView.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        textView.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? 20 : 16);
        return textView;
    }
}
