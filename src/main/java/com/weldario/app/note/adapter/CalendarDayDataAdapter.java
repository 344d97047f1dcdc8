/*
 * Shows one calendar day's entries as a RecyclerView list, with an optional tips header row on
 * top. The header appears only while mOpenHeaderView is true and mOpenChannel equals "diary".
 * getItemCount, getItemViewType and onBindViewHolder all test that same condition, so the three
 * stay consistent. Whenever the header is present, adapter positions are shifted by one against
 * mList. Tapping the header's clear button hides it through setHeaderView(false). Item taps go to
 * the registered OnItemListener with the index into mList.
 */
package com.weldario.app.note.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.unit.lunarcalendar.DateUtil;
import com.weldario.mark.model.entity.BaseDataInfo;

import java.util.ArrayList;

/**
 * 描述：日历页面对应每天的事件列表 adapter
 */

public class CalendarDayDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes; getItemViewType returns the literals 0 and 1, which match ITEM_HEADER and
     * ITEM_NORMAL.
     */
    private final static int ITEM_HEADER = 0;
    private final static int ITEM_NORMAL = 1;
    private final static int ITEM_FOOTER = 2;

    //是否展示HeaderView
    private boolean mOpenHeaderView;
    private Context mContext;
    private ArrayList<BaseDataInfo> mList;
    /**
     * May be null; the row click handler checks for null before calling it.
     */
    private OnItemListener mListener;
    //item 点击事件监听
    public interface OnItemListener {
        /**
         * position is the index into the data list, with the header row already subtracted.
         */
        void OnItemClick(View view, int position);
    }
    //进入哪个频道
    private String mOpenChannel;
    /**
     * Does not call notifyDataSetChanged, so a new channel only changes the header and item count
     * on the next refresh.
     */
    public void setOpenChannel(String channel){
        mOpenChannel = channel;
    }

    /**
     * Triggers a full refresh because the item count and every position shift by one when the
     * header appears or disappears.
     */
    public void setHeaderView(boolean b) {
        mOpenHeaderView = b;
        notifyDataSetChanged();
    }

    public CalendarDayDataAdapter(Context ctx) {
        this.mContext = ctx;
        mList = new ArrayList<>();
        mOpenHeaderView = true;
        // With the header flag on and channel "diary", a new adapter shows the header until it is
        // cleared or the channel changes.
        mOpenChannel = "diary";
    }

    public void setDataList(ArrayList<BaseDataInfo> list) {
        // Keeps the caller's list itself, not a copy, and redraws everything.
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder ;
        if (viewType == ITEM_HEADER){
            // Both layouts are inflated with no parent view; any type other than the header gets
            // the day-entry layout.
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_encrypted_content_tips, null);
            holder = new HeaderHolder(view);
        }else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_calendar_day_data, null);
            holder = new DayDataHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)){
            case ITEM_HEADER:
                HeaderHolder headerHolder = (HeaderHolder) holder;
                headerHolder.iv_clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hides the header; the refresh that follows removes row 0 and moves every
                        // entry up one position.
                        setHeaderView(false);
                    }
                });
                break;
            case ITEM_NORMAL:
                // The header occupies adapter position 0, so with it showing, adapter position 1
                // maps to mList index 0.
                if (mOpenHeaderView && mOpenChannel.equals("diary")){
                    position--;
                }
                DayDataHolder dayDataHolder = (DayDataHolder) holder;
                //如果有头部view需position 减一
                BaseDataInfo dataInfo = mList.get(position);
                dayDataHolder.tv_time.setText(DateUtil.getFormatDate(dataInfo.createTime,"HH:mm"));
                dayDataHolder.tv_title.setText(dataInfo.dataTitle);
                dayDataHolder.tv_content.setText(dataInfo.dataDescribe);

                // Captures the shifted index for the listener; because this runs on every bind, a
                // recycled holder gets the index of its current row.
                final int pos = position;
                dayDataHolder.rl_item_parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null){
                            mListener.OnItemClick(view, pos);
                        }
                    }
                });
                break;
            default:
                break;
        }

    }

    @Override
    public int getItemCount() {
        // For example, 3 entries with the header showing gives 4 rows; with no header, or a
        // channel other than "diary", it gives 3.
        return  (mOpenHeaderView && mOpenChannel.equals("diary")) ? mList.size() + 1 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        // ITEM_HEADER is 0, so only the first row can be the header, and only under the same
        // condition used in getItemCount.
        if (position == ITEM_HEADER && mOpenHeaderView && mOpenChannel.equals("diary")) {
            type = 0;
        }
        return type;
    }

    //当天内容 holder
    static class DayDataHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_item_parent;
        TextView tv_time;
        TextView tv_title;
        TextView tv_content;

        public DayDataHolder(View itemView) {
            super(itemView);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            rl_item_parent = (RelativeLayout) itemView.findViewById(R.id.rl_item_parent);
        }
    }


    //头部view
    static class HeaderHolder extends RecyclerView.ViewHolder {
        ImageView iv_clear;

        public HeaderHolder(View itemView) {
            super(itemView);
            iv_clear = (ImageView) itemView.findViewById(R.id.iv_clear);
        }
    }

    public void setItemListener(OnItemListener listener){
        this.mListener = listener;
    }
}
