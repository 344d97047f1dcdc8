/*
 * Keeps the signed-in account in a local SQLite database: a user table with identity, contact,
 * gesture, sync-time and version columns, and a profile table. Each method opens the database
 * through the inherited BaseDao, runs one insert, update, delete or query on the inherited
 * database handle, keeps any query in the inherited cursor field, and closes again, so calls need
 * no set order. Reads take only the first row, and user-table updates pass no where clause, so
 * they change every row; each table is thus treated as holding one current account. Writers copy
 * UserInfo or ProfileInfo fields into ContentValues, and readers copy columns back.
 */
package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.UserInfo;

public class NewUserDAO extends BaseDao {
	public NewUserDAO(Context context, String dbname) {
		// The helper is built for the given database name and kept in the inherited baseDbHelper
		// field, which every method reaches through super.open.
		baseDbHelper = new MarkDBHelper(context, dbname);
	}

	/**
	 * Writes all fourteen listed columns from info, nulls included, so columns not named here,
	 * such as intro, gesture and the version columns, take the table defaults in the new row.
	 * replace first deletes any row that clashes with the new one on a unique or primary key; with
	 * no clash a second row is added. The result is 0 whatever happens.
	 */
	public long addUser(UserInfo info) {
		super.open();
		long flag = 0;
		ContentValues values = new ContentValues();
		values.put("userid", info.userid);
		values.put("username", info.username);
		values.put("pwd", info.password);
		values.put("loginname", info.loginname);
		values.put("nickname", info.nickname);
		values.put("seckey", info.secKey);
		values.put("email", info.email);
		values.put("phoneNumber", info.phoneNumber);
		values.put("useremail", info.useremail);
		values.put("userwx", info.userwx);
		values.put("userqq", info.userqq);

		values.put("userfb", info.userfb);
		values.put("regType", info.registerType);
		values.put("expiredate", info.vipExpireDate);
		CommLog.d("addData:" + values.keySet());
		database.replace(MarkDBHelper.TB_NEWUSER, null, values);
		super.close();
		return flag;
	}

	/**
	 * Returns null for an empty table, otherwise a UserInfo built from the first row.
	 * getColumnIndexOrThrow throws IllegalArgumentException for a column missing from the schema,
	 * so every column named here must exist. NULL text comes back as null and NULL numbers as 0.
	 * min_version, max_version, sync_time and gesture_error are not copied; their own getters read
	 * them.
	 */
	public UserInfo getUserInfo() {
		UserInfo info = null;
		super.open();
		cursor = database.query(MarkDBHelper.TB_NEWUSER, null, null, null, null, null, null,
				null);
		if (cursor.moveToNext()) {
			info = new UserInfo();
			info.userid = cursor
					.getString(cursor.getColumnIndexOrThrow("userid"));
			info.username = cursor.getString(cursor
					.getColumnIndexOrThrow("username"));
			info.password = cursor.getString(cursor
					.getColumnIndexOrThrow("pwd"));
			info.loginname = cursor.getString(cursor
					.getColumnIndexOrThrow("loginname"));
			info.nickname = cursor.getString(cursor
					.getColumnIndexOrThrow("nickname"));
			info.secKey = cursor
					.getString(cursor.getColumnIndexOrThrow("seckey"));
			info.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
			info.nickname = cursor.getString(cursor
					.getColumnIndex("nickname"));
			info.intro = cursor.getString(cursor
					.getColumnIndexOrThrow("intro"));
			info.friendUpdateTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("friendUpdateTime"));
			info.phoneNumber = cursor.getString(cursor
					.getColumnIndexOrThrow("phoneNumber"));
			info.useremail = cursor.getString(cursor
					.getColumnIndexOrThrow("useremail"));
			info.userwx = cursor.getString(cursor
					.getColumnIndexOrThrow("userwx"));
			info.userqq = cursor.getString(cursor
					.getColumnIndexOrThrow("userqq"));
			info.userfb = cursor.getString(cursor
					.getColumnIndexOrThrow("userfb"));
			info.registerType = cursor.getInt(cursor
					.getColumnIndexOrThrow("regType"));
			info.vipExpireDate = cursor.getString(cursor
					.getColumnIndexOrThrow("expiredate"));
			info.gesture = cursor.getString(cursor
					.getColumnIndexOrThrow("gesture"));
			info.gestureType = cursor.getString(cursor
					.getColumnIndexOrThrow("gesture_type"));

			CommLog.d("username " + info.username + " email " + info.email);
		}
		super.close();
		return info;
	}

	/**
	 * A null where clause removes every user row. After this, getUserInfo returns null and the
	 * single-column getters return their empty defaults. The profile table is left as it is.
	 */
	public void deleteUser() {
		super.open();
		database.delete(MarkDBHelper.TB_NEWUSER, null, null);
		super.close();
	}

	// 判断用户表中是否有数据
	public boolean existUser() {
		boolean flag = false;
		super.open();
		cursor = database.query(MarkDBHelper.TB_NEWUSER, null, null, null, null, null, null,
				null);
		if (cursor.moveToNext()) {
			flag = true;
		}
		super.close();
		return flag;
	}

	/**
	 * Builds a partial update in which a field is written only when it holds a value, so blank
	 * fields keep what the row already has. Most strings are skipped when null or empty, but
	 * useremail, userwx and userqq are skipped only when null, so passing "" clears them.
	 * friendUpdateTime is skipped at 0, and registerType is never written here.
	 */
	public long updateUser(UserInfo info) {
		super.open();
		long flag = 0;
		ContentValues values = new ContentValues();
		if (info.userid != null && !info.userid.equals(""))
			values.put("userid", info.userid);
		if (info.username != null && !info.username.equals(""))
			values.put("username", info.username);
		if (info.password != null && !info.password.equals(""))
			values.put("pwd", info.password);
		if (info.loginname != null && !info.loginname.equals(""))
			values.put("loginname", info.loginname);
		if (info.secKey != null && !info.secKey.equals(""))
			values.put("seckey", info.secKey);
		if (info.email != null && !info.email.equals(""))
			values.put("email", info.email);
		if (info.nickname != null && !info.nickname.equals(""))
			values.put("nickname", info.nickname);

		if (info.intro != null && !info.intro.equals(""))
			values.put("intro", info.intro);

		if (info.phoneNumber != null && !info.phoneNumber.equals(""))
			values.put("phoneNumber", info.phoneNumber);
		if (info.useremail != null)
			values.put("useremail", info.useremail);
		if (info.userwx != null)
			values.put("userwx", info.userwx);

		if (info.userqq != null)
			values.put("userqq", info.userqq);

		if (info.friendUpdateTime != 0)
			values.put("friendUpdateTime", info.friendUpdateTime);
		if (info.userfb != null && !info.userfb.equals(""))
			values.put("userfb", info.userfb);
		if (info.vipExpireDate != null && !info.vipExpireDate.equals(""))
			values.put("expiredate", info.vipExpireDate);
		CommLog.d("updateUser:" + values.keySet());
		// If no field qualified, values is empty and SQLiteDatabase.update throws
		// IllegalArgumentException. The same holds for loginUpdateUser and updateUserInfo, and
		// with an empty table no row changes.
		database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
		super.close();
		return flag;
	}

	/**
	 * Differs from updateUser in the fields it covers and how it judges blanks. useremail, userwx
	 * and userqq are skipped when empty too, registerType is written when non-zero, and intro and
	 * friendUpdateTime are never written. Example: userid "42", registerType 0 and every other
	 * field null writes only userid.
	 */
	public long loginUpdateUser(UserInfo info) {
		super.open();
		long flag = 0;
		ContentValues values = new ContentValues();
		if (info.userid != null && !info.userid.equals(""))
			values.put("userid", info.userid);
		if (info.username != null && !info.username.equals(""))
			values.put("username", info.username);
		if (info.password != null && !info.password.equals(""))
			values.put("pwd", info.password);
		if (info.loginname != null && !info.loginname.equals(""))
			values.put("loginname", info.loginname);
		if (info.nickname != null && !info.nickname.equals(""))
			values.put("nickname", info.nickname);
		if (info.secKey != null && !info.secKey.equals(""))
			values.put("seckey", info.secKey);

		if (info.phoneNumber != null && !info.phoneNumber.equals(""))
			values.put("phoneNumber", info.phoneNumber);
		if (info.useremail != null && !info.useremail.equals(""))
			values.put("useremail", info.useremail);
		if (info.userwx != null && !info.userwx.equals(""))
			values.put("userwx", info.userwx);
		if (info.userqq != null && !info.userqq.equals(""))
			values.put("userqq", info.userqq);

		if (info.registerType != 0)
			values.put("regType", info.registerType);
		if (info.email != null && !info.email.equals(""))
			values.put("email", info.email);
		if (info.userfb != null && !info.userfb.equals(""))
			values.put("userfb", info.userfb);
		if (info.vipExpireDate != null && !info.vipExpireDate.equals(""))
			values.put("expiredate", info.vipExpireDate);
		CommLog.d("loginUpdateUser:" + values.keySet());
		database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
		super.close();
		return flag;
	}

	/**
	 * Writes only userid, nickname, intro, the phone number, the three contact handles and
	 * friendUpdateTime, each skipped when null, empty or 0. pwd, seckey, loginname and regType
	 * stay as stored.
	 */
	public long updateUserInfo(UserInfo info) {
		super.open();
		long flag = 0;
		ContentValues values = new ContentValues();
		if (info.userid != null && !info.userid.equals(""))
			values.put("userid", info.userid);
		if (info.nickname != null && !info.nickname.equals(""))
			values.put("nickname", info.nickname);
		if (info.intro != null && !info.intro.equals(""))
			values.put("intro", info.intro);
		if (info.phoneNumber != null && !info.phoneNumber.equals(""))
			values.put("phoneNumber", info.phoneNumber);
		if (info.useremail != null && !info.useremail.equals(""))
			values.put("useremail", info.useremail);
		if (info.userwx != null && !info.userwx.equals(""))
			values.put("userwx", info.userwx);
		if (info.userqq != null && !info.userqq.equals(""))
			values.put("userqq", info.userqq);
		if (info.friendUpdateTime != 0)
			values.put("friendUpdateTime", info.friendUpdateTime);

		CommLog.d("updateUserInfo:" + values.toString());
		database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
		super.close();
		return flag;
	}

	// 判断资料表中是否有数据
	public boolean existProfile() {
		boolean flag = false;
		super.open();
		// Same first-row check as existUser, run against the profile table.
		cursor = database.query(MarkDBHelper.TB_NEWPROFILE, null, null, null, null, null,
				null, null);
		if (cursor.moveToNext()) {
			flag = true;
		}
		super.close();
		return flag;
	}

	/**
	 * info.userid must be non-null, since equals is called on it directly; an empty userid is left
	 * out of the row. Other fields go in when non-null, so empty strings are stored as given.
	 * notebookOrder is stored as the text of its toString, and getProfile does not read it back.
	 */
	public long addProfile(ProfileInfo info) {
		super.open();
		long flag = 0;
		ContentValues values = new ContentValues();
		if (!info.userid.equals(""))
			values.put("userid", info.userid);
		if (info.intro != null)
			values.put("intro", info.intro);
		if (info.gender != null)
			values.put("gender", info.gender);
		if (info.star != null)
			values.put("star", info.star);
		if (info.profession != null)
			values.put("profession", info.profession);
		if (info.headImg != null)
			values.put("headImg", info.headImg);
		if (info.templateId != null)
			values.put("templateId", info.templateId);
		if (info.notebookOrder != null)
			values.put("notebookOrder", info.notebookOrder.toString());
		if (! (info.extData == null))
			values.put("extData", info.extData);
		CommLog.d("updateProfile:" + values.toString());
		database.replace(MarkDBHelper.TB_NEWPROFILE, null, values);
		super.close();
		return flag;
	}

	/**
	 * Updates the row whose userid matches; when that changes no rows, the same values are
	 * inserted with replace, so this acts as an upsert keyed on userid. Example: with no row for
	 * "42", rows is 0 and a row is added; a second call for "42" then updates that row in place.
	 * Field rules and the non-null userid match addProfile.
	 */
	public long updateProfile(ProfileInfo info) {
		super.open();
		long flag = 0;
		ContentValues values = new ContentValues();
		if (!info.userid.equals(""))
			values.put("userid", info.userid);
		if (info.intro != null)
			values.put("intro", info.intro);
		if (info.gender != null)
			values.put("gender", info.gender);
		if (info.star != null)
			values.put("star", info.star);
		if (info.profession != null)
			values.put("profession", info.profession);
		if (info.headImg != null)
			values.put("headImg", info.headImg);
		if (info.templateId != null)
			values.put("templateId", info.templateId);
		if (info.notebookOrder != null)
			values.put("notebookOrder", info.notebookOrder.toString());
		if (! (info.extData == null)) {
			values.put("extData", info.extData);
		}
		CommLog.d("updateProfile:" + values.toString());
		int rows = database.update(MarkDBHelper.TB_NEWPROFILE, values, "userid=?",
				new String[] { info.userid });
		if (rows == 0)
			database.replace(MarkDBHelper.TB_NEWPROFILE, null, values);
		super.close();
		return flag;
	}

	/**
	 * Unlike getUserInfo, this always returns an object. For an empty table it is a fresh
	 * ProfileInfo with that class's defaults. Otherwise the first row is used whatever its userid,
	 * and each NULL column that is read becomes "".
	 */
	public ProfileInfo getProfile() {
		ProfileInfo info = new ProfileInfo();
		super.open();
		cursor = database.query(MarkDBHelper.TB_NEWPROFILE, null, null, null, null, null,
				null, null);
		if (cursor.moveToNext()) {
			info.userid = cursor.getString(cursor
					.getColumnIndexOrThrow("userid"));
			if (info.userid == null)
				info.userid = "";
			info.intro = cursor
					.getString(cursor.getColumnIndexOrThrow("intro"));
			if (info.intro == null)
				info.intro = "";
			info.gender = cursor.getString(cursor
					.getColumnIndexOrThrow("gender"));
			if (info.gender == null)
				info.gender = "";
			info.star = cursor.getString(cursor.getColumnIndexOrThrow("star"));
			if (info.star == null)
				info.star = "";
			info.profession = cursor.getString(cursor
					.getColumnIndexOrThrow("profession"));
			if (info.profession == null)
				info.profession = "";
			info.headImg = cursor.getString(cursor
					.getColumnIndexOrThrow("headImg"));
			if (info.headImg == null)
				info.headImg = "";
			info.templateId = cursor.getString(cursor
					.getColumnIndexOrThrow("templateId"));
			if (info.templateId == null)
				info.templateId = "";
			info.extData = cursor.getString(cursor
					.getColumnIndexOrThrow("extData"));
			if (info.extData == null) {
				info.extData = "";
			}
		}
		super.close();
		return info;
	}


	/**
	 * Returns "" for an empty table but null when the row exists and its gesture column is NULL,
	 * because nothing checks the value after the read.
	 */
	public String getGesture() {
		super.open();
		String gesture = "";
		cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[] { "gesture" }, null,
				null, null, null, null, null);
		if (cursor.moveToNext()) {
			gesture = cursor.getString(cursor.getColumnIndexOrThrow("gesture"));
		}
		super.close();
		return gesture;
	}

	/**
	 * Same shape as getGesture: "" for an empty table, null for a NULL column.
	 */
	public String getGestureType() {
		super.open();
		String gestureType = "";
		cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[] { "gesture_type" }, null,
				null, null, null, null, null);
		if (cursor.moveToNext()) {
			gestureType = cursor.getString(cursor.getColumnIndexOrThrow("gesture_type"));
		}
		super.close();
		return gestureType;
	}

	/** 设置手势数据 */
	public void setGesture(String gesture) {
		// A null gesture is ignored and the database is not opened; any other value, "" included,
		// overwrites the gesture in every row.
		if (gesture != null) {
			super.open();
			ContentValues values = new ContentValues();
			values.put("gesture", gesture);
			database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
			super.close();
		}
	}
	/** 设置手势类型 */
	public void setGestureType(String type) {
			// Unlike setGesture there is no null guard, so null stores NULL, which getGestureType
			// then returns as null.
			super.open();
			ContentValues values = new ContentValues();
			values.put("gesture_type", type);
			database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
			super.close();
	}


	/** gesture error times */

	public void setGestureError(int num) {
		// The count is stored as given with no range check. This class never increments it; only
		// resetGestureAndError sets it back to 0.
		super.open();
		ContentValues values = new ContentValues();
		values.put("gesture_error", num);
		database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
		super.close();
	}

	/**
	 * Returns 0 both for an empty table and for a NULL column, since getInt reads NULL as 0.
	 */
	public int getGestureError() {
		super.open();
		int num = 0;
		cursor = database.query(MarkDBHelper.TB_NEWUSER,
				new String[] { "gesture_error" }, null, null, null, null, null, null);
		if (cursor.moveToNext()) {
			num = cursor.getInt(cursor.getColumnIndexOrThrow("gesture_error"));
		}
		super.close();
		return num;
	}

	/**
	 * Clears gesture and error count in one update, so a later getGesture returns "" rather than
	 * null. gesture_type keeps its value.
	 */
	public void resetGestureAndError() {
		super.open();
		ContentValues values = new ContentValues();
		values.put("gesture", "");
		values.put("gesture_error", 0);
		database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
		super.close();
	}


	/** the last time to sync data */

	public void updateUserSyncTime() {
		super.open();
		ContentValues values = new ContentValues();
		// sync_time is stored as text in the pattern yyyy-MM-dd HH:mm:ss, built from
		// CommUtils.getLongTime, so getSyncTime returns that string, not a number.
		values.put("sync_time", CommUtils.formatDate(CommUtils.getLongTime(),
				"yyyy-MM-dd HH:mm:ss"));
		database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
		super.close();
	}

	/**
	 * Returns "" for an empty table; a NULL column comes back as null.
	 */
	public String getSyncTime() {
		super.open();
		String tmp = "";
		cursor = database.query(MarkDBHelper.TB_NEWUSER,
				new String[] { "sync_time" }, null, null, null, null, null, null);
		if (cursor.moveToNext()) {
			tmp = cursor
					.getString(cursor.getColumnIndexOrThrow("sync_time"));
		}
		super.close();
		return tmp;
	}


	/**
	 * Writes the value as given, 0 included, unlike updateUser and updateUserInfo, which skip 0.
	 */
	public void updateFriendUpdateTime(long time) {
		super.open();
		ContentValues values = new ContentValues();
		values.put("friendUpdateTime", time);
		database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
		super.close();
	}

	/**
	 * Same write, taking the value from userinfo, which must be non-null.
	 */
	public void updateFriendUpdateTime(UserInfo userinfo) {
		super.open();
		ContentValues values = new ContentValues();
		values.put("friendUpdateTime", userinfo.friendUpdateTime);
		database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
		super.close();
	}

	/**
	 * Returns 0 for an empty table, for a NULL column and for a stored 0 alike.
	 */
	public long getFriendUpdateTime() {
		super.open();
		long nVersion = 0l;
		cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[] { "friendUpdateTime" },
				null, null, null, null, null, null);
		if (cursor.moveToNext()) {
			nVersion = cursor.getLong(cursor
					.getColumnIndexOrThrow("friendUpdateTime"));
		}
		super.close();
		return nVersion;
	}

	/**
	 * Copies friendUpdateTime into userinfo; with an empty table the field keeps its prior value.
	 */
	public void getFriendUpdateTime(UserInfo userinfo) {
		super.open();
		cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[] { "min_version",
				"friendUpdateTime" }, null, null, null, null, null, null);
		if (cursor.moveToNext()) {
			userinfo.friendUpdateTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("friendUpdateTime"));
		}
		super.close();
	}
	
	
	
	/**
	 * Writes every row without checks. The minimum and maximum are set by separate methods, so
	 * nothing here keeps min_version at or below max_version.
	 */
	public void updateMinVersion(long version) {
		super.open();
		ContentValues values = new ContentValues();
		values.put("min_version", version);
		CommLog.d("updateVersion:" + values.toString());
		database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
		super.close();
	}
	
	public void updateMaxVersion(long version){
		super.open();
		ContentValues values = new ContentValues();
		values.put("max_version", version);
		CommLog.d("updateVersion:" + values.toString());
		database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
		super.close();
	}

	/**
	 * Fills both fields from one query; an empty table leaves them unchanged, and NULL columns
	 * read as 0.
	 */
	public void getVersion(UserInfo info) {
		super.open();
		cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[] { "min_version",
				"max_version" }, null, null, null, null, null, null);
		if (cursor.moveToNext()) {
			info.minVersion = cursor.getLong(cursor
					.getColumnIndexOrThrow("min_version"));
			info.maxVersion = cursor.getLong(cursor.getColumnIndexOrThrow("max_version"));
		}
		super.close();
	}



	/**
	 * Returns 0 for an empty table or a NULL column.
	 */
	public long getMaxVersion() {
		super.open();
		long nVersion = 0l;
		cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[] { "max_version" }, null,
				null, null, null, null, null);
		if (cursor.moveToNext()) {
			nVersion = cursor.getLong(cursor
					.getColumnIndexOrThrow("max_version"));
		}
		super.close();
		return nVersion;
	}

	public long getMinVersion() {
		super.open();
		long nVersion = 0l;
		cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[] { "min_version" }, null,
				null, null, null, null, null);
		if (cursor.moveToNext()) {
			nVersion = cursor.getLong(cursor
					.getColumnIndexOrThrow("min_version"));
		}
		super.close();
		return nVersion;
	}


	/**
	 * Unlike the other string getters, this also turns a NULL column into "", so it never returns
	 * null.
	 */
	public String getSecKey() {
		super.open();
		String seckey = "";
		cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[] { "seckey" }, null,
				null, null, null, null, null);
		if (cursor.moveToNext()) {
			seckey = cursor.getString(cursor.getColumnIndexOrThrow("seckey"));
		}
		super.close();
		if (seckey == null) {
			return "";
		}
		return seckey;
	}

	/**
	 * No null guard: null stores NULL, which getSecKey then reports as "".
	 */
	public void setSecKey(String seckey) {
		super.open();
		ContentValues values = new ContentValues();
		values.put("seckey", seckey);
		database.update(MarkDBHelper.TB_NEWUSER, values, null, null);
		super.close();
	}

	/**
	 * Fills the caller's object from the first row and returns true, or returns false with the
	 * object untouched when info is null or the table is empty. phoneNumber, userqq, userfb and
	 * expiredate are not read, so those fields keep whatever the caller set, while min_version and
	 * max_version, which getUserInfo skips, are read.
	 */
	public Boolean initUserInfo(UserInfo info) {
		if(info == null){
			return false;
		}
		super.open();
		cursor = database.query(MarkDBHelper.TB_NEWUSER, null, null, null, null, null, null,
				null);
		if (cursor.moveToNext()) {
		    
			info.userid = cursor.getString(cursor
					.getColumnIndexOrThrow("userid"));
			info.username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
			info.password = cursor.getString(cursor
					.getColumnIndexOrThrow("pwd"));
			info.secKey = cursor.getString(cursor
					.getColumnIndexOrThrow("seckey"));
			info.loginname = cursor.getString(cursor
					.getColumnIndexOrThrow("loginname"));
			info.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
			info.useremail = cursor.getString(cursor
					.getColumnIndexOrThrow("useremail"));
			info.userwx = cursor.getString(cursor
					.getColumnIndexOrThrow("userwx"));
			
			info.registerType = cursor.getInt(cursor
					.getColumnIndexOrThrow("regType"));
			
			info.nickname = cursor.getString(cursor
					.getColumnIndex("nickname"));
			info.intro = cursor.getString(cursor
					.getColumnIndexOrThrow("intro"));
			
			info.friendUpdateTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("friendUpdateTime"));
			info.minVersion = cursor.getLong(cursor
					.getColumnIndexOrThrow("min_version"));

			info.maxVersion = cursor.getLong(cursor.getColumnIndexOrThrow("max_version"));
			
			info.gesture = cursor.getString(cursor.getColumnIndexOrThrow("gesture"));
			info.gestureType = cursor.getString(cursor.getColumnIndexOrThrow("gesture_type"));

			// This path closes the database itself before its early return; the close at the end
			// runs only when no row was found.
			super.close();
			
			return true;
		}
		super.close();
		return false;

	}
}
