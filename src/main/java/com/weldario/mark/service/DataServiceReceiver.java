/*
 * Turns data broadcasts into UserManager calls. onReceive reads the action and the optional userid
 * and dataId string extras, then runs the matching operation on the UserManager singleton. Besides
 * the actions DataService adds to its filter, the switch also handles IMPORT_DATA. Most cases
 * check the extra they depend on and drop the broadcast silently when it is missing. Actions with
 * no case fall through the switch with no effect.
 */
package com.weldario.mark.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weldario.mark.common.entity.SwapUserInfo;
import com.weldario.mark.service.manager.UserManager;

public class DataServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String userid = intent.getStringExtra("userid");
        String dataId = intent.getStringExtra("dataId");
        // Switching on a String compares with equals, so an action must match its case string
        // exactly.
        switch (action) {
            case "com.weldario.mark.app.service.BUILD_DATA":
                if (dataId != null) {
                    UserManager.getInstance().doBuildData(userid, dataId);
                }
                break;
            case "com.weldario.mark.app.service.BUILD_SHARE_DATA":
                if (dataId != null) {
                    // The dataId extra is passed on as the share data argument.
                    UserManager.getInstance().doBuildShareData(userid, dataId);
                }
                break;
            case "com.weldario.mark.app.service.DELAY_BUILD_DATA":
                if (dataId != null) {
                    UserManager.getInstance().doDelayBuildData(userid, dataId);
                }
                break;
            case "com.weldario.mark.app.service.MANUAL_SYNC_DATA":
                // This case is gated on dataId like its neighbours, yet the sync receives only the
                // user id.
                if (dataId != null) {
                    UserManager.getInstance().doSyncData(userid);
                }
                break;
            case "com.weldario.mark.app.service.PULL_DATA_AGAIN":
                if (dataId != null) {
                    UserManager.getInstance().doPullLostData(userid, dataId);
                }
                break;
            case "com.weldario.mark.app.service.PULL_PROFILE_DATA":
                // The only case gated on userid, since the profile pull takes no data id.
                if (userid != null) {
                    UserManager.getInstance().doPullProfileData(userid);
                }
                break;
            case "com.weldario.mark.app.service.DELETE_DATA":
                if (dataId != null) {
                    UserManager.getInstance().doDelData(userid, dataId);
                }
                break;
            case "com.weldario.mark.app.service.IMPORT_DATA":
                // Runs with no check, so userid may be null here.
                UserManager.getInstance().doImportDeviceData(userid);
                break;
            case "com.weldario.mark.app.service.SWAP_USER":
                // The swap details arrive as one Serializable extra rather than as separate
                // strings, and a broadcast without it does nothing.
                SwapUserInfo swapUserInfo = (SwapUserInfo)intent.getSerializableExtra("swapUserInfo");
                if (swapUserInfo != null) {
                    if (swapUserInfo.isToUserNewReg) {
                        //如果toUser为刚刚注册，则走数据转移
                        UserManager.getInstance().swapUserData(swapUserInfo.fromUser, swapUserInfo.toUser);
                    } else {
                        //如果toUser是本地原来有的，则是正常的切数据
                        UserManager.getInstance().doSwapUser(swapUserInfo.fromUser, swapUserInfo.toUser);
                    }
                }
                break;

        }
    }
}
