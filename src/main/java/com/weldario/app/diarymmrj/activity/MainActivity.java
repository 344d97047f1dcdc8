/*
 * Main screen that hosts a single HomeFragment and adds app-wide behaviour around it. On creation
 * it applies the night-mode theme and replaces any fragments left in the manager with a fresh
 * HomeFragment. It also registers a receiver for the close-system-dialogs broadcast. When online,
 * it asks UserManager for an index notice; the result comes back through the main handler as
 * GET_DIALOG and is shown as an image dialog. Back presses go through exit(). Activity results go
 * to the fragment encoded in the request code and to all of its child fragments.
 */
package com.weldario.app.diarymmrj.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.weldario.app.diarymmrj.R;
import com.weldario.app.diarymmrj.fragment.HomeFragment;
import com.weldario.app.diarymmrj.receiver.HomeKeyEventReceiver;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.util.BiscuitsToast;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.plugin.PluginResource;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ScreenUtils;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.multiphoto.GlideImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 主界面
 */
public class MainActivity extends BaseFragmentActivity {

	private HomeFragment mainfrag;
	/**
	 * Time of the last back press that showed the exit toast. Because it starts at 0, the first
	 * press always shows the toast.
	 */
	private long exitTime;
	private static final int GET_DIALOG = 1112;
	private HomeKeyEventReceiver mHomeKeyEventReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the layout is inflated with it.
		setTheme(NightModeToggle.getCurrentSystemTheme());
		setContentView(R.layout.activity_diary_main);
		YinjiApplication.isScreenShot = true;
		PluginResource pluginResource = PluginResource.getInstance();
		pluginResource.initPluginResource(this);
		CommLog.e("mainfrag create:" + mainfrag);
		// mainfrag is an instance field and is still null on a new instance, so initView runs
		// here.
		if (mainfrag == null) {
			initView();
		}
		mHomeKeyEventReceiver = new HomeKeyEventReceiver(this);
		// The receiver is unregistered again in onDestroy.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		if (CommUtils.hasInternet()) {
			getShowDesDialog();
		}
	}

	private void getShowDesDialog() {
		// Runs only when online. On success the callback blocks its thread for one second, then
		// hands args[0] to the main handler. A failure shows nothing.
		UserManager.getIndexNotice(getPackageName(), new ICallBack() {
			@Override
			public void onSuccess(Object... args) {
				SystemClock.sleep(1000);
				sendMainHandlerMessage(GET_DIALOG, args[0]);
			}

			@Override
			public void onFailed(Object... args) {

			}
		});
	}

	private void initView() {
		android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
		android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction();
		List<Fragment> fragments = fm.getFragments();
		// Fragments already in the manager are removed in the same transaction that adds the new
		// HomeFragment.
		if (fragments != null && fragments.size() > 0) {
			for (Fragment fragment : fragments) {
				if (fragment != null) transaction.remove(fragment);
			}
		}
		transaction.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_NONE);
		mainfrag = new HomeFragment();
		transaction.add(R.id.ll_main_base_fragment, mainfrag);
		transaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to exit(), and the superclass onKeyDown is not called for it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出至桌面
	 */
	public void exit() {
		// While a notebook is being moved on the home fragment, back only ends the move.
		if (mainfrag != null && mainfrag.isNotebookMoving) {
			mainfrag.setMoveDone();
		} else {
			// Two presses within 2000 ms leave to the launcher. A press at t shows the toast and
			// stores t; a second press at t+1500 goes home, while one at t+2500 shows the toast
			// again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				BiscuitsToast.makeText(getApplicationContext(),
						getApplicationContext().getResources().getString(R.string.next_exit_app));
				exitTime = System.currentTimeMillis();
			} else {
				// The activity is not finished; a home intent is started instead, after isFirstIn
				// is set.
				YinjiApplication.isFirstIn = true;
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				home.addCategory(Intent.CATEGORY_HOME);
				startActivity(home);
			}
		}
	}

	/**
	 * 处理主界面流转消息
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {
			case GET_DIALOG:
				// msg.obj is the first success argument from getShowDesDialog, read as a map with
				// img and url keys.
				HashMap<String, String> dataMap = (HashMap<String, String>) msg.obj;
				showDialog(dataMap);
				break;
			default:
				break;
		}
	}

	private void showDialog(HashMap<String, String> dataMap) {
		final String path = dataMap.get("img");
		final String url = dataMap.get("url");

		final Dialog dialog = new Dialog(this, R.style.ActionDialogStyle);

		final View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog, null);
		final ImageView iv_close = (ImageView) dialogView.findViewById(R.id.iv_close);
		final ImageView iv_dialog = (ImageView) dialogView.findViewById(R.id.iv_dialog);

		// The dialog gets its content and is shown only in this load callback, so nothing appears
		// if the image never finishes loading.
		GlideImageLoader.displayImageDialog("file://" + path, iv_dialog, new GlideImageLoader.LoadingComplateListener() {
			@Override
			public void onLoadingComplete() {
				ViewGroup.LayoutParams layoutParams = iv_dialog.getLayoutParams();
				// Image height is half the screen height plus 250 px. On a 1920 px tall screen it
				// is 960 + 250 = 1210.
				layoutParams.height = ScreenUtils.getScreenHeight(CommUtils.getContext()) / 2 + 100 + 150;
				iv_dialog.setLayoutParams(layoutParams);
				loadImageComplete(dialogView, dialog);
			}
		});

		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		// Tapping the image dismisses the dialog and opens url in WebViewActivity under the
		// dataUrl extra.
		iv_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
				intent.putExtra("dataUrl", url);
				startActivity(intent);
			}
		});
	}

	private void loadImageComplete(View dialogView, Dialog dialog) {
		dialog.setContentView(dialogView);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog is pinned to the top edge with no vertical offset.
		dialogWindow.setGravity(Gravity.TOP);
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		dialog.show();
		// The dialog is not cancelable and not closed by outside touches, so it is dismissed
		// through iv_close or the image tap.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// If unregistering throws, the activity is finished and the receiver reference is dropped.
		if (mHomeKeyEventReceiver != null) {
			try {
				unregisterReceiver(mHomeKeyEventReceiver);
			} catch (Exception e) {
				finish();
				mHomeKeyEventReceiver = null;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		CommLog.d("main act", "Activity result fragment");
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The upper 16 bits hold a fragment index plus one, and the lower 16 bits the fragment's
		// request code. For 0x20005 the index is 2, decremented to 1, so the second fragment gets
		// code 5. A zero upper part means no fragment is encoded, and nothing is dispatched here.
		int index = requestCode >> 16;

		if (index != 0) {
			index--;
			// A null fragment list or an out-of-range index is logged and the result dropped.
			if (fragmentManager.getFragments() == null || index < 0 || index >= fragmentManager.getFragments().size()) {
				CommLog.d("main act", "Activity result fragment index out of range: 0x"
						+ Integer.toHexString(requestCode));
				return;
			}
			Fragment frag = fragmentManager.getFragments().get(index);
			if (frag == null) {
				CommLog.d("main act", "Activity result no fragment exists for index: 0x"
						+ Integer.toHexString(requestCode));
			} else {
				handleResult(frag, requestCode, resultCode, data);
			}
		}
	}

	/**
	 * 递归调用，对所有子Fragement生效
	 * @param frag
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	private void handleResult(Fragment frag, int requestCode, int resultCode, Intent data) {
		CommLog.d("main act", "Activity result fragment");
		// Only the lower 16 bits are passed, so fragments see the unencoded request code.
		frag.onActivityResult(requestCode & 0xffff, resultCode, data);
		List<Fragment> frags = frag.getChildFragmentManager().getFragments();
		if (frags != null) {
			for (Fragment f : frags) {
				// The recursion delivers the same result depth-first to every non-null descendant
				// fragment.
				if (f != null) handleResult(f, requestCode, resultCode, data);
			}
		}
	}
}
