/*
 * Stores and reads rows of the TB_Pull table, each tied to a data_id with a version, an operate
 * value, a folder, an error count and an email. Every method wraps its single query or write in
 * open() and close() inherited from BaseDao. Every query assigns the inherited cursor field, so
 * the shared state on an instance is that database handle and cursor. Single and batch adds both
 * leave ids that already have a row untouched, and getMaxVersion reports the highest version
 * stored.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.PullInfo;

import java.util.ArrayList;

public class PullDao extends BaseDao {

	/**
	 * Each instance gets its own MarkDBHelper built from the given context and login id, assigned
	 * to the inherited baseDbHelper field.
	 */
	public PullDao(Context context, String loginId) {
		super();
		baseDbHelper = new MarkDBHelper(context, loginId);
	}

	/**
	 * Inserts only when data_id is non-empty and findDataByID finds no row for it, so an existing
	 * row keeps its stored values; 0 is returned on every path, so the caller cannot tell an
	 * insert from a skip.
	 */
	public long addData(PullInfo pullInfo) {
		if(pullInfo.dataId != null && !pullInfo.dataId.equals("")){
			// findDataByID opens and closes the database itself, which is why open() here comes
			// only after the lookup.
			PullInfo pInfo = findDataByID(pullInfo.dataId);
			if(pInfo == null){
				super.open();
				ContentValues initialValues = new ContentValues();
				initialValues.put("data_id", pullInfo.dataId);
				initialValues.put("version", pullInfo.version);
				initialValues.put("operate", pullInfo.operate);
				initialValues.put("folder", pullInfo.folder);
				initialValues.put("email", pullInfo.email);

				database.replace(MarkDBHelper.TB_Pull, "data_id,version,operate,folder,email", initialValues);
				super.close();
			}
		}else{
			CommLog.d("pull add data dataid is null");
		}
		
		return 0;
	}
	
	/**
	 * Opens the database once for the whole list and runs one lookup per item whose data_id is
	 * non-empty; unlike addData it also writes the error field. Example: ids A and B where B is
	 * already stored writes only A.
	 */
	public void addBatchData(ArrayList<PullInfo>  aPullInfos) {
		super.open();
		for (int i = 0, length = aPullInfos.size(); i < length; i++) {
			if(aPullInfos.get(i).dataId != null && !aPullInfos.get(i).dataId.equals("")){
				try {
					cursor = database.query(MarkDBHelper.TB_Pull, null,
							"data_id = ?", new String[] { aPullInfos.get(i).dataId }, null, null, "version desc", null);
					// only insert entries that are not stored yet
					if(!cursor.moveToNext()){
						ContentValues values = new ContentValues();
						values.put("data_id", aPullInfos.get(i).dataId);
						values.put("version", aPullInfos.get(i).version);
						values.put("operate", aPullInfos.get(i).operate);
						values.put("folder", aPullInfos.get(i).folder);
						values.put("error", aPullInfos.get(i).error);
						values.put("email", aPullInfos.get(i).email);
						CommLog.d("addData:" + values.toString());
						database.replace(MarkDBHelper.TB_Pull, null, values);
					}
					cursor.close();
				} catch (Throwable throwable) {
					if (cursor != null) {
						cursor.close();
					}
					throw throwable;
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		super.close();
	}

	public void deleteAllData(){
		super.open();
		database.delete(MarkDBHelper.TB_Pull, null, null);
		super.close();
	}
	
	/**
	 * Returns how many rows had that data_id, 0 when none matched.
	 */
	public long deleteData(String dataid) {
		super.open();
		long deleteNum =  database.delete(MarkDBHelper.TB_Pull, "data_id = ? ", new String[] { dataid });
		super.close();
		return deleteNum;
	}

	/**
	 * Reads every matching row in version desc order and overwrites pInfo on each pass, so the
	 * result is the last row read, the lowest version when several rows share the id; null when
	 * none match.
	 */
	public PullInfo findDataByID(String dataID) {
		PullInfo pInfo = null;
		super.open();
		cursor = database.query(MarkDBHelper.TB_Pull, null,
				"data_id = ?", new String[] { dataID }, null, null, "version desc", null);
		while (cursor.moveToNext()) {
			pInfo = new PullInfo();
			pInfo.dataId = cursor.getString(cursor
					.getColumnIndexOrThrow("data_id"));
			pInfo.version = cursor.getInt(cursor
					.getColumnIndexOrThrow("version"));
			pInfo.operate = cursor.getString(cursor
					.getColumnIndexOrThrow("operate"));
			pInfo.folder = cursor.getString(cursor
					.getColumnIndexOrThrow("folder"));
			pInfo.error = cursor.getInt(cursor
					.getColumnIndexOrThrow("error"));
			pInfo.email = cursor.getString(cursor
					.getColumnIndexOrThrow("email"));
		}
		super.close();
		return pInfo;
	}

	/**
	 * Rows come back highest version first; an exception while reading is printed and the rows
	 * gathered so far are returned, with close() run in finally either way.
	 */
	public ArrayList<PullInfo> findDataByAll(){
		ArrayList<PullInfo> serverData = new ArrayList<PullInfo>();
		try{ 
			super.open();
			cursor = database.query(MarkDBHelper.TB_Pull, null,
					null, null, null, null,  "version desc" , null);

			while(cursor.moveToNext()){
				PullInfo pInfo = new PullInfo();
				pInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
				pInfo.version = cursor.getInt(cursor.getColumnIndexOrThrow("version"));
				pInfo.operate = cursor.getString(cursor.getColumnIndexOrThrow("operate"));
				pInfo.folder = cursor.getString(cursor.getColumnIndexOrThrow("folder"));
				pInfo.error = cursor.getInt(cursor.getColumnIndexOrThrow("error"));
				pInfo.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
				serverData.add(pInfo);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			super.close();
		}

		return serverData;
	}

	/**
	 *获取对应ID的 重试次数
	 */
	public int getErrorCount(String dataId) {
		// Only the error column is fetched; with no matching row the count stays 0.
		int errorCount = 0;
		super.open();
		cursor = database.query(MarkDBHelper.TB_Pull, new String[]{"error"}, "data_id = ? ", new String[] { dataId }, null, null, null, null);
		if (cursor.moveToNext()) {
			errorCount = cursor.getInt(cursor.getColumnIndexOrThrow("error"));
		}
		super.close();
		return errorCount;
	}
	
	/**
	 *更新对应ID的 重试次数
	 */
	public void updateErrorCount(String dataId,int errorCount) {
		super.open();
		ContentValues cv = new ContentValues();
		cv.put("error", errorCount);
		String where = "data_id = ?";
		try {
			// A data_id with no row changes nothing; an exception is logged here and not passed
			// on.
			database.update(MarkDBHelper.TB_Pull, cv, where, new String[] { dataId });
		} catch (Exception e) {
			CommLog.d("Exception updateErrorCount:" + e.toString());
		}
		
		super.close();
	}
	
	/**
	 * An aggregate with no GROUP BY always yields one row, so moveToNext succeeds even on an empty
	 * table; stored versions 3, 7 and 5 give 7.
	 */
	public long getMaxVersion(){
		long retMax = 0;
		super.open();
		cursor = database.query(MarkDBHelper.TB_Pull, new String[]{"max(version)"}, null, null, null, null, null,null);

		if(cursor.moveToNext()){
			retMax = cursor.getInt(cursor.getColumnIndexOrThrow("max(version)"));
		}
		super.close();
		return retMax;
	}
}
