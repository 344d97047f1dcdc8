/*
 * Add-annotation controller. It reads the source note's id and title, the original id and the
 * selected text from the intent, and starts a new MarkDataInfo. On save it stores that record
 * through MarkDataManager and calls goToNoteView. setDataToView fills the (select) and (title)
 * placeholders of the activity's template string before loading it into the editor.
 */
package com.weldario.app.note.controller;

import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.model.entity.FavoriteInfo;
import com.weldario.mark.model.entity.MarkDataInfo;
import com.weldario.mark.model.manager.MarkDataManager;

import org.json.JSONObject;

public class WebMarkAddController extends WebMarkBaseController {

    public WebMarkAddController(BaseActivity act) {
        super(act);
    }

    @Override
    public void setCurrentDataInfo() {
        currentMarkDataInfo = new MarkDataInfo();
        mActivity.originalId = mActivity.getIntent().getStringExtra("originalId");
        mActivity.selectText = mActivity.getIntent().getStringExtra("selectText");
        // The datainfo extra must be present, because its fields are read directly.
        FavoriteInfo favoriteInfo = (FavoriteInfo) mActivity.getIntent().getSerializableExtra("datainfo");
        mActivity.commentId = favoriteInfo.dataId;
        mActivity.dataTitle = favoriteInfo.dataTitle;
        mActivity.createTime = System.currentTimeMillis();


    }

    @Override
    public void submitInfo2NoteManager() {
        //保存批注
        MarkDataManager.addMarkData(currentMarkDataInfo);
        goToNoteView();
    }

    @Override
    protected void setDataToView() {
        super.setDataToView();
        // JSONObject.quote escapes the text and wraps it in quotes, and substring then drops the
        // outer quotes; a"b therefore becomes a\"b before it replaces (select).
        String select = JSONObject.quote(mActivity.selectText);
        String title = JSONObject.quote(mActivity.dataTitle);
        String mJson = mActivity.mJson.replace("(select)", select.substring(1, select.length() - 1))
                .replace("(title)", title.substring(1, title.length() - 1));
        mActivity.editorManager.setHtml(mJson);
        mActivity.editorManager.loadWriteTemplate(mActivity.baseName,mActivity.digestName);
    }

}
