/*
 * Manages marks (category 1007 data) for the signed-in user. The async methods read the Mark table
 * on AsyncTaskUtils and pass their result to onSuccess. Adding and editing share one save path,
 * which writes the mark to the Mark table and, in mail form, to the Data table, then broadcasts a
 * build request by dataId. Every method reads the current user from UserManager; with no user,
 * reads give empty or null results and saves return "".
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.MarkDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;

import java.util.ArrayList;

/**
 * 收藏的标注（批注）管理：标注是分类1007的数据，
 * 存在Mark表（按所属收藏contentId、网页里的标注originalId查找）和Data表（随邮件同步）里
 */
public class MarkDataManager {

    /**
     * 一条收藏的全部标注，onSuccess(ArrayList&lt;MarkDataInfo&gt;)
     */
    public static void asyncGetMarkDataListByContentId(final ICallBackManager backManager, final String contentId) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                backManager.onSuccess(getMarkDataListByContentId(contentId));
            }
        });
    }

    /**
     * 按网页里的标注id查标注，onSuccess(MarkDataInfo)，没有时为null
     */
    public static void asyncGetMarkDataInfoByMarkId(final ICallBackManager backManager, final String markId) {
        // onSuccess always runs, with null when there is no user, no userid, no markId or no
        // matching row.
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                MarkDataInfo markDataInfo = null;
                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                if (userInfo != null && userInfo.userid != null && markId != null) {
                    markDataInfo = DBManager.getMarkDataDAO(CommUtils.getContext(), userInfo.userid).findDataByMid(markId);
                }
                backManager.onSuccess(markDataInfo);
            }
        });
    }

    /**
     * 一条收藏上全部标注在网页里的id，以逗号分隔，onSuccess(String)
     */
    public static void asyncGetMarkIdByContentId(final ICallBackManager backManager, final String contentId) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder ids = new StringBuilder();
                // Joins only non-empty originalIds. For marks with originalIds "a", "" and "b" the
                // result is "a,b"; with none it is "".
                for (MarkDataInfo markDataInfo : getMarkDataListByContentId(contentId)) {
                    if (markDataInfo.originalId == null || markDataInfo.originalId.isEmpty()) {
                        continue;
                    }
                    if (ids.length() > 0) {
                        ids.append(",");
                    }
                    ids.append(markDataInfo.originalId);
                }
                backManager.onSuccess(ids.toString());
            }
        });
    }

    /**
     * 新增标注
     */
    public static String addMarkData(MarkDataInfo markDataInfo) {
        // Adding and editing are the same save: fields missing on a new mark, such as times and
        // dataId, are filled in there.
        return saveMarkData(markDataInfo);
    }

    /**
     * 修改标注
     */
    public static String editMarkData(MarkDataInfo markDataInfo) {
        return saveMarkData(markDataInfo);
    }

    private static ArrayList<MarkDataInfo> getMarkDataListByContentId(String contentId) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // Returns an empty list instead of null, so callers can loop over the result without a
        // check.
        if (userInfo == null || userInfo.userid == null || contentId == null) {
            return new ArrayList<MarkDataInfo>();
        }
        return DBManager.getMarkDataDAO(CommUtils.getContext(), userInfo.userid).findDataByDataId(contentId);
    }

    /**
     * 保存标注到Mark表和Data表，生成邮件并同步
     *
     * @return dataId
     */
    private static String saveMarkData(MarkDataInfo markDataInfo) {
        if (markDataInfo == null) {
            CommLog.e("saveMarkData markDataInfo is null");
            return "";
        }
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null) {
            CommLog.e("saveMarkData userInfo is null");
            return "";
        }

        long t = System.currentTimeMillis();
        markDataInfo.editTime = t;
        // editTime changes on every save, while createTime is set only once and is kept on later
        // edits.
        if (markDataInfo.createTime == 0) {
            markDataInfo.createTime = t;
        }
        if (markDataInfo.dataId == null || markDataInfo.dataId.isEmpty()) {
            // A new mark's dataId comes from its createTime: createTime 1000 gives "1007_1000".
            markDataInfo.dataId = "1007_" + markDataInfo.createTime;
        }
        // The category is forced, whatever the caller set.
        markDataInfo.dataCategory = "1007";

        // 发送人和接收人
        if (markDataInfo.fromFriendList == null) {
            markDataInfo.fromFriendList = new ArrayList<String>();
        }
        if (markDataInfo.toFriendList == null) {
            markDataInfo.toFriendList = new ArrayList<String>();
        }
        // The user's own address fills only empty lists, so senders or recipients set by the
        // caller are kept.
        if (userInfo.email != null && !userInfo.email.isEmpty()) {
            if (markDataInfo.fromFriendList.isEmpty()) {
                markDataInfo.fromFriendList.add(userInfo.email);
            }
            if (markDataInfo.toFriendList.isEmpty()) {
                markDataInfo.toFriendList.add(userInfo.email);
            }
        }

        DBManager.getMarkDataDAO(CommUtils.getContext(), userInfo.userid).replaceData(markDataInfo);

        DbDataInfo dbDataInfo = new DbDataInfo();
        // initDbDataInfo must run before getMailPath, which takes the filled DbDataInfo. It also
        // stores the mark fields as subMetaData json in extMetaData.
        markDataInfo.initDbDataInfo(dbDataInfo);
        dbDataInfo.mailPath = MailManager.getMailPath(userInfo.userid, dbDataInfo);
        DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).replaceData(dbDataInfo);

        // 生成本地邮件并同步
        BaseWorker.broadcastBuildData(userInfo.userid, dbDataInfo.dataId);

        // The broadcast above runs after both table writes, so the dataId it carries already names
        // saved rows.
        return markDataInfo.dataId;
    }
}
