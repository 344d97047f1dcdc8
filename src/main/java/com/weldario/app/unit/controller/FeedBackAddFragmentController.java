/*
 * Controller for the feedback writing fragment. Its only work is at teardown, where onDestroy
 * calls the fragment's unRegisterReceiver after the base cleanup.
 */
package com.weldario.app.unit.controller;

import com.weldario.app.unit.fragment.FeedBackAddFragment;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragmentActivity;

/**
 * 写反馈页面的控制器：页面关闭时注销等语音插件下载完成的广播接收器
 * （插件还在下载时页面注册了它，下载完成前关掉页面就要在这里注销）。
 * 各 app 的差异由 app 自己的 FeedBackAddFragmentController 处理。
 */
public class FeedBackAddFragmentController extends BaseController {

    private FeedBackAddFragment mFragment;

    public FeedBackAddFragmentController(FeedBackAddFragment frag) {
        // The fragment's host activity is cast to BaseFragmentActivity, so this controller must be
        // built while the fragment is attached to such an activity and its view exists.
        super((BaseFragmentActivity) frag.getActivity(), frag, frag.getView());
    }

    @Override
    protected void initView() {
        mFragment = (FeedBackAddFragment) currFrag;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEventListener() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFragment.unRegisterReceiver();
    }
}
