/*
 * Stores, reads and deletes friend records in the MarkDBHelper.TB_FRIEND table, keyed by userName.
 * Each method builds ContentValues or reads a cursor column by column, mapping the same fields of
 * FriendInfo. The methods share the inherited database and cursor fields. Each one calls open()
 * before using them and close() afterwards.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.FriendInfo;

import java.util.ArrayList;

public class FriendDao extends BaseDao{

    /**
     * Puts a helper built from the given context and user name into the inherited baseDbHelper
     * field; no database work happens until a method calls open().
     */
    public FriendDao(Context context, String username) {
        baseDbHelper = new MarkDBHelper(context, username);
    }

    /**
     * Inserts every FriendInfo field as one row, with createtime stored under the column name
     * create_time. Returns the insert result, or 0 when the name check fails or the insert throws.
     */
    public long addFriendInfo(FriendInfo friendInfo) {
        long id=0;
        // A null or empty userName returns 0 before open(), so no database access happens for,
        // say, an empty name "".
        if (friendInfo.userName == null || friendInfo.userName.isEmpty()) {
            return id;
        }
        open();
        try {
            ContentValues values = new ContentValues();
            values.put("userName", friendInfo.userName);
            values.put("nickName", friendInfo.nickName);
            values.put("intro", friendInfo.intro);
            values.put("email", friendInfo.email);
            values.put("phoneNumber", friendInfo.phoneNumber);
            values.put("gender", friendInfo.gender);
            values.put("star", friendInfo.star);
            values.put("profession", friendInfo.profession);
            values.put("tags", friendInfo.tags);
            values.put("headImg", friendInfo.headImg);
            values.put("headImgLocal", friendInfo.headImgLocal);
            values.put("remarkname", friendInfo.remarkname);
            values.put("countersign", friendInfo.countersign);
            values.put("status", friendInfo.status);
            values.put("countersignfrom", friendInfo.countersignfrom);
            values.put("addstatus", friendInfo.addstatus);
            values.put("create_time", friendInfo.createtime);//创建时间
            // SQLiteDatabase.insert returns the new row id, or -1 when it reports a failure
            // itself. The result is narrowed to int before being stored in the long id.
            id = (int) database.insert(MarkDBHelper.TB_FRIEND, null, values);
        } catch (SQLiteConstraintException ex){
        	CommLog.d("Exception addFriend:" + ex.toString());
        } catch (Exception e) {
        	CommLog.d("Exception addFriend:" + e.toString());
		}
        close();
        return id;
    }

    /**
     * Overwrites all stored fields except userName and create_time on the rows whose userName
     * matches, so the original creation time is kept.
     */
    public int updateFriendInfo(FriendInfo friendInfo){
        int updateId = 0;
        // The same null or empty userName guard as addFriendInfo applies; it returns 0 without
        // opening the database.
        if (friendInfo.userName == null || friendInfo.userName.isEmpty()) {
            return updateId;
        }
        open();
        try {
            ContentValues values = new ContentValues();
            values.put("nickName", friendInfo.nickName);
            values.put("intro", friendInfo.intro);
            values.put("email", friendInfo.email);
            values.put("phoneNumber", friendInfo.phoneNumber);
            values.put("gender", friendInfo.gender);
            values.put("star", friendInfo.star);
            values.put("profession", friendInfo.profession);
            values.put("tags", friendInfo.tags);
            values.put("headImg", friendInfo.headImg);
            values.put("headImgLocal", friendInfo.headImgLocal);
            values.put("remarkname", friendInfo.remarkname);
            values.put("countersign", friendInfo.countersign);
            values.put("status", friendInfo.status);
            values.put("countersignfrom", friendInfo.countersignfrom);
            values.put("addstatus", friendInfo.addstatus);
            // The name goes in as a bound argument rather than being concatenated into the where
            // clause. Every row with that userName is updated, not just one.
            database.update(MarkDBHelper.TB_FRIEND, values, "userName = ?", new String[]{friendInfo.userName});
        } catch (SQLiteConstraintException ex){
        	CommLog.d("Exception updateFriendInfo:" + ex.toString());
        } catch (Exception e) {
        	CommLog.d("Exception updateFriendInfo:" + e.toString());
		}
        // close() runs after either catch block as well as after a normal update. The method
        // returns updateId, which this method never changes from 0.
        close();
        return updateId;
    }

    /**
     * 根据userName删除
     */
    public void deleteFriendInfo(String userName){
        open();
        // Removes every row whose userName equals the argument; when nothing matches, no row
        // changes.
        database.delete(MarkDBHelper.TB_FRIEND, "userName = ? ", new String[]{userName});
        close();
    }

    public void deleteAllFriendInfo(){
        open();
        // A null where clause makes SQLiteDatabase.delete remove every row of the table.
        database.delete(MarkDBHelper.TB_FRIEND, null, null);
        close();
    }

    /**
     * Reads the whole table into new FriendInfo objects, newest first, and returns an empty list
     * when the table has no rows.
     */
    public ArrayList<FriendInfo> findDataByAll(){
    	ArrayList<FriendInfo> listNotes = new ArrayList<FriendInfo>();
        open();
        String orderBy = "create_time desc"; //倒序
        // The cursor is kept in the inherited cursor field rather than in a local variable.
        cursor = database.query(MarkDBHelper.TB_FRIEND, null, null, null, null, null, orderBy, null);
        while (cursor.moveToNext()) {
            FriendInfo friendInfo = new FriendInfo();
            friendInfo.userName = cursor.getString(cursor.getColumnIndexOrThrow("userName"));
            friendInfo.nickName = cursor.getString(cursor.getColumnIndexOrThrow("nickName"));
            friendInfo.intro = cursor.getString(cursor.getColumnIndexOrThrow("intro"));
            friendInfo.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
            friendInfo.phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow("phoneNumber"));
            friendInfo.gender = cursor.getString(cursor.getColumnIndexOrThrow("gender"));
            friendInfo.star = cursor.getString(cursor.getColumnIndexOrThrow("star"));
            friendInfo.profession = cursor.getString(cursor.getColumnIndexOrThrow("profession"));
            friendInfo.tags = cursor.getString(cursor.getColumnIndexOrThrow("tags"));
            friendInfo.headImg = cursor.getString(cursor.getColumnIndexOrThrow("headImg"));
            friendInfo.headImgLocal = cursor.getString(cursor.getColumnIndexOrThrow("headImgLocal"));
            friendInfo.remarkname = cursor.getString(cursor.getColumnIndexOrThrow("remarkname"));
            friendInfo.countersign = cursor.getString(cursor.getColumnIndexOrThrow("countersign"));
            friendInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            friendInfo.countersignfrom = cursor.getString(cursor.getColumnIndexOrThrow("countersignfrom"));
            friendInfo.addstatus = cursor.getString(cursor.getColumnIndexOrThrow("addstatus"));
            // create_time is read as a long, while every other column is read as a string.
            friendInfo.createtime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            listNotes.add(friendInfo);
        }
        close();
        return listNotes;
    }
    
    /**
     * Returns null when no row matches. It looks up by the given name with the same column mapping
     * as findDataByAll.
     */
    public FriendInfo findDataByName(String username){
    	FriendInfo friendInfo = null;
    	open();
    	String orderBy = "create_time desc"; //默认按时间降序
    	// String.valueOf on a null name gives the text "null", so a null argument searches for
    	// that literal name.
    	cursor = database.query(MarkDBHelper.TB_FRIEND, null, " userName = ? ", new String[]{String.valueOf(username)}, null, null, orderBy, null);
        // Each matching row overwrites friendInfo, so the last row in create_time descending order
        // is returned. For two rows with times 200 and 100, the one created at 100 is returned.
        while (cursor.moveToNext()) {
        	friendInfo = new FriendInfo();
        	friendInfo.userName = cursor.getString(cursor.getColumnIndexOrThrow("userName"));
            friendInfo.nickName = cursor.getString(cursor.getColumnIndexOrThrow("nickName"));
            friendInfo.intro = cursor.getString(cursor.getColumnIndexOrThrow("intro"));
            friendInfo.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
            friendInfo.phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow("phoneNumber"));
            friendInfo.gender = cursor.getString(cursor.getColumnIndexOrThrow("gender"));
            friendInfo.star = cursor.getString(cursor.getColumnIndexOrThrow("star"));
            friendInfo.profession = cursor.getString(cursor.getColumnIndexOrThrow("profession"));
            friendInfo.tags = cursor.getString(cursor.getColumnIndexOrThrow("tags"));
            friendInfo.headImg = cursor.getString(cursor.getColumnIndexOrThrow("headImg"));
            friendInfo.headImgLocal = cursor.getString(cursor.getColumnIndexOrThrow("headImgLocal"));
            friendInfo.remarkname = cursor.getString(cursor.getColumnIndexOrThrow("remarkname"));
            friendInfo.countersign = cursor.getString(cursor.getColumnIndexOrThrow("countersign"));
            friendInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            friendInfo.countersignfrom = cursor.getString(cursor.getColumnIndexOrThrow("countersignfrom"));
            friendInfo.addstatus = cursor.getString(cursor.getColumnIndexOrThrow("addstatus"));
            friendInfo.createtime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
        }
        close();
        return friendInfo;
    }
}
