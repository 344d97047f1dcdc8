/*
 * Feeds a ListView of notes and ad entries, choosing one of four row layouts per item and tracking
 * a multi-select state. getItemViewType classifies each item by counting its large image
 * attachments. getView then inflates or reuses a row holder for that class and hands it to
 * setDataForList, which fills the text, thumbnails, pin icon and selection mark. Selection lives
 * in two shared structures: isSelected maps list positions to flags, and isSelectedDataIds holds
 * the ids of marked items. The select-all methods rewrite both, while each bind brings the id list
 * in line with the mark it shows; setDataInfo must run before initDataSelect or any other method
 * that reads dataInfos directly.
 */
package com.weldario.app.note.adapter;

import android.app.Activity;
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
import com.weldario.app.note.activity.NoteListActivity;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.worker.NoteWorker;
import com.weldario.multiphoto.GlideImageLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainNoteListViewAdapter extends BaseAdapter {
    /** 普通文本附件<=1  类型*/
    private final static int ITEM_VIEW_TYPE_NORMAL = 0;
    /** 图片附件 */
    private final static int ITEM_VIEW_TYPE_PIC = 1;
    /** facebook Ads */
    private final static int ITEM_VIEW_TYPE_FACEBOOK_ADS = 3;
    /**  超过两张图片*/
    private final static int ITEM_VIEW_TYPE_PIC_MORE = 2;
    /** 具体几种布局的广义*/
    private final static int TYPE_COUNT = 4;

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Holds the caller's list by reference, not a copy; it is null until setDataInfo, and then
     * getCount reports 0.
     */
    private ArrayList<BaseDataInfo> dataInfos;
    public boolean isAllSelect = false;
    /**
     * Flags keyed by list position, so they must be reset whenever the list is replaced; keys at
     * or beyond a shorter new list are not removed.
     */
    private HashMap<Integer,Boolean> isSelected= new HashMap<>();
    /**
     * Ids of marked items, kept in step with the visible check marks by setDataForList and rebuilt
     * in one go by the select-all methods.
     */
    private ArrayList<String> isSelectedDataIds = new ArrayList<>();
    /**
     * Read while binding for its isSelectModel flag and its resources.
     */
    private NoteListActivity mActivity;
    public MainNoteListViewAdapter(Activity context){
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        // The cast requires the passed activity to be a NoteListActivity; any other activity
        // throws ClassCastException here.
        mActivity = (NoteListActivity) context;
    }
    /** 数据源直接插入*/
    public void setDataInfo(@NonNull ArrayList<BaseDataInfo> dataInfo){
        this.dataInfos = dataInfo;
        // Clears the flags for the new positions before notifying, so rows redraw without marks
        // carried over from the previous list.
        initDataSelect();
        notifyDataSetChanged();
    }
    public HashMap<Integer,Boolean> getIsSelected(){
        // Returns the live map, so changes made by the caller show up at the next bind.
        return isSelected;
    }
    public ArrayList<String> getSelectDataIds(){
        return isSelectedDataIds;
    }
    public void initDataSelect(){
        for(int i=0;i<dataInfos.size();i++){
            isSelected.put(i, false);
        }
    }
    public void initAddDataSelect(){
        // Resets only the last 40 positions, for a list that has just had 40 items appended; with
        // 100 items it clears indexes 60 to 99.
        for (int i=dataInfos.size()-40;i<dataInfos.size();i++){
            isSelected.put(i,false);
        }
    }
    public void initAllDataSelect(){
        for(int i=0;i<dataInfos.size();i++){
            isSelected.put(i,true);
        }
        isAllSelect = true;
        MainNoteListViewAdapter.this.notifyDataSetChanged();
        // The id list is rebuilt from the whole data set, because setDataForList only adds ids for
        // rows that are actually bound.
        isSelectedDataIds.clear();
        for(int i=0;i<dataInfos.size();i++){
            isSelectedDataIds.add(dataInfos.get(i).dataId);
        }
    }
    public void initUnAllDataSelect(){
        for(int i=0;i<dataInfos.size();i++){
            isSelected.put(i,false);
        }
        // Clears every flag and empties the id list at once, without waiting for rows to rebind.
        isAllSelect = false;
        MainNoteListViewAdapter.this.notifyDataSetChanged();
        isSelectedDataIds.clear();
    }

    @Override
    public int getCount() {
        return dataInfos!=null?dataInfos.size():0;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public Object getItem(int position) {
        return dataInfos==null?null:dataInfos.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Notes with no attachments are NORMAL. Other notes are classified by getItemType's count
        // of large images, where 3 maps to PIC_MORE, 2 maps to PIC, and 0 or 1 maps to NORMAL.
        // Non-note items become the ad type only when their runtime class name matches; anything
        // else stays NORMAL.
        BaseDataInfo dataInfo = dataInfos.get(position);
        int type = ITEM_VIEW_TYPE_NORMAL;
        if(dataInfo instanceof NoteDataInfo){
            if(((NoteDataInfo) dataInfo).filelist.size() == 0)
                type = ITEM_VIEW_TYPE_NORMAL;
            else{
                type = getItemType(((NoteDataInfo) dataInfo).filelist);
                // Example: four large images stop the count at 3, giving PIC_MORE. One large image
                // and one 100x100 image give 1, giving NORMAL.
                if(type==3)
                    type=ITEM_VIEW_TYPE_PIC_MORE;
                else if(type==2)
                    type=ITEM_VIEW_TYPE_PIC;
                else type = ITEM_VIEW_TYPE_NORMAL;
            }
        }
        else{
            // Matched by a name string, so the ad entity class is never needed at compile time
            // here.
            if(dataInfo.getClass().getName().equals("com.weldario.app.en.note.entity.FBAdsDataInfo"))
                type = ITEM_VIEW_TYPE_FACEBOOK_ADS;
        }

        return type;
    }
    /**
     * Counts png, jpg and jpeg attachments (an exact, case-sensitive match on filetype) whose
     * width or height exceeds 151 pixels. It stops at 3, the most that any layout shows.
     */
    private int getItemType(ArrayList<FileInfo> filelist) {
        int i = 0;
        for (FileInfo info : filelist) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the image header is decoded to read the size, with no pixel memory allocated; a
            // file that fails to decode has no usable size and is not counted.
            options.inJustDecodeBounds = true;
            String filePathAll = "";
            if (info.filetype.equals("png") || info.filetype.equals("jpg") || info.filetype.equals("jpeg")) {
                filePathAll = info.filepath + File.separator + info.filename;
                BitmapFactory.decodeFile(filePathAll, options);
                // A 151x151 image is not counted; a 152x10 image is.
                if (options.outWidth > 151 || options.outHeight > 151) {
                    i++;
                    if (i==3){
                        break;
                    }
                }
            }
        }
        return i;
    }
    public Object getDataInfo(int position){
        return dataInfos==null?null:dataInfos.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseDataInfo dataInfo = dataInfos.get(position);
        ViewHolderNormal holderNormal = null;
        ViewHolderPic holder = null;
        ViewHolderPicMore holderMore = null;
        BaseViewHolder holderFacebookAds = null;

        // This holds for freshly inflated rows; for recycled rows it is replaced below by the type
        // of the holder found in the tag.
        int currentType = getItemViewType(position);

        if (convertView == null) {
            switch (currentType) {
                case ITEM_VIEW_TYPE_NORMAL: {
                    // 笔记主页listview普通布局（无图功能）
                    holderNormal = new ViewHolderNormal();
                    convertView = holderNormal.initView(mInflater);
                    convertView.setTag(holderNormal);
                    break;
                }
                case ITEM_VIEW_TYPE_PIC: {
                    // 笔记主页listview双图功能带图片布局
                    holder = new ViewHolderPic();
                    convertView = holder.initView(mInflater);
                    convertView.setTag(holder);
                    break;
                }
                case ITEM_VIEW_TYPE_PIC_MORE: {
                    // 笔记主页listview带多图功能布局
                    holderMore = new ViewHolderPicMore();
                    convertView = holderMore.initView(mInflater);
                    convertView.setTag(holderMore);
                    break;
                }
                case ITEM_VIEW_TYPE_FACEBOOK_ADS: {

                    try {
                        // The ad holder is built by reflection: a no-arg constructor, then
                        // initView(LayoutInflater). If any step throws, the trace is printed and
                        // convertView stays null.
                        Class<?> classZ = Class.forName("com.weldario.app.en.note.adapter.ViewHolderFacebookAds");
                        Object objZ = classZ.newInstance();
                        Method methodInitView = classZ.getMethod("initView", LayoutInflater.class);
                        convertView = (View) methodInitView.invoke(objZ, mInflater);
                        holderFacebookAds=(BaseViewHolder)objZ;
                        convertView.setTag(holderFacebookAds);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }
            }
        } else {
            //判断过的就不需要再判断直至赋值过后就行，除非变换不然就永远使用这个布局
            Object view = convertView.getTag();
            // ViewHolderPicMore extends ViewHolderPic, so it must be tested before ViewHolderPic;
            // swapping these branches would bind a three-picture row as a two-picture one.
            if (view instanceof ViewHolderNormal) {
                    currentType = ITEM_VIEW_TYPE_NORMAL;
                    holderNormal = (ViewHolderNormal) view;

            } else if(view instanceof ViewHolderPicMore){
                    currentType = ITEM_VIEW_TYPE_PIC_MORE;
                    holderMore = (ViewHolderPicMore) view;

            }else if(view instanceof ViewHolderPic){
                    currentType = ITEM_VIEW_TYPE_PIC;
                    holder = (ViewHolderPic) view;
            }else if(view.getClass().getName().equals("com.weldario.app.en.note.adapter.ViewHolderFacebookAds")){
                currentType = ITEM_VIEW_TYPE_FACEBOOK_ADS;
                holderFacebookAds = (BaseViewHolder) view;
            }
        }
        // Ad rows are filled through a setter taking BaseDataInfo that is looked up on the holder
        // at runtime; if that fails, the row view is dropped and null is returned.
        if(currentType ==ITEM_VIEW_TYPE_FACEBOOK_ADS){
            try{
                if(holderFacebookAds!=null){
                    Class<?> classZ = holderFacebookAds.getClass();
                    Method methodSetFacebookAds = classZ.getMethod("setFacebookAds",com.weldario.mark.model.entity.BaseDataInfo.class);
                    methodSetFacebookAds.invoke(holderFacebookAds,dataInfo);
                }
            }catch (Exception e){
                e.printStackTrace();
                convertView=null;
            }
        }else{
            // Every other type goes through the shared binder, with whichever holder variable was
            // set above.
            setDataForList(dataInfo,position,currentType,holderNormal,holder,holderMore);
        }

        return convertView;
    }

    /**
     * Binds one non-ad row. It picks the holder matching viewTag as a common BaseViewHolder, loads
     * thumbnails by picture index 1, 2 and 3 from NoteWorker, then fills the shared fields. i is
     * the list position and indexes both isSelected and dataInfos.
     */
    private void setDataForList(BaseDataInfo dataInfo,int i,int viewTag,ViewHolderNormal holderNormal,ViewHolderPic holder,ViewHolderPicMore holderPicMore){
        BaseViewHolder baseViewHolder=null;
        //显示图片
        String url = NoteWorker.getDataInfoPicPath(dataInfo, 1);
        switch (viewTag){
            case ITEM_VIEW_TYPE_NORMAL:
                baseViewHolder=holderNormal;
                // Only the plain layout can hide its picture area; the picture layouts load every
                // image slot unconditionally.
                if (url != null) {
                    holderNormal.rl_pic.setVisibility(View.VISIBLE);
                    // 加载mainlistview图片
                    loadImage(holderNormal.iv_collect_pic, url);
                } else {
                    holderNormal.rl_pic.setVisibility(View.GONE);
                }
                break;
            case ITEM_VIEW_TYPE_PIC:
                baseViewHolder=holder;
                String urlsencond = NoteWorker.getDataInfoPicPath(dataInfo, 2);
                // 加载mainlistview图片
                loadImage(holder.iv_collect_pic, url);
                loadImage(holder.iv_collect_pic_sencond,urlsencond);
                break;
            case ITEM_VIEW_TYPE_PIC_MORE:
                baseViewHolder=holderPicMore;
                String urlMoresencond = NoteWorker.getDataInfoPicPath(dataInfo, 2);
                String urlMorethree = NoteWorker.getDataInfoPicPath(dataInfo, 3);

                // 加载mainlistview图片
                loadImage(holderPicMore.iv_collect_pic, url);
                loadImage(holderPicMore.iv_collect_pic_sencond,urlMoresencond);
                loadImage(holderPicMore.iv_collect_pic_three,urlMorethree);
                break;
        }
        // The selection background is set from the activity's mode on every bind, because a
        // recycled row may still show the previous state.
        if (mActivity.isSelectModel){
            baseViewHolder.rl_main_select_bg.setVisibility(View.VISIBLE);
        }else{
            baseViewHolder.rl_main_select_bg.setVisibility(View.GONE);
        }
        // Only notes update the pin icon; other item kinds leave its visibility as the row last
        // had it.
        if(dataInfo instanceof NoteDataInfo){
            if(((NoteDataInfo)dataInfo).isTop==1){
                baseViewHolder.iv_top_list.setVisibility(View.VISIBLE);
            }else{
                baseViewHolder.iv_top_list.setVisibility(View.GONE);
            }
        }
        // The flag is applied only when i is below the map's size; otherwise the check mark keeps
        // its current visibility.
        if(isSelected!=null&&i<isSelected.size())
            baseViewHolder.iv_selected.setVisibility((isSelected.get(i))?View.VISIBLE:View.GONE);
        // The id list is then matched to the mark just shown: the id is added once if the mark is
        // visible and removed if it is hidden, so duplicates never build up.
        String id = dataInfos.get(i).dataId;
        if(baseViewHolder.iv_selected.getVisibility()==View.VISIBLE){
            if(!isSelectedDataIds.contains(id))
                isSelectedDataIds.add(id);
        }else{
            isSelectedDataIds.remove(id);
        }
        // 处理数据
        String year_date_time = CommUtils.paserTimeToYMD(dataInfo.createTime,mActivity.getResources().getString(R.string.month_day));
        // 加载mainlistview文件信息
        baseViewHolder.tv_collect_title.setText(dataInfo.dataTitle);
        baseViewHolder.tv_collect_content.setText(dataInfo.dataDescribe);
        // Builds the tag line for this item.
        String tagList = getTagList(baseViewHolder.iv_item_tag, dataInfo.dataTags);
        baseViewHolder.tv_collect_tag.setText(tagList);
        // A new listener is set on each bind so it always carries this row's item. Outside select
        // mode it opens the tag editor with the item as extra "basedatainfo"; inside select mode
        // it does nothing.
        baseViewHolder.rl_tag.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                if (!mActivity.isSelectModel) {//不处于选择模式下
                    Intent intent = new Intent(context, InfoAddTagActivity.class);
                    intent.putExtra("basedatainfo",dataInfo);
                    context.startActivity(intent);
                }
                }
            });


        baseViewHolder.tv_collect_time.setText(year_date_time);
    }

    /**
     * Views shared by every row layout, so setDataForList can fill them without knowing the
     * concrete layout. Each subclass inflates its own layout in initView and must assign all of
     * these fields.
     */
    public abstract static class BaseViewHolder{
        ImageView iv_collect_pic;//第一张图
        ImageView iv_selected;//选择模式图
        TextView tv_collect_title ;
        TextView tv_collect_content;
        ImageView iv_item_tag;
        TextView tv_collect_tag ;
        ImageView iv_top_list;
        TextView tv_collect_time ;
        RelativeLayout rl_main_select_bg;
        RelativeLayout rl_tag;
        protected View convertView;
        public abstract View initView(LayoutInflater mInflater);

    }
    /** item view 普通文本附件<=1*/
    static class ViewHolderNormal extends BaseViewHolder {
        /**
         * Wrapper around the single thumbnail, hidden when the item has no first picture.
         */
        RelativeLayout rl_pic;
        @Override
        public View initView(LayoutInflater mInflater){
            // Inflated with no parent, so the ListView supplies the row's layout parameters when
            // it adds the view.
            convertView = mInflater.inflate(R.layout.item_main_listview_list_collection,null);
            rl_pic = (RelativeLayout) convertView.findViewById(R.id.rl_pic);
            rl_main_select_bg = (RelativeLayout) convertView.findViewById(R.id.rl_main_select_bg);
            iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
            iv_collect_pic = (ImageView) convertView.findViewById(R.id.iv_main_collect);
            iv_top_list = (ImageView) convertView.findViewById(R.id.iv_top_list);
            tv_collect_title = (TextView) convertView.findViewById(R.id.tv_collect_title);
            tv_collect_content = (TextView) convertView.findViewById(R.id.tv_collect_content);
            tv_collect_time = (TextView) convertView.findViewById(R.id.tv_collect_time);
            tv_collect_tag = (TextView) convertView.findViewById(R.id.tv_collect_tag);
            iv_item_tag = (ImageView) convertView.findViewById(R.id.iv_item_tag);
            rl_tag = (RelativeLayout) convertView.findViewById(R.id.rl_tag);
            return convertView;
        }
    }

    /** item view 笔记主页listview双图功能带图片*/
    static class ViewHolderPic extends BaseViewHolder {
        /**
         * Second thumbnail; the first thumbnail uses the inherited iv_collect_pic.
         */
        ImageView iv_collect_pic_sencond;
        @Override
        public View initView(LayoutInflater mInflater){
            convertView = mInflater.inflate(R.layout.item_main_listview_pic_collection,null);
            rl_main_select_bg = (RelativeLayout) convertView.findViewById(R.id.rl_main_select_bg);
            iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
            iv_collect_pic = (ImageView) convertView.findViewById(R.id.iv_collect_pic);
            iv_collect_pic_sencond = (ImageView) convertView.findViewById(R.id.iv_collect_pic_sencond);
            iv_top_list = (ImageView) convertView.findViewById(R.id.iv_top_list);
            tv_collect_title = (TextView) convertView.findViewById(R.id.tv_collect_title);
            tv_collect_content = (TextView) convertView.findViewById(R.id.tv_collect_content);
            tv_collect_time = (TextView) convertView.findViewById(R.id.tv_collect_time);
            tv_collect_tag = (TextView) convertView.findViewById(R.id.tv_collect_tag);
            iv_item_tag = (ImageView) convertView.findViewById(R.id.iv_item_tag);
            rl_tag = (RelativeLayout) convertView.findViewById(R.id.rl_tag);

            return convertView;
        }
    }

    /** item view 笔记主页listview多图功能布局*/
    static class ViewHolderPicMore extends ViewHolderPic{
        /**
         * Adds a third image to the inherited ones; initView is fully overridden and inflates its
         * own layout, so every field is found in that layout.
         */
        ImageView iv_collect_pic_three;
        @Override
        public View initView(LayoutInflater mInflater){
            convertView = mInflater.inflate(R.layout.item_main_listview_pic_more_collection,null);
            rl_main_select_bg = (RelativeLayout) convertView.findViewById(R.id.rl_main_select_bg);
            iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
            iv_collect_pic = (ImageView) convertView.findViewById(R.id.iv_collect_pic);
            iv_collect_pic_sencond = (ImageView) convertView.findViewById(R.id.iv_collect_pic_sencond);
            iv_collect_pic_three = (ImageView) convertView.findViewById(R.id.iv_collect_pic_three);
            iv_top_list = (ImageView) convertView.findViewById(R.id.iv_top_list);
            tv_collect_title = (TextView) convertView.findViewById(R.id.tv_collect_title);
            tv_collect_content = (TextView) convertView.findViewById(R.id.tv_collect_content);
            tv_collect_time = (TextView) convertView.findViewById(R.id.tv_collect_time);
            tv_collect_tag = (TextView) convertView.findViewById(R.id.tv_collect_tag);
            iv_item_tag = (ImageView) convertView.findViewById(R.id.iv_item_tag);
            rl_tag = (RelativeLayout) convertView.findViewById(R.id.rl_tag);

            return convertView;
        }
    }


    /** 加载图片 */
    private void loadImage(ImageView imageView, String filePath) {

        GlideImageLoader.displayImage("file://" + filePath, imageView);
    }
    /** 获取标签*/
    private String getTagList(ImageView iv_item_tag, List<String> dataTags) {
        // Joins the tags with a full-width comma and adds none after the last: [work, home] gives
        // "work，home". A null or empty list yields an empty string.
        String tag = "";
        if (dataTags!=null){
            for (int i = 0;i<dataTags.size();i++){
                if (i==dataTags.size()-1){
                    tag+=dataTags.get(i);
                }else{
                    tag+=dataTags.get(i)+"，";
                }
            }
        }
        return tag;
    }

}
