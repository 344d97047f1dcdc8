/*
 * Prepares the app's bundled and downloadable resources at startup. A single lazily created
 * instance keeps the context from CommUtils. loadDefaultResource copies asset folders into
 * ResourceManager paths, loads the default template, then walks the theme list and the favorite
 * template list, asking TemplateWorker to broadcast downloads for entries that are not initialised
 * or not installed. The other methods read the first-run flag, delete cached wav and jpg files,
 * and copy a start image.
 */
package com.weldario.mark.service.manager;

import android.content.Context;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.FavoriteTemplateInfo;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.service.worker.TemplateWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApplicationResourceManager {
    /**
     * Created on the first getInstance call and reused after that; the private constructor stops
     * other code from making a second one.
     */
    private static ApplicationResourceManager instance = null;
    private Context context = CommUtils.getContext();

    private ApplicationResourceManager() {
    }

    public static ApplicationResourceManager getInstance() {
        if (instance == null) {
            instance = new ApplicationResourceManager();
        }
        return instance;
    }

    /**
     * Returns the stored "firstrun" preference, which reads as true until something else writes
     * false; nothing in this class writes it.
     */
    public Boolean firstStart() {
        Boolean isFirstRun = CommUtils.getPreferenceBoolean("firstrun", true);

        if (isFirstRun) {
            return true;
        }

        return false;
    }

    /**
     * Six asset folders are copied first, then the template, theme and favorite steps run in that
     * order. Script and style assets share SCRIPT_PATH and are the only copies passed true as the
     * last argument. Always returns true.
     */
    public Boolean loadDefaultResource() {
        CommUtils.copyFiles2Assets(context, "img", ResourceManager.IMAGE_PATH, false);
        CommUtils.copyFiles2Assets(context, "background", ResourceManager.INDEX_BACKGROUND_PATH, false);
        CommUtils.copyFiles2Assets(context, "notebook", ResourceManager.NOTEBOOK_COVER_PATH, false);
        CommUtils.copyFiles2Assets(context, "script", ResourceManager.SCRIPT_PATH, true);
        CommUtils.copyFiles2Assets(context, "style", ResourceManager.SCRIPT_PATH, true);
        CommUtils.copyFiles2Assets(context, "fonts", ResourceManager.FONT_PATH, false);

        //默认首页模板模块
        TemplateWorker.loadDefaultTemplate(context);
        //加载主题
        loadTheme();
        //加载配置的模板
        loadFavoriteTemplate();

        return true;
    }

    /**
     * Lists wav files, then jpg files, under the global fileDir and deletes each one; files of
     * other types stay.
     */
    public Boolean clearResourceFile() {
        List<String> flist = FileUtils.GetFiles(GlobalFileAccessor.getInstance().fileDir + File.separator, "wav", false);
        for (String filename : flist) {
            File file = new File(filename);
            FileUtils.deleteFile(file);
        }

        flist = FileUtils.GetFiles(GlobalFileAccessor.getInstance().fileDir + File.separator, "jpg", false);
        for (String filename : flist) {
            File file = new File(filename);
            FileUtils.deleteFile(file);
        }
        return true;
    }

    /**
     * Creates IMAGE_PATH if it is absent, then copies the source file into it under the same name;
     * a missing source is skipped and the result is still true.
     */
    public Boolean saveStartImg(FileInfo fileInfo) {
        File imgpath = new File(ResourceManager.IMAGE_PATH);
        if (!imgpath.exists()) {
            imgpath.mkdir();
        }
        File inImg = new File(fileInfo.filepath, fileInfo.filename);
        if (inImg.exists()) {
            File pathImg = new File(ResourceManager.IMAGE_PATH, fileInfo.filename);
            FileUtils.fileChannelCopy(inImg, pathImg);
        }
        return true;
    }

    /**
     * A failed JSON init or an uninstalled theme triggers broadcasts for both the config and the
     * script. The second check covers installed themes whose script is not downloaded yet.
     */
    private void loadTheme() {
        ArrayList<ThemeInfo> themeInfos = TemplateManager.getThemeList();
        if (!themeInfos.isEmpty()) {
            for (ThemeInfo themeInfo : themeInfos) {
                //初始化主题文件
                boolean initState = TemplateManager.initThemeJsonFile(themeInfo);
                //判断主题是否安装
                if (!initState || !TemplateManager.isThemeInstalled(themeInfo)) {
                    //下载主题配置文件
                    TemplateWorker.broadcastDownloadTheme(context, themeInfo);
                    //下载主题脚本文件
                    TemplateWorker.broadcastDownloadThemeJs(context, themeInfo);
                }

                //判断js文件是否下载
                if (!TemplateManager.isThemeJsDownloaded(themeInfo)) {
                    //下载主题脚本文件
                    TemplateWorker.broadcastDownloadThemeJs(context, themeInfo);
                }
            }
        }
    }

    private void loadFavoriteTemplate() {
        ArrayList<FavoriteTemplateInfo> favoriteInfos = TemplateManager.getFavoriteTemplateList();
        if (!favoriteInfos.isEmpty()) {
            for (FavoriteTemplateInfo favoriteInfo : favoriteInfos) {
                //判断模板配置文件是否初始化
                boolean initState = TemplateWorker.checkLocalFavoriteTemplate(favoriteInfo);
                // Only templates that fail either check get a download broadcast, followed by a
                // flush of their local record.
                if (!initState || !TemplateManager.isFavoriteTemplateInstalled(favoriteInfo)) {
                    //下载模板配置文件
                    TemplateWorker.broadcastDownloadFavoriteTemplate(context, favoriteInfo);
                    //刷新配置文件
                    TemplateManager.flushLocalFavoriteTemplate(favoriteInfo);
                }
            }
        }
    }

}
