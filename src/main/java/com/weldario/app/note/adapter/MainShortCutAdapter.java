/*
 * Feeds a RecyclerView of shortcut items, choosing one of six holder classes for each item from
 * the ntype string of a JsonDataInfo, and lets the user reorder the items by dragging. A drag
 * helper calls onItemMove, which shifts the item within dataInfos and rebuilds
 * mConvertedDataIdsList, the id order a caller reads after the drag. The first onItemSelected from
 * any holder turns on isDragModel. That flag shows every delete icon and stops item clicks from
 * reaching the listener. onItemClear then asks the listener to store the new rank.
 */
package com.weldario.app.note.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import com.weldario.app.unit.view.rvtouchhelper.ItemTouchHelperAdapter;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.JsonDataInfo;

import java.util.ArrayList;
import java.util.Collections;

public class MainShortCutAdapter extends RecyclerView.Adapter<BaseHolder> implements ItemTouchHelperAdapter {

    /**
     * Nothing in this class sets this back to false, so a caller has to reset it and refresh to
     * leave drag mode.
     */
    public boolean isDragModel = false;

    /**
     * Holds the dataId of every item in current display order. setConvertedList rebuilds it after
     * each setDataInfos call and after each real move.
     */
    public ArrayList<String> mConvertedDataIdsList = new ArrayList<>();

    private Context mContent;
    private LayoutInflater mInflater;
    /**
     * This is the caller's own list, assigned rather than copied in setDataInfos, so the swaps in
     * onItemMove reorder the caller's list too.
     */
    private ArrayList<BaseDataInfo> dataInfos;
    private OnItemLitener mOnItemListener;

    public MainShortCutAdapter(Activity context) {
        mContent = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 在 Item 交换位置时调用
     * @param fromPosition 开始的位置
     * @param toPosition 目标位置
     *
     * @return true 开始交换
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // When nothing moves, the adapter still notifies but leaves the list and the id order
        // untouched.
        if (fromPosition == toPosition) {
            notifyItemMoved(fromPosition, toPosition);
        } else {
            // Adjacent swaps shift every item in between instead of trading the two ends. For a
            // move from 1 to 4, the swaps (1,2), (2,3) and (3,4) put the dragged item at 4 and
            // move the old items 2 to 4 up one slot each, which matches what notifyItemMoved(1, 4)
            // tells the RecyclerView.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(dataInfos, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(dataInfos, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
            // Rebuilds the id list so it follows the new order after every step of a drag.
            setConvertedList(dataInfos);
        }

        return true;
    }

    /**
     * 在 Item 已被移除时调用
     * @param position 当前位置
     */
    @Override
    public void onItemDismiss(int position) {
        // 这个没有用到
    }

    /**
     * Clears the id list, then copies each dataId in list order. An empty list leaves it empty.
     */
    private void setConvertedList(ArrayList<BaseDataInfo> dataList) {
        mConvertedDataIdsList.clear();
        for (BaseDataInfo dataInfo : dataList) {
            mConvertedDataIdsList.add(dataInfo.dataId);
        }
    }

    /**
     * 设置适配器数据
     *
     * @param list 数据源
     */
    public void setDataInfos(ArrayList<BaseDataInfo> list) {
        this.dataInfos = list;
        setConvertedList(dataInfos);
        this.notifyDataSetChanged();
    }

    /**
     * 回调用
     *  
     * @param mOnItemLitener
     */
    public void setOnItemClickLitener(OnItemLitener mOnItemLitener) {
        this.mOnItemListener = mOnItemLitener;

    }

    /**
     * 获取显示 Item 的类型
     *
     * @param position item 的位置
     *
     * @return item 类型
     */
    @Override
    public int getItemViewType(int position) {
        // With no data the method falls back to 0, the ordinal of note.
        int type = 0;
        if (null == dataInfos || dataInfos.size() == 0) {
            return type;
        }

        // Only a JsonDataInfo is checked for a themed ntype. Any other subclass, and any ntype
        // that matches none of the five strings, is shown with the note layout.
        BaseDataInfo baseDataInfo = dataInfos.get(position);
        if(baseDataInfo instanceof JsonDataInfo){
            JsonDataInfo jsonDataInfo =(JsonDataInfo)baseDataInfo;
            if(jsonDataInfo.ntype.equals("TodoTheme")){
                type=ITEM_TYPE.todo.ordinal();
            }else if(jsonDataInfo.ntype.equals("CardTheme")){
                type=ITEM_TYPE.card.ordinal();
            }else if(jsonDataInfo.ntype.equals("CountDownTheme")){
                type=ITEM_TYPE.count.ordinal();
            }else if(jsonDataInfo.ntype.equals("DiaryTheme")){
                type=ITEM_TYPE.diary.ordinal();
            }else if(jsonDataInfo.ntype.equals("PictureStoryTheme")){
                type=ITEM_TYPE.story.ordinal();
            }else{
                type=ITEM_TYPE.note.ordinal();
            }
            // 便签笔记等
        }else{
            type=ITEM_TYPE.note.ordinal();
        }
        return type;
    }

    /**
     * 创建 ViewHolder
     *
     * @param parent 父容器
     * @param viewType 类型
     * @return 一个 viewholder
     */
    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType, which only returns ITEM_TYPE ordinals. A value
        // outside those ordinals would leave this null.
        BaseHolder viewHolder = null;
        if (viewType == ITEM_TYPE.note.ordinal()) {
            viewHolder = new NoteHolder(mInflater.inflate(R.layout.item_recycle_note, parent, false));
        } else if (viewType == ITEM_TYPE.todo.ordinal()) {
            viewHolder = new ToDoHolder(mInflater.inflate(R.layout.item_recycle_todo, parent, false));
        } else if (viewType == ITEM_TYPE.card.ordinal()) {
            viewHolder = new CardHolder(mInflater.inflate(R.layout.item_recycle_card, parent, false));
        } else if (viewType == ITEM_TYPE.diary.ordinal()) {
            viewHolder = new DiaryHolder(mInflater.inflate(R.layout.item_recycle_diary, parent, false));
        } else if (viewType == ITEM_TYPE.count.ordinal()) {
            viewHolder = new CountHolder(mInflater.inflate(R.layout.item_recycle_count, parent, false));
        } else if (viewType == ITEM_TYPE.story.ordinal()) {
            viewHolder = new StoryHolder(mInflater.inflate(R.layout.item_recycle_story, parent, false));
        }
        return viewHolder;
    }

    /**
     * 绑定数据
     *
     * @param holder ViewHolder
     * @param position 适配的位置
     */
    @Override
    public void onBindViewHolder(final BaseHolder holder, int position) {
        BaseDataInfo dataInfo = dataInfos.get(position);
        holder.setDataToViewItem(dataInfo);
        // Holders are recycled, so the drag listener is replaced on every bind and closes over the
        // holder it is being bound to.
        holder.setonItemDragLitener(new BaseHolder.OnItemDragLitener() {
            @Override
            public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
                // 初始化删除按钮以及选中的大小
                if (!isDragModel) {
                    // Setting the flag before the refresh makes each rebind at 207 show the delete
                    // icon. The position being dragged is skipped so its view is not rebound in
                    // mid-drag, and its icon is shown directly instead.
                    isDragModel = true;
                    int pos = viewHolder.getAdapterPosition();
                    holder.iv_delete_short_cut.setVisibility(View.VISIBLE);
                    for (int i = 0; i < dataInfos.size(); i++) {
                        if (pos != i) {
                            notifyItemChanged(i); // 刷新会调用一遍 onBindViewHolder
                        }
                    }
                    if ( mOnItemListener != null ) {
                        mOnItemListener.notifyMainChangeUI(true);
                    }
                }
            }

            @Override
            public void onItemClear() {
                if (mOnItemListener != null) {
                    mOnItemListener.UpdateListRank();
                }
            }
        });

        if (isDragModel) {
            holder.iv_delete_short_cut.setVisibility(View.VISIBLE);
        } else {
            holder.iv_delete_short_cut.setVisibility(View.GONE);
        }

        if (mOnItemListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isDragModel) {
                        // The position is read when the click happens, not at bind time, so after
                        // items have moved it still reports the item's current slot.
                        int pos = holder.getLayoutPosition();
                        mOnItemListener.onItemClick(holder.itemView, pos);
                    }
                }

            });

            holder.iv_delete_short_cut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Delete clicks are forwarded even in drag mode, unlike item clicks, because
                    // the delete icon is only visible while dragging.
                    int pos = holder.getLayoutPosition();
                    mOnItemListener.onItemDelete(holder.itemView, pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return null == dataInfos ? 0 : dataInfos.size();
    }

    public interface OnItemLitener {
        void onItemClick(View view, int position); // 点击

        void onItemDelete(View view, int position); // 删除

        void UpdateListRank();

        void notifyMainChangeUI(boolean isChangeUI);
    }

    /**
     * The ordinals serve as view type numbers, so reordering these constants changes which numbers
     * onCreateViewHolder receives.
     */
    public enum ITEM_TYPE {
        note,diary,card,todo,count,story
    }
}
