/*
 * Application entry point. onCreate runs init, which does the superclass setup first. It then
 * stores the main-screen action and the share-platform app ids through the inherited setters, and
 * starts DataService last. The config values are therefore set before DataService is launched.
 */
package com.weldario.app.diarymmrj;

import android.content.Context;
import android.content.Intent;

import com.weldario.app.unit.YinjiApplication;
import com.weldario.mark.service.DataService;

/**
 * App的入口,继承自YinjiApplication类
 */
public class AppApplication extends YinjiApplication {

	// -- 初始化
	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	// -- 初始化
	@Override
	public void init() {
		super.init();
		initConfig();
		initDataService(this);
	}

	// 启动数据处理服务
	public void initDataService(Context context) {
		Intent serviceIntent = new Intent(context, DataService.class);
		context.startService(serviceIntent);
	}

	// 初始化App的相关配置信息
	private void initConfig() {
		this.setmMainAction("com.weldario.app.diarymmrj.MAIN");
		setOpenWxAppid("YOUR_WX_APP_ID");
		setOpenTencentAppid("YOUR_TENCENT_APP_ID");
		setOpenWeiboAppid("YOUR_WEIBO_APP_ID");
	}
}
