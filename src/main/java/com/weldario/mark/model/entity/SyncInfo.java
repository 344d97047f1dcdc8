/*
 * Sync record for one data item, converted to and from JSON with Gson; getInstanceFromJsonString
 * returns null instead of throwing when the text is malformed.
 */
package com.weldario.mark.model.entity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.ArrayList;

public class SyncInfo implements Serializable {
	
	public String dataId = "";
	public int _id;
	public String syncFlag = ""; // 是否同步标志
	public ArrayList<Integer> ids;
	public String operate;
	public String extFlag1 = ""; // 扩展标志1
	public int error;
	public int extFlag2 = 0; // 扩展标志2
	
	/**
	 * ids starts as an empty list, so callers can add to it without a null check.
	 */
	public SyncInfo(){
		
		ids = new ArrayList<Integer>();
	}
	
	public String buildJSONString(){
		
    	Gson gson = new Gson();
    	return gson.toJson(this);    	
    }
    
    public static SyncInfo getInstanceFromJsonString(String jsonString){
    	
    	Gson gson = new Gson();    	
    	SyncInfo info = null;
		try{
			info = gson.fromJson(jsonString, SyncInfo.class);
		}catch(JsonSyntaxException e){
		}
		return info;
    }
}
