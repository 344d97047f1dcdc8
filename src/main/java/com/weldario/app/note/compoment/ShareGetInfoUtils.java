/*
 * Runs two share flows for one Activity. getShareLink checks for network and a logged-in user,
 * then returns the note's existing shareUrl. Failing that, it waits for SyncManager to confirm the
 * note is synced and requests the URL through NetManager.shareUrl in an AsyncTask, with a progress
 * dialog up until the result arrives. getSharePic and savePicture draw a DiaryViewer into an
 * RGB_565 bitmap on the main thread, write it as a JPEG on a background thread and pass the file
 * path to the callback. In save-only mode they also toast the path, trigger a media scan and
 * recycle the bitmap. The link flow uses mLoadShareUrlDialog and the picture flow uses
 * mTaskDialog.
 */
package com.weldario.app.note.compoment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.weldario.app.note.R;
import com.weldario.app.unit.view.DiaryViewer;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.SyncManager;
import com.weldario.mark.model.manager.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareGetInfoUtils {

    private Activity mActivity;

    ProgressDialog mLoadShareUrlDialog;
    /**
     * Written by the drawing runnable, read by the saving runnable, and cleared by recycle() after
     * a save-only run.
     */
    private Bitmap picBitmap;

    public ShareGetInfoUtils(Activity context){
        mActivity = context;
    }


    /*
    * 显示生成Url进度框
    * */
    private void showSahreUrlDialog(){
        // A new dialog is made on every call. It can be closed with Back but not by touching
        // outside it.
        mLoadShareUrlDialog = new ProgressDialog(mActivity);
        mLoadShareUrlDialog.setCancelable(true);
        mLoadShareUrlDialog.setCanceledOnTouchOutside(false);
        mLoadShareUrlDialog.setMessage(mActivity.getString(R.string.share_utils_upload_success));
        mLoadShareUrlDialog.show();
    }

    /*
    * Url Dialog消除
    * */
    private void dismissShareUrlDialog(){
        if (mLoadShareUrlDialog != null && mLoadShareUrlDialog.isShowing()){
            mLoadShareUrlDialog.dismiss();
        }
    }

    /*
    * Url生成
    * */
    public void getShareLink(final BaseDataInfo dataInfo, final ICallBackManager iCallBackManager){
        // With no network, or with no user or a user for which isDidUser returns true, the call
        // ends in a toast and the callback is never invoked.
        if(!CommUtils.hasInternet()) { // 无网络
            CommUtils.showToast(mActivity.getString(R.string.share_utils_should_networking));
            return;
        }

        if(UserManager.getInstance().getUserInfo() == null || UserManager.getInstance().isDidUser()) { // 没有login
            CommUtils.showToast(mActivity.getString(R.string.share_utils_share_after_login));
            return;
        }

        // An existing URL is returned with no request, and the callback receives the same
        // dataInfo.
        if (dataInfo.shareUrl != null && dataInfo.shareUrl.length() > 0) {
            iCallBackManager.onSuccess(dataInfo);
        } else {
            showSahreUrlDialog();
            // 判断是否完成数据同步
            SyncManager.isSyncComplated(dataInfo.dataId, new ICallBack() {
                @Override
                public void onSuccess(Object... msg) {
                    // The dialog stays up through this request and is dismissed in onPostExecute.
                    getDataInfoShareUrl(dataInfo, new ICallBackManager() {
                        @Override
                        public void onSuccess(Object... msg) {
                            // Forwards the first argument, which getDataInfoShareUrl sets to
                            // dataInfo.
                            iCallBackManager.onSuccess(msg[0]);
                        }
                    });
                }

                @Override
                public void onFailed(Object... msg) {
                    // A sync failure closes the dialog and shows a toast. The caller's callback is
                    // not invoked.
                    dismissShareUrlDialog();
                    CommUtils.showToast(mActivity.getString(R.string.share_utils_upload_failed));
                }
            });
        }
    }
    /**
     * 发送获取数据url请求,即异步请求
     */
    private void getDataInfoShareUrl(final BaseDataInfo dataInfo, final ICallBackManager iCallBack) {

        new AsyncTask<Object, Object, Object>() {
            UserInfo user;
            protected void onPreExecute() {  // 方法1
            }

            // Runs off the main thread. An IOException leaves result false, which onPostExecute
            // reports as a failure.
            protected Object doInBackground(Object... params) {  // 方法2:异步处理方法
                Boolean result = false;
                try {
                    user = UserManager.getInstance().getUserInfo();
                    result =   NetManager.shareUrl(user, dataInfo);
                    return result;
                } catch (IOException e) {
                }
                return result;
            }

            protected void onPostExecute(Object result) { // 方法3:结果处理方法
                dismissShareUrlDialog();
                // The result is always a Boolean from doInBackground, so the cast holds.
                if ((Boolean) result) {
                    iCallBack.onSuccess(dataInfo);
                } else {
                    // The error text is read from the same UserInfo object that was passed to
                    // NetManager.shareUrl.
                    CommUtils.showToast(user.errorMsg);
                }
            }

        }.execute(0);
    }

    /*
    * 获取分享图片
    * */
    public void getSharePic(final DiaryViewer webView, final boolean isOnlySave, final ICallBackManager iCallBackManager){
        // Only the network is checked here. No login is needed for a picture.
        if(!CommUtils.hasInternet()) { // 无网络
            CommUtils.showToast(mActivity.getResources().getString(R.string.share_need_net));
            return;
        }else {
            savePicture(webView, isOnlySave, new ICallBackManager() {
                @Override
                public void onSuccess(Object... msg) {
                    iCallBackManager.onSuccess(msg[0]);
                }
            });
        }
    }

    public void savePicture(final DiaryViewer diaryViewer, final boolean isOnlySave, final ICallBackManager iCallBackManager){
        // The dialog is created on the calling thread, so call this from the main thread. The
        // drawing work then starts on a background thread.
        showLoadPicBitmapDialog();
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                markPicture(diaryViewer, isOnlySave, new ICallBackManager() {
                    @Override
                    public void onSuccess(Object... msg) {
                        iCallBackManager.onSuccess(msg[0]);
                    }
                });
            }
        });
    }

    /**
     * 生成Note分享图片
     */
    private void markPicture(final DiaryViewer webView, final boolean isOnlySave, final ICallBackManager iCallBackManager) {
        try {
            if (webView != null) {
                // The page size comes from the DiaryViewer. If either side is 0, nothing is drawn
                // and no callback follows.
                final int width = webView.getPageWidth();
                final int height = webView.getPageHeight();
                if (width > 0 && height > 0) {
                    // RGB_565 uses 2 bytes per pixel, so a 1080 × 5000 page needs about 10.8 MB.
                    // An OutOfMemoryError thrown here is caught below.
                    picBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    // Drawing a view has to happen on the main thread, so only this step is posted
                    // there.
                    mActivity.runOnUiThread(new Runnable() {  // 截屏操作，必须放在主线程中执行
                        @Override
                        public void run() {
                            Canvas canvas = new Canvas(picBitmap);
                            CommLog.e("asd", "高度"+canvas.getMaximumBitmapHeight());
                            webView.draw(canvas); //对webView界面进行截屏
                            // JPEG encoding and file writing are moved back off the main thread.
                            AsyncTaskUtils.execute(new Runnable() {
                                @Override
                                public void run() {
                                    if(picBitmap != null){
                                        String saveResultPath = saveBitmap(picBitmap, isOnlySave);
                                        // The path is empty if there is no SD card, if writing
                                        // failed, or in save-only mode.
                                        iCallBackManager.onSuccess(saveResultPath);
                                    }else {
                                        showToast(mActivity.getResources().getString(R.string.too_big_not_save));
                                    }

                                }
                            });
                        }
                    });
                }
            }
        } catch (OutOfMemoryError error ) {
            // Only errors thrown before the posted runnables start reach these handlers. Errors
            // inside those runnables do not.
            showToast(mActivity.getResources().getString(R.string.too_big_not_save));
        }catch (Exception e) {
            showToast(mActivity.getResources().getString(R.string.save_failure));
            MobclickAgent.reportError(CommUtils.getContext(),"PreviewPicture:" + e.toString());
        }
    }

    /**
     * 保存图片到文件中
     */
    private String saveBitmap(Bitmap bitmap, boolean isOnlySave) {
        // An empty string tells the caller that no file is ready to share.
        String filePath = ""; //返回保存成功的图片路径，用于Intent Share 分享图片
        if (!CommUtils.hasSDCard()) {
            return filePath;
        }
        File path = new File(ResourceManager.YINJINOTE_PATH);
        if (!path.exists()) {
            path.mkdirs();
        }

        // The millisecond timestamp gives each save its own file name.
        File f = new File(path, "yinji_" + System.currentTimeMillis() + ".jpeg");
        filePath = f.getAbsolutePath();
        try {
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            // Quality 100 is the highest JPEG quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            dismissLoadPicBitmapDialog();
            // In share mode the path is returned and picBitmap is kept.
            if(!isOnlySave){
                return filePath;
            }

            // Save-only mode: the toast also closes the dialog, the scan makes the file visible to
            // gallery apps, and the bitmap is freed. The method then returns an empty path.
            showToast(mActivity.getResources().getString(R.string.saved_path, filePath));
            fileScan(filePath);
            recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        filePath = "";
        return filePath;
    }

    private void recycle() {
        // The check makes a second call harmless, and nulling the field lets markPicture's null
        // check see that the bitmap is gone.
        if (picBitmap != null && !picBitmap.isRecycled()) {
            picBitmap.recycle();
            picBitmap = null;
            System.gc();

        }
    }

    public void fileScan(String filepath) {
        Uri data = Uri.parse("file://" + filepath);
        mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
    }

    /**
     * Safe to call from any thread because it posts to the UI thread. It also closes the picture
     * dialog, so failure paths end the progress display.
     */
    private void showToast(final String toastText) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity,toastText,Toast.LENGTH_SHORT).show();
                dismissLoadPicBitmapDialog();
                System.gc();
            }
        });
    }
    /**
     * The progress dialog for the picture flow, kept apart from mLoadShareUrlDialog.
     */
    private ProgressDialog mTaskDialog;
    private void showLoadPicBitmapDialog(){
        mTaskDialog = new ProgressDialog(mActivity);
        mTaskDialog.setCancelable(true);
        mTaskDialog.setCanceledOnTouchOutside(false);
        mTaskDialog.setMessage(mActivity.getResources().getString(R.string.pic_creating));
        mTaskDialog.show();
    }

    private void dismissLoadPicBitmapDialog(){
        if (mTaskDialog != null && mTaskDialog.isShowing()){
            mTaskDialog.dismiss();
            // Nulling the field makes later dismiss calls do nothing.
            mTaskDialog = null;
        }
    }
}
