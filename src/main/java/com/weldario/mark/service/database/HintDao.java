/*
 * Keeps hint records in the MarkDBHelper.TB_HINT table and maps them to HintInfo objects. Every
 * method opens the database through BaseDao, runs one statement and closes it again; the write
 * methods catch and log exceptions so that close still runs, and they return true or nothing
 * whatever happened. Writes stamp create_time with CommUtils.getLongTime() instead of taking it
 * from HintInfo, and every find method orders its matches by create_time, newest first.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.HintInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统提示
 */
public class HintDao extends BaseDao {
	
	
	public HintDao(Context context, String db_name) {
		baseDbHelper = new MarkDBHelper(context, db_name);
	}
	
	/**
	 * Inserts with the current time as create_time, ignoring data.createTime; hintid is not
	 * written. Returns true even when the insert threw and the exception was only logged.
	 */
	public Boolean addData(HintInfo data){
		super.open();
		try {
			// 创建ContentValues对象 ，创建一个内容值对象保存要更新的数据
			ContentValues values = new ContentValues();
			// 准备数据
			values.put("hintType", data.hintType);
			values.put("status", data.status);
			values.put("hintContent", data.hintContent);
			values.put("create_time", CommUtils.getLongTime());
			// 插入数据
			CommLog.d("addHint:" + values.toString());
			database.insert(MarkDBHelper.TB_HINT, null, values);
		} catch (Exception e) {
			CommLog.d("addHint:" + e.toString());
		}

		super.close();
		return true;
	}
	public void addBatchData(List<HintInfo> list) {
		int size = list.size();
		HintInfo data ;
		super.open();
		
		// Each row has its own try, so a failing row is logged and the loop carries on with the
		// next; every row gets its own getLongTime() stamp.
		for (int i = 0; i < size; i++) {
			data = list.get(i);
			try{
				// 创建ContentValues对象 ，创建一个内容值对象保存要更新的数据
				ContentValues values = new ContentValues();
				// 准备数据
				values.put("hintType", data.hintType);
				values.put("status", data.status);
				values.put("hintContent", data.hintContent);
				values.put("create_time", CommUtils.getLongTime());
				// 插入数据
				CommLog.d("addHint:" + values.toString());
				database.insert(MarkDBHelper.TB_HINT, null, values);
			}catch (SQLiteConstraintException e) {
				CommLog.d("Exception addHint:" + e.toString());
			}catch(Exception e){
				CommLog.d("Exception addHint:" + e.toString());
			}

		}
		super.close();
	}
	/**
	 * Rewrites type, status and content of the row whose hintid matches and resets create_time to
	 * now, which moves that hint to the top of the newest-first queries.
	 */
	public Boolean updateData(HintInfo data){
		super.open();
		try {
			// 创建ContentValues对象 ，创建一个内容值对象保存要更新的数据
			ContentValues values = new ContentValues();
			//准备数据
			values.put("hintType", data.hintType);
			values.put("status", data.status);
			values.put("hintContent", data.hintContent);
			values.put("create_time", CommUtils.getLongTime());
			//更新数据
			CommLog.d("addHint:" + values.toString());
			database.update(MarkDBHelper.TB_HINT, values,"hintid = ?", new String[]{new Integer(data.hintid).toString()});			
		} catch (Exception e) {
			CommLog.d("addHint:" + e.toString());
		}

		super.close();
		return true;
	}
	/**
	 * Sets status on every row of the given hType at once; an exception is printed instead of
	 * logged through CommLog, and true is still returned.
	 */
	public Boolean updateStatusDataByType(String status,String hType){
		super.open();
		try {
			// 创建ContentValues对象 ，创建一个内容值对象保存要更新的数据
			ContentValues values = new ContentValues();
			//准备数据
			values.put("status", status);
			//更新数据
			database.update(MarkDBHelper.TB_HINT, values,"hintType = ?", new String[]{hType});			
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.close();
		return true;
	}
	public HintInfo findHintById(int id) {
		HintInfo data = null;
		super.open();
		cursor = database.query(MarkDBHelper.TB_HINT, null, "hintid=?", new String[]{String.valueOf(id)}, null, null, "create_time desc", null);
		// Takes only the first matching row, and hintid is filled from the argument rather than
		// read back from the cursor; no match returns null.
		if(cursor != null && cursor.moveToFirst()){
			data = new HintInfo();
			data.hintid = id;
			data.hintType = cursor.getString(cursor.getColumnIndexOrThrow("hintType"));
			data.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
			data.hintContent = cursor.getString(cursor.getColumnIndexOrThrow("hintContent"));
			data.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
		}
		super.close();
		return data;
	}
	public ArrayList<HintInfo> findHintByType(String type) {
		ArrayList<HintInfo> listNotes = new ArrayList<HintInfo>();
		super.open();
		// String.valueOf turns a null type into the text "null"; no match yields an empty list,
		// never null.
		cursor = database.query(MarkDBHelper.TB_HINT, null, "hintType=?", new String[]{String.valueOf(type)}, null, null, "create_time desc", null);
		// 解析游标
		while (cursor.moveToNext()) {
			HintInfo data = new HintInfo();
			data.hintid = cursor.getInt(cursor.getColumnIndexOrThrow("hintid"));
			data.hintType = cursor.getString(cursor.getColumnIndexOrThrow("hintType"));
			data.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
			data.hintContent = cursor.getString(cursor.getColumnIndexOrThrow("hintContent"));
			data.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
			listNotes.add(data);
		}
		super.close();
		return listNotes;
	}
	public ArrayList<HintInfo> findHintByStatus(String status) {
		ArrayList<HintInfo> listNotes = new ArrayList<HintInfo>();
		super.open();
		cursor = database.query(MarkDBHelper.TB_HINT, null, "status=?", new String[]{String.valueOf(status)}, null, null, "create_time desc", null);
		// 解析游标
		while (cursor.moveToNext()) {
			HintInfo data = new HintInfo();
			data.hintid = cursor.getInt(cursor.getColumnIndexOrThrow("hintid"));
			data.hintType = cursor.getString(cursor.getColumnIndexOrThrow("hintType"));
			data.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
			data.hintContent = cursor.getString(cursor.getColumnIndexOrThrow("hintContent"));
			data.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
			listNotes.add(data);
		}
		super.close();
		return listNotes;
	}
	public ArrayList<HintInfo> findHintByTypeAndStatus(String type,String status) {
		ArrayList<HintInfo> listNotes = new ArrayList<HintInfo>();
		super.open();
		// Both conditions must hold for a row to be returned; a null in either argument is bound
		// as the text "null".
		cursor = database.query(MarkDBHelper.TB_HINT, null, "hintType=? and status=?", new String[]{String.valueOf(type), String.valueOf(status)}, null, null, "create_time desc", null);
		// 解析游标
		while (cursor.moveToNext()) {
			HintInfo data = new HintInfo();
			data.hintid = cursor.getInt(cursor.getColumnIndexOrThrow("hintid"));
			data.hintType = cursor.getString(cursor.getColumnIndexOrThrow("hintType"));
			data.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
			data.hintContent = cursor.getString(cursor.getColumnIndexOrThrow("hintContent"));
			data.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
			listNotes.add(data);
		}
		super.close();
		return listNotes;
	}
	
}
