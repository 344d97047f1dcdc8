/*
 * Screen with one send button that shares the item from the "dataId" extra through
 * UserManager.shareBottle, using the current user's info. The success and failure callbacks post
 * codes 350521 and 350522 to the main handler. Success shows a toast and closes the screen, while
 * failure shows a toast and keeps it open. The back icon calls onBackPressed.
 */
package com.weldario.app.note.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.manager.UserManager;

/**
 * 漂流瓶
 *
 */
public class DriftBottleActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private TextView tv_send_bottle;
    private String dataid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_drift_bottle);
        // Null when the extra is missing; it is passed to shareBottle as is.
        dataid = getIntent().getStringExtra("dataId");
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(R.string.title_drift_bottle);
        tv_send_bottle = (TextView) findViewById(R.id.tv_send_bottle);
        tv_send_bottle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_send_bottle){
            shareBottle();
        }
        if(v.getId() == R.id.iv_back){
            onBackPressed();
        }
    }

    /**
     * Both callbacks forward msg[0] as the message object, though processMainHandleMessage reads
     * only the code.
     */
    private void shareBottle() {
        UserManager.shareBottle(UserManager.getInstance().getUserInfo(),  dataid, new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                sendMainHandlerMessage(350521, msg[0]);
            }

            @Override
            public void onFailed(Object... msg) {
                sendMainHandlerMessage(350522, msg[0]);
            }
        });
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        // 350521 and 350522 must match the codes posted by shareBottle's success and failure
        // callbacks.
        switch (msg.what) {
            case 350521:
                ToastUtil.makeText(this, R.string.drift_bottle_success);
                finish();
                break;
            case 350522:
                ToastUtil.makeText(this, R.string.drift_bottle_failed);
                break;
            default:
                break;
        }
    }

}
