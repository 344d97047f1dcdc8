/*
 * Handles picture records of category "1003". Each record holds two image paths, oriPicturePath
 * and comPicturePath, in the metaDataPictureInfo object under subMetaData. GetFileList and
 * GetClearFileList turn those paths into FileInfo lists, and replaceFilePath repoints both at a
 * cache directory. ProcessPicInfo copies both files into destpath through this class's own
 * ProcessFile and writes the resulting paths back into extMetaData.
 */
package com.weldario.mark.service.worker;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.media.ImageProcessor;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.PictureDataInfo;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoWorker {

    /**
     * Unlike BaseWorker.ProcessFile there is no WAV handling and no GIF branch; images are copied
     * through ImageProcessor.copyFileToFile.
     */
    public static Boolean ProcessFile(String destpath,FileInfo fileInfo){
        String name = new File(fileInfo.filename).getName();
        if(name.equals("") || name.equals(".") || name.equals("..")){
            return false;
        }
        File fromFile = new File(fileInfo.filepath,fileInfo.filename);
        File toFile = new File(destpath,name);
        // An indexOf below zero means destpath does not occur in the source directory text;
        // otherwise nothing is copied and false is returned.
        if(fileInfo.filepath.indexOf(destpath) < 0){
            if(ImageProcessor.isImg(fileInfo)){
                ImageProcessor.copyFileToFile(fromFile,toFile);
            }else{
                FileUtils.fileChannelCopy(fromFile, toFile);
            }
            fileInfo.setFile(toFile.getAbsolutePath());
            return true;
        }else{
            return false;
        }
    }


    public static ArrayList<FileInfo> GetFileList(DbDataInfo dbdata) {
        ArrayList<FileInfo> flist = new ArrayList<FileInfo>();
        try {
            // Parses extMetaData directly. On a JSON error the stack trace is printed and the list
            // built so far is returned, which is empty if parsing failed first.
            JSONObject objData = new JSONObject(dbdata.extMetaData);
            if (objData.has("subMetaData")) {
                JSONObject subobj = objData.getJSONObject("subMetaData");
                if (subobj.has("metaDataPictureInfo")) {
                        PictureDataInfo pictureDataInfo  =  new PictureDataInfo();
                        pictureDataInfo.parseJSONObject(subobj.getJSONObject("metaDataPictureInfo"));
                        // When picture info is present, the list has oriPicturePath first and
                        // comPicturePath second.
                        FileInfo oriFileInfo =  new FileInfo();
                        oriFileInfo.setFile(pictureDataInfo.oriPicturePath);
                         flist.add(oriFileInfo);
                        FileInfo comFileInfo = new FileInfo();
                        comFileInfo.setFile(pictureDataInfo.comPicturePath);
                        flist.add(comFileInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flist;
    }

    public static Boolean  replaceFilePath(String cachpath,DbDataInfo dbDataInfo){
        try{
            JSONObject  mainData = new JSONObject(dbDataInfo.extMetaData);
            if (mainData.has("subMetaData")) {
                JSONObject objData  = mainData.getJSONObject("subMetaData");
                if(objData.has("metaDataPictureInfo")){
                    PictureDataInfo pictureDataInfo =new PictureDataInfo();
                    pictureDataInfo.parseJSONObject(objData.getJSONObject("metaDataPictureInfo"));
                    FileInfo oriFileInfo =new FileInfo();
                    // setFile loads the stored path; then only filepath is replaced by cachpath
                    // before the combined path is read back.
                    oriFileInfo.setFile(pictureDataInfo.oriPicturePath);
                    oriFileInfo.filepath = cachpath;
                    pictureDataInfo.oriPicturePath = oriFileInfo.getPathFilename();
                    FileInfo comFileInfo = new FileInfo();
                    comFileInfo.setFile(pictureDataInfo.comPicturePath);
                    comFileInfo.filepath = cachpath;
                    pictureDataInfo.comPicturePath = comFileInfo.getPathFilename();
                    objData.put("metaDataPictureInfo", pictureDataInfo.buildJSONObject());
                }
                // Reached whenever subMetaData exists, even without picture info.
                dbDataInfo.extMetaData = mainData.toString();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // True is returned in every case, including after a JSONException.
        return  true;
    }

    /**
     * 过滤照片文件信息
     * @param cachpath
     * @param pictureDataInfo
     * @return
     */
    public static ArrayList<FileInfo>  GetClearFileList(String cachpath,PictureDataInfo pictureDataInfo){
        ArrayList<FileInfo> contentImages  = new ArrayList<>();
        // A path containing cachpath is left out. For cachpath "/cache", "/cache/c.jpg" is dropped
        // and "/sd/o.jpg" is kept. The list holds comPicturePath before oriPicturePath, each only
        // if it lies outside the cache.
        if(pictureDataInfo.comPicturePath.indexOf(cachpath) < 0){
            FileInfo fInfo = new FileInfo(pictureDataInfo.comPicturePath);
            contentImages.add(fInfo);
        }
        if(pictureDataInfo.oriPicturePath.indexOf(cachpath) < 0){
            FileInfo fInfo = new FileInfo(pictureDataInfo.oriPicturePath);
            contentImages.add(fInfo);
        }
        return contentImages;
    }


    public static Boolean ProcessPicInfo(String destpath,DbDataInfo dbData) {

        // Other categories return false; category "1003" returns true even without picture info,
        // leaving extMetaData as it was.
        if (!dbData.dataCategory.equals("1003")) {
            return false;
        }

        JSONObject mainData = dbData.parseExtMetaData();
        if (mainData == null) {
            return false;
        }
        try {
                if (mainData.has("subMetaData")) {
                JSONObject noteobj = mainData.getJSONObject("subMetaData");
                if (noteobj.has("metaDataPictureInfo")) {
                    JSONObject picInfo = noteobj.getJSONObject("metaDataPictureInfo");
                    PictureDataInfo pictureDataInfo = new PictureDataInfo();
                    pictureDataInfo.parseJSONObject(picInfo);
                    FileInfo oriFileInfo = new FileInfo();
                    oriFileInfo.setFile(pictureDataInfo.oriPicturePath);
                    // The result of ProcessFile is not checked: when no copy happens, fileInfo
                    // keeps its original path, and that path is written back unchanged.
                    ProcessFile(destpath,oriFileInfo);
                    pictureDataInfo.oriPicturePath = oriFileInfo.getPathFilename();
                    FileInfo comFileInfo = new FileInfo();
                    comFileInfo.setFile(pictureDataInfo.comPicturePath);
                    ProcessFile(destpath,comFileInfo);
                    pictureDataInfo.comPicturePath = comFileInfo.getPathFilename();
                    mainData.getJSONObject("subMetaData").put("metaDataPictureInfo", pictureDataInfo.buildJSONObject());
                    // Only the picture entry is rebuilt; the rest of extMetaData is re-serialised
                    // as parsed.
                    dbData.extMetaData = mainData.toString();
                }
            }
        } catch (JSONException e) {
            return  false;
        }
        return true;
    }
}
