/*
 * Stores and reads one local account and its profile in SQLite through the helper-backed
 * connection inherited from BaseDao. The user table holds credentials, the gesture lock, the sync
 * time, the friend update time and the min and max version values. The profile table holds display
 * details. Each method calls super.open() before it touches database or cursor and calls
 * super.close() afterwards, so these calls are not meant to be nested. The queries pass no
 * selection and read only the first row, and the updates pass a null where clause, so they change
 * every row in the table; the code works as though each table holds a single row.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.UserInfo;

public class UserDao extends BaseDao{
	/**
	 * Creates the helper for the named database file and stores it in the inherited field that
	 * open() and close() work with.
	 */
	public UserDao(Context context,String dbName) {
		baseDbHelper=new MarkDBHelper(context, dbName);
	}

	/**
	 * Inserts a new user row with only username, pwd, seckey and email set, and logs just the
	 * column names, not the values. The row id that insert returns is dropped, so the method
	 * always returns 0.
	 */
	public long addUser(UserInfo user) 
	{
		super.open();
		ContentValues cv = new ContentValues();
		cv.put("username",user.username);
		cv.put("pwd", user.password);
		cv.put("seckey", user.secKey);
		cv.put("email", user.email);
		CommLog.d("addData:"+cv.keySet());
		database.insert(MarkDBHelper.TB_USER, null, cv);
		super.close();
		return 0;
	}
	
	/**
	 * Reads the first user row, or returns null when the table is empty. Only nickname is looked
	 * up with getColumnIndex; every other column uses getColumnIndexOrThrow and throws if that
	 * column is absent.
	 */
	public UserInfo getUserInfo(){
		UserInfo userInfo = null;
		super.open();
		cursor=database.query(MarkDBHelper.TB_USER, null, null, null, null, null, null, null);
		if(cursor.moveToNext()){
			userInfo = new UserInfo();
			userInfo.username=cursor.getString(cursor.getColumnIndexOrThrow("username"));
			userInfo.password=cursor.getString(cursor.getColumnIndexOrThrow("pwd"));
			userInfo.secKey=cursor.getString(cursor.getColumnIndexOrThrow("seckey"));
			userInfo.email=cursor.getString(cursor.getColumnIndexOrThrow("email"));
			userInfo.nickname=cursor.getString(cursor.getColumnIndex("nickname"));
			userInfo.intro=cursor.getString(cursor.getColumnIndexOrThrow("intro"));
			userInfo.friendUpdateTime=cursor.getLong(cursor.getColumnIndexOrThrow("friendUpdateTime"));
		}
		super.close();
		return userInfo;
	}
	
	/**
	 * Fills the caller's object in place rather than creating one, and also copies min_version and
	 * max_version, which getUserInfo does not read. It returns false for a null argument or an
	 * empty table, and true once a row has been copied.
	 */
	public Boolean initUserInfo(UserInfo u){
		if(u == null){
			return false;
		}
		super.open();
		cursor=database.query(MarkDBHelper.TB_USER, null, null, null, null, null, null, null);
		if(cursor.moveToNext()){
			u.username=cursor.getString(cursor.getColumnIndexOrThrow("username"));
			u.password=cursor.getString(cursor.getColumnIndexOrThrow("pwd"));
			u.secKey=cursor.getString(cursor.getColumnIndexOrThrow("seckey"));
			u.email=cursor.getString(cursor.getColumnIndexOrThrow("email"));
			u.nickname=cursor.getString(cursor.getColumnIndex("nickname"));
			u.intro=cursor.getString(cursor.getColumnIndexOrThrow("intro"));
			u.friendUpdateTime=cursor.getLong(cursor.getColumnIndexOrThrow("friendUpdateTime"));
			u.minVersion = cursor.getLong(cursor.getColumnIndexOrThrow("min_version"));
			u.maxVersion = cursor.getLong(cursor.getColumnIndexOrThrow("max_version"));
			// On this path close() runs before the return; the empty-table path returns straight
			// after the query.
			super.close();
			return true;
		}
		return false;
		
	}

	/**
	 * Deletes every row in the user table, because no where clause is given.
	 */
	public void deleteUser() {
		super.open();
		database.delete(MarkDBHelper.TB_USER, null, null);
		super.close();		
	}
	
	/**
	 * Reports whether the user table has at least one row. The result rests only on whether the
	 * cursor can move to a first row.
	 */
	public boolean existUser() {
		super.open();
		cursor=database.query(MarkDBHelper.TB_USER, null, null, null, null, null, null, null);
		boolean exist = false;
		if(cursor.moveToNext()){
			 exist =  true;
		}
		super.close();
		return exist;
	}
	
	/**
	 * Does a partial update: username is always written, while each other column is written only
	 * when its value is non-null and non-empty. For example, if password is "" and email is "a@b",
	 * the stored pwd is kept and only username and email change. Always returns 0.
	 */
	public long updateUser(UserInfo user) 
	{
		super.open();
		ContentValues cv = new ContentValues();
		cv.put("username",user.username);
		if (user.password != null && !(user.password.equals(""))) {
			cv.put("pwd", user.password);
		}
		if (user.secKey != null && !(user.secKey.equals(""))) {
			cv.put("seckey", user.secKey);
		}
		if (user.email != null && !(user.email.equals(""))) {
			cv.put("email", user.email);
		}
		if(user.nickname != null && !(user.nickname.equals(""))){
			cv.put("nickname", user.nickname);
		}
		if(user.intro != null && !(user.intro.equals(""))){
			cv.put("intro", user.intro);
		}
		// Zero counts as "not set", so a friendUpdateTime of 0 can never be written here;
		// updateFriendUpdateTime can write it.
		if (user.friendUpdateTime != 0) {
			cv.put("friendUpdateTime", user.friendUpdateTime);
		}
		CommLog.d("updateUser:" + cv.keySet());
		database.update(MarkDBHelper.TB_USER, cv, null, null);
		super.close();
		return 0;
	}
	
	/**
	 * Same check as existUser, but against the profile table.
	 */
	public boolean existProfile() {
		super.open();
		cursor=database.query(MarkDBHelper.TB_Profile, null, null, null, null, null, null, null);
		boolean exist = false;
		if(cursor.moveToNext()){
			 exist =  true;
		}
		super.close();
		return exist;
	}
	
	/**
	 * Builds a row from the non-null profile fields and writes it with replace. If the new row
	 * clashes with an existing one on a unique constraint, SQLite deletes the old row before
	 * inserting. userName must be non-null, because equals is called on it; an empty userName is
	 * left out of the row.
	 */
	public long addProfile(ProfileInfo profileInfo) 
	{
		super.open();
		ContentValues cv = new ContentValues();
		if (!(profileInfo.userName.equals(""))) {
			cv.put("userName", profileInfo.userName);
		}
		if(profileInfo.nickName != null){
			cv.put("nickName", profileInfo.nickName);
		}
		if(profileInfo.intro != null){
			cv.put("intro", profileInfo.intro);
		}
		if(profileInfo.email != null){
			cv.put("email", profileInfo.email);
		}
		if(profileInfo.phoneNumber != null){
			cv.put("phoneNumber", profileInfo.phoneNumber);
		}
		if(profileInfo.gender != null){
			cv.put("gender", profileInfo.gender);
		}
		if(profileInfo.star != null){
			cv.put("star", profileInfo.star);
		}
		if(profileInfo.profession != null){
			cv.put("profession", profileInfo.profession);
		}
		if(profileInfo.headImg != null){
			cv.put("headImg", profileInfo.headImg);
		}
		if(profileInfo.templateId != null){
			cv.put("templateId", profileInfo.templateId);
		}
		if(profileInfo.notebookOrder != null){
			// notebookOrder is stored as its toString() text.
			cv.put("notebookOrder", profileInfo.notebookOrder.toString());
		}
		if (profileInfo.extData != null) {
			cv.put("extData", profileInfo.extData);
		}
		CommLog.d("updateProfile:" + cv.toString());
		database.replace(MarkDBHelper.TB_Profile, null, cv);
		super.close();
		return 0;
	}
	
	/**
	 * Builds the same column set as addProfile but updates every existing profile row in place, so
	 * it changes nothing when the table is empty. A null field leaves its column unchanged, while
	 * an empty string overwrites it.
	 */
	public long updateProfile(ProfileInfo profileInfo) 
	{
		super.open();
		ContentValues cv = new ContentValues();
		if (!(profileInfo.userName.equals(""))) {
			cv.put("userName", profileInfo.userName);
		}
		if(profileInfo.nickName != null){
			cv.put("nickName", profileInfo.nickName);
		}
		if(profileInfo.intro != null){
			cv.put("intro", profileInfo.intro);
		}
		if(profileInfo.email != null){
			cv.put("email", profileInfo.email);
		}
		if(profileInfo.phoneNumber != null){
			cv.put("phoneNumber", profileInfo.phoneNumber);
		}
		if(profileInfo.gender != null){
			cv.put("gender", profileInfo.gender);
		}
		if(profileInfo.star != null){
			cv.put("star", profileInfo.star);
		}
		if(profileInfo.profession != null){
			cv.put("profession", profileInfo.profession);
		}
		if(profileInfo.headImg != null){
			cv.put("headImg", profileInfo.headImg);
		}
		if(profileInfo.templateId != null){
			cv.put("templateId", profileInfo.templateId);
		}
		if(profileInfo.notebookOrder != null){
			cv.put("notebookOrder", profileInfo.notebookOrder.toString());
		}
		if (profileInfo.extData != null) {
			cv.put("extData", profileInfo.extData);
		}
		CommLog.d("updateProfile:" + cv.toString());
		database.update(MarkDBHelper.TB_Profile, cv,null,null);
		super.close();
		return 0;
	}
	
	/**
	 * Always returns a non-null ProfileInfo. When the table is empty, the fields keep whatever a
	 * new ProfileInfo holds; when a row exists, each NULL column becomes "", so callers need no
	 * null checks on the fields read here.
	 */
	public ProfileInfo getProfile(){
		ProfileInfo profileInfo = new ProfileInfo();
		super.open();
		cursor=database.query(MarkDBHelper.TB_Profile, null, null, null, null, null, null, null);
		if(cursor.moveToNext()){
			profileInfo.userName = cursor.getString(cursor.getColumnIndexOrThrow("userName"));
			if (profileInfo.userName == null) {
				profileInfo.userName = "";
			}
			
			profileInfo.nickName = cursor.getString(cursor.getColumnIndexOrThrow("nickName"));
			if (profileInfo.nickName == null) {
				profileInfo.nickName = "";
			}
			
			profileInfo.intro = cursor.getString(cursor.getColumnIndexOrThrow("intro"));
			if (profileInfo.intro == null) {
				profileInfo.intro = "";
			}
			
			profileInfo.email=cursor.getString(cursor.getColumnIndexOrThrow("email"));
			if (profileInfo.email == null) {
				profileInfo.email = "";
			}
			
			profileInfo.phoneNumber=cursor.getString(cursor.getColumnIndexOrThrow("phoneNumber"));
			if (profileInfo.phoneNumber == null) {
				profileInfo.phoneNumber = "";
			}
			
			profileInfo.gender=cursor.getString(cursor.getColumnIndexOrThrow("gender"));
			if (profileInfo.gender == null) {
				profileInfo.gender = "";
			}
			
			profileInfo.star=cursor.getString(cursor.getColumnIndexOrThrow("star"));
			if (profileInfo.star == null) {
				profileInfo.star = "";
			}
			
			profileInfo.profession=cursor.getString(cursor.getColumnIndexOrThrow("profession"));
			if (profileInfo.profession == null) {
				profileInfo.profession = "";
			}
			
			profileInfo.headImg=cursor.getString(cursor.getColumnIndexOrThrow("headImg"));
			if (profileInfo.headImg == null) {
				profileInfo.headImg = "";
			}
			
			profileInfo.templateId=cursor.getString(cursor.getColumnIndexOrThrow("templateId"));
			if (profileInfo.templateId == null) {
				profileInfo.templateId = "";
			}
			
			profileInfo.extData = cursor.getString(cursor.getColumnIndexOrThrow("extData"));
			if (profileInfo.extData == null) {
				profileInfo.extData = "";
			}
		}
		super.close();
		return profileInfo;
	}

	/**
	 * Returns "" only when there is no user row. A NULL gesture column comes back as null, because
	 * no null-to-"" step follows, unlike getSecKey.
	 */
	public String getGesture(){
		String gesture = "";
		super.open();
		cursor=database.query(MarkDBHelper.TB_USER, new String[]{"gesture"}, null, null, null, null, null, null);
		if(cursor.moveToNext()){
			gesture=cursor.getString(cursor.getColumnIndexOrThrow("gesture"));
		}
		super.close();
		return gesture;
	}
	
	/**
	 * Overwrites the gesture on every user row; with an empty table nothing is stored.
	 */
	public void setGesture(String gesturePasswordStr){
		super.open();
		ContentValues cv = new ContentValues();
		cv.put("gesture", gesturePasswordStr);
		database.update(MarkDBHelper.TB_USER, cv,null,null);
		super.close();
	}
	
	/**
	 * Stores the gesture error count as given; this method does no incrementing or range check.
	 */
	public void setGestureError(int gestureError){
		super.open();
		ContentValues cv = new ContentValues();
		cv.put("gesture_error", gestureError);
		database.update(MarkDBHelper.TB_USER, cv,null,null);
		super.close();
	}
	
	/**
	 * Returns 0 both when there is no user row and when the stored count is 0.
	 */
	public int getGestureError(){
		int gestureError = 0;
		super.open();
		cursor=database.query(MarkDBHelper.TB_USER, new String[]{"gesture_error"}, null, null, null, null, null, null);
		if(cursor.moveToNext()){
			gestureError=cursor.getInt(cursor.getColumnIndexOrThrow("gesture_error"));
		}
		super.close();
		return gestureError;
	}
	
	/**
	 * Clears the gesture and its error count in a single update, so the two values cannot get out
	 * of step.
	 */
	public void resetGestureAndError(){
		super.open();
		ContentValues cv = new ContentValues();
		cv.put("gesture", "");
		cv.put("gesture_error", 0);
		database.update(MarkDBHelper.TB_USER, cv,null,null);
		super.close();
	}
	
	/**
	 * Stamps sync_time with the current time formatted as "yyyy-MM-dd HH:mm:ss", for example
	 * "2000-01-02 03:04:05". Because the value is stored as text in this fixed-width pattern,
	 * string order matches time order.
	 */
	public void updateUserSyncTime() {
		super.open();
		ContentValues cv = new ContentValues();
		String syncTime = CommUtils.formatDate(CommUtils.getLongTime(), "yyyy-MM-dd HH:mm:ss");
		cv.put("sync_time", syncTime);
		database.update(MarkDBHelper.TB_USER, cv, null, null);
		super.close();
	}
	
	/**
	 * A null argument skips the whole method, including open() and close(), so a stored sync_time
	 * is never cleared through this overload.
	 */
	public void updateUserSyncTime(String sync_time) {
		if (sync_time != null) {
			super.open();
			ContentValues cv = new ContentValues();
			cv.put("sync_time", sync_time);
			database.update(MarkDBHelper.TB_USER, cv, null, null);
			super.close();
		}
	}
	
	/**
	 * Returns "" when there is no user row, or null when the column itself is NULL.
	 */
	public String getSyncTime(){
		String sync_time = "";
		super.open();
		cursor=database.query(MarkDBHelper.TB_USER, new String[]{"sync_time"},null, null, null, null, null, null);
		if(cursor.moveToNext()){
			sync_time=cursor.getString(cursor.getColumnIndexOrThrow("sync_time"));
		}
		super.close();
		return sync_time;
	}
	
	/**
	 * Unlike updateUser, this writes the value even when it is 0.
	 */
	public void updateFriendUpdateTime(long time) {
		super.open();
		ContentValues cv = new ContentValues();
		cv.put("friendUpdateTime", time);
		database.update(MarkDBHelper.TB_USER, cv, null, null);
		super.close();
	}
	
	/**
	 * Writes the object's friendUpdateTime unconditionally, including 0.
	 */
	public void updateFriendUpdateTime(UserInfo userInfo) {
		super.open();
		ContentValues cv = new ContentValues();
		cv.put("friendUpdateTime",userInfo.friendUpdateTime);
		database.update(MarkDBHelper.TB_USER, cv, null, null);
		super.close();
	}
	
	
	/**
	 * Returns 0 when the table is empty, the same value as a stored 0.
	 */
	public long getFriendUpdateTime(){
		long update_time = 0;
		super.open();
		cursor=database.query(MarkDBHelper.TB_USER, new String[]{"friendUpdateTime"},null, null, null, null, null, null);
		if(cursor.moveToNext()){
			update_time = cursor.getLong(cursor.getColumnIndexOrThrow("friendUpdateTime"));
		}
		super.close();
		return update_time;
	}
	
	/**
	 * Fills userInfo.friendUpdateTime in place and leaves it unchanged when there is no row;
	 * userInfo must be non-null.
	 */
	public void getFriendUpdateTime(UserInfo userInfo){
		super.open();
		cursor=database.query(MarkDBHelper.TB_USER, new String[]{"min_version","friendUpdateTime"},null, null, null, null, null, null);
		if(cursor.moveToNext()){
			userInfo.friendUpdateTime = cursor.getLong(cursor.getColumnIndexOrThrow("friendUpdateTime"));
		}
		super.close();
	}
	
	/**
	 * Sets min_version on every user row and logs the values being written.
	 */
	public void updateMinVersion(long min_version) {
		super.open();
		ContentValues cv = new ContentValues();
		cv.put("min_version", min_version);
		CommLog.d("updateVersion:" + cv.toString());
		database.update(MarkDBHelper.TB_USER, cv, null, null);
		super.close();
	}
	
	/**
	 * Sets max_version on every user row and logs the values being written.
	 */
	public void updateMaxVersion(long max_version) {
		super.open();
		ContentValues cv = new ContentValues();
		cv.put("max_version", max_version);
		CommLog.d("updateVersion:" + cv.toString());
		database.update(MarkDBHelper.TB_USER, cv, null, null);
		super.close();
	}
	
	/**
	 * Copies both version columns into the caller's object, or leaves it untouched when the table
	 * is empty.
	 */
	public void getVersion(UserInfo userInfo){
		super.open();
		cursor=database.query(MarkDBHelper.TB_USER, new String[]{"min_version","max_version"},null, null, null, null, null, null);
		if(cursor.moveToNext()){
			userInfo.minVersion = cursor.getLong(cursor.getColumnIndexOrThrow("min_version"));
			userInfo.maxVersion = cursor.getLong(cursor.getColumnIndexOrThrow("max_version"));
		}
		super.close();
	}
	
	/**
	 * Returns 0 when there is no user row.
	 */
	public long getMaxVersion(){
		long max_version = 0;
		super.open();
		cursor=database.query(MarkDBHelper.TB_USER, new String[]{"max_version"},null, null, null, null, null, null);
		if(cursor.moveToNext()){
			max_version = cursor.getLong(cursor.getColumnIndexOrThrow("max_version"));
		}
		super.close();
		return max_version;
	}
	
	/**
	 * Returns 0 when there is no user row.
	 */
	public long getMinVersion(){
		long min_version = 0;
		super.open();
		cursor=database.query(MarkDBHelper.TB_USER, new String[]{"min_version"},null, null, null, null, null, null);
		if(cursor.moveToNext()){
			min_version = cursor.getLong(cursor.getColumnIndexOrThrow("min_version"));
		}
		super.close();
		return min_version;
	}
	
	public String getSecKey(){
		String seckey = "";
		super.open();
		cursor=database.query(MarkDBHelper.TB_USER, new String[]{"seckey"},null, null, null, null, null, null);
		if(cursor.moveToNext()){
			seckey = cursor.getString(cursor.getColumnIndexOrThrow("seckey"));
		}
		super.close();
		// Maps both "no row" and a NULL column to "", so callers always receive a non-null key
		// string.
		seckey = seckey == null ? "" : seckey;
		return seckey;
	}
	
	/**
	 * Overwrites seckey on every user row; passing null stores NULL, which getSecKey later reads
	 * as "".
	 */
	public void setSecKey(String seckey){
		super.open();
		ContentValues cv = new ContentValues();
		cv.put("seckey", seckey);
		database.update(MarkDBHelper.TB_USER, cv,null,null);
		super.close();
	}
}
