/*
 * Shows the signed-in user's storage space as an animated ring and a list of space entries.
 * getMemory takes the used amount from a one-minute cache on YinjiApplication or fetches it, then
 * posts GET_NATIVE_SPACE_SIZE to the main handler. That message starts getSpaceSize, whose success
 * stores mSpaceInfo and posts GET_SPACE_SIZE. processMainHandleMessage then builds the list on the
 * UI thread and starts the timer that counts currentSize up to maxSize. onDestroy sets canDestroy
 * and drops the timer so replies that arrive late stop before touching views.
 */
package com.weldario.app.unit.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.controller.SpaceSizeController;
import com.weldario.app.unit.view.CircleProgressView;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.SpaceInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.UserManager;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class SpaceSizeActivity extends BaseActivity {

    private CircleProgressView circle_progressView;
    public RelativeLayout rl_get_more_space_size;

    private final static int GET_SPACE_SIZE = 12306;
    private final static int GET_NATIVE_SPACE_SIZE=12307;
    /**
     * Set to null by clearTimeTask, so setTimerTask's null check skips scheduling once the page is
     * destroyed or an animation has ended.
     */
    private Timer mTimer;
    private LinearLayout ll_add_view;
    private LayoutInflater mInflater;
    /**
     * Checked by the GET_SPACE_SIZE branch so a reply arriving after onDestroy does not rebuild
     * views.
     */
    private boolean canDestroy = false;
    /**
     * Written by the timer thread on each tick and reset to zero when an animation starts.
     */
    private float currentSize = 0;
    private SpaceInfo mSpaceInfo;
    private float maxSize = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_space_size);
        mTimer = new Timer();
        mInflater = LayoutInflater.from(this);
        initView();
        getMemory();
        baseController = new SpaceSizeController(this);
    }
    /**
     * On success the first callback argument is kept as the SpaceInfo and the main handler takes
     * over; on failure only a toast is shown, so the list and ring stay empty.
     */
    private void getSpaceSize(){
        NetManager.getWeixinSpace(UserManager.getInstance().getUserInfo(), new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                mSpaceInfo = (SpaceInfo) msg[0];
                CommLog.e("获取到空间大小了");
                sendMainHandlerMessage(GET_SPACE_SIZE, 0);
            }

            @Override
            public void onFailed(Object... msg) {
                CommUtils.showToast(getResources().getString(R.string.get_space_size_fail));
            }
        });
    }
    /**
     * Removes old rows first, so calling it again does not duplicate them.
     */
    private void addNewDataView(SpaceInfo mSpaceInfo) {
        ll_add_view.removeAllViews();
        for (SpaceInfo.spaceItem item : mSpaceInfo.items) {
            View item_space_size = mInflater.inflate(R.layout.item_space_size, null);
            TextView tv_get_date = (TextView) item_space_size.findViewById(R.id.tv_get_date);
            TextView tv_get_size = (TextView) item_space_size.findViewById(R.id.tv_get_size);
            RelativeLayout rl_tip_register_size = (RelativeLayout) item_space_size.findViewById(R.id.rl_tip_register_size);
            // createdate must match yyyy-MM-dd HH:mm:ss; the first four characters of each
            // formatted date give the year, and only rows from other years use the format that
            // includes the year.
            long createTimeL=CommUtils.stringToTime(item.createdate,"yyyy-MM-dd HH:mm:ss");
            String year= CommUtils.formatDate(createTimeL,"yyyy-M-d").substring(0,4);
            String currentYear=CommUtils.formatDate(System.currentTimeMillis(),"yyyy-M-d").substring(0,4);
            if(year.equals(currentYear)){
                tv_get_date.setText(CommUtils.formatDate(createTimeL, getString(R.string.space_size_format_day_month)));
            }else {
                tv_get_date.setText(CommUtils.formatDate(createTimeL, getString(R.string.space_size_format_year_day_month)));
            }
            // num must be a plain integer string or parseInt throws. Values above 1000 use integer
            // division, show G and reveal the tip row: 1500 gives "1G", while 1000 itself stays
            // "+1000M".
            int size = Integer.parseInt(item.num);
            if (size > 1000) {
                size = size / 1000;
                rl_tip_register_size.setVisibility(View.VISIBLE);
                tv_get_size.setText(size + "G");
            } else {
                tv_get_size.setText("+" + size + "M");
            }

            ll_add_view.addView(item_space_size);
        }
    }
    /**
     * Does nothing when no user is logged in, and a failed fetch is ignored, so in both cases no
     * message follows and the page stays empty. A cached amount is reused only if it is positive
     * and was saved less than 60000 ms ago; a fresh fetch refreshes that cache.
     */
    private void getMemory() {
        if (UserManager.getInstance().isLogin()) {
            if (YinjiApplication.getNativeSize > 0 && (System.currentTimeMillis() - YinjiApplication.currentSaveTime) < 60000) {
                maxSize = YinjiApplication.getNativeSize;
                sendMainHandlerMessage(GET_NATIVE_SPACE_SIZE, null);
            } else {
                UserManager.getInstance().getUsedMemory(new ICallBack() {
                    @Override
                    public void onSuccess(Object... msg) {
                        maxSize = (Float) msg[0];
                        YinjiApplication.currentSaveTime = System.currentTimeMillis();
                        YinjiApplication.getNativeSize = maxSize;
                        sendMainHandlerMessage(GET_NATIVE_SPACE_SIZE, null);
                    }
                    @Override
                    public void onFailed(Object... msg) {

                    }
                });
            }
        }
    }
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title= (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(getResources().getString(R.string.space_size));
        circle_progressView = (CircleProgressView) findViewById(R.id.circle_progressView);
        rl_get_more_space_size = (RelativeLayout) findViewById(R.id.rl_get_more_space_size);
        ll_add_view = (LinearLayout) findViewById(R.id.ll_add_view);
    }

    /**
     * Schedules a task every 50 ms with no delay, each tick adding a fiftieth of maxSize: for
     * maxSize 5.0 the step is 0.1 and the ring reaches 5.0 after 50 ticks, about 2.5 s. With
     * maxSize 0 the first tick already meets the end and cancels.
     */
    private void setTimerTask() {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                currentSize = 0;
                final float add = maxSize / 50;
                if (mTimer != null) {
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            currentSize = currentSize + add;

                            // Clamps the float overshoot and cancels, but the final value is still
                            // pushed below so the ring stops exactly on maxSize.
                            if (currentSize >= maxSize) {
                                currentSize = maxSize;
                                clearTimeTask();
                            }
                            setProgressData(currentSize, Integer.parseInt(mSpaceInfo.sum));
                        }
                    }, 0, 50);
                }

            }
        });

    }

    /**
     * The total is divided by 1000 only for its label when above 1000, while the percentage uses
     * targetSize as passed: size 500 with targetSize 800 shows "500.0", "800.00" and
     * Math.round(62.5) = 63.
     */
    public void setProgressData(final float size, final float targetSize) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                float allSize = targetSize;
                if (targetSize > 1000) {
                    allSize = targetSize /1000;
                }

                // Neither pattern forces an integer digit, so 0.5 formats as ".5".
                DecimalFormat df = new DecimalFormat("###.0");
                DecimalFormat df1 = new DecimalFormat("###.00");
                String currentStr = df.format(size);
                String targetStr = df1.format(allSize);

                circle_progressView.setTextCurrentSize(currentStr);
                circle_progressView.setTextTargetSize(targetStr);
                circle_progressView.setCurrentProgress(Math.round((size / targetSize) * 100));
                circle_progressView.postInvalidate();
            }
        });
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case GET_SPACE_SIZE:
                CommLog.e("数值：" + mSpaceInfo + "-----------" + (mSpaceInfo == null ? null : mSpaceInfo.items));
                if (mSpaceInfo == null || mSpaceInfo.items == null) {
                    return;
                }
                if(canDestroy) {
                    return;
                }
                // runOnUiThread from the worker puts row inflation and the timer start on the UI
                // thread, after the current message has been handled.
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommLog.e("准备设置数据了");
                                addNewDataView(mSpaceInfo);
                                setTimerTask();
                            }
                        });

                    }
                });

                break;
            case GET_NATIVE_SPACE_SIZE:
                getSpaceSize();
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearTimeTask();
        canDestroy = true;
        if (ll_add_view != null) {
            ll_add_view.removeAllViews();
            ll_add_view = null;
        }
        if (circle_progressView != null) {
            circle_progressView.clearView();
        }
    }

    /**
     * Runs from the final tick and from onDestroy; the null check makes any later call do nothing.
     */
    private void clearTimeTask() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
