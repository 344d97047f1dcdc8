/*
 * RecyclerView adapter that shows a list of BaseDataInfo as MarkHolder rows with title,
 * description and a formatted creation date. setData swaps in the list and refreshes. Row taps are
 * forwarded to the optional OnItemClickListener together with the row's current position.
 */
package com.weldario.app.note.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;

import java.util.ArrayList;

/**
 * 收藏的 MARK 列表（及搜索结果里的 MARK）：每项显示标题、内容和创建日期，点击回调位置。
 */
public class CollectMarkListAdapter extends RecyclerView.Adapter<CollectMarkListAdapter.MarkHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<BaseDataInfo> mDataInfos = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    /** 点击监听 */
    public interface OnItemClickListener {
        /**
         * view is the tapped row's itemView; position is the row's layout position at the moment
         * of the tap.
         */
        void onItemClick(View view, int position);
    }

    public CollectMarkListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<BaseDataInfo> dataInfos) {
        // The caller's list is kept as given, not copied; null becomes an empty list so
        // getItemCount never sees null.
        mDataInfos = dataInfos != null ? dataInfos : new ArrayList<BaseDataInfo>();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mDataInfos.size();
    }

    @Override
    public MarkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MarkHolder(mInflater.inflate(R.layout.note_item_collect_mark, parent, false));
    }

    @Override
    public void onBindViewHolder(final MarkHolder holder, int position) {
        BaseDataInfo dataInfo = mDataInfos.get(position);
        holder.tv_mark_title.setText(CommUtils.getDateTitle(dataInfo.dataTitle, dataInfo.dataDescribe));
        holder.tv_mark_content.setText(dataInfo.dataDescribe);
        // The date pattern comes from the year_month_day string resource, so the format follows
        // the app's locale resources.
        holder.tv_mark_time.setText(CommUtils.formatDate(dataInfo.createTime,
                mContext.getResources().getString(R.string.year_month_day)));
        // A new listener is attached on every bind, replacing the one left on a recycled row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at tap time instead of captured at bind time, so a row
                    // moved since binding still reports where it currently is.
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            }
        });
    }

    /**
     * Looks up the three text views once per inflated row, so binds do not repeat findViewById.
     */
    static class MarkHolder extends RecyclerView.ViewHolder {
        TextView tv_mark_title;
        TextView tv_mark_content;
        TextView tv_mark_time;

        MarkHolder(View itemView) {
            super(itemView);
            tv_mark_title = (TextView) itemView.findViewById(R.id.tv_mark_title);
            tv_mark_content = (TextView) itemView.findViewById(R.id.tv_mark_content);
            tv_mark_time = (TextView) itemView.findViewById(R.id.tv_mark_time);
        }
    }
}
