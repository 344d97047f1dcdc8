package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbSettingInfo;

import java.util.ArrayList;

/**
 * setting table dao
 * 
 */
public class SettingDAO extends BaseDao {

    public SettingDAO(Context context, String dbName) {
        this.baseDbHelper = new MarkDBHelper(context, dbName);
    }

    /**
     * Add a piece of setting info to the database.
     * 
     * @param key The key of the setting info.
     * @param value The value of the setting info.
     * 
     * @return True if the info has been added to the database successfully,
     *             else false.
     */
    public Boolean addSetting(String themeId, String key, String value) {

        // Only key and value are required. A null themeId is stored as NULL.
        if (key == null || value == null) {
            return false;
        }

        super.open();

        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put("key", key);
            initialValues.put("value", value);
            initialValues.put("themeId", themeId);
            // Both timestamps come from separate clock calls, so they can differ slightly.
            initialValues.put("modify_time", CommUtils.getLongTime());
            initialValues.put("create_time", CommUtils.getLongTime());
            this.database.insert(MarkDBHelper.TB_SETTING_NEW, null, initialValues);
        } catch (SQLiteConstraintException e1) {
            CommLog.d("Exception addSetting:" + e1.toString());
            return false;
        } catch (Exception e) {
            CommLog.d("addSetting:"+e.toString());
        }
        super.close();
        return true;
    }

    /**
     * Update a piece of setting info to the database.
     * 
     * @param key The key of the setting info.
     * @param value The value of the setting info.
     * 
     * @return True if the info has been added to the database successfully,
     *             else false.
     */
    public Boolean updateSetting(String themeId, String key, String value) {

        if (key == null || value == null) {
            return false;
        }

        super.open();

        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put("key", key);
            initialValues.put("value", value);
            initialValues.put("themeId", themeId);
            initialValues.put("modify_time", CommUtils.getLongTime());
            // replace always writes a fresh row. Because create_time is not put here, the new row
            // takes the column's default rather than the old row's time.
            this.database.replace(MarkDBHelper.TB_SETTING_NEW, null, initialValues);
        } catch (SQLiteConstraintException e) {
            CommLog.d("Exception updateSetting:" + e.toString());
            return false;
        } catch (Exception e) {
            CommLog.d("updateSetting:" + e.toString());
            return false;
        }

        super.close();

        return true;
    }

    /**
     * Find all the setting info.
     * 
     * @return The setting info list.
     */
    public ArrayList<DbSettingInfo> findAllSetting(String themeId) {
        ArrayList<DbSettingInfo> settingInfoList = new ArrayList<>();

        super.open();

        // A null themeId becomes the text "null", so it matches no row whose themeId is NULL.
        cursor = this.database.query(MarkDBHelper.TB_SETTING_NEW, null, "themeId=?",
        		new String[]{String.valueOf(themeId)}, null, null, null, null);

        while (cursor.moveToNext()) {
            DbSettingInfo dbSettingInfo = new DbSettingInfo();
            dbSettingInfo.key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
            dbSettingInfo.value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
            dbSettingInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            dbSettingInfo.modify_time = cursor.getLong(cursor.getColumnIndexOrThrow("modify_time"));
            dbSettingInfo.create_time = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            settingInfoList.add(dbSettingInfo);
        }

        super.close();

        return settingInfoList;
    }

    /**
     * Find setting info with the key.
     * 
     * @return The setting info.
     */
    public DbSettingInfo findSettingByKey(String key) {
        DbSettingInfo dbSettingInfo = null;
        super.open();
        // No theme filter is applied. If the key exists under several themes, the last row
        // returned wins. Returns null when the key is absent.
        cursor = this.database.query(MarkDBHelper.TB_SETTING_NEW, null, "key=?", new String[]{String.valueOf(key)},
                null, null, null, null);

        while (cursor.moveToNext()) {
            dbSettingInfo = new DbSettingInfo();
            dbSettingInfo.key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
            dbSettingInfo.value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
            dbSettingInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            dbSettingInfo.modify_time = cursor.getLong(cursor.getColumnIndexOrThrow("modify_time"));
            dbSettingInfo.create_time = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
        }

        super.close();

        return dbSettingInfo;
    }
}
