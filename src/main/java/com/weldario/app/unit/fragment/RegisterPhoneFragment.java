/*
 * Runs the phone-number registration screen. Typing in the phone and password fields fires text
 * watchers that keep userInfo, isPhoneNumberOk and isPwdOk current and restyle the send-code
 * button. Tapping send-code calls UserManager.sendRegisterPhoneNumber, and tapping register
 * re-validates the fields and then calls UserManager.phoneCheckAndRegister. Each network callback
 * only posts a message code through sendMainHandlerMessage, and processMainHandleMessage applies
 * the result to the views. A successful send starts a Timer that posts TIME_DOWN once a second
 * until the resend countdown runs out.
 */
package com.weldario.app.unit.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.UserManager;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterPhoneFragment extends BaseFragment implements View.OnClickListener {
	
	private static final String TAG = RegisterPhoneFragment.class.getSimpleName();
	// 密码长度
	private static final int MAX_PWD_LENGTH = 32;
	/**
	 * Shortest accepted password, inclusive: 6 characters pass and 5 fail, so with MAX_PWD_LENGTH
	 * the valid range is 6 to 32.
	 */
	private static final int MIN_CONTENT_LENGTH = 6;
	/**
	 * Message codes handled by processMainHandleMessage; the callbacks and the timer task post
	 * these instead of touching views.
	 */
	private static final int LOGIN_SUCCESS = 81;
	private static final int LOGIN_FAILED = 82;
	private static final int SEND_SUCCESS = 83;
	private static final int SEND_FAILED = 84;
	private static final int TIME_DOWN = 85;
	
	private LoginRegisterActivity activity;
	private RelativeLayout rl_send_code;
	private RelativeLayout rl_user_phone;
	private RelativeLayout rl_set_password;
	public EditText et_user_phone;
	public EditText et_verify_code;

	public EditText et_set_pwd;
	private TextView tv_msg_send_code;
	private TextView tv_goto_account_register;
	private TextView tv_register;
	public TextView tv_phone_reg;
	private TextView tv_msg_notices;

	/**
	 * Created in onCreate and shared by the watchers, the check methods, the send-code click and
	 * regNewUser, which all write phoneNumber or password into it before it goes to UserManager.
	 */
	private UserInfo userInfo;
	/**
	 * Both flags are rewritten by the watchers and by checkPhone/checkPassword; registration is
	 * gated on the values those check methods return.
	 */
	private boolean isPhoneNumberOk;
	private boolean isPwdOk;
	private ImageView iv_erase_phone_number;
	private ImageView iv_pwd_eye;
	public LinearLayout ll_content_parent;

	/**
	 * A leading 1 followed by exactly ten digits, so "12345678901" matches while "23456789012" and
	 * a ten-digit string do not.
	 */
	private static final String REGEX_PHONE = "^1[0-9]{10}$";

	/**
	 * Both are created anew in timeDown for each successful send and cancelled once the countdown
	 * passes zero.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	private MaterialDialog loadingDialog;
	/**
	 * Seconds left before resend; decremented on the timer thread, read and reset on the main
	 * thread.
	 */
	private int recLen = 60; // 发验证码间隔时间
	public ImageView iv_logo_frg_login;

	private TextView tv_terms_of_service;
	public ImageView iv_terms_of_service_state;
	/**
	 * Starts true, so registering is allowed until the user taps the terms checkbox off.
	 */
	private boolean isAgreeTermsOfService = true;
	/**
	 * False means the password is masked; changePwdEyesMode flips it after switching the input
	 * type.
	 */
	private boolean eyesMode = false;

	public RegisterPhoneFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException if this fragment is hosted by any other activity
		// type.
		activity = (LoginRegisterActivity) getActivity();
		userInfo = new UserInfo();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the layout root's layout_ attributes are not resolved
		// against a container.
		return inflater.inflate(R.layout.frg_register_phone_unit, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		et_user_phone = (EditText) view.findViewById(R.id.et_user_phone);
		et_verify_code = (EditText) view.findViewById(R.id.et_verify_code);
		et_set_pwd = (EditText) view.findViewById(R.id.et_set_pwd);
		rl_user_phone = (RelativeLayout) view.findViewById(R.id.rl_user_phone);
		rl_set_password = (RelativeLayout) view.findViewById(R.id.rl_set_password);
		tv_msg_send_code = (TextView) view.findViewById(R.id.tv_msg_send_code);
		rl_send_code = (RelativeLayout) view.findViewById(R.id.rl_send_code);
		rl_send_code.setOnClickListener(this);
		tv_goto_account_register = (TextView) view.findViewById(R.id.tv_goto_account_register);
		tv_goto_account_register.setOnClickListener(this);
		iv_erase_phone_number = (ImageView) view.findViewById(R.id.iv_erase_phone_number);
		iv_erase_phone_number.setOnClickListener(this);
		iv_pwd_eye = (ImageView) view.findViewById(R.id.iv_pwd_eye);
		iv_pwd_eye.setOnClickListener(this);
		tv_msg_notices = (TextView) view.findViewById(R.id.tv_msg_notices);
		et_user_phone.addTextChangedListener(new PhoneTextWatcher());
		et_set_pwd.addTextChangedListener(new PasswordTextWatcher());
		tv_register = (TextView) view.findViewById(R.id.tv_register);
		tv_register.setOnClickListener(this);
		ll_content_parent = (LinearLayout) view.findViewById(R.id.ll_content_parent);
		tv_phone_reg = (TextView) view.findViewById(R.id.tv_phone_reg);
		iv_logo_frg_login = (ImageView) view.findViewById(R.id.iv_logo_frg_login);
		tv_terms_of_service = (TextView) view.findViewById(R.id.tv_terms_of_service);
		tv_terms_of_service.setOnClickListener(this);
		iv_terms_of_service_state = (ImageView) view.findViewById(R.id.iv_terms_of_service_state);
		iv_terms_of_service_state.setOnClickListener(this);
		// Runs after the lookups above because its focus listener uses iv_erase_phone_number.
		initListener();
	}

	private void initListener() {
		et_user_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					iv_erase_phone_number.setVisibility(View.VISIBLE);
				} else {
					iv_erase_phone_number.setVisibility(View.INVISIBLE);
				}

			}
		});
		et_set_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
	}

	/**
	 * True as soon as any character falls outside '!'..'~', the printable ASCII range without
	 * space; "abc def" is true because space is 32, and an empty string gives false, so callers
	 * test emptiness first.
	 */
	private boolean isHasChar(String s) {
		boolean hasChar = false;
		char[] pwdChars = s.toCharArray();
		for (char data : pwdChars) {
			if (data < '!' || data > '~') {// 非法字符
				hasChar = true;
				break;
			}
		}
		return hasChar;
	}

	@Override
	public void onClick(View v) {
		int ID = v.getId();
		if (ID == R.id.tv_register) {

			// Short-circuit order matters: checkPhone runs only with the terms accepted, and
			// checkPassword only after the phone passes, so tv_msg_notices shows the first failing
			// check.
			if (isAgreeTermsOfService && checkPhone() && checkPassword()) {
				regNewUser();
			}

		} else if (ID == R.id.iv_erase_phone_number) {
			et_user_phone.setText("");
		} else if (ID == R.id.iv_erase_pwd) {
			et_set_pwd.setText("");
		} else if (ID == R.id.rl_send_code) {
			userInfo.phoneNumber = et_user_phone.getText().toString().trim();
			// An empty number does nothing here, and the button stays clickable.
			if (userInfo.phoneNumber.isEmpty()) {
			} else {

				if (!CommUtils.hasInternet()) {
					activity.toast(R.string.net_error);
				} else {
					// The button stays disabled until SEND_FAILED or the end of the countdown
					// re-enables it, which keeps a second request from starting mid-wait.
					rl_send_code.setClickable(false);
					rl_send_code.setFocusable(false);
					CommUtils.hintKbTwo(et_user_phone);

					UserManager.sendRegisterPhoneNumber(userInfo, new ICallBack() {

						@Override
						public void onSuccess(Object... msg) {
							sendMainHandlerMessage(SEND_SUCCESS, 0);

						}

						@Override
						public void onFailed(Object... msg) {
							// msg[0] must be a String, since SEND_FAILED casts msg.obj to one.
							sendMainHandlerMessage(SEND_FAILED, msg[0]);
						}
					});

				}
			}
		} else if (ID == R.id.tv_goto_account_register) {
			activity.changePageFrg(false);

		} else if (ID == R.id.iv_pwd_eye) {
			changePwdEyesMode();

		} else if (ID == R.id.tv_terms_of_service) {

			String userServiceProvisionUrl = "https://terms.example/useragreement/index.html";

			//把user service provision URL传入WebView
			Intent intent = new Intent(activity, WebViewActivity.class);
			// The link and title reach WebViewActivity as the extras "dataUrl" and "dataTitle".
			intent.putExtra("dataUrl", userServiceProvisionUrl);
			intent.putExtra("dataTitle", activity.getResources().getString(R.string.title_service_terms));
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.anim_left_to_right_show, R.anim.anim_tra_f_left_t_right_hide);
		} else if (ID == R.id.iv_terms_of_service_state) {
			// Only the flag and the checkbox and button drawables change here; the register click
			// reads the flag.
			isAgreeTermsOfService = !isAgreeTermsOfService;
			if (isAgreeTermsOfService) {
				iv_terms_of_service_state.setImageResource(R.mipmap.pic_icon_selected);
				tv_register.setBackgroundResource(R.drawable.selector_btn_blue);
			} else {
				iv_terms_of_service_state.setImageResource(R.mipmap.pic_icon_select_normal);
				tv_register.setBackgroundResource(R.drawable.btn_send_verification_code_bg);
			}

		}

	}

	/**
	 * When eyesMode is true the password is currently shown, so this branch masks it again.
	 */
	private void changePwdEyesMode() {
		if (eyesMode) {
			iv_pwd_eye.setImageResource(R.mipmap.btn_password_hidden);
			et_set_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			iv_pwd_eye.setImageResource(R.mipmap.btn_password_display);
			et_set_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
		// Changing the input type can move the cursor, so it is put back at the end of the text.
		et_set_pwd.setSelection(et_set_pwd.getText().length());
		eyesMode = !eyesMode;
	}

	/**
	 * Shows the progress dialog, then overwrites userInfo.password, which checkPassword set to the
	 * plain trimmed text, with its md5 before sending it with the typed code.
	 */
	public void regNewUser() {
		showLoadingDialog();

		userInfo.password = CommUtils.md5(et_set_pwd.getText().toString().trim());
		String verifyCode = et_verify_code.getText().toString();
		UserManager.phoneCheckAndRegister(userInfo, verifyCode, new ICallBack() {

			@Override
			public void onSuccess(Object... msg) {
				// The same userInfo object is the payload, so LOGIN_SUCCESS reads userid from it.
				sendMainHandlerMessage(LOGIN_SUCCESS, userInfo);
				CommLog.d("reg ok..." + userInfo.loginname);

			}

			@Override
			public void onFailed(Object... msg) {
				sendMainHandlerMessage(LOGIN_FAILED, msg[0]);
				CommLog.d("reg err..." + userInfo.loginname);
			}
		});

	}

	@Override
	protected void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);

		switch (msg.what) {
		case LOGIN_SUCCESS:
			dismissLoadingDialog();
			UserInfo user = (UserInfo) msg.obj;
			// Switches the current user to the new account's userid before the main screen is
			// opened.
			UserManager.getInstance().swapUser(user.userid, true);

			activity.toast(R.string.login_register_register_success); // "注册成功"
			YinjiApplication.should_load_note_book_again = true;
			YinjiApplication.should_load_collect_book_again = true;
			YinjiApplication.should_load_short_cut_again = true;
			YinjiApplication.should_load_story_again = true;
			YinjiApplication.should_change_background = true;
			Intent intent = new Intent();
			intent.setAction(YinjiApplication.getmMainAction());
			// CLEAR_TOP with SINGLE_TOP brings an existing main-action activity to the front,
			// removing activities above it instead of stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			// Closes the login/register host so back does not return to this form.
			activity.finish();

			UserManager.getInstance().getToken(null);

			break;
		case LOGIN_FAILED:
			dismissLoadingDialog();

			// The failure text is both toasted and left in the notice line.
			activity.toast((String) msg.obj);

			tv_msg_notices.setText((String) msg.obj);
			break;
		case SEND_SUCCESS:

			tv_msg_notices.setVisibility(View.VISIBLE);
			tv_msg_notices.setText(activity.getString(R.string.login_register_send_code_success, et_user_phone.getText().toString()));
			// timeDown must run first because it creates the Timer and task scheduled next; a new
			// pair is needed each send since a cancelled Timer cannot be scheduled again, and the
			// zero delay makes the first tick immediate.
			timeDown();
			mTimer.schedule(mTimerTask, 0, 1000);
			break;
		case SEND_FAILED:
			rl_send_code.setClickable(true);
			rl_send_code.setFocusable(true);
			tv_msg_notices.setVisibility(View.VISIBLE);
			// Only regNewUser shows a dialog, so on this path dismissLoadingDialog's null check
			// makes it a no-op.
			dismissLoadingDialog();
			tv_msg_notices.setText((String) msg.obj);
			break;

		// Trace from 60: ticks show (59), (58) and so on down to (-1), at which point the label is
		// at once replaced by the resend text, about 60 seconds after the send.
		case TIME_DOWN:
			rl_send_code.setBackgroundResource(R.drawable.selector_send_verification_code_pressed);
			tv_msg_send_code.setTextColor(Color.WHITE);
			tv_msg_send_code.setText("(" + recLen + ")");
			if (recLen < 0) {
				mTimer.cancel();
				mTimerTask.cancel();
				rl_send_code.setClickable(true);
				rl_send_code.setFocusable(true);
				tv_msg_send_code.setText(R.string.resend_verify_code_message);
				// Restores the full interval for the next send.
				recLen = 60;
			}

			break;
		}
	}

	/**
	 * 显示登陆圈
	 */
	private void showLoadingDialog() {
		// progress(true, 0) gives an indeterminate spinner; the reference is kept so
		// dismissLoadingDialog can close it.
		loadingDialog = new MaterialDialog.Builder(getActivity()).title(R.string.login_register_please_wait).content(R.string.login_register_registration)
				.progress(true, 0).show();
	}

	/**
	 * 隐藏登陆圈
	 */
	private void dismissLoadingDialog() {
		// Clearing the field makes a second dismiss call harmless.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * 检查电话格式正确否
	 */
	private boolean checkPhone() {

		// The erase icon is shown first and hidden again only for an empty number; a ten-digit
		// entry such as "1234567890" gets the red error outline.
		userInfo.phoneNumber = et_user_phone.getText().toString().trim();
		iv_erase_phone_number.setVisibility(View.VISIBLE);
		if (userInfo.phoneNumber.length() == 0) {
			tv_msg_notices.setText(R.string.input_phone_number);
			iv_erase_phone_number.setVisibility(View.GONE);
			isPhoneNumberOk = false;
			rl_user_phone.setBackgroundResource(R.drawable.shape_corner_blue_default);
		} else if (userInfo.phoneNumber.toCharArray().length != 11 || !userInfo.phoneNumber.matches(REGEX_PHONE)) {
			tv_msg_notices.setText(R.string.please_enter_the_correct_phone_number);
			isPhoneNumberOk = false;
			rl_user_phone.setBackgroundResource(R.drawable.shape_corner_red_error);
		} else {
			tv_msg_notices.setText("");
			isPhoneNumberOk = true;
			rl_user_phone.setBackgroundResource(R.drawable.shape_corner_blue_default);

		}
		return isPhoneNumberOk;
	}

	private boolean checkPassword() {
		// Checks run in order empty, illegal characters, length; a valid entry such as "abc123"
		// then has its cleared notice replaced by the isSafe label, here middle for level 2.
		userInfo.password = et_set_pwd.getText().toString().trim();
		if (userInfo.password.isEmpty()) {// 密码为空

			isPwdOk = false;
			tv_msg_notices.setText(R.string.login_register_input_password); // 请输入密码
			rl_set_password.setBackgroundResource(R.drawable.shape_corner_blue_default);
		} else {// 密码不为空
			if (isHasChar(userInfo.password)) {// 含有非法字符
				isPwdOk = false;
				tv_msg_notices.setText(R.string.password_can_not_include_ch_char);
				rl_set_password.setBackgroundResource(R.drawable.shape_corner_red_error);
			} else {// 不含有非法字符

				if (userInfo.password.length() < MIN_CONTENT_LENGTH || userInfo.password.length() > MAX_PWD_LENGTH) { // 小于最小密码长度/大于密码最大长度
					isPwdOk = false;
					tv_msg_notices.setText(R.string.login_register_password_to_short);
					rl_set_password.setBackgroundResource(R.drawable.shape_corner_red_error);
				} else {
					isPwdOk = true;
					tv_msg_notices.setText("");
					rl_set_password.setBackgroundResource(R.drawable.shape_corner_blue_default);
				}
			}

			if (isPwdOk) switch (isSafe(userInfo.password)) {
			case 1: // 安全等级为`低'
				tv_msg_notices.setText(R.string.login_register_security_low);
				break;
			case 2: // 安全等级为`中'
				tv_msg_notices.setText(R.string.login_register_security_middle);
				break;
			case 3:// 安全等级为`高'
				tv_msg_notices.setText(R.string.login_register_security_high);
				break;
			default:
				tv_msg_notices.setText(R.string.login_register_security_low);
				break;
			}

		}
		return isPwdOk;
	}

	/**
	 * 获取密码的安全等级
	 * 
	 * @param content
	 *            输入的密码
	 * @return 安全等级（包含的字符种类数）
	 */
	private int isSafe(String content) {
		// Counts how many of three classes the text contains: ASCII letters, digits, and the other
		// printable ASCII symbols. The first character of a class flips that class's flag to
		// false, so each class adds at most 1 and the result is 0 to 3. "abcdef" gives 1, "Ab1!"
		// gives 3, and an empty string gives 0.
		int typeNum = 0;
		boolean flagChar = true;
		boolean flagNumber = true;
		boolean flagOther = true;
		char[] pwdChars = content.toCharArray();
		for (char data : pwdChars) {
			if (flagChar && ((data >= 97 && data <= 122) || ((data >= 65 && data <= 90)))) {// 字符
				typeNum++;
				if (!flagChar) {
					flagChar = true;
				} else {
					flagChar = false;
				}
			}
			if (flagNumber && (data >= 48 && data <= 57)) {// 数字
				typeNum++;
				if (!flagNumber) {
					flagNumber = true;
				} else {
					flagNumber = false;
				}
			}
			if (flagOther && ((data >= 33 && data <= 47) || (data >= 58 && data <= 64) || (data >= 91 && data <= 96) || (data >= 123 && data <= 126))) {// 其他字符
				typeNum++;
				if (!flagOther) {
					flagOther = true;
				} else {
					flagOther = false;
				}
			}
		}

		return typeNum;
	}

	/**
	 * Revalidates on every edit; only a valid password changes the notice text, to its strength
	 * label, and other cases leave the previous text in place.
	 */
	class PasswordTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The trimmed text is stored, but the emptiness and length tests below use the
			// untrimmed Editable.
			userInfo.password = s.toString().trim();
			if (s.toString().isEmpty()) {
				isPwdOk = false;
			} else if (isHasChar(s.toString())) {// 是否含有非法字符
				isPwdOk = false;
			} else {
				if (s.length() < MIN_CONTENT_LENGTH || s.length() > MAX_PWD_LENGTH) {
					isPwdOk = false;
				} else {
					isPwdOk = true;
					switch (isSafe(s.toString())) {
					case 1: // 安全等级为`低'
						tv_msg_notices.setText(R.string.login_register_security_low);
						break;
					case 2: // 安全等级为`中'
						tv_msg_notices.setText(R.string.login_register_security_middle);
						break;
					case 3:// 安全等级为`高'
						tv_msg_notices.setText(R.string.login_register_security_high);
						break;
					default:
						tv_msg_notices.setText(R.string.login_register_security_low);
						break;
					}
				}

			}
		}
	}

	@Override
	public void refresh() {
	}

	/**
	 * Stores the untrimmed number on each edit and restyles the send-code button to match
	 * isPhoneNumberOk.
	 */
	class PhoneTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			userInfo.phoneNumber = s.toString();

			iv_erase_phone_number.setVisibility(View.VISIBLE);

			if (s.length() == 0) {
				iv_erase_phone_number.setVisibility(View.GONE);
				isPhoneNumberOk = false;
			} else if (s.toString().toCharArray().length != 11 || !s.toString().matches(REGEX_PHONE)) {
				isPhoneNumberOk = false;
			} else {
				isPhoneNumberOk = true;
			}
			changeVerifyCodeStyle(isPhoneNumberOk);

		}

		/**
		 * Only colours and background change; clickability is set separately by the send-code
		 * flow.
		 */
		public void changeVerifyCodeStyle(boolean isOk) {
			if (isOk) {

				rl_send_code.setBackgroundResource(R.drawable.selector_send_verification_code_pressed);
				tv_msg_send_code.setTextColor(getResources().getColor(R.color.white));
			} else {
				tv_msg_send_code.setTextColor(getResources().getColor(R.color.send_code));
				rl_send_code.setBackgroundResource(R.drawable.btn_send_verification_code_bg);
			}
		}
	}

	/**
	 * TimerTask runs on the Timer's own thread, so it only decrements recLen and posts TIME_DOWN,
	 * leaving view updates to the main thread.
	 */
	private void timeDown() {
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				recLen--;
				sendMainHandlerMessage(TIME_DOWN, 0);

			}
		};
	}

	@Override
	public void onSelected() {
	}
}
