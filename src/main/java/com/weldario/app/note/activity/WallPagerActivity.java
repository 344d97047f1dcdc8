/*
 * Lets the user pick a background image from a three-column grid of cover files, add a new one by
 * picking a photo from the gallery and cropping it, or delete one. The cover list is loaded from
 * ResourceManager into mDiaryCoverList, which the adapter shares and displays. Taps record the
 * chosen file's absolute path in currentSelectPath and highlight it by file name. Saving stores
 * that path as the user's background through UserManager and sets a flag on YinjiApplication. A
 * gallery pick flows through onActivityResult into cropPic, and the cropped result comes back to
 * onActivityResult, where it is appended and selected.
 */
package com.weldario.app.note.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.note.R;
import com.weldario.app.note.adapter.WallPagerAdapter;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ScreenUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.multiphoto.crop.CropImageActivity;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class WallPagerActivity extends BaseActivity implements View.OnClickListener {
	private static final int OPEN_ALBUM = 1001;

	private GridLayoutManager mLayoutManager;
	public RecyclerView recycler_wall_pager;
	public WallPagerAdapter mAdapter;
	/**
	 * Empty until the user taps a cover or finishes a crop; the save button treats empty as "no
	 * change" and just closes.
	 */
	private String currentSelectPath = "";
	public TextView tvSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(NightModeToggle.getCurrentSystemTheme());
		setContentView(R.layout.act_wall_pager);
		initData();
		initView();
		initRecycleView();
		getCurrentSelect();
		String mPackName = getPackageName();
		// Loads an optional controller by reflection from the app's package; if the class or its
		// one-argument constructor is absent, the exception is printed and the screen runs without
		// it.
		if (!mPackName.equals("")) {
			try {
				Class<?> mClass = Class.forName(mPackName
						+ ".controller.WallPagerController");
				Constructor<?> mConstructor = mClass
						.getConstructor(WallPagerActivity.class);
				Object obj = mConstructor.newInstance(this);
				otherControllers.add((BaseController) obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		initListener();
	}

	private void initRecycleView() {
		recycler_wall_pager.setHasFixedSize(true);
		mLayoutManager = new GridLayoutManager(this, 3);
		recycler_wall_pager.setLayoutManager(mLayoutManager);
		mAdapter = new WallPagerAdapter(this, mDiaryCoverList);
		recycler_wall_pager.setAdapter(mAdapter);
	}

	/**
	 * 找到当前的背景图，设置选定
	 */
	private void getCurrentSelect() {
		FileInfo fileInfo = UserManager.getInstance().getBackground();
		if (fileInfo != null) {
			String name = fileInfo.filename;
			mAdapter.setClickPathName(name);
			return;
		}
		if (mDiaryCoverList.size() > 0) {
			mAdapter.setClickPathName(mDiaryCoverList.get(0).getName());
		}
	}

	public static final String BG_PATH = "bg_path";

	public ArrayList<File> mDiaryCoverList = new ArrayList<File>();

	/**
	 * Clears the list in place rather than replacing it, because the adapter holds this same list
	 * instance.
	 */
	private void initData() {
		mDiaryCoverList.clear();
		ArrayList<File> coverlist = ResourceManager.getBackgroundCoverList();
		// A null list from ResourceManager leaves the grid empty.
		if (coverlist != null) {
			mDiaryCoverList.addAll(coverlist);
		}
	}

	private void initView() {
		tvSave = (TextView) findViewById(R.id.tv_wall_pager_save);
		recycler_wall_pager = (RecyclerView) findViewById(R.id.recycler_wall_pager);
	}

	private void initListener() {
		findViewById(R.id.tv_back).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						WallPagerActivity.this.finish();
					}
				});
		tvSave.setOnClickListener(this);
		mAdapter.setOnItemClickListener(new MyOnItemClickListener());
	}

	class MyOnItemClickListener implements WallPagerAdapter.OnItemClickListener {

		@Override
		public void OnItemClick(View view, int position) {
			File file = mDiaryCoverList.get(position);
			currentSelectPath = file.getAbsolutePath();
			mAdapter.setClickPathName(file.getName());
		}

		@Override
		public void OnItemLongClick(View view, int position) {

		}

		@Override
		public void OnItemDelete(View view, int position) {
			showDeleteDialog(position);
		}

		@Override
		public void OnOpenAlbum(View view, int position) {
			// The gallery is opened only when CommUtils reports an SD card; otherwise the tap does
			// nothing.
			if (CommUtils.hasSDCard()) {
				try {
					Intent intent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, OPEN_ALBUM);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					ToastUtil.makeText(WallPagerActivity.this, getResources()
							.getString(R.string.notebook_can_not_pick_cover));
				}
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == OPEN_ALBUM && resultCode == RESULT_OK) {
				// Resolves the picked URI to a file path through the MediaStore DATA column,
				// falling back to the URI's own path when the query returns no cursor, no row, no
				// column, or an empty value.
				if (data != null) {
					final Uri selectedImage = data.getData();
					if (selectedImage != null) {
						String picturePath = "";
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(
								selectedImage, filePathColumn, null, null, null);
						if (cursor == null) {
							picturePath = selectedImage.getPath();
						} else {
							if (cursor.moveToFirst()) {
								int columnIndex = cursor
										.getColumnIndex(filePathColumn[0]);
								if (columnIndex >= 0) {
									picturePath = cursor.getString(columnIndex);
								}
							}
							if (picturePath == null || picturePath.length() == 0) {
								picturePath = selectedImage.getPath();
							}
						}
						if (cursor != null) {
							cursor.close();
						}

						// The crop area is the screen width by the screen height minus 44 dp. For
						// example, 1080 by 1920 px at density 3 gives 1080 by 1788.
						int w = ScreenUtils.getScreenWidth(this);
						int h = ScreenUtils.getScreenHeight(this)
								- ScreenUtils.dip2px(this, 44);
						cropPic(this, picturePath, w, h);
					}
				}

			} else if (requestCode == 10013 && null != data) {
				final String newPath = data.getStringExtra("image-dest-file");
				final File file = new File(newPath);
				if (file.exists()) {
					mDiaryCoverList.add(file);
					currentSelectPath = file.getAbsolutePath();
					mAdapter.setClickPathName(file.getName());

				}
			}
		}
	}

	/**
	 * Builds a CropImageActivity request whose output is a new time-stamped JPEG in the background
	 * folder. Equal non-zero sides are reduced to 1:1. Both sides zero means a free, scaled crop;
	 * any other pair requests a fixed-proportion crop.
	 */
	public void cropPic(Activity mActivity, String path, int aspectX,
			int aspectY) {
		if (aspectX != 0 && aspectY != 0 && aspectX == aspectY) {
			aspectX = aspectY = 1;
		}

		final File file = new File(ResourceManager.INDEX_BACKGROUND_PATH,
				"index_" + System.currentTimeMillis() + ".jpg");
		if (aspectX == 0 && aspectY == 0) {

			Intent cropIntent = new Intent(mActivity, CropImageActivity.class)
					.putExtra("image-source-file", path)
					.putExtra("image-dest-file", file.getAbsolutePath())
					.putExtra("scale", true)
					.putExtra("scaleUpIfNeeded", false)
					.putExtra("aspectX", aspectX).putExtra("aspectY", aspectY);

			startActivityForResult(cropIntent, 1003);
		} else {
			Intent cropIntent = new Intent(mActivity, CropImageActivity.class)
					.putExtra("image-source-file", path)
					.putExtra("image-dest-file", file.getAbsolutePath())
					.putExtra("scale", false)
					.putExtra("scaleUpIfNeeded", false)
					.putExtra("aspectX", aspectX).putExtra("aspectY", aspectY)
					.putExtra("isFixedProportion", true);

			startActivityForResult(cropIntent, 10013);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_wall_pager_save) {
			if (currentSelectPath.length() == 0) {
				finish();
				return;
			}
			final FileInfo file = new FileInfo();
			file.setFile(currentSelectPath);
			UserManager.getInstance().setBackground(file);
			YinjiApplication.should_change_background = true;
			finish();
		}

	}

	private void showDeleteDialog(final int position) {
		new MaterialDialog.Builder(this)
				.content(
						getResources().getString(
								R.string.wall_pager_are_you_delete))
				.positiveText(
						getResources().getString(R.string.delete))
						.positiveColor(Color.RED)
				.negativeText(R.string.template_delete_no)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog materialDialog,
							DialogAction dialogAction) {
						// Deletes the cover file, then rebuilds the list through initData and
						// redraws the grid, so a file removed from disk disappears from the list.
						File file = mDiaryCoverList.get(position);
						if (file.exists()) {
							file.delete();
						}
						initData();
						mAdapter.notifyDataSetChanged();
					}
				}).show();
	}
}
