/*
 * Supplies the relogin step for the gesture edit screen: againLogin calls swapUser with the device
 * id, sets the application's reload flags, opens LoginRegisterActivity and closes the gesture
 * screen.
 */
package com.weldario.app.unit.controller;

import android.content.Intent;

import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.GestureEditActivity;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.UserManager;

public class GestureEditController extends GestureEditBaseController{

    /**
     * Set in the constructor from the same activity, whereas the base class's field is filled
     * later in initView.
     */
    private GestureEditActivity activity;

	public GestureEditController(BaseActivity act){
	    super(act);
		activity = (GestureEditActivity)act;
	}
	
	@Override
	public void againLogin(){
        UserManager.getInstance().swapUser(CommUtils.getDeviceId(),false);
        YinjiApplication.should_load_note_book_again = true;
        YinjiApplication.should_load_story_again = true;
        YinjiApplication.should_load_collect_book_again = true;
        YinjiApplication.should_change_background = true;
        YinjiApplication.should_load_short_cut_again = true;
        YinjiApplication.should_load_me_profile_again = true;
        Intent intent = new Intent(activity, LoginRegisterActivity.class);
        // The login screen is launched with gestureLogin set to true, then this screen finishes so
        // it does not stay on the back stack.
        intent.putExtra("gestureLogin",true);
        activity.startActivity(intent);
        activity.finish();
	}
 
}
