/*
 * First page of password recovery: the user picks phone or email, and the hosting
 * ReFindPasswordActivity is asked to switch pages with the key "phone" or "email".
 */
package com.weldario.app.unit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.ReFindPasswordActivity;
import com.weldario.mark.common.base.BaseFragment;

public class ReFindChooserFragment extends BaseFragment implements View.OnClickListener{
	
	private ReFindPasswordActivity activity;
	private RelativeLayout rl_the_way_phone;
	private RelativeLayout rl_the_way_email;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast ties this fragment to ReFindPasswordActivity, which onClick needs to change
        // pages.
        activity = (ReFindPasswordActivity)getActivity();
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_re_find_chooser, container,false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        init(v);
        initListener(v);
    }
    private void initListener(View v){
    	
    }
    /**
     * Both rows share this fragment as click listener, so onClick tells them apart by view id.
     */
    private void init(View v){
		rl_the_way_phone = (RelativeLayout) v.findViewById(R.id.rl_the_way_phone);
		rl_the_way_phone.setOnClickListener(this);
		rl_the_way_email = (RelativeLayout) v.findViewById(R.id.rl_the_way_email);
		rl_the_way_email.setOnClickListener(this);
    	initData();
    }
    private void initData(){
    	
    }
    
    public void onSelected(){
    	
    }

    public void refresh(){
        
    }

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		// Clicks from any other view do nothing.
		if (viewID == R.id.rl_the_way_phone) {
			activity.changeFragmengPage("phone");
		} else if (viewID == R.id.rl_the_way_email) {
			activity.changeFragmengPage("email");
		}
	}
}
