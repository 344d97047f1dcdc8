/*
 * Gives a Gallery one ImageView per TemplateInfo, each sized to three fifths of the screen width
 * and full height. For each item shown, getView asks DownloadManager for that template's
 * DownloadInfo and loads the thumbnail URL it returns. The URL points to a local or a remote image
 * depending on the download state. getCount treats a null list as empty, but getItem and getView
 * expect one.
 */
package com.weldario.app.unit.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.multiphoto.GlideImageLoader;
import com.weldario.webeditor.downloadmanager.DownloadInfo;
import com.weldario.webeditor.downloadmanager.DownloadManager;

import java.util.ArrayList;

/**
 * 模板详情页的画廊：一页一张模板预览图。
 * 已下载的模板显示本地缩略图，没下载（或加锁）的显示服务器上的缩略图；
 * 显示时为模板建好下载信息，详情页据此显示“下载 / 立即使用 / 解锁”。
 */
public class TemplateDetailGalleryAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<TemplateInfo> mList;

    public TemplateDetailGalleryAdapter(Context context, ArrayList<TemplateInfo> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public TemplateInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Only an ImageView can be reused; anything else, or null, makes a new view.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // For a 1080-pixel-wide screen each item is 1080 * 3 / 5 = 648 pixels wide; the
            // integer math truncates, so 1079 gives 647.
            imageView.setLayoutParams(new Gallery.LayoutParams(dm.widthPixels * 3 / 5,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // initInfo runs on every getView, including each time the Gallery rebinds a view while
        // scrolling.
        DownloadInfo downloadInfo = DownloadManager.getInstance().initInfo(mList.get(position));
        GlideImageLoader.displayImage(downloadInfo.getThumbnailUrl(), imageView);
        return imageView;
    }
}
