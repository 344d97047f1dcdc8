/*
 * Shows saved theme templates in a RecyclerView. Each row loads a rounded thumbnail from the local
 * theme folder, shows template_name, and passes taps on its delete icon to the registered
 * ItemListener with the bound position. setAdapterData swaps the list and redraws. The adapter
 * removes nothing itself, so the listener does the deleting and then needs to pass back the new
 * list.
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

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<TemplateInfo> mList;
    private ItemListener mItemListener;

    public ThemeAdapter(Context ctx) {
        mContext = ctx;
        mList = new ArrayList<>();
    }

    public void setAdapterData(ArrayList<TemplateInfo> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size() > 0 ? mList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_paper, null);
        return new ThemeHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThemeHolder themeHolder = (ThemeHolder) holder;
        final int pos = position;
        TemplateInfo templateInfo = mList.get(pos);
        String picPath = "file://" + File.separator + ResourceManager.THEME_PATH + File.separator + templateInfo.theme_id + File.separator + templateInfo.protocol_name + File.separator + "thumbnail.jpg";
        // 加载图片
        GlideImageLoader.displayImageRound(picPath, themeHolder.thumbnail);

        themeHolder.themeName.setText(templateInfo.template_name);
        // pos is fixed at bind time, so after the list changes a rebind is needed for a delete tap
        // to report the right index.
        themeHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemListener != null) {
                    mItemListener.OnItemDelete(view, pos);
                }
            }
        });
    }


    public void setOnItemListener(ItemListener l) {
        mItemListener = l;
    }

    public interface ItemListener {
        void OnItemDelete(View view, int pos);
    }

    /**
     * Row views for one template, looked up once per holder; themeName comes from the
     * template_name id.
     */
    static class ThemeHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        ImageView delete;
        TextView themeName;

        public ThemeHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            delete = itemView.findViewById(R.id.delete);
            themeName = itemView.findViewById(R.id.template_name);
        }

    }
}
