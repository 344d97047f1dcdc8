/*
 * Keeps locally installed note templates, themes and favorite templates in step with the server
 * lists. Lists come from NetManager or the app-level TemplateManager, and local state is read from
 * folders under ResourceManager paths. The info.json written into each folder lets later code
 * compare versions, or fall back when the server cannot be reached. Network failures become empty
 * lists or local data rather than exceptions.
 */
package com.weldario.mark.service.manager;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.FavoriteTemplateInfo;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.manager.NetManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 服务层的模板管理：本地已装的笔记模板、主题和收藏模板，与服务器上的列表比对。
 * 与应用层相同的部分交给应用层 TemplateManager。
 * 目录：笔记模板 TEMPLATE_PATH/模板名，主题 THEME_PATH/主题id（info.json、theme.js）/模板名，
 * 收藏模板 COLLECTION_TEMPLATE_PATH/模板id；每个模板目录里的 info.json 记录模板信息。
 */
public class TemplateManager {

    /**
     * The file name each template and theme folder uses for its description.
     */
    private static final String INFO_JSON = "info.json";

    /***************************** 笔记模板 *****************************/

    /**
     * 按模板名向服务器查询模板（含下载地址），查不到时为 null
     */
    public static TemplateInfo getTemplateUrlByName(String templateName) {
        return com.weldario.mark.model.manager.TemplateManager.getTemplateUrlByName(templateName);
    }

    /**
     * 服务器上的笔记模板列表，取不到时为空
     */
    public static ArrayList<TemplateInfo> getTemplateList() {
        try {
            return NetManager.getTemplate();
        } catch (IOException e) {
            CommLog.d("getTemplateList: " + e.toString());
            return new ArrayList<TemplateInfo>();
        }
    }

    /**
     * 本地已装的笔记模板名
     */
    public static ArrayList<String> getLocalInstalledTemplate() {
        // A missing folder gives an empty list, since listFiles then returns null.
        return listDirNames(new File(ResourceManager.TEMPLATE_PATH));
    }

    /**
     * 写入（重写）模板目录的 info.json：主题模板在 THEME_PATH/主题id/模板名，笔记模板在 TEMPLATE_PATH/模板名
     */
    public static Boolean initTemplateJsonFile(TemplateInfo templateInfo) {
        return com.weldario.mark.model.manager.TemplateManager.initWriteTemplateJsonFile(templateInfo);
    }

    /***************************** 主题 *****************************/

    /**
     * 主题列表：联网时为服务器上的，否则为本地已装的；取不到时为空
     */
    public static ArrayList<ThemeInfo> getThemeList() {
        ArrayList<ThemeInfo> list = com.weldario.mark.model.manager.TemplateManager.getThemeList(CommUtils.getContext());
        // A null result from the app-level call becomes an empty list, so callers can iterate
        // without checking.
        return list == null ? new ArrayList<ThemeInfo>() : list;
    }

    /**
     * 本地已装的主题（主题id）
     */
    public static ArrayList<String> getLocalInstalledTheme() {
        return listDirNames(new File(ResourceManager.THEME_PATH));
    }

    /**
     * 服务器上主题包含的模板列表，取不到时为空
     */
    public static ArrayList<TemplateInfo> getThemeTemplateList(String themeId) {
        ArrayList<TemplateInfo> list = NetManager.getTemplateListByThemeId(themeId);
        return list == null ? new ArrayList<TemplateInfo>() : list;
    }

    /**
     * 主题里某个模板的信息：先问服务器，取不到时用本地 info.json，再不行只带主题id和模板名
     */
    public static TemplateInfo getThemeTemplateInfo(String themeId, String templateName) {
        for (TemplateInfo templateInfo : getThemeTemplateList(themeId)) {
            // The first server entry whose protocol_name equals templateName wins; the local file
            // is read only when none matches.
            if (templateInfo.protocol_name.equals(templateName)) {
                return templateInfo;
            }
        }

        TemplateInfo templateInfo = new TemplateInfo();
        File jsonFile = new File(ResourceManager.THEME_PATH + File.separator + themeId + File.separator + templateName, INFO_JSON);
        if (jsonFile.exists()) {
            try {
                // A parse failure is logged and leaves the fields unset; the id and name set below
                // are applied either way.
                templateInfo.parseJSONObject(new JSONObject(FileUtils.getJsonFromSD(jsonFile)));
            } catch (Exception e) {
                CommLog.d("getThemeTemplateInfo: " + e.toString());
            }
        }
        templateInfo.theme_id = themeId;
        templateInfo.protocol_name = templateName;
        return templateInfo;
    }

    /**
     * 写入主题的描述文件 THEME_PATH/主题id/info.json（没有网络时从它列出本地主题）。
     *
     * @return 描述未变或首次写入为 true；服务器上的主题有了变化（已改写描述，需重新下载）或写入失败为 false
     */
    public static boolean initThemeJsonFile(ThemeInfo themeInfo) {
        if (themeInfo == null || themeInfo.theme_id.isEmpty()) {
            // A theme without an id cannot name its folder, so nothing is written and false is
            // returned.
            return false;
        }
        Gson gson = new Gson();
        String jsonContent = gson.toJson(themeInfo);
        File basePath = new File(ResourceManager.THEME_PATH, themeInfo.theme_id);
        File jsonFile = new File(basePath, INFO_JSON);

        boolean unchanged = true;
        if (jsonFile.exists()) {
            try {
                ThemeInfo localInfo = new ThemeInfo();
                localInfo.parseJSONObject(new JSONObject(FileUtils.getJsonFromSD(jsonFile)));
                // The local file is parsed and re-serialized with the same Gson, so spacing or
                // field order in the file does not count as a difference.
                unchanged = gson.toJson(localInfo).equals(jsonContent);
            } catch (Exception e) {
                // An unreadable file counts as changed and is rewritten.
                unchanged = false;
            }
            if (unchanged) {
                return true;
            }
        }

        if (!basePath.exists()) {
            basePath.mkdirs();
        }
        if (!FileUtils.saveContentToFile(jsonContent, jsonFile)) {
            return false;
        }
        // With no file yet, unchanged stays true, so the file is written and true is returned. A
        // file with different content sets unchanged to false, gets rewritten, and false is
        // returned. Matching content already returned true above without writing.
        return unchanged;
    }

    /**
     * 主题的起始模板是否已装（有 info.json 和 index.html）
     */
    public static boolean isThemeInstalled(ThemeInfo themeInfo) {
        // The start template is the folder named by letter_paper, and both its info.json and
        // index.html must exist.
        File path = new File(ResourceManager.THEME_PATH + File.separator + themeInfo.theme_id, themeInfo.letter_paper);
        return new File(path, INFO_JSON).exists() && new File(path, "index.html").exists();
    }

    /**
     * 主题的 theme.js 是否已下载
     */
    public static boolean isThemeJsDownloaded(ThemeInfo themeInfo) {
        File jsFile = new File(ResourceManager.THEME_PATH + File.separator + themeInfo.theme_id, "theme.js");
        // An empty theme.js counts as not downloaded.
        return jsFile.exists() && jsFile.length() > 0;
    }

    /***************************** 收藏模板 *****************************/

    /**
     * 服务器上的收藏模板列表，取不到时为空
     */
    public static ArrayList<FavoriteTemplateInfo> getFavoriteTemplateList() {
        try {
            return NetManager.getFavoriteTemplateList();
        } catch (IOException e) {
            CommLog.d("getFavoriteTemplateList: " + e.toString());
            return new ArrayList<FavoriteTemplateInfo>();
        }
    }

    /**
     * 收藏模板是否已装（有 index.html）
     */
    public static boolean isFavoriteTemplateInstalled(FavoriteTemplateInfo info) {
        // Only index.html is checked here, whereas a theme's start template also needs info.json.
        return new File(ResourceManager.COLLECTION_TEMPLATE_PATH + File.separator + info.template_id, "index.html").exists();
    }

    /**
     * 把服务器上的收藏模板信息写入本地 info.json（记下 update，之后据此判断是否需要更新）
     */
    public static boolean flushLocalFavoriteTemplate(FavoriteTemplateInfo info) {
        File basePath = new File(ResourceManager.COLLECTION_TEMPLATE_PATH, info.template_id);
        if (!basePath.exists()) {
            basePath.mkdirs();
        }
        // The file is overwritten each time; the result is false when saving fails.
        return FileUtils.saveContentToFile(info.buildJSONString(), new File(basePath, INFO_JSON));
    }

    /***************************** 工具 *****************************/

    /**
     * 目录下的子目录名（不含隐藏目录）
     */
    private static ArrayList<String> listDirNames(File dir) {
        ArrayList<String> names = new ArrayList<String>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Hidden folders, whose names start with a dot, are skipped, and plain files are
                // ignored.
                if (f.isDirectory() && !f.getName().startsWith(".")) {
                    names.add(f.getName());
                }
            }
        }
        return names;
    }
}
