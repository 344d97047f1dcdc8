/*
 * Watermark style option; its tag and icon fields match the keys in WATER_MARK_ITEM_JSON, which
 * lists two styles tagged '1' and '2'.
 */
package com.weldario.app.unit.entity;

import com.weldario.app.unit.R;

import java.io.Serializable;

/**
 * model   水印样式
 */
public class WaterMarkModel implements Serializable {
	
	public int icon;
	public String tag;				
	
	
	public static final String WATER_MARK_ITEM_JSON = "{'data':[{'tag':'1',          'icon':'"
			+ R.mipmap.icon_water_mark_one + "'},{'tag':'2',           'icon':'" + R.mipmap.icon_water_mark_two + "'}]}";
	
	@Override
	public String toString() {
		return super.toString();
	}

}
