package com.weldario.mark.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * a mark (data category 1007): a highlighted passage of a note or favorite with the user's comment.
 * dataContent is the comment page, contentId the marked data, originalId the mark's id inside that page.
 * Its own fields travel in extMetaData subMetaData.metaDataMarkInfo; the MarkData table keeps the same
 * json in its sub_meta_data column (getExtMetaData / setExtMetaData).
 */
public class MarkDataInfo extends BaseDataInfo {

    private static final long serialVersionUID = 2876155329785132457L;

    public String contentId;
    public String originalId;
    public String ntype;            // theme of the comment page
    public String templateName;     // template of the comment page

    public MarkDataInfo() {
        this.contentId = "";
        this.originalId = "";
        this.ntype = "";
        this.templateName = "";
        this.dataCategory = "1007";

        init();
    }

    @Override
    public void init(DbDataInfo dbDataInfo) {
        super.init(dbDataInfo);
        setExtMetaData(dbDataInfo.extMetaData);
    }

    @Override
    public void initDbDataInfo(DbDataInfo dbDataInfo) {
        super.initDbDataInfo(dbDataInfo);

        try {
            JSONObject obj;
            if (dbDataInfo.extMetaData != null && !dbDataInfo.extMetaData.isEmpty()) {
                obj = new JSONObject(dbDataInfo.extMetaData);
            } else {
                obj = new JSONObject();
            }

            JSONObject subobj = new JSONObject();
            subobj.put("metaDataMarkInfo", this.buildJSONObject());
            obj.put("subMetaData", subobj);

            dbDataInfo.extMetaData = obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * meta data json of the mark: {"subMetaData":{"metaDataMarkInfo":{...}}}
     */
    public String getExtMetaData() {
        JSONObject obj = new JSONObject();
        try {
            JSONObject subobj = new JSONObject();
            subobj.put("metaDataMarkInfo", this.buildJSONObject());
            obj.put("subMetaData", subobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * read the mark's fields from a meta data json made by getExtMetaData or initDbDataInfo
     */
    public void setExtMetaData(String extMetaData) {
        if (extMetaData == null || extMetaData.isEmpty()) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(extMetaData);
            if (obj.has("subMetaData")) {
                JSONObject subobj = obj.getJSONObject("subMetaData");
                if (subobj.has("metaDataMarkInfo")) {
                    parseJSONObject(subobj.getJSONObject("metaDataMarkInfo"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject buildJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("contentId", this.contentId);
        obj.put("originalId", this.originalId);
        obj.put("ntype", this.ntype);
        obj.put("templateName", this.templateName);
        return obj;
    }

    public void parseJSONObject(JSONObject dataJSON) throws JSONException {
        if (dataJSON.has("contentId")) {
            this.contentId = dataJSON.getString("contentId");
        }
        if (dataJSON.has("originalId")) {
            this.originalId = dataJSON.getString("originalId");
        }
        if (dataJSON.has("ntype")) {
            this.ntype = dataJSON.getString("ntype");
        }
        if (dataJSON.has("templateName")) {
            this.templateName = dataJSON.getString("templateName");
        }
    }
}
