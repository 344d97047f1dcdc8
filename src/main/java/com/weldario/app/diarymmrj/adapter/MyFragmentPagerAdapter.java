/*
 * Pager adapter over a replaceable fragment list that also sets the HomeFragment's title text.
 * setFragment swaps the list and sets tv_tag_name to the shot title when more than one fragment is
 * present, or to the name title otherwise. It then notifies the pager.
 */
package com.weldario.app.diarymmrj.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.weldario.app.diarymmrj.R;
import com.weldario.app.diarymmrj.fragment.HomeFragment;

import java.util.ArrayList;

public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> list = new ArrayList<>();
	private HomeFragment homeFragment;

	public MyFragmentPagerAdapter(HomeFragment homeFragment, FragmentManager fm) {
		super(fm);
		this.homeFragment = homeFragment;
	}

	public void setFragment(ArrayList<Fragment> list) {
		this.list = list;
		if (list.size() > 1) {
			homeFragment.tv_tag_name.setText(homeFragment.getResources().getString(R.string.diary_home_page_top_shot));
		} else {
			homeFragment.tv_tag_name.setText(homeFragment.getResources().getString(R.string.diary_home_page_top_name));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and re-create every page on each
		// notifyDataSetChanged, so a swapped list is fully reloaded.
		return POSITION_NONE;
	}

}
