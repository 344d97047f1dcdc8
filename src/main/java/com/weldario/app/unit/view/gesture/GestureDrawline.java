/*
 * Captures a 3x3 pattern by touch, draws it and judges it. onSizeChanged places nine centers in a
 * centered square, and touch events add the points that are hit to mSelected in order. onDraw
 * renders lines and circles from that list. When the finger lifts, finishInput builds the code and
 * calls back. Drawing then stays locked until clearDrawlineState calls reset, either at once or
 * after a delay spent showing the error color.
 */
package com.weldario.app.unit.view.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势的绘制与识别：3x3 个点按行编号 1-9，手指依次划过的点组成手势密码（如 "1235789"）。
 * 手指抬起后，验证模式下与保存的密码比较并回调 checkedSuccess / checkedFail，
 * 设置模式下回调 onGestureCodeInput。抬起后图案保留、不可再画，直到 clearDrawlineState 清除。
 */
public class GestureDrawline extends View {

    public interface GestureCallBack {
        /** 设置模式下，画完一次手势 */
        void onGestureCodeInput(String inputCode);

        /** 验证模式下，手势与密码一致 */
        void checkedSuccess();

        /** 验证模式下，手势与密码不一致 */
        void checkedFail();
    }

    private static final int COLOR_NORMAL = 0xFFC8D2DC;
    private static final int COLOR_SELECTED = 0xFF35B3E6;
    private static final int COLOR_ERROR = 0xFFFF5A5F;

    private final boolean mIsVerify;
    private final String mPassWord;
    private final GestureCallBack mCallBack;

    /**
     * Center x and y for each point, indexed 0-8 row by row; filled by onSizeChanged.
     */
    private final float[][] mCenters = new float[9][2];
    /**
     * Used both as the hit radius and as the drawn circle radius: 28% of a cell.
     */
    private float mRadius;
    /**
     * Point indices 0-8 in the order they were touched; each index appears at most once.
     */
    private final List<Integer> mSelected = new ArrayList<>();
    /**
     * Last finger position, used for the trailing line while drawing.
     */
    private float mMoveX;
    private float mMoveY;
    private boolean mDrawing = false;
    /**
     * False from finger lift (or a delayed clear) until reset; touches are absorbed in the
     * meantime.
     */
    private boolean mDrawEnable = true;
    /**
     * When true, selected points and lines use the error color.
     */
    private boolean mError = false;

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * @param context  上下文
     * @param isVerify 是否验证模式
     * @param passWord 验证模式下保存的手势密码
     * @param callBack 回调
     */
    public GestureDrawline(Context context, boolean isVerify, String passWord, GestureCallBack callBack) {
        super(context);
        mIsVerify = isVerify;
        // A null password becomes empty, so the comparison in finishInput never sees null.
        mPassWord = passWord == null ? "" : passWord;
        mCallBack = callBack;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A cell is a third of the shorter side. A 900x1080 view gives 300-pixel cells, left 0 and
        // top 90. Point 4 (the center) lands at 450, 540 with radius 84.
        float cell = Math.min(w, h) / 3f;
        float left = (w - cell * 3) / 2;
        float top = (h - cell * 3) / 2;
        for (int i = 0; i < 9; i++) {
            mCenters[i][0] = left + (i % 3 + 0.5f) * cell;
            mCenters[i][1] = top + (i / 3 + 0.5f) * cell;
        }
        mRadius = cell * 0.28f;
        // Stroke widths scale with the cell but never drop below 2 and 3 pixels.
        mCirclePaint.setStrokeWidth(Math.max(2, cell / 60));
        mLinePaint.setStrokeWidth(Math.max(3, cell / 30));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int activeColor = mError ? COLOR_ERROR : COLOR_SELECTED;
        // 连线
        mLinePaint.setColor(activeColor);
        // Connects consecutive selected points in the order they were touched.
        for (int i = 1; i < mSelected.size(); i++) {
            float[] a = mCenters[mSelected.get(i - 1)];
            float[] b = mCenters[mSelected.get(i)];
            canvas.drawLine(a[0], a[1], b[0], b[1], mLinePaint);
        }
        // While the finger is down, a line follows it from the last selected point.
        if (mDrawing && !mSelected.isEmpty()) {
            float[] last = mCenters[mSelected.get(mSelected.size() - 1)];
            canvas.drawLine(last[0], last[1], mMoveX, mMoveY, mLinePaint);
        }
        // 点
        for (int i = 0; i < 9; i++) {
            float cx = mCenters[i][0];
            float cy = mCenters[i][1];
            // A selected point gets a ring plus a filled center a third of the radius; other
            // points get only a ring in the normal color.
            if (mSelected.contains(i)) {
                mCirclePaint.setColor(activeColor);
                mCirclePaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(cx, cy, mRadius, mCirclePaint);
                mCirclePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, cy, mRadius / 3, mCirclePaint);
            } else {
                mCirclePaint.setColor(COLOR_NORMAL);
                mCirclePaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(cx, cy, mRadius, mCirclePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true while locked keeps absorbing the gesture without changing anything.
        if (!mDrawEnable) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch starts a fresh attempt and clears any error state.
                mSelected.clear();
                mError = false;
                mDrawing = true;
                touchAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                touchAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                mDrawing = false;
                // Lifting without touching any point keeps drawing enabled and reports nothing.
                if (!mSelected.isEmpty()) {
                    finishInput();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is discarded with no callback.
                mDrawing = false;
                mSelected.clear();
                break;
            default:
                break;
        }
        invalidate();
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    private void touchAt(float x, float y) {
        mMoveX = x;
        mMoveY = y;
        for (int i = 0; i < 9; i++) {
            float dx = x - mCenters[i][0];
            float dy = y - mCenters[i][1];
            // Each event takes at most one new point: the first unselected one within the radius.
            // The distance check compares squared values, so no square root is needed.
            if (dx * dx + dy * dy <= mRadius * mRadius && !mSelected.contains(i)) {
                mSelected.add(i);
                break;
            }
        }
    }

    private void finishInput() {
        // The lock is set before the callback, so the result stays on screen; only
        // clearDrawlineState unlocks it, even when there is no callback.
        mDrawEnable = false;
        String code = getCode();
        if (mCallBack == null) {
            return;
        }
        if (mIsVerify) {
            // Codes are compared as strings, so order matters: "123" does not match "321".
            if (mPassWord.equals(code)) {
                mCallBack.checkedSuccess();
            } else {
                mCallBack.checkedFail();
            }
        } else {
            mCallBack.onGestureCodeInput(code);
        }
    }

    /** 已画的手势，如 "1235" */
    private String getCode() {
        StringBuilder sb = new StringBuilder();
        for (int index : mSelected) {
            // Index 0 becomes digit 1, so touching the top row and then the center gives "1235".
            sb.append(index + 1);
        }
        return sb.toString();
    }

    /**
     * 清除已画的图案并允许重新绘制。delayTime 大于 0 时先把图案显示为错误状态（红色），
     * 过 delayTime 毫秒后清除。
     */
    public void clearDrawlineState(long delayTime) {
        // Drops any pending delayed reset so only the latest request takes effect.
        mHandler.removeCallbacksAndMessages(null);
        if (delayTime > 0) {
            // Locking during the delay prevents drawing over the error display.
            mDrawEnable = false;
            mError = true;
            invalidate();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reset();
                }
            }, delayTime);
        } else {
            reset();
        }
    }

    private void reset() {
        mSelected.clear();
        mError = false;
        mDrawing = false;
        mDrawEnable = true;
        invalidate();
    }
}
