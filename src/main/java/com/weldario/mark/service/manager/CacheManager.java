/*
 * Moves note data between the database model and cache or export folders on disk.
 * extractMailToCache turns a received mail into a DbDataInfo: it saves attachments under a folder
 * named by the subject, parses the "<subject>.json" attachment, fetches OSS images with
 * processOssImg, and rewrites file paths to the cache folder. extractDataInfoToCache sends a
 * record to a worker chosen by its category. isOldData and doOldDataProcess detect and convert
 * note HTML without paragraph tags. Every path built from outside names goes through isInsideDir
 * before anything is written.
 */
package com.weldario.mark.service.manager;

import android.net.Uri;

import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.weldario.mark.common.file.FileAccessor;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.mail.ReceiveMailInfo;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.ExportInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.OSSManager;
import com.weldario.mark.service.worker.FeedBackWorker;
import com.weldario.mark.service.worker.NoteWorker;
import com.weldario.mark.service.worker.PhotoWorker;
import com.weldario.mark.service.worker.ProfileWorker;
import com.weldario.mark.service.worker.RemindWorker;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.mail.Part;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CacheManager {

    /**
     * Each record gets its own folder named by dataId under dataCacheDir. Any category other than
     * the four listed goes to NoteWorker, so an unknown code is still processed as a note.
     */
    public static void extractDataInfoToCache(DbDataInfo dbDataInfo) {
        if (dbDataInfo != null) {
            //数据引用的资源文件都保存在这个目录
            File attachFilePath = new File(GlobalFileAccessor.getInstance().dataCacheDir.getAbsolutePath(), dbDataInfo.dataId);
            if (!attachFilePath.exists()) {
                attachFilePath.mkdirs();
            }

            switch (dbDataInfo.dataCategory) {
                case "1003":
                    //照片
                    PhotoWorker.ProcessPicInfo(attachFilePath.getAbsolutePath(), dbDataInfo);
                    break;
                case "1004":
                    //反馈
                    FeedBackWorker.ProcessNoteInfo(attachFilePath.getAbsolutePath(), dbDataInfo);
                    break;
                case "1000":
                    //个人资料
                    ProfileWorker.ProcessPicInfo(attachFilePath.getAbsolutePath(), dbDataInfo);
                    break;
                case "1002":
                    RemindWorker.ProcessRemindInfo(attachFilePath.getAbsolutePath(), dbDataInfo);
                    break;
                default:
                    NoteWorker.ProcessNoteInfo(attachFilePath.getAbsolutePath(), dbDataInfo);
                    break;
            }
        }
    }

    /**
     * Returns null for a null mail, an empty subject, no attachments, a subject that would leave
     * cachepath, any exception while saving or reading, or JSON that fails to parse. When no
     * attachment is named "<subject>.json", the record keeps only sender, receivers and content.
     */
    public static DbDataInfo extractMailToCache(String cachepath, ReceiveMailInfo rmailInfo) {
        if (rmailInfo == null) {
            return null;
        }

        if (rmailInfo.subject == null || rmailInfo.subject.equals("")) {
            return null;
        }

        if (rmailInfo.attachFileNames == null
                || rmailInfo.attachFileNames.size() == 0) {
            CommLog.d( "extracMailToCache: mailInfo.attachFileNames size 0  mail is bad!!! pull delete");
            return null;
        }

        //处理数据
        //Subject不为空时，
        //将附件保存到Cache文件夹
        // 1.创建文件夹
        File attachFilePath = new File(cachepath, rmailInfo.subject);
        // Stops a subject such as "../x" from creating a folder outside cachepath.
        if (!isInsideDir(new File(cachepath), attachFilePath)) {
            CommLog.d("extracMailToCache: invalid mail subject");
            return null;
        }
        if (!attachFilePath.exists()) {
            attachFilePath.mkdirs();
        }

        ///2.将附件保存到文件中
        DbDataInfo dbdataInfo = new DbDataInfo();
        ArrayList<String> fromList = new ArrayList<String>();
        fromList.add(rmailInfo.from);
        // Stores the single sender as a one-element JSON array, so dataFrom has the same array
        // shape as dataTo.
        dbdataInfo.dataFrom = new Gson().toJson(fromList);
        dbdataInfo.dataTo = new Gson().toJson(rmailInfo.receivers);
        dbdataInfo.textContent = rmailInfo.content;

        File jsonfile = null;
        try {
            for (String fileName : rmailInfo.attachFileNames) {
                File attachfile = new File(attachFilePath, fileName);
                // An attachment name that escapes the folder is skipped, and the remaining
                // attachments are still saved.
                if (!isInsideDir(attachFilePath, attachfile)) {
                    CommLog.d("extracMailToCache: invalid attachment name");
                    continue;
                }
                Part attachPart = rmailInfo.attachFilePart.get(fileName);
                FileUtils.saveStreamToFile(attachPart.getInputStream(), attachfile);

                // For a subject "abc", only the attachment named "abc.json" is used as the
                // record's data file.
                if (fileName.equals(rmailInfo.subject + ".json")) {
                    jsonfile = attachfile;
                }
            }

            if (jsonfile != null) {
                String jsonContent = FileUtils.getFileContent(jsonfile.getAbsolutePath());
                boolean parseRes = dbdataInfo.parseJSON(jsonContent);
                if (!parseRes) {
                    //解析不成功，不保存
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommLog.d("extracMailToCache ex:"+e.toString());
            return null;
        }

        // OSS images are fetched before paths are rewritten, so they land in the same folder that
        // replaceFilePath points the record at.
        processOssImg(dbdataInfo,attachFilePath.getAbsolutePath());

        dbdataInfo.replaceFilePath(attachFilePath.getAbsolutePath());

        return dbdataInfo;
    }

    /**
     * Only OSS-backed files are handled. Each file's object key is the path part of filepath with
     * filename appended. A local copy whose MD5 matches the server ETag, compared
     * case-insensitively, is not downloaded again. Otherwise an asynchronous download is started,
     * so the file may not exist yet when this returns. An exception on one file moves on to the
     * next.
     */
    public static void processOssImg(DbDataInfo dbDataInfo, String cachePath) {
        if (dbDataInfo != null) {
            ArrayList<FileInfo> filelist = dbDataInfo.getFileList();
            if (!filelist.isEmpty()) {
                for (FileInfo fileInfo : filelist) {
                    if (fileInfo.isOssFile()) {
                        try {
                            //本地保存地址
                            File localSavePath = new File(cachePath, fileInfo.filename);
                            if (!isInsideDir(new File(cachePath), localSavePath)) {
                                continue;
                            }

                            Uri baseUri = Uri.parse(fileInfo.filepath);
                            Uri uri = Uri.withAppendedPath(baseUri, fileInfo.filename);
                            String objectKey = uri.getPath();

                            //本地文件与服务器ETag一致时不再下载
                            boolean needDownload = true;
                            if (localSavePath.exists()) {
                                String eTag = BinaryUtil.calculateMd5Str(localSavePath.getAbsolutePath());
                                ObjectMetadata objectMetadata = OSSManager.getInstance().getObjectHeadInfo(fileInfo.getOssBucket(), objectKey);
                                if (objectMetadata != null && objectMetadata.getETag().equalsIgnoreCase(eTag)) {
                                    needDownload = false;
                                }
                            }
                            if (needDownload) {
                                OSSManager.getInstance().asyncGetImage(fileInfo.getOssBucket(), objectKey, localSavePath.getAbsolutePath());
                            }

                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Only category "1001" can count as old. It is old when the parsed HTML has no p element, so
     * empty content also returns true.
     */
    public static Boolean isOldData(DbDataInfo dbDataInfo) {
        if (!dbDataInfo.dataCategory.equals("1001")) {
            return false;
        }

        //旧版笔记导入，方法为：检测内容是否包含 <p></p> 标签，如果有，就是新的，如果没有 就是旧的
        String content = dbDataInfo.textContent;
        Document doc = Jsoup.parse(content);

        Elements attachs = doc.select("p");
        if (attachs.isEmpty()) {
            //旧数据，需处理为新的
            return true;
        }

        return false;
    }

    /**
     * Each piece between "<br>" in the body HTML is wrapped in its own p element, and the same
     * pass is then repeated for "<br/>". For a body of "a<br>b", the first pass gives two
     * paragraphs, "a" and "b". When no "<br/>" is left, split returns the whole body as one piece,
     * which is wrapped once more. The whole document string replaces textContent.
     */
    public static Boolean doOldDataProcess(DbDataInfo dbDataInfo)
    {
        if (!dbDataInfo.dataCategory.equals("1001")) {
            return false;
        }

        //旧版笔记导入，方法为：检测内容是否包含 <p></p> 标签，如果有，就是新的，如果没有 就是旧的
        String content = dbDataInfo.textContent;
        Document doc = Jsoup.parse(content);
        Element body = doc.body();

        String[] part_array;
        String trans_str = "";

        part_array=body.html().split("<br>");


        for (String par_str : part_array) {
            trans_str += "<p>\n" + par_str + "</p>\n";
        }

        body.html(trans_str);

        part_array = body.html().split("<br/>");

        trans_str = "";
        for (String par_str : part_array) {
            trans_str += "<p>\n" + par_str + "</p>\n";
        }

        body.html(trans_str);

        dbDataInfo.textContent = doc.toString();

        return true;
    }

    /**
     * Copies each referenced file into a per-dataId folder under the user's export path and points
     * the record's paths there. exportPath holds only the dataId, not a full path. Returns null
     * for a null record or an empty dataId.
     */
    public static ExportInfo recoverDbDataInfoToExport(UserInfo userInfo, DbDataInfo dbDataInfo) {
        if (dbDataInfo == null || dbDataInfo.dataId.equals("")) {
            return null;
        }

        //数据引用的资源文件都保存在这个目录
        String export_path = FileAccessor.getInstance(userInfo.userid).noteExportPath.getAbsolutePath();

        File attachFilePath = new File(export_path, dbDataInfo.dataId);
        if (!attachFilePath.exists()) {
            attachFilePath.mkdirs();
        }

        ExportInfo exportInfo = new ExportInfo();
        exportInfo.exportPath = dbDataInfo.dataId;
        exportInfo.dataId = dbDataInfo.dataId;

        ArrayList<FileInfo> fileList = dbDataInfo.getFileList();
        if (fileList != null && !fileList.isEmpty()) {
            for (FileInfo fileInfo : fileList) {
                File attachfile = new File(attachFilePath, fileInfo.filename);
                if (!isInsideDir(attachFilePath, attachfile)) {
                    continue;
                }

                File sourceFile = new File(fileInfo.getPathFilename());
                // Sources that no longer exist are skipped without error, so an export can have
                // fewer files than the list.
                if (sourceFile.exists()) {
                    FileUtils.fileChannelCopy(sourceFile, attachfile);
                }
            }
            dbDataInfo.replaceFilePath(attachFilePath.getAbsolutePath());
        }
        // Read after replaceFilePath, so the exported text reflects whatever that call changed.
        exportInfo.textContent = dbDataInfo.textContent;

        return exportInfo;
    }

    /**
     * Compares canonical paths, so ".." and symlinks are resolved first. A separator is added to
     * the base before the prefix test, so "/a/bc" is not counted as inside "/a/b", and the base
     * folder itself is not inside. If either path cannot be resolved, the result is false.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
