/*
 * Holds the fields shared by the app's serializable data records and converts them to and from
 * DbDataInfo, the stored row form. init() gives fresh empty lists, init(BaseDataInfo) takes the
 * fields of another record, and init(DbDataInfo) reads a row, decoding the friend lists from JSON
 * array text with Gson. initDbDataInfo writes the reverse direction and merges device info into
 * the row's extMetaData JSON. The tag and friend lists are not created at declaration, so they
 * must be set, for example by init(), before code walks them.
 */
package com.weldario.mark.model.entity;

import com.weldario.mark.common.utils.CommUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseDataInfo implements Serializable {

    /**
     * A fixed serial version keeps serialized instances readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 3615704932466675796L;

    public String dataId = "";
    public String dataTitle = "";
    public String dataDescribe = "";
    public String dataContent = "";
    public String dataCategory = "";
    public String shareUrl = "";
    public String shareType = "";
    public long createTime = 0;
    public long editTime = 0;
    public List<String> dataTags;
    public ArrayList<String> fromFriendList;
    public ArrayList<String> toFriendList;

    protected void init() {
        dataTags = new ArrayList<String>();
        fromFriendList = new ArrayList<String>();
        toFriendList = new ArrayList<String>();
    }

    /**
     * Lists are assigned, not copied, so both records share the same list objects and a change
     * made through one shows in the other.
     */
    protected void init(BaseDataInfo source) {
        dataId = source.dataId;
        dataTitle = source.dataTitle;
        dataDescribe = source.dataDescribe;
        dataContent = source.dataContent;
        dataCategory = source.dataCategory;
        shareType = source.shareType;
        shareUrl = source.shareUrl;
        createTime = source.createTime;
        editTime = source.editTime;
        dataTags = source.dataTags;
        fromFriendList = source.fromFriendList;
        toFriendList = source.toFriendList;
    }

    /**
     * Scalar fields are always taken over. Each list is replaced only when its source text is
     * non-empty; otherwise it keeps its current value, which is null unless init() ran first.
     */
    protected void init(DbDataInfo dbDataInfo) {
        dataId = dbDataInfo.dataId;
        dataTitle = dbDataInfo.dataTitle;
        dataDescribe = dbDataInfo.describe;
        dataContent = dbDataInfo.textContent;
        dataCategory = dbDataInfo.dataCategory;
        createTime = dbDataInfo.createTime;
        editTime = dbDataInfo.editTime;
        shareUrl = dbDataInfo.shareUrl;
        shareType = dbDataInfo.shareType;
        try {
            if (dbDataInfo.dataFrom != null && !dbDataInfo.dataFrom.isEmpty()) {
                Gson gson = new Gson();
                // With the raw ArrayList.class, Gson picks element types from the JSON, so a
                // string array yields String elements, and JSON null gives null, which is replaced
                // just below by an empty list. Malformed text is caught and leaves the list
                // unchanged.
                fromFriendList = gson.fromJson(dbDataInfo.dataFrom, ArrayList.class);
                if (fromFriendList == null) {
                    fromFriendList = new ArrayList<String>();
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        try {
            if (dbDataInfo.dataTo != null && !dbDataInfo.dataTo.isEmpty()) {
                Gson gson = new Gson();
                toFriendList = gson.fromJson(dbDataInfo.dataTo, ArrayList.class);
                if (toFriendList == null) {
                    toFriendList = new ArrayList<String>();
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        if (dbDataInfo.tags != null && !dbDataInfo.tags.isEmpty()) {
            dataTags = dbDataInfo.getTagList();
        }
    }

    /**
     * Wraps each tag in single quotes before adding it, so [work, home] becomes ["'work'",
     * "'home'"]; dataTags must be non-null.
     */
    protected JSONArray buildDataTagsJSONArray() {
        JSONArray jsonArrayTag = new JSONArray();
        for (int i = 0; i < dataTags.size(); i++) {
            jsonArrayTag.put("\'" + dataTags.get(i) + "\'");
        }
        return jsonArrayTag;
    }

    /**
     * A null or empty list leaves the matching row field untouched rather than clearing it.
     */
    protected void initDbDataInfo(DbDataInfo dbDataInfo) {
        dbDataInfo.dataId = this.dataId;
        dbDataInfo.createTime = this.createTime;
        dbDataInfo.editTime = this.editTime;
        dbDataInfo.dataCategory = this.dataCategory;
        dbDataInfo.dataTitle = this.dataTitle;
        dbDataInfo.describe = this.dataDescribe;
        dbDataInfo.textContent = this.dataContent;
        dbDataInfo.shareType = this.shareType;
        dbDataInfo.shareUrl = this.shareUrl;
        if (this.fromFriendList != null && !this.fromFriendList.isEmpty()) {
            Gson gson = new Gson();
            dbDataInfo.dataFrom = gson.toJson(this.fromFriendList, ArrayList.class);
        }
        if (this.toFriendList != null && !this.toFriendList.isEmpty()) {
            Gson gson = new Gson();
            dbDataInfo.dataTo = gson.toJson(this.toFriendList, ArrayList.class);
        }
        if (this.dataTags != null && !this.dataTags.isEmpty()) {
            Gson gson = new Gson();
            dbDataInfo.tags = gson.toJson(this.dataTags, ArrayList.class);
        }

        // Any existing extMetaData JSON is kept and only its commonMetaData key is replaced with
        // the current device info. If the stored text is not valid JSON, the exception is
        // swallowed and extMetaData stays as it was.
        try {
            JSONObject obj;
            if (dbDataInfo.extMetaData != null && !dbDataInfo.extMetaData.isEmpty()) {
                obj = new JSONObject(dbDataInfo.extMetaData);
            } else {
                obj = new JSONObject();
            }
            JSONObject subobj = new JSONObject();
            subobj.put("metaDataDeviceInfo", CommUtils.getDeviceInfo());
            obj.put("commonMetaData", subobj);
            dbDataInfo.extMetaData = obj.toString();
        } catch (Exception e) {}
    }
}
