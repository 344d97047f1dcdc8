/*
 * Keeps one account's notebook records in the notebook table, mapping NoteBookInfo fields to
 * columns one to one. Every public method brackets its work between super.open() and super.close()
 * and works through the inherited database and cursor fields. All reads go through
 * initNotebookInfoFromCursor, which also derives the locked flag from seckey.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.NoteBookInfo;

import java.util.ArrayList;

public class NoteBookDAO extends BaseDao {
	
	public NoteBookDAO(Context context, String useremail){
		super();
		baseDbHelper = new MarkDBHelper(context, useremail);
	}
	
	/**
	 * Plain insert that returns 0 whatever happens; a null or empty dataId skips the database
	 * entirely. coverInfo must be non-null, since its JSON string is built unconditionally.
	 */
	public long addData(NoteBookInfo notebookInfo){
		if(notebookInfo.dataId == null || notebookInfo.dataId.equals("")){
			return 0;
		}
		super.open();
		ContentValues values = new ContentValues();
		values.put("data_id", notebookInfo.dataId);
		values.put("bookname", notebookInfo.bookname);
		values.put("ntype", notebookInfo.ntype);
		values.put("isMain", notebookInfo.isMain);
		values.put("seckey", notebookInfo.seckey);
		values.put("coverInfo", notebookInfo.coverInfo.buildJSONString());
		
		CommLog.d("addData:" + values.toString());
		database.insert(MarkDBHelper.TB_NOTEBOOK, null, values);
		super.close();
		return 0;
	}
	
	/**
	 * Each item goes through updateData, so each one opens and closes the database itself and
	 * items without a dataId are skipped; a null or empty list does nothing.
	 */
	public void addBatchData(ArrayList<NoteBookInfo> noteBooklist){
		if(noteBooklist == null || noteBooklist.isEmpty()){
			return;
		}
		for(NoteBookInfo noteBookInfo : noteBooklist){
			updateData(noteBookInfo);
		}
	}
	
	/**
	 * Upserts with SQLite REPLACE: a row that conflicts with a unique key is deleted and
	 * reinserted, otherwise a new row is added. Returns the row id from replace, -1 on error, or 0
	 * when dataId is null or empty.
	 */
	public long updateData(NoteBookInfo notebookInfo){
		if(notebookInfo.dataId == null || notebookInfo.dataId.equals("")){
			return 0;
		}
		super.open();		
		ContentValues values = new ContentValues();
		values.put("data_id", notebookInfo.dataId);
		values.put("bookname", notebookInfo.bookname);
		values.put("ntype", notebookInfo.ntype);
		values.put("isMain", notebookInfo.isMain);
		values.put("seckey", notebookInfo.seckey);
		values.put("coverInfo", notebookInfo.coverInfo.buildJSONString());
		
		long l = database.replace(MarkDBHelper.TB_NOTEBOOK, null, values);
		CommLog.d("addData:" + values.keySet().toString());
		super.close();
		return l;
	}
	
	public long deleteData(String dataId){
		super.open();
		long l = database.delete(MarkDBHelper.TB_NOTEBOOK, "data_id = ? ", new String[]{dataId});
		CommLog.d("deleteData:" + dataId + " l:" + l);
		super.close();
		return l;
	}
	
	public ArrayList<NoteBookInfo> findDataByAll(){
		ArrayList<NoteBookInfo> ret = new ArrayList<NoteBookInfo>();
		super.open();
		cursor = database.query(MarkDBHelper.TB_NOTEBOOK, null, null, null,null,null,null,null);
		while(cursor.moveToNext()){	
			NoteBookInfo notebookInfo = initNotebookInfoFromCursor(cursor);
			ret.add(notebookInfo);
		}
		super.close();
		return ret;		
	}
	
	/**
	 * If several rows share the name, the loop keeps the last one read, and null means no match.
	 * String.valueOf turns a null name into the text "null", so that literal is searched for.
	 */
	public NoteBookInfo findDataByName(String bookname){
		super.open();
		NoteBookInfo notebookInfo = null;
		String where = "bookname = ?";
		cursor = database.query(MarkDBHelper.TB_NOTEBOOK, null, where, new String[]{String.valueOf(bookname)},null,null,null,null);  
		while(cursor.moveToNext()){	
			notebookInfo = initNotebookInfoFromCursor(cursor);
		}
		super.close();
		return notebookInfo;
	}
	/**
	 * A null id returns null without opening the database; otherwise the last matching row read
	 * wins.
	 */
	public NoteBookInfo findDataById(String bookid) {
		NoteBookInfo notebookInfo = null;
		if(null == bookid ){
			return notebookInfo;
		}
		super.open();
		String where= "data_id = ?";
		cursor = database.query(MarkDBHelper.TB_NOTEBOOK, null, where, new String[]{bookid}, null, null, null, null);
		while(cursor.moveToNext()){	
			notebookInfo = initNotebookInfoFromCursor(cursor);
		}
		super.close();
		return notebookInfo;
	}
	
	/**
	 * With several rows marked isMain = 1 the last one read wins; null means none is marked.
	 */
	public NoteBookInfo findMainNoteBook(){
		NoteBookInfo notebookInfo = null;
		super.open();
		String where = "isMain = 1";
		cursor = database.query(MarkDBHelper.TB_NOTEBOOK, null, where, null,null,null,null,null);  
		while(cursor.moveToNext()){	
			notebookInfo = initNotebookInfoFromCursor(cursor);
		}
		super.close();
		return notebookInfo;		
	}
	
	public void deleteAllData() {
		super.open();
		database.delete(MarkDBHelper.TB_NOTEBOOK, null, null);
		super.close();
	}
	
	/**
	 * dataId and bookId both come from the data_id column. getColumnIndexOrThrow raises
	 * IllegalArgumentException for a missing column, so callers must query all columns, as the
	 * finders here do by passing null.
	 */
	private NoteBookInfo initNotebookInfoFromCursor(Cursor cursor){
		NoteBookInfo notebookInfo = new NoteBookInfo();
		notebookInfo.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
		notebookInfo.bookId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
		notebookInfo.bookname = cursor.getString(cursor.getColumnIndexOrThrow("bookname"));
		notebookInfo.ntype = cursor.getString(cursor.getColumnIndexOrThrow("ntype"));
		notebookInfo.isMain = cursor.getInt(cursor.getColumnIndexOrThrow("isMain"));
		notebookInfo.seckey = cursor.getString(cursor.getColumnIndexOrThrow("seckey"));
		
		String coverInfoStr = cursor.getString(cursor.getColumnIndexOrThrow("coverInfo"));
		notebookInfo.coverInfo = NoteBookInfo.parseCoverInfoFromString(coverInfoStr);
		// a seckey other than "" or "0" marks the notebook as locked
 		if(!notebookInfo.seckey.equals("")&&!notebookInfo.seckey.equals("0")){
			notebookInfo.isLocked = true;
 		}
 		
		return notebookInfo;
	}
	
}
