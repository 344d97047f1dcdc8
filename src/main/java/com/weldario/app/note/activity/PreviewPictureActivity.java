/*
 * Shows a note rendered in a DiaryViewer and turns that rendering into a JPEG that is either saved
 * to storage or handed to a share target. onCreate reads the intent extras, picks a layout,
 * attaches controllers and starts loading a theme document or a template document through
 * WebViewLoadHelper. A save runs in stages: savePicture shows a dialog and calls markPicture on a
 * background task to allocate a page-sized bitmap. The main handler then draws the viewer into it,
 * and saveBitmap writes the file on another background task before announcing it or sharing it.
 * picBitmap is shared across these threads, and saveBitmap and recycle guard it with mBitmapLock.
 */
package com.weldario.app.note.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.app.note.R;
import com.weldario.app.note.controller.PreviewPictureController;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.ValueAnimatorHelper;
import com.weldario.app.unit.util.ShareContentUtils;
import com.weldario.app.unit.view.DiaryViewer;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.LocalLogManager;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.JsonDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.webeditor.compoment.WebViewLoadHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;

/**
 * Suppresses deprecation warnings, such as those raised by ProgressDialog.
 */
@SuppressWarnings("deprecation")
public class PreviewPictureActivity extends BaseActivity {
    public TextView diary_share_pic, diary_save_pic;
    public DiaryViewer diary_preview_container;
    public TextView go_to_weixin, go_to_pengyouquan, go_to_sina, go_to_qq, go_to_qqzone, tv_share_cancel;
    /**
     * Slide animator over layout_pic_share and its background view view_bg, built in initView.
     */
    public ValueAnimatorHelper layoutPicShare;

    /**
     * Read from the "shareDataInfo" extra, so it is null when the extra is absent. saveBitmap uses
     * its dataId to name the file, and sharePicPlatform uses it to log the share.
     */
    public BaseDataInfo mDataInfo;
    /**
     * Main-handler message codes: initTheme posts LOAD_THEME_NAME, and markPicture posts
     * LOAD_PIC_SUCCESS with the share type as msg.obj.
     */
    private static final int LOAD_THEME_NAME = 12322;//加载主题名字
    private static final int LOAD_PIC_SUCCESS = 12323;//加载图片成功
    private String mBaseTheme = "", mTemplateName = "",tag = "";
    /**
     * Template names that force the weighted layout in onCreate.
     */
    private String[] templateNames = {"ShuiMoMeiHua"};
    private RelativeLayout rl_share, rl_save;
    /**
     * Absolute path of the JPEG last written by saveBitmap; the share calls read it.
     */
    private String path = "";
    /**
     * Allocated in markPicture, drawn into on the main thread, compressed in saveBitmap and
     * released by recycle. A null value makes sharePic rebuild the picture.
     */
    private Bitmap picBitmap;
    private final Object mBitmapLock = new Object();

    /**
     * isTheme, mHtml and mFontface are set only in the theme branch of onCreate.
     */
    public boolean isTheme = false;
    public String mHtml = "",mFontface = "";
    private WebViewLoadHelper webViewLoadHelper;
    /**
     * Taken from the "dp" extra; when positive, setWebview applies it as the viewer's left and
     * right margins.
     */
    private int mDp = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflates with the current night-mode theme.
        setTheme(NightModeToggle.getCurrentSystemTheme());
        // Must come before the layout choice, which reads mDataInfo and mTemplateName.
        initData();
        int resId = R.layout.activity_preview_picture;
        // For category "1001" the stored note is looked up by id, and a non-empty ntype selects
        // the weighted layout.
        if (mDataInfo != null && mDataInfo.dataCategory.equals("1001")) {
            NoteDataInfo mNoteDataInfo = NoteManager.getNoteDataInfoById(mDataInfo.dataId);
            if (mNoteDataInfo != null && mNoteDataInfo.ntype != null && !mNoteDataInfo.ntype.isEmpty()) {
                resId = R.layout.activity_preview_picture_weight;
            }
        }
        for (String name:templateNames){
        	if(!name.isEmpty()&&name.equals(mTemplateName)){
        		resId = R.layout.activity_preview_picture_weight;
        	}
        }
        // Must precede initView, whose findViewById calls need the inflated layout.
        setContentView(resId);
        initView();
        if (mDp > 0) {
            setWebview(diary_preview_container, mDp);
        }
        // Both are built after initView because they take the viewer and the activity.
        webViewLoadHelper = new WebViewLoadHelper(this, diary_preview_container);
        baseController = new PreviewPictureController(this);
		/*****************************适配控制类**********************************/
        String packageName = getPackageName();
        if (!packageName.equals("")) {
            try {
                // Looks up a controller class under the running package name. When it exists and
                // has a constructor taking this activity, it is added to otherControllers; any
                // failure, such as a missing class, is printed and skipped.
                final Class<?> mClass = Class.forName(packageName + ".controller.PreviewPictureController");
                final Constructor<?> mConstructor = mClass.getConstructor(PreviewPictureActivity.class);
                final Object newInstance = mConstructor.newInstance(this);
                otherControllers.add((BaseController) newInstance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /*****************************适配控制类**********************************/
        if ("pic_save".equals(tag)) {
            rl_share.setVisibility(View.GONE);
            rl_save.setVisibility(View.VISIBLE);
        } else if ("pic_share".equals(tag)) {
            rl_share.setVisibility(View.VISIBLE);
            rl_save.setVisibility(View.GONE);
        }
        // Content loads only when both data and a template name exist. In category "1001", an
        // ntype other than empty or "note" is converted to JsonDataInfo and loaded as a theme;
        // otherwise the template is loaded. Category "1006" loads nothing, and every other
        // category loads the template.
        if (mDataInfo != null && !mTemplateName.isEmpty()) {
            if (mDataInfo.dataCategory.equals("1001")) {
                NoteDataInfo mNoteDataInfo = (NoteDataInfo) mDataInfo;
                if (mNoteDataInfo != null) {
                    if (mNoteDataInfo.ntype != null && !mNoteDataInfo.ntype.isEmpty() && !mNoteDataInfo.ntype.equals("note")) {
                        JsonDataInfo jsonDataInfo = new JsonDataInfo();
                        jsonDataInfo.init(mNoteDataInfo);
                        // Stores the theme and template, then posts LOAD_THEME_NAME so the load
                        // runs from the main handler.
                        initTheme(jsonDataInfo.ntype, jsonDataInfo.templateName);
                        mHtml = jsonDataInfo.dataContent;
                        mFontface = jsonDataInfo.fontName;
                        isTheme = true;
                    } else {
                        initTemplate();
                    }
                }
            } else if (!mDataInfo.dataCategory.equals("1006")) {
                initTemplate();
            }
        }
    }

    /**
     * 适配模版
     */
    private void initTemplate() {
        webViewLoadHelper.loadLookNoteTemplateDoc((NoteDataInfo) mDataInfo, mTemplateName, true);
    }

    private void initTheme(String baseTheme, String templateName) {
        this.mBaseTheme = baseTheme;
        this.mTemplateName = templateName;
        sendMainHandlerMessage(LOAD_THEME_NAME, null);
    }


    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case LOAD_THEME_NAME:
                // Uses the base theme and template name stored by initTheme.
                webViewLoadHelper.loadLookThemeDoc((NoteDataInfo) mDataInfo, mBaseTheme, mTemplateName, true);
                break;
            case LOAD_PIC_SUCCESS:
                // Drawing the view has to happen on this main-thread handler; markPicture only
                // allocates the bitmap. Compression is then moved back to a background task.
                Canvas canvas = new Canvas(picBitmap);
                CommLog.e("asd","高度"+canvas.getMaximumBitmapHeight());
                diary_preview_container.draw(canvas);
                final ShareContentUtils.ShareType type = (ShareContentUtils.ShareType) msg.obj;
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The null check covers a bitmap that was released by recycle in the
                        // meantime, for example in onDestroy.
                        if (picBitmap != null)
                            saveBitmap(picBitmap, type);
                        else
                            showToast(getResources().getString(R.string.too_big_not_save));//手机内存不足，保存失败
                    }
                });
                break;

        }
    }


    private void setWebview(WebView webview, int dp) {
        // The new params copy only width and height from the current ones, then get horizontal
        // margins of dp with zero top and bottom.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                webview.getLayoutParams());
        layoutParams.setMargins(dp, 0, dp, 0);
        webview.setLayoutParams(layoutParams);
    }

    /**
     * Runs on a background task. The bitmap is sized to the viewer's page in RGB_565, two bytes
     * per pixel, so a 1080×5000 page needs about 10.8 MB.
     */
    private void markPicture(DiaryViewer webView, ShareContentUtils.ShareType type) {
        if (webView != null) {
            try {
                int width = webView.getPageWidth();
                int height = webView.getPageHeight();
                // When either dimension is zero, nothing is allocated or posted.
                if (width > 0 && height > 0) {
                    picBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    sendMainHandlerMessage(LOAD_PIC_SUCCESS, type);
                }
            } catch (OutOfMemoryError e) {
                // An out-of-memory failure ends the attempt through showToast, which closes the
                // dialog and frees any bitmap.
                showToast(getResources().getString(R.string.too_big_not_save));//手机内存不足，保存失败
            } catch (Exception e) {
                showToast(getResources().getString(R.string.save_failure));
                MobclickAgent.reportError(CommUtils.getContext(),"PreviewPicture:"+e.toString());
            }
        }
    }

    /**
     * Posts to the UI thread, so background tasks can call it. Besides the message, it ends the
     * save attempt by dismissing the dialog and recycling the bitmap.
     */
    private void showToast(final String toastText) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PreviewPictureActivity.this, toastText, Toast.LENGTH_SHORT).show();
                dismissLoadPicBitmapDialog();
                recycle();
                System.gc();
            }
        });
    }

    /**
     * Extras read: "shareTemplate", "shareDataInfo", "tag" (selects the save or share panel) and
     * "dp", which defaults to 0.
     */
    private void initData() {
        mTemplateName = getIntent().getStringExtra("shareTemplate");
        mDataInfo = (BaseDataInfo) getIntent().getSerializableExtra("shareDataInfo");
        tag = getIntent().getStringExtra("tag");
        mDp = getIntent().getIntExtra("dp", 0);
    }

    private ProgressDialog mTaskDialog;

    /**
     * 显示创建图片dialog
     */
    private void showLoadPicBitmapDialog() {
        mTaskDialog = new ProgressDialog(this);
        // Back cancels the dialog, but a touch outside it does not.
        mTaskDialog.setCancelable(true);
        mTaskDialog.setCanceledOnTouchOutside(false);
        mTaskDialog.setMessage(getResources().getString(R.string.pic_creating));
        mTaskDialog.show();
    }

    /**
     * 隐藏创建图片dialog
     */
    private void dismissLoadPicBitmapDialog() {
        if (mTaskDialog != null && mTaskDialog.isShowing()) {
            mTaskDialog.dismiss();
            // Clearing the field makes the next show build a new dialog.
            mTaskDialog = null;
        }
    }


    private void initView() {
        rl_share = (RelativeLayout) findViewById(R.id.rl_share);
        rl_save = (RelativeLayout) findViewById(R.id.rl_save);
        diary_save_pic = (TextView) findViewById(R.id.diary_save_pic);
        diary_share_pic = (TextView) findViewById(R.id.diary_share_pic);
        diary_preview_container = (DiaryViewer) findViewById(R.id.diary_preview_container);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        go_to_weixin = (TextView) findViewById(R.id.go_to_weixin);
        go_to_pengyouquan = (TextView) findViewById(R.id.go_to_pengyouquan);
        go_to_sina = (TextView) findViewById(R.id.go_to_sina);
        go_to_qq = (TextView) findViewById(R.id.go_to_qq);
        go_to_qqzone = (TextView) findViewById(R.id.go_to_qqzone);
        tv_share_cancel = (TextView) findViewById(R.id.tv_share_cancel);
        LinearLayout layout_pic_share = (LinearLayout) findViewById(R.id.layout_pic_share);
        View view_bg = findViewById(R.id.view_bg);
        layoutPicShare = new ValueAnimatorHelper(layout_pic_share, view_bg);
    }

    /**
     * 保存图片
     */
    public void savePicture(final ShareContentUtils.ShareType type) {
        // The dialog is shown on the calling thread, and the bitmap work moves to a background
        // task.
        showLoadPicBitmapDialog();
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                markPicture(diary_preview_container, type);
            }
        });
    }

    /**
     * 分享图片
     */
    public void sharePic(ShareContentUtils.ShareType type) {
        // Without internet only a message is shown. An existing picBitmap is shared directly;
        // otherwise the picture is built and saved first with this type.
        if (!CommUtils.hasInternet()) {
            CommUtils.showToast(getResources().getString(R.string.share_need_net));
        } else if (picBitmap != null) {
            sharePicPlatform(type);

        } else {
            savePicture(type);
        }

    }


    /**
     * 将图片存为jpeg文件，type不为null时存完后分享
     */
    private void saveBitmap(final Bitmap bitmap, final ShareContentUtils.ShareType type) {
        // Without an SD card nothing is written.
        if (CommUtils.hasSDCard()) {

            File file = new File(ResourceManager.YINJINOTE_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            // 创建文件fos
            File f = new File(file, "yinji_" + mDataInfo.dataId + ".jpeg");
            path = f.getAbsolutePath();
            try {
                if (f.exists())
                    f.delete();
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                FileOutputStream out = new FileOutputStream(f);
                // The lock keeps recycle on another thread from releasing the bitmap during
                // compression; a bitmap that is already recycled leaves an empty file.
                synchronized (mBitmapLock) {
                    if (bitmap.isRecycled()) {
                        out.close();
                        return;
                    }
                    // Written as JPEG at quality 100, the maximum.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                out.flush();
                out.close();
                dismissLoadPicBitmapDialog();
                // A null type means a plain save: show the path and have the media scanner index
                // the file. Any other type shares the file on the UI thread.
                if (type == null) {
                    CommUtils.showToast(getResources().getString(R.string.saved_path, path));
                    fileScan(path);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
						    /*
                             * 集成第三方分享
						     */
                            sharePicPlatform(type);
                        }
                    });
                }
                // Frees the bitmap once the file exists, so a later share builds a new one.
                recycle();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通知媒体库扫描文件
     */
    public void fileScan(String file) {
        // Builds a file URI and broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE so the media store picks
        // up the new image.
        Uri data = Uri.parse("file://" + file);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data);
        sendBroadcast(intent);
    }

    /**
     * 分享
     */
    private void sharePicPlatform(ShareContentUtils.ShareType type) {
        // Each case logs the share with the login name, the data id and a label, then shares the
        // file at path. The SINA case passes mDataInfo instead of the path, and types not listed
        // do nothing.
        switch (type) {
            case WEIX:
                LocalLogManager.getInstance().doLogShareMail(UserManager.getInstance().getUserInfo().loginname, mDataInfo.dataId, "PicToWeixin");
                ShareContentUtils.sharePictoFriend(PreviewPictureActivity.this, true, path);
                break;
            case FRIEND:
                LocalLogManager.getInstance().doLogShareMail(UserManager.getInstance().getUserInfo().loginname, mDataInfo.dataId, "PicToTimeline");
                ShareContentUtils.sharePictoFriend(PreviewPictureActivity.this, false, path);
                break;
            case SINA:
                LocalLogManager.getInstance().doLogShareMail(UserManager.getInstance().getUserInfo().loginname, mDataInfo.dataId, "PicToWeibo");
                ShareContentUtils.shareContentToSINA(PreviewPictureActivity.this, mDataInfo, "from_pic");
                break;
            case QQ:
                LocalLogManager.getInstance().doLogShareMail(UserManager.getInstance().getUserInfo().loginname, mDataInfo.dataId, "PicToQQ");
                ShareContentUtils.shareFileImageToQQ(PreviewPictureActivity.this, path);
                break;
            case QZONE:
                LocalLogManager.getInstance().doLogShareMail(UserManager.getInstance().getUserInfo().loginname, mDataInfo.dataId, "PicToQZone");
                ShareContentUtils.shareImageToQZone(PreviewPictureActivity.this, path);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving its window.
        dismissLoadPicBitmapDialog();
        recycle();

    }

    private void recycle() {
        // Holds the same lock as saveBitmap, and clearing the field makes later null checks treat
        // the picture as gone.
        synchronized (mBitmapLock) {
            if (picBitmap != null && !picBitmap.isRecycled()) {
                picBitmap.recycle();
                picBitmap = null;
                System.gc();
            }
        }
    }
}
