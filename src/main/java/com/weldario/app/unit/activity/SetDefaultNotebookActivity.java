/*
 * Lets the user pick the default notebook from a list that is fetched again each time the screen
 * resumes. The fetch runs asynchronously, and its success result is sent to the main handler as
 * message 201601, where processMainHandleMessage replaces mList and hands it to the adapter.
 * Tapping a row stores that notebook as the main one and starts another fetch, so the list is
 * redrawn through the same path.
 */
package com.weldario.app.unit.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.adapter.SetDefNotebookAdapter;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.NotebookManager;

import java.util.ArrayList;

/**
 * 设置默认笔记本页面
 */
public class SetDefaultNotebookActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;


    private RecyclerView rv_container;
    private RecyclerView.LayoutManager mLayoutManager;
    private SetDefNotebookAdapter mAdapter;

    private ArrayList<NoteBookInfo> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_set_def_notebook);

        // Vertical scrolling is switched off in the layout manager, so the RecyclerView itself
        // never scrolls its rows.
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mAdapter = new SetDefNotebookAdapter(this);

        mList = new ArrayList<NoteBookInfo>();

        initView();
        initEvent();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(R.string.title_set_default_notebook);

        rv_container = (RecyclerView) findViewById(R.id.rv_container);
        rv_container.setHasFixedSize(true);
        rv_container.setLayoutManager(mLayoutManager);
        rv_container.setAdapter(mAdapter);
    }

    private void initEvent() {
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading here rather than in onCreate refreshes the list each time the user comes back to
        // this screen.
        initData();
    }

    private void initData() {
        NotebookManager.asyncGetNotebookListNew("", new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                sendMainHandlerMessage(201601, msg[0]);
            }

            // A failed fetch does nothing, so the rows from the last successful load stay shown,
            // or none on the first load.
            @Override
            public void onFailed(Object... msg) {
            }
        });
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case 201601:
                mList.clear();
                // msg.obj must be an ArrayList of NoteBookInfo; the list is cleared first so
                // repeated loads replace rows instead of appending to them.
                mList.addAll((ArrayList<NoteBookInfo>)msg.obj);
                setData();
                break;
        }
    }

    private void setData() {
        mAdapter.setAdapterData(mList);
        mAdapter.setOnItemListener(new SetDefNotebookAdapter.ItemListener() {
            @Override
            public void OnItemClick(View view, int pos, NoteBookInfo info) {
                // Raises the application-wide flag before changing the main notebook; initData
                // then refetches so the list is loaded again after the change.
                YinjiApplication.should_load_note_book_again = true;
                NotebookManager.setMainNoteBook(info.dataId);
                ToastUtil.makeText(getApplicationContext(), R.string.set_success);
                initData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
