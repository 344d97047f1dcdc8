/*
 * Shows every record returned by SyncManager.getSyncDataList as plain text, with a back control
 * that closes the page.
 */
package com.weldario.app.unit.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.model.entity.SyncInfo;
import com.weldario.mark.model.manager.SyncManager;

import java.util.ArrayList;

public class SyncDataListActivity extends BaseActivity {

    private TextView tv_sync_list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_sync_data_list);
        initView();
        initData();
    }

    /**
     * Appends dataId, operate and syncFlag for each record, with a blank line between records; an
     * empty list leaves the text empty.
     */
    private void initData() {
        ArrayList<SyncInfo> list=SyncManager.getSyncDataList();
        String formation="";
        for (SyncInfo syncInfo:list){
            formation=formation+"dataId:"+syncInfo.dataId+" operate:"+syncInfo.operate+" syncFlag:"+syncInfo.syncFlag+"\n\n";
        }
        tv_sync_list.setText(formation.toString());
    }

    /**
     * Must run before initData, which writes into tv_sync_list.
     */
    private void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_sync_list= (TextView) findViewById(R.id.tv_sync_list);
    }
}
