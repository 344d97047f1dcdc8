/*
 * Maps rows of the MarkDBHelper.TB_DATA table to and from DbDataInfo objects in an Android SQLite
 * database named by the caller. It covers inserts, replaces, updates, deletes, counts, and
 * filtered, ordered and paged lookups. Every database call sits between the inherited open() and
 * close(), and query results pass through the inherited cursor field, which each query overwrites.
 * Many reads drop rows with isDeleted=1 and, when withSecret is false, rows whose notebookId names
 * a TB_NOTEBOOK row with a non-empty, non-zero seckey. Full rows become objects through
 * initDbDataInfoFromCursor, while narrower queries read their few columns inline.
 */
package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.DbDataInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 与数据库交互过程中的数据添加、删除、查询操作
 */
public class DataDAO extends BaseDao {
    /**
     * Stores a MarkDBHelper for dbName in the inherited baseDbHelper field before any other method
     * of this object can run.
     */
    public DataDAO(Context context, String dbName) {
        CommLog.d("DataDAO......");
        baseDbHelper = new MarkDBHelper(context, dbName);
    }

    /**
     * 添加条目内容
     *
     * @param dbdataInfo 添加内容
     * @return 添加结果
     */
    public long addData(DbDataInfo dbdataInfo) {
        // Returns 0 without touching the database when dataId is null or empty; otherwise result
        // holds what SQLiteDatabase.insert reports, the new row ID or -1 if the insert failed.
        long result = 0;
        if (dbdataInfo.dataId != null && !dbdataInfo.dataId.equals("")) {
            super.open();
            CommLog.d("DataDAO  addData......");
            // isDeleted and isTop are not put, so a new row gets whatever the table declares for
            // those two columns.
            ContentValues initialValues = new ContentValues();
            initialValues.put("data_id", dbdataInfo.dataId);
            initialValues.put("data_title", dbdataInfo.dataTitle);
            initialValues.put("data_content", dbdataInfo.describe);
            initialValues.put("create_time", dbdataInfo.createTime);
            initialValues.put("edit_time", dbdataInfo.editTime);
            initialValues.put("data_tag", dbdataInfo.tags);
            initialValues.put("mail_path", dbdataInfo.mailPath);
            initialValues.put("share_url", dbdataInfo.shareUrl);
            initialValues.put("data_category", dbdataInfo.dataCategory);
            initialValues.put("next_time", dbdataInfo.nextTime);
            initialValues.put("sub_meta_data", dbdataInfo.extMetaData);
            initialValues.put("full_content", dbdataInfo.textContent);
            initialValues.put("shareType", dbdataInfo.shareType);
            initialValues.put("dataFrom", dbdataInfo.dataFrom);
            initialValues.put("dataTo", dbdataInfo.dataTo);
            initialValues.put("notebookId", dbdataInfo.notebookId);
            CommLog.d("addData:" + initialValues.toString());
            result = (int) database.insert(MarkDBHelper.TB_DATA, null, initialValues);
            super.close();
        } else {
            CommLog.d("data add data dataid is null");
        }
        return result;
    }

    /**
     * Uses the same dataId guard and return convention as addData, but writes through
     * SQLiteDatabase.replace, which deletes any existing row that a uniqueness constraint
     * conflicts with and then inserts; without such a conflict it simply adds a row. Unlike
     * addData it also writes isDeleted and isTop, so the stored row takes the caller's values for
     * both.
     */
    public long replaceData(DbDataInfo dbdataInfo) {
        long result = 0;
        if (dbdataInfo.dataId != null && !dbdataInfo.dataId.equals("")) {
            super.open();
            CommLog.d("DataDAO  addData......");
            ContentValues initialValues = new ContentValues();
            initialValues.put("data_id", dbdataInfo.dataId);
            initialValues.put("data_title", dbdataInfo.dataTitle);
            initialValues.put("data_content", dbdataInfo.describe);
            initialValues.put("create_time", dbdataInfo.createTime);
            initialValues.put("edit_time", dbdataInfo.editTime);
            initialValues.put("data_tag", dbdataInfo.tags);
            initialValues.put("mail_path", dbdataInfo.mailPath);
            initialValues.put("share_url", dbdataInfo.shareUrl);
            initialValues.put("data_category", dbdataInfo.dataCategory);
            initialValues.put("next_time", dbdataInfo.nextTime);
            initialValues.put("sub_meta_data", dbdataInfo.extMetaData);
            initialValues.put("full_content", dbdataInfo.textContent);
            initialValues.put("isDeleted", dbdataInfo.isDeleted);
            initialValues.put("isTop", dbdataInfo.isTop);
            initialValues.put("shareType", dbdataInfo.shareType);
            initialValues.put("dataFrom", dbdataInfo.dataFrom);
            initialValues.put("dataTo", dbdataInfo.dataTo);
            initialValues.put("notebookId", dbdataInfo.notebookId);
            CommLog.d("addData:" + initialValues.toString());
            result = (int) database.replace(MarkDBHelper.TB_DATA, null, initialValues);
            super.close();
        } else {
            CommLog.d("data add data dataid is null");
        }
        return result;
    }

    /**
     * Inserts every entry under a single open/close pair rather than reopening for each row. A
     * null list throws on size() before the database is opened, and an empty list opens and closes
     * without writing. There is no dataId check, insert results are discarded, and isTop is not
     * written.
     */
    public void addBatchData(ArrayList<DbDataInfo> infosList) {
        DbDataInfo dbdataInfo;
        int infosSize = infosList.size();
        super.open();
        for (int i = 0; i < infosSize; i++) {
            dbdataInfo = infosList.get(i);
            ContentValues initialValues = new ContentValues();
            initialValues.put("data_id", dbdataInfo.dataId);
            initialValues.put("data_title", dbdataInfo.dataTitle);
            initialValues.put("data_content", dbdataInfo.describe);
            initialValues.put("create_time", dbdataInfo.createTime);
            initialValues.put("edit_time", dbdataInfo.editTime);
            initialValues.put("data_tag", dbdataInfo.tags);
            initialValues.put("mail_path", dbdataInfo.mailPath);
            initialValues.put("share_url", dbdataInfo.shareUrl);
            initialValues.put("data_category", dbdataInfo.dataCategory);
            initialValues.put("next_time", dbdataInfo.nextTime);
            initialValues.put("sub_meta_data", dbdataInfo.extMetaData);
            initialValues.put("full_content", dbdataInfo.textContent);
            initialValues.put("shareType", dbdataInfo.shareType);
            initialValues.put("isDeleted", dbdataInfo.isDeleted);
            initialValues.put("dataFrom", dbdataInfo.dataFrom);
            initialValues.put("dataTo", dbdataInfo.dataTo);
            initialValues.put("notebookId", dbdataInfo.notebookId);
            CommLog.d("addData:addBatchData " + i + " " + initialValues.toString());
            database.insert(MarkDBHelper.TB_DATA, null, initialValues);
        }
        super.close();
    }

    /**
     * Sets notebookId on all listed entries in one UPDATE; a null or empty list returns without
     * opening the database.
     */
    public void moveDataToNotebook(ArrayList<String> dataids, String notebookid) {
        if (dataids != null && !dataids.isEmpty()) {
            super.open();
            ContentValues initialValues = new ContentValues();
            initialValues.put("notebookId", notebookid);
            String whereClause = "";
            // The ids are spliced into an IN (...) clause rather than bound, so the text from
            // CommUtils.listToString has to be valid SQL inside the parentheses.
            if (CommUtils.listToString(dataids) != null) {
                whereClause = " data_id in (" + CommUtils.listToString(dataids) + ")";
            }
            this.database.update(MarkDBHelper.TB_DATA, initialValues, whereClause, null);
            super.close();
        }
    }

    /**
     * 删除某条条目内容
     *
     * @param dataid 删除内容
     */
    public void deleteData(String dataid) {
        // dataid is bound as a ? argument, so it is matched exactly and never read as SQL; the row
        // is removed outright rather than flagged through isDeleted.
        super.open();
        this.database.delete(MarkDBHelper.TB_DATA, "data_id = ? ", new String[]{dataid});
        super.close();
    }

    /**
     * 删除所有条目内容
     */
    public void deleteAllData() {
        // A null where clause and null arguments remove every row of the data table, including
        // rows already flagged isDeleted.
        super.open();
        this.database.delete(MarkDBHelper.TB_DATA, null, null);
        super.close();
    }

    /**
     * Returns every row, including those with isDeleted=1, newest create_time first. Columns are
     * copied inline instead of through initDbDataInfoFromCursor, so isTop is never read and stays
     * as a new DbDataInfo sets it.
     */
    public ArrayList<DbDataInfo> findDataByAll() {
        ArrayList<DbDataInfo> listNotes = new ArrayList<DbDataInfo>();
        super.open();
        String order = "create_time desc";
        cursor = this.database.query(MarkDBHelper.TB_DATA, null, null, null, null,
                null, order, null);
        while (cursor.moveToNext()) {
            DbDataInfo dbdataInfo = new DbDataInfo();
            dbdataInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            dbdataInfo.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
            dbdataInfo.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
            dbdataInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            dbdataInfo.editTime = cursor.getLong(cursor
                    .getColumnIndexOrThrow("edit_time"));
            dbdataInfo.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
            dbdataInfo.mailPath = cursor.getString(cursor
                    .getColumnIndexOrThrow("mail_path"));
            dbdataInfo.shareUrl = cursor.getString(cursor
                    .getColumnIndexOrThrow("share_url"));
            dbdataInfo.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
            dbdataInfo.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
            dbdataInfo.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
            dbdataInfo.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
            dbdataInfo.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
            dbdataInfo.isDeleted = cursor.getInt(cursor.getColumnIndexOrThrow("isDeleted"));
            dbdataInfo.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
            dbdataInfo.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
            dbdataInfo.notebookId = cursor.getString(cursor.getColumnIndexOrThrow("notebookId"));
            listNotes.add(dbdataInfo);
        }
        super.close();
        CommLog.d("list size " + listNotes.size());
        return listNotes;
    }

    /**
     * Returns lightweight entries: only data_id, create_time and data_category are read, and the
     * other fields stay as a new DbDataInfo sets them. withSecret is unboxed by the ! test, so
     * passing null throws NullPointerException.
     */
    public ArrayList<DbDataInfo> findTimeAndCountForCalendar(Boolean withSecret, List<String> list, long minCreatetime, long maxCreatetime) {
        DbDataInfo dbdataInfo;
        ArrayList<DbDataInfo> listNotes = new ArrayList<DbDataInfo>();
        super.open();
        String selection = "isDeleted!=1";
        if (!withSecret) {
            // Drops rows whose notebookId equals the data_id of a notebook row whose seckey is
            // neither the empty string nor 0.
            selection += " and notebookId not in (select data_id from " + MarkDBHelper.TB_NOTEBOOK + " where seckey!='' and seckey!=0)";
        }
        if (CommUtils.listToString(list) != null) {
            selection += " and data_category in (" + CommUtils.listToString(list) + ")";
        }
        // A bound of 0 means no limit on that side. For example, minCreatetime=1000 with
        // maxCreatetime=0 adds only create_time>='1000', so every matching entry from 1000 onward
        // is returned. The number is written into the SQL as a quoted literal.
        if (0l != minCreatetime) {
            selection += " and create_time>='" + minCreatetime + "'";
        }
        if (0l != maxCreatetime) {
            selection += " and create_time<='" + maxCreatetime + "'";
        }
        String order = "create_time desc";
        String[] columns = new String[]{"data_id", "create_time", "data_category"};
        // The projection lists just the three columns read below, so initDbDataInfoFromCursor
        // cannot be used on this cursor.
        cursor = this.database.query(MarkDBHelper.TB_DATA, columns, selection, null, null, null, order, null);
        while (cursor.moveToNext()) {
            dbdataInfo = new DbDataInfo();
            dbdataInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            dbdataInfo.createTime = cursor.getLong(cursor
                    .getColumnIndexOrThrow("create_time"));
            dbdataInfo.dataCategory = cursor.getString(cursor
                    .getColumnIndexOrThrow("data_category"));
            listNotes.add(dbdataInfo);
        }
        super.close();
        CommLog.d("list size " + listNotes.size());
        return listNotes;
    }

    /**
     * Returns full rows under the same filters as findTimeAndCountForCalendar, paged, newest
     * create_time first.
     */
    public ArrayList<DbDataInfo> findCategoryDataByTime(Boolean withSecret, List<String> categorys, long minCreatetime, long maxCreatetime, int offset, int limit) {
        ArrayList<DbDataInfo> listNotes = new ArrayList<DbDataInfo>();
        super.open();
        String selection = "isDeleted!=1";
        if (!withSecret) {
            selection += " and notebookId not in (select data_id from " + MarkDBHelper.TB_NOTEBOOK + " where seckey!='' and seckey!=0) ";
        }
        if (CommUtils.listToString(categorys) != null) {
            selection += " and data_category in (" + CommUtils.listToString(categorys) + ")";
        }
        if (0l != minCreatetime) {
            selection += " and create_time>='" + minCreatetime + "'";
        }
        if (0l != maxCreatetime) {
            selection += " and create_time<='" + maxCreatetime + "'";
        }
        String order = "create_time desc";
        String limitStr = "";
        // limitStr uses SQLite's offset,count form: offset 20 and limit 10 give "20,10", the 21st
        // to 30th matching rows. A limit of 0 leaves the string empty, which query treats as no
        // LIMIT, so offset is then ignored and all matches are returned.
        if (limit != 0) {
            limitStr = offset + "," + limit;
        }
        cursor = this.database.query(MarkDBHelper.TB_DATA, null, selection, null, null, null, order, limitStr);
        while (cursor.moveToNext()) {
            // The projection is null (all columns), which initDbDataInfoFromCursor needs because
            // it looks up every column by name.
            DbDataInfo dbdataInfo = initDbDataInfoFromCursor(cursor);
            listNotes.add(dbdataInfo);
        }
        super.close();
        return listNotes;
    }

    /**
     * Shares the secret and category filters and the paging of findCategoryDataByTime, but filters
     * by keyword instead of time and orders by edit_time, most recently edited first.
     */
    public ArrayList<DbDataInfo> findCategoryDataByKeyword(Boolean withSecret, List<String> categorys, String keyword, int offset, int limit) {
        ArrayList<DbDataInfo> listNotes = new ArrayList<DbDataInfo>();
        super.open();
        String selection = "isDeleted!=1";
        String[] selectionArgs = null;
        if (!withSecret) {
            selection += " and notebookId not in (select data_id from " + MarkDBHelper.TB_NOTEBOOK + " where seckey!='' and seckey!=0)";
        }
        if (CommUtils.listToString(categorys) != null) {
            selection += " and data_category in (" + CommUtils.listToString(categorys) + ")";
        }
        // A null keyword adds no text filter. Otherwise the pattern is bound once for each of the
        // three ? marks, so keyword tea becomes %tea% and matches title, full text or tag text
        // containing it. SQLite LIKE ignores ASCII case here, and a % or _ inside the keyword acts
        // as a wildcard because it is not escaped.
        if (keyword != null) {
            selection += " and (data_title like ? or full_content like ? or data_tag like ?)";
            String pattern = "%" + keyword + "%";
            selectionArgs = new String[]{pattern, pattern, pattern};
        }
        String order = "edit_time desc";
        String limitStr = "";
        if (limit != 0) {
            limitStr = offset + "," + limit;
        }
        cursor = this.database.query(MarkDBHelper.TB_DATA, null, selection, selectionArgs, null, null, order, limitStr);
        while (cursor.moveToNext()) {
            DbDataInfo dbdataInfo = initDbDataInfoFromCursor(cursor);
            listNotes.add(dbdataInfo);
        }
        super.close();
        return listNotes;
    }

    /**
     * Counts non-deleted rows for a category list and an optional keyword. It applies no
     * secret-notebook filter and matches the keyword against data_title and full_content only, not
     * data_tag, so its count can differ from the size of a findCategoryDataByKeyword result.
     */
    private int getDataCount(List<String> categorys, String keyword) {
        String selection = "isDeleted!=1";
        String[] selectionArgs = null;
        if (CommUtils.listToString(categorys) != null) {
            selection += " and data_category in (" + CommUtils.listToString(categorys) + ")";
        }
        if (keyword != null) { // 关键词查找
            selection += " and (data_title like ? or full_content like ?)";
            String pattern = "%" + keyword + "%";
            selectionArgs = new String[]{pattern, pattern};
        }
        return countBySelected(selection, selectionArgs);
    }

    /**
     * A null notebookid drops the notebook condition, so the result becomes the count of all
     * non-deleted entries.
     */
    public int getDataCountByNotebookid(String notebookid) {
        String selection = "isDeleted!=1";
        String[] selectionArgs = null;
        if (notebookid != null) {
            selection += " and notebookId = ?";
            selectionArgs = new String[]{notebookid};
        }
        return countBySelected(selection, selectionArgs);
    }

    /**
     * Counts non-deleted entries in the given categories with no keyword condition; a category
     * list that CommUtils.listToString turns into null counts all non-deleted entries.
     */
    public int getDataCountByCategory(List<String> categories) {
        return getDataCount(categories, null);
    }

    public void getDataCountByKeyword(String keyword) {

    }

    /**
     * Returns mail_path of the first row with this data_id, or null when no row matches; rows
     * flagged isDeleted are not excluded.
     */
    public String findMailPathById(String dataId) {
        super.open();
        String mailPath = null;
        cursor = this.database.query(MarkDBHelper.TB_DATA, null, "data_id = ?", new String[]{dataId}, null, null, null, null);
        if (cursor.moveToNext()) {
            mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
        }
        super.close();
        return mailPath;
    }

    /**
     * Runs a DISTINCT query (the true first argument) on the single notebookid column across all
     * rows, deleted ones included, so each notebook id appears once. Rows with a NULL notebookid
     * collapse into a single null element.
     */
    public ArrayList<String> findAllNotebookId() {
        ArrayList<String> list = new ArrayList<String>();
        super.open();
        String[] columns = {"notebookid"};
        cursor = this.database.query(true, MarkDBHelper.TB_DATA, columns, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String notebookid = cursor.getString(cursor.getColumnIndexOrThrow("notebookid"));
            list.add(notebookid);
        }
        super.close();
        return list;
    }

    /**
     * 根据dataId查询条目信息
     */
    public DbDataInfo findDataById(String dataId) {
        // A null dataId returns null without opening the database. Otherwise the first matching
        // row, deleted or not, is built by initDbDataInfoFromCursor, and null means that no such
        // row exists.
        DbDataInfo dbDataInfo = null;
        if (dataId != null) {
            super.open();
            cursor = this.database.query(MarkDBHelper.TB_DATA, null, "data_id = ?", new String[]{dataId}, null, null, null, null);
            if (cursor.moveToNext()) {
                dbDataInfo = initDbDataInfoFromCursor(cursor);
            }
            super.close();
        }
        return dbDataInfo;
    }

    /**
     * Selects non-deleted rows in three fixed category values whose data_tag is '[]' or ''. A NULL
     * data_tag satisfies neither comparison and is left out. orderBy and limit are passed straight
     * to query, where null means no ordering or no LIMIT.
     */
    public ArrayList<DbDataInfo> findDataWithNoTag(String orderBy, String limit) {
        String selection = "isDeleted!=1 and data_category in ('1001','1003','1009') and (data_tag = '[]' or data_tag = '') ";
        ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
        super.open();
        cursor = this.database.query(MarkDBHelper.TB_DATA, null, selection, null, null, null, orderBy, limit);
        while (cursor.moveToNext()) {
            DbDataInfo dbDataInfo = initDbDataInfoFromCursor(cursor);
            list.add(dbDataInfo);
        }
        super.close();
        return list;
    }

    /**
     * 按tag查数据，返回DbDataInfo列表
     */
    public ArrayList<DbDataInfo> findDataByTagLimit(Boolean withSecret, ArrayList<String> categorys, String tag, String orderBy, String limit) {
        // columns stays null so the query fetches every column for initDbDataInfoFromCursor.
        ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
        super.open();
        String[] columns = null;
        // Matches tags stored as bracketed text that contains the tag in double quotes. For
        // example, tag work gives data_tag like '[%"work"%]', which matches ["home","work"] but
        // not ["workshop"], because a quote has to follow the name. The tag goes through
        // CommUtils.sqlSlash before it is spliced into the literal.
        String selection = "isDeleted!=1"
                + " and data_tag like '[%" + "\"" + CommUtils.sqlSlash(tag) + "\"" + "%]'";
        if (!withSecret) { // 过滤加密笔记本中的内容
            selection += " and notebookId not in (select data_id from " + MarkDBHelper.TB_NOTEBOOK + " where seckey!='' and seckey!=0)";
        }
        // A null list skips the category condition; a non-null list is turned into the text of IN
        // (...) by CommUtils.listToString.
        if (categorys != null) { // 分类查找内容
            selection += " and data_category in (" + CommUtils.listToString(categorys) + ")";
        }

        cursor = this.database.query(MarkDBHelper.TB_DATA, columns, selection, null, null, null, orderBy, limit);
        while (cursor.moveToNext()) {
            DbDataInfo dbDataInfo = initDbDataInfoFromCursor(cursor);
            list.add(dbDataInfo);
        }
        super.close();
        return list;
    }

    /**
     * Returns rows in two fixed category values whose data_tag is not '[]', with no isDeleted
     * filter. An empty-string tag passes the != test, while a NULL tag does not, because comparing
     * NULL yields NULL.
     */
    public ArrayList<DbDataInfo> findDataByNotNullTag() {
        String selection = "(data_category = '1001' or data_category = '1003') and data_tag != '[]'";
        ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
        super.open();
        cursor = this.database.query(MarkDBHelper.TB_DATA, null, selection, null, null, null, null, null);
        while (cursor.moveToNext()) {
            DbDataInfo dbDataInfo = initDbDataInfoFromCursor(cursor);
            list.add(dbDataInfo);
        }
        super.close();
        return list;
    }

    /**
     * Returns the newest row with category value '1000' by create_time. If there is none, or the
     * query throws, the caller gets a fresh DbDataInfo rather than null, and finally still closes
     * the database.
     */
    public DbDataInfo getProfile() {
        DbDataInfo dbDataInfo = new DbDataInfo();
        try {
            super.open();
            String selection = "data_category = '1000'";
            cursor = this.database.query(MarkDBHelper.TB_DATA, null, selection, null, null, null, "create_time desc", null);
            if (cursor.moveToNext()) {
                dbDataInfo = initDbDataInfoFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.close();
        }
        return dbDataInfo;
    }

    /**
     * Lists only rows flagged isDeleted=1, most recently edited first, as full objects.
     */
    public ArrayList<DbDataInfo> findDeletedData() {
        String selection = "isDeleted=1";
        ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
        super.open();
        cursor = this.database.query(MarkDBHelper.TB_DATA, null, selection, null, null, null,
                "edit_time desc", null);
        while (cursor.moveToNext()) {
            DbDataInfo dbDataInfo = initDbDataInfoFromCursor(cursor);
            list.add(dbDataInfo);
        }
        super.close();
        return list;
    }

    /**
     * Returns the data_id of every row whose notebookId is NULL or empty, deleted rows included,
     * optionally restricted to categories. All columns are fetched, but only data_id is read.
     */
    public ArrayList<String> findDataIdWithEmptyNotebook(ArrayList<String> categorys) {
        ArrayList<String> list = new ArrayList<String>();
        String selection = "(notebookId is null or notebookId='')";
        if (CommUtils.listToString(categorys) != null) {
            selection += " and data_category in (" + CommUtils.listToString(categorys) + ")";
        }
        super.open();
        cursor = this.database.query(MarkDBHelper.TB_DATA, null, selection, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            list.add(dataId);
        }
        super.close();
        return list;
    }

    /**
     * Returns ids of non-deleted rows whose notebookid is not the data_id of any notebook row of
     * type ntype; ntype is the single bound ? argument.
     */
    public ArrayList<String> findDataIdWithNotExistNotebook(ArrayList<String> categorys, String ntype) {
        ArrayList<String> list = new ArrayList<String>();
        // Under SQL NOT IN rules, a row with a NULL notebookid is dropped whenever the subquery
        // returns any row, and a NULL data_id in the subquery leaves no row qualifying at all.
        String selection = "isDeleted!=1"
                + " and notebookid not in" + " (select data_id from " + MarkDBHelper.TB_NOTEBOOK
                + " where ntype=?" + ")";
        if (CommUtils.listToString(categorys) != null) {
            selection += " and data_category in (" + CommUtils.listToString(categorys) + ")";
        }
        super.open();
        cursor = this.database.query(MarkDBHelper.TB_DATA, null, selection, new String[]{ntype}, null, null, null, null);
        while (cursor.moveToNext()) {
            String dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            list.add(dataId);
        }
        super.close();
        return list;
    }

    /**
     * Returns the non-deleted entries of one notebook using a reduced projection. mailPath,
     * shareUrl, nextTime, shareType, dataFrom, dataTo and isDeleted are never read and stay as a
     * new DbDataInfo sets them.
     */
    public ArrayList<DbDataInfo> findDataByNotebookId(String notebookid, String orderBy, String limit) {
        ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
        DbDataInfo dbDataInfo;
        String[] columns = new String[]{"data_id", "data_title", "data_content", "full_content", "create_time", "edit_time", "data_tag", "data_category", "sub_meta_data", "notebookid", "isTop"};
        String selection = "isDeleted!=1" + " and notebookId=?";
        // Rows with a higher isTop always sort first, and a non-empty caller orderBy is appended
        // as a secondary key. For example, "edit_time desc" gives "isTop desc ,edit_time desc".
        String order = "isTop desc ";
        if (orderBy != null && !orderBy.isEmpty()) {
            order += "," + orderBy;
        }
        // Any exception is printed and swallowed, so the caller receives the rows read before the
        // failure, possibly none, while finally still closes the database.
        try {
            super.open();
            this.cursor = this.database.query(MarkDBHelper.TB_DATA, columns, selection, new String[]{notebookid}, null, null, order, limit);
            while (cursor.moveToNext()) {
                dbDataInfo = new DbDataInfo();
                dbDataInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
                dbDataInfo.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
                dbDataInfo.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
                dbDataInfo.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
                dbDataInfo.createTime = cursor.getLong(cursor
                        .getColumnIndexOrThrow("create_time"));
                dbDataInfo.editTime = cursor
                        .getLong(cursor.getColumnIndexOrThrow("edit_time"));
                dbDataInfo.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
                dbDataInfo.dataCategory = cursor.getString(cursor
                        .getColumnIndexOrThrow("data_category"));
                dbDataInfo.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
                dbDataInfo.notebookId = cursor.getString(cursor.getColumnIndexOrThrow("notebookId"));
                dbDataInfo.isTop = cursor.getInt(cursor.getColumnIndexOrThrow("isTop"));

                list.add(dbDataInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.close();
        }
        return list;
    }


    /**
     * Collects ids of non-deleted entries, newest first, with every condition optional: a null
     * notebookid, a null tag, a category list turned into null, and a 0 time bound each drop their
     * condition. maxCreatetime comes before minCreatetime in this parameter list, the reverse of
     * findTimeAndCountForCalendar.
     */
    public ArrayList<String> findDataIds(String notebookid, String tag, List<String> categorys, long maxCreatetime, long minCreatetime) {
        ArrayList<String> list = new ArrayList<String>();
        String selection = "isDeleted!=1";
        String[] selectionArgs = null;
        // notebookid is the only bound value, so selectionArgs holds one entry exactly when the
        // single ? is added and stays null otherwise.
        if (notebookid != null) {
            selection += " and notebookId=?";
            selectionArgs = new String[]{notebookid};
        }
        if (tag != null) {
            // Uses the same quoted, bracketed tag pattern as findDataByTagLimit; for example, tag
            // work matches ["home","work"].
            selection += " and data_tag like '[%" + "\"" + CommUtils.sqlSlash(tag) + "\"" + "%]'";
        }
        if (CommUtils.listToString(categorys) != null) {
            selection += " and data_category in (" + CommUtils.listToString(categorys) + ")";
        }
        if (0l != maxCreatetime) {
            selection += " and create_time<='" + maxCreatetime + "'";
        }
        if (0l != minCreatetime) {
            selection += " and create_time>='" + minCreatetime + "'";
        }
        String orderBy = "create_time desc";
        String[] columns = {"data_id"};
        super.open();
        cursor = this.database.query(MarkDBHelper.TB_DATA, columns, selection, selectionArgs, null, null, orderBy, null);
        while (cursor.moveToNext()) {
            String dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            list.add(dataId);
        }
        super.close();
        return list;
    }

    /**
     * 统计满足条件的条目数
     */
    private int countBySelected(String selected) {
        // Passes no bound arguments, so selected must contain no ? placeholders.
        return countBySelected(selected, null);
    }

    /**
     * Counts by running a full query and taking the cursor's row count. When nothing matches,
     * moveToNext fails and count stays 0.
     */
    private int countBySelected(String selected, String[] selectionArgs) {
        int count = 0;
        super.open();
        cursor = this.database.query(MarkDBHelper.TB_DATA, null, selected, selectionArgs, null, null, null, null);
        if (cursor.moveToNext()) {
            count = cursor.getCount();
        }
        super.close();
        return count;
    }

    /**
     * Overwrites every column except data_id and isTop in the row whose data_id matches; null
     * object fields are stored as NULL. Returns 0 whatever number of rows update changed.
     */
    public int updateData(DbDataInfo dbdataInfo) {
        super.open();
        ContentValues args = new ContentValues();
        args.put("data_title", dbdataInfo.dataTitle);
        args.put("data_content", dbdataInfo.describe);
        args.put("create_time", dbdataInfo.createTime);
        args.put("edit_time", dbdataInfo.editTime);
        args.put("data_tag", dbdataInfo.tags);
        args.put("mail_path", dbdataInfo.mailPath);
        args.put("share_url", dbdataInfo.shareUrl);
        args.put("data_category", dbdataInfo.dataCategory);
        args.put("next_time", dbdataInfo.nextTime);
        args.put("sub_meta_data", dbdataInfo.extMetaData);
        args.put("full_content", dbdataInfo.textContent);
        args.put("shareType", dbdataInfo.shareType);
        args.put("isDeleted", dbdataInfo.isDeleted);
        args.put("dataFrom", dbdataInfo.dataFrom);
        args.put("dataTo", dbdataInfo.dataTo);
        args.put("notebookId", dbdataInfo.notebookId);
        CommLog.d("updateData:" + args.toString());
        this.database.update(MarkDBHelper.TB_DATA, args, "data_id = ?",
                new String[]{dbdataInfo.dataId});
        super.close();
        return 0;
    }

    /**
     * Writes only share_url in the row matched by data_id and leaves every other column untouched;
     * like updateData, it returns 0 whatever update reports.
     */
    public int updateShareUrl(BaseDataInfo dbdataInfo) {
        super.open();
        ContentValues args = new ContentValues();
        args.put("share_url", dbdataInfo.shareUrl);
        this.database.update(MarkDBHelper.TB_DATA, args, "data_id = ?",
                new String[]{dbdataInfo.dataId});
        super.close();
        return 0;
    }

    /**
     * Reads all 18 columns of the cursor's current row without moving the cursor, so callers call
     * moveToNext first. The query must include each of these columns, or getColumnIndexOrThrow
     * throws IllegalArgumentException.
     */
    private static DbDataInfo initDbDataInfoFromCursor(Cursor cursor) {
        DbDataInfo dbDataInfo = new DbDataInfo();
        dbDataInfo.dataId = cursor
                .getString(cursor.getColumnIndexOrThrow("data_id"));
        dbDataInfo.dataTitle = cursor
                .getString(cursor.getColumnIndexOrThrow("data_title"));
        dbDataInfo.describe = cursor
                .getString(cursor.getColumnIndexOrThrow("data_content"));
        dbDataInfo.createTime = cursor.getLong(cursor
                .getColumnIndexOrThrow("create_time"));
        dbDataInfo.editTime = cursor
                .getLong(cursor.getColumnIndexOrThrow("edit_time"));
        dbDataInfo.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
        dbDataInfo.mailPath = cursor.getString(cursor
                .getColumnIndexOrThrow("mail_path"));
        dbDataInfo.shareUrl = cursor.getString(cursor
                .getColumnIndexOrThrow("share_url"));
        dbDataInfo.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
        dbDataInfo.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
        dbDataInfo.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
        dbDataInfo.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
        dbDataInfo.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
        dbDataInfo.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
        dbDataInfo.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
        dbDataInfo.isDeleted = cursor.getInt(cursor.getColumnIndexOrThrow("isDeleted"));
        dbDataInfo.isTop = cursor.getInt(cursor.getColumnIndexOrThrow("isTop"));
        dbDataInfo.notebookId = cursor.getString(cursor
                .getColumnIndexOrThrow("notebookId"));
        return dbDataInfo;
    }
}
