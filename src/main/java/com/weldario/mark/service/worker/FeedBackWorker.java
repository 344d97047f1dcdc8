/*
 * Processes category "1004" records. mapDataToDb raises a new hint once the record's ext meta data
 * parses. ProcessNoteInfo copies the attachments listed in that meta data into destpath, rewrites
 * textContent to the new paths, fills in a missing location and stores the rebuilt JSON. Both
 * methods return false for other categories or for meta data that does not parse.
 */
package com.weldario.mark.service.worker;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.HintInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.LocationManager;
import com.weldario.mark.service.manager.DBManager;
import com.weldario.mark.service.manager.HintManager;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackWorker  extends BaseWorker {

    public static Boolean mapDataToDb(DBManager dbManager, UserInfo userInfo, DbDataInfo dbDataInfo) {
        if (!dbDataInfo.dataCategory.equals("1004")) {
            return false;
        }
        // The parsed object serves only as a gate: a null result means no hint is added.
        JSONObject mainData = dbDataInfo.parseExtMetaData();
        if (mainData == null) {
            return false;
        }

        HintInfo hintInfo = new HintInfo();
        hintInfo.status = "0";
        hintInfo.hintType = "NewSystemFeedback";

        HintManager.getInstance().addHint(dbManager, userInfo, hintInfo);
        return true;
    }

    public static Boolean ProcessNoteInfo(String destpath,DbDataInfo dbData) {

        if (!dbData.dataCategory.equals("1004")) {
            return false;
        }

        JSONObject mainData = dbData.parseExtMetaData();
        if (mainData == null) {
            return false;
        }
        try {
            if (mainData.has("subMetaData")) {
                JSONObject noteobj = mainData.getJSONObject("subMetaData");
                if (noteobj.has("metaDataNewNoteInfo")) {
                    JSONObject noteNewInfo = noteobj.getJSONObject("metaDataNewNoteInfo");
                    NoteDataInfo noteDataInfo = new NoteDataInfo();
                    noteDataInfo.parseJSONObject(noteNewInfo);
                    int filelevel = noteDataInfo.filelist.size();
                    for (FileInfo fileInfo : noteDataInfo.filelist) {
                        // The path is captured before ProcessFile repoints fileInfo at its copy,
                        // so the replace below swaps the old path for the new one, e.g.
                        // "/sd/a.jpg" for destpath joined with "a.jpg".
                        String orgName = fileInfo.getPathFilename();
                        if(ProcessFile(destpath, fileInfo, filelevel)){
                            dbData.textContent = dbData.textContent.replace(orgName,fileInfo.getPathFilename());
                        }
                    }
                    // A location is fetched from LocationManager when none is stored or its flag
                    // is false.
                    if (noteDataInfo.locationInfo == null || !noteDataInfo.locationInfo.flag) {
                        noteDataInfo.locationInfo = LocationManager.getInstance().getLocationInfo();
                    }
                    mainData.getJSONObject("subMetaData").put("metaDataNewNoteInfo", noteDataInfo.buildJSONObject());
                    dbData.extMetaData = mainData.toString();
                }
            }
        } catch (JSONException e) {
            return  false;
        }
        // Also true when subMetaData or metaDataNewNoteInfo is absent, with extMetaData left
        // unchanged.
        return true;
    }
}
