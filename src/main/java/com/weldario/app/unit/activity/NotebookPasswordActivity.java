/*
 * Settings screen for locking notebooks behind a password. Each onResume rereads whether a
 * notebook password is set and syncs the toggle and list area to that state. When one is set, it
 * also loads the notebook list in the background; the result is posted to the main handler with
 * code 201601, copied into mList and handed to the adapter. Turning the toggle off clears the
 * password here. Turning it on opens SetNotebookPasswordActivity with type 1, the modify row opens
 * it with type 2, and coming back runs onResume again to refresh. Each row's checkbox flips that
 * notebook's lock state.
 */
package com.weldario.app.unit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.adapter.NotebookPasswordAdapter;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.NotebookManager;

import java.util.ArrayList;

/**
 * 笔记本加锁
 */
public class NotebookPasswordActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox cb_toggle;
    private ImageView iv_back;
    private TextView tv_title;
    private RecyclerView notebook_container;
    private LinearLayout ll_modify_password;
    private LinearLayout ll_not_toggle;

    private RecyclerView.LayoutManager mLayoutManager;
    private NotebookPasswordAdapter mAdapter;
    private ArrayList<NoteBookInfo> mList;
    /**
     * Cached result of NotebookManager.isPasswordSet, refreshed in onResume and after clearing the
     * password; onClick branches on it.
     */
    private boolean isPasswordSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_notebook_password);
        // Vertical scrolling is turned off on the list's layout manager, so the list never scrolls
        // on its own.
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mAdapter = new NotebookPasswordAdapter(this);
        mList = new ArrayList<>();
        initView();
        initEvent();
    }

    private void initView() {
        cb_toggle = (CheckBox) findViewById(R.id.cb_toggle);
        ll_modify_password = (LinearLayout) findViewById(R.id.ll_modify_password);
        ll_not_toggle = (LinearLayout) findViewById(R.id.ll_not_toggle);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.title_notebook_password));
        tv_title.setVisibility(View.VISIBLE);
        notebook_container = (RecyclerView) findViewById(R.id.notebook_container);
        notebook_container.setHasFixedSize(true);
        notebook_container.setLayoutManager(mLayoutManager);
        notebook_container.setAdapter(mAdapter);
    }

    private void initEvent() {
        cb_toggle.setOnClickListener(this);
        ll_modify_password.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
        updateUI(isPasswordSet);
    }

    private void initData() {
        isPasswordSet = NotebookManager.isPasswordSet();
        // Without a password the list is not loaded and stays hidden by updateUI(false). On
        // failure nothing is posted, so mList keeps its last contents.
        if (isPasswordSet) {
            // 密码已经设置
            NotebookManager.asyncGetNotebookListNew("", new ICallBack() {
                @Override
                public void onSuccess(Object... msg) {
                    sendMainHandlerMessage(201601, msg[0]);
                }

                @Override
                public void onFailed(Object... msg) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cb_toggle) {
            // Both reload flags are set before either branch runs, so turning the lock on or off
            // sets them.
            YinjiApplication.should_load_note_book_again = true;
            YinjiApplication.should_load_collect_book_again = true;
            Intent intent = new Intent(this, SetNotebookPasswordActivity.class);
            if (isPasswordSet) {
                Log.d("NotebookPasswordAct", "close password");
                // Setting an empty password clears it. The UI is hidden and the flag reread at
                // once, because no other screen is opened that would trigger onResume.
                NotebookManager.setPassword("");
                updateUI(false);
                isPasswordSet = NotebookManager.isPasswordSet();
                return;
            } else {
                Log.d("NotebookPasswordAct", "create password");
                // When the user comes back, onResume resets the checkbox to whatever isPasswordSet
                // then reports, so cancelling the new screen leaves it unchecked.
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        }

        if (v.getId() == R.id.ll_modify_password) {
            Log.d("NotebookPasswordAct", "modify password");
            Intent intent = new Intent(this, SetNotebookPasswordActivity.class);
            intent.putExtra("type", 2);
            startActivity(intent);
        }

        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    private void updateUI(boolean open) {
        cb_toggle.setChecked(open);
        if (open) {
            ll_not_toggle.setVisibility(View.VISIBLE);
        } else {
            ll_not_toggle.setVisibility(View.GONE);
        }
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);

        switch (msg.what) {
            case 201601:
                // The list is replaced rather than appended, so repeated onResume loads do not
                // duplicate rows.
                mList.clear();
                mList.addAll((ArrayList<NoteBookInfo>) msg.obj);
                setData();
                break;

            default:
                break;
        }
    }

    private void setData() {

        mAdapter.setAdapterData(mList);
        mAdapter.setOnItemListener(new NotebookPasswordAdapter.ItemListener() {
            @Override
            public void OnItemCheckBoxClick(View v, int position, String select) {
                YinjiApplication.should_load_note_book_again = true;
                YinjiApplication.should_load_collect_book_again = true;
                // position indexes mList, which the adapter was given. The lock flag is set to the
                // inverse of the notebook's current isLocked value, and the outcome is shown as a
                // toast.
                NoteBookInfo mInfo = mList.get(position);
                boolean isSuccess = NotebookManager.setNoteBookLocked(mInfo, !mInfo.isLocked);
                if (isSuccess) {
                    ToastUtil.makeText(NotebookPasswordActivity.this, R.string.modify_success);
                } else {
                    ToastUtil.makeText(NotebookPasswordActivity.this, R.string.modify_failed);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
