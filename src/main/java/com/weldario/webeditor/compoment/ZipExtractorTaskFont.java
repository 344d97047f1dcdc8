package com.weldario.webeditor.compoment;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.weldario.mark.common.component.OnDownloadCompleteListener;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.webeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 在后台解压下载好的字体包（zip）到字体目录，完成后回调
 */
public class ZipExtractorTaskFont extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "ZipExtractorTaskFont";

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
        return extract(mInput, mOutput, mReplaceAll);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            if (mListener != null) {
                mListener.onDownloadComplete();
            }
        } else if (mContext != null) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.download_failure_wait_try),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 把 zip 解压到目录下（条目不得跳出该目录）；replaceAll 为 false 时保留已存在的文件
     */
    static boolean extract(File zip, File outDir, boolean replaceAll) {
        if (!zip.isFile()) {
            CommLog.e(TAG, "zip not found: " + zip);
            return false;
        }
        ZipFile zipFile = null;
        try {
            File dest = outDir.getCanonicalFile();
            if (!dest.exists() && !dest.mkdirs()) {
                CommLog.e(TAG, "cannot create " + dest);
                return false;
            }
            zipFile = new ZipFile(zip);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dest, entry.getName()).getCanonicalFile();
                if (!target.getPath().startsWith(dest.getPath() + File.separator)) {
                    throw new IOException("bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                if (target.exists() && !replaceAll) {
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = zipFile.getInputStream(entry);
                OutputStream os = new FileOutputStream(target);
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                    in.close();
                }
            }
            return true;
        } catch (IOException e) {
            CommLog.e(TAG, "unzip " + zip + " failed: " + e);
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
