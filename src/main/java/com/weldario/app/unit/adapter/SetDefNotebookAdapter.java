/*
 * Lists notebooks in a RecyclerView, one row per NoteBookInfo showing its name and a check mark
 * when isMain equals 1. setAdapterData replaces the list and redraws. Each bind attaches a click
 * handler to the row's parent layout that calls the registered ItemListener with the position and
 * notebook bound at that time. The adapter never changes isMain itself, so picking a new main
 * notebook is up to the listener, which must hand updated data back.
 */
package com.weldario.app.unit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.mark.model.entity.NoteBookInfo;

import java.util.ArrayList;

public class SetDefNotebookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int mCurrentPos = 0;
    private Context mContext;
    private ArrayList<NoteBookInfo> mList;
    private ItemListener mItemListener;

    public SetDefNotebookAdapter(Context ctx) {
        mContext = ctx;
        mList = new ArrayList<>();
    }

    @Deprecated
    public void setClickPos(int pos) {
        mCurrentPos = pos;
    }

    /**
     * Keeps the caller's list by reference and redraws every row.
     */
    public void setAdapterData(ArrayList<NoteBookInfo> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size() > 0 ? mList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_set_def_notebook, null);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int p) {

        MyHolder myHolder = (MyHolder) holder;
        final int pos = p;
        final NoteBookInfo noteBookInfo = mList.get(pos);
        myHolder.item_text.setText(noteBookInfo.bookname);
        // INVISIBLE rather than GONE keeps the mark's space, so names stay aligned whether or not
        // a row is main. Both branches are needed because holders are reused.
        if (noteBookInfo.isMain == 1) {
            myHolder.iv_select_state.setVisibility(View.VISIBLE);
        } else {
            myHolder.iv_select_state.setVisibility(View.INVISIBLE);
        }
        // The click reports the position and notebook captured when this row was last bound.
        myHolder.item_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemListener != null) {
                    mItemListener.OnItemClick(v, pos,noteBookInfo);
                }
            }
        });
    }


    public void setOnItemListener(ItemListener l) {
        mItemListener = l;
    }

    public interface ItemListener {
        void OnItemClick(View view, int pos, NoteBookInfo noteBookInfo);
    }

    /**
     * Holds the row views, looked up once when the holder is created.
     */
    static class MyHolder extends RecyclerView.ViewHolder {
        TextView item_text;
        View item_divider;
        ImageView iv_select_state;

        LinearLayout item_parent;

        public MyHolder(View itemView) {
            super(itemView);
            item_text = (TextView) itemView.findViewById(R.id.item_text);
            item_divider = (View) itemView.findViewById(R.id.item_divider);
            iv_select_state = (ImageView) itemView.findViewById(R.id.iv_select_state);
            item_parent = (LinearLayout) itemView.findViewById(R.id.item_parent);
        }
    }
}
