/*
 * Unzips one archive into a target directory on an AsyncTask worker thread. Back on the main
 * thread it then calls the listener on success or shows a short failure toast. The replaceAll flag
 * goes straight to ZipFileProcess.unZip, which does the extraction.
 */
package com.weldario.webeditor.compoment;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.weldario.mark.common.component.OnDownloadCompleteListener;
import com.weldario.mark.common.file.ZipFileProcess;
import com.weldario.webeditor.R;

import java.io.File;

/**
 * 在后台解压下载好的字体包（zip）到字体目录，完成后回调（模板包、主题包同样用它）
 */
public class ZipExtractorTaskFont extends AsyncTask<Void, Void, Boolean> {

    private final File mInput;
    private final File mOutput;
    private final Context mContext;
    private final boolean mReplaceAll;
    private final OnDownloadCompleteListener mListener;

    /**
     * @param in         zip 文件路径
     * @param out        解压到的目录
     * @param context    上下文（用于失败提示）
     * @param replaceAll 是否覆盖已存在的文件
     * @param listener   解压成功后的回调
     */
    public ZipExtractorTaskFont(String in, String out, Context context, boolean replaceAll,
                                OnDownloadCompleteListener listener) {
        mInput = new File(in);
        mOutput = new File(out);
        mContext = context;
        mReplaceAll = replaceAll;
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Runs off the main thread, and the boolean result is handed to onPostExecute.
        return ZipFileProcess.unZip(mInput, mOutput.getPath(), mReplaceAll);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // The listener runs only on success. On failure it is not called, and the toast is skipped
        // when no context was given.
        if (success) {
            if (mListener != null) {
                mListener.onDownloadComplete();
            }
        } else if (mContext != null) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.download_failure_wait_try),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
