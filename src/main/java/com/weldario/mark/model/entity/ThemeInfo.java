package com.weldario.mark.model.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * a theme of the server (a set of templates sharing one theme.js); the field names are the server's json keys
 */
public class ThemeInfo implements Serializable {

    private static final long serialVersionUID = 7793010271432520914L;

    public String theme_id = "";
    public String theme_name = "";
    public String theme_desc = "";
    public String letter_paper = "";    // template (protocol name) the theme opens with
    public String down_url = "";        // zip of that template
    public String down_js = "";         // theme.js
    public int order = 0;               // higher first

    public void parseJSONObject(JSONObject dataJSON) throws JSONException {
        theme_id = dataJSON.optString("theme_id", theme_id);
        theme_name = dataJSON.optString("theme_name", theme_name);
        theme_desc = dataJSON.optString("theme_desc", theme_desc);
        letter_paper = dataJSON.optString("letter_paper", letter_paper);
        down_url = dataJSON.optString("down_url", down_url);
        down_js = dataJSON.optString("down_js", down_js);
        order = dataJSON.optInt("order", order);
    }

    /**
     * the theme that installs the given template of a theme
     */
    public void initFromTemplateInfo(TemplateInfo templateInfo) {
        theme_id = templateInfo.theme_id;
        theme_name = templateInfo.template_name;
        letter_paper = templateInfo.protocol_name;
        down_url = templateInfo.down_url;
        down_js = templateInfo.down_js;
    }
}
