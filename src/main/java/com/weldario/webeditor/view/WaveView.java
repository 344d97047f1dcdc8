/*
 * Draws a circular gauge whose water level rises with progress, topped by a sine wave whose phase
 * advances on a self-reposting Runnable, with the percentage centred on top. The animation runs
 * only while isAnimating holds: the view is visible, attached, and progress is strictly between 0
 * and 100. setProgress, visibility changes and attaching restart it, and detaching stops it. Each
 * frame, onDraw rebuilds the wave path and clips it to the circle.
 */
package com.weldario.webeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载进度：圆形容器里的水位随进度上涨，水面是一条流动的波浪，中间显示百分比
 */
public class WaveView extends View {

    private static final long FRAME_DELAY = 30;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path clipPath = new Path();

    /**
     * Kept within 0..100 by setProgress.
     */
    private int progress = 0;
    /**
     * Radians added to the wave's angle, 0.15 per 30 ms frame, which scrolls the wave sideways.
     */
    private float phase = 0;

    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            phase += 0.15f;
            invalidate();
            // The loop stops itself once progress reaches 0 or 100, or the view is hidden or
            // detached.
            if (isAnimating()) {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * density);
        circlePaint.setColor(Color.parseColor("#3FA9F5"));
        wavePaint.setColor(Color.parseColor("#803FA9F5"));
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity makes the 12 sp size follow the user's font scale.
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * 设置下载进度（0~100）
     */
    public void setProgress(int progress) {
        // For example, 150 becomes 100 and −5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
        // Clearing the pending run first keeps only one callback queued when progress updates
        // arrive often.
        removeCallbacks(animator);
        if (isAnimating()) {
            postDelayed(animator, FRAME_DELAY);
        }
    }

    private boolean isAnimating() {
        return getVisibility() == VISIBLE && getWindowToken() != null && progress > 0 && progress < 100;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        removeCallbacks(animator);
        if (isAnimating()) {
            postDelayed(animator, FRAME_DELAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isAnimating()) {
            postDelayed(animator, FRAME_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(animator);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke width is subtracted so the outline stays inside the view.
        float radius = Math.min(cx, cy) - circlePaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        float bottom = cy + radius;
        // Trace: with radius 100, cy 100 and progress 25, bottom is 200 and the level is 200 − 200
        // × 0.25 = 150.
        float waterLevel = bottom - 2 * radius * progress / 100f;
        // The surface is flat at 0 and 100, when no animation runs. Otherwise the amplitude is 8%
        // of the radius, 8 px in the trace above.
        float amplitude = progress > 0 && progress < 100 ? radius * 0.08f : 0;

        wavePath.reset();
        float left = cx - radius;
        float right = cx + radius;
        wavePath.moveTo(left, bottom);
        // Sampled every 2 px, with one full sine period spanning the diameter.
        for (float x = left; x <= right; x += 2) {
            double angle = (x - left) / (2 * radius) * 2 * Math.PI + phase;
            wavePath.lineTo(x, waterLevel + (float) (amplitude * Math.sin(angle)));
        }
        // Closing along the bottom turns the wave line into a filled body of water.
        wavePath.lineTo(right, bottom);
        wavePath.close();

        // save and restore limit the clip to the water, so the outline and text are drawn
        // unclipped.
        canvas.save();
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();

        canvas.drawCircle(cx, cy, radius, circlePaint);
        // Shifting the baseline by half of descent plus ascent centres the text vertically on cy.
        float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(progress + "%", cx, textY, textPaint);
    }
}
