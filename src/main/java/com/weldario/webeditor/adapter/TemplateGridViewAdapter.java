/*
 * Feeds a grid with one cell per template, each built in code as a vertical column holding a
 * Glide-loaded thumbnail over a single-line name. Cells are reused through a ViewHolder kept in
 * the view's tag. The template whose protocol_name equals the string last passed to
 * setSelectPosition gets a blue background behind its padded thumbnail, which shows as a border,
 * and blue name text. isTheme is fixed at construction and chooses whether thumbnails come from
 * the theme folder (theme id, then protocol name) or from the plain template folder.
 */
package com.weldario.webeditor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.ResourceManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 模板选择：缩略图 + 模板名，当前使用的模板带高亮边框
 */
public class TemplateGridViewAdapter extends BaseAdapter {

    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_SELECTED = Color.parseColor("#3FA9F5");

    private Context context;
    private ArrayList<TemplateInfo> templates;
    /** 主题模板（theme/主题/模板）还是普通模板（template/模板） */
    private boolean isTheme;
    /**
     * Kept non-null so getView can call equals on it against each item's protocol_name.
     */
    private String selectName = "";
    /**
     * Cached once to turn dp sizes into pixels in getView. At density 3 the 2 dp border is 6 px
     * and the thumbnail is 420 px tall.
     */
    private final float density;

    public TemplateGridViewAdapter(Context context, ArrayList<TemplateInfo> templates, boolean isTheme) {
        this.context = context;
        this.templates = templates;
        this.isTheme = isTheme;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * 选中某个模板（按 protocol_name），传 "" 清除选中
     */
    public void setSelectPosition(String protocolName) {
        // A null name is stored as "" so the equals check in getView never meets null.
        // notifyDataSetChanged then rebinds the visible cells so the highlight moves.
        selectName = protocolName == null ? "" : protocolName;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid instead of failing.
        return templates == null ? 0 : templates.size();
    }

    @Override
    public TemplateInfo getItem(int position) {
        return templates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell is built only when no recycled view is offered. Otherwise the holder stored
        // in the tag gives direct access to its two children.
        if (convertView == null) {
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            holder = new ViewHolder();
            holder.thumbnail = new ImageView(context);
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The padding leaves a strip of the ImageView's background around the image, and that
            // strip becomes the highlight border colored below.
            int border = (int) (2 * density);
            holder.thumbnail.setPadding(border, border, border, border);
            item.addView(holder.thumbnail, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) (140 * density)));
            holder.name = new TextView(context);
            holder.name.setGravity(Gravity.CENTER);
            holder.name.setSingleLine(true);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            nameParams.topMargin = (int) (4 * density);
            item.addView(holder.name, nameParams);
            item.setTag(holder);
            convertView = item;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TemplateInfo info = templates.get(position);
        File thumbnail;
        // Paths are THEME_PATH/theme_id/protocol_name/thumbnail.jpg for themes and
        // TEMPLATE_PATH/protocol_name/thumbnail.jpg otherwise.
        if (isTheme) {
            thumbnail = new File(ResourceManager.THEME_PATH + File.separator + info.theme_id
                    + File.separator + info.protocol_name + File.separator + "thumbnail.jpg");
        } else {
            thumbnail = new File(ResourceManager.TEMPLATE_PATH + File.separator + info.protocol_name
                    + File.separator + "thumbnail.jpg");
        }
        // The application context ties the request to the application's lifecycle rather than an
        // activity's. dontAnimate avoids a fade when a recycled cell receives a new image.
        Glide.with(context.getApplicationContext()).load(thumbnail).centerCrop().dontAnimate().into(holder.thumbnail);
        holder.name.setText(info.template_name);

        // Both colors are set on every bind, so a recycled cell that was highlighted is reset when
        // it now shows another template.
        boolean selected = selectName.equals(info.protocol_name);
        holder.thumbnail.setBackgroundColor(selected ? COLOR_SELECTED : Color.TRANSPARENT);
        holder.name.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        return convertView;
    }

    private static class ViewHolder {
        ImageView thumbnail;
        TextView name;
    }
}
