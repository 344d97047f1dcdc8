/*
 * Shows the notes of one list as either a two-column staggered RecyclerView or a ListView with a
 * load-more footer, and opens new-note editors from theme buttons. onCreate applies the theme,
 * reads the calendar time, tag and data-info extras, builds the views, then sets a
 * NoteListController as baseController and tries to add a second one, found by class name, to
 * otherControllers. A long press enters a multi-select mode through showSelectModel, and
 * exitRecyleSelectModel leaves it; the back key and onResume also leave it. isSelectModel,
 * selectCount and isLoadingMore carry the select-mode state between these methods, and the
 * "singleShow" preference decides which adapter's selection is reset on exit.
 */
package com.weldario.app.note.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.adapter.CollectListViewAdapter;
import com.weldario.app.note.adapter.MainNoteListViewAdapter;
import com.weldario.app.note.adapter.MainRecycleViewAdapter;
import com.weldario.app.note.compoment.LoadThemeHelper;
import com.weldario.app.note.controller.NoteListController;
import com.weldario.app.note.listener.OnRecyclerViewScrollListener;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.ValueAnimatorHelper;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.multiphoto.GlideImageLoader;
import com.weldario.multiphoto.PhotoMutiSelectActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class NoteListActivity extends BaseActivity{
	
	/**
	 * Public int codes; onResume passes REFRESH_OK to sendMainHandlerMessage.
	 */
	public static final int NO_MORE_DATA = 1103;
	public static final int REFRESH_OK = 1104;
	public static final int RECYLER_LONG_CLICK = 1105;
	public static final int LIST_LONG_CLICK = 1106;
	public static final int REPLACE_DATA = 1107;
	public static final int DELETE_SUCCESS = 1108;
	public static final int INIT_DATA_FROM_RESUME = 1001;
	public static final int INIT_DATA_FROM_MORE = 1002;
	public static final int GET_DATA_OK = 1102;
	public static final int PAGE_SIZE = 1140;
	
	public int current_page_number = 0;
	public int last_page_number = 0;
	public int lastItem = 0;
	
	public StaggeredGridLayoutManager layoutManager;
	
	public RecyclerView main_recycler_view;
	
	public ListView main_listview;
	public MainRecycleViewAdapter mainRecycleViewAdapter;
	public MainNoteListViewAdapter mainNoteListViewAdapter;
	
	public RelativeLayout rl_select_bar;
	public CheckBox main_change_list;
	public TextView tv_selectAll, tv_main_title;
	public SwipeRefreshLayout swipeRefreshLayout;
	public int currentPosition = 0;
	public ImageView iv_main_all_delete, iv_main_all_tag, iv_main_all_book, iv_main_all_shortcut;
	public LinearLayout ll_tag_and_delete;
	public LinearLayout tv_no_data_tip;
	public ImageView multiple_actions;
	public ImageView iv_template;
	public ImageView iv_main_sort;
	/**
	 * Inflated in initAddMoreView and added as a footer only to the ListView, not to the
	 * RecyclerView.
	 */
	public View mLoadMoreView;							//FooterView
	public TextView tv_load_more;
	public LinearLayout footer_list_more;
	public ProgressBar pb_load_progress;
	public TextView tv_tip_content, tv_tip_type_name, tv_select_count;
	public ArrayList<BaseDataInfo> dataInfos = new ArrayList<BaseDataInfo>();
	public TextView tv_note_sync_tip;
	public boolean isDataRequestable;		//是否可请求数据
	public boolean isGetData = false;
	public boolean isSelectModel = false;			//是否是选择模式

	public LoadThemeHelper loadThemeHelper;
	public TextView tv_theme_story, 
					 tv_theme_diary,
					 tv_theme_to_do_list,
					 tv_theme_card,
					 tv_theme_number,
					 tv_theme_article;
	public ImageView iv_theme_more, iv_bubble;
	public ValueAnimatorHelper layoutMainTheme, layoutMainSort;
	public TextView tv_sort_create_time, tv_sort_modify_time, tv_sort_title;
	public BaseDataInfo mDataInfo;
	/**
	 * Each flag that is true adds one extra to the editor intent in loadThemeSuccess, and more
	 * than one can apply at once.
	 */
	public boolean isFromTag = false, isFromNotebook = false, isFromTime = false;
	public String mTagName;
	/**
	 * -1 stands for no calendar time and matches the default read from the intent in onCreate.
	 */
	public long mTimeFromCalendar = -1L;
	/**
	 * Set to 1 on entering select mode, because the long-pressed note is the first selection.
	 */
	public int selectCount = 0;			//选择的笔记数量
	public OnRecyclerViewScrollListener onRecyclerViewScrollListener;
	/**
	 * Holds the scroll listener's loading flag saved by showSelectModel, and exitSelectModel puts
	 * it back. It starts true, so that value is restored if no listener existed when select mode
	 * began.
	 */
	private boolean isLoadingMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView so the inflated layout picks up the day or night theme.
		setTheme(NightModeToggle.getCurrentSystemTheme());
		// Cleared here so the onResume that follows creation posts no REFRESH_OK unless the flag
		// is set again in between.
		YinjiApplication.should_load_note_again = false;
		setContentView(R.layout.act_note_list);
		loadThemeHelper = new LoadThemeHelper(this);
		mTimeFromCalendar = getIntent().getLongExtra("timeMillisFromCalendar", -1);
		mTagName = getIntent().getStringExtra("tag");
		// Null when the extra is absent; loadThemeSuccess casts it to NoteBookInfo when
		// isFromNotebook is set.
		mDataInfo = (BaseDataInfo) getIntent().getSerializableExtra("DataInfo");
		// initView must run first, because the three init calls after it use main_recycler_view,
		// main_listview and swipeRefreshLayout, which are found there.
		initView();
		initRecycleView();
		initListView();
		initAddMoreView();
		baseController = new NoteListController(NoteListActivity.this);
		String clsPath = getPackageName();
		// The class name is the application package name plus ".controller.NoteListController";
		// for a package "a.b" that gives "a.b.controller.NoteListController". If lookup, the
		// constructor or the cast fails, the stack trace is printed and no extra controller is
		// added.
		if(!clsPath.equals("")){
			try {
				Class<?> cls = Class.forName(clsPath.concat(".controller.NoteListController"));
				Constructor<?> constructor = cls.getConstructor(new Class[]{NoteListActivity.class});
				Object obj = constructor.newInstance(this);
				otherControllers.add((BaseController) obj);
			} catch ( Exception e){
				e.printStackTrace();
			}
		}
	}

	public void initView() {
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back icon leaves the screen, while the text back button below only leaves
				// select mode.
				NoteListActivity.this.finish();
			}
		});
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitRecyleSelectModel();
			}
		});
		
		main_recycler_view = (RecyclerView) findViewById(R.id.main_recycler_view);
		tv_main_title = (TextView) findViewById(R.id.tv_main_title);
		main_change_list = (CheckBox) findViewById(R.id.main_change_list);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		main_listview = (ListView) findViewById(R.id.main_listview);
		tv_selectAll = (TextView) findViewById(R.id.tv_selectAll);
		multiple_actions = (ImageView) findViewById(R.id.multiple_actions);
		iv_template = (ImageView) findViewById(R.id.iv_template);
		iv_main_sort = (ImageView) findViewById(R.id.iv_main_sort);
		tv_note_sync_tip = (TextView) findViewById(R.id.tv_note_sync_tip);
		tv_no_data_tip = (LinearLayout) findViewById(R.id.tv_no_data_tip);
		tv_tip_content = (TextView) findViewById(R.id.tv_tip_content);
		tv_tip_type_name = (TextView) findViewById(R.id.tv_tip_type_name);
		tv_select_count = (TextView) findViewById(R.id.tv_select_count);
		rl_select_bar = (RelativeLayout) findViewById(R.id.rl_select_bar);
		iv_main_all_delete = (ImageView) findViewById(R.id.iv_main_all_delete);
		iv_main_all_tag = (ImageView) findViewById(R.id.iv_main_all_tag);
		iv_main_all_book = (ImageView) findViewById(R.id.iv_main_all_book);
		iv_main_all_shortcut = (ImageView) findViewById(R.id.iv_main_all_shortcut);
		ll_tag_and_delete = (LinearLayout) findViewById(R.id.ll_tag_and_delete);
		
		LinearLayout layout_main_theme = (LinearLayout) findViewById(R.id.layout_main_theme);
		LinearLayout layout_main_sort = (LinearLayout) findViewById(R.id.layout_main_sort);
		View view_main_theme_bg = findViewById(R.id.view_main_theme_bg);
		View view_main_sort_bg = findViewById(R.id.view_main_sort_bg);
		iv_theme_more = (ImageView) findViewById(R.id.iv_theme_more);
		tv_theme_story = (TextView) findViewById(R.id.tv_theme_story);
		tv_theme_diary = (TextView) findViewById(R.id.tv_theme_diary);
		tv_theme_to_do_list = (TextView) findViewById(R.id.tv_theme_to_do_list);
		tv_theme_card = (TextView) findViewById(R.id.tv_theme_card);
		tv_theme_number = (TextView) findViewById(R.id.tv_theme_number);
		tv_theme_article = (TextView) findViewById(R.id.tv_theme_article);
		iv_bubble = (ImageView) findViewById(R.id.iv_bubble);
		
		tv_sort_create_time = (TextView) findViewById(R.id.tv_sort_create_time);
		tv_sort_modify_time = (TextView) findViewById(R.id.tv_sort_modify_time);
		tv_sort_title = (TextView) findViewById(R.id.tv_sort_title);
		
		// Each helper pairs a drop-down panel with its background view; onPause and onKeyDown ask
		// it whether the panel is open.
		layoutMainTheme = new ValueAnimatorHelper(layout_main_theme, view_main_theme_bg);
		layoutMainSort = new ValueAnimatorHelper(layout_main_sort, view_main_sort_bg);
	}
	
	/**
	 * 初始化列表
	 */
	private void initListView() {
		mainNoteListViewAdapter = new MainNoteListViewAdapter(this);
		main_listview.setAdapter(mainNoteListViewAdapter);
		// The same color is given four times, so the refresh spinner shows a single color.
		swipeRefreshLayout.setColorScheme(R.color.main_top_color, R.color.main_top_color, R.color.main_top_color, R.color.main_top_color);
	}

	private void initRecycleView() {
		mainRecycleViewAdapter = new MainRecycleViewAdapter(this);
		// 列表尺寸不随内容变化
		main_recycler_view.setHasFixedSize(true);
		// Two columns laid out vertically; items of different heights fill the columns unevenly.
		layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		main_recycler_view.setLayoutManager(layoutManager);
		main_recycler_view.setAdapter(mainRecycleViewAdapter);
		// 关闭条目更新时的动画，避免刷新闪烁
		((SimpleItemAnimator) main_recycler_view.getItemAnimator()).setSupportsChangeAnimations(false);
	}
	private void initAddMoreView() {
		// Inflated with no parent, so the footer layout's root params are applied only once the
		// ListView adds it.
		mLoadMoreView = LayoutInflater.from(this).inflate(R.layout.footer_list_more, null);
		footer_list_more = (LinearLayout) mLoadMoreView.findViewById(R.id.footer_list_more);
		tv_load_more = (TextView) mLoadMoreView.findViewById(R.id.tv_load_more);
		pb_load_progress = (ProgressBar) mLoadMoreView.findViewById(R.id.pb_load_progress);
		main_listview.addFooterView(mLoadMoreView);
	}

	public void goToPicStoryTheme() {
		loadThemeHelper.goToEditTheme("PictureStoryTheme", "PictureStoryOne");
	}

	public void goToDiaryTheme() {
		loadThemeHelper.goToEditTheme("DiaryTheme", "DiaryOne");
	}

	public void goToArticleTheme() {
		loadThemeHelper.goToEditTheme("IndesignTheme", "IndesignOne");
	}

	/**
	 * A "PictureStoryOne" paper first opens the multi-photo picker as a story; any other paper
	 * opens the web template editor as a new note. Both get the theme names and the origin extras
	 * below.
	 */
	public void loadThemeSuccess(String theme_id, String letter_paper) {
		Intent intent;
		if("PictureStoryOne".equals(letter_paper)){
			intent = new Intent(this, PhotoMutiSelectActivity.class);
			intent.putExtra("isStory", true);
			intent.putExtra("moreSelect", true);
			intent.putExtra("systemTheme", NightModeToggle.getCurrentSystemTheme());
		}else{			
			intent = new Intent(this, WebTemplateEditActivity.class);//goto编辑页
			intent.putExtra("isNew", true);
		}
		intent.putExtra("baseThemeName", theme_id);
		intent.putExtra("themeName", letter_paper);
		
		if(isFromNotebook){
			intent.putExtra("editorNewAddForNotebookList", ((NoteBookInfo)mDataInfo).dataId);
		}
		if(isFromTag){
			intent.putExtra("tagName", mTagName);
		}
		if(isFromTime){
			intent.putExtra("creatTime", mTimeFromCalendar);
		}
		startActivity(intent);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Closes any open theme or sort panel so it is not left open when the screen returns.
		if(layoutMainTheme.getIsOpenChangeLayout()){
			layoutMainTheme.showChangeLayout(false);
		}
		if(layoutMainSort.getIsOpenChangeLayout()){
			layoutMainSort.showChangeLayout(false);			
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
        	// Each back press closes only one layer, checked in this order: bubble, theme panel,
        	// sort panel, select mode. Returning without calling super keeps the activity open,
        	// and only when none of them applies does super handle back.
        	if(iv_bubble.getVisibility() == View.VISIBLE){
        		iv_bubble.setVisibility(View.GONE);
        		return false;
        	}
        	if(layoutMainTheme.getIsOpenChangeLayout()){
    			layoutMainTheme.showChangeLayout(false);
    			return false;
    		}
        	if(layoutMainSort.getIsOpenChangeLayout()){
        		layoutMainSort.showChangeLayout(false);			
        		return false;
        	}
        	if(isSelectModel){
        		exitRecyleSelectModel();
        		return false;
        	}
        } 
        return super.onKeyDown(keyCode, event);
    }

	public void setTipContent() {
		String[] tipsFrom=getResources().getStringArray(R.array.tips_page_no_data_from);
		String[] tipsContent = getResources().getStringArray(R.array.tips_page_no_data_content);
		// Scales by 100, truncates, then divides by 100 to get an index in 0..length-1; with 5
		// tips and a random value of 0.73 this gives 365, then 3. tipsFrom must have at least as
		// many entries as tipsContent.
		int index = (int) (Math.random()*tipsContent.length*100);
		index /= 100;
		tv_tip_content.setText(tipsContent[index]);
		tv_tip_type_name.setText(tipsFrom[index]);
	}

	/**
	 * Marks the pressed position, enters select mode, shows the count and redraws only that item;
	 * the ListView version below redraws the whole list.
	 */
	public void showLongClickRecylerAdapter(int position) {
		tv_selectAll.setText(getResources().getString(R.string.all_select));
		mainRecycleViewAdapter.isSelected.put(position, true);
		showSelectModel();
		showSelectTitleCount();
		mainRecycleViewAdapter.notifyItemChanged(position);
		setBubble();
	}
	
	public void showLongClickListAdapter(int pos) {
		tv_selectAll.setText(getResources().getString(R.string.all_select));
		mainNoteListViewAdapter.getIsSelected().put(pos, true);
		showSelectModel();
		showSelectTitleCount();
		mainNoteListViewAdapter.notifyDataSetChanged();
		setBubble();
	}
	
	public void exitRecyleSelectModel() {
		exitSelectModel();
		// When "singleShow" is true, the ListView adapter's selection is cleared; otherwise the
		// RecyclerView adapter's is. The other adapter is left as it was.
		boolean isShowModel = CommUtils.getPreferenceBoolean("singleShow");
		if(isShowModel){
			mainNoteListViewAdapter.initDataSelect();
			mainNoteListViewAdapter.getSelectDataIds().clear();
			mainNoteListViewAdapter.notifyDataSetChanged();
			mainNoteListViewAdapter.isAllSelect = false;
		}else{
			mainRecycleViewAdapter.refreshItemChanged();
			mainRecycleViewAdapter.initDataSelect();
			mainRecycleViewAdapter.isSelectedDataIds.clear();
			mainRecycleViewAdapter.isAllSelect = false;
		}
	}

	private void exitSelectModel() {
		// Re-evaluates the sync tip, which showSelectModel hid.
		checkNoteSync();
		if(onRecyclerViewScrollListener != null){
			// Restores the loading flag that showSelectModel saved before forcing it to true.
			onRecyclerViewScrollListener.setLoadingMore(isLoadingMore);
		}
		ll_tag_and_delete.setVisibility(View.GONE);
		rl_select_bar.setVisibility(View.GONE);
		
		swipeRefreshLayout.setEnabled(true);
		isSelectModel = false;
		
		multiple_actions.setVisibility(View.VISIBLE);
		iv_template.setVisibility(View.VISIBLE);
		setTempalteIconGone();
	}
	
	private void showSelectModel() {
		if(onRecyclerViewScrollListener != null){
			// The current flag is saved before being forced to true for the whole of select mode.
			isLoadingMore = onRecyclerViewScrollListener.isLoadingMore();
			onRecyclerViewScrollListener.setLoadingMore(true);
		}
		isSelectModel = true;
		
		selectCount = 1;
		
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Standard pattern: no delay, one 50 ms pulse, and -1 means no repeat.
		vibrator.vibrate(new long[] { 0, 50 }, -1);
		
		rl_select_bar.setVisibility(View.VISIBLE);
		
		multiple_actions.setVisibility(View.GONE);
		tv_note_sync_tip.setVisibility(View.GONE);
		iv_template.setVisibility(View.GONE);
		
		swipeRefreshLayout.setEnabled(false);
		
		ll_tag_and_delete.setVisibility(View.VISIBLE);
	}

	public void showSelectTitleCount() {
		tv_select_count.setText(getResources().getString(R.string.selected_count, selectCount));	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		checkNoteSync();
		// When the shared flag is true, a refresh message is posted once and the flag is cleared.
		if(YinjiApplication.should_load_note_again){
			sendMainHandlerMessage(REFRESH_OK, null);
				YinjiApplication.should_load_note_again = false;
		}
		// Also leaves select mode when the collect list adapter's static select flag is set.
		if(isSelectModel || CollectListViewAdapter.isSelectModel){
			exitRecyleSelectModel();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the image loader's memory cache and asks the VM for a garbage collection.
		GlideImageLoader.clearMemoryCache();
		System.gc();
	}

	/**
	 * Picks one of three messages (not logged in, online, offline) and shows the tip only when the
	 * unsynced count is above zero; for example, 3 unsynced notes while offline show the
	 * no-network text with 3. In the not-logged-in branch the first text is always overwritten or
	 * hidden.
	 */
	public void checkNoteSync() {
		int count = UserManager.getInstance().getUnSyncCount();
		if(!UserManager.getInstance().isLogin()){
			tv_note_sync_tip.setText(getResources().getString(R.string.home_page_not_login));
			if(count > 0){
				tv_note_sync_tip.setVisibility(View.VISIBLE);
				tv_note_sync_tip.setText(getResources().getString(R.string.home_page_not_login_and_not_sync, count));			
			}else{
				tv_note_sync_tip.setVisibility(View.GONE);
			}
		}else if (CommUtils.hasInternet()) {
			if(count > 0){
				tv_note_sync_tip.setVisibility(View.VISIBLE);
				tv_note_sync_tip.setText(getResources().getString(R.string.home_page_not_sync_and_pull, count));			
			}else{
				tv_note_sync_tip.setVisibility(View.GONE);
			}
		} else{
			if(count > 0){
				tv_note_sync_tip.setVisibility(View.VISIBLE);
				tv_note_sync_tip.setText(getResources().getString(R.string.home_page_not_net_and_not_sync, count));
			}else{
				tv_note_sync_tip.setVisibility(View.GONE);
			}
		}
	}

	public void setBubble() {
		// The preference defaults to true and is set false right after showing, so the bubble
		// appears only while it is still unset or true.
		if(CommUtils.getPreferenceBoolean("addIntoCustomDesktopBubble_v1", true)){
			iv_bubble.setVisibility(View.VISIBLE);
			iv_bubble.setImageResource(R.mipmap.pic_bubble_add_note_into_custom_desktop);
			setShortCutBubbleGone();
			CommUtils.savePreference("addIntoCustomDesktopBubble_v1", false);
			iv_bubble.setOnClickListener(new View.OnClickListener() {
				// Only the first tap hides the bubble; later taps just increase the counter.
				int count = 0;
				@Override
				public void onClick(View v) {
					if(count == 0){
						iv_bubble.setVisibility(View.GONE);
					}
					count ++;
				}
			});
		}
	}
	
	/**
	 * Builds a new controller instance by class name on every call and invokes its no-argument
	 * setShortCutBubble; any failure is printed and ignored.
	 */
	private void setShortCutBubbleGone() {
		String clsPath = getPackageName();
		if(!clsPath.equals("")){
			try {
				Class<?> cls = Class.forName(clsPath.concat(".controller.NoteListController"));
				Constructor<?> constructor = cls.getConstructor(new Class[]{NoteListActivity.class});
				Object obj = constructor.newInstance(this);
				Method method = cls.getMethod("setShortCutBubble");
				method.invoke(obj);
			} catch ( Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same reflective pattern as setShortCutBubbleGone, invoking setIconVisible on a fresh
	 * controller instance each time select mode ends.
	 */
	private void setTempalteIconGone() {
		String clsPath = getPackageName();
		if(!clsPath.equals("")){
			try {
				Class<?> cls = Class.forName(clsPath.concat(".controller.NoteListController"));
				Constructor<?> constructor = cls.getConstructor(new Class[]{NoteListActivity.class});
				Object obj = constructor.newInstance(this);
				Method method = cls.getMethod("setIconVisible");
				method.invoke(obj);
			} catch ( Exception e){
				e.printStackTrace();
			}
		}
	}
}
