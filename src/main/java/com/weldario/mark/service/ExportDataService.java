package com.weldario.mark.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.weldario.mark.common.file.FileAccessor;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.ExportInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.manager.CacheManager;
import com.weldario.mark.service.manager.DBManager;
import com.weldario.mark.service.manager.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ExportDataService extends IntentService {
    /**
     * Guard flag: set at the start of ExportAllNoteData and cleared only after the final
     * broadcast, so a request that arrives while it is true is dropped rather than queued again.
     */
    public Boolean isExporting = false;
    //当前用户导出目录
    private String noteExportPath = "";

    //替换内容
    private String jqueryScript = "";
    /**
     * HTML fragments for the template route, filled by getTemplateHtmlContent and read again by
     * processHtmlDate, which therefore needs getTemplateHtmlContent to have run first.
     */
    private String jqueryCss;
    private String baseCss;
    private String themejqueryCss = "";
    private String newBrowsterScript = "";
    private String jsExport = "";
    private String jsExportNote = "";
    private String jsBrowsedPagePath = "";

    /**
     * Script tag for the theme's theme.js, which ExportNoteDataForTheme copies into common_style
     * after the page has been built.
     */
    private String themeScript = "";
    /**
     * Fixed stylesheet link, resolved relative to the exported page, so the template's own style
     * directory must be copied next to that page.
     */
    private String indexCss = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style/index.css\"> \n";
    private String lookJsScript;
    /**
     * Font-face style block. It is only reassigned when a note has a font name, so a note without
     * one is still given the block left by an earlier note in the same run.
     */
    private String fontTypeface = "";

    /**
     * Lets a caller choose the worker thread name that IntentService uses.
     */
    public ExportDataService(String name) {
        super(name);
    }

    /**
     * The system creates services through a no-argument constructor, so this is the one used when
     * the service is declared in the manifest.
     */
    public ExportDataService() {
        super("");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, which handles one intent at a time, and returns
        // at once while an export is marked as running.
        if (isExporting)
            return;
        intent.getStringExtra("username");
        String userid = intent.getStringExtra("userid");
        // A missing or empty userid ends the request with no broadcast at all.
        if (userid == null || userid.isEmpty())
            return;
        // Only the "all_note" method value triggers work; any other value does nothing.
        String method = intent.getStringExtra("method");
        switch (method) {
            case "all_note":
                ExportAllNoteData(userid);
                break;
        }
    }

    /**
     * 导出所有Note数据
     */
    public Boolean ExportAllNoteData(String userid) {
        // Builds the page list in indexInfos as each note is exported, so notes that fail are
        // simply absent from the index rather than ending the run.
        isExporting = true;
        ArrayList<IndexInfo> indexInfos = new ArrayList<IndexInfo>();
        //获取用户信息
        UserInfo userInfo = new UserInfo();
        userInfo.userid = userid;
        // Replaces the bare UserInfo with the stored record loaded by initUser, which the
        // DBManager below needs.
        userInfo = initUser(this, userInfo);
        DBManager dbManager = new DBManager(this, userInfo);
        //获取全部笔记数据
        ArrayList<DbDataInfo> dbDataInfos = dbManager.getDataDAO(userInfo.userid).findDataByAll("1001");
        //循环调用ExportNote
        int i = 0;
        // Every note triggers a progress broadcast before it is exported, so a listener can show
        // which note is being worked on.
        for (DbDataInfo dbDataInfo : dbDataInfos) {
            Intent intentBrod = new Intent();
            intentBrod.setAction("com.weldario.mark.service.export_data");
            intentBrod.putExtra("export_dataid", dbDataInfo.dataId);
            // The index is zero-based and sent before the export. With three notes the listener
            // sees 0, 1 and 2, and then 3 of 3 in the final broadcast.
            intentBrod.putExtra("export_current_num", i);
            // noteExportPath is set inside the per-note export called below, so this broadcast
            // carries the previous note's directory, or an empty string on the first pass.
            intentBrod.putExtra("export_diary_path", noteExportPath);
            intentBrod.putExtra("export_total_num", dbDataInfos.size());
            sendBroadcast(intentBrod);
            i++;
            NoteDataInfo mNoteDataInfo = new NoteDataInfo();
            mNoteDataInfo.init(dbDataInfo);
            if (mNoteDataInfo != null) {
                // A non-empty ntype other than "note" marks a theme note. Both null and "note" go
                // down the plain template route.
                if (mNoteDataInfo.ntype != null && !mNoteDataInfo.ntype.isEmpty() && !mNoteDataInfo.ntype.equals("note")) {
                    ExportNoteDataForTheme(userInfo, dbDataInfo, indexInfos, mNoteDataInfo);
                } else {
                    ExportNoteData(userInfo, dbDataInfo, indexInfos, mNoteDataInfo);
                }
                //删除以前生成的index.html
                File indexFile = new File(noteExportPath, "index.html");
                // Removes any index.html left in the directory just written to, including one
                // copied there from the template. The real index is written once at the user level
                // after the loop.
                if (indexFile.exists()) {
                    indexFile.delete();
                }
            }

        }
        //导出index.html
        ExportNoteIndex(userInfo, indexInfos);

        // Completion broadcast with status 0 and a current number equal to the total. It also
        // carries the directory of the last exported note.
        Intent intentBrod = new Intent();
        intentBrod.setAction("com.weldario.mark.service.export_data");
        intentBrod.putExtra("export_current_num", i);
        intentBrod.putExtra("export_total_num", dbDataInfos.size());
        intentBrod.putExtra("export_status", 0);//0:Sucess
        intentBrod.putExtra("export_diary_path", noteExportPath);
        intentBrod.putExtra("export_msg", "Export Data Finish");
        sendBroadcast(intentBrod);
        // Cleared only here, so an exception thrown during the loop would leave the flag set and
        // later requests on this instance would be ignored.
        isExporting = false;
        return true;
    }

    /**
     * 导出主题模板笔记
     */
    private boolean ExportNoteDataForTheme(UserInfo userInfo, DbDataInfo dbDataInfo, ArrayList<IndexInfo> indexInfos, NoteDataInfo mNoteDataInfo) {
        // The theme directory is ntype/templateName under THEME_PATH; ntype "a" with template "b"
        // resolves to THEME_PATH/a/b.
        String basePath=mNoteDataInfo.ntype;
        String themeName=mNoteDataInfo.templateName;
        String themePath=basePath+"/"+themeName;
        IndexInfo indexInfo = new IndexInfo();
        // A null export record ends this note with false, so it is left out of the index.
        ExportInfo exportInfo = CacheManager.recoverDbDataInfoToExport(userInfo, dbDataInfo);
        if (exportInfo == null) {
            return false;
        }
        String export_path = FileAccessor.getInstance(userInfo.userid).noteExportPath.getAbsolutePath();
        String indexContent = "";
        // Sets the shared noteExportPath, which copyRecordImg and the relative-URL rewrite below
        // both rely on.
        noteExportPath = export_path + File.separator + exportInfo.exportPath;
        String templatePath = ResourceManager.THEME_PATH + File.separator + themePath;
        File templateIndexFile=new File(templatePath);
        // A theme directory that does not exist ends the note before anything is written.
        if (!templateIndexFile.exists()) {
            return false;
        }

        //先拷贝通用资源
        File file = new File(noteExportPath, "common_style");
        // common_style receives the scripts, stylesheet, font and theme.js that the page refers to
        // as "common_style/...".
        if (!file.exists())
            file.mkdirs();
       //拷贝声音图片
        copyRecordImg("voice_playenter.png");
        copyRecordImg("voice_playing.png");
        copyRecordImg("play_audio.png");
        //在拷贝模板文件
        if (copyTemplateFileToExport2(templatePath, noteExportPath)) {
            // Page content is built only when every template entry copied and index.html exists;
            // otherwise an empty page is still saved and indexed.
            File curTemplateFile = new File(templatePath, "index.html");
            if (curTemplateFile.exists()) {
                indexContent = getThemeHtmlContent(file.getAbsolutePath(), curTemplateFile, dbDataInfo, mNoteDataInfo);
            }
        }
        // theme.js sits one level up, beside the theme folders under ntype, so all themes of that
        // type share it.
        String theme=ResourceManager.THEME_PATH+File.separator+basePath+"/theme.js";
        //在拷贝theme.js文件
        File themeFile=new File(theme);
        if(themeFile.exists()){
            try {
                FileUtils.copyFile(new File(theme),new File(noteExportPath+File.separator+"common_style/theme.js"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        exportInfo.textContent = indexContent;
        String fname = exportInfo.dataId + ".html";
        File exportFile = new File(noteExportPath, fname);

        // 替换图片地址和声音文件地址成相对路径
        String path = GlobalFileAccessor.getInstance().dataCacheDir + "/" + exportInfo.dataId;
        exportInfo.textContent = exportInfo.textContent.replace("file://" + noteExportPath, ".").replace("file://"
                + path, ".");

        FileUtils.saveContentToFile(exportInfo.textContent, exportFile);
        //生成首页链接
        indexInfo.title = getIndexTitle2(dbDataInfo);
        // Index entries store the note's relative export folder and file name; ExportNoteIndex
        // joins them into a link.
        indexInfo.exportPath = exportInfo.exportPath;
        indexInfo.exportFile = fname;
        indexInfos.add(indexInfo);

        return true;
    }

    /**
     * 拷贝录音文播放图片资源
     */
    private void copyRecordImg(String imgName) {
        // Copies a bundled asset from assets/img into the note's img folder, skipping files that
        // already exist. Any failure, such as a missing asset, is swallowed and leaves the icon
        // absent.
        File file=new File(noteExportPath,"img");
        if(!file.exists()){
            file.mkdirs();
        }
        try {
            File audioIcon=new File(file,imgName);
            if(!audioIcon.exists()){
                InputStream imgStream=CommUtils.getContext().getAssets().open("img/"+imgName);
                FileUtils.saveStreamToFile(imgStream,audioIcon);
            }
        }catch (Exception e){

        }
    }

    /**
     * Builds the theme page as a string. It copies the needed scripts and font into targetPath
     * (common_style), then injects tags and the note data into the template's body. It returns ""
     * when the template cannot be parsed.
     */
    private String getThemeHtmlContent(String targetPath, File file, DbDataInfo dbDataInfo, NoteDataInfo noteDataInfo) {
        String indexContent;
        String js_path = "common_style";
        String jsDir = ResourceManager.SCRIPT_PATH;
        //add script for theme js
        copyJsToFile(jsDir, targetPath, "/jquery-1.11.3.min.js");
        copyJsToFile(jsDir, targetPath, "/tool_theme.css");
        copyJsToFile(jsDir, targetPath, "/export.js");
        copyJsToFile(jsDir, targetPath, "/browsedPage.js");

        // The src paths are relative to the saved page, which sits one level above common_style.
        jqueryScript = "<script src=\"" + js_path + "/jquery-1.11.3.min.js\"></script>\n";
        themejqueryCss = "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + js_path + "/tool_theme.css\">\n";
        jsExport = "<script src=\"" + js_path + "/export.js\"></script>\n";
        // This tag points to a js folder and not to common_style, so it resolves only if the theme
        // provides js/browsedPage.js among its copied files.
        jsBrowsedPagePath = "<script src=\"js/browsedPage.js\"></script>\n";

        themeScript = "<script src=\"" + js_path + "/theme.js\"></script>\n";
        // 解析内容
        String json = parseJsonAudioImg(dbDataInfo.textContent);


        String html = CommUtils.formatThemeHtml(json);
        // The formatted note HTML is embedded inside a single-quoted JavaScript string. The output
        // of formatThemeHtml therefore must not contain an unescaped single quote or line break,
        // or the init call breaks.
        String jsData = "<script>\n" + "cj_editor.init('" + html + "','android');\n</script>";
        String jsFont = "";
        if (noteDataInfo.fontName != null && !noteDataInfo.fontName.isEmpty()) {

            copyJsToFile(ResourceManager.FONT_PATH, targetPath, "/" + noteDataInfo.fontName + ".ttf");
            // The @font-face rule points at the .ttf copied into common_style under the same name
            // as fontName.
            fontTypeface = "<style type=\"text/css\">\n@font-face {font-family: \""
                    + noteDataInfo.fontName + "\";src:url(\"" + js_path + "/" + noteDataInfo.fontName
                    + ".ttf\") format('truetype');}\n</style>\n";
            jsFont = "<script>\n" + "javascript:zss_editor.setFontFaMily('" + noteDataInfo.fontName + "')" + "</script>";
        }

        Document loadDoc = null;
        try {
            loadDoc = Jsoup.parse(file, "UTF-8", "");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // prepend puts each tag at the very start of the body, so the last one prepended comes
        // first. The final order is the font style, the theme CSS, jQuery, the template body, and
        // then the appended scripts with the data and font calls last, after the scripts they
        // call.
        if (loadDoc != null) {
            loadDoc.body().prepend(jqueryScript);
            loadDoc.body().prepend(themejqueryCss);
            loadDoc.body().append(jsExport);
            loadDoc.body().append(themeScript);
            loadDoc.body().prepend(fontTypeface);
            loadDoc.body().append(jsBrowsedPagePath);
            loadDoc.body().append(jsData);
            loadDoc.body().append(jsFont);
            // contentStyle is converted into a style fragment and appended to head, after the
            // template's own styles.
            String style = noteDataInfo.contentStyle;
            if (style != null && !style.isEmpty()) {
                style = CommUtils.parseDefaultThemeJsonStyle(style);
                loadDoc.head().append(style);
            }
            indexContent = loadDoc.toString();
        } else {
            indexContent = "";
        }

        return indexContent;
    }

    /**
     * 把text类型节点中的图片和声音地址替换成导出路径
     */

    private String parseJsonAudioImg(String jsonStr) {

        // Walks the note JSON's top-level objects. It rewrites the value of each one whose type is
        // "text" through getAudioSrcAndImgPath and returns the re-serialized JSON.
        String jsonStrTmp = null;
        try {
            jsonStrTmp = jsonStr;
            JSONObject jsonObject = new JSONObject(jsonStrTmp);
            // 获取该对象中的keys
            Iterator<?> iter = jsonObject.keys();
            // Only direct children are checked; nested objects and arrays below them are left as
            // they are.
            while (iter.hasNext()) {
                String key = iter.next().toString();
                Object value = jsonObject.get(key);
                if (value instanceof JSONObject) {
                    JSONObject obj = (JSONObject) value;
                    if (obj.has("type")) {
                        String type = obj.getString("type");
                        if ("text".equals(type)) {
                            Object tmepvalue = obj.get("value");


                            if (tmepvalue instanceof String) {
                                CommLog.e("JSONArray", "String");
                                // String values and nested JSON objects are both passed as text;
                                // other value types are left untouched.
                                String newImgVoicePath = CommUtils.getAudioSrcAndImgPath(tmepvalue.toString());
                                if (!TextUtils.isEmpty(newImgVoicePath)) {
                                    obj.put("value", newImgVoicePath);
                                } else {
                                    // An empty rewrite stops the walk and returns the JSON as of
                                    // the last successful rewrite. Earlier rewrites are kept and
                                    // later entries are left in their original form.
                                    return jsonStrTmp;//当多张图片上次同步只同步了一张图片的情况下，出现的bug。
                                }
                            } else if (tmepvalue instanceof JSONObject) {
                                CommLog.e("JSONArray", "JSONObject");
                                String newImgVoicePath = CommUtils.getAudioSrcAndImgPath(tmepvalue.toString());
                                if (!TextUtils.isEmpty(newImgVoicePath)) {
                                    obj.put("value", newImgVoicePath);
                                } else {
                                    return jsonStrTmp;//当多张图片上次同步只同步了一张图片的情况下，出现的bug。
                                }
                            }
                            // jsonStrTmp is refreshed after each rewrite, which is what makes the
                            // early returns above keep the partial progress.
                            jsonStrTmp = jsonObject.toString();


                        }
                    }

                }
            }


        } catch (Exception e) {
            // Unparseable input yields an empty string, which is then passed on to
            // formatThemeHtml.
            jsonStrTmp = "";
        }
        return jsonStrTmp;
    }

    /**
     * Template route counterpart of getThemeHtmlContent. It loads a different script set, passes
     * the note HTML to zss_editor.setHTML and replaces the template's head links with base.css and
     * style/index.css.
     */
    private String getTemplateHtmlContent(String targetPath, File file, DbDataInfo dbDataInfo, NoteDataInfo noteDataInfo) {
        String indexContent;
        String js_path = "common_style";
        String jsDir = ResourceManager.SCRIPT_PATH;
        //add script
        copyJsToFile(jsDir, targetPath, "/tool_theme.css");
        copyJsToFile(jsDir, targetPath, "/base.css");

        copyJsToFile(jsDir, targetPath, "/jquery-1.11.3.min.js");
        copyJsToFile(jsDir, targetPath, "/export_note.js");
        copyJsToFile(jsDir, targetPath, "/video_look_v7.js");

        // These fragments are stored in fields so that processHtmlDate can inject the same tags
        // into another document later.
        jqueryCss = "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + js_path + "/tool_theme.css\">\n";
        baseCss = "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + js_path + "/base.css\">\n";

        jqueryScript = "<script src=\"" + js_path + "/jquery-1.11.3.min.js\"></script>\n";
        jsExportNote = "<script src=\"" + js_path + "/export_note.js\"></script>\n";

        // 解析内容
        //增加字体样式
        String json = CommUtils.getAudioSrcAndImgPath(dbDataInfo.textContent);
        // Here the raw textContent goes straight to getAudioSrcAndImgPath, with no JSON walk. Like
        // the theme route, the result is embedded inside a single-quoted JavaScript string.
        String html = CommUtils.formatHtml(json);
        String jsData = "<script>\n" + "javascript:zss_editor.setHTML('" + html + "')\n</script>";
        String jsFont = "";
        if (noteDataInfo.fontName != null && !noteDataInfo.fontName.isEmpty()) {
            copyJsToFile(ResourceManager.FONT_PATH, targetPath, "/" + noteDataInfo.fontName + ".ttf");
            fontTypeface = "<style type=\"text/css\">\n@font-face {font-family: \""
                    + noteDataInfo.fontName + "\";src:url(\"" + js_path + "/" + noteDataInfo.fontName
                    + ".ttf\") format('truetype');}\n</style>\n";
            jsFont = "<script>\n" + "javascript:zss_editor.setFontFaMily('" + noteDataInfo.fontName + "')" + "</script>";
        }

        // A parse failure is only logged, and the page content becomes an empty string.
        Document loadDoc = null;
        try {
            loadDoc = Jsoup.parse(file, "UTF-8", "");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (loadDoc != null) {
            // Body order after the prepends: the font style, tool_theme.css, jQuery, the template
            // body, and then export_note.js.
            loadDoc.body().prepend(jqueryScript);
            loadDoc.body().prepend(jqueryCss);
            loadDoc.body().prepend(fontTypeface);
            loadDoc.body().append(jsExportNote);
            // Only link elements in head are removed. The tool_theme.css link just prepended to
            // the body survives.
            Elements es = loadDoc.head().select("link");//默认有很多link 需要屏蔽掉
            for (Element e : es) {
                e.remove();
            }
            // Added after the removal so that base.css and index.css are the only head
            // stylesheets, followed by any per-note style.
            loadDoc.head().append(baseCss);
            loadDoc.head().append(indexCss);
            String style = noteDataInfo.contentStyle;
            if (style != null && !style.isEmpty()) {
                style = CommUtils.parseDefaultJsonStyle(style);
                loadDoc.head().append(style);
            }

            loadDoc.body().append(jsData);
            loadDoc.body().append(jsFont);

            indexContent = loadDoc.toString();
        } else {
            indexContent = "";
        }

        return indexContent;
    }

    /**
     * jsName must begin with a separator, because the paths are built by plain concatenation, for
     * example SCRIPT_PATH + "/export.js". A missing source file is skipped without error.
     */
    private void copyJsToFile(String srcDir, String targetPath, String jsName) {
        File scriptFile = new File(srcDir + jsName);
        File file = new File(targetPath + jsName);
        if (scriptFile.exists()) {
            FileUtils.fileChannelCopy(scriptFile, file);
        }
    }

    /**
     * 导出普通笔记
     */
    public Boolean ExportNoteData(UserInfo userInfo, DbDataInfo dbDataInfo, ArrayList<IndexInfo> indexInfos, NoteDataInfo noteDataInfo) {
        // Same flow as the theme route, but the template is looked up under TEMPLATE_PATH and the
        // title comes from getIndexTitle.
        String templateName = noteDataInfo.templateName;
        CommLog.e("exportData", "--------" + templateName);
        IndexInfo indexInfo = new IndexInfo();
        ExportInfo exportInfo = CacheManager.recoverDbDataInfoToExport(userInfo, dbDataInfo);
        if (exportInfo == null) {
            return false;
        }
        String export_path = FileAccessor.getInstance(userInfo.userid).noteExportPath.getAbsolutePath();
        String indexContent = "";
        noteExportPath = export_path + File.separator + exportInfo.exportPath;
        // Notes without a template name fall back to the TheClassic template.
        if (templateName == null || templateName.isEmpty()) {
            templateName = "TheClassic";
        }
        String templatePath = ResourceManager.TEMPLATE_PATH + File.separator + templateName;
        // A missing template directory ends the note with false, before any directory is created.
        if (!new File(templatePath).exists()) {
            return false;
        }
        //先拷贝通用资源
        File file = new File(noteExportPath, "common_style");
        if (!file.exists())
            file.mkdirs();
        //拷贝声音图片
        copyRecordImg("voice_playenter.png");
        copyRecordImg("voice_playing.png");
        copyRecordImg("play_audio.png");

        //在拷贝模板文件
        if (copyTemplateFileToExport2(templatePath, noteExportPath)) {
            // As on the theme route, an empty page is still saved and indexed when the template
            // copy or index.html lookup fails.
            File curTemplateFile = new File(templatePath, "index.html");
            if (curTemplateFile.exists()) {
                indexContent = getTemplateHtmlContent(file.getAbsolutePath(), curTemplateFile, dbDataInfo, noteDataInfo);
            }
        }

        exportInfo.textContent = indexContent;
        String fname = exportInfo.dataId + ".html";
        File exportFile = new File(noteExportPath, fname);

        // 替换图片地址和声音文件地址成相对路径
        String path = GlobalFileAccessor.getInstance().dataCacheDir + "/" + exportInfo.dataId;
        // Same relative-URL rewrite as the theme route, based on the noteExportPath this method
        // just set.
        exportInfo.textContent = exportInfo.textContent.replace("file://" + noteExportPath, ".").replace("file://"
                + path, ".");

        FileUtils.saveContentToFile(exportInfo.textContent, exportFile);

        //生成首页链接
        indexInfo.title = getIndexTitle(dbDataInfo);
        // getIndexTitle reads textContent as HTML, whereas the theme route's getIndexTitle2 reads
        // it as JSON.
        indexInfo.exportPath = exportInfo.exportPath;
        indexInfo.exportFile = fname;
        indexInfos.add(indexInfo);
        return true;
    }

    /**
     * Writes index.html into userExportPath with one link per successful export, in processing
     * order. A run with no successful exports still writes an empty page.
     */
    public Boolean ExportNoteIndex(UserInfo userInfo, ArrayList<IndexInfo> indexInfos) {
        String export_path = FileAccessor.getInstance(userInfo.userid).userExportPath;
        String fname = "index.html";
        File exportFile = new File(export_path, fname);
        String indexContent = "<html>\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html;" +
                "charset=UTF-8\">\n</head>\n<body>\n";
        for (IndexInfo indexInfo : indexInfos) {
            // Each link is export_note/<exportPath>/<exportFile>, relative to the index location,
            // and the title is inserted without HTML escaping.
            indexContent += "<a href=\"export_note" + File.separator + indexInfo.exportPath + File.separator
                    + indexInfo.exportFile + "\" >" + indexInfo.title + "</a><br>\n";
        }

        indexContent += "\n</body>\n</html>";
        FileUtils.saveContentToFile(indexContent, exportFile);

        return true;
    }

    /**
     * Copies only the images and style subfolders, and needs both: if either is missing or fails
     * to copy, the result is false.
     */
    public Boolean copyTemplateFileToExport(String templatePath, String exportPath) {
        String imagesPath = templatePath + File.separator + "images";
        String stylePath = templatePath + File.separator + "style";
        File file = new File(imagesPath);
        // Returns before style is checked when images is missing, so a template without images
        // gets no style folder either.
        if (file.exists()) {
            try {
                FileUtils.copyDirectiory(imagesPath, exportPath + File.separator + "images");
            } catch (IOException e) {
                return false;
            }
        } else {
            return false;
        }
        file = new File(stylePath);
        if (file.exists()) {
            try {
                FileUtils.copyDirectiory(stylePath, exportPath + File.separator + "style");
            } catch (IOException e) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Copies every top-level entry of the template directory into exportPath, using a recursive
     * copy for folders and a file copy for files. The first IOException returns false and skips
     * the entries that remain.
     */
    public Boolean copyTemplateFileToExport2(String templatePath, String exportPath) {
        File file = new File(templatePath);
        // File.list returns null when templatePath is not a readable directory. The callers check
        // only that the path exists.
        for (String fileName : file.list()) {

            String filePath = templatePath + File.separator + fileName;
            File curFile = new File(filePath);
            String desPath;

            // Folders keep their names, so for example style ends up as exportPath/style, where
            // indexCss expects it.
            if (curFile.isDirectory()) {
                File curFiles = new File(filePath);
                if (!curFiles.exists()) {
                    return false;
                }
                try {
                    //dir copy
                    FileUtils.copyDirectiory(filePath, exportPath + File.separator + fileName);

                } catch (IOException e) {
                    return false;
                }
            } else {
                // Top-level files, index.html among them, are copied as well. This is why
                // ExportAllNoteData deletes index.html from the note directory afterwards.
                desPath = exportPath + File.separator + fileName;
                try {
                    //file copy
                    FileUtils.copyFile(new File(filePath), new File(desPath));
                } catch (IOException e) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Puts content inside the element with id template_content. If indexContent is empty or has no
     * such element, the content is returned unchanged instead of a full page.
     */
    public String composeTemplateHtml(String indexContent, String content) {
        String resultStr = content;
        if (indexContent != null && !indexContent.isEmpty()) {
            Document doc = Jsoup.parse(indexContent);
            Element contentElement = doc.getElementById("template_content");
            if (contentElement != null) {
                contentElement.html(content);
                resultStr = doc.toString();
            }
        }
        return resultStr;
    }

    /**
     * Injects the stored template-route fragments into an arbitrary page and swaps its head links
     * for base.css and index.css. The fields must already have been filled by
     * getTemplateHtmlContent.
     */
    public String processHtmlDate(String indexContent, DbDataInfo dbDataInfo) {
        Document loadDoc = Jsoup.parse(indexContent);
        if (loadDoc != null) {
            // The prepends reverse order here too, so fontTypeface ends up first in the body.
            loadDoc.body().prepend(jqueryScript);
            loadDoc.body().prepend(jqueryCss);
            loadDoc.body().prepend(fontTypeface);
            loadDoc.body().append(lookJsScript);
            Elements es = loadDoc.head().select("link");
            for (Element e : es) {
                e.remove();
            }
            loadDoc.head().append(baseCss);
            loadDoc.head().append(indexCss);
            indexContent = loadDoc.toString();
        }

        return indexContent;
    }

    /**
     * Index label: the creation time in yyyy/MM/dd HH:mm, two spaces, then the title. When the
     * title is empty, the note's visible HTML text is used instead.
     */
    public String getIndexTitle(DbDataInfo dbDataInfo) {
        String title;
        if (dbDataInfo.dataTitle == null || dbDataInfo.dataTitle.isEmpty()) {
            Document doc = Jsoup.parse(dbDataInfo.textContent);
            title = doc.text();
            // Text of 20 or more characters is cut to 20 with "..." added. A 25-character text
            // becomes 20 characters plus "...", and exactly 20 characters still gets the suffix.
            if (title.length() >= 20) {
                title = title.substring(0, 20) + "...";
            }
        } else {
            title = dbDataInfo.dataTitle;
        }
        return CommUtils.paserTimeToYMD(dbDataInfo.createTime, "yyyy/MM/dd HH:mm") + "  " + title;
    }

    /**
     * Theme-note label in the same format, but a missing title is read from the yinji_title key of
     * the JSON content.
     */
    public String getIndexTitle2(DbDataInfo dbDataInfo) {
        String title = "";
        if (dbDataInfo.dataTitle == null || dbDataInfo.dataTitle.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(dbDataInfo.textContent);
                // If textContent is not JSON or lacks yinji_title, the error is logged and title
                // stays "", so the label is the timestamp and two spaces.
                title = jsonObject.getString("yinji_title");
                if (title.length() >= 20) {
                    title = title.substring(0, 20) + "...";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            title = dbDataInfo.dataTitle;
        }

        return CommUtils.paserTimeToYMD(dbDataInfo.createTime, "yyyy/MM/dd HH:mm") + "  " + title;
    }

    /**
     * One index entry: the link text, the note's export folder relative to export_note, and the
     * page file name.
     */
    class IndexInfo {
        public String title = "";
        public String exportPath = "";
        public String exportFile = "";
    }

    /**
     * inituser
     */
    public UserInfo initUser(Context ctx, UserInfo uf) {
        // Returns null for a missing or empty id, without touching the database. Otherwise it
        // returns the user record read through a new DBManager.
        UserInfo uInfo = null;
        if (uf.userid == null || uf.userid.isEmpty())
            return null;

        DBManager dm = new DBManager(ctx, uf);
        uInfo = dm.getNewUserDAO(uf.userid).getUserInfo();
        return uInfo;
    }

}
