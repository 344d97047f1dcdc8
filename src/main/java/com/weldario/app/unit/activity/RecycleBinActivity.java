/*
 * Builds the recycle-bin screen: title, select/recover/delete actions, an empty-state page, and an
 * expandable list inside a swipe-refresh layout, plus an inflated footer holding a "more" text and
 * a progress bar. The view fields are public or package-private. The whole activity is passed to
 * RecycleBinController only after initView, so every view is bound before the controller is built.
 * baseController is inherited from BaseActivity.
 */
package com.weldario.app.unit.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.SampleDialog;
import com.weldario.app.unit.controller.RecycleBinController;
import com.weldario.app.unit.view.SampleSwipeRefreshLayout;
import com.weldario.mark.common.base.BaseActivity;

public class RecycleBinActivity extends BaseActivity implements View.OnClickListener {

	public LinearLayout ll_container;// 显示整个编辑内容的列
	public TextView tv_select_all;
	public TextView tv_data_recover;
	public TextView tv_data_goodbye;

	// 无内容时显示
	public RelativeLayout rl_no_content_page;
	public TextView tv_recycle_bin_clear;
	
	public ExpandableListView mLvContainer;
	
	SampleSwipeRefreshLayout mRefreshListView;
	
	/**
	 * Inflated with its text and progress bar, but not attached to the list in this class.
	 */
	View mFooterView;
	TextView mTextMore;
	ProgressBar mProgressBar;
	
	private Context mContext;
	
    SampleDialog dialogInstance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(NightModeToggle.getCurrentSystemTheme());
		setContentView(R.layout.act_recycle_bin);
		mContext = this;
		initView();
		
		// Built once per activity with the activity as its context.
		dialogInstance = new SampleDialog(mContext);
		
		// Must follow initView: the controller receives the activity after all its view fields are
		// set.
		baseController = new RecycleBinController(this);
	}

	/**
	 * 初始化布局参数
	 */
	private void initView() {
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(R.string.title_recycle_bin);

		tv_select_all = (TextView) findViewById(R.id.tv_select_all);
		tv_data_recover = (TextView) findViewById(R.id.tv_data_recover);
		tv_data_goodbye = (TextView) findViewById(R.id.tv_data_goodbye);

		tv_recycle_bin_clear = (TextView) this
				.findViewById(R.id.tv_recycle_bin_clear);
		rl_no_content_page = (RelativeLayout) findViewById(R.id.rl_no_content_page);
		ll_container = (LinearLayout) findViewById(R.id.ll_container);
		
		mRefreshListView = (SampleSwipeRefreshLayout)findViewById(R.id.swipe_layout);
		mLvContainer = (ExpandableListView) findViewById(R.id.lv_trust_container);
		
		// Inflated with a null parent, so the footer root's layout parameters are not resolved
		// against any container here.
		mFooterView = getLayoutInflater().inflate(R.layout.swipe_refresh_layout_footer, null);
		mTextMore = (TextView) mFooterView.findViewById(R.id.text_more);
		mProgressBar = (ProgressBar) mFooterView.findViewById(R.id.load_progress_bar);
		
		// A transparent cache colour hint stops the list from painting a solid background while it
		// scrolls.
		mLvContainer.setCacheColorHint(0);
        mLvContainer.setFooterDividersEnabled(false);
        
        // The refresh spinner cycles through these four colours in the given order.
        mRefreshListView.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.black);
	}

	@Override
	public void onClick(View v) {
		int clickId = v.getId();
		if (clickId == R.id.iv_back) {
			// The back icon goes through onBackPressed, so it follows the same path as the
			// hardware back key.
			this.onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
