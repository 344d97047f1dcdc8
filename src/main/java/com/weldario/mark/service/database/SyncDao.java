/*
 * Keeps a queue of pending sync entries in TB_SYNC, each holding a row _id, a data_id, an operate
 * value and a sync flag. Entries are written through replace. They are removed by data_id, by
 * data_id together with operate, or by a list of _id values. They are read back in full, singly by
 * data_id, or filtered by flag with a row limit. isSynced and hasData report whether an id, or any
 * entry at all, is still queued. Each method wraps its work in BaseDao's open() and close() and
 * uses the inherited database and cursor fields.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.SyncInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class SyncDao extends BaseDao {

	public SyncDao(Context context, String loginId) {
		super();
		baseDbHelper = new MarkDBHelper(context, loginId);
	}

	/**
	 * A non-empty data_id is written through replace and the row id returned, -1 if the write
	 * fails; a null or empty id is logged and 0 returned.
	 */
	public long addData(SyncInfo syncInfo) {
		if(syncInfo.dataId != null && !syncInfo.dataId.equals("")){
			super.open();
			ContentValues initialValues = new ContentValues();
			initialValues.put("data_id", syncInfo.dataId);
			initialValues.put("operate", syncInfo.operate);
			initialValues.put("sync_flag", syncInfo.syncFlag);
			CommLog.d("addData:" + initialValues.toString());
			long returnId = database.replace(MarkDBHelper.TB_SYNC, null, initialValues);
			super.close();
			return returnId;
		}else{
			CommLog.d("sync add data dataid is null");
		}
		return 0;
	}
	
	/**
	 * One ContentValues is reused for every element, and each pass puts the same three keys,
	 * overwriting the last values, so each replace writes only the current element. There is no
	 * empty-id check, and 0 is returned regardless.
	 */
	public long addBatchData(ArrayList<SyncInfo> arrayList) {

		int i = 0;
		int length = arrayList.size();

		super.open();
		ContentValues values = new ContentValues();
		for (i = 0; i < length; i++) {
			SyncInfo syncInfo = arrayList.get(i);
			values.put("data_id", syncInfo.dataId);
			values.put("operate", syncInfo.operate);
			values.put("sync_flag", syncInfo.syncFlag);
			CommLog.d("addData:" + values.toString());
			database.replace(MarkDBHelper.TB_SYNC, null, values);
			
		}
		super.close();
		return 0;
	}

	public void deleteAllData(){
		super.open();
		database.delete(MarkDBHelper.TB_SYNC, null, null);
		super.close();
	}
	
	/**
	 * Does the same replace as addData without the empty-id check, returning 0.
	 */
	public int updateData(SyncInfo syncInfo) {
		super.open();
		ContentValues initialValues = new ContentValues();
		initialValues.put("data_id", syncInfo.dataId);
		initialValues.put("sync_flag", syncInfo.syncFlag);
		initialValues.put("operate", syncInfo.operate);
		database.replace(MarkDBHelper.TB_SYNC, null, initialValues);
		super.close();
		return 0;
	}

	/**
	 * Returns how many rows had that data_id.
	 */
	public long deleteData(String dataid) {
		super.open();
		long iDeleteState = database.delete(MarkDBHelper.TB_SYNC, "data_id = ? ",
				new String[] { dataid });
		super.close();
		return iDeleteState;
	}
	
	/**
	 * 删除满足条件的多条离线数据
	 * @param ids
	 */
	public void deleteData(ArrayList<Integer> ids){
		// An empty list returns before the database is opened; otherwise each _id becomes a string
		// and is deleted in its own statement, so ids [4, 9] run two deletes.
		if(ids.isEmpty()){
			return ;
		}
		super.open();
		Iterator<Integer> it = ids.iterator();
		while (it.hasNext()) {
			Integer integer = (Integer) it.next();
			String id = integer + "";
			database.delete(MarkDBHelper.TB_SYNC, "_id = ? ", new String[] { id });	
		}

		super.close();
	}

	/**
	 * 根据syncInfo中的dataid和操作类型删除离线数据
	 * @param syncInfo(dataid,operate)
	 */
	public long deleteData(SyncInfo syncInfo) {
		// Only rows matching both data_id and operate go, so other operations queued for the same
		// id stay.
		super.open();
		long iDeleteState = database.delete(MarkDBHelper.TB_SYNC, "data_id = ? and operate = ?",
				new String[] { syncInfo.dataId, syncInfo.operate });
		super.close();
		return iDeleteState;
	}

	/**
	 * This is the only read that fills _id, the key deleteData(ArrayList) deletes by.
	 */
	public ArrayList<SyncInfo> findDataByAll(){
		ArrayList<SyncInfo> syncTask = new ArrayList<SyncInfo>();
		
		super.open();
		cursor = database.query(MarkDBHelper.TB_SYNC, null, null, null, null, null, null, null);
		while(cursor.moveToNext()){
			SyncInfo syncInfo = new SyncInfo();
			syncInfo._id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
			syncInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
			syncInfo.operate = cursor.getString(cursor.getColumnIndexOrThrow("operate"));
			syncInfo.syncFlag = cursor.getString(cursor.getColumnIndexOrThrow("sync_flag"));
			syncTask.add(syncInfo);
		}
		super.close();
		return syncTask; 
	}

	/**
	 * Reads just the first matching row, and _id is left unset.
	 */
	public SyncInfo findDataById(String dataid){
		SyncInfo syncTask = null;
		
		super.open();
		cursor = database.query(MarkDBHelper.TB_SYNC, null, "data_id = ? ", new String[] { dataid }, null, null, null, null);
		if(cursor.moveToNext()){
			syncTask = new SyncInfo();
			syncTask.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
			syncTask.operate = cursor.getString(cursor.getColumnIndexOrThrow("operate"));
			syncTask.syncFlag = cursor.getString(cursor.getColumnIndexOrThrow("sync_flag"));
		}
		super.close();
		return syncTask; 
	}
	
	/**
	 * True only while no row for that id remains; one queued row makes it false.
	 */
	public boolean isSynced(String dataid){
		boolean isSynced = true;

		super.open();
		cursor = database.query(MarkDBHelper.TB_SYNC, null, "data_id = ?" , new String[]{dataid}, null, null, null, null);
		if(cursor.moveToNext()){
			isSynced = false;
		}
		super.close();
		return isSynced; 
	}
	/**
	 * to indicate if there's still unsynced data
	 */
	public boolean hasData(){
		boolean hasData = false;
		
		super.open();
		// The whole table is queried but only whether a first row exists matters.
		cursor = database.query(MarkDBHelper.TB_SYNC, null, null, null, null, null, null, null);
		if(cursor.moveToNext()){
			hasData = true;
		}
		super.close();
		return hasData; 
	}
	
	/**
	 * limit goes straight into the SQL LIMIT clause, so "20" returns at most 20 rows with that
	 * flag, in no set order; only dataId and operate are filled.
	 */
	public ArrayList<SyncInfo> findDataByLimit(String syncFlag, String limit){
		ArrayList<SyncInfo> syncTask = new ArrayList<SyncInfo>();

		super.open();
		cursor = database.query(MarkDBHelper.TB_SYNC, null, "sync_flag = ?", new String[]{syncFlag}, null, null, null, limit);
		while(cursor.moveToNext()){
			SyncInfo syncInfo = new SyncInfo();
			syncInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
			syncInfo.operate = cursor.getString(cursor.getColumnIndexOrThrow("operate"));
			syncTask.add(syncInfo);
		}
		super.close();
		return syncTask; 
	}
}
