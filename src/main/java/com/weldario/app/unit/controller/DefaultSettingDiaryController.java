/*
 * Diary variant of the default-format screen. It reads the saved diary settings into the activity,
 * builds a template selector and previews a theme page under ResourceManager.THEME_PATH. Loading
 * parses index.html with Jsoup, wraps its body in the shared and theme scripts, and hands the
 * result to the WebView. When the page finishes, a sample JSON record is passed to the page's
 * cj_editor. Saving copies the activity's font and template choices back into the settings keyed
 * by the base theme name.
 */
package com.weldario.app.unit.controller;

import android.text.TextUtils;

import com.weldario.app.unit.R;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.SettingManager;
import com.weldario.webeditor.manager.TemplateSelectLayoutManager;

import java.io.File;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class DefaultSettingDiaryController extends DefaultSettingBaseController {

    public String jsBasePath = "";
    public String themeScript = "";
    public String jsBrowsedPagePath = "";

    public DefaultSettingDiaryController(BaseActivity act) {
        super(act);
        // initData reads mActivity, so it relies on initView having assigned it; the selector is
        // built afterwards so it starts on the saved template name.
        initData();
        initTemplateLayout();
    }

    @Override
    protected void initData() {
        mActivity.tv_top_tip.setText(mActivity.getResources().getString(R.string.new_next_save_user_diary));
        mActivity.mBaseThemeName = "DiaryTheme";
        mActivity.mThemeName = "DiaryOne";
        // Settings are looked up under the base theme name, the same key saveSetting writes to.
        settingInfo = SettingManager.getInstance(mActivity.mBaseThemeName).getAllSetting();
        mActivity.fontSize = settingInfo.fontSize;
        mActivity.fontColor = settingInfo.fontColor;
        mActivity.typeFaceName = settingInfo.fontFamily;
        // 使用已保存的模板名称
        if (!TextUtils.isEmpty(settingInfo.templateName)) {
            mActivity.mThemeName = settingInfo.templateName;
        }
    }

    /**
     * 初始化模板选择选择器
     */
    private void initTemplateLayout() {
        mActivity.templateSelectLayout = new TemplateSelectLayoutManager.Builder(mActivity, true)
                .setBaseThemeName(mActivity.mBaseThemeName)
                .setTemplateName(mActivity.mThemeName)
                .setTemplateLayout(mActivity.layout_template)
                .setSystemThemeValue(mActivity.mCurrTheme)
                .build();
        mActivity.templateSelectLayout.initTemplateFragment();
        mActivity.templateSelectLayout.ChangeTemplateListener(new TemplateSelectLayoutManager.ChangeTemplateListener() {
            @Override
            public void changeTemplate(String name) {

            }

            @Override
            public void changeTemplate(String baseTheme, String themeName) {
                // A null argument keeps the current value, so a callback can change only the theme
                // or only the template before the reload.
                if (baseTheme != null) {
                    mActivity.mBaseThemeName = baseTheme;
                }

                if (themeName != null) {
                    mActivity.mThemeName = themeName;
                }

                loadTemplate();
            }
        });
    }

    @Override
    protected void diaryViewLoadComplete() {
        // The placeholder is replaced in the field itself, so later page loads reuse the already
        // substituted text.
        json = json.replace("{0$}",mActivity.getResources().getString(R.string.diary_def_format_poetry));
        // The JSON sits inside single quotes of a javascript: URL and is passed to cj_editor.init
        // together with the tag 'android'.
        mActivity.diary_view_setting.loadUrl("javascript:cj_editor.init('" + json + "','android')");
        mActivity.resetHtml();
    }

    @Override
    protected void loadTemplate() {
        loadWriteTheme(mActivity.mBaseThemeName, mActivity.mThemeName);
    }

    private String baseTemplatePath;

    public void loadWriteTheme(String baseTheme, String templateName) {
        mActivity.mBaseThemeName = baseTheme;
        mActivity.mThemeName = templateName;
        // Example: base DiaryTheme with template DiaryOne gives THEME_PATH/DiaryTheme/DiaryOne/
        // for index.html and js/browsedPage.js, while theme.js comes from THEME_PATH/DiaryTheme.
        baseTemplatePath = ResourceManager.THEME_PATH + File.separator + baseTheme + File.separator + templateName + File.separator;
        jsBasePath = baseTemplatePath + "js";
        jsBrowsedPagePath = "<script src=\"file://" + jsBasePath + "/browsedPage.js\"></script>\n";
        themeScript = "<script src=\"file://" + ResourceManager.THEME_PATH + File.separator + baseTheme + "/theme.js\"></script>\n";

        final File file = new File(baseTemplatePath + "index.html");
        // The WebView is only touched on the UI thread; a missing page logs an error and closes
        // the screen.
        if (file.exists()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initloadUrl(file);
                }
            });
        } else {
            CommLog.e("tem", "加载error");
            mActivity.finish();
        }
    }

    //Jsoup加载文档
    private Document loadDoc;

    /**
     * 解析Html文档
     *
     * @param file
     */
    private void initloadUrl(File file) {
        try {
            loadDoc = Jsoup.parse(file, "UTF-8");
            loadDoc.outputSettings().prettyPrint(false);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (loadDoc != null) {
            // Each prepend goes to the start of the body, so the final head order is fonts,
            // stylesheet, then jQuery; the appends follow the template content in call order.
            loadDoc.body().prepend(jqueryScript);
            loadDoc.body().prepend(jqueryCss);
            loadDoc.body().prepend(fontTypeface);
            loadDoc.body().append(newBrowsterScript);
            loadDoc.body().append(themeScript);
            loadDoc.body().append(jsBrowsedPagePath);
            loadDoc.body().append(whiteJsScript);
            // The template directory is the base URL, so relative paths in the page and in the
            // JSON image values resolve inside it.
            mActivity.diary_view_setting.loadDataWithBaseURL("file://" + baseTemplatePath, loadDoc.toString(), "text/html", "utf-8", null);
        }
    }

    private String newBrowsterScript = "<script src=\"file://"+ ResourceManager.SCRIPT_PATH +"/new_browster.js\"></script>\n";


    /**
     * Sample record for the preview: weather and mood images, a date and card content whose {0$}
     * placeholder becomes the localized sample text.
     */
    private String json = "{\"yinji_templates_diary_wether\":{\"type\":\"image\",\"value\":\"images/litter_icon/wether/edit/edit_icon_wether_sunny.png\",\"attachment\":\"false\"},\"yinji_templates_diary_mood\":{\"type\":\"image\",\"value\":\"images/litter_icon/mood/edit/edit_icon_mood_sleep.png\",\"attachment\":\"false\"},\"yinji_templates_card_time\":{\"type\":\"date\",\"value\":\"1479052800000\",\"attachment\":\"false\"},\"yinji_templates_card_content\":{\"type\":\"text\",\"value\":\"<font id=\\\\\"show_demo\\\\\">{0$}</font>\",\"attachment\":\"true\"}}";



    @Override
    protected void saveSetting() {
        settingInfo.fontSize = mActivity.fontSize;
        settingInfo.fontColor = mActivity.fontColor;
        settingInfo.templateName = mActivity.mThemeName;
        settingInfo.fontFamily = mActivity.typeFaceName;
        // Persisted under the current base theme, which the template selector may have changed
        // since initData.
        SettingManager.getInstance(mActivity.mBaseThemeName).setEditorDefaultSetting(settingInfo);
        showSaveFontSettingDialog();
    }
}
