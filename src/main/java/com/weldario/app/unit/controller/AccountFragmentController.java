/*
 * Drives the account screen: it fills four grid lists on the fragment and routes their taps, plus
 * clicks on profile, back, logout, badge and dialog views, to the matching screen, toast or
 * dialog. Grid items report a string tag, which changeThread runs on the UI thread through
 * executeClick; plain view clicks arrive at onClick, which also serves the views inside the share
 * and bind dialogs this controller builds. Many feature tags first check for a real login, and
 * some also for network access. The adapters that initEventListener registers on are created in
 * initData, so initData has to have run first.
 */
package com.weldario.app.unit.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.AboutUsActivity;
import com.weldario.app.unit.activity.AccountActivity;
import com.weldario.app.unit.activity.BindingPhoneActivity;
import com.weldario.app.unit.activity.CollectionAssistantActivity;
import com.weldario.app.unit.activity.DefaultSettingActivity;
import com.weldario.app.unit.activity.DownloadManagementActivity;
import com.weldario.app.unit.activity.FeedBackActivity;
import com.weldario.app.unit.activity.GestureManageActivity;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.app.unit.activity.MainStyleSetupActivity;
import com.weldario.app.unit.activity.NotebookPasswordActivity;
import com.weldario.app.unit.activity.PluginManagerActivity;
import com.weldario.app.unit.activity.RecycleBinActivity;
import com.weldario.app.unit.activity.RemindWriteActivity;
import com.weldario.app.unit.activity.SetDefaultNotebookActivity;
import com.weldario.app.unit.activity.SetNotebookPasswordActivity;
import com.weldario.app.unit.activity.SettingsActivity;
import com.weldario.app.unit.activity.SpaceSizeActivity;
import com.weldario.app.unit.activity.UserInfoActivity;
import com.weldario.app.unit.activity.WaterMarkActivity;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.app.unit.adapter.AccountAdapter;
import com.weldario.app.unit.compoment.JudgementLanguages;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.fragment.AccountFragment;
import com.weldario.app.unit.util.ShareContentUtils;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.LocalLogManager;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Controller subclass whose fields hold the host activity and fragment cast in initView, the bind
 * dialog, and the most recent grid layout manager.
 */
public class AccountFragmentController extends BaseController {
    /**
     * Host activity, cast in initView. It is the context for every Intent, toast and dialog here,
     * and the target of the day/night switch calls.
     */
    private AccountActivity activity;
    /**
     * Fragment whose public views, item lists and adapters this controller wires up and drives.
     */
    private AccountFragment mFragment;
    /**
     * Last dialog created by showCheckBindDialog. The bind buttons in onClick dismiss it before
     * acting, and the null check there covers clicks before any dialog has been made.
     */
    private AlertDialog mCheckBindDialog;
    /**
     * Reassigned once per grid in initData, so after it returns it holds the fourth grid's
     * manager. Each RecyclerView keeps its own instance.
     */
    private NoScrollLayoutManager mLayoutManager;
    /**
     * Hands all three arguments to BaseController; initView later reads the activity and fragment
     * back through currFragAct and currFrag.
     */
    public AccountFragmentController(BaseFragmentActivity act, BaseFragment frag, View currFragView) {
        super(act, frag, currFragView);
    }

    @Override
    protected void initView() {
        // The casts require the host to be an AccountActivity and the fragment an AccountFragment;
        // any other pair throws ClassCastException here.
        activity = (AccountActivity) currFragAct;
        mFragment = (AccountFragment) currFrag;
        // Calls initData directly, so the four adapters exist as soon as initView returns.
        initData();
    }

    /**
     * Builds the four grid sections the same way: a four-column NoScrollLayoutManager with
     * scrolling turned off, and a new AccountAdapter fed the fragment's matching item list. With
     * scrolling off, a drag over a grid does not scroll the grid itself. For example, seven items
     * in four columns make two rows, the second holding three.
     */
    @Override
    protected void initData() {
        // first content layout for LayoutManager and Adapter
        mLayoutManager = new NoScrollLayoutManager(activity,4);

        // 禁止滑动
        mLayoutManager.setScrollEnabled(false);

        // Each section gets its own adapter instance; initEventListener later attaches the same
        // tag handling to all four.
        mFragment.partOneAdapter = new AccountAdapter(activity);
        mFragment.partOneAdapter.setList(mFragment.partFirstItemList);
        // setHasFixedSize(true) lets RecyclerView skip re-measuring itself when adapter contents
        // change, as in the notifyDataSetChanged calls of the night-mode branch.
        mFragment.rv_part_one_container.setHasFixedSize(true);
        mFragment.rv_part_one_container.setLayoutManager(mLayoutManager);
        mFragment.rv_part_one_container.setAdapter(mFragment.partOneAdapter);

        // second content layout for LayoutManager and Adapter
        mLayoutManager = new NoScrollLayoutManager(activity,4);
        // 禁止滑动
        mLayoutManager.setScrollEnabled(false);

        mFragment.partTwoAdapter = new AccountAdapter(activity);
        mFragment.partTwoAdapter.setList(mFragment.partSecondItemList);
        mFragment.rv_part_two_container.setHasFixedSize(true);
        mFragment.rv_part_two_container.setLayoutManager(mLayoutManager);
        mFragment.rv_part_two_container.setAdapter(mFragment.partTwoAdapter);

        // third content layout for LayoutManager and Adapter
        mLayoutManager = new NoScrollLayoutManager(activity,4);
        // 禁止滑动
        mLayoutManager.setScrollEnabled(false);

        mFragment.partThirdAdapter = new AccountAdapter(activity);
        mFragment.partThirdAdapter.setList(mFragment.partThirdItemList);
        mFragment.rv_part_third.setHasFixedSize(true);
        mFragment.rv_part_third.setLayoutManager(mLayoutManager);
        mFragment.rv_part_third.setAdapter(mFragment.partThirdAdapter);

        // fourth content layout for LayoutManager and Adapter
        mLayoutManager = new NoScrollLayoutManager(activity,4);
        // 禁止滑动
        mLayoutManager.setScrollEnabled(false);

        // Fourth section; after this assignment mLayoutManager keeps referring to this grid's
        // manager.
        mFragment.partFourthAdapter = new AccountAdapter(activity);
        mFragment.partFourthAdapter.setList(mFragment.partFourthItemList);
        mFragment.rv_part_fourth.setHasFixedSize(true);
        mFragment.rv_part_fourth.setLayoutManager(mLayoutManager);
        mFragment.rv_part_fourth.setAdapter(mFragment.partFourthAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the share dialog when the screen resumes, for instance after returning from a
        // share target its buttons launched. dismissSharemyDialog does nothing if no dialog is
        // showing.
        dismissSharemyDialog();
    }

    @Override
    protected void initEventListener() {
        // These views route to onClick below, which tells them apart by view id.
        mFragment.ll_profile.setOnClickListener(this);
        mFragment.iv_back.setOnClickListener(this);
        mFragment.left_menu_part_one.setOnClickListener(this);
        mFragment.tv_logout.setOnClickListener(this);

        mFragment.mScrollView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {

                    }
        });
        // Returning false leaves the touch unconsumed, so the scroll view still handles drags
        // itself.
        mFragment.mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Every grid reports a plain tag string and the handling is identical for all sections, so
        // the tag alone decides the action.
        mFragment.partOneAdapter.setOnItemListener(new AccountAdapter.ItemListener() {
            @Override
            public void onClick(View view, String tag) {
                changeThread(tag);
            }
        });

        mFragment.partTwoAdapter.setOnItemListener(new AccountAdapter.ItemListener() {
            @Override
            public void onClick(View view, String tag) {
                changeThread(tag);
            }
        });

        mFragment.partThirdAdapter.setOnItemListener(new AccountAdapter.ItemListener() {
            @Override
            public void onClick(View view, String tag) {
                changeThread(tag);
            }
        });

        mFragment.partFourthAdapter.setOnItemListener(new AccountAdapter.ItemListener() {
            @Override
            public void onClick(View view, String tag) {
                changeThread(tag);
            }
        });

        // The badges and the ad view also go to onClick; the ad view opens the bind dialog there.
        mFragment.iv_integration.setOnClickListener(this);
        mFragment.iv_traffic_statistics.setOnClickListener(this);
        mFragment.ad.setOnClickListener(this);
    }

    /**
     * Runs executeClick through runOnUiThread. If the caller is already on the UI thread, Activity
     * runs the Runnable at once; otherwise it is posted to the main thread's queue.
     */
    private void changeThread(final String tag){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                executeClick(tag);
            }
        });
    }
    /**
     * Maps an item tag to its action; unknown tags and "message" do nothing. Many branches treat a
     * missing UserInfo, or one whose userid equals the device id, as not logged in and show a
     * toast instead. spaceSize, remindWrite and scoopBottle then also require network access.
     */
    public void executeClick(String tag) {
        switch (tag) {
            case "message":
                break;
            case "settings":
                Intent intentGoSettings = new Intent(activity,SettingsActivity.class);
                activity.startActivity(intentGoSettings);
                break;
            case "favorite":
                //判断用户是否登录
                UserInfo userInfo = UserManager.getInstance().getUserInfo();

                // A userid equal to the device id is handled exactly like having no user at all.
                if ((null == userInfo)
                        || (userInfo.userid.equals(CommUtils.getDeviceId()))) {
                    ToastUtil.makeText(activity, activity.getResources().getString(R.string.assistant_no_login_notices));
                    break;
                }
                Intent intent = new Intent(activity, CollectionAssistantActivity.class);
                activity.startActivity(intent);
                break;
            case "recycleBin":
                Intent recycleBin = new Intent(activity, RecycleBinActivity.class);
                activity.startActivity(recycleBin);
                break;
            case "softwarePassword":
                UserInfo appInfo = UserManager.getInstance().getUserInfo();
                if ((null == appInfo)
                        || (appInfo.userid.equals(CommUtils.getDeviceId()))) {
                    ToastUtil.makeText(activity, R.string.used_it_after_login);
                    break;
                }

                Intent intent1 = new Intent(activity, GestureManageActivity.class);
                activity.startActivity(intent1);
                break;
            case "notebookPassword":
                UserInfo userInfoNew = UserManager.getInstance().getUserInfo();
                if ((null == userInfoNew) || userInfoNew.userid.equals(CommUtils.getDeviceId())) {
                    ToastUtil.makeText(activity, R.string.used_it_after_login);
                    break;
                }

                Intent intentPassword;
                // If a notebook password is already set, the set-password screen opens with type 3
                // and channel fromAccount extras; otherwise NotebookPasswordActivity opens.
                if (NotebookManager.isPasswordSet()) {
                    intentPassword = new Intent(activity, SetNotebookPasswordActivity.class);
                    intentPassword.putExtra("type", 3);
                    intentPassword.putExtra("channel", "fromAccount");
                } else {
                    intentPassword = new Intent(activity, NotebookPasswordActivity.class);
                }
                activity.startActivity(intentPassword);
                break;
            case "palaces":
                // The static field is assigned before startActivity, so it already holds this
                // activity when MainStyleSetupActivity is created.
                MainStyleSetupActivity.activity = activity;
                Intent intentTheme = new Intent(activity, MainStyleSetupActivity.class);
                activity.startActivity(intentTheme);
                // Replaces the default transition with a fade for this launch; it has to follow
                // startActivity to apply.
                activity.overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
                break;
            case "editorSetup":
                //判断用户是否登录
                HashMap<String, String> map1 = new HashMap<String, String>();
                // The analytics event is recorded before the login check, so it is counted even
                // when the user is refused.
                map1.put("type", "我");
                MobclickAgent.onEvent(activity, "点击笔记默认设置", map1);
                UserInfo userInfo2 = UserManager.getInstance().getUserInfo();
                if ((null == userInfo2)
                        || (userInfo2.userid.equals(CommUtils.getDeviceId()))) {
                    ToastUtil.makeText(activity, R.string.used_it_after_login);
                    break;
                }
                Intent intentNoteSetting = new Intent(activity, DefaultSettingActivity.class);
                // Both editor tags open DefaultSettingActivity with the current theme. The isTheme
                // flag, false here and true in the diary branch, is what tells the two uses apart.
                intentNoteSetting.putExtra("theme", NightModeToggle.getCurrentSystemTheme());
                intentNoteSetting.putExtra("isTheme", false);
                activity.startActivity(intentNoteSetting);
                break;
            case "diaryEditorSetup":
                //判断用户是否登录
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "我");
                MobclickAgent.onEvent(activity, "点击日记默认设置", map);
                UserInfo userInfo3 = UserManager.getInstance().getUserInfo();
                if ((null == userInfo3)
                        || (userInfo3.userid.equals(CommUtils.getDeviceId()))) {
                    ToastUtil.makeText(activity, R.string.used_it_after_login);
                    break;
                }
                Intent intentDiarySetting = new Intent(activity, DefaultSettingActivity.class);
                intentDiarySetting.putExtra("theme", NightModeToggle.getCurrentSystemTheme());
                intentDiarySetting.putExtra("isTheme", true);
                activity.startActivity(intentDiarySetting);
                break;
            case "notebookSetup":
                UserInfo userInfo4 = UserManager.getInstance().getUserInfo();
                if ((null == userInfo4) || userInfo4.userid.equals(CommUtils.getDeviceId())) {
                    ToastUtil.makeText(activity, R.string.used_it_after_login);
                    break;
                }
                Intent intent3 = new Intent(activity, SetDefaultNotebookActivity.class);
                activity.startActivity(intent3);
                break;
            case "nightStyle":
                // Flips the night-mode state, applies the matching style to the activity and calls
                // its day or night change. Then every adapter is refreshed so items rebind under
                // the new theme, the application-wide isModeChanged flag is set, and the fragment
                // repaints its own views.
                if (NightModeToggle.getState()) {
                    NightModeToggle.switchOff();
                    activity.setTheme(R.style.SkyDayDefault);
                    activity.changeToDay();
                } else {
                    NightModeToggle.switchOn();
                    activity.setTheme(R.style.SkyNightDefault);
                    activity.changeToNight();
                }

                mFragment.partOneAdapter.notifyDataSetChanged();
                mFragment.partTwoAdapter.notifyDataSetChanged();
                mFragment.partThirdAdapter.notifyDataSetChanged();
                mFragment.partFourthAdapter.notifyDataSetChanged();
                // Global flag set here for other code to notice the switch; nothing in this class
                // clears it.
                YinjiApplication.isModeChanged = true;
                activity.nightSwitchAnim();
                mFragment.updateTheme();
                break;
            case "downloadManager":
                Intent downloadManagement = new Intent(activity, DownloadManagementActivity.class);
                activity.startActivity(downloadManagement);
                break;
            case "pluginManager":
                Intent pluginManagers = new Intent(activity, PluginManagerActivity.class);
                activity.startActivity(pluginManagers);
                break;
            case "batchesExport":
                MobclickAgent.onEvent(activity, "点击批量导出按钮");
                // Hands off to the fragment's export helper, which shows its own dialog.
                mFragment.exportNoteUtils.showExportDialog();
                break;
            case "spaceSize":
                UserInfo userInfoSpace = UserManager.getInstance().getUserInfo();
                if ((null == userInfoSpace)
                        || (userInfoSpace.userid.equals(CommUtils.getDeviceId()))) {
                    ToastUtil.makeText(activity, R.string.used_it_after_login);
                    break;
                }
                // Network is checked only after login, so a logged-out user who is also offline
                // sees the login toast, not the network one.
                if(!CommUtils.hasInternet()){
                    ToastUtil.makeText(activity, R.string.used_it_after_have_net);
                    break;
                }
                Intent intentSpaceSize = new Intent(activity, SpaceSizeActivity.class);
                activity.startActivity(intentSpaceSize);
                break;
            case "waterMark":
                UserInfo userInfoWater = UserManager.getInstance().getUserInfo();
                if ((null == userInfoWater)
                        || (userInfoWater.userid.equals(CommUtils.getDeviceId()))) {
                    ToastUtil.makeText(activity, R.string.used_it_after_login);
                    break;
                }
                Intent intentWaterMark = new Intent(activity, WaterMarkActivity.class);
                activity.startActivity(intentWaterMark);
                break;
            case "remindWrite":
                UserInfo userInfoWriteRemind = UserManager.getInstance().getUserInfo();
                if ((null == userInfoWriteRemind)
                        || (userInfoWriteRemind.userid.equals(CommUtils.getDeviceId()))) {
                    ToastUtil.makeText(activity, R.string.used_it_after_login);
                    break;
                }
                if(!CommUtils.hasInternet()){
                    ToastUtil.makeText(activity, R.string.used_it_after_have_net);
                    break;
                }
                Intent intentRemindWrite = new Intent(activity, RemindWriteActivity.class);
                activity.startActivity(intentRemindWrite);
                break;
            case "scoopBottle":
                UserInfo userInfoScoopBottle = UserManager.getInstance().getUserInfo();
                if ((null == userInfoScoopBottle)
                        || (userInfoScoopBottle.userid.equals(CommUtils.getDeviceId()))) {
                    ToastUtil.makeText(activity, R.string.used_it_after_login);
                    break;
                }
                // 判断网络状态
                if (!CommUtils.hasInternet()) {
                    ToastUtil.makeText(activity, R.string.used_it_after_have_net);
                    break;
                }
                // Implicit intent for a custom action, limited by setPackage to components in this
                // app's own package.
                Intent intentScoopBottle = new Intent();
                intentScoopBottle.setAction("com.weldario.app.SCOOPBOTTLE");
                intentScoopBottle.setPackage(activity.getPackageName());
                activity.startActivity(intentScoopBottle);
                break;
            case "upgrade":
                Intent upgradeIntent = new Intent();
                upgradeIntent.setAction("android.intent.action.VIEW");
                // The download page address is the language-dependent H5 base plus a fixed path;
                // the ACTION_VIEW intent lets an installed viewer app open it.
                Uri content_url = Uri.parse(JudgementLanguages.getInstance().getH5Base()
                        + "htmlfile/sdk_downpage/index.html");
                upgradeIntent.setData(content_url);
                activity.startActivity(upgradeIntent);
                break;
            case "feedback":
                Intent FeedbackIntent = new Intent(activity, FeedBackActivity.class);
                activity.startActivity(FeedbackIntent);
                break;
            case "helper":
                Intent intentHelp = new Intent(activity, WebViewActivity.class);
                // Help and activities both open the in-app WebViewActivity, each passing the H5
                // base plus its own path as dataUrl.
                intentHelp.putExtra("dataUrl", JudgementLanguages.getInstance().getH5Base() + "special/native/");
                activity.startActivity(intentHelp);
                break;
            case "activities":
                Intent notice = new Intent(activity, WebViewActivity.class);
                notice.putExtra("dataUrl", JudgementLanguages.getInstance().getH5Base() + "special/native/event");
                activity.startActivity(notice);
                break;
            case "wechatPublic":
                // Copies a fixed text to the clipboard, then shows a notice dialog built from
                // dialog_wechat_public_notice.
                ClipboardManager cm = (ClipboardManager) activity.getApplicationContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData cd = ClipData.newPlainText("label", "sample_public_account");
                cm.setPrimaryClip(cd);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                final AlertDialog dialog = builder.create();

                final View view = View.inflate(activity, R.layout.dialog_wechat_public_notice, null);
                TextView textView = (TextView) view.findViewById(R.id.tv_cancel);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                // Not cancelable, so back presses and outside taps leave it open; the tv_cancel
                // view is what closes it.
                dialog.setCancelable(false);
                dialog.show();
                // setContentView runs after show because AlertDialog builds its own layout while
                // it is first shown; setting the view afterwards replaces that layout with the
                // custom one.
                dialog.getWindow().setContentView(view);
                break;
            case "share":
                showShareDialog();
                break;
            case "aboutUs":
                Intent aboutUs = new Intent(activity, AboutUsActivity.class);
                activity.startActivity(aboutUs);
                break;
            case "opinions":
                try {
                    // The market: scheme opens this app's store page. If no installed app handles
                    // it, startActivity throws ActivityNotFoundException, which is caught and
                    // printed, so the tap has no visible effect.
                    Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                    Intent intentMarket = new Intent("android.intent.action.VIEW", uri);
                    intentMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intentMarket);
                }catch (ActivityNotFoundException e){
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Handles plain view clicks by id, including views inside the share and bind dialogs that
     * register this controller as their listener. The two badge icons require isLogin first and
     * network access second, so the toast shows the first check that fails.
     */
    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        if (clickId == R.id.left_menu_part_one||clickId == R.id.ll_profile){
            // The stored userid preference, not UserManager's current UserInfo, decides here
            // whether the profile tap opens the login screen or the user info screen.
            boolean isDevUser1 = UserManager.isDidUser(CommUtils.getPreference("userid"));
            Intent intent;
            if (isDevUser1) {
                intent = new Intent(activity, LoginRegisterActivity.class);
            } else {
                intent = new Intent(activity, UserInfoActivity.class);
            }
            activity.startActivity(intent);
            // Slide-in animation for the profile screen; it has to follow startActivity to take
            // effect.
            activity.overridePendingTransition( R.anim.anim_tra_f_right_t_left_show, R.anim.anim_not_change);
        }else if (clickId == R.id.iv_back){
            activity.onBackPressed();
        }else if (clickId == R.id.tv_logout) {
            // Logout is delegated to the fragment.
            mFragment.logOut();
        }else if (clickId == R.id.tv_QQ) {
            // These three ids are the share buttons that showShareDialog wires to this listener;
            // each maps to one ShareType.
            shareLinkPlatFrom(ShareContentUtils.ShareType.QQ);
        }else if (clickId == R.id.tv_weixin) {
            shareLinkPlatFrom(ShareContentUtils.ShareType.WEIX);
        }else if (clickId == R.id.tv_friend) {
            shareLinkPlatFrom(ShareContentUtils.ShareType.FRIEND);
        }else if (clickId == R.id.iv_integration){
            if (!UserManager.getInstance().isLogin()) {
                ToastUtil.makeText(activity, R.string.used_it_after_login);
            } else if(!CommUtils.hasInternet()){
                ToastUtil.makeText(activity, R.string.used_it_after_have_net);
            } else {
                Intent intent = new Intent(activity, SpaceSizeActivity.class);
                activity.startActivity(intent);
            }
        }else if (clickId == R.id.iv_traffic_statistics){
            if (!UserManager.getInstance().isLogin()) {
                ToastUtil.makeText(activity, R.string.used_it_after_login);
            } else if(!CommUtils.hasInternet()){
                ToastUtil.makeText(activity, R.string.used_it_after_have_net);
            } else {
                Intent intentActivity = new Intent(activity, WebViewActivity.class);
                intentActivity.putExtra("URL_Channel", "fromEMailBind");
                intentActivity.putExtra("dataUrl", "https://m.app.example/userscore.php");
                activity.startActivity(intentActivity);
            }
        }else if (clickId == R.id.ad){
            showCheckBindDialog();
        }else if (clickId == R.id.tv_bind_phone){
            // Each bind option first closes the bind dialog if it is still showing, then starts
            // its screen; tv_bind_delay only closes it.
            if (mCheckBindDialog != null && mCheckBindDialog.isShowing()) {
                mCheckBindDialog.dismiss();
            }

            Intent i = new Intent(activity, BindingPhoneActivity.class);
            i.putExtra("startMode", 0);
            activity.startActivity(i);
        }else if (clickId == R.id.tv_bind_email){
            if (mCheckBindDialog != null && mCheckBindDialog.isShowing()) {
                mCheckBindDialog.dismiss();
            }

            Intent i = new Intent(activity, WebViewActivity.class);
            i.putExtra("URL_Channel", "fromEMailBind");
            // The email binding page loads in WebViewActivity with the H5 base plus its path and a
            // localized title.
            i.putExtra("dataUrl", JudgementLanguages.getInstance().getH5Base() + "sdk_email/email_bind/index.php");
            i.putExtra("dataTitle", activity.getResources().getString(R.string.title_bind_email));
            activity.startActivity(i);
        }else if (clickId == R.id.tv_bind_delay){
            if (mCheckBindDialog != null && mCheckBindDialog.isShowing()) {
                mCheckBindDialog.dismiss();
            }
        }
    }

    /**
     * Builds a fresh NoteDataInfo with a localized title, a description and the download page URL,
     * and sends it to the chosen target through ShareContentUtils. It then logs the share with the
     * current user's login name, the info's dataId and a channel label. Share types other than QQ,
     * WEIX and FRIEND do nothing.
     */
    private void shareLinkPlatFrom(ShareContentUtils.ShareType shareType){
        // The new NoteDataInfo only carries the share fields; its dataId is left at whatever the
        // constructor sets.
        BaseDataInfo dataInfo = new NoteDataInfo();
        dataInfo.dataDescribe = activity.getString(R.string.account_share_des);
        dataInfo.dataTitle = activity.getString(R.string.account_share_title);
        dataInfo.shareUrl = "https://m.app.example/htmlfile/sdk_downpage/index.html";
        switch (shareType){
            case QQ:
                ShareContentUtils.shareContentToQQ(activity,dataInfo);
                LocalLogManager.getInstance().doLogShareMail(UserManager.getInstance().getUserInfo().loginname,
                        dataInfo.dataId,"LinkToTimeline");
                break;
            case WEIX:
                ShareContentUtils.ShareContent(activity, ShareContentUtils.ShareType.WEIX, dataInfo,
                        "from_diary");
                LocalLogManager.getInstance().doLogShareMail(UserManager.getInstance().getUserInfo().loginname,
                        dataInfo.dataId,"LinkToWeixin");
                break;
            case FRIEND:
                ShareContentUtils.ShareContent(activity, ShareContentUtils.ShareType.FRIEND, dataInfo,
                        "from_diary");
                LocalLogManager.getInstance().doLogShareMail(UserManager.getInstance().getUserInfo().loginname,
                        dataInfo.dataId,"LinkToWeixin");
                break;
            default:
                break;
        }
    }

    /**
     * Current share dialog. showShareDialog sets it, and it is cleared only when
     * dismissSharemyDialog closes a dialog that is showing.
     */
    private Dialog myDialog;
    /**
     * Builds the share dialog from dialog_friend_share: the close icon dismisses it, and the three
     * share buttons go to this controller's onClick, which calls shareLinkPlatFrom. Each call
     * creates a new Dialog and overwrites myDialog.
     */
    private void showShareDialog() {
        myDialog = new Dialog(activity, R.style.sharedialog);
        View dialog_save_story_share = LayoutInflater.from(activity).inflate(R.layout.dialog_friend_share,
                null);
        ImageView iv_close = (ImageView) dialog_save_story_share.findViewById(R.id.iv_close);
        TextView tv_weixin = (TextView) dialog_save_story_share.findViewById(R.id.tv_weixin);
        TextView tv_friend = (TextView) dialog_save_story_share.findViewById(R.id.tv_friend);
        TextView tv_qq = (TextView) dialog_save_story_share.findViewById(R.id.tv_QQ);

        iv_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissSharemyDialog();
            }
        });
        tv_weixin.setOnClickListener(this);
        tv_friend.setOnClickListener(this);
        tv_qq.setOnClickListener(this);

        myDialog.setContentView(dialog_save_story_share);
        myDialog.getWindow().setGravity(Gravity.CENTER);
        myDialog.show();
        // Back presses and outside taps are ignored, leaving the close icon and onResume to close
        // the dialog.
        myDialog.setCancelable(false);
        myDialog.setCanceledOnTouchOutside(false);
        WindowManager windowManager = activity.getWindowManager();

        Display display = windowManager.getDefaultDisplay();
        // After show, the window size is set to the default display's reported width and height,
        // so the dialog covers the screen. For example, a display reporting 1080 by 1920 gives lp
        // 1080 by 1920.
        WindowManager.LayoutParams lp = myDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        lp.height = display.getHeight();
        myDialog.getWindow().setAttributes(lp);
    }

    private void dismissSharemyDialog() {
        // Does nothing when no dialog exists or it is already hidden; the reference is cleared
        // only after an actual dismiss.
        if (null != myDialog && myDialog.isShowing()) {
            myDialog.dismiss();
            myDialog = null;
        }
    }

    /**
     * Inflates dialog_check_bind, routes its three buttons to onClick, and shows them in a new
     * AlertDialog kept in mCheckBindDialog so onClick can dismiss it. The view is set after show
     * so it replaces the dialog's default layout.
     */
    public void showCheckBindDialog() {
        final View view = View.inflate(activity, R.layout.dialog_check_bind, null);
        view.findViewById(R.id.tv_bind_phone).setOnClickListener(this);
        view.findViewById(R.id.tv_bind_email).setOnClickListener(this);
        view.findViewById(R.id.tv_bind_delay).setOnClickListener(this);
        mCheckBindDialog = new AlertDialog.Builder(activity).create();
        mCheckBindDialog.show();
        mCheckBindDialog.getWindow().setContentView(view);
    }

    /**
     * GridLayoutManager whose vertical scrolling can be switched off; initData uses it with four
     * spans for every account grid.
     */
    public class NoScrollLayoutManager extends GridLayoutManager{
        /**
         * 是否可以滚动
         */
        private boolean isScrollEnabled = true;

        public NoScrollLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }
        public void setScrollEnabled(boolean flag){
            this.isScrollEnabled = flag;
        }

        /**
         * Returns true only when the flag is set and the base grid would scroll vertically; with
         * the flag false, the RecyclerView does not scroll vertically on its own.
         */
        @Override
        public boolean canScrollVertically() {
            //Similarly you can customize "canScrollHorizontal()" for managing horizontal scroll
            return isScrollEnabled && super.canScrollVertically();
        }
    }
}
