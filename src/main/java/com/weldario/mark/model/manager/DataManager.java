/*
 * Connects the per-user local data store, the device image library and the network layer for the
 * rest of the app. Most lookups take the current user from UserManager and open that user's data
 * DAO through DBManager, so a user with a user id must be set before they are called. Stored rows
 * come back as DbDataInfo. Before they become typed entities they pass through
 * CacheManager.recoveryDataInfo, and they are then built either by a category switch or by
 * reflection on the class name from getDataTypeByCategory. The async methods run the same queries
 * through AsyncTaskUtils and call the given callback from inside that runnable.
 */
package com.weldario.mark.model.manager;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.CalendarInfo;
import com.weldario.mark.model.entity.DataTypeInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.FavoriteInfo;
import com.weldario.mark.model.entity.MarkDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.PhotoInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.entity.VersionInfo;
import com.weldario.mark.model.worker.BaseWorker;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class DataManager {

    /**
     * If the item already has a non-empty shareUrl, this reports success at once without a network
     * call. Otherwise it asks NetManager to share the item and, on success, writes the item back
     * through updateShareUrl before reporting success. A false result passes user.errorMsg to
     * onFailed, and an IOException reports a fixed failure message.
     */
    public static void shareUrl(final UserInfo user, final BaseDataInfo info, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (info.shareUrl != null && !info.shareUrl.equals("")) {
                        callBack.onSuccess("ok");
                    } else {
                        boolean shared = NetManager.shareUrl(user, info);
                        if (shared) {
                            DBManager.getDataDAO(CommUtils.getContext(), user.userid).updateShareUrl(info);
                            callBack.onSuccess("ok");
                        } else {
                            callBack.onFailed(user.errorMsg);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onFailed("分享失败");
                }
            }
        });
    }

    /**
     * jump and count are day counts handed to getPhotoList. The list, which may be empty, always
     * goes to onSuccess, because there is no failure path.
     */
    public static void asyncGetPhoto(final ICallBackManager backManager, final int jump, final int count) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<PhotoInfo> list = DataManager.getPhotoList(jump, count);
                backManager.onSuccess(list);
            }
        });
    }

    public static void asyncGetDataByKeyword(final Boolean withSecret, final String keyword, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // An empty keyword is rejected before any query runs; keyword must not be null, or
                // length() throws here.
                if (keyword.length() == 0) {
                    callBack.onFailed("关键字不能为空");
                } else {
                    // The search is capped at the first 500 matching rows from offset 0. The map
                    // is empty when nothing matches.
                    HashMap<String, ArrayList> list = DataManager.getDataByKeyword(withSecret, keyword, 0, 500);
                    callBack.onSuccess(list);
                }
            }
        });
    }

    public static void asyncGetDataForCalendar(final Boolean withSecret, final ArrayList<String> categories, final long fromTime, final long toTime,
                                               final ICallBackManager backManager) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<CalendarInfo> calendarInfoList = DataManager.getDataForCalendar(withSecret, categories, fromTime, toTime);
                backManager.onSuccess(calendarInfoList);
            }
        });
    }

    /**
     * Searches only categories 1001, 1006 and 1007 and sorts the hits into three lists by
     * category: 1006 becomes FavoriteInfo, 1007 becomes MarkDataInfo and any other category
     * becomes NoteDataInfo. The keys notes, collections and marks are inserted in that order only
     * when at least one row matched. With no hits the map is empty rather than holding three empty
     * lists.
     */
    private static LinkedHashMap<String, ArrayList> getDataByKeyword(Boolean withSecret, String keyword, int offset, int count) {
        LinkedHashMap<String, ArrayList> result = new LinkedHashMap<>();
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        ArrayList<String> categories = new ArrayList<>();
        categories.add("1001");
        categories.add("1006");
        categories.add("1007");
        ArrayList<DbDataInfo> list = DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).findCategoryDataByKeyword(withSecret, categories, keyword, offset, count);
        if (!list.isEmpty()) {
            ArrayList<FavoriteInfo> collectionlist = new ArrayList<>();
            ArrayList<NoteDataInfo> notelist = new ArrayList<>();
            ArrayList<MarkDataInfo> marklist = new ArrayList<>();
            for (DbDataInfo dbDataInfo : list) {
                // Runs before init so that the typed entity is built from the row after
                // CacheManager has processed it.
                CacheManager.recoveryDataInfo(dbDataInfo);
                switch (dbDataInfo.dataCategory) {
                    case "1006":
                        FavoriteInfo favoriteInfo = new FavoriteInfo();
                        favoriteInfo.init(dbDataInfo);
                        collectionlist.add(favoriteInfo);
                        break;
                    case "1007":
                        MarkDataInfo dataInfo = new MarkDataInfo();
                        dataInfo.init(dbDataInfo);
                        marklist.add(dataInfo);
                        break;
                    default:
                        NoteDataInfo noteDataInfo = new NoteDataInfo();
                        noteDataInfo.init(dbDataInfo);
                        notelist.add(noteDataInfo);
                }
            }
            result.put("notes", notelist);
            result.put("collections", collectionlist);
            result.put("marks", marklist);
        }
        return result;
    }

    /**
     * Returns raw rows without building typed entities; jump and count are passed through
     * unchanged to the DAO.
     */
    public static ArrayList<DbDataInfo> getDbDataByLimit(Boolean withSecret, ArrayList<String> categories, long minTime, long maxTime, int jump, int count) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        ArrayList<DbDataInfo> list = DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid)
                .findCategoryDataByTime(withSecret, categories, minTime, maxTime, jump, count);
        return list;
    }

    public static ArrayList<DbDataInfo> getDbDataByTag(Boolean withSecret, ArrayList<String> categories, String tag, int jump, int count) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        ArrayList<DbDataInfo> list = DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid)
                .findDataByTagLimit(withSecret, categories, tag, "create_time desc", jump + "," + count);
        return list;
    }

    public static ArrayList<String> getDataIdsByCalendar(long maxTime, ArrayList<String> categories) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        ArrayList<String> list = DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid)
                .findDataIds(null, null, categories, maxTime, 0);
        return list;
    }

    /**
     * Each of these id lookups fills only the filter it needs and passes null or 0 in the other
     * notebook, tag, category and time slots.
     */
    public static ArrayList<String> getDataIdsByNoteBook(String notebookid) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        ArrayList<String> list = DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid)
                .findDataIds(notebookid, null, null, 0, 0);
        return list;
    }

    public static ArrayList<String> getDataIdsByCategory(ArrayList<String> categories) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        ArrayList<String> list = DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid)
                .findDataIds(null, null, categories, 0, 0);
        return list;
    }

    public static ArrayList<String> getDataIdsByTag(String tag, ArrayList<String> categories) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        ArrayList<String> list = DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid)
                .findDataIds(null, tag, categories, 0, 0);
        return list;
    }

    /**
     * Reads the image library newest first by DATE_ADDED and keeps at most three images whose path
     * contains /DCIM. Images outside /DCIM are skipped and do not count toward the three. The loop
     * ends when three are found or the cursor runs out.
     */
    public static ArrayList<PhotoInfo> getNewestPhoto() {
        ArrayList<PhotoInfo> list = new ArrayList<>();
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor mCursor = CommUtils.getContext().getContentResolver()
                .query(mImageUri, null, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
        // The resolver query can return null, and in that case an empty list is returned.
        if (mCursor != null) {
            int photoCount = 0;
            while (mCursor.moveToNext() && photoCount != 3) {
                // 获取图片的路径
                String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                long times = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                double latitude = mCursor.getDouble(mCursor.getColumnIndex(MediaStore.Images.Media.LATITUDE));
                double longitude = mCursor.getDouble(mCursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE));
                if (path.contains("/DCIM")) {
                    PhotoInfo info = new PhotoInfo();
                    info.path = path;
                    info.timestamp = times;
                    info.createTime = PhotoInfo.getCreateTime(info.timestamp);
                    info.latitude = latitude;
                    info.longitude = longitude;
                    list.add(info);
                    photoCount++;
                }
            }
            mCursor.close();
        }
        return list;
    }

    /**
     * Converts a day offset and a day count into a time window. The upper bound is today at
     * 23:59:59.999, moved back jump days; the lower bound is count days earlier. For example, jump
     * 0 and count 7 spans from the end of the day seven days ago to the end of today.
     */
    static ArrayList<PhotoInfo> getPhotoList(int jump, int count) {
        CommLog.d("getPhotoList jump is " + jump + " count is " + count);
        Calendar calendar = Calendar.getInstance();
        // setTimeInMillis treats the value from CommUtils.getLongTime as epoch milliseconds.
        calendar.setTimeInMillis(CommUtils.getLongTime());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        calendar.add(Calendar.DATE, -jump);
        long maxT = calendar.getTimeInMillis();
        calendar.add(Calendar.DATE, -count);
        long minT = calendar.getTimeInMillis();
        CommLog.d("getPhotoList minT is " + minT + " maxT is " + maxT);
        // MediaStore DATE_ADDED is stored in seconds, so both bounds are divided by 1000 before
        // the query.
        ArrayList<PhotoInfo> photos = getPhoto(minT / 1000, maxT / 1000);
        return photos;
    }

    /**
     * Instantiates the class named by getDataTypeByCategory through its no-argument constructor
     * and calls init(DbDataInfo) on it reflectively. getDeclaredMethod only finds an init declared
     * on that class itself, not an inherited one. Returns null when the id is empty, no row
     * exists, or any reflective step throws, because the exception is discarded.
     */
    public static BaseDataInfo getDataInfoById(String dataId) {
        DbDataInfo dbDataInfo = getDbDataInfoById(dataId);
        if (dbDataInfo != null) {
            CacheManager.recoveryDataInfo(dbDataInfo);
            String dataType = getDataTypeByCategory(dbDataInfo.dataCategory);
            if (!dataType.equals("")) {
                try {
                    Class cls = Class.forName("com.weldario.mark.model.entity." + dataType);
                    Method method = cls.getDeclaredMethod("init", new Class[]{DbDataInfo.class});
                    Object instance = cls.newInstance();
                    method.invoke(instance, new Object[]{dbDataInfo});
                    return (BaseDataInfo) instance;
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * Applies the same reflective conversion to each id in order. Ids that are empty, missing or
     * fail to convert are left out, so the result can be shorter than the input and its indexes
     * need not match the input's.
     */
    public static ArrayList<BaseDataInfo> getDataInfoByIds(ArrayList<String> dataidList) {
        ArrayList<BaseDataInfo> result = new ArrayList<>();
        for (String dataid : dataidList) {
            DbDataInfo dbDataInfo = getDbDataInfoById(dataid);
            if (dbDataInfo != null) {
                CacheManager.recoveryDataInfo(dbDataInfo);
                String dataType = getDataTypeByCategory(dbDataInfo.dataCategory);
                if (!dataType.equals("")) {
                    try {
                        Class cls = Class.forName("com.weldario.mark.model.entity." + dataType);
                        Method method = cls.getDeclaredMethod("init", new Class[]{DbDataInfo.class});
                        Object instance = cls.newInstance();
                        method.invoke(instance, new Object[]{dbDataInfo});
                        result.add((BaseDataInfo) instance);
                    } catch (Exception e) {
                    }
                }
            }
        }
        return result;
    }

    /**
     * Maps a category code to a simple class name in com.weldario.mark.model.entity. 1006 gives
     * FavoriteInfo, 1007 gives MarkDataInfo and 1010 gives NoteBookInfo; every other code, listed
     * or not, gives NoteDataInfo. The result is therefore never empty. A null category throws from
     * the string switch.
     */
    public static String getDataTypeByCategory(String category) {
        String DataInfoType = "NoteDataInfo";
        switch (category) {
            case "1001":
                DataInfoType = "NoteDataInfo";
                break;
            case "1002":
                DataInfoType = "NoteDataInfo";
                break;
            case "1003":
                DataInfoType = "NoteDataInfo";
                break;
            case "1004":
                DataInfoType = "NoteDataInfo";
                break;
            case "1006":
                DataInfoType = "FavoriteInfo";
                break;
            case "1007":
                DataInfoType = "MarkDataInfo";
                break;
            case "1009":
                DataInfoType = "NoteDataInfo";
                break;
            case "1010":
                DataInfoType = "NoteBookInfo";
                break;
            default:
                DataInfoType = "NoteDataInfo";
                break;
        }
        return DataInfoType;
    }

    /**
     * An empty id returns null without touching the database, and a null id throws at equals.
     */
    public static DbDataInfo getDbDataInfoById(String dataid) {
        if (dataid.equals(""))
            return null;
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        DbDataInfo dbDataInfo = DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).findDataById(dataid);
        return dbDataInfo;
    }

    /**
     * These two methods pass calls straight through to NetManager; any IOException from the
     * network layer propagates to the caller.
     */
    public static VersionInfo checkVersion() throws IOException {
        return NetManager.checkVersion();
    }

    public static VersionInfo checkUpdate() throws IOException {
        return NetManager.checkUpdate();
    }

    /**
     * minT and maxT are in seconds to match DATE_ADDED. Both bounds are exclusive, so an image
     * added exactly at minT or maxT is left out. Unlike getNewestPhoto, there is no cap on the
     * count; only paths containing /DCIM are kept, newest first.
     */
    static ArrayList<PhotoInfo> getPhoto(long minT, long maxT) {
        ArrayList<PhotoInfo> list = new ArrayList<>();
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = CommUtils.getContext().getContentResolver();
        Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.DATE_ADDED + " < " + maxT + " and " + MediaStore.Images.Media.DATE_ADDED + " > " + minT
                , null, MediaStore.Images.Media.DATE_ADDED + " desc");
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                // 获取图片的路径
                String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                long times = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                double latitude = mCursor.getDouble(mCursor.getColumnIndex(MediaStore.Images.Media.LATITUDE));
                double longitude = mCursor.getDouble(mCursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE));
                if (path.contains("/DCIM")) {
                    PhotoInfo info = new PhotoInfo();
                    info.path = path;
                    info.timestamp = times;
                    info.createTime = PhotoInfo.getCreateTime(info.timestamp);
                    info.latitude = latitude;
                    info.longitude = longitude;
                    list.add(info);
                }
            }
            mCursor.close();
        }
        return list;
    }

    /**
     * Groups the rows returned for the range by their yyyy-MM-dd creation date. The first row for
     * a date creates a CalendarInfo and appends it to the output, and later rows with the same
     * date reuse it through the map. Each row adds one DataTypeInfo that carries its category, so
     * three rows on one day give one CalendarInfo with three entries. Output order follows the
     * order in which each date first appears in the DAO result.
     */
    private static ArrayList<CalendarInfo> getDataForCalendar(Boolean withSecret, ArrayList<String> categories, long fromTime, long toTime) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        ArrayList<CalendarInfo> calendarInfoList = new ArrayList<>();
        HashMap<String, CalendarInfo> calendarInfoHashMap = new HashMap<>();
        ArrayList<DbDataInfo> list = DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).findTimeAndCountForCalendar(withSecret, categories, fromTime, toTime);
        for (DbDataInfo dbDataInfo : list) {
            String date = CommUtils.formatDate(dbDataInfo.createTime, "yyyy-MM-dd");
            CalendarInfo calendarInfo;
            if (!calendarInfoHashMap.containsKey(date)) {
                calendarInfo = new CalendarInfo();
                calendarInfoList.add(calendarInfo);
            } else
                calendarInfo = calendarInfoHashMap.get(date);
            calendarInfo.date = date;
            DataTypeInfo dataTypeInfo = new DataTypeInfo();
            dataTypeInfo.type = dbDataInfo.dataCategory;
            calendarInfo.dataTypeInfoList.add(dataTypeInfo);
            calendarInfoHashMap.put(date, calendarInfo);
        }
        return calendarInfoList;
    }

    /**
     * Returns 0 without a query when the category list is empty or the current user has no user
     * id.
     */
    public static int getDataCountByCategory(ArrayList<String> categories) {
        int count = 0;
        if (!categories.isEmpty()) {
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            if (userInfo.userid != null)
                count = DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).getDataCountByCategory(categories);
        }
        return count;
    }

    /**
     * Returns 0 without a query for a null or empty notebook id, or when the current user has no
     * user id.
     */
    public static int getDataCountByNotebookId(String notebookid) {
        int count = 0;
        if (notebookid != null && !notebookid.isEmpty()) {
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            if (userInfo.userid != null)
                count = DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).getDataCountByNotebookid(notebookid);
        }
        return count;
    }

    /**
     * Writes the row with replaceData first. It then records its tags, deletes any draft with the
     * same data id, starts a sync of this record, and broadcasts a manual-sync request for the
     * user and data id.
     */
    public static void updateMetaInfo(DbDataInfo dbDataInfo) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).replaceData(dbDataInfo);
        TagManager.addDataTag(dbDataInfo);
        DBManager.getDraftDataDao(CommUtils.getContext(), userInfo.userid).deleteData(dbDataInfo.dataId);
        SyncManager.getInstance(userInfo).syncRecordLite(dbDataInfo);
        BaseWorker.broadcastManualSyncData(userInfo.userid, dbDataInfo.dataId);
    }

    /**
     * Runs the three upgrade steps in this fixed order on the calling thread.
     */
    public static void updateDataForNewVersion() {
        NoteManager.archiveNote();
        FavoriteManager.archiveFavorite();
        NotebookManager.updateNotebookType("");
    }
}
