/*
 * Wraps one recycle-bin data item with a selection flag that starts unselected.
 */
package com.weldario.app.unit.entity;

import com.weldario.mark.model.entity.BaseDataInfo;

public class TrashModel {
		
	public boolean isSelected = false;  // 是否选中
	public BaseDataInfo dataInfo = null;

	public TrashModel(BaseDataInfo dataInfo) {
		super();
		this.dataInfo = dataInfo;
	}

}
