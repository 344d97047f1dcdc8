/*
 * Shows a strip of watermark choices in a RecyclerView, each WaterMarkModel giving an icon
 * resource and a tag string. A model tagged "2" draws its icon in iv_icon2, and every other tag
 * uses iv_icon. view_bg marks each row whose tag equals mTagName, which is "1" until
 * setSelectPosition changes it. Taps pass the row's tag, not its position, to the ItemListener, so
 * the caller can feed that tag back to setSelectPosition to move the highlight.
 */
package com.weldario.app.unit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.entity.WaterMarkModel;

import java.util.ArrayList;

public class WaterMarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private ArrayList<WaterMarkModel> mList;
    private ItemListener mListener;
    /**
     * Tag of the highlighted item, compared against WaterMarkModel.tag.
     */
    private String mTagName = "1";

    public WaterMarkAdapter(Context context) {
        mContext=context;
        mList=new ArrayList<>();
    }

    /**
     * Stores the list without notifying, so rows refresh only on a later notify, such as the one
     * in setSelectPosition.
     */
    public void setList(ArrayList<WaterMarkModel> list) {
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.item_water_mark,null);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder=(ItemHolder)holder;
        final WaterMarkModel model=mList.get(position);
        // Both icons and the background start GONE on every bind, so a reused holder drops the
        // previous model's state before one of them is turned back on.
        itemHolder.iv_icon.setVisibility(View.GONE);
        itemHolder.iv_icon2.setVisibility(View.GONE);
        // Tag "2" shows iv_icon2, and tag "1" or "3" shows iv_icon. Both views get the same icon
        // resource; only their visibility differs.
        if(model.tag.equals("2")){
            itemHolder.iv_icon2.setVisibility(View.VISIBLE);
        }else{
            itemHolder.iv_icon.setVisibility(View.VISIBLE);
        }
        itemHolder.iv_icon.setImageResource(model.icon);
        itemHolder.iv_icon2.setImageResource(model.icon);
        itemHolder.view_bg.setVisibility(View.GONE);
        // With mTagName "1", only models tagged "1" show view_bg. Tags are compared as strings, so
        // models that share a tag are all highlighted.
        if(mTagName.equals(model.tag)){
            itemHolder.view_bg.setVisibility(View.VISIBLE);
        }
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.onClick(v,model.tag);
                }
            }
        });
    }

    /**
     * Takes a tag, not a position, and redraws all rows so the old highlight clears.
     */
    public void setSelectPosition(String mPos) {
        mTagName = mPos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list passed through setList yields zero rows instead of a crash here.
        return mList==null?0:mList.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder{

        public ImageView iv_icon,iv_icon2;
        public View view_bg;

        public ItemHolder(View itemView) {
            super(itemView);
            iv_icon=(ImageView)itemView.findViewById(R.id.iv_icon);
            iv_icon2=(ImageView)itemView.findViewById(R.id.iv_icon2);
            view_bg=(View) itemView.findViewById(R.id.view_bg);
        }
    }
    public void setOnItemListener(ItemListener l) {
        mListener = l;
    }

    public interface ItemListener {
        void onClick(View v,String name);
    }
}
