/*
 * Stores sync entries in MarkDBHelper.TB_SYNC as rows of data_id, operate and sync_flag, mapped to
 * SyncInfo. Entries are added singly or in batches, updated by data_id and flag, and deleted per
 * data_id or all at once. They can be listed in full, by flag, or by flag with a row limit.
 * findDataById and isSynced answer the same existence question with opposite results: an id counts
 * as synced once no row for it remains. Every method brackets its database work with super.open()
 * and super.close() and uses the inherited cursor field for queries.
 */
package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.SyncInfo;

import java.util.ArrayList;

/**
 * sync table dao
 * 
 */

public class SyncDAO extends BaseDao {

    public SyncDAO(Context context, String dbName) {
        this.baseDbHelper = new MarkDBHelper(context, dbName);
    }

    public long addData(SyncInfo note) {
    	long res = 0;
        // A null or empty dataId is logged and yields 0 without opening the database.
        if (note.dataId == null || note.dataId.equals("")) {
            CommLog.d("sync add data dataid is null");
            return 0;
        }
        super.open();

        ContentValues initialValues = new ContentValues();
        initialValues.put("data_id", note.dataId);
        initialValues.put("operate", note.operate);
        initialValues.put("sync_flag", note.syncFlag);
        CommLog.d("addData:"+initialValues.toString());
        // insert returns the new row id, or -1 on error, and that value is passed back to the
        // caller.
        res = this.database.insert(MarkDBHelper.TB_SYNC, null, initialValues);
        super.close();
        return res;
    }

    public long addBatchData(ArrayList<SyncInfo> list) {
        int size = list.size();
        super.open();

        // Unlike addData, entries are not filtered by dataId. One ContentValues is reused, and all
        // three keys are put on every pass, so nothing carries over. Returns 0 regardless of
        // outcome.
        ContentValues initialValues = new ContentValues();
        for(int i=0; i<size; i++){
            SyncInfo note = list.get(i);
            initialValues.put("data_id", note.dataId);
            initialValues.put("operate", note.operate);
            initialValues.put("sync_flag", note.syncFlag);
            CommLog.d("addData:"+initialValues.toString());
            this.database.insert(MarkDBHelper.TB_SYNC, null, initialValues);
        }
        super.close();
        return 0;
    }

    public void deleteAllData() {
        super.open();
        // A null where clause removes every row.
        this.database.delete(MarkDBHelper.TB_SYNC, null, null);
        super.close();
    }



    public int updateData(SyncInfo sync) {
        super.open();
        ContentValues values = new ContentValues();
        values.put("sync_flag", sync.syncFlag);
        values.put("operate", sync.operate);
        // Rows are matched on both data_id and the current sync_flag, and sync_flag is written
        // back with that same value, so in effect only operate changes; e.g. dataId "a" with flag
        // "1" updates rows ("a","1") and leaves ("a","2") alone. Returns 0 however many rows
        // changed.
        this.database.update(MarkDBHelper.TB_SYNC, values,
                "data_id = ? and sync_flag = ?", new String[] {
                    sync.dataId, sync.syncFlag
                });
        super.close();
        return 0;
    }

    public long deleteData(SyncInfo note) {
        super.open();
        // Appending "" turns a null dataId into the text "null". All rows for the id are deleted
        // whatever their sync_flag, and the count is returned.
        long l = this.database.delete(MarkDBHelper.TB_SYNC, "data_id = ? ", new String[] {
                	 note.dataId + ""
                });
        super.close();
        return l;
    }

    public ArrayList<SyncInfo> findDataByAll() {
        ArrayList<SyncInfo> syncTask = new ArrayList<>();

        super.open();

        cursor = this.database.query(MarkDBHelper.TB_SYNC, null, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            SyncInfo syncInfo = new SyncInfo();
            syncInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            syncInfo.operate = cursor.getString(cursor.getColumnIndexOrThrow("operate"));
            syncInfo.syncFlag = cursor.getString(cursor.getColumnIndexOrThrow("sync_flag"));
            syncTask.add(syncInfo);
        }

        super.close();

        return syncTask;
    }

    public ArrayList<SyncInfo> findDataByAll(String flag) {
        ArrayList<SyncInfo> syncTask = new ArrayList<>();

        super.open();


        // A null flag leaves where and whereArgs null, so the query returns every row, as
        // findDataByAll() does.
        String where = null;
        String[] whereArgs = null;
        if (flag != null){
        	where = "sync_flag = ?" ;
        	whereArgs = new String[]{flag};
        }

        cursor = this.database.query(MarkDBHelper.TB_SYNC, null,where, whereArgs, null, null, null, null);

        while (cursor.moveToNext()) {
            SyncInfo syncInfo = new SyncInfo();
            syncInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            syncInfo.operate = cursor.getString(cursor.getColumnIndexOrThrow("operate"));
            syncInfo.syncFlag = cursor.getString(cursor.getColumnIndexOrThrow("sync_flag"));
            syncTask.add(syncInfo);
        }

        super.close();

        return syncTask;
    }

    public boolean findDataById(String id) {
        boolean exist = false;
        super.open();
        String where = "data_id = ? ";

        cursor = this.database.query(MarkDBHelper.TB_SYNC, null, where, new String[]{id}, null, null, null, null);
        // True as soon as one row for the id exists.
        if (cursor.moveToNext()) {
            exist = true;
        }

        super.close();
        return exist;
    }


    public boolean isSynced(String id) {
        super.open();
        // Inverse of findDataById: true only when no row has this data_id.
        boolean isSynced = true;
        String where = "data_id = ?";

        cursor = this.database.query(MarkDBHelper.TB_SYNC, null, where, new String[]{id}, null, null, null, null);
        if (cursor.moveToNext()) {
            isSynced = false;
        }
        super.close();
        return isSynced;
    }

    public boolean hasData() {
        super.open();
        boolean isHasData = false;

        // Fetches all rows but checks only whether a first one exists.
        cursor = this.database.query(MarkDBHelper.TB_SYNC, null, null, null, null, null, null, null);
        if (cursor.moveToNext()) {
            isHasData = true;
        }
        super.close();
        return isHasData;
    }



    /**
     * 根据数量限制返回tb_sync 表中syncFlag 的数据
     *
     */
    public ArrayList<SyncInfo> findDataByLimit(String syncFlag, String limit) {
        ArrayList<SyncInfo> syncTask = new ArrayList<>();

        super.open();
        // limit is passed as the text of SQL LIMIT, e.g. "10". There is no ORDER BY, so which rows
        // fall within the limit follows SQLite's scan order. sync_flag is not read back into the
        // entries.
        cursor = this.database.query(MarkDBHelper.TB_SYNC, null, "sync_flag = ?", new String[]{syncFlag},
                                     null, null, null, limit);

        while (cursor.moveToNext()) {
            SyncInfo syncInfo = new SyncInfo();
            syncInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            syncInfo.operate = cursor.getString(cursor.getColumnIndexOrThrow("operate"));
            syncTask.add(syncInfo);
        }

        super.close();

        return syncTask;
    }



}
