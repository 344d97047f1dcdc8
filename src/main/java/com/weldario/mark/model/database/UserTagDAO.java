/*
 * Stores and reads user-tag links in one SQLite table through the connection handled by BaseDao:
 * each method calls open(), works on the inherited database and cursor fields, then calls close().
 * Writes store user_name, tag_name, tag_from, email and status, and stamp create_time with
 * CommUtils.getLongTime(). Deletes match by user, by user and tag, or clear the whole table. Reads
 * map each cursor row onto a fresh UserTagInfo, and the grouped reads collapse rows by tag, by
 * user or by both. Because the cursor is a single shared field, overlapping calls on one instance
 * would replace each other's cursor.
 */
package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.entity.UserTagInfo;

import java.util.ArrayList;
import java.util.List;

public class UserTagDAO extends BaseDao {
    /**
     * Each instance builds its own MarkDBHelper bound to databasePath and keeps it in the
     * inherited baseDbHelper field.
     */
    public UserTagDAO(Context context, String databasePath) {
        baseDbHelper = new MarkDBHelper(context, databasePath);
    }

    /**
     * Rejects the tag with false, before opening the database, when the tag, its user_name or its
     * tag_name is null or empty; for example, user_name "u1" with tag_name "" is refused.
     */
    public Boolean addUserTag(UserTagInfo dataTag) {
        if (dataTag == null || dataTag.user_name == null|| dataTag.tag_name == null) {
            return false;
        }
        if (dataTag.user_name.isEmpty() || dataTag.tag_name.isEmpty()) {
            return false;
        }
        super.open();
        try {
            ContentValues vals = new ContentValues();
            vals.put("user_name", dataTag.user_name);
            vals.put("tag_name", dataTag.tag_name);
            vals.put("tag_from", dataTag.tag_from);
            vals.put("email", dataTag.email);
            vals.put("status", dataTag.status);
            // create_time is stamped at insert time, so any createTime already set on dataTag is
            // not stored.
            vals.put("create_time", CommUtils.getLongTime());
            database.insert(MarkDBHelper.TB_USERTAG, null, vals);
        } catch (SQLiteConstraintException e) {
            CommLog.d("Exception addBatchData:" + e.toString());
            return false;
        } catch (Exception e) {
            CommLog.d("addDataTag:" + e.toString());
        }
        super.close();
        return true;

    }

    /**
     * Inserts each entry as its own statement, with no enclosing transaction, and stops at the
     * first entry that throws, returning false while rows already inserted stay stored. Unlike
     * addUserTag, entries are not checked for null or empty names, and addList itself must not be
     * null.
     */
    public Boolean addBatchUserTag(List<UserTagInfo> addList) {
        super.open();
        for (UserTagInfo dataTag : addList) {
            try {
                ContentValues vals = new ContentValues();
                vals.put("user_name", dataTag.user_name);
                vals.put("tag_name", dataTag.tag_name);
                vals.put("tag_from", dataTag.tag_from);
                vals.put("email", dataTag.email);
                vals.put("status", dataTag.status);
                vals.put("create_time", CommUtils.getLongTime());
                // Every row's values are logged before its insert.
                CommLog.d("addData:" + vals.toString());
                database.insert(MarkDBHelper.TB_USERTAG, null, vals);
            } catch (SQLiteConstraintException e) {
                CommLog.d("Exception addBatchData:" + e.toString());
                return false;
            } catch (Exception e) {
                CommLog.d("Exception addBatchData:" + e.toString());
                return false;
            }
        }
        super.close();
        return true;
    }

    public void deleteAllUserTag() {
        super.open();
        // A null where clause removes every row of the tag table.
        database.delete(MarkDBHelper.TB_USERTAG, null, null);
        super.close();
    }

    /**
     * Removes only the rows that pair this user with this tag; String.valueOf turns a null name
     * into the text "null", and that text is then matched literally.
     */
    public void deleteUserTag(UserTagInfo delTagInfo) {
        super.open();
        database.delete(MarkDBHelper.TB_USERTAG, "user_name=? and tag_name = ?",
                new String[]{String.valueOf(delTagInfo.user_name), String.valueOf(delTagInfo.tag_name)});
        super.close();
    }

    /**
     * Removes every tag row of one user, whatever its tag or source.
     */
    public void deleteUser(String user_name){
        super.open();
        database.delete(MarkDBHelper.TB_USERTAG, "user_name=?", new String[]{String.valueOf(user_name)});
        super.close();
    }

    /**
     * Returns every row with all six columns, in whatever order SQLite yields them, because the
     * query has no ORDER BY; an empty table gives an empty list.
     */
    public ArrayList<UserTagInfo> findAllUserTag(){
        ArrayList<UserTagInfo> resDatas = new ArrayList<UserTagInfo>();
        super.open();
        cursor = database.rawQuery(
                "select * from UserTag", null);
        while (cursor.moveToNext()) {
            UserTagInfo tInfo=new UserTagInfo();
            // getColumnIndexOrThrow raises an exception when a column is absent instead of
            // returning an index that would read the wrong column.
            tInfo.user_name= cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
            tInfo.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
            tInfo.tag_from = cursor.getString(cursor.getColumnIndexOrThrow("tag_from"));
            tInfo.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
            tInfo.status= cursor.getString(cursor.getColumnIndexOrThrow("status"));
            tInfo.createTime=cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            resDatas.add(tInfo);
        }
        super.close();
        return resDatas;
    }

    /**
     * Gives one entry per distinct (tag_name, tag_from) pair, newest first. status and create_time
     * are bare columns in an aggregate query, so SQLite takes them from one row of each group.
     * Example: tag "work" stored three times with an empty tag_from and once with tag_from X
     * yields two entries. user_name and email are left at their defaults.
     */
    public ArrayList<UserTagInfo> findAllGroupTag(){
        ArrayList<UserTagInfo> resDatas = new ArrayList<UserTagInfo>();
        super.open();
        cursor = database.rawQuery(
                "select tag_name,tag_from,count(*) as tag_count,status,create_time from UserTag group by tag_name,tag_from order by create_time desc", null);
        while (cursor.moveToNext()) {
            UserTagInfo tInfo=new UserTagInfo();
            tInfo.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
            tInfo.tag_from = cursor.getString(cursor.getColumnIndexOrThrow("tag_from"));
            tInfo.status= cursor.getString(cursor.getColumnIndexOrThrow("status"));
            tInfo.createTime=cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            resDatas.add(tInfo);
        }
        super.close();
        return resDatas;
    }

    /**
     * Same grouping, but kept only for tags whose tag_from is empty or equals user.email; user
     * must not be null. With email X, rows from X and rows with an empty tag_from are kept, while
     * rows from Y are dropped.
     */
    public ArrayList<UserTagInfo> findAllGroupTag(UserInfo user){
        ArrayList<UserTagInfo> resDatas = new ArrayList<UserTagInfo>();
        super.open();
        cursor = database.rawQuery(
                "select tag_name,tag_from,count(*) as tag_count,status,create_time from UserTag where (tag_from='' or tag_from=?) group by tag_name,tag_from order by create_time desc",
                new String[]{String.valueOf(user.email)});
        while (cursor.moveToNext()) {
            UserTagInfo tInfo=new UserTagInfo();
            tInfo.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
            tInfo.tag_from = cursor.getString(cursor.getColumnIndexOrThrow("tag_from"));
            tInfo.status= cursor.getString(cursor.getColumnIndexOrThrow("status"));
            tInfo.createTime=cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            resDatas.add(tInfo);
        }
        super.close();
        return resDatas;
    }

    /**
     * One entry per (user_name, tag_name, tag_from) triple, so repeated inserts of the same link
     * collapse into one. email, status and create_time come from one row of each group, and the
     * order is unspecified.
     */
    public ArrayList<UserTagInfo> findAllGroupUserTag(){
        ArrayList<UserTagInfo> resDatas = new ArrayList<UserTagInfo>();
        super.open();
        cursor = database.rawQuery("select user_name,tag_name,tag_from,email,count(*) as tag_count,status,create_time from UserTag group by user_name,tag_name,tag_from", null);
        while (cursor.moveToNext()) {
            UserTagInfo tInfo=new UserTagInfo();
            tInfo.user_name= cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
            tInfo.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
            tInfo.tag_from = cursor.getString(cursor.getColumnIndexOrThrow("tag_from"));
            tInfo.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
            tInfo.status= cursor.getString(cursor.getColumnIndexOrThrow("status"));
            tInfo.createTime=cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            resDatas.add(tInfo);
        }
        super.close();
        return resDatas;
    }

    /**
     * One entry per user_name, so a user with five tag rows yields a single entry; tag_name and
     * tag_from stay unset.
     */
    public ArrayList<UserTagInfo> findAllGroupUser(){
        ArrayList<UserTagInfo> resDatas = new ArrayList<UserTagInfo>();
        super.open();
        cursor = database.rawQuery(
                "select user_name,email,count(*) as tag_count,status,create_time from UserTag group by user_name", null);
        while (cursor.moveToNext()) {
            UserTagInfo tInfo=new UserTagInfo();
            tInfo.user_name= cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
            tInfo.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
            tInfo.status= cursor.getString(cursor.getColumnIndexOrThrow("status"));
            tInfo.createTime=cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            resDatas.add(tInfo);
        }
        super.close();
        return resDatas;
    }

    public ArrayList<UserTagInfo> findInfoByTagName(String tagname) {
        ArrayList<UserTagInfo> resDatas = new ArrayList<UserTagInfo>();
        super.open();
        // A null column list selects all columns; the match is on the exact tag name, newest
        // first.
        cursor = database.query(MarkDBHelper.TB_USERTAG, null, "tag_name=?", new String[]{String.valueOf(tagname)}, null, null, "create_time desc", null);
        while (cursor.moveToNext()) {
            UserTagInfo tInfo=new UserTagInfo();
            tInfo.user_name= cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
            tInfo.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
            tInfo.tag_from = cursor.getString(cursor.getColumnIndexOrThrow("tag_from"));
            tInfo.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
            tInfo.status= cursor.getString(cursor.getColumnIndexOrThrow("status"));
            tInfo.createTime=cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            resDatas.add(tInfo);
        }
        super.close();
        return resDatas;
    }

    public ArrayList<UserTagInfo> findInfoByUser(String userid){
        ArrayList<UserTagInfo> resDatas = new ArrayList<UserTagInfo>();
        super.open();
        // userid is matched against the user_name column; results come newest first.
        cursor = database.query(MarkDBHelper.TB_USERTAG, null, "user_name=?", new String[]{String.valueOf(userid)}, null, null, "create_time desc", null);
        while (cursor.moveToNext()) {
            UserTagInfo tInfo=new UserTagInfo();
            tInfo.user_name= cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
            tInfo.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
            tInfo.tag_from = cursor.getString(cursor.getColumnIndexOrThrow("tag_from"));
            tInfo.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
            tInfo.status= cursor.getString(cursor.getColumnIndexOrThrow("status"));
            tInfo.createTime=cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            resDatas.add(tInfo);
        }
        super.close();
        return resDatas;
    }
}
