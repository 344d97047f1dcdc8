package com.weldario.app.note.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.weldario.app.note.recycleholder.BaseHolder;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.JsonDataInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 瀑布流（StaggeredGridLayoutManager）列表的基础适配器：
 * 数据项按笔记类型（MainRecycleViewAdapter.ITEM_TYPE）区分布局，列表头、尾（加载更多）各占一项。
 */
public abstract class StaggeredGridLayoutAdapter extends RecyclerView.Adapter<BaseHolder> {

    /** 列表头、列表尾的类型，与 ITEM_TYPE 的序号不重叠 */
    public static final int TYPE_HEADER = 10;
    public static final int TYPE_FOOTER = 11;

    protected List<BaseDataInfo> list = null;
    protected View headerView;
    protected View footerView;
    protected boolean hasHeader = false;
    protected boolean hasFooter = false;

    public StaggeredGridLayoutAdapter(Context context) {
    }

    public void setDataInfos(ArrayList<BaseDataInfo> infos) {
        this.list = infos;
        notifyDataSetChanged();
    }

    /** 加载更多：数据源末尾追加了 size 条 */
    public void setDataInfos(ArrayList<BaseDataInfo> infos, int size) {
        this.list = infos;
        notifyItemRangeChanged(list.size() - size, size);
    }

    public boolean hasHeader() {
        return hasHeader;
    }

    public boolean hasFooter() {
        return hasFooter;
    }

    /** 设置列表头（null 去掉） */
    public void setHeaderView(View view) {
        headerView = view;
        hasHeader = view != null;
        notifyDataSetChanged();
    }

    /** 设置列表尾，如“加载更多”（null 去掉） */
    public void setFooterView2(View view) {
        footerView = view;
        hasFooter = view != null;
        notifyDataSetChanged();
    }

    private int dataCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemCount() {
        if (list == null) {
            return 0;
        }
        return dataCount() + (hasHeader ? 1 : 0) + (hasFooter ? 1 : 0);
    }

    /** 列表位置对应的数据，位置是列表头、列表尾或越界时为 null */
    public Object getDataInfo(int position) {
        int index = hasHeader ? position - 1 : position;
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader && position == 0) {
            return TYPE_HEADER;
        }
        if (hasFooter && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        BaseDataInfo dataInfo = (BaseDataInfo) getDataInfo(position);
        if (dataInfo instanceof JsonDataInfo) {
            String ntype = ((JsonDataInfo) dataInfo).ntype;
            if ("TodoTheme".equals(ntype)) {
                return MainRecycleViewAdapter.ITEM_TYPE.todo.ordinal();
            } else if ("CardTheme".equals(ntype)) {
                return MainRecycleViewAdapter.ITEM_TYPE.card.ordinal();
            } else if ("CountDownTheme".equals(ntype)) {
                return MainRecycleViewAdapter.ITEM_TYPE.count.ordinal();
            } else if ("DiaryTheme".equals(ntype)) {
                return MainRecycleViewAdapter.ITEM_TYPE.diary.ordinal();
            } else if ("PictureStoryTheme".equals(ntype)) {
                return MainRecycleViewAdapter.ITEM_TYPE.story.ordinal();
            }
        } else if (dataInfo != null && dataInfo.getClass().getName().equals("com.weldario.app.en.note.entity.FBAdsDataInfo")) {
            return MainRecycleViewAdapter.ITEM_TYPE.facebookads.ordinal();
        }
        return MainRecycleViewAdapter.ITEM_TYPE.note.ordinal();
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderFooterHolder(headerView);
        } else if (viewType == TYPE_FOOTER) {
            return new HeaderFooterHolder(footerView);
        }
        return onCreateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                onBindHeaderView(holder.itemView);
                break;
            case TYPE_FOOTER:
                onBindFooterView(holder.itemView);
                break;
            default:
                onBindItemView(holder, (BaseDataInfo) getDataInfo(position));
                break;
        }
    }

    public abstract BaseHolder onCreateHolder(ViewGroup parent, int viewType);

    protected abstract void onBindHeaderView(View headerView);

    protected abstract void onBindFooterView(View footerView);

    protected abstract void onBindItemView(BaseHolder holder, BaseDataInfo bean);

    /** 列表头、列表尾的 holder：视图由外部给出，不绑定数据 */
    static class HeaderFooterHolder extends BaseHolder {
        public HeaderFooterHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setDataToViewItem(BaseDataInfo baseDataInfo) {
        }
    }
}
