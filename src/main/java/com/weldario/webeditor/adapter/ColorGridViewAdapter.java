/*
 * Supplies colour cells for a looping gallery. The base class maps each position onto the colour
 * list and remembers the clicked position, and getView draws each cell as a filled circle. Only
 * the exact clicked position, not every repeat of that colour, gets the larger dot and the ring.
 */
package com.weldario.webeditor.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import java.util.ArrayList;

/**
 * 文字颜色轮（Gallery）的适配器：颜色循环出现，position % size 为颜色下标，
 * 被点中的那一格画得大一些并带一圈描边
 */
public class ColorGridViewAdapter extends LoopGalleryAdapter {

    public ColorGridViewAdapter(Context context, ArrayList<Integer> colors) {
        super(context, colors);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColorItemView view;
        if (convertView instanceof ColorItemView) {
            view = (ColorItemView) convertView;
        } else {
            view = new ColorItemView(context);
            int size = (int) (44 * density);
            view.setLayoutParams(new Gallery.LayoutParams(size, size));
        }
        // Items are colour resource ids, which are resolved to colour values here.
        int color = context.getResources().getColor(getItem(position));
        view.setColor(color, position == clickedPosition);
        return view;
    }

    private static class ColorItemView extends View {
        private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean selected;

        ColorItemView(Context context) {
            super(context);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        }

        /**
         * Fill and ring share one colour; invalidate makes a reused view repaint.
         */
        void setColor(int color, boolean selected) {
            fillPaint.setColor(color);
            ringPaint.setColor(color);
            this.selected = selected;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // Radii scale with the smaller half-side: a 44dp cell at density 3 is 132px, so max is
            // 66, which gives a 52.8 ring and a 39.6 dot when selected, and a 33 dot otherwise.
            float max = Math.min(cx, cy);
            if (selected) {
                canvas.drawCircle(cx, cy, max * 0.8f, ringPaint);
                canvas.drawCircle(cx, cy, max * 0.6f, fillPaint);
            } else {
                canvas.drawCircle(cx, cy, max * 0.5f, fillPaint);
            }
        }
    }
}
