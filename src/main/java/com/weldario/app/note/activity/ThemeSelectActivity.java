/*
 * Shows a gallery of locally stored themes and lets the user download one, then move on to
 * browsing it. onCreate reads the notebook id, tag name and creation time from the Intent, binds
 * the views, installs a TemplateSelectController as baseController and starts the theme list load.
 * That load runs on a worker thread and posts either GET_THEME_LIST_SUCCESS with the list or
 * GET_THEME_NATIVE_LIST_FAIL to the main handler. downLoadTemplate drives the download UI and,
 * once the download completes, can pass the Intent values on to WebTemplateBrowseActivity.
 */
package com.weldario.app.note.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.controller.TemplateSelectController;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.view.DownLoadThemeView;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.component.OnDownloadCompleteListener;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.TemplateManager;
import com.weldario.mark.model.worker.TemplateWorker;

import java.io.File;
import java.util.ArrayList;

public class ThemeSelectActivity extends BaseActivity {

    public Gallery gl_wheel_template;
    public TextView tv_template_title;
    public TextView tv_template_des;
    public TextView tv_template_down;
    public View view_down_bg;
    public View view_down_success_bg;
    public ProgressBar theme_progress;
    //笔记本id
    public String mBookId;
    //用来显示标签名字
    public String mTagName;
    //上个页面传的时间
    public long createTime = -1;

    /**
     * Main-handler message codes for the result of the local theme list load.
     */
    public static final int GET_THEME_LIST_SUCCESS = 100011;
    public static final int GET_THEME_NATIVE_LIST_FAIL = 100012;

    public RelativeLayout rl_template_down;

    public RelativeLayout rl_net_error;

    /**
     * 实现activity生命的周期
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_theme_select);
        mBookId = getIntent().getStringExtra("editorNewAddForNotebookList");
        mTagName = getIntent().getStringExtra("tagName");
        // createTime stays -1 when the Intent carries no such extra.
        createTime = getIntent().getLongExtra("createTime", -1);
        initView();
        baseController = new TemplateSelectController(this);
        // The list load starts only after initView and the controller are set up, so the views are
        // bound before any list message is handled.
        initData();
    }

    public ImageView iv_back;


    private void initView() {
        gl_wheel_template = (Gallery) findViewById(R.id.gl_wheel_template);
        tv_template_title = (TextView) findViewById(R.id.tv_template_title);
        tv_template_des = (TextView) findViewById(R.id.tv_template_des);
        tv_template_down = (TextView) findViewById(R.id.tv_template_down);
        view_down_bg = findViewById(R.id.view_down_bg);
        view_down_success_bg = findViewById(R.id.view_down_success_bg);
        theme_progress = (ProgressBar) findViewById(R.id.theme_progress);
        rl_template_down = (RelativeLayout) findViewById(R.id.rl_template_down);
        iv_back = (ImageView) findViewById(R.id.iv_back);

        rl_net_error = (RelativeLayout) findViewById(R.id.rl_net_error);

    }

    private void initData() {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // 初始化本地信纸列表
                ArrayList<ThemeInfo> localThemes = TemplateManager.getThemeList(CommUtils.getContext());
                // A null list and an empty list both count as failure, and the failure code is
                // sent with no payload.
                if (localThemes != null && localThemes.size() > 0) {
                    sendMainHandlerMessage(GET_THEME_LIST_SUCCESS, localThemes);
                } else {
                    sendMainHandlerMessage(GET_THEME_NATIVE_LIST_FAIL, null);
                }

            }
        });
    }

    public void downLoadTemplate(final ThemeInfo current_theme_info, final boolean can_skip_when_downloaded) {
        // The label switches to the downloading text and the background hides before any download
        // begins.
        tv_template_down.setText(getResources().getString(R.string.downloading));
        view_down_bg.setVisibility(View.GONE);
        DownLoadThemeView mTheme = new DownLoadThemeView(this, theme_progress, current_theme_info);
        // The theme script is expected at THEME_PATH/<theme_id>/theme.js; only when that file is
        // missing is a script download broadcast, and this happens before the theme download
        // starts.
        File file = new File(ResourceManager.THEME_PATH + File.separator + current_theme_info.theme_id, "theme.js");
        if (!file.exists()) {//如果js文件没下载下载完成

            TemplateWorker.broadcastDownloadThemeJs(this, current_theme_info.theme_id, current_theme_info.down_js);

        }

        // On completion the label shows the ready-to-use text, the success background appears and
        // the progress bar hides. Only when can_skip_when_downloaded is true does it open
        // WebTemplateBrowseActivity, passing the theme id, the letter paper and the three values
        // read in onCreate.
        mTheme.downloadTheme(new OnDownloadCompleteListener() {
            @Override
            public void onDownloadComplete() {
                tv_template_down.setText(getResources().getString(R.string.template_immediately_use));
                view_down_success_bg.setVisibility(View.VISIBLE);
                theme_progress.setVisibility(View.GONE);
                if (can_skip_when_downloaded) {
                    // A static reference to this activity is handed to the browse screen before
                    // that screen starts.
                    WebTemplateBrowseActivity.activity = ThemeSelectActivity.this;
                    Intent image_selected = new Intent(ThemeSelectActivity.this, WebTemplateBrowseActivity.class);
                    image_selected.putExtra("baseThemeName", current_theme_info.theme_id);
                    image_selected.putExtra("themeName", current_theme_info.letter_paper);
                    image_selected.putExtra("editorNewAddForNotebookList", mBookId);
                    image_selected.putExtra("tagName", mTagName);
                    image_selected.putExtra("createTime", createTime);
                    startActivity(image_selected);
                }
            }
        });

    }


}
