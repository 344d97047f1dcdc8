/*
 * Serializable holder for one location fix with two routes to JSON: buildJSONObject uses org.json
 * and buildJSONString uses Gson. parseJSONObject reads the org.json form back. It copies a field
 * only when its key is present, so missing keys keep the object's current values.
 */
package com.weldario.mark.common.location;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationInfo implements Serializable{
    public double latitude = 0.0D;  //纬度
    public double longitude = 0.0D; //经度
    public float radius = 0.0F;     //半径
    public String time_str = "";    //时间
    public double altitude = 0.0D;  //海拔
    public float speed = 0.0F;      //速度
    public float direction = 0.0F;    //方向
    public int operationer = 0;     //运营商信息
    public String address = "";     //地址
    public String describe = "";    //描述信息
    /**
     * Boxed Boolean that starts false; the listener sets it true only for an accepted fix and
     * false for a rejected one.
     */
    public Boolean flag = false;
    /**
     * Incremented by the listener once per accepted fix and carried through both JSON forms.
     */
    public int times = 0;           //本次获取次数


    /**
     * Puts all twelve fields under keys equal to their field names; a JSONException from put is
     * printed, and the object built so far is still returned.
     */
    public JSONObject buildJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();
        try {
            obj.put("latitude", this.latitude);
            obj.put("longitude", this.longitude);
            obj.put("radius", this.radius);
            obj.put("time_str", this.time_str);
            obj.put("altitude", this.altitude);
            obj.put("speed", this.speed);
            obj.put("direction", this.direction);
            obj.put("operationer", this.operationer);
            obj.put("address", this.address);
            obj.put("describe", this.describe);
            obj.put("times", this.times);
            obj.put("flag", this.flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Fields are read in declaration order; if one value cannot be converted, the exception is
     * printed and every later key is skipped, leaving those fields unchanged.
     */
    public void parseJSONObject(JSONObject dataJSON) throws JSONException {
        try {
            if (dataJSON.has("latitude")) {
                this.latitude = dataJSON.getDouble("latitude");
            }

            if (dataJSON.has("longitude")) {
                this.longitude = dataJSON.getDouble("longitude");
            }

            if (dataJSON.has("radius")) {
                // radius, speed and direction are read with getLong, so a stored 12.7 comes back
                // as 12.0 with its fraction dropped.
                this.radius = dataJSON.getLong("radius");
            }

            if (dataJSON.has("time_str")) {
                this.time_str = dataJSON.getString("time_str");
            }

            if (dataJSON.has("altitude")) {
                this.altitude = dataJSON.getDouble("altitude");
            }

            if (dataJSON.has("speed")) {
                this.speed = dataJSON.getLong("speed");
            }

            if (dataJSON.has("direction")) {
                this.direction = dataJSON.getLong("direction");
            }

            if (dataJSON.has("operationer")) {
                this.operationer = dataJSON.getInt("operationer");
            }

            if (dataJSON.has("address")) {
                this.address = dataJSON.getString("address");
            }

            if (dataJSON.has("describe")) {
                this.describe = dataJSON.getString("describe");
            }

            if (dataJSON.has("times")) {
                this.times = dataJSON.getInt("times");
            }

            if (dataJSON.has("flag")) {
                this.flag = dataJSON.getBoolean("flag");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gson serializes the public fields by reflection under their own names, so the keys match
     * those written by buildJSONObject.
     */
    public String buildJSONString() {
        Gson gson = new Gson();

        return gson.toJson(this);
    }

}
