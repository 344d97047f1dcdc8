/*
 * Supplies the concrete hooks: reLogin opens the login and register screen and closes this one,
 * and sendCode sets the account-check request code to 119.
 */
package com.weldario.app.unit.controller;

import android.content.Intent;

import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.mark.common.base.BaseActivity;

public class SetNotebookPasswordController extends SetNotebookPasswordBaseController {

    public SetNotebookPasswordController(BaseActivity act) {
        super(act);
    }

    @Override
    public void reLogin() {
        Intent intent = new Intent(mActivity, LoginRegisterActivity.class);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    @Override
    public void sendCode() {
        myResultCode = 119;
    }
}
