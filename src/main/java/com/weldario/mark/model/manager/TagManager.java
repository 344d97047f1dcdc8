/*
 * Keeps a data item's tags in two places: the json array in its tags field and one DataTag row per
 * tag used for grouping and lookup. addDataTag rebuilds the rows from the current list; the public
 * update paths instead rewrite the json through saveTags and leave persistence to
 * DataManager.updateMetaInfo. The async methods run their work through AsyncTaskUtils.execute and
 * call the callback from that same runnable, without posting to the main thread.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.database.DataTagDAO;
import com.weldario.mark.model.entity.DataTagInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签管理：数据的标签存在数据的data_tag（json数组）里，
 * 标签与数据的对应关系存在DataTag表里，用于按标签统计和查找
 */
public class TagManager {

    /**
     * 按数据当前的标签重建它在DataTag表里的对应关系
     */
    public static void addDataTag(DbDataInfo dbDataInfo) {
        // Items without an id, or calls made while no user is signed in, change nothing.
        if (dbDataInfo == null || dbDataInfo.dataId == null || dbDataInfo.dataId.isEmpty()) {
            return;
        }
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null || userInfo.userid == null) {
            return;
        }
        DataTagDAO dataTagDAO = DBManager.getDataTagDAO(CommUtils.getContext(), userInfo.userid);
        // Old rows are deleted first so tags removed from the item also disappear from the table.
        dataTagDAO.deleteDataById(dbDataInfo.dataId);
        ArrayList<DataTagInfo> list = new ArrayList<DataTagInfo>();
        // Tracks tags already turned into rows; a list ["a", "", "a", "b"] gives exactly two rows,
        // a and b.
        ArrayList<String> added = new ArrayList<String>();
        for (String tag : dbDataInfo.getTagList()) {
            if (tag == null || tag.isEmpty() || added.contains(tag)) {
                continue;
            }
            added.add(tag);
            DataTagInfo dataTagInfo = new DataTagInfo();
            dataTagInfo.data_id = dbDataInfo.dataId;
            dataTagInfo.tag_name = tag;
            list.add(dataTagInfo);
        }
        // With no usable tags the item is simply left without rows after the delete above.
        if (!list.isEmpty()) {
            dataTagDAO.addBatchDataTag(list);
        }
    }

    /**
     * 查询指定分类数据的全部标签及每个标签下的数据条数
     *
     * @param categories 数据分类
     * @param withSecret 是否包含加密笔记本里的数据
     * @param callBack   onSuccess(ArrayList&lt;DataTagInfo&gt;)
     */
    public static void asyncGetAllSearchGroupTag(final List<String> categories, final Boolean withSecret, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                if (userInfo == null || userInfo.userid == null) {
                    // The callback fires on the worker thread in every case, including this early
                    // failure.
                    callBack.onFailed("no user");
                    return;
                }
                ArrayList<DataTagInfo> list = DBManager.getDataTagDAO(CommUtils.getContext(), userInfo.userid)
                        .findAllGroupDataTag(categories, withSecret != null && withSecret);
                callBack.onSuccess(list);
            }
        });
    }

    /**
     * 给多条数据添加标签（保留数据原有的标签）
     */
    public static void asyncAddDataTagBatch(final ArrayList<String> dataIds, final ArrayList<String> tags, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (dataIds == null || dataIds.isEmpty()) {
                    callBack.onFailed("no data");
                    return;
                }
                for (String dataId : dataIds) {
                    // Ids that no longer resolve are skipped, and onSuccess is still called
                    // afterwards.
                    DbDataInfo dbDataInfo = DataManager.getDbDataInfoById(dataId);
                    if (dbDataInfo == null) {
                        continue;
                    }
                    ArrayList<String> dataTags = dbDataInfo.getTagList();
                    // New tags are appended after the existing ones and duplicates are skipped, so
                    // existing [a] plus [b, a] gives [a, b].
                    for (String tag : tags) {
                        if (tag != null && !tag.isEmpty() && !dataTags.contains(tag)) {
                            dataTags.add(tag);
                        }
                    }
                    saveTags(dbDataInfo, dataTags);
                }
                callBack.onSuccess();
            }
        });
    }

    /**
     * 把数据的标签改为tags
     */
    public static void updateDataTag(String dataId, ArrayList<String> tags) {
        // An unknown id makes the call a no-op.
        DbDataInfo dbDataInfo = DataManager.getDbDataInfoById(dataId);
        if (dbDataInfo == null) {
            return;
        }
        // The list is rebuilt to drop null, empty and repeated tags; a null tags argument clears
        // all tags.
        ArrayList<String> dataTags = new ArrayList<String>();
        if (tags != null) {
            for (String tag : tags) {
                if (tag != null && !tag.isEmpty() && !dataTags.contains(tag)) {
                    dataTags.add(tag);
                }
            }
        }
        saveTags(dbDataInfo, dataTags);
    }

    /**
     * 写入数据的标签，更新DataTag表并同步数据描述
     */
    private static void saveTags(DbDataInfo dbDataInfo, ArrayList<String> tags) {
        // Stored as a json array string, e.g. ["a","b"], or [] for no tags.
        dbDataInfo.tags = new Gson().toJson(tags, ArrayList.class);
        DataManager.updateMetaInfo(dbDataInfo);
    }
}
