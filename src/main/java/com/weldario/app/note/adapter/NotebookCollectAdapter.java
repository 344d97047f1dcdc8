/*
 * Shows notebooks in a RecyclerView as cover cards in one of two layouts, with drag reordering
 * through an item touch helper. setDataInfo takes the list, reads whether a notebook password
 * exists, and in browsing mode appends one placeholder entry that opens NotebookActivity to create
 * a favorite notebook. Starting a drag on a real card clears the static toggleChangeUI flag to
 * enter edit mode: the last entry is removed, edit and delete controls appear, and the listener is
 * told to switch the main screen. Moves swap entries in place and record the new id order, which
 * getConvertedList returns once a move has happened.
 */
package com.weldario.app.note.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.NotebookActivity;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.view.rvtouchhelper.ItemTouchHelperAdapter;
import com.weldario.app.unit.view.rvtouchhelper.ItemTouchHelperViewHolder;
import com.weldario.mark.common.utils.BitmapUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.DensityUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.ResourceManager;

import java.util.ArrayList;
import java.util.Collections;

public class NotebookCollectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * These constants serve both as view types and as the style passed to the constructor and
     * setStyle; any style other than 4 is drawn with the nine layout.
     */
    private static final int ITEM_VIEW_TYPE_NORMAL = 4;//首页样式
    private static final int ITEM_VIEW_TYPE_NINE = 9;//9图样式

    /**
     * Static, so every instance of this adapter shares it; true means browsing with the
     * placeholder card, false means edit mode.
     */
    private static boolean toggleChangeUI = true;//换UI
    /**
     * Set by the first real move; until then getConvertedList returns null.
     */
    private boolean posHasChanged = false;//位置发生变化
    /**
     * Read once in setDataInfo; lock icons can only appear while it is true.
     */
    private boolean toggleNotebookPassword = false;//设置笔记本密码
    private int mStyle = ITEM_VIEW_TYPE_NORMAL;
    private Context mContext;
    private ArrayList<BaseDataInfo> mDataInfoList;
    /**
     * Ids in display order after the latest move; the same list object is cleared and refilled
     * each time.
     */
    private ArrayList<String> mConvertedDataIdsList = new ArrayList<>();
    private OnItemListener mOnItemListener;
    /**
     * Working bitmaps for the cover being bound; both are released or dropped at the start of each
     * bind.
     */
    private Bitmap mRoundedBitmap;
    private Bitmap mCoverBitmap;
    /**
     * Target decode size in pixels, chosen by style; it drives both sampling and the corner-radius
     * scaling.
     */
    private int mCoverWidth, mCoverHeight;
    /**
     * Corner radii in pixels for the x and y axes, relative to the target cover width.
     */
    private float roundPxScale, roundPyScale;

    /**
     * Starts with an empty list so getItemCount is 0 before setDataInfo; cover size follows the
     * same rule as setStyle, while the radii are computed once and do not depend on style.
     */
    public NotebookCollectAdapter(Context ctx, int style) {
        this.mContext = ctx;
        this.mStyle = style;
        this.mDataInfoList = new ArrayList<>();
        if (mStyle == ITEM_VIEW_TYPE_NORMAL) {
            mCoverWidth = DensityUtils.dp2px(mContext, mContext.getResources().getDimension(R.dimen.notebook_dp_width));
            mCoverHeight = DensityUtils.dp2px(mContext, mContext.getResources().getDimension(R.dimen.notebook_dp_height));
        } else {
            mCoverWidth = DensityUtils.dp2px(mContext, mContext.getResources().getDimension(R.dimen.notebook_dp_width_nine));
            mCoverHeight = DensityUtils.dp2px(mContext, mContext.getResources().getDimension(R.dimen.notebook_dp_height_nine));
        }
        roundPxScale = DensityUtils.dp2px(mContext, mContext.getResources().getDimension(R.dimen.rule_dp_six));
        roundPyScale = DensityUtils.dp2px(mContext, mContext.getResources().getDimension(R.dimen.rule_dp_ten));
    }

    /**
     * The given list is stored by reference, so the placeholder append and later swaps change the
     * caller's list. mContext must be an Activity because of the cast used to reach the UI thread.
     */
    public void setDataInfo(ArrayList<BaseDataInfo> dataInfo) {
        this.mDataInfoList = dataInfo;
        toggleNotebookPassword = NotebookManager.isPasswordSet();
        // Only in browsing mode; in edit mode the list is shown without the placeholder.
        if (toggleChangeUI) //加“＋”添加笔记本
            initFakeAddItemDataInfo();
        CommLog.e("adapter", "刷新了首页收藏本");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NotebookCollectAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Changes only the style and target size and does not notify, so the caller must refresh the
     * list for the layout to change.
     */
    public void setStyle(int style) {
        mStyle = style;
        if (mStyle == ITEM_VIEW_TYPE_NORMAL) {
            mCoverWidth = DensityUtils.dp2px(mContext, mContext.getResources().getDimension(R.dimen.notebook_dp_width));
            mCoverHeight = DensityUtils.dp2px(mContext, mContext.getResources().getDimension(R.dimen.notebook_dp_height));
        } else {
            mCoverWidth = DensityUtils.dp2px(mContext, mContext.getResources().getDimension(R.dimen.notebook_dp_width_nine));
            mCoverHeight = DensityUtils.dp2px(mContext, mContext.getResources().getDimension(R.dimen.notebook_dp_height_nine));
        }
    }

    @Override
    public int getItemCount() {
        return mDataInfoList.size() >= 0 ? mDataInfoList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // All positions share one view type, so a style change affects every card at once.
        return mStyle == ITEM_VIEW_TYPE_NORMAL ? ITEM_VIEW_TYPE_NORMAL : ITEM_VIEW_TYPE_NINE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two constants, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case ITEM_VIEW_TYPE_NORMAL:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_notebook, null);
                holder = new NotebookHolder(view);
                break;
            case ITEM_VIEW_TYPE_NINE:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_notebook_nine, null);
                holder = new NotebookHolder(view);
                break;
            default:
                break;
        }
        return holder;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // A cover left over from an earlier bind is recycled before decoding a new one; the
        // rounded bitmap is only dereferenced, since it was handed to an ImageView.
        if (mCoverBitmap != null && !mCoverBitmap.isRecycled()) {
            mCoverBitmap.recycle();
            mCoverBitmap = null;
            System.gc();
        }
        if (mRoundedBitmap != null && !mRoundedBitmap.isRecycled()) {
            mRoundedBitmap = null;
            System.gc();
        }
        if (holder instanceof NotebookHolder) {
            final BaseDataInfo dataInfo = mDataInfoList.get(position);
            final NotebookHolder bookHolder = (NotebookHolder) holder;
            // Placeholder card: frame, shadow, name row and edit/delete controls are hidden, the
            // add icon follows night mode, and a tap opens NotebookActivity with isNew true and
            // nType favorite.
            if (dataInfo.dataId.equals("10101433174400000")) {//添加笔记本按钮
                bookHolder.iv_nine_patch_container.setVisibility(View.GONE);
                bookHolder.hor_shadow.setVisibility(View.GONE);
                bookHolder.ll_book_name.setVisibility(View.GONE);
                if (NightModeToggle.getState()) {
                    bookHolder.iv_notebook_cover.setImageResource(R.mipmap.icon_add_notebook_favorite_night);
                } else {
                    bookHolder.iv_notebook_cover.setImageResource(R.mipmap.icon_add_notebook_favorite);
                }
                bookHolder.tv_notebook_name.setText("");
                bookHolder.tv_edit_float_btn.setVisibility(View.GONE);
                bookHolder.iv_delete_notebook.setVisibility(View.GONE);
                bookHolder.ll_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//添加收藏本
                        Intent intent = new Intent(mContext, NotebookActivity.class);
                        intent.putExtra("isNew", true);
                        intent.putExtra("nType", "favorite");
                        mContext.startActivity(intent);
                    }
                });
            } else {
                if (((NoteBookInfo) dataInfo).bookname != "" && !((NoteBookInfo) dataInfo).bookname.isEmpty())
                    bookHolder.tv_notebook_name.setText(((NoteBookInfo) dataInfo).bookname);
                bookHolder.iv_nine_patch_container.setVisibility(View.VISIBLE);
                bookHolder.hor_shadow.setVisibility(View.VISIBLE);
                bookHolder.ll_book_name.setVisibility(View.VISIBLE);
                // The cover path is filepath plus "/" plus filename; if that decode returns null,
                // cover_default.png under NOTEBOOK_COVER_PATH is used instead.
                NoteBookInfo.MetaDataCoverInfo dataInfo1 = ((NoteBookInfo) dataInfo).coverInfo;
                if (dataInfo1.fileInfo.filename != "" && !dataInfo1.fileInfo.filename.isEmpty()) {
                    try {
                        mCoverBitmap = BitmapUtils.getSampledBitmap(dataInfo1.fileInfo.filepath + "/" + dataInfo1.fileInfo.filename, mCoverWidth, mCoverHeight);
                        if (mCoverBitmap == null) {
                            mCoverBitmap = BitmapUtils.getSampledBitmap(ResourceManager.NOTEBOOK_COVER_PATH
                                    + "/cover_default.png", mCoverWidth, mCoverHeight);
                        }
                        // The decoded bitmap may differ from the target width, so the radii are
                        // scaled to match; for a 200 px target and a 400 px decode the factor is
                        // 2.0 and both radii double, keeping the corners the same once shown.
                        float xiyong = mCoverBitmap.getWidth() * 1.0f / mCoverWidth;
                        mRoundedBitmap = BitmapUtils.getRoundedCornerBitmap(mCoverBitmap, roundPxScale * xiyong, roundPyScale * xiyong);
                        bookHolder.iv_notebook_cover.setImageBitmap(mRoundedBitmap);
                        // After the rounded version is set on the view, the sampled source is
                        // recycled.
                        if (mCoverBitmap != null && !mCoverBitmap.isRecycled()) {
                            mCoverBitmap.recycle();
                            mCoverBitmap = null;
                            System.gc();
                        }
                    } catch (OutOfMemoryError error) {
                        error.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Edit and delete controls show only in edit mode; delete stays hidden for the
                // fixed id or when isMain is 1, so those notebooks cannot be removed from here.
                if (toggleChangeUI) {
                    bookHolder.tv_edit_float_btn.setVisibility(View.GONE);
                    bookHolder.iv_delete_notebook.setVisibility(View.GONE);
                } else {
                    bookHolder.tv_edit_float_btn.setVisibility(View.VISIBLE);
                    bookHolder.iv_delete_notebook.setVisibility(View.VISIBLE);
                    if (dataInfo.dataId.equals("1010_1470585600008") || ((NoteBookInfo) dataInfo).isMain == 1) {//隐藏特定笔记本和主笔记本的删除按钮
                        bookHolder.iv_delete_notebook.setVisibility(View.GONE);
                    }
                }

                bookHolder.ll_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Card taps are forwarded only in browsing mode. getLayoutPosition is read
                        // at click time, so after moves the current slot is reported rather than
                        // the bound position.
                        if (toggleChangeUI && mOnItemListener != null) { //首页点击事件
                            mOnItemListener.OnItemClick(v, bookHolder.getLayoutPosition());
                        }
                    }
                });
                bookHolder.iv_delete_notebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemListener != null) { //编辑模式删除
                            mOnItemListener.OnItemDelete(v, bookHolder.getLayoutPosition());
                        }
                    }
                });
                bookHolder.tv_edit_float_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemListener != null) {//编辑模式编辑笔记本
                            // Passes the data object captured at bind time, not a position.
                            mOnItemListener.OnItemEdit(v, dataInfo);
                        }
                    }
                });
            }
            // The lock icon shows only when a password is set and this notebook is locked; the
            // placeholder is also a NoteBookInfo, so the cast holds for it too.
            if (toggleNotebookPassword) {//笔记本加密UI
                if (((NoteBookInfo) dataInfo).isLocked) {//加密的笔记本显示锁图标
                    bookHolder.iv_notebook_lock.setVisibility(View.VISIBLE);
                } else {
                    bookHolder.iv_notebook_lock.setVisibility(View.GONE);
                }
            } else {
                bookHolder.iv_notebook_lock.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Caches the card's views by id and receives drag start and release callbacks from the touch
     * helper.
     */
    class NotebookHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        TextView tv_notebook_name;
        ImageView iv_notebook_cover;
        LinearLayout ll_root;
        TextView tv_edit_float_btn;
        ImageView iv_delete_notebook;
        ImageView iv_nine_patch_container;
        ImageView iv_notebook_lock;
        LinearLayout ll_book_name;
        ImageView hor_shadow;

        public NotebookHolder(View itemView) {
            super(itemView);
            tv_notebook_name = (TextView) itemView.findViewById(R.id.tv_notebook_name);
            iv_notebook_cover = (ImageView) itemView.findViewById(R.id.iv_notebook_cover);
            ll_root = (LinearLayout) itemView.findViewById(R.id.ll_root);
            tv_edit_float_btn = (TextView) itemView.findViewById(R.id.tv_edit_float_btn);
            iv_delete_notebook = (ImageView) itemView.findViewById(R.id.iv_delete_notebook);
            iv_nine_patch_container = (ImageView) itemView.findViewById(R.id.iv_nine_patch_container);
            iv_notebook_lock = (ImageView) itemView.findViewById(R.id.iv_notebook_lock);
            ll_book_name = (LinearLayout) itemView.findViewById(R.id.ll_book_name);
            hor_shadow = (ImageView) itemView.findViewById(R.id.hor_shadow);
        }

        @Override
        public void onItemSelected(RecyclerView.ViewHolder holder) {
            // The bounds check skips holders whose adapter position is unknown or past the list
            // end, and nothing happens once edit mode is already on.
            if (toggleChangeUI && mDataInfoList.size() > 0 && holder.getAdapterPosition() >= 0
                    && holder.getAdapterPosition() < mDataInfoList.size()) {
                BaseDataInfo dataInfo1 = mDataInfoList.get(holder.getAdapterPosition());
                // Dragging the placeholder shows a toast and refreshes the list, leaving the mode
                // unchanged.
                if (dataInfo1.dataId.equals("10101433174400000")) {//添加按钮不允许拖动
                    ToastUtil.makeText(mContext, mContext.getResources().getString(R.string.notebook_add_not_drag));
                    NotebookCollectAdapter.this.notifyDataSetChanged();
                } else {
                    //进入改变界面状态
                    toggleChangeUI = false;
                    int pos = holder.getAdapterPosition();
                    // Every other card is rebound through notifyItemChanged so it picks up the
                    // edit controls; the dragged card's own views are set directly on this holder
                    // instead.
                    for (int i = 0; i < mDataInfoList.size(); i++) {
                        if (pos != i) {
                            notifyItemChanged(i);
                        } else {
                            final BaseDataInfo dataInfo = mDataInfoList.get(pos);
                            iv_delete_notebook.setVisibility(View.VISIBLE);
                            if (dataInfo.dataId.equals("1010_1470585600008") ||
                                    ((NoteBookInfo) dataInfo).isMain == 1) {//隐藏特定笔记本和主笔记本的删除按钮
                                iv_delete_notebook.setVisibility(View.GONE);
                            }
                            tv_edit_float_btn.setVisibility(View.VISIBLE);
                            ll_root.setClickable(false);
                        }
                    }
                    if (mOnItemListener != null) {
                        mOnItemListener.NotifyMainChangeUI(true);
                    }
                    // Removes the last entry, which is where initFakeAddItemDataInfo appends the
                    // placeholder.
                    NotebookCollectAdapter.this.notifyItemRemoved(mDataInfoList.size() - 1);
                    mDataInfoList.remove(mDataInfoList.size() - 1);
                }
            }
        }

        /**
         * Called when a drag ends; the listener is asked to update the ranking, and
         * getConvertedList gives the id order after any moves.
         */
        @Override
        public void onItemClear() {
            if (mOnItemListener != null) {
                mOnItemListener.UpdateListRank();
            }
        }
    }

    public void setOnItemListener(OnItemListener listener) {
        mOnItemListener = listener;
    }

    /**
     * Writes the static field, so the mode changes for every instance of this adapter.
     */
    public void setToggleChangeUI(boolean value) {
        this.toggleChangeUI = value;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Equal positions only notify; the list and the recorded order stay as they were.
        if (fromPosition == toPosition) {
            notifyItemMoved(fromPosition, toPosition);
        } else {
            // Moves the item one step at a time; from 1 to 3 it swaps (1,2) then (2,3), so the
            // item ends at 3 and the former items 2 and 3 shift to 1 and 2.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mDataInfoList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mDataInfoList, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
            posHasChanged = true;
            setConvertedList(mDataInfoList);
        }
        // Always reports the move as accepted.
        return true;
    }

    @Override
    public void onItemDismiss(int position) {

    }

    public ArrayList<String> getConvertedList() {
        // Null until a move has occurred; afterwards it returns the internal list itself, which
        // later moves overwrite.
        return posHasChanged ? mConvertedDataIdsList : null;
    }

    private void setConvertedList(ArrayList<BaseDataInfo> dialogsList) {
        // Rebuilds from scratch with one id per entry in list order, including the placeholder if
        // it is present.
        mConvertedDataIdsList.clear();
        for (BaseDataInfo dataInfo : dialogsList) {
            mConvertedDataIdsList.add(dataInfo.dataId);
        }
    }

    /**
     * Callbacks from card taps, the delete and edit controls, the mode switch and the end of a
     * drag.
     */
    public interface OnItemListener {
        void OnItemClick(View v, int position);//此v是notebookItem的外面一个容器

        void OnItemDelete(View v, int position);//删除图标

        void OnItemEdit(View v, BaseDataInfo dataInfo);//编辑按钮

        void NotifyMainChangeUI(boolean isShow);//通知主界面切换UI

        void UpdateListRank();//更新列表排序
    }

    /**
     * 添加首页收藏本假笔记本（添加按钮）
     */
    public void initFakeAddItemDataInfo() {
        // Returns early if the placeholder is already there, so repeated setDataInfo calls with
        // the same list add it only once.
        for (BaseDataInfo dataInfo : mDataInfoList) {//只添加一个
            if ("10101433174400000".equals(dataInfo.dataId)) {
                return;
            }
        }
        // The placeholder has only dataId set; every other field keeps its NoteBookInfo default.
        NoteBookInfo dataInfo = new NoteBookInfo();
        dataInfo.dataId = "10101433174400000";
        mDataInfoList.add(dataInfo);
    }
}
