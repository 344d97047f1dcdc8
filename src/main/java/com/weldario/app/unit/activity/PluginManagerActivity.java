/*
 * Shows whether the CPU-specific plugin package is installed, and lets the user download it or
 * download it again. onCreate binds the views first, because initData and initListener both use
 * the view fields. initData builds two paths from PluginManager.getPhoneCPU(): where the download
 * lands, and a copy inside the private "plugin_opt" directory whose presence marks the plugin as
 * installed. A tap on the progress bar, or a confirmed long-press dialog, runs downingPlugin.
 * downingPlugin clears the private directories, lets PluginDownView drive the progress bar and
 * info text, then loads and deletes the downloaded file.
 */
package com.weldario.app.unit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.view.PluginDownView;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.component.OnDownloadCompleteListener;
import com.weldario.mark.common.plugin.PluginManager;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;

import java.io.File;

public class PluginManagerActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_title;
	private ProgressBar plugin_progress;
	private TextView tv_info;
	/**
	 * Download target: onDownloadComplete passes it to PluginManager.loadApk and then deletes the
	 * file.
	 */
	private String apk_path;
	/**
	 * Used only for the existence check in initData that decides the initial "downloaded" state.
	 */
	private String apkDataPath;
	/**
	 * Set only by initData; onClick reads it to decide whether a tap may start a download.
	 */
	private boolean isExisted;
	private RelativeLayout rl_plugin_voice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied after super.onCreate but before setContentView, so the layout is inflated with
		// the current night-mode theme.
		setTheme(NightModeToggle.getCurrentSystemTheme());
		setContentView(R.layout.act_plugin_manager);
		initView();
		initData();
		initListener();
	}

	private void initData() {
		String phoneInfo = PluginManager.getPhoneCPU();
		// With a CPU string of "arm", the name is PLUGIN_PATH, a separator, "arm", then
		// PLUGIN_LAST_NAME.
		apk_path = PluginManager.PLUGIN_PATH + File.separator + phoneInfo + PluginManager.PLUGIN_LAST_NAME;
		// getDir creates "plugin_opt" when it is missing, so only the file inside it can be
		// absent.
		apkDataPath = getDir("plugin_opt", MODE_PRIVATE).getAbsolutePath() + File.separator + phoneInfo + PluginManager.PLUGIN_LAST_NAME;
		if (new File(apkDataPath).exists()) {
			isExisted = true;
			plugin_progress.setVisibility(View.GONE);
			tv_info.setText(R.string.plugin_manage_downloaded);
			// Opaque grey (ARGB) marks the installed state; downingPlugin switches the text to
			// opaque white while downloading.
			tv_info.setTextColor(0xff888888);
		}
	}
	
	private void initView(){
		plugin_progress = (ProgressBar) findViewById(R.id.plugin_progress);
		tv_info = (TextView) findViewById(R.id.tv_info);
		rl_plugin_voice = (RelativeLayout) findViewById(R.id.rl_plugin_voice);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.title_plugin_management);
		tv_title.setVisibility(View.VISIBLE);
	}
	
	private void initListener(){
		findViewById(R.id.iv_back).setOnClickListener(this);
		plugin_progress.setOnClickListener(this);
		// The long press offers a re-download whatever isExisted holds, unlike the tap on the
		// progress bar.
		rl_plugin_voice.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showNewDownDialog();
				return false;
			}
		});
	}
	
	private void showNewDownDialog() {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern waits 0 ms and then vibrates for 150 ms; the -1 repeat index plays it once.
		vibrator.vibrate(new long[]{0, 150},-1);
		new MaterialDialog.Builder(this)
				.content(R.string.plugin_manage_dialog_re_download_voice_plugin)
				.positiveText(R.string.plugin_manage_dialog_positive)
				.negativeText(R.string.plugin_manage_dialog_negative)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						downingPlugin();
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						super.onNegative(dialog);
					}
				})
				.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		} else if (v.getId() == R.id.plugin_progress) {
			// Both conditions must hold; if either fails, the same network-error toast is shown.
			if (CommUtils.isNetAvailable(this)&&!isExisted) {
				downingPlugin();
			}else {
				toast(R.string.plugin_manage_net_error);
			}
		}
	}

	private void downingPlugin() {
		String apkData_PRIVATE_Path = getDir("plugin_opt", MODE_PRIVATE).getAbsolutePath();
		String apkDex_PRIVATE_Path = getDir("plugin_file", MODE_PRIVATE).getAbsolutePath();
		// Both private plugin directories are cleared before a new download, so the fresh package
		// replaces any earlier copy.
		if (new File(apkData_PRIVATE_Path).exists()) {
			FileUtils.deleteFileNoDirectory(new File(apkData_PRIVATE_Path));
		}
		if (new File(apkDex_PRIVATE_Path).exists()) {
			FileUtils.deleteFileNoDirectory(new File(apkDex_PRIVATE_Path));
		}
		
		plugin_progress.setVisibility(View.VISIBLE);
		tv_info.setTextColor(0xffffffff);
		// The progress bar and info text are handed over so the download view can report progress
		// in them.
		PluginDownView pdv_plugindownview = new PluginDownView(this, plugin_progress, tv_info);

		pdv_plugindownview.downloadPlugin(new OnDownloadCompleteListener() {
			
			@Override
			public void onDownloadComplete() {
				// The package is loaded before the file is deleted; reversing the two steps would
				// leave nothing to load.
				PluginManager.loadApk(apk_path);
				File apk = new File(apk_path);
				if (apk.exists()) {
					apk.delete();
				}
				plugin_progress.setVisibility(View.GONE);
				tv_info.setText(R.string.plugin_manage_downloaded);
				tv_info.setTextColor(0xff888888);
			}
		});
	}
	private void showRestartAppDialog() {
		new MaterialDialog.Builder(this)
				.content(R.string.plugin_manage_dialog_voice_downloaded)
				.positiveText(R.string.plugin_manage_positive_restart)
				.negativeText(R.string.plugin_manage_dialog_negative)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						System.exit(0);
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						super.onNegative(dialog);

					}
				})
				.show();
	}
	
}
