/*
 * Note variant of the default-format screen. It loads the saved note settings, builds a template
 * selector without a base theme and previews TEMPLATE_PATH/name/index.html. The parsed page gets
 * its template_content element filled with sample text, then receives the shared font, style and
 * script tags and a footer that stamps a timestamp and loads share_common_v1.js. If the chosen
 * template is missing, the preview falls back to TheWhite and a toast is shown. Saving writes the
 * font and template choices to the same settings instance it read from.
 */
package com.weldario.app.unit.controller;

import android.text.TextUtils;

import com.weldario.app.unit.R;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.SettingManager;
import com.weldario.webeditor.manager.TemplateSelectLayoutManager;

import java.io.File;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class DefaultSettingNoteController extends DefaultSettingBaseController {

    public DefaultSettingNoteController(BaseActivity act) {
        super(act);
        initData();
        initTemplateLayout();
    }

    @Override
    protected void initData() {
        mActivity.tv_top_tip.setText(mActivity.getResources().getString(R.string.new_next_save_user_note));
        mActivity.mThemeName = "TheClassic";
        // Loading and saving use this same SettingManager key, so the template name read below is
        // the one saveSetting last wrote.
        settingInfo = SettingManager.getInstance("").getAllSetting();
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
        mActivity.templateSelectLayout = new TemplateSelectLayoutManager.Builder(mActivity, false)
                .setTemplateName(mActivity.mThemeName)
                .setTemplateLayout(mActivity.layout_template)
                .setSystemThemeValue(mActivity.mCurrTheme)
                .build();
        mActivity.templateSelectLayout.initTemplateFragment();
        mActivity.templateSelectLayout.ChangeTemplateListener(new TemplateSelectLayoutManager.ChangeTemplateListener() {
            @Override
            public void changeTemplate(String name) {
                // A null name keeps the current template but still reloads the preview.
                if (name != null) {
                    mActivity.mThemeName = name;
                }
                loadTemplate();
            }

            @Override
            public void changeTemplate(String baseTheme, String themeName) {

            }
        });
    }

    @Override
    protected void diaryViewLoadComplete() {
        // No editor init call here, since the sample text is already placed in the HTML before
        // loading.
        mActivity.resetHtml();
    }

    @Override
    protected void loadTemplate() {
        loadWriteTemplate(mActivity.mThemeName);
    }

    private String baseTemplatePath;
    private String templatePath;
    private String footerNewTemplateVersionScript;

    public void loadWriteTemplate(String templateName) {
        // Example: template TheClassic resolves to TEMPLATE_PATH/TheClassic/index.html, and that
        // directory later becomes the page's base URL.
        baseTemplatePath = ResourceManager.TEMPLATE_PATH + File.separator + templateName + File.separator;
        templatePath = baseTemplatePath + "index.html";
        final File freshenJson = new File(ResourceManager.TEMPLATE_PATH + File.separator + templateName + File.separator + "info.json");

        // Rebuilt on every load, so yinji_js_timestamp holds the current time in milliseconds.
        footerNewTemplateVersionScript = "\n<script type=\"text/javascript\">\n"
                + "var yinji_js_timestamp = \"" + System.currentTimeMillis() + "\";\n"
                + "</script>\n"
                + "<script type=\"text/javascript\" src=\"file://" + ResourceManager.SCRIPT_PATH + "/share_common_v1.js\"></script>\n";

        final File file = new File(templatePath);
        if (file.exists()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initloadUrl(file);
                }
            });
        } else {
            // baseTemplatePath is moved to TheWhite so relative assets resolve there, and the
            // toast tells the user the chosen template is absent.
            baseTemplatePath = ResourceManager.TEMPLATE_PATH + File.separator + "TheWhite" + File.separator;
            String templatePath = baseTemplatePath + "index.html";
            final File file2 = new File(templatePath);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initloadUrl(file2);
                }
            });
            ToastUtil.makeText(mActivity, mActivity.getResources().getString(R.string.template_no_exists));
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
            // Only a page with an element whose id is template_content gets its content replaced
            // by the sample text in a show_demo font tag; otherwise the template is shown
            // unchanged.
            Element tempContent = loadDoc.getElementById("template_content");
            // 查找定位元素
            if (tempContent != null) {
                String contentPoetry = mActivity.getResources().getString( R.string.note_def_format_poetry);
                String contentPoetryTag = "<font id=\"show_demo\">" + contentPoetry + "</font>";
                tempContent.html(contentPoetryTag);
            }
            // Prepends land at the start of the body in reverse call order (fonts, stylesheet,
            // jQuery); editor_look.js and the footer are appended after the content.
            loadDoc.body().prepend(jqueryScript);
            loadDoc.body().prepend(jqueryCss);
            loadDoc.body().prepend(fontTypeface);
            loadDoc.body().append(whiteJsScript);
            if (footerNewTemplateVersionScript != null && !footerNewTemplateVersionScript.isEmpty()) {
                loadDoc.body().append(footerNewTemplateVersionScript);
            }
            mActivity.diary_view_setting.loadDataWithBaseURL("file://" + baseTemplatePath, loadDoc.toString(), "text/html", "utf-8", null);
        }
    }


    @Override
    protected void saveSetting() {
        settingInfo.fontSize = mActivity.fontSize;
        settingInfo.fontColor = mActivity.fontColor;
        settingInfo.templateName = mActivity.mThemeName;
        settingInfo.fontFamily = mActivity.typeFaceName;
        // Written back under the key it was read from, and the confirmation dialog then closes the
        // screen on yes.
        SettingManager.getInstance("").setEditorDefaultSetting(settingInfo);
        showSaveFontSettingDialog();
    }
}
