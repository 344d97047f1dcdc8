/*
 * Finds notebooks in the database held by the given DBManager and recreates a default one when
 * needed. initDefaultNotebook reuses a matching notebook; otherwise it builds a new one with the
 * unclassified name and a default cover. It writes that notebook to both the data table and the
 * notebook table, then asks UserManager to build its mail later so it joins the next sync.
 */
package com.weldario.mark.service.manager;

import com.weldario.mark.common.R;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.service.common.ServiceContextUtils;

import java.io.File;
import java.io.InputStream;

/**
 * 服务层的笔记本管理：在拉取数据的用户库（dbManager）里查找、补建笔记本。
 * 与应用层 NotebookManager 的做法相同，但读写的是 dbManager 所属用户的库，而不是界面当前的用户。
 */
public class NotebookManager {

    private DBManager dbManager;

    public NotebookManager(DBManager dbManager) {
        this.dbManager = dbManager;
    }

    /**
     * 与 TagManager 一样，DAO 名取当前用户的 userid（笔记本表和数据表用 dbManager 自己的用户）
     */
    private String userid() {
        return ServiceContextUtils.getPreference("userid");
    }

    /**
     * 笔记本详情，不存在时为 null
     */
    public NoteBookInfo getNoteBookInfo(String bookId) {
        return dbManager.getNoteBookDAO(userid()).findDataById(bookId);
    }

    /**
     * 初始化或重置默认笔记本（未分类、收藏）：不存在或类型不对时以默认封面新建，写入笔记本表和数据表，
     * 再交给用户实例生成邮件、加入同步
     */
    public NoteBookInfo initDefaultNotebook(String notebookId, int isMain, String ntype) {
        NoteBookInfo noteBookInfo = getNoteBookInfo(notebookId);
        // A notebook with this id but a different ntype is not kept; it is rebuilt and overwritten
        // under the same id.
        if (noteBookInfo != null && noteBookInfo.ntype.equals(ntype)) {
            return noteBookInfo;
        }

        noteBookInfo = new NoteBookInfo();
        noteBookInfo.bookname = CommUtils.getContext().getResources().getString(R.string.unclassified);
        noteBookInfo.dataId = notebookId;
        noteBookInfo.bookId = notebookId;
        noteBookInfo.ntype = ntype;
        noteBookInfo.isMain = isMain;

        // 默认封面（文件不存在时从assets复制）
        File targetFile = new File(ResourceManager.NOTEBOOK_COVER_PATH, "cover_default.png");
        try {
            File folderPath = new File(ResourceManager.NOTEBOOK_COVER_PATH);
            // The cover is copied from assets once and reused on later calls. If copying fails,
            // the error is printed and the notebook still points at the expected path.
            if (!folderPath.exists()) {
                folderPath.mkdirs();
            }
            if (!targetFile.exists()) {
                InputStream inputStream = CommUtils.getContext().getAssets().open("notebook/cover_default.png");
                FileUtils.saveStreamToFile(inputStream, targetFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileInfo fileInfo = new FileInfo();
        fileInfo.setFile(targetFile.getAbsolutePath());
        noteBookInfo.coverInfo.fileInfo = fileInfo;

        // 入库：数据表和笔记本表
        noteBookInfo.dataCategory = "1010";
        noteBookInfo.editTime = System.currentTimeMillis();
        noteBookInfo.dataContent = noteBookInfo.bookname;
        DbDataInfo dbDataInfo = new DbDataInfo();
        // initDbDataInfo fills the data row from the notebook, so both tables describe the same
        // item.
        noteBookInfo.initDbDataInfo(dbDataInfo);
        String userid = userid();
        // Both rows are written before the delayed build is requested, so the build can find them.
        dbManager.getDataDAO(userid).replaceData(dbDataInfo);
        dbManager.getNoteBookDAO(userid).updateData(noteBookInfo);

        // 生成邮件并加入同步（同应用层的 broadcastDelayBuildData）
        UserManager.getInstance().doDelayBuildData(userid, notebookId);

        return noteBookInfo;
    }
}
