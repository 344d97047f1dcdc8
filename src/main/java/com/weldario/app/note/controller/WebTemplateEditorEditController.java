/*
 * Loads an existing draft or non-"note" typed note into the web template editor and saves it back
 * as an edit, a new copy or an auto-save. setCurrentDataInfo resolves the record into
 * currentJsonInfo and fills the activity's notebook name, tag list and creation time.
 * setDataToView and submitInfo2NoteManager read currentJsonInfo, so they rely on
 * setCurrentDataInfo having filled it first. Save success callbacks dismiss the save dialog and
 * open the note view on the UI thread.
 */
package com.weldario.app.note.controller;

import android.text.TextUtils;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.WebTemplateEditActivity;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.JsonDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.DraftManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.NotebookManager;

import java.util.List;

public class WebTemplateEditorEditController extends WebTemplateEditorBaseController {

    public WebTemplateEditorEditController(BaseActivity act){
        super(act);
    }
    @Override
    public void setCurrentDataInfo() {
        currentJsonInfo = initJsonDataInfo(mActivity.mDataId);
        NoteBookInfo notebook = NotebookManager.getNoteBookInfo(currentJsonInfo.notebookId);
        if(notebook != null && notebook.bookname != null){
            mActivity.my_notebook_name.setText(notebook.bookname);
        }
        String dataTags = getDataTags(currentJsonInfo.dataTags);
        mActivity.my_tags.setText(dataTags);
        // The empty-string prefix turns the int count into text for setText.
        mActivity.tv_tag_num.setText("" + currentJsonInfo.dataTags.size());
        if (currentJsonInfo.dataTags.size() > 0) {
            mActivity.tagList.addAll(currentJsonInfo.dataTags);
        }
        mActivity.mBookId = currentJsonInfo.notebookId;
        // For a copy, the stored id is blanked and a fresh creation time is used, so
        // submitInfo2NoteManager takes the saveAddData path and creates a separate note instead of
        // overwriting the original.
        if (mActivity.isCopy) {
            mActivity.createTime = System.currentTimeMillis();
            currentJsonInfo.dataId = "";
        } else {
            mActivity.createTime = currentJsonInfo.createTime;
        }

    }

    /**
     * Drafts take precedence; saved notes are consulted only when no draft matches, and are
     * accepted only when their ntype is non-empty and not "note", otherwise null is returned.
     */
    private JsonDataInfo initJsonDataInfo(String mDataId) {
        JsonDataInfo jsonDataInfo = null;
        NoteDataInfo noteDataInfo = DraftManager.getDraftDataById(mDataId);
        if (noteDataInfo != null) {
            jsonDataInfo = new JsonDataInfo();
            jsonDataInfo.init(noteDataInfo);
        } else {
            NoteDataInfo mNoteDataInfo = NoteManager.getNoteDataInfoById(mDataId);
            if (mNoteDataInfo != null && !TextUtils.isEmpty(mNoteDataInfo.ntype) && !mNoteDataInfo.ntype.equals("note")) {
                jsonDataInfo = new JsonDataInfo();
                jsonDataInfo.init(mNoteDataInfo);
            }
        }

        return jsonDataInfo;

    }
    @Override
    public void submitInfo2NoteManager() {
        // The activity's static auto-save flag is checked before the copy flag, so an auto-save
        // never goes through the add or edit paths.
        if (WebTemplateEditActivity.isAutoSaved) {
            NoteManager.autoSaveNote(currentJsonInfo);
        } else {
            if (mActivity.isCopy) {
                saveAddData();
            } else {
                saveEditData();
            }
        }
    }
    /**
     * 保存数据
     */
    private void saveAddData() {
        // On success msg[0] is cast to String and passed to goToNoteView.
        NoteManager.asyncAddNoteData(currentJsonInfo, new ICallBack() {

            @Override
            public void onSuccess(Object... msg) {
                mActivity.dismissSaveDialog();
                // Navigation is posted to the UI thread because it touches views from inside the
                // save callback.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goToNoteView((String) msg[0]);
                    }
                });
            }

            @Override
            public void onFailed(Object... msg) {
                // Failure only shows the retry toast; no navigation happens.
                CommUtils.showToast(mActivity.getResources()
                        .getString(R.string.note_save_again));
            }
        });

    }

    /**
     * 更新数据
     */
    private void saveEditData() {
        NoteManager.asyncEditNoteData(currentJsonInfo, new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                mActivity.dismissSaveDialog();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goToNoteView((String) msg[0]);
                    }
                });

            }

            @Override
            public void onFailed(Object... msg) {
                CommUtils.showToast(mActivity.getResources()
                        .getString(R.string.note_save_again));
            }
        });
    }

    @Override
    protected void setDataToView() {
        // The stored HTML goes through filterUnicodeFromUTF8 before reaching the editor, then
        // font, size/colour style and the template for this ntype are applied.
        String html = CommUtils.filterUnicodeFromUTF8(currentJsonInfo.dataContent);
        mActivity.editorManager.setHtml(html);
        mActivity.editorManager.setTypeFace(currentJsonInfo.fontName);
        mActivity.editorManager.setSizeAndColorStyle(currentJsonInfo.contentStyle);
        mActivity.editorManager.initLoadTemplate(currentJsonInfo.ntype, currentJsonInfo.templateName);
        mActivity.editorManager.setTemplateLayout(mActivity.layout_edit_template);
    }

    // 拼接笔记标签用于显示
    private String getDataTags(List<String> dataTags) {
        // Builds a display string with a space before each tag and a comma after all but the last;
        // for ["a","b"], i=0 gives " a," and i=1 gives " a, b"; null or empty input yields "".
        String data = "";
        if (dataTags != null && dataTags.size() > 0) {
            for (int i = 0; i < dataTags.size(); i++) {
                String tag = dataTags.get(i);
                if (i == dataTags.size() - 1) {
                    data += " " + tag;
                } else {
                    data += " " + tag + ",";
                }
            }
        }
        return data;
    }
}
