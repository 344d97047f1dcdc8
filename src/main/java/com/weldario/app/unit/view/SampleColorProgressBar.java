/*
 * Draws a horizontal bar whose width follows a 0-100 progress value, filled with a left-to-right
 * gradient. setProgress clamps the value and requests a redraw. onSizeChanged rebuilds the
 * gradient to span the full view width, so the colors stay fixed to the view and a partial bar
 * shows only the leading part of the gradient.
 */
package com.weldario.app.unit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 网页加载用的细进度条：从左向右按进度（0-100）画一段渐变色条
 */
public class SampleColorProgressBar extends View {

    private static final int MAX = 100;
    private static final int COLOR_START = 0xFF35B3E6;
    private static final int COLOR_END = 0xFF2ED3A5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress;

    public SampleColorProgressBar(Context context) {
        super(context);
    }

    public SampleColorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 设置进度 0-100 */
    public void setProgress(int progress) {
        // Out-of-range values are clamped, e.g. 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mPaint.setShader(new LinearGradient(0, 0, w, 0, COLOR_START, COLOR_END, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Float division keeps fractional pixels: a width of 360 at progress 25 gives 90.
        float right = getWidth() * mProgress / (float) MAX;
        // At progress 0 nothing is drawn.
        if (right > 0) {
            canvas.drawRect(0, 0, right, getHeight(), mPaint);
        }
    }
}
