/*
 * Shows the constellation list and returns the user's choice. initView sets up the RecyclerView
 * with a ConstellationAdapter and calls initData, which ticks the entry matching the current
 * value. initEventListener wires the back button and item clicks. An item click sends the chosen
 * text back with result code 110 and closes the screen.
 */
package com.weldario.app.unit.controller;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.ConstellationActivity;
import com.weldario.app.unit.adapter.ConstellationAdapter;
import com.weldario.mark.common.base.BaseController;

/**
 * 选择星座：列出十二星座（第一项“保密”），当前星座（intent 的 "constellation"）打勾；
 * 点一项就把它作为结果（resultCode 110，"constellation"）返回个人资料页。
 */
public class ConstellationController extends BaseController {

    private static final int RESULT_CONSTELLATION = 110;

    private ConstellationActivity mActivity;
    private ConstellationAdapter mAdapter;

    public ConstellationController(ConstellationActivity act) {
        super(act);
    }

    @Override
    protected void initView() {
        mActivity = (ConstellationActivity) currAct;
        mActivity.rv_container.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new ConstellationAdapter(mActivity);
        mActivity.rv_container.setAdapter(mAdapter);
        initData();
    }

    @Override
    protected void initData() {
        // Null when the caller sent no current value; equals then never matches and nothing is
        // ticked.
        String current = mActivity.getIntent().getStringExtra("constellation");
        String[] names = mActivity.getResources().getStringArray(R.array.constellation);
        // Matching stops at the first equal name, and its index in R.array.constellation is what
        // setItemSelect marks.
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(current)) {
                mAdapter.setItemSelect(i);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected void initEventListener() {
        mActivity.iv_back.setOnClickListener(this);
        mAdapter.setOnItemListener(new ConstellationAdapter.OnItemListener() {
            @Override
            public void onClick(View v, String str) {
                Intent intent = new Intent();
                // The chosen text goes back under the same key, constellation, that carried the
                // current value in.
                intent.putExtra("constellation", str);
                mActivity.setResult(RESULT_CONSTELLATION, intent);
                mActivity.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            mActivity.onBackPressed();
        }
    }
}
