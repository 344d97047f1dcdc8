/*
 * Lists the marks for the content id passed as the "dataId" extra. onCreate binds views, sets up
 * the RecyclerView with its adapter and click listener, then asks MarkDataManager for the list.
 * The success callback posts the result to the main handler under GET_MARK_LIST_SUCCESS.
 * processMainHandleMessage then replaces the shared list, switches the empty-state image, hands
 * the list to the adapter and shows the count in the title. The static shoud_load_agin_mark_list
 * flag, when set elsewhere, makes onResume reload the list once. Tapping a row opens
 * MarkViewActivity with that entry.
 */
package com.weldario.app.note.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.adapter.CollectMarkListAdapter;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.manager.MarkDataManager;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 收藏=》MARK列表
 */
public class CollectMarkListActivity extends BaseActivity {

    //    铆识结果数据
    private static final int GET_MARK_LIST_SUCCESS = 1201;
    private TextView tv_title;
    private RecyclerView recycle_mark;
    /**
     * Same list the adapter receives through setData, so a clicked adapter position indexes this
     * list directly.
     */
    private ArrayList<BaseDataInfo> markDataInfos = new ArrayList<BaseDataInfo>();
    private CollectMarkListAdapter collectMarkListAdapter;
    /**
     * onResume checks this static flag and clears it after starting one reload.
     */
    public static boolean shoud_load_agin_mark_list = false;
    private String dataId;
    private ImageView iv_bg_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_collect_mark_list);
        dataId = getIntent().getStringExtra("dataId");
        initView();
        initRecyclerView();
        initData(dataId);
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        recycle_mark = (RecyclerView) findViewById(R.id.recycle_mark);
        iv_bg_tip = (ImageView)findViewById(R.id.iv_bg_tip);
    }


    private void initRecyclerView() {
        recycle_mark.setHasFixedSize(true);
        LinearLayoutManager mLayoutManger = new LinearLayoutManager(this);
        recycle_mark.setLayoutManager(mLayoutManger);
        recycle_mark.setItemAnimator(new DefaultItemAnimator());
        collectMarkListAdapter = new CollectMarkListAdapter(this);
        recycle_mark.setAdapter(collectMarkListAdapter);
        collectMarkListAdapter.setOnItemClickListener(mOnItemClickListener);
    }

    /**
     * The position is used against markDataInfos. The entry is cast to Serializable for the extra,
     * so an entry that doesn't implement it would throw ClassCastException.
     */
    private CollectMarkListAdapter.OnItemClickListener mOnItemClickListener = new CollectMarkListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Intent intent = new Intent(CollectMarkListActivity.this, MarkViewActivity.class);
            intent.putExtra("markinfo", (Serializable) markDataInfos.get(position));
            startActivity(intent);
        }
    };

    /**
     * Only onSuccess is overridden here; its first argument is forwarded as msg.obj and later
     * added to the list.
     */
    private void initData(String contentId) {
        MarkDataManager.asyncGetMarkDataListByContentId(new ICallBackManager() {
            @Override
            public void onSuccess(Object... msg) {
                sendMainHandlerMessage(GET_MARK_LIST_SUCCESS, msg[0]);
            }
        }, contentId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after the request is issued, so each time it is set gives one
        // reload.
        if (shoud_load_agin_mark_list) {
            initData(dataId);
            shoud_load_agin_mark_list = false;
        }
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case GET_MARK_LIST_SUCCESS:
                // Clearing before addAll makes each result replace the list rather than append.
                // msg.obj must be a non-null list, or addAll throws.
                if (markDataInfos != null && markDataInfos.size() > 0) {
                    markDataInfos.clear();
                }
                markDataInfos.addAll((ArrayList) msg.obj);
                // An empty result shows the background tip image instead of an empty list.
                if(markDataInfos.size()==0){
                    iv_bg_tip.setVisibility(View.VISIBLE);
                }else{
                    iv_bg_tip.setVisibility(View.GONE);
                }
                collectMarkListAdapter.setData(markDataInfos);
                // The title shows the entry count through the favorite_mark_list_number format
                // string.
                tv_title.setText(getString(R.string.favorite_mark_list_number,markDataInfos.size()));
                break;
            default:
                break;
        }
    }
}
