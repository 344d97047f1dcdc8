/*
 * Stores and reads rows of the UserTag table, each pairing a user name with a tag name plus tag
 * source, email, status and a creation time set at insert. Each data method calls open() before
 * touching the database and cursor fields inherited from BaseDao, so these calls share state on
 * one instance and should not run concurrently. Writers insert one row or a list, or delete by
 * user and tag, by user, or every row. Readers turn cursor rows into UserTagInfo lists, either
 * whole rows or grouped summaries that collapse rows sharing the grouping columns.
 */
package com.weldario.mark.service.database;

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

/**
 * The UserTag Data Access Object.
 */
public class UserTagDao extends BaseDao {

    /**
     * Instantiates a new UserTag dao.
     *
     * @param context the context
     * @param dbName  the db name
     */

    public UserTagDao(Context context, String dbName) {
        // The helper is only built here; each method opens and closes the connection itself
        // through open() and close().
        this.baseDbHelper = new MarkDBHelper(context, dbName);
    }

    /**
     * Returns false without opening the database when the entity, user_name or tag_name is null or
     * empty. The result of insert is not checked, so true means that no SQLiteConstraintException
     * was caught; any other exception is only logged, and the method still returns true.
     */
    public Boolean addUserTag(UserTagInfo userTagInfo) {
        if (userTagInfo == null || userTagInfo.user_name == null || userTagInfo.tag_name == null) {
            return false;
        }
        if (userTagInfo.user_name.isEmpty() || userTagInfo.tag_name.isEmpty()) {
            return false;
        }

        this.open();
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put("user_name", userTagInfo.user_name);
            initialValues.put("tag_name", userTagInfo.tag_name);
            initialValues.put("tag_from", userTagInfo.tag_from);
            initialValues.put("email", userTagInfo.email);
            initialValues.put("status", userTagInfo.status);
            // The creation time comes from CommUtils.getLongTime() at insert, not from the entity,
            // and the readers sort on this column.
            initialValues.put("create_time", CommUtils.getLongTime());
            this.database.insert(MarkDBHelper.TB_USERTAG, null, initialValues);
        } catch (SQLiteConstraintException e) {
            CommLog.d("Exception addBatchData:" + e.toString());
            return false;
        } catch (Exception ex) {
            CommLog.d("addDataTag:" + ex.toString());
        }
        this.close();
        return true;
    }

    /**
     * Unlike addUserTag this checks no fields, and a null list throws at the loop. The first
     * exception makes it return false, and rows already inserted remain because no transaction
     * wraps the loop. An empty list opens and closes the database and returns true.
     */
    public Boolean addBatchUserTag(List<UserTagInfo> infoList) {
        this.open();
        for (UserTagInfo info : infoList) {
            try {
                ContentValues initialValues = new ContentValues();
                initialValues.put("user_name", info.user_name);
                initialValues.put("tag_name", info.tag_name);
                initialValues.put("tag_from", info.tag_from);
                initialValues.put("email", info.email);
                initialValues.put("status", info.status);
                // Each row gets its own timestamp call, so rows in one batch may carry different
                // times.
                initialValues.put("create_time", CommUtils.getLongTime());
                CommLog.d("addData:" + initialValues.toString());
                this.database.insert(MarkDBHelper.TB_USERTAG, null, initialValues);

            } catch (SQLiteConstraintException e) {
                CommLog.d("Exception addBatchData:" + e.toString());
                return false;
            } catch (Exception e) {
                CommLog.d("Exception addBatchData:" + e.toString());
                return false;
            }
        }
        this.close();
        return true;
    }

    /**
     * A null where clause deletes every row in the table.
     */
    public void deleteAllUserTag() {
        this.open();
        this.database.delete(MarkDBHelper.TB_USERTAG, null, null);
        this.close();
    }

    public void deleteUserTag(UserTagInfo userTagInfo) {
        this.open();
        // Only rows matching both names are removed. String.valueOf turns a null field into the
        // text "null", so such a call matches rows holding that literal text, not SQL NULL.
        this.database.delete(MarkDBHelper.TB_USERTAG, "user_name=? and tag_name = ?",
                new String[]{String.valueOf(userTagInfo.user_name), String.valueOf(userTagInfo.tag_name)});
        this.close();
    }

    public void deleteUser(String user_name) {
        this.open();
        // Removes every tag row of this user, whatever the tag source.
        this.database.delete(MarkDBHelper.TB_USERTAG, "user_name=?", new String[]{String.valueOf(user_name)});
        this.close();
    }

    /**
     * Reads every row with no ORDER BY and maps all six columns; an empty table gives an empty
     * list.
     */
    public ArrayList<UserTagInfo> findAllUserTag() {
        ArrayList<UserTagInfo> infoList = new ArrayList<>();
        this.open();
        this.cursor = this.database.rawQuery("select * from UserTag", null);
        while (this.cursor.moveToNext()) {
            UserTagInfo info = new UserTagInfo();
            info.user_name = this.cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
            info.tag_name = this.cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
            info.tag_from = this.cursor.getString(cursor.getColumnIndexOrThrow("tag_from"));
            info.email = this.cursor.getString(cursor.getColumnIndexOrThrow("email"));
            info.status = this.cursor.getString(cursor.getColumnIndexOrThrow("status"));
            info.createTime = this.cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            infoList.add(info);
        }
        this.close();
        return infoList;
    }

    public ArrayList<UserTagInfo> findAllGroupTag() {
        ArrayList<UserTagInfo> infoList = new ArrayList<>();
        this.open();
        // One entry per distinct tag_name and tag_from pair, newest group first by create_time.
        // For example, three rows tagged "a" with empty tag_from and one tagged "a" from "x@y"
        // give two entries. tag_count is computed but not read, user_name and email stay unset,
        // and status and create_time come from whichever row of each group SQLite returns for
        // these bare columns.
        this.cursor = this.database.rawQuery("select tag_name,tag_from,count(*) as tag_count,status,create_time from UserTag group by tag_name,tag_from order by create_time desc", null);
        while (this.cursor.moveToNext()) {
            UserTagInfo info = new UserTagInfo();
            info.tag_name = this.cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
            info.tag_from = this.cursor.getString(cursor.getColumnIndexOrThrow("tag_from"));
            info.status = this.cursor.getString(cursor.getColumnIndexOrThrow("status"));
            info.createTime = this.cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            infoList.add(info);
        }
        this.close();
        return infoList;
    }

    public ArrayList<UserTagInfo> findAllGroupTag(UserInfo user) {
        ArrayList<UserTagInfo> infoList = new ArrayList<>();
        this.open();
        // Same grouping, restricted to tags whose tag_from is empty or equals the user's email. A
        // null email is passed as the text "null" by String.valueOf.
        this.cursor = this.database.rawQuery("select tag_name,tag_from,count(*) as tag_count,status,create_time from UserTag where (tag_from='' or tag_from=?) group by tag_name,tag_from order by create_time desc",
                new String[]{String.valueOf(user.email)});
        while (this.cursor.moveToNext()) {
            UserTagInfo info = new UserTagInfo();
            info.tag_name = this.cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
            info.tag_from = this.cursor.getString(cursor.getColumnIndexOrThrow("tag_from"));
            info.status = this.cursor.getString(cursor.getColumnIndexOrThrow("status"));
            info.createTime = this.cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            infoList.add(info);
        }
        this.close();
        return infoList;
    }

    public ArrayList<UserTagInfo> findAllGroupUserTag() {
        ArrayList<UserTagInfo> infoList = new ArrayList<>();
        this.open();
        // One entry per distinct user_name, tag_name and tag_from triple, so repeated inserts of
        // the same triple collapse into one. With no ORDER BY the result order is not specified,
        // and email, status and create_time are taken from one row of each group.
        this.cursor = this.database.rawQuery("select user_name,tag_name,tag_from,email,count(*) as tag_count,status,create_time from UserTag group by user_name,tag_name,tag_from", null);
        while (this.cursor.moveToNext()) {
            UserTagInfo info = new UserTagInfo();
            info.user_name = this.cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
            info.tag_name = this.cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
            info.tag_from = this.cursor.getString(cursor.getColumnIndexOrThrow("tag_from"));
            info.email = this.cursor.getString(cursor.getColumnIndexOrThrow("email"));
            info.status = this.cursor.getString(cursor.getColumnIndexOrThrow("status"));
            info.createTime = this.cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            infoList.add(info);
        }
        this.close();
        return infoList;
    }

    public ArrayList<UserTagInfo> findAllGroupUser() {
        ArrayList<UserTagInfo> infoList = new ArrayList<>();
        this.open();
        // One entry per user_name, giving the list of distinct users; email, status and
        // create_time are those of one row in that user's group, and tag_name and tag_from stay
        // unset.
        this.cursor = this.database.rawQuery("select user_name,email,count(*) as tag_count,status,create_time from UserTag group by user_name", null);

        while (this.cursor.moveToNext()) {
            UserTagInfo info = new UserTagInfo();
            info.user_name = this.cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
            info.email = this.cursor.getString(cursor.getColumnIndexOrThrow("email"));
            info.status = this.cursor.getString(cursor.getColumnIndexOrThrow("status"));
            info.createTime = this.cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            infoList.add(info);
        }
        this.close();
        return infoList;
    }

    public ArrayList<UserTagInfo> findInfoByTagName(String tagname) {
        ArrayList<UserTagInfo> infoList = new ArrayList<>();
        this.open();
        // Returns every full row with the given tag name, newest first; a null argument is matched
        // as the text "null".
        this.cursor = this.database.query(MarkDBHelper.TB_USERTAG, null, "tag_name=?", new String[]{String.valueOf(tagname)}, null, null, "create_time desc", null);

        while (this.cursor.moveToNext()) {
            UserTagInfo info = new UserTagInfo();
            info.user_name = this.cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
            info.tag_name = this.cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
            info.tag_from = this.cursor.getString(cursor.getColumnIndexOrThrow("tag_from"));
            info.email = this.cursor.getString(cursor.getColumnIndexOrThrow("email"));
            info.status = this.cursor.getString(cursor.getColumnIndexOrThrow("status"));
            info.createTime = this.cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            infoList.add(info);
        }
        this.close();
        return infoList;
    }

    public ArrayList<UserTagInfo> findInfoByUser(String username) {
        ArrayList<UserTagInfo> infoList = new ArrayList<>();
        this.open();
        // Returns every full row for the given user name, newest first; a name with no rows gives
        // an empty list.
        this.cursor = this.database.query(MarkDBHelper.TB_USERTAG, null, "user_name=?", new String[]{String.valueOf(username)}, null, null, "create_time desc", null);
        while (this.cursor.moveToNext()) {
            UserTagInfo info = new UserTagInfo();
            info.user_name = this.cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
            info.tag_name = this.cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
            info.tag_from = this.cursor.getString(cursor.getColumnIndexOrThrow("tag_from"));
            info.email = this.cursor.getString(cursor.getColumnIndexOrThrow("email"));
            info.status = this.cursor.getString(cursor.getColumnIndexOrThrow("status"));
            info.createTime = this.cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            infoList.add(info);
        }
        this.close();
        return infoList;
    }
}
