/*
 * Holds the paths of an original picture and a compressed picture, and converts them to and from a
 * JSON object with the same two keys. Keys missing from parsed JSON leave the current values,
 * which start as empty strings.
 */
package com.weldario.mark.model.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * picture note meta data (subMetaData.metaDataPictureInfo): the original and the compressed picture
 */
public class PictureDataInfo implements Serializable {

    private static final long serialVersionUID = 5240985174357728893L;

    public String oriPicturePath = "";
    public String comPicturePath = "";

    public JSONObject buildJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("oriPicturePath", oriPicturePath);
        obj.put("comPicturePath", comPicturePath);
        return obj;
    }

    public void parseJSONObject(JSONObject dataJSON) throws JSONException {
        if (dataJSON.has("oriPicturePath")) {
            oriPicturePath = dataJSON.getString("oriPicturePath");
        }
        if (dataJSON.has("comPicturePath")) {
            comPicturePath = dataJSON.getString("comPicturePath");
        }
    }
}
