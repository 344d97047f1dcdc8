/*
 * Application class holding process-wide static state: flags that screens set to ask for list
 * reloads or UI changes, backend settings applied by init, and lazily built share and login
 * clients. The constructor stores the instance statically so getInstance can return it. App IDs
 * and the main action string start with defaults that subclasses can replace through protected
 * setters. Each client is created once with the ID current at that moment and then cached, so IDs
 * must be set before the matching getter is first called.
 */
package com.weldario.app.unit;

import android.app.Activity;
import android.app.Application;

import com.weldario.mark.common.mail.MailConfig;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.OSSManager;
import com.weldario.multiphoto.GlideImageLoader;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class YinjiApplication extends Application {

    public static final String SINGLESHOW = "singleShow";
    protected final static boolean DEVELOPER_MODE = false;
    public static Activity tempActivity;
    private static YinjiApplication application;
    /**
     * 提示笔记本密码输错时，是否还需要更新下面的用于显示情景模式的UI控件
     */
    public static boolean should_change_ui_if_notebook_pwd_error = false;
    /**
     * 是否需要重新获取笔记列表
     */
    public static boolean should_load_note_again = false;
    /**
     * 是否需要重新获取笔记本列表
     */
    public static boolean should_load_note_book_again = false;
    /**
     * 是否需要重新获取快捷方式列表
     */
    public static boolean should_load_short_cut_again = false;
    public static boolean should_load_collect_book_again = false;
    public static boolean should_load_collect_again = false;
    public static boolean should_load_story_again = false;
    /**
     * 本地屏幕分辨率的数据
     */
    public static float getNativeSize = 0;
    /**
     * 用来存储用户上次保存手写页的时间
     */

    public static long currentSaveTime = 0;
    public static boolean should_change_background = false;
    public static boolean isFirstIn = true;
    public static boolean isGesture = false;
    public static boolean isModeChanged = false;
    private static String mMainAction = "com.weldario.app.Main";
    private static Tencent mTencent;
    private static AuthInfo mWeiboAuthInfo;
    private static String OPEN_WEIBO_APPID = "YOUR_WEIBO_APP_ID";
    private static String OPEN_TENCENT_APPID = "YOUR_TENCENT_APP_ID";
    private static String OPEN_WX_APPID = "YOUR_WX_APP_ID";
    public static boolean should_load_me_profile_again = false;
    public static boolean isScreenShot = true;
    private static IWXAPI mWXAPI = null;
    private static IWeiboShareAPI mWeiboShareAPI = null;


    protected YinjiApplication() {
        // Lets static code reach the system-created instance through getInstance.
        application = this;
    }

    /**
     * Returns the instance stored by the constructor, building one only if none exists yet.
     */
    public static YinjiApplication getInstance() {
        if (application == null) {
            application = new YinjiApplication();
        }
        return application;
    }

    /**
     * Must run before any client getter below, since they take their context from
     * CommUtils.getContext(), which is set up here first; then the image loader, storage endpoint
     * and bucket, API base URL and mail settings follow.
     */
    public void init() {
        CommUtils.initUitls(this);
        GlideImageLoader.init(this);//多图选择框
        OSSManager.init("http://oss-cn-hangzhou.aliyuncs.com", "notes-storage1");
        NetManager.init("https://api.notes.example/index.php");
        MailConfig.init("cn");
    }

    /**
     * Only clients not yet created see the new ID, because each getter keeps its first instance.
     */
    protected static void setOpenWxAppid(String id) {
        OPEN_WX_APPID = id;
    }

    protected static void setOpenWeiboAppid(String id) {
        OPEN_WEIBO_APPID = id;
    }

    protected static void setOpenTencentAppid(String id) {
        OPEN_TENCENT_APPID = id;
    }

    public static IWXAPI getWXapi() {
        if (mWXAPI == null) {
            initWXShareTool(OPEN_WX_APPID);
        }
        return mWXAPI;
    }


    private static void initWXShareTool(String appId) {
        mWXAPI = WXAPIFactory.createWXAPI(CommUtils.getContext(), appId, false);
        // The ID is registered with the client before getWXapi hands it out.
        mWXAPI.registerApp(appId);
    }

    public static IWeiboShareAPI getWBapi(){
        if(mWeiboShareAPI == null){
            initWeiBoShareTool(OPEN_WEIBO_APPID);
        }
        return mWeiboShareAPI;
    }
    private static void initWeiBoShareTool(String appId) {
        // Without a network the client is not built, getWBapi returns null, and the next call
        // tries again.
        if (CommUtils.isNetAvailable(CommUtils.getContext())) {
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(CommUtils.getContext(), appId);
            mWeiboShareAPI.registerApp();
        }

    }
    public static Tencent getTencentAPI(){
        if(mTencent == null){
            initTencentShareTools(OPEN_TENCENT_APPID);
        }
        return mTencent;
    }
    private static void initTencentShareTools(String appId) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(appId, CommUtils.getContext());
        }
    }

    public static AuthInfo geWeiboAuthInfo() {
        if(mWeiboAuthInfo == null){
            initWeiboAuth(OPEN_WEIBO_APPID);
        }
        return mWeiboAuthInfo;
    }
    private static void initWeiboAuth(String appId) {
        if (mWeiboAuthInfo == null) {
            // After the app ID come the redirect URL and a comma-separated list of requested
            // permission scopes.
            mWeiboAuthInfo = new AuthInfo(CommUtils.getContext(), appId, "http://www.sina.com",
                    "email,direct_messages_read,direct_messages_write," +
                            "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
                            "follow_app_official_microblog," + "invitation_write");
        }
    }
    public static String getmMainAction() {
        return mMainAction;
    }

    /**
     * Though an instance method, it writes the static field, so every caller of getmMainAction
     * sees the change.
     */
    protected void setmMainAction(String a) {
        mMainAction = a;
    }
}
