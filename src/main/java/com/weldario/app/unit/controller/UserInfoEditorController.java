/*
 * Lets the user edit one profile field (nickname, gender, intro or profession), chosen by the host
 * activity's profileProperty. initView binds the activity and calls initData, which attaches the
 * matching fragment with the current value under "content" and sets the title. On save, onClick
 * reads the value back from that same fragment, returns it as a "content" extra with a per-field
 * result code, and finishes the activity.
 */
package com.weldario.app.unit.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.UserInfoEditorActivity;
import com.weldario.app.unit.fragment.UInfoGenderFragment;
import com.weldario.app.unit.fragment.UInfoIntroFragment;
import com.weldario.app.unit.fragment.UInfoNickFragment;
import com.weldario.app.unit.fragment.UInfoProfessionFragment;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.utils.ToastUtil;

/**
 * 用户信息编辑controller
 */
public class UserInfoEditorController extends BaseController {
	
	/**
	 * Cast from currFragAct in initView and null before that, so initData and the listeners depend
	 * on initView running first.
	 */
	private UserInfoEditorActivity activity;
	
	public UInfoNickFragment mNicknameFragment;  // 昵称 fragment
	public UInfoGenderFragment mGenderFragment;  // 性别 fragment
	public UInfoIntroFragment mIntroFragment;  	 // 简介 fragment
	public UInfoProfessionFragment mProfessionFragment; // 职业 fragment
	
	/**
	 * The fragment attached in initData; onClick casts it by profileProperty, so both switches
	 * must list the same cases with the same types.
	 */
	public Fragment mCurrentFragment;
	
	public UserInfoEditorController(BaseFragmentActivity activity) {
		super(activity);
	}
	@Override
	protected void initView() {
		activity = (UserInfoEditorActivity) currFragAct;
		
		initData();
	}
	@Override
	protected void initData() {
		FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
		Bundle bundle = new Bundle();
		
		// Each case keeps the new fragment in its own field and in mCurrentFragment, and passes
		// the stored value unchanged under "content".
		switch (activity.profileProperty) {
		case "nickname":
			mNicknameFragment = new UInfoNickFragment();
			mCurrentFragment = mNicknameFragment;
			
			setMyTitle(R.string.title_nickname);
			bundle.putString("content", activity.profileContent);
			break;
			
		case "gender":
			mGenderFragment = new UInfoGenderFragment();
			mCurrentFragment = mGenderFragment;
			
			setMyTitle(R.string.title_gender);
			bundle.putString("content", activity.profileContent);
			break;
			
		case "intro":
			mIntroFragment = new UInfoIntroFragment();
			mCurrentFragment = mIntroFragment;
			
			setMyTitle(R.string.title_intro);
			bundle.putString("content", activity.profileContent);
			break;
			
		case "profession":
			mProfessionFragment = new UInfoProfessionFragment();
			mCurrentFragment = mProfessionFragment;
			
			setMyTitle(R.string.title_profession);
			bundle.putString("content", activity.profileContent);
			break;

		default:
			break;
		}
		
		// Arguments have to be set before the fragment is added.
		mCurrentFragment.setArguments(bundle);
		trans.setTransition(FragmentTransaction.TRANSIT_NONE);
		// No addToBackStack, so pressing back does not undo this transaction.
		trans.add(R.id.frag_container, mCurrentFragment);
		trans.commit();
	}
	
	public void setMyTitle(int resid) {
		activity.tv_title.setText(resid);
	}
	
	@Override
	protected void initEventListener() {
		activity.tv_save.setOnClickListener(this);
		activity.iv_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();		
		
		if (id == R.id.iv_back) {
			activity.onBackPressed();
		}
		
		if (id == R.id.tv_save) {
			// Result codes tell the caller which field changed: nickname 111, intro 112,
			// profession 113, gender 114.
			switch (activity.profileProperty) {
			case "nickname":
				String nickname = ((UInfoNickFragment) mCurrentFragment).getNickname();
				// An empty nickname (length 0) shows a toast and sets no result, so the activity
				// stays open; the other fields accept any value.
				if (nickname.length() > 0) {
					Intent intent = new Intent();
					intent.putExtra("content", nickname);
					activity.setResult(111, intent);
					
					activity.finish();
				} else {
					ToastUtil.makeText(activity, R.string.nickname_not_null);
				}
				
				break;
				
			case "gender":
				String gender = ((UInfoGenderFragment) mCurrentFragment).getGender();
				
				Intent intentG = new Intent();
				intentG.putExtra("content", gender);
				activity.setResult(114, intentG);
				
				activity.finish();
				break;
				
			case "intro":
				String intro = ((UInfoIntroFragment) mCurrentFragment).getIntro();
				Intent intentI = new Intent();
				intentI.putExtra("content", intro);
				activity.setResult(112, intentI);
				
				activity.finish();
				break;
				
			case "profession":
				String profession = ((UInfoProfessionFragment) mCurrentFragment).getProfession();
				Intent intentP = new Intent();
				intentP.putExtra("content", profession);
				activity.setResult(113, intentP);
				
				activity.finish();
				break;
				
			default:
				break;
			}
		}
	}
}
