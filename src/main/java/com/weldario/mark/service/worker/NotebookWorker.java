/*
 * Handles notebook records of category "1010", whose cover image is the only attachment.
 * replaceFilePath moves that cover to the cache directory inside the record. mapDataToDb updates
 * the user's notebook table and copies a JPG or PNG cover into NOTEBOOK_COVER_PATH.
 */
package com.weldario.mark.service.worker;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.manager.DBManager;
import com.weldario.mark.service.manager.ResourceManager;

import java.io.File;
import java.util.ArrayList;

public class NotebookWorker {

    public static ArrayList<FileInfo> GetFileList(DbDataInfo dbdata) {
        ArrayList<FileInfo> flist = new ArrayList<FileInfo>();
        NoteBookInfo noteBookInfo = new NoteBookInfo();
        noteBookInfo.init(dbdata);
        // A cover with an empty filename gives an empty list.
        if(!noteBookInfo.coverInfo.fileInfo.filename.equals("")){
            flist.add(noteBookInfo.coverInfo.fileInfo);
        }
        return flist;
    }



    public static void mapDataToDb(DBManager dbManager, UserInfo userInfo, DbDataInfo dbDataInfo){
        if(dbDataInfo.dataCategory.equals("1010")){
            NoteBookInfo notebookinfo = new NoteBookInfo();
            notebookinfo.init(dbDataInfo);
            // userInfo must be non-null here, because its userid selects the DAO.
            dbManager.getNoteBookDAO(userInfo.userid).updateData(notebookinfo);
            extractCover(dbDataInfo);
        }
    }


    public static void replaceFilePath(String cachpath,DbDataInfo dbDataInfo){
        NoteBookInfo noteBookInfo = new NoteBookInfo();
        noteBookInfo.init(dbDataInfo);
        noteBookInfo.coverInfo.fileInfo.filepath = cachpath;
        noteBookInfo.initDbDataInfo(dbDataInfo);
    }

    /**
     * 提取笔记本封面
     */
    private static void  extractCover(DbDataInfo dbDataInfo){
        ArrayList<FileInfo> cfileList = NotebookWorker.GetFileList(dbDataInfo);
        if(cfileList.isEmpty()){
            return ;
        }
        for(FileInfo fileInfo:cfileList){
            // Stripping a trailing ".jpg" or ".png" changes the name only for those endings, so
            // "cover.png" is copied while "cover.gif" or "cover.PNG" is skipped.
            String tmpName = fileInfo.filename.replaceAll("\\.(jpg|png)$", "");
            if(!tmpName.equals(fileInfo.filename)){
                File targetFile = new File(ResourceManager.NOTEBOOK_COVER_PATH, new File(fileInfo.filename).getName());
                // An existing cover is never overwritten, and copy errors are ignored so that the
                // remaining files are still tried.
                if(fileInfo.isExist() && !targetFile.exists()){
                    try{
                        FileUtils.copyFile(fileInfo.getFile(), targetFile);
                    }catch (Exception e){

                    }
                }
            }
        }
    }


}
