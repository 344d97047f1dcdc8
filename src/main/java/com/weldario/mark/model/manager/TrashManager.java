/*
 * Manages the trash for the current user. Moving to trash sets isDeleted, keeps a copy in
 * TrashData and syncs the description through DataManager.updateMetaInfo; recovery clears the
 * flag, reattaches items to an existing notebook when needed and either syncs the description or
 * rebuilds old trash-only items. Permanent deletion removes the mail file and rows from each
 * related table and asks the worker to delete server copies. getTrashDbDataList merges both
 * sources and prunes TrashData copies of data restored elsewhere.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.database.DataDAO;
import com.weldario.mark.model.database.TrashDataDAO;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.FavoriteInfo;
import com.weldario.mark.model.entity.JsonDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 回收站（废纸篓）管理。
 * 移入回收站的数据在Data表里标记isDeleted=1（随数据描述同步到服务器，其他设备拉取后也在回收站里），
 * 并在TrashData表里留一份副本；旧版本移入回收站的数据只在TrashData表里。
 * 恢复时清除删除标记；彻底删除时删掉本地邮件、各表记录，并通知后台服务删除服务器上的邮件。
 */
public class TrashManager {

    /** 收藏的默认笔记本 */
    private static final String FAVORITE_NOTEBOOK_ID = "1010_1470585600008";

    /** 归属于笔记本的数据分类：普通笔记、任务清单、邮件笔记、录音笔记、收藏 */
    private static final List<String> NOTEBOOK_CATEGORIES = Arrays.asList("1001", "1002", "1003", "1009", "1006");

    /**
     * 回收站里的全部数据，onSuccess(ArrayList&lt;BaseDataInfo&gt;)
     */
    public static void asyncGetAllTrashDataNew(final ICallBackManager backManager) {
        // The list is built and returned on the background thread; the callback is not moved to
        // the main thread here.
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<BaseDataInfo> result = new ArrayList<BaseDataInfo>();
                for (DbDataInfo dbDataInfo : getTrashDbDataList()) {
                    CacheManager.recoveryDataInfo(dbDataInfo);
                    // Each item is turned into the display type that toDataInfo picks from its
                    // category and ntype.
                    result.add(toDataInfo(dbDataInfo));
                }
                backManager.onSuccess(result);
            }
        });
    }

    /**
     * 把数据移入回收站
     */
    public static void asyncMoveToTrashBatch(final ArrayList<String> dataIds, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (dataIds == null || dataIds.isEmpty()) {
                    callBack.onFailed("no data");
                    return;
                }
                // onSuccess is called even when some ids were skipped as missing or already
                // deleted.
                moveToTrash(dataIds);
                callBack.onSuccess();
            }
        });
    }

    /**
     * 把数据移入回收站（删除笔记本时移走其中的笔记）
     */
    public static void asyncMoveToTrashBatchNew(final ArrayList<BaseDataInfo> dataInfos) {
        // Empty input returns at once, and this variant never reports completion to anyone.
        if (dataInfos == null || dataInfos.isEmpty()) {
            return;
        }
        // Ids are collected on the caller's thread so later changes to the caller's list do not
        // affect the move.
        final ArrayList<String> dataIds = new ArrayList<String>();
        for (BaseDataInfo dataInfo : dataInfos) {
            dataIds.add(dataInfo.dataId);
        }
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                moveToTrash(dataIds);
            }
        });
    }

    /**
     * 从回收站恢复数据
     */
    public static void asyncRecoverTrashData(final ArrayList<String> dataIds, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (dataIds == null || dataIds.isEmpty()) {
                    callBack.onFailed("no data");
                    return;
                }
                recoverTrashData(dataIds);
                callBack.onSuccess();
            }
        });
    }

    /**
     * 彻底删除数据（回收站里的数据，或不经回收站直接删除的收藏、标注、笔记本）
     */
    public static void deleteTrashData(ArrayList<String> dataIds) {
        // Runs on the caller's thread; the async wrappers are not used here.
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null || userInfo.userid == null || dataIds == null) {
            return;
        }
        DataDAO dataDAO = DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid);
        TrashDataDAO trashDataDAO = DBManager.getTrashDataDAO(CommUtils.getContext(), userInfo.userid);
        for (String dataId : dataIds) {
            if (dataId == null || dataId.isEmpty()) {
                continue;
            }
            // 本地邮件
            String mailPath = dataDAO.findMailPathById(dataId);
            if (mailPath == null || mailPath.isEmpty()) {
                DbDataInfo trashInfo = trashDataDAO.findDataById(dataId);
                mailPath = trashInfo != null ? trashInfo.mailPath : null;
            }
            if (mailPath != null && !mailPath.isEmpty()) {
                File mailFile = new File(mailPath);
                if (mailFile.exists()) {
                    FileUtils.deleteFile(mailFile);
                }
            }
            // 各表记录
            dataDAO.deleteData(dataId);
            trashDataDAO.deleteData(dataId);
            DBManager.getDataTagDAO(CommUtils.getContext(), userInfo.userid).deleteDataById(dataId);
            DBManager.getMarkDataDAO(CommUtils.getContext(), userInfo.userid).deleteData(dataId);
            DBManager.getDraftDataDao(CommUtils.getContext(), userInfo.userid).deleteData(dataId);

            // 删除服务器上的邮件（未登录用户的数据只在本地）
            if (!UserManager.isDidUser(userInfo.userid)) {
                BaseWorker.broadcastDeleteData(userInfo.userid, dataId);
            }
        }
    }

    /**
     * 清空回收站
     */
    public static void clearTrashData() {
        ArrayList<String> dataIds = new ArrayList<String>();
        // Uses the merged list, so older trash-only items are removed too.
        for (DbDataInfo dbDataInfo : getTrashDbDataList()) {
            dataIds.add(dbDataInfo.dataId);
        }
        deleteTrashData(dataIds);
    }

    private static void moveToTrash(ArrayList<String> dataIds) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null || userInfo.userid == null) {
            return;
        }
        TrashDataDAO trashDataDAO = DBManager.getTrashDataDAO(CommUtils.getContext(), userInfo.userid);
        for (String dataId : dataIds) {
            DbDataInfo dbDataInfo = DataManager.getDbDataInfoById(dataId);
            // Items already flagged are skipped, so moving them twice does not write a second sync
            // record.
            if (dbDataInfo == null || dbDataInfo.isDeleted == 1) {
                continue;
            }
            dbDataInfo.isDeleted = 1;
            // The TrashData copy is written before the flag is synced through updateMetaInfo.
            trashDataDAO.replaceData(dbDataInfo);
            // 写入删除标记，同步数据描述
            DataManager.updateMetaInfo(dbDataInfo);
        }
    }

    private static void recoverTrashData(ArrayList<String> dataIds) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null || userInfo.userid == null) {
            return;
        }
        DataDAO dataDAO = DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid);
        TrashDataDAO trashDataDAO = DBManager.getTrashDataDAO(CommUtils.getContext(), userInfo.userid);
        for (String dataId : dataIds) {
            // A Data row is preferred; only when it is missing is the TrashData copy used, marking
            // an older trash-only item.
            DbDataInfo dbDataInfo = dataDAO.findDataById(dataId);
            boolean onlyInTrash = false;
            if (dbDataInfo == null) {
                dbDataInfo = trashDataDAO.findDataById(dataId);
                onlyInTrash = true;
            }
            // The TrashData copy is removed for every id, even when neither table has the item.
            trashDataDAO.deleteData(dataId);
            if (dbDataInfo == null) {
                continue;
            }
            dbDataInfo.isDeleted = 0;

            // 笔记、收藏所属的笔记本已删除时放回默认笔记本
            String notebookId = dbDataInfo.notebookId == null ? "" : dbDataInfo.notebookId;
            // Only categories that live in notebooks are reattached, and only when their notebook
            // id is empty or no longer found.
            if (NOTEBOOK_CATEGORIES.contains(dbDataInfo.dataCategory)
                    && (notebookId.isEmpty() || NotebookManager.getNoteBookInfo(notebookId) == null)) {
                // Category 1006 goes to the default notebook that initDefaultNotebook returns; the
                // others go to the main notebook, and keep their old notebook id when there is
                // none.
                if ("1006".equals(dbDataInfo.dataCategory)) {
                    dbDataInfo.notebookId = NotebookManager.initDefaultNotebook(FAVORITE_NOTEBOOK_ID, 0, "favorite").bookId;
                } else {
                    NoteBookInfo mainNoteBook = NotebookManager.getMainNoteBook();
                    if (mainNoteBook != null) {
                        dbDataInfo.notebookId = mainNoteBook.bookId;
                    }
                }
            }

            // Older trash-only items have no Data row, so they get a fresh mail path, a new row
            // and tag rows, and the worker is asked to build their mail and sync it.
            if (onlyInTrash) {
                // 旧版回收站的数据：重新写回Data表，重新生成邮件并同步
                dbDataInfo.mailPath = MailManager.getMailPath(userInfo.userid, dbDataInfo);
                dataDAO.replaceData(dbDataInfo);
                TagManager.addDataTag(dbDataInfo);
                BaseWorker.broadcastBuildData(userInfo.userid, dataId);
            } else {
                // Items still in Data only need the cleared flag and any new notebook synced as a
                // description change.
                DataManager.updateMetaInfo(dbDataInfo);
            }
        }
    }

    /**
     * 回收站里的数据：Data表里标记删除的，以及只在TrashData表里的（旧版本）
     */
    private static ArrayList<DbDataInfo> getTrashDbDataList() {
        ArrayList<DbDataInfo> result = new ArrayList<DbDataInfo>();
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null || userInfo.userid == null) {
            return result;
        }
        DataDAO dataDAO = DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid);
        TrashDataDAO trashDataDAO = DBManager.getTrashDataDAO(CommUtils.getContext(), userInfo.userid);

        // The linked map keys by data id, so each item appears once, with flagged Data rows first
        // in their query order.
        LinkedHashMap<String, DbDataInfo> trash = new LinkedHashMap<String, DbDataInfo>();
        for (DbDataInfo dbDataInfo : dataDAO.findDeletedData()) {
            trash.put(dbDataInfo.dataId, dbDataInfo);
        }
        for (DbDataInfo trashInfo : trashDataDAO.findDataByAll()) {
            if (trash.containsKey(trashInfo.dataId)) {
                continue;
            }
            // A TrashData copy whose Data row exists but was not returned as deleted has been
            // restored elsewhere, so the copy is pruned instead of listed.
            DbDataInfo dbDataInfo = dataDAO.findDataById(trashInfo.dataId);
            if (dbDataInfo == null) {
                // Trash-only copies are flagged so every returned item reads as deleted.
                trashInfo.isDeleted = 1;
                trash.put(trashInfo.dataId, trashInfo);
            } else {
                // 已在别处恢复
                trashDataDAO.deleteData(trashInfo.dataId);
            }
        }
        result.addAll(trash.values());
        return result;
    }

    private static BaseDataInfo toDataInfo(DbDataInfo dbDataInfo) {
        // Category 1006 becomes a FavoriteInfo; otherwise a non-empty ntype other than "note"
        // selects JsonDataInfo, and an empty or "note" ntype stays a NoteDataInfo.
        if ("1006".equals(dbDataInfo.dataCategory)) {
            FavoriteInfo favoriteInfo = new FavoriteInfo();
            favoriteInfo.init(dbDataInfo);
            return favoriteInfo;
        }
        NoteDataInfo noteDataInfo = new NoteDataInfo();
        noteDataInfo.init(dbDataInfo);
        if (noteDataInfo.ntype != null && !noteDataInfo.ntype.isEmpty() && !noteDataInfo.ntype.equals("note")) {
            JsonDataInfo jsonDataInfo = new JsonDataInfo();
            jsonDataInfo.init(dbDataInfo);
            return jsonDataInfo;
        }
        return noteDataInfo;
    }
}
