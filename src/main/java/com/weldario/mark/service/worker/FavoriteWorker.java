/*
 * Handles records of category "1006". It lists their attachments, rewrites their content to point
 * at a cache directory, and on storage makes sure they sit in a notebook that exists. Each public
 * method rebuilds a FavoriteInfo from the DbDataInfo, and replaceFilePath hands its edits back.
 * mapDataToDb must run archiveData before checkNoteBook, so that the default notebook id is in
 * place when it is checked.
 */
package com.weldario.mark.service.worker;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.mail.MailParse;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.FavoriteInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.manager.DBManager;
import com.weldario.mark.service.manager.NotebookManager;

import java.io.File;
import java.util.ArrayList;

public class FavoriteWorker extends  BaseWorker {

    /**
     * Returns a new list that holds the same FileInfo objects as the parsed filelist.
     */
    public static ArrayList<FileInfo> GetFileList(DbDataInfo dbdata) {
        ArrayList<FileInfo> flist = new ArrayList<FileInfo>();
        FavoriteInfo favoriteInfo = new FavoriteInfo();
        favoriteInfo.init(dbdata);
        for(FileInfo fileInfo :favoriteInfo.filelist ){
            flist.add(fileInfo);
        }
        return flist;
    }

    public static void replaceFilePath(String cachpath,DbDataInfo dbDataInfo){
        FavoriteInfo favoriteInfo = new FavoriteInfo();
        favoriteInfo.init(dbDataInfo);
        for(FileInfo fileInfo :favoriteInfo.filelist){
            // The old location is read here before filepath changes, and the filter call below
            // sees the new location, so these steps must stay in this order.
            String result = favoriteInfo.dataContent.replace(fileInfo.getPathFilename(), cachpath+ File.separator+fileInfo.filename);
            fileInfo.filepath = cachpath;
            favoriteInfo.dataContent = MailParse.filterMailToHtmlFileName(result,fileInfo.filename,fileInfo.getPathFilename());
        }
        // Edits so far live only in the local favoriteInfo; this passes them back into dbDataInfo.
        favoriteInfo.initDbDataInfo(dbDataInfo);
    }

    public static Boolean  mapDataToDb(DBManager dbManager, UserInfo userInfo, DbDataInfo dbDataInfo){

        if(!dbDataInfo.dataCategory.equals("1006")){
            return false;
        }
        archiveData(dbDataInfo);
        checkNoteBook(dbManager, dbDataInfo);
        return true;
    }


    private static void  archiveData(DbDataInfo dbDataInfo){
        if(dbDataInfo.dataCategory.equals("1006")) {//收藏数据
            if (dbDataInfo.notebookId == null || dbDataInfo.notebookId.equals("")) {
                dbDataInfo.notebookId = "1010_1470585600008";
            }
        }
    }

    /**
     * 增加默认笔记本，确保数据的笔记本都是存在的
     * @param dbDataInfo
     */
    private static void checkNoteBook(DBManager dbManager, DbDataInfo dbDataInfo) {
        // notebookId is non-null here because archiveData has just filled it for this category; a
        // notebook that is missing or has an empty bookId is created.
        if(dbDataInfo.notebookId.equals("1010_1470585600008")){
            NotebookManager notebookManager = new NotebookManager(dbManager);
            NoteBookInfo noteBookInfo = notebookManager.getNoteBookInfo("1010_1470585600008");
            if(noteBookInfo == null || noteBookInfo.bookId.equals("")){
                notebookManager.initDefaultNotebook("1010_1470585600008", 0, "favorite");
            }
        }
    }


}
