/*
 * Stores and reads links between data items and tag names in the data-tag table, one row per
 * pairing with a status and a creation time. Each method opens the database through the inherited
 * open(), runs one write or query on the inherited database handle, and calls close() before its
 * normal return. Writes stamp create_time with the current time rather than taking it from the
 * entity. Readers turn each cursor row into a DataTagInfo, and the grouped readers also fill
 * tag_count, counted either per tag name or per data item.
 */
package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataTagInfo;

import java.util.ArrayList;
import java.util.List;

public class DataTagDAO extends BaseDao {
	

	
	/**
	 * Binds this DAO to a helper built for the given context and user id, held in the inherited
	 * baseDbHelper field that open() and close() work through.
	 */
	public DataTagDAO(Context context,String userid) {
		baseDbHelper = new MarkDBHelper(context,userid);
	}
	//add one data
	public Boolean addDataTag(DataTagInfo info){
				
		// A null entity is rejected before the database is opened, so nothing is left to close.
		if(info==null)
			return false;
		
		super.open();
		try {
			ContentValues values = new ContentValues();
			
			values.put("data_id", info.data_id);
			values.put("tag_name",info.tag_name);
			values.put("status",info.status);
			values.put("create_time",CommUtils.getLongTime());
			
			// replace() removes any existing row that the table's constraints say clashes with the
			// new one and then inserts it, so adding a pairing again refreshes its status and
			// create_time instead of failing. Exceptions other than constraint errors are logged
			// and the method still returns true.
			database.replace(MarkDBHelper.TB_DATATAG, null, values);
            
		}catch (SQLiteConstraintException e) {                
    		CommLog.d("Exception addBatchData:" + e.toString());
    		return false;
    	}catch (Exception e) {
			CommLog.d("addDataTag:"+e.toString());			
		}
		super.close();
		return true;
	}
	
	//add data by batch
	public Boolean addBatchDataTag(List<DataTagInfo> entityInfoList) {
        
        super.open();
        // Each entity gets its own insert and there is no transaction around the loop. The first
        // exception ends the method with false, and rows inserted before it stay in the table.
        // Example: in a list of three where the second element is null, the first row is kept and
        // the third is never tried.
        for (DataTagInfo dataTagInfo : entityInfoList) {
        	try {
    			ContentValues values = new ContentValues();
    			
    			values.put("data_id", dataTagInfo.data_id);
    			values.put("tag_name",dataTagInfo.tag_name);
    			values.put("status",dataTagInfo.status);
    			values.put("create_time",CommUtils.getLongTime());
    			
    			CommLog.d("addData:"+values.toString());
    			database.insert(MarkDBHelper.TB_DATATAG, null, values);
    	    	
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
	
	//delete all
	public void deleteAllDataTag(){
		super.open();
		
		// A null where clause removes every tag link for every data item.
		database.delete(MarkDBHelper.TB_DATATAG, null, null);
		
		super.close();
	}
	//delete data
	public void deleteData(DataTagInfo info){
		
		// Both the id and the tag name must be set, otherwise no row is touched. The entity itself
		// must be non-null because its fields are read directly.
		if(info.data_id!=null && info.tag_name!=null){
			
			super.open();
			// Targets the single pairing of this data id and tag name. Both values pass through
			// CommUtils.sqlSlash and are quoted inside the where text rather than bound as
			// arguments.
			database.delete(MarkDBHelper.TB_DATATAG, "data_id='"+CommUtils.sqlSlash(info.data_id)+"' and tag_name = '"+CommUtils.sqlSlash(info.tag_name)+"'", null);
			super.close();
		}	
	}
public void deleteDataByTag(String tagname){		
		if(tagname!=null){			
			super.open();
			// Removes this tag from every data item that carries it.
			database.delete(MarkDBHelper.TB_DATATAG, " tag_name = '"+CommUtils.sqlSlash(tagname)+"'", null);
			super.close();
		}	
	}
	public void deleteDataById(String dataid){
		
		if(dataid!=null){
			
			super.open();
			// Removes every tag attached to this data item.
			database.delete(MarkDBHelper.TB_DATATAG, "data_id='"+CommUtils.sqlSlash(dataid)+"' ", null);
			super.close();
		}	
	}
	
	public ArrayList<DataTagInfo> findAllDataTag(){
		ArrayList<DataTagInfo> listMaps = new ArrayList<DataTagInfo>();
		super.open();
		cursor = database.rawQuery("select * from DataTag", null);
		while(cursor.moveToNext())
		{
			DataTagInfo dataTagInfo = new DataTagInfo();
			dataTagInfo.data_id = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
			dataTagInfo.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
			dataTagInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
			dataTagInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
			
			listMaps.add(dataTagInfo);
		}
		super.close();
		return listMaps;
	}
	//get tag , and counter the item under this tag in all data. <isDeleted!=1>
	public ArrayList<DataTagInfo> findAllGroupTag(){
		ArrayList<DataTagInfo> listMaps = new ArrayList<DataTagInfo>();
		super.open();
		// Joins each tag link to its data row and drops data whose isDeleted is 1, then counts the
		// remaining links per tag name. Example: tag "work" on items 1 and 2, with item 2 deleted,
		// yields "work" with tag_count 1.
		cursor = database.rawQuery("select b.*, count(*) as tag_count from "+MarkDBHelper.TB_DATA+" a,"+MarkDBHelper.TB_DATATAG+" b where a.isDeleted!=1 and a."+
					"data_id=b.data_id group by b.tag_name", null);
		while(cursor.moveToNext())
		{
			DataTagInfo dataTagInfo = new DataTagInfo();
			dataTagInfo.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
			dataTagInfo.tag_count = cursor.getInt(cursor.getColumnIndexOrThrow("tag_count"));
			// status and create_time are not aggregated, so each comes from whichever row of the
			// group SQLite picks.
			dataTagInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
			dataTagInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
			
			listMaps.add(dataTagInfo);
			
	}
		super.close();
	return listMaps;
}
	// remove subdata in the sensitive notebooks
	public ArrayList<DataTagInfo> findAllGroupDataTag(List<String> categborys, boolean withSecret){
		ArrayList<DataTagInfo> listMaps = new ArrayList<DataTagInfo>();
		super.open();
		
		String strWhere = "isDeleted!=1";
		// listToString decides the filter. When it returns null, no category restriction is added.
		// Otherwise its text is placed as-is inside the IN list.
		if(CommUtils.listToString(categborys) != null)
		{
			strWhere += " and data_category in ("+CommUtils.listToString(categborys)+")";
		}
		
		if(!withSecret)//need remove the data in sensitive notebooks
		{
			// Drops data whose notebookId names a notebook with a seckey that is neither empty nor
			// 0. Notebooks with either of those values are kept.
			strWhere += " and notebookId not in (select data_id from "
			+ MarkDBHelper.TB_NOTEBOOK
			+ " where seckey!=''"
			+ " and seckey!=0)";
		}
		
		String ids = "select data_id from "+MarkDBHelper.TB_DATA+" where "+strWhere;
		
		// Counts tag links per tag name among the surviving data ids and skips links with an empty
		// tag name. Example: "work" on items 1 and 2 and "home" on item 2, with item 2 deleted,
		// gives one row, "work" with tag_count 1. The returned data_id is one id from the group.
		cursor = database.rawQuery("select data_id,tag_name,"+"count(*) as tag_count from "+MarkDBHelper.TB_DATATAG+
					" where tag_name!=''"+
					" and data_id"+
					" in ("+ids+")"  +
					" group by tag_name", null);
		
		while(cursor.moveToNext())
		{
			DataTagInfo dataTagInfo = new DataTagInfo();
			dataTagInfo.data_id = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
			dataTagInfo.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
			dataTagInfo.tag_count = cursor.getInt(cursor.getColumnIndexOrThrow("tag_count"));
			
			listMaps.add(dataTagInfo);
			
	}
		super.close();
	return listMaps;
}
	
	public ArrayList<DataTagInfo> findAllGroupData(){
		ArrayList<DataTagInfo> listMaps = new ArrayList<DataTagInfo>();
		super.open();
		// Groups by data item instead of by tag, so tag_count is how many tags each item has.
		// Unlike the two queries above, deleted data is not filtered out here.
		cursor = database.rawQuery("select data_id,"+"count(*) as tag_count,status,create_time from DataTag group by data_id", null);
		while(cursor.moveToNext())
		{
			DataTagInfo dataTagInfo = new DataTagInfo();
			dataTagInfo.data_id = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
			dataTagInfo.tag_count = cursor.getInt(cursor.getColumnIndexOrThrow("tag_count"));
			dataTagInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
			dataTagInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
			
			listMaps.add(dataTagInfo);
			
	}
		super.close();
	return listMaps;
}

	public ArrayList<DataTagInfo> findInfoByTagName(String tagname){
		ArrayList<DataTagInfo> listMaps = new ArrayList<DataTagInfo>();
		super.open();
		// tag_name is bound as an argument. String.valueOf turns a null name into the text "null",
		// so a null search matches only rows storing that text. Results come newest link first.
		cursor = database.query(MarkDBHelper.TB_DATATAG, null, "tag_name=?",
				new String[] { String.valueOf(tagname) }, null, null, "create_time desc", null);
		while(cursor.moveToNext())
		{
			DataTagInfo dataTagInfo = new DataTagInfo();
			dataTagInfo.data_id = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
			dataTagInfo.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
			dataTagInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
			dataTagInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
			
			listMaps.add(dataTagInfo);
			
	}
		super.close();
	return listMaps;
}
	
	public ArrayList<DataTagInfo> findInfoByDataId(String data_id){
		ArrayList<DataTagInfo> listMaps = new ArrayList<DataTagInfo>();
		super.open();
		// The same lookup keyed by data id returns every tag of one item, newest first.
		cursor = database.query(MarkDBHelper.TB_DATATAG, null, "data_id=?",
				new String[] { String.valueOf(data_id) }, null, null, "create_time desc", null);
		while(cursor.moveToNext())
		{
			DataTagInfo dataTagInfo = new DataTagInfo();
			dataTagInfo.data_id = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
			dataTagInfo.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
			dataTagInfo.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
			dataTagInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
			
			listMaps.add(dataTagInfo);
			
	}
		super.close();
	return listMaps;
}
}
