/*
 * Drives a grid of colour swatches with at most one selected cell. The count and content come from
 * the parallel ColorConst.COLOR_VALUES and COLOR_NAMES arrays. getView fills each cell with a
 * freshly drawn solid-colour bitmap and its name, and shows the select mark only at mPosition.
 * setClickedPosition records the choice and redraws, after which getClickedColor returns that
 * entry.
 */
package com.weldario.app.unit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.util.ColorConst;
import com.weldario.app.unit.view.XCRoundRectImageView;

public class MainSkyGridViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * -1 means no cell is selected, so no select mark shows until setClickedPosition is called.
     */
    private int mPosition = -1;

    public MainSkyGridViewAdapter(Context c) {
        context = c;
    }

    @Override
    public int getCount() {
        return ColorConst.COLOR_VALUES.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main_sky_color, null);
            viewHolder.iv_color_bg = (XCRoundRectImageView) convertView.findViewById(R.id.iv_color_bg);
            viewHolder.iv_color_select = (ImageView) convertView.findViewById(R.id.iv_color_select);
            viewHolder.tv_color_name = (TextView) convertView.findViewById(R.id.tv_color_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (mPosition == position) {
            viewHolder.iv_color_select.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_color_select.setVisibility(View.INVISIBLE);
        }
        setColorData(position, viewHolder);
        return convertView;
    }

    private void setColorData(int position, ViewHolder viewHolder) {
        // A new 100 by 100 RGB_565 bitmap is created on each call and filled with the colour
        // resolved from the resource id at the same index.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
        bitmap.eraseColor(context.getResources().getColor(ColorConst.COLOR_VALUES[position]));
        viewHolder.iv_color_bg.setImageBitmap(bitmap);
        viewHolder.tv_color_name.setText(context.getResources().getString(ColorConst.COLOR_NAMES[position]));
    }

    public void setClickedPosition(int position){
        mPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Returns the colour resource id, not a resolved colour; while mPosition is still -1 the array
     * access throws ArrayIndexOutOfBoundsException.
     */
    public int getClickedColor(){
        return ColorConst.COLOR_VALUES[mPosition];
    }

    static class ViewHolder {
        XCRoundRectImageView iv_color_bg;
        ImageView iv_color_select;
        TextView tv_color_name;
    }




}
