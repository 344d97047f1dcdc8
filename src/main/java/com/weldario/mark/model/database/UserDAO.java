/*
 * Reads and writes the locally stored account record and the personal profile record, each kept in
 * its own table. The methods treat each table as holding a single row. Every method calls the
 * inherited open(), runs one query, insert or update, then calls close(), so the methods do not
 * depend on being called in any order. Updates pass no where clause, so they change every row in
 * the table, and reads look only at the first row the cursor returns. The partial update methods
 * put only the fields that carry a value into their ContentValues, so any field left out keeps its
 * stored value.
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

/**
 * Uses the database and cursor fields inherited from BaseDao. Each reading method assigns cursor
 * afresh before reading, so no method reads a cursor left over from an earlier call.
 */
public class UserDAO extends BaseDao {
    /**
     * Each DAO instance gets its own MarkDBHelper for the named database, kept in the inherited
     * baseDbHelper field.
     */
    public UserDAO(Context ctx, String dbName) {
        baseDbHelper = new MarkDBHelper(ctx, dbName);
    }

    /**
     * Inserts a new row with nine account columns copied straight from u, nulls included. Intro,
     * gesture, versions and sync time are not set here. The return value is the constant 0
     * whatever the insert does, so it carries no row id.
     */
    public long addUser(UserInfo u) {
        open();
        ContentValues initialValues = new ContentValues();
        initialValues.put("username", u.username);
        initialValues.put("pwd", u.password);
        initialValues.put("nickname", u.nickname);
        initialValues.put("seckey", u.secKey);
        initialValues.put("email", u.email);
        initialValues.put("phoneNumber", u.phoneNumber);
        initialValues.put("useremail", u.useremail);
        initialValues.put("userwx", u.userwx);
        initialValues.put("regType", u.registerType);
        // Logs only the column names, not the values being stored.
        CommLog.d("addData:" + initialValues.keySet().toString());
        database.insert(MarkDBHelper.TB_USER, null, initialValues);
        close();
        return 0L;
    }

    /**
     * Returns null when the table has no row; otherwise it builds a UserInfo from the first row.
     * getColumnIndexOrThrow makes a missing column raise an exception instead of yielding a bad
     * index. Gesture, versions and sync time are not read here, so use initUserInfo or the
     * single-column getters for those.
     */
    public UserInfo getUserInfo() {
        open();
        UserInfo ui = null;
        // A null column list selects every column, which the block below needs because it reads
        // many fields from one row.
        cursor = database.query(MarkDBHelper.TB_USER, null, null, null, null, null, null, null);
        if (cursor.moveToNext()) {
            ui = new UserInfo();
            ui.username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
            ui.password = cursor.getString(cursor.getColumnIndexOrThrow("pwd"));
            ui.nickname = cursor.getString(cursor.getColumnIndexOrThrow("nickname"));
            ui.secKey = cursor.getString(cursor.getColumnIndexOrThrow("seckey"));
            ui.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
            ui.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            ui.intro = cursor.getString(cursor.getColumnIndexOrThrow("intro"));
            ui.friendUpdateTime = cursor.getLong(cursor.getColumnIndexOrThrow("friendUpdateTime"));
            ui.phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow("phoneNumber"));
            ui.useremail = cursor.getString(cursor.getColumnIndexOrThrow("useremail"));
            ui.userwx = cursor.getString(cursor.getColumnIndexOrThrow("userwx"));
            ui.registerType = cursor.getInt(cursor.getColumnIndexOrThrow("regType"));
            CommLog.d("username " + ui.username + " email " + ui.email);
        }
        close();
        return ui;

    }

    /**
     * The null where clause removes every row, so existUser returns false afterwards until addUser
     * runs again.
     */
    public void deleteUser() {
        open();
        database.delete(MarkDBHelper.TB_USER, null, null);
        close();
    }

    /**
     * Only tests whether the query yields at least one row; the row's contents are never read.
     */
    public boolean existUser() {
        boolean existUser = false;
        open();
        cursor = database.query(MarkDBHelper.TB_USER, null, null, null, null, null, null, null);
        if (cursor.moveToNext()) {
            existUser = true;
        }
        close();
        return existUser;
    }

    /**
     * Writes only the fields that carry a value: a string that is null or "" is skipped, and so is
     * a friendUpdateTime of 0, leaving the stored value in place. For example, if only email is
     * set and nickname is "", the values hold just {email}, so only the email column changes.
     * username and regType are never written here.
     */
    public long updateUser(UserInfo u) {
        open();

        ContentValues initialValues = new ContentValues();
        if (u.password != null && !u.password.equals(""))
            initialValues.put("pwd", u.password);
        if (u.secKey != null && !u.secKey.equals(""))
            initialValues.put("seckey", u.secKey);
        if (u.email != null && !u.email.equals(""))
            initialValues.put("email", u.email);
        if (u.nickname != null && !u.nickname.equals(""))
            initialValues.put("nickname", u.nickname);
        if (u.intro != null && !u.intro.equals(""))
            initialValues.put("intro", u.intro);
        if (u.phoneNumber != null && !u.phoneNumber.equals(""))
            initialValues.put("phoneNumber", u.phoneNumber);
        if (u.useremail != null && !u.useremail.equals(""))
            initialValues.put("useremail", u.useremail);
        if (u.userwx != null && !u.userwx.equals(""))
            initialValues.put("userwx", u.userwx);
        // Zero counts as unset here, so this method cannot store a friend update time of 0.
        // updateFriendUpdateTime(long) writes any value, 0 included.
        if (u.friendUpdateTime != 0)
            initialValues.put("friendUpdateTime", u.friendUpdateTime);

        CommLog.d("updateUser:" + initialValues.keySet().toString());
        // With no where clause the update applies to every row of the user table.
        database.update(MarkDBHelper.TB_USER, initialValues, null, null);
        close();
        return 0L;
    }

    /**
     * Uses the same skip-if-empty rule as updateUser, for credentials, nickname, contact details
     * and regType. regType is written only when it is nonzero. intro and friendUpdateTime are
     * never touched here.
     */
    public long loginUpdateUser(UserInfo u) {
        open();

        ContentValues initialValues = new ContentValues();
        if (u.password != null && !u.password.equals(""))
            initialValues.put("pwd", u.password);
        if (u.nickname != null && !u.nickname.equals(""))
            initialValues.put("nickname", u.nickname);
        if (u.secKey != null && !u.secKey.equals(""))
            initialValues.put("seckey", u.secKey);
        if (u.phoneNumber != null && !u.phoneNumber.equals(""))
            initialValues.put("phoneNumber", u.phoneNumber);
        if (u.useremail != null && !u.useremail.equals(""))
            initialValues.put("useremail", u.useremail);
        if (u.userwx != null && !u.userwx.equals(""))
            initialValues.put("userwx", u.userwx);
        if (u.registerType != 0)
            initialValues.put("regType", u.registerType);
        if (u.email != null && !u.email.equals(""))
            initialValues.put("email", u.email);

        CommLog.d("loginUpdateUser:" + initialValues.keySet().toString());
        database.update(MarkDBHelper.TB_USER, initialValues, null, null);
        close();
        return 0L;
    }

    /**
     * Updates only nickname, intro, the contact fields and friendUpdateTime. It never writes pwd,
     * seckey, email or regType, so it cannot overwrite the credentials stored by loginUpdateUser.
     */
    public long updateUserInfo(UserInfo u) {
        open();

        ContentValues initialValues = new ContentValues();
        if (u.nickname != null && !u.nickname.equals(""))
            initialValues.put("nickname", u.nickname);
        if (u.intro != null && !u.intro.equals(""))
            initialValues.put("intro", u.intro);
        if (u.phoneNumber != null && !u.phoneNumber.equals(""))
            initialValues.put("phoneNumber", u.phoneNumber);
        if (u.useremail != null && !u.useremail.equals(""))
            initialValues.put("useremail", u.useremail);
        if (u.userwx != null && !u.userwx.equals(""))
            initialValues.put("userwx", u.userwx);
        if (u.friendUpdateTime != 0)
            initialValues.put("friendUpdateTime", u.friendUpdateTime);

        CommLog.d("updateUserInfo:" + initialValues.toString());
        database.update(MarkDBHelper.TB_USER, initialValues, null, null);
        close();
        return 0L;
    }


    /**
     * Applies the existUser row test to the profile table; a caller can use the result to choose
     * between addProfile and updateProfile.
     */
    public boolean existProfile() {
        boolean existProfile = false;
        open();
        cursor = database.query(MarkDBHelper.TB_Profile, null, null, null, null, null, null, null);
        if (cursor.moveToNext()) {
            existProfile = true;
        }
        close();
        return existProfile;
    }

    /**
     * Inserts a profile row. userName must not be null, because equals is called on it directly,
     * and it is written only when it is not "". Every other field is written whenever it is
     * non-null, so an empty string is stored as given, unlike in the user update methods.
     */
    public long addProfile(ProfileInfo pi) {
        open();
        ContentValues initialValues = new ContentValues();
        if (!pi.userName.equals(""))
            initialValues.put("userName", pi.userName);
        if (pi.nickName != null)
            initialValues.put("nickName", pi.nickName);
        if (pi.intro != null)
            initialValues.put("intro", pi.intro);
        if (pi.email != null)
            initialValues.put("email", pi.email);
        if (pi.phoneNumber != null)
            initialValues.put("phoneNumber", pi.phoneNumber);
        if (pi.gender != null)
            initialValues.put("gender", pi.gender);
        if (pi.star != null)
            initialValues.put("star", pi.star);
        if (pi.profession != null)
            initialValues.put("profession", pi.profession);
        if (pi.headImg != null)
            initialValues.put("headImg", pi.headImg);
        if (pi.templateId != null)
            initialValues.put("templateId", pi.templateId);
        // notebookOrder is stored as the text its toString() returns.
        if (pi.notebookOrder != null)
            initialValues.put("notebookOrder", pi.notebookOrder.toString());
        if (pi.extData != null)
            initialValues.put("extData", pi.extData);

        CommLog.d("updateProfile:" + initialValues.toString());
        database.insert(MarkDBHelper.TB_Profile, null, initialValues);
        close();
        return 0L;
    }

    /**
     * 更新个人信息表
     */
    public long updateProfile(ProfileInfo pi) {
        open();
        ContentValues initialValues = new ContentValues();
        // Follows the same rules as addProfile: userName must be non-null and is skipped when "",
        // and any non-null field, "" included, overwrites the stored value. A null field leaves
        // the stored value as it is.
        if (!pi.userName.equals(""))
            initialValues.put("userName", pi.userName);
        if (pi.nickName != null)
            initialValues.put("nickName", pi.nickName);
        if (pi.intro != null)
            initialValues.put("intro", pi.intro);
        if (pi.email != null)
            initialValues.put("email", pi.email);
        if (pi.phoneNumber != null)
            initialValues.put("phoneNumber", pi.phoneNumber);
        if (pi.gender != null)
            initialValues.put("gender", pi.gender);
        if (pi.star != null)
            initialValues.put("star", pi.star);
        if (pi.profession != null)
            initialValues.put("profession", pi.profession);
        if (pi.headImg != null)
            initialValues.put("headImg", pi.headImg);
        if (pi.templateId != null)
            initialValues.put("templateId", pi.templateId);
        if (pi.notebookOrder != null)
            initialValues.put("notebookOrder", pi.notebookOrder.toString());
        if (pi.extData != null)
            initialValues.put("extData", pi.extData);

        CommLog.d("updateProfile:" + initialValues.toString());
        // No where clause, so every profile row receives these values.
        database.update(MarkDBHelper.TB_Profile, initialValues, null, null);
        close();
        return 0L;
    }


    /**
     * Never returns null. With an empty table the result is a fresh ProfileInfo exactly as its
     * constructor leaves it. With a row, every string read here that comes back null is replaced
     * by "", so callers can use these fields without null checks.
     */
    public ProfileInfo getProfile() {
        open();
        ProfileInfo pi = new ProfileInfo();
        cursor = database.query(MarkDBHelper.TB_Profile, null, null, null, null, null, null, null);
        // On a newly created cursor, moveToNext moves to the first row, and only that row is used.
        if (cursor.moveToNext()) {
            pi.userName = cursor.getString(cursor.getColumnIndexOrThrow("userName"));
            if (pi.userName == null) pi.userName = "";
            pi.nickName = cursor.getString(cursor.getColumnIndexOrThrow("nickName"));
            if (pi.nickName == null) pi.nickName = "";
            pi.intro = cursor.getString(cursor.getColumnIndexOrThrow("intro"));
            if (pi.intro == null) pi.intro = "";
            pi.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
            if (pi.email == null) pi.email = "";
            pi.phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow("phoneNumber"));
            if (pi.phoneNumber == null) pi.phoneNumber = "";
            pi.gender = cursor.getString(cursor.getColumnIndexOrThrow("gender"));
            if (pi.gender == null) pi.gender = "";
            pi.star = cursor.getString(cursor.getColumnIndexOrThrow("star"));
            if (pi.star == null) pi.star = "";
            pi.profession = cursor.getString(cursor.getColumnIndexOrThrow("profession"));
            if (pi.profession == null) pi.profession = "";
            pi.headImg = cursor.getString(cursor.getColumnIndexOrThrow("headImg"));
            if (pi.headImg == null) pi.headImg = "";
            pi.templateId = cursor.getString(cursor.getColumnIndexOrThrow("templateId"));
            if (pi.templateId == null) pi.templateId = "";
            pi.extData = cursor.getString(cursor.getColumnIndexOrThrow("extData"));
            if (pi.extData == null) pi.extData = "";
        }
        close();
        return pi;
    }

    /**
     * Selects only the gesture column and reads it from the first row; returns "" when the table
     * has no row.
     */
    public String getGesture() {
        String gesture = "";
        open();
        cursor = database.query(MarkDBHelper.TB_USER, new String[]{"gesture"}, null, null, null, null, null, null);
        if (cursor.moveToNext()) {
            gesture = cursor.getString(cursor.getColumnIndexOrThrow("gesture"));
        }
        close();
        return gesture;
    }

    /**
     * Overwrites the gesture in every user row. The stored error count is left alone;
     * resetGestureAndError clears both together.
     */
    public void setGesture(String gesture) {
        open();
        ContentValues values = new ContentValues();
        values.put("gesture", gesture);
        database.update(MarkDBHelper.TB_USER, values, null, null);
        close();
    }

    /**
     * Stores the count exactly as given. Incrementing is up to the caller, which can read the
     * current count with getGestureError first.
     */
    public void setGestureError(int errCount) {
        open();
        ContentValues values = new ContentValues();
        values.put("gesture_error", errCount);
        database.update(MarkDBHelper.TB_USER, values, null, null);
        close();
    }

    /**
     * Returns 0 when the table has no row, the same value that resetGestureAndError writes.
     */
    public int getGestureError() {
        int errorTime = 0;
        open();
        cursor = database.query(MarkDBHelper.TB_USER, new String[]{"gesture_error"}, null, null, null, null, null, null);
        if (cursor.moveToNext()) {
            errorTime = cursor.getInt(cursor.getColumnIndexOrThrow("gesture_error"));
        }
        close();
        return errorTime;
    }

    /**
     * Clears the gesture and its error count in a single update, so both change together.
     */
    public void resetGestureAndError() {
        open();
        ContentValues values = new ContentValues();
        values.put("gesture", "");
        values.put("gesture_error", 0);
        database.update(MarkDBHelper.TB_USER, values, null, null);
        close();
    }

    /**
     * Stores the current time as text in the pattern yyyy-MM-dd HH:mm:ss, overwriting any earlier
     * value.
     */
    public void updateUserSyncTime() {
        open();
        ContentValues values = new ContentValues();
        values.put("sync_time", CommUtils.formatDate(CommUtils.getLongTime(), "yyyy-MM-dd HH:mm:ss"));
        database.update(MarkDBHelper.TB_USER, values, null, null);
        close();
    }

    /**
     * Returns the text written by updateUserSyncTime, or "" when the table has no row.
     */
    public String getSyncTime() {
        String syncTime = "";
        open();
        cursor = database.query(MarkDBHelper.TB_USER, new String[]{"sync_time"}, null, null, null, null, null, null);
        if (cursor.moveToNext()) {
            syncTime = cursor.getString(cursor.getColumnIndexOrThrow("sync_time"));
        }
        close();
        return syncTime;
    }

    /**
     * Writes the given time unconditionally, 0 included, unlike updateUser, which skips a zero
     * time.
     */
    public void updateFriendUpdateTime(long time) {
        open();
        ContentValues values = new ContentValues();
        values.put("friendUpdateTime", time);
        database.update(MarkDBHelper.TB_USER, values, null, null);
        close();
    }

    /**
     * Works like the long overload but takes the time from uinfo.friendUpdateTime, so a zero there
     * is written too.
     */
    public void updateFriendUpdateTime(UserInfo uinfo) {
        open();
        ContentValues values = new ContentValues();
        values.put("friendUpdateTime", uinfo.friendUpdateTime);
        database.update(MarkDBHelper.TB_USER, values, null, null);
        close();
    }

    /**
     * Returns 0 when the table has no row.
     */
    public long getFriendUpdateTime() {
        long updateTime = 0;
        open();
        cursor = database.query(MarkDBHelper.TB_USER, new String[]{"friendUpdateTime"}, null, null, null, null, null, null);
        if (cursor.moveToNext()) {
            updateTime = cursor.getLong(cursor.getColumnIndexOrThrow("friendUpdateTime"));
        }
        close();
        return updateTime;
    }

    /**
     * Sets uinfo.friendUpdateTime in place instead of returning it, and leaves uinfo untouched
     * when the table has no row. min_version is selected but not copied.
     */
    public void getFriendUpdateTime(UserInfo uinfo) {
        open();
        cursor = database.query(MarkDBHelper.TB_USER, new String[]{"min_version", "friendUpdateTime"}, null, null, null, null, null, null);
        if (cursor.moveToNext()) {
            uinfo.friendUpdateTime = cursor.getLong(cursor.getColumnIndexOrThrow("friendUpdateTime"));
        }
        close();
    }

    /**
     * min_version and max_version are separate columns, and each is written by its own method
     * without touching the other.
     */
    public void updateMinVersion(long version) {
        open();
        ContentValues values = new ContentValues();
        values.put("min_version", version);
        CommLog.d("updateVersion:" + values.toString());
        database.update(MarkDBHelper.TB_USER, values, null, null);
        close();
    }

    public void updateMaxVersion(long version) {
        open();
        ContentValues values = new ContentValues();
        values.put("max_version", version);
        CommLog.d("updateVersion:" + values.toString());
        database.update(MarkDBHelper.TB_USER, values, null, null);
        close();
    }


    /**
     * Copies both version columns into uinfo in place. With no row, those fields keep whatever
     * values they already had, whereas getMinVersion and getMaxVersion return 0 in that case.
     */
    public void getVersion(UserInfo uinfo) {
        open();
        cursor = database.query(MarkDBHelper.TB_USER, new String[]{"min_version", "max_version"}, null, null, null, null, null, null);
        if (cursor.moveToNext()) {
            uinfo.minVersion = cursor.getLong(cursor.getColumnIndexOrThrow("min_version"));
            uinfo.maxVersion = cursor.getLong(cursor.getColumnIndexOrThrow("max_version"));
        }
        close();
    }

    public long getMaxVersion() {
        open();
        long version = 0;
        cursor = database.query(MarkDBHelper.TB_USER, new String[]{"max_version"}, null, null, null, null, null, null);
        if (cursor.moveToNext()) {
            version = cursor.getLong(cursor.getColumnIndexOrThrow("max_version"));
        }
        close();
        return version;
    }

    public long getMinVersion() {
        open();
        long version = 0;
        cursor = database.query(MarkDBHelper.TB_USER, new String[]{"min_version"}, null, null, null, null, null, null);
        if (cursor.moveToNext()) {
            version = cursor.getLong(cursor.getColumnIndexOrThrow("min_version"));
        }
        close();
        return version;
    }

    /**
     * Both an empty table and a null value from the cursor end up as "", so callers always get a
     * non-null string.
     */
    public String getSecKey() {
        String key = "";
        open();
        cursor = database.query(MarkDBHelper.TB_USER, new String[]{"seckey"}, null, null, null, null, null, null);
        if (cursor.moveToNext()) {
            key = cursor.getString(cursor.getColumnIndexOrThrow("seckey"));
        }
        close();
        if (key == null) key = "";
        return key;
    }

    /**
     * Writes seckey unconditionally, null or "" included, whereas updateUser skips an empty key.
     */
    public void setSecKey(String seckey) {
        open();
        ContentValues values = new ContentValues();
        values.put("seckey", seckey);
        database.update(MarkDBHelper.TB_USER, values, null, null);
        close();
    }

    /**
     * Fills the caller's UserInfo in place and reports success. It returns false for a null
     * argument or an empty table, and true after copying the first row. Unlike getUserInfo, it
     * also reads the version and gesture columns, but it skips the contact fields and regType.
     */
    public Boolean initUserInfo(UserInfo uinfo) {
        if (uinfo == null)
            return false;

        open();
        cursor = database.query(MarkDBHelper.TB_USER, null, null, null, null, null, null, null);
        if (cursor.moveToNext()) {
            uinfo.username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
            uinfo.password = cursor.getString(cursor.getColumnIndexOrThrow("pwd"));
            uinfo.secKey = cursor.getString(cursor.getColumnIndexOrThrow("seckey"));
            uinfo.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
            uinfo.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            uinfo.intro = cursor.getString(cursor.getColumnIndexOrThrow("intro"));
            uinfo.friendUpdateTime = cursor.getLong(cursor.getColumnIndexOrThrow("friendUpdateTime"));
            uinfo.minVersion = cursor.getLong(cursor.getColumnIndexOrThrow("min_version"));
            uinfo.maxVersion = cursor.getLong(cursor.getColumnIndexOrThrow("max_version"));
            uinfo.gesture = cursor.getString(cursor.getColumnIndexOrThrow("gesture"));
        } else {
            return false;
        }

        close();
        return true;
    }

}
