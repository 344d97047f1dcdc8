/*
 * Passes activity events to a list of controllers: baseController first, then each entry of
 * otherControllers in insertion order. Lifecycle callbacks, activity results, view clicks and
 * messages posted to mainHandler are passed to every controller. A key press stops at the first
 * controller that handles it. Subclasses fill the controller fields, and sendMainHandlerMessage
 * queues work that comes back through processMainHandleMessage on the main thread.
 */
package com.weldario.mark.common.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.weldario.mark.common.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity基类：持有主线程Handler和控制器，把生命周期、点击和消息转交给控制器
 */
public class BaseActivity extends FragmentActivity {

    protected BaseController baseController;
    protected List<BaseController> otherControllers = new ArrayList<BaseController>();

    /**
     * Bound to the main looper, so messages sent from any thread are handled on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            processMainHandleMessage(msg);
        }
    };

    private List<BaseController> controllers() {
        // A new list is built on each call, so adding or removing controllers during dispatch does
        // not disturb the loop in progress.
        List<BaseController> list = new ArrayList<BaseController>();
        if (baseController != null) {
            list.add(baseController);
        }
        list.addAll(otherControllers);
        return list;
    }

    public void toast(int resId) {
        ToastUtil.makeText(this, resId);
    }

    public void toast(String msg) {
        ToastUtil.makeText(this, msg);
    }

    public void startDataActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void sendMainHandlerMessage(int what, Object obj) {
        // obtainMessage takes a Message from the pool, and sendToTarget queues it on mainHandler.
        mainHandler.obtainMessage(what, obj).sendToTarget();
    }

    protected void processMainHandleMessage(Message msg) {
        for (BaseController c : controllers()) {
            c.processMainHandleMessage(msg);
        }
    }

    /**
     * Public with a single View parameter, so it can serve as a click handler; every controller
     * receives the click.
     */
    public void onViewClick(View v) {
        for (BaseController c : controllers()) {
            c.onViewClick(v);
        }
    }

    @Override
    protected void onStart() {
        // super runs first on start, resume and pause, so controllers see the activity already in
        // its new state.
        super.onStart();
        for (BaseController c : controllers()) {
            c.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (BaseController c : controllers()) {
            c.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (BaseController c : controllers()) {
            c.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Controllers are torn down before super.onDestroy, the reverse of the order used on
        // start.
        for (BaseController c : controllers()) {
            c.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (BaseController c : controllers()) {
            c.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        for (BaseController c : controllers()) {
            // The first controller that returns true handles the key; later controllers and the
            // default handling, such as Back closing the activity, are skipped.
            if (c.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
