/*
 * Lets the user pick pictures from the device's MediaStore images, shown in a three-column grid.
 * In single mode one tap returns that picture; in multi-select mode picks are capped at a maximum
 * count. onCreate reads the extras, sizes the cells and wires the clicks, then loads images either
 * at once or after the runtime permission answer. allImages feeds the adapter; selectedImages,
 * kept in tap order, drives the numbered badges and the Done label. deliver either returns the
 * list as a result with code 1004 or, in story mode, forwards all original extras plus the list to
 * a template edit screen, and then always finishes.
 */
package com.weldario.multiphoto;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * 从系统相册（MediaStore）中选择图片。
 * <p>
 * 入参：moreSelect 是否多选，maxSelect 最多张数，systemTheme 主题，
 * isStory 图片故事（选好后直接进入模板编辑页，其余参数原样带过去）。
 * 结果：resultCode 1004，"extra_result_items" 为 ArrayList&lt;ImageItem&gt;。
 */
public class PhotoMutiSelectActivity extends Activity {

    /** 交回选中图片时的 resultCode */
    private static final int RESULT_CODE_ITEMS = 1004;
    /**
     * Key under which the ArrayList of ImageItem is returned or forwarded; the receiving side must
     * read the same key.
     */
    private static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    /**
     * Used when maxSelect is missing, zero or negative.
     */
    private static final int DEFAULT_MAX_SELECT = 9;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 1;
    private static final int NUM_COLUMNS = 3;
    /**
     * Started by class name only; because setClassName is given this activity as the package
     * context, the class is looked up within this app's package.
     */
    private static final String TEMPLATE_EDIT_ACTIVITY = "com.weldario.app.note.activity.WebTemplateEditActivity";

    private boolean moreSelect;
    private boolean isStory;
    private int maxSelect;

    /**
     * Every image found by loadImages, newest first; adapter positions index straight into it.
     */
    private final ArrayList<ImageItem> allImages = new ArrayList<>();
    /**
     * Picked items in the order they were tapped; a picture's 1-based index here is the number
     * drawn on its badge.
     */
    private final ArrayList<ImageItem> selectedImages = new ArrayList<>();

    private TextView tvDone;
    private TextView tvEmpty;
    private ImageGridAdapter adapter;
    /**
     * Pixel height of each grid cell, derived from the screen width so that cells come out about
     * square.
     */
    private int itemSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView to affect the
        // inflated views; 0 keeps the manifest theme.
        int theme = getIntent().getIntExtra("systemTheme", 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiphoto_activity_select);

        moreSelect = getIntent().getBooleanExtra("moreSelect", false);
        isStory = getIntent().getBooleanExtra("isStory", false);
        maxSelect = getIntent().getIntExtra("maxSelect", DEFAULT_MAX_SELECT);
        // Keeps the cap positive, so the limit check in onImageClick always has something to
        // compare against.
        if (maxSelect <= 0) {
            maxSelect = DEFAULT_MAX_SELECT;
        }

        int spacing = dp(2);
        // Screen width minus four 2dp gaps (one at the left of each of the three columns plus one
        // at the right edge), divided by three; at 1080px width and density 3 the spacing is 6, so
        // (1080 - 24) / 3 = 352 pixels.
        itemSize = (getResources().getDisplayMetrics().widthPixels - spacing * (NUM_COLUMNS + 1)) / NUM_COLUMNS;

        tvEmpty = (TextView) findViewById(R.id.multiphoto_tv_empty);
        tvDone = (TextView) findViewById(R.id.multiphoto_tv_done);
        // The Done button is used only in multi-select mode; single mode delivers on tap.
        tvDone.setVisibility(moreSelect ? View.VISIBLE : View.GONE);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards beyond the disabled state set by updateDoneText, so tapping Done with
                // nothing picked delivers nothing.
                if (!selectedImages.isEmpty()) {
                    deliver(selectedImages);
                }
            }
        });
        findViewById(R.id.multiphoto_tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns RESULT_CANCELED with no data, so the caller receives no
                // extra_result_items.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        GridView grid = (GridView) findViewById(R.id.multiphoto_grid);
        adapter = new ImageGridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onImageClick(allImages.get(position));
            }
        });
        // Sets the initial 0/max label and the dimmed, disabled look before any picture is picked.
        updateDoneText();

        // From API 33 images need READ_MEDIA_IMAGES; below that READ_EXTERNAL_STORAGE is the
        // permission to ask for.
        String permission = Build.VERSION.SDK_INT >= 33
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        // Runtime checks exist only from API 23; below that, or when already granted, images load
        // immediately.
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, REQUEST_PERMISSION);
        } else {
            loadImages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults are not inspected, so loadImages runs either way and relies on its own
        // SecurityException catch when access is missing.
        if (requestCode == REQUEST_PERMISSION) {
            loadImages();
        }
    }

    /** 从 MediaStore 读取相册图片，新的在前 */
    private void loadImages() {
        // Cleared first so that a repeated call rebuilds the list rather than appending to it.
        allImages.clear();
        Cursor cursor = null;
        try {
            // Only the DATA column, the file path, is requested, sorted by DATE_ADDED descending
            // so the newest pictures come first.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataIndex);
                    // Rows whose path is null or no longer points at a regular file are skipped,
                    // so Glide and the caller only get files that exist.
                    if (path != null && new File(path).isFile()) {
                        allImages.add(new ImageItem(path));
                    }
                }
            }
        } catch (SecurityException e) {
            // A query refused for lack of permission is logged only; the list stays empty and the
            // empty hint appears below.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The empty hint shows whenever zero images were collected, whether none exist or the
        // query failed.
        tvEmpty.setVisibility(allImages.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void onImageClick(ImageItem item) {
        // Single-select: the tapped picture is delivered at once as a one-element list.
        if (!moreSelect) {
            ArrayList<ImageItem> one = new ArrayList<>();
            one.add(item);
            deliver(one);
            return;
        }
        // Tapping a picked picture deselects it, and later picks shift down; for example, with
        // picks A, B and C, tapping A leaves B as 1 and C as 2.
        if (selectedImages.contains(item)) {
            selectedImages.remove(item);
        } else if (selectedImages.size() >= maxSelect) {
            Toast.makeText(this, "You can select up to " + maxSelect + " pictures", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selectedImages.add(item);
        }
        updateDoneText();
        // The whole grid must refresh, because a removal renumbers the badges of other cells.
        adapter.notifyDataSetChanged();
    }

    private void updateDoneText() {
        if (moreSelect) {
            // Gives a label such as Done(2/9); while nothing is picked the button is disabled and
            // dimmed to half opacity.
            tvDone.setText("Done(" + selectedImages.size() + "/" + maxSelect + ")");
            tvDone.setEnabled(!selectedImages.isEmpty());
            tvDone.setAlpha(selectedImages.isEmpty() ? 0.5f : 1f);
        }
    }

    /** 交出选中的图片：图片故事直接打开模板编辑页，否则返回给调用方 */
    private void deliver(ArrayList<ImageItem> items) {
        // Copies the picks into a new list, so the delivered result does not share the
        // selectedImages list.
        ArrayList<ImageItem> result = new ArrayList<>(items);
        if (isStory) {
            Intent intent = new Intent();
            intent.setClassName(this, TEMPLATE_EDIT_ACTIVITY);
            // Every extra this screen received is passed on to the editor, then isNew and the
            // picked list are added.
            intent.putExtras(getIntent());
            intent.putExtra("isNew", true);
            intent.putExtra(EXTRA_RESULT_ITEMS, result);
            // Story mode starts the editor instead of calling setResult, so the caller gets the
            // default canceled result when this screen finishes.
            startActivity(intent);
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT_ITEMS, result);
            setResult(RESULT_CODE_ITEMS, data);
        }
        finish();
    }

    private int dp(int value) {
        // Converts dp to pixels with the screen metrics, truncating the result; 22dp at density 3
        // gives 66.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Reads the enclosing activity's allImages and selectedImages directly, so any change only
     * needs notifyDataSetChanged.
     */
    private class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return allImages.size();
        }

        @Override
        public ImageItem getItem(int position) {
            return allImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Cells are built in code once and then recycled through the ViewHolder tag; the
            // layers from the bottom up are the picture, a dark selection mask and a badge in the
            // top-right corner.
            if (convertView == null) {
                FrameLayout cell = new FrameLayout(PhotoMutiSelectActivity.this);
                // A fixed height of itemSize, together with the grid's column width, gives roughly
                // square cells.
                cell.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, itemSize));
                holder = new ViewHolder();
                holder.image = new ImageView(PhotoMutiSelectActivity.this);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.image.setBackgroundColor(Color.parseColor("#EEEEEE"));
                cell.addView(holder.image, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                holder.mask = new View(PhotoMutiSelectActivity.this);
                holder.mask.setBackgroundColor(Color.parseColor("#66000000"));
                cell.addView(holder.mask, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                holder.check = new TextView(PhotoMutiSelectActivity.this);
                holder.check.setGravity(Gravity.CENTER);
                holder.check.setTextColor(Color.WHITE);
                holder.check.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dp(22), dp(22),
                        Gravity.TOP | Gravity.RIGHT);
                lp.topMargin = dp(4);
                lp.rightMargin = dp(4);
                cell.addView(holder.check, lp);
                cell.setTag(holder);
                convertView = cell;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ImageItem item = allImages.get(position);
            // Loaded on every bind, recycled cells included, so Glide replaces the earlier request
            // on that ImageView with the new file.
            Glide.with(PhotoMutiSelectActivity.this)
                    .load(new File(item.path))
                    .centerCrop()
                    .dontAnimate()
                    .into(holder.image);

            // Badge and mask are set in every branch because a recycled cell still carries the
            // previous picture's state.
            if (moreSelect) {
                // indexOf relies on ImageItem's path equality; the 1-based position in pick order
                // becomes the badge text.
                int index = selectedImages.indexOf(item);
                holder.check.setVisibility(View.VISIBLE);
                if (index >= 0) {
                    holder.check.setText(String.valueOf(index + 1));
                    holder.check.setBackgroundColor(Color.parseColor("#F16868"));
                    holder.mask.setVisibility(View.VISIBLE);
                } else {
                    holder.check.setText("");
                    holder.check.setBackgroundColor(Color.parseColor("#55000000"));
                    holder.mask.setVisibility(View.GONE);
                }
            } else {
                holder.check.setVisibility(View.GONE);
                holder.mask.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView image;
        View mask;
        TextView check;
    }
}
