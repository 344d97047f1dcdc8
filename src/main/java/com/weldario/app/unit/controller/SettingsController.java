/*
 * Drives the account settings screen. On start it refreshes the user record from the server and
 * loads the profile on a background thread, then shows or hides the account rows (phone, password,
 * email, wx, qq, fb) and sets their bound or unbound labels. Taps reach onClick, which either
 * starts another activity or calls setBottomLayout to fill and slide up a bottom action sheet
 * whose buttons bind, unbind or delete the account. Network and thread callbacks post integer
 * codes with sendMainHandlerMessage, and processMainHandleMessage handles each code. Third-party
 * binding runs as a chain: the wx code is read in onResume, while qq goes through
 * onActivityResult, a union id lookup, a user info request and finally bindOAuth.
 */
package com.weldario.app.unit.controller;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.BindingPhoneActivity;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.app.unit.activity.ModifyPwdActivity;
import com.weldario.app.unit.activity.SecuritySystemActivity;
import com.weldario.app.unit.activity.SettingsActivity;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.app.unit.compoment.JudgementLanguages;
import com.weldario.app.unit.util.BiscuitsToast;
import com.weldario.app.unit.util.Util;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.entity.OAuthModel;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.UserManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound to a BaseActivity but cast to SettingsActivity in initView, so it only works with that
 * activity and its public view fields.
 */
public class SettingsController extends BaseController {

    /**
     * Content view of the delete-account dialog, inflated once in initDeleteAccountDialog and set
     * again on the dialog window each time it is shown.
     */
    private View view;

    /**
     * Static flag read in qqOAuth to choose logout-then-login; each login attempt and each
     * cancelled login put it back to false.
     */
    private static boolean isServerSideLogin = false;
    /**
     * Static so the static initOpenidAndToken can store the token on it; it is assigned in qqOAuth
     * and must be set before onActivityResult or message 64 read from it.
     */
    public static Tencent mTencent;

    private SettingsActivity mActivity;
    private ProgressDialog dialog;
    /**
     * Posted when the server refresh in initView succeeds, so the profile is read again from the
     * updated user record.
     */
    private static final int RELOAD_DATA_REQUEST = 86;
    /**
     * Posted by the email sheet's unbind button when no phone, wx or qq is bound; it opens sheet
     * 10, which offers phone binding instead.
     */
    private static final int MAIL_SPLIT_BIND_IF = 10;
    /**
     * Posted when another login method remains bound; it opens sheet 11, which confirms removing
     * the email.
     */
    private static final int MAIL_SPLIT_BIND_ELSE = 11;
    private static final int SPLIT_BIND_SUCCESS = 12;
    private static final int SPLIT_BIND_FAILED = 13;
    private static final int SEND_SPLIT_EMAIL = 14;

    /**
     * Posted from every deleteUser success callback; the handler then signs out through logout().
     */
    private static final int ACCOUNT_DELETE_SUCCESS = 15;

    /**
     * The failure callbacks attach msg[0], which the handler casts to String for a toast.
     */
    private static final int ACCOUNT_DELETE_FAILED = 16;
    /**
     * Posted by the continue button of sheet 110; it replaces that sheet with the final
     * confirmation sheet 17.
     */
    private static final int ACCOUNT_DELETE_CONFIRM = 17;
    /**
     * Result code expected back from SecuritySystemActivity (request 119) before deletion runs.
     * The same value also selects sheet 110 in setBottomLayout.
     */
    private static final int ACCOUNT_CANCELLATION = 110;

    /**
     * Its handler stores the Boolean in msg.obj as the "sync" preference.
     */
    private final int AUTO_SYNC_SWITCHED = 82;
    /**
     * Carries the ProfileInfo loaded by initData's worker thread back to the main thread.
     */
    private final int GET_USER_INFO_OK = 65;

    /**
     * Holds a blank placeholder until the background load returns. setContent copies loginname
     * into it only when it is non-null.
     */
    private ProfileInfo profileInfo;
    private int i = 1;
    //保存登录成功后反馈的OPENID
    private String qqOpenId = "";
    /**
     * Set by message 64 and sent with qqOpenId to bindOAuth in userUIListener.
     */
    private String unionId;

    /**
     * The most recent loading dialog. showLoadingDialog overwrites it, so only the newest dialog
     * can be closed through dismissLoadingDialog.
     */
    private MaterialDialog materialDialog;

    /**
     * Filled from the application in wxOAuth each time wx authorisation starts.
     */
    IWXAPI wxApi = null;

    //判断是否启动微信登录
    private boolean isWxOAuthLogin = false;

    /**
     * Built lazily once and reused, so its checkbox state lives in opsf and opsS, not in the
     * dialog.
     */
    private AlertDialog mDeleteAccountDialog;
    /**
     * Checkbox images inside the delete dialog; onClick redraws them whenever their flags flip.
     */
    private ImageView opsFirst, opsSecond;

    /**
     * Both must be true before tv_delete acts. The delete path flips both back to false, so the
     * next opening of the dialog starts unticked.
     */
    private boolean opsf, opsS;

    /**
     * Singleton read in bindOAuthResume; a non-empty WXEntryOAuthCode on it means a wx
     * authorisation has returned.
     */
    private OAuthModel mOAuthModel;

    /**
     * Last measured sheet height. The hide calls in each sheet's buttons and the final call in
     * setBottomLayout reuse it, so a sheet slides out by the height measured when it was shown.
     */
    private int height = 0;

    public SettingsController(BaseActivity act) {
        super(act);
        // Grabs the shared OAuthModel before any lifecycle callback, because bindOAuthResume reads
        // it on every resume.
        mOAuthModel = OAuthModel.getInstances();
    }

    @Override
    protected void initView() {
        // All later view access goes through this cast reference.
        mActivity = (SettingsActivity) currAct;
        dialog = new ProgressDialog(mActivity);
        dialog.setTitle(mActivity.getResources().getString(R.string.sync_user_info));
        // Offline, the refresh and its progress dialog are skipped entirely, and the screen
        // renders from local data loaded in initData.
        if (CommUtils.hasInternet()) {
            dialog.show();
            UserManager.getUserInfo(UserManager.getInstance().getUserInfo(),
                    new ICallBack() {

                        @Override
                        public void onSuccess(Object... msg) {
                            // A successful refresh posts RELOAD_DATA_REQUEST, so the profile is
                            // read again after the server copy of the user has been stored.
                            sendMainHandlerMessage(RELOAD_DATA_REQUEST, null);
                            dialog.dismiss();
                        }

                        @Override
                        public void onFailed(Object... msg) {
                            // On failure the dialog closes and nothing is reloaded; the data
                            // loaded by onResume stays on screen.
                            dialog.dismiss();
                        }
                    });
        }
    }

    @Override
    protected void initData() {
        // Placeholder until the worker thread posts the loaded profile. It runs from onResume,
        // reload requests and bind or unbind success.
        profileInfo = new ProfileInfo();
        new Thread() {
            public void run() {
                // The profile is looked up by the current userid off the main thread, and the
                // result, possibly null, goes to GET_USER_INFO_OK.
                ProfileInfo info = ProfileManager.getProfile(UserManager.getInstance().getUserInfo().userid);
                sendMainHandlerMessage(GET_USER_INFO_OK, info);
            }
        }.start();
    }

    @Override
    protected void initEventListener() {
        // Only the six settings rows are wired here. The delete dialog's buttons and checkboxes
        // are wired in initDeleteAccountDialog, and they reach the same onClick.
        mActivity.rl_user_phone.setOnClickListener(this);
        mActivity.rl_user_pwd_info.setOnClickListener(this);
        mActivity.ll_email.setOnClickListener(this);
        mActivity.ll_auth_login.setOnClickListener(this);
        mActivity.ll_auth_login_qq.setOnClickListener(this);
        mActivity.delete_user.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The branches are independent ifs matched by view id, so each tap runs at most one of
        // them.
        final int id = v.getId();
        if (id == R.id.rl_user_phone) {
            Intent intent = new Intent(mActivity, BindingPhoneActivity.class);
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            // registerType 1 accounts always get phone sheet 1, which shows the current number and
            // offers rebinding.
            if (userInfo.registerType == 1) {
                setBottomLayout(1, true);
            } else {
                // With no phone, BindingPhoneActivity starts with startMode 0. An 11-character
                // number opens sheet 1 and returns. Any other non-empty number (for example
                // "12345", length 5) falls through and starts the activity without a startMode
                // extra.
                if (userInfo.phoneNumber == null || userInfo.phoneNumber.isEmpty()) {
                    intent.putExtra("startMode", 0);
                } else if (!userInfo.phoneNumber.isEmpty() && userInfo.phoneNumber.length() == 11) {
                    setBottomLayout(1, true);
                    return;
                }
                mActivity.startActivity(intent);
            }
        } else if (id == R.id.rl_user_pwd_info) {
            // Password change needs no local state check.
            mActivity.startDataActivity(ModifyPwdActivity.class);
        }

        /**
         * 绑定邮箱
         */
        if (id == R.id.ll_email) {
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            // An unbound email opens the web bind page. The extras carry a channel tag, the page
            // address built from the language-specific H5 base, and a title.
            if (userInfo.useremail == null || userInfo.useremail.isEmpty()) {
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("URL_Channel", "fromEMailBind");
                intent.putExtra("dataUrl", JudgementLanguages.getInstance().getH5Base() + "sdk_email/email_bind/index.php");
                intent.putExtra("dataTitle", mActivity.getResources().getString(R.string.title_bind_email));
                mActivity.startActivity(intent);
            } else {
                // A bound email opens sheet 5 with change and unbind actions.
                setBottomLayout(5, true);
            }
        }

        /**
         * 微信授权
         */
        if (id == R.id.ll_auth_login) {
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            // The installed-app check comes before reading the binding, so a missing wx app only
            // shows a toast.
            if (!CommUtils.isWeixinAvilible(mActivity)) {
                ToastUtil.makeText(mActivity, R.string.wx_not_install);
                return;
            }
            // Unbound starts authorisation at once; bound opens sheet 2 (rebind or unbind).
            if (userInfo.userwx == null || userInfo.userwx.isEmpty()) {
                wxOAuth();
            } else {
                setBottomLayout(2, true);
            }

        }
        /**
         * QQ授权
         */
        if (id == R.id.ll_auth_login_qq) {
            // Same order as the wx branch: client check first, then the qq field picks
            // authorisation or sheet 3.
            if (!CommUtils.isQQClientAvailable(mActivity)) {
                ToastUtil.makeText(mActivity, R.string.OAuth_qq_is_not_install);
                return;
            }
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            if (userInfo.userqq == null || userInfo.userqq.isEmpty()) {
                qqOAuth();
            } else {
                setBottomLayout(3, true);
            }

        }

        if (id == R.id.delete_user) {
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            // Deletion is not offered when there is no user or when its userid equals the device
            // id; renderView also hides the delete row in that case.
            if (userInfo == null || userInfo.userid.equals(CommUtils.getDeviceId())) {
                return;
            }
            initDeleteAccountDialog();
        }

        /**
         * 注销账号
         */
        if (id == R.id.tv_delete && opsf && opsS) {
            // Reached only when both checkboxes are ticked. The network is checked before the
            // flags are reset, so a failed check keeps the dialog and its ticks.
            if (!CommUtils.isNetAvailable(mActivity)) {
                ToastUtil.makeText(mActivity, R.string.net_error);
                return;
            }
            // Both flags are true here, so flipping them sets both to false.
            opsf = !opsf;
            opsS = !opsS;
            mDeleteAccountDialog.dismiss();
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            // A bound phone or email sends the user through verification first; with neither bound
            // the account is deleted directly.
            if ((userInfo.phoneNumber != null && !userInfo.phoneNumber.isEmpty())
                    || (userInfo.useremail != null && !userInfo.useremail.isEmpty())) {
                /**
                 * 已绑定手机或邮箱时，需要去安全验证系统界面
                 * 进行验证
                 */
                Intent intent = new Intent(mActivity, SecuritySystemActivity.class);
                intent.putExtra("channel", "accountCancel");
                // Request 119 is matched in onActivityResult together with result
                // ACCOUNT_CANCELLATION before deleteUser runs.
                mActivity.startActivityForResult(intent, 119);
            } else {
                // Unverified path: the result arrives as ACCOUNT_DELETE_SUCCESS or
                // ACCOUNT_DELETE_FAILED.
                UserManager.getInstance().deleteUser(new ICallBack() {
                    @Override
                    public void onSuccess(Object... msg) {
                        sendMainHandlerMessage(ACCOUNT_DELETE_SUCCESS, null);
                    }

                    @Override
                    public void onFailed(Object... msg) {
                        sendMainHandlerMessage(ACCOUNT_DELETE_FAILED, msg[0]);
                    }
                });
            }
        }

        // Sheet layouts reuse the tv_cancel id but get their own listeners, so only the dialog's
        // cancel button reaches this branch.
        if (id == R.id.tv_cancel && mDeleteAccountDialog != null && mDeleteAccountDialog.isShowing()) {
            mDeleteAccountDialog.dismiss();
        }


        // Each checkbox flips its own flag and redraws its image; tv_delete reads these flags.
        if (id == R.id.iv_ops_first) {
            opsf = !opsf;
            setImageViewStatus(opsf, opsFirst);
        }

        if (id == R.id.iv_ops_second) {
            opsS = !opsS;
            setImageViewStatus(opsS, opsSecond);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile is reloaded before bindOAuthResume, so a wx code that arrived while the app
        // was in the background is bound on the same resume.
        initData();
        bindOAuthResume();
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            // msg.obj may be null when no profile was found. setContent then skips the account
            // label but still calls renderView.
            case GET_USER_INFO_OK:
                profileInfo = (ProfileInfo) msg.obj;
                setContent();
                break;
            case RELOAD_DATA_REQUEST:
                // Handles the reload posted after the server refresh in initView.
                initData();
                break;
            case AUTO_SYNC_SWITCHED:
                // The cast expects a Boolean in msg.obj; any other type throws here.
                CommUtils.savePreference("sync", (Boolean) msg.obj);
                break;

            // qq unionId获取成功_绑定回调啊
            case 64:
                // Union id from getTencentUnionIdAndLogin. The qq user info request that follows
                // uses the token that initOpenidAndToken stored on mTencent, and its answer goes
                // to userUIListener, which performs the bind.
                unionId = (String) msg.obj;
                com.tencent.connect.UserInfo infoApi = new com.tencent.connect.UserInfo(mActivity, mTencent.getQQToken());
                infoApi.getUserInfo(userUIListener);
                break;

            //绑定失败
            case 350522:
                // Bind failure: msg.obj is the callback's msg[0], shown as a String toast.
                dismissLoadingDialog();
                ToastUtil.makeText(mActivity, (String) msg.obj);
                break;
            case 350521:
                // Bind success closes the spinner and reloads, so the row label switches to bound.
                dismissLoadingDialog();
                ToastUtil.makeText(mActivity, R.string.bind_success);
                initData();
                break;

            case MAIL_SPLIT_BIND_IF:
                // 10 and 11 replace sheet 5's content in the same bottom container.
                setBottomLayout(10, true);
                break;

            case MAIL_SPLIT_BIND_ELSE:
                setBottomLayout(11, true);
                break;

            case SPLIT_BIND_FAILED:
                ToastUtil.makeText(mActivity, (String) msg.obj);
                break;

            case SPLIT_BIND_SUCCESS:
                ToastUtil.makeText(mActivity, R.string.settings_unbind_success);
                // After unbinding, the profile reload redraws the labels.
                initData();
                break;

            case SEND_SPLIT_EMAIL:
                // Unbinds the email directly, with no sheet.
                splitBind("email");
                break;
            case ACCOUNT_DELETE_SUCCESS:
                logout();
                break;
            case ACCOUNT_DELETE_FAILED:
                ToastUtil.makeText(mActivity, (String) msg.obj);
                break;
            case ACCOUNT_DELETE_CONFIRM:
                setBottomLayout(17, true);
                break;
        }
    }

    //显示当前账号信息
    private void setContent() {
        // The account label is filled only once a profile exists; accounts that isDidUser accepts
        // show the no_login text in place of the name.
        if (profileInfo != null) {
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            mActivity.tv_user_account.setText(userInfo.loginname);
            if (UserManager.isDidUser(userInfo.userid)) {
                mActivity.tv_user_account.setText(mActivity.getResources().getString(R.string.no_login));
            }
            profileInfo.userName = userInfo.loginname;
        }
        // Row visibility is recomputed even when no profile was loaded.
        renderView();
    }

    //是否绑定渲染视图
    private void renderView() {
        // The user record, not profileInfo, decides which rows are visible.
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // With no user, or a user whose id equals the device id, every account row, divider and
        // the delete row are hidden.
        if (userInfo == null || userInfo.userid.equals(CommUtils.getDeviceId())) {
            mActivity.rl_user_phone.setVisibility(View.GONE);
            mActivity.rl_user_pwd_info.setVisibility(View.GONE);
            mActivity.ll_email.setVisibility(View.GONE);
            mActivity.ll_auth_login.setVisibility(View.GONE);
            mActivity.tv_user_account.setText(mActivity.getResources().getString(R.string.no_login));
            mActivity.ll_auth_login_qq.setVisibility(View.GONE);
            mActivity.ll_auth_login_fb.setVisibility(View.GONE);
            mActivity.divider_account.setVisibility(View.GONE);
            mActivity.divider_bind_phone.setVisibility(View.GONE);
            mActivity.divider_email.setVisibility(View.GONE);
            mActivity.divider_modify_password.setVisibility(View.GONE);
            mActivity.divider_wx.setVisibility(View.GONE);
            mActivity.delete_user.setVisibility(View.GONE);
        } else {
            // Types 1, 2, 3 and 5 hide the account row. Types 2 and 3 also hide the password row
            // when neither phone nor email is set, for example type 2 with phone null and email
            // "". Type 3 leaves the account text as setContent wrote it.
            if (userInfo.registerType == 0) {
                mActivity.tv_user_account.setText(userInfo.loginname);
            } else if (userInfo.registerType == 1) {
                mActivity.tv_user_account.setText(userInfo.loginname);
                mActivity.rl_account_info.setVisibility(View.GONE);
                mActivity.divider_account.setVisibility(View.GONE);
            } else if (userInfo.registerType == 2) {
                mActivity.tv_user_account.setText(userInfo.loginname);
                mActivity.rl_account_info.setVisibility(View.GONE);
                mActivity.divider_account.setVisibility(View.GONE);
                if ((userInfo.phoneNumber == null || userInfo.phoneNumber.isEmpty())
                        && (userInfo.useremail == null || userInfo.useremail.isEmpty())) {
                    mActivity.rl_user_pwd_info.setVisibility(View.GONE);
                    mActivity.divider_email.setVisibility(View.GONE);
                }
            } else if (userInfo.registerType == 5) {
                // The login name is shown through CommUtils.transferMail, not raw.
                mActivity.tv_user_account.setText(CommUtils.transferMail(userInfo.loginname));
                mActivity.rl_account_info.setVisibility(View.GONE);
                mActivity.divider_account.setVisibility(View.GONE);
                // The email row stays visible for type 5 but does not react to taps.
                mActivity.ll_email.setClickable(false);
                mActivity.ll_email.setFocusable(false);
                mActivity.ll_email.setVisibility(View.VISIBLE);
                mActivity.divider_email.setVisibility(View.VISIBLE);
            } else if (userInfo.registerType == 3) {
                mActivity.rl_account_info.setVisibility(View.GONE);
                mActivity.divider_account.setVisibility(View.GONE);

                if ((userInfo.phoneNumber == null || userInfo.phoneNumber.isEmpty())
                        && (userInfo.useremail == null || userInfo.useremail.isEmpty())) {
                    mActivity.rl_user_pwd_info.setVisibility(View.GONE);
                    mActivity.divider_email.setVisibility(View.GONE);
                }
            } else if (userInfo.registerType == 6) {
            }

            // Runs after the type checks, so in the en version the fb row is shown and the phone,
            // password, wx and qq rows are hidden whatever the registerType.
            if (JudgementLanguages.getInstance().isEnVersion()) {
                mActivity.ll_auth_login_fb.setVisibility(View.VISIBLE);
                mActivity.rl_user_phone.setVisibility(View.GONE);
                mActivity.divider_bind_phone.setVisibility(View.GONE);
                mActivity.rl_user_pwd_info.setVisibility(View.GONE);
                mActivity.ll_auth_login.setVisibility(View.GONE);
                mActivity.ll_auth_login_qq.setVisibility(View.GONE);
                mActivity.divider_wx.setVisibility(View.GONE);
            }

        }

        //显示绑定手机
        showPhoneIsBind();

        //显示绑定邮箱
        showEMailIsBind();

        //显示绑定微信QQ
        showAuthState();

    }

    /**
     * 是否，已绑定，显示手机号
     */
    private void showPhoneIsBind() {
        // A bound phone shows the bound text in the safe_high colour plus the number masked by
        // coverPhoneNumber in a second view; unbound hides that view.
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo.phoneNumber != null && !userInfo.phoneNumber.isEmpty()) {
            mActivity.tv_user_phone.setText(R.string.phone_bind_state_bind);
            mActivity.tv_user_phone.setTextColor(mActivity.getResources().getColor(R.color.safe_high));
            mActivity.tv_user_phone2.setVisibility(View.VISIBLE);
            mActivity.tv_user_phone2.setText(CommUtils.coverPhoneNumber(userInfo.phoneNumber));
        } else {
            mActivity.tv_user_phone.setText(R.string.phone_bind_state_unbind);
            mActivity.tv_user_phone2.setVisibility(View.GONE);
        }
    }

    /**
     * 是否绑定邮箱，以及提示绑定邮箱的操作
     */
    private void showEMailIsBind() {
        // The full address is shown, not masked as the phone is.
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo.useremail != null && !userInfo.useremail.isEmpty()) {
            mActivity.tv_email.setText(userInfo.useremail);
        } else {
            mActivity.tv_email.setText(R.string.state_unbind);
        }
    }


    //选择状态值
    private void showAuthState() {
        // Each channel starts as bound. It becomes unbind when its field is null, or when it is
        // empty and the registerType is not the one paired with it (2 for wx, 3 for qq, 6 for fb).
        // For example, type 2 with userwx "" stays bound, while userwx null shows unbind.
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        mActivity.tv_auth_state.setText(R.string.state_bound);
        if (userInfo.userwx == null || (userInfo.userwx.isEmpty() && userInfo.registerType != 2)) {
            mActivity.tv_auth_state.setText(R.string.state_unbind);
        }
        mActivity.tv_auth_state_qq.setText(R.string.state_bound);
        if (userInfo.userqq == null || (userInfo.userqq.isEmpty() && userInfo.registerType != 3)) {
            mActivity.tv_auth_state_qq.setText(R.string.state_unbind);
        }

        mActivity.tv_auth_state_fb.setText(R.string.state_bound);
        if (userInfo.userfb == null || (userInfo.userfb.isEmpty() && userInfo.registerType != 6)) {
            mActivity.tv_auth_state_fb.setText(R.string.state_unbind);
        }
    }

    /**
     * 微信登录绑定授权
     */
    private void wxOAuth() {
        // The app is checked again through the API object. The flag set after sendReq tells
        // bindOAuthResume that the code it finds was requested from this screen.
        wxApi = YinjiApplication.getWXapi(); // 注入微信信息
        boolean wxAppInstalled = wxApi.isWXAppInstalled();
        if (!wxAppInstalled) {
            ToastUtil.makeText(mActivity, mActivity.getResources().getString(R.string.wx_not_install));
        } else {
            // This spinner stays up while the user is in the wx app; the first thing
            // bindOAuthResume does on return is close it.
            showLoadingDialog(R.string.login_transfer);
            SendAuth.Req req = new SendAuth.Req(new Bundle());
            // snsapi_userinfo is the wx scope that grants access to the user's profile.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk";
            wxApi.sendReq(req);
            isWxOAuthLogin = true;
        }
    }

    /**
     * 每次回调中，mOAuthModel存在，就调用绑定授权信息
     */
    private void bindOAuthResume() {
        // The spinner is closed on every resume, including one with no pending code.
        dismissLoadingDialog();
        // A code is consumed only when it is non-empty and this screen started the request;
        // otherwise it stays in OAuthModel.
        if (!mOAuthModel.WXEntryOAuthCode.isEmpty() && mOAuthModel.WXEntryOAuthCode.length() > 0) {
            if (isWxOAuthLogin) {
                showLoadingDialog(R.string.please_wait_for_binding);
                // The flag is cleared before the request, so a second resume cannot send the same
                // code again.
                isWxOAuthLogin = false;
                // Builds a one-key JSON object by string concatenation; for example, code abc
                // gives {"code":"abc"}.
                String data = "{\"code\":" + "\"" + mOAuthModel.WXEntryOAuthCode + "\"" + "}";
                String packageName = mActivity.getPackageName();
                // wx binding sends empty openid and union id; only qq binding passes those two
                // values.
                UserManager.getInstance().bindOAuth(data, "wx", "", "", packageName, new ICallBack() {
                    @Override
                    public void onSuccess(Object... msg) {
                        sendMainHandlerMessage(350521, msg[0]);
                    }

                    @Override
                    public void onFailed(Object... msg) {
                        sendMainHandlerMessage(350522, msg[0]);
                    }
                });
                // Clearing the code right after dispatch keeps later resumes from binding again.
                mOAuthModel.WXEntryOAuthCode = "";
            }
        }
    }

    /**
     * 显示加载的样式
     *
     * @param msgId
     */
    private void showLoadingDialog(int msgId) {
        // Indeterminate spinner (progress true, max 0) with a fixed title and content chosen by
        // msgId.
        materialDialog = new MaterialDialog.Builder(mActivity)
                .title(R.string.please_wait_a_moment)
                .content(mActivity.getResources().getString(msgId))
                .progress(true, 0)
                .show();
    }

    /**
     * Clears the field only while the dialog is still showing; an already-closed dialog stays
     * referenced.
     */
    public void dismissLoadingDialog() {
        if (materialDialog != null) {
            if (materialDialog.isShowing()) {
                materialDialog.dismiss();
                materialDialog = null;
            }
        }
    }

    /**
     * 底部操作栏显示不同布局
     *
     * @param type
     * @param isDismiss
     */
    private void setBottomLayout(int type, boolean isDismiss) {
        // Passing true inflates the sheet for the given type into layout_bottom_action, replacing
        // earlier content, measures it into height and wires its buttons. With false, or an
        // unknown type, nothing is inflated and the last height is reused.
        final UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (isDismiss) {
            View view;
            switch (type) {
                case 1:
                    view = View.inflate(mActivity, R.layout.layout_setting_bottom_phone, null);
                    mActivity.layout_bottom_action.removeAllViews();
                    mActivity.layout_bottom_action.addView(view);
                    // Measured after addView, so the height is the container's height with the new
                    // sheet inside.
                    height = CommUtils.getMeasureHeight(mActivity.layout_bottom_action);

                    TextView tv_bind_notice = (TextView) view.findViewById(R.id.tv_bind_notice);
                    final TextView tv_operate = (TextView) view.findViewById(R.id.tv_operate);
                    TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

                    tv_operate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                            Intent intent = new Intent(mActivity, BindingPhoneActivity.class);
                            intent.putExtra("startMode", 0);
                            mActivity.startActivity(intent);
                        }
                    });

                    tv_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                        }
                    });

                    // Shows the current phone masked by coverPhoneNumber inside the notice text.
                    String msg = mActivity.getResources().getString(R.string.current_bind_phone,
                            CommUtils.coverPhoneNumber(userInfo.phoneNumber));
                    tv_bind_notice.setText(msg);
                    break;

                case 2:
                    view = View.inflate(mActivity, R.layout.layout_setting_bottom_wx, null);
                    TextView tv_operate2 = (TextView) view.findViewById(R.id.tv_operate);
                    TextView tv_cancel2 = (TextView) view.findViewById(R.id.tv_cancel);
                    TextView tv_split_bind2 = (TextView) view.findViewById(R.id.tv_split_bind);
                    // Type 2 accounts cannot unbind wx; the button is hidden.
                    if (userInfo.registerType == 2) {
                        tv_split_bind2.setVisibility(View.GONE);
                    }
                    mActivity.layout_bottom_action.removeAllViews();
                    mActivity.layout_bottom_action.addView(view);
                    height = CommUtils.getMeasureHeight(mActivity.layout_bottom_action);

                    tv_operate2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                            // Rebinding reuses wxOAuth, which checks the app again and shows its
                            // own spinner.
                            wxOAuth();
                        }
                    });

                    tv_split_bind2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                            // The sheet starts hiding before the network check, so an offline tap
                            // closes the sheet and shows a toast.
                            if (!CommUtils.isNetAvailable(mActivity)) {
                                ToastUtil.makeText(mActivity, R.string.net_error);
                                return;
                            }
                            splitBind("wx");
                        }
                    });

                    tv_cancel2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                        }
                    });
                    break;

                case 3:
                    view = View.inflate(mActivity, R.layout.layout_setting_bottom_qq, null);
                    TextView tv_operate3 = (TextView) view.findViewById(R.id.tv_operate);
                    TextView tv_cancel3 = (TextView) view.findViewById(R.id.tv_cancel);
                    TextView tv_split_bind3 = (TextView) view.findViewById(R.id.tv_split_bind);
                    // Type 3 accounts cannot unbind qq.
                    if (userInfo.registerType == 3) {
                        tv_split_bind3.setVisibility(View.GONE);
                    }
                    mActivity.layout_bottom_action.removeAllViews();
                    mActivity.layout_bottom_action.addView(view);
                    height = CommUtils.getMeasureHeight(mActivity.layout_bottom_action);

                    tv_operate3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                            if (!CommUtils.isNetAvailable(mActivity)) {
                                ToastUtil.makeText(mActivity, R.string.net_error);
                                return;
                            }
                            // The qq rebind checks the network first; the wx rebind leaves that to
                            // wxOAuth.
                            qqOAuth();
                        }
                    });

                    tv_split_bind3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                            if (!CommUtils.isNetAvailable(mActivity)) {
                                ToastUtil.makeText(mActivity, R.string.net_error);
                                return;
                            }
                            splitBind("qq");
                        }
                    });

                    tv_cancel3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                        }
                    });
                    break;


                case 5:
                    view = View.inflate(mActivity, R.layout.layout_setting_bottom_email, null);
                    mActivity.layout_bottom_action.removeAllViews();
                    mActivity.layout_bottom_action.addView(view);
                    height = CommUtils.getMeasureHeight(mActivity.layout_bottom_action);
                    TextView tv_bind_notice6 = (TextView) view.findViewById(R.id.tv_bind_notice);
                    TextView tv_operate6 = (TextView) view.findViewById(R.id.tv_operate);
                    TextView tv_cancel6 = (TextView) view.findViewById(R.id.tv_cancel);
                    TextView tv_split_bind = (TextView) view.findViewById(R.id.tv_split_bind);

                    tv_operate6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                            Intent intent = new Intent(mActivity, WebViewActivity.class);
                            intent.putExtra("URL_Channel", "fromEMailBind");
                            intent.putExtra("dataUrl", JudgementLanguages.getInstance().getH5Base() + "sdk_email/email_bind/index.php");
                            intent.putExtra("dataTitle", mActivity.getResources().getString(R.string.title_bind_email));
                            mActivity.startActivity(intent);
                        }
                    });

                    tv_split_bind.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The choice uses the userInfo captured when the sheet was built. Any
                            // bound phone, wx or qq gives sheet 11; none gives sheet 10. This
                            // sheet is not animated out first, because the next one replaces its
                            // content.
                            if ((userInfo.phoneNumber != null && !userInfo.phoneNumber.isEmpty()) ||
                                    (userInfo.userwx != null && !userInfo.userwx.isEmpty()) ||
                                    (userInfo.userqq != null && !userInfo.userqq.isEmpty())) {
                                sendMainHandlerMessage(MAIL_SPLIT_BIND_ELSE, null);
                            } else {
                                sendMainHandlerMessage(MAIL_SPLIT_BIND_IF, null);
                            }
                        }
                    });

                    tv_cancel6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                        }
                    });

                    // Assigns the msg variable declared in case 1; a switch body is one scope, so
                    // moving or renaming that declaration breaks this case.
                    msg = mActivity.getResources().getString(R.string.current_bind_email,
                            userInfo.useremail);

                    tv_bind_notice6.setText(msg);
                    // Type 5 accounts cannot unbind their email.
                    if (userInfo.registerType == 5) {
                        tv_split_bind.setVisibility(View.GONE);
                    }
                    break;

                case 10:
                    view = View.inflate(mActivity, R.layout.layout_setting_bottom_email_if, null);
                    mActivity.layout_bottom_action.removeAllViews();
                    mActivity.layout_bottom_action.addView(view);
                    // Sheets 10 and 11 measure the inflated view rather than the container.
                    height = CommUtils.getMeasureHeight(view);
                    TextView tv_operate10 = (TextView) view.findViewById(R.id.tv_operate);
                    TextView tv_cancel10 = (TextView) view.findViewById(R.id.tv_cancel);

                    tv_operate10.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                            Intent intent = new Intent(mActivity, BindingPhoneActivity.class);
                            intent.putExtra("startMode", 0);
                            mActivity.startActivity(intent);
                        }
                    });
                    tv_cancel10.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                        }
                    });
                    break;

                case 11:
                    view = View.inflate(mActivity, R.layout.layout_setting_bottom_email_else, null);
                    mActivity.layout_bottom_action.removeAllViews();
                    mActivity.layout_bottom_action.addView(view);
                    height = CommUtils.getMeasureHeight(view);
                    TextView tv_operate11 = (TextView) view.findViewById(R.id.tv_operate);
                    TextView tv_cancel11 = (TextView) view.findViewById(R.id.tv_cancel);

                    tv_operate11.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                            if (!CommUtils.isNetAvailable(mActivity)) {
                                ToastUtil.makeText(mActivity, R.string.net_error);
                                return;
                            }
                            splitBind("email");
                        }
                    });

                    tv_cancel11.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                        }
                    });
                    break;

                // Final confirmation; its button repeats the network check and the deleteUser call
                // of the dialog path.
                case 17:
                    view = View.inflate(mActivity, R.layout.layout_setting_account_cancellation_confirm, null);
                    TextView confirmDelete = (TextView) view.findViewById(R.id.tv_operate);
                    TextView cancelDelete = (TextView) view.findViewById(R.id.tv_cancel);
                    mActivity.layout_bottom_action.removeAllViews();
                    mActivity.layout_bottom_action.addView(view);
                    height = CommUtils.getMeasureHeight(mActivity.layout_bottom_action);
                    confirmDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                            if (!CommUtils.isNetAvailable(mActivity)) {
                                ToastUtil.makeText(mActivity, R.string.net_error);
                                return;
                            }
                            UserManager.getInstance().deleteUser(new ICallBack() {
                                @Override
                                public void onSuccess(Object... msg) {
                                    sendMainHandlerMessage(ACCOUNT_DELETE_SUCCESS, null);
                                }

                                @Override
                                public void onFailed(Object... msg) {
                                    sendMainHandlerMessage(ACCOUNT_DELETE_FAILED, msg[0]);
                                }
                            });
                        }
                    });
                    cancelDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                        }
                    });
                    break;

                case 110:
                    view = View.inflate(mActivity, R.layout.layout_setting_account_cancellation, null);
                    TextView continueDelete = (TextView) view.findViewById(R.id.tv_operate);
                    TextView dontDelete = (TextView) view.findViewById(R.id.tv_cancel);
                    mActivity.layout_bottom_action.removeAllViews();
                    mActivity.layout_bottom_action.addView(view);
                    height = CommUtils.getMeasureHeight(mActivity.layout_bottom_action);
                    // Continue posts ACCOUNT_DELETE_CONFIRM, and sheet 17 replaces this one
                    // without a hide animation.
                    continueDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendMainHandlerMessage(ACCOUNT_DELETE_CONFIRM, null);
                        }
                    });
                    dontDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.bottomAnim(false, height);
                        }
                    });
                    break;
            }
        }
        // Runs for every type, including unknown ones, using whatever height is current.
        mActivity.bottomAnim(isDismiss, height);
    }

    /**
     * 解除绑定的操作
     *
     * @param channel
     */
    private void splitBind(String channel) {
        // channel is "wx", "qq" or "email". The result comes back as SPLIT_BIND_SUCCESS, which
        // reloads, or SPLIT_BIND_FAILED, which shows msg[0] as a toast.
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        UserManager.getInstance().splitBindOAuth(userInfo, channel, new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                sendMainHandlerMessage(SPLIT_BIND_SUCCESS, msg[0]);
            }

            @Override
            public void onFailed(Object... msg) {
                sendMainHandlerMessage(SPLIT_BIND_FAILED, msg[0]);
            }
        });
    }

    private void logout() {
        // Switches to the device-id user, then sets the application's reload flags so other
        // screens rebuild for that user. Then it opens LoginRegisterActivity and finishes this
        // screen.
        UserManager.getInstance().swapUser(CommUtils.getDeviceId(), false);
        BiscuitsToast.makeText(mActivity, mActivity.getResources().getString(R.string.delete_user));
        YinjiApplication.should_load_note_book_again = true;
        YinjiApplication.should_load_story_again = true;
        YinjiApplication.should_load_collect_book_again = true;
        YinjiApplication.should_load_short_cut_again = true;
        YinjiApplication.should_change_background = true;
        Intent intent = new Intent(mActivity, LoginRegisterActivity.class);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. The JSON in key_response supplies the openid later sent with
        // the qq bind.
        if (requestCode == 11101 && resultCode == -1) {
            String ret = data.getStringExtra("key_response");
            try {
                JSONObject jObject = new JSONObject(ret);
                qqOpenId = jObject.getString("openid");
                // The SDK result is handled before getAccessToken, because loginListener stores
                // the token on mTencent through initOpenidAndToken.
                Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
                Tencent.handleResultData(data, loginListener);

                // 成功之后，获取token以及openId,去获取第三方服务器unionId
                String accessToken = mTencent.getAccessToken();
                getTencentUnionIdAndLogin(accessToken);
            } catch (JSONException e) {
                // A parse failure is only printed; no union id is requested and no bind follows.
                e.printStackTrace();
            }

        }

        // 当账号安全安全验证通过后
        if (requestCode == 119 && resultCode == ACCOUNT_CANCELLATION) {
            UserManager.getInstance().deleteUser(new ICallBack() {
                @Override
                public void onSuccess(Object... msg) {
                    sendMainHandlerMessage(ACCOUNT_DELETE_SUCCESS, null);
                }

                @Override
                public void onFailed(Object... msg) {
                    sendMainHandlerMessage(ACCOUNT_DELETE_FAILED, msg[0]);
                }
            });
        }
    }

    /**
     * qq授权登录
     */
    private void qqOAuth() {
        // With an invalid session this starts the SDK login. With a valid session and the flag
        // set, it logs out and logs in again. With a valid session and the flag clear, it only
        // logs out, so login starts on the next tap.
        mTencent = YinjiApplication.getTencentAPI();
        /**
         * 会话无效时发起登录
         */
        if (!mTencent.isSessionValid()) {
            mTencent.login(mActivity, "all", loginListener);
            isServerSideLogin = false;
            Log.d("SDKQQAgentPref", "FirstLaunch_SDK:"
                    + SystemClock.elapsedRealtime());
        } else {
            if (isServerSideLogin) { // Server-Side 模式的登陆, 先退出，再进行SSO登陆
                mTencent.logout(mActivity);
                mTencent.login(mActivity, "all", loginListener);
                isServerSideLogin = false;
                Log.d("SDKQQAgentPref", "FirstLaunch_SDK:"
                        + SystemClock.elapsedRealtime());
                return;
            }
            mTencent.logout(mActivity);
        }
    }

    /**
     * 用BaseUIListener 实现各种回调来重写的父类。
     * <p>
     * 同样也用来解析获取到的JSON参数
     */
    private class BaseUiListener implements IUiListener {
        /**
         * A null response or an empty JSON object is ignored; anything else goes to doComplete.
         */
        @Override
        public void onComplete(Object response) {
            if (null == response) {
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                return;
            }
            doComplete((JSONObject) response);
        }

        /**
         * Does nothing here; loginListener overrides it to store the token.
         */
        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            // Errors show the SDK's errorDetail in a toast and close the dialog that Util keeps.
            Util.toastMessage(mActivity, "onError: " + e.errorDetail);
            Util.dismissDialog();
        }

        @Override
        public void onCancel() {
            Util.toastMessage(mActivity, "onCancel: ");
            Util.dismissDialog();
            // A cancelled login also clears the server-side flag.
            if (isServerSideLogin) {
                isServerSideLogin = false;
            }
        }
    }

    /**
     * QQ授权登录界面
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            // Logs elapsed realtime under the same tag as the login start.
            Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:"
                    + SystemClock.elapsedRealtime());
            initOpenidAndToken(values);

        }
    };

    /**
     * Sets the token and openid only when all three fields are present and non-empty. A missing
     * key throws JSONException, which is swallowed and leaves mTencent unchanged. mTencent must
     * already be set.
     */
    public static void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * qq登录获取的token及OPEN_ID去服务端拿UNION_ID
     *
     * @param accessToken
     */
    private void getTencentUnionIdAndLogin(String accessToken) {
        // Success posts code 64 with the union id, which starts the user info request. Failure is
        // silently ignored, so the qq bind stops there.
        NetManager.getTencentUnionID(accessToken, new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                String unionId = (String) msg[0];
                sendMainHandlerMessage(64, unionId);
            }

            @Override
            public void onFailed(Object... msg) {
            }
        });
    }

    /**
     * QQ绑定回调认证
     */
    IUiListener userUIListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // The user info response, converted to a string, becomes the bind payload, sent with
            // the "qq" channel, openid and union id collected earlier.
            if (null != response) {
                try {
                    showLoadingDialog(R.string.being_binding);
                    // 拿到信息，去后台再次进行绑定授权
                    String data = response.toString();
                    String packageName = mActivity.getPackageName();
                    UserManager.getInstance().bindOAuth(data, "qq", qqOpenId, unionId, packageName, new ICallBack() {

                        @Override
                        public void onSuccess(Object... msg) {
                            sendMainHandlerMessage(350521, msg[0]);
                        }

                        @Override
                        public void onFailed(Object... msg) {
                            // Both outcomes go through 350521 or 350522, the same codes the wx
                            // bind uses.
                            sendMainHandlerMessage(350522, msg[0]);
                        }
                    });
                } catch (Exception e) {

                }
            }
        }

        // Errors and cancels here do nothing, so no bind is attempted and no message is shown.
        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * 删除用户的时候，显示的对话框
     */
    private void initDeleteAccountDialog() {
        // Inflated and wired once. The delete, cancel and both checkboxes route to this
        // controller's onClick.
        if (mDeleteAccountDialog == null) {
            view = View.inflate(mActivity, R.layout.dialog_delete_account, null);
            TextView confirm_one = (TextView) view.findViewById(R.id.tv_delete);
            TextView cancel2 = (TextView) view.findViewById(R.id.tv_cancel);
            opsFirst = (ImageView) view.findViewById(R.id.iv_ops_first);
            opsSecond = (ImageView) view.findViewById(R.id.iv_ops_second);
            confirm_one.setOnClickListener(SettingsController.this);
            cancel2.setOnClickListener(SettingsController.this);
            opsFirst.setOnClickListener(SettingsController.this);
            opsSecond.setOnClickListener(SettingsController.this);
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            mDeleteAccountDialog = builder.create();
        }
        // Redrawn from the flags on every show, so a reused dialog matches the current state.
        setImageViewStatus(opsf, opsFirst);
        setImageViewStatus(opsS, opsSecond);
        mDeleteAccountDialog.show();
        // Set after show, because the AlertDialog installs its own layout when first shown, and
        // that would replace a view set earlier.
        mDeleteAccountDialog.getWindow().setContentView(view);
    }

    /**
     * 点击按钮后，改变自身的状态
     *
     * @param f
     * @param iv
     */
    private void setImageViewStatus(boolean f, ImageView iv) {
        // True draws the selected icon and false the normal one; both checkboxes use this method.
        if (f) {
            iv.setImageResource(R.mipmap.pic_icon_selected);
        } else {
            iv.setImageResource(R.mipmap.pic_icon_select_normal);
        }
    }
}
