package com.weldario.mark.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * a template category of the server's "configuer" list
 */
public class TemplateConfigInfo {

    public String name = "";       // category name shown to the user
    public String type = "";       // category id, templates of the category carry it
    public Integer virtual = 0;    // 1: virtual category, not shown as a group

    public void parseJSONObject(JSONObject dataJSON) throws JSONException {
        if (dataJSON.has("name")) {
            name = dataJSON.getString("name");
        }
        if (dataJSON.has("type")) {
            type = dataJSON.getString("type");
        }
        if (dataJSON.has("virtual")) {
            virtual = dataJSON.optInt("virtual", 0);
        }
    }
}
