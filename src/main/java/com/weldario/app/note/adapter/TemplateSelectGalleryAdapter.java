/*
 * Feeds the theme picker's Gallery with one view per ThemeInfo, showing the theme name and, when
 * present on disk, a rounded thumbnail of that theme's letter paper. getView reuses the view given
 * back by the Gallery through a ViewHolder kept in the view's tag, so each item's lookups are done
 * only once per inflated view. The list passed in is read for every call, so changes to it show
 * after the Gallery is told to refresh.
 */
package com.weldario.app.note.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.multiphoto.GlideImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 主题选择页的滚轮（Gallery）：每项一个主题，已下载的显示其信纸的缩略图，并显示主题名。
 */
public class TemplateSelectGalleryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<ThemeInfo> mThemeInfos;

    public TemplateSelectGalleryAdapter(Context context, ArrayList<ThemeInfo> themeInfos) {
        mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        mThemeInfos = themeInfos != null ? themeInfos : new ArrayList<ThemeInfo>();
    }

    @Override
    public int getCount() {
        return mThemeInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mThemeInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list order stays the
        // same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no view to reuse: inflate one and cache its child views in a
        // ViewHolder stored as the tag; a reused view gets its holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.note_item_template_gallery, parent, false);
            holder = new ViewHolder();
            holder.iv_template_thumbnail = (ImageView) convertView.findViewById(R.id.iv_template_thumbnail);
            holder.tv_template_name = (TextView) convertView.findViewById(R.id.tv_template_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ThemeInfo themeInfo = mThemeInfos.get(position);
        holder.tv_template_name.setText(themeInfo.theme_name);
        // The thumbnail path is THEME_PATH/theme_id/letter_paper/thumbnail.jpg; for example, theme
        // "t1" with paper "p2" gives THEME_PATH/t1/p2/thumbnail.jpg.
        File thumbnail = new File(ResourceManager.THEME_PATH + File.separator + themeInfo.theme_id + File.separator
                + themeInfo.letter_paper + File.separator + "thumbnail.jpg");
        if (thumbnail.exists()) {
            GlideImageLoader.displayImageRound("file://" + thumbnail.getAbsolutePath(), holder.iv_template_thumbnail);
        } else {
            // Clearing the image matters because views are reused; without it, a theme with no
            // thumbnail would show the picture of the theme that used this view before.
            holder.iv_template_thumbnail.setImageDrawable(null);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView iv_template_thumbnail;
        TextView tv_template_name;
    }
}
