/*
 * Static helpers for preparing a share thumbnail: decode an image from a file at reduced size,
 * scale it so its longer side matches a target, then encode it as JPEG bytes under a size limit.
 * Each step returns null for null input, so the steps can be chained.
 */
package com.weldario.app.unit.compoment;

import android.graphics.Bitmap;

import com.weldario.mark.common.utils.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 分享缩略图的处理：按需采样读取、缩放、压缩成字节数组
 */
public class BitmapProcessor {

    /**
     * 按目标尺寸采样读取图片，避免把大图整张读进内存。
     *
     * @param path      图片路径
     * @param reqWidth  目标宽度，0 表示不按宽度限制
     * @param reqHeight 目标高度，0 表示不按高度限制
     */
    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        // The sampling itself is done by BitmapUtils.getSampledBitmap; a null path returns null
        // without calling it.
        return path == null ? null : BitmapUtils.getSampledBitmap(path, reqWidth, reqHeight);
    }

    /**
     * 等比缩放图片，使较长的一边等于 size
     */
    public static Bitmap resizeImage(Bitmap bitmap, int size) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Zero-sized bitmaps or a non-positive size return the input unchanged rather than
        // dividing by zero.
        if (width <= 0 || height <= 0 || size <= 0) {
            return bitmap;
        }
        // For a 400x200 image and size 100, scale is 0.25 and the result is 100x50; a size larger
        // than the longer side enlarges the image.
        float scale = (float) size / Math.max(width, height);
        // Rounding can give 0 for a very thin side, so each side is kept at least 1 pixel, which
        // createScaledBitmap requires.
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * 把图片压缩成 JPEG 字节数组，逐步降低质量直到不超过 maxKb（微信缩略图有大小限制）。
     *
     * @param bmp         图片
     * @param needRecycle 压缩后是否回收图片
     * @param maxKb       最大 KB 数
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle, int maxKb) {
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        // Quality drops by 10 from 100 down to 10 and stops there, so the result can still be over
        // maxKb. The check uses whole KB (for example 33,791 bytes counts as 32 KB). A maxKb of 0
        // or less disables the limit.
        while (maxKb > 0 && output.size() / 1024 > maxKb && quality > 10) {
            quality -= 10;
            output.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        }
        if (needRecycle) {
            // Recycling happens after the last compress, so the bytes are already in output; the
            // caller must not use bmp afterwards.
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
