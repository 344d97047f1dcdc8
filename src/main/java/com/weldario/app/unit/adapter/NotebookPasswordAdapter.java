/*
 * Lists notebooks in a RecyclerView, each row showing the book name and a checkbox whose checked
 * state reflects isLocked. Checkbox clicks are forwarded to ItemListener with the row position and
 * the book's id. The owner then changes the lock state and hands a new list to setAdapterData,
 * which refreshes every row.
 */
package com.weldario.app.unit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.mark.model.entity.NoteBookInfo;

import java.util.ArrayList;

/**
 * notebook password Adapter
 */

public class NotebookPasswordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private ArrayList<NoteBookInfo> mList;
    private ItemListener mItemListener;

    public NotebookPasswordAdapter(Context ctx){
        mContext = ctx;
        mList = new ArrayList<>();
    }

    public void setAdapterData(ArrayList<NoteBookInfo> list){
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Equivalent to mList.size(); a null list passed to setAdapterData would throw here.
        return  mList.size() > 0 ? mList.size() :0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_noteook_password,null);
        return new PasswordHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PasswordHolder passwordHolder = (PasswordHolder) holder;
        final NoteBookInfo noteBookInfo = mList.get(position);
        passwordHolder.item_text.setText(noteBookInfo.bookname);
        // The checked state is set explicitly in both cases, because holders are recycled and
        // would otherwise keep the previous book's state.
        if(noteBookInfo.isLocked ){
            passwordHolder.cb_toggle.setChecked(true);
        }else {
            passwordHolder.cb_toggle.setChecked(false);
        }

        // mItemListener is called without a null check, so setOnItemListener must run before any
        // checkbox can be clicked. The position and bookId passed on are the ones bound for this
        // row.
        passwordHolder.cb_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemListener.OnItemCheckBoxClick(v,position,noteBookInfo.bookId);
            }
        });

    }

    static class PasswordHolder extends RecyclerView.ViewHolder{
        TextView item_text;
        CheckBox cb_toggle;
        View item_divider;


        public PasswordHolder(View itemView) {
            super(itemView);
            this.item_text = (TextView) itemView.findViewById(R.id.item_text);
            this.cb_toggle = (CheckBox) itemView.findViewById(R.id.cb_toggle);
            this.item_divider = (View) itemView.findViewById(R.id.item_divider);
        }
    }

    public void setOnItemListener(ItemListener listener){
        mItemListener = listener;
    }
    public interface ItemListener{
        void OnItemCheckBoxClick(View v,int position,String bookId);
    }
}
