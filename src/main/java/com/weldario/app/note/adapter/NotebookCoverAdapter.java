/*
 * Shows notebook cover choices in a RecyclerView, with position 0 reserved for an add tile and
 * each later position p showing cover mList.get(p - 1). getItemCount and getItemViewType create
 * that extra slot, onCreateViewHolder wraps the same layout in a UserDefinedHolder or a
 * NotebookCoverHolder, and onBindViewHolder fills it. Cover images are decoded from the model's
 * file at the cover size, given rounded corners, and held in two adapter-wide bitmap fields that
 * every bind shares. Clicks go out through the OnItemClickListener given to
 * setOnItemClickListener, as list indexes for covers and as adapter position 0 for the add tile.
 */
package com.weldario.app.note.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.unit.compoment.ImageLruCache;
import com.weldario.app.unit.entity.DiaryCoverModel;
import com.weldario.mark.common.utils.BitmapUtils;
import com.weldario.mark.common.utils.DensityUtils;

import java.util.ArrayList;

public class NotebookCoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    /**
     * Cover models. Adapter position p maps to index p - 1 because the add tile takes position 0.
     */
    private ArrayList<DiaryCoverModel> mList;

    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_USER_DEFINED = 2;

    private OnItemClickListener mOnItemClickListener;

    public ImageLruCache mImageCache;

    /**
     * Scratch bitmaps for a single bind: the sampled cover and its rounded copy. They only ever
     * hold the item bound most recently.
     */
    private Bitmap mCoverBitmap;
    private Bitmap mRoundedBitmap;

    /**
     * Target decode size in pixels, from the small notebook dimensions passed through
     * DensityUtils.dp2px.
     */
    private int mCoverWidth;
    private int mCoverHeight;

    /**
     * Corner radii in pixels for a cover drawn at mCoverWidth; onBindViewHolder scales them to the
     * width of the decoded bitmap.
     */
    private float roundPxScale;
    private float roundPyScale;

    public NotebookCoverAdapter(Context ctx, ArrayList<DiaryCoverModel> list) {
        this.mContext = ctx;
        this.mList = list;
        this.mImageCache = new ImageLruCache(ctx);
        mCoverWidth = DensityUtils.dp2px(mContext, mContext.getResources().getDimension(R.dimen.notebook_dp_small_width));
        mCoverHeight = DensityUtils.dp2px(mContext, mContext.getResources().getDimension(R.dimen.notebook_dp_small_height));
        this.roundPxScale = DensityUtils.dp2px(mContext, mContext.getResources()
                .getDimension(R.dimen.rule_dp_five));
        this.roundPyScale = DensityUtils.dp2px(mContext, mContext.getResources()
                .getDimension(R.dimen.rule_dp_sixteen));
    }

    public int getItemCount() {
            // One more slot than the list holds, for the add tile at position 0; a null list still
            // gives that single tile. For example, three covers give a count of 4.
            return null != mList ? mList.size() + 1 : 1;
    }

    public int getItemViewType(int position) {
        // Only position 0 is the add tile; every other position is a cover.
        if (position == 0) {
            return TYPE_USER_DEFINED;
        } else {
            return TYPE_NORMAL;
        }
    }

    /**
     * Both types inflate item_notebook_cover with no parent; the view type only decides which
     * holder wraps it.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_NORMAL: {
                View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_notebook_cover, null);
                holder = new NotebookCoverHolder(inflate);
                break;
            }
            case TYPE_USER_DEFINED: {
                View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_notebook_cover, null);
                holder = new UserDefinedHolder(inflate);
                break;
            }
        }
        return holder;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Drops references to the previous item's bitmaps unless they are recycled, so the null
        // checks below decode this item's own cover instead of reusing the last one.
        if (mCoverBitmap != null && !mCoverBitmap.isRecycled()) {
            mCoverBitmap = null;
        }
        if (mRoundedBitmap != null && !mRoundedBitmap.isRecycled()) {
            mRoundedBitmap = null;
        }
        if (holder instanceof NotebookCoverHolder) {
            // Guards against a cover holder being bound at the add-tile slot.
            if (position == 0) {
                return;
            }
            NotebookCoverHolder notebookCoverHolder = (NotebookCoverHolder)holder;
            notebookCoverHolder.iv_diary_cover.setScaleType(ImageView.ScaleType.FIT_XY);
            // Shifts by one to skip the add tile: position 3 reads mList.get(2).
            DiaryCoverModel diaryCoverModel = mList.get(position-1);
            try {
                // A cover with no file leaves the image untouched; selection, listeners and labels
                // below are still set.
                if(diaryCoverModel.file != null) {
                    if(mCoverBitmap == null) {
                        mCoverBitmap = BitmapUtils.getSampledBitmap(diaryCoverModel.file.getAbsolutePath(), mCoverWidth, mCoverHeight);
                    }
                    if(mRoundedBitmap == null) {
                        // Corner radii grow with the decoded size: a bitmap sampled to 300 px wide
                        // for a 150 px cover gives scale 2, so the radius doubles. roundPx is
                        // passed for both corner radii.
                        float scale = mCoverBitmap.getWidth()*1.0f / mCoverWidth;
                        float roundPx = roundPxScale*scale;
                        float roundPy = roundPyScale*scale;
                        mRoundedBitmap = BitmapUtils.getRoundedCornerBitmap(mCoverBitmap,roundPx,roundPx);
                    }
                    notebookCoverHolder.iv_diary_cover.setImageBitmap(mRoundedBitmap);
                }
                if (diaryCoverModel.isSelect) {
                    notebookCoverHolder.iv_select.setVisibility(View.VISIBLE);
                } else {
                    notebookCoverHolder.iv_select.setVisibility(View.INVISIBLE);
                }
                // Listeners capture position at bind time and report position - 1, the cover's
                // index in the list.
                notebookCoverHolder.iv_diary_cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.OnItemClick(view, position-1);
                        }
                    }
                });
                // Returning false leaves the long press unconsumed.
                notebookCoverHolder.iv_diary_cover.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return false;
                    }
                });
                notebookCoverHolder.iv_delete_cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.OnItemDelete(view, position-1);
                        }
                    }
                });

                // Property 0 marks a deletable cover, so the delete button shows and the status
                // label hides. Any other value hides delete and shows the label.
                if(diaryCoverModel.property == 0){
                    notebookCoverHolder.tv_use_state.setVisibility(View.GONE);
                    notebookCoverHolder.iv_delete_cover.setVisibility(View.VISIBLE);
                } else {
                    notebookCoverHolder.tv_use_state.setVisibility(View.VISIBLE);
                    notebookCoverHolder.iv_delete_cover.setVisibility(View.GONE);
                }

                // Property 2 gets the system-cover text and property 1 the in-use text.
                if(diaryCoverModel.property == 2) {
                    notebookCoverHolder.tv_use_state.setText(R.string.sys_cover_not_can_be_del);
                } else if (diaryCoverModel.property == 1) 
                {
	                notebookCoverHolder.tv_use_state.setText(R.string.being_used);
                }
            } catch (NullPointerException ne) {
                // A missing cover image or view leaves this item unbound
                return;
            }

        }
        if(holder instanceof UserDefinedHolder){

            // The add tile reports adapter position 0 through OnOpenAlbum instead of a list index.
            if (position == 0) {
                UserDefinedHolder userDefinedHolder = (UserDefinedHolder)holder;
                // CENTER keeps the add icon at its own size instead of stretching it the way
                // FIT_XY stretches covers.
                userDefinedHolder.iv_diary_cover.setScaleType(ImageView.ScaleType.CENTER);
                userDefinedHolder.iv_diary_cover.setImageResource(R.mipmap.btn_pic_addnotebook);
                userDefinedHolder.iv_diary_cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.OnOpenAlbum(view, position);
                        }
                    }
                });
            }
        }
    }

   /**
    * Looks up the cover image, selection mark, delete button and status label from
    * item_notebook_cover once per holder.
    */
   static class NotebookCoverHolder extends RecyclerView.ViewHolder {
        ImageView iv_diary_cover;
        ImageView iv_select;
        ImageView iv_delete_cover;
        TextView tv_use_state;

        public NotebookCoverHolder(View itemView) {
            super(itemView);
            iv_diary_cover = (ImageView)itemView.findViewById(R.id.iv_diary_cover);
            iv_select = (ImageView)itemView.findViewById(R.id.iv_select);
            iv_delete_cover = (ImageView)itemView.findViewById(R.id.iv_delete_cover);
            tv_use_state = (TextView)itemView.findViewById(R.id.tv_use_state);
        }
    }

    /**
     * Uses the same layout as a cover, but hides the selection, delete and status views once at
     * creation, because the add tile never shows them.
     */
    static class UserDefinedHolder extends RecyclerView.ViewHolder {
        ImageView iv_diary_cover;
        ImageView iv_select;
        ImageView iv_delete_cover;
        TextView tv_use_state;

        public UserDefinedHolder(View itemView) {
            super(itemView);
            iv_diary_cover = (ImageView)itemView.findViewById(R.id.iv_diary_cover);
            iv_select = (ImageView)itemView.findViewById(R.id.iv_select);
            iv_select.setVisibility(View.GONE);
            iv_delete_cover = (ImageView)itemView.findViewById(R.id.iv_delete_cover);
            iv_delete_cover.setVisibility(View.GONE);
            tv_use_state = (TextView)itemView.findViewById(R.id.tv_use_state);
            tv_use_state.setVisibility(View.GONE);
        }
    }



    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Callback for item actions. OnItemClick and OnItemDelete receive indexes into the cover list,
     * and OnOpenAlbum receives adapter position 0.
     */
    public interface OnItemClickListener {
        void OnItemClick(View view, int postion);
        void OnItemLongClick(View view, int postion);
        void OnOpenAlbum(View view, int position);
        void OnItemDelete(View view, int position);
    }
}
