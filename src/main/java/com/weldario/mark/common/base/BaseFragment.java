/*
 * Gives a support Fragment the same controller dispatch as BaseActivity. A main-looper Handler
 * delivers its messages to every controller, and resume, pause, destroy and activity results go to
 * baseController first, then to otherControllers. Unlike the activity version, it does not forward
 * start, clicks or key presses. doData, onSelected and refresh are empty hooks for subclasses.
 */
package com.weldario.mark.common.base;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment基类：持有主线程Handler和控制器，把生命周期和消息转交给控制器
 */
public class BaseFragment extends Fragment {

    protected BaseController baseController;
    protected List<BaseController> otherControllers = new ArrayList<BaseController>();

    /**
     * Controllers built with this fragment send through this Handler, so their messages return to
     * this fragment's processMainHandleMessage.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            processMainHandleMessage(msg);
        }
    };

    private List<BaseController> controllers() {
        // A copy is built on each call, so changes to otherControllers during dispatch do not
        // disturb the loop.
        List<BaseController> list = new ArrayList<BaseController>();
        if (baseController != null) {
            list.add(baseController);
        }
        list.addAll(otherControllers);
        return list;
    }

    public Context getContext() {
        // Returns the host activity, which is null before the fragment is attached and after it is
        // detached.
        return getActivity();
    }

    /**
     * 数据服务连上后由连接回调，子类在这里拉取/同步数据
     */
    public void doData(ServiceConnection connection) {
    }

    /**
     * 所在的页签被选中时调用
     */
    public void onSelected() {
    }

    /**
     * 重新加载数据
     */
    public void refresh() {
    }

    public void sendMainHandlerMessage(int what, Object obj) {
        mainHandler.obtainMessage(what, obj).sendToTarget();
    }

    protected void processMainHandleMessage(Message msg) {
        for (BaseController c : controllers()) {
            c.processMainHandleMessage(msg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (BaseController c : controllers()) {
            c.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (BaseController c : controllers()) {
            c.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // Controllers are notified before super.onDestroy.
        for (BaseController c : controllers()) {
            c.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (BaseController c : controllers()) {
            c.onActivityResult(requestCode, resultCode, data);
        }
    }
}
