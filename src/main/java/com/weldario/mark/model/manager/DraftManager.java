/*
 * Manages a user's draft table: it lists, fetches and deletes drafts and restores them into the
 * main data table. Instance methods use the context and user given to the constructor. The static
 * helpers take the current user from UserManager and use the application context, so the two kinds
 * of method can act on different users' tables.
 */
package com.weldario.mark.model.manager;

import android.content.Context;

import com.weldario.mark.common.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.UserInfo;

import java.util.ArrayList;

public class DraftManager {

    private Context context;
    private UserInfo userInfo;

    public DraftManager(Context ctx, UserInfo userInfo) {
        this.context = ctx;
        this.userInfo = userInfo;
    }

    /**
     * Does nothing for a null info or a null or empty dataId; otherwise it removes the draft row
     * with that id for the current user.
     */
    public static void releaseDraftNote(NoteDataInfo info) {
        if (info == null || info.dataId == null || info.dataId.isEmpty())
            return;
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        DBManager.getDraftDataDao(CommUtils.getContext(), userInfo.userid).deleteData(info.dataId);
    }

    public ArrayList<DbDataInfo> getDraftDataList() {
        ArrayList<DbDataInfo> draftDataList = DBManager.getDraftDataDao(context, userInfo.userid).findDataByAll();
        return draftDataList;
    }

    /**
     * Returns true regardless of outcome; the result does not report DAO failures.
     */
    public Boolean deleteAllDraftData() {
        DBManager.getDraftDataDao(context, userInfo.userid).deleteAllData();
        return true;
    }

    public Boolean deleteDraftDataById(String dataId) {
        DBManager.getDraftDataDao(context, userInfo.userid).deleteData(dataId);
        return true;
    }

    /**
     * Returns null when no draft has this id. A draft is always rebuilt as NoteDataInfo, whatever
     * its category.
     */
    public static NoteDataInfo getDraftDataById(String dataId) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        DbDataInfo dbDataInfo = DBManager.getDraftDataDao(CommUtils.getContext(), userInfo.userid).findDataById(dataId);
        NoteDataInfo noteDataInfo = null;
        if (dbDataInfo == null){
            return null;
        }
        noteDataInfo = new NoteDataInfo();
        noteDataInfo.init(dbDataInfo);
        return noteDataInfo;
    }

    /**
     * A draft whose text is only whitespace is not copied, but the draft row is deleted in either
     * case. textContent must not be null. A draft with no matching data row is added with the
     * localized auto_save text prefixed to its describe. An existing row is overwritten, with
     * editTime set to the current epoch milliseconds.
     */
    public Boolean restoreDraftData(DbDataInfo dbDataInfo){
        /**
         * 从草稿箱恢复数据列表
         */
        String dataId = dbDataInfo.dataId;
        if(!dbDataInfo.textContent.trim().isEmpty()){
            DbDataInfo dInfo = DBManager.getDataDAO(context, userInfo.userid).findDataById(dataId);
            if(dInfo == null){
                dbDataInfo.describe =CommUtils.getContext().getResources().getString(R.string.auto_save) + dbDataInfo.describe;
                DBManager.getDataDAO(context, userInfo.userid).addData(dbDataInfo);
            }
            else {
                long t = System.currentTimeMillis();
                dbDataInfo.editTime = t;
                DBManager.getDataDAO(context, userInfo.userid).replaceData(dbDataInfo);
            }
        }
        DBManager.getDraftDataDao(context, userInfo.userid).deleteData(dataId);
        return true;
    }
}
