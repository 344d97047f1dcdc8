package com.weldario.mark.model.entity;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * a note template (letter paper) of the server; the field names are the server's json keys,
 * so the info.json written by buildJSONString can be read back by parseJSONObject or Gson
 */
public class TemplateInfo implements Serializable {

    private static final long serialVersionUID = -2315364518437460927L;

    public String template_id = "";
    public String template_name = "";
    public String protocol_name = "";   // folder / zip name of the template
    public String theme_id = "";        // theme the template belongs to, empty for plain templates
    public String thumbnail_url = "";
    public String down_url = "";        // template zip
    public String down_js = "";         // theme.js of the theme
    public String size = "";            // zip size, "123KB"
    public String templateSize = "";
    public String update = "";          // last change of the template on the server
    public String order = "";
    public String font = "";
    public String lock = "";            // "1": locked, "2": locked until shared
    public String type = "";            // template category id
    public String type_name = "";

    public String buildJSONString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public void parseJSONObject(JSONObject dataJSON) throws JSONException {
        template_id = dataJSON.optString("template_id", template_id);
        template_name = dataJSON.optString("template_name", template_name);
        protocol_name = dataJSON.optString("protocol_name", protocol_name);
        theme_id = dataJSON.optString("theme_id", theme_id);
        thumbnail_url = dataJSON.optString("thumbnail_url", thumbnail_url);
        down_url = dataJSON.optString("down_url", down_url);
        down_js = dataJSON.optString("down_js", down_js);
        size = dataJSON.optString("size", size);
        templateSize = dataJSON.optString("templateSize", templateSize);
        update = dataJSON.optString("update", update);
        order = dataJSON.optString("order", order);
        font = dataJSON.optString("font", font);
        lock = dataJSON.optString("lock", lock);
        type = dataJSON.optString("type", type);
        type_name = dataJSON.optString("type_name", type_name);
    }
}
