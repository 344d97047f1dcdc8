/*
 * Serves as the base RecyclerView view holder for note list items. The constructor looks up the
 * shared date, title, image, delete, top-tag and background views by id, and each subclass fills
 * them in setDataToViewItem. setLoadImageListener sizes an image view from a ratio pair and a
 * margin through NoteWorker, then loads a local file through GlideImageLoader. Drag callbacks from
 * the item touch helper are forwarded to an optional OnItemDragLitener.
 */
package com.weldario.app.note.recycleholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.unit.view.rvtouchhelper.ItemTouchHelperViewHolder;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.worker.NoteWorker;
import com.weldario.multiphoto.GlideImageLoader;

public abstract class BaseHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

    /**
     * Optional; when it is unset, drag callbacks are dropped.
     */
    private OnItemDragLitener onItemDragLitener;
    public TextView tv_date,tv_title;//日期 、标题
    public ImageView iv_image,iv_delete_short_cut,iv_top_recycle;//大图、删除、置顶标签
    public FrameLayout bg_fl_item;
    public Context mContent;
    public BaseHolder(View view) {
        super(view);
        // The item view's context, which subclasses use to read string resources.
        mContent = view.getContext();
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        iv_image = (ImageView) view.findViewById(R.id.iv_image);
        iv_delete_short_cut = (ImageView) view.findViewById(R.id.iv_delete_short_cut);
        iv_top_recycle = (ImageView) view.findViewById(R.id.iv_top_recycle);
        bg_fl_item = (FrameLayout) view.findViewById(R.id.bg_fl_item);
    }

    /**
     * 首图设置，按比例计算高度后加载图片
     * @param iv_image
     * @param firstPicPath
     * @param ratio
     * @param marginWith
     */
    protected void setLoadImageListener(ImageView iv_image, final String firstPicPath, float[] ratio,int marginWith){
        iv_image.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = iv_image.getLayoutParams();
        // NoteWorker derives the height from the picture, ratio[0], ratio[1] and the margin, so
        // ratio needs at least two entries.
        lp.height = (int)NoteWorker.getFirstPicHeight(firstPicPath, ratio[0], ratio[1], marginWith);
        iv_image.setLayoutParams(lp);
        setItemBgImage(iv_image,firstPicPath);
    }

    public void setItemBgImage(final ImageView iv_image,final String firstPicPath) {
        String path = "file://"+firstPicPath;
        GlideImageLoader.displayImageGif(path,iv_image);
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder VHolder) {
        if(onItemDragLitener!=null){
            onItemDragLitener.onItemSelected(VHolder);
        }
    }

    @Override
    public void onItemClear() {
        if(onItemDragLitener!=null){
            onItemDragLitener.onItemClear();
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the forwarding.
     */
    public void setonItemDragLitener(OnItemDragLitener onItemDragLitener){
        this.onItemDragLitener = onItemDragLitener;
    }
    
    public interface OnItemDragLitener{
        /**
         * 在点选时会出发
         * @param VHolder
         */
        public void onItemSelected(RecyclerView.ViewHolder VHolder);

        /**
         * 在松手移动时出发
         */
        public void onItemClear();
    }
    
    /**
     * Binds one BaseDataInfo into this holder's views on every bind, so each branch must reset any
     * view state a recycled holder may still carry.
     */
    public abstract void setDataToViewItem(BaseDataInfo baseDataInfo);
}
