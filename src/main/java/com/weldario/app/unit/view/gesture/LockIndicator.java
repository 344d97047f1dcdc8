/*
 * A small read-only 3x3 grid that fills the points named in a pattern string. setPath stores the
 * string and redraws. onDraw works out the layout from the current size and padding on every pass,
 * so no size callback is needed.
 */
package com.weldario.app.unit.view.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 设置手势时上方的小九宫格，显示第一次画出的图案经过了哪些点
 */
public class LockIndicator extends View {

    private static final int COLOR_NORMAL = 0xFFC8D2DC;
    private static final int COLOR_SELECTED = 0xFF35B3E6;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mPath = "";

    public LockIndicator(Context context) {
        this(context, null);
    }

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 设置要显示的手势，如 "1235"（点按行编号 1-9）；空串清除 */
    public void setPath(String path) {
        mPath = path == null ? "" : path;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A cell is a third of the smaller inner side, measured after padding.
        float cell = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
        // Skips drawing when the view has no usable space.
        if (cell <= 0) {
            return;
        }
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - cell * 3) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - cell * 3) / 2;
        // Dots use 30% of a cell; the stroke is a twelfth of a cell, at least 1px.
        float radius = cell * 0.3f;
        mPaint.setStrokeWidth(Math.max(1, cell / 12));
        for (int i = 0; i < 9; i++) {
            float cx = left + (i % 3 + 0.5f) * cell;
            float cy = top + (i / 3 + 0.5f) * cell;
            // Point i is selected when its digit '1'+i appears anywhere in the path, so order and
            // repeats do not matter: "153" fills points 1, 3 and 5.
            boolean selected = mPath.indexOf((char) ('1' + i)) >= 0;
            mPaint.setColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            // Selected points are filled; the others are only outlined.
            mPaint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(cx, cy, radius, mPaint);
        }
    }
}
