/*
 * Serves the current user's locally stored favorites. Three async loaders query rows by notebook,
 * by date range or by tag, restore each row's cache files and wrap each row as a FavoriteInfo.
 * They pass the list to the callback from the background task. The other methods do these jobs:
 * fetch the remote collection config, post a new favorite by URL, move unfiled favorites into one
 * fixed notebook, save an edited favorite locally and queue its delayed build, and count
 * favorites. Every query is limited to category "1006" and runs against the DAO of the current
 * user's userid.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.FavoriteInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteManager {
    /**
     * The DAO gets an "offset,count" limit string, so offset 20 and count 10 give "20,10", and
     * rows come back newest first by create_time. The callback runs on the worker thread and gets
     * an empty list when the query returns null or nothing.
     */
    public static void asyncGetDataByNoteBook(final ICallBack backManager, final String notebookid,final int offset, final int count) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {

                UserInfo userinfo= UserManager.getInstance().getUserInfo();
                ArrayList<BaseDataInfo> fList=new ArrayList<BaseDataInfo>();

                ArrayList<DbDataInfo> dbNoteList= DBManager.getDataDAO(CommUtils.getContext(),userinfo.userid)
                        .findDataByNotebookId(notebookid,"create_time desc",offset+","+count);

                if(dbNoteList!=null && !dbNoteList.isEmpty()) {
                    for (DbDataInfo dbnote : dbNoteList) {
                        //恢复到缓存文件
                        CacheManager.recoveryDataInfo(dbnote);

                        FavoriteInfo dinfo = new FavoriteInfo();
                        dinfo.init(dbnote);
                        fList.add(dinfo);
                    }
                }
                // Always reached, so callers get exactly one onSuccess, possibly with an empty
                // list.
                backManager.onSuccess(fList);
            }
        });
    }

    /**
     * Delivers only the first config map whose "key" equals source. The callback is never called
     * when the list is empty, when no entry matches, or when the request throws IOException, so a
     * caller must not block waiting for a reply.
     */
    public static void asyncGetFavoriteConfig(final String source,final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request always asks for the "weixin" list, whatever source is. The
                    // source value is used only to pick an entry from the returned maps.
                    ArrayList<HashMap> configlist = NetManager.getCollectionConfig("weixin");
                    if (configlist.isEmpty())
                        return;
                    for (int i=0; i<configlist.size(); i++) {
                        HashMap config= configlist.get(i);
                        // containsKey is checked first so that get("key") is never null when
                        // equals is called on it.
                        if(config.containsKey("key") && config.get("key").equals(source)) {
                            callBack.onSuccess(config);
                            return;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same conversion path as the notebook loader, but DataManager applies imgSearch and the
     * datebegin..dateend range along with offset and count.
     */
    public static void asyncGetDataByCalendar(final Boolean imgSearch,final int offset,final int count,final
    long datebegin,final long dateend, final ICallBack backManager) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<BaseDataInfo> fList = new ArrayList<BaseDataInfo>();
                ArrayList<String> types = new ArrayList<String>();
                types.add("1006");
                ArrayList<DbDataInfo> dbNoteList = DataManager.getDbDataByLimit(imgSearch, types, datebegin,dateend,
                        offset,count);
                if (dbNoteList != null && !dbNoteList.isEmpty()) {
                    for (DbDataInfo dbnote : dbNoteList) {
                        //恢复到缓存文件
                        CacheManager.recoveryDataInfo(dbnote);

                        FavoriteInfo dinfo = new FavoriteInfo();
                        dinfo.init(dbnote);
                        fList.add(dinfo);
                    }
                }
                backManager.onSuccess(fList);
            }
        });
    }

    /**
     * Tag variant of the calendar loader. The same "1006" type list and paging go to
     * DataManager.getDbDataByTag.
     */
    public static void asyncGetDataByTag(final Boolean imgSearch, final String tag, final int offset, final int count,
                                         final ICallBack backManager) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                UserManager.getInstance().getUserInfo();

                ArrayList<BaseDataInfo> fList = new ArrayList<BaseDataInfo>();
                ArrayList<String> types = new ArrayList<String>();
                types.add("1006");
                ArrayList<DbDataInfo> dbNoteList = DataManager.getDbDataByTag(imgSearch, types, tag, offset, count);

                if (dbNoteList != null && !dbNoteList.isEmpty()) {
                    for (DbDataInfo dbnote : dbNoteList) {
                        //恢复到缓存文件
                        CacheManager.recoveryDataInfo(dbnote);

                        FavoriteInfo dinfo = new FavoriteInfo();
                        dinfo.init(dbnote);
                        fList.add(dinfo);
                    }
                }
                backManager.onSuccess(fList);
            }
        });
    }

    /**
     * Checks the user on the calling thread and returns without scheduling anything when there is
     * no user or userid. The userInfo captured here is the one the background task uses.
     */
    public static void archiveFavorite() {
        final UserInfo userInfo= UserManager.getInstance().getUserInfo();
        if(userInfo==null || userInfo.userid==null) {
            return;
        }
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> types = new ArrayList<String>();
                types.add("1006");
                // The first set of ids is category "1006" rows whose notebook is empty.
                ArrayList<String> unarchiveDatalist = DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).findDataIdWithEmptyNotebook(types);

                // Only when the pull DAO reports no data are rows added whose notebook of type
                // "favorite" does not exist.
                Boolean isNoData= DBManager.getPullDAO(CommUtils.getContext(),userInfo.userid).isNoData();
                if(isNoData) {
                    ArrayList<String> unarchiveDatalist2 = DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).findDataIdWithNotExistNotebook(types,"favorite");
                    if(unarchiveDatalist2!=null && !unarchiveDatalist2.isEmpty()) {
                        unarchiveDatalist.addAll(unarchiveDatalist2);
                    }
                }

                if(unarchiveDatalist==null || unarchiveDatalist.isEmpty())
                    return;

                final String type="favorite";
                // Called before the move, with the same notebook id the move targets.
                NotebookManager.initDefaultNotebook("1010_1470585600008",0,type);

                ArrayList<String> dataids = new ArrayList<String>();

                for (String id : unarchiveDatalist) {
                    dataids.add(id);
                }

                DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).moveDataToNotebook(dataids, "1010_1470585600008");
            }
        });
    }

    /**
     * Calls onSuccess("ok") when postCollection returns true. Calls onFailed with the failure text
     * when it returns false or throws IOException.
     */
    public static void addFavorite(final String url, final String channel, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UserInfo userInfo = UserManager.getInstance().getUserInfo();
                    Boolean ret = NetManager.postCollection(userInfo, url, channel);
                    if (true == ret)
                        callBack.onSuccess("ok");
                    else
                        callBack.onFailed("收藏失败");
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onFailed("收藏失败");
                }
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread. Returns "" without writing anything when dataInfo
     * or the user is null; otherwise returns the stored dataId.
     */
    public static String editFavoriteDelay(FavoriteInfo dataInfo) {
        if (dataInfo == null) {
            CommLog.e("editNote datainfo is null");
            return "";
        }
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null) {
            CommLog.e("editFavoriteDelay userInfo is null");
            return "";
        }

        // editTime is always set to now. createTime changes only for an item with no dataId, and
        // there an existing nonzero createTime is kept.
        long time = System.currentTimeMillis();
        dataInfo.editTime = time;
        if (dataInfo.dataId == null || dataInfo.dataId.isEmpty()) {
            if (dataInfo.createTime != 0)
                time = dataInfo.createTime;
            dataInfo.createTime = time;
            // Example: a new item with createTime 0 saved at 1234567890123 gets createTime
            // 1234567890123 and dataId "1006_1234567890123".
            dataInfo.dataId = "1006" + "_" + dataInfo.createTime;
            dataInfo.dataCategory = "1006";

            //填充发送人和接收人
            if (userInfo.email != null) {
                dataInfo.fromFriendList.add(userInfo.email);
                dataInfo.toFriendList.add(userInfo.email);
            }
        }
        else if(dataInfo.toFriendList.isEmpty() && userInfo.email != null)  {
            // An existing item with no recipients gets a fresh list holding only the user's email.
            // Its sender list is left as it is.
            dataInfo.toFriendList=new ArrayList<String>();
            dataInfo.toFriendList.add(userInfo.email);
        }

        // The entity is copied into a DbDataInfo and its mail path is computed. The mail file is
        // rebuilt and the row is replaced, in that order.
        DbDataInfo dbDataInfo = new DbDataInfo();
        dataInfo.initDbDataInfo(dbDataInfo);
        dbDataInfo.mailPath = MailManager.getMailPath(userInfo.userid, dbDataInfo);

        //生成本地邮件文件
        MailManager.ReNewMailFile(userInfo.userid, dbDataInfo);

        DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).replaceData(dbDataInfo);

        // 发送delay消息
        BaseWorker.broadcastDelayBuildData(userInfo.userid, dbDataInfo.dataId);

        // The broadcast follows replaceData, so the row is already stored when the delay message
        // is sent.
        return dbDataInfo.dataId;
    }

    /**
     * Returns 0 when the user has no userid. Otherwise it returns the DataManager count of
     * category "1006" rows.
     */
    public static int getTotalNum() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo.userid == null)
            return 0;
        ArrayList<String> types = new ArrayList<String>();
        types.add("1006");
        return DataManager.getDataCountByCategory(types);
    }
}
