/*
 * Base for controllers that keep references to their screen and its main-thread Handler and
 * receive events from BaseActivity and BaseFragment. Each constructor sets those references before
 * calling init, so a subclass's initView and initEventListener can already use currAct, currFrag,
 * currFragView and mainHandler. Every event hook does nothing by default.
 */
package com.weldario.mark.common.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

/**
 * 控制器基类：界面（Activity/Fragment）只管视图，事件和数据交给控制器处理
 */
public abstract class BaseController implements View.OnClickListener {

    protected BaseActivity currAct;
    protected BaseFragmentActivity currFragAct;
    protected BaseFragment currFrag;
    protected View currFragView;
    protected Handler mainHandler;

    public BaseController(BaseActivity act) {
        currAct = act;
        // Set only when the activity is a BaseFragmentActivity; otherwise it stays null.
        if (act instanceof BaseFragmentActivity) {
            currFragAct = (BaseFragmentActivity) act;
        }
        mainHandler = act.mainHandler;
        // Calls the subclass's abstract methods from inside the constructor, so subclass field
        // initializers have not yet run when initView starts.
        init();
    }

    public BaseController(BaseFragmentActivity act, BaseFragment frag, View currFragView) {
        currAct = act;
        currFragAct = act;
        currFrag = frag;
        this.currFragView = currFragView;
        // Uses the fragment's Handler, so messages from this controller come back to the
        // fragment's controllers rather than the activity's.
        mainHandler = frag.mainHandler;
        init();
    }

    /** The controllers call initData() themselves from initView(), when their view is ready for it. */
    private void init() {
        initView();
        initEventListener();
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initEventListener();

    @Override
    public void onClick(View v) {
    }

    public void onViewClick(View v) {
    }

    public void processMainHandleMessage(Message msg) {
    }

    public void sendMainHandlerMessage(int what, Object obj) {
        // Nothing is sent if no Handler was set.
        if (mainHandler != null) {
            mainHandler.obtainMessage(what, obj).sendToTarget();
        }
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false lets the activity pass the key on to the next controller.
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
