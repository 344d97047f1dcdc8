/*
 * Draws white fades over the top and bottom quarters of its area and leaves the middle half
 * untouched: the top band runs from opaque white at the edge to transparent, the bottom band from
 * transparent to opaque white.
 */
package com.weldario.app.unit.lunarcalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class CoverView extends View {
    int w, h;
    Paint pu, pd;

    public CoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        w = MeasureSpec.getSize(widthMeasureSpec);
        h = MeasureSpec.getSize(heightMeasureSpec);

        // The shaders depend on the measured height, so both paints are rebuilt on every measure;
        // for example, h = 400 gives bands from 0 to 100 and from 300 to 400.
        pu = new Paint();
        LinearGradient lg = new LinearGradient(0, 0, 0, h/4, 0xffffffff, 0x00ffffff, Shader.TileMode.MIRROR);
        pu.setShader(lg);
        pd = new Paint();
        LinearGradient lgd = new LinearGradient(0, h*3/4, 0, h, 0x00ffffff, 0xffffffff, Shader.TileMode.MIRROR);
        pd.setShader(lgd);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, w, h/4, pu);
        canvas.drawRect(0, h*3/4, w, h, pd);
    }
}
