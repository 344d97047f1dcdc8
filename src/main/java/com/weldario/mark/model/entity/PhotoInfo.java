/*
 * Photo record with path, capture time, location and size. It is serialized whole to and from JSON
 * with Gson, and a nested comparator orders photos by capture day, latest day first.
 */
package com.weldario.mark.model.entity;

import com.weldario.mark.common.utils.CommUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

public class PhotoInfo implements Serializable {
	
	public String path; // 整个图片路径
	public long createTime = 0; // 照片拍摄的时间
	public String dataId;
	public long timestamp; // 照片的时间戳
	public double latitude;
	public double longitude;
	public int width;
	public int height;
	
	/**
	 * Treats mills as seconds and returns milliseconds: 1500 gives 1500000, since new
	 * Date(x).getTime() returns x. Before that it sets the process-wide default time zone, which
	 * affects all later date formatting in the JVM.
	 */
	public static long getCreateTime(long mills){
		
		java.lang.System.setProperty("user.timezone", "Asia/Shanghai");
		TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
		TimeZone.setDefault(tz);
		return new Date(mills*1000).getTime();
	}
	
	public String buildJSONString(){
		
    	Gson gson = new Gson();
    	return gson.toJson(this);    	
    }
    
    public static PhotoInfo getInstanceFromJsonString(String jsonString){
    	
    	Gson gson = new Gson();    	
    	PhotoInfo info = null;
		try{
			info = gson.fromJson(jsonString, PhotoInfo.class);
		}catch(JsonSyntaxException e){
		}
		return info;
    }
    
    public static class SortClass implements Comparator {
        /*
         * int compare(Object o1, Object o2) 返回一个基本类型的整型，
         * 返回负数表示：o1 小于o2，
         * 返回0 表示：o1和o2相等，
         * 返回正数表示：o1大于o2。
         */
        @Override
        public int compare(Object o1, Object o2) {
 
            PhotoInfo s1 = (PhotoInfo) o1;
            PhotoInfo s2 = (PhotoInfo) o2;
            // Only the day matters, so two photos taken on the same day compare equal. Comparing
            // s2's key to s1's puts later days first.
            String key_s1 = CommUtils.formatDate(
            		s1.createTime, "yyyy-MM-dd");
            String key_s2 = CommUtils.formatDate(
            		s2.createTime, "yyyy-MM-dd");
            return key_s2.compareTo(key_s1);
        }
    }
}
