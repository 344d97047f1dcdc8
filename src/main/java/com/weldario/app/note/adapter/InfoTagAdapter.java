/*
 * BaseAdapter for the tag screen. It shows one row per letter group taken from parallel key and
 * value lists, plus one trailing "#" row when there are special tags. getCount, getItem and
 * getView all index by position with the letter groups first, so row i lines up with keyList entry
 * i. Each bind rebuilds the row's tag views and routes their click and long click to
 * OperateInfoTagListener with the tag's data_id.
 */
package com.weldario.app.note.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.unit.entity.TagModel;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * 标签页的列表适配器：每个首字母（A-Z）一项，列出该字母下的标签“名称(数量)”；
 * 非字母开头的标签（“#”）放在最后一项。列表位置与首字母的顺序一一对应，供索引栏定位。
 */
public class InfoTagAdapter extends BaseAdapter {

    private static final String SPECIAL_LETTER = "#";

    private LayoutInflater mInflater;
    private ArrayList<String> mKeyList = new ArrayList<>();
    private ArrayList<ArrayList<TagModel>> mValueList = new ArrayList<>();
    private ArrayList<TagModel> mSpecialTag;
    private OperateInfoTagListener mListener;

    /** 标签的点击与长按 */
    public interface OperateInfoTagListener {
        void onInfoTagClick(View v, String data_id);

        void onInfoTagLongClick(View v, String data_id);
    }

    /**
     * A null specialTag is replaced by an empty list, so hasSpecial and getView never meet null.
     */
    public InfoTagAdapter(Context context, ArrayList<TagModel> specialTag) {
        mInflater = LayoutInflater.from(context);
        mSpecialTag = specialTag != null ? specialTag : new ArrayList<TagModel>();
    }

    /**
     * @param treeMap   首字母到标签的全部分组（含“#”）
     * @param keyList   字母分组的首字母（不含“#”）
     * @param valueList 与 keyList 对应的标签
     */
    public void setData(TreeMap<String, ArrayList<TagModel>> treeMap, ArrayList<String> keyList,
                        ArrayList<ArrayList<TagModel>> valueList) {
        // keyList and valueList are copied and must be the same length: getView reads both at one
        // position, and getItem decides the "#" row from the value list's size.
        mKeyList = new ArrayList<>(keyList);
        mValueList = new ArrayList<>(valueList);
        // The "#" group now comes from the map and replaces the list given to the constructor.
        // When the map has no "#" key, the list becomes empty and the trailing row disappears.
        ArrayList<TagModel> special = treeMap.get(SPECIAL_LETTER);
        mSpecialTag = special != null ? special : new ArrayList<TagModel>();
    }

    public void setOnOperateInfoTagListener(OperateInfoTagListener listener) {
        mListener = listener;
    }

    private boolean hasSpecial() {
        return mSpecialTag.size() > 0;
    }

    @Override
    public int getCount() {
        // Example: keys A, B and C with two special tags give 4 rows, the last one being "#"; with
        // no special tags, 3 rows.
        return mKeyList.size() + (hasSpecial() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < mValueList.size() ? mValueList.get(position) : mSpecialTag;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.note_item_info_tag, parent, false);
            holder = new ViewHolder();
            holder.tv_item_tag_letter = (TextView) convertView.findViewById(R.id.tv_item_tag_letter);
            holder.ll_item_tag_container = (LinearLayout) convertView.findViewById(R.id.ll_item_tag_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String letter;
        ArrayList<TagModel> tags;
        // Positions past the letter groups can only be the "#" row, because getCount adds at most
        // one extra.
        if (position < mKeyList.size()) {
            letter = mKeyList.get(position);
            tags = mValueList.get(position);
        } else {
            letter = SPECIAL_LETTER;
            tags = mSpecialTag;
        }
        holder.tv_item_tag_letter.setText(letter);
        // A recycled row still holds the previous letter's tag views, so they are cleared before
        // new ones are added.
        holder.ll_item_tag_container.removeAllViews();
        for (final TagModel tag : tags) {
            TextView tv = (TextView) mInflater.inflate(R.layout.note_item_info_tag_name, holder.ll_item_tag_container, false);
            // Shows name and count, for example "work(3)".
            tv.setText(tag.tagName + "(" + tag.tagCount + ")");
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onInfoTagClick(v, tag.data_id);
                    }
                }
            });
            // Returning true consumes the long press, so no click follows it.
            tv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mListener != null) {
                        mListener.onInfoTagLongClick(v, tag.data_id);
                    }
                    return true;
                }
            });
            holder.ll_item_tag_container.addView(tv);
        }
        return convertView;
    }

    /**
     * Caches the letter label and tag container so recycled rows skip the lookups.
     */
    static class ViewHolder {
        TextView tv_item_tag_letter;
        LinearLayout ll_item_tag_container;
    }
}
