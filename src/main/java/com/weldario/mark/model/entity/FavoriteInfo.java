/*
 * Adds a URL, cached value, source fields, notebook id and attached file list on top of
 * BaseDataInfo. init(DbDataInfo) reads these from the record's extMetaData under
 * subMetaData.metaDataFavorite, and initDbDataInfo writes them back to the same path, so the two
 * form a round trip through DbDataInfo. buildJSONObject and parseJSONObject produce and read that
 * nested object. notebookId bypasses the JSON and is copied directly between record fields.
 */
package com.weldario.mark.model.entity;

import com.weldario.mark.common.file.FileInfo;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteInfo  extends BaseDataInfo{

    private static final long serialVersionUID = -5896698838498318674L;

    /**
     * buildJSONObject iterates this list, so it must be non-null; init() creates it.
     */
    public ArrayList<FileInfo> filelist;

    public String url = "";
    public String cached = "";
    public String from = "";
    public String fromname = "";
    public String notebookId = "";

    public FavoriteInfo(){
        // Calls the overridden init(), so filelist is never null after construction.
        init();
    }

    @Override
    public void init(){
        super.init();
        filelist = new ArrayList<>();
    }

    @Override
    public void init(DbDataInfo dbDataInfo){
        super.init(dbDataInfo);

        notebookId = dbDataInfo.notebookId;
        //init extmeta data for the data info
        if((null != dbDataInfo.extMetaData)&&(!dbDataInfo.extMetaData.equals(""))){
            try {
                //get the object of extMetaData
                JSONObject extMetaData = dbDataInfo.parseExtMetaData();
                if(extMetaData != null){
                    if(extMetaData.has("subMetaData")){
                        JSONObject subMetaData = extMetaData.getJSONObject("subMetaData");
                        if(subMetaData.has("metaDataFavorite")){
                            // When any level is missing, the fields keep their defaults.
                            parseJSONObject(subMetaData.getJSONObject("metaDataFavorite"));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //serialize this FavoriteInfo to a JSON string with Gson
    public String buildJSONString(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public JSONObject buildJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();

        try {
            obj.put("url", url);
            obj.put("cached", cached);
            obj.put("from", from);
            obj.put("fromname", fromname);

            JSONArray jarray = new JSONArray();
            // Each file is written as its own object under "fileList", the key parseJSONObject
            // reads.
            for(FileInfo finfo:filelist){
                jarray.put(finfo.buildJSONObject());
            }
            obj.put("fileList", jarray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    public void parseJSONObject(JSONObject dataJSON) throws JSONException {
        try {

            if (dataJSON.has("url")) {
                url = dataJSON.getString("url");
            }
            if (dataJSON.has("cached")) {
                cached = dataJSON.getString("cached");
            }
            if (dataJSON.has("from")) {
                from = dataJSON.getString("from");
            }
            if (dataJSON.has("fromname")) {
                fromname = dataJSON.getString("fromname");
            }

            if (dataJSON.has("fileList")) {
                ArrayList<FileInfo> newFileList = new ArrayList<>();
                JSONArray jarray = dataJSON.getJSONArray("fileList");
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jsonObject = jarray.getJSONObject(i);

                    FileInfo finfo = new FileInfo();
                    finfo.parseJSONObject(jsonObject);
                    newFileList.add(finfo);
                }

                // Assigned only after the whole array parses, so an error part way through leaves
                // the previous list in place.
                filelist = newFileList;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initDbDataInfo(DbDataInfo dbDataInfo){
        super.initDbDataInfo(dbDataInfo);

        dbDataInfo.notebookId = notebookId;

        JSONObject obj;
        try {
            // Existing top-level metadata keys are kept, but "subMetaData" is replaced by an
            // object holding only "metaDataFavorite", dropping any other sub keys.
            if(null == dbDataInfo.extMetaData || dbDataInfo.extMetaData.isEmpty()){
                obj = new JSONObject();
            }else {
                obj = new JSONObject(dbDataInfo.extMetaData);;
            }

            JSONObject subobj = new JSONObject();

            subobj.put("metaDataFavorite", buildJSONObject());
            obj.put("subMetaData", subobj);

            // On any exception extMetaData is left as it was.
            dbDataInfo.extMetaData = obj.toString();
        } catch (Exception e) {
        }
    }
}
