/*
 * Stores and reads trashed records in the trash table, mapping each DbDataInfo field to a column.
 * Most map by name, but describe goes to data_content, extMetaData to sub_meta_data and
 * textContent to full_content. Writes use insert or replace. Reads build a fresh DbDataInfo for
 * each cursor row with the same mapping in reverse. Deletes remove rows by data_id or empty the
 * whole table. Each public method brackets its database work with the inherited open() and
 * close(), going through the shared database and cursor fields.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.DbDataInfo;

import java.util.ArrayList;

public class TrashDataDao extends BaseDao {

	public TrashDataDao(Context context, String dbName) {
		CommLog.d("TrashDataDAO......");
		baseDbHelper = new MarkDBHelper(context, dbName);
	}

	// 添加一个新数据
	public long addData(DbDataInfo dbDataInfo) {

		// A record whose data_id is null or an empty string is rejected before the database is
		// opened, and 0 is returned.
		if (dbDataInfo.dataId == null || dbDataInfo.dataId.equals("")) {
			CommLog.d("data add data dataid is null");
			return 0;
		}
		super.open();
		CommLog.d("TempDataDao  addData......");
		ContentValues values = new ContentValues();
		values.put("data_id", dbDataInfo.dataId);
		values.put("data_title", dbDataInfo.dataTitle);
		values.put("data_content", dbDataInfo.describe);
		values.put("create_time", dbDataInfo.createTime);
		values.put("edit_time", dbDataInfo.editTime);
		values.put("data_tag", dbDataInfo.tags);
		values.put("mail_path", dbDataInfo.mailPath);
		values.put("share_url", dbDataInfo.shareUrl);
		values.put("data_category", dbDataInfo.dataCategory);
		values.put("next_time", dbDataInfo.nextTime);
		values.put("sub_meta_data", dbDataInfo.extMetaData);
		values.put("full_content", dbDataInfo.textContent);
		values.put("shareType", dbDataInfo.shareType);
		values.put("dataFrom", dbDataInfo.dataFrom);
		values.put("dataTo", dbDataInfo.dataTo);

		CommLog.d("addData:" + values.toString());
		// SQLiteDatabase.insert gives the new row ID, or -1 on failure. The value is narrowed to
		// int here and widened back to long on return, so an ID beyond the int range would come
		// back changed.
		int row = (int) this.database
				.insert(MarkDBHelper.TB_TRASH_DATA, null, values);
		super.close();
		return row;
	}

	/**
	 * Uses the same column mapping and empty-id check as addData, but writes with replace. When
	 * the new row violates a uniqueness constraint, replace deletes the conflicting row and then
	 * inserts, so the save overwrites instead of failing. The return value follows the same int
	 * narrowing as addData.
	 */
	public long replaceData(DbDataInfo dbDataInfo) {

		if (dbDataInfo.dataId == null || dbDataInfo.dataId.equals("")) {
			CommLog.d("data add data dataid is null");
			return 0;
		}
		super.open();
		CommLog.d("DataDAO  addData......");
		ContentValues values = new ContentValues();
		values.put("data_id", dbDataInfo.dataId);
		values.put("data_title", dbDataInfo.dataTitle);
		values.put("data_content", dbDataInfo.describe);
		values.put("create_time", dbDataInfo.createTime);
		values.put("edit_time", dbDataInfo.editTime);
		values.put("data_tag", dbDataInfo.tags);
		values.put("mail_path", dbDataInfo.mailPath);
		values.put("share_url", dbDataInfo.shareUrl);
		values.put("data_category", dbDataInfo.dataCategory);
		values.put("next_time", dbDataInfo.nextTime);
		values.put("sub_meta_data", dbDataInfo.extMetaData);
		values.put("full_content", dbDataInfo.textContent);
		values.put("shareType", dbDataInfo.shareType);
		values.put("dataFrom", dbDataInfo.dataFrom);
		values.put("dataTo", dbDataInfo.dataTo);

		CommLog.d("addData:" + values.toString());
		int row = (int) this.database.replace(MarkDBHelper.TB_TRASH_DATA, null,
				values);
		super.close();
		return row;
	}

	/**
	 * Returns every trashed record, newest create_time first; an empty table gives an empty list.
	 */
	public ArrayList<DbDataInfo> findDataByAll() {

		ArrayList<DbDataInfo> listNotes = new ArrayList<DbDataInfo>();
		super.open();
		String order = "create_time desc";
		cursor = database.query(MarkDBHelper.TB_TRASH_DATA, null, null, null,
				null, null, order, null);
		while (cursor.moveToNext()) {
			DbDataInfo dbDataInfo = new DbDataInfo();
			// Columns are found by name with getColumnIndexOrThrow, so a column missing from the
			// table raises IllegalArgumentException instead of reading a wrong index.
			dbDataInfo.dataId = cursor.getString(cursor
					.getColumnIndexOrThrow("data_id"));
			dbDataInfo.dataTitle = cursor.getString(cursor
					.getColumnIndexOrThrow("data_title"));
			dbDataInfo.describe = cursor.getString(cursor
					.getColumnIndexOrThrow("data_content"));
			dbDataInfo.createTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("create_time"));
			dbDataInfo.editTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("edit_time"));
			dbDataInfo.tags = cursor.getString(cursor
					.getColumnIndexOrThrow("data_tag"));
			dbDataInfo.mailPath = cursor.getString(cursor
					.getColumnIndexOrThrow("mail_path"));
			dbDataInfo.shareUrl = cursor.getString(cursor
					.getColumnIndexOrThrow("share_url"));
			dbDataInfo.dataCategory = cursor.getString(cursor
					.getColumnIndexOrThrow("data_category"));
			dbDataInfo.nextTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("next_time"));
			dbDataInfo.extMetaData = cursor.getString(cursor
					.getColumnIndexOrThrow("sub_meta_data"));
			dbDataInfo.textContent = cursor.getString(cursor
					.getColumnIndexOrThrow("full_content"));
			dbDataInfo.shareType = cursor.getString(cursor
					.getColumnIndexOrThrow("shareType"));
			dbDataInfo.dataFrom = cursor.getString(cursor
					.getColumnIndexOrThrow("dataFrom"));
			dbDataInfo.dataTo = cursor.getString(cursor
					.getColumnIndexOrThrow("dataTo"));
			listNotes.add(dbDataInfo);
		}
		super.close();
		CommLog.d("list size " + listNotes.size());
		return listNotes;
	}

	/**
	 * With a non-null category, only rows whose data_category equals it are returned, newest
	 * first. A null category drops both the filter and the sort order. The call then returns all
	 * rows in whatever order SQLite yields, unlike findDataByAll(), which always sorts by
	 * create_time desc.
	 */
	public ArrayList<DbDataInfo> findDataByAll(String category) {
		ArrayList<DbDataInfo> listNotes = new ArrayList<DbDataInfo>();
		super.open();
		String selection = null;
		String[] selectionArgs = null;
		String order = null;
		if (category != null) {
			selection = "data_category = ?";
			selectionArgs = new String[] { category };
			order = "create_time desc";
		}
		cursor = database.query(MarkDBHelper.TB_TRASH_DATA, null, selection,
				selectionArgs, null, null, order, null);

		while (cursor.moveToNext()) {
			DbDataInfo dbDataInfo = new DbDataInfo();
			dbDataInfo.dataId = cursor.getString(cursor
					.getColumnIndexOrThrow("data_id"));
			dbDataInfo.dataTitle = cursor.getString(cursor
					.getColumnIndexOrThrow("data_title"));
			dbDataInfo.describe = cursor.getString(cursor
					.getColumnIndexOrThrow("data_content"));
			dbDataInfo.createTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("create_time"));
			dbDataInfo.editTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("edit_time"));
			dbDataInfo.tags = cursor.getString(cursor
					.getColumnIndexOrThrow("data_tag"));
			dbDataInfo.mailPath = cursor.getString(cursor
					.getColumnIndexOrThrow("mail_path"));
			dbDataInfo.shareUrl = cursor.getString(cursor
					.getColumnIndexOrThrow("share_url"));
			dbDataInfo.dataCategory = cursor.getString(cursor
					.getColumnIndexOrThrow("data_category"));
			dbDataInfo.nextTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("next_time"));
			dbDataInfo.extMetaData = cursor.getString(cursor
					.getColumnIndexOrThrow("sub_meta_data"));
			dbDataInfo.textContent = cursor.getString(cursor
					.getColumnIndexOrThrow("full_content"));
			dbDataInfo.shareType = cursor.getString(cursor
					.getColumnIndexOrThrow("shareType"));
			dbDataInfo.dataFrom = cursor.getString(cursor
					.getColumnIndexOrThrow("dataFrom"));
			dbDataInfo.dataTo = cursor.getString(cursor
					.getColumnIndexOrThrow("dataTo"));
			listNotes.add(dbDataInfo);
		}
		super.close();
		CommLog.d("list size " + listNotes.size());
		return listNotes;
	}

	/**
	 * A null id returns null without opening the database. Otherwise only the first matching row
	 * is read, and null means no match. No ordering is given, so if several rows share an id,
	 * which one is read first is not fixed.
	 */
	public DbDataInfo findDataById(String dataId) {
		if (dataId != null) {
			super.open();
			cursor = database.query(MarkDBHelper.TB_TRASH_DATA, null,
					"data_id = ?", new String[] { dataId }, null, null,
					null, null);
			DbDataInfo dbDataInfo = null;
			// moveToNext on a fresh cursor moves to the first row, so this reads at most one
			// record.
			if (cursor.moveToNext()) {
				dbDataInfo = new DbDataInfo();
				dbDataInfo.dataId = cursor.getString(cursor
						.getColumnIndexOrThrow("data_id"));
				dbDataInfo.dataTitle = cursor.getString(cursor
						.getColumnIndexOrThrow("data_title"));
				dbDataInfo.describe = cursor.getString(cursor
						.getColumnIndexOrThrow("data_content"));
				dbDataInfo.createTime = cursor.getLong(cursor
						.getColumnIndexOrThrow("create_time"));
				dbDataInfo.editTime = cursor.getLong(cursor
						.getColumnIndexOrThrow("edit_time"));
				dbDataInfo.tags = cursor.getString(cursor
						.getColumnIndexOrThrow("data_tag"));
				dbDataInfo.mailPath = cursor.getString(cursor
						.getColumnIndexOrThrow("mail_path"));
				dbDataInfo.shareUrl = cursor.getString(cursor
						.getColumnIndexOrThrow("share_url"));
				dbDataInfo.dataCategory = cursor.getString(cursor
						.getColumnIndexOrThrow("data_category"));
				dbDataInfo.nextTime = cursor.getLong(cursor
						.getColumnIndexOrThrow("next_time"));
				dbDataInfo.extMetaData = cursor.getString(cursor
						.getColumnIndexOrThrow("sub_meta_data"));
				dbDataInfo.textContent = cursor.getString(cursor
						.getColumnIndexOrThrow("full_content"));
				dbDataInfo.shareType = cursor.getString(cursor
						.getColumnIndexOrThrow("shareType"));
				dbDataInfo.dataFrom = cursor.getString(cursor
						.getColumnIndexOrThrow("dataFrom"));
				dbDataInfo.dataTo = cursor.getString(cursor
						.getColumnIndexOrThrow("dataTo"));
			}
			super.close();
			return dbDataInfo;
		}
		return null;
	}

	/**
	 * Removes every row whose data_id equals noteId; an id with no row deletes nothing.
	 */
	public void deleteData(String noteId) {

		super.open();
		database.delete(MarkDBHelper.TB_TRASH_DATA, "data_id = ? ",
				new String[]{noteId});
		super.close();
	}

	/**
	 * Deletes all rows of the trash table, with no condition.
	 */
	public void deleteAllData() {

		super.open();
		database.delete(MarkDBHelper.TB_TRASH_DATA, null, null);
		super.close();
	}

}
