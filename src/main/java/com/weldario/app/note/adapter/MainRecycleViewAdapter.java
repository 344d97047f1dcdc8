/*
 * Binds notes, diaries, cards, to-dos, counts, stories and ad entries in a staggered-grid
 * RecyclerView. It builds on StaggeredGridLayoutAdapter, whose inherited list holds the items and
 * whose abstract hooks are overridden here. View types are ITEM_TYPE ordinals: onCreateHolder
 * inflates the matching layout, and onBindItemView fills the holder, its selection mark, its pin
 * icon and its click listeners. Selection uses flags keyed by position in isSelected plus ids in
 * isSelectedDataIds; both are reset whenever data is set and synced on every bind.
 */
package com.weldario.app.note.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldario.app.note.R;
import com.weldario.app.note.recycleholder.BaseHolder;
import com.weldario.app.note.recycleholder.CardHolder;
import com.weldario.app.note.recycleholder.CountHolder;
import com.weldario.app.note.recycleholder.DiaryHolder;
import com.weldario.app.note.recycleholder.NoteHolder;
import com.weldario.app.note.recycleholder.StoryHolder;
import com.weldario.app.note.recycleholder.ToDoHolder;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainRecycleViewAdapter extends StaggeredGridLayoutAdapter {


    private LayoutInflater mInflater;
    private Context mContent;

    /**
     * These are public fields; changes made from outside show up at the next bind or at
     * refreshItemChanged.
     */
    public boolean isAllSelect = false;
    public HashMap<Integer,Boolean> isSelected= new HashMap<>();
    public ArrayList<String> isSelectedDataIds = new ArrayList<>();
    /**
     * The ordinals serve as the view-type ints, so reordering the constants changes which layout
     * each type value selects.
     */
    public enum ITEM_TYPE {
        note, diary, card, todo, count, story, facebookads
    }

    public MainRecycleViewAdapter(Activity activity){
        super(activity);
        this.mContent = activity;
        this.mInflater = LayoutInflater.from(activity);
    }
    /**
     * Sets a false flag for each current list index; it runs after every data load through the
     * setDataInfos overrides.
     */
    public void initDataSelect(){
        for(int i = 0; i< list.size(); i++){
            isSelected.put(i, false);
        }
    }
    public void initAllDataSelect(){
        for(int i=0;i<list.size();i++){
            isSelected.put(i,true);
        }
        isAllSelect = true;
        MainRecycleViewAdapter.this.notifyDataSetChanged();
        isSelectedDataIds.clear();
        for(int i=0;i<list.size();i++){
            // The ids are rebuilt from the whole list, because setSelectModel only adds the ids of
            // rows that are bound.
            isSelectedDataIds.add(list.get(i).dataId);
        }
    }
    public void initUnAllDataSelect(){
        for(int i=0;i<list.size();i++){
            isSelected.put(i,false);
        }
        isAllSelect = false;
        MainRecycleViewAdapter.this.notifyDataSetChanged();
        isSelectedDataIds.clear();
    }
    public void refreshItemChanged(){
        // Rebinds only the positions whose flag is true, rather than refreshing the whole list.
        for (Map.Entry<Integer, Boolean> entry:isSelected.entrySet()){
            if (entry.getValue()){
                notifyItemChanged(entry.getKey());
            }
        }
    }
    @Override
    public void setDataInfos(ArrayList<BaseDataInfo> data,int offsetIndex) {
        // The base setter runs first so that list already holds the new data when the flags are
        // reset to its size.
        super.setDataInfos(data,offsetIndex);
        initDataSelect();
    }
    @Override
    public void setDataInfos(ArrayList<BaseDataInfo> data) {
        super.setDataInfos(data);
        initDataSelect();
    }
    private OnItemClickListener mOnItemClickListener;
    /** 点击与长按监听 */
    public  interface OnItemClickListener {
        void onItemClick(View view, int postion);
        boolean onItemLongClick(View view, int postion);
    }
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener){
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public BaseHolder onCreateHolder(ViewGroup parent, int viewType) {
        BaseHolder viewHolder=null;
        // Each branch inflates with the parent for layout parameters, but with attachToRoot false,
        // because RecyclerView attaches the view itself; an unmatched viewType returns null.
        if (viewType == ITEM_TYPE.note.ordinal()) {
            NoteHolder holder;
            View view = mInflater.inflate(R.layout.item_recycle_note, parent,false);
            holder = new NoteHolder(view);
            viewHolder = holder;
        } else if (viewType == ITEM_TYPE.todo.ordinal()) {
            ToDoHolder holder;
            View view = mInflater.inflate(R.layout.item_recycle_todo, parent,false);
            holder = new ToDoHolder(view);
            viewHolder = holder;
        } else if (viewType == ITEM_TYPE.card.ordinal()) {
            viewHolder  = new CardHolder(mInflater.inflate(R.layout.item_recycle_card, parent,false));
        } else if (viewType == ITEM_TYPE.diary.ordinal()) {
            viewHolder  = new DiaryHolder(mInflater.inflate(R.layout.item_recycle_diary, parent,false));
        } else if (viewType == ITEM_TYPE.count.ordinal()) {
            viewHolder  = new CountHolder(mInflater.inflate(R.layout.item_recycle_count, parent,false));
        } else if (viewType == ITEM_TYPE.story.ordinal()) {
            viewHolder  = new StoryHolder(mInflater.inflate(R.layout.item_recycle_story, parent,false));
        } else if (viewType == ITEM_TYPE.facebookads.ordinal()) {

            try{
                // The ad holder comes from a static getInstance(LayoutInflater, ViewGroup) found
                // by class name; on any failure the trace is printed and null is returned.
                Class<?> classZ = Class.forName("com.weldario.app.en.note.adapter.FacebookAdsHolder");
                Method methodgetInstance = classZ.getMethod("getInstance",LayoutInflater.class,ViewGroup.class);
                Object objZ = methodgetInstance.invoke(null,mInflater,parent);
                viewHolder = (BaseHolder)objZ;
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        return viewHolder;
    }


    @Override
    protected void onBindHeaderView(View headerView) {

    }

    @Override
    protected void onBindFooterView(View footerView) {

    }

    @Override
    protected void onBindItemView(BaseHolder holder, BaseDataInfo bean) {

        // Ad holders are recognised by class name and filled through a setDataToViewItem found at
        // runtime; they get no selection, pin or click handling.
        if(holder.getClass().getName().equals("com.weldario.app.en.note.adapter.FacebookAdsHolder")){
            try{

                Method methodSetDataToViewItem = holder.getClass().getMethod("setDataToViewItem",com.weldario.mark.model.entity.BaseDataInfo.class);
                methodSetDataToViewItem.invoke(holder,bean);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            holder.setDataToViewItem(bean);
            // The item data is set first, then the selection mark, the pin icon and the listeners.
            setSelectModel(holder);
            if(bean instanceof NoteDataInfo){
                if(((NoteDataInfo)bean).isTop==1){
                    holder.iv_top_recycle.setVisibility(View.VISIBLE);
                }else{
                    holder.iv_top_recycle.setVisibility(View.GONE);
                }
            }
            // Listeners are attached only if one was registered before this bind; rows bound
            // earlier get them only when rebound.
            if (mOnItemClickListener!=null){
                setClickListener(holder);
            }

        }


    }

    /**  设置监听事件*/
    private void setClickListener(final BaseHolder holder) {
        //为itemView设置监听器
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //这里注意使用getLayoutPosition()方法获取当前位置
                int postion = holder.getLayoutPosition();
                mOnItemClickListener.onItemClick(holder.itemView,postion);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int postion = holder.getLayoutPosition();
                // The listener's return value tells the view whether the long press was consumed.
                return mOnItemClickListener.onItemLongClick(holder.itemView,postion);
            }
        });
    }


    /** 处于选择模式显示勾选视图* */
    private void setSelectModel(BaseHolder holder) {
        // The holder's layout position indexes both isSelected and list. A position beyond the
        // map's size leaves the mark untouched, and then the id list is synced to the mark, adding
        // each id at most once.
        int i = holder.getLayoutPosition();
        if(isSelected!=null&&i<isSelected.size())
            holder.bg_fl_item.setVisibility(isSelected.get(i)?View.VISIBLE:View.GONE);
        String id = list.get(i).dataId;
        if(holder.bg_fl_item.getVisibility()==View.VISIBLE){
            if(!isSelectedDataIds.contains(id))
                isSelectedDataIds.add(id);
        }else{
            isSelectedDataIds.remove(id);
        }
    }
}
