/*
 * Keeps drafts of data items in the draft table, mapping each DbDataInfo field to a column and
 * looking rows up by data_id. Writes go through addData, which inserts, or replaceData, which
 * replaces a clashing row. Both refuse a null or empty data id and return a row id. Readers copy
 * every column back into new DbDataInfo objects and return either a list or a single item, and two
 * deletes remove one draft or all of them. Each method wraps its database work in the inherited
 * open() and close().
 */
package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.DbDataInfo;

import java.util.ArrayList;

public class DraftDataDao extends BaseDao {

	/**
	 * Binds this DAO to a helper for the given context and user id through the inherited
	 * baseDbHelper field.
	 */
	public DraftDataDao(Context context,String userid) {
		CommLog.d("DraftsDataDao......");
		baseDbHelper = new MarkDBHelper(context,userid);
	}

	public long addData(DbDataInfo dbdataInfo) 
	{
		// A missing id returns 0 before the database is opened. This differs from the -1 that a
		// failed insert() reports.
		if (dbdataInfo.dataId == null || dbdataInfo.dataId.equals("")) {
			CommLog.d("data add data dataid is null");
			return 0;
		}
		long ruselt = 0;

		super.open();
		CommLog.d("TempDataDao  addData......");

		ContentValues values = new ContentValues();
		// Column names differ from field names in places: describe goes to data_content, tags to
		// data_tag, extMetaData to sub_meta_data and textContent to full_content. replaceData and
		// every reader use the same mapping, so a new column must be added to all of them.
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
		values.put("sub_meta_data",dbdataInfo.extMetaData);
		values.put("full_content",dbdataInfo.textContent);
		values.put("shareType", dbdataInfo.shareType);
		values.put("dataFrom", dbdataInfo.dataFrom);
		values.put("dataTo", dbdataInfo.dataTo);
		values.put("notebookId", dbdataInfo.notebookId);
		CommLog.d("addData:" + values.toString());
		
		// insert() returns the new row id, or -1 when SQLite rejects the row, for example on a
		// constraint clash, without throwing in that case.
		ruselt = database.insert(MarkDBHelper.TB_DRAFT_DATA, null,
				values);

		super.close();
		// The row id is narrowed to int and widened back to long on return, and the results -1 and
		// 0 pass through unchanged.
		return (int) ruselt;
	}

	public long replaceData(DbDataInfo dbdataInfo) {
		if (dbdataInfo.dataId == null || dbdataInfo.dataId.equals("")) {
			CommLog.d("data add data dataid is null");
			return 0;
		}
		long ruselt = 0;

		CommLog.d("DataDAO  addData......");

		// The values are built before open(). Only open() and the replace sit inside the try,
		// whose finally always calls close().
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
		values.put("sub_meta_data",dbdataInfo.extMetaData);
		values.put("full_content",dbdataInfo.textContent);
		values.put("shareType", dbdataInfo.shareType);
		values.put("dataFrom", dbdataInfo.dataFrom);
		values.put("dataTo", dbdataInfo.dataTo);	
		values.put("notebookId", dbdataInfo.notebookId);
		CommLog.d("addData:" + values.toString());

		try {
			super.open();
			// replace() removes a row that clashes with the new one under the table's constraints
			// and inserts this one, returning the new row id or -1. Only a NullPointerException is
			// caught here, and in that case the result stays 0.
			ruselt = database.replace(MarkDBHelper.TB_DRAFT_DATA, null, values);
			
		} catch (NullPointerException e) {
			e.printStackTrace();
		} finally{
			super.close();
		}
		return (int) ruselt;
	}

	public ArrayList<DbDataInfo> findDataByAll() {

		ArrayList<DbDataInfo> listNotes = new ArrayList<DbDataInfo>();
		super.open();
		String selection = null;
		String orderBy = "create_time desc";
		// With no filter, every draft is returned, newest creation time first.
		cursor = database.query(MarkDBHelper.TB_DRAFT_DATA, null, selection, null,
				null, null, orderBy, null);

		while (cursor.moveToNext()) {
			DbDataInfo dbdataInfo = new DbDataInfo();
			dbdataInfo.dataId = cursor.getString(cursor
					.getColumnIndexOrThrow("data_id"));
			dbdataInfo.dataTitle = cursor.getString(cursor
					.getColumnIndexOrThrow("data_title"));
			dbdataInfo.describe = cursor.getString(cursor
					.getColumnIndexOrThrow("data_content"));
			dbdataInfo.createTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("create_time"));
			dbdataInfo.editTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("edit_time"));
			dbdataInfo.tags = cursor.getString(cursor
					.getColumnIndexOrThrow("data_tag"));
			dbdataInfo.mailPath = cursor.getString(cursor
					.getColumnIndexOrThrow("mail_path"));
			dbdataInfo.shareUrl = cursor.getString(cursor
					.getColumnIndexOrThrow("share_url"));
			dbdataInfo.dataCategory = cursor.getString(cursor
					.getColumnIndexOrThrow("data_category"));
			
			dbdataInfo.nextTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("next_time"));
			dbdataInfo.extMetaData = cursor.getString(cursor
					.getColumnIndexOrThrow("sub_meta_data"));
			dbdataInfo.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
			dbdataInfo.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
			dbdataInfo.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
			dbdataInfo.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
			dbdataInfo.notebookId = cursor.getString(cursor.getColumnIndexOrThrow("notebookId"));
			listNotes.add(dbdataInfo);

		}
		super.close();
		CommLog.d("list size " + listNotes.size());
		return listNotes;
	}

	public ArrayList<DbDataInfo> findDataByAll(String categary) {
		ArrayList<DbDataInfo> listNotes = new ArrayList<DbDataInfo>();
		super.open();
		String selection = null;
		String[] selectionArgs = null;
		String orderBy = null;
		// A null category reads all drafts with no ordering clause, and only a filtered read is
		// sorted. Example: "note" returns just the drafts in that category, ordered by create_time
		// descending.
		if (categary != null) {
			selection = "data_category = ?";
			selectionArgs = new String[] { categary };
			orderBy = "create_time desc";
		}
		cursor = database.query(MarkDBHelper.TB_DRAFT_DATA, null, selection, selectionArgs,
				null, null, orderBy, null);

		while (cursor.moveToNext()) {
			DbDataInfo dbdataInfo = new DbDataInfo();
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
			dbdataInfo.notebookId = cursor.getString(cursor.getColumnIndexOrThrow("notebookId"));
			listNotes.add(dbdataInfo);
		}
		super.close();
		CommLog.d("list size " + listNotes.size());
		return listNotes;
	}

	public DbDataInfo findDataById(String id) {
		// A null id returns null without opening the database.
		if (id == null) {
			return null;
		}
		String selection = null;
		DbDataInfo dbdataInfo = null;
		super.open();
		selection = "data_id = ?";
		cursor = database.query(MarkDBHelper.TB_DRAFT_DATA, null, selection, new String[] { id },
				null, null, null, null);

		// Only the first matching row is read. If no row matches, the method returns null, so
		// callers must check the result before using it.
		if (cursor.moveToNext()) {
			dbdataInfo = new DbDataInfo();
			dbdataInfo.dataId = cursor.getString(cursor
					.getColumnIndexOrThrow("data_id"));
			dbdataInfo.dataTitle = cursor.getString(cursor
					.getColumnIndexOrThrow("data_title"));
			dbdataInfo.describe = cursor.getString(cursor
					.getColumnIndexOrThrow("data_content"));
			dbdataInfo.createTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("create_time"));
			dbdataInfo.editTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("edit_time"));
			dbdataInfo.tags = cursor.getString(cursor
					.getColumnIndexOrThrow("data_tag"));
			dbdataInfo.mailPath = cursor.getString(cursor
					.getColumnIndexOrThrow("mail_path"));
			dbdataInfo.shareUrl = cursor.getString(cursor
					.getColumnIndexOrThrow("share_url"));
			dbdataInfo.dataCategory = cursor.getString(cursor
					.getColumnIndexOrThrow("data_category"));
			dbdataInfo.nextTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("next_time"));
			dbdataInfo.extMetaData = cursor.getString(cursor
					.getColumnIndexOrThrow("sub_meta_data"));	
			dbdataInfo.textContent =  cursor.getString(cursor
					.getColumnIndexOrThrow("full_content"));
			dbdataInfo.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
			dbdataInfo.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
			dbdataInfo.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
			dbdataInfo.notebookId = cursor.getString(cursor.getColumnIndexOrThrow("notebookId"));
		}
		super.close();
		return dbdataInfo;
	}

	public void deleteData(String id) {
		super.open();
		// The id is bound as an argument, so it is matched as a literal value, and every draft
		// with that data_id is removed.
		database.delete(MarkDBHelper.TB_DRAFT_DATA, "data_id = ? ", new String[] { id });
		super.close();

	}

	public void deleteAllData() {
		super.open();
		// A null where clause empties the whole draft table.
		database.delete(MarkDBHelper.TB_DRAFT_DATA, null, null);
		super.close();

	}
}
