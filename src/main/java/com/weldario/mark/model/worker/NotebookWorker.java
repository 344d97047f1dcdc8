/*
 * Handles the cover image of notebook records (category 1010). Every method parses the record into
 * a NoteBookInfo and works on coverInfo.fileInfo: processing it, listing it, changing its
 * directory, or copying it into the shared cover folder.
 */
package com.weldario.mark.model.worker;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.ResourceManager;

import java.io.File;
import java.util.ArrayList;

public class NotebookWorker extends BaseWorker {

    /**
     * Returns false for other categories, and true otherwise, even when there is no cover. The
     * cover goes to ProcessFile as a new FileInfo with level 0, and nothing is written back to the
     * record here.
     */
    public static Boolean ProcessPicData(String destpath, DbDataInfo dbDataInfo) {

        if (!dbDataInfo.dataCategory.equals("1010"))
            return false;

        NoteBookInfo noteBookInfo = new NoteBookInfo();
        noteBookInfo.init(dbDataInfo);

        if (noteBookInfo.coverInfo.fileInfo==null||noteBookInfo.coverInfo.fileInfo.filename.isEmpty())
            return true;

        FileInfo oriFileInfo = new FileInfo(noteBookInfo.coverInfo.fileInfo);
        ProcessFile(destpath, oriFileInfo, 0);
        return true;
    }

    public static ArrayList<FileInfo> GetFileList(DbDataInfo dbDataInfo) {
        ArrayList<FileInfo> fileList = new ArrayList<>();

        NoteBookInfo noteBookInfo = new NoteBookInfo();
        noteBookInfo.init(dbDataInfo);

        // Yields the single cover entry, or an empty list when the cover's file name is empty.
        if (!noteBookInfo.coverInfo.fileInfo.filename.equals("")) {
            fileList.add(noteBookInfo.coverInfo.fileInfo);
        }
        return fileList;

    }

    public static void replaceFilePath(String cachpath, DbDataInfo dbDataInfo) {

        NoteBookInfo noteBookInfo = new NoteBookInfo();
        noteBookInfo.init(dbDataInfo);

        // Only the directory changes; the name is kept, so the stored cover then refers to that
        // name inside cachpath.
        noteBookInfo.coverInfo.fileInfo.filepath = cachpath;
        noteBookInfo.initDbDataInfo(dbDataInfo);
    }

    /**
     * Copies each cover into NOTEBOOK_COVER_PATH under its own name when the source exists and no
     * file of that name is there yet. An existing target is never overwritten, and copy errors are
     * ignored.
     */
    public static void extractCover(DbDataInfo dbDataInfo) {

        ArrayList<FileInfo> notebookFileList = GetFileList(dbDataInfo);
        if (!notebookFileList.isEmpty()) {
            for (FileInfo fileInfo : notebookFileList) {
                File targetFile = new File(ResourceManager.NOTEBOOK_COVER_PATH, fileInfo.filename);
                if (fileInfo.isExist() && !targetFile.exists()) {

                    try {
                        FileUtils.copyFile(fileInfo.getFile(), targetFile);
                    } catch (Exception e) {

                    }

                }

            }
        }

    }
}
