/*
 * Maps DbDataInfo objects to and from rows of the SQLite table MarkDBHelper.TB_DATA, using the
 * column-name constants below as both ContentValues keys and query text. Every method that touches
 * the table calls super.open() before its work and super.close() after it. In between it uses the
 * inherited database and cursor fields, and each call reassigns cursor. Reads either copy a whole
 * row through initDbDataInfoFromCursor or use inline copies of the same mapping that leave out
 * some columns. Many queries filter on data_category codes compared as text, such as '1000',
 * '1001' and '1003'.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;

import java.util.ArrayList;

public class DataDao extends BaseDao{
    /**
     * Exact column names of TB_DATA; every insert, update and where clause below is built from
     * these, so each one must match the table's column or getColumnIndexOrThrow and the writes
     * will fail.
     */
    private static final String KEY_DATA_ID = "data_id";			
	private static final String KEY_DATA_TITLE = "data_title";			
	private static final String KEY_DATA_CONTENT = "data_content";		
	private static final String KEY_DATA_TAG = "data_tag";				
	private static final String KEY_CREATE_TIME = "create_time";		
	private static final String KEY_EDIT_TIME = "edit_time";			
	private static final String KEY_MAIL_PATH = "mail_path";			
	/**
	 * Stored in column share_url and carried in DbDataInfo.shareUrl; updateShareUrl is the only
	 * method that writes this column alone.
	 */
	private static final String KEY_URL = "share_url";					
	/**
	 * Holds category codes as text; queries compare it against quoted literals like '1001' or bind
	 * it as a String argument, so a numeric category must be passed as its string form.
	 */
	private static final String KEY_CATEGORY = "data_category";			
	private static final String KEY_NEXT_TIME = "next_time";
	private static final String KEY_SUB_META_DATA = "sub_meta_data";
	private static final String KEY_FULL_CONTENT = "full_content"; 	
	private static final String KEY_SHARE_TYPE   ="shareType";
	private static final String KEY_DATA_FROM ="dataFrom";
	private static final String KEY_DATA_TO = "dataTo";
	private static final String KEY_NOTEBOOK_ID = "notebookId";
	/**
	 * The only column read with getInt; findDataByAll(String) drops rows where it equals 1, while
	 * most other queries ignore it.
	 */
	private static final String KEY_IS_DELETED = "isDeleted";

    /**
     * Builds the helper for the named database and keeps it in the inherited baseDbHelper; nothing
     * is opened here, because each method opens and closes the database on its own.
     */
    public DataDao(Context context, String dbName) {
        CommLog.d("DataDAO......");
    	baseDbHelper = new MarkDBHelper(context, dbName);
    }
    /**
     * Inserts one row holding all 17 columns from the given object and returns the result of
     * SQLiteDatabase.insert, which is -1 when the insert fails; an object whose dataId is null or
     * empty is rejected with 0.
     */
    @SuppressWarnings("deprecation")
    public long addData(DbDataInfo DbDataInfo){
    	long index = 0;
    	// Guard runs before super.open(), so the early return needs no matching close.
    	if(DbDataInfo.dataId == null || DbDataInfo.dataId.equals("")) {
    		CommLog.d("data add data dataid is null");
    		return index;
    	}
    	super.open();
    	CommLog.d("DataDAO  addData......");
        final ContentValues newData = new ContentValues();
        newData.put(KEY_DATA_ID, DbDataInfo.dataId);
        newData.put(KEY_DATA_TITLE, DbDataInfo.dataTitle);
        newData.put(KEY_DATA_CONTENT, DbDataInfo.describe);
        newData.put(KEY_CREATE_TIME, DbDataInfo.createTime);
        newData.put(KEY_EDIT_TIME, DbDataInfo.editTime);
        newData.put(KEY_DATA_TAG, DbDataInfo.tags);
        newData.put(KEY_MAIL_PATH, DbDataInfo.mailPath);
        newData.put(KEY_URL, DbDataInfo.shareUrl);
        newData.put(KEY_CATEGORY, DbDataInfo.dataCategory);
        newData.put(KEY_NEXT_TIME, DbDataInfo.nextTime);
        newData.put(KEY_SUB_META_DATA, DbDataInfo.extMetaData);
        newData.put(KEY_FULL_CONTENT, DbDataInfo.textContent);
        newData.put(KEY_SHARE_TYPE, DbDataInfo.shareType);
        newData.put(KEY_IS_DELETED, DbDataInfo.isDeleted);
        newData.put(KEY_DATA_FROM, DbDataInfo.dataFrom);
        newData.put(KEY_DATA_TO, DbDataInfo.dataTo);
        newData.put(KEY_NOTEBOOK_ID, DbDataInfo.notebookId);
        CommLog.d("addData:" + newData.toString());
        // Plain insert: whether a second row with the same data_id is refused or added depends on
        // the table's constraints in MarkDBHelper.
        index = (int) database.insert(MarkDBHelper.TB_DATA, null, newData);
        super.close();
        return index;
    }

    /**
     * Same 17 columns and same null or empty dataId guard as addData, but uses
     * SQLiteDatabase.replace (INSERT OR REPLACE), so a row that clashes with a unique or primary
     * key is removed and this one written in its place; returns the new row id or -1.
     */
    public long replaceData(DbDataInfo DbDataInfo){
    	long index = 0;
    	if(DbDataInfo.dataId == null || DbDataInfo.dataId.equals("")) {
    		CommLog.d("data add data dataid is null");
    		return index;
    	}
    	super.open();
        final ContentValues newData = new ContentValues();
        newData.put(KEY_DATA_ID, DbDataInfo.dataId);
        newData.put(KEY_DATA_TITLE, DbDataInfo.dataTitle);
        newData.put(KEY_DATA_CONTENT, DbDataInfo.describe);
        newData.put(KEY_CREATE_TIME, DbDataInfo.createTime);
        newData.put(KEY_EDIT_TIME, DbDataInfo.editTime);
        newData.put(KEY_DATA_TAG, DbDataInfo.tags);
        newData.put(KEY_MAIL_PATH, DbDataInfo.mailPath);
        newData.put(KEY_URL, DbDataInfo.shareUrl);
        newData.put(KEY_CATEGORY, DbDataInfo.dataCategory);
        newData.put(KEY_NEXT_TIME, DbDataInfo.nextTime);
        newData.put(KEY_SUB_META_DATA, DbDataInfo.extMetaData);
        newData.put(KEY_FULL_CONTENT, DbDataInfo.textContent);
        newData.put(KEY_IS_DELETED, DbDataInfo.isDeleted);
        newData.put(KEY_SHARE_TYPE, DbDataInfo.shareType);
        newData.put(KEY_DATA_FROM, DbDataInfo.dataFrom);
        newData.put(KEY_DATA_TO, DbDataInfo.dataTo);
        newData.put(KEY_NOTEBOOK_ID, DbDataInfo.notebookId);
        CommLog.d("replaceData:" + newData.toString());
        // Every column is supplied, so a replaced row loses no field to a default; any field left
        // null in the object is stored as NULL.
        index = (int) database.replace(MarkDBHelper.TB_DATA, null, newData);
        super.close();
        return index;
    }
    /**
     * Inserts each list element as its own row with the same 17-column mapping as addData, under
     * one open/close pair. There is no dataId check here, and each insert stands alone: insert
     * returns -1 for a failing row and the loop moves on to the next.
     */
    @SuppressWarnings("deprecation")
    public void addBatchData(ArrayList<DbDataInfo> listData){
    	DbDataInfo data;
    	// size() is read before super.open(), so a null list throws before the database is opened,
    	// while an empty list opens and closes it with no inserts.
    	int size = listData.size();
    	super.open();
    	for(int i=0;i<size;i++) {
    		data = listData.get(i);
        	final ContentValues newData = new ContentValues();
	        newData.put(KEY_DATA_ID, data.dataId);
	        newData.put(KEY_DATA_TITLE, data.dataTitle);
	        newData.put(KEY_DATA_CONTENT, data.describe);
	        newData.put(KEY_CREATE_TIME, data.createTime);
	        newData.put(KEY_EDIT_TIME, data.editTime);
	        newData.put(KEY_DATA_TAG, data.tags);
	        newData.put(KEY_MAIL_PATH, data.mailPath);
	        newData.put(KEY_URL, data.shareUrl);
	        newData.put(KEY_CATEGORY, data.dataCategory);
	        newData.put(KEY_NEXT_TIME, data.nextTime);
	        newData.put(KEY_SUB_META_DATA, data.extMetaData);
	        newData.put(KEY_FULL_CONTENT, data.textContent);
	        newData.put(KEY_SHARE_TYPE, data.shareType);
	        newData.put(KEY_IS_DELETED, data.isDeleted);
	        newData.put(KEY_DATA_FROM, data.dataFrom);
	        newData.put(KEY_DATA_TO, data.dataTo);
	        newData.put(KEY_NOTEBOOK_ID, data.notebookId);
	        CommLog.d("addData:addBatchData " + i + " " + newData.toString());
	        database.insert(MarkDBHelper.TB_DATA, null, newData);
    	}
    	super.close();
    }
    /**
     * Overwrites every column except data_id on the rows whose data_id equals the object's dataId.
     * The key itself is not in the values, so it cannot change through this call. If no row
     * matches, nothing is written.
     */
    public int updateData(DbDataInfo DbDataInfo){
    	super.open();
        final ContentValues newData = new ContentValues();
        newData.put(KEY_DATA_TITLE, DbDataInfo.dataTitle);
        newData.put(KEY_DATA_CONTENT, DbDataInfo.describe);
        newData.put(KEY_CREATE_TIME, DbDataInfo.createTime);
        newData.put(KEY_EDIT_TIME, DbDataInfo.editTime);
        newData.put(KEY_DATA_TAG, DbDataInfo.tags);
        newData.put(KEY_MAIL_PATH, DbDataInfo.mailPath);
        newData.put(KEY_URL, DbDataInfo.shareUrl);
        newData.put(KEY_CATEGORY, DbDataInfo.dataCategory);
        newData.put(KEY_NEXT_TIME, DbDataInfo.nextTime);
        newData.put(KEY_SUB_META_DATA, DbDataInfo.extMetaData);
        newData.put(KEY_FULL_CONTENT, DbDataInfo.textContent);
        newData.put(KEY_SHARE_TYPE, DbDataInfo.shareType);
        newData.put(KEY_IS_DELETED, DbDataInfo.isDeleted);
        newData.put(KEY_DATA_FROM, DbDataInfo.dataFrom);
        newData.put(KEY_DATA_TO, DbDataInfo.dataTo);
        newData.put(KEY_NOTEBOOK_ID, DbDataInfo.notebookId);
        CommLog.d("updateData:" + newData.toString());
        database.update(MarkDBHelper.TB_DATA, newData, KEY_DATA_ID + " = ?", new String[]{DbDataInfo.dataId});
        super.close();
        return 0;
    }

    /**
     * Writes only share_url on the rows matching dataId, leaving the other columns untouched,
     * unlike updateData which rewrites them all.
     */
    public int updateShareUrl(DbDataInfo DbDataInfo){
    	super.open();
        final ContentValues newData = new ContentValues();
        newData.put(KEY_URL, DbDataInfo.shareUrl);
        database.update(MarkDBHelper.TB_DATA, newData, KEY_DATA_ID + " = ?", new String[]{DbDataInfo.dataId});
        super.close();
        return 0;
    }

    /**
     * Removes every row whose data_id equals the argument, so duplicates sharing one id all go.
     */
    public void deleteData(String dataId) {
    	super.open();
        database.delete(MarkDBHelper.TB_DATA, KEY_DATA_ID + " = ? ", new String[]{dataId});
        super.close();
    }

    /**
     * A null where clause makes SQLiteDatabase.delete remove every row of the table.
     */
    public void deleteAllData() {
    	super.open();
        database.delete(MarkDBHelper.TB_DATA, null, null);
        super.close();
    }

    /**
     * Returns each data_id in the table, deleted-flagged rows included, in no set order, or an
     * empty list for an empty table.
     */
    public ArrayList<String> findDataIdsByAll() {
    	ArrayList<String> listNotes = new ArrayList<String>();

    	String dataid = null;
    	
    	super.open();
        // Only data_id is projected, which is enough here because this loop reads just that column
        // rather than going through initDbDataInfoFromCursor.
        final String[] KEY_DATAIDS = {KEY_DATA_ID};
        cursor = database.query(MarkDBHelper.TB_DATA, KEY_DATAIDS, null, null, null, null, null, null);
        // A fresh cursor sits before the first row, so moveToNext both advances and reports
        // whether a row exists; an empty result skips the loop.
        while (cursor.moveToNext()){
        	dataid = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_ID));
        	listNotes.add(dataid);
        }
        super.close();
        
        return listNotes;
    }
    
    /**
     * Loads every row through initDbDataInfoFromCursor, including rows with isDeleted = 1, newest
     * create_time first.
     */
    public ArrayList<DbDataInfo> findDataByAll() {
    	ArrayList<DbDataInfo> listNotes = new ArrayList<DbDataInfo>();

    	DbDataInfo dbDataInfo = null;
    	
    	super.open();
    	String orderBy = KEY_CREATE_TIME + " desc";
    	// Null projection selects all columns, which initDbDataInfoFromCursor needs since it looks
    	// up each one by name.
    	cursor = database.query(MarkDBHelper.TB_DATA, null, null, null, null, null, orderBy, null);
        while (cursor.moveToNext()){
        	dbDataInfo = initDbDataInfoFromCursor(cursor);
        	listNotes.add(dbDataInfo);
        }
        super.close();
        CommLog.d("list size " + listNotes.size());
        
        return listNotes;
    }
    
    /**
     * 查找未删除的笔记,category不为空时只查该分类,category为空查询所有未删除的notes
     */
    public ArrayList<DbDataInfo> findDataByAll(String category) {
    	ArrayList<DbDataInfo> listNotes = new ArrayList<DbDataInfo>();

    	DbDataInfo dbDataInfo = null;
    	
    	super.open();
    	String orderBy = null;
    	// SQL "!=" yields NULL when isDeleted is NULL, so rows with no isDeleted value are
    	// excluded along with those equal to 1.
    	String selected = KEY_IS_DELETED + "!=1";
    	String[] selectionArgs = null;
    	// Ordering is only set when a category is given. For example, "1001" gives "isDeleted!=1
    	// and data_category = ?" with arguments ["1001"], sorted by create_time desc, while null
    	// leaves the rows in SQLite's own order.
    	if(category != null) {
    		selected = selected + " and "+KEY_CATEGORY +" = ?";
    		selectionArgs = new String[]{category};
    		orderBy = KEY_CREATE_TIME + " desc";
    	}
    	
    	cursor = database.query(MarkDBHelper.TB_DATA, null, selected, selectionArgs, null, null, orderBy, null);
        while (cursor.moveToNext()){
            dbDataInfo = initDbDataInfoFromCursor(cursor);
        	listNotes.add(dbDataInfo);
        }
        super.close();
        CommLog.d("list size " + listNotes.size());
        
        return listNotes;
    }

    /**
     * Rows of one category in the caller's ORDER BY text (null means no ordering), with no
     * isDeleted filter. String.valueOf turns a null category into the text "null", so a null
     * argument only matches rows whose category is that literal word.
     */
    public ArrayList<DbDataInfo> findDataByAll(String category, String sortbyOrder) {
    	ArrayList<DbDataInfo> listNotes = new ArrayList<DbDataInfo>();

    	DbDataInfo dbDataInfo = null;
    	
    	super.open();
    	cursor = database.query(MarkDBHelper.TB_DATA, null, KEY_CATEGORY +" = ?", new String[]{String.valueOf(category)}, null, null, sortbyOrder, null);
        while (cursor.moveToNext()){
            dbDataInfo = initDbDataInfoFromCursor(cursor);
        	listNotes.add(dbDataInfo);
        }
        super.close();
        CommLog.d("list size " + listNotes.size());
        
        return listNotes;
    }

    /**
     * Light query for a calendar view. It returns data_id, create_time and data_category of rows
     * in categories '1001' or '1003' whose create_time lies in [start, end], both ends included,
     * newest first. For example, start 100 and end 200 keep a row at 200 but not at 201.
     */
    public ArrayList<DbDataInfo> findTimeAndCountForCalendar(long start, long end) {
    	ArrayList<DbDataInfo> listInfos = new ArrayList<>();

    	DbDataInfo itemInfo = null;
    	
    	super.open();
    	// Only three columns are projected, so this loop reads them directly.
    	// initDbDataInfoFromCursor would throw on the missing columns.
    	String[] keyCalendar = {KEY_DATA_ID,KEY_CREATE_TIME,KEY_CATEGORY};
    	String orderBy = KEY_CREATE_TIME + " desc";
        String selected = KEY_CREATE_TIME+">='"+start+"' and "+KEY_CREATE_TIME+"<='"+end+"'" + "and "+KEY_CATEGORY +" in('1001','1003')";
        cursor = database.query(MarkDBHelper.TB_DATA, keyCalendar, selected, null, null, null, orderBy, null);
        while (cursor.moveToNext()) {
            // Fields other than the three read below keep whatever a new DbDataInfo holds.
            itemInfo = new DbDataInfo();
            itemInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_ID));
            itemInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_CREATE_TIME));
            itemInfo.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CATEGORY));
            listInfos.add(itemInfo);
        }
        super.close();
        CommLog.d("list size " + listInfos.size());
        return listInfos;
    }

    /**
     * Rows of any category and any isDeleted state with create_time in [start, end] inclusive,
     * newest first; the limits are written into the SQL as quoted text, not bound as arguments.
     */
    public ArrayList<DbDataInfo> findAllDataByTime(long start, long end) {
    	ArrayList<DbDataInfo> listNotes = new ArrayList<DbDataInfo>();

    	DbDataInfo dbDataInfo = null;
    	
    	super.open();
    	String orderBy = KEY_CREATE_TIME + " desc";
        String selected = KEY_CREATE_TIME+">='"+start+"' and "+KEY_CREATE_TIME+"<='"+end+"'";

    	cursor = database.query(MarkDBHelper.TB_DATA, null, selected, null, null, null, orderBy, null);
        while (cursor.moveToNext()){
        	// Inline copy of the row mapping that leaves out isDeleted, so that field keeps the
        	// DbDataInfo default instead of the stored value.
        	dbDataInfo = new DbDataInfo();
        	dbDataInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_ID));
        	dbDataInfo.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_TITLE));
        	dbDataInfo.describe = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_CONTENT));
        	dbDataInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_CREATE_TIME));
        	dbDataInfo.editTime = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_EDIT_TIME));
        	dbDataInfo.tags = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_TAG));
        	dbDataInfo.mailPath = cursor.getString(cursor.getColumnIndexOrThrow(KEY_MAIL_PATH));
        	dbDataInfo.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow(KEY_URL));
        	dbDataInfo.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CATEGORY));
        	dbDataInfo.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_NEXT_TIME));
        	dbDataInfo.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SUB_META_DATA));
        	dbDataInfo.textContent = cursor.getString(cursor.getColumnIndexOrThrow(KEY_FULL_CONTENT));
        	dbDataInfo.shareType = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SHARE_TYPE));
        	dbDataInfo.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_FROM));
        	dbDataInfo.dataTo = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_TO));
        	dbDataInfo.notebookId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_NOTEBOOK_ID));
        	listNotes.add(dbDataInfo);
        }
        super.close();
        CommLog.d("list size " + listNotes.size());
        
        return listNotes;
    }
    /**
     * 简略版本，不读取sub_meta_data和full_content
     */
    public ArrayList<DbDataInfo> findAllSimpleDataByTime(long start, long end) {
        // Same filter and order as findAllDataByTime. The query still selects every column; only
        // this copy skips the two large columns and also isDeleted.
        ArrayList<DbDataInfo> listNotes = new ArrayList<DbDataInfo>();

        DbDataInfo dbDataInfo = null;

        super.open();
        String orderBy = KEY_CREATE_TIME + " desc";
        String selected = KEY_CREATE_TIME+">='"+start+"' and "+KEY_CREATE_TIME+"<='"+end+"'";

        cursor = database.query(MarkDBHelper.TB_DATA, null, selected, null, null, null, orderBy, null);
        while (cursor.moveToNext()){
            dbDataInfo = new DbDataInfo();
            dbDataInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_ID));
            dbDataInfo.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_TITLE));
            dbDataInfo.describe = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_CONTENT));
            dbDataInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_CREATE_TIME));
            dbDataInfo.editTime = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_EDIT_TIME));
            dbDataInfo.tags = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_TAG));
            dbDataInfo.mailPath = cursor.getString(cursor.getColumnIndexOrThrow(KEY_MAIL_PATH));
            dbDataInfo.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow(KEY_URL));
            dbDataInfo.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CATEGORY));
            dbDataInfo.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_NEXT_TIME));
            dbDataInfo.shareType = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SHARE_TYPE));
            dbDataInfo.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_FROM));
            dbDataInfo.dataTo = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_TO));
            dbDataInfo.notebookId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_NOTEBOOK_ID));
            listNotes.add(dbDataInfo);
        }
        super.close();
        CommLog.d("list size " + listNotes.size());

        return listNotes;
    }

    /**
     * Returns mail_path of the first row with this data_id, or null when none matches; a null id
     * becomes the text "null" through String.valueOf.
     */
    public String findMailPathById(String dataid) {
    	String mailPath = null;
    	
    	super.open();
        cursor = database.query(MarkDBHelper.TB_DATA, null, KEY_DATA_ID + " = ?", new String[]{String.valueOf(dataid)}, null, null, null, null);
        if(cursor.moveToNext()){
        	mailPath = cursor.getString(cursor.getColumnIndexOrThrow(KEY_MAIL_PATH));
        }
        super.close();
        return mailPath;
    }

    /**
     * A null id returns null without opening the database. Otherwise it returns the first matching
     * row, mapped in full, or null if there is none.
     */
    public DbDataInfo findDataById(String dataid) {
    	DbDataInfo dbDataInfo = null;

        if(dataid != null) {
	    	super.open();
	        cursor = database.query(MarkDBHelper.TB_DATA, null, KEY_DATA_ID + " = ?", new String[]{dataid}, null, null, null, null);
	        if(cursor.moveToNext()){
	            dbDataInfo = initDbDataInfoFromCursor(cursor);
	        }
	        super.close();
        }
        return dbDataInfo;
    }

    /**
     * Returns the first row of the category under the given ORDER BY text, or null when the
     * category is empty. For example, sort "create_time desc" yields the newest row. The inline
     * mapping reads the same 17 columns as initDbDataInfoFromCursor.
     */
    public DbDataInfo findDataBySort(String category, String sort) {
    	
    	super.open();
    	DbDataInfo dbDataInfo = null;
        cursor = database.query(MarkDBHelper.TB_DATA, null, KEY_CATEGORY+" = ?", new String[]{String.valueOf(category)}, null, null, sort, null);
        if(cursor.moveToNext()){
        	dbDataInfo = new DbDataInfo();
        	dbDataInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_ID));
        	dbDataInfo.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_TITLE));
        	dbDataInfo.describe = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_CONTENT));
        	dbDataInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_CREATE_TIME));
        	dbDataInfo.editTime = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_EDIT_TIME));
        	dbDataInfo.tags = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_TAG));
        	dbDataInfo.mailPath = cursor.getString(cursor.getColumnIndexOrThrow(KEY_MAIL_PATH));
        	dbDataInfo.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow(KEY_URL));
        	dbDataInfo.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CATEGORY));
        	dbDataInfo.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_NEXT_TIME));
        	dbDataInfo.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SUB_META_DATA));
        	dbDataInfo.textContent = cursor.getString(cursor.getColumnIndexOrThrow(KEY_FULL_CONTENT));
        	dbDataInfo.isDeleted = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_IS_DELETED));
        	dbDataInfo.shareType = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SHARE_TYPE));
        	dbDataInfo.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_FROM));
        	dbDataInfo.dataTo = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_TO));
        	dbDataInfo.notebookId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_NOTEBOOK_ID));
        }
        super.close();
        
        return dbDataInfo;
    }

    /**
     * Rows of one category in the caller's ORDER BY text and SQL LIMIT text, for example sort
     * "create_time desc" with limit "20"; null for either leaves that clause out.
     */
    public ArrayList<DbDataInfo> findDataByLimit(String category, String sort, String limit) {
    	ArrayList<DbDataInfo> listNotes = new ArrayList<DbDataInfo>();

    	DbDataInfo dbDataInfo = null;
    	super.open();
        cursor = database.query(MarkDBHelper.TB_DATA, null, KEY_CATEGORY+" = ?", new String[]{String.valueOf(category)}, null, null, sort, limit);
        while (cursor.moveToNext()){
            dbDataInfo = initDbDataInfoFromCursor(cursor);
            listNotes.add(dbDataInfo);
        }
        super.close();
        return listNotes;
    }

    /**
     * Pages through categories '1001' and '1003' for rows created before createTime + 1000. For
     * example, createTime 5000 gives "create_time < 6000", so rows up to 999 after the given time
     * are also included. Sort and limit are raw ORDER BY and LIMIT text.
     */
    public ArrayList<DbDataInfo> findDataByLimit(long createTime, String sort, String limit) {
        ArrayList<DbDataInfo> listNotes = new ArrayList<DbDataInfo>();

        DbDataInfo dbDataInfo = null;
        super.open();
        String selellctedString = "(" + KEY_CATEGORY + " = '1001' or "+ KEY_CATEGORY + " = '1003')";
        // Unlike the time-range queries above, the bound here is written as a bare number, not a
        // quoted string.
        selellctedString += " and "+ KEY_CREATE_TIME + " < "+(createTime + 1000);
        cursor = database.query(MarkDBHelper.TB_DATA, null, selellctedString, null, null, null, sort, limit);
        while (cursor.moveToNext()){
            // This mapping reads all 17 columns, isDeleted included, matching
            // initDbDataInfoFromCursor.
            dbDataInfo = new DbDataInfo();
            dbDataInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_ID));
            dbDataInfo.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_TITLE));
            dbDataInfo.describe = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_CONTENT));
            dbDataInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_CREATE_TIME));
            dbDataInfo.editTime = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_EDIT_TIME));
            dbDataInfo.tags = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_TAG));
            dbDataInfo.mailPath = cursor.getString(cursor.getColumnIndexOrThrow(KEY_MAIL_PATH));
            dbDataInfo.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow(KEY_URL));
            dbDataInfo.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CATEGORY));
            dbDataInfo.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_NEXT_TIME));
            dbDataInfo.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SUB_META_DATA));
            dbDataInfo.textContent = cursor.getString(cursor.getColumnIndexOrThrow(KEY_FULL_CONTENT));
            dbDataInfo.isDeleted = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_IS_DELETED));
            dbDataInfo.shareType = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SHARE_TYPE));
            dbDataInfo.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_FROM));
            dbDataInfo.dataTo = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_TO));
            dbDataInfo.notebookId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_NOTEBOOK_ID));
            listNotes.add(dbDataInfo);
        }
        super.close();
        return listNotes;
    }
    
    /**
     * Same createTime + 1000 upper bound as findDataByLimit(long, ...), but for one category bound
     * as an argument; the inline mapping here does not read isDeleted.
     */
    public ArrayList<DbDataInfo> findDataByCategoryLimit(String category,long createTime, String sort, String limit) {
    	ArrayList<DbDataInfo> listNotes = new ArrayList<DbDataInfo>();

    	DbDataInfo dbDataInfo = null;
    	super.open();
    	String selellctedString = KEY_CATEGORY+" = ?";
    	selellctedString += " and "+ KEY_CREATE_TIME + " < "+(createTime + 1000);
        cursor = database.query(MarkDBHelper.TB_DATA, null, selellctedString, new String[]{String.valueOf(category)}, null, null, sort, limit);
        while (cursor.moveToNext()){
            dbDataInfo = new DbDataInfo();
            dbDataInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_ID));
            dbDataInfo.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_TITLE));
            dbDataInfo.describe = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_CONTENT));
            dbDataInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_CREATE_TIME));
            dbDataInfo.editTime = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_EDIT_TIME));
            dbDataInfo.tags = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_TAG));
            dbDataInfo.mailPath = cursor.getString(cursor.getColumnIndexOrThrow(KEY_MAIL_PATH));
            dbDataInfo.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow(KEY_URL));
            dbDataInfo.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CATEGORY));
            dbDataInfo.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_NEXT_TIME));
            dbDataInfo.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SUB_META_DATA));
            dbDataInfo.textContent = cursor.getString(cursor.getColumnIndexOrThrow(KEY_FULL_CONTENT));
            dbDataInfo.shareType = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SHARE_TYPE));
            dbDataInfo.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_FROM));
            dbDataInfo.dataTo = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_TO));
            dbDataInfo.notebookId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_NOTEBOOK_ID));
            listNotes.add(dbDataInfo);
        }
        super.close();
        return listNotes;
    }
    
    /**
     * Counts the rows matching a raw where clause, for example "data_category = '1001'", which is
     * put into the SQL as given; null counts every row. An empty result returns 0 through the
     * moveToNext check.
     */
    public int countBySelected(String selected) {
    	
    	super.open();
    	int size = 0;
        cursor = database.query(MarkDBHelper.TB_DATA, null, selected, null, null, null, null, null);
        if(cursor.moveToNext()){
            size = cursor.getCount();
        }
        super.close();
        return size;
    }

    /**
     * Finds rows whose sub_meta_data text holds a "dataTags" array entry equal to the tag, newest
     * first. For tag work, the clause is sub_meta_data like '%"dataTags":[%"work"%]%'.
     */
    public ArrayList<DbDataInfo> findAllDataByTag(String tag) {
    	// In SQLite LIKE only % and _ are wildcards, so the brackets and quotes match themselves.
    	// The pattern needs "dataTags":[ then the quoted tag, then any later "]" in the text, with
    	// anything in between. The tag is passed through CommUtils.sqlSlash before it goes into
    	// the string.
    	String sqlStr = KEY_SUB_META_DATA+" like '%\"dataTags\":[%\"" +CommUtils.sqlSlash(tag)+"\"%]%'";	
    	ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
    	super.open();
    	String orderBy = KEY_CREATE_TIME + " desc";
    	cursor = database.query(MarkDBHelper.TB_DATA, null, sqlStr, null, null, null, orderBy, null);
        while (cursor.moveToNext()){
        	DbDataInfo dbDataInfo = initDbDataInfoFromCursor(cursor);
        	list.add(dbDataInfo);
        }
        super.close();
        return list;
    }
    
    /**
     * Rows in categories '1001' or '1003' whose data_tag column, taken as a whole, starts with "["
     * and ends with "]" and contains the tag in double quotes. For example, tag work matches
     * ["home","work"]. Sort and limit are raw ORDER BY and LIMIT text.
     */
    public ArrayList<DbDataInfo> findDataByTagLimit(String tag, String sort, String limit) {
    	String sqlStr = "("+KEY_CATEGORY + " = '1001' or "+ KEY_CATEGORY + " = '1003')" + " and "+ KEY_DATA_TAG +" like '[%\""+CommUtils.sqlSlash(tag)+"\"%]'";	
    	ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
    	super.open();
    	cursor = database.query(MarkDBHelper.TB_DATA, null, sqlStr, null, null, null, sort, limit);
        while (cursor.moveToNext()){
        	DbDataInfo dbDataInfo = initDbDataInfoFromCursor(cursor);
        	list.add(dbDataInfo);
        }
        super.close();
        return list;
    }
    
    /**
     * Returns data_id of the first category '1003' row whose album_path equals the argument, or
     * null; album_path has no constant above and is named directly in the clause.
     */
    public String findDataIdByAlbumPath(String path) {
    	
    	String selected = KEY_CATEGORY + " = '1003' and album_path = ?";
    	
    	String dataId = null;
    	super.open();
    	cursor = database.query(MarkDBHelper.TB_DATA, null, selected, new String[]{String.valueOf(path)}, null, null, null, null);
        if (cursor.moveToNext()){
        	dataId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATA_ID));
        }
        super.close();
    	
    	return dataId;
    }

    /**
     * Returns the newest category '1000' row, mapped in full. When no such row exists it returns
     * the new, empty DbDataInfo made first, so callers get an object, not null.
     */
    public DbDataInfo getProfile() {
        DbDataInfo DbDataInfo = new DbDataInfo();
        super.open();
    	String orderBy = KEY_CREATE_TIME + " desc";
    	cursor = database.query(MarkDBHelper.TB_DATA, null, KEY_CATEGORY+" = '1000'", null, null, null, orderBy, null);
        if (cursor.moveToNext()){
        	DbDataInfo = initDbDataInfoFromCursor(cursor);
        }
        super.close();
        return DbDataInfo;
    }

    /**
     * Rows in categories '1001' or '1003' whose data_tag is not the text '[]', in no set order; a
     * NULL data_tag compares as NULL and is excluded as well.
     */
    public ArrayList<DbDataInfo> findDataByNotNullTag() {
        String sqlStr = "("+KEY_CATEGORY + " = '1001' or "+ KEY_CATEGORY + " = '1003')" + " and "+ KEY_DATA_TAG +" != '[]'";
        ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
        super.open();
        cursor = database.query(MarkDBHelper.TB_DATA, null, sqlStr, null, null, null,  null, null);
        while (cursor.moveToNext()){
            DbDataInfo dbDataInfo = initDbDataInfoFromCursor(cursor);
            list.add(dbDataInfo);
        }
        super.close();
        return list;
    }

    /**
     * Copies the cursor's current row into a new DbDataInfo. The cursor must already sit on a row
     * and include all 17 columns, since getColumnIndexOrThrow throws IllegalArgumentException for
     * any that is missing; the public callers pass null projections for this reason.
     */
    private static DbDataInfo initDbDataInfoFromCursor(Cursor _cursor) {
    	DbDataInfo dbDataInfo = new DbDataInfo();
    	dbDataInfo.dataId = _cursor.getString(_cursor.getColumnIndexOrThrow(KEY_DATA_ID));
    	dbDataInfo.dataTitle = _cursor.getString(_cursor.getColumnIndexOrThrow(KEY_DATA_TITLE));
    	dbDataInfo.describe = _cursor.getString(_cursor.getColumnIndexOrThrow(KEY_DATA_CONTENT));
    	dbDataInfo.createTime = _cursor.getLong(_cursor.getColumnIndexOrThrow(KEY_CREATE_TIME));
    	dbDataInfo.editTime = _cursor.getLong(_cursor.getColumnIndexOrThrow(KEY_EDIT_TIME));
    	dbDataInfo.tags = _cursor.getString(_cursor.getColumnIndexOrThrow(KEY_DATA_TAG));
    	dbDataInfo.mailPath = _cursor.getString(_cursor.getColumnIndexOrThrow(KEY_MAIL_PATH));
    	dbDataInfo.shareUrl = _cursor.getString(_cursor.getColumnIndexOrThrow(KEY_URL));
    	dbDataInfo.dataCategory = _cursor.getString(_cursor.getColumnIndexOrThrow(KEY_CATEGORY));
    	dbDataInfo.nextTime = _cursor.getLong(_cursor.getColumnIndexOrThrow(KEY_NEXT_TIME));
    	dbDataInfo.extMetaData = _cursor.getString(_cursor.getColumnIndexOrThrow(KEY_SUB_META_DATA));
    	dbDataInfo.textContent = _cursor.getString(_cursor.getColumnIndexOrThrow(KEY_FULL_CONTENT));
    	dbDataInfo.shareType = _cursor.getString(_cursor.getColumnIndexOrThrow(KEY_SHARE_TYPE));
    	dbDataInfo.dataFrom = _cursor.getString(_cursor.getColumnIndexOrThrow(KEY_DATA_FROM));
    	dbDataInfo.dataTo = _cursor.getString(_cursor.getColumnIndexOrThrow(KEY_DATA_TO));
    	// The text columns are read with getString and the times with getLong, while isDeleted is
    	// read with getInt.
    	dbDataInfo.isDeleted = _cursor.getInt(_cursor.getColumnIndexOrThrow(KEY_IS_DELETED));
    	dbDataInfo.notebookId = _cursor.getString(_cursor.getColumnIndexOrThrow(KEY_NOTEBOOK_ID));
		return dbDataInfo;
    }
}
