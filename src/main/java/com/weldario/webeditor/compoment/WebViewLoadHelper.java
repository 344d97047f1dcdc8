/*
 * Builds the HTML that a WebView shows for writing notes, reading notes and reading saved
 * favorites. Each load method resolves an index.html under a template, theme or collection
 * directory and parses it with Jsoup. It then injects script, stylesheet and font tags built from
 * ResourceManager paths, adds a style block derived from a JSON size-and-colour string, and passes
 * the serialized page to loadDataWithBaseURL with the template directory as base. The instance
 * keeps state across calls: the last parsed document, the current base path, per-theme script tags
 * and the head style string, which callers set through setSizeAndColorStyle, setIsNewCreate and
 * setSettingInfo before an edit load. Write loads post themselves to the UI thread; read loads
 * touch the WebView on the caller's thread.
 */
package com.weldario.webeditor.compoment;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.FavoriteInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.SettingInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.webeditor.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**
 * WebView加载时的一些工具方法
 */
public class WebViewLoadHelper {

    // jquery
    private String jqueryScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH
            + "/jquery-1.11.3.min.js\"></script>\n<script>var img_btn_delete = \"file://" + ResourceManager.WEB_DELETE_PATH + "\";var img_btn_cut = \"file://" + ResourceManager.WEB_CUT_PATH + "\";var img_play_audio =\"file://" + ResourceManager.WEB_PLAY_AUDIO_PATH
            + "\";</script>\n";
    // 字体
    private String fontTypeface = "<style type=\"text/css\">\n@font-face {font-family: \"def\";src:url(\"file://" + ResourceManager.FONT_PATH + "/def"
            + ".ttf\") format('truetype');}\n" +
            "@font-face {font-family: \"young\";src:url(\"file://" + ResourceManager.FONT_PATH + "/young"
            + ".ttf\") format('truetype');}\n" +
            "@font-face {font-family: \"kai\";src:url(\"file://" + ResourceManager.FONT_PATH + "/kai"
            + ".ttf\") format('truetype');}\n" +
            "@font-face {font-family: \"xingkai\";src:url(\"file://" + ResourceManager.FONT_PATH + "/xingkai"
            + ".ttf\") format('truetype');}\n" +
            "@font-face {font-family: \"cardo\";src:url(\"file://" + ResourceManager.FONT_PATH + "/cardo"
            + ".ttf\") format('truetype');}\n" +
            "@font-face {font-family: \"quicksand\";src:url(\"file://" + ResourceManager.FONT_PATH + "/quicksand"
            + ".ttf\") format('truetype');}\n" +
            "@font-face {font-family: \"dadhand\";src:url(\"file://" + ResourceManager.FONT_PATH + "/dadhand"
            + ".ttf\") format('truetype');}\n</style>\n";
    // 编辑状态下的js
    private String whiteJsScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/web_edit_v3.10" + ".js\"></script>\n";
    // 编辑状态下的样式
    private String jqueryTemplateCss = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file://" + ResourceManager.WEB_CSS_PATH + "\">\n";

    // css
    private String baseCss = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file://" + ResourceManager.SCRIPT_PATH + "/base.css" +
            "\">\n";
    // css
    private String indexCss = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style/index.css" + "\"> \n";
    // 自动存储
    private String jsAutoSave = "<script type=\"text/javascript\">\nfunction autosave(){\nzss_editor.getAndroidAllData('asyn');" + "\n}" + "\nsetInterval(\"autosave()\", " + "10000);" + "\n</script>\n";
    // 是否新建
    private boolean isNew = false;
    // 编辑状态下加载主题样式
    private String jqueryThemeCss = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file://" + ResourceManager.WEB_THEME_CSS_PATH + "\">\n";
    // 加载编辑主题后的js文件
    private String newEditerScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/new_editer_5_2_5" + ".js\"></script>\n";
    // 查看笔记的首页js
    private String lookJsScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/video_look_v7" + ".js\"></script>\n";
    // jquery
    private String jqueryLookScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/jquery-1.11.3.min.js\"></script>\n";
    // 查看笔记多媒体播放
    private String lookPlayAudio = "<script>var img_play_audio =\"file://" + ResourceManager.WEB_PLAY_AUDIO_PATH + "\";</script>\n";
    // 查看的时候打开链接
    private String newBrowsterScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/new_browster.js\"></script>\n";
    // 查看笔记的版权信息
    private String bugPrePicScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/yinji_common" + ".js\"></script>\n";

    // 查看笔记的版权信息
    private String footerPreScript = "\n<script type=\"text/javascript\">" + "jietubegin();if(document.getElementById(\"yinji_defoult_logo\"))" + "{\n" + "  document.getElementById(\"yinji_defoult_logo\").style.display = \"inline\";\n" + "}</script>";

    // javascript with jquery
    private String jsEditPagePath;
    /**
     * Script tag for the theme template's browsedPage.js, set by initJsPath and appended only in
     * read mode; jsEditPagePath above is its edit-mode counterpart, set by loadThemeWrite.
     */
    private String jsBrowsedPagePath;
    /**
     * Script tag for the theme.js that sits one level above the template folder; both
     * loadThemeWrite and initJsPath rebuild it, so it follows the last theme loaded.
     */
    private String themeJsScript;
    // 基本模板路径
    private String baseTemplatePath;
    /**
     * Script block that defines yinji_js_timestamp and then pulls in share_common_v1.js; write
     * mode stamps the current time, read mode the note's creation time.
     */
    private String footerNewTemplateVersionScript;

    private Activity mActivity;
    /**
     * JSON string of head size and colour settings, never null because the setter maps null to "";
     * edit loads turn it into markup through CommUtils.
     */
    private String headSizeColorStyle = "";

    private SettingInfo settingInfo;

    /**
     * Document from the most recent parse, shared by the edit and note-read loads and replaced by
     * each of them.
     */
    private Document loadDoc = null;

    private WebView mWebView;

    public WebViewLoadHelper(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    /**
     * 根据模板名称加载模板数据（写）
     *
     * @param templateName
     */
    public void loadNoteTemplateWrite(String templateName) {
        CommLog.e("editor", "加载了编辑器模板");
        baseTemplatePath = ResourceManager.TEMPLATE_PATH + File.separator + templateName + File.separator;
        String templatePath = baseTemplatePath + "index" + ".html";

        // 最新加载增加的版本标识信息
        footerNewTemplateVersionScript = "\n<script type=\"text/javascript\">\nvar yinji_js_timestamp = \"" + System.currentTimeMillis() + "\";\n</script>\n<script type=\"text/javascript\" src=\"file://" + ResourceManager.SCRIPT_PATH + "/share_common_v1.js\"></script>\n";

        File file = new File(templatePath);
        // Any template without an index.html is swapped for TheWhite, and baseTemplatePath is
        // reset so the base URL follows the fallback folder.
        if (file.exists()) {
            final File finalFile = file;
            // Parsing and the WebView load both run inside the posted Runnable because WebView
            // methods must be called on the UI thread; the final File lets the anonymous class
            // capture it.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initloadTemplateUrl(finalFile);
                }
            });
        } else {// 模板不存在，加载白色的默认模板
            baseTemplatePath = ResourceManager.TEMPLATE_PATH + File.separator + "TheWhite" + File.separator;
            String path = baseTemplatePath + "index" + ".html";
            final File defaultFile = new File(path);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initloadTemplateUrl(defaultFile);
                }
            });
        }

    }

    /**
     * 编辑笔记，模板加载
     *
     * @param templateFile
     */
    private void initloadTemplateUrl(File templateFile) {
        try {
            // prettyPrint(false) keeps the template's whitespace and inline layout untouched when
            // the document is serialized back to a string.
            loadDoc = Jsoup.parse(templateFile, "UTF-8");
            loadDoc.outputSettings().prettyPrint(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (loadDoc != null) {
            // Each prepend inserts at the start of body, so the final order is font faces,
            // template CSS, then jQuery with the image-path globals, all ahead of the template's
            // markup; swapping these calls swaps the tags.
            loadDoc.body().prepend(jqueryScript);
            loadDoc.body().prepend(jqueryTemplateCss);
            loadDoc.body().prepend(fontTypeface);
            // After the content come the editing script, then an autosave timer that calls
            // zss_editor.getAndroidAllData('asyn') every 10000 ms, then the timestamp script, so
            // these run once the body markup and jQuery exist.
            loadDoc.body().append(whiteJsScript);
            loadDoc.body().append(jsAutoSave);
            if (footerNewTemplateVersionScript != null && !footerNewTemplateVersionScript.isEmpty()) {
                loadDoc.body().append(footerNewTemplateVersionScript);
            }
            // 移除原始css依赖
            Elements headerRemoves = loadDoc.head().select("link");
            for (Element headerRemove : headerRemoves) {
                headerRemove.remove();
            }
            // 载入本地css资源
            loadDoc.head().append(baseCss);
            loadDoc.head().append(indexCss);

            // && binds tighter than ||, so settings defaults replace the style when the note is
            // new and has no style, or whenever the style starts with '<', whatever isNew is. For
            // example, isNew=false with "" keeps "", while "<style>…" is replaced.
            if (isNew && TextUtils.isEmpty(headSizeColorStyle) || headSizeColorStyle.startsWith("<")) {
                headSizeColorStyle = setDefaultJsonStyle(settingInfo);
            }

            // The JSON style string becomes markup appended to head; the theme path uses
            // parseDefaultThemeJsonStyle instead.
            String sizeAndColorData = CommUtils.parseDefaultJsonStyle(headSizeColorStyle);
            loadDoc.head().append(sizeAndColorData);
            // The page is served from a string, so the base URL supplies the directory for its
            // relative resources.
            mWebView.loadDataWithBaseURL("file://" + baseTemplatePath, loadDoc.toString(), "text/html", "utf-8", null);

        }
    }

    /**
     * 根据主题和模板名称加载模板+主题数据（写）
     *
     * @param baseTheme
     * @param templateName
     */
    public void loadThemeWrite(String baseTheme, String templateName) {
        // Theme templates live at THEME_PATH/baseTheme/templateName/, with per-template scripts in
        // its js folder and theme.js shared one level up.
        baseTemplatePath = ResourceManager.THEME_PATH + File.separator + baseTheme + File.separator + templateName + File.separator;
        String jsPath = baseTemplatePath + "js";
        jsEditPagePath = "<script src=\"file://" + jsPath + "/editPage.js\"></script>\n";
        themeJsScript = "<script src=\"file://" + ResourceManager.THEME_PATH + File.separator + baseTheme + "/theme.js\"></script>\n";
        String templatePath = baseTemplatePath + "index" + ".html";
        final File file = new File(templatePath);
        // There is no fallback here: a missing theme page logs an error and closes the hosting
        // activity.
        if (file.exists()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initloadThemeUrl(file);
                }
            });
        } else {
            // 缺少当前模板，直接返回
            CommLog.e("ThemeManager", "加载error");
            mActivity.finish();
        }
    }

    /**
     * 编辑笔记，主题加载
     *
     * @param themeFile
     */
    private void initloadThemeUrl(File themeFile) {
        CommLog.e("editor", "加载了编辑器模板");
        try {
            // Resetting to null first means a failed parse skips the load instead of rendering the
            // document left by an earlier call.
            loadDoc = null;
            loadDoc = Jsoup.parse(themeFile, "UTF-8");
            loadDoc.outputSettings().prettyPrint(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (loadDoc != null) {
            // Same prepend ordering as the template editor but with the theme stylesheet;
            // theme.js, the new editor script and editPage.js follow the content in that order.
            // Head link tags are kept, and no autosave or timestamp script is added.
            loadDoc.body().prepend(jqueryScript);
            loadDoc.body().prepend(jqueryThemeCss);
            loadDoc.body().prepend(fontTypeface);
            loadDoc.body().append(themeJsScript);
            loadDoc.body().append(newEditerScript);
            loadDoc.body().append(jsEditPagePath);

            if (isNew && TextUtils.isEmpty(headSizeColorStyle) || headSizeColorStyle.startsWith("<")) {
                headSizeColorStyle = setDefaultJsonStyle(settingInfo);
            }

            String sizeAndColorData = CommUtils.parseDefaultThemeJsonStyle(headSizeColorStyle);
            loadDoc.head().append(sizeAndColorData);
            // Clearing the WebView cache, disk files included, and its back history before the
            // load keeps earlier theme resources and pages from being reused.
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.loadDataWithBaseURL("file://" + baseTemplatePath, loadDoc.toString(), "text/html", "utf-8", null);
        }
    }

    /**
     * 加载笔记数据（看）
     *
     * @param templateName
     */
    public void loadLookNoteTemplateDoc(NoteDataInfo dataInfo, String templateName, boolean isAddWaterMark) {

        // A missing file shows up only as an IOException caught below; since the WebView calls
        // here run on the caller's thread, this method must be called on the UI thread.
        String templatePath = ResourceManager.TEMPLATE_PATH + File.separator + templateName + File.separator + "index" + ".html";
        final File file = new File(templatePath);
        // dataInfo is dereferenced here, so it must be non-null; using its createTime keeps the
        // timestamp the same for a note across views.
        footerNewTemplateVersionScript = "\n<script type=\"text/javascript\">\nvar yinji_js_timestamp = \"" + dataInfo.createTime + "\";\n</script>\n<script type=\"text/javascript\" src=\"file://" + ResourceManager.SCRIPT_PATH + "/share_common_v1.js\"></script>\n";
        try {
            loadDoc = Jsoup.parse(file, "UTF-8");
            loadDoc.outputSettings().prettyPrint(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (loadDoc != null) {
            // The resulting body starts with font faces, template CSS, jQuery, then the
            // img_play_audio global; the watermark branch later prepends yinji_common.js ahead of
            // all of them.
            loadDoc.body().prepend(lookPlayAudio);
            loadDoc.body().prepend(jqueryLookScript);
            loadDoc.body().prepend(jqueryTemplateCss);
            loadDoc.body().prepend(fontTypeface);
            loadDoc.body().append(lookJsScript);

            // With a watermark, yinji_common.js comes first in body, and a footer script calls
            // jietubegin() and shows the yinji_defoult_logo element when the page has one.
            if (isAddWaterMark) {
                loadDoc.body().prepend(bugPrePicScript);
                loadDoc.body().append(footerPreScript);
            }
            if (footerNewTemplateVersionScript != null && !footerNewTemplateVersionScript.isEmpty()) {
                // This appends to the Document node rather than to body, so the timestamp script
                // is serialized after the html element.
                loadDoc.append(footerNewTemplateVersionScript);
            }

            // 移除原始css依赖
            Elements headerRemoves = loadDoc.head().select("link");
            for (Element headerRemove : headerRemoves) {
                headerRemove.remove();
            }
            // 载入本地css资源
            loadDoc.head().append(baseCss);
            loadDoc.head().append(indexCss);
            // The stored contentStyle is applied only when non-empty; there is no fallback to
            // settings defaults, and headSizeColorStyle is left untouched.
            if (dataInfo instanceof NoteDataInfo) {
                String sizeAndColorData = dataInfo.contentStyle;
                if (sizeAndColorData != null && !sizeAndColorData.isEmpty()) {
                    sizeAndColorData = CommUtils.parseDefaultJsonStyle(sizeAndColorData);
                    loadDoc.head().append(sizeAndColorData);
                }
            }
            mWebView.loadDataWithBaseURL("file://" + ResourceManager.getInstance().TEMPLATE_PATH + File.separator + templateName + File.separator, loadDoc.toString(), "text/html", "utf-8", null);
        }
    }

    /**
     * 加载笔记主题数据（看）
     *
     * @param baseTheme
     * @param templateName
     */
    public void loadLookThemeDoc(NoteDataInfo dataInfo, String baseTheme, String templateName, boolean isAddWaterMark) {
        // initJsPath sets baseTemplatePath and the browse and theme script tags that the parse and
        // base URL below depend on, so it has to run first.
        initJsPath(baseTheme, templateName);
        final File file = new File(baseTemplatePath + "index" + ".html");
        try {
            loadDoc = Jsoup.parse(file, "UTF-8");
            loadDoc.outputSettings().prettyPrint(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (loadDoc != null) {
            // After the prepends, body starts with the optional yinji_common.js, font faces, theme
            // CSS, jQuery and the play-audio global, and ends with the link-opening script,
            // theme.js, browsedPage.js and the optional watermark footer.
            loadDoc.body().prepend(lookPlayAudio);
            loadDoc.body().prepend(jqueryLookScript);
            loadDoc.body().prepend(jqueryThemeCss);
            loadDoc.body().append(newBrowsterScript);
            loadDoc.body().append(themeJsScript);
            loadDoc.body().prepend(fontTypeface);
            loadDoc.body().append(jsBrowsedPagePath);
            if (isAddWaterMark) {
                loadDoc.body().prepend(bugPrePicScript);
                loadDoc.body().append(footerPreScript);
            }
            // dataInfo must be non-null; a null or empty contentStyle adds nothing to head.
            String sizeAndColorData = dataInfo.contentStyle;
            if (sizeAndColorData != null && !sizeAndColorData.isEmpty()) {
                sizeAndColorData = CommUtils.parseDefaultThemeJsonStyle(sizeAndColorData);
                loadDoc.head().append(sizeAndColorData);
            }
            mWebView.loadDataWithBaseURL("file://" + baseTemplatePath, loadDoc.toString(), "text/html", "utf-8", null);
        }
    }

    /**
     * 初始化Javascript地址
     */
    private void initJsPath(String baseTheme, String templateName) {
        baseTemplatePath = ResourceManager.THEME_PATH + File.separator + baseTheme + File.separator + templateName + File.separator;
        String jsPath = baseTemplatePath + "js";
        jsBrowsedPagePath = "<script src=\"file://" + jsPath + "/browsedPage.js\"></script>\n";
        themeJsScript = "<script src=\"file://" + ResourceManager.THEME_PATH + File.separator + baseTheme + "/theme.js\"></script>\n";
    }

    /**
     * load收藏
     */
    public void loadLookCollectDoc(FavoriteInfo dataInfo, String template) {
        String cached = dataInfo.cached;
        // Only the exact string "0" takes the live-URL branch; any other value, null included,
        // renders dataContent into a collection template. Without a network only a toast is shown
        // and the WebView is left as it was.
        if ("0".equals(cached)) {
            // 加载原网页
            if (CommUtils.isNetAvailable(mActivity)) {// 加载网页
                mWebView.loadUrl(dataInfo.url);
            } else {
                ToastUtil.makeText(mActivity, mActivity.getResources().getString(R.string.not_net2));
            }
        } else {
            Document loadFavoriteDoc = null;
            String loadTxt = dataInfo.dataContent;
            // dataContent is parsed as a full HTML document, and only its body is used below.
            Document doc = Jsoup.parse(loadTxt);
            String templatePath = ResourceManager.COLLECTION_TEMPLATE_PATH + File.separator + template + File.separator + "index" + ".html";
            final File file = new File(templatePath);
            if (file.exists()) {
                try {
                    loadFavoriteDoc = Jsoup.parse(file, "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                ArrayList<String> loadFileList = new ArrayList<>();
                loadFileList.add("file://" + templatePath);
                ResourceManager.getInstance().checkLoadFileList(loadFileList);
            }

            if (loadFavoriteDoc != null) {
                // name
                Element name = loadFavoriteDoc.getElementById("source_text");
                name.text(dataInfo.fromname);
                // time
                Element timeId = loadFavoriteDoc.getElementById("time");
                if (timeId != null) {
                    String parseTime = CommUtils.paserTimeToYMD(dataInfo.createTime, mActivity.getResources().getString(R.string.year_month_day));
                    timeId.html(parseTime);
                }
                // title
                Element title = loadFavoriteDoc.getElementById("title");
                if (title != null) {
                    String dataTitle = dataInfo.dataTitle;
                    title.text(dataTitle);
                }
                // content
                Element elementById = loadFavoriteDoc.getElementById("textinner");
                if (elementById != null) {
                    // Jsoup.clean with the relaxed whitelist keeps common formatting and image
                    // tags but drops scripts and other tags; adding the file protocol for img src
                    // lets locally cached images survive cleaning.
                    elementById.html(Jsoup.clean(doc.body().html(), Whitelist.relaxed().addProtocols("img", "src", "file")));
                }
                loadFavoriteDoc.body().prepend(jqueryLookScript);
                String loadFavoriteDocS = loadFavoriteDoc.toString();
                // The page is patched by plain string replacement: every occurrence of var
                // defined_value = ""; receives the escaped source, and a template without that
                // exact text is left unchanged.
                loadFavoriteDocS = loadFavoriteDocS.replace("var defined_value = \"\";", "var defined_value = \"" + escapeJsString(dataInfo.from) + "\";");
                mWebView.loadDataWithBaseURL("file://" + ResourceManager.COLLECTION_TEMPLATE_PATH + File.separator + template + File.separator, loadFavoriteDocS, "text/html", "utf-8", null);
            }
        }

    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Escaping < and > keeps a value such as </script> from closing the surrounding script
            // element, and U+2028/U+2029 are escaped because they end a string literal in
            // JavaScript before ES2019.
            if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 获取顶部的标签 HEAD 标签设置的大小等样式
     */
    public String getSizeAndColorStyle() {

        // Never returns null.
        return headSizeColorStyle != null ? headSizeColorStyle : "";
    }

    /**
     * 设置顶部的标签 HEAD 标签设置的大小等样式
     *
     * @param style
     */
    public void setSizeAndColorStyle(String style) {

        // null is stored as "", which edit loads treat as an empty style in the default-style
        // check.
        if (style != null) {
            headSizeColorStyle = style;
        } else {
            headSizeColorStyle = "";
        }
    }

    /**
     * Read only by the edit loads' default-style check.
     */
    public void setIsNewCreate(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * Used by setDefaultJsonStyle during edit loads; if it is null, that method's caught exception
     * yields "".
     */
    public void setSettingInfo(SettingInfo settingInfo) {
        this.settingInfo = settingInfo;
    }

    /**
     * Adds font-size only when fontSize is positive and color only when fontColor is non-empty, so
     * 16 and "#333" give {"font-size":"16","color":"#333"}, while 0 and "" give {}. Any exception,
     * including one from a null settingInfo, is swallowed and "" is returned.
     */
    public String setDefaultJsonStyle(SettingInfo settingInfo) {
        String jsonStyle = "";
        JSONObject jsonObject = new JSONObject();
        try {
            if (settingInfo.fontSize > 0) {
                jsonObject.put("font-size", settingInfo.fontSize + "");
            }

            if (!TextUtils.isEmpty(settingInfo.fontColor)) {
                jsonObject.put("color", settingInfo.fontColor);
            }
            jsonStyle = jsonObject.toString();

        } catch (Exception e) {

        }
        return jsonStyle;
    }

}
