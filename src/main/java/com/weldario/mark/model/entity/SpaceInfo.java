/*
 * Serializable usage summary: a total as text plus a list of per-date counts, both initialized
 * non-null.
 */
package com.weldario.mark.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SpaceInfo  implements Serializable{

	public String sum = "";
	public ArrayList<spaceItem> items = new ArrayList<spaceItem>();
	
	public static class spaceItem implements Serializable{

		public String createdate = "";
		public String num = "";
	}
}
