/*
 * Holds a publishing account's login, profile and version range, converts it to and from JSON
 * through Gson, and copies the mail login fields into a MailUserInfo.
 */
package com.weldario.mark.model.entity;

import com.weldario.mark.common.mail.MailUserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class PublishInfo{
	
	public String username;
	public String password;
	public String errorMsg;
	public String icon;
	public String secKey;
	public String syncTime;
	public long minVersion;
	public long maxVersion;
	public String nickname;
	public String intro;
	public String email;
	
	/**
	 * Gson writes each public field under its own name and, by default, leaves out fields that are
	 * null.
	 */
	public String buildJSONString(){
		
    	Gson gson = new Gson();
    	return gson.toJson(this);    	
    }
    
    /**
     * Returns null instead of throwing when the text is malformed, because the syntax exception is
     * swallowed, so callers must check for null.
     */
    public static PublishInfo getInstanceFromJsonString(String jsonString){
    	
    	Gson gson = new Gson();    	
    	PublishInfo info = null;
		try{
			info = gson.fromJson(jsonString, PublishInfo.class);
		}catch(JsonSyntaxException e){
		}
		return info;
    }
	
	/**
	 * Only username, password and email are copied.
	 */
	public MailUserInfo getMailUserInfo(){
		MailUserInfo mailUserInfo = new MailUserInfo();
		mailUserInfo.username = username;
		mailUserInfo.password = password;
		mailUserInfo.email = email;
		return mailUserInfo;
	}

}
