/*
 * Downloads a template or theme zip over HTTP, unpacks it into a directory named after its
 * protocol name, and reports each state and progress change to registered observers. A caller
 * passes a TemplateInfo to download, which finds or creates a DownloadInfo keyed by the hash of
 * protocol_name, marks it waiting and hands a DownloadTask to the thread pool. On a pool thread
 * the task sets downloading, streams the zip to the info's path, unzips it, writes the template or
 * theme JSON and marks it finished. A step that leaves the state anything other than downloading
 * makes the task stop and remove itself from the task map. The static isTheme flag, read during
 * unzip and after it, picks theme or template directories for whichever task is running.
 */
package com.weldario.webeditor.downloadmanager;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.TemplateManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class DownloadManager
{
    /**
     * States held in a DownloadInfo; download restarts only from STATE_NONE or STATE_ERROR, and
     * the read loop continues only while the state is STATE_DOWNLOADING.
     */
    public static final int STATE_NONE = 0;
    
    public static final int STATE_WAITTING = 1;
    
    public static final int STATE_DOWNLOADING = 2;
    
    public static final int STATE_FINISH = 4;
    
    public static final int STATE_ERROR = 5;

    public static final int STATE_LOCK = 6;

    public static final int STATE_LOCK_NEED_REPLY = 7;
    
    /**
     * Target directories for the downloaded zips; the constructor creates both if they are
     * missing.
     */
    public static String DOWNLOAD_DIR = ResourceManager.TEMPLATE_ZIP_PATH;
    public static String DOWNLOAD_THEME_DIR = ResourceManager.THEME_ZIP_PATH;
    
    //是否为底纹下载  默认否
    public static boolean isTheme = false;
    
    /**
     * Built eagerly when the class loads, so both download directories exist as soon as the class
     * is first used.
     */
    private static DownloadManager mInstance = new DownloadManager();
    
    /**
     * Keyed by protocol_name.hashCode(), so two names with the same hash share one entry.
     */
    public ConcurrentHashMap<Integer, DownloadInfo> downloadInfoMap = new ConcurrentHashMap<Integer, DownloadInfo>();
    
    /**
     * Holds tasks that download has queued, under the info's id; each task removes itself whenever
     * run returns.
     */
    private ConcurrentHashMap<Integer, DownloadTask> downloadTaskMap = new ConcurrentHashMap<Integer, DownloadTask>();
    
    /**
     * Guarded by its own monitor; notifications loop over a copy, so an observer may register or
     * unregister from inside a callback.
     */
    private ArrayList<DownloadObserver> observerList = new ArrayList<DownloadManager.DownloadObserver>();
    
    private DownloadManager()
    {
        File downloadDir = new File(DOWNLOAD_DIR);
        if (!downloadDir.exists())
        {
            downloadDir.mkdirs();
        }
        File themedir = new File(DOWNLOAD_THEME_DIR);
        if(!themedir.exists())
        {
            themedir.mkdirs();
        }
    }
    
    public static DownloadManager getInstance()
    {
        return mInstance;
    }
    
    /**
     * 
     * 初始化info 数据
     * 
     */
    public DownloadInfo initInfo(TemplateInfo info)
    {
        // Returns the cached info or creates and caches a new one, without changing its state or
        // starting a task.
        DownloadInfo downloadInfo = downloadInfoMap.get(info.protocol_name.hashCode());
        if (downloadInfo == null)
        {
            downloadInfo = DownloadInfo.create(info);
            downloadInfoMap.put(info.protocol_name.hashCode(), downloadInfo);
        }
        return downloadInfo;
    }
    
    /**
     * 
     * 下载的外部入口，传入一个新的数据类，对其进行下载操作
     * 
     */
    public void download(TemplateInfo info)
    {
        DownloadInfo downloadInfo = downloadInfoMap.get(info.protocol_name.hashCode());
        if (downloadInfo == null)
        {
            downloadInfo = DownloadInfo.create(info);
            // 将任务状态存入内存中
            downloadInfoMap.put(info.protocol_name.hashCode(), downloadInfo);
        }
        // Only a fresh or failed info is queued; a waiting, downloading, finished or locked one is
        // left as it is, so repeated calls for the same template don't start a second task.
        if (downloadInfo.getState() == STATE_NONE || STATE_ERROR == downloadInfo.getState())
        {
            // 待下载
            downloadInfo.setState(STATE_WAITTING);
            // Observers see the waiting state here, before the task is handed to the pool, so they
            // receive it before the task reports downloading.
            notifyDownloadStateChange(downloadInfo);
            
            // 放入下载队列，准备下载
            DownloadTask task = new DownloadTask(downloadInfo);
            // 将正在下载的任务存入map中
            downloadTaskMap.put(downloadInfo.getId(), task);
            // 加入服务队列
            ThreadPoolManager.getInstance().execute(task);
        }
    }
    
    /**
     * 
     * 下载模版第一个步骤
     * 
     */
    private void downLoadTemplate(DownloadInfo downloadInfo)
    {
        File file = null;
        if (null != downloadInfo)
        {
            InputStream is = null;
            FileOutputStream fos = null;
            HttpURLConnection con = null;
            long contentLength = -1;
            
            try
            {
                URL url = new URL(downloadInfo.getDownloadUrl());
                con = (HttpURLConnection)url.openConnection();
                // Connect timeout of five seconds; no read timeout is set.
                con.setConnectTimeout(1000 * 5);
                con.setRequestMethod("GET");
                
                downloadInfo.setCurrentLength(0);
                
                file = new File(downloadInfo.getPath());
                // An older file at this path is deleted first so bytes from an earlier attempt
                // never mix with this one.
                if (file.exists())
                {
                    file.delete();
                }
                
                if (!file.getParentFile().exists())
                {
                    if (!file.getParentFile().mkdirs())
                    {
                        return;
                    }
                }
                file.createNewFile();
                
                downloadInfo.setCurrentLength(0);
                
                fos = new FileOutputStream(file);
                
                is = con.getInputStream();
                int line = 0;
                
                // 4096-byte buffer (1024 << 2).
                byte[] bytes = new byte[1024 << 2];
                
                // 通过循环不断读取流中的内容
                while ((line = is.read(bytes)) != -1 && downloadInfo.getState() == STATE_DOWNLOADING)
                {
                    // 通过输出流不断向文件中进行写入
                    fos.write(bytes, 0, line);
                    fos.flush();
                    // 设置已下载大小
                    downloadInfo.setCurrentLength(downloadInfo.getCurrentLength() + line);
                    
                    // Progress is reported once per read, at most every 4096 bytes, on the pool
                    // thread.
                    notifyDownloadProgressChange(downloadInfo);
                }
                // Is -1 when the server sent no Content-Length header.
                contentLength = con.getContentLength();
            }
            catch (Exception e)
            {
                // Any failure, including a bad URL or a connect timeout, resets progress, deletes
                // the partial file and reports the error.
                downloadInfo.setState(STATE_ERROR);
                downloadInfo.setCurrentLength(0);
                if (file != null)
                {
                    file.delete();
                }
                notifyDownloadStateChange(downloadInfo);
            }
            finally
            {
                try
                {
                    if (is != null)
                    {
                        is.close();
                    }
                    if (fos != null)
                    {
                        fos.close();
                    }
                    if (con != null)
                    {
                        con.disconnect();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            
            if (file != null)
            {
                // The file is rejected only when its length matches neither the expected size nor
                // a known Content-Length; with size 1000, Content-Length 1200 and a 1200-byte file
                // it is kept. With Content-Length -1 it is always kept, and since contentLength
                // stays -1 after a failed try, this never reports a second error after the catch.
                if (file.length() != downloadInfo.getSize() && contentLength >= 0 && file.length() != contentLength)
                {
                    downloadInfo.setState(STATE_ERROR);
                    downloadInfo.setCurrentLength(0);
                    file.delete();
                    notifyDownloadStateChange(downloadInfo);
                }
            }
        }
        else
        {
            downloadInfo.setState(STATE_ERROR);
            downloadInfo.setCurrentLength(0);
            file.delete();
            notifyDownloadStateChange(downloadInfo);
        }
    }
    
    /**
     * 
     * 解压缩模版第二个步骤
     * 
     */
    private long unZip(DownloadInfo downloadInfo)
    {
        ZipFile zipFile = null;
        long index_len = 0;
        String path = downloadInfo.getPath();
        String unZipPath = "";
        // Themes unpack to THEME_PATH/baseName/protocol_name, templates to
        // TEMPLATE_PATH/protocol_name.
        if(isTheme)
        {
            unZipPath = ResourceManager.THEME_PATH + File.separator + downloadInfo.getBaseName() + File.separator + downloadInfo.getprotocol_name();
        }
        else
        {
            unZipPath = ResourceManager.TEMPLATE_PATH + File.separator + downloadInfo.getprotocol_name();
        }
        File pathFile = new File(path);
        File file = new File(unZipPath);
        try
        {
            zipFile = new ZipFile(pathFile);
            // The trailing separator keeps the prefix test exact, so a sibling directory such as
            // .../abc2 doesn't match .../abc.
            String basePath = file.getCanonicalPath() + File.separator;
            for (Enumeration<?> entries = zipFile.entries(); entries.hasMoreElements();)
            {
                ZipEntry entry = (ZipEntry)entries.nextElement();
                // Directory entries are skipped; the directories a file needs are made from its
                // parent path.
                if (!entry.isDirectory())
                {
                    File entryFile = new File(file, entry.getName());
                    // An entry whose resolved path leaves the target directory, such as one
                    // starting with "../", stops the whole extraction with STATE_ERROR.
                    if (!entryFile.getCanonicalPath().startsWith(basePath))
                    {
                        throw new IOException("Zip entry outside target directory: " + entry.getName());
                    }
                    
                    if (!entryFile.getParentFile().exists())
                    {
                        entryFile.getParentFile().mkdirs();
                    }
                    FileOutputStream out = new FileOutputStream(entryFile);
                    
                    // 从临时的zip文件里读取文件写入解压到文件
                    long copied = copy(zipFile.getInputStream(entry), out);
                    out.close();
                    if (copied < 0)
                    {
                        throw new IOException("Failed to extract zip entry: " + entry.getName());
                    }
                    // Total uncompressed bytes written; run ignores this value and checks only the
                    // state.
                    index_len += copied;
                }
            }
            return index_len;
        }
        catch (ZipException e)
        {
            e.printStackTrace();
            downloadInfo.setState(STATE_ERROR);
            notifyDownloadStateChange(downloadInfo);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            downloadInfo.setState(STATE_ERROR);
            notifyDownloadStateChange(downloadInfo);
        }
        finally
        {
            try
            {
                if (zipFile != null)
                {
                    zipFile.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        
        // Reached only after an error, returning the bytes written before it.
        return index_len;
    }
    
    /**
     * Copies through 8 KB buffers and returns the byte count, or -1 on an IOException; both
     * wrapped streams are always closed, so callers can't reuse them. Past Integer.MAX_VALUE bytes
     * the count wraps negative, which unZip treats as a failure.
     */
    private int copy(InputStream is, OutputStream os)
    {
        int count = 0;
        int n = 0;
        byte[] buffer = new byte[8192];
        BufferedInputStream in = new BufferedInputStream(is, 8192);
        BufferedOutputStream out = new BufferedOutputStream(os, 8192);
        try
        {
            while ((n = in.read(buffer, 0, 8192)) != -1)
            {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            count = -1;
        }
        finally
        {
            try
            {
                out.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            try
            {
                in.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return count;
    }
    
    /**
     * 把任务从任务池里去掉
     */
    private void removeTaskFromPool(TemplateInfo info)
    {
        // Looks the task up by the protocol_name hash and asks the pool to cancel it; the entry
        // stays in downloadTaskMap.
        DownloadTask task = downloadTaskMap.get(info.protocol_name.hashCode());
        ThreadPoolManager.getInstance().cancel(task);
    }
    
    /**
     * 
     * 获得单个Info信息的数据
     * 
     */
    public DownloadInfo getDownloadInfo(TemplateInfo info)
    {
        // Returns null until download or initInfo has been called for this protocol_name.
        return downloadInfoMap.get(info.protocol_name.hashCode());
    }
    
    /**
     * 
     * 状态变化的回调接口，通知有变化，接收方自行更新。
     * 
     */
    public interface DownloadObserver
    {
        
        public void onDownloadStateChange(DownloadInfo info);
        
        public void onDownloadProgressChange(DownloadInfo info);
    }
    
    /**
     * Copies the list under the lock so callbacks run without holding it.
     */
    private ArrayList<DownloadObserver> snapshotObservers()
    {
        synchronized (observerList)
        {
            return new ArrayList<DownloadObserver>(observerList);
        }
    }
    
    public void notifyDownloadStateChange(DownloadInfo info)
    {
        for (DownloadObserver observer : snapshotObservers())
        {
            observer.onDownloadStateChange(info);
        }
    }
    
    public void notifyDownloadProgressChange(DownloadInfo info)
    {
        for (DownloadObserver observer : snapshotObservers())
        {
            observer.onDownloadProgressChange(info);
        }
    }
    
    /**
     * Ignores an observer that is already registered, so each one is notified once per change.
     */
    public void registerDownloadObserver(DownloadObserver observer)
    {
        synchronized (observerList)
        {
            if (!observerList.contains(observer))
            {
                observerList.add(observer);
            }
        }
    }
    
    public void unregisterDownloadObserver(DownloadObserver observer)
    {
        synchronized (observerList)
        {
            if (observerList.contains(observer))
            {
                observerList.remove(observer);
            }
        }
    }
    
    /**
     * Runs one download from start to finish on a pool thread, reading and writing the shared
     * info's state.
     */
    class DownloadTask implements Runnable
    {
        private DownloadInfo downloadInfo;
        
        public DownloadTask(DownloadInfo downloadInfo)
        {
            this.downloadInfo = downloadInfo;
        }
        
        @Override
        public void run()
        {
            // The state has to be STATE_DOWNLOADING before downLoadTemplate, or its read loop
            // would stop at once.
            downloadInfo.setState(STATE_DOWNLOADING);
            notifyDownloadStateChange(downloadInfo);
            downLoadTemplate(downloadInfo);
            // downLoadTemplate and unZip report failures only through the state, so each step is
            // followed by this check.
            if (downloadInfo.getState() != STATE_DOWNLOADING)
            {
                downloadTaskMap.remove(downloadInfo.getId());
                return;
            }
            unZip(downloadInfo);
            if (downloadInfo.getState() != STATE_DOWNLOADING)
            {
                downloadTaskMap.remove(downloadInfo.getId());
                return;
            }
            // The theme branch gets its TemplateInfo through a callback and writes its JSON only
            // on success; neither the callback's outcome nor the result of initThemeJsonFile
            // changes the state set below.
            if(isTheme)
            {
                TemplateManager.getThemeTemplateInfo(downloadInfo.getBaseName(), downloadInfo.getprotocol_name(), new ICallBack()
                {
                    
                    @Override
                    public void onSuccess(Object... value)
                    {
                        TemplateInfo info = (TemplateInfo)value[0];
                        if (TemplateManager.initThemeJsonFile(info))
                        {
                            
                        }
                    }
                    
                    @Override
                    public void onFailed(Object... value)
                    {
                        
                    }
                });
            }
            else
            {
                TemplateManager.initWriteTemplateJsonFile(downloadInfo.initTemplateInfo());
            }
            // Only here does the state become STATE_FINISH, which download will not restart.
            downloadInfo.setState(STATE_FINISH);
            notifyDownloadStateChange(downloadInfo);
            downloadTaskMap.remove(downloadInfo.getId());
        }
    }
}
