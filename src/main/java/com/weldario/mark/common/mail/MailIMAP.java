/*
 * Static helpers for working with an IMAP mailbox: list folders, create subfolders, search
 * messages by subject, copy them, flag them deleted, and save them as .eml files. Most public
 * methods build a Session from the MailConfig SSL IMAP properties, connect with its user name and
 * password, and close the Store before returning on success. The Store overloads instead work on a
 * Store from getStore, which the caller keeps open across calls and later passes to closeStore.
 * Folder paths below INBOX use '/' as separator, and callers' dotted paths are converted to that
 * form. Exceptions are caught and logged, and failure shows only in the return value.
 */
package com.weldario.mark.common.mail;

import com.weldario.mark.common.utils.CommLog;
import com.sun.mail.imap.IMAPMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.event.FolderEvent;
import javax.mail.event.FolderListener;
import javax.mail.internet.MimeUtility;
import javax.mail.search.SearchTerm;
import javax.mail.search.SubjectTerm;

/**
 * Email 接收类
 */

public class MailIMAP
{
    /**
     * Resolves the parent folder below INBOX, logs its children, opens it read-write and hands
     * creation to createFolder, whose result is returned. A null or empty parent means INBOX
     * itself; parent "work.done" gives "INBOX/work/done". If any step throws, the method returns
     * false.
     */
    public static boolean addFolder(String parent, String name, MailConfig mailConfig) {
        boolean result = false;

        // 准备连接服务器的会话信息
        Session session = Session.getInstance(mailConfig.getSSLImapProperties());

        try {
            Store store = session.getStore("imap");
            // 连接收件箱
            store.connect(mailConfig.userName, mailConfig.password);

            String folderName = "INBOX";
            Folder defaultFolder;
            if (null == parent || parent.length() <= 0) {
                defaultFolder = store.getFolder(folderName);
            }
            else {
                String subPath = parent;
                // Dots in the caller's path become '/' so that each dotted segment is one folder
                // level below INBOX.
                if (parent.indexOf('.') != -1) {
                    subPath = parent.replace('.', '/');
                }

                folderName += "/" + subPath;
                defaultFolder = store.getFolder(folderName);
            }
            CommLog.d("Folder: " + defaultFolder.getFullName() + " parent:" + parent);

                // The child listing is only logged; nothing below depends on it.
                Folder folders[] = defaultFolder.list();

                for (Folder f:folders) {
                    CommLog.d("Folder: " + f.toString());
                }

            defaultFolder.open(Folder.READ_WRITE);

            result = createFolder(defaultFolder, name);

            // close(false) does not expunge, so no messages are removed from the parent folder by
            // this call.
            defaultFolder.close(false);

            store.close();

            return result;
        }
        catch (Exception e) {
            e.printStackTrace();
            CommLog.d("addFolder e:" + e.toString());
        }

        return result;
    }

    /**
     * Depth-first search by exact full name. The node itself is tested before its children, and
     * the first match in list order is returned. A null parent gives null. A MessagingException
     * inside a subtree is caught at that level and returns null, so that subtree counts as not
     * found and the search goes on with the next sibling.
     */
    public static Folder traverseBox(Folder parent, String searchFolderName) {
        Folder result = null;

        try {
            Folder[] folders = null;
            if (null != parent) {
                CommLog.d(parent.getFullName() + " searchFolder:" + searchFolderName);

                // The comparison is exact and case-sensitive, so searchFolderName must be in the
                // store's full-name form, for example "INBOX/archive/done" as built by moveMail.
                if (parent.getFullName().equals(searchFolderName)) {
                    CommLog.d(parent.getFullName() + " searchFolder:" + searchFolderName + "true");
                    result = parent;

                    return result;
                }

                folders = parent.list();
                if (folders != null && folders.length > 0) {
                    CommLog.d("---" + parent.getName() + " folders.size:" + folders.length);

                    for (Folder folder : folders) {
                        Folder retFolder = traverseBox(folder, searchFolderName);
                        if (null != retFolder) {
                            result = retFolder;

                            break;
                        }
                    }
                }
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Copies every INBOX message whose subject matches terms into a folder below INBOX, then flags
     * the same subject matches deleted and expunges them. Returns false if the target folder is
     * not found or any step throws, and true once all steps finish.
     */
    public static boolean moveMail(String box, String terms, MailConfig mailConfig) {
        boolean result = false;

        // 准备连接服务器的会话信息
        Session session = Session.getInstance(mailConfig.getSSLImapProperties());

        try {
            Store store = session.getStore("imap");
            // 连接收件箱
            store.connect(mailConfig.userName, mailConfig.password);

            String inbox = "INBOX";
            Folder defaultFolder = store.getFolder(inbox);

            // Example: box "archive.done" gives "INBOX/archive/done", which traverseBox then looks
            // for under INBOX.
            String searchFolder = defaultFolder.getFullName() + "/" + box.replace('.', '/');
            CommLog.d("searchFolder:" + searchFolder);
            Folder moveToFolder = traverseBox(defaultFolder, searchFolder);
            if (null == moveToFolder) {
                CommLog.d("moveToFolder is" + moveToFolder);

                return false;
            } else {
                CommLog.d("moveToFolder:" + moveToFolder.getFullName());
            }

            // 打开文件夹
            defaultFolder.open(Folder.READ_WRITE);

            SearchTerm subjectTerm = new SubjectTerm(terms);

            // SubjectTerm matches messages whose subject contains terms, so one call can move
            // several messages.
            Message[] messages = defaultFolder.search(subjectTerm);
            if (messages != null) {

                CommLog.d("messages:" + messages.length + "folder:" + defaultFolder.getFullName() + " moveToFolder:" + moveToFolder.getName());

                defaultFolder.copyMessages(messages, moveToFolder);
            }

            // The folder is closed and reopened, so the matches are flagged only after
            // copyMessages has returned. They are found again by a second search because the first
            // Message objects belong to the closed session of the folder.
            defaultFolder.close(true);

            // delete messages
            defaultFolder.open(Folder.READ_WRITE);
            Message[] messages1 = defaultFolder.search(subjectTerm);
            deleteMails(messages1);
            defaultFolder.close(true);

            store.close();

            result = true;
        } catch (Exception e) {
            e.printStackTrace();

            CommLog.d("moveMail e:" + e.toString());
        }

        return result;
    }


    /**
     * Only sets the DELETED flag on each message. The messages are removed when the caller closes
     * the folder with expunge true. A null array is logged and ignored. Each element is cast to
     * IMAPMessage, so the messages must come from an IMAP folder.
     */
    private static void deleteMails(Message[] messages) throws MessagingException {
        if (null == messages) {
            CommLog.d("deleteMails messages: is null");
            return ;
        }

        CommLog.d("deleteMails messages:" + messages.length);
        for (Message message : messages) {
            IMAPMessage msg = (IMAPMessage) message;
            CommLog.d("msg subject:" + msg.getSubject() + " delete");

            // 设置邮件的删除属性
            msg.setFlag(Flags.Flag.DELETED, true);
        }
    }

    /**
     * Flags and expunges every message in box whose subject matches terms. An empty box means
     * INBOX. result starts true, so the method also returns true when the folder does not exist or
     * nothing matches, and returns false only when an exception is thrown.
     */
    public static boolean deleteMail(String box, String terms, MailConfig mailConfig)
    {
        boolean result = true;

        // 准备连接服务器的会话信息
        Session session = Session.getInstance(mailConfig.getSSLImapProperties());

        try
        {
            // 获取imap协议类型的store
            Store store = session.getStore("imap");

            CommLog.d("mailInfo.config.userName:" + mailConfig.userName);

            // 连接收件箱
            store.connect(mailConfig.userName, mailConfig.password);

            // 获取各个文件夹
            if ("".equals(box)) {
                box = "INBOX";
            }
            Folder defaultFolder = store.getFolder(box);
            if (defaultFolder.exists()) {

                // 打开文件夹, 设置为读写模式
                defaultFolder.open(Folder.READ_WRITE);

                // 按主题搜索邮件
                SearchTerm subjectTerm = new SubjectTerm(terms);

                Message[] messages = null;
                if (null != box) {
                    CommLog.d("收件箱" + defaultFolder.getFullName() + " subjectTerm:" + terms);
                    // The matches are removed when the folder is closed with expunge true just
                    // below.
                    messages = defaultFolder.search(subjectTerm);

                    // 删除
                    deleteMails(messages);
                }

                // 关闭文件夹
                defaultFolder.close(true);
                store.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            CommLog.d("deleteMail e:" + e.toString());

            return false;
        }

        return result;
    }

    /**
     * 构建保存邮件的本地文件, 文件必须直接位于 savePath 目录下
     */
    private static File buildEmlFile(String savePath, String subject) throws IOException {
        // The ".eml" suffix is appended to the decoded subject as it is, so the subject alone
        // decides the file name.
        File emlFile = new File(savePath, subject + ".eml");
        // Resolving a dummy child of savePath and taking its parent gives the canonical form of
        // savePath itself, which is the directory the mail file must sit in.
        File baseDir = new File(savePath, ".eml").getAbsoluteFile().getParentFile().getCanonicalFile();
        File parentDir = emlFile.getAbsoluteFile().getParentFile();
        // Example: subject "report" gives savePath/report.eml and passes. Subject "a/b" has parent
        // savePath/a, and "a/../../x" resolves to the parent of savePath, so both throw
        // IOException.
        if (null == parentDir || !baseDir.equals(parentDir.getCanonicalFile())) {
            throw new IOException("Invalid mail file name: " + subject);
        }
        return emlFile;
    }

    /**
     * create folder
     */
    private static boolean createFolder(Folder parent, String folderName) {

        try {
            // 管理文件夹的监听器
            CommLog.d("adding listeners...");

            parent.addFolderListener(new FolderListener() {

                @Override
                public void folderRenamed(FolderEvent arg0) {
                    CommLog.d("parent is renamed");
                }

                @Override
                public void folderDeleted(FolderEvent arg0) {
                    CommLog.d("parent is deleted");
                }

                @Override
                public void folderCreated(FolderEvent arg0) {
                    CommLog.d("parent is created");
                }
            });

            CommLog.d("creating a folder ....");

            // 在文件夹下创建子文件夹, 创建成功返回true, 创建失败返回false, 如果指定文件夹已经存在也视为创建失败
            boolean created = parent.getFolder(folderName).create(Folder.HOLDS_MESSAGES);
            CommLog.d("created: " + created);

            return created;
        } catch (Exception e) {
            CommLog.d("Error creating folder: " + e.getMessage());
        }

        return false;
    }

    // 列出文件夹的子文件夹及其中邮件的主题
    public static boolean searchMail(String box, MailConfig mailConfig) {
        // 准备连接服务器的会话信息
        Session session = Session.getInstance(mailConfig.getSSLImapProperties());

        // Returns true whenever no exception is thrown, including when the folder does not exist.
        // It only logs the subfolder names, the message counts and the decoded subjects. An empty
        // box means INBOX.
        try {

            // 获取imap协议类型的store
            Store store = session.getStore("imap");

            CommLog.d("mailInfo.config.userName:" + mailConfig.userName);

            // 连接收件箱
            store.connect(mailConfig.userName, mailConfig.password);

            // 获取各个文件夹
            if ("".equals(box)) {
                box = "INBOX";
            }
            Folder folder = store.getFolder(box);
            if (folder.exists()) {

                CommLog.d("目标文件夹 " + box + " 存在");

                // 列出父文件夹下面的子文件夹列表
                Folder[] fList = folder.list();
                CommLog.d("子文件夹个数 " + fList.length);
                for (int i = 0; i < fList.length; i++) {
                    CommLog.d("文件夹 " + i + " " + fList[i].getName());
                }

                // 打开文件夹获取邮件数量, 设置为只读模式
                folder.open(Folder.READ_ONLY);

                // getMessages returns every message in the folder. A null subject is logged as
                // "null" and is not decoded.
                Message messages[] = folder.getMessages();

                CommLog.d("收件箱" + folder.getFullName());
                CommLog.d("收件箱中共" + messages.length + "封邮件!");
                CommLog.d("收件箱中共" + folder.getUnreadMessageCount() + "封未读邮件!");
                CommLog.d("收件箱中共" + folder.getNewMessageCount() + "封新邮件!");
                CommLog.d("收件箱中共" + folder.getDeletedMessageCount() + "封已删除邮件!");

                for (Message message : messages) {
                    IMAPMessage msg = (IMAPMessage) message;
                    String subject = null != msg.getSubject() ? MimeUtility.decodeText(msg.getSubject()) : null;
                    CommLog.d("subject：[" + subject + "]");
                }

                // 关闭文件夹
                folder.close(false);
            } else {
                CommLog.d("目标文件夹 " + box + " 不存在");
            }

            store.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     *  按照主题搜索，搜到就保存到本地目录
     */
    public static File[] receiveMailToFile(String box, String terms, String savePath, MailConfig mailConfig) {

        // 准备连接服务器的会话信息
        Session session = Session.getInstance(mailConfig.getSSLImapProperties());

        // Stays null on any failure, including one in the middle of the loop. Files written before
        // the failure stay on disk but are not returned.
        File[] fileArray = null;
        Store store = null;
        try {
            // 获取imap协议类型的store
            store = session.getStore("imap");

            CommLog.d("mailInfo.config.userName:" + mailConfig.userName);

            // 连接收件箱
            store.connect(mailConfig.userName, mailConfig.password);

            // 获取各个文件夹
            if ("".equals(box)) {
                box = "INBOX";
            }
            Folder folder = store.getFolder(box);

            // 打开文件夹获取邮件数量
            folder.open(Folder.READ_ONLY);

            SearchTerm subjectTerm = new SubjectTerm(terms);

            Message[] messages = folder.search(subjectTerm);

            CommLog.d("收件箱" + folder.getFullName());
            CommLog.d("收件箱中共" + messages.length + "封邮件!");
            CommLog.d("收件箱中共" + folder.getUnreadMessageCount() + "封未读邮件!");
            CommLog.d("收件箱中共" + folder.getNewMessageCount() + "封新邮件!");
            CommLog.d("收件箱中共" + folder.getDeletedMessageCount() + "封已删除邮件!");

            int index = 0;
            // file name: subject + .eml
            fileArray = new File[messages.length];
            for (Message message: messages)
            {
                IMAPMessage msg = (IMAPMessage) message;
                String subject = MimeUtility.decodeText(msg.getSubject());

                // 构建输出流
                File emlFile = buildEmlFile(savePath, subject);
                // Two matches with the same decoded subject write the same file. The later one
                // overwrites it, and both entries point to that one path.
                try (FileOutputStream out = new FileOutputStream(emlFile)) {
                    // 将邮件写入到输出流
                    msg.writeTo(out);
                }
                fileArray[index] = emlFile;

                CommLog.d("subject：[" + subject + "]" + " emlFile:" + emlFile.getAbsolutePath());

                index++;
            }

                folder.close(false);
            store.close();
        } catch (Exception e) {
            fileArray = null;
            closeStore(store);
            e.printStackTrace();
        }

        return fileArray;
    }

    // mailDataId: dataid + email.eml
    public static File receiveMailToFileByDataId(String box, String mailDataId, String savePath, MailConfig mailConfig) {
        // A null savePath returns before any connection is made. Otherwise this overload opens its
        // own session and saves only the first subject match.
        if (null == savePath) {
            return null;
        }

        // 准备连接服务器的会话信息
        Session session = Session.getInstance(mailConfig.getSSLImapProperties());

        // Stays null when nothing matches, and is reset to null if any step throws.
        File emlFile = null;
        Store store = null;
        try {
            // 获取imap协议类型的store
            store = session.getStore("imap");

            CommLog.d("mailInfo.config.userName:" + mailConfig.userName);

            // 连接收件箱
            store.connect(mailConfig.userName, mailConfig.password);

            // 获取各个文件夹
            if ("".equals(box)) {
                box = "INBOX";
            }
            Folder folder = store.getFolder(box);

            // 打开文件夹获取邮件数量
            folder.open(Folder.READ_ONLY);

            SearchTerm subjectTerm = new SubjectTerm(mailDataId);

            Message[] messages = folder.search(subjectTerm);

            // file name: subject + .eml
            if (messages != null && messages.length > 0) {
                // Only the first match in search order is saved; any further matches are ignored.
                IMAPMessage msg = (IMAPMessage) messages[0];
                String subject = MimeUtility.decodeText(msg.getSubject());

                // 构建输出流
                emlFile = buildEmlFile(savePath, subject);
                try (FileOutputStream out = new FileOutputStream(emlFile)) {
                    // 将邮件写入到输出流
                    msg.writeTo(out);
                }

                CommLog.e("subject：[" + subject + "]" + " emlFile:" + emlFile.getAbsolutePath());
            }

            folder.close(false);
            store.close();
        } catch (Exception e) {
            emlFile = null;
            closeStore(store);
            e.printStackTrace();
        }

        return emlFile;
    }


    /**
     * Connects a Store for the Store overloads below. The caller owns the Store and must release
     * it with closeStore. If connect throws, the exception is logged and the unconnected Store is
     * still returned. The result is null only if getStore itself throws.
     */
    public static Store getStore(MailConfig mailConfig) {

        // 准备连接服务器的会话信息
        Session session = Session.getInstance(mailConfig.getSSLImapProperties());

        Store store = null;
        try {
            // 获取imap协议类型的store
            store = session.getStore("imap");

            CommLog.d("mailInfo.config.userName:" + mailConfig.userName);

            // 连接收件箱
            store.connect(mailConfig.userName, mailConfig.password);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return store;
    }

    /**
     * Accepts null. A MessagingException from close is logged and not rethrown.
     */
    public static void closeStore(Store store) {
        if (null != store) {
            try {
                store.close();
            } catch (MessagingException e) {
                e.printStackTrace();
            }
        }
    }
    // mailDataId: dataid + email.eml
    public static File receiveMailToFileByDataId(String box, String mailDataId, String savePath, Store store) {
        // Works on a caller-owned Store and never closes it, so one connection can serve many
        // lookups. The folder is closed on success, and on failure only if it is still open.
        // Returns null for a null savePath or store, when nothing matches, or when saving fails
        // after the file was chosen.
        if (null == savePath || null == store) {
            return null;
        }

        File emlFile = null;

        Folder folder = null;
        try
        {
            // An empty box means INBOX, as in the overload that opens its own session.
            if ("".equals(box)) {
                box = "INBOX";
            }

            CommLog.d("store " + store + " targetFolder " + box + " mailDataId:" + mailDataId);
            folder = store.getFolder(box);

            // 打开文件夹获取邮件数量
            folder.open(Folder.READ_ONLY);

            SearchTerm subjectTerm = new SubjectTerm(mailDataId);

            Message[] messages = folder.search(subjectTerm);
            CommLog.d("message size " + messages.length);

            // file name: subject + .eml
            if (messages.length > 0) {
                IMAPMessage msg = (IMAPMessage) messages[0];
                String subject = MimeUtility.decodeText(msg.getSubject());

                // 构建输出流
                emlFile = buildEmlFile(savePath, subject);
                try (FileOutputStream out = new FileOutputStream(emlFile)) {
                    // 将邮件写入到输出流
                    msg.writeTo(out);
                }

                CommLog.d("subject：[" + subject + "]" + " emlFile:" + emlFile.getAbsolutePath());
            }

            folder.close(false);
        } catch (Exception e) {
            e.printStackTrace();

            if (null != folder) {
                try {
                    if (folder.isOpen()) {
                        folder.close(false);
                    }
                } catch (MessagingException e2) {
                    e2.printStackTrace();
                }
            }
        }

        return emlFile;
    }

    /**
     * True only if the folder exists and at least one message subject contains dataid. The
     * caller's Store stays open. Any exception is logged and leaves false, unless it is thrown
     * after result was set.
     */
    public static boolean isMailExits(Store store, String box, String dataid) {
        boolean result = false;

        try {
            Folder folder = store.getFolder(box);
            if (folder.exists()) {
                CommLog.d("目标文件夹 " + box + " 存在");

                SearchTerm subjectTerm = new SubjectTerm(dataid);
                folder.open(Folder.READ_ONLY);

                Message[] messages = folder.search(subjectTerm);

                if (null != messages && messages.length > 0) {
                    result = true;
                } else {
                    result = false;
                }

                folder.close(false);
            } else {
                CommLog.d("目标文件夹 " + box + " 不存在");

                result = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * result is set to true before close is called on a folder that was not opened. Any exception
     * from close is caught, and an existing folder still yields true.
     */
    public static boolean isFolderExits(Store store, String box) {
        boolean result = false;

        try {
            Folder folder = store.getFolder(box);
            if (folder.exists()) {
                result = true;
                folder.close(false);
            } else {
                CommLog.d("目标文件夹 " + box + " 不存在");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 在收件箱中获取邮件，要区别发件箱，因为会处理邮件
     */
    public static boolean receiveMail(String box, MailInfo mailInfo, MailConfig mailConfig) {
        // 准备连接服务器的会话信息
        Session session = Session.getInstance(mailConfig.getSSLImapProperties());

        // Opens the folder read-only and logs the counts and the decoded subject of every message.
        // It returns true when no exception is thrown and false otherwise. An empty box means
        // INBOX.
        try {

            // 获取imap协议类型的store
            Store store = session.getStore("imap");

            CommLog.d("mailInfo.config.userName:" + mailConfig.userName);

            // 连接收件箱
            store.connect(mailConfig.userName, mailConfig.password);

            // 获取各个文件夹
            if ("".equals(box)) {
                box = "INBOX";
            }
            Folder folder = store.getFolder(box);

            // 打开文件夹获取邮件数量
            folder.open(Folder.READ_ONLY);

            Message[] messages = folder.getMessages();

            CommLog.d("收件箱" + folder.getFullName());
            CommLog.d("收件箱中共" + messages.length + "封邮件!");
            CommLog.d("收件箱中共" + folder.getUnreadMessageCount() + "封未读邮件!");
            CommLog.d("收件箱中共" + folder.getNewMessageCount() + "封新邮件!");
            CommLog.d("收件箱中共" + folder.getDeletedMessageCount() + "封已删除邮件!");

            for (Message message: messages)
            {
                IMAPMessage msg = (IMAPMessage) message;
                String subject = null != msg.getSubject() ? MimeUtility.decodeText(msg.getSubject()) : null;
                CommLog.d("subject：[" + subject + "]");
            }

                folder.close(false);
            store.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Parses a saved .eml file through MailParse without any server connection. Any exception is
     * logged and gives null.
     */
    public static ReceiveMailInfo readMailInfoFromFile(final File mailFile, MailConfig mailConfig) {

        ReceiveMailInfo receiveMailInfo = null;

        try
        {
            MailParse mailParse = new MailParse();
            receiveMailInfo = mailParse.mailParse(mailFile, mailConfig);
        }
        catch (Exception e)
        {
            e.printStackTrace();

            CommLog.d("readMailInfoFromFile Exception " + e.toString());

            receiveMailInfo = null;
        }

        return receiveMailInfo;
    }
}
