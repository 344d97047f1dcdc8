/*
 * Shows notebooks in a RecyclerView grid with one of two layouts, loading each cover from a file,
 * rounding its corners, and keeping a placeholder "add notebook" item at the end of the list.
 * Dragging goes through onItemMove, which sets posHasChanged and rebuilds the id order that
 * getConvertedList returns. Edit mode follows the static toggleChangeUI flag.
 * NotebookHolder.onItemSelected clears it, shows the edit and delete buttons, removes the trailing
 * placeholder and notifies the listener. setToggleChangeUI sets the flag back, and setDataInfo
 * re-adds the placeholder while it is true. The Context must be an Activity, because setDataInfo
 * casts it so it can refresh on the UI thread.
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
import com.weldario.mark.common.file.FileInfo;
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

public class NotebookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemTouchHelperAdapter {
    /**
     * Both constants serve as view types and as style values for setStyle. Any style other than 4
     * is treated as the nine-grid style.
     */
    private static final int ITEM_VIEW_TYPE_NORMAL = 4; // 默认为四宫格
    private static final int ITEM_VIEW_TYPE_NINE = 9; // 九宫格

    /**
     * This field is static, so every NotebookAdapter instance shares it. When it is true, clicks
     * open notebooks. When it is false, the adapter is in edit mode with its edit and delete
     * buttons shown.
     */
    private static boolean toggleChangeUI = true; // 是否可点击

    private Context mContext;
    private ArrayList<BaseDataInfo> mDataInfoList;
    /**
     * These base corner radii in pixels are computed once. onBindViewHolder scales them to the
     * size of each decoded cover.
     */
    private float roundPxScale;
    private float roundPyScale;
    /**
     * Target decode size for cover bitmaps. setStyle picks it to suit the grid layout.
     */
    private int mCoverWidth;
    private int mCoverHeight;
    private Bitmap mCoverBitmap;
    private Bitmap mRoundedBitmap;

    private ArrayList<String> mConvertedDataIdsList = new ArrayList<>();

    /**
     * Only onItemMove sets this, and nothing in this class resets it, so getConvertedList returns
     * null until a real move has happened.
     */
    private boolean posHasChanged = false; // 记录本次拖动是否改变了顺序
    private boolean toggleNotebookPassword = false; // 是否显示笔记本密码
    /**
     * onItemSelected reads this to decide whether the default notebook may show its delete button.
     */
    private int mNoteCount = 0; // 笔记数目
    private int mStyle = ITEM_VIEW_TYPE_NORMAL; // 列表样式

    private OnItemListener mOnItemListener;

    public NotebookAdapter(Context ctx, int style) {
        mContext = ctx;
        mDataInfoList = new ArrayList<>();
        this.setStyle(style);
        roundPxScale = DensityUtils.dp2px(mContext, mContext.getResources().getDimension(R.dimen.rule_dp_six));
        roundPyScale = DensityUtils.dp2px(mContext, mContext.getResources().getDimension(R.dimen.rule_dp_ten));
    }

    /**
     * 刷新笔记本列表
     *
     * @param list 笔记本数据
     */
    public void setDataInfo(ArrayList<BaseDataInfo> list) {
        // 刷新界面
        this.mDataInfoList = list;
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The password setting is read again on every refresh, so the lock icons follow
                // changes to it.
                toggleNotebookPassword = NotebookManager.isPasswordSet();
                // The placeholder is appended only in normal mode. During edit mode it stays
                // removed. It is added to the list the caller passed in.
                if (toggleChangeUI) {
                    initFakeAddItemDataInfo();
                }
                CommLog.e("adapter", "刷新了首页笔记本");
                notifyDataSetChanged();
            }
        });

    }

    /**
     * 设置笔记本列表样式
     *
     * @param style 样式
     */
    public void setStyle(int style) {
        this.mStyle = style;
        // Any style other than 4 uses the nine-grid cover size.
        if (mStyle == ITEM_VIEW_TYPE_NORMAL) {
            mCoverWidth = DensityUtils.dp2px(mContext, mContext.getResources().getDimension(R.dimen.notebook_dp_width));
            mCoverHeight = DensityUtils.dp2px(mContext, mContext.getResources().getDimension(R.dimen.notebook_dp_height));
        } else {
            mCoverWidth = DensityUtils.dp2px(mContext, mContext.getResources().getDimension(R.dimen.notebook_dp_width_nine));
            mCoverHeight = DensityUtils.dp2px(mContext, mContext.getResources().getDimension(R.dimen.notebook_dp_height_nine));
        }
    }

    /**
     * 设置 DataInfo 的数量
     *
     * @param noteCount 数量
     */
    public void setDataCount(int noteCount) {
        this.mNoteCount = noteCount;
    }

    @Override
    public int getItemCount() {
        return mDataInfoList.size() >= 0 ? mDataInfoList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends only on mStyle, so every item uses the same layout at any one
        // time.
        return mStyle != ITEM_VIEW_TYPE_NORMAL ? ITEM_VIEW_TYPE_NINE : ITEM_VIEW_TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NotebookHolder holder = null;
        switch (viewType) {
            case ITEM_VIEW_TYPE_NORMAL:
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_notebook, null);
                holder = new NotebookHolder(view);
                break;
            case ITEM_VIEW_TYPE_NINE:
                View viewNine = LayoutInflater.from(mContext).inflate(R.layout.item_notebook_nine, null);
                holder = new NotebookHolder(viewNine);
                break;
            default:
                break;
        }
        return holder;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // 优化GC，避免内存超载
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
            // This id marks the placeholder item. It hides the cover frame, shadow, name, edit and
            // delete views, shows the add icon matching night mode, and when clicked opens
            // NotebookActivity with isNew set to true and an empty nType.
            if (dataInfo.dataId.equals("10101433174400000")) {
                bookHolder.iv_nine_patch_container.setVisibility(View.GONE);
                bookHolder.hor_shadow.setVisibility(View.GONE);
                bookHolder.ll_book_name.setVisibility(View.GONE);
                if (NightModeToggle.getState()) {
                    bookHolder.iv_notebook_cover.setImageResource(R.mipmap.icon_add_notebook_night);
                } else {
                    bookHolder.iv_notebook_cover.setImageResource(R.mipmap.icon_add_notebook);
                }
                bookHolder.tv_notebook_name.setText("");
                bookHolder.tv_edit_float_btn.setVisibility(View.GONE);
                bookHolder.iv_delete_notebook.setVisibility(View.GONE);
                bookHolder.ll_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, NotebookActivity.class);
                        intent.putExtra("isNew", true);
                        intent.putExtra("nType", "");
                        mContext.startActivity(intent);
                    }
                });
            } else {
                if (((NoteBookInfo) dataInfo).bookname != "" && !((NoteBookInfo) dataInfo).bookname.isEmpty())
                    bookHolder.tv_notebook_name.setText(((NoteBookInfo) dataInfo).bookname);

                bookHolder.iv_nine_patch_container.setVisibility(View.VISIBLE);
                bookHolder.hor_shadow.setVisibility(View.VISIBLE);
                bookHolder.ll_book_name.setVisibility(View.VISIBLE);

                NoteBookInfo.MetaDataCoverInfo coverInfo = ((NoteBookInfo) dataInfo).coverInfo;
                // When a cover file is named, it is decoded down toward the cover size. If
                // decoding returns null, the bundled default cover is used instead.
                if (coverInfo.fileInfo.filename != "" && !coverInfo.fileInfo.filename.isEmpty()) {
                    try {
                        // 获取用户封面图
                        mCoverBitmap = BitmapUtils.getSampledBitmap(coverInfo.fileInfo.filepath
                                + "/" + coverInfo.fileInfo.filename, mCoverWidth, mCoverHeight);
                        if (null == mCoverBitmap) {
                            mCoverBitmap = BitmapUtils.getSampledBitmap(ResourceManager.NOTEBOOK_COVER_PATH
                                    + "/cover_default.png", mCoverWidth, mCoverHeight);
                        }
                        // 计算圆角
                        float ratio = (float) mCoverBitmap.getWidth() / mCoverWidth;
                        float roundPx = ratio * roundPxScale;
                        float roundPy = ratio * roundPyScale;
                        // 生成圆角图标
                        mRoundedBitmap = BitmapUtils.getRoundedCornerBitmap(mCoverBitmap, roundPx, roundPy);
                        // 设置封面
                        bookHolder.iv_notebook_cover.setImageBitmap(mRoundedBitmap);

                        // 回收
                        if (mCoverBitmap != null && !mCoverBitmap.isRecycled()) {
                            // Only the rounded bitmap stays on screen, so the source is recycled
                            // as soon as the rounded copy is set.
                            mCoverBitmap.recycle();
                            mCoverBitmap = null;
                            System.gc();
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace(); // 这里主要报 OOM，出现了导致闪退就不好了
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without a cover file, resourceId indexes NOTEBOOK_COVER_LIST, and an empty
                    // id counts as "0". The resulting path is written into the notebook's cover
                    // info and saved through NotebookManager.updateNotebook.
                    if (coverInfo.resourceId.isEmpty()) {
                        coverInfo.resourceId = "0";
                    }
                    String name = ResourceManager.NOTEBOOK_COVER_LIST[Integer.valueOf(coverInfo.resourceId)];
                    String localPath = ResourceManager.NOTEBOOK_COVER_PATH + "/" + name;
                    // 设置用户的默认资源图
                    FileInfo fileInfo = new FileInfo(localPath);
                    ((NoteBookInfo) dataInfo).coverInfo.fileInfo = fileInfo;
                    NotebookManager.updateNotebook((NoteBookInfo) dataInfo);
                }

                // In normal mode the edit and delete buttons are hidden. In edit mode both are
                // shown, but delete is hidden for the fixed default-notebook id and for any
                // notebook with isMain equal to 1.
                if (toggleChangeUI) {
                    bookHolder.tv_edit_float_btn.setVisibility(View.GONE);
                    bookHolder.iv_delete_notebook.setVisibility(View.GONE);
                } else {
                    bookHolder.tv_edit_float_btn.setVisibility(View.VISIBLE);
                    bookHolder.iv_delete_notebook.setVisibility(View.VISIBLE);

                    // 如果是默认笔记本或者主笔记本不显示删除按钮
                    if (dataInfo.dataId.equals("1010_1470585600000") || ((NoteBookInfo) dataInfo).isMain == 1) {
                        bookHolder.iv_delete_notebook.setVisibility(View.GONE);
                    }
                }

                bookHolder.ll_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicks reach the listener only in normal mode, so tapping a card in edit
                        // mode does nothing here.
                        if (toggleChangeUI && mOnItemListener != null) {
                            mOnItemListener.OnItemClick(view, bookHolder.getLayoutPosition());
                        }
                    }
                });

                bookHolder.iv_delete_notebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemListener != null) {
                            mOnItemListener.OnItemDelete(view, bookHolder.getLayoutPosition());
                        }
                    }
                });

                bookHolder.tv_edit_float_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemListener != null) {
                            // Edit passes the dataInfo captured at bind time. Click and delete
                            // instead pass the layout position read when the click happens.
                            mOnItemListener.OnItemEdit(view, dataInfo);
                        }
                    }
                });
            }

            // 根据当前状态 toggleNotebookPassword 获取是否显示笔记本密码。
            if (toggleNotebookPassword) {
                // The lock icon shows only when a notebook password is set and this notebook is
                // locked.
                if (((NoteBookInfo) dataInfo).isLocked)
                    bookHolder.iv_notebook_lock.setVisibility(View.VISIBLE);
                else
                    bookHolder.iv_notebook_lock.setVisibility(View.GONE);
            } else {
                bookHolder.iv_notebook_lock.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置监听器
     *
     * @param listener 监听器
     */
    public void setOnItemListener(OnItemListener listener) {
        this.mOnItemListener = listener;
    }

    /**
     * 设置切换 UI
     *
     * @param isChangeUI 是否切换
     */
    public void setToggleChangeUI(boolean isChangeUI) {
        // This writes the static field, so the change affects every NotebookAdapter instance.
        this.toggleChangeUI = isChangeUI;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            notifyItemMoved(fromPosition, toPosition);
        } else {
            if (fromPosition < toPosition) {
                // Adjacent swaps shift every item in between. A move from 0 to 2 swaps (0,1) and
                // then (1,2), which leaves the old item 0 at 2 and moves items 1 and 2 up one slot
                // each.
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mDataInfoList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mDataInfoList, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
            // Marks the order as changed so getConvertedList starts returning the id list.
            posHasChanged = true;
            setConvertedList(mDataInfoList);
        }

        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // 现在没有滑动删除
    }

    /**
     * Returns null when no move has happened, so callers have to check for null before they save a
     * new order.
     */
    public ArrayList<String> getConvertedList() {
        if(posHasChanged)
            return mConvertedDataIdsList;
        return null;
    }

    /**
     * Clears the id list, then copies each dataId in the current list order.
     */
    private void setConvertedList(ArrayList<BaseDataInfo> dataList) {
        mConvertedDataIdsList.clear();
        for (BaseDataInfo dataInfo : dataList) {
            mConvertedDataIdsList.add(dataInfo.dataId);
        }
    }

    /**
     * Caches the item's views once per holder. It also receives drag start and drag end from the
     * touch helper through ItemTouchHelperViewHolder.
     */
    class NotebookHolder extends RecyclerView.ViewHolder implements
            ItemTouchHelperViewHolder {
        TextView tv_notebook_name;
        ImageView iv_notebook_cover;
        LinearLayout ll_root;
        TextView tv_edit_float_btn;
        ImageView iv_delete_notebook;
        ImageView iv_nine_patch_container; // nine patch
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
        public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
            // 初始化删除按钮以及选中的大小
            if ( toggleChangeUI && mDataInfoList.size()>0 && viewHolder.getAdapterPosition()>=0 && viewHolder.getAdapterPosition() < mDataInfoList.size() ) {
                final BaseDataInfo dataInfo = mDataInfoList.get(viewHolder.getAdapterPosition());
                // Dragging the placeholder is refused: a toast is shown and a full refresh puts
                // the item back.
                if ( dataInfo.dataId.equals("10101433174400000") ) {
                    ToastUtil.makeText(mContext, mContext.getResources().getString(R.string.notebook_add_not_drag));
                    notifyDataSetChanged();
                } else {
                    // The flag is cleared first, so rebinding the other items through
                    // notifyItemChanged shows their edit and delete buttons. The dragged holder is
                    // not rebound; its views are updated directly.
                    toggleChangeUI = false;
                    int pos = viewHolder.getAdapterPosition();
                    for (int i = 0; i < mDataInfoList.size(); i++) {
                        if (pos != i) {
                            notifyItemChanged(i); // 刷新会调用一遍 onBind
                        } else {
                            BaseDataInfo bookI = mDataInfoList.get(pos);
                            this.iv_delete_notebook.setVisibility(View.VISIBLE);
                            // && binds tighter than ||, so a main notebook always hides delete,
                            // while the default notebook hides it only when mNoteCount is above 0.
                            // With mNoteCount 0, the default notebook keeps its delete button
                            // visible at this point.
                            if (bookI.dataId.equals("1010_1470585600000") && mNoteCount > 0
                                    || ((NoteBookInfo) bookI).isMain == 1) {
                                this.iv_delete_notebook.setVisibility(View.GONE);
                            }

                            // 显示编辑按钮并取消点击效果
                            this.tv_edit_float_btn.setVisibility(View.VISIBLE);
                            this.ll_root.setClickable(false);
                        }
                    }
                    if (mOnItemListener != null) {
                        mOnItemListener.NotifyMainChangeUI(true);
                    }
                    // 移除添加笔记本按钮的 ItemView
                    notifyItemRemoved(mDataInfoList.size() - 1);
                    mDataInfoList.remove(mDataInfoList.size() - 1);
                }
            }
        }

        @Override
        public void onItemClear() {
            // When a drag ends, the listener is asked to store the current order.
            if (mOnItemListener != null) {
                mOnItemListener.UpdateListRank();
            }
        }
    }

    public interface OnItemListener {
        void OnItemClick(View view, int position); // 点击

        void OnItemDelete(View view, int position); // 删除

        void OnItemEdit(View view, BaseDataInfo dataInfo); // 编辑

        void UpdateListRank();

        void NotifyMainChangeUI(boolean isChangeUI);
    }

    public void initFakeAddItemDataInfo() {
        // The placeholder is appended only if no item already carries its id. It is a NoteBookInfo
        // with only dataId set, so the NoteBookInfo casts in onBindViewHolder still work for it.
        for (BaseDataInfo dataInfoTemp : mDataInfoList) {
            if (dataInfoTemp.dataId == "10101433174400000") {
                return;
            }
        }
        NoteBookInfo bookInfo = new NoteBookInfo();
        bookInfo.dataId = "10101433174400000";
        mDataInfoList.add(bookInfo);
    }
}
