/*
 * Reads and updates hint rows in the current user's hint DAO through a lazily created singleton.
 * New hints are those with status "0", and expiring a hint writes status "1", either hint by hint
 * or for every hint of one type. The feedback helpers apply this to type "NewSystemFeedback": one
 * counts its status "0" rows and the other sets them all to "1".
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.HintInfo;
import com.weldario.mark.model.entity.UserInfo;

import java.util.ArrayList;

public class HintManager {
    private static HintManager instance=null;
    private HintManager() {
    }

    public static HintManager getInstance() {
        if(instance==null) {
            instance=new HintManager();
        }
        return instance;
    }

    /**
     * Returns an empty list without touching the database when userid is null. Otherwise it
     * returns the DAO result for status "0".
     */
    public ArrayList<HintInfo> getNewHint(UserInfo userinfo) {
        ArrayList<HintInfo> hlist= new ArrayList<HintInfo>();
        String status="0";

        if (userinfo.userid == null)
            return hlist;

        hlist=DBManager.getHintDAO(CommUtils.getContext(),userinfo.userid).findHintByStatus(status);

        return hlist;
    }

    /**
     * Counts "NewSystemFeedback" hints still at status "0". Returns 0 when userid is null.
     */
    public static int getFeedBackUnreadCount(){
        int count=0;
        String type = "NewSystemFeedback";//反馈
        String status = "0";

        UserInfo userInfo = UserManager.getInstance().getUserInfo();

        if (userInfo.userid == null)
            return count;

        ArrayList<HintInfo> hlist = DBManager.getHintDAO(CommUtils.getContext(), userInfo.userid)
                .findHintByTypeAndStatus(type, status);
        if(hlist.size()>0){
            count = hlist.size();
        }
        return count;
    }


    /**
     * Sets every "NewSystemFeedback" hint of the current user to status "1". The result is always
     * true.
     */
    public static boolean cleanFeedBackUnreadNum() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        return HintManager.getInstance().expireStatusHintByType(userInfo, "NewSystemFeedback");
    }

    /**
     * Sets status to "1" on each passed object and writes each row with its own update. Always
     * returns true.
     */
    public Boolean expireHint(UserInfo userinfo,ArrayList<HintInfo> hlist) {
        for (HintInfo hint : hlist) {
            hint.status="1";
            DBManager.getHintDAO(CommUtils.getContext(), userinfo.userid).updateData(hint);
        }
        return true;
    }

    public Boolean expireStatusHintByType(UserInfo userinfo, String hType) {
        DBManager.getHintDAO(CommUtils.getContext(), userinfo.userid).updateStatusDataByType("1", hType);
        return true;
    }

    /**
     * Returns false only for a null hintInfo. Otherwise it adds the row and returns true.
     */
    public Boolean addHint(UserInfo userinfo,HintInfo hintInfo) {
        if(hintInfo==null) {
            return false;
        }
        DBManager.getHintDAO(CommUtils.getContext(),userinfo.userid).addData(hintInfo);
        return true;
    }
}
