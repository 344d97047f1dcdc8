/*
 * Drives the login screen: account and password login plus WeChat, QQ and Weibo authorization,
 * with every outcome funnelled into main-handler messages so the UI work happens in
 * processMainHandleMessage. A server login success posts 61 with a UserInfo and a failure posts
 * 62. From 61 the user is switched in, then either 63 (finish and open the main screen) follows at
 * once, or 66 or a direct call shows a reminder dialog whose button posts 63. QQ adds a detour:
 * the activity result yields a token, NetManager fetches a union id (message 64), and the QQ
 * profile response is then sent to the server. WeChat relies on onResume reading an authorization
 * code from the shared OAuthModel after loginWx sent the request.
 */
package com.weldario.app.unit.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.app.unit.activity.ReFindPasswordActivity;
import com.weldario.app.unit.compoment.AccountsView;
import com.weldario.app.unit.compoment.Storage;
import com.weldario.app.unit.fragment.LoginFragment;
import com.weldario.app.unit.util.Util;
import com.weldario.app.unit.wbapi.AccessTokenKeeper;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.entity.OAuthModel;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.model.worker.BaseWorker;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面的控制类
 * 
 */
public class LoginFragmentController extends BaseController {

	private LoginFragment mLoginFragment;
	private LoginRegisterActivity mActivity;
	private boolean isPopShowing;

	/**
	 * Weibo token, loaded from AccessTokenKeeper in initData and replaced by AuthListener after a
	 * Weibo authorization.
	 */
	private Oauth2AccessToken mAccessToken;
	private AuthInfo mAuthInfo;
	/**
	 * Kept so onActivityResult can forward results to the Weibo SSO flow; null until loginWb runs.
	 */
	private SsoHandler mSsoHandler;

	public LoginFragmentController(BaseFragmentActivity act,
			BaseFragment frag, View currFragView) {
		super(act, frag, currFragView);
	}

	@Override
	protected void initView() {
		// Casts assume this controller is only attached to a LoginFragment inside a
		// LoginRegisterActivity; any other host throws ClassCastException here.
		mLoginFragment = (LoginFragment) currFrag;
		mActivity = (LoginRegisterActivity) currFragAct;

		initData();
	}

	private OAuthModel mOAuthModel;
	private static IWXAPI wxApi = null;
	/**
	 * Set when loginWx sends a WeChat request, so bindOAuthResume only consumes an authorization
	 * code for a login started from this screen.
	 */
	private boolean isWxAuthLogin = false;
	// oauth login
	public static Tencent mTencent;

	@Override
	protected void initData() {
		mOAuthModel = OAuthModel.getInstances();
		// 实例化QQ空间mTencent
		mTencent = YinjiApplication.getTencentAPI();
		wxApi = YinjiApplication.getWXapi();
		// 读取上次保存的AccessToken等信息
		mAccessToken = AccessTokenKeeper.readAccessToken(mActivity);
		// A stored, still-valid Weibo token is shown as soon as the screen loads.
		if (mAccessToken.isSessionValid()) {
			updateTokenView(true);
		}
	}

	@Override
	protected void initEventListener() {
		// 注册登录按钮点击事件
		mLoginFragment.tv_login.setOnClickListener(this);
		// 注册忘记密码点击事件
		mLoginFragment.tv_forget_pwd.setOnClickListener(this);
		mLoginFragment.iv_erase_username.setOnClickListener(this);
		mLoginFragment.iv_pwd_eye.setOnClickListener(this);
		mLoginFragment.iv_password_erase.setOnClickListener(this);
		mLoginFragment.login_wx.setOnClickListener(this);
		mLoginFragment.login_qq.setOnClickListener(this);
		mLoginFragment.login_wb.setOnClickListener(this);

		mLoginFragment.iv_more_account.setOnClickListener(this);
	}

	@Override
	public void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {
		// Login succeeded; msg.obj is the UserInfo from the password flow or the one returned by
		// the OAuth callbacks.
		case 61:
			CommLog.d("login ok...");
			final UserInfo user = (UserInfo) msg.obj;
			// When the user needs a data update, the swap runs on a background task and posts 63
			// or 66 back to the main handler; otherwise the swap is done here and the dialog is
			// shown directly instead of through 66.
			if (user.userid != null && !user.userid.isEmpty()
					&& UserManager.getInstance().isNeedUpdateUserInfo(user)) {
				ToastUtil.makeText(mActivity, R.string.updating_data);
				AsyncTaskUtils.execute(new Runnable() {

					@Override
					public void run() {
						UserManager.getInstance().swapUserToUserId(user);
						// Users without a head image skip the OAuth reminder dialog and go
						// straight to the final step.
						if (user.headImg == null || "".equals(user.headImg)) {
							sendMainHandlerMessage(63, user);
						} else {
							sendMainHandlerMessage(66, user);
						}
					}
				});

			} else {
				UserManager.getInstance().swapUser(user.userid, false);
				if (user.headImg == null || "".equals(user.headImg)) {
					sendMainHandlerMessage(63, user);
				} else {
					showOAuthAttentionDialog(user);
				}
			}
			// Runs on both branches right after the swap was started or done, not after the
			// background task finishes.
			UserManager.getInstance().expireNeedUpdateUserInfo();
			break;
		case 62:
			mLoginFragment.dismissLoadingDialog();
			// msg.obj must be a UserInfo carrying errorMsg; the failure callbacks pass their first
			// argument through unchanged.
			mLoginFragment.tv_msg_notices.setText(((UserInfo) msg.obj).errorMsg);
			break;

		case 63:
			// Final step of every successful login path: request profile data, raise the reload
			// flags, drop cached Storage.list, then open the main action and close this activity.
			UserInfo userInfo = (UserInfo) msg.obj;
			BaseWorker.broadcastPullProfileData(userInfo.userid);
			mLoginFragment.dismissLoadingDialog();
			YinjiApplication.should_load_note_book_again = true;
			YinjiApplication.should_load_collect_book_again = true;
			YinjiApplication.should_load_short_cut_again = true;
			YinjiApplication.should_change_background = true;
			// 清除内存数据
			if (Storage.list != null) {
				Storage.list = null;
			}
			DataManager.updateDataForNewVersion();
			// 启动
			Intent intent = new Intent();
			intent.setAction(YinjiApplication.getmMainAction());
			// CLEAR_TOP with SINGLE_TOP reuses an existing main activity instance and removes
			// whatever sits above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mActivity.startActivity(intent);
			mActivity.finish();
			ToastUtil.makeText(mActivity, R.string.login_success);
			UserManager.getInstance().getToken(null);
			break;
		case 64:
			final String unionId = (String) msg.obj;
			// Stored in the field so userUIListener can send it along with the QQ profile later.
			this.unionId = unionId;
			com.tencent.connect.UserInfo info = new com.tencent.connect.UserInfo(
					mActivity, mTencent.getQQToken());
			info.getUserInfo(userUIListener);
			break;
		case 66:
			showOAuthAttentionDialog((UserInfo) msg.obj);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int cId = v.getId();
		if (cId == R.id.tv_login) {
			// Both checks must pass before the network check; the fragment is expected to show its
			// own message on a failed check.
			if (mLoginFragment.checkUserName() && mLoginFragment.checkPassword()) {
				if (CommUtils.hasInternet()) {
					// Old notices are cleared and the keyboard hidden before the request starts.
					mLoginFragment.tv_msg_notices.setText(""
							.toString());
					CommUtils.hintKbTwo(mLoginFragment.et_username);
					doLogin();
				} else {
					mLoginFragment.tv_msg_notices.setText(mActivity.getResources()
							.getString(R.string.net_error));
				}
			}
		} else if (cId == R.id.iv_erase_username) {
			mLoginFragment.et_username.setText("".toString());
		} else if (cId == R.id.iv_erase_pwd) {
			mLoginFragment.et_pwd.setText("".toString());
		} else if (cId == R.id.tv_forget_pwd) {
			// 跳转到找回密码界面
			Intent intent = new Intent(mActivity, ReFindPasswordActivity.class);
			intent.putExtra("openState", "chooserReFind");
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.anim_tra_f_right_t_left_show, R.anim.anim_not_change);
		} else if (cId == R.id.iv_pwd_eye) {
			// 修改密码眼睛图案
			mLoginFragment.changePwdEyesMode();
		} else if (cId == R.id.iv_password_erase) {
			mLoginFragment.et_pwd.setText("".toString());
		} else if (cId == R.id.login_wx) {
			loginWx();
		} else if (cId == R.id.login_qq) {
			loginQq();
		} else if (cId == R.id.login_wb) {
			loginWb();
		} else if (cId == R.id.iv_more_account) {
			if (mLoginFragment.mPopWindow == null) {
				mLoginFragment.mPopWindow = new AccountsView(mActivity);
				mLoginFragment.mPopWindow.setUsefulView(
						mLoginFragment.rl_username_login,
						mLoginFragment.et_username);
			}
			if (mLoginFragment.mPopWindow.isShowing()) {
				mLoginFragment.mPopWindow.dismissView();
			} else {
				mLoginFragment.mPopWindow.showView();
			}
		}
	}

	private void doLogin() {
		final UserInfo user = new UserInfo();
		// show dialog
		mLoginFragment.showLoadingDialog(R.string.being_login);
		user.loginname = mLoginFragment.et_username
				.getText().toString().trim();
		// The password is trimmed and MD5-hashed here, so the plain text is never passed to
		// UserManager.login.
		user.password = CommUtils.md5(mLoginFragment.et_pwd
				.getText().toString().trim());
		CommLog.d("login start......");
		UserManager.login(user, new ICallBack() {

			@Override
			public void onSuccess(Object... msg) {
				// The login name is cached only on success, and the same UserInfo built above is
				// posted as message 61.
				AccountsView.saveAccountIntoCache(user.loginname);
				sendMainHandlerMessage(61, user);
			}

			@Override
			public void onFailed(Object... msg) {
				// msg[0] becomes msg.obj of message 62 and is cast to UserInfo there.
				sendMainHandlerMessage(62, msg[0]);
			}
		});
	}

	/***************************************
	 * 微信登录
	 ***************************************/

	/**
	 * 显示当前Token信息。
	 * 
	 * @param hasExisted
	 *            配置文件中是否已存在token信息并且合法
	 */
	private void updateTokenView(boolean hasExisted) {
		// Expiry time is formatted as local date and time, e.g. 2020/01/31 08:00:00.
		String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
				.format(new Date(mAccessToken.getExpiresTime()));
		String format = mActivity
				.getString(R.string.weibosdk_demo_token_to_string_format_1);
		mLoginFragment.mTokenText.setText(String.format(format,
				mAccessToken.getToken(), date));

		// The text set just above is overwritten: with hasExisted true the shown text is the
		// has-existed string, a newline, then the formatted token and date.
		String message = String.format(format, mAccessToken.getToken(), date);
		if (hasExisted) {
			message = mActivity.getString(R.string.weibosdk_demo_token_has_existed)
					+ "\n" + message;
		}
		mLoginFragment.mTokenText.setText(message);
	}

	private void loginWx() {
		// The static API may still be null if the application had none when initData ran, so it is
		// fetched again on each tap.
		if (wxApi == null) {
			wxApi = YinjiApplication.getWXapi();
		}

		if (wxApi != null && wxApi.isWXAppInstalled()) {
			// Progress dialog stays up while WeChat handles the request; loginOAuth's result or
			// the loading dialog replaces it later.
			mLoginFragment.materialDialog = new MaterialDialog.Builder(mActivity)
					.content(
							mActivity.getResources().getString(
									R.string.login_transfer))
					.progress(true, 0).show();
			// 发送授权登录请求
			final SendAuth.Req req = new SendAuth.Req(new Bundle());
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk";
			wxApi.sendReq(req);

			// Set only after sendReq, so a missing WeChat app never arms the resume check.
			isWxAuthLogin = true;
		} else { // 提示用户下载微信客户端
			ToastUtil.makeText(mActivity, mActivity.getResources().getString(
					R.string.wx_not_install));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		bindOAuthResume();
	}

	private void bindOAuthResume() {
		// Both emptiness tests must pass together with the flag, so a code left from another flow
		// is ignored unless loginWx ran first.
		if (!mOAuthModel.WXEntryOAuthCode.isEmpty()
				&& mOAuthModel.WXEntryOAuthCode.length() > 0 && isWxAuthLogin) {
			// show dialog
			mLoginFragment.showLoadingDialog(R.string.being_login);
			// Flag is cleared before the request so a second resume cannot send the same code
			// twice.
			isWxAuthLogin = false;
			// The code is wrapped as a one-field JSON text, e.g. code abc gives {"code":"abc"}.
			String authInfo = "{\"code\":\""
					+ mOAuthModel.WXEntryOAuthCode + "\"}";
			String clientName = mActivity.getPackageName();

			// post oauth login to server
			UserManager.loginOAuth(authInfo, "wx", "", "", clientName,
					new ICallBack() {

						@Override
						public void onSuccess(Object... msg) {
							sendMainHandlerMessage(61, msg[0]);
						}

						@Override
						public void onFailed(Object... msg) {
							sendMainHandlerMessage(62,
									msg[0]);
						}
					});
			// clear the used code
			mOAuthModel.WXEntryOAuthCode = "";
		}
	}

	/***************************************
	 * QQ登录
	 ***************************************/

	private String unionId;

	private void loginQq() {
		if (!CommUtils.isQQClientAvailable(mActivity)) {
			ToastUtil.makeText(mActivity, R.string.OAuth_qq_is_not_install);
		} else {
			// No valid QQ session starts a fresh login; with a valid session the server-side case
			// logs out and logs in again, while any other case only logs out, so the next tap
			// starts a login.
			if (!mTencent.isSessionValid()) {
				mTencent.login(mLoginFragment, "all", loginListener);
				isServerSideLogin = false;
				Log.d("SDKQQAgentPref", "FirstLaunch_SDK:"
						+ SystemClock.elapsedRealtime());
			} else {
				if (isServerSideLogin) { // Server-Side 模式的登陆, 先退出，再进行SSO登陆
					mTencent.logout(mActivity);
					mTencent.login(mLoginFragment, "all", loginListener);
					isServerSideLogin = false;
					Log.d("SDKQQAgentPref", "FirstLaunch_SDK:"
							+ SystemClock.elapsedRealtime());
					return;
				}
				mTencent.logout(mActivity);
			}
		}
	}

	private static boolean isServerSideLogin = false;

	/**
	 * Only successful, non-empty JSON responses reach doComplete, which stores the QQ token and
	 * openid on the shared Tencent instance.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:"
					+ SystemClock.elapsedRealtime());
			initOpenidAndToken(values);
		}
	};

	public static void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			// Token and openid are set only when all three fields are non-empty; any missing key
			// throws and is swallowed, leaving the previous session untouched.
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}

	private String qqOpenId = "";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// QQ result path: request code 11101 with RESULT_OK (-1); other codes fall through to the
		// Weibo handler below.
		if (requestCode == 11101 && resultCode == -1) {
			String key_response = data.getStringExtra("key_response");
			try {
				JSONObject e = new JSONObject(key_response);
				// Openid is read from the raw response before the SDK calls, and is later sent
				// with the profile in userUIListener.
				qqOpenId = e.getString("openid");
				Tencent.onActivityResultData(requestCode, resultCode, data,
						loginListener);
				Tencent.handleResultData(data, loginListener);
				// The token read here is what the Tencent handlers stored through loginListener;
				// it is used to request the union id, which posts message 64.
				String result = mTencent.getAccessToken();
				getTencentUnionIdAndLogin(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// Weibo SSO results arrive here too, so every result is forwarded once a Weibo login has
		// been started.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	IUiListener userUIListener = new IUiListener() {

		@Override
		public void onError(UiError uiError) {

		}

		@Override
		public void onComplete(Object response) {
			// Receives the QQ profile requested in case 64; its JSON text is sent as the auth info
			// together with the stored openid and union id.
			if (response != null) {
				try {
					mLoginFragment.showLoadingDialog(R.string.being_login);
					String authInfo = response.toString();
					String clientName = mActivity.getPackageName();
					UserManager.loginOAuth(authInfo, "qq", qqOpenId, unionId,
							clientName, new ICallBack() {

								@Override
								public void onSuccess(Object... msg) {
									sendMainHandlerMessage(61,
											msg[0]);
								}

								@Override
								public void onFailed(Object... msg) {
									sendMainHandlerMessage(
											62, msg[0]);
								}
							});
				} catch (Exception e) {

				}
			}
		}

		@Override
		public void onCancel() {

		}
	};

	/**
	 * Shared QQ listener: filters out null or empty JSON and hands the rest to doComplete, which
	 * subclasses override; the cast assumes the SDK always delivers a JSONObject.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			if (response == null)
				return;
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				return;
			}

			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			Util.toastMessage(mActivity, "onError: " + e.errorDetail);
			Util.dismissDialog();
		}

		@Override
		public void onCancel() {
			Util.toastMessage(mActivity, "onCancel: ");
			Util.dismissDialog();
			// Cancelling resets the server-side mode so the next loginQq starts a plain login.
			if (isServerSideLogin) {
				isServerSideLogin = false;
			}
		}
	}

	private void getTencentUnionIdAndLogin(String accessToken) {
		// On failure nothing is posted, so the QQ login stops there with no message to the user.
		NetManager.getTencentUnionID(accessToken, new ICallBack() {

			@Override
			public void onSuccess(Object... msg) {
				final String unionId = (String) msg[0];
				sendMainHandlerMessage(64, unionId);
			}

			@Override
			public void onFailed(Object... msg) {
			}
		});
	}

	/***************************************
	 * 微博登录
	 ***************************************/

	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			mAccessToken.getPhoneNum();
			if (mAccessToken.isSessionValid()) {
				// 显示 Token
				updateTokenView(false);
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(mActivity, mAccessToken);
				ToastUtil.makeText(
						mActivity,
						mActivity.getResources()
								.getString(
										R.string.weibosdk_demo_toast_auth_success));
			} else {
				String code = values.getString("code");
				String message = mActivity
						.getString(R.string.weibosdk_demo_toast_auth_failed);
				// If the bundle holds a code, it is appended to the failure toast.
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				ToastUtil.makeText(mActivity, message);
			}
		}

		@Override
		public void onCancel() {
			ToastUtil.makeText(
					mActivity,
					mActivity.getResources().getString(
							R.string.weibosdk_demo_toast_auth_canceled));
		}

		@Override
		public void onWeiboException(WeiboException e) {
			ToastUtil.makeText(mActivity,
					"Auth exception : " + e.getMessage());
		}

	}

	private void loginWb() {
		mAuthInfo = YinjiApplication.geWeiboAuthInfo();
		// A new handler is created on each tap and kept in the field for onActivityResult.
		mSsoHandler = new SsoHandler(mActivity, mAuthInfo);
		mSsoHandler.authorizeClientSso(new AuthListener());
	}

	/*******************************
	 * oauth 授权登录提醒对话框
	 *******************************/

	public void showOAuthAttentionDialog(final UserInfo user) {
		// dismiss dialog
		mLoginFragment.dismissLoadingDialog();
		// Reminder shown once per successful OAuth or updated login when the user has a head
		// image; it is not cancelable, so only the got-it button continues to message 63.
		View view = View.inflate(mActivity, R.layout.dialog_oauth_first_remind,
				null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		TextView tvGotIt = (TextView) view.findViewById(R.id.tv_got_it);
		tvGotIt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLoginFragment.mOAuthAttentionDialog.dismiss();
				sendMainHandlerMessage(63, user);
			}
		});
		mLoginFragment.mOAuthAttentionDialog = builder.create();
		mLoginFragment.mOAuthAttentionDialog.setCancelable(false);
		mLoginFragment.mOAuthAttentionDialog.show();
		// The custom view is set on the window after show(), since AlertDialog installs its own
		// layout when first shown and would replace a view set earlier.
		mLoginFragment.mOAuthAttentionDialog.getWindow().setContentView(view);
	}
}
