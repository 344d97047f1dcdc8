/*
 * Edit-mode controller. It loads a draft with the given id, or otherwise the stored note, into the
 * shared currentDataInfo and mirrors its notebook and tags into the activity. On save it stores
 * the record as a temporary autosave, as a new note when copying, or as an update. After an add or
 * update succeeds it closes the save dialog and opens the viewer on the UI thread; setDataToView
 * pushes the record's HTML, font, title, style and template into the editor.
 */
package com.weldario.app.note.controller;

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

import java.util.List;

public class WebEditorEditController extends WebEditorBaseController {

    public WebEditorEditController(BaseActivity act) {
        super(act);
    }

    @Override
    public void setCurrentDataInfo() {
        // 判断是草稿还是编辑数据
        NoteDataInfo currentDataInfo2 = DraftManager.getDraftDataById(mActivity.mDataId);
        // A draft with this id wins over the stored note; the lines below dereference
        // currentDataInfo, so one of the two lookups must find a record.
        if (currentDataInfo2 != null) {// 草稿数据
            currentDataInfo = currentDataInfo2;
        } else {// 编辑笔记
            currentDataInfo = NoteManager.getNoteDataInfoById(mActivity.mDataId);
        }
        if (mActivity.isCopy) {// 如果是copy待复写，需要新的时间，和新的dataId
            mActivity.createTime = System.currentTimeMillis();
            // submitInfo2NoteManager also checks isCopy, and sends copies to saveAddData instead
            // of saveEditData.
            currentDataInfo.dataId = "";
        } else {
            mActivity.createTime = currentDataInfo.createTime;
        }

        mActivity.mBookId = currentDataInfo.notebookId;
        NoteBookInfo notebook = NotebookManager.getNoteBookInfo(currentDataInfo.notebookId);

        // 当前笔记本的名字
        if (notebook != null && notebook.bookname != null) {
            mActivity.my_notebook_name.setText(notebook.bookname);
        }

        String tagString = getDataTagsString(currentDataInfo.dataTags);
        mActivity.my_tags.setText(tagString);
        // Tags are added to whatever tagList already holds; dataTags must be non-null here, since
        // size is read directly.
        if (currentDataInfo.dataTags.size() > 0) {
            mActivity.tagList.addAll(currentDataInfo.dataTags);
        }
        mActivity.tv_tag_num.setText(""+currentDataInfo.dataTags.size());

    }

    @Override
    public void submitInfo2NoteManager() {
        if (WebEditorActivity.isAutoSaved) {// 自动保存到临时表
            NoteManager.autoSaveNote(currentDataInfo);
        } else {
            if (mActivity.isCopy) {// 判断是否是建立新笔记
                saveAddData();
            } else {// 编辑笔记
                saveEditData();
            }
        }
    }

    /**
     * 添加笔记
     */
    private void saveAddData() {

        // On success msg[0] is used as the saved note's id and opened in the viewer; on failure
        // only a toast is shown, and the save dialog is not closed.
        NoteManager.asyncAddNoteData(currentDataInfo, new ICallBack() {
            @Override
            public void onSuccess(final Object... msg) {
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
                CommUtils.showToast(mActivity.getResources().getString(
                        R.string.note_save_again));
            }
        });

    }

    /**
     * 编辑笔记
     */
    private void saveEditData() {

        // Same flow as saveAddData, but it updates the existing record through asyncEditNoteData.
        NoteManager.asyncEditNoteData(currentDataInfo, new ICallBack() {
            @Override
            public void onSuccess(final Object... msg) {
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
                CommUtils.showToast(mActivity.getResources().getString(
                        R.string.note_save_again));
            }
        });
    }

    @Override
    protected void setDataToView() {
        // Content goes through CommUtils.filterUnicodeFromUTF8 before it is loaded; the calls
        // after it restore font, title, size-color style and template from the record.
        String html = CommUtils.filterUnicodeFromUTF8(currentDataInfo.dataContent);
        mActivity.editorManager.setHtml(html);
        mActivity.editorManager.setTypeFace(currentDataInfo.fontName);
        mActivity.editorManager.setDataTitle(currentDataInfo.dataTitle,"1","1");
        mActivity.editorManager.setSizeAndColorStyle(currentDataInfo.contentStyle);
        mActivity.editorManager.initLoadTemplate(currentDataInfo.templateName);
        mActivity.editorManager.setTemplateLayout(mActivity.layout_edit_template);
    }

    /**
     * 将标签拼接成字符串，每个标签前加空格，标签之间以逗号分隔
     */
    private String getDataTagsString(List<String> dataTags) {

        // For the tags a, b, c the result is " a, b, c"; a null or empty list returns the empty
        // string.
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
