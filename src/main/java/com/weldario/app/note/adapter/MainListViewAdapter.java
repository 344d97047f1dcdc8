/*
 * ListView adapter for search results over BaseDataInfo. getItemViewType chooses the layout for
 * each item: note items by how many large image attachments they have, and ad items by class name.
 * getView then reuses or builds a holder from MainNoteListViewAdapter's holder classes and fills
 * it in setDataForList. The ad type is created entirely through reflection, so this adapter works
 * whether or not the ad classes are present. Tapping a row's tag area opens InfoAddTagActivity for
 * that item.
 */
package com.weldario.app.note.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.InfoAddTagActivity;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.worker.NoteWorker;
import com.weldario.multiphoto.GlideImageLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 笔记列表（单列）适配器，用于搜索结果：普通、双图、多图三种布局，
 * 英文版的 facebook 广告项按类名加载（本应用没有这些类时不会出现该类型）。
 */
public class MainListViewAdapter extends BaseAdapter {
    /** 普通文本附件<=1 */
    private final static int ITEM_VIEW_TYPE_NORMAL = 0;
    /** 双图 */
    private final static int ITEM_VIEW_TYPE_PIC = 1;
    /** 超过两张图片 */
    private final static int ITEM_VIEW_TYPE_PIC_MORE = 2;
    /** facebook Ads */
    private final static int ITEM_VIEW_TYPE_FACEBOOK_ADS = 3;
    /**
     * Must exceed the highest type value, 3, because ListView sizes its recycle bins from
     * getViewTypeCount and requires every getItemViewType to be below it.
     */
    private final static int TYPE_COUNT = 4;

    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<BaseDataInfo> dataInfos;

    public MainListViewAdapter(Activity context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    /** 搜索结果数据 */
    public void setDataInfoFromSearch(ArrayList<BaseDataInfo> dataInfo) {
        // The list is kept by reference; null makes getCount return 0, so getView is never called
        // on it.
        this.dataInfos = dataInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataInfos != null ? dataInfos.size() : 0;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public Object getItem(int position) {
        return dataInfos == null ? null : dataInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every call reads image headers from disk through getPicCount. getView calls this method
        // too, so a single bind measures the images once more.
        BaseDataInfo dataInfo = dataInfos.get(position);
        int type = ITEM_VIEW_TYPE_NORMAL;
        if (dataInfo instanceof NoteDataInfo) {
            ArrayList<FileInfo> filelist = ((NoteDataInfo) dataInfo).filelist;
            if (filelist != null && filelist.size() > 0) {
                int count = getPicCount(filelist);
                // getPicCount stops at 3, so 3 means three or more. Exactly 2 gives the
                // two-picture layout, and 0 or 1 stays normal; for example, 5 large images give
                // PIC_MORE.
                if (count == 3) {
                    type = ITEM_VIEW_TYPE_PIC_MORE;
                } else if (count == 2) {
                    type = ITEM_VIEW_TYPE_PIC;
                }
            }
        } else if (dataInfo.getClass().getName().equals("com.weldario.app.en.note.entity.FBAdsDataInfo")) {
            type = ITEM_VIEW_TYPE_FACEBOOK_ADS;
        }
        return type;
    }

    /** 附件中大于 151px 的图片数，最多数到 3 */
    private int getPicCount(ArrayList<FileInfo> filelist) {
        int count = 0;
        for (FileInfo info : filelist) {
            // The comparison is case-sensitive, so an attachment typed "PNG" or "JPG" is never
            // counted.
            if (info.filetype.equals("png") || info.filetype.equals("jpg") || info.filetype.equals("jpeg")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the dimensions are read and no bitmap is allocated. A file that cannot be
                // decoded has no positive size and is not counted.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(info.filepath + File.separator + info.filename, options);
                // Either side over 151px counts: 200x100 counts, while 150x150 does not.
                if (options.outWidth > 151 || options.outHeight > 151) {
                    count++;
                    if (count == 3) {
                        break;
                    }
                }
            }
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseDataInfo dataInfo = dataInfos.get(position);
        int currentType = getItemViewType(position);

        // Ad rows skip the note-holder path, since their view and holder come from a separate
        // class.
        if (currentType == ITEM_VIEW_TYPE_FACEBOOK_ADS) {
            return getFacebookAdsView(dataInfo, convertView);
        }

        MainNoteListViewAdapter.BaseViewHolder holder = null;
        if (convertView != null) {
            Object tag = convertView.getTag();
            // A recycled view may belong to another type, so its holder is reused only when its
            // class matches the current type. The extra check keeps a three-picture holder from
            // being reused for a two-picture row.
            if (currentType == ITEM_VIEW_TYPE_NORMAL && tag instanceof MainNoteListViewAdapter.ViewHolderNormal
                    || currentType == ITEM_VIEW_TYPE_PIC_MORE && tag instanceof MainNoteListViewAdapter.ViewHolderPicMore
                    || currentType == ITEM_VIEW_TYPE_PIC && tag instanceof MainNoteListViewAdapter.ViewHolderPic && !(tag instanceof MainNoteListViewAdapter.ViewHolderPicMore)) {
                holder = (MainNoteListViewAdapter.BaseViewHolder) tag;
            }
        }
        if (holder == null) {
            switch (currentType) {
                case ITEM_VIEW_TYPE_PIC:
                    holder = new MainNoteListViewAdapter.ViewHolderPic();
                    break;
                case ITEM_VIEW_TYPE_PIC_MORE:
                    holder = new MainNoteListViewAdapter.ViewHolderPicMore();
                    break;
                default:
                    holder = new MainNoteListViewAdapter.ViewHolderNormal();
                    break;
            }
            // The holder inflates its own layout and keeps references to the views it fills in
            // later.
            convertView = holder.initView(mInflater);
            convertView.setTag(holder);
        }
        setDataForList(dataInfo, currentType, holder);
        return convertView;
    }

    /** 英文版的 facebook 广告项：com.weldario.app.en.note.adapter.ViewHolderFacebookAds */
    private View getFacebookAdsView(BaseDataInfo dataInfo, View convertView) {
        try {
            Object holder = convertView == null ? null : convertView.getTag();
            // The existing view is reused only if its tag is already the ad holder class;
            // otherwise a fresh holder and view are created reflectively.
            if (holder == null || !holder.getClass().getName().equals("com.weldario.app.en.note.adapter.ViewHolderFacebookAds")) {
                Class<?> classZ = Class.forName("com.weldario.app.en.note.adapter.ViewHolderFacebookAds");
                holder = classZ.newInstance();
                Method methodInitView = classZ.getMethod("initView", LayoutInflater.class);
                convertView = (View) methodInitView.invoke(holder, mInflater);
                convertView.setTag(holder);
            }
            // The ad content is bound through reflection on every call, including for reused
            // views.
            Method methodSetFacebookAds = holder.getClass().getMethod("setFacebookAds", BaseDataInfo.class);
            methodSetFacebookAds.invoke(holder, dataInfo);
            return convertView;
        } catch (Exception e) {
            // Any failure here, such as a missing class, a missing method or an error from invoke,
            // ends up in this catch.
            e.printStackTrace();
        }
        // 没有广告的类：显示为空项
        return new View(context);
    }

    private void setDataForList(final BaseDataInfo dataInfo, int viewType, MainNoteListViewAdapter.BaseViewHolder holder) {
        // The first picture path is fetched up front because every layout type may show it.
        String url = NoteWorker.getDataInfoPicPath(dataInfo, 1);
        switch (viewType) {
            case ITEM_VIEW_TYPE_NORMAL: {
                MainNoteListViewAdapter.ViewHolderNormal holderNormal = (MainNoteListViewAdapter.ViewHolderNormal) holder;
                // A normal row shows its picture area only when the item has a first picture.
                if (url != null) {
                    holderNormal.rl_pic.setVisibility(View.VISIBLE);
                    loadImage(holderNormal.iv_collect_pic, url);
                } else {
                    holderNormal.rl_pic.setVisibility(View.GONE);
                }
                break;
            }
            case ITEM_VIEW_TYPE_PIC: {
                MainNoteListViewAdapter.ViewHolderPic holderPic = (MainNoteListViewAdapter.ViewHolderPic) holder;
                loadImage(holderPic.iv_collect_pic, url);
                loadImage(holderPic.iv_collect_pic_sencond, NoteWorker.getDataInfoPicPath(dataInfo, 2));
                break;
            }
            case ITEM_VIEW_TYPE_PIC_MORE: {
                MainNoteListViewAdapter.ViewHolderPicMore holderPicMore = (MainNoteListViewAdapter.ViewHolderPicMore) holder;
                loadImage(holderPicMore.iv_collect_pic, url);
                loadImage(holderPicMore.iv_collect_pic_sencond, NoteWorker.getDataInfoPicPath(dataInfo, 2));
                loadImage(holderPicMore.iv_collect_pic_three, NoteWorker.getDataInfoPicPath(dataInfo, 3));
                break;
            }
        }
        // Only notes with isTop equal to 1 show the pinned marker. The marker is hidden explicitly
        // otherwise, so a recycled view does not keep it.
        if (dataInfo instanceof NoteDataInfo && ((NoteDataInfo) dataInfo).isTop == 1) {
            holder.iv_top_list.setVisibility(View.VISIBLE);
        } else {
            holder.iv_top_list.setVisibility(View.GONE);
        }
        String year_date_time = CommUtils.paserTimeToYMD(dataInfo.createTime, context.getResources().getString(R.string.month_day));
        holder.tv_collect_title.setText(dataInfo.dataTitle);
        holder.tv_collect_content.setText(dataInfo.dataDescribe);
        holder.tv_collect_tag.setText(getTagList(dataInfo.dataTags));
        holder.tv_collect_time.setText(year_date_time);
        // The listener is replaced on each bind and captures this row's final dataInfo, so a
        // recycled view opens the right item.
        holder.rl_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, InfoAddTagActivity.class);
                intent.putExtra("basedatainfo", dataInfo);
                context.startActivity(intent);
            }
        });
    }

    private void loadImage(ImageView imageView, String filePath) {
        GlideImageLoader.displayImage("file://" + filePath, imageView);
    }

    /** 标签以“，”连接 */
    private String getTagList(List<String> dataTags) {
        // Null tags give an empty string instead of failing in join.
        return dataTags == null ? "" : TextUtils.join("，", dataTags);
    }
}
