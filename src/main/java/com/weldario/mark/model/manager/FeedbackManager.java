/*
 * Records user feedback as local data items of category "1004" and lists the stored ones.
 * addFeedbackNew stamps a new id and time and appends a device and app footer to the HTML content.
 * It fills the sender and recipient lists and attaches debug files from SyncManager and
 * PullManager. Then it stores the row and broadcasts so the mail is built asynchronously.
 * asyncGetAllFeedbackNew reads the "1004" rows back, restores their cache files and hands
 * NoteDataInfo objects to the callback.
 */
package com.weldario.mark.model.manager;

import android.os.Build;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;

import java.io.File;
import java.util.ArrayList;

public class FeedbackManager {
    //add new_feedback
    public static void addFeedbackNew(NoteDataInfo dataInfo) {
        if (dataInfo == null) {
            CommLog.e("addFeedback datainfo is null");
            return;
        }
        UserInfo userInfo= UserManager.getInstance().getUserInfo();

        long time= System.currentTimeMillis();
        // Any existing id is replaced. For example, time 1234567890123 gives dataId
        // "1004_1234567890123" and the same createTime.
        dataInfo.dataId= "1004" + "_"+time;
        dataInfo.createTime = time;
        dataInfo.dataCategory = "1004";

        //设备型号 app型号和版本信息
        String infotail="<div style='float:right;padding-top:20dp;" +
                "font-size:10pt;line-height:25pt;color:#98A8AA'>" +"<li>"+"来自:"+Build.MANUFACTURER+" "+Build.MODEL+"、"
                +"Android"+Build.VERSION.RELEASE+"、"+CommUtils.getAppName()+CommUtils.getAppVersionName()+"</li></div>";

        // The footer is appended on every call, so calling again on the same object adds a second
        // footer.
        dataInfo.dataContent=dataInfo.dataContent+infotail;

        //填充发送人和接收人
        if (userInfo.email != null && !userInfo.email.equals("")) {
            dataInfo.fromFriendList.add(userInfo.email);
            dataInfo.toFriendList.add(userInfo.email);
        }
        // The support recipient is always added, after the user's own email when that is
        // non-empty.
        dataInfo.toFriendList.add("feedback@support.example");

        //填充附件信息
        File debugfile1= SyncManager.debugForFeedback();
        // Each debug file is attached only when its manager returns a non-null file, so the
        // attachment list may gain zero, one or two entries.
        if(debugfile1 !=null) {
            FileInfo debuginfo1 = new FileInfo(debugfile1.getAbsolutePath());
            dataInfo.filelist.add(debuginfo1);
        }

        File debugfile2= PullManager.debugForFeedback();
        if(debugfile2 !=null)
        {
            FileInfo debuginfo2 = new FileInfo(debugfile2.getAbsolutePath());
            dataInfo.filelist.add(debuginfo2);
        }

        //反馈不生成本地邮件，直接写入数据库
        DbDataInfo dbDataInfo = new DbDataInfo();
        dataInfo.initDbDataInfo(dbDataInfo);
        // The cache is extracted before the mail path is computed. addData inserts a new row; the
        // favorite editor uses replaceData instead.
        CacheManager.extractDbDataInfoToCache(dbDataInfo);
        dbDataInfo.mailPath = MailManager.getMailPath(userInfo.userid, dbDataInfo);

        DBManager.getDataDAO(CommUtils.getContext(),userInfo.userid).addData(dbDataInfo);

        // 发送异步构建本地邮件消息
        BaseWorker.broadcastBuildData(userInfo.userid,dataInfo.dataId);
    }

    //获取所有反馈记录
    public static void asyncGetAllFeedbackNew(final ICallBackManager iCallBack) {
        AsyncTaskUtils.execute(new Runnable() {

            @Override
            public void run() {
                UserInfo userinfo= UserManager.getInstance().getUserInfo();

                ArrayList<NoteDataInfo> fList=new ArrayList<NoteDataInfo>();
                ArrayList<String> types=new ArrayList<String>();
                types.add("1004");

                // Asks for category "1004" rows with true and zero for all four numeric arguments.
                ArrayList<DbDataInfo> dbNoteList= DBManager.getDataDAO(CommUtils.getContext(),userinfo.userid)
                        .findCategoryDataByTime(true,types,0,0,0,0);

                if(dbNoteList!=null && !dbNoteList.isEmpty()) {
                    for (DbDataInfo dbnote : dbNoteList) {
                        //恢复到缓存文件
                        CacheManager.recoveryDataInfo(dbnote);

                        NoteDataInfo dinfo = new NoteDataInfo();
                        dinfo.init(dbnote);
                        fList.add(dinfo);
                    }
                }
                // Called once with the list, which is empty when nothing is stored.
                iCallBack.onSuccess(fList);
            }
        });
    }

}
