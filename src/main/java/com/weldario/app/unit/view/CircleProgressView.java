/*
 * Draws a storage-usage ring with two text lines. A grey full circle is drawn first, then a
 * coloured arc from 12 o'clock clockwise for the used percentage. The used size is shown at the
 * centre and "/ total" below it. The setters only store values in volatile fields, so they can be
 * called from any thread, but they do not redraw. Callers follow them with postInvalidate or
 * invalidate; only clearView redraws by itself.
 */
package com.weldario.app.unit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 空间用量的圆环进度：灰色底环上从顶部顺时针画出已用比例，中间显示已用大小，下面显示总大小。
 * 设置方法可以在后台线程调用，之后 postInvalidate 重画。
 */
public class CircleProgressView extends View {

    private static final int COLOR_RING = 0xFFE6E6E6;
    private static final int COLOR_PROGRESS = 0xFF35B3E6;
    private static final int COLOR_CURRENT_TEXT = 0xFF333333;
    private static final int COLOR_TARGET_TEXT = 0xFF999999;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCurrentTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTargetTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    /**
     * volatile so values written on a background thread are seen by onDraw on the UI thread; the
     * text fields are never null, because the setters map null to "".
     */
    private volatile String mTextCurrentSize = "";
    private volatile String mTextTargetSize = "";
    private volatile int mCurrentProgress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both rings use the same stroke width; onDraw reads it back from mRingPaint to size the
        // oval.
        float stroke = dp(8);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(stroke);
        mRingPaint.setColor(COLOR_RING);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        // Round caps make the arc ends rounded, so the drawn arc reaches slightly past its exact
        // sweep at both ends.
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(COLOR_PROGRESS);
        mCurrentTextPaint.setTextAlign(Paint.Align.CENTER);
        mCurrentTextPaint.setColor(COLOR_CURRENT_TEXT);
        mCurrentTextPaint.setTextSize(sp(28));
        mTargetTextPaint.setTextAlign(Paint.Align.CENTER);
        mTargetTextPaint.setColor(COLOR_TARGET_TEXT);
        mTargetTextPaint.setTextSize(sp(14));
    }

    /** 已用大小的文字 */
    public void setTextCurrentSize(String text) {
        mTextCurrentSize = text == null ? "" : text;
    }

    /** 总大小的文字 */
    public void setTextTargetSize(String text) {
        mTextTargetSize = text == null ? "" : text;
    }

    /** 已用百分比 0-100 */
    public void setCurrentProgress(int progress) {
        // Clamped to 0..100, so for example 130 draws a full ring and -5 draws none.
        mCurrentProgress = Math.max(0, Math.min(100, progress));
    }

    /** 清空显示 */
    public void clearView() {
        mTextCurrentSize = "";
        mTextTargetSize = "";
        mCurrentProgress = 0;
        // Unlike the setters, this redraws itself, and postInvalidate makes that possible from a
        // background thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mRingPaint.getStrokeWidth() / 2;
        // The ring fits the smaller side of the padded content area; with no room yet (before
        // layout), nothing is drawn.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The radius is pulled in by half the stroke so the stroke stays inside the content area.
        // For example, a 200px content area with a 24px stroke gives 100 - 12 = 88px.
        float radius = size / 2 - half;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(mOval, 0, 360, false, mRingPaint);
        if (mCurrentProgress > 0) {
            // -90 degrees is 12 o'clock and the sweep is proportional: 25 gives 90 degrees and 100
            // a full circle. Progress 0 skips the arc entirely.
            canvas.drawArc(mOval, -90, 360f * mCurrentProgress / 100, false, mProgressPaint);
        }
        // The centre point is used as the baseline, so the used-size text sits just above the
        // ring's centre.
        canvas.drawText(mTextCurrentSize, cx, cy, mCurrentTextPaint);
        if (mTextTargetSize.length() > 0) {
            // The total line is dropped when its text is empty. Its baseline is 1.6 times its own
            // text size below the centre, which leaves room under the larger used-size text.
            canvas.drawText("/ " + mTextTargetSize, cx, cy + mTargetTextPaint.getTextSize() * 1.6f, mTargetTextPaint);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
