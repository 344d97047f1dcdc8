/*
 * Draws the image as a centre-cropped circle with a stroked ring around it. Every image setter
 * converts the current drawable into a bitmap in initBitmap. setup then builds a clamped
 * BitmapShader, fits a centred square into the padded area and derives the ring and picture radii
 * and a shader matrix, so onDraw only paints two circles from that stored state. mReady blocks
 * this work during the superclass constructor, and setup waits until the view has a nonzero size,
 * running again from onSizeChanged.
 */
package com.weldario.multiphoto.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片按 centerCrop 画进一个圆，外面一圈边框
 */
public class CircleImageView extends ImageView {

    private static final int DEFAULT_BORDER_WIDTH_DP = 2;
    private static final int DEFAULT_BORDER_COLOR = Color.WHITE;

    /**
     * Square inside the ring's inner edge, where the picture circle is drawn.
     */
    private final RectF mDrawableRect = new RectF();
    /**
     * Largest square that fits inside the padding, centred; the ring is stroked on a circle inside
     * it.
     */
    private final RectF mBorderRect = new RectF();
    private final Matrix mShaderMatrix = new Matrix();
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mBorderColor = DEFAULT_BORDER_COLOR;
    private int mBorderWidth;

    /**
     * Bitmap behind the shader; null when there is no drawable or the conversion ran out of
     * memory, and then onDraw paints nothing.
     */
    private Bitmap mBitmap;
    /** ImageView 的构造过程中会回调 setImageDrawable，此时本类的字段尚未初始化 */
    private boolean mReady;
    private float mDrawableRadius;
    private float mBorderRadius;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Default 2dp ring width, rounded to the nearest pixel; at density 2.75 that is 2 * 2.75 +
        // 0.5 = 6.0, so 6.
        mBorderWidth = (int) (DEFAULT_BORDER_WIDTH_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // Centre crop is what updateShaderMatrix reproduces, since the shader, not ImageView,
        // paints the picture.
        super.setScaleType(ScaleType.CENTER_CROP);
        // Set only once the fields above exist; an image applied during super() was skipped by
        // initBitmap, so it is picked up by the call below.
        mReady = true;
        initBitmap();
    }

    public void setBorderColor(int borderColor) {
        // The same colour skips the redraw.
        if (borderColor == mBorderColor) {
            return;
        }
        mBorderColor = borderColor;
        // The paint is updated directly so the change shows without a full setup.
        mBorderPaint.setColor(mBorderColor);
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        initBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        initBitmap();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        initBitmap();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        initBitmap();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change moves the square and alters the radii, so all geometry is recomputed.
        if (mReady) {
            setup();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a picture nothing is drawn, not even the ring.
        if (mBitmap == null) {
            return;
        }
        canvas.drawCircle(mDrawableRect.centerX(), mDrawableRect.centerY(), mDrawableRadius, mBitmapPaint);
        // The ring is skipped when the border width is zero.
        if (mBorderWidth > 0) {
            canvas.drawCircle(mBorderRect.centerX(), mBorderRect.centerY(), mBorderRadius, mBorderPaint);
        }
    }

    private void initBitmap() {
        if (!mReady) {
            return;
        }
        mBitmap = getBitmapFromDrawable(getDrawable());
        setup();
    }

    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // A bitmap drawable already holds a bitmap that the shader can use directly.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            Bitmap bitmap;
            // Colour drawables and drawables without an intrinsic size are painted into a 2x2
            // bitmap, which then stretches to fill the circle with that colour.
            if (drawable instanceof ColorDrawable
                    || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private void setup() {
        // Before there is a bitmap or before layout gives a size, only a redraw is requested;
        // onSizeChanged runs setup again later.
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            invalidate();
            return;
        }
        BitmapShader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mBitmapPaint.setShader(shader);

        mBorderPaint.setColor(mBorderColor);
        mBorderPaint.setStrokeWidth(mBorderWidth);

        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: a 200x120 view with 10 padding on every side has 180x100 available, so the side
        // is 100, left = 10 + 40 = 50 and top = 10.
        int sideLength = Math.min(availableWidth, availableHeight);
        float left = getPaddingLeft() + (availableWidth - sideLength) / 2f;
        float top = getPaddingTop() + (availableHeight - sideLength) / 2f;

        mBorderRect.set(left, top, left + sideLength, top + sideLength);
        // The radius runs to the middle of the stroke, because a stroke is centred on its path;
        // side 100 and width 6 give (100 - 6) / 2 = 47, so the stroke's outer edge touches the
        // square.
        mBorderRadius = Math.min((mBorderRect.height() - mBorderWidth) / 2f,
                (mBorderRect.width() - mBorderWidth) / 2f);

        mDrawableRect.set(mBorderRect);
        // The picture circle sits inside the full border width: side 100 and width 6 give an
        // 88-pixel square and radius 44, which meets the ring's inner edge at 47 - 3.
        mDrawableRect.inset(mBorderWidth, mBorderWidth);
        mDrawableRadius = Math.min(mDrawableRect.height() / 2f, mDrawableRect.width() / 2f);

        updateShaderMatrix(shader);
        invalidate();
    }

    private void updateShaderMatrix(BitmapShader shader) {
        int bitmapWidth = mBitmap.getWidth();
        int bitmapHeight = mBitmap.getHeight();
        float scale;
        float dx = 0;
        float dy = 0;

        mShaderMatrix.set(null);
        // Compares aspect ratios without dividing: when the bitmap is relatively wider than the
        // square it is scaled to the height and centred horizontally, otherwise to the width and
        // centred vertically.
        if (bitmapWidth * mDrawableRect.height() > mDrawableRect.width() * bitmapHeight) {
            scale = mDrawableRect.height() / (float) bitmapHeight;
            // Example: a 400x200 bitmap in an 88x88 square gets scale 0.44 and scaled width 176,
            // so dx = (88 - 176) / 2 = -44, shifting the picture left so its middle shows.
            dx = (mDrawableRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = mDrawableRect.width() / (float) bitmapWidth;
            dy = (mDrawableRect.height() - bitmapHeight * scale) * 0.5f;
        }
        mShaderMatrix.setScale(scale, scale);
        // Offsets are rounded to whole pixels and then moved to the square's top-left corner,
        // because the shader works in the view's canvas coordinates.
        mShaderMatrix.postTranslate((int) (dx + 0.5f) + mDrawableRect.left,
                (int) (dy + 0.5f) + mDrawableRect.top);
        shader.setLocalMatrix(mShaderMatrix);
    }
}
