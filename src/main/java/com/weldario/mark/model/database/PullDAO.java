/*
 * Stores pulled entries in MarkDBHelper.TB_Pull as rows of data_id, version, operate, folder,
 * email and an error counter, mapped to PullInfo. Writers add rows singly or in batches and delete
 * them by id or all at once. Readers return rows highest version first, optionally capped by a
 * limit, or report the minimum and maximum version and whether the table is empty. The error
 * column is written only by updateErrorCount and read by getErrorCount and findDataByAll. Each
 * method wraps its work in super.open() and super.close() and shares the inherited cursor field.
 */
package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.PullInfo;

import java.util.ArrayList;

/**
 * pull table dao
 *
 */

public class PullDAO extends BaseDao {

    public PullDAO(Context context, String dbName) {
        this.baseDbHelper = new MarkDBHelper(context, dbName);
    }

    public long addData(PullInfo note) {
        // A null or empty dataId is logged and rejected with 0 before the database is opened.
        if (note.dataId == null || note.dataId.equals("")) {
            CommLog.d("pull add data dataid is null");
            return 0;
        }
        super.open();

        ContentValues initialValues = new ContentValues();
        initialValues.put("data_id", note.dataId);
        initialValues.put("version", note.version);
        initialValues.put("operate", note.operate);
        initialValues.put("folder", note.folder);
        initialValues.put("email", note.email);
        CommLog.d("addData:"+initialValues.toString());
        this.database.insert(MarkDBHelper.TB_Pull, null, initialValues);
        super.close();
        // Returns 0 whether or not the insert succeeded.
        return 0;
    }

    public void addBatchData(ArrayList<PullInfo> list) {
        super.open();

        // Reused across entries; all five keys are put on each pass, so no value leaks from one
        // row into the next. Entries without a dataId are skipped, as in addData.
        ContentValues initialValues = new ContentValues();
        int size = list.size();
        for(int i=0; i<size; i++){
            if (list.get(i).dataId == null || list.get(i).dataId.equals("")) {
                continue;
            }
            initialValues.put("data_id", list.get(i).dataId);
            initialValues.put("version", list.get(i).version);
            initialValues.put("operate", list.get(i).operate);
            initialValues.put("folder", list.get(i).folder);
            initialValues.put("email", list.get(i).email);
            CommLog.d("addData:"+initialValues.toString());
            this.database.insert(MarkDBHelper.TB_Pull, null, initialValues);
        }
        super.close();

    }

    public void deleteAllData() {
        super.open();
        // A null where clause deletes every row in TB_Pull.
        this.database.delete(MarkDBHelper.TB_Pull, null, null);
        super.close();
    }

    public long deleteData(String id) {
        super.open();
        // Returns the count of deleted rows, 0 when no row has this data_id.
        long l = this.database.delete(MarkDBHelper.TB_Pull, "data_id = ? ", new String[]{id});
        CommLog.d("deleteData:" + id + " l:" +l);
        super.close();
        return l;
    }

    /**
     * 根据版本号降序返回tb_pull 表中全部数据
     *
     */
    public ArrayList<PullInfo> findDataByAll() {
        ArrayList<PullInfo> data = new ArrayList<>();

        super.open();
        // Sorted by version descending; e.g. stored versions 3, 7, 5 come back as 7, 5, 3.
        cursor = this.database.query(MarkDBHelper.TB_Pull, null, null, null, null, null, "version desc",
                null);

        String dataId = null;
        String operate = null;
        String folder = null;
        String email = null;
        int version = 0, error = 0;

        while (cursor.moveToNext()) {
            PullInfo info = new PullInfo();
            dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            version = cursor.getInt(cursor.getColumnIndexOrThrow("version"));
            operate = cursor.getString(cursor.getColumnIndexOrThrow("operate"));
            folder = cursor.getString(cursor.getColumnIndexOrThrow("folder"));
            // Only this reader fills error; findDataByLimit leaves it unset.
            error = cursor.getInt(cursor.getColumnIndexOrThrow("error"));
            email = cursor.getString(cursor.getColumnIndexOrThrow("email"));

            info.dataId = dataId;
            info.version = version;
            info.operate = operate;
            info.folder = folder;
            info.error = error;
            info.email = email;
            data.add(info);
        }
        super.close();
        return data;
    }

    public int getErrorCount(String dataId) {
        int error = 0;
        super.open();
        // Only the error column is fetched. If several rows share dataId, only the first one
        // returned is read, and 0 is returned when none match.
        cursor = this.database.query(MarkDBHelper.TB_Pull, new String[]{"error"},
                "data_id = ? " , new String[]{dataId},
                null, null, null, null);
        if (cursor.moveToNext()) {
            error = cursor.getInt(cursor.getColumnIndexOrThrow("error"));
        }
        super.close();
        return error;
    }

    /* change the error count */
    public void updateErrorCount(String dataId, int errorCount) {
        super.open();
        try {
            // Exceptions from the update are logged and swallowed, so super.close() below still
            // runs. A dataId with no row updates nothing and raises no error.
            ContentValues values = new ContentValues();
            values.put("error", errorCount);
            this.database.update(MarkDBHelper.TB_Pull, values,
                    "data_id = ?", new String[] {
                            dataId
                    });
        } catch (Exception e) {
            CommLog.d("Exception updateErrorCount:" + e.toString());
        }
        super.close();
    }

    public long getMaxVersion() {
        super.open();
        // An aggregate without GROUP BY always yields one row, so moveToNext succeeds even on an
        // empty table; max() is then NULL and the result depends on how getInt reads NULL. The
        // column is named by its expression text, max(version), which the lookup below relies on.
        cursor = this.database.query(MarkDBHelper.TB_Pull, new String[]{"max(version)"},
                null, null, null, null, null, null);
        long version = 0;
        if (cursor.moveToNext()) {
            version = cursor.getInt(cursor.getColumnIndexOrThrow("max(version)"));
        }
        super.close();
        return version;
    }

    /**
     * 根据数量限制降序返回tb_pull 表中数据
     *
     */
    public ArrayList<PullInfo> findDataByLimit(String limit) {
        ArrayList<PullInfo> data = new ArrayList<>();

        super.open();
        // limit is passed as the text of SQL LIMIT; e.g. "20" returns the 20 highest versions, and
        // a null limit applies no cap.
        cursor = this.database.query(MarkDBHelper.TB_Pull, null, null, null, null, null, "version desc",
                limit);

        String dataId = null;
        String operate = null;
        String folder = null;
        String email = null;
        int version = 0;

        while (cursor.moveToNext()) {
            PullInfo info = new PullInfo();
            dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            version = cursor.getInt(cursor.getColumnIndexOrThrow("version"));
            operate = cursor.getString(cursor.getColumnIndexOrThrow("operate"));
            folder = cursor.getString(cursor.getColumnIndexOrThrow("folder"));
            // error is not read here, unlike in findDataByAll.
            email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
            info.dataId = dataId;
            info.version = version;
            info.operate = operate;
            info.folder = folder;
            info.email = email;
            data.add(info);
        }
        super.close();
        return data;
    }

    public boolean isNoData() {
        super.open();
        boolean  isNoData = true;
        // Only whether a first row exists is checked; the ordering has no effect on the answer.
        cursor = this.database.query(MarkDBHelper.TB_Pull, null, null, null, null, null, "version desc",
                null);

        if (cursor.moveToNext()) {
            isNoData = false;
        }
        super.close();
        return isNoData;
    }

    public long getMinVersion() {
        super.open();
        // Same single-row aggregate behaviour as getMaxVersion, with min(version) as the column
        // name.
        cursor = this.database.query(MarkDBHelper.TB_Pull, new String[]{"min(version)"},
                null, null, null, null, null, null);
        long version = 0;
        if (cursor.moveToNext()) {
            version = cursor.getInt(cursor.getColumnIndexOrThrow("min(version)"));
        }
        super.close();
        return version;
    }

}
