/*
 * Runs a WebView note editor: it builds helper managers around a DiaryWriteViewer, exposes Java
 * objects to the page's script, and drives the page by loading "javascript:" URLs. Page callbacks
 * for picking, cropping, counting and template HTML arrive on the bridge objects, which often
 * start activities. Their results come back through onActivityResult, which copies, crops or
 * collects image paths and hands them to HtmlManager. Mutable fields (theme names, mHtml, the last
 * tap coordinates mX/mY, isClickAddPic) carry context from a script callback to the later result
 * or page load that needs it. Callers build it with the Builder and then call initLoadTemplate to
 * load a template; onPageFinished then injects the stored HTML and date.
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
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.SettingInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.SettingManager;
import com.weldario.multiphoto.ImageItem;
import com.weldario.multiphoto.PhotoMutiSelectActivity;
import com.weldario.multiphoto.crop.CropImageActivity;
import com.weldario.webeditor.R;
import com.weldario.webeditor.compoment.IWebTemplateEditor;
import com.weldario.webeditor.compoment.MyAsyncTask;
import com.weldario.webeditor.compoment.WebViewLoadHelper;
import com.weldario.webeditor.toolbar.HorizontalYJToolbar;
import com.weldario.webeditor.toolbar.ToolbarListener;
import com.weldario.webeditor.utils.EditorConst;
import com.weldario.webeditor.utils.EditorUtils;
import com.weldario.webeditor.view.DiaryWriteViewer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * 编辑器的核心类
 */
public class EditorThemeManager implements ToolbarListener.YjToolbarListener,IWebTemplateEditor{
    private Activity mActivity;

    /**
     * Request code for the system gallery pick; onActivityResult matches it to copy and crop the
     * chosen image.
     */
    private static int SELECT_IMAGE = 100311;

    private DiaryWriteViewer diary_view;
    public HtmlManager htmlManager;

    public LayoutRecordManager layoutRecordManager;
    public LayoutEmojiManager layoutEmojiManager;
    public LayoutColorAndSizeManager layoutColorAndSizeManager;
    public LayoutManager layoutManager;

    /**
     * The base theme is compared against literals such as "PictureStoryTheme" and "DiaryTheme";
     * with the theme name it forms the theme folder path used in CropPic.
     */
    public String mBaseThemeName = "",mThemeName = "";

    public TemplateSelectLayoutManager templateSelectLayout;
    private WebViewLoadHelper webViewLoadHelper;
    private ArrayList<String> mediaList = new ArrayList<>();

    /**
     * When false, each finished page load also scrolls the editor to the end.
     */
    private boolean isNew = true;

    /**
     * Injected into cj_editor.init on each finished page load when non-null; GetHtml replaces it
     * with the page's current HTML before a template reload.
     */
    private String mHtml = "";
    /**
     * The constructor overwrites this with the Builder's createTime; setTime only sends
     * non-negative values, so -1 keeps the date off the page.
     */
    private long mCreateTime = System.currentTimeMillis();// 笔记上方显示的时间，若创建时间为-1，则不显示
    /**
     * Last tap position sent by the page, scaled by 100 and truncated, e.g. x "0.257" gives 25;
     * passed as crop coordinates when the gallery result returns.
     */
    private int mX = 0, mY = 0;
    /**
     * Set by a PictureStoryTheme tap at 0,0 so that the next countAllData callback opens
     * multi-select instead of updating the count text.
     */
    private boolean isClickAddPic = false;
    private TextView textCountView;
    private TextView tv_note_save;
    private String imagePathString;
    private SettingInfo settingInfo;

    /**
     * Builder类
     */
    public final static class Builder {
        private Activity mActivity;
        private DiaryWriteViewer diary_view;
        private String mTitle, mState, mTitleHeight;
        private LinearLayout view_bottom;
        private ImageView iv_change_template;
        /**
         * Defaults to false here, although the manager's own field starts as true; the constructor
         * always copies this value.
         */
        private Boolean isNew = false;
        private String mHtml = "";
        private boolean isOnlySaveRecord;
        private TextView tv_note_save;
        private long createTime;
        private View toolbarContainer;
        private String imagePathString;

        /**
         * Passed to LayoutManager; other methods read it back there as mSysCurrentTheme.
         */
        private int systemThemeValue;

        /**
         * The constructor calls setToolbarListener on the registered toolbar, so registerToolbar
         * must be called before build or construction throws NullPointerException.
         */
        public Builder(Activity activity, DiaryWriteViewer dwv_diary_view) {
            this.mActivity = activity;
            this.diary_view = dwv_diary_view;
        }

        public Builder isNew(boolean isNew) {
            this.isNew = isNew;
            return this;
        }

        public Builder registerToolbar(HorizontalYJToolbar toolbar) {
            this.yj_web_toolbar = toolbar;
            return this;
        }

        public Builder setToolbarContainer(View toolbarContainer) {
            this.toolbarContainer = toolbarContainer;
            return this;
        }

        public Builder withBottomView(LinearLayout bottomView) {
            this.view_bottom = bottomView;
            return this;
        }

        public Builder withTemplateChangeButton(
                ImageView templateChangeButton) {
            this.iv_change_template = templateChangeButton;
            return this;
        }

        public Builder setHtml(String Html) {
            this.mHtml = Html;
            return this;
        }

        public Builder setOnlySaveRecord(boolean isOnlySaveRecord) {
            this.isOnlySaveRecord = isOnlySaveRecord;
            return this;
        }

        public Builder setNoteSave(TextView tv_note_save) {
            this.tv_note_save = tv_note_save;
            return this;
        }

        public Builder setImagePathString(String imagePathString) {
            this.imagePathString = imagePathString;
            return this;
        }

        public Builder setSystemThemeValue(int systemThemeValue) {
            this.systemThemeValue = systemThemeValue;
            return this;
        }

        /**
         * Without this call createTime stays 0, and setTime still sends 0 to the page because it
         * is non-negative.
         */
        public Builder setCreatTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder setDataTitle(String title, String state, String height) {
            this.mTitle = title;
            this.mState = state;
            this.mTitleHeight = height;
            return this;
        }


        public EditorThemeManager build() {
            return new EditorThemeManager(this);
        }

        private HorizontalYJToolbar yj_web_toolbar;

    }


    /**
     * HtmlManager is created first because LayoutManager takes it, and the record, colour and
     * emoji managers all share that one LayoutManager; the script bridges must be registered
     * before any page loads so the template script can reach them.
     */
    public EditorThemeManager(Builder builder) {
        mActivity = builder.mActivity;
        isNew = builder.isNew;
        diary_view = builder.diary_view;
        imagePathString = builder.imagePathString;
        tv_note_save = builder.tv_note_save;
        mCreateTime = builder.createTime;
        htmlManager = new HtmlManager(diary_view);

        layoutManager =new LayoutManager.Builder(mActivity, diary_view, htmlManager)
                .viewbottom(builder.view_bottom)
                .imageviewChangeTemplate(builder.iv_change_template)
                .toolbarContainerParent(builder.toolbarContainer)
                .setYjWebToolbar(builder.yj_web_toolbar)
                .hideToolbarContainer()
                .setOnlySaveRecord(builder.isOnlySaveRecord)
                .setSystemThemeValue(builder.systemThemeValue).build();
        layoutRecordManager = new LayoutRecordManager(layoutManager);
        layoutColorAndSizeManager = new LayoutColorAndSizeManager(layoutManager);
        layoutEmojiManager=new LayoutEmojiManager(layoutManager);

        webViewLoadHelper = new WebViewLoadHelper(mActivity,diary_view);

        // Registers the bridges and the page-finished hook; no template is loaded until
        // initLoadTemplate runs.
        initWriteViewer();
        registerToolbar(builder.yj_web_toolbar);
    }

    /**
     * Each object is bound under the name the page script calls, so renaming a string here breaks
     * the matching script call.
     */
    private void initWriteViewer() {
        diary_view.addJavascriptInterface(new SelectPic(), "selectPic");
        diary_view.addJavascriptInterface(new ChangePic(), "changePic");
        diary_view.addJavascriptInterface(new CropPic(), "cropPic");
        diary_view.addJavascriptInterface(new GetHtml(), "getHtmlChangeTemplate");
        diary_view.addJavascriptInterface(new CountPageData(), "GetHtmlPageData");
        diary_view.addJavascriptInterface(new HideBottom(),"HideBottom");

        // Runs after every page load, including the reload that follows a template change, so
        // content, date, focus and font are re-applied each time.
        diary_view.setWebViewClientListener(new DiaryWriteViewer.WebViewClientListener() {
            @Override
            public void onPageFinished() {
                if (mHtml != null) {
                    CommLog.e("editor", "加载完成");
                    // The formatted HTML is placed inside a single-quoted script string passed to
                    // cj_editor.init.
                    String html = CommUtils.formatThemeHtml(mHtml);
                    // The picture story theme receives its initial image list before init, so the
                    // list is already set when the content is initialised.
                    if ("PictureStoryTheme".equals(mBaseThemeName)
                            && imagePathString != null) {
                        diary_view.loadUrl("javascript:cj_editor.setInitList('"
                                + imagePathString + "');");
                    }
                    diary_view.loadUrl("javascript:cj_editor.init('" + html
                            + "','android')");
                }
                setTime(mCreateTime);
                if (!isNew) {
                    scrollToEnd();
                }
                htmlManager.focusEditor();
                layoutColorAndSizeManager.initFontName();
                if (tv_note_save != null) {
                    tv_note_save.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void initVoice(){
        layoutRecordManager.initPluginSpeech();
    }

    /**
     * Reads the settings for the base theme and passes them to the load helper. For a new note it
     * applies the default font size, colour and family, and for DiaryTheme a saved non-empty
     * template name replaces ThemeName before the template loads.
     */
    public void initLoadTemplate(String BaseThemeName,String ThemeName){
        mBaseThemeName = BaseThemeName;
        mThemeName = ThemeName;
        settingInfo = SettingManager.getInstance(
                BaseThemeName).getAllSetting();

        webViewLoadHelper.setIsNewCreate(isNew);
        webViewLoadHelper.setSettingInfo(settingInfo);
        if(isNew){
            layoutColorAndSizeManager.setFirstDefaultSet(settingInfo.fontSize, settingInfo.fontColor, settingInfo.fontFamily);
            if(!TextUtils.isEmpty(settingInfo.templateName)&&BaseThemeName.equals("DiaryTheme")){
                mThemeName = settingInfo.templateName;
            }
        }
        layoutColorAndSizeManager.initColorAndSize();
        loadWriteTemplate(mBaseThemeName, mThemeName);
    }

    public void setTypeFace(String name){
        layoutColorAndSizeManager.setTypeFace(name);
    }

    public String getTypeFaceName(){
        return layoutColorAndSizeManager.typeFaceName;
    }

    class GetHtml {
        @JavascriptInterface
        public void getHtmlChangeTemplate(String html, String auto) {
            if (html == null) {
                CommUtils.showToast(mActivity.getResources().getString(
                        R.string.template_load_failure));
            } else {
                mHtml = html;
                loadWriteTemplate(mBaseThemeName, mThemeName);
            }
        }
    }

    // 选择图片
    class SelectPic {
        /**
         * Script bridge methods run on a WebView background thread, which is why page calls here
         * are posted to the UI thread.
         */
        @JavascriptInterface
        public void selectPic(String x, String y) {
            // Coordinates arrive as decimal strings; non-numeric input throws
            // NumberFormatException before any state changes.
            double fX = Double.parseDouble(x) * 100;
            double fY = Double.parseDouble(y) * 100;
            mX = (int) fX;
            mY = (int) fY;
            if ("PictureStoryTheme".equals(mBaseThemeName)) {
                // In the picture story theme a 0,0 position is treated as the add-picture button:
                // the page is asked for counts first, and CountPageData then opens multi-select.
                if (mX == 0 && mY == 0) {
                    isClickAddPic = true;
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            diary_view.loadUrl("javascript:cj_editor.countAll()");
                        }
                    });
                } else {
                    selectImage();
                }
            } else {
                selectImage();
            }
        }
    }

    // 编辑一张图片
    class ChangePic {
        @JavascriptInterface
        public void changePic(String url) {
            // Strips the file scheme to get a filesystem path, then crops with zero coordinates in
            // "diary" mode.
            String s = url.replace("file://", "");
            htmlManager.cropPic(mActivity, s, 0, 0, "diary");
        }
    }

    /** 统计页面数据 */
    class CountPageData {
        @JavascriptInterface
        public void countAllData(String data) {
            String[] dataCount = data.split(",");
            if (isClickAddPic) {
                isClickAddPic = false;
                // E.g. a maximum of 50 with 47 pictures gives 3 more to pick. If reflection fails,
                // -1 - 47 = -48, which is non-zero, so selectStoryImage runs without a maxSelect
                // limit.
                int pic_count = getMaxPicSize() - Integer.parseInt(dataCount[1]);
                if (pic_count == 0) {
                    CommUtils.showToast(mActivity.getResources().getString(
                            R.string.pic_get_target_fifty));
                } else {
                    selectStoryImage(pic_count);
                }
            } else {
                final String display = mActivity.getResources().getString(
                        R.string.note_text_count, dataCount[0], dataCount[1],
                        dataCount[2]);
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Waits 100 ms on a worker thread, then sets the text on the UI thread;
                        // newestDataCount must have stored textCountView first.
                        SystemClock.sleep(100);
                        mActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                textCountView.setText(display);
                            }
                        });
                    }
                });
            }

        }
    }

    class HideBottom {
        @JavascriptInterface
        public void hideBottom() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layoutManager.hideAllLayout();
                }
            });
        }
    }

    // 裁剪图片
    class CropPic {
        @JavascriptInterface
        public void cropPic(String url, String x, String y) {
            double fX = Double.parseDouble(x) * 100;
            double fY = Double.parseDouble(y) * 100;
            mX = (int) fX;
            mY = (int) fY;
            String s;
            if (url.startsWith("file")) {
                s = url.replace("file://", "");
            } else {
                s = ResourceManager.THEME_PATH + File.separator
                        + mBaseThemeName + File.separator + mThemeName
                        + File.separator + url;
            }
            // The scaled tap coordinates are stored in mX/mY and passed to the crop in "cut" mode.
            htmlManager.cropPic(mActivity, s, mX, mY, "cut");
        }
    }

    private void selectImage() {
        // Sets CropImageActivity's static flag before opening the gallery; the pick returns as
        // SELECT_IMAGE.
        CropImageActivity.crop_need_back = true;
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        mActivity.startActivityForResult(intent, SELECT_IMAGE);
    }

    /**
     * 通过反射从WebTemplateEditorController取maxPicSize的值
     * @return int
     */
    @Override
    public int getMaxPicSize() {
        // Stays -1 when the package name is empty or any reflection step throws.
        int maxSize = -1;

        String className = mActivity.getPackageName();
        if (!className.equals("")){
            try{
                // The class is found by appending ".controller.WebTemplateEditorController" to the
                // host package, created through its no-argument constructor, and getMaxPicSize is
                // invoked on it; the result is unboxed from Integer.
                Class<?> cls = Class.forName(className + ".controller.WebTemplateEditorController");
                Object obj = cls.newInstance();
                Method method = cls.getMethod("getMaxPicSize");
                maxSize = (Integer) method.invoke(obj);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return maxSize;
    }

    /**
     * Only a positive count is sent as maxSelect; the result returns under the PICK_MORE_PICTURE
     * request code.
     */
    private void selectStoryImage(int count) {
        Intent intent = new Intent(mActivity, PhotoMutiSelectActivity.class);
        intent.putExtra("moreSelect", true);
        intent.putExtra("systemTheme", layoutManager.mSysCurrentTheme);
        if(count>0){
            intent.putExtra("maxSelect", count);
        }
        mActivity.startActivityForResult(intent,
                EditorConst.MediaAction.PICK_MORE_PICTURE.requestCode());
    }

    public void newestDataCount(TextView textView) {
        // The view is stored before the page is asked to count, because the count arrives later on
        // CountPageData.
        textCountView = textView;
        diary_view.loadUrl("javascript:cj_editor.countAll()");
    }

    public void getHTMLAndroid(){
        // Differs from getHtmlForEditor only by the extra 'change' argument; the template-switch
        // paths call this one.
        diary_view.loadUrl("javascript:cj_editor.getHTML('sync','change')");
    }

    public void getHtmlForEditor() {
        diary_view.loadUrl("javascript:cj_editor.getHTML('sync')");
    }

    public void scrollToEnd() {
        // Uses the zss_editor script object, unlike most calls here, which use cj_editor.
        diary_view.loadUrl("javascript:zss_editor.scrollToEnd()");
    }

    public void setHtml(String html) {
        // Only stores the HTML; it reaches the page at the next finished page load.
        mHtml = html;
    }

    public void loadWriteTemplate(String baseTheme, String templateName) {
        // Matches on the mBaseThemeName field, not the baseTheme argument, so the field must
        // already hold the new theme.
        String[] name = {"PictureStoryTheme",
                "IndesignTheme"};
        for(String n : name){
            if(n.equals(mBaseThemeName)){
                layoutRecordManager.setOnlyText();
                break;
            }
        }
        webViewLoadHelper.loadThemeWrite(baseTheme, templateName);
    }

    public String getSizeAndColorStyle(){
        // Null from the helper becomes an empty string.
        return webViewLoadHelper.getSizeAndColorStyle() == null ? "":webViewLoadHelper.getSizeAndColorStyle();
    }

    public void setSizeAndColorStyle(String style){
        // When the helper's style is currently null, an empty string is stored instead of the
        // argument.
        if(webViewLoadHelper.getSizeAndColorStyle() != null){
            webViewLoadHelper.setSizeAndColorStyle(style);
        }else{
            webViewLoadHelper.setSizeAndColorStyle("");
        }
    }

    /**
     * Left empty; template selection is driven through setTemplateLayout.
     */
    @Override
    public void showSelectTemplate(int id) {

    }

    @Override
    public void showSelectSizeAndColor(int id) {
        layoutColorAndSizeManager.setOnColorAndSizeClick();
    }

    @Override
    public void showSelectRecord(int id) {
        layoutRecordManager.setOnRecordClick();
    }

    @Override
    public void showSelectPic(int id) {
        // Static LayoutManager flags: the panels are hidden only when the keyboard is closed and a
        // bottom panel is showing.
        if(!LayoutManager.keyBoardIsOpen && LayoutManager.bottomIsShow){
            layoutManager.hideAllLayout();
        }
        Intent intent = new Intent(mActivity,
                PhotoMutiSelectActivity.class);
        mActivity.startActivityForResult(intent,
                EditorConst.MediaAction.PICK_PICTURE.requestCode());
    }

    @Override
    public void showSelectEmoj(int id) {
        layoutEmojiManager.setOnEmojiClick();
    }

    @Override
    public void showBoardKey(int id) {
        layoutManager.setOnBoardClick();
    }

    private void registerToolbar(HorizontalYJToolbar horizontalYJToolbar) {
        horizontalYJToolbar.setToolbarListener(this);
    }

    /**
     * Uses the current theme names, so it should run after initLoadTemplate has set them.
     */
    public void setTemplateLayout(View layout_template) {
        templateSelectLayout = new TemplateSelectLayoutManager.Builder(
                mActivity, true).setBaseThemeName(mBaseThemeName)
                .setTemplateName(mThemeName).setTemplateLayout(layout_template)
                .setSystemThemeValue(layoutManager.mSysCurrentTheme).build();
        templateSelectLayout.initTemplateFragment();

        //为了模板在调用getHTML便获取dom之前切换模板的信息
        templateSelectLayout.ChangeTemplateListener(new TemplateSelectLayoutManager.ChangeTemplateListener() {
            @Override
            public void changeTemplate(String name) {

            }

            @Override
            public void changeTemplate(String baseTheme, String themeName) {
                if (baseTheme != null) {
                    mBaseThemeName = baseTheme;
                }
                if (themeName != null) {
                    mThemeName = themeName;
                }
                getHTMLAndroid();
            }
        });
    }

    /**
     * Returns true when the result was handled. The RESULT_OK branches, the multi-pick branches,
     * request 1121 and result code 0 all return true; a gallery URI or path that cannot be
     * resolved returns false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isOK = false;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK
                    && null != data) {
                Uri selectedImage = data.getData();
                if (selectedImage == null) {
                    return false;
                }
                // Resolves the gallery URI to a file path through the media DATA column; with no
                // cursor it falls back to the URI's own path.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor c = mActivity.getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                String picturePath;
                if (c == null) {
                    picturePath = selectedImage.getPath();
                } else {
                    int columnIndex = c.getColumnIndex(filePathColumn[0]);
                    picturePath = c.moveToFirst() && columnIndex >= 0 ? c.getString(columnIndex) : null;
                }
                if (picturePath == null) {
                    if (c != null) {
                        c.close();
                    }
                    return false;
                }
                long copyPicTime = System.currentTimeMillis();
                // The picked image is copied into the app file directory under a millisecond-based
                // ".png" name, so cropping works on a private copy.
                String copyPicSrc = GlobalFileAccessor.getInstance().fileDir + File.separator + copyPicTime + ".png";
                File copy_pic = new File(copyPicSrc);
                if (!copy_pic.exists()) {
                    try {
                        copy_pic.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                FileUtils.fileChannelCopy(new File(picturePath), copy_pic);
                if (c != null) {
                    c.close();
                }
                // Crops at the coordinates stored by the last selectPic call.
                htmlManager.cropPic(mActivity, copyPicSrc, mX, mY, "cut");
            } else if (requestCode == 10013
                    && data != null) {
                // Request 10013 returns a cropped destination path, which is inserted as a new
                // picture.
                String newPath = data
                        .getStringExtra("image-dest-file");
                htmlManager.addPic(newPath);
            } else if (requestCode == 1003
                    && data != null) {
                // 更换组件上的图片
                String oldPath = data
                        .getStringExtra("image-source-file");
                String newPath = data
                        .getStringExtra("image-dest-file");
                // Both paths get the file scheme so the page can match the image source it shows
                // and swap it.
                oldPath = "file://" + oldPath;
                newPath = "file://" + newPath;
                diary_view.loadUrl("javascript:zss_editor.img_tool_reload('"
                        + oldPath + "','" + newPath + "')");
            }
            isOK = true;
        } else {
            // Result code 10014 reopens the gallery and then calls copyExit.
            if (resultCode == 10014) {
                selectImage();
                htmlManager.copyExit();
            }
            if (requestCode == EditorConst.MediaAction.PICK_MORE_PICTURE
                    .requestCode() && data != null) {
                // Multi-pick results are read outside the RESULT_OK branch; the images are
                // processed on a new cached thread pool and the joined paths go to addMorePic.
                final ArrayList<ImageItem> images = (ArrayList<ImageItem>) data
                        .getSerializableExtra("extra_result_items");
                if (mediaList != null) {
                    mediaList.clear();
                    if (images != null) {
                        final MyAsyncTask myAsyncTask = new MyAsyncTask(mActivity);
                        final ArrayList<ImageItem> finalImages = images;
                        myAsyncTask.executeOnExecutor(
                                Executors.newCachedThreadPool(),
                                finalImages);
                        myAsyncTask
                                .setListener(new MyAsyncTask.PostExecuteListener() {

                                    @Override
                                    public void postExecuteExe(
                                            String paths) {
                                        htmlManager.addMorePic(
                                                paths);
                                    }
                                });
                    }
                    // Returns true even when no image list was attached.
                    return true;
                }
            } else if (resultCode == 1004 && data != null
                    && requestCode == EditorConst.MediaAction.PICK_PICTURE
                    .requestCode()) {
                // With result code 1004, the PICK_PICTURE images are copied on the calling thread
                // before their paths are added.
                final ArrayList<ImageItem> images = (ArrayList<ImageItem>) data
                        .getSerializableExtra("extra_result_items");
                if (mediaList != null) {
                    mediaList.clear();
                    mediaList = EditorUtils.getImagePathListAndCopyFile(mActivity, images);
                    htmlManager.addMediaList(mediaList);
                    return true;
                }
            }
            // Request 1121 carries new theme names; the selector is refreshed and the page HTML is
            // requested so the content moves into the new template.
            if (requestCode == 1121 && data != null) {
                String baseTheme = data.getStringExtra("mBaseTheme");
                String themeName = data.getStringExtra("mThemeName");
                if (baseTheme != null) {
                    mBaseThemeName = baseTheme;
                }
                if (themeName != null) {
                    mThemeName = themeName;
                }
                templateSelectLayout.setSomeSetName(mBaseThemeName, mThemeName);
                templateSelectLayout.initTemplateFragment();
                getHTMLAndroid();
                isOK = true;
            } else if (resultCode == 0) {
                htmlManager.copyExit();
                isOK = true;
            }
        }
        return isOK;
    }

    public void setTime(long time) {
        // Negative times are ignored, leaving both mCreateTime and the page date unchanged.
        if (time >= 0) {
            mCreateTime = time;
            diary_view.loadUrl("javascript:cj_editor.setDate(" + time + ")");
        }
    }
}
