/*
 * Counts nested open calls on one shared SQLiteDatabase taken from baseDbHelper, which a subclass
 * must set before the first open.
 */
package com.weldario.mark.common.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据访问基类：open/close成对调用，嵌套调用时只在最外层关闭游标和数据库
 */
public class BaseDao {

    protected SQLiteOpenHelper baseDbHelper;
    protected SQLiteDatabase database;
    protected Cursor cursor;
    private int openCount = 0;

    public synchronized void open() {
        // Opens again when the handle is missing or was closed elsewhere, even when the count is
        // above 0.
        if (openCount == 0 || database == null || !database.isOpen()) {
            database = baseDbHelper.getWritableDatabase();
        }
        openCount++;
    }

    public synchronized void close() {
        // Extra close calls do not push the count below 0.
        if (openCount > 0) {
            openCount--;
        }
        // Only the close that brings the count back to 0 releases the cursor and the helper.
        if (openCount == 0) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            if (baseDbHelper != null) {
                baseDbHelper.close();
            }
        }
    }
}
