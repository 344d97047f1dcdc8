/*
 * Shows a fixed list of 13 constellation rows and marks one of them as selected. Each row is built
 * from the same index into the ICON table and into two string arrays loaded from resources. The
 * row count comes from ICON.length, so both resource arrays need at least that many entries, in
 * the same order. Clicking a row hands the constellation name at that index to OnItemListener; the
 * owner decides what to select and calls setItemSelect.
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

/**
 * 星座
 */

public class ConstellationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Index 0 is the secret entry and indices 1 to 12 run in zodiac order from aries to pisces;
     * the string arrays are read with these same indices.
     */
    private static final int[] ICON = {
            R.mipmap.icon_constellation_secret,
            R.mipmap.icon_constellation_aries,
            R.mipmap.icon_constellation_taurus,
            R.mipmap.icon_constellation_gemini,
            R.mipmap.icon_constellation_cancer,
            R.mipmap.icon_constellation_leo,
            R.mipmap.icon_constellation_virgo,
            R.mipmap.icon_constellation_libra,
            R.mipmap.icon_constellation_scorpio,
            R.mipmap.icon_constellation_sagittarius,
            R.mipmap.icon_constellation_capricorn,
            R.mipmap.icon_constellation_aquarius,
            R.mipmap.icon_constellation_pisces,
    };

    private OnItemListener mListener;
    private String[] constellation;
    private String[] constellationDate;

    private Context mContext;
    /**
     * Index of the row that shows the selection mark; it starts at 0, the first row.
     */
    public int mSelectIndex = 0;

    public ConstellationAdapter(Context context) {
        mContext = context;
        constellation = context.getResources().getStringArray(R.array.constellation);
        constellationDate = context.getResources().getStringArray(R.array.constellation_date);


    }

    /**
     * Only stores the index; rows redraw with the new mark once the caller notifies the adapter.
     */
    public void setItemSelect(int position){
        mSelectIndex = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_constellation,null);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.iv_constellation.setImageResource(ICON[position]);
        itemHolder.tv_constellation.setText(constellation[position]);
        itemHolder.tv_date.setText(constellationDate[position]);

        // position is captured at bind time, which holds because the rows never change in length
        // or order.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onClick(v,constellation[position]);
                }
            }
        });

        // Both branches are needed because a recycled holder may still show the mark from another
        // row; INVISIBLE keeps the mark's space.
        if(mSelectIndex == position){
            itemHolder.iv_select.setVisibility(View.VISIBLE);
        }else{
            itemHolder.iv_select.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return ICON.length;
    }

    public void setOnItemListener(OnItemListener listener){
        mListener = listener;
    }

    public interface OnItemListener{
        void onClick(View v,String str);
    }

    static class ItemHolder extends RecyclerView.ViewHolder{

        ImageView iv_constellation;
        TextView tv_constellation;
        TextView tv_date;
        ImageView iv_select;


        public ItemHolder(View itemView) {
            super(itemView);
            this.iv_constellation = (ImageView) itemView.findViewById(R.id.iv_constellation);
            this.tv_constellation = (TextView) itemView.findViewById(R.id.tv_constellation);
            this.tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            this.iv_select = (ImageView) itemView.findViewById(R.id.iv_select);
        }
    }
}
