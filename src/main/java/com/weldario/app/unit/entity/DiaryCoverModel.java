/*
 * Serializable diary cover: file, url or local resource id, selection flag, name and id, with
 * empty defaults.
 */
package com.weldario.app.unit.entity;

import java.io.File;
import java.io.Serializable;

public class DiaryCoverModel implements Serializable {
    
	public File file ;	   // 封面file
	public String imgUrl = ""; // 封面url
	public int resourcesId = 0;// 封面本地id
	public boolean isSelect = false;
	public int property = 0;
	
	public String coverName = "";  // 封面name
	public String coverId = "";    // 封面id
}
