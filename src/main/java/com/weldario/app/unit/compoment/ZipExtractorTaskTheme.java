package com.weldario.app.unit.compoment;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.weldario.app.unit.R;
import com.weldario.mark.common.component.OnDownloadCompleteListener;
import com.weldario.mark.common.file.ZipFileProcess;
import com.weldario.mark.common.utils.CommLog;

import java.io.File;

/**
 * 主题包下载完成后，在后台把 zip 解压到主题目录，完成后通知下载监听。
 */
public class ZipExtractorTaskTheme extends AsyncTask<Void, Integer, Boolean> {

    private static final String TAG = "ZipExtractorTaskTheme";

    private final File mInput;
    private final File mOutput;
    private final Context mContext;
    private final boolean mReplaceAll;
    private final OnDownloadCompleteListener mListener;
    private final String mBaseName;
    private final String mThemeName;

    /**
     * @param in         主题 zip 文件路径
     * @param out        解压目录
     * @param context    上下文
     * @param replaceAll 是否先清空解压目录中已有的文件
     * @param listener   解压成功后的回调
     * @param baseName   主题 id
     * @param themeName  主题（信纸）名
     */
    public ZipExtractorTaskTheme(String in, String out, Context context, boolean replaceAll,
                                 OnDownloadCompleteListener listener, String baseName, String themeName) {
        mInput = new File(in);
        mOutput = new File(out);
        mContext = context;
        mReplaceAll = replaceAll;
        mListener = listener;
        mBaseName = baseName;
        mThemeName = themeName;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (!mInput.exists()) {
            CommLog.e(TAG, "theme zip not found: " + mInput.getPath());
            return false;
        }
        if (mReplaceAll && mOutput.exists()) {
            deleteContents(mOutput);
        }
        if (!mOutput.exists()) {
            mOutput.mkdirs();
        }
        boolean ok = ZipFileProcess.unZip(mInput, mOutput.getPath());
        CommLog.d(TAG, "unzip theme " + mBaseName + "/" + mThemeName + ": " + ok);
        return ok;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success != null && success) {
            if (mListener != null) {
                mListener.onDownloadComplete();
            }
        } else if (mContext != null) {
            Toast.makeText(mContext, R.string.download_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteContents(f);
            }
            f.delete();
        }
    }
}
