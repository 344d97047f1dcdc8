/*
 * Holds one tag attached to a data item, with tag_count starting at 1, and converts to and from
 * JSON with Gson.
 */
package com.weldario.mark.model.entity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class DataTagInfo {


    public String data_id = "";
    public String tag_name="";
    public String status="";
    public int tag_count=1;
    public long createTime=0;


    public DataTagInfo() {

    }

    public String buildJSONString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Parses the text as a TagInfo; malformed JSON is swallowed and yields null instead of an
     * exception.
     */
    public static TagInfo getInstanceFromJsonString(String jsonString) {
        Gson gson = new Gson();
        TagInfo obj = null;
        try {
            obj = gson.fromJson(jsonString, TagInfo.class);
        } catch (JsonSyntaxException e) {

        }
        return obj;
    }
}
