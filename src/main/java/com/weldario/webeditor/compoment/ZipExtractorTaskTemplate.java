/*
 * Gives the same unzip-then-callback behavior as ZipExtractorTaskFont under a separate type; the
 * constructor only forwards its arguments.
 */
package com.weldario.webeditor.compoment;

import android.content.Context;

import com.weldario.mark.common.component.OnDownloadCompleteListener;

/**
 * 在后台解压下载好的模板包（zip）到该模板的目录，完成后回调
 */
public class ZipExtractorTaskTemplate extends ZipExtractorTaskFont {

    public ZipExtractorTaskTemplate(String in, String out, Context context, boolean replaceAll,
                                    OnDownloadCompleteListener listener) {
        super(in, out, context, replaceAll, listener);
    }
}
