/*
 * Runs the reset-password-by-SMS screen: the user enters a phone number, requests a verification
 * code, types a new password and submits, after which the app logs in with the new credentials.
 * Two text watchers keep the isPhoneNumOk and isPwdOk flags and the notice line up to date as the
 * user types, and onClick checks those flags before any network call is made. Every UserManager
 * callback turns its result into a message code, and processMainHandleMessage acts on it, so all
 * screen updates happen in that one switch. A successful send starts a Timer countdown that keeps
 * the send button disabled until it runs out. A successful reset leads to a login, and a
 * successful login leads to the main screen.
 */
package com.weldario.app.unit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.ReFindPasswordActivity;
import com.weldario.app.unit.util.ValidatorUtil;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.UserManager;

import java.util.Timer;
import java.util.TimerTask;

public class ReFindPhoneFragment extends BaseFragment implements View.OnClickListener {

	private EditText et_re_find_phone_number;
	private EditText et_re_find_code;
	private RelativeLayout rl_re_find_send_code;
	private TextView tv_re_find_send_code;
	private TextView tv_msg_notices;
	private EditText et_re_set_pwd;

	/**
	 * Set in onCreate by casting the host, so this fragment can only be hosted by
	 * ReFindPasswordActivity; it supplies toasts and strings, and it is finished after login.
	 */
	private ReFindPasswordActivity activity;

	private ImageView iv_erase_pwd;
	private ImageView iv_erase_phone_number;

	private RelativeLayout rl_user_phone_number;

	private RelativeLayout rl_set_password;

	// 最小密码长度6
	private static final int MIN_CONTENT_LENGTH = 6;
	// 最大密码长度32
	private static final int MAX_PWD_LENGTH = 32;

	// 获取验证码的倒计时
	private int recLen = 60;
	/**
	 * timeDown builds a fresh Timer and TimerTask for each successful send, because a cancelled
	 * Timer cannot accept new tasks and a TimerTask can be scheduled only once.
	 */
	private Timer timer;
	private TimerTask task;

	/**
	 * Becomes true only on SEND_SUCCESS; submit is refused with the verify-code error until a code
	 * has been sent.
	 */
	private boolean isSendSuccess = false;
	/**
	 * Written only by PasswordTextWatcher; true when the password is 6 to 32 visible ASCII
	 * characters.
	 */
	private boolean isPwdOk = false;
	/**
	 * Written only by PhoneNumberInputListener; true when the text is 11 characters long and
	 * passes ValidatorUtil.isMobile.
	 */
	private boolean isPhoneNumOk = false;

	/**
	 * Message codes handled by processMainHandleMessage; for the FAILED codes msg.obj carries the
	 * error String, and for LOGIN_SUCCESS it carries the UserInfo that logged in.
	 */
	private static final int FIND_SUCCESS = 0x41;
	private static final int FIND_FAILED = 0x42;
	private static final int SEND_SUCCESS = 0x43;
	private static final int SEND_FAILED = 0x44;
	private static final int TIME_DOWN = 0x45;
	private static final int LOGIN_SUCCESS = 0x46;
	private static final int LOGIN_FAILED = 0x47;

	private static final String REGEX_PHONE = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ReFindPasswordActivity) getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.frg_re_find_by_phone, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		init(view);
		initListener(view);
	}

	private void initListener(View view) {
		rl_re_find_send_code.setOnClickListener(this);
		iv_erase_pwd.setOnClickListener(this);
		iv_erase_phone_number.setOnClickListener(this);

		// The watchers run on every edit, so the flags and the notice text always reflect the
		// current field contents.
		et_re_find_phone_number.addTextChangedListener(new PhoneNumberInputListener());
		et_re_set_pwd.addTextChangedListener(new PasswordTextWatcher());
		view.findViewById(R.id.tv_submit).setOnClickListener(this);
	}

	private void init(View view) {
		et_re_find_phone_number = (EditText) view.findViewById(R.id.et_re_find_phone_number);
		et_re_find_code = (EditText) view.findViewById(R.id.et_re_find_code);
		rl_re_find_send_code = (RelativeLayout) view.findViewById(R.id.rl_re_find_send_code);
		tv_re_find_send_code = (TextView) view.findViewById(R.id.tv_re_find_send_code);
		tv_msg_notices = (TextView) view.findViewById(R.id.tv_msg_notices);
		et_re_set_pwd = (EditText) view.findViewById(R.id.et_re_set_pwd);
		iv_erase_pwd = (ImageView) view.findViewById(R.id.iv_erase_pwd);
		iv_erase_phone_number = (ImageView) view.findViewById(R.id.iv_erase_phone_number);

		rl_user_phone_number = (RelativeLayout) view.findViewById(R.id.rl_user_phone_number);
		rl_set_password = (RelativeLayout) view.findViewById(R.id.rl_set_password);
	}

	@Override
	public void onClick(View v) {
		int clickId = v.getId();
		// Only the trimmed length is checked here (exactly 11); a shorter or longer number does
		// nothing, with no message shown.
		if (clickId == R.id.rl_re_find_send_code) {
			final String phoneNum = et_re_find_phone_number.getText().toString().trim();
			if (phoneNum.length() == 11) {
				// The first callback argument on failure is passed on and later cast to String, so
				// the manager has to report errors as a String in msg[0].
				UserManager.getInstance().sendSetPasswordBySms(phoneNum, new ICallBack() {
					@Override
					public void onSuccess(Object... msg) {
						sendMainHandlerMessage(SEND_SUCCESS, 0);
					}

					@Override
					public void onFailed(Object... msg) {
						sendMainHandlerMessage(SEND_FAILED, msg[0]);
					}
				});
			}
		} else if (clickId == R.id.tv_submit) {
			// Checks run in this order: phone flag, password flag, empty fields, code sent; only
			// the first failing check sets the notice.
			if (!isPhoneNumOk) {
				tv_msg_notices.setText(R.string.login_register_phone_error);
			} else if (!isPwdOk) {
				tv_msg_notices.setText(R.string.login_register_pwd_error);
			} else {
				// Copies the current field text into the snapshot fields that the emptiness check
				// and the request below read.
				initData();

				if (phoneNumber.isEmpty() || code.isEmpty() || pwd.isEmpty() || pwd_confirm.isEmpty()) {
					tv_msg_notices.setText(R.string.please_complete_msg);
				} else if (!isSendSuccess) {
					tv_msg_notices.setText(R.string.verify_code_is_error);
				} else {

					// Both password values are hashed with CommUtils.md5 before they are sent; the
					// plain text never leaves this method.
					UserManager.SetPasswordBySms(new UserInfo(), phoneNumber, code,
							CommUtils.md5(pwd), CommUtils.md5(pwd_confirm), new ICallBack() {
								@Override
								public void onSuccess(Object... msg) {
									sendMainHandlerMessage(FIND_SUCCESS, 0);
								}

								@Override
								public void onFailed(Object... msg) {
									sendMainHandlerMessage(FIND_FAILED, msg[0]);
								}
							});
				}
			}
		} else if (clickId == R.id.iv_erase_pwd) {
			et_re_set_pwd.setText("");
		} else if (clickId == R.id.iv_erase_phone_number) {
			et_re_find_phone_number.setText("");
		}
	}

	/**
	 * Snapshot of the form, filled only by initData when submit passes the flag checks.
	 */
	String phoneNumber;
	String code;
	String pwd;
	String pwd_confirm;

	private void initData() {
		phoneNumber = et_re_find_phone_number.getText().toString().trim();
		code = et_re_find_code.getText().toString().trim();
		pwd = et_re_set_pwd.getText().toString().trim();
		pwd_confirm = et_re_set_pwd.getText().toString().trim();
	}

	@Override
	public void onSelected() {
	}

	@Override
	public void refresh() {
	}

	@Override
	protected void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {
		// The new credentials are read from the fields again, not from the snapshot, and the
		// password is hashed the same way as in the reset request.
		case FIND_SUCCESS:
			// 重置成功就登陆一次
			activity.toast(R.string.modify_success);
			tv_msg_notices.setText(R.string.modify_failed);

			final UserInfo user = new UserInfo();
			user.loginname = et_re_find_phone_number.getText().toString().trim();
			user.password = CommUtils.md5(et_re_set_pwd.getText().toString().trim());

			UserManager.login(user, new ICallBack() {

				@Override
				public void onSuccess(Object... msg) {
					sendMainHandlerMessage(LOGIN_SUCCESS, user);
				}

				@Override
				public void onFailed(Object... msg) {
					sendMainHandlerMessage(LOGIN_FAILED, msg[0]);
				}
			});

			break;
		case FIND_FAILED:
			tv_msg_notices.setText((String) msg.obj);
			break;
		case SEND_SUCCESS:
			tv_msg_notices.setVisibility(View.VISIBLE);
			// The notice shows the phone number as it was typed, not trimmed.
			tv_msg_notices.setText(activity.getString(R.string.login_register_send_code_success, et_re_find_phone_number
					.getText().toString()));
			// timeDown has to run first, because it creates the timer and task that schedule uses;
			// the first tick comes at once, then one every 1000 ms.
			timeDown();
			timer.schedule(task, 0, 1000);
			// Stays unclickable until the countdown branch below makes it clickable again.
			rl_re_find_send_code.setClickable(false);
			isSendSuccess = true;
			break;
		case SEND_FAILED:
			tv_msg_notices.setText((String) msg.obj);
			break;
		case TIME_DOWN:
			rl_re_find_send_code.setBackgroundResource(R.drawable.btn_sending_code_bg);
			tv_re_find_send_code.setTextColor(0xffFFFFFF);
			// The task lowers recLen before it posts, so the first label is (59).
			tv_re_find_send_code.setText("(" + recLen + ")");

			// Trace: after 60 ticks recLen is 0 and shows (0); on the 61st tick it is -1, the
			// timer stops, the resend text replaces the label and recLen goes back to 60 for the
			// next send.
			if (recLen < 0) {
				timer.cancel();
				task.cancel();
				rl_re_find_send_code.setClickable(true);
				tv_re_find_send_code.setText(R.string.resend_verify_code_message);
				recLen = 60;
			}
			break;
		case LOGIN_SUCCESS:
			// The UserInfo built in FIND_SUCCESS, so userid is whatever the login call filled in.
			UserInfo u = (UserInfo) msg.obj;
			UserManager.getInstance().swapUser(u.userid, false);

			// Flags that make other screens reload their data for the user who has just logged in.
			YinjiApplication.should_load_note_book_again = true;
			YinjiApplication.should_load_story_again = true;
			YinjiApplication.should_load_collect_book_again = true;
			YinjiApplication.should_load_short_cut_again = true;
			YinjiApplication.should_change_background = true;

			activity.finish();

			activity.toast(R.string.login_success);

			Intent intent = new Intent();
			intent.setAction(YinjiApplication.getmMainAction());
			// CLEAR_TOP together with SINGLE_TOP brings an existing main activity to the front
			// instead of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			// Called with a null callback, so its result is not handled here.
			UserManager.getInstance().getToken(null);
			break;
		case LOGIN_FAILED:
			tv_msg_notices.setText((String) msg.obj);
			break;
		default:
			break;
		}

	}

	// 判断是否包含非ASCII可见字符（如中文、空格）
	private boolean isHasChar(String str) {
		// Stops at the first character outside 0x21 to 0x7E; for example, "ab c" returns true
		// because of the space (0x20).
		boolean flag = false;
		char[] str_array = str.toCharArray();
		for (char str_char : str_array) {
			if (str_char < 0x21 || str_char > 0x7e) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	// 密码安全性判断：合格 中等 安全
	private int isSafe(Editable s) {
		// Each flag turns false after its first match, so each class (letters, digits, symbols)
		// counts at most once and the result is 0 to 3; "abc123" gives 2 and "ab1!" gives 3.
		int typeNum = 0;
		boolean flag_char = true;
		boolean flag_number = true;
		boolean flag_other = true;
		char[] char_array = s.toString().toCharArray();
		for (char item : char_array) {
			// a-z A-Z
			if (flag_char && ((item >= 0x61 && item <= 0x7A) || (item >= 0x41 && item <= 0x5A))) {
				typeNum++;
				if (!flag_char) {
					flag_char = true;
				} else {
					flag_char = false;
				}

			}
			// 0-9
			if (flag_number && (item >= 0x30 && item <= 0x39)) {
				typeNum++;
				if (!flag_number) {
					flag_number = true;
				} else {
					flag_number = false;
				}
			}
			// other
			if (flag_other
					&& ((item >= 0x21 && item <= 0x2F) || (item >= 0x3A && item <= 0x40) || (item >= 0x5B && item <= 0x60) || (item >= 0x7B && item <= 0x7E))) {
				typeNum++;
				if (!flag_other) {
					flag_other = true;
				} else {
					flag_other = false;
				}
			}

		}
		return typeNum;
	}

	// 定时倒计时
	private void timeDown() {
		// run executes on the Timer's own thread; it only changes the counter and posts TIME_DOWN,
		// so the label is updated through processMainHandleMessage.
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {

				recLen--;
				sendMainHandlerMessage(TIME_DOWN, 0);
			}
		};
	}

	/**
	 * Keeps isPhoneNumOk up to date and restyles the phone box and the send button after each
	 * edit.
	 */
	class PhoneNumberInputListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// 显示消除手机号码图标
			iv_erase_phone_number.setVisibility(View.VISIBLE);
			// Empty hides the erase icon and resets the style; 11 valid digits make the send
			// button look active; anything else marks the box red.
			if (s.length() == 0) {
				iv_erase_phone_number.setVisibility(View.INVISIBLE);
				isPhoneNumOk = false;
				tv_msg_notices.setText(R.string.input_phone_number);
				rl_user_phone_number.setBackgroundResource(R.drawable.shape_corner_blue_default);
			} else if (s.length() == 11 && ValidatorUtil.isMobile(s.toString())) {

				tv_re_find_send_code.setTextColor(0xffFFFFFF);
				rl_re_find_send_code.setBackgroundResource(R.drawable.btn_sending_code_bg);
				isPhoneNumOk = true;
				tv_msg_notices.setText("");
				rl_user_phone_number.setBackgroundResource(R.drawable.shape_corner_blue_default);
			} else {

				tv_re_find_send_code.setTextColor(getResources().getColor(R.color.send_code));
				rl_re_find_send_code.setBackgroundResource(R.drawable.btn_send_verification_code_bg);
				isPhoneNumOk = false;
				tv_msg_notices.setText(R.string.please_enter_the_correct_phone_number);
				rl_user_phone_number.setBackgroundResource(R.drawable.shape_corner_red_error);
			}

		}

	}

	/**
	 * Keeps isPwdOk up to date and shows either an error or the password strength after each edit.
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

			if (s.toString().isEmpty()) {
				iv_erase_pwd.setVisibility(View.GONE);
				isPwdOk = false;
				tv_msg_notices.setText(R.string.login_register_input_password);
				rl_set_password.setBackgroundResource(R.drawable.shape_corner_blue_default);
			} else {
				iv_erase_pwd.setVisibility(View.VISIBLE);

				// The character check comes before the length check, so "12 34" reports the
				// character error even though it is also too short.
				if (isHasChar(s.toString())) {
					isPwdOk = false;
					tv_msg_notices.setText(R.string.password_can_not_include_ch_char);
					rl_set_password.setBackgroundResource(R.drawable.shape_corner_red_error);
				} else if (s.length() < MIN_CONTENT_LENGTH || s.length() > MAX_PWD_LENGTH) {
					isPwdOk = false;
					tv_msg_notices.setText(R.string.login_register_password_to_short);
					rl_set_password.setBackgroundResource(R.drawable.shape_corner_red_error);
				} else {
					isPwdOk = true;
					rl_set_password.setBackgroundResource(R.drawable.shape_corner_blue_default);
					tv_msg_notices.setText("");
					// isSafe counts the character classes used: 1 maps to low, 2 to middle and 3
					// to high; any other count also shows low.
					switch (isSafe(s)) {
					case 1:
						tv_msg_notices.setText(R.string.login_register_security_low);
						break;
					case 2:
						tv_msg_notices.setText(R.string.login_register_security_middle);
						break;
					case 3:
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
}
