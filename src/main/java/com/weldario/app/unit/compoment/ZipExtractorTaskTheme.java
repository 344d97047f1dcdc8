/*
 * Reuses the font zip extractor for theme packages: the constructor hands the source path, target
 * path, context, replace flag and completion listener straight to ZipExtractorTaskFont, which does
 * the extraction and notification.
 */
package com.weldario.app.unit.compoment;

import android.content.Context;

import com.weldario.mark.common.component.OnDownloadCompleteListener;
import com.weldario.webeditor.compoment.ZipExtractorTaskFont;

/**
 * 主题包下载完成后，在后台把 zip 解压到主题目录，完成后通知下载监听。
 */
public class ZipExtractorTaskTheme extends ZipExtractorTaskFont {

    /**
     * @param baseName  主题 id
     * @param themeName 主题（信纸）名
     */
    public ZipExtractorTaskTheme(String in, String out, Context context, boolean replaceAll,
                                 OnDownloadCompleteListener listener, String baseName, String themeName) {
        super(in, out, context, replaceAll, listener);
    }
}
