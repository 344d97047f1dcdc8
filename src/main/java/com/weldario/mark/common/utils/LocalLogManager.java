/*
 * Appends one-line entries, mostly JSON records carrying device id, time, user, action and data
 * id, to local_log.json in a log folder under the app file directory. truncateLogFile moves the
 * current file aside under a random name, so new entries start a fresh file. The returned path can
 * then go to deleteLogFile to drop that file, or to recoverLogFile to fold its content back into
 * the live log.
 */
package com.weldario.mark.common.utils;

import com.weldario.mark.common.file.GlobalFileAccessor;

import java.io.File;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalLogManager {

	private static LocalLogManager _p = null;
	private static String localLogFile = "local_log.json";
	/**
	 * Computed once when the class is first used, so GlobalFileAccessor must already hold its
	 * fileDir by then.
	 */
	private static String LOG_PATH = GlobalFileAccessor.getInstance().fileDir + File.separator + "log";

	private LocalLogManager() {
	}

	public static LocalLogManager getInstance() {
		if (_p == null) {
			_p = new LocalLogManager();
		}
		return _p;
	}

	public Boolean doLog(String log_str) {
		File log_path = new File(LOG_PATH);
		if (!log_path.exists()) {
			// Returns false only when the log folder is missing and cannot be created; otherwise
			// returns true after appending the line plus a newline.
			if (!log_path.mkdirs()) {
				return false;
			}
		}
		File pathLog = new File(log_path, localLogFile);
		FileUtils.appendContentToFile(log_str+"\n", pathLog);
		return true;
	}

	public static String getLogPath() {
		return LOG_PATH;
	}

	public String getLogFile() {
		return LOG_PATH + File.separator + localLogFile;
	}

	public String truncateLogFile() {
		String logFileName = getLogFile();
		File logfile = new File(logFileName);
		if (!logfile.exists()) {
			return "";
		}
		Random random = new Random();
		Integer randint = random.nextInt();
		// substring(1) drops the first character of the random int's decimal text: -123456 gives
		// 123456_local_log.json, and 987 gives 87_local_log.json.
		String truncateFileName = randint.toString().substring(1) + "_" + localLogFile;
		FileUtils.renameFile(logFileName, truncateFileName, LOG_PATH);
		return LOG_PATH + File.separator + truncateFileName;
	}

	public Boolean recoverLogFile(String filename) {
		if (filename==null||filename.isEmpty()) {
			return false;
		}
		File logFile = new File(filename);
		if (!logFile.exists()) {
			return false;
		}
		
		// Content is read before the file is deleted, then appended to the live log through doLog,
		// which adds one more newline; true is returned whatever doLog reports.
		String localContent = FileUtils.getFileContent(filename);
		FileUtils.deleteFile(filename);
		doLog(localContent);
		return true;
	}
	
	public Boolean deleteLogFile(String filename) {
		File logFile = new File(filename);
		if (logFile.exists()) {
			FileUtils.deleteFile(logFile);
		}
		return true;
	}
	
	private JSONObject getCommonJsonObj() {
		JSONObject jsonObject = new JSONObject();
		// A JSONException is swallowed, so the object can come back without these fields.
		try {
			String did = CommUtils.getDeviceId();
			jsonObject.put("DeviceId", did);
			String time=CommUtils.paserTimeToYMD(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss");
			jsonObject.put("time", time);
		} catch (JSONException e) {

		}
		return jsonObject;
	}

	public Boolean doLogBuildMail(String username, String dataId) {
		JSONObject jsonObject = getCommonJsonObj();
		try {
			jsonObject.put("userName", username);
			jsonObject.put("action", "buildMail");
			jsonObject.put("dataId", dataId);
			doLog(jsonObject.toString());
		} catch (JSONException e) {

		}
		return true;
	}

	public Boolean doLogDelMail(String username, String dataId) {
		JSONObject jsonObject = getCommonJsonObj();
		try {
			jsonObject.put("userName", username);
			jsonObject.put("action", "deleteMail");
			jsonObject.put("dataId", dataId);
			doLog(jsonObject.toString());
		} catch (JSONException e) {

		}
		return true;
	}

	public Boolean doLogDelMail(String username, String dataId, String codeName) {
		JSONObject jsonObject = getCommonJsonObj();
		try {
			jsonObject.put("userName", username);
			jsonObject.put("action", "deleteMail");
			jsonObject.put("dataId", dataId);
			jsonObject.put("codeName",codeName);
			doLog(jsonObject.toString());
		} catch (JSONException e) {

		}
		return true;
	}

	public Boolean doLogShareMail(String username, String dataId, String shareType) {
		JSONObject jsonObject = getCommonJsonObj();
		try {
			jsonObject.put("userName", username);
			// The action is "share" followed by shareType, for example shareEmail for Email.
			jsonObject.put("action", "share" + shareType);
			jsonObject.put("dataId", dataId);
			doLog(jsonObject.toString());
		} catch (JSONException e) {

		}
		return true;
	}

}
