/*
 * Shows one page of emoji strings as centred 24sp text cells, one string per position; a null list
 * counts as empty.
 */
package com.weldario.webeditor.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 一页 Emoji 字符表情
 */
public class EmojGridViewAdapter extends BaseAdapter {

    private Context context;
    private List<String> emojis;

    public EmojGridViewAdapter(Context context, List<String> emojis) {
        this.context = context;
        this.emojis = emojis;
    }

    @Override
    public int getCount() {
        return emojis == null ? 0 : emojis.size();
    }

    @Override
    public String getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // A recycled TextView keeps the centring and size set when it was made, so only its text
        // changes here.
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        }
        textView.setText(emojis.get(position));
        return textView;
    }
}
