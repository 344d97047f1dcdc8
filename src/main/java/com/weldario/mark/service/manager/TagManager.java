/*
 * Static helpers that add and remove tags, links between tags and data records, and links between
 * tags and user names. Each method reads the "userid" preference from ServiceContextUtils and
 * passes it to a DBManager getter to get a DAO, so the DAO used depends on the current user at
 * call time. The DbDataInfo overload replaces a record's tag links by clearing them before adding
 * each tag again.
 */
package com.weldario.mark.service.manager;

import com.weldario.mark.model.entity.DataTagInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserTagInfo;
import com.weldario.mark.service.common.ServiceContextUtils;

import java.util.List;

public class TagManager {

    public static void addTag(DBManager dbManager,String tagName){
        String currUserName = ServiceContextUtils.getPreference("userid");
        dbManager.getTagDAO(currUserName
        ).addData(tagName);
    }

    public static void addDataTag(DBManager dbManager,String dataId, String tagName){
        // Null or empty tag names are skipped without error, so blank entries in a tag list
        // produce no link.
        if (tagName == null || tagName.isEmpty())
            return;

        DataTagInfo dataTagInfo = new DataTagInfo();
        dataTagInfo.data_id = dataId;
        dataTagInfo.tag_name = tagName;
        String currUserName = ServiceContextUtils.getPreference("userid");
        dbManager.getDataTagDAO(currUserName
        ).addDataTag(dataTagInfo);
    }

    public static void addDataTag(DBManager dbManager,DbDataInfo dbDataInfo){
        List<String> tags = dbDataInfo.getTagList();
        // A null list leaves existing links untouched, but an empty list clears them all, since
        // the delete below still runs and the loop adds nothing.
        if( tags == null)
            return;

        // Deleting first makes the list a full replacement: for new tags "a","b" over existing
        // "b","c", the record ends with links "a" and "b".
        TagManager.deleteDataTagById(dbManager,dbDataInfo.dataId);
        for(String tag:tags){
            TagManager.addDataTag(dbManager,dbDataInfo.dataId,tag);
        }
    }
    public static void deleteDataTagById(DBManager dbManager,String dataId){
        // A null id skips the delete entirely.
        if( dataId != null){
			dbManager.getDataTagDAO(ServiceContextUtils.getPreference("userid"))
			.deleteDataById(dataId);
        }
    }

    public static void addUserTag(DBManager dbManager,String username,String tagName){
        UserTagInfo userTagInfo = new UserTagInfo();
        userTagInfo.user_name = username;
        userTagInfo.tag_name = tagName;
        String currUserName = ServiceContextUtils.getPreference("userid");
        dbManager.getUserTagDAO(currUserName
        ).addUserTag(userTagInfo);
    }

    public static void deleteTag(DBManager dbManager,String tagName){
        dbManager.getTagDAO(ServiceContextUtils.getPreference("userid")
        ).deleteData(tagName);
    }

    /**
     * Unlike deleteDataTagById, which passes only the id, this hands the DAO a DataTagInfo holding
     * both the id and the tag name.
     */
    public static void deleteDataTag(DBManager dbManager,String dataId,String tagName){
        DataTagInfo dataTagInfo = new DataTagInfo();
        dataTagInfo.data_id = dataId;
        dataTagInfo.tag_name = tagName;
        dbManager.getDataTagDAO(ServiceContextUtils.getPreference("userid")
        ).deleteData(dataTagInfo);

    }
}
