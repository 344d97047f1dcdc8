/*
 * Static helpers that parse a stored note record (DbDataInfo) into a NoteDataInfo, read or rewrite
 * its attached file list and HTML content, pick preview images, and write changes back. Most
 * methods build a fresh NoteDataInfo, call init with the record, work on that copy, then call
 * initDbDataInfo. Without that last call, an edit stays in the temporary object. Image picking
 * decodes only the bounds via BitmapFactory. A picture counts as usable when either side exceeds
 * 151 pixels. mapDataToDb checks the template first, then fills a default notebook id, then makes
 * sure that notebook exists, because the last step compares the id the middle step may have set.
 */
package com.weldario.mark.model.worker;

import android.graphics.BitmapFactory;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.mail.MailParse;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ScreenUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.manager.LocationManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.TemplateManager;

import java.io.File;
import java.util.ArrayList;

public class NoteWorker  extends BaseWorker {
    /**
     * Returns new FileInfo objects built from those attachments whose full path contains the app
     * path but neither the resource path nor cachepath. The note's own list is not modified.
     */
    public static ArrayList<FileInfo> GetClearFileList(String cachepath, NoteDataInfo noteDataInfo){
        ArrayList<FileInfo> fileList=new ArrayList<>();
        for(FileInfo fileInfo: noteDataInfo.filelist){

            // All three are substring tests, not prefix tests. The app and resource tests look at
            // path plus name, while the cache test looks only at the directory part in filepath.
            if(fileInfo.getPathFilename().contains(GlobalFileAccessor.getInstance().appPath)&&
                    !fileInfo.getPathFilename().contains(GlobalFileAccessor.getInstance().resourcePath)&&
                    !fileInfo.filepath.contains(cachepath)) {
                FileInfo fInfo = new FileInfo(fileInfo);
                fileList.add(fInfo);
            }
        }
        return fileList;
    }
    //获取文件列表
    public static ArrayList<FileInfo> GetFileList(DbDataInfo dbDataInfo){
        ArrayList<FileInfo> filelist=new ArrayList<>();
        NoteDataInfo noteDataInfo=new NoteDataInfo();
        noteDataInfo.init(dbDataInfo);
        if(noteDataInfo.filelist!=null&&!noteDataInfo.filelist.isEmpty())
            filelist=noteDataInfo.filelist;
        return filelist;
    }
    //替换文件路径
    public static void replaceFilePath(String cachepath,DbDataInfo dbDataInfo){
        NoteDataInfo noteDataInfo=new NoteDataInfo();
        noteDataInfo.init(dbDataInfo);
        for(FileInfo fileInfo: noteDataInfo.filelist) {
            // Each pass starts from noteDataInfo.dataContent, which holds the result of the
            // previous attachment's pass, so rewrites accumulate across the loop.
            String dataContent = noteDataInfo.dataContent.replace("file://" + fileInfo.getPathFilename(), "cid:" + fileInfo.filename);
            dataContent = dataContent.replace("\"/" + fileInfo.filename + "\"", "\"cid:" + fileInfo.filename + "\"");
            dataContent = dataContent.replace("\"" + fileInfo.filename + "\"", "\"cid:" + fileInfo.filename + "\"");
            fileInfo.filepath = cachepath;
            // The MailParse filter is given the name and the new path under cachepath, and its
            // result becomes the note content for the next iteration.
            noteDataInfo.dataContent = MailParse.filterMailToHtmlFileName(dataContent, fileInfo.filename, fileInfo.getPathFilename());
        }
        // Copies the rewritten content and the changed paths into the record; skipping this would
        // lose every change made above.
        noteDataInfo.initDbDataInfo(dbDataInfo);
    }

    /**
     * Returns directory + separator + name of the first png, jpg, jpeg, gif or webp attachment
     * with width or height above 151 pixels. Returns null when none qualifies or when dataInfo is
     * null or not a NoteDataInfo. A 100x200 image qualifies; a 150x150 one is skipped.
     */
    public static String getFirstPicPath(BaseDataInfo dataInfo) {
        String filePath = null;
        if (dataInfo == null)
            return null;
        else
        {
            if (dataInfo instanceof NoteDataInfo) {
                if(((NoteDataInfo) dataInfo).filelist.size()!=0) {
                    for (FileInfo fileInfo : ((NoteDataInfo) dataInfo).filelist) {
                        if (fileInfo.filetype.equalsIgnoreCase("png") || fileInfo.filetype.equalsIgnoreCase("jpg") || fileInfo.filetype.equalsIgnoreCase("jpeg")
                                || fileInfo.filetype.equalsIgnoreCase("gif") || fileInfo.filetype.equalsIgnoreCase("webp")) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;//设置只读取bitmap的width height来获取尺寸
                            // Only the bounds are read, so no pixel memory is allocated. A missing
                            // or undecodable file leaves outWidth and outHeight at values that
                            // fail the size test.
                            BitmapFactory.decodeFile(fileInfo.filepath + File.separator + fileInfo.filename, options);
                            if (options.outWidth > 151 || options.outHeight > 151) {
                                filePath = fileInfo.filepath + File.separator + fileInfo.filename;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return filePath;
    }

    /**
     * Computes a display height from half the screen width minus value3 dp. A null url, or a
     * portrait image (width less than height), uses factor value2; any other image uses value1.
     * Example: a 1080-pixel screen, value3 converting to 30 px, and value2 = 1.5 give (540 - 30) x
     * 1.5 = 765.
     */
    public static float getFirstPicHeight(String url,float value1,float value2,int value3) {
        float heightX=0;
        if(url==null){
            float w = ScreenUtils.getScreenWidth(CommUtils.getContext())/2 - ScreenUtils.dip2px(CommUtils.getContext(), value3);
            heightX=w * value2;
        }
        else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;//设置只读取bitmap的width height来获取尺寸
            BitmapFactory.decodeFile(url, options);
            float w = ScreenUtils.getScreenWidth(CommUtils.getContext())/2 - ScreenUtils.dip2px(CommUtils.getContext(), value3);
            // A file that fails to decode reports equal bounds, so it takes the value1 branch.
            if (options.outWidth < options.outHeight) {
                heightX = w * value2;
            } else
                heightX = w * value1;
        }
        return heightX;
    }

    /**
     * Collects, in list order, up to three paths of png, jpg, jpeg or webp attachments with a side
     * above 151 pixels. Unlike getFirstPicPath, gif is not included. Returns null for null input
     * and an empty list for data that is not a note.
     */
    public static ArrayList  getItemImageUrls(BaseDataInfo dataInfo) {
        ArrayList<String> filePaths = null;
        if (dataInfo == null)
            filePaths = null;
        else
        {
            filePaths=new ArrayList<String>();
            if (dataInfo instanceof NoteDataInfo) {
                if(((NoteDataInfo) dataInfo).filelist.size()!=0) {
                    for (FileInfo fileInfo : ((NoteDataInfo) dataInfo).filelist) {
                        if (fileInfo.filetype.equalsIgnoreCase("png") || fileInfo.filetype.equalsIgnoreCase("jpg") || fileInfo.filetype.equalsIgnoreCase("jpeg")
                                || fileInfo.filetype.equalsIgnoreCase("webp")) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;//设置只读取bitmap的width height来获取尺寸
                            String filePath = fileInfo.filepath + File.separator + fileInfo.filename;
                            BitmapFactory.decodeFile(filePath, options);
                            if (options.outWidth > 151 || options.outHeight > 151) {
                                filePaths.add(filePath);
                                // Stops at the third match, so later attachments are never
                                // decoded.
                                if(filePaths.size()==3)break;
                            }
                        }
                    }
                }
            }
        }
        return filePaths;
    }
    //获取图片地址
    public static String getDataInfoPicPath(BaseDataInfo dataInfo,int position) {
        String filePath = null;
        if (dataInfo == null)
            return null;
        else
        {
            if (dataInfo instanceof NoteDataInfo) {
                if(((NoteDataInfo) dataInfo).filelist.size()!=0) {
                    int i=0;
                    for (FileInfo fileInfo : ((NoteDataInfo) dataInfo).filelist) {
                        if (fileInfo.filetype.equalsIgnoreCase("png") || fileInfo.filetype.equalsIgnoreCase("jpg") || fileInfo.filetype.equalsIgnoreCase("jpeg")
                                || fileInfo.filetype.equalsIgnoreCase("webp")) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;//设置只读取bitmap的width height来获取尺寸
                            BitmapFactory.decodeFile(fileInfo.filepath + File.separator + fileInfo.filename, options);
                            if (options.outWidth > 151 || options.outHeight > 151) {
                                // The counter grows only for images that pass the size test, so
                                // small images do not shift the positions.
                                i++;
                                if(i==position) {
                                    filePath = fileInfo.filepath + File.separator + fileInfo.filename;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return filePath;
    }

    /**
     * Only categories 1001 and 1009 are processed; any other record is left unchanged.
     */
    public static void mapDataToDb(DbDataInfo dbDataInfo) {
        //note
        if (dbDataInfo.dataCategory.equals("1001") || dbDataInfo.dataCategory.equals("1009"))
        {
            // The parsed note is used only by checkTemplate. archiveNoteData and checkNoteBook
            // work on the record itself: the first may fill notebookId, and the second compares it
            // with the default id.
            NoteDataInfo noteDataInfo = new NoteDataInfo();
            noteDataInfo.init(dbDataInfo);

            // resolve templ
            checkTemplate(noteDataInfo);

            //归档处理
            archiveNoteData(dbDataInfo);

            // resolve notebook
            checkNoteBook(dbDataInfo);

        }
    }

    /**
     * Handles category 1001 only and returns false for anything else. Each attachment goes to
     * ProcessFile with the attachment count as level. When that returns true, the old path in the
     * content is replaced by the attachment's path after processing. A missing or unflagged
     * location is then taken from LocationManager, and everything is written back.
     */
    public static Boolean ProcessPicData(String destpath, DbDataInfo dbDataInfo) {

        if (!dbDataInfo.dataCategory.equals("1001"))
            return false;
        NoteDataInfo dataInfo = new NoteDataInfo();
        dataInfo.init(dbDataInfo);

        int level = dataInfo.filelist.size();

        for (FileInfo fileInfo : dataInfo.filelist) {
            // Captured before ProcessFile, because the content replacement needs both the old and
            // the new path.
            String oldFileName = fileInfo.getPathFilename();
            if (ProcessFile(destpath, fileInfo, level)) {
                dataInfo.dataContent = dataInfo.dataContent.replace(oldFileName, fileInfo.getPathFilename());
            }
        }

        if (dataInfo.locationInfo == null || !dataInfo.locationInfo.flag) {
            dataInfo.locationInfo = LocationManager.getInstance().getLocationInfo();
        }

        dataInfo.initDbDataInfo(dbDataInfo);
        return true;
    }

    /**
     * Returns "text" when ntype is set and differs from "note"; otherwise it returns "html". For
     * example, null, "" and "note" all give "html".
     */
    public static String getContentType(DbDataInfo dbDataInfo) {
        NoteDataInfo noteDataInfo = new NoteDataInfo();
        noteDataInfo.init(dbDataInfo);

        String contentTpe =  "html";
        if(noteDataInfo.ntype != null && !noteDataInfo.ntype.isEmpty() && (!noteDataInfo.ntype.equals("note")))
        {
            contentTpe =  "text";
        }
        return contentTpe;
    }

    /**
     * 检测并下载所需要的模版
     */
    private static void checkTemplate(NoteDataInfo noteDataInfo) {
        // An empty templateName skips all checks. When ntype is set and differs from "note", the
        // zip is looked for under THEME_ZIP_PATH/ntype; otherwise it is looked for under
        // TEMPLATE_ZIP_PATH. Only a missing zip leads to a download request.
        if (!noteDataInfo.templateName.equals("")) {
            // 是主题模版
            if(noteDataInfo.ntype != null && !noteDataInfo.ntype.isEmpty() && (!noteDataInfo.ntype.equals("note")))
            {
                File templateFile = new File(ResourceManager.THEME_ZIP_PATH + File.separator + noteDataInfo.ntype,
                        noteDataInfo.templateName + ".zip");

                if (!templateFile.exists()) {
                    // The theme template info arrives asynchronously. On success, a ThemeInfo
                    // built from it is passed to broadcastDownloadTheme; failure is ignored.
                    TemplateManager.getThemeTemplateInfo(noteDataInfo.ntype, noteDataInfo.templateName, new ICallBack() {

                        @Override
                        public void onSuccess(Object... arg) {
                            TemplateInfo templateInfo = (TemplateInfo) arg[1];
                            ThemeInfo themeInfo = new ThemeInfo();
                            themeInfo.initFromTemplateInfo(templateInfo);
                            TemplateWorker.broadcastDownloadTheme(CommUtils.getContext(), themeInfo);
                        }

                        @Override
                        public void onFailed(Object... arg) {

                        }
                    });
                }
            } else {
                // 普通模版
                File templateFile = new File(ResourceManager.TEMPLATE_ZIP_PATH, noteDataInfo.templateName + ".zip");
                if (!templateFile.exists()) {
                    // Plain templates are looked up by name synchronously, and a null result
                    // starts no download.
                    TemplateInfo templateInfo = TemplateManager.getTemplateUrlByName(noteDataInfo.templateName);

                    if (templateInfo != null) {
                        TemplateWorker.broadcastDownloadTemplate(CommUtils.getContext(),
                                templateInfo);
                    }
                }
            }
        }
    }

    /**
     * For category 1001 only, a null or empty notebookId is set to the default id
     * "1010_1470585600000". Records of other categories keep whatever id they have.
     */
    public static void archiveNoteData(DbDataInfo dbDataInfo)
    {
        //归档步骤1：指定默认文件夹id
        if(dbDataInfo.dataCategory.equals("1001"))
        {
            if(dbDataInfo.notebookId == null || dbDataInfo.notebookId.equals(""))
            {
                dbDataInfo.notebookId = "1010_1470585600000";
            }
        }

    }

    /**
     * Acts only when the record uses the default notebook id. It asks NotebookManager for that
     * notebook and, when none is found or its bookId is empty, creates it with
     * initDefaultNotebook.
     */
    public static void checkNoteBook(DbDataInfo dbDataInfo)
    {
        if(dbDataInfo.notebookId.equals("1010_1470585600000"))
        {
            NotebookManager manager = new NotebookManager();
            NoteBookInfo info = manager.getNoteBookInfo("1010_1470585600000");

            if(info == null || info.bookId.equals(""))
            {
                manager.initDefaultNotebook("1010_1470585600000", 0, "");
            }
        }
    }
}
