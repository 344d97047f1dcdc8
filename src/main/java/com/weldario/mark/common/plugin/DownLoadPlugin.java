/*
 * Starts a download service for one named plugin and listens for its progress broadcasts, turning
 * them into handler messages that track state and report the result. downloadPlugin sends the
 * service intent and then registers ProgressReceiver. Each broadcast for this plugin posts a
 * message. On completion the handler clears the progress, unregisters the receiver and calls the
 * listener; on failure it shows a toast and unregisters. The isDownloading flag is static, so
 * every instance shares it.
 */
package com.weldario.mark.common.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.weldario.mark.common.component.OnDownloadCompleteListener;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;

public class DownLoadPlugin {
    private static final int DOWNLOAD_OK = 0xDD;
    private static final int DOWNLOAD_FAILED = 0xDE;
    private static final int DOWNLOADING = 0xDF;
    private Context context;
    private String mUrl;
    private String mPlugin;
    public static boolean isDownloading = false;
    private boolean isReceiverRegisted;
    /**
     * A Handler created without a Looper uses the looper of the thread that constructs this
     * object, so the toast and the listener callback run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_OK:
                    mProgress = -1;
                    unRegisterReceiver();
                    isDownloading = false;
                    // The listener is set only by downloadPlugin, so that method must have run
                    // before a completion message arrives.
                    downloadCompleteListener.onDownloadComplete();
                    break;

                case DOWNLOADING:
                    isDownloading = true;
                    break;

                case DOWNLOAD_FAILED:
                    isDownloading = false;
                    Toast.makeText(context, "下载失败，请稍后重试", Toast.LENGTH_SHORT)
                            .show();
                    unRegisterReceiver();
                    break;

                default:
                    break;
            }
        }

    };
    private int mProgress = -1;
    private ProgressReceiver receiver;
    private OnDownloadCompleteListener downloadCompleteListener;

    public DownLoadPlugin(Context context, String pluginName) {
        this.context = context;
        // The plugin name is appended to PluginManager.DOWNLOAD_PATH directly; no separator is
        // added here.
        this.mUrl = PluginManager.DOWNLOAD_PATH + pluginName;
        mPlugin = pluginName;
    }

    public void downloadPlugin(OnDownloadCompleteListener downloadCompleteListener) {
        this.downloadCompleteListener = downloadCompleteListener;
        Intent intent = new Intent();
        intent.putExtra("pluginName", mPlugin);
        intent.putExtra("pluginUrl", mUrl);
        intent.setAction("com.weldario.mark.app.font.download");
        intent.setPackage(context.getPackageName());
        context.startService(intent);
        // The receiver is registered after startService, and broadcasts sent before this point are
        // not delivered to it.
        registerReceiver();
    }

    private void registerReceiver() {
        receiver = new ProgressReceiver();
        IntentFilter filter = new IntentFilter(
                "com.weldario.mark.app.download_progress_plugin");
        CommUtils.registerAppReceiver(context, receiver, filter);
        isReceiverRegisted = true;
    }

    public void unRegisterReceiver() {
        // The flag check makes repeated calls harmless: after the first unregister the flag is
        // false, so later calls do nothing.
        if (receiver != null && isReceiverRegisted) {
            context.unregisterReceiver(receiver);
            isReceiverRegisted = false;
        }
    }

    public class ProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (handler != null) {
                String plugin = intent.getStringExtra("pluginName");
                if (plugin.equals(mPlugin)) {
                    // A missing extra reads as -3, which, like 0, matches no branch and is
                    // ignored. For example, 42 stores mProgress 42 and posts DOWNLOADING after 5
                    // ms, 100 posts DOWNLOAD_OK after 100 ms, and -2 posts DOWNLOAD_FAILED after
                    // 100 ms.
                    int progress = intent.getIntExtra("progress_plugin", -3);
                    if (progress == -2) {
                        // 下载失败
                        handler.sendEmptyMessageDelayed(DOWNLOAD_FAILED, 100);
                    } else if (progress == 100) {
                        // 下载完成
                        handler.sendEmptyMessageDelayed(DOWNLOAD_OK, 100);

                    } else if (progress > 0) {
                        // 下载中
                        mProgress = progress;
                        handler.sendEmptyMessageDelayed(DOWNLOADING, 5);
                        CommLog.e("wjk", "当前下载进度：" + mProgress);
                    }
                } else {
                    mProgress = 0;
                    handler.sendEmptyMessageDelayed(DOWNLOADING, 5);
                }
            } else {
                context.unregisterReceiver(receiver);
            }
        }

    }

    public boolean isDownloading() {
        return isDownloading;
    }
}
