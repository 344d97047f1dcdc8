/*
 * Sets up the shared notebook form for creating a notebook. setCurrentDataInfo supplies an empty
 * NoteBookInfo, and setViewVisible picks the title and default open status and hides the rows that
 * apply only to an existing notebook. onClick switches the open status through the permission
 * layout. addNotebook copies that status onto the info, saves it through NotebookManager, and
 * returns the book id with result code 120 before finishing.
 */
package com.weldario.app.note.controller;

import android.content.Intent;
import android.view.View;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.InfoAddNoteBookActivity;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.NotebookManager;

public class NotebookAddController extends NotebookBaseController {
    public static final String	TAG	= NotebookAddController.class.getSimpleName();

    @Override
    public void setCurrentDataInfo() {
        currentDataInfo = new NoteBookInfo();
    }

    @Override
    public void setDataIntoView() {

    }
    public NotebookAddController(BaseActivity act) {
        super(act);

    }

    @Override
    public void setViewVisible() {
        // The "favorite" type starts as open ("1"); any other type, including null, starts as
        // private ("0"), and the label text is set to match.
        if (mActivity.notebookNType != null && mActivity.notebookNType.equals("favorite")) {
            mActivity.tv_page_title.setText(R.string.title_new_add_favorite);
            mActivity.openStatus = "1";
            mActivity.tv_set_open.setText(mActivity.getResources().getString(R.string.open));
        } else {
            mActivity.openStatus = "0";
            mActivity.tv_set_open.setText(mActivity.getResources().getString(R.string.privates));
            mActivity.tv_page_title.setText(R.string.title_new_add_notebook);

        }
        // This controller handles the permission row and both choice buttons, so onClick below
        // receives them.
        mActivity.rl_open_permission.setOnClickListener(this);
        mActivity.tv_open.setOnClickListener(this);
        mActivity.tv_private.setOnClickListener(this);

        mActivity.ll_change_password.setVisibility(View.GONE);
        mActivity.ll_forgot_password.setVisibility(View.GONE);
        mActivity.ll_del_notebook.setVisibility(View.GONE);
        mActivity.divider_below_gallery.setVisibility(View.GONE);
        mActivity.grey_area_bottom.setVisibility(View.GONE);

        // Makes the name field focusable and focuses it, then shows the keyboard so typing can
        // start at once.
        mActivity.et_notebook_name.setFocusable(true);
        mActivity.et_notebook_name.setFocusableInTouchMode(true);
        mActivity.et_notebook_name.requestFocus();
        CommUtils.showKeyboard(mActivity.et_notebook_name);

    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; the branches below only cover the
        // permission controls and the background.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_open) {
            mActivity.openStatus = "1";
            mActivity.tv_set_open.setText(mActivity.getResources().getString(R.string.open));
            mActivity.layoutOpenPermission.showChangeLayout(false);
        } else if (id == R.id.tv_private) {
            mActivity.openStatus = "0";
            mActivity.tv_set_open.setText(mActivity.getResources().getString(R.string.privates));
            mActivity.layoutOpenPermission.showChangeLayout(false);
        } else if (id == R.id.view_bg) {
            mActivity.layoutOpenPermission.showChangeLayout(false);
        } else if (id == R.id.rl_open_permission) {
            // The keyboard is closed before the permission panel opens.
            CommUtils.closeKeyBoard(mActivity);
            mActivity.layoutOpenPermission.showChangeLayout(true);
        }
    }

    @Override
    public void addNotebook() {
        // The open status chosen on screen overrides whatever the new info held.
        currentDataInfo.open = mActivity.openStatus;
        NotebookManager.addNotebook(currentDataInfo);
        CommLog.d(TAG + " addNotebook success");
        // Static flag on the activity class, set after the save.
        InfoAddNoteBookActivity.should_get_date_from_resume = true;

        Intent intent = new Intent();
        intent.putExtra("notebookId", currentDataInfo.bookId);
        mActivity.setResult(120, intent);
        mActivity.finish();
    }

    @Override
    public void editNotebook() {

    }
}
