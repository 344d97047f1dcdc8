/*
 * Controller for the login fragment. initView casts the current fragment and sets the team text on
 * tv_yin_ji. The click handler and the other init hooks are empty.
 */
package com.weldario.app.diarymmrj.controller;

import android.view.View;

import com.weldario.app.diarymmrj.R;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.app.unit.fragment.LoginFragment;
import com.weldario.mark.common.base.BaseController;

/**
 * 登录与注册的业务类
 */
public class LoginFragmentController extends BaseController {

    private LoginFragment mFragment;

    public LoginFragmentController(LoginRegisterActivity act, LoginFragment frag, View currFragView) {
        super(act, frag, currFragView);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * initView 用于定义初始化界面
     */
    @Override
    protected void initView() {
        // The cast assumes currFrag is a LoginFragment.
        mFragment = (LoginFragment) currFrag;
        mFragment.tv_yin_ji.setText(R.string.diary_team_of_yin_ji);
    }

    /**
     * initData 用于初始化部分数据
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initEventListener() {
    }
}
