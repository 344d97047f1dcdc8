/*
 * Reads and writes rows of the hint table through the inherited helper, database and cursor
 * fields. Every method brackets its work between super.open() and super.close(), and each query
 * overwrites the shared cursor field, so one call's results must be read before the next query
 * runs. The write methods catch and log their exceptions and then report success. The read methods
 * copy the hintid, hintType, status, hintContent and create_time columns of each row into a
 * HintInfo, newest create_time first.
 */
package com.weldario.mark.model.database;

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
 * HintDAO, Access Data in Database
 *
 */
public class HintDAO extends BaseDao{
	/**
	 * Sets the inherited helper that every later open() call depends on, built for the database
	 * named by dbName.
	 */
	public HintDAO(Context context, String dbName) {
		baseDbHelper = new MarkDBHelper(context, dbName);
	}

	/**
	 * add a hint data
	 * 
	 * @param hintInfo
	 *           HintInfo
	 * @return Boolean
	 */
	public Boolean addData(HintInfo hintInfo) {
		// hintid is not put into the values, so the row's id is not taken from hintInfo.
		super.open();
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put("hintType", hintInfo.hintType);
			initialValues.put("status", hintInfo.status);
			initialValues.put("hintContent", hintInfo.hintContent);
			// The stored time is read at insert time, so any createTime already set on hintInfo is
			// ignored.
			initialValues.put("create_time", CommUtils.getLongTime());
			CommLog.d("addHint:" + initialValues.toString());
			// SQLiteDatabase.insert reports most failures by returning -1 rather than throwing,
			// and that result is dropped, so a failed insert still reaches the true below.
			database.insert(MarkDBHelper.TB_HINT, null, initialValues);
		} catch (Exception e) {
			CommLog.d("addHint:" + e.toString());
		}
		super.close();
		return true;
	}

	/**
	 * Opens once for the whole list instead of once per hint. Each insert has its own try, so one
	 * failing hint is logged and the rest are still inserted. An empty list opens and closes with
	 * no insert; a null list throws at size() before open.
	 */
	public void addBatchData(List<HintInfo> hintInfoList) {

		int size = hintInfoList.size();
		super.open();
		for(HintInfo hintInfo:hintInfoList){
			try {
				ContentValues initialValues = new ContentValues();
				initialValues.put("hintType", hintInfo.hintType);
				initialValues.put("status", hintInfo.status);
				initialValues.put("hintContent", hintInfo.hintContent);
				// The time is read again for each hint, so hints in one batch can carry slightly
				// different create_time values.
				initialValues.put("create_time", CommUtils.getLongTime());
				CommLog.d("addHint:" + initialValues.toString());
				database.insert(MarkDBHelper.TB_HINT, null, initialValues);

			} catch(SQLiteConstraintException e){
				CommLog.d("Exception addHint:" + e.toString());
			} catch(Exception e){
				CommLog.d("Exception addHint:" + e.toString());
			}
		}
		super.close();
	}
	/**
	 * update type, status, content and create time of a hint, by hint id
	 * 
	 * @param hintInfo
	 *           HintInfo
	 * @return Boolean
	 */
	public Boolean updateData(HintInfo hintInfo) {
		super.open();
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put("hintType", hintInfo.hintType);
			initialValues.put("status", hintInfo.status);
			initialValues.put("hintContent", hintInfo.hintContent);
			initialValues.put("create_time", CommUtils.getLongTime());
			CommLog.d("addHint:" + initialValues.toString());
			// The id is bound as text, for example hintid 7 becomes the argument "7".
			database.update(MarkDBHelper.TB_HINT, initialValues, "hintid"
					+ " = ?", new String[]{(new Integer(hintInfo.hintid)).toString()});
		} catch (Exception e) {
			CommLog.d("addHint:" + e.toString());
		}
		super.close();
		return true;
	}
	/**
	 * update data status, only by status
	 * @param status
	 * @param hType
	 * @return
     */
	public Boolean updateStatusDataByType(String status,String hType) {
		// Changes status on every row whose hintType equals hType and leaves create_time alone, so
		// their order in the read methods is kept.
		super.open();
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put("status", status);

			database.update(MarkDBHelper.TB_HINT, initialValues, "hintType"
					+ " = ?", new String[]{hType});

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.close();
		return true;
	}
	/**
	 * find one hint by one hint record id
	 * 
	 * @param
	 *           hId hint id
	 * @return HintInfo
	 */
	public HintInfo findHintById(int hId) {
		super.open();
		// The id is pasted into the selection in quotes, for example hId 5 gives hintid='5'. Only
		// the first row of the create_time descending order is read.
		cursor = database.query(MarkDBHelper.TB_HINT, null, "hintid" + "='"
				+ (hId) + "'", null, null, null,
				"create_time" + " desc", null);
		HintInfo hintInfo=null;
		if (cursor != null && cursor.moveToFirst()) {
			hintInfo = new HintInfo();

			// hintid comes from the argument, not the column. If no row matches, hintInfo stays
			// null and null is returned.
			hintInfo.hintid = hId;
			hintInfo.hintType = cursor.getString(cursor
					.getColumnIndexOrThrow("hintType"));
			hintInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
			hintInfo.hintContent= cursor.getString(cursor
					.getColumnIndexOrThrow("hintContent"));
			hintInfo.createTime= cursor.getLong(cursor
					.getColumnIndexOrThrow("create_time"));
		}
		super.close();
		return hintInfo;
	}
	/**
	 * find hints by hintType
	 *
	 * @param
	 *           hType hint type
	 * @return HintInfo list
	 */
	public ArrayList<HintInfo> findHintByType(String hType) {
		ArrayList<HintInfo> hintInfoList = new ArrayList<HintInfo>();
		super.open();	
		// String.valueOf turns a null hType into the text "null", so a null argument matches rows
		// whose type is literally that text.
		cursor = database.query(MarkDBHelper.TB_HINT, null, "hintType" + " = ?",
				new String[]{String.valueOf(hType)}, null, null,
				"create_time" + " desc", null);

		HintInfo hintInfo;
		// A new cursor starts before its first row, so moveToNext visits each row once; no match
		// gives an empty list, never null.
		while (cursor.moveToNext()) {
			hintInfo = new HintInfo();
			hintInfo.hintid = cursor.getInt(cursor
					.getColumnIndexOrThrow("hintid"));
			hintInfo.hintType = cursor.getString(cursor
					.getColumnIndexOrThrow("hintType"));
			hintInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
			hintInfo.hintContent= cursor.getString(cursor
					.getColumnIndexOrThrow("hintContent"));
			hintInfo.createTime= cursor.getLong(cursor
					.getColumnIndexOrThrow("create_time"));
			hintInfoList.add(hintInfo);
		}
		super.close();
		return hintInfoList;
	}

	/**
	 * find hints by hintStatus
	 *
	 * @param
	 *           hStatus hint status
	 * @return HintInfo list
	 */
	public ArrayList<HintInfo> findHintByStatus(String hStatus) {
		ArrayList<HintInfo> hintInfoList = new ArrayList<HintInfo>();
		super.open();
		// Same flow as findHintByType, filtered on status instead of hintType; a null hStatus
		// likewise becomes "null".
		cursor = database.query(MarkDBHelper.TB_HINT, null, "status" + " = ?", new String[]{String.valueOf(hStatus)}, null, null, "create_time" + " desc", null);
		HintInfo hintInfo;
		while (cursor.moveToNext()) {
			hintInfo = new HintInfo();
			hintInfo.hintid = cursor.getInt(cursor
					.getColumnIndexOrThrow("hintid"));
			hintInfo.hintType = cursor.getString(cursor
					.getColumnIndexOrThrow("hintType"));
			hintInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
			hintInfo.hintContent= cursor.getString(cursor
					.getColumnIndexOrThrow("hintContent"));
			hintInfo.createTime= cursor.getLong(cursor
					.getColumnIndexOrThrow("create_time"));

			hintInfoList.add(hintInfo);
		}
		super.close();
		return hintInfoList;
	}
	/**
	 * find hint by hintType and hintStatus
	 *
	 * @param
	 *           hType hint type, hStatus hint status
	 * @return HintInfo list
	 */
	public ArrayList<HintInfo> findHintByTypeAndStatus(String hType, String hStatus) {
		ArrayList<HintInfo> hintInfoList = new ArrayList<HintInfo>();
		// Unlike the other methods, the query and the reading run inside try/finally, so close()
		// runs even if a column lookup throws; the list then holds the rows read before the
		// failure.
		try{
		super.open();
		// Both conditions must hold, for example hType "a" and hStatus "1" match only rows with
		// exactly those two values.
		cursor = database.query(MarkDBHelper.TB_HINT, null, "hintType" + " = ? and "
				+ "status" + " = ?", new String[]{String.valueOf(hType), String.valueOf(hStatus)}, null, null, "create_time" + " desc", null);
		HintInfo hintInfo;
		while (cursor.moveToNext()) {
			hintInfo = new HintInfo();
			hintInfo.hintid = cursor.getInt(cursor
					.getColumnIndexOrThrow("hintid"));
			hintInfo.hintType = cursor.getString(cursor
					.getColumnIndexOrThrow("hintType"));
			hintInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
			hintInfo.hintContent= cursor.getString(cursor
					.getColumnIndexOrThrow("hintContent"));
			hintInfo.createTime= cursor.getLong(cursor
					.getColumnIndexOrThrow("create_time"));
			hintInfoList.add(hintInfo);
		}
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			super.close();
		}
		return hintInfoList;
	}
}
