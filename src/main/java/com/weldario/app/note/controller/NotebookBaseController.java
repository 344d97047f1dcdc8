/*
 * Drives the notebook add/edit screen, leaving what is shown and how a notebook is stored to its
 * subclasses. initView casts the activity and calls setViewVisible, then initData runs
 * setCurrentDataInfo, initRecycleView and setDataIntoView in that order, because the cover grid
 * reads the static currentDataInfo. The activity's mDiaryCoverList is shared state: each cover's
 * isSelect flag marks the chosen cover, and an image picked from the album is copied, cropped to
 * 270x342 when needed, and inserted first as the selected cover. Saving writes the name and
 * selected cover into currentDataInfo and then calls editNotebook or addNotebook. Deleting goes
 * through a confirm dialog, an async fetch of the notebook's notes, and a GET_ALL_NOTES message
 * that trashes those notes, deletes the notebook and closes the screen.
 */
package com.weldario.app.note.controller;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.note.R;
import com.weldario.app.note.activity.NotebookActivity;
import com.weldario.app.note.adapter.NotebookCoverAdapter;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.app.unit.entity.DiaryCoverModel;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.TrashManager;
import com.weldario.multiphoto.crop.CropImageActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * notebook base controller
 */
public abstract class NotebookBaseController extends BaseController {
    public static final String TAG = NotebookBaseController.class.getSimpleName();
    protected NotebookActivity mActivity;

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell an album
     * pick from a crop result.
     */
    private static final int OPEN_ALBUM = 101;                   // open album
    private static final int CROP_COVER = 102;                   // crop cover image
    /**
     * Message "what" that delete uses to hand the fetched notes to processMainHandleMessage
     * through mainHandler.
     */
    private static final int GET_ALL_NOTES = 123;                   // get all notes

    /**
     * Static, so every controller instance shares it. setCurrentDataInfo in the subclass assigns
     * it, and saveNoteBook, onClick, delete and the GET_ALL_NOTES handler all read it.
     */
    public static NoteBookInfo currentDataInfo;

    /**
     * Kept so dismissDialog can close the cover-delete dialog and clear the reference.
     */
    private MaterialDialog mMaterialDialog;
    private NotebookCoverAdapter mCoverAdapter;  // 封面适配器
    private RecyclerView.LayoutManager mLayoutManager;                 // 封面列表布局管理器

    public NotebookBaseController(BaseActivity act) {
        super(act);
    }

    /**
     * 设置参数，设置控件点击状态等
     */
    public abstract void setViewVisible();

    /**
     * Must assign currentDataInfo. It runs before initRecycleView, which dereferences it.
     */
    public abstract void setCurrentDataInfo();

    /**
     * 对视图设置数据
     */
    public abstract void setDataIntoView();

    /**
     * 修改notebook
     * 修改之后finish这个界面
     */
    public abstract void editNotebook();

    /**
     * 添加notebook
     */
    public abstract void addNotebook();

    @Override
    protected void initView() {
        // This controller only works with NotebookActivity, whose views and cover list it uses
        // directly.
        mActivity = (NotebookActivity) currAct;
        setViewVisible();
        initData();
    }

    @Override
    protected void initData() {
        // Order matters: initRecycleView needs currentDataInfo set and creates mCoverAdapter,
        // which initRecycleViewListener and onDestroy later use.
        setCurrentDataInfo();
        initRecycleView();
        setDataIntoView();
    }

    /**
     * 初始化recycleview相关配置
     */
    private void initRecycleView() {
        // Stays 0 for a notebook with an empty dataId, so a new notebook starts with the first
        // cover selected.
        int resIdIndex = 0;

        // 当传入id，使用DataId的，否则使用ResId（网络下载）
        if (currentDataInfo.dataId != null && !currentDataInfo.dataId.isEmpty()) {
            NoteBookInfo.MetaDataCoverInfo mdci = currentDataInfo.coverInfo;
            DiaryCoverModel model = new DiaryCoverModel();
            boolean isOld = true;
            // Matches the stored cover filename against each cover file's name. For example, a
            // stored "cover_5.png" matches a file named "cover_5.png". A stored "abc.jpg" has its
            // .jpg or .png ending stripped and matches a file named "abc".
            if (mdci.fileInfo.filename != null && !mdci.fileInfo.filename.isEmpty()) {
                for (int i = 0; i < mActivity.mDiaryCoverList.size(); i++) {
                    final String coverName = mActivity.mDiaryCoverList.get(i).file.getName();
                    if (mdci.fileInfo.filename.equals(coverName)) {
                        resIdIndex = i;
                        isOld = false;
                        break;
                    }else if(mdci.fileInfo.filename.replaceAll("\\.(jpg|png)$","").equals(coverName)){//老数据兼容升级
                        resIdIndex = i;
                        isOld = false;
                        break;
                    }
                }
                // No cover file matched, so selection falls back to the first cover.
                if (isOld) {
                    resIdIndex = 0;
                }

            } else if (mdci.resourceId != null && !mdci.resourceId.isEmpty()) {
                // resourceId is parsed as a position in the cover list. Integer.valueOf throws
                // NumberFormatException for non-numeric text.
                resIdIndex = Integer.valueOf(mdci.resourceId);
            }
        }
        // Skipped on an empty list, where get(resIdIndex) would throw.
        if(mActivity.mDiaryCoverList.size() != 0) {
            mActivity.mDiaryCoverList.get(resIdIndex).isSelect = true;
        }
        mActivity.RvCoverContainer.setHasFixedSize(true);
        mLayoutManager = new GridLayoutManager(mActivity, 3);
        mActivity.RvCoverContainer.setLayoutManager(mLayoutManager);
        mCoverAdapter = new NotebookCoverAdapter(mActivity, mActivity.mDiaryCoverList);
        mActivity.RvCoverContainer.setAdapter(mCoverAdapter);
        // Scrolls to one past the selected position, e.g. selected index 4 scrolls to position 5.
        mActivity.RvCoverContainer.smoothScrollToPosition(resIdIndex + 1);

    }

    // 初始化事件监听器
    @Override
    protected void initEventListener() {
        mActivity.tvSave.setOnClickListener(this);
        mActivity.tv_permission_des.setOnClickListener(this);
        mActivity.findViewById(R.id.iv_back).setOnClickListener(this);
        // Relies on mCoverAdapter created in initRecycleView, so it must run after initData.
        initRecycleViewListener();
        // 以下仅供编辑时使用
        mActivity.ll_del_notebook.setOnClickListener(this);
    }

    // 初始化封面可选列表监听
    private void initRecycleViewListener() {
        mCoverAdapter.setOnItemClickListener(new NotebookCoverAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int position) {
                // 变换选中项
                for (DiaryCoverModel model : mActivity.mDiaryCoverList) {
                    // Flags only the item equal to the clicked one, keeping a single selection
                    // across the list.
                    model.isSelect = model.equals(mActivity.mDiaryCoverList.get(position));
                }
                mCoverAdapter.notifyDataSetChanged();
            }

            @Override
            public void OnOpenAlbum(View v , int position) {
                // Without an SD card the tap does nothing and shows no message.
                if (CommUtils.hasSDCard()) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        mActivity.startActivityForResult(intent, OPEN_ALBUM);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        ToastUtil.makeText(mActivity,
                                mActivity.getResources().getString(
                                        R.string.notebook_can_not_pick_cover));
                    }
                }
            }

            @Override
            public void OnItemLongClick(View v, int position) {
                // 获取该封面的信息
                DiaryCoverModel model = mActivity.mDiaryCoverList.get(position);
                String currCover = model.file.getName();
                Resources res = mActivity.getResources();

                // 系统分配的封面（默认封面）禁止长按删除
                for (String cover : ResourceManager.NOTEBOOK_COVER_LIST) {
                    if (currCover.equals(cover)) {
                        ToastUtil.makeText(mActivity,
                                res.getString(R.string.system_cover_not_allow_del_notice));
                        return;
                    }
                }
                // 查询是否有记录使用了当前封面(可能网络下载的封面)
                if (NotebookManager.theCoverCouldBeDelete(currCover)) {
                    showDialog(model);
                } else {
                    ToastUtil.makeText(mActivity,
                            res.getString(R.string.using_cover_not_allow_del));
                }

            }

            @Override
            public void OnItemDelete(View v, int position){
                // 删除 提示确认删除
                DiaryCoverModel model = mActivity.mDiaryCoverList.get(position);
                String currCover = model.file.getName();
                // Unlike a long press, this path does not check the built-in cover list and shows
                // no message when the cover is in use.
                if (NotebookManager.theCoverCouldBeDelete(currCover)) {
                    showDialog(model);
                }
            }
        });
    }

    // 检查选中项
    private int checkSelected() {
        // Returns the index of the first cover with isSelect set, or -1 when none is selected.
        int resIdIndex = -1;
        for (int i = 0; i < mActivity.mDiaryCoverList.size() ; i++) {
            if (mActivity.mDiaryCoverList.get(i).isSelect == true) {
                resIdIndex = i;
                break;
            }
        }
        return resIdIndex;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_del_notebook) { // 判断笔记本内是否存在笔记 不存在则 删除
            final String notebookId = currentDataInfo.dataId;
            // Deletion is offered only when the notebook holds no data. Otherwise a failure toast
            // is shown.
            int count = DataManager.getDataCountByNotebookId(notebookId);
            if (count == 0) {
                delete();
            } else {
                ToastUtil.makeText(mActivity, R.string.all_notebook_del_failed);
            }
        } else if (v.getId() == R.id.tv_diary_book_save) { // 保存笔记本
            saveNoteBook();
        } else if (v.getId() == R.id.iv_back) {
            // In edit mode, going back saves, and editNotebook then finishes the screen. A new
            // notebook is discarded by finishing directly.
            if (!mActivity.isNew) { // 编辑情况下自动保存
                saveNoteBook();
            }else {
                mActivity.finish();
            }
        } else if (v.getId() == R.id.tv_permission_des) {
            Intent intent = new Intent(mActivity, WebViewActivity.class);
            intent.putExtra("dataTitle", mActivity.getString(R.string.title_book_permission_des));
            intent.putExtra("dataUrl",
                    "https://m.notes.example/htmlfile/authinfo/index.html");
            mActivity.startActivity(intent);
        }
    }

    private void saveNoteBook() {
        // 获取笔记本名称
        String notebookName = mActivity.et_notebook_name.getText().toString().trim();

        // notebookNameAvailable is kept by the activity. Saving stops here without touching
        // currentDataInfo.
        if (!mActivity.notebookNameAvailable) {
            ToastUtil.makeText(mActivity,R.string.check_notebook_style);
            return;
        }

        // Saving also requires a selected cover. checkSelected returns -1 when there is none.
        int resIdIndex = checkSelected();
        if (resIdIndex == -1) {
            ToastUtil.makeText(mActivity, R.string.select_notebook_page);
            return;
        }

        currentDataInfo.bookname = notebookName;

        // 编辑的话
        if (currentDataInfo.dataId != "" && !currentDataInfo.dataId.isEmpty()) {
            // If building FileInfo throws, the error is only printed and coverInfo keeps its
            // previous fileInfo.
            try {
                FileInfo fileInfo = new FileInfo(mActivity.mDiaryCoverList
                        .get(resIdIndex).file.getAbsolutePath());
                currentDataInfo.coverInfo.fileInfo = fileInfo;
            } catch (Exception e) {
                e.printStackTrace();
            }
            editNotebook();
        } else {// 添加
            try {
                FileInfo fileInfo = new FileInfo(mActivity.mDiaryCoverList
                        .get(resIdIndex).file.getAbsolutePath());
                currentDataInfo.coverInfo.fileInfo = fileInfo;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // ntype is copied from the activity only when adding.
            currentDataInfo.ntype = mActivity.notebookNType;
            addNotebook();
        }
        // The toast and reload flags are set after editNotebook or addNotebook returns, including
        // when the subclass has already called finish.
        CommUtils.showToast(mActivity.getResources().getString(R.string.save_success));
        // These application-wide flags tell other screens to reload their notebook, collection and
        // note lists.
        YinjiApplication.should_load_note_book_again = true;
        YinjiApplication.should_load_collect_book_again = true;
        YinjiApplication.should_load_collect_again = true;
        YinjiApplication.should_load_note_again = true;
    }

    // 监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves only in edit mode. The event is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mActivity.isNew) { // 编辑情况退出 自动保存
                saveNoteBook();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case GET_ALL_NOTES:
                @SuppressWarnings("unchecked")
                ArrayList<BaseDataInfo> list = (ArrayList<BaseDataInfo>) msg.obj;

                // 将数据移入回收站
                if (list.size() > 0) {
                    // Moves the fetched data to the trash in one batch before the notebook record
                    // itself is deleted.
                    TrashManager.asyncMoveToTrashBatchNew(list);
                }
                // 删除笔记管理
                NotebookManager.deleteNotebook(currentDataInfo.dataId);
                CommLog.d(TAG + " delete notebook success!!");
                mActivity.finish();
                break;
            default:
                break;
        }
    }

    private void delete() {
        Resources res = mActivity.getResources();
        new AlertDialog.Builder(mActivity)
                .setTitle(res.getString(R.string.q_notebook_del))
                .setMessage(res.getString(R.string.notebook_del_notice))
                .setPositiveButton(res.getString(R.string.notebook_del_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Fetches all data in the notebook (offset 0, limit
                                // Integer.MAX_VALUE, ordered by "createtime"). The result is
                                // posted to mainHandler so that processMainHandleMessage does the
                                // deletion and finish. Nothing happens if mainHandler is null.
                                NoteManager.asyncGetDataByNoteBook(new ICallBackManager() {
                                    @Override
                                    public void onSuccess(Object... msg) {
                                        if (mainHandler != null) {
                                            @SuppressWarnings("unchecked")
                                            ArrayList<BaseDataInfo> dataInfoList =
                                                    (ArrayList<BaseDataInfo>) msg[0];
                                            Message msgs = mainHandler.obtainMessage();
                                            msgs.what = GET_ALL_NOTES;
                                            msgs.obj = dataInfoList;
                                            mainHandler.sendMessage(msgs);
                                        }
                                    }
                                }, currentDataInfo.dataId, 0, Integer.MAX_VALUE, "createtime");
                            }
                        })
                .setNegativeButton(res.getString(R.string.notebook_del_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                .setCancelable(true)
                .show();
    }

    // 重写onActivityResult方法
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful album pick that came back with data.
        if (requestCode == OPEN_ALBUM && resultCode == currAct.RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            if (selectedImage == null) {
                return;
            }
            // Looks up the file path in the DATA column. Without a cursor the Uri path is used. A
            // missing row or column gives null and ends processing.
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = mActivity.getContentResolver().query(
                    selectedImage, filePathColumns, null, null, null);
            String picturePath;
            if (c == null) {
                picturePath = selectedImage.getPath();
            } else {
                int columnIndex = c.getColumnIndex(filePathColumns[0]);
                picturePath = c.moveToFirst() && columnIndex >= 0 ? c.getString(columnIndex) : null;
            }

            if (picturePath == null) {
                if (c != null) {
                    c.close();
                }
                return;
            }
            // Keeps the picked file's extension when the file exists and has one, e.g. "IMG_1.jpg"
            // gives ".jpg". Otherwise ".png" is used.
            String suffix = ".png";
            if (picturePath != null) {
                File file = new File(picturePath);
                if (file.exists() && file.isFile()) {
                    String picName = file.getName();
                    if (picName.lastIndexOf(".") != -1) {
                        suffix = picName.substring(picName.lastIndexOf("."));
                    }
                }
            }
            // The copy is named by the current time in milliseconds plus the suffix, inside
            // FILES_ABSOLUTE_PATH. Later steps rename and crop only this copy.
            long copyPicTime = System.currentTimeMillis();
            String copyPicSrc = ResourceManager.FILES_ABSOLUTE_PATH + File.separator
                    + copyPicTime + suffix;
            File copyPic = new File(copyPicSrc);
            if (!copyPic.exists()) {
                try {
                    copyPic.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileUtils.fileChannelCopy(new File(picturePath), copyPic);
            if (c != null) {
                c.close();
            }

            // Decodes the copy to read its size. A decode failure stops here, leaving the copied
            // file in place.
            Bitmap bitmap = CommUtils.getBitmapTo2(copyPicSrc);
            if (bitmap == null) {
                return;
            }
            // Cover size is 270 wide by 342 tall. An image of exactly that size skips cropping.
            final int reqHeight = 342;
            final int reqWidth = 270;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width == reqWidth && height == reqHeight) {
                // 使用副本，避免重命名相册中的原图
                saveAndDisplayCover(copyPicSrc);
            } else {
                // The crop reads and writes the same copy file, keeps a fixed 270:342 ratio, and
                // does not scale small images up.
                Intent intent = new Intent(mActivity, CropImageActivity.class)
                        .putExtra("image-source-file", copyPicSrc)
                        .putExtra("image-dest-file", copyPicSrc)
                        .putExtra("scale", true)
                        .putExtra("scaleUpIfNeeded", false)
                        .putExtra("aspectX", reqWidth)
                        .putExtra("aspectY", reqHeight)
                        .putExtra("outputX", reqWidth)
                        .putExtra("outputY", reqHeight)
                        .putExtra("isFixedProportion", true);
                mActivity.startActivityForResult(intent, CROP_COVER);
            }
        }
        // Takes the destination path returned by the crop screen and adds that file as a cover.
        if (requestCode == CROP_COVER && null != data) {
            String path = data.getStringExtra("image-dest-file");
            if (path != null) {
                saveAndDisplayCover(path);
            }
        }
    }

    // 保存添加的封面
    private void saveAndDisplayCover(String path) {
        // Renames the file with a "cover_" prefix in its own folder, e.g. "123.png" becomes
        // "cover_123.png". It then copies the file into NOTEBOOK_COVER_PATH, and that copy becomes
        // the new cover's file.
        File res = new File(path);

        File newName = new File(res.getParent() + "/"
                + "cover_" + res.getName());
        res.renameTo(newName);

        File folderPath = new File(ResourceManager.NOTEBOOK_COVER_PATH + "/"
                + newName.getName());
        FileUtils.fileChannelCopy(newName, folderPath);
        // Clears every selection so the inserted cover at index 0 is the only selected one.
        for (int i =0; i < mActivity.mDiaryCoverList.size(); i++) {
            mActivity.mDiaryCoverList.get(i).isSelect = false;
        }
        DiaryCoverModel model = new DiaryCoverModel();
        model.isSelect = true;
        model.file = folderPath;
        model.property = 1;
        mActivity.mDiaryCoverList.add(0, model);
        mCoverAdapter.notifyDataSetChanged();
    }

    private void showDialog(final DiaryCoverModel model) {
        mMaterialDialog = new MaterialDialog.Builder(mActivity)
                .title(R.string.notebook_cover_del_title)
                .content(R.string.notebook_cover_del_content)
                .positiveText(R.string.notebook_cover_del)
                .negativeText(R.string.notebook_cover_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // The list entry is removed only when its file existed and delete() was
                        // called. Otherwise the list is left unchanged.
                        File file = new File(model.file.getAbsolutePath());
                        if (file.isFile() && file.exists()) {
                            file.delete();
                            mActivity.mDiaryCoverList.remove(model);
                            mCoverAdapter.notifyDataSetChanged();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        dismissDialog();
                    }
                })
                .show();
    }

    /**
     * Cleared after dismissing so a later call does nothing.
     */
    private void dismissDialog() {
        if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
            mMaterialDialog.dismiss();
            mMaterialDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        // Empties the adapter's bitmap cache. This needs mCoverAdapter, which exists only after
        // initRecycleView has run.
        mCoverAdapter.mImageCache.mLruCache.evictAll();
        super.onDestroy();
    }
}
