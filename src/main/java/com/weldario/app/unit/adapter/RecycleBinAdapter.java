/*
 * Shows recycle-bin entries as the child rows of an expandable list whose group rows are hidden,
 * so the list reads as one run of deleted items. setAdapterData takes two lists that share an
 * index: group titles, and each group's TrashModel children. Group count comes from the titles and
 * child counts from the nested lists, so both must be the same size. getChildView picks a layout
 * by the entry's dataCategory: "1008" gets the memo layout, and "1001", "1009" and "1006" get the
 * note layout. Any other category keeps the recycled view as passed in, or gets a zero-height
 * TextView when none is passed.
 */
package com.weldario.app.unit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.entity.TrashModel;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.worker.NoteWorker;
import com.weldario.multiphoto.GlideImageLoader;

import java.util.ArrayList;

public class RecycleBinAdapter extends BaseExpandableListAdapter {
    /**
     * Group titles, read by getGroupCount and getGroup; index i pairs with child.get(i).
     */
    private ArrayList<String> groupTitle = new ArrayList<>();
    /**
     * Children addressed as child.get(groupPosition).get(childPosition); setAdapterData replaces
     * it with the caller's own list object.
     */
    private ArrayList<ArrayList<TrashModel>> child = new ArrayList<>();

    private Bitmap mBit;

    private Context mContext;
    int[] logos = {R.mipmap.ic_launcher, R.mipmap.ic_launcher,
            R.mipmap.ic_launcher};
    private ItemLongClickListener mItemLongClickListener;

    public RecycleBinAdapter(Context ctx) {
        mContext = ctx;
    }


    /**
     * Keeps both lists by reference and redraws. The outer child list needs one entry per title,
     * or getChildrenCount indexes past its end.
     */
    public void setAdapterData(ArrayList<String> list, ArrayList<ArrayList<TrashModel>> lt) {
        groupTitle = list;
        child = lt;
        notifyDataSetChanged();
    }


    /**
     * Fallback row: full width but zero height through AbsListView.LayoutParams, so it takes no
     * visible space. getChildView uses it only when no other view was produced.
     */
    TextView getTextView() {
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0);
        TextView textView = new TextView(mContext);
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(36, 0, 0, 0);
        textView.setTextSize(20);
        textView.setTextColor(Color.BLACK);
        return textView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setVisibility(View.GONE);
        return ll;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, final ViewGroup viewGroup) {
        // Clears mBit once its Bitmap has been recycled, so the field is null rather than pointing
        // at an unusable bitmap.
        if (mBit != null && mBit.isRecycled()) {
            mBit = null;
        }
        ViewHolderMemo memo;
        ViewHolderNote note;
        final TrashModel trashModel = child.get(groupPosition).get(childPosition);
        String type = trashModel.dataInfo.dataCategory;
        if ("1008".equals(type)) {
            // The root-type test tells a recycled memo row, which has a LinearLayout root, apart
            // from a note row or the fallback TextView. Any other view is re-inflated instead of
            // being read through the wrong holder.
            if (view == null || !(view instanceof LinearLayout)) {
                view = View.inflate(mContext, R.layout.item_recycle_bin_memo, null);
                memo = new ViewHolderMemo(view);
                view.setTag(memo);
            } else {
                // getHolder creates and tags a holder if the view has none.
                memo = ViewHolderMemo.getHolder(view);
            }
            memo.tv_memo_content.setText(trashModel.dataInfo.dataDescribe);
            // Both icon states are set explicitly because a recycled row may still show the
            // previous entry's state.
            if (trashModel.isSelected) {
                memo.iv_select_state.setImageResource(R.mipmap.pic_icon_selected);
            } else {
                memo.iv_select_state.setImageResource(R.mipmap.pic_icon_select_normal);
            }
            memo.tv_memo_create_time.setText(CommUtils.paserTimeToYMD(trashModel.dataInfo.createTime, "yyyy/MM/dd HH:mm"));
        } else if ("1001".equals(type) || "1009".equals(type)
                || "1006".equals(type)) {
            // Note rows are recognised by a RelativeLayout root, so a recycled memo row or
            // fallback TextView is replaced by a fresh inflate.
            if (view == null || !(view instanceof RelativeLayout)) {
                view = View.inflate(mContext, R.layout.item_recycle_bin_note, null);
                note = new ViewHolderNote(view);
                view.setTag(note);
            } else {
                note = ViewHolderNote.getHolder(view);
            }

            note.tv_note_title.setText(trashModel.dataInfo.dataDescribe);//因为废纸篓标题有时为空，所以用data_describe
            // A non-empty dataTitle overrides the describe text set just above. For example, title
            // "" keeps dataDescribe, while title "Trip" shows "Trip".
            if (!trashModel.dataInfo.dataTitle.isEmpty()) {
                note.tv_note_title.setText(trashModel.dataInfo.dataTitle);
            }
            note.tv_note_content.setText(trashModel.dataInfo.dataDescribe);
            if (trashModel.isSelected) {
                note.iv_select_state.setImageResource(R.mipmap.pic_icon_selected);
            } else {
                note.iv_select_state.setImageResource(R.mipmap.pic_icon_select_normal);
            }
            note.tv_note_date.setText(CommUtils.paserTimeToYMD(trashModel.dataInfo.createTime, "yyyy/MM/dd HH:mm"));
            String fileName = NoteWorker.getFirstPicPath(trashModel.dataInfo);
            note.rl_pic.setVisibility(View.INVISIBLE);
            if (fileName == null) {
                note.iv_note_pic.setImageResource(R.mipmap.pic_icon_user_default);
            } else {
                note.rl_pic.setVisibility(View.VISIBLE);
                GlideImageLoader.displayImage("file://"+fileName,note.iv_note_pic);
            }
        } else if ("1002".equals(type)) {

        }
        // The view is still null here only for categories that no branch inflates and that came
        // without a recycled view.
        if (view == null) {
            view = getTextView();
        }
        return view;
    }

    @Override
    public int getGroupCount() {
        return groupTitle.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return child.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitle.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return child.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        mItemLongClickListener = listener;
    }

    public interface ItemLongClickListener {
        void onItemLongClickListener(View view, int groupPosition, int childPosition);
    }
    /**
     * Caches the memo row's child views so findViewById runs once per inflated row; the holder is
     * stored as the view's tag.
     */
    static class ViewHolderMemo {
        private TextView tv_memo_content;
        private ImageView iv_memo_star_mark;
        private ImageView iv_select_state;
        private TextView tv_memo_create_time;
        private RelativeLayout rl_memo_bg;

        public ViewHolderMemo(View convertView) {
            iv_select_state = (ImageView) convertView.findViewById(R.id.iv_select_state);
            iv_memo_star_mark = (ImageView) convertView.findViewById(R.id.iv_memo_star_mark);
            tv_memo_content = (TextView) convertView.findViewById(R.id.tv_memo_content);
            tv_memo_create_time = (TextView) convertView.findViewById(R.id.tv_memo_create_time);
            rl_memo_bg = (RelativeLayout) convertView.findViewById(R.id.rl_memo_bg);
        }

        /**
         * Reads the holder from the view's tag and creates and attaches one when the tag is null,
         * so it does not return null.
         */
        public static ViewHolderMemo getHolder(View convertView) {
            ViewHolderMemo holder = (ViewHolderMemo) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolderMemo(convertView);
                convertView.setTag(holder);
            }
            return holder;
        }
    }

    /**
     * Same tag-based caching for note rows, including rl_pic, which frames the thumbnail.
     */
    static class ViewHolderNote {
        private ImageView iv_select_state;
        private ImageView iv_note_pic;
        private TextView tv_note_title;
        private TextView tv_note_content;
        private TextView tv_note_date;
        private RelativeLayout rl_item_parent;
        private RelativeLayout rl_pic;

        public ViewHolderNote(View convertView) {
            iv_select_state = (ImageView) convertView.findViewById(R.id.iv_select_state);
            iv_note_pic = (ImageView) convertView.findViewById(R.id.iv_note_pic);
            tv_note_title = (TextView) convertView.findViewById(R.id.tv_note_title);
            tv_note_content = (TextView) convertView.findViewById(R.id.tv_note_content);
            tv_note_date = (TextView) convertView.findViewById(R.id.tv_note_date);
            rl_item_parent = (RelativeLayout) convertView.findViewById(R.id.rl_item_parent);
            rl_pic = (RelativeLayout) convertView.findViewById(R.id.rl_pic);
        }

        public static ViewHolderNote getHolder(View convertView) {
            ViewHolderNote holder = (ViewHolderNote) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolderNote(convertView);
                convertView.setTag(holder);
            }
            return holder;
        }
    }
    /**
     * Tag-based holder for a view that has a tv_deleted_title text.
     */
    static class ViewHolderTitle {
        private TextView tv_deleted_title;
        public ViewHolderTitle(View convertView) {
            tv_deleted_title = (TextView) convertView.findViewById(R.id.tv_deleted_title);
        }

        public static ViewHolderTitle getHolder(View convertView) {
            ViewHolderTitle holder = (ViewHolderTitle) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolderTitle(convertView);
                convertView.setTag(holder);
            }
            return holder;
        }
    }
}
