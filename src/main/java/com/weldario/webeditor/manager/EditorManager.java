/*
 * Sets up and drives a WebView note editor. The Builder gathers the activity, editor view, toolbar
 * and bottom views, and the private constructor creates an HtmlManager plus record, colour/size
 * and emoji managers that share one LayoutManager. The constructor also registers three JavaScript
 * bridges and a page-finished listener, and subscribes to toolbar events. initLoadTemplate picks a
 * template and loads it, and each page-finished callback pushes the stored title, time and HTML
 * into the page. For a template change, the getHtmlChangeTemplate bridge stores the page's HTML
 * and title and reloads the template. The bridges and the UI-thread methods share mHtml, mTitle
 * and currentTemplateName.
 */
package com.weldario.webeditor.manager;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.SettingInfo;
import com.weldario.mark.model.manager.SettingManager;
import com.weldario.multiphoto.ImageItem;
import com.weldario.multiphoto.PhotoMutiSelectActivity;
import com.weldario.webeditor.R;
import com.weldario.webeditor.compoment.WebViewLoadHelper;
import com.weldario.webeditor.toolbar.HorizontalYJToolbar;
import com.weldario.webeditor.toolbar.ToolbarListener;
import com.weldario.webeditor.utils.EditorConst;
import com.weldario.webeditor.utils.EditorUtils;
import com.weldario.webeditor.view.DiaryWriteViewer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 编辑器Activity管理类
 */
public class EditorManager implements ToolbarListener.YjToolbarListener {

	/**
	 * Shared by the record, colour/size and emoji managers, which are all built from this one
	 * instance in the constructor.
	 */
	public LayoutManager layoutManager;

	public LayoutRecordManager layoutRecordManager;

	public LayoutColorAndSizeManager layoutColorAndSizeManager;

	public LayoutEmojiManager layoutEmojiManager;

	private TextView textCountView;

	/**
	 * The constructor always copies the Builder's value, so the effective default is the Builder's
	 * false, not this true.
	 */
	private boolean isNew = true;

	public HtmlManager htmlManager;

	private DiaryWriteViewer diary_view;

	private WebViewLoadHelper webViewLoadHelper;

	private Activity mActivity;

	/**
	 * Passed to htmlManager.loadTitleValue on every page finish; the saveTitleOnBlur and
	 * getHtmlChangeTemplate bridges overwrite mTitle.
	 */
	private String mTitle,mState,mTitleHeight;

	/**
	 * Replaced in the constructor by the Builder's createTime, which stays 0 unless setCreatTime
	 * is called.
	 */
	private long mCreateTime = System.currentTimeMillis();

	/**
	 * Re-injected into the page after each template load, so replacing it here is how content
	 * survives a template switch.
	 */
	private String mHtml = "";

	private String currentTemplateName = "";

	public TemplateSelectLayoutManager templateSelectLayout;

	private  TextView tv_note_save;

	private View rootView;

	/**
	 * Makes sure the keyboard is opened only on the first page finish of a new note, not on later
	 * template reloads.
	 */
	private  boolean isFirst = true;

	/**
	 * The caller sets these; webViewTemplateLoadComplate reads the image and text flags to pull
	 * shared content from the activity's intent.
	 */
	public boolean isSaveTextFromShare = false,isSaveImageFromShare = false,isSaveMoreImageFromShare = false;

	private SettingInfo settingInfo;

    /**
     * Holds the copied paths from the latest picker result; each result replaces it.
     */
    private  ArrayList<String> mediaList = new ArrayList<>();

	/**
	 * 构造函数私有化
	 */
	private EditorManager(Builder builder) {
		this.mActivity = builder.mActivity;
		this.diary_view = builder.diary_view;
		this.isNew = builder.isNew;
		this.tv_note_save = builder.tv_note_save;
		this.mCreateTime =builder.createTime;
		this.mHtml = builder.mHtml;
		this.mTitle = builder.mTitle;
		this.mState = builder.mState;
		this.mTitleHeight = builder.mTitleHeight;
		this.rootView = builder.toolbarContainer;
        // HtmlManager must exist before LayoutManager, because the LayoutManager Builder receives
        // it.
        this.htmlManager = new HtmlManager(diary_view);
		this.layoutManager = new LayoutManager.Builder(mActivity, diary_view,htmlManager)
				.viewbottom(builder.view_bottom)
				.imageviewChangeTemplate(builder.iv_change_template)
				.setOnlySaveRecord(builder.isOnlySaveRecord)
				.setSystemThemeValue(builder.systemThemeValue)
				.build();
		this.layoutRecordManager = new LayoutRecordManager(layoutManager);
		this.layoutColorAndSizeManager = new LayoutColorAndSizeManager(layoutManager);
		this.layoutEmojiManager = new LayoutEmojiManager(layoutManager);
		this.webViewLoadHelper=new WebViewLoadHelper(mActivity,diary_view);
		// The JavaScript bridges and the page listener are registered here, before any template
		// load, so the first page can already call them.
		initWriteViewer();
		// Calls setToolbarListener on the Builder's toolbar, so a Builder without registerToolbar
		// fails here with a NullPointerException.
		registerToolbar(builder.yj_web_toolbar);
	}

	private void initWriteViewer() {
		// The second argument is the object name the page's script uses to reach each bridge.
		diary_view.addJavascriptInterface(new ChangePic(),"changePic");
		diary_view.addJavascriptInterface(new GetHtmlChangeTemplate(),"getHtmlChangeTemplate");
		diary_view.addJavascriptInterface(new CountPageData(),"GetHtmlPageData");

		diary_view.setWebViewClientListener(new DiaryWriteViewer.WebViewClientListener() {
			@Override
            public	void onPageFinished(){
				webViewTemplateLoadComplate();
			}
		});
	}

	/**
	 * Runs on every page finish. It pushes the title first, then time and HTML, scroll and focus,
	 * then shared content, and shows the save button last.
	 */
	private void webViewTemplateLoadComplate() {
		htmlManager.loadTitleValue(mActivity, mTitle,mState,mTitleHeight);

		// Applies only to a new note on its first load; isFirst is cleared so a template reload
		// does not reopen the keyboard.
		if(isFirst && isNew){
			EditorUtils.showKeyBoard(diary_view);
			isFirst = false;
		}
		setTime(mCreateTime); 
		String html_code=mHtml == null ? "" : mHtml; // loadHtml escapes it for the script itself
		htmlManager.loadHtml(html_code);
		// Existing notes scroll to their end, and new notes stay at the top.
		if(!isNew){
			htmlManager.scrollToEnd();
		}
		htmlManager.focusEditor();
		layoutColorAndSizeManager.initFontName();
		// Shared images are inserted before shared text.
		if(isSaveImageFromShare){
			handleSendImage(mActivity.getIntent());
		}
		if(isSaveTextFromShare){
			handleSendText(mActivity.getIntent());
		}
		// The save button stays hidden until the page has received its content.
		if(tv_note_save!=null){
			tv_note_save.setVisibility(View.VISIBLE);
		}
	}

	//初始化语音
	public void initVoice(){
		layoutRecordManager.initPluginSpeech();
	}

	/** 加载模板，新建时使用设置中的默认字体和模板 */
	public void initLoadTemplate(String templateName) {
        currentTemplateName = templateName;
        settingInfo = SettingManager.getInstance("").getAllSetting();
        webViewLoadHelper.setIsNewCreate(isNew);
        webViewLoadHelper.setSettingInfo(settingInfo);
		if(isNew){
            layoutColorAndSizeManager.setFirstDefaultSet(settingInfo.fontSize,settingInfo.fontColor,settingInfo.fontFamily);
			if(!TextUtils.isEmpty(settingInfo.templateName)){
                currentTemplateName = settingInfo.templateName;
			}
		}
    	layoutColorAndSizeManager.initColorAndSize();

        loadWriteTemplate(currentTemplateName);
	}

	/**
	 * Resolves the shared URI to a file path through the MediaStore DATA column. If the query
	 * returns no cursor, it falls back to the URI path, and it yields null when there is no row or
	 * column. A file outside the app data directory is copied into fileDir as the current millis
	 * plus its extension, for example pic.JPG becomes <millis>.JPG.
	 */
	private void handleSendImage(Intent intent) {
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			String[] filePathColumns={MediaStore.Images.Media.DATA};
			Cursor c = mActivity.getContentResolver().query(imageUri, filePathColumns, null, null, null);
			String picPath;
			if (c == null) {
				picPath= imageUri.getPath();
			}else {
				int columnIndex = c.getColumnIndex(filePathColumns[0]);
				picPath= c.moveToFirst() && columnIndex >= 0 ? c.getString(columnIndex) : null;
			}
			CommLog.e("webeditor","图片：" + picPath);
			if(picPath != null && !picPath.isEmpty()){
				ArrayList<String> arraylist = new ArrayList<String>();
			    long randomNum = System.currentTimeMillis();
			    try {
					File srcFile = new File(picPath).getCanonicalFile();
					if (!isInAppDataDir(srcFile)) {
						String srcName = srcFile.getName();
						// With no dot in the name, lastIndexOf gives -1 and substring throws. The
						// catch below absorbs it, so nothing is added.
						String ext = srcName.substring(srcName.lastIndexOf("."));

			            String dstPath = GlobalFileAccessor.getInstance().fileDir + File.separator +randomNum + ext;
			            if (ext.equalsIgnoreCase(".gif")) {
			            	 EditorUtils.fileChannelCopy(srcFile, new File (dstPath));
						} else {
							 EditorUtils.copyFileToFile(mActivity,srcFile, new File(dstPath));
						}
			            arraylist.add(dstPath);
					}
		        }catch (Exception e){
		            e.printStackTrace();
		        }
				// Runs even when the list is empty, such as when the source already lies in the
				// app data directory or the copy failed.
				htmlManager.addMediaList(arraylist);
			}
        }
	}

	/**
	 * Compares canonical paths, so ".." or symlinks cannot hide the real location. The separator
	 * suffix stops a sibling such as ".../app2" from matching ".../app".
	 */
	private boolean isInAppDataDir(File file) throws IOException {
		String dataDir = new File(mActivity.getApplicationInfo().dataDir).getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
	}

	/**
	 * Only the text is inserted; the title is read and logged but not used.
	 */
	private void handleSendText(Intent intent) {
		String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		final String sharedTitle = intent.getStringExtra(Intent.EXTRA_TITLE);
		CommLog.e("webeditor","sharedText:" + sharedText);
		CommLog.e("webeditor","sharedTitle" + sharedTitle);
		if (sharedText != null) {
			htmlManager.insertText(sharedText);
		}
	}

	public String getTemplateName() {
		return currentTemplateName;
	}
	
    class ChangePic {
        @JavascriptInterface
        public void changePic(final String picPath) {
        	String realPath = picPath.replace("file://", "");
        	htmlManager.cropPic(mActivity, realPath, 0, 0, "diary");
        }
    }

	/**
	 * 获取Html
	 */
	public void getHtml() {
		htmlManager.getHtml();
	}

	/**
	 * 获取编辑器的Html
	 */
	public void getHtmlForEditor() {
		htmlManager.getHtmlForEditor();
	}
	   
  	/**
  	 * A null html ignores the call entirely, title included. When a style clear is pending, the
  	 * flag is reset and the settings defaults are reapplied before the HTML is stripped.
  	 * settingInfo must already have been loaded by initLoadTemplate.
  	 */
  	class GetHtmlChangeTemplate {
        @JavascriptInterface
        public void getHtmlChangeTemplate(String html,String title) {
            if( html!= null) {
            	if(layoutColorAndSizeManager != null && layoutColorAndSizeManager.isClearStyle){
    				layoutColorAndSizeManager.isClearStyle = false;
    				layoutColorAndSizeManager.setFirstDefaultSet(settingInfo.fontSize, settingInfo.fontColor, settingInfo.fontFamily);
    				layoutColorAndSizeManager.initColorAndSize();
                    layoutColorAndSizeManager.setTypeFace(settingInfo.fontFamily);
	            	mHtml =  layoutColorAndSizeManager.clearStyle(html);
    			}else{
    				mHtml  = html;
    			}
      			mTitle = title;
      			// Reloads the current template, and the next page finish inserts the saved mHtml
      			// and mTitle.
      			loadWriteTemplate(currentTemplateName);
            }
        }
  	}
  	   
 /** 加载编辑模板 */
 	public void loadWriteTemplate(String templateName) {
        webViewLoadHelper.loadNoteTemplateWrite(templateName);
	}

	/** 获取颜色和大小的css */
	public String getSizeAndColorStyle() {
		// Returns an empty string instead of null when the helper has no style.
		return webViewLoadHelper.getSizeAndColorStyle() != null ? webViewLoadHelper.getSizeAndColorStyle() : "";
	}

	/** 设置颜色和大小的css */
	public void setHtml(String html) {
		mHtml = html;
	}

	public void setSizeAndColorStyle(String sizeAndColorStyle) {
		if(webViewLoadHelper.getSizeAndColorStyle() != null){
			webViewLoadHelper.setSizeAndColorStyle(sizeAndColorStyle);
		}else{
			webViewLoadHelper.setSizeAndColorStyle("");
		}
	}

	public  void setTypeFace(String typeFaceName){
		if(layoutColorAndSizeManager != null){
			layoutColorAndSizeManager.setTypeFace(typeFaceName);
		}
	}

	public String getTypeFaceName() {
		// Returns an empty string when the colour/size manager is absent.
		return layoutColorAndSizeManager != null? layoutColorAndSizeManager.typeFaceName : "";
	}

	/** 显示颜色和大小的布局 */
	@Override
	public void showSelectSizeAndColor(int viewId) {
		layoutColorAndSizeManager.setOnColorAndSizeClick();
	}

	/** 显示RECORD的布局 */
	@Override
	public void showSelectRecord(int viewId) {
		layoutRecordManager.setOnRecordClick();
	}
 
	/** 显示图片的布局 */
	@Override
	public void showSelectPic(int viewId) {
		//软键盘隐藏且底部弹窗显示时隐藏所有布局
		if(!LayoutManager.keyBoardIsOpen && LayoutManager.bottomIsShow){
			layoutManager.hideAllLayout();
		}

		// The picker's result comes back in onActivityResult with resultCode 1004, not RESULT_OK.
		Intent intent = new Intent(mActivity, PhotoMutiSelectActivity.class);
		intent.putExtra("systemTheme", layoutManager.mSysCurrentTheme );
		mActivity.startActivityForResult(intent, EditorConst.MediaAction.PICK_PICTURE.requestCode());
	}

	/** 显示键盘 */
	@Override
	public void showBoardKey(int viewId) {
		layoutManager.setOnBoardClick();
	}

	@Override
	public void showSelectTemplate(int viewId) {
	}

	/** 显示Emoji的布局 */
	@Override
	public void showSelectEmoj(int viewId) {
		layoutEmojiManager.setOnEmojiClick();
	}
 
	/** 注册Toolbar */
	private void registerToolbar(final ToolbarListener toolbar) {
		toolbar.setToolbarListener(this);
	}

	public void setTemplateLayout(View layoutTemplate) {
		// Must run before a 1120 result arrives, because that branch in onActivityResult uses
		// templateSelectLayout directly.
		templateSelectLayout = new TemplateSelectLayoutManager.Builder(mActivity,false)
				.setTemplateName(currentTemplateName)
				.setTemplateLayout(layoutTemplate)
				.setSystemThemeValue(layoutManager.mSysCurrentTheme)
				.build();

		templateSelectLayout.initTemplateFragment();

		//模板选择结果回调
		templateSelectLayout.ChangeTemplateListener(new TemplateSelectLayoutManager.ChangeTemplateListener() {
            @Override
            public void changeTemplate(String templateName, String setName){
            }

			//更换模板
			@Override
			public void changeTemplate(String templateName) {
				// A null name keeps the current template but still asks the page for its HTML.
				if(templateName != null){
					currentTemplateName = templateName;
				}
				htmlManager.getHtmlAndroid();
			}

		});

	}

	/**
	 * Returns true when the result is consumed. Branch order matters: any RESULT_OK result enters
	 * the first branch and returns true, even if only a crop with request 1003 is acted on. A
	 * resultCode of 1004 with data also returns true. The 1120 template branch is reached only for
	 * other result codes.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean dealResult = true;
	    if (resultCode == Activity.RESULT_OK){
	    	//处理图片裁剪结果
	    	if(requestCode != EditorConst.MediaAction.CAPTURE_PICTURE.requestCode() && requestCode == 1003 && data != null){
		    	String ori = data.getStringExtra("image-source-file");
                String dst = data.getStringExtra("image-dest-file") ;
                // The page refers to images by file URLs, so both paths are prefixed before the
                // old image is swapped for the cropped one.
                ori="file://"+ori;
                dst="file://"+dst;
              htmlManager.reloadImg(ori,dst);
	    	}
		}else if(resultCode == 1004 && data != null){
	    	if (requestCode == EditorConst.MediaAction.PICK_PICTURE.requestCode()) {
				ArrayList<ImageItem> imageItems = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
	    		if (mediaList != null) {
	    			// Clears the old list, then replaces it with the fresh copy list from
	    			// EditorUtils.
	    			mediaList.clear();
	    			mediaList = EditorUtils.getImagePathListAndCopyFile(mActivity, imageItems);
					htmlManager.addMediaList(mediaList);
				}
			}
	    }else if(requestCode == 1120 && data != null) {// 模板编辑器，保存模板名称
	    	// Stores the saved template name, refreshes the selector, then asks the page for its
	    	// HTML so the getHtmlChangeTemplate bridge reloads with the new template.
	    	String name = data.getStringExtra("template_save_name");
	    	currentTemplateName = name;
			templateSelectLayout.setSomeSetName(currentTemplateName);
            templateSelectLayout.initTemplateFragment();
			htmlManager.getHtmlAndroid();
	    }else {
	    	dealResult = false;
	    }
	    return dealResult;
	}

	class CountPageData {
		@JavascriptInterface
		public void countAllData(String data) {
			// Expects at least three comma-separated counts, for example "120,100,3". Fewer parts
			// throw ArrayIndexOutOfBoundsException.
			String[] countString = data.split(",");
			final String wordCountNotSymbolAndNumber = mActivity.getResources().getString(R.string.note_text_count,countString[0],countString[1],countString[2]);
			// Bridge methods run off the main thread, so the text is set through runOnUiThread
			// after a 100 ms pause on a background task. textCountView must have been set by
			// newestDataCount.
			AsyncTaskUtils.execute(new Runnable() {
                @Override
				public void run() {
					SystemClock.sleep(100);
					mActivity.runOnUiThread(new Runnable() {
                        @Override
						public void run() {
							textCountView.setText(wordCountNotSymbolAndNumber);
						}
					});
				}
			});
		}

		@JavascriptInterface
        public void saveTitleOnBlur(String title) {
            // Stored immediately on the bridge thread; the toolbar container is then restored on
            // the UI thread.
            mTitle = title;
			AsyncTaskUtils.execute(new Runnable() {
                @Override
				public void run() {
					mActivity.runOnUiThread(new Runnable() {
                        @Override
						public void run() {
							setEditorToolbarUIChange();
						}
					});
				}
			});
		}

		@JavascriptInterface
		public void getTouchFocusObj(final String who) {
			AsyncTaskUtils.execute(new Runnable() {
				@Override
				public void run() {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if (who.equals("title")) {
									rootView.setVisibility(View.GONE);
								} else {
									rootView.setVisibility(View.VISIBLE);
								}
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Sets the target view first, because the page answers asynchronously through countAllData.
	 */
	public void newestDataCount(TextView tv_count) {
		textCountView = tv_count;
		htmlManager.countAll();
	}

	public void setTime(long createTime) {
		// Negative times are ignored, while 0 is accepted and pushed to the page.
		if(createTime>=0){
			mCreateTime= createTime;
			htmlManager.reloadTime(createTime);

		}
	}

	public void setCreateTime(long createTime) {
		// Only stores the time; the page sees it at the next page finish, through setTime.
		mCreateTime=createTime;
	}

	public void setDataTitle(String mTitle,String mState,String mTitleHeight) {
		// Takes effect at the next page finish, when the title values are pushed to the page.
		this.mTitle = mTitle;
		this.mState = mState;
		this.mTitleHeight = mTitleHeight;
	}

	private void setEditorToolbarUIChange() {
		// Shows the toolbar container again if it was hidden, for example after the title took
		// focus.
		if(rootView!=null && (rootView.getVisibility() == View.GONE || rootView.getVisibility() == View.INVISIBLE)){
			rootView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only the activity and editor view are required. The other settings default to null, false, 0
	 * or an empty HTML string, but the toolbar must still be set before build.
	 */
	public static final class Builder {
		private String mHtml="";
		private String mTitle,mState,mTitleHeight;
		private Activity mActivity;
		private DiaryWriteViewer diary_view;
		private LinearLayout view_bottom;
		private ImageView iv_change_template;
		private long createTime;
		/**
		 * A boxed Boolean that the EditorManager constructor unboxes into its primitive field.
		 */
		private Boolean isNew = false;
		private HorizontalYJToolbar yj_web_toolbar;
		private LinearLayout toolbarContainer;
		private boolean isOnlySaveRecord;
		private TextView tv_note_save;
		private int systemThemeValue;

		public Builder(Activity mActivity,DiaryWriteViewer diary_view) {
			this.mActivity=mActivity;
			this.diary_view=diary_view;
		}

		public Builder isNew(boolean isNew) {
			this.isNew=isNew;
			return this;
		}

		public Builder registerToolbar(HorizontalYJToolbar yj_web_toolbar) {
			this.yj_web_toolbar = yj_web_toolbar;
			return this;
		}

		public Builder setToolbarContainer(LinearLayout toolbarContainer) {
			this.toolbarContainer = toolbarContainer;
			return this;
		}

		public Builder withBottomView(LinearLayout view_bottom) {
			this.view_bottom = view_bottom;
			return this;
		}

		public Builder withTemplateChangeButton(ImageView iv_change_template) {
			this.iv_change_template = iv_change_template;
			return this;
		}

		public Builder setHtml(String mHtml) {
			this.mHtml=mHtml;
			return this;
		}

		public Builder setOnlySaveRecord(boolean isOnlySave){
			this.isOnlySaveRecord = isOnlySave;
			return this;
		}

		public Builder setNoteSave(TextView tv_note_save){
			this.tv_note_save = tv_note_save;
			return this;
		}

		public Builder setSystemThemeValue(int systemThemeValue) {
			this.systemThemeValue=systemThemeValue;
			return this;
		}

		public Builder setDataTitle(String mTitle,String mState,String mTitleHeight) {
			this.mTitle = mTitle;
			this.mState = mState;
			this.mTitleHeight = mTitleHeight;
			return this;
		}

		public Builder setCreatTime(final long createTime) {
			this.createTime=createTime;
			return this;
		}

		public EditorManager build() {
			return new EditorManager(this);
		}
	}


}
