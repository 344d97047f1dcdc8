/*
 * Shows image emoticons from drawable resource ids in a grid of fixed-height cells; setEmoji swaps
 * the whole list and redraws, so a single adapter can show several groups in turn.
 */
package com.weldario.webeditor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 本地图片表情（drawable 资源 id）
 */
public class EmojGridViewPlusAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Integer> emojis;
    private final int itemSize;

    public EmojGridViewPlusAdapter(Context context, ArrayList<Integer> emojis) {
        this.context = context;
        this.emojis = emojis;
        // The 56dp cell height, converted to pixels once.
        this.itemSize = (int) (56 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * 切换显示的表情组
     */
    public void setEmoji(ArrayList<Integer> emojis) {
        this.emojis = emojis;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, which setEmoji can set, shows no cells.
        return emojis == null ? 0 : emojis.size();
    }

    @Override
    public Integer getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, itemSize));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Padding of one eighth of the height on each side: 56dp at density 3 is 168px, giving
            // 21px and leaving the icon fitted into 126px.
            int padding = itemSize / 8;
            imageView.setPadding(padding, padding, padding, padding);
        }
        imageView.setImageResource(emojis.get(position));
        return imageView;
    }
}
