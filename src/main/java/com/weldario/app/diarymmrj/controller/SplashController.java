/*
 * Runs the launch screen: it shows a splash image, fades it in, loads the notebook list in the
 * background, then opens the main screen or the login/register screen and finishes itself. The
 * constructor starts the fade, and the fade's start triggers the notebook-list request and the
 * token fetch. The result comes back through the main handler, which decides when pageSkip runs.
 * On the first launch of an app version the handler waits for the fade (animEnd) or two seconds.
 * On later launches it skips at once. The list, animEnd and mVersion are shared between the
 * callbacks and pageSkip.
 */
package com.weldario.app.diarymmrj.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.weldario.app.diarymmrj.R;
import com.weldario.app.diarymmrj.activity.SplashActivity;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.Storage;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.entity.VersionInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SplashController extends BaseController {

    /**
     * Posted by addData's success callback with the loaded list as the message object.
     */
    private static final int GET_NOTEBOOKLIST_OK = 101123;
    private static final int NO_NEW_VERSION = 85;
    /**
     * Its message carries a VersionInfo that is kept in mVersion, and pageSkip forwards its url
     * and info.
     */
    private static final int HAVE_NEW_VERSION = 86;

    private String splashBgSrc = ResourceManager.IMAGE_PATH + File.separator + "img_splash_bg.jpg";

    /**
     * Set only by the fade's end callback. On a first start it decides whether pageSkip runs
     * immediately or after a two-second wait.
     */
    private boolean animEnd = false;

    private VersionInfo mVersion = null;

    /**
     * Decoded from assets in doAnimation and recycled in onDestroy.
     */
    private Bitmap splash_bg_bitmap = null;

    /**
     * Accumulates the notebook-list results and is handed to the next screen and to Storage.list
     * only when non-empty.
     */
    private ArrayList<BaseDataInfo> list = new ArrayList<BaseDataInfo>();

    /**
     * Field initializers run after super(act) returns, so this reads currFragAct as the base
     * constructor left it, and the cast requires a SplashActivity.
     */
    private SplashActivity activity = (SplashActivity) currFragAct;

    public SplashController(BaseFragmentActivity act) {
        super(act);

        // The image view is made visible before doAnimation loads the bitmap into it.
        activity.boot_pic.setVisibility(View.VISIBLE);
        doAnimation(act);

        DataManager.updateDataForNewVersion();
    }


    @Override
    protected void initView() {
    }

    @Override
    protected void initEventListener() {
    }

    @Override
    public void onViewClick(View v) {
        // A tap skips any remaining wait and routes straight to the next screen.
        pageSkip();
    }

    @Override
    protected void initData() {
    }

    private void addData() {
        // The callback does not touch list itself. It posts the result to the main handler, so
        // list is only changed in processMainHandleMessage. On failure nothing is posted.
        NotebookManager.asyncGetNotebookListNew("",
                new ICallBack() {
                    @Override
                    public void onSuccess(Object... args) {
                        sendMainHandlerMessage(GET_NOTEBOOKLIST_OK, args[0]);
                    }
                    @Override
                    public void onFailed(Object... args) {
                    }
                });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 如果活动结束则释放bitmap
        if (splash_bg_bitmap != null && !splash_bg_bitmap.isRecycled()) {
            // Recycling and dropping the bitmap frees its pixel memory as soon as the screen is
            // destroyed.
            splash_bg_bitmap.recycle();
            splash_bg_bitmap = null;
            System.gc();
        }

        activity.boot_pic = null;
    }

    /**
     * 渐变动画,第一次启动2秒,否则300毫秒
     */
    private void doAnimation(BaseFragmentActivity act) {

        InputStream inImg = null;

        try {

            // If the asset cannot be opened, inImg stays null and the view keeps no splash bitmap,
            // but the fade still runs.
            inImg = act.getAssets().open("img/img_splash_bg.jpg");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (inImg != null) {
            splash_bg_bitmap = BitmapFactory.decodeStream(inImg);
            activity.boot_pic.setImageBitmap(splash_bg_bitmap);
        }

        if (inImg != null) {
            try {
                // The stream is closed only after decodeStream has read it.
                inImg.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // For example, the first launch after a version change fades over 2000 ms, and any later
        // launch takes 300 ms.
        int time;
        // 判断是不是当前版本的第一次启动
        if (isFirstStart()) {

            time = 2000;
            CommLog.e("splash","第一次启动");
        } else {
            CommLog.e("splash","不是第一次启动");
            time = 300;
        }

        View alphaView = act.findViewById(R.id.ll_splash_container);
        // The fade goes from 30% to full opacity, and setFillAfter keeps the final alpha after it
        // ends.
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(time);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Loading starts with the fade, so the request runs while the animation plays.
                addData();
                UserManager.getInstance().getToken(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animEnd = true;
            }
        });
        alphaView.startAnimation(animation);
    }

    /**
     * 判断真手机版本号和本地保存的版本号是否一致
     */
    private boolean isFirstStart() {
        // Returns true whenever the saved "newMarkVersion" differs from the current version,
        // including when nothing has been saved yet. For example, current "2.1" against saved
        // "2.0" gives true until the handler saves "2.1". Before that save, the call in
        // doAnimation and the one in the handler agree.
        String version = CommUtils.getVersion();

        String preVersion = CommUtils.getPreference("newMarkVersion");

        if (!version.equals(preVersion)) {
            return true;
        }
        return false;
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);

        switch (msg.what) {

            case GET_NOTEBOOKLIST_OK:

                // The results are appended and not replaced. The unchecked cast relies on the
                // callback's first argument being an ArrayList of BaseDataInfo.
                list.addAll((ArrayList<BaseDataInfo>) msg.obj);

                if(!isFirstStart()) {
                    pageSkip();
                    return;
                }

                CommLog.e("splash", "是第一次跳转");
                // The version is saved before leaving, so the next launch counts as a repeat start
                // with the short fade and an immediate skip.
                String version = CommUtils.getVersion();//跳转完成的时候保存版本号
                CommUtils.savePreference("newMarkVersion", version);

                if (animEnd) {
                    pageSkip();
                } else {
                    // If the fade is still running, a background thread sleeps two seconds and
                    // then calls pageSkip on the UI thread. For example, a list arriving 500 ms
                    // into the 2000 ms fade leaves at about 2500 ms.
                    AsyncTaskUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            SystemClock.sleep(2000);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pageSkip();
                                }
                            });
                        }
                    });
                }
                break;

            case HAVE_NEW_VERSION:
                mVersion = (VersionInfo) msg.obj;
                break;

            default:
                break;
        }
    }

    /**
     * 页面跳转方法
     */
    private void pageSkip() {

        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        Intent intent = new Intent();
        // Restricts the implicit MAIN action to this app's own package.
        intent.setPackage(activity.getPackageName());

        try {

            // A user with a non-empty userid goes to MAIN if isDidUser holds. Otherwise they go to
            // login when isNeedUpdateUserInfo holds, after logging an analytics event, and to MAIN
            // when it does not. With no user at all, they go to login.
            if (userInfo != null && userInfo.userid != null
                    && !userInfo.userid.equals("")) {
                if (UserManager.getInstance().isDidUser()) {
                    intent.setAction("com.weldario.app.diarymmrj.MAIN");
                } else {
                    if (UserManager.isNeedUpdateUserInfo()) {
                        MobclickAgent.onEvent(CommUtils.getContext(), "帐户被踢出升级");
                        intent.setClass(activity, LoginRegisterActivity.class);
                        intent.putExtra("normal", true);
                    } else {
                        intent.setAction("com.weldario.app.diarymmrj.MAIN");
                    }
                }
            } else {
                intent.setClass(activity, LoginRegisterActivity.class);
                intent.putExtra("normal", true);
            }

            // The list is never null here, so only emptiness decides whether it is passed on and
            // cached in Storage.list.
            if (list != null && list.size() > 0) {
                intent.putExtra("notebookList", list);
                Storage.list = list;
            }

            if (mVersion != null) {
                intent.putExtra("newVersionUrl", mVersion.url);
                intent.putExtra("versionInfo", mVersion.info);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building the intent falls back to the login screen. Extras
            // already added stay on the intent.
            intent.setClass(activity, LoginRegisterActivity.class);
            intent.addCategory("android.intent.category.DEFAULT");
        }
        activity.startActivity(intent);
        // If night mode is on, the screen switches back to day after starting the next screen.
        if(NightModeToggle.getState()) activity.changeToDay();

        // Finishing removes the splash from the back stack.
        activity.finish();
        System.gc();
    }
}
