/*
 * Displays an exported diary. The file path from the launching intent is loaded into a
 * DiaryViewer, and a caption shows the export location built from the user id. The back key first
 * steps back through the viewer's history before leaving the screen.
 */
package com.weldario.app.unit.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.view.DiaryViewer;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.model.manager.UserManager;

import java.util.ArrayList;

public class LookExportActivity extends BaseActivity {

    private DiaryViewer diaryViewer;
    private String exportTemplatePath = "";
    private TextView export_path;
    ArrayList<String> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_look_export);
        initView();
        initData();
    }

    private void initView() {
        // Null when the intent has no path extra, in which case initData skips loading.
        exportTemplatePath = getIntent().getStringExtra("path");
        diaryViewer = (DiaryViewer) findViewById(R.id.diary_export_container);
        export_path = (TextView) findViewById(R.id.export_path);
        String loginname = UserManager.getInstance().getUserInfo().loginname;
        String userid = UserManager.getInstance().getUserInfo().userid;
        export_path.setText(getString(R.string.account_dialog_export_path, userid));
    }

    private void initData() {
        if ((exportTemplatePath != null) && (!exportTemplatePath.isEmpty())) {
            diaryViewer.loadUrl("file://" + exportTemplatePath);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Back is consumed while the viewer has history to go back to; otherwise super handles the
        // key as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && diaryViewer.canGoBack()) {
            diaryViewer.goBack();
        } else
            ret = super.onKeyDown(keyCode, event);
        return ret;
    }
}
