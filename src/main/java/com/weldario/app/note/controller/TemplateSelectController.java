/*
 * Drives the theme-selection screen, a gallery of ThemeInfo entries where a theme counts as
 * downloaded when its index.html exists on disk. A 100011 message supplies the list and triggers
 * initListener, which binds the adapter and all listeners; a 100012 message reveals the
 * network-error layout instead. Selecting an item records currentTheme and refreshes the download
 * and use controls through checkisDownloaded. onClick then either downloads that theme or opens
 * the photo picker or template editor for it and closes the screen. Tapping the selected item
 * previews it if it is downloaded and otherwise downloads it.
 */
package com.weldario.app.note.controller;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.ThemeSelectActivity;
import com.weldario.app.note.activity.WebTemplateBrowseActivity;
import com.weldario.app.note.activity.WebTemplateEditActivity;
import com.weldario.app.note.adapter.TemplateSelectGalleryAdapter;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.multiphoto.PhotoMutiSelectActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 主题选择Controller
 *
 */
public class TemplateSelectController extends BaseController {
    /**
     * 目标Activity
     */
    private ThemeSelectActivity mActivity;
    /**
     * 当前位置
     */
    private int currentTheme = 0;
    /**
     * 数据
     */
    private ArrayList<ThemeInfo> themeInfos = new ArrayList<>();

    private static String TAG = "TemplateSelectController";

    public TemplateSelectController(BaseActivity activity) {
        super(activity);

    }

    @Override
    protected void initView() {
        // Cast once here; the other methods assume mActivity is already set.
        mActivity = (ThemeSelectActivity) currAct;
    }


    @Override
    protected void initData() {

    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            // msg.obj must be an ArrayList<ThemeInfo>, or the unchecked cast in addAll throws. The
            // list is refilled in place rather than reassigned, and initListener then builds a
            // fresh adapter over it.
            case 100011:
                //本地资源更新成功
                themeInfos.clear();
                themeInfos.addAll((ArrayList<ThemeInfo>) msg.obj);
                initListener();
                break;
            //网络错误页面显示
            case 100012:
                mActivity.rl_net_error.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 主题列表监听事件
     */
    private void initListener() {

        // Listeners are attached only here, so onClick and the gallery callbacks can fire only
        // after a theme list has arrived.
        mActivity.gl_wheel_template.setAdapter(new TemplateSelectGalleryAdapter(mActivity, themeInfos));
        // All three views share this controller's onClick, which tells them apart by view id.
        mActivity.view_down_bg.setOnClickListener(this);
        mActivity.iv_back.setOnClickListener(this);
        mActivity.view_down_success_bg.setOnClickListener(this);
        //滑动时监听
        mActivity.gl_wheel_template.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CommLog.e(TAG, "选择了" + position);
                // currentTheme is an index into themeInfos kept in step with the gallery
                // selection; both click paths and checkisDownloaded read it.
                currentTheme = position;
                checkisDownloaded();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //点击事件的监听(查看模板详情)
        mActivity.gl_wheel_template.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on any item other than the current selection does nothing here.
                if (currentTheme == position) {
                    ThemeInfo themeInfo = themeInfos.get(currentTheme);
                    CommLog.e(TAG, "点击了" + position);
                    // A theme with theme_id "a" and letter_paper "b" is looked up at
                    // THEME_PATH/a/b/index.html.
                    String path = ResourceManager.THEME_PATH + File.separator + themeInfo.theme_id + File.separator + themeInfo.letter_paper + File.separator
                            + "index.html";
                    File index = new File(path);
                    // When the file is missing, downLoadTemplate is called with true, whereas the
                    // download button passes false.
                    if (index.exists()) {
                        // The browse screen is handed this activity through a static field before
                        // it is started.
                        WebTemplateBrowseActivity.activity = mActivity;
                        Intent intentAdd = new Intent(mActivity, WebTemplateBrowseActivity.class);
                        intentAdd.putExtra("baseThemeName", themeInfo.theme_id);
                        intentAdd.putExtra("themeName", themeInfo.letter_paper);
                        intentAdd.putExtra("editorNewAddForNotebookList", mActivity.mBookId);
                        intentAdd.putExtra("tagName", mActivity.mTagName);
                        intentAdd.putExtra("createTime", mActivity.createTime);
                        mActivity.startActivity(intentAdd);
                    } else {
                        //没有下载就进行下载操作
                        mActivity.downLoadTemplate(themeInfo, true);
                    }
                }
            }
        });
    }


    /**
     * 判断是否已经下载了
     */
    private void checkisDownloaded() {
        ThemeInfo themeInfo = themeInfos.get(currentTheme);
        String path = ResourceManager.THEME_PATH + File.separator + themeInfo.theme_id + File.separator + themeInfo.letter_paper + File.separator
                + "index.html";
        // A downloaded theme hides the download button and progress and shows the use button; an
        // undownloaded one shows the reverse. Exactly one of view_down_bg and view_down_success_bg
        // is visible afterwards.
        if (new File(path).exists()) {
            mActivity.view_down_bg.setVisibility(View.GONE);
            mActivity.tv_template_down.setText(mActivity.getResources().getString(R.string.template_immediately_use));
            mActivity.theme_progress.setVisibility(View.GONE);
            mActivity.view_down_success_bg.setVisibility(View.VISIBLE);
        } else {
            mActivity.view_down_bg.setVisibility(View.VISIBLE);
            mActivity.tv_template_down.setText(mActivity.getResources().getString(R.string.download));
            mActivity.theme_progress.setVisibility(View.VISIBLE);
            mActivity.view_down_success_bg.setVisibility(View.GONE);
        }
        // Title and description are refreshed in both branches.
        mActivity.tv_template_title.setText(themeInfo.theme_name);
        mActivity.tv_template_des.setText(themeInfo.theme_desc);

    }

    @Override
    protected void initEventListener() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            mActivity.finish();
        } else if (id == R.id.view_down_bg) {
            //模板下载方法
            if (CommUtils.hasInternet()) {
                // Reached only when CommUtils.hasInternet() is true; otherwise a toast is shown
                // and nothing is downloaded.
                ThemeInfo themeInfo = themeInfos.get(currentTheme);
                mActivity.downLoadTemplate(themeInfo, false);
            } else {
                CommUtils.showToast(mActivity.getResources().getString(R.string.home_page_not_net));
            }
        } else if (id == R.id.view_down_success_bg) {
            // add new note。使用默认模板的新建笔记
            ThemeInfo themeInfo = themeInfos.get(currentTheme);
            // The "PictureStoryOne" letter paper starts from a multi-select photo picker flagged
            // as a story. Every other theme opens the web template editor as a new note. Both
            // paths pass the same theme, notebook, tag and create-time extras.
            if ("PictureStoryOne".equals(themeInfo.letter_paper)) {
                Intent intent = new Intent(mActivity, PhotoMutiSelectActivity.class);
                intent.putExtra("baseThemeName", themeInfo.theme_id);
                intent.putExtra("themeName", themeInfo.letter_paper);
                intent.putExtra("editorNewAddForNotebookList", mActivity.mBookId);
                intent.putExtra("tagName", mActivity.mTagName);
                intent.putExtra("createTime", mActivity.createTime);
                intent.putExtra("isStory", true);//图片故事
                intent.putExtra("moreSelect", true);
                intent.putExtra("systemTheme", NightModeToggle.getCurrentSystemTheme());
                // setPackage restricts the intent to this app's own package.
                intent.setPackage(mActivity.getPackageName());
                mActivity.startActivity(intent);
            } else {
                Intent intentAdd = new Intent(mActivity, WebTemplateEditActivity.class);
                intentAdd.putExtra("isNew", true);
                intentAdd.putExtra("baseThemeName", themeInfo.theme_id);
                intentAdd.putExtra("themeName", themeInfo.letter_paper);
                intentAdd.putExtra("editorNewAddForNotebookList", mActivity.mBookId);
                intentAdd.putExtra("tagName", mActivity.mTagName);
                intentAdd.putExtra("createTime", mActivity.createTime);
                intentAdd.setPackage(mActivity.getPackageName());
                mActivity.startActivity(intentAdd);
            }
            // The selection screen closes after either new-note path has started.
            mActivity.finish();
        }
    }

}
