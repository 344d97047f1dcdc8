/*
 * Downloads a user's note changes from the mail server into the local database. doPullData first
 * calls checkPullVersionFromNet, which asks the server for pull records around the locally known
 * versions and stores them in the pull table. It then reads that table back, puts category "1010"
 * records first and replays each through pullSingleData. A record with operate "a" fetches and
 * maps a mail, and "d" removes the note from every table. The isPulling flag is shared by both
 * entry points, so a second doPullData returns 201 while one runs. Progress goes out on the
 * data_pull broadcast with counts that endPullDataBroadCast later reuses.
 */
package com.weldario.mark.service.manager;

import android.content.Context;
import android.content.Intent;

import com.weldario.mark.common.file.FileAccessor;
import com.weldario.mark.common.mail.MailConfig;
import com.weldario.mark.common.mail.UserMailConfig;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.common.utils.LocalLogManager;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.ReturnInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.service.common.ServiceContextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PullManager {

    private Context context;
    private UserInfo userInfo;
    private MailManager mailManager;
    private VersionManager versionManager;
    /**
     * Set and tested inside synchronized(this) by the two entry points, but cleared outside the
     * lock in their finally blocks.
     */
    public Boolean isPulling = false;
    /**
     * dataCount and dataI hold the total and the current index from the last doPullData loop. They
     * keep those values after the loop ends so endPullDataBroadCast can report them, and stay 0 if
     * no batch ever ran.
     */
    private int dataCount;
    private int dataI;

    public PullManager(Context ctx,UserInfo userinfo) {
        context = ctx;
        userInfo = userinfo;
        mailManager = new MailManager(userInfo);
        versionManager = new VersionManager(userInfo);
    }

    /**
     * 下载单个笔记数据（邮件）
     * @param pullInfo
     */
    public void pullSingleData(PullInfo pullInfo){
        boolean owner;
        synchronized (this) {
            // owner is true only when no pull was active. Called from doPullData's loop the flag
            // is already set, so this call leaves it alone and doPullData clears it.
            owner = !isPulling;
            isPulling = true;
        }
        try {
            MailConfig mailConfig = new UserMailConfig(userInfo.getMailUserInfo());
            String dataOperate = pullInfo.operate;
            // Operate codes other than "a" and "d" do nothing, and the record stays in the pull
            // table.
            if("a".equals(dataOperate)) {
                pullAddData(mailConfig, pullInfo);
            }else if("d".equals(dataOperate)){
                pullDeleteData(pullInfo);
            }
        } finally {
            if (owner) {
                isPulling = false;
            }
        }
    }
    /**
     * 下载笔记数据（邮件）
     * @return
     */
    public ReturnInfo doPullData(){
        // The network check runs before the flag is taken, so an offline call returns -101 without
        // touching isPulling.
        if(!canDoPullData()){
            return new ReturnInfo(-101, "没有联网");
        }
        synchronized (this) {
            if(isPulling){
                return new ReturnInfo(201);
            }
            isPulling = true;
        }
        try {
        // Only an exception whose message is "112" ends the pull, with -202 and the user id.
        // checkoutOldData raises it after dropping the user. This return still runs the outer
        // finally, which clears isPulling. Other exceptions are ignored and the records already in
        // the table are processed.
        try{
            checkPullVersionFromNet();
        } catch (Exception e) {
            if(e.getMessage().equals("112")){
                return new ReturnInfo(-202, userInfo.userid);
            }
        }
        int pullCount = 0;
        ArrayList<PullInfo> pullInfoList = getDbPullDataList();
        for(PullInfo pullInfo : pullInfoList) {
            pullCount++;

            //发广播通知显示
            Intent intentBrod = new Intent();
            intentBrod.setAction("com.weldario.mark.service.data_pull");
            intentBrod.putExtra("pull_status", 201);
            intentBrod.putExtra("pull_dataid", pullInfo.dataId);
            intentBrod.putExtra("pull_current_num", pullCount);
            intentBrod.putExtra("pull_total_num", pullInfoList.size());
            // Stored on every pass so a later endPullDataBroadCast sees how far the batch got.
            dataCount = pullInfoList.size();
            dataI = pullCount;
            context.sendBroadcast(intentBrod);
            CommLog.e("doPullData: 共:" + dataCount + "个;  当前第" + dataI + "个,ID:" + pullInfo.dataId);

            pullSingleData(pullInfo);
            CommUtils.SleepMsec(200);
            // Of all counts below 10, only 5 is a multiple of 5, so the extra 500 ms pause happens
            // once. The pause after the fifth record is 700 ms, and every other record gets 200
            // ms.
            if (pullCount % 5 == 0 && pullCount < 10) {
                CommUtils.SleepMsec(500);
            }
        }
        } finally {
            isPulling = false;
        }

        return new ReturnInfo(200);
    }

    /**
     * 是否可以自动下载邮件（需联网且为wifi）
     * @return
     */
    public Boolean canDoAutoPullData(){
        return ServiceContextUtils.hasInternet() && ServiceContextUtils.isWifi(context);
    }

    /**
     * 是否可以下载邮件
     * @return
     */
    public Boolean canDoPullData(){
        return ServiceContextUtils.hasInternet();
    }
    /**
     * 返回数据库内下拉信息列表
     * @return
     */
    public ArrayList<PullInfo> getDbPullDataList(){
        ArrayList<PullInfo> pullInfoList =  new ArrayList<PullInfo>();
        DBManager dbManager = UserManager.getInstance().getUserInstance(userInfo.userid).dbManager;
        pullInfoList = dbManager.getPullDAO(userInfo.userid).findDataByAll();
		/* 排列顺序 */
        Collections.sort(pullInfoList,new sortByNotebook());
        return pullInfoList;
    }

    /**
     * 添加笔记数据（邮件）
     * @param mailConfig
     * @param pullInfo
     * @return
     */
    Boolean pullAddData(MailConfig mailConfig,PullInfo pullInfo ){
        DBManager dbManager = UserManager.getInstance().getUserInstance(userInfo.userid).dbManager;

        // A record with no folder cannot be located on the server. It is dropped and false is
        // returned, which is the only false result.
        if(pullInfo.folder == null || pullInfo.folder.equals("")){
            dbManager.getPullDAO(userInfo.userid).deleteData(pullInfo.dataId);
            return false;
        }
        String serverPath = pullInfo.folder;
        String nativePath = FileAccessor.getInstance(userInfo.userid).convertFilePath(pullInfo.dataId);
        Boolean pullflag = true;

        // The mail is written to the local path that FileAccessor derives from the dataId, and
        // then mapped from that file.
        File mailEML = mailManager.receiveMailToFileByDataId(serverPath,pullInfo.dataId,nativePath,mailConfig);
        if(mailEML != null && mailEML.exists()){//邮件存在,进行map
            if(mailManager.mapMailToSQL(dbManager, mailEML, mailConfig)){//正式map,数据存入数据库
                dbManager.getPullDAO(userInfo.userid).deleteData(pullInfo.dataId);
                versionManager.freshVersion(dbManager,pullInfo);
                pullflag = false;
            }else{
                CommLog.d("服务器邮件不存在,稍后重试");
            }
        }
        // The retry counter grows by one per failure. Failures that read counts 0, 1 and 2 store
        // 1, 2 and 3, and the fourth failure reads 3 and deletes the record. freshVersion runs on
        // that path only if the mail file was downloaded but could not be mapped.
        if(pullflag){
            int i = dbManager.getPullDAO(userInfo.userid).getErrorCount(pullInfo.dataId);
            if(i<3){//重试
                CommLog.d("服务器邮件不存在,稍后重试");
                dbManager.getPullDAO(userInfo.userid).updateErrorCount(pullInfo.dataId,i+1);
            }else{//不重试,删除下拉纪录
                CommLog.d("服务器邮件不存在，重试次数已满，删除下拉记录");
                dbManager.getPullDAO(userInfo.userid).deleteData(pullInfo.dataId);
                if(mailEML != null && mailEML.exists()){
                    versionManager.freshVersion(dbManager,pullInfo);
                }
            }
        }

        // True is returned even when the record was kept for a retry, so a caller cannot tell
        // success from deferral.
        return true;
    }

    /**
     * 删除笔记数据（邮件）
     * @param pullInfo
     * @return
     */
    Boolean pullDeleteData(PullInfo pullInfo ){
        DBManager dbManager = UserManager.getInstance().getUserInstance(userInfo.userid).dbManager;
        // The mail path is read from the data table, so the file must be removed before the data
        // row is deleted below.
        String path = dbManager.getDataDAO(userInfo.userid).findMailPathById(pullInfo.dataId);
        if(path != null) {
            File oldMailEML = new File(path);
            if (oldMailEML.exists()) {
                FileUtils.deleteFile(oldMailEML);
            }
        }
        //其他表删除
        dbManager.getDataDAO(userInfo.userid).deleteData(pullInfo.dataId);
        dbManager.getFriendDataDAO(userInfo.userid).deleteData(pullInfo.dataId);
        dbManager.getNoteBookDAO(userInfo.userid).deleteData(pullInfo.dataId);
        dbManager.getRemindDAO(userInfo.userid).deleteData(pullInfo.dataId);
        dbManager.getPullDAO(userInfo.userid).deleteData(pullInfo.dataId);
        dbManager.getSyncDAO(userInfo.userid).deleteData(pullInfo.dataId);
        //版本更新
        versionManager.freshVersion(dbManager, pullInfo);
        return true;
    }

    /**
     * 检查是否有更新数据，有更新拉取下来
     * @return
     * @throws Exception
     */
    public Boolean checkPullVersionFromNet() throws Exception {
        Boolean bRet = false;
        if(ServiceContextUtils.hasInternet()){
            DBManager dbManager = UserManager.getInstance().getUserInstance(userInfo.userid).dbManager;
            UserInfo user = versionManager.getVersion(dbManager);
            try {
                // The test reads the in-memory userInfo.minVersion, while the versions passed come
                // from versionManager.getVersion. A zero value fetches only older records and
                // skips the newer-record request.
                if (userInfo.minVersion == 0) {
                    //首次登录时
                    checkoutOldData(dbManager, user.minVersion);
                } else {
                    checkoutOldData(dbManager, user.minVersion);
                    checkoutNewData(dbManager, user.maxVersion);
                }
            }catch (Exception e){
                // Rethrowing lets the "112" signal from checkoutOldData reach doPullData.
                throw e;
            }
            bRet = true;
        }else{
            CommLog.d("no network no pull....");
        }
        return bRet;
    }

    /**
     * 仅检查新获取最近mark数据
     * @param dbManager
     * @param maxVersion
     */
    public void checkoutNewData(DBManager dbManager,long maxVersion){
        try {
            ArrayList<PullInfo> pullInfos = NetManager.checkoutNewData(userInfo, maxVersion);
            dbManager.getPullDAO(userInfo.userid).addBatchData(pullInfos);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 首次登陆或pull过期数据时
     * @param dbManager
     * @param minVersion 本地最小版本号
     * @throws IOException
     */
    public void checkoutOldData(DBManager dbManager,long minVersion) throws IOException {
        try {
            ArrayList<PullInfo> pullInfos = NetManager.checkoutOldData(userInfo, minVersion);
            // 批量入库
            dbManager.getPullDAO(userInfo.userid).addBatchData(pullInfos);
        } catch (IOException ioe) {
            // Server code "2400" removes the local user record and logs the user out, then is
            // rethrown as "112" for doPullData. Any other IOException is swallowed here.
            if(ioe.getMessage().equals("2400")){
                dbManager.getUserDAO(userInfo.userid).deleteUser();//本地用户信息删除
                UserManager.getInstance().userLogout(userInfo.userid);//代码清除
                throw new IOException("112");
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * 根据邮件主题获取下拉信息
     * @param subject 邮件主题
     * @return
     */
    public PullInfo getPullInfoBySubject(String subject) {
        PullInfo pullInfo = new PullInfo();
        try {
            pullInfo = NetManager.getMailFolder(userInfo,subject);
            // The version is forced to -1 only when the lookup succeeds. If it fails, the blank
            // PullInfo created above is returned.
            pullInfo.version = -1;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return pullInfo;
    }



    /**
     * 按笔记本排序
     */
    private class sortByNotebook implements Comparator {
        /**
         * Returns -1 when only s0 has category "1010", 1 when only s1 has it, and 0 otherwise.
         * "1010" records therefore sort ahead of all others.
         */
        public int compare(Object arg0, Object arg1) {
            PullInfo s0 = (PullInfo) arg0;
            PullInfo s1 = (PullInfo) arg1;
            int flag = 0;
            boolean b0 = s0.getCategoryIdBydataId().equals("1010");
            boolean b1 = s1.getCategoryIdBydataId().equals("1010");
            if (b1 && !b0) {
                flag = 1;
            } else if (b0 && !b1) {
                flag = -1;
            }
            return flag;
        }
    }

    /**
     * 发送广播通知结束pull
     * @param returnInfo
     */
    public void endPullDataBroadCast(ReturnInfo returnInfo){
        // Reports the counts left by the last doPullData, or zeros if none ran.
        Intent intentBrod = new Intent();
        intentBrod.setAction("com.weldario.mark.service.data_pull");
        intentBrod.putExtra("pull_status", returnInfo.msgId);
        intentBrod.putExtra("pull_msg", returnInfo.msg);
        intentBrod.putExtra("pull_total_num",dataCount);
        intentBrod.putExtra("pull_current_num", dataI);
        context.sendBroadcast(intentBrod);
    }


    /**
     * 核对服务器与本地数据是否一致，不一致时写入日志
     */
    public void compareVersionWithLocal() {
        try {
            // Version 0 asks the server for its whole record list, which is then checked against
            // every local dataId.
            ArrayList<PullInfo> pullInfos = NetManager.checkoutOldData(userInfo, 0);
            if (pullInfos == null || pullInfos.isEmpty()){
                return;
            }
            HashMap<String, String> pullHashMap = new HashMap<String, String>();
            Boolean hasDiff = false;
            String logStr = CommUtils.formatDate(System.currentTimeMillis(), "yyyy/MM/dd hh:mm") + "\n";
            logStr += (userInfo.email + "\n");
            DBManager dbManager = UserManager.getInstance().getUserInstance(userInfo.userid).dbManager;
            ArrayList<String> serverList = new ArrayList<>();
            for(PullInfo pullInfo : pullInfos){
                serverList.add(pullInfo.dataId);
                // If the server lists a dataId twice, the map keeps the operate of the later
                // entry.
                pullHashMap.put(pullInfo.dataId, pullInfo.operate);
            }
            ArrayList<String> localList = dbManager.getDataDAO(userInfo.userid).findDataIdsByAll();

            //本次服务器端数据与本地比较
            List<String> listServer = CommUtils.listDiff(serverList, localList);
            if (!listServer.isEmpty()){
                logStr += "check server pull data:\n";
                hasDiff = true;
                for(String dataid : listServer){
                    logStr += "dataid: " + dataid + "\t operate:"+ pullHashMap.get(dataid) + "\n";
                }
            }

            //本次本地数据与服务器数据比较
            List<String> listLocal = CommUtils.listDiff(localList, serverList);
            if (!listLocal.isEmpty()){
                logStr += "\ncheck local data:\n";
                hasDiff = true;
                for(String dataid : listLocal){
                    logStr += "dataid: " + dataid + "\n";
                }
            }
            // The log file is written only when a difference was found. Every exception in this
            // method is discarded.
            if(hasDiff){
                File logfile = new File(LocalLogManager.getLogPath(), "checkData.dat");
                FileUtils.saveContentToFile(logStr,logfile);
            }
        }catch (Exception ex)
        {

        }

    }
}
