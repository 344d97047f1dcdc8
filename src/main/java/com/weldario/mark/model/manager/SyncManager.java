/*
 * Records pending upload work for a user's data in the sync table and answers whether data has
 * been uploaded. Instances wrap a given UserInfo and add records, with an operation code chosen by
 * syncRecordNew or syncRecordLite; the static helpers always act for the user currently returned
 * by UserManager. Data counts as synced once the table holds no record for it. isSyncComplated
 * asks the background worker to sync one item, then polls that state on a background thread and
 * reports to the main thread.
 */
package com.weldario.mark.model.manager;

import android.os.Handler;
import android.os.Looper;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.common.utils.LocalLogManager;
import com.weldario.mark.model.database.SyncDAO;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.SyncInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * 同步记录管理：数据修改后写入同步表（tb_sync），由后台服务上传；查询待同步的数据
 * 操作码：2001 新增/修改（上传整封邮件），2005 只更新数据的json描述，2003 删除
 */
public class SyncManager {

    /** 新增或修改 */
    public static final String OPERATE_ADD = "2001";
    /** 只更新json描述（标签、笔记本、置顶、删除到回收站等） */
    public static final String OPERATE_LITE = "2005";

    /** 等待同步完成时查询同步表的间隔和最长等待时间 */
    private static final long SYNC_CHECK_INTERVAL = 1000;
    /**
     * With a one-second interval this allows about sixty checks before giving up.
     */
    private static final long SYNC_CHECK_TIMEOUT = 60 * 1000;

    /**
     * Decides both whose sync table is used and whether records are written at all.
     */
    private final UserInfo userInfo;

    public SyncManager(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Each call creates a fresh wrapper; all shared state lives in the database.
     */
    public static SyncManager getInstance(UserInfo userInfo) {
        return new SyncManager(userInfo);
    }

    private SyncDAO getSyncDAO() {
        return DBManager.getSyncDAO(CommUtils.getContext(), userInfo.userid);
    }

    /**
     * 未登录用户（设备id用户）没有邮箱，数据不上传
     */
    private boolean canSync() {
        // Device users are recognised by UserManager.isDidUser on the user id, and an empty or
        // null id also blocks syncing.
        return userInfo != null && userInfo.userid != null && !userInfo.userid.isEmpty()
                && !UserManager.isDidUser(userInfo.userid);
    }

    /**
     * 新增或修改数据后添加同步记录：上传整封邮件
     */
    public SyncInfo syncRecordNew(DbDataInfo dbDataInfo) {
        return addSyncRecord(dbDataInfo, OPERATE_ADD);
    }

    /**
     * 只修改了数据的描述信息（标签、所属笔记本、删除标志等）：只更新服务器上的json
     */
    public SyncInfo syncRecordLite(DbDataInfo dbDataInfo) {
        return addSyncRecord(dbDataInfo, OPERATE_LITE);
    }

    private SyncInfo addSyncRecord(DbDataInfo dbDataInfo, String operate) {
        // Returns null rather than a record for bad input or users that cannot sync, so callers
        // must allow for a null result.
        if (dbDataInfo == null || dbDataInfo.dataId == null || dbDataInfo.dataId.isEmpty() || !canSync()) {
            return null;
        }
        SyncInfo syncInfo = new SyncInfo();
        syncInfo.dataId = dbDataInfo.dataId;
        syncInfo.operate = operate;
        syncInfo.syncFlag = "0";
        // The record is written to the table of the wrapped user, not of the current signed-in
        // user.
        getSyncDAO().addData(syncInfo);
        return syncInfo;
    }

    /**
     * 待同步的数据条数（同一数据的多条记录算一条）
     */
    public int getSyncDataCount() {
        // Unlike addSyncRecord this does not check canSync, so a device user's table is still
        // counted.
        if (userInfo == null || userInfo.userid == null) {
            return 0;
        }
        // Counting distinct ids means records for ids A, A and B give 2.
        HashSet<String> dataIds = new HashSet<String>();
        for (SyncInfo syncInfo : getSyncDAO().findDataByAll()) {
            dataIds.add(syncInfo.dataId);
        }
        return dataIds.size();
    }

    /**
     * 当前用户同步表里的全部记录
     */
    public static ArrayList<SyncInfo> getSyncDataList() {
        // With no signed-in user an empty list is returned, so debugForFeedback writes nothing.
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null || userInfo.userid == null) {
            return new ArrayList<SyncInfo>();
        }
        return DBManager.getSyncDAO(CommUtils.getContext(), userInfo.userid).findDataByAll();
    }

    /**
     * 数据是否已同步（同步表里没有它的记录）
     */
    public static boolean isSynced(String dataId) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // With no user or no id the data is reported as not synced, which makes isSyncComplated
        // call onFailed.
        if (userInfo == null || userInfo.userid == null || dataId == null) {
            return false;
        }
        return DBManager.getSyncDAO(CommUtils.getContext(), userInfo.userid).isSynced(dataId);
    }

    /**
     * 等待数据同步完成：未同步时通知后台服务立即同步，并等待同步记录被清除。
     * 回调在主线程执行：完成时onSuccess(dataId)，超时onFailed(dataId)
     */
    public static void isSyncComplated(final String dataId, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The first check happens on the background thread; already synced data skips the
                // broadcast and the wait.
                boolean synced = isSynced(dataId);
                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                if (!synced && userInfo != null && userInfo.userid != null) {
                    // The worker is asked to sync this item now, then the loop waits for its
                    // records to disappear.
                    BaseWorker.broadcastManualSyncData(userInfo.userid, dataId);
                    long deadline = System.currentTimeMillis() + SYNC_CHECK_TIMEOUT;
                    // The loop sleeps before each recheck, so success is noticed at most about one
                    // interval late.
                    while (!synced && System.currentTimeMillis() < deadline) {
                        try {
                            Thread.sleep(SYNC_CHECK_INTERVAL);
                        } catch (InterruptedException e) {
                            break;
                        }
                        synced = isSynced(dataId);
                    }
                }
                // Copied into a final local so the main-thread runnable can read it.
                final boolean result = synced;
                // Posting to the main looper is what puts both callbacks on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result) {
                            callBack.onSuccess(dataId);
                        } else {
                            callBack.onFailed(dataId);
                        }
                    }
                });
            }
        });
    }

    /**
     * 把待同步的记录写入日志文件，随反馈一起发送；没有待同步记录时返回null
     */
    public static File debugForFeedback() {
        ArrayList<SyncInfo> syncInfoList = getSyncDataList();
        StringBuilder strInfo = new StringBuilder();
        for (SyncInfo syncInfo : syncInfoList) {
            strInfo.append(syncInfo.buildJSONString()).append("\n");
        }
        File file = null;
        // A file is created only when at least one record exists; otherwise null is returned.
        if (strInfo.length() > 0) {
            File dir = new File(LocalLogManager.getLogPath());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Always the same file name inside the log directory.
            file = new File(dir, "sync.log");
            FileUtils.saveContentToFile(strInfo.toString(), file);
        }
        return file;
    }
}
