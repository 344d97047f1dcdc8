/*
 * Shows a list of image files as rounded cover thumbnails, with a fixed "add" tile at position 0
 * in front of them. Position 0 always binds a UserDefinedHolder, and every later position p binds
 * a WallPagerHolder for mList entry p - 1. Binding a file decodes a sampled bitmap at the cover
 * size, rounds its corners and shows it. The item whose file name matches the name given to
 * setClickPathName gets the check mark. Taps go to the single OnItemClickListener: the add tile
 * calls OnOpenAlbum, a cover calls OnItemClick and its delete icon calls OnItemDelete, each with
 * the file's index in mList.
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
import com.weldario.mark.common.utils.BitmapUtils;
import com.weldario.mark.common.utils.DensityUtils;

import java.io.File;
import java.util.ArrayList;

public class WallPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<File> mList;
    private OnItemClickListener mOnItemClickListener;
    private static final int TYPE_NORMAL = 1;

    private static final int TYPE_USER_DEFINED = 2;
    private String pathName;
    /**
     * Scratch slots for the bitmaps decoded in one bind. onBindViewHolder clears them first, so
     * each cover is decoded again rather than taken from the item bound before it.
     */
    private Bitmap mCoverBitmap;
    private Bitmap mRoundedBitmap;
    public ImageLruCache mImageCache;
    private int mCoverWidth;
    private int mCoverHeight;
    private float roundPxScale;  // 封面圆角 缩放比例
    private float roundPyScale;  // 封面圆角 缩放比例

    public WallPagerAdapter(Context ctx, ArrayList<File> list) {
        mContext = ctx;
        mList = list;
        mImageCache = new ImageLruCache(ctx);
        // The target size passed to getSampledBitmap, and the divisor used for the corner-radius
        // scale in onBindViewHolder.
        mCoverWidth = DensityUtils.dp2px(mContext,mContext.getResources().getDimension(R.dimen.notebook_dp_small_width));
        mCoverHeight = DensityUtils.dp2px(mContext,mContext.getResources().getDimension(R.dimen.notebook_dp_small_height));
        // The corner radius for a bitmap as wide as mCoverWidth, in the units returned by dp2px.
        // onBindViewHolder rescales it to the width the bitmap actually decoded at.
        roundPxScale =   DensityUtils.dp2px(mContext,mContext.getResources().getDimension(R.dimen.rule_dp_five));
        roundPyScale =   DensityUtils.dp2px(mContext,mContext.getResources().getDimension(R.dimen.rule_dp_sixteen));
    }

    /**
     * Compared with File.getName(), so pass a bare file name, not a full path.
     * notifyDataSetChanged rebinds every item, so the previously selected cover loses its check
     * mark.
     */
    public void setClickPathName(String path) {
        pathName = path;
        notifyDataSetChanged();
    }


    /**
     * 首列添加封面
     */
    @Override
    public int getItemCount() {
        // One extra slot for the add tile. For example, 3 files give 4 items, and a null or empty
        // list still shows the tile alone.
        return mList != null ? mList.size() + 1 : 1;
    }

    /**
     * 获取首列位置
     */
    @Override
    public int getItemViewType(int position) {
        // Position 0 is reserved for the add tile. Every other position is a file cover.
        if(position == 0)
            return TYPE_USER_DEFINED;
       else
            return TYPE_NORMAL;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case TYPE_NORMAL:
                // Both view types inflate the same layout. Each holder hides the child views it
                // does not use.
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_notebook_cover, null);
                holder = new WallPagerHolder(view);
                break;
            case TYPE_USER_DEFINED:
                View view_userdefind = LayoutInflater.from(mContext).inflate(R.layout.item_notebook_cover, null);
                holder = new UserDefinedHolder(view_userdefind);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // A live bitmap from the previous bind is only dereferenced, not recycled, so the view
        // that shows it keeps a valid image. Clearing the reference makes the null checks below
        // decode again.
        if (mCoverBitmap != null && !mCoverBitmap.isRecycled()){
            mCoverBitmap = null;
        }

        if (mRoundedBitmap != null && !mRoundedBitmap.isRecycled()){
            mRoundedBitmap = null;
        }

        if(holder instanceof WallPagerHolder) {
            // getItemViewType never gives a WallPagerHolder position 0. This guard only covers
            // that case.
            if(position==0)
                return;
            WallPagerHolder wallPagerHolder = (WallPagerHolder)holder;
            wallPagerHolder.iv_diary_cover.setScaleType(ImageView.ScaleType.FIT_XY);
            // Minus one because position 0 is the add tile.
            File model = mList.get(position - 1);
            try {
                if (model != null && mCoverBitmap == null) {
                    mCoverBitmap = BitmapUtils.getSampledBitmap(model.getAbsolutePath(), mCoverWidth, mCoverHeight);
                }
                if (model != null && mRoundedBitmap == null) {
                    // Rescales the corner radius to the decoded bitmap's size. For example, a
                    // bitmap decoded 180 px wide for a 360 px cover gives scale 0.5, so the radius
                    // is halved and the corners look the same once FIT_XY stretches the image to
                    // the view.
                    float scale = mCoverBitmap.getWidth() * 1.0f / mCoverWidth;
                    mRoundedBitmap = BitmapUtils.getRoundedCornerBitmap(mCoverBitmap, roundPxScale * scale, roundPxScale * scale);
                }
                if (model != null){
                        wallPagerHolder.iv_diary_cover.setImageBitmap(mRoundedBitmap);
                }
                // The selected cover shows the check mark and never a delete icon. The file
                // background_default.jpg never shows a delete icon either.
                if (pathName.equals(model.getName())) {
                    wallPagerHolder.iv_select.setVisibility(View.VISIBLE);
                    wallPagerHolder.iv_delete_cover.setVisibility(View.GONE);
                } else {
                    wallPagerHolder.iv_select.setVisibility(View.INVISIBLE);
                    if (model.getName().equals("background_default.jpg")) {
                        wallPagerHolder.iv_delete_cover.setVisibility(View.GONE);
                    } else {
                        wallPagerHolder.iv_delete_cover.setVisibility(View.VISIBLE);
                    }

                }
                // The listeners receive the index into mList, not the adapter position.
                final int pos = position - 1;
                wallPagerHolder.iv_diary_cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.OnItemClick(v, pos);
                        }
                    }

                });
                wallPagerHolder.iv_diary_cover.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning false leaves the long press unconsumed. OnItemLongClick is not
                        // called from this adapter.
                        return false;
                    }
                });
                wallPagerHolder.iv_delete_cover.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.OnItemDelete(v, pos);
                        }
                    }
                });
            }catch (NullPointerException e){

            }
        }
        if(holder instanceof UserDefinedHolder) {
                if (position == 0 ){
                    UserDefinedHolder userDefinedHolder = (UserDefinedHolder)holder;
                    userDefinedHolder.iv_diary_cover.setScaleType(ImageView.ScaleType.CENTER);
                    userDefinedHolder.iv_diary_cover.setImageResource(R.mipmap.btn_pic_addnotebook);
                    // The add tile always reports position 0 to OnOpenAlbum.
                    final int pos = position ;
                    userDefinedHolder.iv_diary_cover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener.OnOpenAlbum(v, pos);
                            }
                        }
                    });
                }
        }
    }

    /**
     * In OnItemClick and OnItemDelete the position indexes mList. OnOpenAlbum always receives 0.
     */
    public interface OnItemClickListener {
        public void OnItemClick(View view, int position);

        public void OnItemLongClick(View view, int position);

        public void OnItemDelete(View view, int position);

        public void OnOpenAlbum(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Holds one file cover. The text view is hidden because covers never show a use state.
     */
    static class WallPagerHolder extends RecyclerView.ViewHolder {
        ImageView iv_diary_cover;
        ImageView iv_select;
        ImageView iv_delete_cover;
        TextView tv_use_state;

        public WallPagerHolder(View itemView) {
            super(itemView);
            iv_diary_cover = (ImageView) itemView.findViewById(R.id.iv_diary_cover);
            iv_select = (ImageView) itemView.findViewById(R.id.iv_select);
            iv_delete_cover = (ImageView) itemView.findViewById(R.id.iv_delete_cover);
            tv_use_state = (TextView) itemView.findViewById(R.id.tv_use_state);
            tv_use_state.setVisibility(View.GONE);
        }
    }

    /**
     * The add tile never shows the check mark, delete icon or state text, so they are hidden once
     * here at creation rather than on every bind.
     */
    static class UserDefinedHolder extends RecyclerView.ViewHolder{
        ImageView iv_diary_cover;
        ImageView iv_select;
        ImageView iv_delete_cover;
        TextView tv_use_state;

        public UserDefinedHolder(View itemView) {
            super(itemView);
            iv_diary_cover = (ImageView) itemView.findViewById(R.id.iv_diary_cover);
            iv_select = (ImageView) itemView.findViewById(R.id.iv_select);
            iv_select.setVisibility(View.GONE);
            iv_delete_cover = (ImageView) itemView.findViewById(R.id.iv_delete_cover);
            iv_delete_cover.setVisibility(View.GONE);
            tv_use_state = (TextView) itemView.findViewById(R.id.tv_use_state);
            tv_use_state.setVisibility(View.GONE);


        }
    }

}
