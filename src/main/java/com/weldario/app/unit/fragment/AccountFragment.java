/*
 * Account screen of the app: it shows the signed-in user's name, intro, avatar and VIP badge, or
 * guest placeholders, above lists of menu entries built from JSON definitions. onCreate fills the
 * first two entry lists and starts a background read of the unread feedback count. The result
 * comes back through the main-thread handler, where processMainHandleMessage also handles the
 * version-check results and their dialogs. onViewCreated looks up the views, creates the
 * controller plus an optional package-specific one found by reflection, then renders the user
 * header. logOut and onResume re-render the header using flags on YinjiApplication.
 */
package com.weldario.app.unit.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.AccountActivity;
import com.weldario.app.unit.adapter.AccountAdapter;
import com.weldario.app.unit.compoment.ApkDownloadManager;
import com.weldario.app.unit.compoment.ExportNoteUtils;
import com.weldario.app.unit.connection.DataCheckConnectionNote;
import com.weldario.app.unit.controller.AccountFragmentController;
import com.weldario.app.unit.entity.PropertyModel;
import com.weldario.app.unit.util.BiscuitsToast;
import com.weldario.app.unit.util.ValidatorUtil;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.entity.VersionInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.HintManager;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.multiphoto.GlideImageLoader;
import com.weldario.multiphoto.imageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity, cast in onCreate; initItemData, the dialogs and logOut all depend on it, so
     * this fragment can only be attached to an AccountActivity.
     */
    private AccountActivity activity;
    public ImageView iv_back;
    public LinearLayout ll_profile;
    public CircleImageView iv_login;
    public TextView user_identity_name;
    public TextView user_intro;

    public AccountAdapter partOneAdapter;
    public AccountAdapter partTwoAdapter;
    public AccountAdapter partThirdAdapter;
    public AccountAdapter partFourthAdapter;
    public ExportNoteUtils exportNoteUtils;

    public RecyclerView rv_part_one_container;
    public RecyclerView rv_part_two_container;
    public RecyclerView rv_part_third;
    public RecyclerView rv_part_fourth;

    /**
     * Entry lists read by the adapters. Only the first two are filled in this class, and the third
     * and fourth stay empty here.
     */
    public ArrayList<PropertyModel> partFirstItemList;
    public ArrayList<PropertyModel> partSecondItemList;
    public ArrayList<PropertyModel> partThirdItemList;
    public ArrayList<PropertyModel> partFourthItemList;

    public LinearLayout left_menu_part_one;
    public LinearLayout ll_logout;
    public TextView tv_logout;
    public LinearLayout ll_account_base;

    public View fat_divider_first;
    public View fat_divider_second;
    public View fat_divider_third;
    public View fat_divider_fourth;
    public View fat_divider_fifth;
    public View fat_divider_sixth;
    public ScrollView mScrollView;

    /**
     * Holds whichever dialog was shown last, loading or update; dismissLoadingDialog closes that
     * one.
     */
    private MaterialDialog mDialog;
    /**
     * Handler message code for the unread feedback count, which arrives as an Integer in msg.obj.
     */
    public static final int GET_FEEDBACK = 10001;

    /**
     * Private handler codes for the version check. msg.obj carries a text message for
     * NO_NEW_VERSION and a VersionInfo for HAVE_NEW_VERSION.
     */
    private static final int NO_NEW_VERSION = 83;
    private static final int HAVE_NEW_VERSION = 84;

    public LinearLayout ad;
    public ImageView iv_integration;
    public ImageView iv_traffic_statistics;
    public ImageView vip_status;

    private DataCheckConnectionNote dataConnection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (AccountActivity) getActivity();

        exportNoteUtils = new ExportNoteUtils(activity);

        partFirstItemList = new ArrayList<>();
        partSecondItemList = new ArrayList<>();
        partThirdItemList = new ArrayList<>();
        partFourthItemList = new ArrayList<>();

        // 初始化数据
        initItemData(PropertyModel.SYSTEM_ITEM_JSON, partFirstItemList, 0);
        // The count passed here is 0, so no entry is flagged yet; the real count is applied later
        // by setFeedbackCountIntoList.
        initItemData(PropertyModel.SYSTEM_ITEM_TWO_JSON, partSecondItemList, 0);

        // Reads the unread count off the main thread and posts it back, so the lists are only
        // touched on the main thread.
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                int feedbackCount = 0;
                // The count is fetched only when this check returns true; otherwise 0 is posted
                // and the lists stay unchanged.
                if (CommUtils.isCheckClickTime()) {
                    feedbackCount = HintManager.getFeedBackUnreadCount();
                }
                sendMainHandlerMessage(GET_FEEDBACK, feedbackCount);
            }
        });
    }

    /**
     * Expects {"data":[{"name":<string resource id>,"tag":<text>,"icon":<int>}, ...]} and appends
     * one PropertyModel per array element, keeping the JSON order. For example, with feedBackCount
     * 2 an element tagged "feedback" gets hasFeedback true and feedbackCount "2". An element
     * tagged "nightStyle" is marked as the night-mode entry.
     */
    public void initItemData(String jsonData, ArrayList<PropertyModel> infos, int feedBackCount) {
        Resources resources = activity.getResources();
        try {
            JSONObject parser = new JSONObject(jsonData);
            if (parser.has("data")) {
                JSONArray arr = parser.getJSONArray("data");
                for (int i = 0; i < arr.length(); i++) {
                    PropertyModel info = new PropertyModel();
                    JSONObject obj = (JSONObject) arr.get(i);
                    if (obj.has("name")) {
                        // "name" holds a resource id, not text, so it is resolved to a localized
                        // string here.
                        info.name = resources.getString(obj.getInt("name"));
                    }
                    if (obj.has("tag")) {
                        info.tag = (String) obj.get("tag");
                    }
                    if (obj.has("icon")) {
                        info.icon = obj.getInt("icon");
                    }
                    if (feedBackCount > 0 && info.tag.equals("feedback")) {
                        info.hasFeedback = true;
                        info.feedbackCount = "" + feedBackCount;
                    }
                    if (info.tag.equals("nightStyle")){
                        info.isItemNightMode = true;
                    }
                    infos.add(info);
                }
            }
        } catch (JSONException e) {
            // A parse error stops the loop, and entries added before the bad element stay in the
            // list.
            ToastUtil.makeText(activity,"json parse error");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_account, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        initView(v);
        // Main controller for this view; BaseFragment owns the baseController field.
        baseController = new AccountFragmentController(activity, this, v);

        String acPackageName = activity.getPackageName();
        // Loads a controller class whose name is built from the runtime package name. It must have
        // an (AccountActivity, AccountFragment, View) constructor. Any failure, such as the class
        // not existing, is printed and skipped, so the screen works without it.
        if (!"".equals(acPackageName)) {
            try {
                Class<?> cls = Class.forName(acPackageName + ".controller.AccountFragmentController");
                Constructor<?> constructor = cls.getConstructor(AccountActivity.class, AccountFragment.class, View.class);
                Object fragment = constructor.newInstance(activity, this, v);
                otherControllers.add((BaseController) fragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs after initView because it writes to the header views found there.
        displayUserName();
    }

    /**
     * Only looks up views and sets no listeners, so this must run before any method that touches
     * these fields.
     */
    private void initView(View v) {
        iv_login = (CircleImageView) v.findViewById(R.id.iv_login);
        user_identity_name = (TextView) v.findViewById(R.id.user_identity_name);
        user_intro = (TextView) v.findViewById(R.id.user_intro);

        ll_profile = (LinearLayout) v.findViewById(R.id.ll_profile);
        iv_back = (ImageView) v.findViewById(R.id.iv_back);

        left_menu_part_one = (LinearLayout) v.findViewById(R.id.left_menu_part_one);

        ll_logout = (LinearLayout) v.findViewById(R.id.ll_logout);
        tv_logout = (TextView) v.findViewById(R.id.tv_logout);

        ll_account_base = (LinearLayout) v.findViewById(R.id.ll_account_base);

        fat_divider_first = (View) v.findViewById(R.id.fat_divider_first);
        fat_divider_second = (View) v.findViewById(R.id.fat_divider_second);
        fat_divider_third = (View) v.findViewById(R.id.fat_divider_third);
        fat_divider_fourth = (View) v.findViewById(R.id.fat_divider_fourth);
        fat_divider_fifth = (View) v.findViewById(R.id.fat_divider_fifth);
        fat_divider_sixth = (View) v.findViewById(R.id.fat_divider_sixth);

        mScrollView = (ScrollView) v.findViewById(R.id.scrollView);

        rv_part_one_container = (RecyclerView) v.findViewById(R.id.rv_part_one_container);
        rv_part_two_container = (RecyclerView) v.findViewById(R.id.rv_part_two_container);
        rv_part_third = (RecyclerView) v.findViewById(R.id.rv_part_third);
        rv_part_fourth = (RecyclerView) v.findViewById(R.id.rv_part_fourth);

        ad = (LinearLayout) v.findViewById(R.id.ad);

        iv_integration = (ImageView) v.findViewById(R.id.iv_integration);
        iv_traffic_statistics = (ImageView) v.findViewById(R.id.iv_traffic_statistics);
        vip_status = (ImageView) v.findViewById(R.id.vip_status);

    }

    @Override
    public void onSelected() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Swaps to the device-id user and raises the reload flags so that other screens refresh their
     * notebooks, stories, collections, shortcuts and background the next time they are shown.
     */
    public void logOut() {
        UserManager.getInstance().swapUser(CommUtils.getDeviceId(), false);
        BiscuitsToast.makeText(activity, activity.getResources().getString(R.string.logout_success));
        // 登出刷新所有页面
        YinjiApplication.should_load_note_book_again = true;
        YinjiApplication.should_load_story_again = true;
        YinjiApplication.should_load_collect_book_again = true;
        YinjiApplication.should_load_short_cut_again = true;
        YinjiApplication.should_change_background = true;
        displayUserName();
    }

    /**
     * The guest state is a null user or one whose id equals the device id. It hides the profile,
     * logout and ad rows and shows placeholder text and the default avatar.
     */
    public void displayUserName() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null || userInfo.userid.equals(CommUtils.getDeviceId())) {
            ll_profile.setVisibility(View.GONE);
            user_identity_name.setText(getResources().getString(R.string.no_log_username));
            user_intro.setText(getResources().getString(R.string.no_log_intro));
            iv_login.setImageResource(R.mipmap.pic_icon_user_default);

            ll_logout.setVisibility(View.GONE);
            ad.setVisibility(View.GONE);

        } else {
            ll_profile.setVisibility(View.VISIBLE);

            // profile
            String id = userInfo.userid;
            ProfileInfo profile = ProfileManager.getProfile(id);

            // name
            if (userInfo.nickname != null && !userInfo.nickname.equals("")) {
                user_identity_name.setText(userInfo.nickname);
            } else if (!profile.nickName.equals("")) {
                user_identity_name.setText(profile.nickName);
            } else {
                user_identity_name.setText(userInfo.loginname);
            }
            if (!profile.intro.equals("")) {
                user_intro.setText(profile.intro);
            } else {
                user_intro.setText(R.string.account_goto_profile);
            }
            if (profile.headImg != null) {
                // 本地
                if (new File(profile.headImg).isFile()) {
                    GlideImageLoader.displayImage("file://" + profile.headImg, iv_login);
                    // 网络路径
                } else if (ValidatorUtil.isUrl(profile.headImg)) {
                    GlideImageLoader.displayImage(profile.headImg, iv_login);
                } else {
                    iv_login.setImageResource(R.mipmap.pic_icon_user_default);
                }
            } else {
                iv_login.setImageResource(R.mipmap.pic_icon_user_default);
            }

            // 如果无手机、邮箱号，则显示广告
            if ((userInfo.phoneNumber == null || userInfo.phoneNumber.isEmpty())
                    && (userInfo.useremail == null || userInfo.useremail.isEmpty())) {
                ad.setVisibility(View.VISIBLE);
            }            
            // The badge is reset to "not VIP" first and then switched when the VIP check passes,
            // so every render sets the badge.
            vip_status.setImageResource(R.mipmap.icon_en_vip_false);
            if(UserManager.getInstance().isValidVip()) {
                vip_status.setImageResource(R.mipmap.icon_en_vip_true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is consumed once: the header is redrawn and the flag cleared, so later resumes
        // skip the work until something sets it again.
        if (YinjiApplication.should_load_me_profile_again) {
            displayUserName();
            YinjiApplication.should_load_me_profile_again = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Resolves each theme attribute into the same TypedValue, so each setBackgroundColor uses the
     * most recently resolved value. The page background gets other_page_bg_color and all six thick
     * dividers get fat_dividers_color.
     */
    public void updateTheme() {
        TypedValue tv = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        theme.resolveAttribute(R.attr.other_page_bg_color, tv, true);
        ll_account_base.setBackgroundColor(tv.data);
        theme.resolveAttribute(R.attr.dividers_color, tv, true);
        theme.resolveAttribute(R.attr.fat_dividers_color, tv, true);
        fat_divider_first.setBackgroundColor(tv.data);
        fat_divider_second.setBackgroundColor(tv.data);
        fat_divider_third.setBackgroundColor(tv.data);
        fat_divider_fourth.setBackgroundColor(tv.data);
        fat_divider_fifth.setBackgroundColor(tv.data);
        fat_divider_sixth.setBackgroundColor(tv.data);
        theme.resolveAttribute(R.attr.commons_text_color, tv, true);
    }

    /**
     * True only when the stored user id is not a real account according to isDidUser and a
     * non-empty gesture is saved. A logged-in user always gets false.
     */
    private boolean getGestureState() {
        boolean hasGesture = false;
        String id = CommUtils.getPreference("userid");
        boolean isLogin = UserManager.isDidUser(id);
        if (!isLogin) {
            String gesture = UserManager.getGesture();
            hasGesture = gesture != null && !gesture.equals("");
        }
        return hasGesture;
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case GET_FEEDBACK:
                // Unboxes the Integer posted from onCreate's background task.
                int feedBackCount = (int) msg.obj;
                setFeedbackCountIntoList(partFirstItemList, feedBackCount);
                setFeedbackCountIntoList(partSecondItemList, feedBackCount);
                break;
            case NO_NEW_VERSION:
                dismissLoadingDialog();
                // Appending "" turns msg.obj into text for the toast. This is either the server's
                // info text or the "highest version" string posted after an IOException.
                activity.toast(msg.obj + "");
                break;
            case HAVE_NEW_VERSION:
                dismissLoadingDialog();
                showUpdateDialog((VersionInfo) msg.obj);
                break;
        }
    }

    /**
     * Only ever sets flags: a count of 0 or less leaves every entry as it was, and an earlier
     * badge is never cleared. For example, a count of 3 sets feedbackCount to "3" on each
     * "feedback" entry. It is synchronized on the fragment.
     */
    public synchronized void setFeedbackCountIntoList(ArrayList<PropertyModel> list, int feedBackCount) {
        for (PropertyModel info : list) {
            if (feedBackCount > 0 && info.tag.equals("feedback")) {
                info.hasFeedback = true;
                info.feedbackCount = "" + feedBackCount;
            }
        }
    }

    private void checkNewVersion() {
        new Thread() {
            @Override
            public void run() {
                try {
                    VersionInfo vi = DataManager.checkUpdate();
                    // A non-empty download url is what marks an update as available; otherwise the
                    // server's info text is reported.
                    if (vi.url != null && !vi.url.isEmpty()) {
                        sendMainHandlerMessage(HAVE_NEW_VERSION, vi);
                    } else {
                        sendMainHandlerMessage(NO_NEW_VERSION, vi.info);
                    }
                } catch (IOException e) {
                    // A network failure is reported to the user as already being on the latest
                    // version.
                    sendMainHandlerMessage(NO_NEW_VERSION, activity.getString(R.string.account_highest_version));
                }
            }
        }.start();
    }

    /**
     * progress(true, 0) gives an indeterminate spinner, and the dialog stays until
     * dismissLoadingDialog runs.
     */
    public void showLoadingDialog() {
        mDialog = new MaterialDialog.Builder(activity)
                .title(R.string.account_dialog_please_wait)
                .content(R.string.account_dialog_dealing_with_it)
                .progress(true, 0)
                .show();

    }

    /**
     * Reached only after dismissLoadingDialog, so it replaces the cleared mDialog. Confirming
     * starts the APK download from vi.url and shows a tip; the negative button only closes the
     * dialog.
     */
    private void showUpdateDialog(final VersionInfo vi) {
        mDialog = new MaterialDialog.Builder(activity)
                .title(R.string.account_dialog_find_new_version)
                .content(vi.info)
                .positiveText(R.string.account_dialog_positive)
                .negativeText(R.string.account_dialog_negative)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        ApkDownloadManager dm = new ApkDownloadManager(activity);
                        dm.downLoadApk(vi.url);
                        activity.toast(activity.getString(R.string.account_update_tips));
                    }
                })
                .show();
    }

    /**
     * Clearing mDialog after dismissing makes repeated calls harmless.
     */
    private void dismissLoadingDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
