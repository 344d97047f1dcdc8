/*
 * Processes picture records (category 1003). Their original and compressed image paths sit in
 * extMetaData under subMetaData.metaDataPictureInfo. ProcessPicData runs both paths through
 * ProcessFile and writes the resulting paths back into the JSON and the record. GetFileList reads
 * the same two paths without changing anything.
 */
package com.weldario.mark.model.worker;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.PictureDataInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoWorker extends BaseWorker {


    /**
     * Returns false for other categories, unparseable metadata or a JSON error. It returns true
     * otherwise, including when the expected keys are absent, in which case nothing is changed.
     */
    public static Boolean ProcessPicData(String destpath, DbDataInfo dbDataInfo) {

        if (!dbDataInfo.dataCategory.equals("1003"))
            return false;

        JSONObject obj = dbDataInfo.parseExtMetaData();
        if (obj == null)
            return false;

       try {
           if (obj.has("subMetaData")) {
               JSONObject subobj = obj.getJSONObject("subMetaData");
               if (subobj.has("metaDataPictureInfo")) {
                   JSONObject picObj = subobj.getJSONObject("metaDataPictureInfo");
                   PictureDataInfo pictureDataInfo = new PictureDataInfo();
                   pictureDataInfo.parseJSONObject(picObj);

                   FileInfo oriFileInfo = new FileInfo();
                   // Each path is wrapped in a FileInfo so that ProcessFile can act on it;
                   // getPathFilename then supplies the path to store back.
                   oriFileInfo.setFile(pictureDataInfo.oriPicturePath);

                   ProcessFile(destpath, oriFileInfo, 0);
                   pictureDataInfo.oriPicturePath = oriFileInfo.getPathFilename();


                   FileInfo comFileInfo = new FileInfo();
                   comFileInfo.setFile(pictureDataInfo.comPicturePath);
                   ProcessFile(destpath, comFileInfo, 0);
                   pictureDataInfo.comPicturePath = comFileInfo.getPathFilename();

                   // Replacing the nested object and serializing the whole root into extMetaData
                   // is what makes the new paths persist in the record.
                   obj.getJSONObject("subMetaData").put("metaDataPictureInfo", pictureDataInfo.buildJSONObject());
                   dbDataInfo.extMetaData = obj.toString();


               }
           }
       }  catch (JSONException e) {

           return false;
       }

        return true;
    }

    public static ArrayList<FileInfo> GetFileList(DbDataInfo dataInfo) {

        ArrayList<FileInfo> fileList = new ArrayList<>();

        try {
            // Parses extMetaData directly. On a JSON error the trace is printed and the list is
            // returned as built so far, which can be empty. At most two entries are ever added.
            JSONObject obj = new JSONObject(dataInfo.extMetaData);
            if (obj.has("subMetaData")) {
                JSONObject subobj = obj.getJSONObject("subMetaData");
                if (subobj.has("metaDataPictureInfo")) {
                    PictureDataInfo pictureDataInfo = new PictureDataInfo();
                    pictureDataInfo.parseJSONObject(subobj.getJSONObject("metaDataPictureInfo"));

                    FileInfo oriFileInfo = new FileInfo();
                    oriFileInfo.setFile(pictureDataInfo.oriPicturePath);
                    fileList.add(oriFileInfo);

                    FileInfo comFileInfo = new FileInfo();
                    comFileInfo.setFile(pictureDataInfo.comPicturePath);
                    fileList.add(comFileInfo);
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return fileList;
    }
}
