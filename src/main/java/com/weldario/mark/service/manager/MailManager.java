/*
 * Moves one data item between the local database and the mail server. saveDbInfoToMail writes the
 * item as a mail file, sendMail replaces the server copy with it over SMTP,
 * receiveMailToFileByDataId fetches a mail file over IMAP, and mapMailToSQL parses that file and
 * writes the item into the user's tables through the workers. Most of the work is delegated to the
 * app-level MailManager and to MailIMAP and MailSMTP. The user given to the constructor decides
 * which tables mapMailToSQL writes and how server folders are looked up.
 */
package com.weldario.mark.service.manager;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.mail.MailConfig;
import com.weldario.mark.common.mail.MailIMAP;
import com.weldario.mark.common.mail.MailSMTP;
import com.weldario.mark.common.mail.ReceiveMailInfo;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.service.worker.FavoriteWorker;
import com.weldario.mark.service.worker.FeedBackWorker;
import com.weldario.mark.service.worker.MarkDataWorker;
import com.weldario.mark.service.worker.NoteWorker;
import com.weldario.mark.service.worker.NotebookWorker;
import com.weldario.mark.service.worker.ProfileWorker;
import com.weldario.mark.service.worker.RemindWorker;
import com.weldario.mark.service.worker.ShareWorker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.mail.Message;

/**
 * 同步的邮件部分：每条数据在服务器邮箱里是一封主题为 dataId 的邮件（正文 + dataId.json + 附件），
 * 本地对应 用户笔记目录/dataId.eml。
 * 同步时由数据生成邮件文件并用 SMTP 发出，拉取时用 IMAP 收下邮件文件并解析入库。
 */
public class MailManager {

    /**
     * May be null; mapMailToSQL then returns false and getServerFolder returns null.
     */
    private UserInfo userInfo;

    public MailManager(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * 数据对应的本地邮件路径，与应用层相同：用户笔记目录/dataId.eml
     */
    public static String getMailPath(String userid, DbDataInfo dbDataInfo) {
        return com.weldario.mark.model.manager.MailManager.getMailPath(userid, dbDataInfo);
    }

    /**
     * 解析本地邮件文件，出错时返回 null
     */
    public static ReceiveMailInfo readMailInfoFromFile(File mailFile, MailConfig mailConfig) {
        return MailIMAP.readMailInfoFromFile(mailFile, mailConfig);
    }

    /**
     * 由数据生成邮件文件（dbDataInfo.mailPath）：数据的 json 描述和本地附件作为邮件附件
     *
     * @return 是否生成成功
     */
    public boolean saveDbInfoToMail(DbDataInfo dbDataInfo, MailConfig mailConfig) {
        // Both dataId and mailPath are needed to name and place the file, so an empty one fails
        // before anything is written.
        if (dbDataInfo == null || dbDataInfo.dataId.isEmpty() || dbDataInfo.mailPath.isEmpty()) {
            return false;
        }
        try {
            // Exceptions from writing the file are logged and turned into false, so callers get
            // one failure signal.
            return com.weldario.mark.model.manager.MailManager.saveMailFile(dbDataInfo, mailConfig);
        } catch (Exception e) {
            CommLog.e("saveDbInfoToMail " + dbDataInfo.dataId + ": " + e.toString());
            return false;
        }
    }

    /**
     * 发送邮件文件。服务器收件箱里同一数据（同一主题）的旧邮件先删除，只保留最新的一封
     *
     * @return MailSMTP.MAIL_SEND_STEP_OK(1) 为成功，其余为出错的步骤
     */
    public int sendMail(String mailPath, MailConfig mailConfig) {
        File mailFile = new File(mailPath);
        if (!mailFile.exists()) {
            // A missing file is reported with the same step code as an unreadable message.
            CommLog.d("sendMail: mail file not exists " + mailPath);
            return MailSMTP.MAIL_SEND_STEP_MAILMESSAGE_ERROR;
        }

        Message message = MailSMTP.getMailMessageFromFile(mailFile, mailConfig);
        if (message == null) {
            return MailSMTP.MAIL_SEND_STEP_MAILMESSAGE_ERROR;
        }
        try {
            String subject = message.getSubject();
            if (subject != null && !subject.isEmpty()) {
                // The old copy is removed before sending so the server keeps one mail per subject;
                // a failure here is only logged, and sending still goes ahead.
                MailIMAP.deleteMail("", subject, mailConfig);
            }
        } catch (Exception e) {
            CommLog.d("sendMail: old mail not removed " + e.toString());
        }

        return MailSMTP.sendMailFromFile(mailFile, mailConfig);
    }

    /**
     * 删除服务器上数据对应的邮件：收件箱里的，以及服务器归档到的文件夹里的
     */
    public boolean deleteMailByIMAP(String dataId, MailConfig mailConfig) {
        if (dataId == null || dataId.isEmpty()) {
            return false;
        }
        if (!MailIMAP.deleteMail("", dataId, mailConfig)) {
            return false;
        }
        String folder = getServerFolder(dataId);
        // The server folder is queried only after the inbox delete succeeds. It is skipped when it
        // is the inbox under any letter case, so the same folder is not cleared twice.
        if (folder != null && !folder.isEmpty() && !"INBOX".equalsIgnoreCase(folder)) {
            return MailIMAP.deleteMail(folder, dataId, mailConfig);
        }
        return true;
    }

    /**
     * 服务器记录的数据邮件所在文件夹，查不到时为 null
     */
    private String getServerFolder(String dataId) {
        if (userInfo == null) {
            return null;
        }
        try {
            PullInfo pullInfo = NetManager.getMailFolder(userInfo, dataId);
            return pullInfo == null ? null : pullInfo.folder;
        } catch (IOException e) {
            CommLog.d("getServerFolder " + dataId + ": " + e.toString());
            return null;
        }
    }

    /**
     * 从服务器文件夹收下数据的邮件，保存为 nativePath/dataId.eml
     *
     * @return 邮件文件，服务器上没有时为 null
     */
    public File receiveMailToFileByDataId(String serverPath, String dataId, String nativePath, MailConfig mailConfig) {
        if (nativePath == null) {
            return null;
        }
        File dir = new File(nativePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The target directory is created first, and a null serverPath is passed on as an empty
        // folder name.
        return MailIMAP.receiveMailToFileByDataId(serverPath == null ? "" : serverPath, dataId, nativePath, mailConfig);
    }

    /**
     * 把收下的邮件解析入库：附件放入缓存目录，数据写入数据表，再按分类交给各 worker 处理
     *
     * @return 是否入库成功
     */
    public boolean mapMailToSQL(DBManager dbManager, File mailFile, MailConfig mailConfig) {
        if (userInfo == null || mailFile == null || !mailFile.exists()) {
            return false;
        }
        ReceiveMailInfo receiveMailInfo = readMailInfoFromFile(mailFile, mailConfig);
        if (receiveMailInfo == null) {
            return false;
        }

        DbDataInfo dbDataInfo;
        try {
            dbDataInfo = CacheManager.extractMailToCache(
                    GlobalFileAccessor.getInstance().dataCacheDir.getAbsolutePath(), receiveMailInfo);
        } finally {
            if (receiveMailInfo.fInputStream != null) {
                try {
                    receiveMailInfo.fInputStream.close();
                } catch (IOException e) {
                    CommLog.d("mapMailToSQL close: " + e.toString());
                }
            }
        }
        if (dbDataInfo == null || dbDataInfo.dataId.isEmpty()) {
            CommLog.d("mapMailToSQL: bad mail " + mailFile.getAbsolutePath());
            return false;
        }
        // Pointing mailPath at the received file links the stored row to it.
        dbDataInfo.mailPath = mailFile.getAbsolutePath();

        // 好友分享来的数据由 ShareWorker 入库
        if (ShareWorker.mapDataToDb(dbManager, userInfo, dbDataInfo)
                && dbDataInfo.dataFrom.indexOf(userInfo.email) < 0) {
            // ShareWorker runs on every mail. Processing stops here only when ShareWorker took the
            // item and its dataFrom does not contain the user's own email, so items that came from
            // the user still go through the normal path below.
            return true;
        }

        // 本地的修改比服务器上的新时保留本地的，它会随下次同步上传
        DbDataInfo localData = dbManager.getDataDAO(userInfo.userid).findDataById(dbDataInfo.dataId);
        // Only a strictly newer local editTime wins. For example, local 2000 against server 1500
        // keeps the local row and still returns true, while equal times let the server copy
        // replace it.
        if (localData != null && localData.editTime > dbDataInfo.editTime) {
            CommLog.d("mapMailToSQL: local data is newer " + dbDataInfo.dataId);
            return true;
        }

        // 归档到笔记本（笔记、收藏），入库前确定 notebookId
        NoteWorker.mapDataToDb(dbManager, userInfo, dbDataInfo);
        FavoriteWorker.mapDataToDb(dbManager, userInfo, dbDataInfo);

        dbManager.getDataDAO(userInfo.userid).replaceData(dbDataInfo);
        TagManager.addDataTag(dbManager, dbDataInfo);

        // The remaining workers run after the row and its tags are stored.
        NotebookWorker.mapDataToDb(dbManager, userInfo, dbDataInfo);
        MarkDataWorker.mapDataToDb(dbManager, userInfo, dbDataInfo);
        RemindWorker.mapDataToDb(dbManager, userInfo, dbDataInfo);
        RemindWorker.processDbDataInfo(dbManager, userInfo, dbDataInfo);
        FeedBackWorker.mapDataToDb(dbManager, userInfo, dbDataInfo);
        ProfileWorker.mapDataToDb(dbManager, userInfo, dbDataInfo);

        return true;
    }

    /**
     * 存在 OSS 上的附件不随邮件发送：正文里指向它们本地缓存的链接改为 cid:文件名，
     * 与随邮件发送的附件一样由接收方按文件名找回
     */
    public DbDataInfo replaceOssPath(DbDataInfo dbDataInfo) {
        if (dbDataInfo == null) {
            return null;
        }
        ArrayList<FileInfo> fileList = dbDataInfo.getFileList();
        if (fileList == null) {
            return dbDataInfo;
        }
        for (FileInfo fileInfo : fileList) {
            if (fileInfo.isOssFile()) {
                // One OSS file is enough to trigger the rewrite, which uses the item's cache
                // directory dataCacheDir/dataId. The loop then stops, so links are rewritten once
                // per item.
                File cachePath = new File(GlobalFileAccessor.getInstance().dataCacheDir, dbDataInfo.dataId);
                dbDataInfo.replaceOssImgLink(cachePath.getAbsolutePath());
                break;
            }
        }
        // The same object is returned after being changed in place.
        return dbDataInfo;
    }
}
