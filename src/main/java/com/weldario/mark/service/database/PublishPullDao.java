/*
 * Queues pull records, one per data_id, each with a version, an operate value, a folder, an error
 * count and an email. Writes use SQLite REPLACE and skip records without a dataId. Reads return
 * the queue with the highest version first, a per-item error count, and the highest version
 * stored. Each method brackets its work between super.open() and super.close().
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.PullInfo;

import java.util.ArrayList;

/*
 * database--table: publish pull
 * fields: data_id, version, operate, folder, error, email
 */
public class PublishPullDao extends BaseDao{

	public PublishPullDao(Context context, String useremail) {
		baseDbHelper = new MarkDBHelper(context, useremail);
	}
	
	/**
	 * A null or empty dataId is logged and ignored; otherwise REPLACE overwrites any row that
	 * conflicts on a unique key. Returns 0 in every case.
	 */
	public long addData(PullInfo serverData){
		if(serverData.dataId == null || serverData.dataId.equals("")){
			CommLog.d("PublishPull add data dataid is null");
			return 0;
		}
		super.open();
		ContentValues values = new ContentValues();
		values.put("data_id", serverData.dataId);
		values.put("version", serverData.version);
		values.put("operate", serverData.operate);
		values.put("folder", serverData.folder);
		values.put("error", serverData.error);
		values.put("email", serverData.email);
		database.replace(MarkDBHelper.TB_PUBLISH_PULL, null, values);
		super.close();
		return 0;
	}
	
	/**
	 * Opens the database once for the whole list and skips items lacking a dataId instead of
	 * stopping; sdata must be non-null.
	 */
	public void addBatchData(ArrayList<PullInfo> sdata){
		super.open();	
		int size = sdata.size();
		for(int i=0; i<size; i++){
			if(sdata.get(i).dataId == null || sdata.get(i).dataId.equals("")){
				continue;
			}
			ContentValues values = new ContentValues();
			values.put("data_id", sdata.get(i).dataId);
			values.put("version", sdata.get(i).version);
			values.put("operate", sdata.get(i).operate);
			values.put("folder", sdata.get(i).folder);
			values.put("error", sdata.get(i).error);
			values.put("email", sdata.get(i).email);
			
			CommLog.d("addData:" + values.toString());
			database.replace(MarkDBHelper.TB_PUBLISH_PULL, null, values);
		}
		super.close();	
	}
	
	public void deleteAllData() {
		super.open();
		database.delete(MarkDBHelper.TB_PUBLISH_PULL, null, null);
		super.close();
	}
	
	public long deleteData(String dataId){
		super.open();
		long l = database.delete(MarkDBHelper.TB_PUBLISH_PULL, "data_id = ? ", new String[]{dataId});
		super.close();
		return l;
	}
	
	/**
	 * Sorted by version descending, so the highest version comes first; an empty table gives an
	 * empty list.
	 */
	public ArrayList<PullInfo> findDataByAll(){
		ArrayList<PullInfo> ret = new ArrayList<PullInfo>();
		super.open();
		cursor = database.query(MarkDBHelper.TB_PUBLISH_PULL, null, null, null,null,null,"version desc",null); 
		while(cursor.moveToNext()){	
			PullInfo pullInfo = new PullInfo();
			pullInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
			pullInfo.version = cursor.getInt(cursor.getColumnIndexOrThrow("version"));
			pullInfo.operate = cursor.getString(cursor.getColumnIndexOrThrow("operate"));
			pullInfo.folder = cursor.getString(cursor.getColumnIndexOrThrow("folder"));
			pullInfo.error = cursor.getInt(cursor.getColumnIndexOrThrow("error"));
			pullInfo.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
			ret.add(pullInfo);
		}
		super.close();
		return ret;		
	}
	
	/**
	 * Returns 0 when no row has this data_id.
	 */
	public int getErrorCount(String dataId){
		super.open();
		int errorCount = 0;
		cursor = database.query(MarkDBHelper.TB_PUBLISH_PULL, new String[]{"error"}, "data_id = ? ", new String[]{dataId}, null, null, null, null);
		if(cursor.moveToNext()){	
			errorCount = cursor.getInt(cursor.getColumnIndexOrThrow("error"));
		}
		super.close();
		return errorCount;
	}
	
	/**
	 * Exceptions from the update are logged and swallowed, so the caller gets no failure signal
	 * and the close below still runs.
	 */
	public void updateErrorCount(String dataId, int errorCount) {
		super.open();
		ContentValues values = new ContentValues();
		values.put("error", errorCount);
		try{
			database.update(MarkDBHelper.TB_PUBLISH_PULL, values, "data_id = ?", new String[] { dataId });	
		}catch(Exception e){
			CommLog.d("Exception updateErrorCount:" + e.toString());
		}
		
		super.close();
		}
	
	/**
	 * The aggregate query returns a single row whose column is named by the expression text, so
	 * the lookup key is also "max(version)"; the int read is widened to long.
	 */
	public long getMaxVersion(){
		super.open();
		long ret = 0;
		cursor = database.query(MarkDBHelper.TB_PUBLISH_PULL, new String[]{"max(version)"}, null, null,null,null,null,null); 
		if(cursor.moveToNext()){	
			ret = cursor.getInt(cursor.getColumnIndexOrThrow("max(version)"));
		}
		super.close();
		return ret;
	}
	
}
