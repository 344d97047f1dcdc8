/*
 * Stores and reads draft entries in the MarkDBHelper.TB_DRAFT_DATA table, mapping each DbDataInfo
 * field to one column and back. The pairing of fields to columns (describe to data_content, tags
 * to data_tag, extMetaData to sub_meta_data, textContent to full_content) is repeated in every
 * write and read method and must stay the same in all of them. As in DataTagDao, each method calls
 * super.open() before using the inherited database and cursor fields and calls super.close()
 * afterwards.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.DbDataInfo;

import java.util.ArrayList;

public class DraftDataDao extends BaseDao {

	/**
	 * The constructor only logs and builds the MarkDBHelper; opening is left to each method.
	 */
	public DraftDataDao(Context context, String databaseName) {
		CommLog.d("DraftsDataDao......");
		baseDbHelper = new MarkDBHelper(context,databaseName);
	}

	// 添加一条条目
	public long addData(DbDataInfo dbData) {
		// Stays 0 when no insert is attempted, so callers get 0 for a null or empty dataId.
		long rowId = 0;
		// A null or empty dataId skips the database entirely and only logs.
		if (dbData.dataId != null && !dbData.dataId.equals("")) {
			super.open();

			CommLog.d("TempDataDao  addData......");

			ContentValues values = new ContentValues();
			values.put("data_id", dbData.dataId);
			values.put("data_title", dbData.dataTitle);
			values.put("data_content", dbData.describe);
			values.put("create_time", dbData.createTime);
			values.put("edit_time", dbData.editTime);
			values.put("data_tag", dbData.tags);
			values.put("mail_path", dbData.mailPath);
			values.put("share_url", dbData.shareUrl);
			values.put("data_category", dbData.dataCategory);
			values.put("next_time", dbData.nextTime);
			values.put("sub_meta_data", dbData.extMetaData);
			values.put("full_content", dbData.textContent);
			values.put("shareType", dbData.shareType);
			values.put("dataFrom", dbData.dataFrom);
			values.put("dataTo", dbData.dataTo);
			values.put("notebookId", dbData.notebookId);
			CommLog.d("addData:"+values.toString());
			// insert returns the new row id, or -1 on failure; the value passes through an int
			// cast before being widened back to long.
			rowId = (int) database.insert(MarkDBHelper.TB_DRAFT_DATA, null, values);

			super.close();
		} else {
			CommLog.d("data add data dataid is null");
		}

		return rowId;
	}
	
	/**
	 * 插入一条数据，已存在则替换
	 * 
	 */
	public long replaceData(DbDataInfo dbData){
		// Uses the same column mapping as addData, but replace inserts or replaces: a stored row
		// that conflicts with the new one on a unique constraint is deleted and the new row
		// inserted. The result is the new row id, -1 on failure, or 0 when dataId is null or
		// empty.
		long rowId = 0;
		if (dbData.dataId != null && !dbData.dataId.equals("")) {
			super.open();

			CommLog.d("DataDAO  addData......");

			ContentValues values = new ContentValues();
			values.put("data_id", dbData.dataId);
			values.put("data_title", dbData.dataTitle);
			values.put("data_content", dbData.describe);
			values.put("create_time", dbData.createTime);
			values.put("edit_time", dbData.editTime);
			values.put("data_tag", dbData.tags);
			values.put("mail_path", dbData.mailPath);
			values.put("share_url", dbData.shareUrl);
			values.put("data_category", dbData.dataCategory);
			values.put("next_time", dbData.nextTime);
			values.put("sub_meta_data", dbData.extMetaData);
			values.put("full_content", dbData.textContent);
			values.put("shareType", dbData.shareType);
			values.put("dataFrom", dbData.dataFrom);
			values.put("dataTo", dbData.dataTo);
			values.put("notebookId", dbData.notebookId);
			CommLog.d("addData:"+values.toString());
			rowId = (int) database.replace(MarkDBHelper.TB_DRAFT_DATA, null, values);

			super.close();
		} else {
			CommLog.d("data add data dataid is null");
		}

		return rowId;
	}

	// 查询所有条目
	public ArrayList<DbDataInfo> findDataByAll() {
		ArrayList<DbDataInfo> listNotes = new ArrayList<DbDataInfo>();

		super.open();
		// Sorts newest drafts first. With no selection every row is returned, and an empty table
		// yields an empty list.
		String orderBy = "create_time desc";

		cursor = database.query(MarkDBHelper.TB_DRAFT_DATA, null, null, null,
				null, null, orderBy, null);
		while (cursor.moveToNext()) {
			DbDataInfo dbData = new DbDataInfo();

			dbData.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
			dbData.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
			dbData.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
			dbData.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
			dbData.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
			dbData.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
			dbData.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
			dbData.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
			dbData.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
			dbData.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
			dbData.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
			dbData.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
			dbData.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
			dbData.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
			dbData.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
			dbData.notebookId = cursor.getString(cursor.getColumnIndexOrThrow("notebookId"));

			listNotes.add(dbData);
		}

		super.close();
		CommLog.d("list size "+listNotes.size());
		return listNotes;
	}
	// 按类型查询参数条目
		public ArrayList<DbDataInfo> findDataByAll(String category) {
			ArrayList<DbDataInfo> listNotes = new ArrayList<DbDataInfo>();

			super.open();
			String orderBy = null;
			String selection = null;
			String[] selectionArgs = null;

			if (category != null) {
				selection = "data_category = ?";
				selectionArgs = new String[] { category };
				orderBy = "create_time desc";
			}

			cursor = database.query(MarkDBHelper.TB_DRAFT_DATA, null, selection, selectionArgs,
					null, null, orderBy, null);
			while (cursor.moveToNext()) {
				DbDataInfo dbData = new DbDataInfo();

				dbData.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
				dbData.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
				dbData.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
				dbData.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
				dbData.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
				dbData.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
				dbData.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
				dbData.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
				dbData.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
				dbData.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
				dbData.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
				dbData.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
				dbData.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
				dbData.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
				dbData.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
				dbData.notebookId = cursor.getString(cursor.getColumnIndexOrThrow("notebookId"));

				listNotes.add(dbData);
			}

			super.close();
			CommLog.d("list size "+listNotes.size());
			return listNotes;
		}
	// 查询一条数据
	public DbDataInfo findDataById(String dataId) {
		// Stays null when dataId is null or no row matches.
		DbDataInfo dbData = null;
		if (dataId != null) {
			super.open();

			cursor = database.query(MarkDBHelper.TB_DRAFT_DATA, null, "data_id = ?",
					new String[] { dataId }, null, null, null, null);
			// Only the first matching row is read; with no order by, SQLite decides which row
			// comes first if several share the data_id.
			if (cursor.moveToNext()) {
				dbData = new DbDataInfo();

				dbData.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
				dbData.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
				dbData.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
				dbData.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
				dbData.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
				dbData.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
				dbData.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
				dbData.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
				dbData.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
				dbData.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
				dbData.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
				dbData.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
				dbData.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
				dbData.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
				dbData.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
				dbData.notebookId = cursor.getString(cursor.getColumnIndexOrThrow("notebookId"));
			}
			super.close();
		}

		return dbData;
	}

	// 删除一条条目
	public void deleteData(String dataId) {
		// The id is bound as a query argument rather than joined into the where clause, and every
		// draft with that data_id is removed.
		super.open();
		database.delete(MarkDBHelper.TB_DRAFT_DATA, "data_id = ? ",
				new String[] { dataId });
		super.close();
	}

	/**
	 * A null where clause matches all rows, so this empties the draft table.
	 */
	public void deleteAllData() {
		super.open();
		database.delete(MarkDBHelper.TB_DRAFT_DATA, null, null);
		super.close();
	}
}
