/*
 * Keeps a usage counter per tag name in the tag table. Adding a tag either inserts a row with
 * count 1 and a creation time, or raises the stored count by one; a batch decrease lowers counts
 * by one. Every write first looks the tag up through findTagByName and then inserts or updates by
 * tag_name, using the inherited database and cursor fields between open() and close().
 */
package com.weldario.mark.service.database;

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

public class TagDao extends BaseDao {

	public TagDao(Context context,String dbName) {
		baseDbHelper = new MarkDBHelper(context, dbName);
	}
	
	/**
	 * Inserts an unseen name with tag_count 1, or rewrites a known one with its count plus one, so
	 * a stored 3 becomes 4. Exceptions are only logged, and 0 is returned on every path, so the
	 * result does not tell whether the write happened.
	 */
	public long addData(String tagName) {

		super.open();
		try {
			TagInfo tagInfo = findTagByName(tagName);
			if (tagInfo == null) {
				ContentValues values = new ContentValues();
				values.put("tag_name", tagName);
				values.put("tag_count", 1);
				values.put("create_time", CommUtils.getLongTime());
				CommLog.d("addData:" + values.toString());
				this.database.insert(MarkDBHelper.TB_TAG, null, values);
			} else {
				ContentValues values = new ContentValues();
				values.put("tag_name", tagName);
				values.put("tag_count", tagInfo.tag_count + 1);
				CommLog.d("addData:" + values.toString());
				database.update(MarkDBHelper.TB_TAG, values, "tag_name = ?",
						new String[] { tagName });
			}
		} catch (Exception e) {
			CommLog.d("addTag:" + e.toString());
		}
		super.close();

		return 0;
	}

	/**
	 * Applies the same insert-or-increment step to each name in list order, inside a single
	 * open/close pair. Each name is looked up just before its write, so a repeated name counts
	 * twice: a new ["a","a"] is inserted with 1 and then raised to 2.
	 */
	public void addBatchData(List<String> tagNames) {
		int tagLen = tagNames.size();
		String tag = "";
		super.open();
		for (int i = 0; i < tagLen; i++) {
			// The try is inside the loop, so a failing name is logged and the remaining names are
			// still processed.
			try {
				tag = tagNames.get(i);
				TagInfo tagInfo = findTagByName(tag);
				if (tagInfo == null) {
					ContentValues values = new ContentValues();
					values.put("tag_name", tag);
					values.put("tag_count", 1);
					values.put("create_time", CommUtils.getLongTime());
					CommLog.d("addData:" + values.toString());
					this.database.insert(MarkDBHelper.TB_TAG, null, values);
				} else {
					ContentValues values = new ContentValues();
					values.put("tag_name", tag);
					values.put("tag_count", tagInfo.tag_count + 1);
					CommLog.d("addData:" + values.toString());
					database.update(MarkDBHelper.TB_TAG, values,
							"tag_name = ?", new String[] { tag });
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
		database.delete(MarkDBHelper.TB_TAG, null, null);
		super.close();
	}

	/**
	 * String.valueOf turns a null name into the text "null", so a null argument matches only a tag
	 * literally named that.
	 */
	public void deleteData(String tagName) {

		super.open();
		database.delete(MarkDBHelper.TB_TAG, "tag_name = ?",
				new String[] { String.valueOf(tagName) });
		super.close();
	}

	/**
	 * Names not in the table, and counts already at 0, are skipped, so a count never goes below
	 * zero. A count of 1 becomes 0, and the row stays in the table.
	 */
	public void decreaseBatchTag(List<String> tagNames) {
		int tagLen = tagNames.size();
		String tag = "";
		super.open();
		for (int i = 0; i < tagLen; i++) {
			try {
				tag = tagNames.get(i);
				TagInfo tagInfo = findTagByName(tag);
				if (tagInfo != null && tagInfo.tag_count > 0) {
					ContentValues values = new ContentValues();
					values.put("tag_name", tag);
					values.put("tag_count", tagInfo.tag_count - 1);
					CommLog.d("addData:" + values.toString());
					database.update(MarkDBHelper.TB_TAG, values,
							"tag_name = ?", new String[] { tag });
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
	 * Returns names only, newest create_time first; an empty table gives an empty list.
	 */
	public ArrayList<String> findDataByAll() {
		ArrayList<String> tags = new ArrayList<String>();
		super.open();
		cursor = database.query(MarkDBHelper.TB_TAG,
				new String[] { "tag_name" }, null, null, null, null,
				"create_time desc", null);
		while (cursor.moveToNext()) {
			String tagName = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
			tags.add(tagName);
		}
		super.close();
		return tags;
	}

	/**
	 * Returns null when no row matches. tag_name comes from the argument, not the cursor. If
	 * several rows share the name, the descending order plus moveToFirst picks the one with the
	 * latest create_time.
	 */
	public TagInfo findTagByName(String name) {
		TagInfo tagInfo = null;
		super.open();
		cursor = database.query(MarkDBHelper.TB_TAG,
				new String[] { "tag_name", "create_time", "tag_count" },
				"tag_name = ?", new String[] { String.valueOf(name) },
				null, null, "create_time desc", null);
		if (cursor != null && cursor.moveToFirst()) {
			tagInfo = new TagInfo();
			tagInfo.tag_name = name;
			tagInfo.createTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("create_time"));
			tagInfo.tag_count = cursor.getInt(cursor.getColumnIndexOrThrow("tag_count"));
			super.close();
		}
		return tagInfo;
	}

}
