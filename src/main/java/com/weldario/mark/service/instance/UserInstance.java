/*
 * Loads a single user's record, starts a background message thread and a repeating pull timer, and
 * turns requests for building, deleting, pulling and syncing data into numbered messages. Each
 * public request method wraps a code and an optional data id in a Message, and processTask maps
 * that code to a job run through AsyncTaskUtils. The jobs call the shared DBManager, PullManager,
 * SyncManager and DraftManager, which are all built around the same UserInfo object. initStart
 * must succeed before any request method is called, because it creates subTaskHandler.
 */
package com.weldario.mark.service.instance;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.common.utils.LocalLogManager;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.ReturnInfo;
import com.weldario.mark.model.entity.SyncInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.service.common.ServiceContextUtils;
import com.weldario.mark.service.manager.CacheManager;
import com.weldario.mark.service.manager.DBManager;
import com.weldario.mark.service.manager.DraftManager;
import com.weldario.mark.service.manager.MailManager;
import com.weldario.mark.service.manager.PullManager;
import com.weldario.mark.service.manager.ResourceManager;
import com.weldario.mark.service.manager.SyncManager;
import com.weldario.mark.service.worker.NoteWorker;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/*
* 功能：处理用户相关业务
*/
public class UserInstance {
    public Context context;
    /**
     * The constructors replace this with the result of initUser, so it can end up null when the
     * user id is null or empty.
     */
    public UserInfo userInfo = new UserInfo();
    public final PullManager pullManager;
    public final SyncManager syncManager;
    public final DBManager dbManager;
    public final DraftManager draftManager;
    /**
     * Created in initStart; it stays null until then, so every request method that calls
     * obtainMessage on it needs initStart to have run first.
     */
    public Handler subTaskHandler;
    public HandlerThread subTaskThread;
    /**
     * Becomes true only at the end of a successful initStart.
     */
    public Boolean isActive = false;
    /**
     * The timer's first run is 30 seconds after initStart, and it then fires every two minutes;
     * see the schedule call below.
     */
    Timer pullTimer;
    TimerTask pullTask;

    public UserInstance(Context ctx, String userid){
        this.context = ctx;
        this.userInfo.userid = userid;

        // The managers below are built from the object that initUser returns, not from the object
        // the user id was just written into.
        this.userInfo = initUser(ctx, userInfo);

        this.dbManager = new DBManager(this.context, this.userInfo);
        this.pullManager = new PullManager(this.context, this.userInfo);
        this.syncManager = new SyncManager(this.context, this.userInfo);
        this.draftManager = new DraftManager(this.context, this.userInfo);
    }
    public UserInstance(Context ctx, String userid, String userPwd){
        this.context = ctx;
        this.userInfo.userid = userid;
        this.userInfo.password = userPwd;

        // The password was written only into the object passed in, and the managers below receive
        // the object that initUser returns instead.
        this.userInfo = initUser(ctx, userInfo);

        this.dbManager = new DBManager(this.context, this.userInfo);
        this.pullManager = new PullManager(this.context, this.userInfo);
        this.syncManager = new SyncManager(this.context, this.userInfo);
        this.draftManager = new DraftManager(this.context, this.userInfo);
    }

    //初始化用户信息
    public UserInfo initUser(Context ctx, UserInfo uf) {
        UserInfo uInfo = null;
        // A null or empty user id returns null without reading the database, and that null then
        // becomes the instance's userInfo.
        if(uf.userid==null || uf.userid.isEmpty()) return uInfo;

        // A temporary DBManager is used here because the instance's own dbManager is created only
        // after this lookup.
        DBManager dm = new DBManager(ctx, uf);
        uInfo = dm.getNewUserDAO(uf.userid).getUserInfo();
        return uInfo;
    }

    //启动
    public Boolean initStart() {
        Boolean b = true;
        // This guard also covers the null userInfo that initUser gives for an empty id.
        if(this.userInfo==null || this.userInfo.userid==null || this.userInfo.userid.isEmpty()) return false;

        // The user record must be initialised in the database first; if that fails, no thread,
        // handler or timer is created.
        if(!dbManager.getNewUserDAO(this.userInfo.userid).initUserInfo(this.userInfo)) return false;

        // The thread name joins the user id's hash with a random number from 0 to 999, for example
        // "SubThread:12345_678".
        this.subTaskThread = new HandlerThread("SubThread:"+this.userInfo.userid.hashCode()+"_"+(int)(Math.random()*1000));
        this.subTaskThread.start();
        // Messages queued on the thread's looper by sendEmptyMessage reach processTask here on the
        // sub thread.
        this.subTaskHandler = new Handler(this.subTaskThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                processTask(msg);
            }
        };

        // This job can call doBuildData for each draft, which uses subTaskHandler, so the handler
        // has to be created before it starts.
        AsyncTaskUtils.execute(new Runnable() {
            public void run() {
                //处理草稿数据
                if (!doProcessDraftData()) {
                    //清空无效附件目录
                    ResourceManager.getInstance().clearResourceFile();
                }

                String versionCompareFlag = CommUtils.getPreference("versioncompare");
                // The version comparison runs at most once per day, and only if a flag is already
                // stored with a date other than today's; a missing flag skips it and saves
                // nothing.
                if(versionCompareFlag != null && !versionCompareFlag.equals(CommUtils.formatDate(System.currentTimeMillis(),"yyyy/MM/dd"))){
                    pullManager.compareVersionWithLocal();
                    CommUtils.savePreference("versioncompare", CommUtils.formatDate(System.currentTimeMillis(), "yyyy/MM/dd"));
                }

            }
        });

        pullTimer = new Timer();
        pullTask = new TimerTask() {
            @Override
            public void run() {
                //自动拉取同步，并同步本地日志
                subTaskHandler.sendEmptyMessage(107);
                subTaskHandler.sendEmptyMessage(111);
            }
        };
        // The delay and period are in milliseconds: 30 * 1000 is 30000 and 2 * 60 * 1000 is
        // 120000.
        pullTimer.schedule(pullTask, 30*1000, 2*60*1000);

        isActive=true;
        return b;
    }

    //判断当前用户是否可用
    private Boolean checkUser() {
        //未注册且无邮箱的设备用户，直接返回
        if(isDidUser(this.userInfo.userid) && !checkDidRegister(this.userInfo.userid) && (this.userInfo.email==null || "".equals(this.userInfo.email))){
            // This happens only when all three hold: the id equals the device id, the "regdiduser"
            // preference is not set, and the email is null or empty. Any other user passes.
            return false;
        }

        //通过认证进行后续工作
        return true;
    }

    //判断当前设备用户是否已经注册, 返回是否已经注册
    public boolean checkDidRegister(String currUserName) {
        boolean didReg = false;

        // The user name argument is not read; the answer comes only from the shared "regdiduser"
        // preference, which defaults to false.
        if (ServiceContextUtils.getPreferenceBoolean("regdiduser", false)) {
            CommLog.d("当前用户为设备用户，已经注册");
            didReg = true;
        }else {
            CommLog.d("当前用户为设备用户，未注册");
        }
        return didReg;
    }

    //设置设备用户是否已经注册
    public void setDidRegister(Boolean didReg) {
        ServiceContextUtils.savePreference("regdiduser", didReg);
    }

    //判断当前用户是设备用户
    public Boolean isDidUser(String currUserId){
        // A user counts as a device user when the user id equals the device id exactly.
        if(currUserId.equals(ServiceContextUtils.getDeviceId())) return true;
        return false;
    }

    //用户登录
    public Boolean userLogin() {
        Boolean b = true;
        return b;
    }

    //功能：处理指定任务
    public void processTask(Message msg) {

        // Codes sent without a data id, such as 102, 103, 106, 107 and 111, leave this null, and
        // their cases do not read it.
        String dataId = (String)msg.obj;

        // Every case hands its work to AsyncTaskUtils, so processTask returns at once. Unknown
        // codes do nothing.
        switch(msg.what) {
            case 100:
                AsyncTaskUtils.execute(new Runnable() {
                    public void run(){
                        doBuildMail(dataId);
                        LocalLogManager.getInstance().doLogBuildMail(userInfo.userid, dataId);
                    }
                });
                break;
            case 101:
                AsyncTaskUtils.execute(new Runnable() {
                    public void run(){
                        doDelMail(dataId);
                        LocalLogManager.getInstance().doLogDelMail(userInfo.userid, dataId);
                    }
                });
                break;
            // A pull runs only for users who pass checkUser, and its result is always broadcast,
            // whether or not the pull succeeded.
            case 102:
                AsyncTaskUtils.execute(new Runnable() {
                    public void run(){
                        if(checkUser()) {
                            ReturnInfo returnInfo = pullManager.doPullData();
                            pullManager.endPullDataBroadCast(returnInfo);
                        }
                    }
                });
                break;
            // Unlike the pull cases, a sync alone is not checked by checkUser.
            case 103:
                AsyncTaskUtils.execute(new Runnable() {
                    public void run(){
                        ReturnInfo returnInfo = syncManager.doSyncData();
                        syncManager.endSyncDataBroadCast(returnInfo);
                    }
                });
                break;
            case 106:
                AsyncTaskUtils.execute(new Runnable() {
                    public void run(){
                        if(checkUser()) {
                            ReturnInfo returnInfo = pullManager.doPullData();
                            pullManager.endPullDataBroadCast(returnInfo);

                            ReturnInfo returnInfo1;
                            // Device users do not sync; a ReturnInfo with code -102 is broadcast
                            // in place of a sync result so listeners still get a sync result.
                            if(isDidUser(userInfo.userid)) {
                                returnInfo1 = new ReturnInfo(-102);
                                syncManager.endSyncDataBroadCast(returnInfo1);
                            }else{
                                returnInfo1 = syncManager.doSyncData();
                                syncManager.endSyncDataBroadCast(returnInfo1);
                            }
                        }
                    }
                });
                break;
            case 107:
                AsyncTaskUtils.execute(new Runnable() {
                    public void run(){
                        if(checkUser()) {
                            // When the pull manager refuses an automatic pull, a ReturnInfo with
                            // code 200 is broadcast and neither the pull nor the sync runs.
                            if (!pullManager.canDoAutoPullData()) {
                                pullManager.endPullDataBroadCast(new ReturnInfo(200));
                            }else {
                            ReturnInfo returnInfo = pullManager.doPullData();
                            pullManager.endPullDataBroadCast(returnInfo);

                            ReturnInfo returnInfo1;
                            if(isDidUser(userInfo.userid)) {
                                returnInfo1 = new ReturnInfo(-102);
                                syncManager.endSyncDataBroadCast(returnInfo1);
                            }else{
                                returnInfo1 = syncManager.doSyncData();
                                syncManager.endSyncDataBroadCast(returnInfo1);
                            }
                            }
                        }
                    }
                });
                break;
            // Codes 108 and 109 only record the change for a later sync and do not start one.
            case 108:
                AsyncTaskUtils.execute(new Runnable() {
                    public void run(){
                        doDelayBuildMail(dataId);
                    }
                });
                break;
            case 109:
                AsyncTaskUtils.execute(new Runnable() {
                    public void run(){
                        doDelayDelMail(dataId);
                    }
                });
                break;
            case 110:
                AsyncTaskUtils.execute(new Runnable() {
                    public void run(){
                        doBuildShareMail(dataId);
                    }
                });
                break;
            case 111:
                AsyncTaskUtils.execute(new Runnable() {
                    public void run(){
                        doSyncLocalLog();
                    }
                });
                break;
            case 112:
                AsyncTaskUtils.execute(new Runnable() {
                    public void run(){
                        // The data id here is used as a subject to look up the pull entry.
                        PullInfo pullInfo = pullManager.getPullInfoBySubject(dataId);
                        pullManager.pullSingleData(pullInfo);
                    }
                });
                break;
            default:
                break;
        }
    }

    //功能：执行拉取操作
    public Boolean doPullData() {
        // dispatchMessage calls handleMessage on the calling thread and skips the looper, so
        // processTask runs right away; the real work still goes to AsyncTaskUtils.
        Message m = this.subTaskHandler.obtainMessage();
        m.what = 102;
        this.subTaskHandler.dispatchMessage(m);
        return true;
    }

    //拉取指定的单条数据
    public Boolean doPullLostData(String dataId) {
        Message m = this.subTaskHandler.obtainMessage();
        m.what = 112;
        m.obj = dataId;
        this.subTaskHandler.dispatchMessage(m);
        return true;
    }

    //功能：执行同步操作
    public Boolean doSyncData() {
        Message m = this.subTaskHandler.obtainMessage();
        m.what = 103;
        this.subTaskHandler.dispatchMessage(m);
        return true;
    }

    //功能：发送拉取发布数据消息
    public Boolean doPullPublish() {
        Message m = this.subTaskHandler.obtainMessage();
        m.what = 105;
        this.subTaskHandler.dispatchMessage(m);
        return true;
    }

    //功能：检测是否可发布朋友圈数据
    public Boolean doSyncFriend() {
        // The network check's result is ignored; this always returns true.
        doCheckFriendList();
        return true;
    }

    //功能：生成数据对应的邮件以便后续同步
    public Boolean doBuildData(final String dataid) {
        Message m = this.subTaskHandler.obtainMessage();
        m.what = 100;
        m.obj = dataid;
        this.subTaskHandler.dispatchMessage(m);
        return true;
    }

    //功能：生成共享数据对应的邮件以便后续同步
    public Boolean doBuildShareData(final String dataid) {
        Message m = this.subTaskHandler.obtainMessage();
        m.what = 110;
        m.obj = dataid;
        this.subTaskHandler.dispatchMessage(m);
        return true;
    }

    //生成邮件，但不立即执行同步
    public Boolean doDelayBuildData(final String dataid) {
        Message m = this.subTaskHandler.obtainMessage();
        m.what = 108;
        m.obj = dataid;
        this.subTaskHandler.dispatchMessage(m);
        return true;
    }

    /**
     * Loads a stored item, archives its note data, saves its mail path, queues a sync record and
     * then syncs. It returns false when the id is null or not found.
     */
    public Boolean doBuildMail(String dataid) {
        if(dataid==null) return false;

        DbDataInfo dbDataInfo = this.dbManager.getDataDAO(this.userInfo.userid).findDataById(dataid);
        if( dbDataInfo == null) return false;

        // The cache is filled before the mail path is computed from the same object.
        CacheManager.extractDataInfoToCache(dbDataInfo);
        dbDataInfo.mailPath = MailManager.getMailPath(this.userInfo.userid, dbDataInfo);

        doProcessWorker(dbDataInfo);

        //更改邮件路径
        this.dbManager.getDataDAO(this.userInfo.userid).updateData(dbDataInfo);

        //生成对应的同步数据
        this.syncManager.syncRecord(dbDataInfo);

        // For device users the sync record is already queued, but only category "1004" goes on to
        // sync now; other categories return false here.
        if(isDidUser(this.userInfo.userid) && !dbDataInfo.dataCategory.equals("1004")){
            return false;
        }

        //执行同步操作
        this.syncManager.doSyncData();

        return true;
    }

    /**
     * Used for an item that is not read from the database: the item's sender and recipient are
     * both set to the user's own email, and the item is replaced in the store without queuing a
     * sync.
     */
    public Boolean doBuildMail(DbDataInfo dbDataInfo) {
        if( dbDataInfo ==null) return false;

        if( dbDataInfo.dataId == null ) return false;

        Gson gson = new Gson();
        ArrayList<String> fromFriendList = new ArrayList<String>();
        fromFriendList.add(this.userInfo.email);
        dbDataInfo.dataFrom = gson.toJson(fromFriendList);
        dbDataInfo.dataTo = gson.toJson(fromFriendList);

        CacheManager.extractDataInfoToCache(dbDataInfo);
        dbDataInfo.mailPath = MailManager.getMailPath(this.userInfo.userid, dbDataInfo);

        doProcessWorker(dbDataInfo);

        //更改邮件路径
        this.dbManager.getDataDAO(this.userInfo.userid).replaceData(dbDataInfo);

        // Unlike the id-based version, nothing here checks for a device user or starts a sync.
        return true;
    }

    /**
     * Does the same work as doBuildMail(String) but saves with replaceData and never starts a
     * sync.
     */
    public Boolean doDelayBuildMail(String dataid) {
        if(dataid==null) return false;

        DbDataInfo dbDataInfo = this.dbManager.getDataDAO(this.userInfo.userid).findDataById(dataid);
        if( dbDataInfo == null) return false;

        CacheManager.extractDataInfoToCache(dbDataInfo);
        dbDataInfo.mailPath = MailManager.getMailPath(this.userInfo.userid, dbDataInfo);

        doProcessWorker(dbDataInfo);

        //更改邮件路径
        this.dbManager.getDataDAO(this.userInfo.userid).replaceData(dbDataInfo);

        //生成对应的同步数据
        if(isDidUser(this.userInfo.userid)) return false;
        // Device users returned just above, so only other users get a sync record queued.
        this.syncManager.syncRecord(dbDataInfo);

        return true;
    }

    //功能：删除数据
    public Boolean doDelData(final String dataid) {
        Message m = this.subTaskHandler.obtainMessage();
        m.what = 101;
        m.obj = dataid;
        this.subTaskHandler.dispatchMessage(m);
        return true;
    }

    //同doDelData，但不立即执行同步
    public Boolean doDelayDelData(final String dataid) {
        Message m = this.subTaskHandler.obtainMessage();
        m.what = 109;
        m.obj = dataid;
        this.subTaskHandler.dispatchMessage(m);
        return true;
    }

    /**
     * Queues a delete record for the id, then starts a sync at once.
     */
    public Boolean doDelMail(String dataid) {
        if(dataid==null) return false;

        //生成对应的同步数据
        this.syncManager.syncDelRecord(dataid);

        //执行同步操作
        this.syncManager.doSyncData();

        return true;
    }

    /**
     * Queues the delete record only; it goes out with the next sync that runs.
     */
    public Boolean doDelayDelMail(String dataid) {
        if(dataid==null) return false;

        //生成对应的同步数据
        this.syncManager.syncDelRecord(dataid);

        return true;
    }

    /**
     * Works on the friend data table and skips doProcessWorker, so shared items get a mail path
     * but no note archiving.
     */
    public Boolean doBuildShareMail(String dataid) {
        if(dataid==null) return false;

        DbDataInfo dbDataInfo = this.dbManager.getFriendDataDAO(this.userInfo.userid).findDataById(dataid);
        if( dbDataInfo == null) return false;

        CacheManager.extractDataInfoToCache(dbDataInfo);
        dbDataInfo.mailPath = MailManager.getMailPath(this.userInfo.userid, dbDataInfo);
        //更改邮件路径
        this.dbManager.getFriendDataDAO(this.userInfo.userid).updateData(dbDataInfo);

        //生成对应的同步数据
        if(isDidUser(this.userInfo.userid)) return false;
        // Device users return before this point, so only other users reach the sync record and the
        // sync below.
        this.syncManager.syncRecord(dbDataInfo);

        //执行同步操作
        this.syncManager.doSyncData();

        return true;
    }

    //判断当前是否有网络可发布数据
    Boolean doCheckFriendList(){
        // Reports only whether the network is reachable; nothing is published here.
        if(!ServiceContextUtils.hasInternet()){
            CommLog.d("no network no publish....");
            return false;
        }

        return true;
    }

    //执行拉取和同步操作
    public Boolean doPullAndSyncData() {
        // Code 106 pulls and then syncs, subject to checkUser.
        Message m = this.subTaskHandler.obtainMessage();
        m.what = 106;
        this.subTaskHandler.dispatchMessage(m);
        return true;
    }

    //执行自动拉取和同步操作
    public Boolean doAutoPullAndSyncData() {
        // Code 107 is the same code the timer sends, so a manual call and a timer tick follow the
        // same path.
        Message m = this.subTaskHandler.obtainMessage();
        m.what = 107;
        this.subTaskHandler.dispatchMessage(m);
        return true;
    }

    /**
     * Returns the number of pull entries stored after a version check; 0 when checkUser fails, a
     * pull is in progress, or the check throws.
     */
    public int checkPullDataNum(){
        int pullNum = 0;

        if(!checkUser()) return pullNum;

        if(pullManager.isPulling) return pullNum;

        // Any exception from the network check is treated as "nothing to pull", not passed to the
        // caller.
        try {
            pullManager.checkPullVersionFromNet();
        }catch (Exception e) {
            return pullNum;
        }

        // The count comes from the local pull list, which the version check above is expected to
        // refresh.
        ArrayList<PullInfo> pullInfos = pullManager.getDbPullDataList();
        pullNum = pullInfos.size();

        return pullNum;
    }

    /**
     * Counts the sync entries currently pending, with no user or network check.
     */
    public int checkSyncDataNum(){
        int syncNum = 0;

        ArrayList<SyncInfo> syncInfos = syncManager.getSyncDataList();
        syncNum = syncInfos.size();

        return syncNum;
    }

    //同步本地日志
    public Boolean doSyncLocalLog(){
        // Returns true only when a truncated log file was uploaded and deleted.
        Boolean b=false;

        if(!ServiceContextUtils.hasInternet()) return b;

        // A null or empty name means there is no log to send, and the method returns false.
        String truncateFileName = LocalLogManager.getInstance().truncateLogFile();
        if(truncateFileName == null || truncateFileName.isEmpty()){
            return b;
        }

        try {
            NetManager.syncLocalLog(truncateFileName);
            // The file is deleted only after the upload returns without an exception.
            FileUtils.deleteFile(truncateFileName);
            b=true;
        }catch (IOException e){
            // On an IOException the truncated content goes back into the local log so a later tick
            // can send it again; other exceptions are not caught.
            LocalLogManager.getInstance().recoverLogFile(truncateFileName);
            b=false;
        }

        return b;
    }

    //功能：处理草稿数据
    public Boolean doProcessDraftData() {
        // Returns true when at least one draft was found, and initStart uses this to decide
        // whether to clear attachment files.
        Boolean b = false;
        ArrayList<DbDataInfo> drafthDataList = this.draftManager.getDraftDataList(this.dbManager);
        // The draft mark is removed before the build is requested, so an item is not picked up as
        // a draft again.
        for(DbDataInfo dbDataInfo : drafthDataList ) {
            //移除草稿标记
            this.draftManager.restoreDraftData(this.dbManager, dbDataInfo);

            //走正常生成邮件流程
            doBuildData(dbDataInfo.dataId);
        }

        // One refresh broadcast is sent for the whole batch, not one per draft.
        if(drafthDataList.size()>0) {
            Intent it = new Intent();
            it.setAction("com.weldario.mark.app.REFRESH_DATA");
            this.context.sendBroadcast(it);

            b=true;
        }

        return b;
    }

    //处理正文中的数据
    public Boolean doProcessWorker(DbDataInfo dbDataInfo) {
        // Always returns true; only the call's side effects on the item matter.
        NoteWorker.archiveNoteData(dbDataInfo);

        return true;
    }

    /**
     * Requests a single pull through code 112 with the fixed subject "1000_profile".
     */
    public void doPullProfileData() {
        Message m = this.subTaskHandler.obtainMessage();
        m.what = 112;
        m.obj = "1000_profile";
        this.subTaskHandler.dispatchMessage(m);
    }
}
