/*
 * Supplies the new-note behaviour for the web editor controller. It chooses a saved draft or a
 * blank NoteDataInfo as the note being edited, fills in the notebook and tag labels, and loads the
 * "TheClassic" template. It saves either through auto-save or through an asynchronous add that
 * opens the note view on success.
 */
package com.weldario.app.note.controller;

import android.text.TextUtils;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.WebEditorActivity;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.DraftManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.NotebookManager;

/**
 * 类说明：新建日志时逻辑控制器
 *
 */

public class WebEditorAddController extends WebEditorBaseController {

    public WebEditorAddController(BaseActivity act) {
        super(act);

    }

    @Override
    public void setCurrentDataInfo() {
        // A draft is resumed only when mDataId is non-empty and DraftManager finds a draft with
        // that id; otherwise a blank NoteDataInfo is used.
        if (!TextUtils.isEmpty(mActivity.mDataId)) {
            NoteDataInfo dataInfo = DraftManager.getDraftDataById(mActivity.mDataId);
            if (dataInfo != null) {
                currentDataInfo = dataInfo;
            } else {
                currentDataInfo = new NoteDataInfo();
            }
        } else {
            currentDataInfo = new NoteDataInfo();
        }
        // Writing the id back keeps mActivity.mDataId in step with whichever info was chosen,
        // including a blank one.
        mActivity.mDataId = currentDataInfo.dataId;
        NoteBookInfo noteBook = NotebookManager.getNoteBookInfo(mActivity.mBookId);
        if (noteBook != null && noteBook.bookname != null) {
            mActivity.my_notebook_name.setText(noteBook.bookname);
        }

        if (!TextUtils.isEmpty(mActivity.tagName)) {
            mActivity.my_tags.setText(mActivity.tagName);
            mActivity.tv_tag_num.setText("" + mActivity.tagList.size());
        }
        // A negative createTime means none was supplied, so the note is stamped with the current
        // time.
        if (mActivity.createTime < 0) {
            mActivity.createTime = System.currentTimeMillis();
        }
    }


    /**
     * 加载默认模板
     */
    @Override
    protected void setDataToView() {
        mActivity.editorManager.initLoadTemplate("TheClassic");
        mActivity.editorManager.setTemplateLayout(mActivity.layout_edit_template);
    }

    @Override
    public void submitInfo2NoteManager() {
        // When the static auto-save flag is set, the note goes through autoSaveNote and no note
        // view is opened.
        if (WebEditorActivity.isAutoSaved) {
            NoteManager.autoSaveNote(currentDataInfo);
        } else {
            saveData();
        }
    }

    private void saveData() {
        NoteManager.asyncAddNoteData(currentDataInfo, new ICallBack() {
            @Override
            public void onSuccess(final Object... msg) {
                mActivity.dismissSaveDialog();
                // The first callback value is treated as a string and passed to goToNoteView on
                // the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goToNoteView((String) msg[0]);
                    }
                });
            }

            @Override
            public void onFailed(Object... msg) {
                // On failure only a toast is shown, asking the user to save again.
                CommUtils.showToast(mActivity.getResources().getString(R.string.note_save_again));
            }
        });
    }
}
