/*
 * Holds a favorite share template's id, download URL and update value as strings. buildJSONObject
 * and parseJSONObject map each field to a key of the same name; parsing overwrites only fields
 * whose keys are present. buildJSONString uses Gson, which also takes the field names as keys, so
 * both outputs share the same keys.
 */
package com.weldario.mark.model.entity;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteTemplateInfo implements Serializable {

    public String template_id = "";  //搜藏分享模板id
    public String down_url = "";  //搜藏分享模板下载url
    public String update = "";      //搜藏分享模板更新时间

    //serialize this FavoriteTemplateInfo to a JSON string with Gson
    public String buildJSONString(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public JSONObject buildJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();

        try {
            obj.put("template_id", template_id);
            obj.put("down_url", down_url);
            obj.put("update", update);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * A JSONException is printed and swallowed here, so the declared throws never reaches callers
     * from this body; earlier fields may already be set.
     */
    public void parseJSONObject(JSONObject dataJSON) throws JSONException {
        try {

            if (dataJSON.has("template_id")) {
                template_id = dataJSON.getString("template_id");
            }
            if (dataJSON.has("down_url")) {
                down_url = dataJSON.getString("down_url");
            }
            if (dataJSON.has("update")) {
                update = dataJSON.getString("update");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
