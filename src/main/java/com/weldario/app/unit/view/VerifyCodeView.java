/*
 * A RelativeLayout button for requesting a verification code, with its first child TextView
 * showing the current label. Callers drive it through setStatus, and STATUS_SEND_SUCCESS starts a
 * 60-second countdown. During the countdown a background HandlerThread wakes once a second and
 * posts a UI update to a main-thread handler. That update lowers the remaining seconds, shows "N
 * S", and at zero stops the loop and switches to STATUS_RESEND_CODE. The child TextView is cached
 * in onLayout, so states that change the label need the view laid out first, and onDestoryRes ends
 * the countdown thread.
 */
package com.weldario.app.unit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.mark.common.utils.CommLog;

@SuppressLint("NewApi") public class VerifyCodeView extends RelativeLayout {
    /**
     * Status codes for setStatus; each value from STATUS_INIT to STATUS_RESEND_CODE has its own
     * case there.
     */
    public static final int STATUS_INIT = 0x0001;
    public static final int STATUS_CAN_TOUCH = 0x0002;
    public static final int STATUS_SENDING = 0x0003;
    public static final int STATUS_SEND_SUCCESS = 0x0004;
    public static final int STATUS_RESEND_CODE = 0x0005;
    /**
     * What countdown messages carry; handleMessage does not check it, so any message on mHandler
     * counts as a tick.
     */
    public static final int TIME_DOWNING = 0x0110;

    /**
     * Equal to -1, the value mStatus holds before the constructor sets STATUS_INIT; setStatus has
     * no case for it and only stores it.
     */
    @Deprecated
    public static final int STATUS_SEND_FAILED = -STATUS_INIT;

    private int mStatus = -STATUS_INIT;
    private Context mContext;
    private Drawable mShapeHighLight;
    private Drawable mShapeInit;
    private TextView mChildView;
    /**
     * Seconds left in the countdown, reset to 60 by setTickTack and lowered by one per tick.
     */
    private int mTimeBackwords;
    /**
     * Keeps the tick loop going while true; the background handler reads it after each tick before
     * scheduling the next one.
     */
    private boolean mToggle;
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * Bound to the looper of the thread that builds the view, so runnables posted to it run on
     * that thread and may touch the child view.
     */
    private Handler mMainHandler = new Handler();

    private static final String TAG = VerifyCodeView.class.getSimpleName();

    public interface VerifyFeedbackListener {
        public void stateFailed();
    }

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, -STATUS_INIT);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Replaces the field's initial -1 so getStatus reports STATUS_INIT from construction on,
        // though no label text is set until setStatus is called.
        mStatus = STATUS_INIT;
        mTimeBackwords = 60;
        initHandlerThread();
        // Must run before setBackground below, because it fills mShapeInit; when the XML gives no
        // drawables, the built-in shapes are used.
        initView(context, attrs, defStyleAttr);
        setBackground(mShapeInit);

    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.verifyCodeView);
        mShapeHighLight = typedArray.getDrawable(R.styleable.verifyCodeView_vcv_high_light);
        mShapeInit = typedArray.getDrawable(R.styleable.verifyCodeView_vcv_init_background);
        if (mShapeHighLight == null) {
            mShapeHighLight = ContextCompat.getDrawable(context, R.drawable.shape_verify_high_light);
        }
        if (mShapeInit == null) {
            mShapeInit = ContextCompat.getDrawable(context, R.drawable.shape_verify_init);
        }
        typedArray.recycle();
    }

    private void initHandlerThread() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // Each view instance gets its own looper thread for the once-a-second ticks.
        mHandlerThread = new HandlerThread("time-count-down");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Runs on the countdown thread, so the UI change is handed to the main handler
                // instead of done here.
                checkTimeDown();

                if (mToggle) {
                    CommLog.d(TAG, "time back words:" + mTimeBackwords);
                    // Re-arms itself one second later; the loop ends only when mToggle is false at
                    // this check.
                    mHandler.sendEmptyMessageDelayed(TIME_DOWNING, 1000);
                }
            }
        };
    }

    private void checkTimeDown() {
        try{
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateTimeDownUI();
                }
            });
        }catch(Exception e){
            CommLog.e(TAG,e.getMessage());
        }
    }

    private void updateTimeDownUI() {
        // Starting from 60, the first tick shows "59 S" and the sixtieth shows "0 S". The next
        // tick sees 0, clears mToggle and switches to STATUS_RESEND_CODE.
        if(mTimeBackwords==0){
            mToggle=false;
            setStatus(STATUS_RESEND_CODE);
        }else {
            // Without the cached child the count is not lowered, so it does not reach zero.
            if(mChildView !=null){
                mTimeBackwords-=1;
                mChildView.setText(mTimeBackwords +" S");
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0) {
            // The cast throws ClassCastException if the first child is not a TextView.
            mChildView = (TextView) getChildAt(0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
    }

    private void setCustomClickable(boolean b) {
        setClickable(b);
    }

    /**
     * Stores any value; values without a case change nothing else. STATUS_INIT, STATUS_SENDING and
     * STATUS_RESEND_CODE write to mChildView, so they need a prior layout pass.
     */
    public void setStatus(int status) {
        mStatus = status;
        switch (mStatus) {
            case STATUS_INIT:
                mChildView.setText(mContext.getResources().getString(R.string.get_verify_code));
                setCustomClickable(false);
                break;
            case STATUS_CAN_TOUCH:
                // Only this state changes the background, and later states keep the highlight.
                setBackground(mShapeHighLight);
                setCustomClickable(true);
                break;
            case STATUS_SENDING:
                mChildView.setText(mContext.getResources().getString(R.string.pass_code_sending));
                setCustomClickable(false);
                break;
            case STATUS_SEND_SUCCESS:
                // Leaves the text and clickable state as they are until the first tick runs.
                setTickTack();
                break;
            case STATUS_RESEND_CODE:
                mChildView.setText(mContext.getResources().getString(R.string.resend_verify_code_message));
                setCustomClickable(true);
                break;
        }

    }

    /**
     * @desc 启动计时
     */
    private void setTickTack() {
        // Resets the count so that a resend starts again from 60.
        mTimeBackwords = 60;
        mToggle = true;
        // Sent with no delay, so the first decrement happens at once and the rest follow one
        // second apart.
        mHandler.sendEmptyMessage(TIME_DOWNING);
    }

    public int getStatus() {
        return mStatus;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void onDestoryRes() {
        // Once the looper quits, pending and later tick messages are not handled, so setTickTack
        // no longer drives a countdown.
        mHandlerThread.quit();
    }
}
