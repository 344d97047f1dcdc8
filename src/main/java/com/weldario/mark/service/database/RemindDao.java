/*
 * Keeps reminder records in TB_REMIND, mapping each DbDataInfo field to its own column: id, title,
 * description, full text, tags, mail path, share URL, category, extra metadata, the create, edit
 * and next times, the isDeleted flag, share type and the from and to fields. Each method opens the
 * database through BaseDao, runs one statement or query, and closes it again, with queries held in
 * the inherited cursor field. Writes come in three kinds: replace for one record, update matched
 * by data_id, and plain insert for a batch. Reads build full records, and findRemindByNextTime
 * picks the earliest next_time among rows not deleted whose metadata text has isAddSystemAlarm at
 * 0.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.DbDataInfo;

import java.util.ArrayList;

public class RemindDao extends BaseDao {

	/**
	 * Each instance gets its own MarkDBHelper built from the given context and login id, assigned
	 * to the inherited baseDbHelper field.
	 */
	public RemindDao(Context context, String loginId) {
		super();
		baseDbHelper = new MarkDBHelper(context, loginId);
	}

	/**
	 * With a non-empty data_id the whole record is written through replace, so a row clashing on a
	 * unique key is swapped for the new one; the result is the new row id cast to int, or -1 if
	 * the write fails. A null or empty id returns 0 without touching the database.
	 */
	public long addData(DbDataInfo dataInfo) {
		if(dataInfo.dataId != null && !dataInfo.dataId.equals("")){
			super.open();
			ContentValues initialValues = new ContentValues();
			initialValues.put("data_id", dataInfo.dataId);
			initialValues.put("data_title", dataInfo.dataTitle);
			initialValues.put("data_content", dataInfo.describe);
			initialValues.put("full_content", dataInfo.textContent);
			initialValues.put("data_tag", dataInfo.tags);
			initialValues.put("mail_path", dataInfo.mailPath);
			initialValues.put("share_url", dataInfo.shareUrl);
			initialValues.put("data_category", dataInfo.dataCategory);
			initialValues.put("sub_meta_data",dataInfo.extMetaData);
			
			initialValues.put("create_time", dataInfo.createTime);
			initialValues.put("edit_time", dataInfo.editTime);
			initialValues.put("next_time", dataInfo.nextTime);
			initialValues.put("isDeleted", dataInfo.isDeleted);

			initialValues.put("shareType", dataInfo.shareType);
			initialValues.put("dataFrom", dataInfo.dataFrom);
			initialValues.put("dataTo", dataInfo.dataTo);

			int value = (int) database.replace(MarkDBHelper.TB_REMIND, null, initialValues);
			super.close();
			return value;
		}else{
			return 0;
		}
	}

	/**
	 * Overwrites every column but data_id on rows whose data_id equals dataInfo.dataId; the
	 * updated-row count from update is dropped and 0 returned, so a missing row looks the same as
	 * a successful update.
	 */
	public int updateData(DbDataInfo dataInfo) {
		super.open();
		ContentValues initialValues = new ContentValues();
		initialValues.put("data_title", dataInfo.dataTitle);
		initialValues.put("data_content", dataInfo.describe);
		initialValues.put("full_content", dataInfo.textContent);
		initialValues.put("data_tag", dataInfo.tags);
		initialValues.put("mail_path", dataInfo.mailPath);
		initialValues.put("share_url", dataInfo.shareUrl);
		initialValues.put("data_category", dataInfo.dataCategory);
		initialValues.put("sub_meta_data",dataInfo.extMetaData);
		initialValues.put("create_time", dataInfo.createTime);
		initialValues.put("edit_time", dataInfo.editTime);
		initialValues.put("next_time", dataInfo.nextTime);
		initialValues.put("isDeleted", dataInfo.isDeleted);
		initialValues.put("shareType", dataInfo.shareType);
		initialValues.put("dataFrom", dataInfo.dataFrom);
		initialValues.put("dataTo", dataInfo.dataTo);

		database.update(MarkDBHelper.TB_REMIND, initialValues, "data_id"
				+ " = ?", new String[] { dataInfo.dataId });
		super.close();
		return 0;
	}

	/**
	 * Opens once and inserts each element as a new row, logging it with its index; there is no
	 * empty-id or existence check. SQLiteDatabase.insert reports a failed row by returning -1
	 * rather than throwing, and that result is not checked, so such a row is skipped silently.
	 */
	public void addBatchData(ArrayList<DbDataInfo> arrayList) {
		int i = 0;
		int length = arrayList.size();
		super.open();
		for (i = 0; i < length; i++) {
			DbDataInfo dataInfo = arrayList.get(i);

			ContentValues values = new ContentValues();
			values.put("data_id", dataInfo.dataId);
			values.put("data_title", dataInfo.dataTitle);
			values.put("data_content", dataInfo.describe);
			values.put("full_content", dataInfo.textContent);
			values.put("data_tag", dataInfo.tags);
			values.put("mail_path", dataInfo.mailPath);
			values.put("share_url", dataInfo.shareUrl);
			values.put("data_category", dataInfo.dataCategory);
			values.put("sub_meta_data",dataInfo.extMetaData);
			values.put("edit_time",dataInfo.editTime);
			values.put("create_time",dataInfo.createTime);
			values.put("next_time", dataInfo.nextTime);

			values.put("isDeleted", dataInfo.isDeleted);
			values.put("shareType", dataInfo.shareType);
			values.put("dataFrom", dataInfo.dataFrom);
			values.put("dataTo", dataInfo.dataTo);

			CommLog.d("addData:addBatchData " +i + " " + values.toString());
			database.insert(MarkDBHelper.TB_REMIND, null, values);

		}
		super.close();
	}

	/**
	 * Removes every row with that data_id; nothing is returned, so a miss looks the same as a
	 * delete.
	 */
	public void deleteData(String dataId) {
		super.open();
		database.delete(MarkDBHelper.TB_REMIND, "data_id = ? ", new String[] { dataId });
		super.close();
	}

	/**
	 * Every row is read, newest create_time first, into a fully filled DbDataInfo.
	 */
	public ArrayList<DbDataInfo> findDataByAll() {
		ArrayList<DbDataInfo> listNotes = new ArrayList<DbDataInfo>();

		super.open();
		String strOrd = "create_time desc";

		cursor = database.query(MarkDBHelper.TB_REMIND, null, null, null, null,
				null, strOrd, null);
		while (cursor.moveToNext()) {
			DbDataInfo dataInfo = new DbDataInfo();
			// getColumnIndexOrThrow throws IllegalArgumentException if a column is absent, so a
			// schema without any of these columns stops the read.
			dataInfo.dataId = cursor.getString(cursor
					.getColumnIndexOrThrow("data_id"));
			dataInfo.dataTitle = cursor.getString(cursor
					.getColumnIndexOrThrow("data_title"));
			dataInfo.describe = cursor.getString(cursor
					.getColumnIndexOrThrow("data_content"));
			dataInfo.textContent = cursor.getString(cursor
					.getColumnIndexOrThrow("full_content"));
			dataInfo.tags = cursor.getString(cursor
					.getColumnIndexOrThrow("data_tag"));
			dataInfo.mailPath = cursor.getString(cursor
					.getColumnIndexOrThrow("mail_path"));
			dataInfo.shareUrl = cursor.getString(cursor
					.getColumnIndexOrThrow("share_url"));

			dataInfo.dataCategory = cursor.getString(cursor
					.getColumnIndexOrThrow("data_category"));
			dataInfo.extMetaData =  cursor.getString(cursor
					.getColumnIndexOrThrow("sub_meta_data"));

			dataInfo.createTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("create_time"));
			dataInfo.editTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("edit_time"));
			dataInfo.nextTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("next_time"));

			dataInfo.isDeleted = cursor.getInt(cursor
					.getColumnIndexOrThrow("isDeleted"));
			dataInfo.shareType = cursor.getString(cursor
					.getColumnIndexOrThrow("shareType"));
			dataInfo.dataFrom = cursor.getString(cursor
					.getColumnIndexOrThrow("dataFrom"));
			dataInfo.dataTo = cursor.getString(cursor
					.getColumnIndexOrThrow("dataTo"));

			listNotes.add(dataInfo);
		}
		super.close();
		return listNotes;
	}

	/**
	 * The selection is raw SQL with no bind arguments, so values must already sit inside the
	 * string, e.g. "isDeleted=0". getCount is read only after moveToNext succeeds, and an empty
	 * result gives 0 too.
	 */
	public int countBySelected(String selection) {
		int ret = 0;
		super.open();
		cursor = database.query(MarkDBHelper.TB_REMIND, null, selection, null,
				null, null, null, null);
		if (cursor.moveToNext()) {
			ret = cursor.getCount();
		}
		super.close();
		return ret;
	}

	/**
	 * A null id returns null without opening the database; otherwise only the first matching row
	 * is read, with no ordering given, and null comes back when nothing matches.
	 */
	public DbDataInfo findDataById(String dataId) {

		if (dataId != null) {
			DbDataInfo dataInfo = null;
			super.open();
			cursor = database.query(MarkDBHelper.TB_REMIND, null,
					"data_id = ?", new String[] { dataId }, null, null, null,
					null);

			if (cursor.moveToNext()) {
				dataInfo = new DbDataInfo();
				dataInfo.dataId = cursor.getString(cursor
						.getColumnIndexOrThrow("data_id"));
				dataInfo.dataTitle = cursor.getString(cursor
						.getColumnIndexOrThrow("data_title"));
				dataInfo.describe = cursor.getString(cursor
						.getColumnIndexOrThrow("data_content"));
				dataInfo.textContent = cursor.getString(cursor
						.getColumnIndexOrThrow("full_content"));
				dataInfo.tags = cursor.getString(cursor
						.getColumnIndexOrThrow("data_tag"));
				dataInfo.mailPath = cursor.getString(cursor
						.getColumnIndexOrThrow("mail_path"));
				dataInfo.shareUrl = cursor.getString(cursor
						.getColumnIndexOrThrow("share_url"));

				dataInfo.dataCategory = cursor.getString(cursor
						.getColumnIndexOrThrow("data_category"));
				dataInfo.extMetaData =  cursor.getString(cursor
						.getColumnIndexOrThrow("sub_meta_data"));

				dataInfo.createTime = cursor.getLong(cursor
						.getColumnIndexOrThrow("create_time"));
				dataInfo.editTime = cursor.getLong(cursor
						.getColumnIndexOrThrow("edit_time"));
				dataInfo.nextTime = cursor.getLong(cursor
						.getColumnIndexOrThrow("next_time"));

				dataInfo.isDeleted = cursor.getInt(cursor
						.getColumnIndexOrThrow("isDeleted"));
				dataInfo.shareType = cursor.getString(cursor
						.getColumnIndexOrThrow("shareType"));
				dataInfo.dataFrom = cursor.getString(cursor
						.getColumnIndexOrThrow("dataFrom"));
				dataInfo.dataTo = cursor.getString(cursor
						.getColumnIndexOrThrow("dataTo"));

			}

			super.close();
			return dataInfo;
		} else {
			return null;
		}

	}

	public int updateRemindState(DbDataInfo dataInfo){
		return 0;
	}

	/**
	 * Keeps rows with isDeleted 0 whose sub_meta_data text contains "isAddSystemAlarm":0 with a
	 * comma right after, sorts by next_time ascending and returns the first; matching rows with
	 * next_time 900 and 300 give the 300 row. The LIKE test is on raw text, so spacing around the
	 * colon or no following comma means no match; null when nothing qualifies.
	 */
	public DbDataInfo findRemindByNextTime() {
		super.open();
		DbDataInfo dataInfo = null;
		cursor = database.query(MarkDBHelper.TB_REMIND,
				null,
				"isDeleted=0 and sub_meta_data like '%\"isAddSystemAlarm\":0,%'",
				null, null, null, "next_time asc", null);
		if (cursor.moveToNext()) {
			dataInfo = new DbDataInfo();
			dataInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
			dataInfo.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
			dataInfo.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
			dataInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
			dataInfo.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));

			dataInfo.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
			dataInfo.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
			dataInfo.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
			dataInfo.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
			dataInfo.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
			dataInfo.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
			dataInfo.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));

			dataInfo.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
			dataInfo.isDeleted = cursor.getInt(cursor.getColumnIndexOrThrow("isDeleted"));
			dataInfo.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
			dataInfo.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));

		}

		super.close();
		return dataInfo;
	}

	/**
	 * Removes every reminder row in the table.
	 */
	public void deleteAllData(){
		super.open();
		database.delete(MarkDBHelper.TB_REMIND, null, null);
		super.close();
	}
}
