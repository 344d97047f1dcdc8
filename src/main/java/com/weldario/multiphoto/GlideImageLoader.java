/*
 * Wraps Glide for the app's image views: plain loads, loads cropped with rounded corners, GIF
 * loads that animate, and loads sized to the screen for dialogs not yet shown. Every request uses
 * one application context, set by init or taken from the first ImageView. Loads are therefore tied
 * to the application rather than to any activity.
 */
package com.weldario.multiphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 基于 Glide 的图片加载（头像、列表图片、模板缩略图、弹窗大图）
 */
public class GlideImageLoader {

    /**
     * Null until init or the first load, so clearMemoryCache does nothing before then.
     */
    private static Context sContext;

    /**
     * 图片加载完成的回调
     */
    public interface LoadingComplateListener {
        void onLoadingComplete();
    }

    /**
     * 在 Application 中初始化
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static Context getContext(ImageView imageView) {
        // If init was never called, the first view's application context is kept for all later
        // loads.
        if (sContext == null) {
            sContext = imageView.getContext().getApplicationContext();
        }
        return sContext;
    }

    /**
     * 加载图片（"file://" 本地路径或网络地址）
     */
    public static void displayImage(String url, ImageView imageView) {
        Glide.with(getContext(imageView))
                .load(url)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * 加载圆角图片（模板、主题缩略图）
     */
    public static void displayImageRound(String url, ImageView imageView) {
        Context context = getContext(imageView);
        // CenterCrop runs first, so the 4 dp corners are drawn on the already cropped bitmap.
        Glide.with(context)
                .load(url)
                .transform(new CenterCrop(context), new RoundCornerTransformation(context, 4))
                .dontAnimate()
                .into(imageView);
    }

    /**
     * 加载图片，GIF 图会播放动画
     */
    public static void displayImageGif(String url, ImageView imageView) {
        Glide.with(getContext(imageView))
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * 为尚未显示的弹窗加载图片，加载完成后回调
     */
    public static void displayImageDialog(String url, final ImageView imageView,
                                          final LoadingComplateListener listener) {
        Context context = getContext(imageView);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Glide.with(context)
                .load(url)
                .into(new SimpleTarget<GlideDrawable>(dm.widthPixels, dm.heightPixels) {
                    @Override
                    public void onResourceReady(GlideDrawable resource,
                                                GlideAnimation<? super GlideDrawable> glideAnimation) {
                        imageView.setImageDrawable(resource);
                        // Animated drawables are set to loop without end and started here, since
                        // this custom target does not start them itself.
                        if (resource.isAnimated()) {
                            resource.setLoopCount(GlideDrawable.LOOP_FOREVER);
                            resource.start();
                        }
                        // The listener is optional and is called only after the drawable has been
                        // set.
                        if (listener != null) {
                            listener.onLoadingComplete();
                        }
                    }
                });
    }

    /**
     * 清除内存缓存
     */
    public static void clearMemoryCache() {
        if (sContext != null) {
            Glide.get(sContext).clearMemory();
        }
    }

    /**
     * 圆角变换
     */
    private static class RoundCornerTransformation extends BitmapTransformation {
        private final float radius;

        RoundCornerTransformation(Context context, int radiusDp) {
            super(context);
            // Converts dp to pixels; for example, 4 dp at density 3.0 gives a 12 px radius.
            radius = radiusDp * context.getResources().getDisplayMetrics().density;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            if (toTransform == null) {
                return null;
            }
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            // The output keeps the input's size rather than outWidth and outHeight. A pooled
            // bitmap is reused when one is available; otherwise a new one is created.
            Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // CLAMP with a rectangle the size of the bitmap maps the source one to one, so only
            // the rounded shape is painted.
            paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // The id includes the radius, so Glide caches results for different radii separately.
            return "com.weldario.multiphoto.RoundCorner" + radius;
        }
    }
}
