/*
 * Loads every pull record stored for the current user and, for feedback, writes them into a log
 * file with one JSON string per line.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.common.utils.LocalLogManager;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.UserInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Pull拉取管理类
 */
public class PullManager {
    // 获取Pull的拉取数据
    public static ArrayList<PullInfo> getPullDataList(){
        // 获取Pull数据
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // Records are read through the pull DAO scoped to the current user's id, so a user must be
        // available before this is called.
        ArrayList<PullInfo> pullInfoList = DBManager.getPullDAO(CommUtils.getContext(),userInfo.userid).findDataByAll();
        return pullInfoList;
    }

    /**
     * 获取Pull数据文件
     */
    public static File debugForFeedback(){
        ArrayList<PullInfo> pullInfoList = getPullDataList();
        String strInfo = "";
        for(PullInfo pullInfo:pullInfoList){
            strInfo += pullInfo.buildJSONString()+"\n";
        }
        File file = null;
        // With no records strInfo stays empty, nothing is written and null is returned, so callers
        // must handle a null file.
        if(!strInfo.equals("")){
            file = new File(LocalLogManager.getLogPath(), "pull.log");
            FileUtils.appendContentToFile(strInfo,file);
        }
        return file;
    }
}
