/*
 * Reads and writes rows that link a data id to a tag name, with a status and a creation time, in
 * the MarkDBHelper.TB_DATATAG table. Each public method puts its work between super.open() and
 * super.close() and uses the database and cursor fields inherited from BaseDao, so calls share
 * that state and should not overlap. Writes map a DataTagInfo onto the data_id, tag_name, status
 * and create_time columns. Reads turn each cursor row back into a new DataTagInfo, and the two
 * grouped queries also fill tag_count.
 */
package com.weldario.mark.service.database;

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

public class DataTagDao extends BaseDao {

    /**
     * The constructor only builds the MarkDBHelper for the named database and calls neither open
     * nor close; each method does that around its own work.
     */
    public DataTagDao(Context context,String dbName) {
        baseDbHelper = new MarkDBHelper(context,dbName);
    }

    /**
     * Stamps the row with CommUtils.getLongTime() rather than info.createTime. Returns false for
     * null input or a caught exception and true otherwise. The finally block calls close after
     * open on every path, including both early returns.
     */
    public Boolean addDataTag(DataTagInfo info){
        if(info == null)
            return false;
        super.open();
        try{
            ContentValues cv = new ContentValues();
            cv.put("data_id", info.data_id);
            cv.put("tag_name", info.tag_name);
            cv.put("status",info.status);
            cv.put("create_time", CommUtils.getLongTime());
            database.insert(MarkDBHelper.TB_DATATAG, null, cv);
        }catch(SQLiteConstraintException ex){
            CommLog.d("Exception addBatchData:"+ex.toString());
            return false;
        }catch (Exception e){
            CommLog.d("addDataTag:"+e.toString());
            return false;
        } finally{
            super.close();
        }

        return true;
    }

    /**
     * 批量存入标签
     * @param lists
     * @return
     */
    public Boolean addBatchDataTag(List<DataTagInfo> lists) {
        // Opens once for the whole list and gives each entry its own fresh timestamp, so rows from
        // one batch can carry different create_time values. There is no transaction, so the first
        // caught exception returns false and leaves the earlier entries inserted. An empty list
        // opens, closes and returns true.
        super.open();
        for (DataTagInfo info : lists) {
            try {
                ContentValues cv = new ContentValues();
                cv.put("data_id", info.data_id);
                cv.put("tag_name", info.tag_name);
                cv.put("status", info.status);
                cv.put("create_time", CommUtils.getLongTime());
                CommLog.d("addData:"+cv.toString());
                database.insert(MarkDBHelper.TB_DATATAG, null, cv);
            } catch (SQLiteConstraintException ex) {
                CommLog.d("Exception addBatchData:" + ex.toString());
                return false;
            } catch (Exception e) {
                CommLog.d("Exception addBatchData:" + e.toString());
                return false;
            }
        }
        super.close();
        return true;
    }

    /**
     * A null where clause makes delete match all rows, so this empties the tag table.
     */
    public void  deleteAllDataTag(){
        super.open();
        database.delete(MarkDBHelper.TB_DATATAG, null, null);
        super.close();
    }
    /**
     * Both values go through CommUtils.sqlSlash and are wrapped in single quotes inside the where
     * clause. If either field is null, nothing is opened or deleted.
     */
    public void  deleteData(DataTagInfo info){
        if(info.data_id != null && info.tag_name != null){
            super.open();
            database.delete(MarkDBHelper.TB_DATATAG, "data_id="+"'"+ CommUtils.sqlSlash(info.data_id) +"'"+ " and " + "tag_name = " +"'"+ CommUtils.sqlSlash(info.tag_name )+"'", null);
            super.close();
        }
    }

    /**
     * 根据标签名称删除标签
     * @param tag_name
     */
    public void deleteDataByTag(String tag_name){
        // A null name skips the delete; otherwise every row with this tag_name is removed,
        // whatever its data_id.
        if(tag_name != null){
            super.open();
            database.delete(MarkDBHelper.TB_DATATAG, " tag_name = " + "'" + CommUtils.sqlSlash(tag_name)+"'", null);
            super.close();
        }
    }
    /**
     * 根据data_Id 删除标签
     * @param data_id
     */
    public void deleteDataById(String data_id){
        // A null id does nothing; otherwise all tag rows for this data id are removed, whichever
        // tags they carry.
        if(data_id != null){
            super.open();
            database.delete(MarkDBHelper.TB_DATATAG, "data_id=" + "'" + CommUtils.sqlSlash(data_id)+"' " , null);
            super.close();
        }
    }

     /*查询所有标签的信息*/
    public ArrayList<DataTagInfo> findAllDataTag() {
        // Queries the table named DataTag directly with no order by, so rows come back in whatever
        // order SQLite yields them. tag_count is left unset, and an empty table gives an empty
        // list.
        ArrayList<DataTagInfo> listtags = new ArrayList<DataTagInfo>();
        super.open();
        String sql="select * from DataTag";
        cursor = database.rawQuery(sql, null);
        for(;cursor.moveToNext();){
            DataTagInfo info = new DataTagInfo();
            info.data_id = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            info.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
            info.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            info.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            listtags.add(info);
        }
        super.close();
        return listtags;
    }

    /**
     * 查询所有标签信息并按标签名分组
     * @return
     */
    public ArrayList<DataTagInfo> findAllGroupDataTag(){
        ArrayList<DataTagInfo> listtags = new ArrayList<DataTagInfo>();
        super.open();
        // Collapses repeated (data_id, tag_name) pairs: if id a has tag x stored three times, one
        // entry comes back with tag_count 3. status and create_time are not aggregated, so SQLite
        // takes them from one of the group's rows.
        String sql="select data_id,tag_name,count(*) as tag_count,status,create_time from DataTag group by data_id,tag_name";
        cursor = database.rawQuery(sql, null);
        for(;cursor.moveToNext();){
            DataTagInfo info = new DataTagInfo();
            info.data_id = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            info.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
            info.tag_count = cursor.getInt(cursor.getColumnIndexOrThrow("tag_count"));
            info.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            info.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            listtags.add(info);
        }
        super.close();
        return listtags;
    }

    /**
     * 查询所有标签信息并按data_id分组
     * @return
     */
    public ArrayList<DataTagInfo> findAllGroupData(){
        ArrayList<DataTagInfo> listdata = new ArrayList<DataTagInfo>();
        super.open();
        // Groups on data_id alone, so tag_count is the number of tag rows per id; rows (a,x),
        // (a,y), (b,x) give a with 2 and b with 1. tag_name is not selected and stays unset.
        String sql="select data_id,count(*) as tag_count,status,create_time from DataTag group by data_id";
        cursor = database.rawQuery(sql, null);
        for(;cursor.moveToNext();){
            DataTagInfo info = new DataTagInfo();
            info.data_id = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            info.tag_count = cursor.getInt(cursor.getColumnIndexOrThrow("tag_count"));
            info.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            info.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            listdata.add(info);
        }
        super.close();
        return listdata;
    }
    /**
     * 通过标签名，查询标签信息
     * @param tagname
     * @return
     */
    public ArrayList<DataTagInfo> findInfoByTagName(String tagname){
        ArrayList<DataTagInfo>  lists = new ArrayList<DataTagInfo>();
        super.open();
        // The name is bound as an argument, and results are sorted newest first. String.valueOf
        // turns a null name into the text "null", which matches only rows holding that literal
        // text.
        cursor = database.query(MarkDBHelper.TB_DATATAG, null, "tag_name=?", new String[]{String.valueOf(tagname)}, null, null, "create_time desc", null);
        for(;cursor.moveToNext();) {
            DataTagInfo info = new DataTagInfo();
            info.data_id = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            info.tag_name= cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
            info.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            info.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            lists.add(info);
        }
        super.close();
        return lists;
    }
    /**
     * 通过data_id 查询标签
     * @param data_id
     * @return
     */
    public ArrayList<DataTagInfo>  findInfoByDataId(String data_id){
        ArrayList<DataTagInfo>  lists = new ArrayList<DataTagInfo>();
        super.open();
        // Same lookup keyed on data_id: it returns all tags of one id, newest first, with the same
        // conversion of a null argument to "null".
        cursor = database.query(MarkDBHelper.TB_DATATAG, null, "data_id=?", new String[]{String.valueOf(data_id)}, null, null,"create_time desc", null);
        for(;cursor.moveToNext();) {
            DataTagInfo info = new DataTagInfo();
            info.data_id = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            info.tag_name = cursor.getString(cursor.getColumnIndexOrThrow("tag_name"));
            info.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            info.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            lists.add(info);
        }
        super.close();
        return lists;
    }
}
