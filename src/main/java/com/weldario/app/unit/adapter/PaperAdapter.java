/*
 * Lists paper templates in a RecyclerView, showing each TemplateInfo's name and a rounded
 * thumbnail loaded from that template's folder on local storage. Only the delete icon is
 * clickable, and it reports the bound position to ItemListener. The owner removes the template and
 * supplies a fresh list through setAdapterData, which redraws all rows.
 */
package com.weldario.app.unit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.multiphoto.GlideImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * paper adapter
 */

public class PaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    /**
     * The field initializer and the constructor both create an empty list, so getItemCount returns
     * 0 before any data arrives.
     */
    private ArrayList<TemplateInfo> mList = new ArrayList<>();
    private ItemListener mItemListener;

    public PaperAdapter(Context ctx){
        mContext = ctx;
        mList = new ArrayList<>();
    }

    public void setAdapterData(ArrayList<TemplateInfo> list){
        mList = list;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return mList.size() > 0 ? mList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_paper,null);
        return new PaperHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
        PaperHolder paperHolder = (PaperHolder) holder;
        TemplateInfo templateInfo = mList.get(position);
        String picPath = "file://" + File.separator + ResourceManager.TEMPLATE_PATH + File.separator + templateInfo.protocol_name + File.separator + "thumbnail.jpg";
        GlideImageLoader.displayImageRound(picPath, paperHolder.thumbnail);
        paperHolder.templateName.setText(templateInfo.template_name);
        // The position passed on delete is the one from this bind. It matches the list as long as
        // the list changes only through setAdapterData, which rebinds every row.
        paperHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemListener != null) {
                    mItemListener.OnItemDelete(view, position);
                }
            }
        });
    }

    static class PaperHolder extends RecyclerView.ViewHolder{
        TextView templateName;
        ImageView thumbnail,delete;

        public PaperHolder(View itemView) {
            super(itemView);
            this.templateName = (TextView) itemView.findViewById(R.id.template_name);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            this.delete = (ImageView) itemView.findViewById(R.id.delete);

        }
    }

    public void setOnItemListener(ItemListener listener) {
        mItemListener = listener;
    }

    public interface ItemListener {
        void OnItemDelete(View v,int position);
    }
}
