/*
 * Feeds a RecyclerView of settings entries, one row per PropertyModel in mList, each showing a
 * name, an icon, an optional feedback badge and an optional night-mode checkbox. onBindViewHolder
 * reads the model at the position and sets the visibility of the badge and the checkbox. Both row
 * clicks and checkbox clicks go to one ItemListener, along with the model's tag. Text and divider
 * colours are resolved from theme attributes on every bind, so they follow whichever theme the
 * context currently carries.
 */
package com.weldario.app.unit.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.entity.PropertyModel;

import java.util.ArrayList;

/**
 *
 * 系统设置界面GridAdapter
 */

public class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{



    private Context mContext;
    private ArrayList<PropertyModel> mList;
    private ItemListener mListener;

    public AccountAdapter(Context ctx){
        mContext = ctx;
        mList = new ArrayList<>();
    }

    /**
     * Swaps the backing list without calling notifyDataSetChanged, so the RecyclerView shows the
     * new rows only once the caller refreshes it; a null list would make getItemCount throw.
     */
    public void setList(ArrayList<PropertyModel> list){
        mList = list;
}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_system_function,null);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        final PropertyModel model = mList.get(position);
        itemHolder.tv_name.setText(model.name);
        itemHolder.iv_icon.setImageResource(model.icon);
        // The badge is made INVISIBLE rather than GONE, so it keeps its space and rows have the
        // same layout whether or not they have feedback.
        if(model.hasFeedback){
            itemHolder.red_point.setVisibility(View.VISIBLE);
            itemHolder.tv_count.setText(model.feedbackCount);
        }else {
            itemHolder.red_point.setVisibility(View.INVISIBLE);
        }

        // The toggle appears only when the model is flagged as the night-mode item and the
        // application's main action equals this exact action string. Its checked state mirrors
        // NightModeToggle.getState() at bind time.
        if(model.isItemNightMode && "com.weldario.app.en.note.MAIN".equals(YinjiApplication.getmMainAction())) {
            itemHolder.cb_toggle.setVisibility(View.VISIBLE);
            itemHolder.cb_toggle.setChecked(NightModeToggle.getState());
        }else{
            itemHolder.cb_toggle.setVisibility(View.GONE);
        }

        // The listener is set on every bind, even when the checkbox is hidden, replacing the one
        // left from the holder's previous row so that clicks carry the current model's tag.
        itemHolder.cb_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onClick(v,model.tag);
                }
            }
        });
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(v, model.tag);
                }
            }
        });
        // One TypedValue is reused for both lookups; v.data is read right after each
        // resolveAttribute, before the second call overwrites it.
        TypedValue v = new TypedValue();
        Resources.Theme theme = mContext.getTheme();
        theme.resolveAttribute(R.attr.dividers_color, v, true);
        itemHolder.divider_line.setBackgroundColor(v.data);
        theme.resolveAttribute(R.attr.commons_text_color, v, true);
        itemHolder.tv_name.setTextColor(v.data);
    }



    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder{
        public ImageView iv_icon;
        public TextView tv_name;
        public TextView tv_count;
        public RelativeLayout red_point;
        public View divider_line;
        public CheckBox cb_toggle;


        public ItemHolder(View itemView) {
            super(itemView);
            this.iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            this.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            this.tv_count = (TextView) itemView.findViewById(R.id.tv_count);
            this.red_point = (RelativeLayout) itemView.findViewById(R.id.red_point);
            this.divider_line = (View) itemView.findViewById(R.id.divider_line);
            this.cb_toggle = (CheckBox) itemView.findViewById(R.id.cb_toggle);
        }
    }

    public void setOnItemListener(ItemListener listener) {
        mListener = listener;
    }

    public interface ItemListener {
        void onClick(View v, String tag);
    }
}
