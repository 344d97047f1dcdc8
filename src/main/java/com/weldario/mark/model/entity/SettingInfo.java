/*
 * Plain holder of app settings whose constructor gives every field a non-null default: empty
 * strings, zero, gesture off, watermark status 0 and style 1.
 */
package com.weldario.mark.model.entity;

public class SettingInfo  {

	public String pullNetWorkType;
	public long lastPullTime;
	public Boolean gestureOpen;
	public String currentVersion;
	public String fontFamily;
	public int fontSize;
	public String fontColor;
	public String templateName;
	public String waterMarkStatus;//水印状态
	public String waterMarkText ;//水印文字
    public String waterMarkStyle ;//水印样式

	public SettingInfo(){
		
		pullNetWorkType = "";
		lastPullTime = 0L;
		gestureOpen = false;
		currentVersion = "";
		fontFamily = "";
		fontSize = 0;
		fontColor = "";
		templateName = "";
		waterMarkStatus = "0";
		waterMarkText = "";
		waterMarkStyle = "1";
	}
	
	/**
	 * Always returns true and changes nothing.
	 */
	public Boolean init(){
		
		return true;
	}

}
