/*
 * Runs the dialog that unlocks a template: the user binds a WeChat account, then copies a text and
 * opens WeChat. A caller wires the dialog views with setDialogLayout or setRemindDialogLayout, and
 * their buttons route through onClick. bindWx sends an OAuth request through the SDK and sets
 * isWxOAuthLogin. The host then calls bindOAuthResume, which takes the code left in OAuthModel,
 * sends it to UserManager.bindOAuth and posts the outcome to handler. showIsBind sets which label
 * or icon is visible from the user's WeChat id and the template bind check; when
 * setPageIsSpaceSize received true, reloading webView replaces that refresh.
 */
package com.weldario.app.unit.compoment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.mark.common.entity.OAuthModel;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.TemplateManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.webeditor.downloadmanager.DownloadInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class ShareTemplateLock implements View.OnClickListener {

    /**
     * Taken from the application in wxOAuth; null until the first bind attempt.
     */
    IWXAPI wxApi = null;
    /**
     * Only checkIsLock sets this, and nothing here clears it. Once the user has a WeChat id, the
     * listener fires on every later successful check.
     */
    boolean isWxBinded = false;
    private Activity activity;
    private ImageView iv_wx_bind;
    private ImageView iv_copy;
    private TextView tv_wx_bind;
    private TextView tv_copy;
    private MaterialDialog materialDialog;
    private Dialog myDialog;
    private TextView tv_lock_dialog_title;
    private TextView tv_copy_reply;
    private OAuthModel mOAuthModel;
    /**
     * Lets bindOAuthResume act only on a code that follows a request sent from here. It is cleared
     * as soon as that code is consumed.
     */
    private boolean isWxOAuthLogin = false;
    private ImageView iv_copy_tempalte_name;
    private DownloadInfo mDownloadInfo;
    private WebView webView;
    /**
     * When true, bind results reload webView instead of updating the dialog views, so webView must
     * then be non-null.
     */
    private boolean isSpaceSize = false;
    private TextView tv_success;
    private TextView tv_step;

    private RefreshTemplateLockListener refreshTemplateLockListener;


    public ShareTemplateLock(Activity activity) {
        this.activity = activity;
        mOAuthModel = OAuthModel.getInstances();
    }

    public void setPageIsSpaceSize(boolean isSpaceSize, WebView webView) {
        this.isSpaceSize = isSpaceSize;
        this.webView = webView;
    }

    /**
     * Reads the WeChat id before the async check so that the callback sees isWxBinded. The
     * listener runs only when the check succeeds and the id is present; failures are ignored.
     * Requires getUserInfo to return a user.
     */
    public void checkIsLock() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo.userwx != null && !userInfo.userwx.isEmpty()) {
            isWxBinded = true;
        }
        TemplateManager.checkTemplateBindStatus(new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                if (isWxBinded) {
                    if (refreshTemplateLockListener != null) {
                        refreshTemplateLockListener.refreshTemplateLock();
                    }
                }
            }

            @Override
            public void onFailed(Object... msg) {
            }
        });

    }

    public void setRefreshTemplateLockListener(RefreshTemplateLockListener refreshTemplateLockListener) {
        this.refreshTemplateLockListener = refreshTemplateLockListener;
    }

    /**
     * Checks for the app with CommUtils first. wxOAuth checks again through the SDK, and each
     * check has its own toast.
     */
    public void bindWx() {
        if (!CommUtils.isWeixinAvilible(activity)) {
            ToastUtil.makeText(activity, R.string.wx_not_install);
            return;
        }
        wxOAuth();
    }

    private void wxOAuth() {
        wxApi = YinjiApplication.getWXapi();
        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.makeText(activity, activity.getResources().getString(R.string.wx_not_install));
        } else {
            showLoadingDialog(R.string.login_transfer);
            // Requests the user-info scope with a fixed state string. The loading dialog shown
            // just before stays up until bindOAuthResume dismisses it.
            SendAuth.Req req = new SendAuth.Req(new Bundle());
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk";
            wxApi.sendReq(req);
            isWxOAuthLogin = true;
        }
    }

    /**
     * Dismisses the OAuth loading dialog on every call. It continues only when a code is present
     * and this instance sent the request.
     */
    public void bindOAuthResume() {
        dismissLoadingDialog();
        if (mOAuthModel.WXEntryOAuthCode.isEmpty() || mOAuthModel.WXEntryOAuthCode.length() <= 0
                || !isWxOAuthLogin) return;
        // Refreshes the views before the bind request is sent; the handler refreshes them again
        // once the server answers.
        if (isSpaceSize) {
            webView.reload();
        } else {
            showIsBind();
        }
        showLoadingDialog(R.string.please_wait_for_binding);
        isWxOAuthLogin = false;

        // Wraps the code in a one-field JSON object; for example, the code abc becomes
        // {"code":"abc"}.
        String info = "{\"code\":\"" + mOAuthModel.WXEntryOAuthCode + "\"}";
        String packageName = activity.getPackageName();

        // The callbacks only post to handler, so the UI work runs on the handler's thread. msg[0]
        // is forwarded as the message object.
        UserManager.getInstance().bindOAuth(info, "wx", "", "", packageName, new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                sendMainHandlerMessage(handler_code_bind_oauth_success, msg[0]);
            }

            @Override
            public void onFailed(Object... msg) {
                sendMainHandlerMessage(handler_code_bind_oauth_failed, msg[0]);
            }
        });
        // Cleared right after the request is sent, so a later resume without a new OAuth round
        // finds an empty code and returns early.
        mOAuthModel.WXEntryOAuthCode = "";
    }

    /**
     * Binds the lock dialog's views and click handling. Lock "1" keeps the inflated layout and
     * sets the generic title. Lock "2" swaps ll_three for ll_four and fills the title and reply
     * text as HTML with the template name. Any other value leaves the layout unchanged. getLock
     * must be non-null.
     */
    public void setDialogLayout(View dialog_lock_share, DownloadInfo downloadInfo, Dialog mydialog) {
        mDownloadInfo = downloadInfo;
        myDialog = mydialog;
        iv_wx_bind = (ImageView) dialog_lock_share.findViewById(R.id.iv_wx_bind);
        iv_copy = (ImageView) dialog_lock_share.findViewById(R.id.iv_copy);
        tv_wx_bind = (TextView) dialog_lock_share.findViewById(R.id.tv_wx_bind);
        tv_copy = (TextView) dialog_lock_share.findViewById(R.id.tv_copy);
        LinearLayout ll_three = (LinearLayout) dialog_lock_share.findViewById(R.id.ll_three);
        LinearLayout ll_four = (LinearLayout) dialog_lock_share.findViewById(R.id.ll_four);
        tv_lock_dialog_title = (TextView) dialog_lock_share.findViewById(R.id.tv_lock_dialog_title);
        tv_copy_reply = (TextView) dialog_lock_share.findViewById(R.id.tv_copy_reply);
        iv_copy_tempalte_name = (ImageView) dialog_lock_share.findViewById(R.id.iv_copy_tempalte_name);
        iv_wx_bind.setOnClickListener(this);
        iv_copy.setOnClickListener(this);
        iv_copy_tempalte_name.setOnClickListener(this);

        if (downloadInfo.getLock().equals("1")) {
            tv_lock_dialog_title.setText(activity.getString(R.string.lock_dialog_title));
        } else if (downloadInfo.getLock().equals("2")) {
            ll_three.setVisibility(View.GONE);
            ll_four.setVisibility(View.VISIBLE);
            tv_copy_reply.setText(Html.fromHtml(activity.getString(R.string.template_lock_need_reply_copy,
                    downloadInfo.getTemplateName())));
            tv_lock_dialog_title.setText(Html.fromHtml(activity.getString(R.string.lock_dialog_title_need_reply,
                    downloadInfo.getTemplateName())));
        }

        showIsBind();
    }

    /**
     * Reminder variant: binds the same bind and copy buttons but not the template-name copy
     * button, and sets fixed title, success and step texts. mDownloadInfo keeps its earlier value.
     */
    public void setRemindDialogLayout(View dialog_lock_share, Dialog mydialog) {
        myDialog = mydialog;
        iv_wx_bind = (ImageView) dialog_lock_share.findViewById(R.id.iv_wx_bind);
        iv_copy = (ImageView) dialog_lock_share.findViewById(R.id.iv_copy);
        tv_wx_bind = (TextView) dialog_lock_share.findViewById(R.id.tv_wx_bind);
        tv_copy = (TextView) dialog_lock_share.findViewById(R.id.tv_copy);
        LinearLayout ll_three = (LinearLayout) dialog_lock_share.findViewById(R.id.ll_three);
        LinearLayout ll_four = (LinearLayout) dialog_lock_share.findViewById(R.id.ll_four);
        tv_lock_dialog_title = (TextView) dialog_lock_share.findViewById(R.id.tv_lock_dialog_title);
        tv_copy_reply = (TextView) dialog_lock_share.findViewById(R.id.tv_copy_reply);
        tv_success = (TextView) dialog_lock_share.findViewById(R.id.tv_success);
        tv_step = (TextView) dialog_lock_share.findViewById(R.id.tv_step);


        iv_wx_bind.setOnClickListener(this);
        iv_copy.setOnClickListener(this);

        tv_lock_dialog_title.setText(activity.getString(R.string.remind_write_dialog_title));
        tv_success.setText(activity.getString(R.string.share_template_setup_success));
        tv_step.setText(activity.getString(R.string.share_template_step));
        showIsBind();
    }

    /**
     * Closes the outer dialog given to a layout setter and drops the reference, so only the first
     * template-name copy closes it.
     */
    private void dismissLoadingmyDialog() {
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
            myDialog = null;
        }
    }

    public void showIsBind() {
        // Returns early until a layout setter has bound the views, so the handler and
        // bindOAuthResume can call this at any time.
        if (tv_wx_bind == null || iv_wx_bind == null || tv_copy == null || iv_copy == null) return;
        UserInfo user = UserManager.getInstance().getUserInfo();
        // Bound state comes from the stored user's WeChat id: with an id, the text label shows and
        // the bind icon hides. onClick reads the bind icon's visibility as the bound flag.
        if (user.userwx != null && !user.userwx.isEmpty()) {
            tv_wx_bind.setVisibility(View.VISIBLE);
            iv_wx_bind.setVisibility(View.GONE);
        } else {
            tv_wx_bind.setVisibility(View.GONE);
            iv_wx_bind.setVisibility(View.VISIBLE);
        }
        // The copy button follows the template bind check: on success the copy label replaces the
        // icon, on failure the icon shows. Both branches switch to the UI thread before touching
        // views.
        TemplateManager.checkTemplateBindStatus(new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_copy.setVisibility(View.VISIBLE);
                        iv_copy.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onFailed(Object... msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_copy.setVisibility(View.GONE);
                        iv_copy.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    private void sendMainHandlerMessage(int code, Object msg) {
        Message message = handler.obtainMessage();
        message.what = code;
        message.obj = msg;
        handler.sendMessage(message);
    }

    /**
     * Message codes for the two bind outcomes; they only need to be distinct and to match between
     * sendMainHandlerMessage and the switch.
     */
    private static final int handler_code_bind_oauth_success = 350521;
    private static final int handler_code_bind_oauth_failed = 350522;
    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates
     * this object. On success it refreshes the views and closes the loading dialog; on failure it
     * shows a toast and closes the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case handler_code_bind_oauth_success:
                    if (isSpaceSize) {
                        webView.reload();
                    } else {
                        showIsBind();
                    }
                    dismissLoadingDialog();
                    break;
                case handler_code_bind_oauth_failed:
                    CommUtils.showToast(activity.getString(R.string.share_template_bind_failed));
                    dismissLoadingDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stores a new indeterminate progress dialog in materialDialog, with the given string resource
     * as its content.
     */
    private void showLoadingDialog(int id) {
        materialDialog = new MaterialDialog.Builder(activity)
                .title(R.string.please_wait_a_moment)
                .content(activity.getResources().getString(id))
                .progress(true, 0)
                .show();
    }

    public void dismissLoadingDialog() {
        if (materialDialog != null && materialDialog.isShowing()) {
            materialDialog.dismiss();
            materialDialog = null;
        }
    }

    /**
     * Treats a missing user, or a user whose id equals the device id, as not logged in.
     */
    private boolean unLogin() {
        if (UserManager.getInstance().getUserInfo() == null || UserManager.getInstance().getUserInfo().userid.equals
                (CommUtils.getDeviceId())) {
            return true;
        }
        return false;
    }


    /**
     * Every button checks login first. The two copy buttons also require the bind icon to be
     * hidden, and otherwise show a step-first toast. iv_copy copies a fixed string resource;
     * iv_copy_tempalte_name copies the template name and closes the outer dialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_wx_bind) {
            if (unLogin()) {
                CommUtils.showToast(activity.getString(R.string.share_template_login_please));
            } else {
                bindWx();
            }
        } else if (id == R.id.iv_copy) {
            if (unLogin()) {
                CommUtils.showToast(activity.getString(R.string.share_template_login_please));
            } else if (iv_wx_bind.getVisibility() == View.VISIBLE) {
                CommUtils.showToast(activity.getString(R.string.share_template_step_first));
            } else {
                goToWeiXin(activity.getString(R.string.share_template_yin_ji_mi_quan));
            }
        } else if (id == R.id.iv_copy_tempalte_name) {
            if (unLogin()) {
                CommUtils.showToast(activity.getString(R.string.share_template_login_please));
            } else if (iv_wx_bind.getVisibility() == View.VISIBLE) {
                CommUtils.showToast(activity.getString(R.string.share_template_step_first));
            } else {
                goToWeiXin(mDownloadInfo.getTemplateName());
                dismissLoadingmyDialog();
            }
        }
    }

    /**
     * Shows the copied toast, puts the text on the clipboard as plain text, then starts WeChat's
     * launcher activity in a new task. If that activity is not found, a long toast reports WeChat
     * as not installed. The copied toast shows even when the clipboard service is unavailable.
     */
    public void goToWeiXin(String string) {
        CommUtils.showToast(activity.getString(R.string.share_template_copied, string));
        ClipboardManager mClipManager = (ClipboardManager) activity.getApplicationContext()
                .getSystemService(activity.getApplicationContext().CLIPBOARD_SERVICE);
        if (mClipManager != null) {
            mClipManager.getPrimaryClip();
            String strContents = string;
            ClipData clipData = ClipData.newPlainText("text", strContents);
            mClipManager.setPrimaryClip(clipData);
        }
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            activity.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.share_template_wechat_not_install, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Called from checkIsLock when the user has a WeChat id and the template bind check succeeds.
     */
    public interface RefreshTemplateLockListener {
        void refreshTemplateLock();
    }
}
