/*
 * Holds deleted notes in a separate trash table so they can be listed, looked up, restored or
 * purged later. addData and replaceData copy fifteen DbDataInfo fields into columns, and the three
 * find methods copy the same columns back, so any change to one mapping has to be repeated in all
 * five. Some pairs don't match by name: describe goes to data_content, tags to data_tag,
 * extMetaData to sub_meta_data and textContent to full_content. Rows are looked up and deleted by
 * data_id, and each method opens the database before its work and closes it afterwards.
 */
package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.DbDataInfo;

import java.util.ArrayList;

/**
 * 回收站操作类
 */

public class TrashDataDAO extends BaseDao {

    /**
     * constructor TrashDataDAO
     */
    public TrashDataDAO(Context context, String dbName) {
        CommLog.d("TrashDataDAO......");
        // Every instance gets its own MarkDBHelper for the named database, stored in the inherited
        // baseDbHelper field for open() and close() to use.
        baseDbHelper = new MarkDBHelper(context, dbName);
    }

    /**
     * 向回收站中插入一条数据
     *
     * @param dbdataInfo
     * @return long 结果
     */
    public long addData(DbDataInfo dbdataInfo) {
        long resutlt = 0;
        // A record whose dataId is null or empty is refused before the database is opened, and the
        // method returns 0 with only a log line.
        if ((dbdataInfo.dataId != null) && !dbdataInfo.dataId.equals("")) {
            super.open();
            CommLog.d("TempDataDao  addData......");
            ContentValues values = new ContentValues();
            values.put("data_id", dbdataInfo.dataId);
            values.put("data_title", dbdataInfo.dataTitle);
            values.put("data_content", dbdataInfo.describe);
            values.put("create_time", dbdataInfo.createTime);
            values.put("edit_time", dbdataInfo.editTime);
            values.put("data_tag", dbdataInfo.tags);
            values.put("mail_path", dbdataInfo.mailPath);
            values.put("share_url", dbdataInfo.shareUrl);
            values.put("data_category", dbdataInfo.dataCategory);
            values.put("next_time", dbdataInfo.nextTime);
            values.put("sub_meta_data", dbdataInfo.extMetaData);
            values.put("full_content", dbdataInfo.textContent);
            values.put("shareType", dbdataInfo.shareType);
            values.put("dataFrom", dbdataInfo.dataFrom);
            values.put("dataTo", dbdataInfo.dataTo);
            CommLog.d("addData:" + values.toString());
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, so a
            // caller sees 0 for a refused record and -1 for a failed insert.
            resutlt = (int) database.insert(MarkDBHelper.TB_TRASH_DATA, null, values);
            super.close();
        } else {
            CommLog.d("data add data dataid is null");
        }
        return resutlt;
    }

    /**
     * replace Data
     */
    public long replaceData(DbDataInfo dbdataInfo) {
        long resutlt = 0;
        // Same guard as addData: without a dataId nothing is written and 0 is returned.
        if ((dbdataInfo.dataId != null) && !dbdataInfo.dataId.equals("")) {
            super.open();
            CommLog.d("DataDAO  addData......");
            ContentValues values = new ContentValues();
            values.put("data_id", dbdataInfo.dataId);
            values.put("data_title", dbdataInfo.dataTitle);
            values.put("data_content", dbdataInfo.describe);
            values.put("create_time", dbdataInfo.createTime);
            values.put("edit_time", dbdataInfo.editTime);
            values.put("data_tag", dbdataInfo.tags);
            values.put("mail_path", dbdataInfo.mailPath);
            values.put("share_url", dbdataInfo.shareUrl);
            values.put("data_category", dbdataInfo.dataCategory);
            values.put("next_time", dbdataInfo.nextTime);
            values.put("sub_meta_data", dbdataInfo.extMetaData);
            values.put("full_content", dbdataInfo.textContent);
            values.put("shareType", dbdataInfo.shareType);
            values.put("dataFrom", dbdataInfo.dataFrom);
            values.put("dataTo", dbdataInfo.dataTo);
            CommLog.d("addData:" + values.toString());
            // SQLiteDatabase.replace is insert-or-replace: if the new values clash with an
            // existing row on a unique or primary key, that row is removed and the new one is
            // inserted; with no clash it acts as a plain insert. The result is the row id, or -1
            // on failure.
            resutlt = (int) database.replace(MarkDBHelper.TB_TRASH_DATA, null, values);
            super.close();
        } else {
            CommLog.d("data add data dataid is null");
        }
        return resutlt;
    }

    /**
     * 按照时间降序查询所有Data
     *
     * @return ArrayList<DbDataInfo>
     */
    public ArrayList<DbDataInfo> findDataByAll() {
        DbDataInfo dbdataInfo;
        ArrayList<DbDataInfo> listNotes = new ArrayList<DbDataInfo>();
        super.open();
        // A null column list selects every column; rows come back newest create_time first.
        cursor = database.query(MarkDBHelper.TB_TRASH_DATA, null, null,
                null, null, null, "create_time desc", null);
        while (cursor.moveToNext()) {
            dbdataInfo = new DbDataInfo();
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from
            // the table, so a renamed column fails here rather than yielding silent nulls.
            dbdataInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            dbdataInfo.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
            dbdataInfo.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
            dbdataInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            dbdataInfo.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
            dbdataInfo.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
            dbdataInfo.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
            dbdataInfo.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
            dbdataInfo.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
            dbdataInfo.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
            dbdataInfo.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
            dbdataInfo.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
            dbdataInfo.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
            dbdataInfo.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
            dbdataInfo.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
            listNotes.add(dbdataInfo);
        }
        super.close();
        // The list is empty, not null, when the trash holds no rows.
        CommLog.d("list size "+listNotes.size());
        return listNotes;
    }

    /**
     * 按分类查询Data，指定分类时按照时间降序
     *
     * @return ArrayList<DbDataInfo>
     */
    public ArrayList<DbDataInfo> findDataByAll(String category) {
        DbDataInfo dbdataInfo;
        ArrayList<DbDataInfo> listNotes = new ArrayList<DbDataInfo>();
        super.open();
        String whereText = null;
        String[] whereArgs = null;
        String orderBy = null;
        // Filter and ordering are set together, so a null category returns every row with no ORDER
        // BY, in whatever order SQLite yields, while a non-null one returns only that category's
        // rows, newest create_time first.
        if (category != null) {
            whereText = "data_category = ?";
            whereArgs = new String[]{category};
            orderBy = "create_time desc";
        }
        cursor = database.query(MarkDBHelper.TB_TRASH_DATA, null, whereText,
                whereArgs, null, null, orderBy, null);
        // Each row is mapped to a fresh DbDataInfo exactly as in the no-argument findDataByAll,
        // including describe from data_content and textContent from full_content.
        while (cursor.moveToNext()) {
            dbdataInfo = new DbDataInfo();
            dbdataInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            dbdataInfo.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
            dbdataInfo.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
            dbdataInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            dbdataInfo.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
            dbdataInfo.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
            dbdataInfo.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
            dbdataInfo.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
            dbdataInfo.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
            dbdataInfo.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
            dbdataInfo.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
            dbdataInfo.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
            dbdataInfo.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
            dbdataInfo.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
            dbdataInfo.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
            listNotes.add(dbdataInfo);
        }
        super.close();
        CommLog.d("list size "+listNotes.size());
        return listNotes;
    }

    /**
     * 根据dataid 删除数据
     *
     * @param dataid
     */
    public void deleteData(String dataid) {
        super.open();
        // Deletes every row whose data_id equals the argument; an id with no row changes nothing.
        database.delete(MarkDBHelper.TB_TRASH_DATA, "data_id = ? ", new String[]{dataid});
        super.close();
    }

    public void deleteAllData() {
        super.open();
        // A null where clause makes delete clear the whole trash table.
        database.delete(MarkDBHelper.TB_TRASH_DATA, null, null);
        super.close();
    }

    /**
     * 根据dataId查询指定数据的内容
     *
     * @param dataId
     */
    public DbDataInfo findDataById(String dataId) {
        DbDataInfo dbdataInfo = null;
        // A null id returns null without opening the database.
        if (dataId != null) {
            super.open();
            cursor = database.query(MarkDBHelper.TB_TRASH_DATA, null, "data_id = ?",
                    new String[]{dataId}, null, null, null, null);
            // On a fresh cursor moveToNext moves to the first row; only that row is read, and with
            // no ORDER BY the row chosen among several with the same data_id is not fixed. If
            // nothing matches, the method returns null.
            if (cursor.moveToNext()) {
                dbdataInfo = new DbDataInfo();
                dbdataInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
                dbdataInfo.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
                dbdataInfo.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
                dbdataInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
                dbdataInfo.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
                dbdataInfo.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
                dbdataInfo.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
                dbdataInfo.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
                dbdataInfo.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
                dbdataInfo.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
                dbdataInfo.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
                dbdataInfo.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
                dbdataInfo.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
                dbdataInfo.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
                dbdataInfo.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
            }
            // close() is called only in the non-null branch, matching the open() above, so the two
            // calls stay paired.
            super.close();
        }
        return dbdataInfo;
    }
}
