/*
 * Stores and reads note records in the TB_MARK_DATA table through SQLite. Each public method calls
 * BaseDao's open() before it touches the inherited database field, and calls close() afterwards,
 * so no connection is held between calls. Both queries reuse the inherited cursor field. Writes
 * flatten a MarkDataInfo into ContentValues and turn the two friend lists into JSON text. Reads
 * rebuild a MarkDataInfo from a row through initDbDataInfoFromCursor, which parses that JSON back.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.MarkDataInfo;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 便签表操作
 * */

public class MarkDao extends BaseDao {

    /**
     * The inherited baseDbHelper is set here for the given uid, before any open() call can run, so
     * each DAO instance works against the helper built for one uid.
     */
    public MarkDao(Context context, String uid) {
        CommLog.d("DataDAO......");
        baseDbHelper = new MarkDBHelper(context, uid);
    }

    /**
     * insert one mark record to database
     * 保存便签到本地
     */
    public long addData(MarkDataInfo noteInfo){
        // Stays 0 when the record is skipped for a null or empty dataId, so in that case callers
        // get 0 rather than a row id.
        int ret = 0;
        if (noteInfo.dataId == null || noteInfo.dataId.equals("")) {
            CommLog.d("data add data dataid is null");
        } else {
            // open() must come before the database field is used; the matching close() runs only
            // on this branch, after the insert.
            super.open();
            CommLog.d("DataDAO  addData......");
            ContentValues values = new ContentValues();
            values.put("data_id", noteInfo.dataId);
            values.put("data_title", noteInfo.dataTitle);
            // Field and column names cross here: dataDescribe goes to data_content while
            // dataContent goes to full_content, and initDbDataInfoFromCursor reads them back the
            // same way.
            values.put("data_content", noteInfo.dataDescribe);
            values.put("data_category", noteInfo.dataCategory);
            values.put("full_content", noteInfo.dataContent);
            values.put("create_time", noteInfo.createTime);
            values.put("edit_time", noteInfo.editTime);
            values.put("contentId", noteInfo.contentId);
            values.put("originId", noteInfo.originalId);
            values.put("sub_meta_data", noteInfo.getExtMetaData());

            // A null or empty list leaves the dataFrom column out of the insert; a list of two
            // entries is written as one JSON array string.
            if (noteInfo.fromFriendList != null && !noteInfo.fromFriendList.isEmpty()) {
                Gson gson = new Gson();
                String dataFrom = gson.toJson(noteInfo.fromFriendList, ArrayList.class);

                values.put("dataFrom", dataFrom);
            }

            if (noteInfo.toFriendList != null && !noteInfo.toFriendList.isEmpty()) {
                Gson gson = new Gson();
                String dataFrom = gson.toJson(noteInfo.toFriendList, ArrayList.class);

                values.put("dataTo", dataFrom);
            }

            CommLog.d("addData:" + values.toString());

            // SQLiteDatabase.insert returns the new row id, or -1 on failure, and the long is
            // narrowed to int here.
            ret = (int) database.insert(MarkDBHelper.TB_MARK_DATA, null, values);

            super.close();
        }
        return ret;
    }

    /**
     * insert one mark record to database
     * 保存便签到本地，替换原有内容
     */
    public void replaceData(MarkDataInfo noteInfo){
        // Same blank-id guard as addData, but nothing is returned, so a skipped call shows only in
        // the log.
        if (noteInfo.dataId == null || noteInfo.dataId.equals("")) {
            CommLog.d("data add data dataid is null");
        } else {
            super.open();
            CommLog.d("DataDAO  addData......");
            ContentValues values = new ContentValues();

            values.put("data_id", noteInfo.dataId);
            values.put("data_title", noteInfo.dataTitle);
            values.put("data_content", noteInfo.dataDescribe);
            values.put("data_category", noteInfo.dataCategory);
            values.put("full_content", noteInfo.dataContent);
            values.put("create_time", noteInfo.createTime);
            values.put("edit_time", noteInfo.editTime);
            values.put("contentId", noteInfo.contentId);
            values.put("originId", noteInfo.originalId);
            values.put("sub_meta_data", noteInfo.getExtMetaData());

            if (noteInfo.fromFriendList != null && !noteInfo.fromFriendList.isEmpty()) {
                Gson gson = new Gson();
                String dataFrom = gson.toJson(noteInfo.fromFriendList, ArrayList.class);

                values.put("dataFrom", dataFrom);
            }

            if (noteInfo.toFriendList != null && !noteInfo.toFriendList.isEmpty()) {
                Gson gson = new Gson();
                String dataFrom = gson.toJson(noteInfo.toFriendList, ArrayList.class);

                values.put("dataTo", dataFrom);
            }

            CommLog.d("addData:" + values.toString());

            // replace() runs INSERT OR REPLACE. A row that clashes with this one on a unique or
            // primary key constraint is deleted and this row is written in its place; with no
            // clash it acts like an insert.
            database.replace(MarkDBHelper.TB_MARK_DATA, null, values);

            super.close();
        }
    }

    /**
     * delete mark data
     */
    public void deleteData(String noteId) {
        super.open();
        // Removes every row whose data_id equals noteId; when nothing matches, nothing is deleted.
        database.delete(MarkDBHelper.TB_MARK_DATA,
                "data_id" + " = ? ", new String[]{noteId});
        super.close();
    }

    /**
     * find all mark data whose content id matches the given id
     */
    public ArrayList<MarkDataInfo> findDataByDataId(String dataId){
        ArrayList<MarkDataInfo> listNotes = new ArrayList<>();
        super.open();
        // Newest first: rows are sorted by create_time in descending order.
        final String orderBy = "create_time" + " desc";
        // Matches on the contentId column, not data_id, so one call can return several notes that
        // share that id.
        String where = "contentId" + " = ?";
        // a null id is matched as the text "null"
        cursor = database.query(MarkDBHelper.TB_MARK_DATA,
                null, where, new String[]{String.valueOf(dataId)}, null, null,
                orderBy, null);

        // When nothing matches, the loop never runs and an empty list is returned rather than
        // null.
        while (cursor.moveToNext()) {
            MarkDataInfo info = initDbDataInfoFromCursor(cursor);
            listNotes.add(info);
        }
        super.close();
        CommLog.d("list size " + listNotes.size());
        return listNotes;
    }

    /**
     * Returns the first row whose originId equals dataId, or null when dataId is null or nothing
     * matches. No ORDER BY is given, so with several matches the row returned is whichever one
     * SQLite yields first.
     */
    public MarkDataInfo findDataByMid(String dataId) {
        MarkDataInfo dataInfo = null;
        if (dataId != null) {
            super.open();

            String where = "originId" + " = ?";
            cursor = database.query(MarkDBHelper.TB_MARK_DATA,
                    null, where, new String[]{dataId}, null, null,
                    null, null);

            if (cursor.moveToNext()) {
                MarkDataInfo info = initDbDataInfoFromCursor(cursor);
                dataInfo = info;
            }
            super.close();
        }
        return dataInfo;
    }

    /**
     * Rebuilds a MarkDataInfo from the cursor's current row; getColumnIndexOrThrow throws
     * IllegalArgumentException if a named column is absent. The friend lists are parsed only when
     * their JSON text is non-empty. Because the target type is a raw ArrayList, Gson returns its
     * default element types, such as maps, strings and doubles, rather than the original element
     * class.
     */
    private static MarkDataInfo initDbDataInfoFromCursor(Cursor cursor) {
        MarkDataInfo info = new MarkDataInfo();
        info.dataId = cursor.getString(cursor.getColumnIndexOrThrow(
                "data_id"));
        info.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow(
                "data_title"));
        info.dataDescribe = cursor.getString(cursor.getColumnIndexOrThrow(
                "data_content"));
        info.dataContent = cursor.getString(cursor.getColumnIndexOrThrow(
                "full_content"));
        info.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow(
                "data_category"));
        info.originalId = cursor.getString(cursor.getColumnIndexOrThrow(
                "originId"));
        info.contentId = cursor.getString(cursor.getColumnIndexOrThrow(
                "contentId"));
        info.createTime = cursor.getLong(cursor.getColumnIndexOrThrow(
                "create_time"));
        info.editTime = cursor.getLong(cursor.getColumnIndexOrThrow(
                "edit_time"));
        info.setExtMetaData(cursor.getString(cursor.getColumnIndexOrThrow(
                "sub_meta_data")));
        String dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
        if (!dataFrom.isEmpty()) {
            info.fromFriendList = new Gson().fromJson(dataFrom, ArrayList.class);
        }
        String dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
        if (!dataTo.isEmpty()) {
            info.toFriendList = new Gson().fromJson(dataTo, ArrayList.class);
        }
        return info;

    }

}
