/*
 * Shows font sizes as numbers in a looping gallery, reusing TextViews; the cell at the clicked
 * gallery position is drawn blue, bold and at 20sp, and the others grey at 16sp.
 */
package com.weldario.webeditor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 字号轮（Gallery）的适配器：字号循环出现，position % size 为字号下标，
 * 被点中的那一格加粗高亮
 */
public class SizeGridViewAdapter extends LoopGalleryAdapter {

    private static final int COLOR_NORMAL = Color.parseColor("#999999");
    private static final int COLOR_SELECTED = Color.parseColor("#3FA9F5");

    public SizeGridViewAdapter(Context context, ArrayList<Integer> sizes) {
        super(context, sizes);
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
        // getItem wraps the position, so with sizes 12, 14 and 16, position 4 shows 14.
        textView.setText(String.valueOf(getItem(position)));
        // The style is set on every bind because a recycled view may have been the highlighted
        // one.
        boolean selected = position == clickedPosition;
        textView.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        textView.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? 20 : 16);
        return textView;
    }
}
