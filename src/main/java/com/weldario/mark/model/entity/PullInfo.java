/*
 * Describes one pulled data item, serialized to and from JSON with Gson.
 */
package com.weldario.mark.model.entity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class PullInfo {
	
	public String dataId;
	public long version;
	public String email;
	public String operate;
	public String folder;
	public int error;
	
	public String buildJSONString(){
		
    	Gson gson = new Gson();
    	return gson.toJson(this);    	
    }
	
	/**
	 * Takes the first four characters of dataId as the category, but only when dataId has at least
	 * five. For example, 1000_profile gives 1000, while a four-character id gives an empty string.
	 */
	public String getCategoryIdBydataId(){
		
		if (this.dataId.length() < 5){
			
			return "";
		}
		
		return this.dataId.substring(0,4);
	}
    
    public static PullInfo getInstanceFromJsonString(String jsonString){
    	
    	Gson gson = new Gson();    	
    	PullInfo info = null;
    	try{
    		info = gson.fromJson(jsonString, PullInfo.class);
    	}catch(JsonSyntaxException e){
    	}
    	return info;
     }
}
