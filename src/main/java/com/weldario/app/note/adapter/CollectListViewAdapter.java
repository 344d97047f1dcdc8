/*
 * Fills a ListView with favorite entries using three row layouts. The layout is picked by counting
 * an entry's large image attachments: two gives the two-picture layout, three or more gives the
 * three-picture layout, and fewer gives the plain layout. getView inflates or reuses a row, then
 * setDataForList binds the images, title, content, tags and date. Selection state lives in three
 * places: a position-to-boolean map, a static select-mode flag and a list of selected data ids.
 * Each bind rebuilds the id list from the row's check mark. Tapping a row's tag area opens
 * InfoAddTagActivity, except in select mode.
 */
package com.weldario.app.note.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.InfoAddTagActivity;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.FavoriteInfo;
import com.weldario.mark.model.worker.FavoriteWorker;
import com.weldario.multiphoto.GlideImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollectListViewAdapter extends BaseAdapter{

    /**
     * Codes returned by getItemViewType; TYPE_COUNT tells ListView how many separate recycle pools
     * to keep.
     */
    private final static int ITEM_VIEW_TYPE_NORMAL = 0;
    private final static int ITEM_VIEW_TYPE_PIC = 1;
    private final static int ITEM_VIEW_TYPE_PIC_MORE = 2;
    private final static int TYPE_COUNT = 3;
    private LayoutInflater mInflater;
    private Context context;

    private ArrayList<BaseDataInfo> dataInfos;

    /**
     * Selection state keyed by list position; the setters fill it with false for each position,
     * and callers change entries through getIsSelected.
     */
    private  HashMap<Integer,Boolean> isSelected=new HashMap<>();
    /**
     * Static, so it is shared by every instance and can be changed from outside without a
     * reference to the adapter.
     */
    public static boolean isSelectModel = false;
    /**
     * Ids of rows whose check mark showed the last time they were bound; setDataForList adds and
     * removes entries.
     */
    private  ArrayList<String> isSelectedDataIds = new ArrayList<>();

    public CollectListViewAdapter(Context context){
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Must receive a non-null list, because initDataSelect iterates over it right away.
     */
    public void setDataInfo(@NonNull ArrayList<BaseDataInfo> dataInfo){
        dataInfos = dataInfo;
        initDataSelect();
        this.notifyDataSetChanged();
    }

    public void setDataInfoFromSearch(@NonNull ArrayList<BaseDataInfo> dataInfo){
        dataInfos = dataInfo ;
        initDataSelect();
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live map, so a caller's changes appear after the next notifyDataSetChanged.
     */
    public HashMap<Integer,Boolean> getIsSelected() {
        return isSelected;
    }

    public ArrayList<String> getSelectDataIds(){
        return isSelectedDataIds;
    }

    public HashMap<Integer,String> getClickMap() {
        return null;
    }

    /*
    初始化数据选中
     */
    public void initDataSelect(){
        // Marks positions 0 to size-1 as unselected; the map is not cleared first, so keys beyond
        // a shorter new list stay in it.
        for (int i = 0;i < dataInfos.size();i++) {
            isSelected.put(i, false);
        }
    }

    /*
            非第一次加载 更多数据的时候，添加到当前页的数据选中状态初始化
     */
    public void initAddDataSelect() {
        // Resets only the newest 40 positions after a page is appended, keeping earlier
        // selections; with 120 items, positions 80 to 119 are reset. Call it after dataInfos has
        // grown.
        for (int i = dataInfos.size() - 40;i < dataInfos.size();i++) {
            isSelected.put(i, false);
        }
    }

    @Override
    public int getCount() {
        return dataInfos != null ? dataInfos.size() : 0;
    }

    public Object getDataInfo(int position){
        return dataInfos == null ? null : dataInfos.get(position);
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
    public int getItemViewType(int position) {
        int type = 0;
        BaseDataInfo dataInfo = dataInfos.get(position);
        // Rows that are not FavoriteInfo, or have no files, use the plain layout.
        if (dataInfo instanceof FavoriteInfo) {
            FavoriteInfo personalBaseInfo = (FavoriteInfo) dataInfo;
            if (personalBaseInfo.filelist.size() == 0){
                type = 0;
            }else {
                // A count of 0 or 1 also falls to the plain layout, which shows at most one
                // picture.
                int count = getItemType(personalBaseInfo);
                if (count == 3){
                    type = 2;
                }else if (count == 2){
                    type = 1;
                }else {
                    type = 0;
                }
            }
        }
        return type;
    }

    /**
     * Counts image attachments that exist on disk and exceed 151 pixels in width or height,
     * stopping at 3. For example, files png 100x100, jpg 800x600, txt and jpeg 200x50 give 2,
     * because the jpg and the jpeg (width 200) count.
     */
    private int getItemType(FavoriteInfo baseDataInfo) {
        int count = 0;
        List<FileInfo> fileList = baseDataInfo.filelist;
        for (int i = 0; i < fileList.size(); i++) {
            FileInfo fileInfo = baseDataInfo.filelist.get(i);
            String type = fileInfo.filetype;
            // The extension check is case-sensitive, so "PNG" or "JPG" is skipped.
            if (!type.equals("png") && !type.equals("jpg") && !type.equals("jpeg")) {
                continue;
            }
            if (!new File(fileInfo.getPathFilename()).exists()){
                continue;
            }
            // inJustDecodeBounds reads only the image size without loading the pixels; a file that
            // cannot be decoded never reports a size above 151 and is not counted.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileInfo.getPathFilename(), options);
            if (options.outWidth > 151
                    || options.outHeight > 151)
                count++;
            if (count == 3) {
                break;
            }
        }
        return count;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseDataInfo dataInfo = dataInfos.get(position);
        ViewHolderNormal holderNormal = null;
        ViewHolderPic holderPic = null;
        ViewHolderPicMore holderPicMore = null;

        // This decodes image bounds for each call to getView, since getItemViewType runs
        // getItemType on file data.
        int itemType = getItemViewType(position);

        // A new row inflates the layout for its type and stores its holder in the view tag for
        // later reuse.
        if (convertView == null) {
            switch (itemType) {
                case ITEM_VIEW_TYPE_NORMAL:
                    holderNormal = new ViewHolderNormal();
                    convertView = mInflater.inflate(R.layout.item_main_listview_list_collection,null);
                    holderNormal.rl_pic = (RelativeLayout) convertView.findViewById(R.id.rl_pic);
                    holderNormal.rl_main_select_bg = (RelativeLayout) convertView.findViewById(R.id.rl_main_select_bg);
                    holderNormal.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
                    holderNormal.iv_collect_pic = (ImageView) convertView.findViewById(R.id.iv_main_collect);
                    holderNormal.tv_collect_title = (TextView) convertView.findViewById(R.id.tv_collect_title);
                    holderNormal.tv_collect_content=(TextView)convertView.findViewById(R.id.tv_collect_content);
                    holderNormal.tv_collect_time=(TextView)convertView.findViewById(R.id.tv_collect_time);
                    holderNormal.tv_collect_tag=(TextView)convertView.findViewById(R.id.tv_collect_tag);
                    holderNormal.iv_item_tag=(ImageView)convertView.findViewById(R.id.iv_item_tag);
                    holderNormal.rl_tag = (RelativeLayout) convertView.findViewById(R.id.rl_tag);
                    convertView.setTag(holderNormal);
                    break;
                case ITEM_VIEW_TYPE_PIC:
                    holderPic = new ViewHolderPic();
                    convertView = mInflater.inflate(R.layout.item_main_listview_pic_collection,null);
                    holderPic.rl_main_select_bg = (RelativeLayout) convertView.findViewById(R.id.rl_main_select_bg);
                    holderPic.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
                    holderPic.iv_collect_pic = (ImageView) convertView.findViewById(R.id.iv_collect_pic);
                    holderPic.iv_collect_pic_sencond =(ImageView)convertView.findViewById(R.id.iv_collect_pic_sencond);
                    holderPic.tv_collect_title = (TextView) convertView.findViewById(R.id.tv_collect_title);
                    holderPic.tv_collect_content=(TextView)convertView.findViewById(R.id.tv_collect_content);
                    holderPic.tv_collect_time=(TextView)convertView.findViewById(R.id.tv_collect_time);
                    holderPic.tv_collect_tag=(TextView)convertView.findViewById(R.id.tv_collect_tag);
                    holderPic.iv_item_tag=(ImageView)convertView.findViewById(R.id.iv_item_tag);
                    holderPic.rl_tag = (RelativeLayout) convertView.findViewById(R.id.rl_tag);
                    convertView.setTag(holderPic);
                    break;
                case ITEM_VIEW_TYPE_PIC_MORE:
                    holderPicMore = new ViewHolderPicMore();
                    convertView = mInflater.inflate(R.layout.item_main_listview_pic_more_collection,null);
                    holderPicMore.rl_main_select_bg = (RelativeLayout) convertView.findViewById(R.id.rl_main_select_bg);
                    holderPicMore.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
                    holderPicMore.iv_collect_pic = (ImageView) convertView.findViewById(R.id.iv_collect_pic);
                    holderPicMore.iv_collect_pic_sencond =(ImageView)convertView.findViewById(R.id.iv_collect_pic_sencond);
                    holderPicMore.iv_collect_pic_three = (ImageView) convertView.findViewById(R.id.iv_collect_pic_three);
                    holderPicMore.tv_collect_title = (TextView) convertView.findViewById(R.id.tv_collect_title);
                    holderPicMore.tv_collect_content=(TextView)convertView.findViewById(R.id.tv_collect_content);
                    holderPicMore.tv_collect_time=(TextView)convertView.findViewById(R.id.tv_collect_time);
                    holderPicMore.tv_collect_tag=(TextView)convertView.findViewById(R.id.tv_collect_tag);
                    holderPicMore.iv_item_tag=(ImageView)convertView.findViewById(R.id.iv_item_tag);
                    holderPicMore.rl_tag = (RelativeLayout) convertView.findViewById(R.id.rl_tag);
                    convertView.setTag(holderPicMore);
                    break;
            }
        } else {
            Object tagHolder = convertView.getTag();
            // The type is taken from the reused holder's class; ViewHolderPicMore is also a
            // ViewHolderPic, so its check must come last to override the earlier match.
            if (tagHolder instanceof ViewHolderNormal)
                itemType = ITEM_VIEW_TYPE_NORMAL;
            if (tagHolder instanceof ViewHolderPic)
                itemType = ITEM_VIEW_TYPE_PIC;
            if (tagHolder instanceof ViewHolderPicMore)
                itemType = ITEM_VIEW_TYPE_PIC_MORE;
            // Only the holder that matches itemType is set; the other two stay null, and
            // setDataForList reads only that one.
            switch (itemType) {
                case ITEM_VIEW_TYPE_NORMAL:
                    holderNormal = (ViewHolderNormal) tagHolder;
                    break;
                case ITEM_VIEW_TYPE_PIC:
                    holderPic = (ViewHolderPic) tagHolder;
                    break;
                case ITEM_VIEW_TYPE_PIC_MORE:
                    holderPicMore = (ViewHolderPicMore) tagHolder;
                    break;
            }
        }

        // Other kinds of entries keep the reused view's old contents.
        if (dataInfo instanceof FavoriteInfo){
            FavoriteInfo personalBaseInfo = (FavoriteInfo) dataInfo;
            setDataForList(personalBaseInfo, position, itemType, holderNormal, holderPic, holderPicMore);
        }

        return convertView;
    }


    /**
     * 将收藏数据的属性值设置到列表项
     * @param personal
     * @param position
     * @param type
     * @param holderNormal
     * @param holderPic
     * @param holderPicMore
     */
    private void setDataForList(final FavoriteInfo personal, int position, int type, ViewHolderNormal holderNormal, ViewHolderPic holderPic, ViewHolderPicMore holderPicMore) {
        // Path of the first attachment picture; the plain layout uses null to hide its picture
        // area.
        final String url = FavoriteWorker.getCollectPicPath(personal, 1);
        BaseViewHolder viewHolder = null;
        switch (type){
            case ITEM_VIEW_TYPE_NORMAL:
                viewHolder = holderNormal;
                // Without the GONE branch, a reused plain row would keep the previous entry's
                // picture area visible.
                if (url!=null) {
                    holderNormal.rl_pic.setVisibility(View.VISIBLE);
                    loadImage(holderNormal.iv_collect_pic,url);
                } else
                    holderNormal.rl_pic.setVisibility(View.GONE);
                break;
            case ITEM_VIEW_TYPE_PIC:
                viewHolder = holderPic;
                String urlSecond = FavoriteWorker.getCollectPicPath(personal, 2);
                loadImage(holderPic.iv_collect_pic, url);
                loadImage(holderPic.iv_collect_pic_sencond, urlSecond);
                break;
            case ITEM_VIEW_TYPE_PIC_MORE:
                viewHolder = holderPicMore;
                String urlSecond3 = FavoriteWorker.getCollectPicPath(personal, 2);
                String urlThree3 = FavoriteWorker.getCollectPicPath(personal, 3);
                loadImage(holderPicMore.iv_collect_pic, url);
                loadImage(holderPicMore.iv_collect_pic_sencond, urlSecond3);
                loadImage(holderPicMore.iv_collect_pic_three, urlThree3);
                break;
        }

        // viewHolder is the one holder picked above from type, so shared fields are set once
        // through BaseViewHolder.
        if (isSelectModel){
            //显示调整item 背景
            viewHolder.rl_main_select_bg.setVisibility(View.VISIBLE);
        }else{
            //恢复adapter 背景
            viewHolder.rl_main_select_bg.setVisibility(View.GONE);
        }

        // The bound check uses the map size, because keys run from 0 upward with no gaps.
        if (isSelected != null &&  position < isSelected.size()){
            viewHolder.iv_selected.setVisibility(isSelected.get(position) ? View.VISIBLE : View.GONE);
        }

        // Syncs the id list with the check mark just shown, adding each id at most once and
        // removing it when the mark is hidden.
        String id = dataInfos.get(position).dataId;
            if (viewHolder.iv_selected.getVisibility() == View.VISIBLE){
                if (!isSelectedDataIds.contains(id)){
                    isSelectedDataIds.add(id);
                }
            }else{
                isSelectedDataIds.remove(id);
            }
        // The date pattern comes from the month_day string resource.
        String month_day_time = CommUtils.formatDate(personal.createTime,context.getResources().getString(R.string.month_day));
        String title = CommUtils.getDateTitle(personal.dataTitle,personal.dataDescribe);
        String content = personal.dataDescribe;
        viewHolder.tv_collect_title.setText(title);
        viewHolder.tv_collect_content.setText(content);
        // The tag text is the entry's tags joined by a full-width comma.
        viewHolder.tv_collect_tag.setText(getTagList(viewHolder.iv_item_tag,personal.dataTags));
        viewHolder.rl_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In select mode a tap on the tag area does nothing; otherwise it opens the tag
                // editor with the whole entry.
                if (!isSelectModel) {
                    Intent intent = new Intent(context,InfoAddTagActivity.class);
                    intent.putExtra("from","collect");
                    intent.putExtra("basedatainfo",personal);
                    context.startActivity(intent);
                }
            }
        });
        // A null or blank source name shows only the date; otherwise collection_from_where
        // combines the date and the source name.
        if (personal.fromname ==null ||personal.fromname.trim().toString().isEmpty() ){
            viewHolder.tv_collect_time.setText(month_day_time);
        }else{
            String collect_fromwhere = context.getResources().getString(R.string.collection_from_where,month_day_time,personal.fromname);
            viewHolder.tv_collect_time.setText(collect_fromwhere);
        }
    }

    /**
     * 得到标签分类 （标签一栏显示）
     * @param iv_item_tag
     * @param dataTags
     * @return
     */
    private String getTagList(ImageView iv_item_tag, List<String> dataTags) {
        // For example, ["a", "b", "c"] gives "a，b，c"; null or an empty list gives "".
        String tags = "";
        if  (dataTags != null){
            for (int i = 0 ; i < dataTags.size();i++) {
                if (i == (dataTags.size() - 1)) {
                    tags = tags + dataTags.get(i);
                }else{
                    tags = tags + dataTags.get(i) + "，";
                }
            }
        }
        return tags;
    }

    /**
     * Fields present in all three row layouts, so setDataForList can set them through one
     * reference.
     */
    static class BaseViewHolder {
        RelativeLayout rl_main_select_bg;
        ImageView iv_selected;

        ImageView iv_collect_pic;
        TextView tv_collect_title;
        TextView tv_collect_content;
        TextView tv_collect_time;

        TextView tv_collect_tag;
        RelativeLayout rl_tag;
        ImageView iv_item_tag;
    }

    static class ViewHolderNormal extends BaseViewHolder {
        RelativeLayout rl_pic;
    }

    static class ViewHolderPic extends BaseViewHolder{
        ImageView iv_collect_pic_sencond;
    }

    /**
     * Extends ViewHolderPic to reuse its second-picture field; this is why the instanceof order in
     * getView matters.
     */
    static class ViewHolderPicMore extends ViewHolderPic{
        ImageView iv_collect_pic_three;
    }

    private void loadImage(ImageView imageView, String uri){
        GlideImageLoader.displayImage("file://" + uri, imageView);
    }
}
