/*
 * Manages auto-saved drafts for one user, using the draft and data DAOs from a DBManager the
 * caller supplies, named by the user's userid.
 */
package com.weldario.mark.service.manager;

import android.content.Context;

import com.weldario.mark.common.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;

import java.util.ArrayList;

public class DraftManager {
    private Context context;
    private UserInfo userInfo;

    public DraftManager(Context ctx, UserInfo userInfo) {
        context = ctx;
        this.userInfo=userInfo;
    }

    public ArrayList<DbDataInfo> getDraftDataList(DBManager dBManager) {
        ArrayList<DbDataInfo> draftDataList = dBManager.getDraftDataDao(userInfo.userid).findDataByAll();
        return draftDataList;
    }
    public Boolean deleteAllDraftData(DBManager dBManager){
        dBManager.getDraftDataDao(userInfo.userid).deleteAllData();
        return true;
    }
    /**
     * Removes one draft by id; the result is true whatever the DAO does.
     */
    public Boolean deleteDraftDataById(DBManager dBManager,String dataId){
        dBManager.getDraftDataDao(userInfo.userid).deleteData(dataId);
        return true;
    }
    /**
     * A draft with non-blank text is inserted as new data, with the localized auto-save label put
     * before describe, or replaces existing data with the same id and an updated editTime. The
     * draft is deleted in both cases, so a blank draft is simply dropped.
     */
    public Boolean restoreDraftData(DBManager dBManager,DbDataInfo dbDataInfo){
        String dataId = dbDataInfo.dataId;
        if (!dbDataInfo.textContent.trim().isEmpty()){
            DbDataInfo dInfo= dBManager.getDataDAO(userInfo.userid).findDataById(dataId);
            if (dInfo== null){
                //插入操作，新建
                dbDataInfo.describe = CommUtils.getContext().getResources().getString(R.string.auto_save) + dbDataInfo.describe;
                dBManager.getDataDAO(userInfo.userid).addData(dbDataInfo);
            }else {
                //更新操作
                long now = System.currentTimeMillis();
                dbDataInfo.editTime = now;
                dBManager.getDataDAO(userInfo.userid).replaceData(dbDataInfo);
            }
        }
        dBManager.getDraftDataDao(userInfo.userid).deleteData(dataId);
        return true;
    }
}
