/*
 * Handles note records of categories "1001" and "1009". GetFileList exposes their attachments.
 * ProcessNoteInfo copies the files named in the note and card story meta data into destpath,
 * rewrites textContent and extMetaData to the new paths, and recomputes the next reminder.
 * mapDataToDb starts downloads of missing template or theme archives and puts "1001" notes that
 * have no notebook into a default notebook, creating it if needed. archiveNoteData must run before
 * checkNoteBook, since the id it sets is what checkNoteBook looks for.
 */
package com.weldario.mark.service.worker;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.CardStoryInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.LocationManager;
import com.weldario.mark.service.manager.DBManager;
import com.weldario.mark.service.manager.NotebookManager;
import com.weldario.mark.service.manager.ResourceManager;
import com.weldario.mark.service.manager.TemplateManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteWorker extends  BaseWorker{


    public static ArrayList<FileInfo> GetFileList(DbDataInfo dbdata) {
        ArrayList<FileInfo> flist = new ArrayList<FileInfo>();
        NoteDataInfo noteDataInfo = new NoteDataInfo();
        noteDataInfo.init(dbdata);
        // An empty or null filelist yields a fresh empty list; otherwise the parsed list itself is
        // returned.
        if(noteDataInfo.filelist == null ||  noteDataInfo.filelist.isEmpty()){
            return flist;
        }
        return  noteDataInfo.filelist;
    }


    public static void mapDataToDb(DBManager dbManager, UserInfo userInfo, DbDataInfo dbDataInfo){

        if(!dbDataInfo.dataCategory.equals("1001") && !dbDataInfo.dataCategory.equals("1009")){
            return ;
        }

        NoteDataInfo noteInfo = new NoteDataInfo();
        // noteInfo is read only by checkTemplate; the notebook steps work on dbDataInfo.
        noteInfo.init(dbDataInfo);
        checkTemplate(noteInfo);
        archiveNoteData(dbDataInfo);
        checkNoteBook(dbManager, dbDataInfo);
    }

    public static Boolean ProcessNoteInfo(String destpath,DbDataInfo dbData) {

        if (!dbData.dataCategory.equals("1001") && !dbData.dataCategory.equals("1009")) {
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
                        // Captured before ProcessFile repoints fileInfo at its copy, so the
                        // replace swaps each old path in textContent for the new one.
                        String orgName = fileInfo.getPathFilename();
                        if(ProcessFile(destpath, fileInfo, filelevel)){
                            dbData.textContent = dbData.textContent.replace(orgName,fileInfo.getPathFilename());
                        }
                    }
                    // A zero remindTime means no reminder; otherwise RemindWorker computes
                    // nextRemindTime, and that value is copied to dbData.nextTime.
                    if (noteDataInfo.remindInfo.remindTime != 0) {
                        RemindWorker.calculateNextRemindTime(noteDataInfo.remindInfo);
                        dbData.nextTime = noteDataInfo.remindInfo.nextRemindTime;
                    }
                    // A location is fetched from LocationManager when none is stored or its flag
                    // is false.
                    if (noteDataInfo.locationInfo == null || !noteDataInfo.locationInfo.flag) {
                        noteDataInfo.locationInfo = LocationManager.getInstance().getLocationInfo();
                    }
                    mainData.getJSONObject("subMetaData").put("metaDataNewNoteInfo", noteDataInfo.buildJSONObject());
                }
                if (noteobj.has("metaDataCardStoryInfo")) {
                    JSONObject CardStoryobj = noteobj.getJSONObject("metaDataCardStoryInfo");
                    CardStoryInfo cardStoryInfo = new CardStoryInfo();
                    cardStoryInfo.parseJSONObject(CardStoryobj);

                    int filelevel = cardStoryInfo.sections.size();
                    for (CardStoryInfo.SectionInfo fileInfo : cardStoryInfo.sections) {
                        // Sections without a file are skipped before any path is captured or
                        // copied.
                        if (fileInfo.fileInfo.filename.equals("")) {
                            continue;
                        }
                        String orgName = fileInfo.fileInfo.getPathFilename();
                        if (ProcessFile(destpath, fileInfo.fileInfo, filelevel)) {
                            dbData.textContent = dbData.textContent.replace(orgName, fileInfo.fileInfo.getPathFilename());
                        }
                    }
                    // The rebuilt card story, with its new file paths, replaces the old entry
                    // under subMetaData.
                    mainData.getJSONObject("subMetaData").put("metaDataCardStoryInfo", cardStoryInfo.buildJSONObject());
                }
            }
            // Written back even when subMetaData is absent, which re-serialises the parsed object
            // unchanged.
            dbData.extMetaData = mainData.toString();
        } catch (JSONException e) {
            return  false;
        }
        return true;
    }

    /**
     * 检查模板或主题文件，不存在时发起下载
     * @param noteInfo
     */
    private static void checkTemplate(NoteDataInfo noteInfo){
        // With no template name there is nothing to fetch.
        if(noteInfo.templateName.equals("")){
            return;
        }
        // A null, empty or "note" ntype selects a plain template, looked up as templateName plus
        // ".zip" under TEMPLATE_ZIP_PATH, so "abc" gives "abc.zip". Any other ntype is treated as
        // a theme kept in a subdirectory named after that ntype.
        if(noteInfo.ntype == null || noteInfo.ntype.isEmpty() || noteInfo.ntype.equals("note")){
            File tmpFile = new File(ResourceManager.TEMPLATE_ZIP_PATH, noteInfo.templateName + ".zip");
            if(!tmpFile.exists()){
                // A download broadcast goes out only when the archive file is absent and the name
                // lookup returns a template.
                TemplateInfo templateInfo = TemplateManager.getTemplateUrlByName(noteInfo.templateName);
                if(templateInfo != null){
                    TemplateWorker.broadcastDownloadTemplate(CommUtils.getContext(), templateInfo);
                }
            }
        }else{
            File tmpFile = new File(ResourceManager.THEME_ZIP_PATH + File.separator + noteInfo.ntype, noteInfo.templateName + ".zip");
            if(!tmpFile.exists()){
                // The theme branch builds a ThemeInfo from the looked-up template before
                // broadcasting; an archive that already exists skips both steps.
                TemplateInfo templateInfo = TemplateManager.getThemeTemplateInfo(noteInfo.ntype, noteInfo.templateName);
                ThemeInfo themeInfo = new ThemeInfo();
                themeInfo.initFromTemplateInfo(templateInfo);
                TemplateWorker.broadcastDownloadTheme(CommUtils.getContext(), themeInfo);
            }
        }
    }

    /**
     * 笔记数据归档
     * @param dbDataInfo
     */
    public static void archiveNoteData(DbDataInfo dbDataInfo){
        // Only "1001" records get the default notebook id; "1009" records keep whatever notebookId
        // they carry, possibly null.
        if(dbDataInfo.dataCategory.equals("1001")) {
            if (dbDataInfo.notebookId == null || dbDataInfo.notebookId.equals("")) {
                dbDataInfo.notebookId = "1010_1470585600000";
            }
        }
    }

    /**
     * 增加默认笔记本，确保数据的笔记本都是存在的
     * @param dbDataInfo
     */
    public static void checkNoteBook(DBManager dbManager, DbDataInfo dbDataInfo) {
        // The constant is the receiver of equals, so a null notebookId, possible for "1009",
        // simply fails the test. Otherwise a notebook that is missing or has an empty bookId is
        // created through initDefaultNotebook.
        if("1010_1470585600000".equals(dbDataInfo.notebookId)){
            NotebookManager notebookManager = new NotebookManager(dbManager);
            NoteBookInfo noteBookInfo = notebookManager.getNoteBookInfo("1010_1470585600000");
            if(noteBookInfo == null || noteBookInfo.bookId.equals("")){
                notebookManager.initDefaultNotebook("1010_1470585600000", 0, "");
            }
        }
    }


}
