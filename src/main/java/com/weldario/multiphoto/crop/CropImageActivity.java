/*
 * Picks a region of a local image file and writes it back out as a file. decodeBitmap loads the
 * source at most MAX_DECODE_SIZE pixels per side and turns it upright from its EXIF orientation,
 * and that one bitmap is shared by the activity and CropView. CropView fits the bitmap into the
 * view and keeps a crop frame in view coordinates, which can be dragged or resized from a corner,
 * either freely or at a fixed aspect. save() maps the frame back into the decoded bitmap's pixels,
 * not the file's, so a downsampled source is saved at the decoded resolution. It then optionally
 * scales to outputX by outputY, writes PNG or JPEG and returns both paths; cancel() returns
 * RESULT_CANCELED or RESULT_CODE_BACK, depending on the static crop_need_back.
 */
package com.weldario.multiphoto.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.weldario.multiphoto.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片。
 * <p>
 * 入参："image-source-file" 原图路径，"image-dest-file" 裁剪结果的保存路径（可与原图相同），
 * "aspectX"/"aspectY" 裁剪框比例，"isFixedProportion" 是否固定比例，
 * "outputX"/"outputY" 输出尺寸，"scale" 是否按输出尺寸缩放，"scaleUpIfNeeded" 是否允许放大。
 * 结果：RESULT_OK，带回 "image-source-file" 和 "image-dest-file"。
 * 取消时若 crop_need_back 为 true，resultCode 为 10014（调用方据此重新选图）。
 */
public class CropImageActivity extends Activity {

    /** 取消裁剪时是否让调用方重新选图 */
    public static boolean crop_need_back = false;

    /**
     * Sent by cancel() only when crop_need_back is true; it differs from both RESULT_OK and
     * RESULT_CANCELED, so the caller can tell the two kinds of cancel apart.
     */
    private static final int RESULT_CODE_BACK = 10014;
    /**
     * Upper bound on each side of the decoded bitmap, reached by halving in decodeBitmap, which
     * keeps large camera photos from being decoded at full size.
     */
    private static final int MAX_DECODE_SIZE = 2048;

    private String sourcePath;
    private String destPath;
    /**
     * Has no effect unless outputX and outputY are both positive; see the condition in save().
     */
    private boolean scale;
    private boolean scaleUpIfNeeded;
    private int outputX;
    private int outputY;

    /**
     * The decoded, upright image drawn by CropView; crop coordinates refer to its pixels. It is
     * recycled in onDestroy, so every intermediate bitmap in save() is recycled only when it is a
     * different object.
     */
    private Bitmap bitmap;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiphoto_activity_crop);

        Intent intent = getIntent();
        sourcePath = intent.getStringExtra("image-source-file");
        destPath = intent.getStringExtra("image-dest-file");
        // Defaults: scaling on, enlarging off, so with an output size given, a smaller crop is
        // saved at its own size.
        scale = intent.getBooleanExtra("scale", true);
        scaleUpIfNeeded = intent.getBooleanExtra("scaleUpIfNeeded", false);
        outputX = intent.getIntExtra("outputX", 0);
        outputY = intent.getIntExtra("outputY", 0);
        int aspectX = intent.getIntExtra("aspectX", 0);
        int aspectY = intent.getIntExtra("aspectY", 0);
        boolean fixed = intent.getBooleanExtra("isFixedProportion", false);

        // Without a destination, the crop overwrites the source file.
        if (destPath == null) {
            destPath = sourcePath;
        }
        bitmap = decodeBitmap(sourcePath);
        // A missing file, an unreadable header or a failed decode all land here; this path always
        // returns RESULT_CANCELED, whatever crop_need_back says.
        if (bitmap == null) {
            Toast.makeText(this, "Could not load the picture", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        cropView = new CropView(this);
        // 0 means a free frame. A ratio is used only when fixed is set and both parts are
        // positive; e.g. aspectX 4 and aspectY 3 give 1.333, and 4 with isFixedProportion false
        // still gives 0.
        cropView.setBitmap(bitmap, fixed && aspectX > 0 && aspectY > 0 ? (float) aspectX / aspectY : 0f);
        FrameLayout container = (FrameLayout) findViewById(R.id.multiphoto_crop_container);
        // The view has no size yet, so setBitmap's layout returns early; the frame is first placed
        // in onSizeChanged after this view is measured.
        container.addView(cropView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        findViewById(R.id.multiphoto_crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        findViewById(R.id.multiphoto_crop_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the cancel button, so crop_need_back applies here too.
        cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked because the activity can be destroyed after a failed decode, when bitmap is
        // null.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private void cancel() {
        if (crop_need_back) {
            setResult(RESULT_CODE_BACK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void save() {
        // An empty rectangle makes save() return silently and the screen stays open.
        Rect r = cropView.getCropRectInBitmap();
        if (r.width() <= 0 || r.height() <= 0) {
            return;
        }
        // createBitmap can hand back the source bitmap itself when the rectangle covers all of it,
        // which is why the recycles below compare against bitmap.
        Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        // E.g. output 300x300 and crop 200x200: without scaleUpIfNeeded it is saved at 200x200. A
        // crop of 400x250 exceeds the width and becomes exactly 300x300, so the crop's own aspect
        // is not kept.
        if (scale && outputX > 0 && outputY > 0
                && (scaleUpIfNeeded || cropped.getWidth() > outputX || cropped.getHeight() > outputY)) {
            Bitmap scaled = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
            // The intermediate crop is freed only when it is neither the result nor the shared
            // source bitmap.
            if (scaled != cropped && cropped != bitmap) {
                cropped.recycle();
            }
            cropped = scaled;
        }

        File dest = new File(destPath);
        File parent = dest.getParentFile();
        // The result of mkdirs is not checked; if the folder is still missing, the
        // FileOutputStream below throws FileNotFoundException, an IOException, which is caught and
        // ends as the failure toast.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        boolean ok = false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            // Chosen by extension, ignoring case; any name not ending in ".png" is written as JPEG
            // at quality 90, a value the PNG encoder ignores.
            Bitmap.CompressFormat format = destPath.toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            ok = cropped.compress(format, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs whether or not writing succeeded; the shared bitmap is left alone because
            // CropView still draws it.
            if (cropped != bitmap) {
                cropped.recycle();
            }
        }
        // On failure no result is set and the activity stays open, so the user can press save
        // again.
        if (!ok) {
            Toast.makeText(this, "Could not save the picture", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("image-source-file", sourcePath);
        data.putExtra("image-dest-file", destPath);
        setResult(RESULT_OK, data);
        finish();
    }

    /** 按不超过 MAX_DECODE_SIZE 的尺寸解码，并按 EXIF 方向摆正 */
    private static Bitmap decodeBitmap(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // E.g. 5000x3000: at sample 2 the width is 2500, still above 2048, so sample 4 gives
        // 1250x750 and the loop stops. The sample stays a power of two.
        while (options.outWidth / sample > MAX_DECODE_SIZE || options.outHeight / sample > MAX_DECODE_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        int degrees = 0;
        try {
            // Only the three pure rotations are handled; mirrored orientations and a failed EXIF
            // read leave degrees at 0 and the bitmap as decoded.
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degrees != 0) {
            Matrix m = new Matrix();
            m.postRotate(degrees);
            // Filtering is on for the rotation; a 90 or 270 degree turn swaps width and height,
            // and CropView's layout uses the rotated size.
            Bitmap rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), m, true);
            // createBitmap may return the same object, which must then not be recycled.
            if (rotated != decoded) {
                decoded.recycle();
            }
            decoded = rotated;
        }
        return decoded;
    }

    /**
     * 显示图片并在上面画一个可拖动、可拉角缩放的裁剪框
     */
    private static class CropView extends View {
        /**
         * MODE_NONE means the touch missed the frame, MODE_MOVE drags the whole frame, and
         * MODE_RESIZE moves one corner around anchorX/anchorY.
         */
        private static final int MODE_NONE = 0;
        private static final int MODE_MOVE = 1;
        private static final int MODE_RESIZE = 2;

        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint dimPaint = new Paint();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * imageRect is where the bitmap is drawn, in view pixels; cropRect is in the same
         * coordinates, and moveBy and resizeTo keep it inside imageRect.
         */
        private final RectF imageRect = new RectF();
        private final RectF cropRect = new RectF();
        /**
         * Display density, used to turn dp into pixels for padding, strokes, touch slop and the
         * minimum frame size.
         */
        private final float density;

        private Bitmap bitmap;
        /** 宽/高，0 表示自由比例 */
        private float aspect;

        /**
         * Set on ACTION_DOWN and held until ACTION_UP or ACTION_CANCEL, so a gesture keeps the
         * action it started with even when the finger leaves the frame.
         */
        private int mode = MODE_NONE;
        /**
         * Pointer position at the previous event; MOVE works from the change since then.
         */
        private float lastX;
        private float lastY;
        /** 拉角时不动的那个角 */
        private float anchorX;
        private float anchorY;

        /**
         * The dim paint is translucent black over the uncropped area; the frame line is 1 dp and
         * the corner marks 3 dp.
         */
        CropView(Context context) {
            super(context);
            density = context.getResources().getDisplayMetrics().density;
            dimPaint.setColor(Color.parseColor("#99000000"));
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(density);
            cornerPaint.setColor(Color.WHITE);
            cornerPaint.setStyle(Paint.Style.STROKE);
            cornerPaint.setStrokeWidth(3 * density);
        }

        /**
         * Can run before the view has a size; layoutImage then does nothing and onSizeChanged
         * places the image later.
         */
        void setBitmap(Bitmap bitmap, float aspect) {
            this.bitmap = bitmap;
            this.aspect = aspect;
            layoutImage();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Each size change, e.g. on rotation, puts the frame back to its default and drops the
            // user's adjustments.
            layoutImage();
        }

        private void layoutImage() {
            if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            float padding = 16 * density;
            float availW = getWidth() - 2 * padding;
            float availH = getHeight() - 2 * padding;
            // One scale for both axes, so the image keeps its shape. E.g. a 1080x1920 view at
            // density 3 leaves 984x1824; a 2000x1500 bitmap gives min(0.492, 1.216) = 0.492, so
            // 984x738 centred at top (1920 - 738) / 2 = 591.
            float s = Math.min(availW / bitmap.getWidth(), availH / bitmap.getHeight());
            float w = bitmap.getWidth() * s;
            float h = bitmap.getHeight() * s;
            float left = (getWidth() - w) / 2f;
            float top = (getHeight() - h) / 2f;
            imageRect.set(left, top, left + w, top + h);

            // Largest centred frame at the given ratio: with the 984x738 image and aspect 1, ch =
            // 984 exceeds 738, so the frame becomes 738x738.
            if (aspect > 0) {
                float cw = imageRect.width();
                float ch = cw / aspect;
                if (ch > imageRect.height()) {
                    ch = imageRect.height();
                    cw = ch * aspect;
                }
                float cl = imageRect.centerX() - cw / 2f;
                float ct = imageRect.centerY() - ch / 2f;
                cropRect.set(cl, ct, cl + cw, ct + ch);
            } else {
                // A free frame starts at 80% of each side, inset 10% on every edge.
                cropRect.set(imageRect);
                cropRect.inset(imageRect.width() * 0.1f, imageRect.height() * 0.1f);
            }
            invalidate();
        }

        /** 裁剪框对应的原图区域 */
        Rect getCropRectInBitmap() {
            // The width ratio serves both axes because layoutImage scaled uniformly; e.g. 2000
            // pixels shown at 984 gives about 2.033, so a frame edge 100 view pixels in lands on
            // column 203. The clamps below absorb rounding past the bitmap's edges.
            float s = bitmap.getWidth() / imageRect.width();
            int left = Math.round((cropRect.left - imageRect.left) * s);
            int top = Math.round((cropRect.top - imageRect.top) * s);
            int right = Math.round((cropRect.right - imageRect.left) * s);
            int bottom = Math.round((cropRect.bottom - imageRect.top) * s);
            left = Math.max(0, left);
            top = Math.max(0, top);
            right = Math.min(bitmap.getWidth(), right);
            bottom = Math.min(bitmap.getHeight(), bottom);
            return new Rect(left, top, right, bottom);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null || imageRect.isEmpty()) {
                return;
            }
            // The bitmap is stretched into imageRect. The top and bottom dim bands span the full
            // image width and the side bands only the frame's height, so no area is darkened
            // twice.
            canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
            // 裁剪框外变暗
            canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, dimPaint);
            canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, dimPaint);
            canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
            canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, dimPaint);
            canvas.drawRect(cropRect, framePaint);
            // 四个角
            float len = 16 * density;
            drawCorner(canvas, cropRect.left, cropRect.top, len, len);
            drawCorner(canvas, cropRect.right, cropRect.top, -len, len);
            drawCorner(canvas, cropRect.left, cropRect.bottom, len, -len);
            drawCorner(canvas, cropRect.right, cropRect.bottom, -len, -len);
        }

        private void drawCorner(Canvas canvas, float x, float y, float dx, float dy) {
            canvas.drawLine(x, y, x + dx, y, cornerPaint);
            canvas.drawLine(x, y, x, y + dy, cornerPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (bitmap == null) {
                return false;
            }
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mode = hitTest(x, y);
                    lastX = x;
                    lastY = y;
                    // Returning false on a missed ACTION_DOWN means this view gets no further
                    // events from that gesture.
                    return mode != MODE_NONE;
                case MotionEvent.ACTION_MOVE:
                    if (mode == MODE_MOVE) {
                        moveBy(x - lastX, y - lastY);
                    } else if (mode == MODE_RESIZE) {
                        // Resizing uses the absolute position against the fixed opposite corner,
                        // not deltas, so the frame corner follows the finger.
                        resizeTo(x, y);
                    }
                    lastX = x;
                    lastY = y;
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mode = MODE_NONE;
                    return true;
                default:
                    return true;
            }
        }

        private int hitTest(float x, float y) {
            // Corners are tested before the interior, so a touch inside the frame within 24 dp of
            // a corner resizes rather than moves. Each row holds a corner, then the opposite
            // corner that becomes the anchor; on a small frame the first matching row wins.
            float slop = 24 * density;
            float[][] corners = {
                    {cropRect.left, cropRect.top, cropRect.right, cropRect.bottom},
                    {cropRect.right, cropRect.top, cropRect.left, cropRect.bottom},
                    {cropRect.left, cropRect.bottom, cropRect.right, cropRect.top},
                    {cropRect.right, cropRect.bottom, cropRect.left, cropRect.top}};
            for (float[] c : corners) {
                if (Math.abs(x - c[0]) <= slop && Math.abs(y - c[1]) <= slop) {
                    anchorX = c[2];
                    anchorY = c[3];
                    return MODE_RESIZE;
                }
            }
            if (cropRect.contains(x, y)) {
                return MODE_MOVE;
            }
            return MODE_NONE;
        }

        private void moveBy(float dx, float dy) {
            // Each clamp shortens the step so the frame stops at the image edge; moving never
            // changes the frame's size.
            if (cropRect.left + dx < imageRect.left) {
                dx = imageRect.left - cropRect.left;
            }
            if (cropRect.right + dx > imageRect.right) {
                dx = imageRect.right - cropRect.right;
            }
            if (cropRect.top + dy < imageRect.top) {
                dy = imageRect.top - cropRect.top;
            }
            if (cropRect.bottom + dy > imageRect.bottom) {
                dy = imageRect.bottom - cropRect.bottom;
            }
            cropRect.offset(dx, dy);
        }

        private void resizeTo(float x, float y) {
            float minSize = 48 * density;
            // The side is taken against the anchor, so dragging a corner past the opposite one
            // flips the frame over to that side.
            boolean toRight = x >= anchorX;
            boolean toBottom = y >= anchorY;
            // Room from the anchor to the image edge in the direction of the drag; the frame may
            // never be larger.
            float maxW = toRight ? imageRect.right - anchorX : anchorX - imageRect.left;
            float maxH = toBottom ? imageRect.bottom - anchorY : anchorY - imageRect.top;
            float w = Math.abs(x - anchorX);
            float h = Math.abs(y - anchorY);
            // With a fixed ratio the width follows whichever of the finger's width or height asks
            // for more, then is capped so both sides fit. The floor makes both sides at least
            // minSize, e.g. aspect 2 and minSize 144 give minW 288, so the height stays 144 or
            // more; the floor is itself capped by the room, so the frame cannot leave the image.
            if (aspect > 0) {
                w = Math.max(w, h * aspect);
                w = Math.min(w, Math.min(maxW, maxH * aspect));
                float minW = Math.max(minSize, minSize * aspect);
                w = Math.max(w, Math.min(minW, Math.min(maxW, maxH * aspect)));
                h = w / aspect;
            } else {
                // A free frame bounds each side separately, between minSize (or the room, if
                // smaller) and the room.
                w = Math.max(Math.min(w, maxW), Math.min(minSize, maxW));
                h = Math.max(Math.min(h, maxH), Math.min(minSize, maxH));
            }
            // The frame grows from the anchor toward the finger.
            float left = toRight ? anchorX : anchorX - w;
            float top = toBottom ? anchorY : anchorY - h;
            cropRect.set(left, top, left + w, top + h);
        }
    }
}
