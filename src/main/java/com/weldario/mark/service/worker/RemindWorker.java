/*
 * Turns reminder records into stored, scheduled reminders. mapDataToDb first runs
 * ProcessRemindInfo, which recomputes each reminder's next time, sorts the reminders and writes
 * them back into extMetaData. It then reads the note back with parseToNoteDatainfo. If the note
 * has a reminder time, it saves the record, registers a wakeup through registRemind and adds a
 * "NewRemind" hint. calculateNextRemindTime is the shared scheduler: it fills nextRemindTime and
 * isAddSystemAlarm on the RemindInfo it is given rather than returning a time. The destpath
 * overload of ProcessRemindInfo also moves attached note files and patches their paths in
 * textContent.
 */
package com.weldario.mark.service.worker;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.HintInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.RemindInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.manager.DBManager;
import com.weldario.mark.service.manager.HintManager;
import com.weldario.mark.service.manager.RemindManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemindWorker 
{
	/*处理提醒*/
	public static Boolean processDbDataInfo(DBManager dbManager,UserInfo userInfo,DbDataInfo dbDataInfo)
	{
		Boolean ret = false;
		// Returns true only for category "1001", and then only updates the existing remind row.
		if (dbDataInfo.dataCategory.equals("1001")) {
			ret = true;
			dbManager.getRemindDAO(userInfo.userid).updateData(dbDataInfo);
		}
		return ret;
	}
	
	/*将remind数据处理到数据库*/
	public static Boolean mapDataToDb(DBManager dbManager,UserInfo userInfo,DbDataInfo dbDataInfo)
	{
		Boolean ret = false;
		// The return value reports only the category match. A "1002" record whose note has no
		// positive remindTime still returns true but is neither stored nor registered.
		if (dbDataInfo.dataCategory.equals("1002")) {
			ret = true;
			
			/*更新提醒数据并注册闹铃*/
			ProcessRemindInfo(dbDataInfo);
			// Must run after ProcessRemindInfo, so the note read here already carries the earliest
			// sorted reminder.
			NoteDataInfo noteDataInfo = parseToNoteDatainfo(dbDataInfo);

			if (noteDataInfo.remindInfo.remindTime > 0) {
				dbManager.getRemindDAO(userInfo.userid).addData(dbDataInfo);
				registRemind(userInfo,dbDataInfo.dataId, noteDataInfo);
				HintInfo hintInfo = new HintInfo();
				hintInfo.status = "0";
				hintInfo.hintType = "NewRemind";
				HintManager.getInstance().addHint(dbManager, userInfo, hintInfo);
			}
		}
		return ret;
	}
	
	/**
	 * Looks for subMetaData.metaDataNewNoteInfo. If either key is missing, or the JSON fails to
	 * parse, the caller gets a NoteDataInfo that was never filled in.
	 */
	public static NoteDataInfo parseToNoteDatainfo(DbDataInfo dbDataInfo) {
		NoteDataInfo noteDataInfo = new NoteDataInfo();
		try {
			JSONObject obj=new JSONObject(dbDataInfo.extMetaData);
			if (obj.has("subMetaData")) {
				JSONObject subobj = obj.getJSONObject("subMetaData");
				if (subobj.has("metaDataNewNoteInfo")) {
					noteDataInfo.parseJSONObject(subobj.getJSONObject("metaDataNewNoteInfo"));
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return noteDataInfo;
	}
	
	/*添加提醒*/
	public static Boolean registRemind(UserInfo userInfo,String dataId,NoteDataInfo noteDataInfo)
	{
		// The next time is recomputed here, so a wakeup is registered only when that time is
		// non-zero and not earlier than CommUtils.getLongTime. Past one-time reminders (frequency
		// 0) are flagged with isAddSystemAlarm -1. The method always returns true.
		calculateNextRemindTime(noteDataInfo.remindInfo);
		if (noteDataInfo.remindInfo.nextRemindTime!=0 && noteDataInfo.remindInfo.nextRemindTime >= CommUtils.getLongTime() ) {
			RemindManager.registerWakeup(userInfo,noteDataInfo.remindInfo,dataId);
		}
		else {
			if (noteDataInfo.remindInfo.remindFrequency == 0) {
				noteDataInfo.remindInfo.isAddSystemAlarm = -1;
			}
		}
		return true;
	}
	
	public static Boolean ProcessRemindInfo(DbDataInfo dbDataInfo)
	{
		Boolean ret = false;
		// extMetaData is reassigned only after all JSON edits succeed. A JSONException returns
		// false and leaves the record's stored text unchanged, even though obj was partly edited.
		if (!dbDataInfo.dataCategory.equals("1002")) {return ret;}
		JSONObject obj = dbDataInfo.parseExtMetaData();
		if (obj == null) {return ret;}
		try {
			ArrayList<RemindInfo> remindInfoArrayList = new ArrayList<RemindInfo>();
			JSONArray remindListArray = new JSONArray();
			if (obj.has("subMetaData")) {
				if ( obj.getJSONObject("subMetaData").has("metaDataRemindInfo")) {
					remindListArray = obj.getJSONObject("subMetaData").getJSONArray("metaDataRemindInfo");
					for (int i=0;i<remindListArray.length();i++) {
						RemindInfo remindInfo = new RemindInfo();
						remindInfo.parseJSONObject(remindListArray.getJSONObject(i));
						calculateNextRemindTime(remindInfo);
						remindInfoArrayList.add(remindInfo);
					}
					
					// The sorted list is written back over the same indices. Because it has as
					// many items as the array, every entry is replaced in sorted order.
					RemindManager.sortRemindListByTime(remindInfoArrayList);
					
					for (int i=0;i <remindInfoArrayList.size();i++ ) {
						remindListArray.put(i, remindInfoArrayList.get(i).buildJSONObject());
					}
					
					obj.getJSONObject("subMetaData").put("metaDataRemindInfo", remindListArray);
				}
			}
			
			if (obj.has("subMetaData")) {
				if ( obj.getJSONObject("subMetaData").has("metaDataNewNoteInfo")) {
					JSONObject noteObj = obj.getJSONObject("subMetaData").getJSONObject("metaDataNewNoteInfo");
					NoteDataInfo noteDataInfo = new NoteDataInfo();
					noteDataInfo.parseJSONObject(noteObj);
					// With reminders present, the first one after sorting becomes the note's
					// reminder, and its nextRemindTime becomes the record's nextTime.
					if (remindInfoArrayList != null && !remindInfoArrayList.isEmpty()) {
						noteDataInfo.remindInfo = remindInfoArrayList.get(0);
						dbDataInfo.nextTime = noteDataInfo.remindInfo.nextRemindTime;
						obj.getJSONObject("subMetaData").put("metaDataNewNoteInfo", noteDataInfo.buildJSONObject());
					} else {
						// With no reminder list, the note's own reminder is appended to an empty
						// array so the list is created from it. Unlike the destpath overload, the
						// note object is not rewritten here.
						remindListArray.put(noteDataInfo.remindInfo.buildJSONObject());
						obj.getJSONObject("subMetaData").put("metaDataRemindInfo", remindListArray);
					}
				} 
			}
			dbDataInfo.extMetaData = obj.toString();
		}catch (JSONException e) {
			return ret;
		}
		ret = true;
		return ret;
	}
	
	public static Boolean ProcessRemindInfo(String destpath, DbDataInfo dbDataInfo)
	{
		Boolean ret = false;
		if (!dbDataInfo.dataCategory.equals("1002")) {return ret;}
		JSONObject obj = dbDataInfo.parseExtMetaData();
		if (obj == null) {return ret;}
		try {
			ArrayList<RemindInfo> remindInfoArrayList = new ArrayList<RemindInfo>();
			JSONArray remindListArray = new JSONArray();
			if (obj.has("subMetaData")) {
				if ( obj.getJSONObject("subMetaData").has("metaDataRemindInfo")) {
					remindListArray = obj.getJSONObject("subMetaData").getJSONArray("metaDataRemindInfo");
					for (int i=0;i<remindListArray.length();i++) {
						RemindInfo remindInfo = new RemindInfo();
						remindInfo.parseJSONObject(remindListArray.getJSONObject(i));
						calculateNextRemindTime(remindInfo);
						remindInfoArrayList.add(remindInfo);
					}
					
					RemindManager.sortRemindListByTime(remindInfoArrayList);
					
					for (int i=0;i <remindInfoArrayList.size();i++ ) {
						remindListArray.put(i, remindInfoArrayList.get(i).buildJSONObject());
					}
					obj.getJSONObject("subMetaData").put("metaDataRemindInfo", remindListArray);
				}
			}
			
			if (obj.has("subMetaData")) {
				if ( obj.getJSONObject("subMetaData").has("metaDataNewNoteInfo")) {
					JSONObject noteObj = obj.getJSONObject("subMetaData").getJSONObject("metaDataNewNoteInfo");
					NoteDataInfo noteDataInfo = new NoteDataInfo();
					noteDataInfo.parseJSONObject(noteObj);
					// The number of attached files is passed to NoteWorker.ProcessFile as its
					// level.
					int level = noteDataInfo.filelist.size();
					for (FileInfo fileNoteInfo:noteDataInfo.filelist) {
						// The old path is captured before ProcessFile, which can change the file's
						// path. When ProcessFile returns true, every copy of the old path in
						// textContent is replaced with the new one.
						String oldFileName = fileNoteInfo.getPathFilename();
						if (NoteWorker.ProcessFile(destpath,fileNoteInfo,level)) {
							dbDataInfo.textContent = dbDataInfo.textContent.replace(oldFileName, fileNoteInfo.getPathFilename());
						}
					}
					if (remindInfoArrayList != null && !remindInfoArrayList.isEmpty()) {
						noteDataInfo.remindInfo = remindInfoArrayList.get(0);
						dbDataInfo.nextTime = noteDataInfo.remindInfo.nextRemindTime;
						obj.getJSONObject("subMetaData").put("metaDataNewNoteInfo", noteDataInfo.buildJSONObject());
					} else {
						remindListArray.put(noteDataInfo.remindInfo.buildJSONObject());
						obj.getJSONObject("subMetaData").put("metaDataRemindInfo", remindListArray);
						obj.getJSONObject("subMetaData").put("metaDataNewNoteInfo", noteDataInfo.buildJSONObject());
					}
				} 
			}
			dbDataInfo.extMetaData = obj.toString();
		}catch (JSONException e) {
			return ret;
		}
		ret = true;
		return ret;
	}
	
	/**
	 * remindFrequency picks the rule. 0 and 5 fire once at remindTime, 1 daily, 2 weekly, 3
	 * monthly and 4 yearly. Any other value leaves nextCalendar at roughly the current time, so
	 * the check after the switch flags it with isAddSystemAlarm -1. The method always returns 0.
	 */
	public static long calculateNextRemindTime(RemindInfo info) {
		Calendar nextCalendar = Calendar.getInstance();
		Calendar OriCalendar = Calendar.getInstance();
		OriCalendar.setTimeInMillis(info.remindTime);
		long currTimestamp = System.currentTimeMillis();
		ArrayList<Long> next_time_list = new ArrayList<Long>();
		switch (info.remindFrequency) {
			case 0:
			case 5: {
				nextCalendar.setTimeInMillis(info.remindTime);
				break;
			}
			case 1:{
				// Daily: today at remindTime's clock time, moved one day ahead if that moment has
				// already passed. For example, a 08:30 reminder checked at 09:00 gives tomorrow
				// 08:30. The lenient Calendar carries day 32 into the next month.
				nextCalendar.setTimeInMillis(currTimestamp);
				nextCalendar.set(Calendar.HOUR_OF_DAY, OriCalendar.get(Calendar.HOUR_OF_DAY));
				nextCalendar.set(Calendar.MINUTE, OriCalendar.get(Calendar.MINUTE));
				nextCalendar.set(Calendar.SECOND, OriCalendar.get(Calendar.SECOND));
				nextCalendar.set(Calendar.MILLISECOND, 0);
				if (nextCalendar.getTimeInMillis()    <= currTimestamp) {
					nextCalendar.set(Calendar.DAY_OF_MONTH, nextCalendar.get(Calendar.DAY_OF_MONTH)+1);
				}
				break;
			}
			case 2:{
				// remindDays stores weekdays as DAY_OF_WEEK minus 1, so Sunday is 0. When it is
				// empty, remindTime's own weekday is added to info.remindDays and kept there.
				if (info.remindDays.isEmpty()) {
					Integer day_of_week = OriCalendar.get(Calendar.DAY_OF_WEEK);
					info.remindDays.add(day_of_week - 1);
				}
				// Each listed weekday is set in the current week at the original time, pushed one
				// week ahead if already past, and the earliest result wins. For example, days
				// [1,3] at 10:00 checked on Tuesday at 12:00 give Wednesday 10:00.
				for (Integer i : info.remindDays) {
					Calendar next_time = Calendar.getInstance();
					next_time.setTimeInMillis(currTimestamp);
					next_time.set(Calendar.DAY_OF_WEEK, i+1);
					next_time.set(Calendar.HOUR_OF_DAY, OriCalendar.get(Calendar.HOUR_OF_DAY));
					next_time.set(Calendar.MINUTE, OriCalendar.get(Calendar.MINUTE));
					next_time.set(Calendar.SECOND, OriCalendar.get(Calendar.SECOND));
					next_time.set(Calendar.MILLISECOND, 0);
					if (currTimestamp > next_time.getTimeInMillis() ) {
						next_time.set(Calendar.WEEK_OF_YEAR, next_time.get(Calendar.WEEK_OF_YEAR) + 1);
					}
					next_time_list.add(next_time.getTimeInMillis());
				}
				Collections.sort(next_time_list);
				nextCalendar.setTimeInMillis(next_time_list.get(0));
				break;
			}
			case 3: {
				// Monthly: an empty remindDays takes remindTime's day of month and keeps it in the
				// list.
				if (info.remindDays.isEmpty()) {
					Integer day_of_month = OriCalendar.get(Calendar.DAY_OF_MONTH);
					CommLog.e("chimu","day of month"+day_of_month);
					info.remindDays.add(day_of_month);
					
				}
				for (Integer day : info.remindDays) {
					Calendar next_time = Calendar.getInstance();
					next_time.setTimeInMillis(currTimestamp);
					next_time.set(Calendar.DAY_OF_MONTH, day);
					next_time.set(Calendar.HOUR_OF_DAY, OriCalendar.get(Calendar.HOUR_OF_DAY));
					next_time.set(Calendar.MINUTE, OriCalendar.get(Calendar.MINUTE));
					next_time.set(Calendar.SECOND, OriCalendar.get(Calendar.SECOND));
					next_time.set(Calendar.MILLISECOND, 0);
					// Reading the field makes the Calendar resolve the date. If the day
					// overflowed, such as 31 in a 30-day month turning into the 1st, it is set
					// again inside the month the Calendar moved into.
					if (next_time.get(Calendar.DAY_OF_MONTH) != day) {
						next_time.set(Calendar.DAY_OF_MONTH, day);
					}
					if (currTimestamp > next_time.getTimeInMillis() ) {
						next_time.set(Calendar.MONTH, next_time.get(Calendar.MONTH)+1);
					}
					next_time_list.add(next_time.getTimeInMillis());
				}
				Collections.sort(next_time_list);
				nextCalendar.setTimeInMillis(next_time_list.get(0));
				break;
			}
			case 4: {
				nextCalendar.setTimeInMillis(currTimestamp);
				nextCalendar.set(Calendar.MONTH, OriCalendar.get(Calendar.MONTH));
				nextCalendar.set(Calendar.DAY_OF_MONTH, OriCalendar.get(Calendar.DAY_OF_MONTH));
				nextCalendar.set(Calendar.HOUR_OF_DAY, OriCalendar.get(Calendar.HOUR_OF_DAY));
				nextCalendar.set(Calendar.MINUTE, OriCalendar.get(Calendar.MINUTE));
				nextCalendar.set(Calendar.SECOND, OriCalendar.get(Calendar.SECOND));
				nextCalendar.set(Calendar.MILLISECOND, 0);
				// If this year's date has passed, the year is raised by one. If the day of month
				// then differs from the original, two more years are added.
				if (nextCalendar.getTimeInMillis()  <= currTimestamp) {
					nextCalendar.set(Calendar.YEAR, nextCalendar.get(Calendar.YEAR) + 1);
					if (nextCalendar.get(Calendar.DAY_OF_MONTH) != OriCalendar.get(Calendar.DAY_OF_MONTH)) {
						nextCalendar.set(Calendar.YEAR, nextCalendar.get(Calendar.YEAR) + 2);
					}
		
				}
				break;
			}
		}
		info.nextRemindTime = nextCalendar.getTimeInMillis();
		// A time at or before now marks the reminder with isAddSystemAlarm -1. registRemind and
		// other callers read this flag along with nextRemindTime.
		if (nextCalendar.getTimeInMillis() <= currTimestamp) {
			info.isAddSystemAlarm = -1;
		}
		CommLog.d("NoteWorker nextRemindTime " + CommUtils.formatDate(info.nextRemindTime , "yyyy-MM-dd HH:mm:ss" ));
		return 0;
	}
	
	
}
