/*
 * Keeps one local mail file per data item, named after its data id, and rebuilds that file from
 * the item's current content. ReNewMailFile fills in a missing mailPath, loads the owner's mailbox
 * account from the user table and hands off to saveMailFile. saveMailFile writes the item's json
 * description into the cache directory, drops attachments that no longer exist on disk, makes sure
 * the target directory exists and lets MailSMTP write the file.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.file.FileAccessor;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.mail.MailConfig;
import com.weldario.mark.common.mail.MailSMTP;
import com.weldario.mark.common.mail.SendMailInfo;
import com.weldario.mark.common.mail.UserMailConfig;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;

import java.io.File;
import java.util.Iterator;

/**
 * 本地邮件管理：每条数据在用户目录下对应一封邮件文件（dataId.eml）
 */
public class MailManager {

    /**
     * 数据对应的本地邮件路径：用户笔记目录/dataId.eml
     *
     * @param userid     用户id
     * @param dbDataInfo 数据
     * @return 邮件文件的绝对路径
     */
    public static String getMailPath(String userid, DbDataInfo dbDataInfo) {
        // The directory comes from FileAccessor for this user and data id, so a data id "abc"
        // gives that directory plus "/abc.eml".
        String dir = FileAccessor.getInstance(userid).convertFilePath(dbDataInfo.dataId);
        return dir + File.separator + dbDataInfo.dataId.concat(".eml");
    }

    /**
     * 按数据当前内容重新生成本地邮件文件（json描述 + 附件）
     *
     * @param userid     用户id
     * @param dbDataInfo 数据，mailPath为空时按getMailPath生成
     * @return 是否生成成功
     */
    public static Boolean ReNewMailFile(String userid, DbDataInfo dbDataInfo) {
        // A missing user id or data id yields false without touching the file system.
        if (userid == null || dbDataInfo == null || dbDataInfo.dataId == null || dbDataInfo.dataId.isEmpty()) {
            return false;
        }
        // The derived path is stored on the caller's object, so the caller sees the path that was
        // written.
        if (dbDataInfo.mailPath == null || dbDataInfo.mailPath.isEmpty()) {
            dbDataInfo.mailPath = getMailPath(userid, dbDataInfo);
        }
        try {
            // The mailbox account is read from the user's own table; no user row means no account
            // to build the mail with, so the method stops with false.
            UserInfo userInfo = DBManager.getNewUserDAO(CommUtils.getContext(), userid).getUserInfo();
            if (userInfo == null) {
                CommLog.e("ReNewMailFile: no user " + userid);
                return false;
            }
            return saveMailFile(dbDataInfo, new UserMailConfig(userInfo.getMailUserInfo()));
        } catch (Exception e) {
            // Any failure while reading the user or writing the mail is logged and turned into
            // false instead of propagating.
            CommLog.e("ReNewMailFile " + dbDataInfo.dataId + ": " + e.toString());
            return false;
        }
    }

    /**
     * 由数据生成邮件文件（dbDataInfo.mailPath）：数据的 json 描述和本地附件作为邮件附件，
     * 已不存在的附件不再附带，否则邮件无法生成
     */
    public static boolean saveMailFile(DbDataInfo dbDataInfo, MailConfig mailConfig) {
        // 数据的json描述文件放在缓存目录下，作为邮件附件
        dbDataInfo.buildJsonFile(GlobalFileAccessor.getInstance().dataCacheDir.getAbsolutePath());
        SendMailInfo mailInfo = dbDataInfo.getMailInfo();
        // Removing through the iterator keeps the walk valid while entries are dropped; a list of
        // three files where one was deleted leaves two attachments.
        Iterator<String> it = mailInfo.attachFileNames.iterator();
        while (it.hasNext()) {
            String fileName = it.next();
            if (!new File(fileName).exists()) {
                CommLog.d("saveMailFile: attachment missing " + fileName);
                it.remove();
            }
        }
        File mailFile = new File(dbDataInfo.mailPath);
        File dir = mailFile.getParentFile();
        // Missing parent directories are created before the save so the first mail in a new
        // directory has somewhere to go.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return MailSMTP.saveMailToFile(mailFile, mailInfo, mailConfig);
    }
}
