/*
 * Shares a data item's link to a chosen platform, or copies the link to the clipboard, and fetches
 * the link from the server first when the item has none. shareLink checks the network and the
 * login state. It then either calls shareLinkPlatFrom directly, or shows a progress dialog, waits
 * for SyncManager to report the item synced and runs getDataInfoShareUrl on a background task.
 * That task relies on NetManager.shareUrl to fill dataInfo.shareUrl before shareLinkPlatFrom reads
 * it. The dialog is kept in a field so that both the success and failure callbacks can close it.
 */
package com.weldario.app.unit.compoment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.AsyncTask;

import com.weldario.app.unit.R;
import com.weldario.app.unit.util.ShareContentUtils;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.LocalLogManager;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.SyncManager;
import com.weldario.mark.model.manager.UserManager;

import java.io.IOException;

public class ShareLoadUrlUtils {
    /**
     * Replaced by each showSahreUrlDialog call and null until the first fetch;
     * dismissShareUrlDialog handles the null case.
     */
    ProgressDialog mLoadShareUrlDialog;
    private Activity mActivity;

    public ShareLoadUrlUtils(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 加载分享链接并分享到所选平台
     *
     */
    public void shareLink(final ShareContentUtils.ShareType shareType, final BaseDataInfo dataInfo) {
        if (!CommUtils.hasInternet()) {
            CommUtils.showToast(mActivity.getString(R.string.share_utils_should_networking));
            return;
        }

        //获取链接时必须是登陆的状态，不是返回
        if (UserManager.getInstance().getUserInfo() == null || UserManager.getInstance().isDidUser()) {

            CommUtils.showToast(mActivity.getString(R.string.share_utils_share_after_login));
            return;
        }

        // A non-empty cached link skips both the sync wait and the network call. A null link and
        // an empty link both take the fetch path.
        if (dataInfo.shareUrl != null && dataInfo.shareUrl.length() > 0) {
            shareLinkPlatFrom(shareType, dataInfo);
        } else {
            //获取连接
            showSahreUrlDialog();
            // The link is requested only after the item's sync completes. If the sync fails, the
            // dialog closes and an upload-failed toast is shown instead.
            SyncManager.isSyncComplated(dataInfo.dataId, new ICallBack() {
                @Override
                public void onSuccess(Object... msg) {
                    getDataInfoShareUrl(shareType, dataInfo);
                }

                @Override
                public void onFailed(Object... msg) {
                    dismissShareUrlDialog();
                    CommUtils.showToast(mActivity.getString(R.string.share_utils_upload_failed));
                }
            });
        }
    }

    /**
     * 获取分享链接
     *
     */
    private void getDataInfoShareUrl(final ShareContentUtils.ShareType shareType, final BaseDataInfo dataInfo) {
        // The network request runs in doInBackground, off the UI thread. The dialog and toast are
        // handled in onPostExecute, which runs on the UI thread.
        new AsyncTask<Object, Object, Object>() {

            UserInfo user;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Object doInBackground(Object... params) {
                // Stays false when NetManager throws IOException, so a network error takes the
                // same toast path as a request the server refuses.
                Boolean b = false;
                try {
                    user = UserManager.getInstance().getUserInfo();
                    b = NetManager.shareUrl(user, dataInfo);
                } catch (IOException e) {
                    b = false;
                }

                return b;
            }

            @Override
            protected void onPostExecute(Object v) {
                dismissShareUrlDialog();
                // The Boolean returned by doInBackground picks the branch. On false, the toast
                // shows whatever errorMsg the user object holds after the request.
                if ((Boolean) v) {
                    //如果成功，则分享到所选平台
                    shareLinkPlatFrom(shareType, dataInfo);

                } else {
                    CommUtils.showToast(user.errorMsg);
                }

            }
        }.execute(0);
    }

    /**
     * 展示加载dialog
     *
     */
    private void showSahreUrlDialog() {
        // Each call builds a new dialog. Back can cancel it but an outside touch cannot.
        // Cancelling only hides the dialog: the sync callback and the task still run and share
        // when they finish.
        mLoadShareUrlDialog = new ProgressDialog(mActivity);
        mLoadShareUrlDialog.setCancelable(true);
        mLoadShareUrlDialog.setCanceledOnTouchOutside(false);
        mLoadShareUrlDialog.setMessage(mActivity.getString(R.string.share_utils_upload_success));

        mLoadShareUrlDialog.show();
    }

    //关闭加载dialog
    private void dismissShareUrlDialog() {
        // Both callbacks can call this safely, even when the user already cancelled the dialog.
        if (mLoadShareUrlDialog != null && mLoadShareUrlDialog.isShowing())
            mLoadShareUrlDialog.dismiss();
    }

    //不同平台分享
    private void shareLinkPlatFrom(final ShareContentUtils.ShareType shareType, BaseDataInfo dataInfo) {
        // Each social case hands the item to ShareContentUtils and then logs the share with the
        // user's login name, the item id and a per-platform tag. COPY logs nothing. A ShareType
        // without a case here does nothing.
        switch (shareType) {
            case WEIX:
                ShareContentUtils.ShareContent(mActivity, ShareContentUtils.ShareType.WEIX, dataInfo,
                        "from_diary");
                LocalLogManager.getInstance()
                        .doLogShareMail(UserManager.getInstance().getUserInfo().loginname, dataInfo.dataId,
                                "LinkToWeixin");
                break;
            case FRIEND:
                ShareContentUtils.ShareContent(mActivity, ShareContentUtils.ShareType.FRIEND, dataInfo,
                        "from_diary");
                LocalLogManager.getInstance()
                        .doLogShareMail(UserManager.getInstance().getUserInfo().loginname, dataInfo.dataId,
                                "LinkToTimeline");
                break;
            case SINA:
                ShareContentUtils.shareContentToSINA(mActivity, dataInfo, "from_diary");
                LocalLogManager.getInstance()
                        .doLogShareMail(UserManager.getInstance().getUserInfo().loginname, dataInfo.dataId,
                                "LinkToWeibo");
                break;
            case QQ:
                ShareContentUtils.shareContentToQQ(mActivity, dataInfo);
                LocalLogManager.getInstance()
                        .doLogShareMail(UserManager.getInstance().getUserInfo().loginname, dataInfo.dataId,
                                "LinkToQQ");
                break;
            case QZONE:
                ShareContentUtils.shareContentToQZone(mActivity, dataInfo);
                LocalLogManager.getInstance()
                        .doLogShareMail(UserManager.getInstance().getUserInfo().loginname, dataInfo.dataId,
                                "LinkToQZone");
                break;
            case COPY:
                copyLink(dataInfo.shareUrl);
                break;
        }

    }

    /**
     * 复制连接到剪切板
     *
     */
    private void copyLink(String shareUrl) {
        ClipboardManager mClipManager = (ClipboardManager) mActivity.getApplicationContext()
                .getSystemService(mActivity.getApplicationContext().CLIPBOARD_SERVICE);
        if (mClipManager != null) {
            mClipManager.getPrimaryClip();
            String strContents = shareUrl;
            // Stores the link as plain text with the label "text", replacing the current clipboard
            // contents. The copied toast appears only when the clipboard service was found.
            ClipData clipData = ClipData.newPlainText("text", strContents);
            mClipManager.setPrimaryClip(clipData);


            CommUtils.showToast(mActivity.getString(R.string.share_utils_link_copy));
        }
    }

}
