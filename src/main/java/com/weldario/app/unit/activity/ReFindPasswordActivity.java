/*
 * Hosts one password-recovery fragment (phone, email or chooser) in R.id.ll_frag_container, chosen
 * once from the "openState" intent extra. Later, changeFragmengPage swaps between the phone and
 * email pages with custom animations, reusing a fragment instance once it exists. Hosted pages can
 * call showOrHideTopbar to toggle the top bar. If the extra matches none of the three values,
 * onCreate adds nothing to the container.
 */
package com.weldario.app.unit.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.fragment.ReFindChooserFragment;
import com.weldario.app.unit.fragment.ReFindMailFragment;
import com.weldario.app.unit.fragment.ReFindPhoneFragment;
import com.weldario.mark.common.base.BaseFragmentActivity;

public class ReFindPasswordActivity extends BaseFragmentActivity implements View.OnClickListener {

	private RelativeLayout rl_top_bar;
	
	/**
	 * Intent extra key; the three constants below are its accepted values.
	 */
	private static final String OPEN_STATE = "openState";
	private static final String OPEN_STATE_PHONE = "phoneReFind";
	private static final String OPEN_STATE_EMAIL = "emailReFind";
	private static final String OPEN_STATE_CHOOSER = "chooserReFind";
	/**
	 * Overwritten in onCreate by the intent extra, so it becomes null when the extra is absent.
	 */
	private String mCurOpenState = OPEN_STATE_PHONE;
	private ReFindPhoneFragment mPhoneReFindFrg;
	private ReFindMailFragment mMailReFindFrg;
	private Fragment  currentFrg;
	private ReFindChooserFragment mChooserFrg;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
		setContentView(R.layout.act_re_find_password);
		// This window flag exists from API level 21, which is why onCreate carries the NewApi
		// suppression.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		initViewAndEvent();
		
		mCurOpenState = getIntent().getStringExtra(OPEN_STATE);
		// equals is called on the constant, so a null extra falls through every branch instead of
		// throwing.
		if(OPEN_STATE_PHONE.equals(mCurOpenState)) {
			mPhoneReFindFrg = new ReFindPhoneFragment();
			Bundle bundle = new Bundle();
			mPhoneReFindFrg.setArguments(bundle);
			currentFrg = mPhoneReFindFrg;
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
			// add rather than replace, because the container is still empty when the activity is
			// created.
			transaction.add(R.id.ll_frag_container, currentFrg);
			transaction.commit();
		} else if(OPEN_STATE_EMAIL.equals(mCurOpenState)) {
			mMailReFindFrg = new ReFindMailFragment();
			Bundle bundle = new Bundle();
			mMailReFindFrg.setArguments(bundle);
			currentFrg = mMailReFindFrg;
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
			transaction.add(R.id.ll_frag_container, currentFrg);
			transaction.commit();
		} else if (OPEN_STATE_CHOOSER.equals(mCurOpenState)) {
			mChooserFrg = new ReFindChooserFragment();
			Bundle bundle = new Bundle();
			mChooserFrg.setArguments(bundle);
			currentFrg = mChooserFrg;
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
			transaction.add(R.id.ll_frag_container, currentFrg);
			transaction.commit();
		}
	}

	
	private void initViewAndEvent(){
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		findViewById(R.id.iv_back).setOnClickListener(this);
		
	}
	
	public void showOrHideTopbar(boolean b) {
		if (b) {
			rl_top_bar.setVisibility(View.VISIBLE);
		} else {
			rl_top_bar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		int clickId = v.getId();
		if (clickId == R.id.iv_back) {
			finish();
			// Called right after finish so the closing uses these enter and exit animations.
			overridePendingTransition(R.anim.anim_not_change, R.anim.anim_tra_f_left_t_right_hide);
		}
	}
	
	/**
	 * Only "phone" and "email" pick a page; any other code keeps currentFrg, which then replaces
	 * itself, and a null code throws NullPointerException.
	 */
	public void changeFragmengPage(String code) {
		if(code.equals("phone")) {
			if(mPhoneReFindFrg == null) {
				mPhoneReFindFrg = new ReFindPhoneFragment();
			}
			currentFrg = mPhoneReFindFrg;
		} else if (code.equals("email")) {
			if(mMailReFindFrg == null) {
				mMailReFindFrg = new ReFindMailFragment();
			}
			currentFrg = mMailReFindFrg;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		// The first resource animates the incoming fragment and the second the outgoing one.
		transaction.setCustomAnimations(R.anim.anim_refind_pwd_show, R.anim.anim_refind_pwd_hide);
		// replace removes whichever fragment currently fills the container, so the chooser page is
		// dropped after the first switch.
		transaction.replace(R.id.ll_frag_container, currentFrg);
		transaction.commit();
	}

}
