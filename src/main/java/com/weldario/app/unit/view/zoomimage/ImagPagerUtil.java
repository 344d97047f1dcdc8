/*
 * Shows local images in a full-screen dialog with a ViewPager, starting at a given index and
 * keeping an "n/total" label in step with the visible page. A bottom action layout is animated in
 * by the more icon or a long press, and out by save or cancel. Save copies the file of the current
 * page into the app's note folder and broadcasts a media scan for the copy. Everything is built in
 * the constructor, and show only displays the dialog; mPosition is shared between the page
 * listener and the save step.
 */
package com.weldario.app.unit.view.zoomimage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.ValueAnimatorHelper;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class ImagPagerUtil  {
	private Dialog dialog;
	private ViewPager mViewPager;
	private List<String> mPicList;
	private Activity mActivity;

	private TextView tv_img_current_index,tv_pic_save,tv_cancel;
	private ImageView iv_white_more;

	/**
	 * Zero-based index of the visible page, set by the constructor, updated in onPageSelected and
	 * read by savePic to pick the file to copy.
	 */
	private int mPosition;
	private ValueAnimatorHelper layoutPicLook;

	/**
	 * The list must not be null, because init reads its size at once; for example, position 2 in a
	 * list of 5 shows "3/5".
	 */
	public ImagPagerUtil(Activity activity,ArrayList<String> list,int position) {
		mPicList=list;
		mActivity=activity;
		mPosition=position;
		init();
	}

	public void show(){
		dialog.show();
	}
	/**
	 * 初始化
	 */

	private void init(){
		dialog=new Dialog(mActivity,R.style.fullDialog);
		RelativeLayout contentView=(RelativeLayout)View.inflate(mActivity,R.layout.view_dialogpager_img,null);
		// getView returns each view typed to the variable it is assigned to, so no casts are
		// written here.
		LinearLayout layout_pic_look=getView(contentView,R.id.layout_pic_look);
		View view_bg=getView(contentView,R.id.view_bg);

		tv_pic_save=getView(contentView,R.id.tv_pic_save);
		tv_cancel=getView(contentView,R.id.tv_cancel);
		mViewPager=getView(contentView,R.id.view_pager);
		iv_white_more=getView(contentView,R.id.iv_white_more);
		tv_img_current_index=getView(contentView,R.id.tv_img_current_index);

		dialog.setContentView(contentView);
		// The listeners only read layoutPicLook when clicked, so assigning it after this call at
		// the end of init works.
		initListener();
		
		// The int sum is evaluated before string concatenation: with mPosition 2 and 5 pictures,
		// 2+1 gives 3 and the label reads "3/5".
		tv_img_current_index.setText(mPosition+1+"/"+mPicList.size());
		initViewPager();

		layoutPicLook=new ValueAnimatorHelper(layout_pic_look,view_bg);
	}

	/**
	 * 初始化事件监听
	 */
	private void initListener(){
		tv_pic_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				savePic();
				layoutPicLook.showChangeLayout(false);
			}
		});

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				layoutPicLook.showChangeLayout(false);
			}
		});

		iv_white_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				layoutPicLook.showChangeLayout(true);
			}
		});
	}

	/**
	 * 保存图片到相册
	 */
	private void savePic(){
		// Saving is skipped silently when sdPath equals "".
		if(!GlobalFileAccessor.getInstance().sdPath.equals("")){
			String s=mPicList.get(mPosition);
			// Strips the URI scheme so FileInputStream gets a plain filesystem path.
			String oriPath=s.replace("file://","");
			// A millisecond timestamp in the name gives each save its own file.
			String savePath= ResourceManager.YINJINOTE_PATH+ File.separator+"yinji_"+System.currentTimeMillis()+".jpg";
			File f = new File(savePath);
			try {
				// Deleting and recreating leaves an empty target before copying.
				if (f.exists()){
					f.delete();
				}
				f.createNewFile();
			} catch (IOException e){
				e.printStackTrace();
			}
			FileChannel fcin;
			FileChannel fcout;
			try {
				fcin = new FileInputStream(new File(oriPath)).getChannel();
				fcout= new FileOutputStream(f).getChannel();
				// Copies in 1 KB chunks: clear, read, flip so write sees only the bytes just read,
				// then write, until read returns -1 at end of file.
				ByteBuffer buffer = ByteBuffer.allocateDirect(1024);
				while (true) {
					buffer.clear();
					int r=0;
					try {
						r = fcin.read(buffer);
					} catch (IOException e) {
						e.printStackTrace();
						CommUtils.showToast(mActivity.getString(R.string.image_pager_save_error));
						// A read failure shows the error toast and returns without the success
						// toast or media scan.
						return;
					}
					if(r == -1) {
						break;
					}
					buffer.flip();
					try {
						// A write failure is only logged, and the loop goes on with the next
						// chunk.
						fcout.write(buffer);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}catch (FileNotFoundException e) {
				e.printStackTrace();
				CommUtils.showToast(mActivity.getString(R.string.image_pager_save_error));
				return;
			} catch(NullPointerException e){
				e.printStackTrace();
				CommUtils.showToast(mActivity.getString(R.string.image_pager_save_error));
				return;
			}
			// The toast shows the full save path, then the media scan is requested so the copy can
			// appear in galleries.
			CommUtils.showToast(mActivity.getString(R.string.image_pager_save_path)+savePath);
			fileScan(savePath);
		}
	}
	/**
	 * 添加系统数据库.
	 * @param file
	 */
	public void fileScan(String file) {
		// Turns the path into a file URI and broadcasts it with ACTION_MEDIA_SCANNER_SCAN_FILE so
		// the media scanner indexes that one file.
		Uri data = Uri.parse("file://" + file);
		mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
	}
	/**
	 * 初始化ViewPager
	 */
	private void initViewPager(){
		// Keeps mPosition and the index label in step with swipes.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			@Override
			public void onPageSelected(int position) {
				mPosition=position;
				tv_img_current_index.setText(position+1+"/"+mPicList.size());
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});

		MyImagPagerAdapter myImagPagerAdapter=new MyImagPagerAdapter();
		mViewPager.setAdapter(myImagPagerAdapter);
		// Called after setAdapter so the starting page exists when it is selected.
		mViewPager.setCurrentItem(mPosition);
	}

	class MyImagPagerAdapter extends PagerAdapter{

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View v=LayoutInflater.from(mActivity).inflate(R.layout.pager, null);
			ImageView imageView= (ImageView) v.findViewById(R.id.zoomimageview);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A single tap on any image closes the whole dialog.
					dialog.dismiss();
				}
			});
			imageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					layoutPicLook.showChangeLayout(true);
					// Returns false, reporting the long press as not consumed.
					return false;
				}
			});
			try {
				// A missing file yields a null bitmap and an empty image; if decoding throws, the
				// page is returned without being added to the container.
				imageView.setImageBitmap(getLoacalBitmap(mPicList.get(position).replace("file://","")));
			}catch (Exception e){
				return v;
			}

			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		@Override
		public int getCount() {
			// A null or empty list gives zero pages.
			return (mPicList != null && mPicList.size() > 0) ? mPicList.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity comparison matches the
			// view to its key.
			return view == object;
		}
	}

	/**
	 * 加载本地图片
	 */
	public static Bitmap getLoacalBitmap(String url) {
		// Returns null when the file is not found or cannot be decoded as an image.
		FileInputStream fis = null;
		Bitmap bitmap = null;
		try {
			fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Returns the view with the given id typed to whatever the caller assigns it to; a type that
	 * does not match surfaces as ClassCastException.
	 */
	public static final <E extends View> E getView(View parent, int id) {
		try {
			return (E)parent.findViewById(id);
		} catch (ClassCastException ex) {
			Log.e("ImagPageUtil", "Could not cast View to concrete class \n"
					+ ex.getMessage());
			throw ex;
		}
	}
}
