/*
 * For category "1007" records, builds a MarkDataInfo from the DbDataInfo and stores it through the
 * mark data DAO's replaceData; other categories are ignored.
 */
package com.weldario.mark.service.worker;

import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.MarkDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.manager.DBManager;

public class MarkDataWorker extends  BaseWorker {

    public static void  mapDataToDb(DBManager dbManager, UserInfo userInfo, DbDataInfo dbDataInfo){
        if(dbDataInfo.dataCategory.equals("1007")){
            MarkDataInfo markDataInfo = new MarkDataInfo();
            markDataInfo.init(dbDataInfo);
            dbManager.getMarkDataDAO().replaceData(markDataInfo);
        }
    }
}
