/*
 * Shows one stored item, picked by position from a list of ids, inside a DiaryViewer web view and
 * connects the page's JavaScript to native behaviour. onViewCreated looks the item up and posts an
 * init message. processMainHandleMessage then installs a touch listener, starts loading a theme, a
 * note template or a collection page through WebViewLoadHelper, and registers the JavaScript
 * bridge objects. Asynchronous template recovery and mark lookups report back by posting further
 * message codes to the same handler, and the load-finish listener pushes the content into the
 * page. Bridge objects save edited HTML, play audio through one shared MediaPlayer, open pictures
 * and marks, and toggle the host's bars through TopBottomHiddenListener.
 */
package com.weldario.app.note.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.MarkViewActivity;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.app.note.activity.WebCollectEditorActivity;
import com.weldario.app.note.view.BtPopWindowLikeNum;
import com.weldario.app.note.view.MarkSupport;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.app.unit.view.DiaryViewer;
import com.weldario.app.unit.view.zoomimage.ImagPagerUtil;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.FavoriteInfo;
import com.weldario.mark.model.entity.MarkDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.FavoriteManager;
import com.weldario.mark.model.manager.MarkDataManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.TemplateManager;
import com.weldario.webeditor.compoment.WebViewLoadHelper;

import java.io.File;
import java.util.ArrayList;

public class NoteViewFragment extends BaseFragment {
    public static final String TAG = "NoteViewFragment";
    public static final String ARG_PAGE = "page";
    public static final String ARG_POSITION = "position";
    public static final String ARG_LIST_ID = "ids";
    /**
     * Message codes passed to sendMainHandlerMessage and dispatched in processMainHandleMessage.
     * Asynchronous callbacks and JavaScript bridge calls post these codes instead of touching the
     * view directly.
     */
    private static final int THEME_INIT_OK = 10002;
    private static final int NOTE_INIT_OK = 10003;
    private static final int LOAD_FAIL = 10004;
    private static final int LOAD_SUCCESS = 10005;
    private static final int OPEN_COLLECTION_ORIGINAL_URL = 10006;
    private static final int BIGPIC_VIEW = 10007;
    private static final int LOAD_THEME_FAIL = 10008;
    private static final int LOAD_THEME_SUCCESS = 10009;
    private static final int GET_ALL_COMMENT_ID = 10010;
    private static final int GET_MARKINFO_BY_KEY = 10011;
    private static final int SHOW_MENU = 10012;
    private static final int HIDE_MENU = 10013;
    private static final int GET_MARKINFO_BY_KEY_GO_TO_BROWER = 10014;
    private static final int GET_MARKINFO_BY_KEY_GO_TO_EDITOR = 10015;
    /**
     * Fallback template names: the first is used when a note's template cannot be recovered or its
     * index.html is missing, the second when the note has no template name, and the third for
     * every collection page.
     */
    private String firstTemplateName = "TheWhite";
    private String secondTemplateName = "TheOne";
    private String collectionTemplateName = "TheFavorite";
    private NoteViewFragmentActivity mActivity;
    private int mPosition;
    /**
     * Public so the activity can reach it; loadFinish also stores it in
     * NoteViewFragmentActivity.viewMap under the item's dataId.
     */
    public DiaryViewer mContainer;// 文章展示区
    private BaseDataInfo dataInfo;
    /**
     * Rebuilt on every LookBigPic call and read by the BIGPIC_VIEW case, which shows the pager
     * starting at the posted index.
     */
    private ArrayList<String> picList;//存放内容中的大图
    /**
     * Created in onCreate, reused by every PlayAudio call, paused in onPause and onDestroyView,
     * and released and nulled in onDestroy.
     */
    private MediaPlayer mediaPlayer;//多媒体播放器

    private WebViewLoadHelper webViewLoadHelper;

    private TopBottomHiddenListener topBottomHiddenListener;

    private BtPopWindowLikeNum mPopWindow;
    private MarkSupport markSupport;

    /**
     * When true while a collection page resumes, onResume reloads the mark ids and clears the
     * flag; since it is static, the first such page to resume consumes it for all instances.
     */
    public static boolean should_async_save_favorite = false;

    private ArrayList<String> ids;

    public String mBaseTheme;
    public String mTemplateName;
    /**
     * Set in onViewCreated when the note's ntype is non-empty and not "note". It selects the theme
     * path (cj_editor, two extra bridges) over the template path (zss_editor).
     */
    private boolean isTheme = false;
    /**
     * Touch tracking for MyOnTouch: sy is the Y of the previous event, used for per-move deltas;
     * starty and startTime record the ACTION_DOWN position and time for tap detection.
     */
    private int sy = -1;
    private int starty = -1;
    private long startTime, endTime;
    /**
     * Set after the original URL is opened, so the next onResume reposts NOTE_INIT_OK to rebuild
     * the page and then resets the flag.
     */
    private boolean isResume = false;

    /**
     * 创建fragment
     *
     * @param position
     */
    public static Fragment create(int position, ArrayList<String> dataInfoIds) {
        // The position indexes into the id list; onCreate reads both values back. For example,
        // create(2, ids) shows ids.get(2).
        NoteViewFragment fragment = new NoteViewFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putStringArrayList(ARG_LIST_ID, dataInfoIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Removes any entry under the fixed fragments key from the outgoing bundle; nothing else
        // is written here.
        if (outState != null) {
            String FRAGMENTS_TAG = "Android:support:fragments";
            outState.remove(FRAGMENTS_TAG);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaPlayer = new MediaPlayer();
        // Arguments must come from create(); without them getArguments() returns null and these
        // reads fail.
        mPosition = getArguments().getInt(ARG_POSITION);
        ids = getArguments().getStringArrayList(ARG_LIST_ID);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.fargment_note_view, container, false);

        mContainer = (DiaryViewer) rootView.findViewById(R.id.diary_view_container);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getUserVisibleHint()) {
        }

        // mPosition must be a valid index into ids. The lookup may yield null; NOTE_INIT_OK is
        // still posted, but its handler does nothing when dataInfo is null.
        dataInfo = DataManager.getDataInfoById(ids.get(mPosition));

        mActivity = (NoteViewFragmentActivity) getActivity();
        // The helper is bound to this activity and container and performs every page load in
        // initloadUrl, addCollections and addNewTemplate.
        webViewLoadHelper = new WebViewLoadHelper(mActivity, mContainer);
        // Only category "1001" items are cast to NoteDataInfo here to inspect ntype; any other
        // category, or a missing item, goes straight to the template path.
        if (dataInfo != null && dataInfo.dataCategory.equals("1001")) {
            long startTime = System.currentTimeMillis();
            NoteDataInfo mNoteDataInfo = (NoteDataInfo) dataInfo;
            long time = System.currentTimeMillis() - startTime;
            CommLog.e(TAG, "获取所用时间:" + time);
            // A null, empty or "note" ntype means a plain note; any other value, such as
            // "DiaryTheme", routes to the theme path.
            if (mNoteDataInfo.ntype != null && !mNoteDataInfo.ntype.isEmpty() && !mNoteDataInfo.ntype.equals("note")) {
                isTheme = true;
                sendMainHandlerMessage(THEME_INIT_OK, 0);
            } else {
                sendMainHandlerMessage(NOTE_INIT_OK, 0);
            }
        } else {
            sendMainHandlerMessage(NOTE_INIT_OK, 0);
        }
    }

    //写js交互
    private void initAudioListener() {
        //加载模版后获取字数统计信息并返回给程序
        mContainer.addJavascriptInterface(new CountPageData(), "GetHtmlPageData");
        //点击屏幕事件回调
        mContainer.addJavascriptInterface(new ClickScreen(), "ClickScreen");
        //播放音频
        mContainer.addJavascriptInterface(new PlayAudio(), "playAudio");
        //查看大图
        mContainer.addJavascriptInterface(new LookBigPic(), "LookBigPic");
        //停止播放音频
        mContainer.addJavascriptInterface(new StopAudio(), "stopAudio");
        //获取批注内容
        mContainer.addJavascriptInterface(new MarkComment(), "MarkComment");
        //获取html内容
        mContainer.addJavascriptInterface(new GetHtml(), "GetHtml");
        //点击编辑的时候立刻保存
        mContainer.addJavascriptInterface(new AsyncSaveCollect(), "AsyncSaveCollect");

        // Both mark bridges resolve a mark id through getMarkDataInfoByKey. The first posts
        // GET_MARKINFO_BY_KEY so the mark is shown inside the page; the second posts
        // GET_MARKINFO_BY_KEY_GO_TO_BROWER to open MarkViewActivity.
        mContainer.addJavascriptInterface(new GetMarkDataInfoBy(), "GetMarkDataInfoBy");
        mContainer.addJavascriptInterface(new ClickMarkDataInfoByKey(), "ClickMarkDataInfoByKey");

        // Only theme pages get the two bridges that write edited theme content back through
        // NoteManager.
        if (isTheme) {
            mContainer.addJavascriptInterface(new AsynchronousSave(), "AsynchronousSave");
            mContainer.addJavascriptInterface(new GetHtmlJson(), "getHtmlJson");
        }
        // When a clip ends, the page script is told to leave its playing state. Otherwise it would
        // keep showing audio as running.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mContainer.loadUrl("javascript:zss_editor.stopvideo()");
            }
        });
        // Runs after DiaryViewer reports the page loaded, so the JavaScript calls below reach an
        // initialised editor script.
        mContainer.setLoadFinishListener(new DiaryViewer.LoadFinishListener() {

            @Override
            public void loadFinish() {
                // Collection pages ask for their mark ids; GET_ALL_COMMENT_ID later passes them to
                // the page's init_data.
                if (dataInfo.dataCategory.equals("1006")) {                               //收藏
                    getAllIds();
                } else {
                    if (isTheme) {
                        // The content is spliced between single quotes in a javascript: URL, so it
                        // is formatted through CommUtils first rather than inserted raw.
                        String html = CommUtils.formatThemeHtml(dataInfo.dataContent);
                        mContainer.loadUrl("javascript:cj_editor.init('" + html + "','android')");
                        mContainer.loadUrl("javascript:zss_editor.setFontFaMily('" + ((NoteDataInfo) dataInfo).fontName + "')");
                        mContainer.loadUrl("javascript:cj_editor.countAll()");
                        setTime(((NoteDataInfo) dataInfo).createTime);
                    } else {
                        String html = CommUtils.formatHtml(dataInfo.dataContent);
                        // Non-theme items that are not NoteDataInfo get no content injected here
                        // but are still registered in viewMap below.
                        if (dataInfo instanceof NoteDataInfo) {
                            mContainer.loadUrl("javascript:zss_editor.setHTML('" + html + "')");
                            mContainer.loadUrl("javascript:zss_editor.setFontFaMily('" + ((NoteDataInfo) dataInfo).fontName + "')");
                            mContainer.loadUrl("javascript:zss_editor.countAll()");
                        }

                    }
                    // Collection pages are not registered in this map.
                    NoteViewFragmentActivity.viewMap.put(dataInfo.dataId, mContainer);
                }

                // The host is told the load finished on both the collection and the note path.
                if (topBottomHiddenListener != null) {
                    topBottomHiddenListener.loadFinish();
                }
            }
        });
    }

    /**
     * The value is written as a numeric literal, e.g. 1500 produces
     * javascript:cj_editor.setDate(1500).
     */
    public void setTime(long time) {
        mContainer.loadUrl("javascript:cj_editor.setDate(" + time + ")");
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            // Theme pages get MyOnTouch(false), which skips the tap check on ACTION_UP. Swipes
            // still show or hide the bars.
            case THEME_INIT_OK:
                if (dataInfo != null) {
                    mContainer.setOnTouchListener(new MyOnTouch(false));
                    initTheme(((NoteDataInfo) dataInfo).ntype, ((NoteDataInfo) dataInfo).templateName);
                    initAudioListener();
                }
                break;

            // Also reposted from onResume after the original URL was opened, which repeats the
            // whole load.
            case NOTE_INIT_OK:
                if (dataInfo != null) {
                    mContainer.setOnTouchListener(new MyOnTouch(true));
                    initTemplate();
                    initAudioListener();
                }
                break;
            // Template recovery failed: the user is told the template is missing and the first
            // fallback template is loaded.
            case LOAD_FAIL:
                ToastUtil.makeText(mActivity, mActivity.getResources().getString(R.string.template_no_exists));
                addNewTemplate(firstTemplateName);
                break;
            case LOAD_SUCCESS:
                // Recovery success is double-checked against the file on disk. For a templateName
                // "X", the path is TEMPLATE_PATH/X/index.html; if it is absent, the fallback is
                // used as in LOAD_FAIL.
                File indexFile = new File(ResourceManager.TEMPLATE_PATH + File.separator + ((NoteDataInfo) dataInfo).templateName + File.separator + "index.html");
                if (indexFile.exists()) {
                    addNewTemplate(((NoteDataInfo) dataInfo).templateName);
                } else {
                    ToastUtil.makeText(mActivity, mActivity.getResources().getString(R.string.template_no_exists));
                    addNewTemplate(firstTemplateName);
                }
                break;
            //打开原文
            case OPEN_COLLECTION_ORIGINAL_URL:
                // isResume makes the next onResume rebuild this page once the browser activity
                // returns.
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("dataUrl", ((FavoriteInfo) dataInfo).url);
                mActivity.startActivity(intent);
                isResume = true;
                break;
            //点击查看大图
            case BIGPIC_VIEW:
                // msg.obj is the boxed index from LookBigPic, which is -1 when the tapped source
                // is not in picList.
                int pos = (int) msg.obj;
                new ImagPagerUtil(mActivity, picList, pos).show();
                break;
            case LOAD_THEME_FAIL:
                // The toast differs by connectivity, since recovering a theme template needs the
                // network.
                if (CommUtils.hasInternet()) {
                    CommUtils.showToast(mActivity.getResources().getString(R.string.template_no_exists));
                } else {
                    CommUtils.showToast(mActivity.getResources().getString(R.string.template_recover_need_net));
                }
                // Only the two known theme types have a default template to fall back to; any
                // other ntype closes the activity.
                if (((NoteDataInfo) dataInfo).ntype.equals("DiaryTheme")) {
                    initDefaultThemeNew("DiaryTheme", "DiaryOne");
                } else if (((NoteDataInfo) dataInfo).ntype.equals("PictureStoryTheme")) {
                    initDefaultThemeNew("PictureStoryTheme", "PictureStoryOne");
                } else {
                    mActivity.finish();
                }
                break;
            case LOAD_THEME_SUCCESS:
                // Recovery succeeded, so the page loads with the names stored earlier by initTheme
                // through initJsPath.
                initloadUrl();
                break;
            case GET_ALL_COMMENT_ID: {
                // A local variable that shadows the ids field; it holds the string getAllIds
                // received, passed unchanged into init_data.
                String ids = (String) msg.obj;
                mContainer.loadUrl("javascript:init_data('android','" + ids + "')");
                break;
            }

            case GET_MARKINFO_BY_KEY: {
                MarkDataInfo markDataInfo = (MarkDataInfo) msg.obj;
                // A null result means no mark exists for the key, and nothing is shown.
                if (markDataInfo != null) {
                    String key = markDataInfo.originalId;
                    String comment = CommUtils.formatThemeHtml(markDataInfo.dataContent);
                    mContainer.loadUrl("javascript:showMarkView('" + key + "','" + comment + "')");
                }
                break;
            }
            case SHOW_MENU:
                // The mark menu exists only on collection pages; markSupport is created in
                // initCollectPopuMenu.
                markSupport.show2();
                break;
            case HIDE_MENU:
                markSupport.hidePopuWindow();
                break;
            case GET_MARKINFO_BY_KEY_GO_TO_BROWER: {
                // Opens the read-only mark view with the looked-up mark, which may be null if none
                // was found.
                MarkDataInfo info = (MarkDataInfo) msg.obj;
                Intent edit = new Intent(mActivity, MarkViewActivity.class);
                edit.putExtra("markinfo", info);
                startActivity(edit);
                break;
            }
            case GET_MARKINFO_BY_KEY_GO_TO_EDITOR: {
                // A null mark means the selected id has no stored comment yet. The page is then
                // called back as for a new comment, and the unused intent is dropped. Otherwise
                // the editor opens on the existing mark with isNew false.
                MarkDataInfo markInfo = (MarkDataInfo) msg.obj;
                Intent intentEdit = new Intent(mActivity, WebCollectEditorActivity.class);
                if (markInfo == null) {
                    String jsonString = markSupport.getResultJson("comment");
                    loadJsForMenuClick(jsonString);
                } else {
                    intentEdit.putExtra("isNew", false);
                    intentEdit.putExtra("markinfo", markInfo);
                    mActivity.startActivity(intentEdit);
                }
                break;
            }
            default:
                break;
        }
    }

    private void initTheme(String ntype, String templateName) {
        // Names are stored before recovery starts, because the success path loads with whatever
        // initJsPath recorded, while the failure path overwrites them with defaults.
        initJsPath(ntype, templateName);
        TemplateManager.tryToRecoverThemeTemplate(ntype, templateName, new ICallBack() {


            @Override
            public void onSuccess(Object... msg) {
                sendMainHandlerMessage(LOAD_THEME_SUCCESS, 0);
            }

            @Override
            public void onFailed(Object... msg) {
                sendMainHandlerMessage(LOAD_THEME_FAIL, 0);
            }
        });
    }

    private void initDefaultThemeNew(String ntype, String templateName) {
        // Skips recovery and loads a built-in default immediately; used only from LOAD_THEME_FAIL.
        initJsPath(ntype, templateName);
        initloadUrl();
    }

    //填充js路径
    private void initJsPath(String ntype, String templateName) {
        // Public fields read later by initloadUrl when the theme document is loaded.
        mBaseTheme = ntype;
        mTemplateName = templateName;
    }

    //读取本地路径主题
    private void initloadUrl() {
        // Assumes dataInfo is a NoteDataInfo; this is reached only on theme paths, which are
        // chosen for NoteDataInfo items.
        webViewLoadHelper.loadLookThemeDoc((NoteDataInfo) dataInfo, mBaseTheme, mTemplateName, false);
    }

    public void setTopBottomHiddenListener(TopBottomHiddenListener topBottomHiddenListener) {
        this.topBottomHiddenListener = topBottomHiddenListener;
    }

    private void initTemplate() {
        // Collection pages build the mark popup before loading, so markSupport exists by the time
        // touches and menu callbacks arrive.
        if (dataInfo.dataCategory.equals("1006")) {
            initCollectPopuMenu();
            addCollections(collectionTemplateName);
        } else {
            addTemplate();
        }
    }

    private void getMarkDataInfoByKey(String key, final int tag) {
        // The tag picks which handler case receives the result; msg[0] is the MarkDataInfo, or
        // null, posted as msg.obj.
        MarkDataManager.asyncGetMarkDataInfoByMarkId(new ICallBackManager() {
            @Override
            public void onSuccess(Object... msg) {
                sendMainHandlerMessage(tag, msg[0]);
            }
        }, key);
    }

    private void getCollectHtml() {
        // Called from bridge methods, which WebView runs off the UI thread; loadUrl must be called
        // on the UI thread, hence the hop.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mContainer.loadUrl("javascript:getHTML()");
            }
        });
    }

    /**
     * 初始化收藏内容的批注弹窗
     */
    private void initCollectPopuMenu() {
        // The popup, MarkSupport and the item listener are created together;
        // OnMarkItemClickListener relies on both mPopWindow and markSupport being set.
        mPopWindow = new BtPopWindowLikeNum(mActivity);
        markSupport = new MarkSupport(mContainer, mPopWindow, mActivity);
        mPopWindow.setOnClickItemListener(new OnMarkItemClickListener());//设置弹窗监听（即角标的单机监听）
    }

    private void loadJsForMenuClick(final String jsonString) {
        // The popup is hidden first so it is not left over the text the page is about to update.
        markSupport.hidePopuWindow();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mContainer.loadUrl("javascript:callbackClick('" + jsonString + "')");
            }
        });
    }

    private void addTemplate() {
        // The title is placed with the activity's top bar height, converted to a string for
        // DiaryViewer.
        String height = mActivity.noteViewFragmentInitAnimator.topHeight + "";
        mContainer.setDiaryTitle(dataInfo.dataTitle, "0", height);

        // A note with no template name goes straight to the second fallback; otherwise recovery
        // runs and answers with LOAD_SUCCESS or LOAD_FAIL.
        if (((NoteDataInfo) dataInfo).templateName != null && !((NoteDataInfo) dataInfo).templateName.isEmpty()) {
            TemplateManager.tryToRecoverNoteTemplate(((NoteDataInfo) dataInfo).templateName, new ICallBack() {
                @Override
                public void onSuccess(Object... msg) {
                    sendMainHandlerMessage(LOAD_SUCCESS, null);
                }

                @Override
                public void onFailed(Object... msg) {
                    sendMainHandlerMessage(LOAD_FAIL, null);
                }
            });
        } else {
            addNewTemplate(secondTemplateName);
        }
    }

    /**
     * 添加收藏内容
     *
     * @param template
     */
    private void addCollections(String template) {
        // Stored in mTemplateName like the other load paths, so the field always names the
        // template last requested.
        mTemplateName = template;
        webViewLoadHelper.loadLookCollectDoc((FavoriteInfo) dataInfo, mTemplateName);
        // JSInterface is registered only for collections and exposes openOriginalUrl.
        mContainer.addJavascriptInterface(new CollJSInterface(), "JSInterface");
    }

    private void addNewTemplate(String templateName) {
        // Shared by the fallback, the missing-index and the no-template cases; dataInfo must be a
        // NoteDataInfo.
        mTemplateName = templateName;
        webViewLoadHelper.loadLookNoteTemplateDoc((NoteDataInfo) dataInfo, mTemplateName, false);
    }

    @Override
    public void onSelected() {
        CommLog.e(TAG, "加载:第" + mPosition + "页");

    }

    @Override
    public void onResume() {
        super.onResume();
        // Flipping the flag makes the rebuild happen once per return from the original URL.
        if (isResume) {
            sendMainHandlerMessage(NOTE_INIT_OK, 0);
            isResume = !isResume;
        }
        // The static flag is cleared after the reload so a later resume does not repeat it.
        if (dataInfo != null && dataInfo.dataCategory.equals("1006") && should_async_save_favorite) {
            getAllIds();
            should_async_save_favorite = false;
        }
    }

    private void getAllIds() {
        // The result arrives asynchronously and is handed to the handler as GET_ALL_COMMENT_ID,
        // where it reaches the page.
        MarkDataManager.asyncGetMarkIdByContentId(new ICallBackManager() {
            @Override
            public void onSuccess(Object... msg) {
                sendMainHandlerMessage(GET_ALL_COMMENT_ID, msg[0]);
            }
        }, dataInfo.dataId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The web view is torn down first; the popup and player steps follow inside a try, so a
        // failure there does not abort view destruction.
        clearWebview();
        try {
            if (markSupport != null) {
                markSupport.hidePopuWindow();
            }
            if (mediaPlayer != null && mediaPlayer.isPlaying())
                mediaPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the player makes the null checks in onPause and onDestroyView skip it
        // afterwards.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused, not stopped, when the fragment leaves the foreground.
        try {
            // 判断是否在播放音频
            if (mediaPlayer != null && mediaPlayer.isPlaying())
                mediaPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearWebview() {
        // Child views are removed before destroy(). Any exception is ignored, so calling this
        // twice does not throw.
        try {
            if (mContainer != null) {
                mContainer.removeAllViews();
                mContainer.destroy();
            }
        } catch (Exception e) {

        }
    }

    // //////////js交互回调////////////////////////////

    // 收藏跳转原始链接
    public class CollJSInterface {
        /**
         * Registered under the name JSInterface by addCollections; the page calls openOriginalUrl
         * to post OPEN_COLLECTION_ORIGINAL_URL.
         */
        CollJSInterface() {
        }

        @JavascriptInterface
        public void openOriginalUrl() {
            sendMainHandlerMessage(OPEN_COLLECTION_ORIGINAL_URL, null);
        }
    }


    class ClickScreen {
        /**
         * A tap reported by the page toggles the bars according to the activity's static
         * isShowTopAndBottom flag, on the UI thread.
         */
        @JavascriptInterface
        public void clickScreen() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!NoteViewFragmentActivity.isShowTopAndBottom) {
                        if (topBottomHiddenListener != null) {
                            topBottomHiddenListener.showTop();
                        }
                    } else {
                        if (topBottomHiddenListener != null) {
                            topBottomHiddenListener.hidden();
                        }
                    }
                }
            });
        }
    }

    // 查看大图
    class LookBigPic {
        @JavascriptInterface
        public void lookBigPic(String src, String list) {
            String[] paths = list.split(",");
            if (picList == null) {
                picList = new ArrayList<String>();
            }
            picList.clear();
            for (String path : paths) {
                if (!path.isEmpty()) {
                    if (path.startsWith("images")) {
                        path = "file://" + ResourceManager.THEME_PATH + File.separator + ((NoteDataInfo) dataInfo).ntype + File.separator + ((NoteDataInfo) dataInfo).templateName + File.separator + path;
                    }
                    picList.add(path);
                }
            }

            // src gets the same rewrite so indexOf can match it against the rewritten list; a miss
            // gives -1.
            if (src.startsWith("images")) {
                src = "file://" + ResourceManager.THEME_PATH + File.separator + ((NoteDataInfo) dataInfo).ntype + File.separator + ((NoteDataInfo) dataInfo).templateName + File.separator + src;
            }

            /*记录当前大图的索引*/
            int position = picList.indexOf(src);

            sendMainHandlerMessage(BIGPIC_VIEW, position);
        }
    }

    class AsynchronousSave {
        @JavascriptInterface
        public void asynchronousSave(String delay) {
            CommLog.e("主题", "延时保存");
            // Only the exact argument "delay" triggers a save: the application is flagged to
            // reload lists and the page is asked for its HTML, which comes back through
            // getHtmlJson.
            if ("delay".equals(delay)) {
                YinjiApplication.should_load_note_again = true;
                YinjiApplication.should_load_short_cut_again = true;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mContainer.loadUrl("javascript:cj_editor.getHTML()");
                    }
                });
            }
        }
    }

    class StopAudio {

        @JavascriptInterface
        public void stopAudio() {
            CommLog.e("aaa", "停止播放");
            try {
                // Pausing an idle or released player throws; the exception is caught and printed.
                mediaPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class PlayAudio {

        @JavascriptInterface
        public void playAudio(String src) {
            CommLog.e("aaa", "开始播放");
            String s = src.replace("file://", "");
            try {
                // reset() returns the player to its idle state, which setDataSource requires when
                // it already holds a previous clip. prepare() is synchronous and runs on the
                // bridge thread.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(s);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class GetHtml {
        @JavascriptInterface
        public void getHtml(String html) {
            //收藏
            if (dataInfo instanceof FavoriteInfo) {
                dataInfo.dataContent = html;
                FavoriteManager.editFavoriteDelay((FavoriteInfo) dataInfo);
            }
        }
    }

    //收藏的批注按钮事件
    class MarkComment {
        @JavascriptInterface
        public void markComment(String markId, String selectText) {
            // The page's current HTML is requested first so edits are saved, then the comment
            // editor opens as a new mark anchored at markId with the selected text.
            getCollectHtml();
            Intent intent = new Intent(mActivity, WebCollectEditorActivity.class);
            intent.putExtra("isNew", true);
            intent.putExtra("originalId", markId);
            intent.putExtra("selectText", selectText);
            intent.putExtra("datainfo", dataInfo);
            mActivity.startActivity(intent);

        }
    }

    class AsyncSaveCollect {
        @JavascriptInterface
        public void asyncSaveCollect() {
            // Reuses getCollectHtml so edits are saved as soon as the page asks.
            getCollectHtml();
        }
    }

    class GetMarkDataInfoBy {
        @JavascriptInterface
        public void getMarkDataInfoBy(String markId) {
            // The result is shown inline through the GET_MARKINFO_BY_KEY case.
            getMarkDataInfoByKey(markId, GET_MARKINFO_BY_KEY);
        }
    }

    class ClickMarkDataInfoByKey {
        @JavascriptInterface
        public void clickMarkDataInfoByKey(String markId) {
            // The result opens MarkViewActivity through GET_MARKINFO_BY_KEY_GO_TO_BROWER.
            getMarkDataInfoByKey(markId, GET_MARKINFO_BY_KEY_GO_TO_BROWER);
        }
    }

    /**
     * isOldDiary is true for note and collection pages (NOTE_INIT_OK) and false for theme pages.
     * Only when true does ACTION_UP check for a tap.
     */
    private class MyOnTouch implements View.OnTouchListener {
        private boolean isOldDiary = false;

        MyOnTouch(boolean isOldDiary) {
            this.isOldDiary = isOldDiary;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A touch on a collection page with the mark menu open hides the menu at once.
                    sy = (int) event.getY();
                    starty = (int) event.getY();
                    startTime = System.currentTimeMillis();
                    if (markSupport != null && markSupport.isShowMenu) {
                        sendMainHandlerMessage(HIDE_MENU, 0);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int y = (int) event.getY();
                    // Deltas use the previous event, not the start. With sy 300, a move to 325
                    // (+25) shows the bars and a move to 270 (-30) hides them; since sy updates
                    // each time, slow drags under 20 px per event do nothing.
                    if ((y - sy) > 20) {
                        if (topBottomHiddenListener != null && !NoteViewFragmentActivity.isShowTopAndBottom) {
                            topBottomHiddenListener.showTop();
                        }
                    } else if ((y - sy) < -20) {
                        if (topBottomHiddenListener != null && NoteViewFragmentActivity.isShowTopAndBottom) {
                            topBottomHiddenListener.hidden();
                        }
                    }
                    sy = y;
                    break;
                case MotionEvent.ACTION_UP:
                    if (isOldDiary) {
                        int mUpY = (int) event.getY();
                        endTime = System.currentTimeMillis();
                        // A tap is under 140 ms with under 10 px vertical travel, e.g. down at y
                        // 500 and up at y 505 after 100 ms. A tap clears the menu flag and toggles
                        // the bars; a longer press with the menu flagged reopens the menu.
                        if (endTime - startTime < 140 && Math.abs(starty - mUpY) < 10) {
                            if (markSupport != null && markSupport.isShowMenu) {
                                markSupport.isShowMenu = false;
                            }
                            CommLog.e("aaa", "点击了");
                            if (!NoteViewFragmentActivity.isShowTopAndBottom) {
                                if (topBottomHiddenListener != null) {
                                    topBottomHiddenListener.showTop();
                                }
                            } else {
                                if (topBottomHiddenListener != null) {
                                    topBottomHiddenListener.hidden();
                                }
                            }
                        } else if (markSupport != null && markSupport.isShowMenu) {
                            CommLog.e("aaa", "滑动放开了");
                            sendMainHandlerMessage(SHOW_MENU, 0);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the event to the WebView, so scrolling and the page's own
            // handlers still work.
            return false;
        }
    }

    class OnMarkItemClickListener implements BtPopWindowLikeNum.OnClickItemListener {
        @Override
        public void markText() {
            // If the popup reports that lit text exists, a new comment is sent to the page.
            // Otherwise the selected mark id is looked up, and GET_MARKINFO_BY_KEY_GO_TO_EDITOR
            // opens the editor or falls back to the same page callback when no mark is stored.
            if (mPopWindow.getLightTextIsExit()) {
                String jsonString = markSupport.getResultJson("comment");
                loadJsForMenuClick(jsonString);
            } else {
                markSupport.hidePopuWindow();
                String id = markSupport.getmJsonStringId();
                if (id != null && !id.isEmpty()) {
                    getMarkDataInfoByKey(id, GET_MARKINFO_BY_KEY_GO_TO_EDITOR);
                }
            }
        }

        @Override
        public void lightText() {
            // Both highlight actions send the same "highlight" action JSON; the page decides
            // whether it adds or removes the highlight.
            String jsonString = markSupport.getResultJson("highlight");
            loadJsForMenuClick(jsonString);
        }

        @Override
        public void noLightText() {
            String jsonString = markSupport.getResultJson("highlight");
            loadJsForMenuClick(jsonString);
        }
    }

    class CountPageData {
        @JavascriptInterface
        public void countAllData(String data) {
            // data must hold at least three comma-separated values, e.g. "120,3,2"; fewer would
            // throw on indexing. The formatted text is stored in textCountMap under this item's
            // dataId.
            String[] dataCount = data.split(",");
            /**生成字数统计显示文本*/
            String display = mActivity.getResources().
                    getString(R.string.note_text_count, dataCount[0], dataCount[1], dataCount[2]);
            NoteViewFragmentActivity.textCountMap.put(dataInfo.dataId, display);
        }
    }

    class GetHtmlJson {
        @JavascriptInterface
        public void getHtmlJson(String data) {
            //保存主题
            dataInfo.dataContent = data;
            // The JSON text from the page replaces dataContent and is saved with a delay through
            // NoteManager; registered for theme pages only.
            NoteManager.editNoteDataDelay((NoteDataInfo) dataInfo);
        }
    }

    /**
     * Implemented by the host: showTop and hidden are called for taps and swipes depending on
     * isShowTopAndBottom, and loadFinish after each page load.
     */
    public interface TopBottomHiddenListener {

        public void showTop();

        public void hidden();

        public void loadFinish();
    }


}
