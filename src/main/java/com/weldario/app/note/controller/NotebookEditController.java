/*
 * Edit variant of the notebook screen. It sets the title by notebook type, hides the password and
 * open-status views, and makes the permission row open a web page that carries the notebook's
 * dataId. currentDataInfo is the activity's own mDataInfo object, so saveNoteBook writes its
 * changes straight into it. editNotebook stores the notebook, returns it to the caller with result
 * code 1001 and closes the screen. addNotebook is empty.
 */
package com.weldario.app.note.controller;

import android.content.Intent;
import android.view.View;

import com.weldario.app.note.R;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.NotebookManager;

/**
 * notebook edit controller
 */
public class NotebookEditController extends NotebookBaseController {
    public static final String TAG = NotebookEditController.class.getSimpleName();

    public NotebookEditController(BaseActivity act) {
        super(act);
    }

    // 设置参数
    @Override
    public void setViewVisible() {
        // An ntype of "favorite" selects the favorite title. A null ntype falls through to the
        // notebook title.
        if (mActivity.notebookNType != null && mActivity.notebookNType.equals("favorite")) {
            mActivity.tv_page_title.setText(R.string.title_edit_favorite);
        } else {
            mActivity.tv_page_title.setText(R.string.title_edit_notebook);
        }

        // 修改密码
        mActivity.ll_change_password.setVisibility(View.GONE);
        // 忘记密码呀
        mActivity.ll_forgot_password.setVisibility(View.GONE);
        mActivity.tv_set_open.setVisibility(View.GONE);

        mActivity.rl_open_permission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //公开权限说明
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("URL_Channel", "fromOpenPermission");
                intent.putExtra("dataUrl",
                        "https://m.notes.example/privacyset.php?client=android&bookid=" + mActivity.mDataInfo.dataId);
                mActivity.startActivity(intent);
            }
        });

        // The delete row is shown for every notebook except the one with this fixed dataId.
        if (!((NoteBookInfo) mActivity.mDataInfo).dataId.equals("1010_1470585600000")) {
            mActivity.ll_del_notebook.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setCurrentDataInfo() {
        // Same reference as mActivity.mDataInfo, not a copy, so name and cover changes made while
        // saving apply to it directly.
        currentDataInfo = (NoteBookInfo) mActivity.mDataInfo;
    }

    // 对视图设置数据
    @Override
    public void setDataIntoView() {
        mActivity.et_notebook_name.setText(currentDataInfo.bookname);
    }

    @Override
    public void editNotebook() {
        // 更新notebook到db
        NotebookManager.updateNotebook(currentDataInfo);
        CommLog.d(TAG + " editNotebook success");

        Intent intent = new Intent();
        intent.putExtra("notebookInfo", currentDataInfo);
        // Returns result code 1001 with the updated notebook in the "notebookInfo" extra, then
        // closes the screen.
        mActivity.setResult(1001, intent);
        mActivity.finish();
    }

    @Override
    public void addNotebook() {}
}
