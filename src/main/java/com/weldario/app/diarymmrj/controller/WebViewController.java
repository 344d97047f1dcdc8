/*
 * Controller for WebViewActivity that reacts only to share launches. When the activity was started
 * with ACTION_SEND and carries a URL, the URL and channel are passed to FavoriteManager, and a
 * toast reports success or failure. initView caches the cast activity before calling initData,
 * because initData reads the intent and fields through mActivity.
 */
package com.weldario.app.diarymmrj.controller;

import android.content.Intent;
import android.view.View;

import com.weldario.app.diarymmrj.R;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.FavoriteManager;

public class WebViewController extends BaseController {

	WebViewActivity mActivity;

	public WebViewController(WebViewActivity act) {
		super(act);
	}

	@Override
	protected void initView() {
		mActivity = (WebViewActivity) currAct;
		initData();
	}

	/**
	 * 从别的应用分享来的链接：交给服务器收藏，收好的文章随下次同步到手机
	 */
	@Override
	protected void initData() {
		// Ordinary opens and shares that produced no dataUrl leave here, so nothing is sent to the
		// server.
		if (!Intent.ACTION_SEND.equals(mActivity.getIntent().getAction()) || mActivity.dataUrl == null) {
			return;
		}
		FavoriteManager.addFavorite(mActivity.dataUrl, mActivity.channel, new ICallBack() {
			@Override
			public void onSuccess(Object... msg) {
				CommUtils.showToast(R.string.add_success);
			}

			@Override
			public void onFailed(Object... msg) {
				CommUtils.showToast(R.string.save_failure);
			}
		});
	}

	@Override
	protected void initEventListener() {
	}

	@Override
	public void onClick(View view) {
	}
}
