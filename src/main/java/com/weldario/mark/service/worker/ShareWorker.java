package com.weldario.mark.service.worker;

import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.HintInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.manager.DBManager;
import com.weldario.mark.service.manager.HintManager;
import com.weldario.mark.service.manager.TagManager;

import org.json.JSONObject;

public class ShareWorker {
	
	/**
	 * Needs a non-empty shareType and parseable extMetaData; otherwise it returns false without
	 * writing anything.
	 */
	public static Boolean mapDataToDb(DBManager dbManager,UserInfo userInfo,DbDataInfo dbDataInfo) {
		Boolean ret = false;
		if (dbDataInfo.shareType.isEmpty()) {return ret;}
		JSONObject obj=dbDataInfo.parseExtMetaData();
		if (obj == null) {return ret;}
		
		ret = true;
		// Deleting by dataId before adding keeps a single friend-data row per shared item.
		dbManager.getFriendDataDAO(userInfo.userid).deleteData(dbDataInfo.dataId);
		dbManager.getFriendDataDAO(userInfo.userid).addData(dbDataInfo);
		// When dataFrom does not contain the user's email, the item is also added to the user's
		// own data. A "NewShareRemind" hint is raised, and tags are added unless the category is
		// "1005".
		if (dbDataInfo.dataFrom.indexOf(userInfo.email) < 0) {
			dbManager.getDataDAO(userInfo.userid).addData(dbDataInfo);
			HintInfo hintInfo = new HintInfo();
			hintInfo.status = "0";
			hintInfo.hintType = "NewShareRemind";
			HintManager.getInstance().addHint(dbManager, userInfo, hintInfo);
			
			if (!dbDataInfo.dataCategory.equals("1005")) {
				TagManager.addDataTag(dbManager,dbDataInfo);
			}
		}
		return ret;
	}
}
