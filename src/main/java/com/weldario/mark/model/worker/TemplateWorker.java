/*
 * Starts download services for note templates, theme templates and theme scripts, and prepares
 * templates on disk from bundled assets or existing zips. Each request uses an explicit Intent
 * bound to this app's package and is sent with startService, not as a broadcast.
 * checkThemeTemplate restores a missing theme zip from assets and unzips it under
 * THEME_PATH/themeId/templateName. It then fetches the template info asynchronously, which may
 * start broadcastDownloadThemeJs. checkNoteTemplate does the same for plain templates under
 * TEMPLATE_PATH.
 */
package com.weldario.mark.model.worker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weldario.mark.common.file.ZipFileProcess;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.TemplateManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 模块更新
 */
public class TemplateWorker extends BaseWorker {

        /**
         * A null templateInfo sends nothing. Otherwise the info travels as a Serializable extra
         * named "templateInfo".
         */
        public static void broadcastDownloadTemplate(Context context,
                                                 TemplateInfo templateInfo) {
        if (templateInfo != null) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("templateInfo", templateInfo);
                intent.putExtras(bundle);
                intent.setAction("com.weldario.mark.app.template.download");
                intent.setPackage(context.getPackageName());
                context.startService(intent);
        }
        }

        /**
        *  下载主题的具体动画js
        */
        public static void  broadcastDownloadThemeJs(Context context, String baseName, String downloadUrl) {
        // The script name is always "theme.js". The base name and the URL go along as extras for
        // the receiving service.
        Intent intent = new Intent();
        intent.putExtra("BaseJsName", baseName);
        intent.putExtra("ThemeJsName", "theme.js");
        intent.putExtra("ThemeJsUrl", downloadUrl);
        intent.setAction("com.weldario.mark.app.theme_js.download");
        intent.setPackage(context.getPackageName());
        context.startService(intent);

        }

        public static void  broadcastDownloadTheme(Context context,
                                               ThemeInfo themeInfo) {
        Intent intent = new Intent();

        // The ThemeInfo's theme_id, letter_paper and down_url become the BaseName, ThemeName and
        // ThemeUrl extras.
        intent.putExtra("BaseName", themeInfo.theme_id);
        intent.putExtra("ThemeName", themeInfo.letter_paper);
        intent.putExtra("ThemeUrl", themeInfo.down_url);
        intent.setAction("com.weldario.mark.app.theme.download");
        intent.setPackage(context.getPackageName());
        context.startService(intent);
        }

        /**
        * 检查是否需要主题模版
        * @return true 可以使用主题模版刷新编辑器 false需要使用原来的模版刷新
        */
        public static boolean checkThemeTemplate(Context ctx, String themeId, String templateName) {
        // A null or empty theme id or template name returns false before any file work.
        if (themeId == null || templateName == null || themeId.equals("") || templateName.equals(""))
        return false;

        String templateZipName = templateName + ".zip";
        File zipFile = new File(ResourceManager.THEME_ZIP_PATH + File.separator + themeId,
                templateZipName);
        // 如果模板文件还不存在
        if (!zipFile.exists()) {
            try {
                // A missing zip is copied from the bundled assets under template/. If no such
                // asset exists, the IOException is ignored and the existence check below decides.
                InputStream temFileStream = ctx.getAssets().open("template/" + templateZipName);
                if (temFileStream != null) {
                    FileUtils.saveStreamToFile(temFileStream, zipFile);
                }
            } catch (IOException e) {

            }
        }

        // 找到主题模版文件
        if (zipFile.exists()) {
            String templatePath = ResourceManager.THEME_PATH + File.separator
                    + themeId;
            // true is returned only when the unzip succeeds. The info lookup runs asynchronously,
            // and its outcome does not change the return value.
            if (ZipFileProcess.unZip(zipFile, templatePath + File.separator + templateName)) {
                TemplateManager.getThemeTemplateInfo(themeId, templateName, new ICallBack() {

                    @Override
                    public void onSuccess(Object... arg) {

                        TemplateInfo templateInfo = (TemplateInfo) arg[0];

                        // Only when initThemeJsonFile accepts the info is the theme script
                        // download started, using its theme_id and down_js.
                        if (TemplateManager.initThemeJsonFile(templateInfo)) {
                            broadcastDownloadThemeJs(ctx, templateInfo.theme_id, templateInfo.down_js);
                        }
                    }

                    @Override
                    public void onFailed(Object... arg) {

                    }
                });
                return true;
            }
        }

        return false;
        }

        public static boolean checkNoteTemplate(Context ctx, String templateName) {
        // The asset copy is tried first and always overwrites the zip in TEMPLATE_ZIP_PATH. Only
        // when the asset is absent does an existing zip get unzipped. Both paths return true
        // without checking the unzip result.
        String templateZipName = templateName + ".zip";
        if (templateName != null) {
            try {
                File temFile = new File(ResourceManager.TEMPLATE_ZIP_PATH, templateZipName);
                InputStream temFileStream = ctx.getAssets().open("template/" + templateZipName);
                if (temFileStream != null) {
                    FileUtils.saveStreamToFile(temFileStream, temFile);
                    ZipFileProcess.unZip(temFile,
                            ResourceManager.TEMPLATE_PATH + File.separator + templateName);
                    return true;
                }
            } catch (IOException e) {

            }

            try {
                File temFile = new File(ResourceManager.TEMPLATE_ZIP_PATH, templateZipName);
                if (temFile.exists()) {
                    ZipFileProcess.unZip(temFile,
                            ResourceManager.TEMPLATE_PATH + File.separator + templateName);
                    return true;
                }
            } catch (Exception e) {

            }
        }
        // Reached for a null name, or when neither the asset nor the zip is available.
        return false;


        }
}
