/*
 * Base RecyclerView adapter that shows a list of BaseDataInfo entries, with an optional header row
 * before them and an optional footer row after them. When a header is present, every data position
 * is shifted by one, and getItemViewType, isFooter, getItemByPosition and the footer notify calls
 * all apply that same offset. Header and footer rows get the fixed view types 10 and 11 and their
 * own holders. Each data row gets a type chosen from its entry, and the subclass creates and binds
 * it through onCreateHolder and onBindItemView.
 */
package com.weldario.app.note.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldario.app.note.recycleholder.BaseHolder;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.JsonDataInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerViewAdapter extends RecyclerView.Adapter<BaseHolder> {
    /**
     * Stays null until setList or setDataInfos is called; while null, getItemCount reports zero
     * rows.
     */
    protected List<BaseDataInfo> list = null;
    protected boolean hasHeader = false;
    protected boolean hasFooter = false;

    protected int headerViewRes;
    protected int footerViewRes;
    protected View footerView;

    /**
     * View types reserved for the header and footer rows, checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    public interface Item {
        public static final int TYPE_HEADER = 10;
        public static final int TYPE_FOOTER = 11;
    }

    /**
     * The context argument is not stored.
     */
    public RecyclerViewAdapter(Context context){

    }

    public List<BaseDataInfo> getList() {
        return list;
    }

    public void setList(List<BaseDataInfo> list) {
        this.list = list;
    }

    public boolean isHeader(int position){
        return hasHeader() && position == 0;
    }

    /**
     * The footer sits right after the last data row, so it moves down one when a header is
     * present: with a header and 3 entries it is position 4, without a header it is position 3.
     */
    public boolean isFooter(int position){
        if(hasHeader()){
            return hasFooter() && position == list.size()+1;
        }else{
            return hasFooter() && position == list.size();
        }
    }
    public int getHeaderView(){
        return headerViewRes;
    }
    public int getFooterView() {
        return footerViewRes;
    }
    public View getFooterView2() {
        return footerView;
    }

    /**
     * A resId of 0 removes the header. Adding a header announces an insert at position 0, which
     * shifts all data rows down by one, while replacing its layout refreshes the whole list.
     */
    public void setHeaderView(int resId) {
        if (resId != 0) {
            if(!hasHeader()){
                headerViewRes = resId;
                hasHeader = true;
                notifyItemInserted(0);
            }else{
                headerViewRes = resId;
                notifyDataSetChanged();
            }
        } else {
            if (hasHeader()) {
                hasHeader = false;
                notifyItemRemoved(0);
            }
        }
    }

    /**
     * Needs list to be set, because the footer's position is read from list.size(). A resId of 0
     * removes the footer, and the insert or remove is announced at list.size(), plus one when a
     * header is present.
     */
    public void setFooterView(int resId) {
        if (resId != 0) {
            if(!hasFooter()){
                footerViewRes = resId;
                hasFooter = true;
                if(hasHeader()){
                    notifyItemInserted(list.size() + 1);
                }else{
                    notifyItemInserted(list.size());
                }
            }else {
                footerViewRes = resId;
                notifyDataSetChanged();
            }
        } else {
            if (hasFooter()) {
                hasFooter = false;
                if(hasHeader()){
                    notifyItemRemoved(list.size() + 1);
                }else{
                    notifyItemRemoved(list.size());
                }
            }
        }
    }

    /**
     * Same as setFooterView but takes a ready View instead of a layout resource. Swapping in
     * another view while a footer is already shown sends no notification, so the new view is only
     * used when a footer holder is next created.
     */
    public void setFooterView2(View view){
        if (view != null) {
            if(!hasFooter()){
                footerView = view;
                hasFooter = true;
                if(hasHeader()){
                    notifyItemInserted(list.size() + 1);
                }else{
                    notifyItemInserted(list.size());
                }
            }else {
                footerView = view;
            }
        } else {
            if (hasFooter()) {
                hasFooter = false;
                if(hasHeader()){
                    notifyItemRemoved(list.size() + 1);
                }else{
                    notifyItemRemoved(list.size());
                }
            }
        }
    }

    public boolean hasHeader() {
        return hasHeader;
    }
    public boolean hasFooter() {
        return hasFooter;
    }

    /**
     * The size argument is taken to be the number of entries appended to the end of infos.
     * Example: a header and 25 entries of which the last 5 are new gives an insert of 5 rows
     * starting at position 21.
     */
    public void setDataInfos(ArrayList<BaseDataInfo> infos, int size) {
        this.list = infos;
        notifyItemRangeInserted(list.size() - size + (hasHeader() ? 1 : 0), size);
    }

    public void setDataInfos(ArrayList<BaseDataInfo> infos) {
        this.list = infos;
        notifyDataSetChanged();
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder;
        // The header and footer types are only honoured while their flags are set; otherwise the
        // type falls through to the subclass.
        if (hasHeader() && viewType == Item.TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(getHeaderView(), parent, false);
            holder = new HeaderViewHolder(view);
        }else if(hasFooter() && viewType == Item.TYPE_FOOTER){
            // A View passed to setFooterView2 takes precedence over the footer layout resource.
            View view = getFooterView2() != null ? getFooterView2()
                    : LayoutInflater.from(parent.getContext()).inflate(getFooterView(), parent, false);
            holder = new FooterViewHolder(view);
        }else{
            holder = onCreateHolder(parent, viewType);
        }
        return holder;
    }

    public abstract BaseHolder onCreateHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        // Header and footer rows hand their raw item view to the subclass hooks, and every other
        // type is resolved to its data entry first.
        switch (getItemViewType(position)) {
            case Item.TYPE_HEADER:
                HeaderViewHolder headerViewViewHolder = (HeaderViewHolder) holder;
                View headerView = headerViewViewHolder.itemView;
                onBindHeaderView(headerView);
                break;
            case Item.TYPE_FOOTER:
                FooterViewHolder mHeaderViewHolder = (FooterViewHolder) holder;
                View footerView = mHeaderViewHolder.itemView;
                onBindFooterView(footerView);
                break;
            default:
                BaseDataInfo item = getItemByPosition(position);
                onBindItemView(holder, item);
                break;
        }
    }

    protected abstract void onBindHeaderView(View v);

    protected abstract void onBindItemView(BaseHolder holder, BaseDataInfo info);

    protected abstract void onBindFooterView(View v);

    /**
     * Converts an adapter position to a list index by dropping the header slot, so position 1 maps
     * to entry 0 when a header is shown.
     */
    protected BaseDataInfo getItemByPosition(int position) {
        if (hasHeader())
            return list.get(position-1);
        else
            return list.get(position);
    }

    public int getItemCount() {
        int count = 0;
        // A null list yields zero rows even when header or footer flags are set.
        if(list != null) {
            count += hasHeader() ? 1 : 0;
            count += hasFooter() ? 1 : 0;
            count += list.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Only reached if a position is asked for while list is null, since getItemCount is then
        // zero.
        if(list == null){
            return 0;
        }
        int count = list.size();
        if (hasHeader()) {
            if (position == 0) {
                return Item.TYPE_HEADER;
            } else if (position == count+1) {
                return Item.TYPE_FOOTER;
            }
            BaseDataInfo dataInfo = list.get(position - 1);
            // JsonDataInfo rows are typed by their ntype string. An unmatched ntype, like any
            // other entry, falls through to the note type below.
            if(dataInfo instanceof JsonDataInfo) {
                JsonDataInfo jsonDataInfo = (JsonDataInfo) dataInfo;
                if(jsonDataInfo.ntype.equals("TodoTheme")) {
                    return MainRecycleViewAdapter.ITEM_TYPE.todo.ordinal();
                } else if(jsonDataInfo.ntype.equals("CardTheme")) {
                    return MainRecycleViewAdapter.ITEM_TYPE.card.ordinal();
                }else if(jsonDataInfo.ntype.equals("CountDownTheme")) {
                    return MainRecycleViewAdapter.ITEM_TYPE.count.ordinal();
                }else if(jsonDataInfo.ntype.equals("DiaryTheme")) {
                    return MainRecycleViewAdapter.ITEM_TYPE.diary.ordinal();
                }else if(jsonDataInfo.ntype.equals("PictureStoryTheme")) {
                    return MainRecycleViewAdapter.ITEM_TYPE.story.ordinal();
                }
            }else if (dataInfo.getClass().getName().equals("com.weldario.app.en.note.entity.FBAdsDataInfo")){
                return MainRecycleViewAdapter.ITEM_TYPE.facebookads.ordinal();
            }
            return MainRecycleViewAdapter.ITEM_TYPE.note.ordinal();
        } else {
            if (position == count) {
                return Item.TYPE_FOOTER;
            }
            BaseDataInfo dataInfo = list.get(position);
            if(dataInfo instanceof JsonDataInfo) {
                JsonDataInfo jsonDataInfo = (JsonDataInfo) dataInfo;
                if(jsonDataInfo.ntype.equals("TodoTheme")) {
                    return MainRecycleViewAdapter.ITEM_TYPE.todo.ordinal();
                } else if(jsonDataInfo.ntype.equals("CardTheme")) {
                    return MainRecycleViewAdapter.ITEM_TYPE.card.ordinal();
                }else if(jsonDataInfo.ntype.equals("CountDownTheme")) {
                    return MainRecycleViewAdapter.ITEM_TYPE.count.ordinal();
                }else if(jsonDataInfo.ntype.equals("DiaryTheme")) {
                    return MainRecycleViewAdapter.ITEM_TYPE.diary.ordinal();
                }else if(jsonDataInfo.ntype.equals("PictureStoryTheme")) {
                    return MainRecycleViewAdapter.ITEM_TYPE.story.ordinal();
                }
            }else if (dataInfo.getClass().getName().equals("com.weldario.app.en.note.entity.FBAdsDataInfo")){
                return MainRecycleViewAdapter.ITEM_TYPE.facebookads.ordinal();
            }
            return MainRecycleViewAdapter.ITEM_TYPE.note.ordinal();
        }
    }

    /**
     * Uses position directly as a list index, with no header offset applied.
     */
    public Object getDataInfo(int position) {
        // 应该判断一下position
        if(list == null) {
            return null;
        }
        return list.get(position);
    }

    /**
     * Header and footer holders leave setDataToViewItem empty, because their content is bound
     * through onBindHeaderView and onBindFooterView instead.
     */
    static class HeaderViewHolder extends BaseHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setDataToViewItem(BaseDataInfo info) {

        }

    }

    static class FooterViewHolder extends BaseHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setDataToViewItem(BaseDataInfo info) {

        }


    }
}
