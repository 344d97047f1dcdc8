/*
 * Keeps the current user's account row in MarkDBHelper.TB_NEWUSER and their profile row in
 * MarkDBHelper.TB_NEWPROFILE. Every read takes only the first row the cursor yields, and most
 * writes call update with no WHERE clause, so the user table is handled as if it held one row: an
 * update changes every row and does nothing when the table is empty. Rows are created only by
 * addUser, addProfile and updateProfile. Each method opens the BaseDao connection, uses the
 * inherited database and cursor fields, and closes again before returning, so calls may be made in
 * any order.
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

/**
 * 用户信息新表和用户 profile 表操作
 * */
public class NewUserDao  extends BaseDao {

    public NewUserDao(Context context, String uid) {
        // The helper is bound to uid, so each uid gets its own MarkDBHelper and its own set of
        // tables through it.
        baseDbHelper = new MarkDBHelper(context, uid);
    }

    /**
     * 添加用户信息到表中
     */
    public long addUser(UserInfo user) {
        // Writes only userid, username, pwd, seckey and email; with replace, any existing row that
        // conflicts on a unique constraint is deleted first, so other columns of that row, such as
        // gesture or sync_time, are not kept in the new row.
        super.open();
        long ret = 0;

        ContentValues values = new ContentValues();
        values.put("userid", user.userid);
        values.put("username", user.username);
        values.put("pwd", user.password);
        values.put("seckey", user.secKey);
        values.put("email", user.email);

        CommLog.d("addData:" + values.keySet());

        database.replace(MarkDBHelper.TB_NEWUSER, null, values);

        super.close();

        // Returns 0 whatever the outcome of replace.
        return ret;
    }

    /**
     * 查找当前用户
     */
    public UserInfo getUserInfo(){
        // Returns null when the table is empty; otherwise fills a new UserInfo from the first row.
        // min_version and max_version are not read here; initUserInfo and getVersion read them.
        UserInfo userInfo = null;
        super.open();

        cursor = database.query(MarkDBHelper.TB_NEWUSER,
                null, null, null, null, null,
                null, null);

        boolean flag = cursor.moveToNext();
        if (flag) {
            userInfo = new UserInfo();
            userInfo.userid = cursor.getString(cursor.getColumnIndexOrThrow(
                    "userid"));
            userInfo.username = cursor.getString(cursor.getColumnIndexOrThrow(
                    "username"));
            userInfo.password = cursor.getString(cursor.getColumnIndexOrThrow(
                    "pwd"));
            userInfo.secKey = cursor.getString(cursor.getColumnIndexOrThrow(
                    "seckey"));
            userInfo.loginname = cursor.getString(cursor.getColumnIndexOrThrow(
                    "loginname"));
            userInfo.phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow(
                    "phoneNumber"));
            userInfo.useremail = cursor.getString(cursor.getColumnIndexOrThrow(
                    "useremail"));
            userInfo.userwx = cursor.getString(cursor.getColumnIndexOrThrow(
                    "userwx"));
            userInfo.registerType = cursor.getInt(cursor.getColumnIndexOrThrow(
                    "regType"));
            userInfo.email = cursor.getString(cursor.getColumnIndexOrThrow(
                    "email"));
            // nickname uses getColumnIndex rather than the throwing variant used for the other
            // columns.
            userInfo.nickname = cursor.getString(cursor.getColumnIndex(
                    "nickname"));
            userInfo.intro = cursor.getString(cursor.getColumnIndexOrThrow(
                    "intro"));
            userInfo.friendUpdateTime = cursor.getLong(cursor.getColumnIndexOrThrow(
                    "friendUpdateTime"));
        }
        super.close();

        return userInfo;
    }

    /**
     * 初始化当前用户信息
     */
    public Boolean initUserInfo(UserInfo userInfo){
        // Fills the caller's object in place instead of building a new one, and also reads
        // min_version and max_version. Returns false for a null argument or an empty table, in
        // which case userInfo is left untouched.
        if (userInfo == null) {
            return false;
        }
        Boolean result = false;
        super.open();

        cursor = database.query(MarkDBHelper.TB_NEWUSER,
                null, null, null, null, null,
                null, null);

        boolean flag = cursor.moveToNext();
        if (flag) {
            userInfo.userid = cursor.getString(cursor.getColumnIndexOrThrow(
                    "userid"));
            userInfo.username = cursor.getString(cursor.getColumnIndexOrThrow(
                    "username"));
            userInfo.password = cursor.getString(cursor.getColumnIndexOrThrow(
                    "pwd"));
            userInfo.secKey = cursor.getString(cursor.getColumnIndexOrThrow(
                    "seckey"));
            userInfo.loginname = cursor.getString(cursor.getColumnIndexOrThrow(
                    "loginname"));
            userInfo.email = cursor.getString(cursor.getColumnIndexOrThrow(
                    "email"));
            userInfo.useremail = cursor.getString(cursor.getColumnIndexOrThrow(
                    "useremail"));
            userInfo.userwx = cursor.getString(cursor.getColumnIndexOrThrow(
                    "userwx"));
            userInfo.registerType = cursor.getInt(cursor.getColumnIndexOrThrow(
                    "regType"));
            userInfo.nickname = cursor.getString(cursor.getColumnIndex(
                    "nickname"));
            userInfo.intro = cursor.getString(cursor.getColumnIndexOrThrow(
                    "intro"));
            userInfo.friendUpdateTime = cursor.getLong(cursor.getColumnIndexOrThrow(
                    "friendUpdateTime"));
            userInfo.minVersion = cursor.getLong(cursor.getColumnIndexOrThrow(
                    "min_version"));
            userInfo.maxVersion = cursor.getLong(cursor.getColumnIndexOrThrow(
                    "max_version"));
            result = true;
        }
        super.close();

        return result;
    }



    /**
     * 删除用户表
     */
    public void deleteUser(){
        // With null WHERE arguments, delete removes every row of the user table.
        super.open();
        database.delete(MarkDBHelper.TB_NEWUSER, null, null);
        super.close();
    }

    /**
     * 判断表中是否有用户信息
     */
    public boolean existUser() {
        // True when the user table has at least one row; no column is read.
        boolean result = false;
        super.open();
        cursor = database.query(MarkDBHelper.TB_NEWUSER,
                null, null, null, null, null,
                null, null);
        boolean flag = cursor.moveToNext();
        if (flag) {
            result = true;
        }

        super.close();

        return result;
    }

    /**
     * 更新用户信息
     */
    public long updateUser(UserInfo user) {
        // Only fields that are non-null and non-empty, plus a non-zero friendUpdateTime, are
        // written, so blank fields keep their stored values. Example: username "x", everything
        // else null or empty and friendUpdateTime 0 puts one key, so only the username column
        // changes. If every field is blank, values stays empty, which SQLiteDatabase.update
        // rejects with an IllegalArgumentException.
        super.open();
        long ret = 0;

        ContentValues values = new ContentValues();
        if (null != user.userid && !user.userid.equals("")) {
            values.put("userid", user.userid);
        }
        if (null != user.username && !user.username.equals("")) {
            values.put("username", user.username);
        }
        if (null != user.password && !user.password.equals("")) {
            values.put("pwd", user.password);
        }
        if (null != user.secKey && !user.secKey.equals("")) {
            values.put("seckey", user.secKey);
        }
        if (null != user.loginname && !user.loginname.equals("")) {
            values.put("loginname", user.loginname);
        }
        if (null != user.email && !user.email.equals("")) {
            values.put("email", user.email);
        }
        if (null != user.useremail && !user.useremail.equals("")) {
            values.put("useremail", user.useremail);
        }
        if (null != user.userwx && !user.userwx.equals("")) {
            values.put("userwx", user.userwx);
        }
        if (null != user.nickname && !user.nickname.equals("")) {
            values.put("nickname", user.nickname);
        }
        if (null != user.intro && !user.intro.equals("")) {
            values.put("intro", user.intro);
        }
        if (user.friendUpdateTime != 0) {
            values.put("friendUpdateTime", user.friendUpdateTime);
        }

        CommLog.d("updateUser:" + values.keySet());

        // No WHERE clause, so every row in the user table gets these values; with an empty table
        // nothing is written and no row is created.
        database.update(MarkDBHelper.TB_NEWUSER, values, null, null);

        super.close();

        return ret;
    }

    /**
     * 表中是否存在用户 profile 信息
     * */
    public boolean existProfile(){
        // True when the profile table has at least one row.
        boolean result = false;
        super.open();
        cursor = database.query(MarkDBHelper.TB_NEWPROFILE,
                null, null, null, null, null,
                null, null);
        boolean flag = cursor.moveToNext();

        if (flag) {
            result = true;
        }

        super.close();

        return result;
    }

    /**
     * 插入用户 profile 信息
     * */
    public long addProfile (ProfileInfo profileInfo) {
        // profileInfo.userid must be non-null because equals is called on it; an empty userid is
        // left out of the row. Null fields are skipped, and notebookOrder is stored as its
        // toString() text.
        super.open();
        long ret = 0;

        ContentValues values = new ContentValues();
        if (!profileInfo.userid.equals("")) {
            values.put("userid", profileInfo.userid);
        }
        if (profileInfo.intro != null) {
            values.put("intro", profileInfo.intro);
        }
        if (profileInfo.gender != null) {
            values.put("gender", profileInfo.gender);
        }
        if (profileInfo.star != null) {
            values.put("star", profileInfo.star);
        }
        if (profileInfo.profession != null) {
            values.put("profession", profileInfo.profession);
        }
        if (profileInfo.headImg != null) {
            values.put("headImg", profileInfo.headImg);
        }
        if (profileInfo.templateId != null) {
            values.put("templateId", profileInfo.templateId);
        }
        if (profileInfo.notebookOrder != null) {
            values.put("notebookOrder", profileInfo.notebookOrder.toString());
        }
        if (profileInfo.extData != null) {
            values.put("extData", profileInfo.extData);
        }

        CommLog.d("updateProfile:" + values.toString());

        // replace deletes any row that conflicts on a unique constraint, then inserts, so profile
        // columns skipped above are not carried over from the old row.
        database.replace(MarkDBHelper.TB_NEWPROFILE, null, values);

        super.close();

        return ret;
    }

    /**
     * 更新用户 profile 信息
     * */
    public long updateProfile (ProfileInfo profileInfo) {
        // Builds the same values as addProfile, including the non-null requirement on userid.
        super.open();
        long ret = 0;

        ContentValues values = new ContentValues();
        if (!profileInfo.userid.equals("")) {
            values.put("userid", profileInfo.userid);
        }
        if (profileInfo.intro != null) {
            values.put("intro", profileInfo.intro);
        }
        if (profileInfo.gender != null) {
            values.put("gender", profileInfo.gender);
        }
        if (profileInfo.star != null) {
            values.put("star", profileInfo.star);
        }
        if (profileInfo.profession != null) {
            values.put("profession", profileInfo.profession);
        }
        if (profileInfo.headImg != null) {
            values.put("headImg", profileInfo.headImg);
        }
        if (profileInfo.templateId != null) {
            values.put("templateId", profileInfo.templateId);
        }
        if (profileInfo.notebookOrder != null) {
            values.put("notebookOrder", profileInfo.notebookOrder.toString());
        }
        if (profileInfo.extData != null) {
            values.put("extData", profileInfo.extData);
        }

        CommLog.d("updateProfile:" + values.toString());

        // Acts as an upsert: update touches only rows whose userid matches, and when none match,
        // for example on first use with an empty table, replace inserts the row. An empty userid
        // is still used in the WHERE clause even though it is not written.
        int rows = database.update(MarkDBHelper.TB_NEWPROFILE, values, "userid=?",
                new String[] { profileInfo.userid });
        if (rows == 0)
            database.replace(MarkDBHelper.TB_NEWPROFILE, null, values);

        super.close();

        return ret;
    }
    /**
     * 获取用户 profile 信息
     * */
    public ProfileInfo getProfile() {
        // Always returns a non-null ProfileInfo. With an empty table, its fields keep whatever the
        // ProfileInfo constructor sets; with a row, each NULL column is turned into "".
        // notebookOrder is not read back.
        ProfileInfo profileInfo = new ProfileInfo();
        super.open();
        cursor = database.query(MarkDBHelper.TB_NEWPROFILE,
                null, null, null, null, null,
                null, null);
        boolean flag = cursor.moveToNext();

        if (flag) {
            profileInfo.userid = cursor.getString(cursor.getColumnIndexOrThrow(
                    "userid"));
            if(profileInfo.userid==null){
                profileInfo.userid = "";
            }
            profileInfo.intro = cursor.getString(cursor.getColumnIndexOrThrow(
                    "intro"));
            if(profileInfo.intro==null){
                profileInfo.intro = "";
            }
            profileInfo.gender = cursor.getString(cursor.getColumnIndexOrThrow(
                    "gender"));
            if(profileInfo.gender==null){
                profileInfo.gender = "";
            }
            profileInfo.star = cursor.getString(cursor.getColumnIndexOrThrow(
                    "star"));
            if(profileInfo.star==null){
                profileInfo.star = "";
            }
            profileInfo.profession = cursor.getString(cursor.getColumnIndexOrThrow(
                    "profession"));
            if(profileInfo.profession==null){
                profileInfo.profession = "";
            }
            profileInfo.headImg = cursor.getString(cursor.getColumnIndexOrThrow(
                    "headImg"));
            if(profileInfo.headImg==null){
                profileInfo.headImg = "";
            }
            profileInfo.templateId = cursor.getString(cursor.getColumnIndexOrThrow(
                    "templateId"));
            if(profileInfo.templateId==null){
                profileInfo.templateId = "";
            }
            profileInfo.extData = cursor.getString(cursor.getColumnIndexOrThrow(
                    "extData"));
            if(profileInfo.extData==null){
                profileInfo.extData = "";
            }
        }

        super.close();

        return profileInfo;
    }

    /*获取手势密码*/
    public String getGesture() {
        // Returns "" when the user table is empty; a stored NULL gesture comes back as null, since
        // getString returns null for NULL.
        String result = "";
        super.open();
        cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[]{"gesture"},
                null, null, null, null, null, null);
        boolean flag = cursor.moveToNext();
        if (flag) {
            result = cursor.getString(cursor.getColumnIndexOrThrow("gesture"));
        }
        super.close();
        return result;
    }

    /*设置手势密码*/
    public void setGesture(String key) {
        // update with no WHERE clause stores the gesture on every user row; if the table is empty,
        // nothing is stored.
        super.open();

        ContentValues values = new ContentValues();
        values.put("gesture", key);
        database.update(MarkDBHelper.TB_NEWUSER, values, null, null);

        super.close();
    }

    /*手势密码错误次数*/
    public void setGestureError(int err) {
        // Stores the error count on every user row; no row is created if the table is empty.
        super.open();

        ContentValues values = new ContentValues();
        values.put("gesture_error", err);
        database.update(MarkDBHelper.TB_NEWUSER, values, null, null);

        super.close();
    }

    public int getGestureError() {
        // Returns 0 when the user table is empty.
        int result = 0;
        super.open();
        cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[]{"gesture_error"},
                null, null, null, null, null, null);

        boolean flag = cursor.moveToNext();

        if (flag) {
            result = cursor.getInt(cursor.getColumnIndexOrThrow("gesture_error"));
        }

        super.close();
        return result;
    }

    /*重置手势信息*/
    public void resetGestureAndError() {
        // Clears the gesture to "" and the error count to 0 in one update, so the two values never
        // end up with one reset and the other not.
        super.open();

        ContentValues values = new ContentValues();
        values.put("gesture", "");
        values.put("gesture_error", 0);

        database.update(MarkDBHelper.TB_NEWUSER, values, null, null);

        super.close();
    }

    /*设置同步时间*/
    public void updateUserSyncTime() {
        // Stores the current time from CommUtils.getLongTime formatted as yyyy-MM-dd HH:mm:ss, the
        // same text form getSyncTime returns.
        super.open();

        ContentValues values = new ContentValues();
        values.put("sync_time",
                CommUtils.formatDate(CommUtils.getLongTime(), "yyyy-MM-dd HH:mm:ss"));

        database.update(MarkDBHelper.TB_NEWUSER, values, null, null);

        super.close();
    }

    /*设置同步时间*/
    public void updateUserSyncTime(String syncTime) {
        // A null syncTime returns early without opening the database, so the stored value is kept.
        if(syncTime == null){
            return;
        }

        super.open();

        ContentValues values = new ContentValues();
        values.put("sync_time",syncTime);

        database.update(MarkDBHelper.TB_NEWUSER, values, null, null);

        super.close();
    }

    /*获取同步时间*/
    public String getSyncTime() {
        // Returns "" when the user table is empty; a NULL sync_time is returned as null.
        String result = "";
        super.open();
        cursor = database.query(MarkDBHelper.TB_NEWUSER, new String[]{"sync_time"},
                                null, null, null, null, null, null);
        boolean flag = cursor.moveToNext();
        if (flag) {
            result = cursor.getString(cursor.getColumnIndexOrThrow("sync_time"));
        }
        super.close();
        return result;
    }

    /*更新用户好友关系最大时间 friendUpdateTime*/
    public void updateFriendUpdateTime(long friendUpdateTime){
        // Writes the given value to every user row with no comparison to the stored one, so an
        // older time overwrites a newer one.
        super.open();

        ContentValues values = new ContentValues();
        values.put("friendUpdateTime", friendUpdateTime);

        database.update(MarkDBHelper.TB_NEWUSER, values, null, null);

        super.close();
    }

    public void updateFriendUpdateTime(UserInfo userInfo){
        // Same as the long overload, using the value carried on userInfo.
        super.open();

        ContentValues values = new ContentValues();
        values.put("friendUpdateTime", userInfo.friendUpdateTime);

        database.update(MarkDBHelper.TB_NEWUSER, values, null, null);

        super.close();
    }

    /*获取用户好友关系最大时间 friendUpdateTime*/
    public long getFriendUpdateTime(){
        // Returns 0 when the user table is empty.
        long result = 0;
        super.open();
        cursor = database.query(MarkDBHelper.TB_NEWUSER,
                new String[]{"friendUpdateTime"},
                null, null, null, null, null, null);
        boolean flag = cursor.moveToNext();
        if (flag) {
            result = cursor.getLong(cursor.getColumnIndexOrThrow("friendUpdateTime"));
        }
        super.close();
        return result;
    }

    public void getFriendUpdateTime(UserInfo userInfo){
        // Although min_version is also selected, only friendUpdateTime is copied into userInfo;
        // with no row, userInfo is left unchanged.
        super.open();
        cursor = database.query(MarkDBHelper.TB_NEWUSER,
                new String[]{"min_version", "friendUpdateTime"},
                null, null, null, null, null, null);
        boolean flag = cursor.moveToNext();
        if (flag) {
            userInfo.friendUpdateTime = cursor.getLong(cursor.getColumnIndexOrThrow("friendUpdateTime"));
        }
        super.close();
    }
    /**
     * 更新min_version
     */
    public void updateMinVersion(long minVersion){
        // Overwrites min_version on every user row; there is no check against max_version.
        super.open();

        ContentValues values = new ContentValues();
        values.put("min_version", minVersion);

        CommLog.d("updateVersion:" + values.toString());

        database.update(MarkDBHelper.TB_NEWUSER, values, null, null);

        super.close();
    }

    /**
     * 更新max_version
     */
    public void updateMaxVersion(long maxVersion){
        // Overwrites max_version on every user row.
        super.open();

        ContentValues values = new ContentValues();
        values.put("max_version", maxVersion);

        CommLog.d("updateVersion:" + values.toString());

        database.update(MarkDBHelper.TB_NEWUSER, values, null, null);

        super.close();
    }

    /**
     * 获取min_version，max_version
     */
    public void getVersion(UserInfo userInfo){

        // Copies both versions from the first row into userInfo; with an empty table, userInfo's
        // existing values are kept.
        super.open();
        cursor = database.query(MarkDBHelper.TB_NEWUSER,
                new String[]{"min_version", "max_version"},
                null, null, null, null, null, null);
        boolean flag = cursor.moveToNext();
        if (flag) {
            userInfo.minVersion = cursor.getLong(cursor.getColumnIndexOrThrow("min_version"));
            userInfo.maxVersion = cursor.getLong(cursor.getColumnIndexOrThrow("max_version"));
        }

        super.close();
    }

    /**
     * 获取max_version
     */
    public long getMaxVersion(){
        // Returns 0 when the user table is empty.
        super.open();

        long result = 0;
        cursor = database.query(MarkDBHelper.TB_NEWUSER,
                new String[]{"max_version"},
                null, null, null, null, null, null);
        boolean flag = cursor.moveToNext();
        if (flag) {
            result = cursor.getLong(cursor.getColumnIndexOrThrow("max_version"));
        }
        super.close();
        return result;
    }

    /**
     * 获取min_version
     */
    public long getMinVersion(){
        // Returns 0 when the user table is empty.
        super.open();

        long result = 0;
        cursor = database.query(MarkDBHelper.TB_NEWUSER,
                new String[]{"min_version"},
                null, null, null, null, null, null);
        boolean flag = cursor.moveToNext();
        if (flag) {
            result = cursor.getLong(cursor.getColumnIndexOrThrow("min_version"));
        }
        super.close();
        return result;
    }

    /** seckey **/
    /* get SecKey */
    public String getSecKey() {
        // Returns "" both when the table is empty and when the stored seckey is NULL, so callers
        // never get null from this method.
        String result = "";

        super.open();
        cursor = database.query(MarkDBHelper.TB_NEWUSER,
                new String[]{"seckey"},
                null, null, null, null, null, null);
        boolean flag = cursor.moveToNext();
        if (flag) {
            result = cursor.getString(cursor.getColumnIndexOrThrow("seckey"));
        }
        super.close();

        return result == null ? "" : result;
    }

    /*set secKey*/
    public void setSecKey(String secKey) {
        // Updates seckey on every user row; with no row present, nothing is stored and getSecKey
        // keeps returning "".
        super.open();

        ContentValues values = new ContentValues();
        values.put("seckey", secKey);
        database.update(MarkDBHelper.TB_NEWUSER, values, null, null);

        super.close();
    }



}
