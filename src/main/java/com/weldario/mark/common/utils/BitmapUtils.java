/*
 * Decodes images at reduced size and derives new bitmaps: thumbnails scaled to an exact size,
 * copies with rounded corners, and snapshots of a View. getSampledBitmap reads only the bounds
 * first to pick a power-of-two sample size, and extractThumbNail builds on it.
 */
package com.weldario.mark.common.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 图片的缩放、圆角、截图
 */
public class BitmapUtils {

    /**
     * 按目标宽高取样读入图片（宽或高为0表示不限），采样后不小于目标尺寸；读不出时返回null
     */
    public static Bitmap getSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while one more halving still leaves each limited side at or above its
        // target. For 4000x3000 and 500x500 the sample goes to 2 and then 4; at 8 the height gives
        // 375 < 500, so the decode is 1000x750. With both targets at 0 the sample stays 1.
        while ((reqWidth > 0 || reqHeight > 0)
                && (reqWidth <= 0 || options.outWidth / (sample * 2) >= reqWidth)
                && (reqHeight <= 0 || options.outHeight / (sample * 2) >= reqHeight)) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 缩略图：读入后缩放到给定宽高
     */
    public static Bitmap extractThumbNail(String path, int width, int height, boolean crop) {
        Bitmap bmp = getSampledBitmap(path, width, height);
        if (bmp == null) {
            return null;
        }
        // Scales to exactly width by height, so the aspect ratio can change.
        return Bitmap.createScaledBitmap(bmp, width, height, true);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx, float roundPy) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded shape is drawn first. SRC_IN then keeps bitmap pixels only where that shape
        // is opaque, so the corners come out transparent.
        canvas.drawRoundRect(new RectF(rect), roundPx, roundPy, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static Bitmap getViewBitmap(View view) {
        // A view that has not been laid out has zero size, and the one-pixel minimum keeps
        // createBitmap from rejecting it.
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static DisplayMetrics getScreenPixels(Activity activity) {
        return activity.getResources().getDisplayMetrics();
    }
}
