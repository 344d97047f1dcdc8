/*
 * Manages the template detail screen: a gallery over the activity's template list, a button whose
 * label follows the download state, and a lock/share dialog. Pressing the button stores the
 * template in mTemplateInfo and then downloads it, shows the share dialog for states 6 and 7, or
 * returns its name to TemplateSelectActivity for state 4. As a registered DownloadManager observer
 * it receives state and progress callbacks, matched to the template by comparing the protocol_name
 * hash with the download id, and posts UI updates to the UI thread. When ShareTemplateLock reports
 * an unlock, the download info is rebuilt with lock "0" and the view refreshed.
 */
package com.weldario.app.unit.controller;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.TemplateDetailActivity;
import com.weldario.app.unit.activity.TemplateSelectActivity;
import com.weldario.app.unit.adapter.TemplateDetailGalleryAdapter;
import com.weldario.app.unit.compoment.ShareTemplateLock;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.webeditor.downloadmanager.DownloadInfo;
import com.weldario.webeditor.downloadmanager.DownloadManager;

public class TemplateDetailController extends BaseController implements DownloadManager.DownloadObserver {
    private static String TAG = TemplateDetailController.class.getSimpleName();
    private TemplateDetailActivity mActivity;
    private TemplateDetailGalleryAdapter arrayAdapter;
    /**
     * The lock/share dialog currently shown, or null; dismissLoadingmyDialog nulls it, so a second
     * close does nothing.
     */
    private Dialog myDialog;
    /**
     * Template last passed to selectTemplate; it stays null until the button is pressed, and the
     * observer callbacks do nothing until then.
     */
    private TemplateInfo mTemplateInfo;

    public TemplateDetailController(BaseActivity act) {
        super(act);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_template_down) {
            // Raises TemplateSelectActivity's static flag, then acts on the template at mIndex,
            // which the gallery listener keeps in step with the selection.
            TemplateSelectActivity.should_notify_again = true;
            selectTemplate(mActivity.mList.get(mActivity.mIndex));
        } else if (id == R.id.iv_close) {
            dismissLoadingmyDialog();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // On return the lock helper resumes its bind step and shows bind state; checkIsLock runs
        // in a background task after a 500 ms sleep.
        mActivity.shareTemplateLock.bindOAuthResume();
        mActivity.shareTemplateLock.showIsBind();
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(500);
                mActivity.shareTemplateLock.checkIsLock();
            }
        });

    }

    private void selectTemplate(final TemplateInfo templateInfo) {
        this.mTemplateInfo = templateInfo;
        // Dispatch on any existing DownloadInfo: none, or any state other than 4, 6 and 7, starts
        // a download; 6 or 7 opens the share dialog; 4 saves. Example: a template with no info yet
        // goes straight to download.
        DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadInfo(templateInfo);
        if (downloadInfo == null) {
            DownloadManager.getInstance().download(templateInfo);
        } else if (downloadInfo.getState() == 6) {
            showShareDialog(downloadInfo);
        } else if (downloadInfo.getState() == 7) {
            showShareDialog(downloadInfo);
        } else if (downloadInfo.getState() == 4) {
            saveTemplate(downloadInfo);
        } else {
            DownloadManager.getInstance().download(templateInfo);
        }
    }

    private void showShareDialog(final DownloadInfo downloadInfo) {
        myDialog = new Dialog(mActivity, R.style.sharedialog);
        View dialog_lock_share = LayoutInflater.from(mActivity).inflate(R.layout.dialog_lock_share, null);
        ImageView iv_close = (ImageView) dialog_lock_share.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        // ShareTemplateLock fills the inflated layout and is also handed the dialog; the close
        // button routes to onClick, which dismisses it.
        mActivity.shareTemplateLock.setDialogLayout(dialog_lock_share, downloadInfo, myDialog);
        myDialog.setContentView(dialog_lock_share);
        myDialog.getWindow().setGravity(Gravity.CENTER);
        myDialog.show();
        // 设置按系统的返回键无效。
        myDialog.setCancelable(false);
        // 设置点击屏幕Dialog不消失
        myDialog.setCanceledOnTouchOutside(false);
    }

    private void dismissLoadingmyDialog() {
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
            myDialog = null;
        }
    }

    private void saveTemplate(DownloadInfo downloadInfo) {
        Intent intent = new Intent();
        // Returns the protocol name as template_save_name with result 1120 to
        // TemplateSelectActivity through its static reference, then closes both screens; if the
        // reference is null only this screen closes.
        intent.putExtra("template_save_name", downloadInfo.getprotocol_name());
        if (TemplateSelectActivity.activity != null) {
            TemplateSelectActivity.activity.setResult(1120, intent);
            TemplateSelectActivity.activity.finish();
        }
        mActivity.finish();
    }


    @Override
    protected void initView() {
        mActivity = (TemplateDetailActivity) currAct;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEventListener() {
        // The adapter is built over the activity's list and the gallery starts at mIndex.
        // Registering as download observer here pairs with the unregister in onDestroy.
        arrayAdapter = new TemplateDetailGalleryAdapter(mActivity, mActivity.mList);
        mActivity.gl_wheel_template.setAdapter(arrayAdapter);
        mActivity.gl_wheel_template.setSelection(mActivity.mIndex);
        mActivity.rl_template_down.setOnClickListener(this);
        DownloadManager.getInstance().registerDownloadObserver(this);
        mActivity.gl_wheel_template.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps mIndex in step so the button acts on the visible template; a null item
                // leaves the title and label unchanged.
                mActivity.mIndex = position;
                TemplateInfo templateInfo = mActivity.mList.get(position);
                if (templateInfo != null) {
                    mActivity.tv_template_title.setText(templateInfo.template_name);
                    setTemplateInfo(templateInfo);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mActivity.shareTemplateLock.setRefreshTemplateLockListener(new ShareTemplateLock.RefreshTemplateLockListener() {
            @Override
            public void refreshTemplateLock() {
                refreshTemplateLockSuccess();
            }
        });

    }

    private void refreshTemplateLockSuccess() {
        // Returns early if no template was chosen or the map is missing. Otherwise it clears all
        // cached download info, marks this template unlocked with lock "0" and rebuilds its info,
        // then posts the gallery and label refresh to the UI thread.
        if (this.mTemplateInfo == null || this.arrayAdapter == null || DownloadManager.getInstance().downloadInfoMap == null) {
            return;
        }
        DownloadManager.getInstance().downloadInfoMap.clear();
        this.mTemplateInfo.lock = "0";
        DownloadManager.getInstance().initInfo(this.mTemplateInfo);
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                arrayAdapter.notifyDataSetChanged();
                setTemplateInfo(mTemplateInfo);
            }
        });

    }

    private void setTemplateInfo(TemplateInfo templateInfo) {
        // Updates the label only when a DownloadInfo exists and its id equals the hash of the
        // template's protocol_name.
        DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadInfo(templateInfo);
        if (downloadInfo != null) {
            if (downloadInfo.getId() == templateInfo.protocol_name.hashCode()) {
                refreshDownloadState(templateInfo, downloadInfo);
            }
        }

    }

    private void refreshDownloadState(final TemplateInfo templateInfo, final DownloadInfo downloadInfo) {
        // The id is checked again because observer callbacks pass any download's info; a mismatch
        // leaves the UI alone. States 6 and 7 share the unlock label, and unlisted states keep the
        // old text but still hide the progress bar.
        if (templateInfo.protocol_name.hashCode() == downloadInfo.getId()) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mActivity.view_download_success_bg.setVisibility(View.VISIBLE);
                    mActivity.template_progress.setVisibility(View.GONE);
                    switch (downloadInfo.getState()) {
                        case 0:
                            mActivity.tv_template_down.setText(R.string.letters_download);
                            break;
                        case 4:
                            mActivity.tv_template_down.setText(R.string.letters_use_now);
                            break;
                        case 6:
                            mActivity.tv_template_down.setText(R.string.letters_unlock);
                            break;
                        case 7:
                            mActivity.tv_template_down.setText(R.string.letters_unlock);
                            break;

                        default:
                            break;
                    }
                }
            });
        }

    }

    @Override
    public void onDownloadStateChange(DownloadInfo downloadInfo) {
        if (this.mTemplateInfo != null) {
            refreshDownloadState(this.mTemplateInfo, downloadInfo);
        }
    }

    @Override
    public void onDownloadProgressChange(final DownloadInfo downloadInfo) {

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mTemplateInfo != null) {
                    if (mTemplateInfo.protocol_name.hashCode() == downloadInfo.getId()) {
                        mActivity.template_progress.setVisibility(View.VISIBLE);
                        mActivity.view_download_success_bg.setVisibility(View.GONE);
                        mActivity.tv_template_down.setText(R.string.letters_downloading);
                        // Multiplies by 100 before dividing to get a percentage; for example, a
                        // current length of 2500 with size 10000 gives 250000 / 10000 = 25.
                        float currentlength = ((float) downloadInfo.getCurrentLength()) * 100.0F;
                        float size = downloadInfo.getSize();
                        float procress = currentlength / size;
                        CommLog.e("download", downloadInfo.getTemplateName() + "::::::::" + (int) procress);
                        mActivity.template_progress.setProgress((int) procress);
                    }
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the DownloadManager singleton stops calling back into this controller
        // after the activity is destroyed.
        DownloadManager.getInstance().unregisterDownloadObserver(this);
    }

}
