/*
 * Reminder settings for a note, built to and parsed from org.json objects for storage inside the
 * note's metadata, and also convertible with Gson. Parsing overwrites only the keys present in the
 * input, so defaults and earlier values survive for missing keys. remindDays is appended to rather
 * than replaced.
 */
package com.weldario.mark.model.entity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提醒类
 */
public class RemindInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public long remindTime = 0; // 第一次触发时间
	public long nextRemindTime = 0;// 下次提醒时间

	public int remindNumber = 0; // 提醒次数
	public int isAddSystemAlarm = 0; // 是否创建系统闹铃
	public int remindType = 0; // 提醒类型
	public int remindFrequency = 0; // 提醒频次
	public ArrayList<Integer> remindDays; // 提醒日

	/**
	 * Each new instance draws a random code from 0 to 9999. parseJSONObject replaces it when the
	 * input has requestCode, so a loaded reminder keeps its saved code.
	 */
	public int requestCode = (new Random()).nextInt(10000); // 系统闹铃的请求码
	public int remindSongType = 0;
	public String uri = "";
	public String songName = "";

	public RemindInfo() {
		this.remindDays = new ArrayList<Integer>();
	}

	public static RemindInfo getInstanceFromJsonString(String jsonString) {

		Gson gson = new Gson();
		RemindInfo info = null;
		try {
			info = gson.fromJson(jsonString, RemindInfo.class);
		} catch (JsonSyntaxException e) {
		}
		return info;
	}

	/**
	 * A remindTime of 0 means no reminder and yields an empty object. Otherwise every field is
	 * written, including remindDays as an array even when it is empty.
	 */
	public JSONObject buildJSONObject() throws JSONException {

		JSONObject obj = new JSONObject();
		if (remindTime != 0) {
			try {
				obj.put("remindTime", this.remindTime);
				obj.put("remindNumber", this.remindNumber);
				obj.put("isAddSystemAlarm", this.isAddSystemAlarm);
				obj.put("remindType", this.remindType);
				obj.put("remindFrequency", this.remindFrequency);
				obj.put("nextRemindTime", this.nextRemindTime);
				obj.put("requestCode", this.requestCode);
				obj.put("uri", this.uri);
				obj.put("remindSongType", this.remindSongType);
				obj.put("songName", this.songName);
				JSONArray jsonArray = new JSONArray();
				for (Integer str : this.remindDays) {
					jsonArray.put(str);
				}
				obj.put("remindDays", jsonArray);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

	public void parseJSONObject(JSONObject dataJSON) throws JSONException {

		// A JSONException at any key stops parsing there: keys read before it keep their new
		// values and later ones keep their old values.
		try {

			if (dataJSON.has("remindTime")) {
				this.remindTime = dataJSON.getLong("remindTime");
			}

			if (dataJSON.has("remindNumber")) {
				this.remindNumber = dataJSON.getInt("remindNumber");
			}

			if (dataJSON.has("isAddSystemAlarm")) {
				this.isAddSystemAlarm = dataJSON.getInt("isAddSystemAlarm");
			}

			if (dataJSON.has("remindType")) {
				this.remindType = dataJSON.getInt("remindType");
			}

			if (dataJSON.has("remindFrequency")) {
				this.remindFrequency = dataJSON.getInt("remindFrequency");
			}
			if (dataJSON.has("nextRemindTime")) {
				this.nextRemindTime = dataJSON.getLong("nextRemindTime");
			}

			if (dataJSON.has("requestCode")) {
				this.requestCode = dataJSON.getInt("requestCode");
			}

			if (dataJSON.has("uri")) {
				this.uri = dataJSON.getString("uri");
			}

			if (dataJSON.has("remindSongType")) {
				this.remindSongType = dataJSON.getInt("remindSongType");
			}

			if (dataJSON.has("songName")) {
				this.songName = dataJSON.getString("songName");
			}

			if (dataJSON.has("remindDays")) {
				parseJSONArrayToRemindDays(dataJSON.getJSONArray("remindDays"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String buildJSONString() {

		Gson gson = new Gson();
		return gson.toJson(this);
	}

	/**
	 * Appends each element as an int, and a non-numeric element throws, leaving the days added
	 * before it in place. Calling this on a list that already has days, as a repeated
	 * parseJSONObject does, duplicates them.
	 */
	public void parseJSONArrayToRemindDays(JSONArray jsonArray)
			throws JSONException {

		for (int i = 0; i < jsonArray.length(); i++) {

			int idays = jsonArray.getInt(i);

			remindDays.add(idays);
		}
	}
}
