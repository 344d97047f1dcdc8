/*
 * A JSON theme note whose fields are read into plain Java values. Both init overloads copy the
 * base fields first, then rebuild jsonDescription from dataContent. For each top-level key, an
 * object with a "value" member is replaced by that member, and toJavaValue then converts the
 * result recursively. The map is replaced, not merged, so keys from earlier content disappear.
 */
package com.weldario.mark.model.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * a theme note (ntype is the theme: DiaryTheme, TodoTheme, CountDownTheme, ...).
 * Its dataContent is the json the theme page saves: {"yinji_title": ..., "yinji_describe": ...,
 * "<field>": {"type": ..., "attachment": ..., "value": ...}, ...}.
 * jsonDescription maps every field to its value: json objects become HashMaps, arrays ArrayLists,
 * other values Strings.
 */
public class JsonDataInfo extends NoteDataInfo {

    private static final long serialVersionUID = -4103570253858012468L;

    /**
     * Never null after construction or init; its keys are the top-level keys of dataContent.
     */
    public HashMap<String, Object> jsonDescription;

    public JsonDataInfo() {
        super();
        this.jsonDescription = new HashMap<String, Object>();
    }

    @Override
    public void init(NoteDataInfo notedata) {
        super.init(notedata);
        parseJsonDescription();
    }

    @Override
    public void init(DbDataInfo dbDatainfo) {
        super.init(dbDatainfo);
        parseJsonDescription();
    }

    private void parseJsonDescription() {
        // Built in a new map and assigned at the end. Null or empty content gives an empty map. On
        // malformed JSON, only the keys read before the exception remain.
        HashMap<String, Object> description = new HashMap<String, Object>();
        if (this.dataContent != null && !this.dataContent.isEmpty()) {
            try {
                JSONObject content = new JSONObject(this.dataContent);
                Iterator<String> keys = content.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = content.get(key);
                    // {"mood":{"type":"text","value":"ok"}} stores "mood" as "ok"; an object
                    // without "value" is kept whole as a map.
                    if (value instanceof JSONObject && ((JSONObject) value).has("value")) {
                        value = ((JSONObject) value).get("value");
                    }
                    description.put(key, toJavaValue(value));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.jsonDescription = description;
    }

    /**
     * Objects become HashMaps and arrays become ArrayLists, each converted recursively. Other
     * values become text, so 3 gives "3" and true gives "true". JSON null gives null, so the map
     * can hold null values.
     */
    private static Object toJavaValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject obj = (JSONObject) value;
            HashMap<String, Object> map = new HashMap<String, Object>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toJavaValue(obj.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJavaValue(array.get(i)));
            }
            return list;
        }
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return String.valueOf(value);
    }
}
