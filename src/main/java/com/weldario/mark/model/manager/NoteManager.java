/*
 * Reads, saves and organises the current user's notes through static helpers that sit between
 * callers and the per-user local database. Query methods fetch pages of rows and turn each row
 * into a plain NoteDataInfo or, for other note types, a JsonDataInfo, then hand the list to a
 * callback. Save methods stamp times and ids on the caller's note and copy it into a DbDataInfo
 * row. They then write that row and its tags, remove the matching draft, and signal sync or build
 * workers. Most methods look up the current user from UserManager for its id and email. A shortcut
 * list of note ids is kept as a JSON array string in preferences, one key per user.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.JsonDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Holds no fields, so calls share state only through UserManager, the DAOs, caches and
 * preferences. Methods named async run on AsyncTaskUtils and answer through a callback on that
 * worker thread; the others block the caller.
 */
public class NoteManager {

    /**
     * 按条件查询数据列表
     * @param notebookid 笔记所属notebookid
     * @param offset     偏移量
     * @param count      返回数量
     * @param orderby    排序方式（edittime：编辑时间，title：笔记标题，其他：创建时间）
     */
    public static void asyncGetDataByNoteBook(final ICallBackManager backManager,
                                              final String notebookid,
                                              final int offset,
                                              final int count,
                                              final String orderby) {
        // The query and conversion run off the caller's thread. The callback's onSuccess always
        // receives a list, which is empty when no rows match.
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // 获取用户信息
                UserInfo userInfo = UserManager.getInstance().getUserInfo();

                ArrayList<BaseDataInfo> result = new ArrayList<BaseDataInfo>();

                // 排序方式
                String orderString;
                // orderby must not be null, because a switch on a null String throws
                // NullPointerException. Any value other than the two listed, for example
                // "createtime", sorts newest-created first.
                switch (orderby) {
                    case "edittime":
                        orderString = "edit_time desc";
                        break;
                    case "title":
                        orderString = "data_title asc";
                        break;
                    default:
                        orderString = "create_time desc";
                        break;
                }
                // The limit text is built as "offset,count": offset 20 and count 10 give "20,10",
                // which skips 20 rows and returns up to 10 in SQL LIMIT form. userInfo.userid
                // picks the per-user DAO, so userInfo must be present here.
                ArrayList<DbDataInfo> list = DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).findDataByNotebookId(notebookid, orderString, offset + "," + count);
                if (list != null && !list.isEmpty()) {
                    for (DbDataInfo dbDataInfo : list) {
                        NoteDataInfo noteDataInfo = new NoteDataInfo();
                        noteDataInfo.init(dbDataInfo);
                        // A null, empty or "note" ntype marks a plain note. Every other ntype is
                        // rebuilt as a JsonDataInfo from the same row, and the NoteDataInfo from
                        // the line above is then dropped.
                        if (noteDataInfo.ntype == null || noteDataInfo.ntype.equals("") || noteDataInfo.ntype.equals("note")) {
                            // Only metadata goes back from this query. Callers must not read
                            // dataContent from these items; the body has to be loaded separately.
                            noteDataInfo.dataContent = "";
                            result.add(noteDataInfo);
                        } else {
                            // 富媒体
                            JsonDataInfo jsonDataInfo = new JsonDataInfo();
                            // The NoteDataInfo built above was needed only to read ntype. The list
                            // item is this JsonDataInfo, initialised from the same database row.
                            jsonDataInfo.init(dbDataInfo);
                            // 删除数据正文内容
                            jsonDataInfo.dataContent = "";
                            result.add(jsonDataInfo);
                        }
                    }
                }

                // 回调函数
                backManager.onSuccess(result);
            }
        });
    }

    /**
     * 按日期查询多个笔记
     *
     * @param withSecret     是否查询密码笔记
     * @param jump           偏移量
     * @param count          查询数量
     * @param dateFrom       日期开始时间
     * @param dateTo         日期结束时间
     * @param backManager    回调
     */
    public static void asyncGetDataByCalendar(final Boolean withSecret, final int jump, final int count, final long dateFrom, final long dateTo, final ICallBack backManager) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<BaseDataInfo> result = new ArrayList<BaseDataInfo>();
                // 获取数据分类
                ArrayList<String> categories = new ArrayList<String>();
                // The calendar query covers four categories. The tag search uses only 1001.
                categories.add("1001");   // 普通笔记
                categories.add("1003");   // 邮件笔记
                categories.add("1002");   // 任务清单
                categories.add("1009");   // 录音笔记

                // jump and count page the result in the same way as offset and count elsewhere.
                // withSecret and the two time bounds are passed through unchanged.
                ArrayList<DbDataInfo> list = DataManager.getDbDataByLimit(withSecret, categories, dateFrom, dateTo, jump, count);
                if (list != null && !list.isEmpty()) {
                    for (DbDataInfo dbDataInfo : list) {
                        // Each row goes through CacheManager.recoveryDataInfo before it is
                        // converted. Unlike the notebook query, dataContent is not cleared
                        // afterwards, so items keep whatever content the row holds.
                        CacheManager.recoveryDataInfo(dbDataInfo);
                        NoteDataInfo noteDataInfo = new NoteDataInfo();
                        noteDataInfo.init(dbDataInfo);
                        if (noteDataInfo.ntype == null || noteDataInfo.ntype.equals("") || noteDataInfo.ntype.equals("note")) {
                            result.add(noteDataInfo);
                        } else {
                            // 富媒体
                            JsonDataInfo jsonDataInfo = new JsonDataInfo();
                            jsonDataInfo.init(dbDataInfo);
                            result.add(jsonDataInfo);
                        }
                    }
                }
                // 回调函数
                backManager.onSuccess(result);
            }
        });
    }

    /**
     * 标签搜索
     * @param withSecret
     * @param tag
     * @param offset
     * @param count
     * @param backManager
     */
    public static void asyncGetDataByTag(final Boolean withSecret, final String tag, final int offset, final int count, final ICallBack backManager) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<BaseDataInfo> result = new ArrayList<BaseDataInfo>();
                // 获取数据分类
                ArrayList<String> categories = new ArrayList<String>();
                categories.add("1001");   // 普通笔记

                // The same conversion as the calendar query, with the row set narrowed by the tag
                // string.
                ArrayList<DbDataInfo> list = DataManager.getDbDataByTag(withSecret, categories, tag, offset, count);
                if (list != null && !list.isEmpty()) {
                    for (DbDataInfo dbDataInfo : list) {
                        CacheManager.recoveryDataInfo(dbDataInfo);
                        NoteDataInfo noteDataInfo = new NoteDataInfo();
                        noteDataInfo.init(dbDataInfo);
                        if (noteDataInfo.ntype == null || noteDataInfo.ntype.equals("") || noteDataInfo.ntype.equals("note")) {
                            result.add(noteDataInfo);
                        } else {
                            // 富媒体
                            JsonDataInfo jsonDataInfo = new JsonDataInfo();
                            jsonDataInfo.init(dbDataInfo);
                            result.add(jsonDataInfo);
                        }
                    }
                }
                // 回调函数
                backManager.onSuccess(result);
            }
        });
    }

    /**
     * 根据笔记dataID 获取笔记详情
     * @param dataId
     * @return
     */
    static public NoteDataInfo getNoteDataInfoById(String dataId) {
        // Returns null when no row exists for dataId. For a row with a non-plain ntype it returns
        // a JsonDataInfo, which the return type shows to be a NoteDataInfo subtype.
        NoteDataInfo noteDataInfo = null;

        // 获取数据信息
        DbDataInfo dbDataInfo = DataManager.getDbDataInfoById(dataId);
        if (dbDataInfo != null) {
            CacheManager.recoveryDataInfo(dbDataInfo);
            noteDataInfo = new NoteDataInfo();
            noteDataInfo.init(dbDataInfo);
            // This test is the exact inverse of the plain-note test in the list queries, so both
            // paths sort rows the same way.
            if (noteDataInfo.ntype != null && !noteDataInfo.ntype.isEmpty() && !noteDataInfo.ntype.equals("note")) {
                // 非传统型笔记，生成jsonDataInfo
                JsonDataInfo jsonDataInfo = new JsonDataInfo();
                jsonDataInfo.init(dbDataInfo);
                return jsonDataInfo;
            }
        }

        return noteDataInfo;
    }

    /**
     * 获得笔记总数
     */
    static public int getNoteTotalNum() {
        int total = 0;

        // 获取用户信息
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // userInfo is dereferenced without a check, so getUserInfo must return an object. A null
        // userid alone yields 0.
        if (userInfo.userid != null) {
            // 数据分类
            ArrayList<String> categories = new ArrayList<String>();
            categories.add("1001");     // 普通笔记
            categories.add("1002");     // 任务清单
            categories.add("1003");     // 邮件笔记
            categories.add("1009");     // 录音笔记

            // Counts the same four categories that the calendar query and archiveNote use.
            return DataManager.getDataCountByCategory(categories);
        }

        return total;
    }

    /**
     * 添加note到本地记录,异步更新
     *
     * @param noteDataInfo
     */
    public static void asyncAddNoteData(final NoteDataInfo noteDataInfo, final ICallBack iCallBack) {
        // A null note is reported through onFailed with an empty string. Otherwise onSuccess
        // receives the saved dataId, and both calls come from the worker thread.
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (noteDataInfo == null) {
                    CommLog.e("addNote datainfo is null");
                    iCallBack.onFailed("");
                    return;
                }

                // 获取用户信息
                UserInfo userInfo = UserManager.getInstance().getUserInfo();

                long t = System.currentTimeMillis();

                // 创建时间
                noteDataInfo.createTime = (noteDataInfo.createTime!=0) ? noteDataInfo.createTime : t;
                // 创建时间，修改时间
                noteDataInfo.editTime = t;
                // 数据分类
                noteDataInfo.dataCategory = "1001";
                // A caller-supplied dataId is kept. Otherwise the id is derived from createTime:
                // createTime 12345 gives "1001_12345".
                if(noteDataInfo.dataId == null || noteDataInfo.dataId.isEmpty()){
                    noteDataInfo.dataId = "1001_" + noteDataInfo.createTime;

                }
                // 设置发送人 和 接收人
                if (userInfo.email != null && !userInfo.email.equals("")) {
                    // The email goes into both lists only when it is non-empty, and it is appended
                    // even if it is already there. Both lists must already exist on the note.
                    noteDataInfo.fromFriendList.add(userInfo.email);
                    noteDataInfo.toFriendList.add(userInfo.email);
                }
                DbDataInfo dbDataInfo = new DbDataInfo();
                // The row is filled from the note first. getMailPath then receives that filled
                // row, so it must come after this line.
                noteDataInfo.initDbDataInfo(dbDataInfo);
                dbDataInfo.mailPath = MailManager.getMailPath(userInfo.userid, dbDataInfo);

                // 放入缓存
                CacheManager.extractDbDataInfoToCache(dbDataInfo);

                // 添加数据信息到本地
                DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).addData(dbDataInfo);
                // 添加标签信息
                TagManager.addDataTag(dbDataInfo);

                // 删除草稿箱对应记录
                DBManager.getDraftDataDao(CommUtils.getContext(), userInfo.userid).deleteData(dbDataInfo.dataId);

                // sync
                SyncManager.getInstance(userInfo).syncRecordNew(dbDataInfo);

                // The manual-sync broadcast comes last, after the row, its tags and the draft
                // removal are written and the sync record is queued.
                BaseWorker.broadcastManualSyncData(userInfo.userid, dbDataInfo.dataId);

                // Reports the id that was stored, whether generated above or supplied.
                iCallBack.onSuccess(dbDataInfo.dataId);
            }
        });
    }


    /**
     * Saves a new or existing note with replaceData, so a row with the same id is overwritten.
     * editTime is always set to now. Without a dataId the note is treated as new: it gets a
     * createTime, an id, category 1001 and the user's email as sender and recipient. Here the
     * email is checked only for null, not emptiness.
     */
    public static void asyncEditNoteData(final NoteDataInfo noteDataInfo, final ICallBack iCallBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (noteDataInfo == null) {
                    CommLog.e("editNote datainfo is null");
                    iCallBack.onFailed("");
                    return;
                }
                // 获取用户信息
                UserInfo userInfo = UserManager.getInstance().getUserInfo();

                long t = System.currentTimeMillis();
                // 创建时间，修改时间
                noteDataInfo.editTime = t;
                // An empty string counts the same as a missing id.
                if (noteDataInfo.dataId == null || noteDataInfo.dataId.isEmpty()) {
                    // 创建时间
                    noteDataInfo.createTime = (noteDataInfo.createTime!=0) ? noteDataInfo.createTime : t;
                    // 数据ID
                    noteDataInfo.dataId = "1001_" + noteDataInfo.createTime;
                    // 数据分类
                    noteDataInfo.dataCategory = "1001";
                    // 设置发送人 和 接收人
                    if (userInfo.email != null) {
                        noteDataInfo.fromFriendList.add(userInfo.email);
                        noteDataInfo.toFriendList.add(userInfo.email);
                    }
                } else if (noteDataInfo.toFriendList.isEmpty() && userInfo.email != null) {
                    // 接收人
                    noteDataInfo.toFriendList = new ArrayList<String>();
                    // For an existing note, the user's email is filled in as recipient only when
                    // the recipient list is empty. The sender list is left untouched.
                    noteDataInfo.toFriendList.add(userInfo.email);
                }

                DbDataInfo dbDataInfo = new DbDataInfo();
                noteDataInfo.initDbDataInfo(dbDataInfo);
                dbDataInfo.mailPath = MailManager.getMailPath(userInfo.userid, dbDataInfo);

                // 放入缓存
                CacheManager.extractDbDataInfoToCache(dbDataInfo);

                // replace, not add, so editing keeps a single row per dataId.
                DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).replaceData(dbDataInfo);
                // 添加标签信息
                TagManager.addDataTag(dbDataInfo);

                // 删除草稿箱对应记录
                DBManager.getDraftDataDao(CommUtils.getContext(), userInfo.userid).deleteData(dbDataInfo.dataId);

                // 更新数据到服务器
                SyncManager.getInstance(userInfo).syncRecordNew(dbDataInfo);

                BaseWorker.broadcastManualSyncData(userInfo.userid, dbDataInfo.dataId);

                iCallBack.onSuccess(dbDataInfo.dataId);
            }
        });
    }

    /**
     * 添加note，返回dataId
     * @param noteDataInfo
     * @return dataId
     */
    public static String addNoteData(NoteDataInfo noteDataInfo) {
        // Saves on the caller's thread and returns "" for a null note, or else the new dataId.
        if (noteDataInfo == null) {
            CommLog.e("addNote datainfo is null");
            return "";
        }

        // 获取用户信息
        UserInfo userInfo = UserManager.getInstance().getUserInfo();

        // Unlike asyncAddNoteData, the dataId is always regenerated from createTime, so any id the
        // caller set is overwritten.
        long t = System.currentTimeMillis();

        // 创建时间
        noteDataInfo.createTime = (noteDataInfo.createTime!=0) ? noteDataInfo.createTime : t;
        // 数据ID
        noteDataInfo.dataId = "1001_" + noteDataInfo.createTime;
        // 创建时间，修改时间
        noteDataInfo.editTime = t;
        // 数据分类
        noteDataInfo.dataCategory = "1001";

        // 设置发送人 和 接收人
        if (userInfo.email != null && !userInfo.email.equals("")) {
            // Same sender and recipient rule as the async add: only a non-empty email is added.
            noteDataInfo.fromFriendList.add(userInfo.email);
            noteDataInfo.toFriendList.add(userInfo.email);
        }

        DbDataInfo dbDataInfo = new DbDataInfo();
        noteDataInfo.initDbDataInfo(dbDataInfo);
        dbDataInfo.mailPath = MailManager.getMailPath(userInfo.userid, dbDataInfo);

        // 放入缓存
        CacheManager.extractDbDataInfoToCache(dbDataInfo);

        // 添加数据信息到本地
        DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).addData(dbDataInfo);
        // 添加标签信息
        TagManager.addDataTag(dbDataInfo);

        // 删除草稿箱对应记录
        DBManager.getDraftDataDao(CommUtils.getContext(), userInfo.userid).deleteData(dbDataInfo.dataId);

        // No SyncManager record is queued here. The only follow-up is this build broadcast for the
        // saved id.
        BaseWorker.broadcastBuildData(userInfo.userid, dbDataInfo.dataId);

        return dbDataInfo.dataId;
    }

    /**
     * 保存note数据进数据库
     * @param noteDataInfo
     * @return dataId
     */
    public static String editNoteDataDelay(NoteDataInfo noteDataInfo) {
        // The synchronous counterpart of asyncEditNoteData, with the same id and recipient rules.
        // It returns "" for a null note.
        if (noteDataInfo == null) {
            CommLog.e("editNote datainfo is null");
            return "";
        }

        // 获取用户信息
        UserInfo userInfo = UserManager.getInstance().getUserInfo();

        long t = System.currentTimeMillis();
        // 创建时间，修改时间
        noteDataInfo.editTime = t;

        // Missing or empty ids start a new note; the else branch only repairs an empty recipient
        // list.
        if (noteDataInfo.dataId == null || noteDataInfo.dataId.isEmpty()) {
            // 创建时间
            noteDataInfo.createTime = (noteDataInfo.createTime!=0) ? noteDataInfo.createTime : t;
            // 数据ID
            noteDataInfo.dataId = "1001_" + noteDataInfo.createTime;
            // 数据分类
            noteDataInfo.dataCategory = "1001";
            // 设置发送人 和 接收人
            if (userInfo.email != null) {
                noteDataInfo.fromFriendList.add(userInfo.email);
                noteDataInfo.toFriendList.add(userInfo.email);
            }

        }else if (noteDataInfo.toFriendList.isEmpty() && userInfo.email != null) {
            // 接收人
            noteDataInfo.toFriendList = new ArrayList<String>();
            noteDataInfo.toFriendList.add(userInfo.email);
        }

        DbDataInfo dbDataInfo = new DbDataInfo();

        noteDataInfo.initDbDataInfo(dbDataInfo);
        dbDataInfo.mailPath = MailManager.getMailPath(userInfo.userid, dbDataInfo);
        // This path writes the row without calling CacheManager.extractDbDataInfoToCache, unlike
        // the other save methods.
        DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).replaceData(dbDataInfo);

        // 添加标签信息
        TagManager.addDataTag(dbDataInfo);

        // Removes the autosaved draft for this dataId once the note itself is stored.
        DBManager.getDraftDataDao(CommUtils.getContext(), userInfo.userid).deleteData(dbDataInfo.dataId);

        // Signals the delayed build for the id, rather than the immediate one used by addNoteData.
        BaseWorker.broadcastDelayBuildData(userInfo.userid, dbDataInfo.dataId);

        return dbDataInfo.dataId;
    }

    /**
     * 保存note数据进草稿箱，自动更新
     * @param noteDataInfo
     */
    public static void autoSaveNote(NoteDataInfo noteDataInfo) {
        // Writes only to the draft table. It leaves editTime and the recipient lists unchanged and
        // sends no broadcast.
        if (noteDataInfo == null) {
            CommLog.e("editTempNote datainfo is null");
            return;
        }

        // 获取用户信息
        UserInfo userInfo = UserManager.getInstance().getUserInfo();

        // The generated id is written back onto the caller's note, so later autosaves replace the
        // same draft row. The final save then deletes the draft under that same id.
        if (noteDataInfo.dataId == null || noteDataInfo.dataId.isEmpty()) {
            long t = System.currentTimeMillis();
            // 创建时间
            noteDataInfo.createTime = noteDataInfo.createTime != 0? noteDataInfo.createTime:t;
            // 数据ID
            noteDataInfo.dataId = "1001_" + noteDataInfo.createTime;
            // 数据分类
            noteDataInfo.dataCategory = "1001";
        }

        DbDataInfo dbDataInfo = new DbDataInfo();
        noteDataInfo.initDbDataInfo(dbDataInfo);
        dbDataInfo.mailPath = MailManager.getMailPath(userInfo.userid, dbDataInfo);
        // replaceData keeps one draft per dataId however often autosave runs.
        DBManager.getDraftDataDao(CommUtils.getContext(), userInfo.userid).replaceData(dbDataInfo);
    }

    /**
     * 笔记数据更新
     * @param dataInfo
     */
    public static void asyncUpdateNote(final NoteDataInfo dataInfo) {
        // The note's current fields are copied as they are into a row for updateMetaInfo. No
        // timestamp, id or category is set here.
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                DbDataInfo dbDataInfo = new DbDataInfo();
                dataInfo.initDbDataInfo(dbDataInfo);
                DataManager.updateMetaInfo(dbDataInfo);
            }
        });
    }

    /**
     * 无所属笔记本的笔记归档到主笔记本
     */
    public static void archiveNote() {
        // 获取用户信息
        final UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // Returns before starting the worker when there is no user or userid. The captured
        // userInfo is then used inside the worker.
        if (userInfo == null || userInfo.userid == null) {
            return;
        }

        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // 获取数据分类
                ArrayList<String> categories = new ArrayList<String>();
                categories.add("1001");   // 普通笔记
                categories.add("1002");   // 任务清单
                categories.add("1003");   // 邮件笔记
                categories.add("1009");   // 录音笔记

                // notebook_id为空的数据
                ArrayList<String> unarchiveDatalist = DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).findDataIdWithEmptyNotebook(categories);
                // Notes whose notebook id points at a missing notebook are added only when the
                // pull table is empty. While rows still wait to be pulled, such notes stay where
                // they are.
                Boolean isNoPullingData = DBManager.getPullDAO(CommUtils.getContext(), userInfo.userid).isNoData();

                // 没有待拉取的数据时，所属笔记本不存在的数据也需要归档
                if (isNoPullingData) {
                    ArrayList<String> list = DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).findDataIdWithNotExistNotebook(categories, "");
                    if (list != null && !list.isEmpty()) {
                        unarchiveDatalist.addAll(list);
                    }
                }

                // Nothing to move, so the worker ends here.
                if (unarchiveDatalist == null || unarchiveDatalist.isEmpty()) {
                    return;
                }
                // Copies the ids into a fresh list, which is the list handed to
                // moveDataToNotebook.
                ArrayList<String> dataids = new ArrayList<>();
                for (String dataId : unarchiveDatalist) {
                    dataids.add(dataId);
                }

                // 获取主笔记本
                NoteBookInfo noteBookInfo = NotebookManager.getMainNoteBook();
                // When no main notebook is found, nothing is moved.
                if (noteBookInfo != null) {
                    DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).moveDataToNotebook(dataids, noteBookInfo.bookId);
                }
            }
        });
    }

    /**
     * 移动数据到快捷列表，可以多个数据移动
     * @param dataIds dataids
     *
     */
    public static void addToShortcutBatch(ArrayList<String> dataIds) {
        // The stored ids are merged into the caller's list, which is changed in place. New ids
        // keep their place at the front: passing [a] while [b, a] is stored saves [a, b].
        if (dataIds == null || dataIds.isEmpty()) {
            return;
        }

        /**
         * 获得现存的列表
         * 拼接到存储内
         */
        // 获取用户信息
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // 将dataIds保存到sharedPre（string）
        String noteShortcut = CommUtils.getPreference("noteShortcut" + "_" + userInfo.userid);
        try {
            // When there is no stored value or it does not parse, the exception is swallowed and
            // only the passed ids are saved. A failure partway keeps the ids merged so far.
            JSONArray jsonArray = new JSONArray(noteShortcut);
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                String dataid;
                dataid = jsonArray.getString(i);
                if (!dataIds.contains(dataid)) {
                    dataIds.add(dataid);
                }
            }
        } catch (Exception e) {}

        // The merged list replaces the stored one entirely.
        updateShortcut(dataIds);
    }

    /**
     * 更新用户快捷列表，之前的会被覆盖掉
     * @param dataIds dataids
     */
    public static void updateShortcut(ArrayList<String> dataIds) {
        // A null list leaves the stored value alone. An empty list stores "[]" and so clears the
        // shortcuts.
        if (dataIds == null) {
            return;
        }
        /**
         * 获得现存的列表，覆盖在此处出现
         */
        JSONArray jsonArray;
        jsonArray = new JSONArray();
        for (String dataid : dataIds) {
            jsonArray.put(dataid);
        }
        String noteShortcut = jsonArray.toString();
        // 获取用户信息
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // 将dataids保存到sharedPre（string）
        CommUtils.savePreference("noteShortcut" + "_" + userInfo.userid, noteShortcut);
    }

    /**
     * 获得快捷列表LIST<NoteDataInfo>
     *
     * @return
     */
    public static ArrayList<NoteDataInfo> getShortcutList() {
        // Each stored id is looked up again with getNoteDataInfoById. Notes with no row or with
        // isDeleted equal to 1 are left out, and stored order is kept.
        ArrayList<NoteDataInfo> noteDataInfos = new ArrayList<>();
        // 获取用户信息
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // 从PR中获得
        String noteShortcut = CommUtils.getPreference("noteShortcut" + "_" + userInfo.userid);
        // The try wraps the whole loop, so any exception ends the scan and returns the notes
        // collected so far.
        try {
            JSONArray jsonArray = new JSONArray(noteShortcut);
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                String dataid;
                dataid = jsonArray.getString(i);
                NoteDataInfo noteDataInfo = getNoteDataInfoById(dataid);
                if (noteDataInfo != null && noteDataInfo.isDeleted != 1) {
                    // Repeated entries are skipped by contains, which compares with the
                    // NoteDataInfo's equals.
                    if (!noteDataInfos.contains(noteDataInfo)) {
                        noteDataInfos.add(noteDataInfo);
                    }
                }

            }
        } catch (Exception e) {}

        return noteDataInfos;
    }

}
