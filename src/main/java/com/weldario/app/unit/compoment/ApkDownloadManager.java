/*
 * Downloads an APK through the system DownloadManager into a package-named folder in public
 * external storage and opens the installer when the download completes. The constructor registers
 * a completion receiver straight away. downLoadApk enqueues the request and stores the target
 * file, which the receiver later passes to installApk. The receiver unregisters itself after the
 * first completion broadcast it gets, so each instance handles a single download.
 */
package com.weldario.app.unit.compoment;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.weldario.app.unit.R;
import com.weldario.mark.common.utils.CommLog;

import java.io.File;

public class ApkDownloadManager {

    DownloadManager downloadManager;
    private Context mContext;
    private File file;

    public ApkDownloadManager(Context context) {
        this.mContext = context;
        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadCompleteReceiver receiver = new DownloadCompleteReceiver();
        mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void downLoadApk(String downURL) {
        Uri uri = Uri.parse(downURL);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        //允许的网络状态,
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setVisibleInDownloadsUi(true);
        request.setTitle(mContext.getResources().getString(R.string.app_name));
        File fold = new File(Environment.getExternalStorageDirectory() + File.separator + mContext.getPackageName() +
                File.separator);
        if (!fold.exists()) {
            fold.mkdir();
        }
        // Any earlier copy is deleted first, so the new download is written under the same fixed
        // file name.
        file = new File(Environment.getExternalStoragePublicDirectory(mContext.getPackageName()), "yinji.apk");
        if (file.exists()) {
            CommLog.e("wjk", "文件已存在，删除后重新下载");
            file.delete();
        }
        request.setDestinationInExternalPublicDir(mContext.getPackageName(), "yinji.apk");

        downloadManager.enqueue(request);
    }

    /**
     * Acts only on paths ending in .apk. It builds a file URI and asks the system to view it as a
     * package archive, which opens the installer.
     */
    public static void installApk(File file, Context context) {
        if (file.toString().endsWith(".apk")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
        }

    }

    class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every download completion is broadcast here, so the id from the intent (default -1)
            // is looked up. filePath ends up holding the last matching row's local URI and only
            // decides whether the stored file is installed.
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(id);
                Cursor c = downloadManager.query(query);
                String filePath = null;
                //DownloadManager 没有对外提供 getFileUri() 方法，可以使用 COLUMN_LOCAL_URI 拿到文件 URI
                while (c.moveToNext()) {
                    filePath = c.getString(c.getColumnIndex("local_uri"));
                }
                if (filePath != null) {
                    CommLog.e("wjk", "下载后的APK文件路径：" + file.getAbsolutePath());
                    installApk(file, mContext);
                }
                // Unregisters after the first completion broadcast, whatever its id or outcome.
                context.unregisterReceiver(this);
            }
        }

    }

}
