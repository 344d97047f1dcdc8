/*
 * Controller for the tag screen whose only work is setting the title text in initView. Its click
 * handler and other init hooks do nothing.
 */
package com.weldario.app.diarymmrj.controller;

import android.view.View;

import com.weldario.app.diarymmrj.R;
import com.weldario.app.note.activity.InfoTagActivity;
import com.weldario.mark.common.base.BaseController;

public class InfoTagController extends BaseController {

    private InfoTagActivity mActivity;

    public InfoTagController(InfoTagActivity act) {
        super(act);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initView() {
        mActivity = (InfoTagActivity) currAct;
        mActivity.tv_title.setText(R.string.title_tag);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEventListener() {

    }
}
