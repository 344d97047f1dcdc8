/*
 * Copies and unzips template archives from bundled assets or a cached zip, fetches grouped
 * template and theme lists from the server, lists templates and themes already on storage, and
 * writes their info.json files. Instance methods work from a file path inside a template folder:
 * getTemplateName takes the folder name right below the root, and each check method unzips
 * "<name>.zip" into that folder. Static fetch methods group response items under their config
 * names and keep the parsed configs in static lists, which are shared by every caller and read
 * back through getTemplateConfig and getThemeConfig. The recovery methods run on AsyncTaskUtils.
 * Each checks files on disk, then asks TemplateWorker, and only then broadcasts a download and
 * reports failure.
 */
package com.weldario.mark.model.manager;

import android.content.Context;
import android.support.annotation.Nullable;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.file.ZipFileProcess;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.TemplateConfigInfo;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.TemplateWorker;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateManager {
    /**
     * Every item parsed by asyncGetTemplateList is appended here; no method in this class reads
     * it.
     */
    private static ArrayList<TemplateInfo> templatesList = new ArrayList<>();
    /**
     * Configs from the last asyncGetTemplateList response that had a "configuer" array, in server
     * order; returned as-is by getTemplateConfig.
     */
    private static ArrayList<TemplateConfigInfo> configList = new ArrayList<>();
    /**
     * Configs from the last asyncGetTemplateListByThemeId response that had a "configuer" array;
     * returned as-is by getThemeConfig.
     */
    private static ArrayList<TemplateConfigInfo> themeTemplateCategory = new ArrayList<>();
    /**
     * Root folder used two ways: getTemplateName strips it from incoming paths, and the check
     * methods unzip into "<templatePath>/<name>".
     */
    private String templatePath;

    public TemplateManager(String tpath) {
        super();
        this.templatePath = tpath;
    }

    /**
     * Tries the bundled asset "template/<name>.zip" first, then a cached zip. For example, with
     * templatePath "/sd/tpl" and file "/sd/tpl/rose/index.html", the name is "rose". The asset is
     * copied to TEMPLATE_ZIP_PATH/rose.zip and unzipped into "/sd/tpl/rose". Returns false when
     * the name can't be derived or neither source works.
     */
    public Boolean checkFile(Context ctx, FileInfo fileInfo) {
        String tname = getTemplateName(fileInfo.getPathFilename());
        String templateFileName = tname + ".zip";
        if (tname  != null) {
            try {
                File temFile = new File(ResourceManager.TEMPLATE_ZIP_PATH,
                        templateFileName);
                // AssetManager.open throws IOException when the asset does not exist. The catch
                // below then sends control to the cached-zip fallback.
                InputStream temFileStream = ctx.getAssets().open(
                        "template/" + templateFileName);
                if (temFileStream != null) {
                    FileUtils.saveStreamToFile(temFileStream, temFile);
                    ZipFileProcess.unZip(temFile, templatePath + File.separator
                            + tname);
                    return true;
                }
            } catch (IOException e) {
            }
            // Fallback: a zip saved in TEMPLATE_ZIP_PATH by an earlier call. Catching Exception
            // here also turns unzip failures into a false result.
            try {
                File temFile = new File(ResourceManager.TEMPLATE_ZIP_PATH,
                        templateFileName);
                if (temFile.exists()) {
                    ZipFileProcess.unZip(temFile, templatePath + File.separator
                            + tname);
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Same two-step lookup as checkFile, but it reads the "template_remind/" asset folder and
     * saves the zip inside templatePath itself, next to the folder it unzips into.
     */
    public Boolean checkRemindFile(Context ctx, FileInfo fileInfo) {
        String tname = getTemplateName(fileInfo.getPathFilename());
        String templateFileName = tname + ".zip";
        if (tname  != null) {
            try {
                // The cached zip that the second block checks sits at this same path, so a copy
                // saved once is found on later calls even without the asset.
                File temFile = new File(templatePath, templateFileName);
                InputStream temFileStream = ctx.getAssets().open(
                        "template_remind/" + templateFileName);
                if (temFileStream != null) {
                    FileUtils.saveStreamToFile(temFileStream, temFile);
                    ZipFileProcess.unZip(temFile, templatePath + File.separator
                            + tname);
                    return true;
                }
            } catch (IOException e) {
            }
            try {
                File temFile = new File(templatePath, templateFileName);
                if (temFile.exists()) {
                    ZipFileProcess.unZip(temFile, templatePath + File.separator
                            + tname);
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Same lookup as checkRemindFile, but for the "story_template/" asset folder. It creates
     * templatePath first so the zip can be written there before unzipping.
     */
    public Boolean checkCardStoryFile(Context ctx, FileInfo fileInfo) {
        String tname = getTemplateName(fileInfo.getPathFilename());
        String templateFileName = tname + ".zip";
        if (tname  != null) {
            try {
                File directory = new File(templatePath);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                File temFile = new File(this.templatePath, templateFileName);
                InputStream temFileStream = ctx.getAssets().open(
                        "story_template/" + templateFileName);
                if (temFileStream != null) {
                    FileUtils.saveStreamToFile(temFileStream, temFile);
                    ZipFileProcess.unZip(temFile, templatePath + File.separator
                            + tname);
                    return true;
                }
            } catch (IOException e) {
            }
            try {
                File temFile = new File(templatePath, templateFileName);
                if (temFile.exists()) {
                    ZipFileProcess.unZip(temFile, templatePath + File.separator
                            + tname);
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Reverses the order of checkFile: it unzips a cached TEMPLATE_ZIP_PATH zip when one exists,
     * and copies the "template/" asset only otherwise. Either way the target is
     * COLLECTION_TEMPLATE_PATH/<name>, not templatePath.
     */
    public Boolean checkCollectionFile(Context ctx, FileInfo fileInfo) {
        String tname = getTemplateName(fileInfo.getPathFilename());
        String templateFileName = tname + ".zip";
        try {
            // The collection root is created up front because both branches unzip beneath it.
            File directory = new File(ResourceManager.COLLECTION_TEMPLATE_PATH);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File temFile = new File(ResourceManager.TEMPLATE_ZIP_PATH,
                    templateFileName);
            if (temFile.exists()) {
                ZipFileProcess.unZip(temFile,
                        ResourceManager.COLLECTION_TEMPLATE_PATH + File.separator
                                + tname);
                return true;
            }
        } catch (Exception e) {
        }
        try {
            File temFile = new File(ResourceManager.TEMPLATE_ZIP_PATH,
                    templateFileName);
            InputStream temFileStream = ctx.getAssets().open(
                    "template/" + templateFileName);
            if (temFileStream != null) {
                FileUtils.saveStreamToFile(temFileStream, temFile);
                ZipFileProcess.unZip(temFile,
                        ResourceManager.COLLECTION_TEMPLATE_PATH + File.separator
                                + tname);
                return true;
            }
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * Returns the first path segment below either root, checking templatePath before
     * COLLECTION_TEMPLATE_PATH. Example: root "/sd/tpl" and "/sd/tpl/rose/a/index.html" leave
     * "rose/a/index.html" once the prefix is removed, so the result is "rose". A file directly in
     * the root leaves no separator, and a path under neither root gives null.
     */
    private String getTemplateName(String fpath) {
        String tname = null;
        if (fpath.contains(templatePath)) {
            // String.replace removes every occurrence of "<root>/", and contains() matches the
            // root anywhere in the path, not only at the start.
            String s = fpath.replace(templatePath + File.separator, "");
            if (s.contains(File.separator)) {
                tname = s.substring(0, s.indexOf(File.separator));
            }
        } else if (fpath.contains(ResourceManager.COLLECTION_TEMPLATE_PATH)) {
            String s = fpath.replace(ResourceManager.COLLECTION_TEMPLATE_PATH
                    + File.separator, "");
            if (s.contains(File.separator)) {
                tname = s.substring(0, s.indexOf(File.separator));
            }
        }
        return tname;
    }

    /**
     * Works in two passes. The first groups raw items by template_id in a JSONObject of arrays.
     * The second walks "configuer" in order, and each config whose type matches a template_id and
     * whose virtual isn't 1 adds a one-entry map from the config name to its parsed templates.
     * Example: items with ids "a","b","a" and configs {type "a", name "Love"} and {type "c"} give
     * [{"Love": 2 templates}]. Item "b" matches no config and is left out.
     */
    public static void asyncGetTemplateList(UserInfo userInfo, final ICallBack iCallBack) {
        NetManager.getTemplate(userInfo, new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {

                ArrayList<HashMap<String, ArrayList<TemplateInfo>>> list = new ArrayList<HashMap<String, ArrayList<TemplateInfo>>>();
                JSONObject templates = new JSONObject();
                JSONObject rtn = (JSONObject) msg[0];
                try {
                    // With no "items", there are no groups, so every config yields nothing and an
                    // empty list is still reported as success.
                    if (rtn.has("items")) {
                        JSONArray items = rtn.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            TemplateInfo templateInfo = new TemplateInfo();
                            templateInfo.parseJSONObject(item);
                            templatesList.add(templateInfo);

                            String template_id = item.getString("template_id");
                            // getJSONArray returns the stored array, so put() appends to the group
                            // in place and the following templates.put only stores the same
                            // instance again.
                            if (templates.has(template_id)) {
                                JSONArray jsonArray = templates
                                        .getJSONArray(template_id);
                                jsonArray.put(item);
                                templates.put(template_id, jsonArray);

                            } else {
                                JSONArray jsonArray = new JSONArray();
                                jsonArray.put(item);
                                templates.put(template_id, jsonArray);
                            }
                        }
                    }

                    if (rtn.has("configuer")) {
                        // The shared list is cleared only when the response has configs, so a
                        // response without "configuer" keeps the previous configs.
                        configList.clear();
                        JSONArray configuer = rtn.getJSONArray("configuer");
                        for (int i = 0; i < configuer.length(); i++) {
                            JSONObject item = configuer.getJSONObject(i);
                            TemplateConfigInfo templateConfigInfo = new TemplateConfigInfo();
                            templateConfigInfo.parseJSONObject(item);
                            configList.add(templateConfigInfo);

                            String groupid = templateConfigInfo.type;
                            if (templates.has(groupid)
                                    && !templateConfigInfo.virtual.equals(1)) {
                                ArrayList<TemplateInfo> templateList = new ArrayList<TemplateInfo>();
                                JSONArray items = templates.getJSONArray(groupid);
                                for (int j = 0; j < items.length(); j++) {
                                    TemplateInfo info = new TemplateInfo();
                                    // Each grouped template is parsed again from its JSON, so
                                    // these objects are separate from the ones added to
                                    // templatesList.
                                    info.parseJSONObject(items.getJSONObject(j));
                                    templateList.add(info);
                                }
                                String groupname = templateConfigInfo.name;

                                HashMap<String, ArrayList<TemplateInfo>> map = new HashMap<String, ArrayList<TemplateInfo>>();
                                map.put(groupname, templateList);
                                list.add(map);
                            }

                        }
                    }

                    // Result order follows the "configuer" order. Groups with the same config name
                    // stay separate entries because each has its own map.
                    iCallBack.onSuccess(list);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any JSONException, such as an item without "template_id", drops the whole
                    // response. The caller gets only the fixed failure message, never partial
                    // results.
                    iCallBack.onFailed("加载失败");
                }
            }

            @Override
            public void onFailed(Object... error) {
                iCallBack.onFailed("加载失败");
            }
        });
    }

    /**
     * Same grouping as asyncGetTemplateList, for the current user and the given theme. It does not
     * add to templatesList, it fills themeTemplateCategory instead of configList, and it catches
     * every Exception, not only JSONException.
     */
    public static void asyncGetTemplateListByThemeId(String themeId, final ICallBack iCallBack) {
        final UserInfo userInfo = UserManager.getInstance().getUserInfo();
        NetManager.getTemplateListByThemeId(userInfo, themeId, new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                ArrayList<HashMap<String, ArrayList<TemplateInfo>>> list = new ArrayList<HashMap<String, ArrayList<TemplateInfo>>>();
                JSONObject templates = new JSONObject();
                JSONObject rtn = (JSONObject) msg[0];
                try {
                    if (rtn.has("items")) {
                        JSONArray items = rtn.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            TemplateInfo templateInfo = new TemplateInfo();
                            templateInfo.parseJSONObject(item);

                            String template_id = item.getString("template_id");
                            if (templates.has(template_id)) {
                                JSONArray jsonArray = templates
                                        .getJSONArray(template_id);
                                jsonArray.put(item);
                                templates.put(template_id, jsonArray);

                            } else {
                                JSONArray jsonArray = new JSONArray();
                                jsonArray.put(item);
                                templates.put(template_id, jsonArray);
                            }
                        }
                    }

                    if (rtn.has("configuer")) {
                        // Cleared only when "configuer" is present, just as configList is in
                        // asyncGetTemplateList.
                        themeTemplateCategory.clear();
                        JSONArray configuer = rtn.getJSONArray("configuer");
                        for (int i = 0; i < configuer.length(); i++) {
                            JSONObject item = configuer.getJSONObject(i);
                            TemplateConfigInfo templateConfigInfo = new TemplateConfigInfo();
                            templateConfigInfo.parseJSONObject(item);
                            themeTemplateCategory.add(templateConfigInfo);

                            String groupid = templateConfigInfo.type;
                            if (templates.has(groupid)
                                    && !templateConfigInfo.virtual.equals(1)) {
                                ArrayList<TemplateInfo> templateList = new ArrayList<TemplateInfo>();
                                JSONArray items = templates.getJSONArray(groupid);
                                for (int j = 0; j < items.length(); j++) {
                                    TemplateInfo info = new TemplateInfo();
                                    info.parseJSONObject(items.getJSONObject(j));
                                    templateList.add(info);
                                }
                                String groupname = templateConfigInfo.name;

                                HashMap<String, ArrayList<TemplateInfo>> map = new HashMap<String, ArrayList<TemplateInfo>>();
                                map.put(groupname, templateList);
                                list.add(map);
                            }

                        }
                    }
                    iCallBack.onSuccess(list);

                } catch (Exception e) {
                    e.printStackTrace();
                    iCallBack.onFailed("加载失败");
                }
            }

            @Override
            public void onFailed(Object... error) {
                iCallBack.onFailed("加载失败");
            }
        });
    }

    /**
     * Returns the shared static list itself, as a raw type. It is empty until a response with
     * configs arrives and changes whenever a later fetch clears and refills it.
     */
    public static ArrayList getTemplateConfig() {
        return configList;
    }

    /**
     * Same contract as getTemplateConfig, for the list filled by asyncGetTemplateListByThemeId.
     */
    public static ArrayList getThemeConfig() {
        return themeTemplateCategory;
    }

    /**
     * Returns null both when the lookup throws IOException and when it finds nothing, so callers
     * can't tell the two apart.
     */
    public static TemplateInfo getTemplateUrlByName(String templateName) {
        try {
            TemplateInfo templateByName = NetManager.getTemplateByName(templateName);
            if (templateByName != null)
                return templateByName;
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Runs off the calling thread and calls back from the worker thread. Steps in order: both
     * info.json and index.html present under TEMPLATE_PATH/<name> means success; otherwise
     * TemplateWorker.checkNoteTemplate may restore the template; with no internet it fails at
     * once; otherwise it starts a download and reports failure, so callers have to retry later.
     */
    public static void tryToRecoverNoteTemplate(final String templateName, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (templateName == null) {
                    callBack.onFailed("模板名称获取失败");
                } else {
                    // Reads the static TEMPLATE_PATH, not an instance's templatePath, because this
                    // method is static.
                    String templatePath = ResourceManager.TEMPLATE_PATH;
                    File jsonFile = new File(templatePath + File.separator + templateName, "info.json");
                    File indexFile = new File(templatePath + File.separator + templateName, "index.html");
                    if (jsonFile.exists() && indexFile.exists()) {
                        callBack.onSuccess("加载成功");
                    } else {
                        if (TemplateWorker.checkNoteTemplate(CommUtils.getContext(), templateName)) {
                            callBack.onSuccess("加载成功");
                        } else {
                            if (!CommUtils.hasInternet()) {
                                callBack.onFailed("恢复数据需要联网");
                                return;
                            }
                            TemplateInfo templateInfo = TemplateManager.getTemplateUrlByName(templateName);
                            // The download is only broadcast. The failure below is sent at once,
                            // without waiting for the download to finish.
                            TemplateWorker.broadcastDownloadTemplate(CommUtils.getContext(), templateInfo);
                            callBack.onFailed("信纸加载失败，稍后再试");
                        }
                    }
                }
            }
        });
    }

    /**
     * Theme counterpart of tryToRecoverNoteTemplate, with the same order of checks. It counts as
     * installed only when theme.js exists in the theme folder and the template folder holds both
     * info.json and index.html.
     */
    public static void tryToRecoverThemeTemplate(final String themeId, final String templateName, final ICallBack callBack){
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (themeId==null || templateName==null){
                    callBack.onFailed("参数错误");
                }else{
                    if(isThemeJsDownloaded(themeId) && isThemeInstalled(themeId, templateName)){
                        callBack.onSuccess("加载成功");
                    }else{
                        if (TemplateWorker.checkThemeTemplate(CommUtils.getContext(), themeId, templateName)){
                            callBack.onSuccess("加载成功");
                        }else{
                            if (!CommUtils.hasInternet()) {
                                callBack.onFailed("恢复数据需要联网");
                                return;
                            }
                            // The lookup is asynchronous. The failure on the line after this call
                            // is usually sent before the lookup returns, and a failed lookup
                            // triggers nothing more.
                            getThemeTemplateInfo(themeId, templateName, new ICallBack() {
                                @Override
                                public void onSuccess(Object... msg) {
                                    TemplateInfo templateInfo = (TemplateInfo) msg[0];
                                    if (templateInfo != null) {
                                        ThemeInfo themeInfo = new ThemeInfo();
                                        themeInfo.initFromTemplateInfo(templateInfo);
                                        // Both the template files and the theme script are
                                        // requested, matching the two checks at the top of this
                                        // method.
                                        TemplateWorker.broadcastDownloadTheme(CommUtils.getContext(), themeInfo);
                                        TemplateWorker.broadcastDownloadThemeJs(CommUtils.getContext(), themeInfo.theme_id, themeInfo.down_js);
                                    }
                                }

                                @Override
                                public void onFailed(Object... error) {

                                }
                            });
                            callBack.onFailed("信纸加载失败，稍后再试");
                        }
                    }
                }
            }
        });
    }

    /**
     * Uses the server list when the network is available and the themes on storage otherwise, then
     * sorts by order, highest first. Any exception returns the list as it stood at that moment.
     * The result may be null, because getAllNativeTheme returns null when the theme folder can't
     * be listed.
     */
    public static ArrayList<ThemeInfo> getThemeList(final Context context) {
        ArrayList<ThemeInfo> list = new ArrayList<>();
        try {
            if (CommUtils.isNetAvailable(context)) {
                list = NetManager.getThemeList();
            }
            else{
                list = getAllNativeTheme();
            }
            SortThemeByOrder(list);
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Scans each subfolder of THEME_PATH and parses its info.json into a ThemeInfo. Folders
     * without that file, or whose JSON fails to parse, are skipped. File.listFiles returns null
     * when the path is not a readable directory, and then this method returns null instead of an
     * empty list.
     */
    private static ArrayList<ThemeInfo> getAllNativeTheme(){
        ArrayList<ThemeInfo> list = new ArrayList<>();
        File themePath = new File(ResourceManager.THEME_PATH);
        File[] files = themePath.listFiles();
        if (files == null) {
            list = null;
        } else {
            for (File f : files) {
                // The "/." test skips hidden folders. Because it looks at the whole path, it also
                // skips everything when THEME_PATH itself contains a segment starting with a dot.
                if (f.isDirectory() && !f.getPath().contains("/.")) {
                    File jsonFile = new File(f.getAbsolutePath(), "info.json");
                    if (jsonFile.exists()){
                        String jsonContent = FileUtils.getJsonFromSD(jsonFile);
                        try {
                            JSONObject jsonObj = new JSONObject(jsonContent);
                            ThemeInfo themeInfo = new ThemeInfo();
                            themeInfo.parseJSONObject(jsonObj);
                            list.add(themeInfo);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
        return list;
    }

    /**
     * Sorts in place. Collections.sort is stable, so themes with equal order keep their incoming
     * order. Example: orders 3, 7, 5 become 7, 5, 3.
     */
    private static void SortThemeByOrder(ArrayList<ThemeInfo> themeList){
        if (themeList == null || themeList.isEmpty()) {
            return;
        }
        // Highest order first
        Collections.sort(themeList, new Comparator<ThemeInfo>() {
            @Override
            public int compare(ThemeInfo o1, ThemeInfo o2) {
                return o1.order > o2.order ? -1 : (o1.order < o2.order ? 1 : 0);
            }
        });
    }

    /**
     * Collects the non-hidden subfolders of TEMPLATE_PATH, minus any names in the filter (a null
     * filter keeps all), and loads each one's info.json. Returns null when TEMPLATE_PATH can't be
     * listed.
     */
    public static ArrayList<TemplateInfo> getAllNativeTemplateList(@Nullable ArrayList<String> filterTemplateName) {
        // 判断以前是否下载过
        ArrayList<String> sdTemplateNameList = new ArrayList<String>();
        File file = new File(ResourceManager.TEMPLATE_PATH);
        File[] files = file.listFiles();
        ArrayList<TemplateInfo> list = null;
        if (files == null) {
            list = null;
        } else {
            for (File f : files) {
                if (filterTemplateName == null || !filterTemplateName.contains(f.getName())){
                    if (f.isDirectory() && !f.getPath().contains("/.")) {
                        sdTemplateNameList.add(f.getName());
                    }
                }
            }
            list = getAllSDTemplate(sdTemplateNameList);
        }
        return list;
    }

    /**
     * Lists the template folders under THEME_PATH/<themeId> and parses each folder's info.json
     * with TemplateInfo.parseJSONObject. Returns null when that theme folder can't be listed.
     */
    public static ArrayList<TemplateInfo> getAllNativeThemeTemplates(String themeId){
        ArrayList<TemplateInfo> nativeTemplateList;
        // 判断以前是否下载过
        ArrayList<String> sdTemplateNameList = new ArrayList<String>();
        File file = new File(ResourceManager.THEME_PATH + File.separator + themeId);
        File[] files = file.listFiles();
        nativeTemplateList = new ArrayList<TemplateInfo>();
        if (files == null) {
            nativeTemplateList = null;
        } else {
            for (File f : files) {
                if (f.isDirectory() && !f.getPath().contains("/.")) {
                    sdTemplateNameList.add(f.getName());
                }
            }
            for (String templateName:sdTemplateNameList ){
                // Folders without an info.json are skipped silently, as are files whose JSON fails
                // to parse.
                File downTemplated = new File(ResourceManager.THEME_PATH + File.separator + themeId + File.separator + templateName, "info.json");
                if(downTemplated.exists()){
                    String info = FileUtils.getJsonFromSD(downTemplated);
                    try {
                        TemplateInfo templateInfo = new TemplateInfo();
                        JSONObject jsonObject = new JSONObject(info);
                        templateInfo.parseJSONObject(jsonObject);
                        nativeTemplateList.add(templateInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return nativeTemplateList;
    }

    /**
     * Unlike the theme loaders, this maps info.json onto TemplateInfo with Gson, which matches
     * JSON keys to Java field names rather than going through parseJSONObject. Any failure skips
     * only that template.
     */
    private static ArrayList<TemplateInfo> getAllSDTemplate(
            ArrayList<String> sdTemplateNameList) {
        Gson gson = new Gson();
        ArrayList<TemplateInfo> nativeTemplateList = new ArrayList<TemplateInfo>();
        for (String temName : sdTemplateNameList) {

            File downTemplated = new File(ResourceManager.TEMPLATE_PATH + File.separator + temName + File.separator + "info.json");

            if (downTemplated.exists()) {

                String info = FileUtils.getJsonFromSD(downTemplated);

                try {
                    TemplateInfo templateInfo = gson.fromJson(info,
                            TemplateInfo.class);
                    nativeTemplateList.add(templateInfo);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return nativeTemplateList;
    }
    /**
     * Deletes a directory tree depth-first, children before parents. A path that is missing or is
     * a plain file is left untouched. Delete results are ignored, and File.delete fails on a
     * non-empty directory, so a child that can't be removed also keeps its parent folders.
     */
    public static void deleteResource(String fileName) {
        File root = new File(fileName);
        if (!(root.exists() && root.isDirectory())) {
            return;
        }

        if (root.listFiles().length > 0) {
            File[] delFiles = root.listFiles();

            for (int i = 0; i < delFiles.length; i++) {
                if (delFiles[i].isDirectory()) {
                    deleteResource(delFiles[i].getAbsolutePath());
                }
                // For a subdirectory this runs after the recursive call has emptied it. For a file
                // it removes the file directly.
                delFiles[i].delete();
            }
        }
        root.delete();
    }

    /**
     * Runs the server check off the calling thread. It calls onSuccess or onFailed with no
     * arguments, from the worker thread.
     */
    public static void checkTemplateBindStatus(final ICallBack iCallBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                Boolean result = NetManager.checkTemplateBindStatus(userInfo);
                if (result){
                    iCallBack.onSuccess();
                }
                else{
                    iCallBack.onFailed();
                }
            }
        });
    }

    /**
     * Fetches the theme's template list and returns the first item whose protocol_name equals
     * templateName, or null when none matches. The callback is skipped entirely when the response
     * has no "items", when parsing throws, or when the request fails, so callers must not wait on
     * it.
     */
    public static void getThemeTemplateInfo(final String themeId, final String templateName, final ICallBack iCallBack) {
        final UserInfo userInfo = UserManager.getInstance().getUserInfo();
        NetManager.getTemplateListByThemeId(userInfo, themeId, new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                try {
                    TemplateInfo result = null;
                    JSONObject rtn = (JSONObject) msg[0];
                    if (rtn.has("items")) {
                        JSONArray items = rtn.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            TemplateInfo templateInfo = new TemplateInfo();
                            templateInfo.parseJSONObject(item);
                            if (templateInfo.protocol_name.equals(templateName)){
                                result = templateInfo;
                                break;
                            }
                        }
                        iCallBack.onSuccess(result);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailed(Object... error) {

            }
        });
    }

    /**
     * Writes THEME_PATH/<theme_id>/<protocol_name>/info.json. An existing file whose "update"
     * value matches, or that has no "update" key, is kept and true is returned without writing.
     * Otherwise the file is deleted and rebuilt. Any exception deletes the file and returns false.
     */
    public static Boolean initThemeJsonFile(TemplateInfo templateInfo){
        if (templateInfo == null){
            return false;
        }
        String Basepath = ResourceManager.THEME_PATH + File.separator + templateInfo.theme_id + File.separator + templateInfo.protocol_name;
        File jsonFile = new File(Basepath, "info.json");
        try {
            File baseDirectory = new File(Basepath);
            if (!baseDirectory.exists()) {
                baseDirectory.mkdirs();
            }
            if (jsonFile.exists() == true) {
                String jsonContent = FileUtils.getJsonFromSD(jsonFile);
                JSONObject jsonObject = new JSONObject(jsonContent);
                if (jsonObject.has("update")) {
                    String temp = jsonObject.getString("update");
                    if (!temp.equals(templateInfo.update)) {
                        FileUtils.deleteFile(jsonFile);
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            }

            String thumbnail_name = FileUtils.getFileName(templateInfo.thumbnail_url);
            // Mutates the argument: its thumbnail_url becomes a path in the same folder, named
            // after the last part of the remote URL as FileUtils.getFileName extracts it. The
            // caller's object sees this change.
            templateInfo.thumbnail_url = Basepath + File.separator + thumbnail_name;
            String jsonContent = templateInfo.buildJSONString();
            // An empty JSON string from buildJSONString counts as failure. In the outdated case
            // the old file has already been deleted by this point.
            if (!jsonContent.equals(""))
                FileUtils.saveContentToFile(jsonContent, jsonFile);
            else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.deleteFile(jsonFile);
            return false;
        }
        return true;
    }

    /**
     * Picks the theme folder when theme_id is non-empty and the plain template folder otherwise.
     * Unlike initThemeJsonFile, it rewrites info.json every time, including when the existing copy
     * is current.
     */
    public static Boolean initWriteTemplateJsonFile(TemplateInfo templateInfo){
        if (templateInfo == null){
            return false;
        }
        Boolean b = true;
        String Basepath;
        if (!templateInfo.theme_id.equals(""))
            Basepath = ResourceManager.THEME_PATH + File.separator + templateInfo.theme_id + File.separator + templateInfo.protocol_name;
        else
            Basepath = ResourceManager.TEMPLATE_PATH + File.separator + templateInfo.protocol_name;
        File jsonFile = new File(Basepath, "info.json");
        try {
            File baseDirectory = new File(Basepath);
            if (!baseDirectory.exists()) {
                baseDirectory.mkdirs();
            }
            if (jsonFile.exists() == true) {
                String jsonContent = FileUtils.getJsonFromSD(jsonFile);
                JSONObject jsonObject = new JSONObject(jsonContent);
                if (jsonObject.has("update")) {
                    String temp = jsonObject.getString("update");
                    // An outdated info file is rewritten below, but reported as false
                    if (!temp.equals(templateInfo.update)) {
                        FileUtils.deleteFile(jsonFile);
                        b = false;
                    }
                }
            }

            String thumbnail_name = FileUtils.getFileName(templateInfo.thumbnail_url);
            templateInfo.thumbnail_url = Basepath + File.separator + thumbnail_name;
            String jsonContent = templateInfo.buildJSONString();
            if (!jsonContent.equals(""))
                FileUtils.saveContentToFile(jsonContent, jsonFile);
            else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.deleteFile(jsonFile);
            return false;
        }
        // True when there was no earlier file, or when it matched or had no "update" key.
        return b;
    }

    /**
     * Used by tryToRecoverThemeTemplate: a theme counts as having its script only when
     * THEME_PATH/<themeId>/theme.js exists.
     */
    private static Boolean isThemeJsDownloaded(String themeId){
        String path = ResourceManager.THEME_PATH + File.separator + themeId;
        File file = new File(path, "theme.js");
        return file.exists();
    }

    /**
     * A theme template counts as installed only when both info.json and index.html exist in its
     * folder, the same pair that tryToRecoverNoteTemplate checks for plain templates.
     */
    private static Boolean isThemeInstalled(String themeId, String templateName){
        String path = ResourceManager.THEME_PATH + File.separator + themeId + File.separator + templateName;
        File file = new File(path, "info.json");
        File file1 = new File(path, "index.html");
        return file.exists() && file1.exists();
    }

}
