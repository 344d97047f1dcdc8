/*
 * Keeps a table of tag names, each with a usage count and a creation time, so notes can share tags
 * and the app can tell how often each one is used. Adding a name first reads its row through
 * findTagByName, then inserts it with count 1 or raises the stored count by one. decreaseBatchTag
 * lowers counts but never below zero, and the two delete methods remove rows outright. Each public
 * method works on the inherited database and cursor fields between super.open() and super.close(),
 * and findTagByName runs its own open inside the other methods while they have theirs open.
 */
package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.TagInfo;

import java.util.ArrayList;
import java.util.List;

public class TagDAO extends BaseDao {
    /**
     * Binds this DAO to the named database by placing a MarkDBHelper for it in the inherited
     * baseDbHelper field, which the inherited open() and close() then work with.
     */
    public TagDAO(Context context, String dbName) {
        baseDbHelper = new MarkDBHelper(context, dbName);
    }

    /**
     * add Tag, or increase its count if it already exists
     *
     * @return always 0
     */
    public long addData(String tagINfo) {
        super.open();
        try {
            // The name is looked up first so that a repeated tag is counted rather than inserted
            // again; for example, "work" with no row gets a new row with count 1, and adding
            // "work" again finds count 1 and updates it to 2.
            TagInfo tagInfo = findTagByName(tagINfo);
            if (tagInfo == null) {
                ContentValues values = new ContentValues();
                values.put("tag_name", tagINfo);
                values.put("tag_count", 1);
                values.put("create_time", CommUtils.getLongTime());
                CommLog.d("addData:" + values.toString());
                database.insert(MarkDBHelper.TB_TAG, null, values);
            } else {
                ContentValues values = new ContentValues();
                values.put("tag_name", tagINfo);
                values.put("tag_count", tagInfo.tag_count + 1);
                CommLog.d("addData:" + values.toString());
                database.update(MarkDBHelper.TB_TAG, values, "tag_name = ?", new String[]{tagINfo});
            }
        } catch (Exception e) {
            CommLog.d("addTag:" + e.toString());

        }
        super.close();
        return 0L;
    }

    /**
     * Applies the same insert-or-increment as addData to each name within one open/close span;
     * each pass reads the row again, so a name listed twice is counted twice, e.g. ["a","a"] with
     * no row for "a" inserts count 1 and then updates it to 2.
     */
    public void addBatchData(List<String> tagInfos) {
        int size = tagInfos.size();
        super.open();
        for (int i = 0; i < size; i++) {
            // The try is inside the loop, so a name that fails is logged and the remaining names
            // are still processed.
            try {
                String tagInfo = tagInfos.get(i);
                TagInfo tagInfo2 = findTagByName(tagInfo);
                if (tagInfo2 == null) {
                    ContentValues values = new ContentValues();
                    values.put("tag_name", tagInfo);
                    values.put("tag_count", 1);
                    values.put("create_time", CommUtils.getLongTime());
                    CommLog.d("addData:" + values.toString());
                    database.insert(MarkDBHelper.TB_TAG, null, values);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("tag_name", tagInfo);
                    values.put("tag_count", tagInfo2.tag_count + 1);
                    CommLog.d("addData:" + values.toString());
                    database.update(MarkDBHelper.TB_TAG, values, "tag_name = ?", new String[]{tagInfo});
                }
            } catch (SQLiteConstraintException e) {
                CommLog.d("Exception addTag:" + e.toString());
            } catch (Exception e) {
                CommLog.d("Exception addTag:" + e.toString());
            }
        }
        super.close();
    }

    public void deleteAllData() {
        super.open();
        // A null where clause makes delete remove every row in the tag table.
        database.delete(MarkDBHelper.TB_TAG, null, null);
        super.close();
    }

    public void deleteData(String tagName) {
        super.open();
        // Removes the row for exactly this name, whatever its count.
        database.delete(MarkDBHelper.TB_TAG, "tag_name = ?", new String[]{tagName});
        super.close();
    }

    /**
     * decrease the count of each given tag by one
     */
    public void decreaseBatchTag(List<String> tagInfos) {
        int size = tagInfos.size();
        super.open();
        for (int i = 0; i < size; i++) {
            try {
                String tagInfo = tagInfos.get(i);
                TagInfo tagInfo2 = findTagByName(tagInfo);
                if (tagInfo2 != null) {
                    // A name with no row is skipped, and a count already at 0 is left alone, so
                    // counts never go negative; a row that reaches 0 is kept, not deleted.
                    if (tagInfo2.tag_count > 0) {
                        ContentValues values = new ContentValues();
                        values.put("tag_name", tagInfo);
                        values.put("tag_count", tagInfo2.tag_count - 1);
                        CommLog.d("addData:" + values.toString());
                        database.update(MarkDBHelper.TB_TAG, values, "tag_name = ?", new String[]{tagInfo});
                    }

                }
            } catch (SQLiteConstraintException e) {
                CommLog.d("Exception addTag:" + e.toString());
            } catch (Exception e) {
                CommLog.d("Exception addTag:" + e.toString());
            }
        }
        super.close();
    }

    /**
     * 按照时间降序查询所有Tag
     *
     * @return ArrayList<String>
     */
    public ArrayList<String> findDataByAll() {
        ArrayList<String> tagsList = new ArrayList<String>();
        super.open();
        // Only tag_name is selected, newest create_time first; because increments never rewrite
        // create_time, a reused tag keeps the place it had when it was first added.
        cursor = database.query(MarkDBHelper.TB_TAG, new String[]{"tag_name"}, null,
                null, null, null, "create_time desc", null);
        while (cursor.moveToNext()) {
            String tagName = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
            tagsList.add(tagName);
        }
        super.close();
        return tagsList;
    }

    public TagInfo findTagByName(String tagInfo) {
        TagInfo mTagInfo = null;
        super.open();
        // Returns null when no row matches; otherwise it takes the first row in create_time desc
        // order and builds a TagInfo whose tag_name comes from the argument rather than from the
        // cursor.
        cursor = database.query(MarkDBHelper.TB_TAG, new String[]{"tag_name", "create_time", "tag_count"}, "tag_name = ?", new String[]{tagInfo},
                null, null, "create_time desc", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mTagInfo = new TagInfo();
                mTagInfo.tag_name = tagInfo;
                mTagInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
                mTagInfo.tag_count = cursor.getInt(cursor.getColumnIndexOrThrow("tag_count"));
                super.close();
            }
        }

        return mTagInfo;
    }
}
