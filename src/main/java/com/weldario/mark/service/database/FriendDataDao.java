/*
 * Stores and reads shared-data records in the MarkDBHelper.TB_FRIENDDATA table, converting between
 * DbDataInfo objects and table rows. Each method that touches the database calls super.open() from
 * BaseDao, runs one insert, update, delete or query, then calls super.close(), so callers need
 * nothing beyond construction before using any method. Single-row updates, deletes and lookups
 * match on data_id, while list queries filter by category or create_time and rebuild DbDataInfo
 * objects field by field from the cursor. Several columns differ in name from their fields:
 * data_content holds describe, data_tag holds tags, sub_meta_data holds extMetaData and
 * full_content holds textContent.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.DbDataInfo;

import java.util.ArrayList;

public class FriendDataDao extends BaseDao{

	/**
	 * The constructor only builds the helper for the named database; no connection is opened here,
	 * since each method calls super.open() itself.
	 */
	public FriendDataDao(Context context, String db_name) {
		CommLog.d("FriendDataDAO......");
		baseDbHelper = new MarkDBHelper(context, db_name);
	}
	
	/**
	 * Inserts one row built from every DbDataInfo field and returns the row id reported by insert,
	 * which is -1 if the insert fails, or 0 when dataId is null or empty, in which case the
	 * database is never opened.
	 */
	public long addData(DbDataInfo data) {
		long state = 0;
		if (data.dataId != null && !data.dataId.equals("")) {
			super.open();
			CommLog.d("DataDAO  addData......");
			// 创建ContentValues对象 ，创建一个内容值对象保存要更新的数据
			ContentValues values = new ContentValues();

			// data_id is written as a column here, whereas updateData only uses it to pick the
			// row.
			values.put("data_id", data.dataId);
			values.put("data_title", data.dataTitle);
			values.put("data_content", data.describe);
			values.put("create_time", data.createTime);
			values.put("edit_time", data.editTime);
			values.put("data_tag", data.tags);
			values.put("mail_path", data.mailPath);
			values.put("share_url", data.shareUrl);
			values.put("data_category", data.dataCategory);
			values.put("next_time", data.nextTime);
			values.put("sub_meta_data", data.extMetaData);
			values.put("full_content", data.textContent);
			values.put("shareType", data.shareType);
			values.put("dataFrom", data.dataFrom);
			values.put("dataTo", data.dataTo);
			// 插入数据
			CommLog.d("addData:" + values.toString());
			state = (int) database.insert(MarkDBHelper.TB_FRIENDDATA, null, values);
			super.close();
		} else {
			CommLog.d("data add data dataid is null");
		}
		return state;
	}
	
	/**
	 * 批量插入数据
	 * 
	 * @param datalist
	 */
	public void addBatchData(ArrayList<DbDataInfo> datalist) {
		// Unlike addData, rows are not checked for an empty dataId, insert results are discarded,
		// and a single open/close pair spans the whole loop instead of one per row; an empty list
		// just opens and closes the database.
		int size = datalist.size();
		DbDataInfo data = null;
		super.open();
		for (int i=0; i<size; i++) {
			data = datalist.get(i);
			// 创建ContentValues对象 ，创建一个内容值对象保存要更新的数据
			ContentValues values = new ContentValues();

			values.put("data_id", data.dataId);
			values.put("data_title", data.dataTitle);
			values.put("data_content", data.describe);
			values.put("create_time", data.createTime);
			values.put("edit_time", data.editTime);
			values.put("data_tag", data.tags);
			values.put("mail_path", data.mailPath);
			values.put("share_url", data.shareUrl);
			values.put("data_category", data.dataCategory);
			values.put("next_time", data.nextTime);
			values.put("sub_meta_data", data.extMetaData);
			values.put("full_content", data.textContent);
			values.put("shareType", data.shareType);
			values.put("dataFrom", data.dataFrom);
			values.put("dataTo", data.dataTo);
			// 插入数据
			CommLog.d("addData:addBatchData " + i + " " + values.toString());
			database.insert(MarkDBHelper.TB_FRIENDDATA, null, values);
		}
		super.close();
	}

	/**
	 * Overwrites every column except data_id on rows whose data_id equals data.dataId, so fields
	 * left null on data are written as null rather than kept. Returns 0 whatever the number of
	 * rows changed.
	 */
	public int updateData(DbDataInfo data) {
		super.open();
		// 创建ContentValues对象 ，创建一个内容值对象保存要更新的数据
		ContentValues values = new ContentValues();
		// 更新值
		values.put("data_title", data.dataTitle);
		values.put("data_content", data.describe);
		values.put("create_time", data.createTime);
		values.put("edit_time", data.editTime);
		values.put("data_tag", data.tags);
		values.put("mail_path", data.mailPath);
		values.put("share_url", data.shareUrl);
		values.put("data_category", data.dataCategory);
		values.put("next_time", data.nextTime);
		values.put("sub_meta_data", data.extMetaData);
		values.put("full_content", data.textContent);
		values.put("shareType", data.shareType);
		values.put("dataFrom", data.dataFrom);
		values.put("dataTo", data.dataTo);
		CommLog.d("updateData:" + values.toString());
		// 调用函数，更新数据

		database.update(MarkDBHelper.TB_FRIENDDATA, values, "data_id = ?", new String[] { data.dataId });
		super.close();
		return 0;
	}
	
	/**
	 * Changes only share_url on the matching data_id row and leaves every other column as it was;
	 * returns 0 whatever the outcome.
	 */
	public int updateShareUrl(DbDataInfo data) {
		super.open();
		// 创建ContentValues对象 ，创建一个内容值对象保存要更新的数据
		ContentValues values = new ContentValues();
		// 更新值
		values.put("share_url", data.shareUrl);
		// 调用函数，更新数据

		database.update(MarkDBHelper.TB_FRIENDDATA, values, "data_id = ?", new String[] { data.dataId });
		super.close();
		return 0;
	}

	/**
	 * 根据dataId删除数据
	 * 
	 * @param dataId
	 */
	
	public void deleteData(String dataId) {
		super.open();
		// 根据id删除数据
		database.delete(MarkDBHelper.TB_FRIENDDATA, "data_id = ? ", new String[] { dataId });
		super.close();
	}
	
	/**
	 * A null where clause makes delete remove every row of the table.
	 */
	public void deleteAllData() {
		super.open();
		database.delete(MarkDBHelper.TB_FRIENDDATA, null, null);
		super.close();
	}

	/**
	 * 查询所有数据
	 */
	

	public ArrayList<DbDataInfo> findDataByAll(String category) {
		// With a null category both selection and sort stay null, so all rows come back in
		// SQLite's default order. With a category such as "x", the parameter is reused to hold the
		// selection "data_category = ?" with args {"x"}, and rows come newest create_time first.
		String sort = null;
		String[] args = null;
		ArrayList<DbDataInfo> listNotes = new ArrayList<DbDataInfo>();
		super.open();
		if (category != null) {
			args = new String[] { category };
			category = "data_category = ?";
			sort = "create_time desc";
		}
		cursor = database.query(MarkDBHelper.TB_FRIENDDATA, null, category, args, null, null, sort, null);
		// 解析游标
		while (cursor.moveToNext()) {
			// Column-to-field mapping repeated in every query below; a column absent from the
			// table makes getColumnIndexOrThrow throw.
			DbDataInfo data = new DbDataInfo();
			data.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
			data.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
			data.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
			data.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
			data.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
			data.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
			data.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
			data.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
			data.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
			data.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
			data.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
			data.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
			data.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
			data.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
			data.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
			listNotes.add(data);
		}
		super.close();
		CommLog.d("list size " + listNotes.size());
		return listNotes;
	}
	
	/**
	 * Always filters by category; a null category is bound as the text "null" through
	 * String.valueOf, and a null sort leaves ordering to SQLite.
	 */
	public ArrayList<DbDataInfo> findDataByAll(String category, String sort) {
		ArrayList<DbDataInfo> listNotes = new ArrayList<DbDataInfo>();
		super.open();
		cursor = database.query(MarkDBHelper.TB_FRIENDDATA, null, "data_category = ?", new String[] { String.valueOf(category) }, null, null, sort, null);
		// 解析游标
		while (cursor.moveToNext()) {
			DbDataInfo data = new DbDataInfo();
			data.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
			data.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
			data.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
			data.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
			data.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
			data.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
			data.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
			data.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
			data.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
			data.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
			data.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
			data.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
			data.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
			data.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
			data.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
			listNotes.add(data);
		}
		super.close();
		CommLog.d("list size " + listNotes.size());
		return listNotes;
	}

	public ArrayList<DbDataInfo> findAllDataByTime(String time) {
		ArrayList<DbDataInfo> listNotes = new ArrayList<DbDataInfo>();
		super.open();
		// time is used verbatim as the WHERE clause with no bound arguments, for example
		// "create_time > 0"; a null time returns every row, newest first.
		cursor = database.query(MarkDBHelper.TB_FRIENDDATA, null, time, null, null, null, "create_time desc", null);
		// 解析游标
		while (cursor.moveToNext()) {
			DbDataInfo data = new DbDataInfo();
			data.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
			data.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
			data.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
			data.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
			data.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
			data.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
			data.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
			data.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
			data.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
			data.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
			data.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
			data.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
			data.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
			data.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
			data.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
			listNotes.add(data);
		}
		super.close();
		CommLog.d("list size " + listNotes.size());
		return listNotes;
	}

	public ArrayList<DbDataInfo> findAllDataByTime(long start, long end) {
		ArrayList<DbDataInfo> listNotes = new ArrayList<DbDataInfo>();
		super.open();
		// Both bounds are inclusive: start 100 and end 200 match create_time 100 through 200,
		// ordered newest first.
		cursor = database.query(MarkDBHelper.TB_FRIENDDATA, null, "create_time>='" + start + "' and create_time<='" + end + "'", null, null, null, "create_time desc", null);
		// 解析游标
		while (cursor.moveToNext()) {
			DbDataInfo data = new DbDataInfo();
			data.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
			data.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
			data.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
			data.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
			data.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
			data.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
			data.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
			data.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
			data.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
			data.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
			data.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
			data.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
			data.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
			data.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
			data.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
			listNotes.add(data);
		}
		super.close();
		CommLog.d("list size " + listNotes.size());
		return listNotes;
	}

	/**
	 * 根据dataId找到文件的邮件相关
	 * 
	 * @param dataId
	 * @return
	 */
	public String findMailPathById(String dataId) {
		// Returns mail_path of the first row with this data_id, or null when no row matches or the
		// column itself is null; a null dataId is bound as the text "null".
		String plainMailPath = null;
		super.open();
		cursor = database.query(MarkDBHelper.TB_FRIENDDATA, null, "data_id = ?", new String[] { String.valueOf(dataId) }, null, null, null, null);
		if (cursor.moveToNext()) {
			plainMailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
		}
		super.close();
		return plainMailPath;
	}

	/**
	 * 根据数据id获取该分享资料
	 * 
	 * @param dataId
	 * @return
	 */
	public DbDataInfo findDataById(String dataId) {
		DbDataInfo data = null;
		// A null dataId returns null without opening the database; otherwise the first matching
		// row is mapped, or null is returned if there is none.
		if (dataId != null) {
			super.open();
			cursor = database.query(MarkDBHelper.TB_FRIENDDATA, null, "data_id = ?", new String[] { dataId }, null, null, null, null);
			// 解析游标
			if (cursor.moveToNext()) {
				data = new DbDataInfo();
				data.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
				data.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
				data.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
				data.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
				data.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
				data.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
				data.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
				data.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
				data.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
				data.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
				data.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
				data.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
				data.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
				data.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
				data.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
			}
			super.close();
		}
		return data;
	}

	public ArrayList<DbDataInfo> findDataByLimit(long curTime, String sort, String limit) {
		ArrayList<DbDataInfo> listNotes = new ArrayList<DbDataInfo>();
		super.open();
		// Keeps only categories '1001' and '1003' created before curTime plus 1000, so curTime
		// 5000 admits create_time up to 5999. sort and limit go straight into query: a limit of
		// "20" caps the result at twenty rows, and null returns all matches.
		String selection = "(data_category = '1001' or data_category = '1003') and create_time < " + (1000L + curTime);
		cursor = database.query(MarkDBHelper.TB_FRIENDDATA, null, selection, null, null, null, sort, limit);
		// 解析游标
		while (cursor.moveToNext()) {
			DbDataInfo data = new DbDataInfo();
			data.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
			data.dataTitle = cursor.getString(cursor.getColumnIndexOrThrow("data_title"));
			data.describe = cursor.getString(cursor.getColumnIndexOrThrow("data_content"));
			data.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
			data.editTime = cursor.getLong(cursor.getColumnIndexOrThrow("edit_time"));
			data.tags = cursor.getString(cursor.getColumnIndexOrThrow("data_tag"));
			data.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
			data.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
			data.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
			data.nextTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_time"));
			data.extMetaData = cursor.getString(cursor.getColumnIndexOrThrow("sub_meta_data"));
			data.textContent = cursor.getString(cursor.getColumnIndexOrThrow("full_content"));
			data.shareType = cursor.getString(cursor.getColumnIndexOrThrow("shareType"));
			data.dataFrom = cursor.getString(cursor.getColumnIndexOrThrow("dataFrom"));
			data.dataTo = cursor.getString(cursor.getColumnIndexOrThrow("dataTo"));
			listNotes.add(data);
		}
		super.close();
		return listNotes;
	}
}
