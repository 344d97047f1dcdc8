/*
 * Reads and writes notebook rows in the MarkDBHelper.TB_NOTEBOOK table, converting between
 * NoteBookInfo objects and column values. Every public method follows the same pattern:
 * super.open(), one or more statements on the inherited database field, then super.close().
 * Queries store their result in the inherited cursor field, so calls on one instance share that
 * field. Rows are written from dataId into data_id, which is read back into both dataId and
 * bookId. Cover info is stored as a JSON string and parsed back on read, and isLocked is computed
 * from seckey rather than stored.
 */
package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.NoteBookInfo;

import java.util.ArrayList;

/**
 * notebook table dao
 *
 */

public class NoteBookDAO extends BaseDao {

    public NoteBookDAO(Context context, String dbName) {
        this.baseDbHelper = new MarkDBHelper(context, dbName);
    }

    public long addData(NoteBookInfo note) {
        // Rows without a dataId are not written: a null or empty id returns 0 before the database
        // is opened, so there is nothing to close.
        if (note.dataId == null || note.dataId.equals("")) {
            return 0;
        }
        super.open();

        ContentValues initialValues = new ContentValues();
        // Only these seven columns are written; bookId and isLocked are not stored, and on read
        // they are rebuilt from data_id and seckey.
        initialValues.put("data_id", note.dataId);
        initialValues.put("bookname", note.bookname);
        initialValues.put("ntype", note.ntype);
        initialValues.put("isMain", note.isMain);
        initialValues.put("seckey", note.seckey);
        initialValues.put("open", note.open);
        // coverInfo is turned into a JSON string here and parsed back by
        // initNotebookInfoFromCursor through NoteBookInfo.parseCoverInfoFromString.
        initialValues.put("coverInfo", note.coverInfo.buildJSONString());
        CommLog.d("addData:"+initialValues.toString());
        this.database.insert(MarkDBHelper.TB_NOTEBOOK, null, initialValues);
        super.close();
        // Returns 0 in every case, including a successful insert; the row id from insert is not
        // passed on.
        return 0;
    }

    public void addBatchData(ArrayList<NoteBookInfo> list) {
        super.open();

        // One ContentValues is reused for every row; each pass puts the same seven keys, so every
        // put overwrites the previous row's value and nothing carries over.
        ContentValues initialValues = new ContentValues();
        int size = list.size();
        for(int i=0; i<size; i++){
            // Entries with a null or empty dataId are skipped, as in addData; e.g. a list of three
            // whose middle entry has dataId "" inserts two rows.
            if (list.get(i).dataId == null || list.get(i).dataId.equals("")) {
                continue;
            }
            initialValues.put("data_id", list.get(i).dataId);
            initialValues.put("bookname", list.get(i).bookname);
            initialValues.put("ntype", list.get(i).ntype);
            initialValues.put("isMain", list.get(i).isMain);
            initialValues.put("seckey", list.get(i).seckey);
            initialValues.put("open", list.get(i).open);
            initialValues.put("coverInfo", list.get(i).coverInfo.buildJSONString());
            CommLog.d("addData:"+initialValues.toString());
            this.database.insert(MarkDBHelper.TB_NOTEBOOK, null, initialValues);
        }
        super.close();

    }

    public long updateData(NoteBookInfo note) {
        if (note.dataId == null || note.dataId.equals("")) {
            return 0;
        }
        super.open();
        ContentValues initialValues = new ContentValues();
        initialValues.put("data_id", note.dataId);
        initialValues.put("bookname", note.bookname);
        initialValues.put("ntype", note.ntype);
        initialValues.put("isMain", note.isMain);
        initialValues.put("seckey", note.seckey);
        initialValues.put("open", note.open);
        initialValues.put("coverInfo", note.coverInfo.buildJSONString());
        // replace runs SQLite's INSERT OR REPLACE, so a row that conflicts on a uniqueness
        // constraint is removed and this one is inserted in its place; the result is the new row
        // id, or -1 on error.
        long l = this.database.replace(MarkDBHelper.TB_NOTEBOOK, null, initialValues);
        super.close();
        return l;
    }

    public long deleteData(String dataId) {
        super.open();
        // Deletes every row whose data_id equals dataId and returns how many were removed, 0 if
        // none matched.
        long l = this.database.delete(MarkDBHelper.TB_NOTEBOOK, "data_id = ? ", new String[]{dataId});
        CommLog.d("deleteData:" + dataId + " l:" +l);
        super.close();
        return l;
    }

    public ArrayList<NoteBookInfo> findDataByAll() {
        ArrayList<NoteBookInfo> notebooks = new ArrayList<>();

        super.open();
        // All columns, no filter and no ORDER BY, so rows come back in whatever order SQLite scans
        // them.
        cursor = this.database.query(MarkDBHelper.TB_NOTEBOOK, null, null, null, null, null, null,
                null);

        while (cursor.moveToNext()) {
            NoteBookInfo notebookInfo = initNotebookInfoFromCursor(cursor);
            notebooks.add(notebookInfo);
        }
        super.close();
        return notebooks;
    }

    public ArrayList<NoteBookInfo> findDataByType(String type) {
        ArrayList<NoteBookInfo> notebooks = new ArrayList<>();

        super.open();
        String where = "ntype = ?";
        // String.valueOf returns a String argument unchanged but turns null into the text "null",
        // so a null type matches only rows whose ntype is that text; rows with NULL or empty ntype
        // are found by findDataByNullType instead.
        cursor = this.database.query(MarkDBHelper.TB_NOTEBOOK, null, where, new String[]{String.valueOf(type)},
                null, null, null, null);

        while (cursor.moveToNext()) {
            NoteBookInfo notebookInfo = initNotebookInfoFromCursor(cursor);
            notebooks.add(notebookInfo);
        }
        super.close();
        return notebooks;
    }
    public ArrayList<NoteBookInfo> findDataByNullType() {
        ArrayList<NoteBookInfo> notebooks = new ArrayList<>();

        super.open();
        // Covers both SQL NULL and the empty string, since "ntype = ?" with any argument never
        // matches a NULL ntype.
        String where = "ntype is null or ntype = ''";
        cursor = this.database.query(MarkDBHelper.TB_NOTEBOOK, null, where, null, null, null, null,
                null);

        while (cursor.moveToNext()) {
            NoteBookInfo notebookInfo = initNotebookInfoFromCursor(cursor);
            notebooks.add(notebookInfo);
        }
        super.close();
        return notebooks;
    }


    /**
     * Find the locked notebooks.
     * 
     * @return The locked notebooks' list.
     */
    public ArrayList<NoteBookInfo> findLockedNotebooks() {
        ArrayList<NoteBookInfo> notebooks = new ArrayList<>();

        super.open();
        // A NULL seckey makes both SQL comparisons NULL, so such rows are excluded; the filter
        // keeps rows whose seckey is neither '' nor 0, mirroring the isLocked rule in
        // initNotebookInfoFromCursor.
        String where = "seckey!=''" + " and " + "seckey!=0";
        cursor = this.database.query(MarkDBHelper.TB_NOTEBOOK, null, where, null, null, null, null,
                null);

        while (cursor.moveToNext()) {
            NoteBookInfo notebookInfo = initNotebookInfoFromCursor(cursor);
            notebooks.add(notebookInfo);
        }
        super.close();
        return notebooks;
    }

    public NoteBookInfo findDataByName(String name) {
        NoteBookInfo notebookInfo = null;

        super.open();
        String where = "bookname = ?";
        // Same String.valueOf behaviour as findDataByType: a null name searches for the text
        // "null".
        cursor = this.database.query(MarkDBHelper.TB_NOTEBOOK, null, where, new String[]{String.valueOf(name)},
                null, null, null, null);

        // Every matching row is read but only the last one is kept; with duplicate names the
        // result depends on scan order, and null is returned when none match.
        while (cursor.moveToNext()) {
            notebookInfo = initNotebookInfoFromCursor(cursor);
        }
        super.close();
        return notebookInfo;
    }

    public NoteBookInfo findDataById(String id) {
        NoteBookInfo notebookInfo = null;
        // A null id returns null without opening the database.
        if (id == null) {
            return notebookInfo;
        }
        super.open();
        String where = "data_id = ?";
        cursor = this.database.query(MarkDBHelper.TB_NOTEBOOK, null, where, new String[]{id}, null, null, null,
                null);

        // Like findDataByName, this keeps the last matching row, or null if there is none.
        while (cursor.moveToNext()) {
            notebookInfo = initNotebookInfoFromCursor(cursor);
        }
        super.close();
        return notebookInfo;
    }

    public NoteBookInfo findMainNoteBook() {
        NoteBookInfo notebookInfo = null;

        super.open();
        // setMainNoteBook leaves isMain = 1 only on rows with the chosen data_id; if several rows
        // carry the flag, the last one read wins, and null means no main notebook is set.
        String where = "isMain = 1";
        cursor = this.database.query(MarkDBHelper.TB_NOTEBOOK, null, where, null, null, null, null,
                null);

        while (cursor.moveToNext()) {
            notebookInfo = initNotebookInfoFromCursor(cursor);
        }
        super.close();
        return notebookInfo;
    }

    public void setMainNoteBook(String id) {
        super.open();

        ContentValues values = new ContentValues();
        // Step one clears isMain on every row (null where clause), then step two marks the chosen
        // row. The order matters: done the other way round, the clear would also undo the new
        // mark.
        values.put("isMain", 0);
        this.database.update(MarkDBHelper.TB_NOTEBOOK, values, null, null);

        // put replaces the existing isMain entry in the same ContentValues. If id matches no row,
        // the table ends with no main notebook and findMainNoteBook returns null.
        values.put("isMain", 1);
        this.database.update(MarkDBHelper.TB_NOTEBOOK, values,
                "data_id = ?", new String[] {
                    id
                });
        super.close();
    }

    /**
     * Initialize the notebook from cursor.
     * 
     * @param cursor The cursor.
     * 
     */
    private NoteBookInfo initNotebookInfoFromCursor(Cursor cursor) {
        NoteBookInfo notebookInfo = new NoteBookInfo();
        // data_id is read into both dataId and bookId, so for rows loaded here the two fields hold
        // the same value.
        notebookInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
        notebookInfo.bookId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
        notebookInfo.bookname = cursor.getString(cursor
                .getColumnIndexOrThrow("bookname"));
        notebookInfo.ntype = cursor.getString(cursor.getColumnIndexOrThrow("ntype"));
        notebookInfo.isMain = cursor.getInt(cursor.getColumnIndexOrThrow("isMain"));
        notebookInfo.seckey = cursor.getString(cursor.getColumnIndexOrThrow("seckey"));
        notebookInfo.open = cursor.getString(cursor.getColumnIndexOrThrow("open"));
        String str = cursor.getString(cursor.getColumnIndexOrThrow("coverInfo"));
        notebookInfo.coverInfo = NoteBookInfo.parseCoverInfoFromString(str);
        // isLocked is set only for a seckey that is non-null, non-empty and not "0"; e.g. "1234"
        // locks, while "0" or "" does not, and in those cases the field is left unset here.
        if (notebookInfo.seckey != null && !notebookInfo.seckey.equals("")
                && !notebookInfo.seckey.equals("0")) {
            notebookInfo.isLocked = true;
        }
        return notebookInfo;
    }

}
