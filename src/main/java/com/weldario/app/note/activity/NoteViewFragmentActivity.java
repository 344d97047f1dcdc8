/*
 * Shows a list of notes, passed in by id, one page each in a ViewPager, with a shared top bar and
 * a bottom bar that change with the current page. initData picks the starting index from the
 * intent. NoteViewPagerAdapter makes a NoteViewFragment for each position, and each page selection
 * calls setNoteTitle, which reloads mDataInfo and updates the bar views. The fields dataIds, index
 * and mDataInfo are shared state: controllers and the animator read them through the public
 * fields. A template or theme change flows saveTemplate → resetData → NOTE_INIT_OK in
 * processMainHandleMessage, which rebuilds the pager around the reloaded note.
 */
package com.weldario.app.note.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.controller.NoteViewFragmentController;
import com.weldario.app.note.controller.NoteViewFragmentInitAnimator;
import com.weldario.app.note.fragment.NoteViewFragment;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.ShareLoadUrlUtils;
import com.weldario.app.unit.util.ShareContentUtils;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ScreenUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.FavoriteInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.webeditor.manager.TemplateSelectLayoutManager;
import com.weldario.webeditor.utils.EditorConst;
import com.weldario.webeditor.view.ViewPagerTemplateIndicator;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

/**
 * 笔记详情页 分页显示ViewPager+Fragment+详情Activity+更多查看
 */
public class NoteViewFragmentActivity extends BaseFragmentActivity {
	/**
	 * Message codes handled in processMainHandleMessage; resetData sends NOTE_INIT_OK, and a
	 * GET_MARK_LIST_SUCCESS message must carry an ArrayList in obj, whose size is shown as the
	 * mark count.
	 */
	public static final int NOTE_INIT_OK = 12345;
	public static final int GET_MARK_LIST_SUCCESS = 12346;
	public static boolean SHOULD_GET_NOTE_TIME = false;
	public static boolean SHOULD_GET_NOTE_TAG = false;
	public static boolean SHOULD_GET_NOTE_BOOK = false;
	/**
	 * Only this flag is read here: onResume reloads the current note when it is set, then clears
	 * it.
	 */
	public static boolean SHOULD_GET_NOTE_AGIN = false;

	/**
	 * Static, so one value serves every instance; each onCreate resets it to true, and
	 * setNoteTitle reads it to decide whether the template button may appear.
	 */
	public static boolean isShowTopAndBottom = true;

	public NoteViewFragmentInitAnimator noteViewFragmentInitAnimator;
	public ArrayList<String> dataIds;// 传入ID
	public boolean isNew;
	public ImageView iv_back;
	/**
	 * Static maps keyed by data id; goToPreview reads viewMap to find the current note's WebView,
	 * and onDestroy clears both maps.
	 */
	public static HashMap<String, String> textCountMap = new HashMap<String, String>();
	public static HashMap<String, WebView> viewMap = new HashMap<String, WebView>();
	private NoteViewPagerAdapter noteViewPagerAdapter;

	/**
	 * Stays -1 until initData finds the incoming id; after that, onPageSelected keeps it at the
	 * selected page.
	 */
	public int index = -1; // 该笔记所对应的ID在所有笔记中索引
	private ViewPager mViewpager;
	public BaseDataInfo mDataInfo;
	public LinearLayout ll_pic_operate, ll_picker_time;
	public ImageView diary_edit, iv_note_view_add_tag,
			iv_note_view_add_notebook, iv_note_view_share, iv_note_view_more,
			iv_pick_exit, iv_save_create_time;
	private TextView diary_title;
	public TextView info_send_short_cut, info_copy_note,
			info_copy_text, info_note_edit_time, info_note_time,
			info_text_count, info_set_top, info_delete,
			info_edit_collect_title, info_mark_num, info_collect_delete,
			tv_collect_cancel, tv_cancel, go_to_weixin, go_to_pengyouquan,
			go_to_sina, go_to_qq, go_to_qqzone, tv_share_cancel, tv_save_pic,
			tv_pic_share, tv_drift_bottle, tv_date, tv_week, tv_time,
			tv_calendar_china, tv_pick_date, tv_pick_time;
	public ImageView iv_change_template;
	public ShareLoadUrlUtils shareLoadUrlUtils;

	public Calendar calCalendar;
	private AnimationDrawable animationDrawable;
	private ImageView animationIV;

	// 修改note对应的模板名称用的
	public boolean isTheme = false;
	public String mBaseThemeName = "";
	public String mThemeName = "";
	/**
	 * Set when a template comes back from request 1120, so the next NOTE_INIT_OK also refreshes
	 * the template selector, once.
	 */
	private boolean shouldInitTemplateFragment;
	public TemplateSelectLayoutManager templateSelectLayoutManager;

	/**
	 * The order matters: views are looked up before initData, setFragmentViewpager needs dataIds
	 * and index, and the animator takes the controller built just before it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(this, "查看笔记浏览页");
		setTheme(NightModeToggle
				.getCurrentSystemTheme());
		isShowTopAndBottom = true;
		setContentView(R.layout.act_fargment_note_view);
		initView();
		initData();
		shareLoadUrlUtils = new ShareLoadUrlUtils(this);

		baseController = new NoteViewFragmentController(this);
		// 加载插件的
		String className = getPackageName();
		if (!className.equals("")) {
			try {
				Class<?> clazz;
				clazz = Class.forName(className
						.concat(".controller.NoteViewFragmentController"));
				Constructor<?> constructor = clazz
						.getConstructor(NoteViewFragmentActivity.class);
				Object objectClazz = constructor.newInstance((this));
				otherControllers.add((BaseController) objectClazz);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		noteViewFragmentInitAnimator = new NoteViewFragmentInitAnimator(this,
				(NoteViewFragmentController) baseController);
		setFragmentViewpager();
		initFragmentViewPagerListener();
	}

	public boolean isClicked = false;

	private void initFragmentViewPagerListener() {
		mViewpager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// The handler runs through AsyncTaskUtils; index is written there, and
						// setNoteTitle is posted back with runOnUiThread because it changes views.
						AsyncTaskUtils.execute(new Runnable() {
							@Override
							public void run() {
								if (isClicked == false) {
									MobclickAgent.onEvent(CommUtils.getContext(), "详情页左右滑动");
									CommLog.e("NoteViewFragmentActivity:", "详情页左右滑动");
									isClicked = false;
								}
								index = position;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										setNoteTitle(position);
									}
								});
							}
						});
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
						// Clears isClicked once a drag goes past half the screen width, e.g. more
						// than 540 px on a 1080 px wide screen.
						if (positionOffsetPixels > ScreenUtils
								.getScreenWidth(NoteViewFragmentActivity.this) / 2) {
							isClicked = false;
						}
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
	}

	private void initData() {
		isNew = getIntent().getBooleanExtra("isNew", false);
		// Either the "dataIds" list or a "bundleData" bundle from a reminder supplies the ids; the
		// "dataId" extra picks the starting note.
		dataIds = getIntent().getStringArrayListExtra("dataIds");
		Bundle remind = getIntent().getBundleExtra("bundleData");
		if (dataIds == null && remind != null) {// 提醒打开的笔记
			// Wraps the single id in a mutable ArrayList because processMainHandleMessage later
			// removes from and inserts into dataIds; copying the id into the intent lets the
			// lookup below find it at index 0.
			dataIds = new ArrayList<>(Collections.singletonList(remind.getString("dataId")));
			getIntent().putExtra("dataId", remind.getString("dataId"));
		}

		if (dataIds != null) {
			String dataId = getIntent().getStringExtra("dataId");
			// indexOf gives -1 when the id is missing from the list, and the check below then
			// finishes the activity.
			index = dataIds.indexOf(dataId);
		} else {
			CommUtils.showToast(getResources().getString(
					R.string.note_look_failure));
		}

		// On this path mDataInfo stays null.
		if (dataIds == null || index >= dataIds.size() || index < 0) {
			finish();
		} else {
			mDataInfo = DataManager.getDataInfoById(dataIds.get(index));
		}
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		calCalendar = Calendar.getInstance();

		// The loading animation starts here and is stopped by the loadFinish callback of the
		// fragments.
		animationIV = (ImageView) findViewById(R.id.animationIV);
		animationDrawable = (AnimationDrawable) animationIV.getDrawable();
		animationDrawable.start();

		mViewpager = (ViewPager) findViewById(R.id.ll_fragment_note_viewpager);
		diary_edit = (ImageView) findViewById(R.id.diary_edit);
		iv_note_view_add_tag = (ImageView) findViewById(R.id.iv_note_view_add_tag);
		iv_note_view_add_notebook = (ImageView) findViewById(R.id.iv_note_view_add_notebook);
		iv_note_view_share = (ImageView) findViewById(R.id.iv_note_view_share);
		iv_note_view_more = (ImageView) findViewById(R.id.iv_note_view_more);
		diary_title = (TextView) findViewById(R.id.diary_title);
		info_send_short_cut = (TextView) findViewById(R.id.info_send_short_cut);
		info_copy_note = (TextView) findViewById(R.id.info_copy_note);
		info_copy_text = (TextView) findViewById(R.id.info_copy_text);
		info_note_edit_time = (TextView) findViewById(R.id.info_note_edit_time);
		info_note_time = (TextView) findViewById(R.id.info_note_time);
		info_text_count = (TextView) findViewById(R.id.info_text_count);
		info_set_top = (TextView) findViewById(R.id.info_set_top);
		info_delete = (TextView) findViewById(R.id.info_delete);
		info_edit_collect_title = (TextView) findViewById(R.id.info_edit_collect_title);
		info_mark_num = (TextView) findViewById(R.id.info_mark_num);
		info_collect_delete = (TextView) findViewById(R.id.info_collect_delete);
		tv_collect_cancel = (TextView) findViewById(R.id.tv_collect_cancel);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		go_to_weixin = (TextView) findViewById(R.id.go_to_weixin);
		go_to_pengyouquan = (TextView) findViewById(R.id.go_to_pengyouquan);
		go_to_sina = (TextView) findViewById(R.id.go_to_sina);
		go_to_qq = (TextView) findViewById(R.id.go_to_qq);
		go_to_qqzone = (TextView) findViewById(R.id.go_to_qqzone);
		tv_share_cancel = (TextView) findViewById(R.id.tv_share_cancel);
		tv_save_pic = (TextView) findViewById(R.id.tv_save_pic);
		tv_pic_share = (TextView) findViewById(R.id.tv_pic_share);
		tv_drift_bottle = (TextView) findViewById(R.id.tv_drift_bottle);
		ll_pic_operate = (LinearLayout) findViewById(R.id.ll_pic_operate);
		ll_picker_time = (LinearLayout) findViewById(R.id.ll_picker_time);
		iv_pick_exit = (ImageView) findViewById(R.id.iv_pick_exit);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_week = (TextView) findViewById(R.id.tv_week);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_calendar_china = (TextView) findViewById(R.id.tv_calendar_china);
		iv_save_create_time = (ImageView) findViewById(R.id.iv_save_create_time);
		tv_pick_date = (TextView) findViewById(R.id.tv_pick_date);
		tv_pick_time = (TextView) findViewById(R.id.tv_pick_time);
		iv_change_template = (ImageView) findViewById(R.id.iv_change_template);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, without default handling, when the animator's keycodeBack returns
		// false; otherwise it falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (noteViewFragmentInitAnimator.keycodeBack() == false)
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (textCountMap != null)
			textCountMap.clear();
		if (viewMap != null)
			viewMap.clear();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (SHOULD_GET_NOTE_AGIN) {
			resetData();
			SHOULD_GET_NOTE_AGIN = false;
		}
		// keycodeBack also runs on every resume, and its return value is ignored here.
		noteViewFragmentInitAnimator.keycodeBack();
	}

	/**
	 * Reloads the note at the current index from DataManager and posts NOTE_INIT_OK so the pager
	 * is rebuilt; dataIds must be non-null and index in range.
	 */
	public void resetData() {
		mDataInfo = DataManager.getDataInfoById(dataIds.get(index));
		sendMainHandlerMessage(NOTE_INIT_OK, 0);
	}

	@Override
	public void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {
		case NOTE_INIT_OK:
			noteViewFragmentInitAnimator.hide();
			// Puts the reloaded note's dataId at the same position and keeps the list length, e.g.
			// [a,b,c] at index 1 becomes [a,x,c] when the reloaded id is x.
			dataIds.remove(index);
			dataIds.add(index, mDataInfo.dataId);
			// A fresh adapter recreates the fragments from the updated list.
			setFragmentViewpager();
			if (shouldInitTemplateFragment) {
				shouldInitTemplateFragment = false;
				setSaveTemplateName();
			}
			break;
		case GET_MARK_LIST_SUCCESS:
			ArrayList list = (ArrayList) msg.obj;
			info_mark_num.setText(getString(R.string.favorite_mark_list_number,
					list.size()));
			noteViewFragmentInitAnimator.selectMoreCollectInformation(true);
			break;
		default:
			break;
		}
	}

	/**
	 * The title is set directly because in onCreate the page-change listener is attached only
	 * after this first call.
	 */
	private void setFragmentViewpager() {
		noteViewPagerAdapter = new NoteViewPagerAdapter(
				getSupportFragmentManager(), dataIds);
		mViewpager.setAdapter(noteViewPagerAdapter);
		mViewpager.setCurrentItem(index);
		setNoteTitle(index);
	}

	/**
	 * An index outside the list finishes the activity; otherwise mDataInfo is refreshed for that
	 * page and the bars are set by category.
	 */
	private void setNoteTitle(int index) {
		if (index < 0 || dataIds.size() <= index) {
			finish();
			return;
		}
		mDataInfo = DataManager.getDataInfoById(dataIds.get(index));
		// Only these three category strings change the title and buttons; any other category
		// leaves them as they were, and only the time lines below are updated.
		if (mDataInfo.dataCategory.equals("1009")) {
			diary_title.setText("");
			diary_edit.setVisibility(View.GONE);
		} else if (mDataInfo.dataCategory.equals("1006")) {// 代表收藏
			diary_title.setText(getResources().getString(
					R.string.collection_title));
			diary_edit.setVisibility(View.GONE);
			ll_pic_operate.setVisibility(View.GONE);
			iv_change_template.setVisibility(View.GONE);
			if (mDataInfo instanceof FavoriteInfo) {
				if ("0".equals(((FavoriteInfo) mDataInfo).cached)) {
					info_mark_num.setVisibility(View.GONE);
				} else {
					info_mark_num.setVisibility(View.VISIBLE);
				}
			}
		} else if (mDataInfo.dataCategory.equals("1001")) {// 随笔、随笔本
			if (mDataInfo instanceof NoteDataInfo) {
				// 设置当前模板
				if (((NoteDataInfo) mDataInfo).ntype == null
						|| ((NoteDataInfo) mDataInfo).ntype.isEmpty()
						|| ((NoteDataInfo) mDataInfo).ntype.equals("note")) {
					if (isShowTopAndBottom)
						showTemplateButton();
					else
						hideTemplateButton();
					isTheme = false;
				} else {
					isTheme = true;
					mBaseThemeName = ((NoteDataInfo) mDataInfo).ntype;
					mThemeName = ((NoteDataInfo) mDataInfo).templateName;
					hideTemplateButton();

					for (String sThemeName : EditorConst.THEME_NAME) {
						if (sThemeName.equals(mBaseThemeName)
								&& isShowTopAndBottom) {
							showTemplateButton();
						}
					}
				}
			}

			diary_title.setText(mDataInfo.dataTitle);
			diary_edit.setVisibility(View.VISIBLE);
			ll_pic_operate.setVisibility(View.VISIBLE);
			// 需要显示笔记本
			iv_note_view_add_notebook.setVisibility(View.VISIBLE);
		}

		String time = CommUtils.formatDate(
				mDataInfo.createTime,
				getResources().getString(R.string.year_month_day_hour_sec));
		info_note_time.setText(getString(R.string.info_time, time));
		// A non-positive editTime is replaced in memory by createTime, so a note with editTime 0
		// shows its creation time as the edit time.
		if (mDataInfo.editTime <= 0) {
			mDataInfo.editTime = mDataInfo.createTime;
		}
		String editTime = CommUtils.formatDate(
				mDataInfo.editTime,
				getResources().getString(R.string.year_month_day_hour_sec));
		info_note_edit_time.setText(getString(R.string.info_edit_time, editTime));
	}

	private void showTemplateButton() {
		// clearAnimation and the visibility change happen only on a real change of state, so
		// repeated calls do nothing.
		if (iv_change_template.getVisibility() == View.GONE) {
			iv_change_template.clearAnimation();
			iv_change_template.setVisibility(View.VISIBLE);
		}
	}

	private void hideTemplateButton() {
		if (iv_change_template.getVisibility() == View.VISIBLE) {
			iv_change_template.clearAnimation();
			iv_change_template.setVisibility(View.GONE);
		}
	}

	/**
	 * Assumes the fragment is a NoteViewFragment. Hide and show requests go to the animator, and
	 * the load callback of any page stops the shared loading animation and removes it.
	 */
	private void setTopListener(Fragment f) {
		NoteViewFragment noteViewFragment = (NoteViewFragment) f;
		noteViewFragment.setTopBottomHiddenListener(new NoteViewFragment.TopBottomHiddenListener() {
			@Override
			public void hidden() {
				noteViewFragmentInitAnimator.showTopAndBottom(false);
			}

			@Override
			public void showTop() {
				noteViewFragmentInitAnimator.showTopAndBottom(true);

			}

			@Override
			public void loadFinish() {
				animationDrawable.stop();
				animationIV.setVisibility(View.GONE);

			}
		});
	}

	/**
	 * Holds the same list object it is given, so getCount reflects later changes to dataIds; each
	 * fragment gets its position and the whole list.
	 */
	private class NoteViewPagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<String> ids;

		public NoteViewPagerAdapter(FragmentManager fm, ArrayList<String> ids) {
			super(fm);
			this.ids = ids;
		}

		@Override
		public Fragment getItem(int pos) {
			Fragment f = NoteViewFragment.create(pos, ids);
			setTopListener(f);
			return f;
		}

		@Override
		public int getCount() {
			// A null list gives zero pages.
			return ids == null ? 0 : ids.size();
		}
	}

	/**
	 * Works on tempActivity rather than this: it measures that activity's WebView for the current
	 * note, falls back to "TheOne" when the template name is null or empty, and passes note,
	 * template, tag and width to PreviewPictureActivity.
	 */
	public void goToPreview(String tag, NoteViewFragmentActivity tempActivity) {
		WebView tempWebView = viewMap
				.get(tempActivity.mDataInfo.dataId);
		int dp = CommUtils.setWebviewWidth(tempActivity, tempWebView);
		String sTemplate = "";
		Intent intent = new Intent(tempActivity, PreviewPictureActivity.class);
		if (tempActivity.mDataInfo instanceof NoteDataInfo) {
			sTemplate = ((NoteDataInfo) tempActivity.mDataInfo).templateName;
		}

		if (sTemplate == null || sTemplate.length() <= 0) {
			sTemplate = "TheOne";
		}

		intent.putExtra("shareDataInfo", tempActivity.mDataInfo);
		intent.putExtra("shareTemplate", sTemplate);
		intent.putExtra("tag", tag);
		intent.putExtra("dp", dp);
		tempActivity.startActivity(intent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A returned template name is saved only if it is non-empty, and
		// shouldInitTemplateFragment marks the selector for refresh after the reload.
		if (requestCode == 1120 && data != null) {// 模板选择后返回
			String name = data.getStringExtra("template_save_name");
			if (!TextUtils.isEmpty(name)) {
				shouldInitTemplateFragment = true;
				saveTemplate(name);
			}
		} else if (requestCode == 1121 && data != null) {// 主题选择后返回
			String basetheme = data.getStringExtra("mBaseTheme");
			String theme = data.getStringExtra("mThemeName");

			// A null extra keeps the current name, so mThemeName is saved even when neither extra
			// is present.
			if (null != basetheme) {
				mBaseThemeName = basetheme;
			}
			if (null != theme) {
				mThemeName = theme;
			}

			saveTemplate(mThemeName);
		} else if (requestCode == 10100) {
			// The result is handed to the Tencent SDK with the share listener, and for the three
			// listed result codes handleResultData is called as well.
			Tencent.onActivityResultData(requestCode, resultCode, data,
					ShareContentUtils.QQShareListener);
			if (resultCode == 10103
					|| resultCode == 10104
					|| resultCode == 11103) {
				Tencent.handleResultData(data, ShareContentUtils.QQShareListener);
			}
		}
	}

	/**
	 * 模板选择对象可能为空，为空时不做处理
	 */
	public void setSaveTemplateName() {
		if (templateSelectLayoutManager != null) {
			// Resets the indicator's static adapter position to 0 before the selector is set up
			// again. A theme passes both names; otherwise mDataInfo is cast to NoteDataInfo and
			// its template name is passed when it is not null.
			ViewPagerTemplateIndicator.oldCurrtAdapter = 0;
			if (isTheme) {
				templateSelectLayoutManager.setSomeSetName(mBaseThemeName,
						mThemeName);
			} else if (((NoteDataInfo) mDataInfo).templateName != null) {
				templateSelectLayoutManager
						.setSomeSetName(((NoteDataInfo) mDataInfo).templateName);
			}
			templateSelectLayoutManager.initTemplateFragment();
		}
	}

	// 保存新模板名
	public void saveTemplate(String name) {
		// Only NoteDataInfo is updated: it sets the name, marks the application to reload notes,
		// starts the async update, then resetData reloads from DataManager and rebuilds the pager.
		if (mDataInfo instanceof NoteDataInfo) {
			((NoteDataInfo) mDataInfo).templateName = name;
			YinjiApplication.should_load_note_again = true;
			NoteManager.asyncUpdateNote((NoteDataInfo) mDataInfo);
			resetData();
		}
	}

}
