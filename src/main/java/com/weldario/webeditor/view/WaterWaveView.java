/*
 * Animates concentric circles that grow and fade from the centre, driven by a self-reposting
 * Runnable about every 30 ms. Each tick, step ages every wave, drops those reaching WAVE_FRAMES
 * and, while started, adds a new wave every WAVE_INTERVAL frames. onDraw maps each age to a radius
 * and a transparency. After setStart(false) the loop keeps going until the existing waves die out,
 * while resetWave and detaching stop it at once.
 */
package com.weldario.webeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 录音时的水波纹：从中心不断向外扩散、逐渐变淡的圆环
 */
public class WaterWaveView extends View {

    private static final long FRAME_DELAY = 30;
    /** 每条波纹从出现到消失的帧数 */
    private static final int WAVE_FRAMES = 60;
    /** 两条波纹之间间隔的帧数 */
    private static final int WAVE_INTERVAL = 20;

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 每条波纹已走过的帧数 */
    private final List<Integer> waves = new ArrayList<>();
    private int waveColor = Color.parseColor("#f16868");
    private boolean isStarting = false;
    private int frameCount = 0;

    /**
     * Reposts while new waves are due or old ones remain, so the loop ends on its own once stopped
     * and empty.
     */
    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            step();
            invalidate();
            if (isStarting || !waves.isEmpty()) {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public WaterWaveView(Context context) {
        this(context, null);
    }

    public WaterWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setColor(waveColor);
    }

    /**
     * 设置波纹颜色
     */
    public void setWaveColor(int color) {
        waveColor = color;
        invalidate();
    }

    /**
     * 开始 / 停止扩散新的波纹（已有的波纹会自然散完）
     */
    public void setStart(boolean start) {
        if (isStarting == start) {
            return;
        }
        isStarting = start;
        // Clearing any pending run first keeps a single callback chain even when setStart toggles
        // quickly.
        removeCallbacks(animator);
        if (start) {
            // Resetting the counter makes the first step add a wave at once.
            frameCount = 0;
            post(animator);
        } else if (!waves.isEmpty()) {
            post(animator);
        }
    }

    /**
     * 清除所有波纹
     */
    public void resetWave() {
        isStarting = false;
        removeCallbacks(animator);
        waves.clear();
        frameCount = 0;
        invalidate();
    }

    private void step() {
        // Walks backwards so removing index i does not shift entries not yet visited.
        for (int i = waves.size() - 1; i >= 0; i--) {
            int age = waves.get(i) + 1;
            // With 60 frames per wave and a new one every 20, at most three are alive. At 30 ms
            // per frame each wave lasts about 1.8 s.
            if (age >= WAVE_FRAMES) {
                waves.remove(i);
            } else {
                waves.set(i, age);
            }
        }
        if (isStarting) {
            if (frameCount % WAVE_INTERVAL == 0) {
                waves.add(0);
            }
            frameCount++;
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
        float maxRadius = Math.min(cx, cy);
        float minRadius = maxRadius * 0.4f;
        for (int age : waves) {
            // Trace: age 30 gives fraction 0.5. With maxRadius 100 the radius is 40 + 60 × 0.5 =
            // 70, and an opaque color gives alpha 255 × 0.5 × 0.6 = 76.
            float fraction = age / (float) WAVE_FRAMES;
            float radius = minRadius + (maxRadius - minRadius) * fraction;
            int alpha = (int) (Color.alpha(waveColor) * (1 - fraction) * 0.6f);
            // setColor also resets alpha, so the color is applied again for each wave before
            // setAlpha. This is also how a color from setWaveColor takes effect.
            wavePaint.setColor(waveColor);
            wavePaint.setAlpha(alpha);
            canvas.drawCircle(cx, cy, radius, wavePaint);
        }
    }
}
