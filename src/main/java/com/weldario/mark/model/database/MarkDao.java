/*
 * Stores mark records in one SQLite table and reads them back. Each public data method wraps a
 * single insert, replace, delete or query between super.open() and super.close(), using the
 * inherited database and cursor fields. Records are flattened into columns one field at a time,
 * and the from and to friend lists are stored as Gson JSON strings. Both query methods rebuild
 * objects through initDbDataInfoFromCursor, which reverses that mapping.
 */
package com.weldario.mark.model.database;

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
 * MarkDao, Access mark data in Database
 * 
 */
public class MarkDao extends BaseDao {
	/**
	 * Builds the helper for the given database name and keeps it in the inherited baseDbHelper
	 * field.
	 */
	public MarkDao(Context context, String dbName) {
		CommLog.d("DataDAO......");
		baseDbHelper = new MarkDBHelper(context, dbName);
	}

	/**
	 * add a data
	 * 
	 * @param markDataInfo
	 *           MarkDataInfo
	 * @return long
	 */
	public long addData(MarkDataInfo markDataInfo) {
		long rowid;

		// Only a non-empty dataId is written; otherwise nothing touches the database and 0 is
		// returned.
		if (markDataInfo.dataId != null && !markDataInfo.dataId.equals("")) {
			super.open();
			CommLog.d("DataDAO  addData......");
			ContentValues initialValues = new ContentValues();
			initialValues.put("data_id", markDataInfo.dataId);
			initialValues.put("data_title", markDataInfo.dataTitle);
			initialValues.put("data_content", markDataInfo.dataDescribe);
			initialValues.put("data_category", markDataInfo.dataCategory);
			initialValues.put("full_content", markDataInfo.dataContent);
			initialValues.put("create_time", markDataInfo.createTime);
			initialValues.put("edit_time", markDataInfo.editTime);
			initialValues.put("contentId", markDataInfo.contentId);
			initialValues.put("originId", markDataInfo.originalId);
			initialValues.put("sub_meta_data", markDataInfo.getExtMetaData());

			// A null or empty list leaves the dataFrom column out of the values, so the row gets
			// whatever the table supplies for it.
			if(markDataInfo.fromFriendList != null && !markDataInfo.fromFriendList.isEmpty()){
				Gson gson = new Gson();
				String froms = gson.toJson(markDataInfo.fromFriendList, ArrayList.class);
				initialValues.put("dataFrom", froms);
			}

			if(markDataInfo.toFriendList != null && !markDataInfo.toFriendList.isEmpty()){
				Gson gson = new Gson();
				String toFriendsStr = gson.toJson(markDataInfo.toFriendList, ArrayList.class);
				initialValues.put("dataTo", toFriendsStr);
			}
			CommLog.d("addData:" + initialValues.toString());
			// SQLite's insert returns the new row id, or -1 on failure, so callers see 0 for a
			// skipped record and -1 for a failed one.
			rowid = (int) database.insert(MarkDBHelper.TB_MARK_DATA, null, initialValues);
			super.close();
		} else {
			CommLog.d("data add data dataid is null");
			rowid = 0;
		}

		return rowid;
	}
	/**
	 * Builds the same column values as addData but writes them with SQLite REPLACE, so a row
	 * clashing on a unique constraint is swapped out rather than rejected; the result is not
	 * reported.
	 */
	public void replaceData(MarkDataInfo markDataInfo) {

		if (markDataInfo.dataId != null && !markDataInfo.dataId.equals("")) {
			super.open();
			CommLog.d("DataDAO  addData......");
			ContentValues initialValues = new ContentValues();
			initialValues.put("data_id", markDataInfo.dataId);
			initialValues.put("data_title", markDataInfo.dataTitle);
			initialValues.put("data_content", markDataInfo.dataDescribe);
			initialValues.put("data_category", markDataInfo.dataCategory);
			initialValues.put("full_content", markDataInfo.dataContent);
			initialValues.put("create_time", markDataInfo.createTime);
			initialValues.put("edit_time", markDataInfo.editTime);
			initialValues.put("contentId", markDataInfo.contentId);
			initialValues.put("originId", markDataInfo.originalId);
			initialValues.put("sub_meta_data", markDataInfo.getExtMetaData());

			if(markDataInfo.fromFriendList != null && !markDataInfo.fromFriendList.isEmpty()){
				Gson gson = new Gson();
				String froms = gson.toJson(markDataInfo.fromFriendList, ArrayList.class);
				initialValues.put("dataFrom", froms);
			}

			if(markDataInfo.toFriendList != null && !markDataInfo.toFriendList.isEmpty()){
				Gson gson = new Gson();
				String toFriendsStr = gson.toJson(markDataInfo.toFriendList, ArrayList.class);
				initialValues.put("dataTo", toFriendsStr);
			}
			CommLog.d("addData:" + initialValues.toString());
			database.replace(MarkDBHelper.TB_MARK_DATA, null, initialValues);
			super.close();
		} else {
			CommLog.d("data add data dataid is null");
		}
	}
	/**
	 * Removes every row whose data_id equals the argument, which is bound as a parameter rather
	 * than spliced into the SQL.
	 */
	public void deleteData(String dataId) {
		super.open();
		database.delete(MarkDBHelper.TB_MARK_DATA, "data_id" + " = ? ",
				new String[] { dataId });
		super.close();
	}

	/**
	 * find markDataInfos by content id,
	 *
	 * @param
	 *           dataId content id
	 * @return MarkDataInfo list
	 */
	public ArrayList<MarkDataInfo> findDataByDataId(String dataId) {
		// Matches on the contentId column, not data_id, and lists the newest create_time first.
		ArrayList<MarkDataInfo> listNotes = new ArrayList<MarkDataInfo>();
		super.open();
		String orderBy = "create_time" + " desc";
		String selection = "contentId" + " = ?";
		// String.valueOf turns a null argument into the text "null", so a null id searches for
		// that literal string.
		cursor = database.query(MarkDBHelper.TB_MARK_DATA, null, selection, new String[]{String.valueOf(dataId)}, null, null, orderBy, null);

		MarkDataInfo markDataInfo;
		while (cursor.moveToNext()) {
			markDataInfo = initDbDataInfoFromCursor(cursor);
			listNotes.add(markDataInfo);
		}
		super.close();
		CommLog.d("list size "+ listNotes.size());
		return listNotes;
	}

	/**
	 * Looks up by the originId column and keeps only the first matching row; no ordering is given,
	 * so with duplicates the row chosen is up to SQLite.
	 */
	public MarkDataInfo findDataByMid(String markId){
		MarkDataInfo markDataInfo = null;
		if(markId != null){
			super.open();
			cursor = database.query(MarkDBHelper.TB_MARK_DATA, null, "originId" + " = ?", new String[]{markId}, null, null, null, null);
			if (cursor.moveToNext()) {
				markDataInfo = initDbDataInfoFromCursor(cursor);
			}
			super.close();
		}
		// Null when markId is null or no row matches.
		return markDataInfo;
	}

	/**
	 * Columns are looked up by name, and getColumnIndexOrThrow throws IllegalArgumentException if
	 * any is missing from the cursor.
	 */
	private static MarkDataInfo initDbDataInfoFromCursor(Cursor cursor){
		MarkDataInfo markDataInfo = new MarkDataInfo();

		markDataInfo.dataId =  cursor.getString(cursor
				.getColumnIndexOrThrow("data_id"));
		markDataInfo.dataTitle = cursor.getString(cursor
				.getColumnIndexOrThrow("data_title"));
		markDataInfo.dataDescribe = cursor.getString(cursor
				.getColumnIndexOrThrow("data_content"));
		markDataInfo.dataContent = cursor.getString(cursor
				.getColumnIndexOrThrow("full_content"));
		markDataInfo.dataCategory = cursor.getString(cursor
				.getColumnIndexOrThrow("data_category"));
		markDataInfo.originalId = cursor.getString(cursor
				.getColumnIndexOrThrow("originId"));
		markDataInfo.contentId = cursor.getString(cursor
				.getColumnIndexOrThrow("contentId"));
		// Timestamps are read back as the same long values addData stored.
		markDataInfo.createTime = cursor.getLong(cursor
				.getColumnIndexOrThrow("create_time"));
		markDataInfo.editTime = cursor.getLong(cursor
				.getColumnIndexOrThrow("edit_time"));

		markDataInfo.setExtMetaData(cursor.getString(cursor
				.getColumnIndexOrThrow("sub_meta_data")));
		String dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
		// The JSON is parsed into a raw ArrayList, so Gson produces generic elements: objects
		// become maps and numbers become doubles, e.g. 5 reads back as 5.0.
		if (!dataFrom.isEmpty()) {
			markDataInfo.fromFriendList = new Gson().fromJson(dataFrom, ArrayList.class);
		}
		String dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
		if (!dataTo.isEmpty()) {
			markDataInfo.toFriendList = new Gson().fromJson(dataTo, ArrayList.class);
		}
		return markDataInfo;
	}

}
