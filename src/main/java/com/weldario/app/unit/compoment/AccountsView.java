/*
 * Shows the remembered login accounts as a drop-down list under a caller-supplied view, and fills
 * a caller-supplied EditText when a row is tapped. Account names live in the "accounts_list"
 * preference as a JSON array of objects that each hold an "account" key. getAccountList reads that
 * array and saveAccountIntoCache rewrites it with the newest account first. The list is read once,
 * at construction, into mList, which showView hands to the inner adapter. setUsefulView must be
 * called before showView, because showView sizes and anchors the popup on that view and item
 * clicks write into that EditText.
 */
package com.weldario.app.unit.compoment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.mark.common.utils.CommUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountsView {

    private Context mContext;
    private PopupWindow mPopWindow;
    private RecyclerView mRecycleView;
    private MyAdapter mAdapter;
    /**
     * Snapshot of the stored accounts taken at construction; accounts saved later are not seen
     * until a new instance is made.
     */
    private ArrayList<String> mList;
    private boolean isShowing;
    private RelativeLayout mView;
    private EditText et_username;

    public AccountsView(Context ctx) {
        this.mContext = ctx;
        mList = new ArrayList<>();
        mList = getAccountList();
        initView();
    }

    /**
     * Returns account names in stored order and skips entries without an "account" key. The only
     * exit is the JSONException catch. It is reached either when the stored string does not parse
     * as an array, which gives an empty list, or when get(i) passes the last index, which gives
     * everything read so far. For example, [{"account":"a"},{"x":1},{"account":"b"}] yields [a,
     * b].
     */
    public static ArrayList<String> getAccountList() {
        String str = CommUtils.getPreference("accounts_list");
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(str);
            int i = 0;
            // Reads entries until the index runs past the end and a JSONException ends the loop
            do {
                JSONObject item = (JSONObject) array.get(i);
                if (item.has("account")) {
                    String account = item.getString("account");
                    list.add(account);
                }
                i++;
            } while (true);
        } catch (JSONException e) {
            e.printStackTrace();
            return list;
        }
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_accounts, null);
        mRecycleView = (RecyclerView) view.findViewById(R.id.rv_container);
        mRecycleView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecycleView.setLayoutManager(manager);
        mAdapter = new MyAdapter();
        mRecycleView.setAdapter(mAdapter);
        // WRAP_CONTENT width is only a starting value; showView resets the width to the anchor's
        // width each time it shows the popup.
        mPopWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // Transparent oval background; on older platform versions PopupWindow needs a background
        // set before outside touches can dismiss it.
        mPopWindow.setBackgroundDrawable(getDrawable());
        mPopWindow.setOutsideTouchable(true);
        // Not focusable, so the EditText under the popup keeps focus and the keyboard while the
        // list is open.
        mPopWindow.setFocusable(false);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    public void setUsefulView(RelativeLayout view, EditText editText) {
        mView = view;
        et_username = editText;
    }

    /**
     * Reloads the adapter with the full mList, which undoes any filter set through
     * temporaryAdapter. It then matches the popup width to mView and drops the popup below mView.
     */
    public void showView() {
        mAdapter.setAdapterData(mList);
        mPopWindow.setWidth(mView.getWidth());
        int[] location = new int[2];
        mView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        mPopWindow.showAsDropDown(mView);
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Does nothing unless the popup exists and is on screen, so repeated calls only dismiss once.
     */
    public void dismissView() {
        if (mPopWindow != null && mPopWindow.isShowing()) {
            isShowing = false;
            mPopWindow.dismiss();
        }
    }

    public Drawable getDrawable() {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(ContextCompat.getColor(mContext,android.R.color.transparent));//设置成透明
        return drawable;
    }

    /**
     * Removes the first earlier occurrence of the account and inserts it at index 0, so the list
     * is ordered most recent first. For example, stored [a, b, c] becomes [b, a, c] when b is
     * saved. The whole array is rebuilt and written back. A JSONException while building it skips
     * the write and leaves the preference unchanged.
     */
    public static void saveAccountIntoCache(String account) {
        ArrayList<String> list = getAccountList();
        if (list.contains(account)) {
            list.remove(account);
        }
        if (!list.contains(account)) {
            list.add(0, account);
        }
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("account", list.get(i));
                array.put(i, object);
            }
            CommUtils.savePreference("accounts_list", array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds a list of account names to rows; it reads mList and et_username from the enclosing
     * AccountsView, so it only exists inside one.
     */
    public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<String> adapterList = new ArrayList<>();

        /**
         * 只显示指向的字符串
         *
         * @param index index
         */
        public void temporaryAdapter(ArrayList<Integer> index) {
            // Each index is a position in mList, so an out-of-range index throws
            // IndexOutOfBoundsException. For example, indices [2, 0] show the third stored
            // account, then the first.
            ArrayList<String> list = new ArrayList<>();
            for (int idx : index) {
                list.add(mList.get(idx));
            }
            setAdapterData(list);
        }

        /**
         * Keeps the given list by reference, not as a copy, and redraws every row.
         */
        public void setAdapterData(ArrayList<String> list) {
            adapterList = list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_accounts_list, null);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyHolder holder1 = (MyHolder) holder;
            final String account = adapterList.get(position);
            holder1.tv_account_name.setText(account);
            // A fresh listener is attached on every bind, so a recycled row always fills in the
            // account it currently shows.
            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//点击从列表中选择账号之后，填充EditText并且消失
                    et_username.setText(account);
                    // Places the cursor after the last character of the filled-in name.
                    et_username.setSelection(account.length());
                    dismissView();
                }
            });
        }

        @Override
        public int getItemCount() {
            return adapterList.size();
        }

    }

    public static class MyHolder extends RecyclerView.ViewHolder {

        public TextView tv_account_name;

        public MyHolder(View itemView) {
            super(itemView);
            tv_account_name = (TextView) itemView.findViewById(R.id.tv_account_name);
        }

    }

}
