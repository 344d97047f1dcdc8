/*
 * Controller for the account fragment that fills its two item lists, the first with the unread
 * feedback count. initView starts a background task that fetches the count and posts message
 * 11035. The handler then rebuilds both lists from that count and posts 11034, which refreshes
 * both adapters.
 */
package com.weldario.app.diarymmrj.controller;

import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.weldario.app.diarymmrj.R;
import com.weldario.app.unit.activity.AccountActivity;
import com.weldario.app.unit.entity.PropertyModel;
import com.weldario.app.unit.fragment.AccountFragment;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.HintManager;

/**
 * 账户业务类
 */
public class AccountFragmentController extends BaseController {

	private AccountFragment mFragment;

	public AccountFragmentController(AccountActivity act, AccountFragment frag, View currFragView) {
		super(act, frag, currFragView);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * initView 用于定义初始化界面
	 */
	@Override
	protected void initView() {
		// mFragment is set only here and is used by every handler case, so initView must run
		// first.
		mFragment = (AccountFragment) currFrag;
		AsyncTaskUtils.execute(new Runnable() {
			@Override
			public void run() {
				int count = 0;
				// When isCheckClickTime returns false, no fetch is made and the count stays 0.
				if (CommUtils.isCheckClickTime()) {
					count = HintManager.getFeedBackUnreadCount();
				}
				// The int is boxed into msg.obj and unboxed by the cast in case 11035.
				sendMainHandlerMessage(11035, count);
			}
		});

		mFragment.user_intro.setTextColor(ContextCompat.getColor(mFragment.getActivity(),
				R.color.account_top_intro_color));

		// The adapters are refreshed once now with the current lists, and again when 11034
		// arrives.
		mFragment.partOneAdapter.notifyDataSetChanged();
		mFragment.partTwoAdapter.notifyDataSetChanged();
	}

	/**
	 * initData 用于初始化部分数据
	 */
	@Override
	protected void initData() {

	}

	@Override
	protected void initEventListener() {
	}

	@Override
	public void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {
			case 11034:
				mFragment.partOneAdapter.notifyDataSetChanged();
				mFragment.partTwoAdapter.notifyDataSetChanged();
				break;
			case 11035:
				int count = (int) msg.obj;
				setFeedbackCountIntoList(count);
				break;
			default:
				break;
		}
	}

	private void setFeedbackCountIntoList(int count) {
		// Each list is cleared before initItemData fills it. Only the first list receives count;
		// the second gets 0.
		mFragment.partFirstItemList.clear();
		mFragment.initItemData(PropertyModel.SYSTEM_ITEM_JSON_DIARY, mFragment.partFirstItemList, count);
		mFragment.partSecondItemList.clear();
		mFragment.initItemData(PropertyModel.SYSTEM_ITEM_JSON_DIARY_TWO, mFragment.partSecondItemList, 0);
		sendMainHandlerMessage(11034, null);
	}
}
