/*
 * Keeps hints in the user's hint database, where status "0" marks hints returned by getNewHint and
 * "1" is written when a hint is expired. The single lazily created instance holds no state, so
 * every call works through the DBManager it is given.
 */
package com.weldario.mark.service.manager;

import com.weldario.mark.model.entity.HintInfo;
import com.weldario.mark.model.entity.UserInfo;

import java.util.ArrayList;

public class HintManager {
    private static HintManager instance = null;

    private HintManager() {
    }

    public static HintManager getInstance() {
        if (instance == null) {
            instance = new HintManager();
        }
        return instance;
    }

    /**
     * Returns an empty list when the user has no userid, without querying the database.
     */
    public ArrayList<HintInfo> getNewHint(DBManager dBManager, UserInfo userInfo) {
        ArrayList<HintInfo> hintInfoList = new ArrayList<HintInfo>();
        String type = "0";

        if (userInfo.userid != null) {
            hintInfoList = dBManager.getHintDAO(userInfo.userid).findHintByStatus(type);
        }
        return hintInfoList;
    }

    /**
     * Each hint is set to status "1" and saved one at a time, so getNewHint stops returning it. An
     * empty list does nothing and still returns true.
     */
    public Boolean expireHint(DBManager dBManager, UserInfo userInfo, ArrayList<HintInfo> hintInfoList) {
        for (HintInfo hintInfo : hintInfoList) {
            hintInfo.status = "1";
            dBManager.getHintDAO(userInfo.userid).updateData(hintInfo);
        }
        return true;
    }

    /**
     * Sets status "1" on every hint of type hType in one DAO call.
     */
    public Boolean expireStatusHintByType(DBManager dBManager, UserInfo userInfo, String hType) {
        dBManager.getHintDAO(userInfo.userid).updateStatusDataByType("1", hType);
        return true;
    }

    public Boolean addHint(DBManager dBManager, UserInfo userInfo,HintInfo hintInfo) {
        if (hintInfo==null){
            return false;
        }
        dBManager.getHintDAO(userInfo.userid).addData(hintInfo);
        return true;
    }
}
