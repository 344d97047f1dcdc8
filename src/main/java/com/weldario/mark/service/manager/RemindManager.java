/*
 * Reads and updates one user's reminder data and schedules Android alarms for it. Each database
 * method opens its own DBManager, and every update writes the same DbDataInfo to both the data
 * table and the remind table. Reminder state lives in the row's extMetaData JSON under
 * subMetaData. There updateRemind rewrites the metaDataNewNoteInfo copy and the matching
 * metaDataRemindInfo array entry. isAddSystemAlarm 0 marks a pending reminder and -1 a finished
 * one. updateRemind returns null for a finished reminder, and registerWakeup schedules a wake-up
 * alarm keyed by the reminder's requestCode.
 */
package com.weldario.mark.service.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.RemindInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.worker.RemindWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemindManager {

	private Context mContext;
	private UserInfo userInfo;

	private static RemindManager instance = null;

	public RemindManager(Context ctx , UserInfo userInfo) {
		mContext = ctx;
		this.userInfo = userInfo;
	}

	/**
	 * 获取所有待提醒的数据
	 * 
	 * @return
	 */
	public ArrayList<DbDataInfo> getAllRemind() {
		ArrayList<DbDataInfo> remindList = new ArrayList<DbDataInfo>();

		DBManager dbManager = new DBManager(mContext ,userInfo);
		remindList = dbManager.getRemindDAO(userInfo.userid).findDataByAll();

		return remindList;
	}

	/**
	 * 获取所有有效的提醒数据
	 * 
	 * @return ArrList<DbDataInfo>
	 */
	public ArrayList<DbDataInfo> getValidRemind() {
		ArrayList<DbDataInfo> RemindList = new ArrayList<DbDataInfo>();

		ArrayList<DbDataInfo> arrRemindList = getAllRemind();

		JSONObject jsonObject;
		try {
			// A row is kept when it is not deleted, has both subMetaData keys, and its note-info
			// reminder has isAddSystemAlarm 0.
			for (DbDataInfo dbDataInfo : arrRemindList) {
				if (dbDataInfo.isDeleted != 1) {
					// 只添加没有被删除的数据
					jsonObject = dbDataInfo.parseExtMetaData();
					if (jsonObject.has("subMetaData")) {
						if (jsonObject.getJSONObject("subMetaData").has("metaDataRemindInfo")
								&& jsonObject.getJSONObject("subMetaData").has("metaDataNewNoteInfo")) {
							// getJSONObject throws when remindInfo is absent. The catch below then
							// ends the whole loop, so rows after a malformed one are lost and the
							// partial list is returned.
							JSONObject remindObj = jsonObject.getJSONObject("subMetaData").getJSONObject("metaDataNewNoteInfo").getJSONObject("remindInfo");
							if (remindObj != null && remindObj.length() != 0) {
								RemindInfo remindInfo = new RemindInfo();
								remindInfo.parseJSONObject(remindObj);

								if (remindInfo.isAddSystemAlarm == 0) {
									RemindList.add(dbDataInfo);
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {

		}

		return RemindList;
	}

	/**
	 * 返回最早提醒的数据
	 * 
	 * @return DbDataInfo
	 */
	public DbDataInfo getNewestRemind() {
		DBManager dbManager = new DBManager(mContext ,userInfo);

		DbDataInfo dbDataInfo = dbManager.getRemindDAO(userInfo.userid).findRemindByNextTime();
		return dbDataInfo;
	}

	/**
	 * 根据dataid读取RemindInfo信息
	 * 
	 * @param dataid
	 * @return
	 */
	public RemindInfo getRemindInfo(String dataid) {
		RemindInfo remindInfo = null;
		DBManager dbManager = new DBManager(mContext ,userInfo);
		DbDataInfo dbDataInfo = dbManager.getRemindDAO(userInfo.userid).findDataById(dataid);
		// Returns null when the remind table has no row for this dataid.
		if (dbDataInfo != null) {
            NoteDataInfo noteDataInfo = RemindWorker.parseToNoteDatainfo(dbDataInfo);
            remindInfo = noteDataInfo.remindInfo;
        }
		return remindInfo;
	}

	/**
	 * 更新数据中的remindinfo信息extmetadata
	 * 
	 * @param remindInfo
	 * @param dataId
	 * @return
	 */
	public RemindInfo updateRemind(RemindInfo remindInfo, String dataId) {
		DBManager dbManager = new DBManager(mContext ,userInfo);

		if (remindInfo == null) {
			remindInfo = null;
			return remindInfo;
		}

		// Frequency 0 finishes the reminder. Frequency 5 with remindNumber 3 also finishes it and
		// resets remindNumber to 1. Any other case stays pending and gets a new nextRemindTime
		// from RemindWorker.
		if (remindInfo.remindFrequency == 0) {
			// Do not remind
			remindInfo.isAddSystemAlarm = -1;
		} else if (remindInfo.remindFrequency == 5
				&& remindInfo.remindNumber == 3) {
			remindInfo.isAddSystemAlarm = -1;
			remindInfo.remindNumber = 1;
		} else {
			remindInfo.isAddSystemAlarm = 0;
			RemindWorker.calculateNextRemindTime(remindInfo);
		}

		// The row comes from the data table. Its nextTime is copied from the reminder even when
		// the reminder is finished.
		DbDataInfo dbDataInfo = findDataById(dataId);
		dbDataInfo.editTime = System.currentTimeMillis();
		dbDataInfo.nextTime = remindInfo.nextRemindTime;

		try {
			JSONObject obj = dbDataInfo.parseExtMetaData();
            if (obj.has("subMetaData")) {
                if (obj.getJSONObject("subMetaData").has("metaDataNewNoteInfo")) {
                    NoteDataInfo noteDataInfo=new NoteDataInfo();
                    noteDataInfo.parseJSONObject(obj.getJSONObject("subMetaData").getJSONObject("metaDataNewNoteInfo"));
                    noteDataInfo.remindInfo=remindInfo;
                    obj.getJSONObject("subMetaData").put("metaDataNewNoteInfo",noteDataInfo.buildJSONObject());
                }
            }
            if (obj.has("subMetaData")) {
                if (obj.getJSONObject("subMetaData").has("metaDataRemindInfo")) {
                    JSONArray remindInfoList = obj.getJSONObject("subMetaData").getJSONArray("metaDataRemindInfo");
                    for(int i=0; i<remindInfoList.length(); i++){
                        JSONObject jsonObject = remindInfoList.getJSONObject(i);
                        RemindInfo item = new RemindInfo();
                        item.parseJSONObject(jsonObject);
                        // Only the first array entry with the same requestCode is replaced. If
                        // none matches, the array is written back unchanged.
                        if(item.requestCode == remindInfo.requestCode){
                            item = remindInfo;
                            remindInfoList.put(i, item.buildJSONObject());
                            break;
                        }
                    }
                    obj.getJSONObject("subMetaData").put("metaDataRemindInfo",remindInfoList);
                }
            }
			// If JSON handling fails, extMetaData keeps its old text, but the new editTime and
			// nextTime are still saved below.
			dbDataInfo.extMetaData = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dbManager.getDataDAO(userInfo.userid).updateData(dbDataInfo);
		dbManager.getRemindDAO(userInfo.userid).updateData(dbDataInfo);

		// A null result tells the caller there is nothing to schedule.
		if (remindInfo.isAddSystemAlarm == -1) {
			remindInfo = null;
		}

		return remindInfo;
	}

	/**
	 * 更新数据下一提醒时间,按照已有的提醒信息
	 *
	 * @param dbDataInfo
	 */
	public void updateRemindNexttime(DbDataInfo dbDataInfo) {
		if (dbDataInfo != null) {
			// RemindWorker recomputes the row's reminder fields in place before both tables are
			// rewritten.
			RemindWorker.ProcessRemindInfo(dbDataInfo);

			DBManager dbManager = new DBManager(mContext ,userInfo);
			dbManager.getDataDAO(userInfo.userid).updateData(dbDataInfo);
			dbManager.getRemindDAO(userInfo.userid).updateData(dbDataInfo);
		}
	}

	/**
	 * 更新数据分类
	 *
	 * @param dbDataInfo
	 */
	public void updateRemindCategory(DbDataInfo dbDataInfo) {
		if (dbDataInfo != null) {
			dbDataInfo.dataCategory = "1002";
			DBManager dbManager = new DBManager(mContext ,userInfo);
			dbManager.getDataDAO(userInfo.userid).updateData(dbDataInfo);
			dbManager.getRemindDAO(userInfo.userid).updateData(dbDataInfo);
		}
	}

	/**
	 * 根据数据内容，登陆提醒
	 *
	 */
	public void registerWakeup(RemindInfo item, String dataId) {
		// Times already in the past are skipped without an alarm.
		if (item.nextRemindTime >= CommUtils.getLongTime()) {
			AlarmManager am = (AlarmManager) CommUtils.getContext().getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent();
			intent.setAction("com.weldario.mark.app.REMINDER_ALARM");
			intent.putExtra("username", userInfo.userid);
			intent.putExtra("dataId", dataId);
			intent.putExtra("remindTime", item.remindTime);
			// FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the app even while it is in
			// the stopped state.
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			// The reminder's requestCode is the PendingIntent request code. A second call with the
			// same code and action reuses the PendingIntent with fresh extras, and set then
			// replaces the earlier alarm instead of adding one.
			PendingIntent pi = PendingIntent.getBroadcast(CommUtils.getContext(), item.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			am.set(AlarmManager.RTC_WAKEUP, item.nextRemindTime, pi);
		}
	}

	/**
	 * 根据数据内容，登陆提醒
	 *
	 */
	public static void registerWakeup(UserInfo userInfo, RemindInfo item, String dataId) {
		// Static copy of the instance method that takes the user explicitly, for callers without a
		// RemindManager.
		if (item.nextRemindTime >= CommUtils.getLongTime()) {
			AlarmManager am = (AlarmManager) CommUtils.getContext().getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent();
			intent.setAction("com.weldario.mark.app.REMINDER_ALARM");
			intent.putExtra("username", userInfo.userid);
			intent.putExtra("dataId", dataId);
			intent.putExtra("remindTime", item.remindTime);
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			PendingIntent pi = PendingIntent.getBroadcast(CommUtils.getContext(), item.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			am.set(AlarmManager.RTC_WAKEUP, item.nextRemindTime, pi);
		}

	}

	/**
	 * 根据dataid，返回数据dbDataInfo
	 *
	 * @param dataId
	 * @return
	 */
	public DbDataInfo findDataById(String dataId) {
		DBManager dbManager = new DBManager(mContext ,userInfo);
		DbDataInfo dbDataInfo = dbManager.getDataDAO(userInfo.userid).findDataById(dataId);
		return dbDataInfo;
	}

	/**
	 * 将提醒list进行整理处理，按照对应的时间顺序进行排序
	 * @param dataInfo
	 * @return
	 */
	public static ArrayList<RemindInfo> sortRemindListByTime (ArrayList<RemindInfo> dataInfo){
		// The list is sorted in place and the same list is returned. Pending reminders come first
		// by ascending time, then finished ones by descending time. For example, pending 9:00 and
		// 8:00 plus finished 7:00 and 10:00 sort as 8:00, 9:00, 10:00, 7:00.
		Collections.sort(dataInfo, new Comparator<RemindInfo>() {
			@Override
			public int compare(RemindInfo rhs, RemindInfo lhs) {
				if (lhs.isAddSystemAlarm == -1 && rhs.isAddSystemAlarm == 0){ //lhs为已经标记完成的提醒
					return -1;
				}else if (rhs.isAddSystemAlarm == -1 && lhs.isAddSystemAlarm == 0){
					return 1;
				}else if (lhs.isAddSystemAlarm == -1 && rhs.isAddSystemAlarm == -1){
					return (lhs.nextRemindTime == rhs.nextRemindTime) ? 0 : ((lhs.nextRemindTime > rhs.nextRemindTime) ? 1 : -1);
				}else if (lhs.isAddSystemAlarm == rhs.isAddSystemAlarm) { //也为待提醒.
					return (lhs.nextRemindTime == rhs.nextRemindTime) ? 0 : ((lhs.nextRemindTime < rhs.nextRemindTime) ? 1 : -1);
				}else{
					return 0;
				}
			}
		});
		return dataInfo;
	}
}
