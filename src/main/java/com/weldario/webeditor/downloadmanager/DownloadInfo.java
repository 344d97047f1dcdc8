/*
 * Keeps the download record for one template: its id, the expected byte size, the bytes received
 * so far, a state code, the URL, the local zip path and display data. DownloadManager stores these
 * records in its map and passes them to observers. The static create method builds a record from a
 * TemplateInfo. It chooses the starting state and thumbnail by checking whether the template's
 * info.json is already on disk. The download task then uses the setters to move the state and
 * progress forward.
 */
package com.weldario.webeditor.downloadmanager;

import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.ResourceManager;

import java.io.File;

public class DownloadInfo
{
    /**
     * Hash code of protocol_name, set in create; DownloadManager uses the same value as its map
     * key.
     */
    private int id;
    
    /**
     * Expected byte count, parsed from TemplateInfo.size in create; it stays 0 when that text
     * cannot be read as a whole number of KB.
     */
    private long size;
    
    /**
     * Bytes written so far by the download loop; reset to 0 when a transfer starts and on any
     * error.
     */
    private long currentLength;
    
    /**
     * One of the DownloadManager.STATE_* codes.
     */
    private int state;

    private String downloadUrl;
    
    /**
     * Local zip file that the download writes to and that unZip reads from.
     */
    private String path;
    
    private String templateName;

    private String protocol_name;

    private String thumbnail_url;

    private String lock;

    /**
     * Theme id, exposed as getBaseName; in theme mode it names the subfolder for both the zip and
     * the unpacked files.
     */
    private String theme_id;

    private String down_js;

    /**
     * The TemplateInfo this record was built from; after a non-theme unzip, DownloadTask hands it
     * to TemplateManager.
     */
    private TemplateInfo templateInfo;
    
    /**
     * Returns the TemplateInfo given to create as it is, without building anything.
     */
    public TemplateInfo initTemplateInfo()
    {
    	return templateInfo;
    }
    /**
     * 
     * 根据模板数据创建下载数据
     * 
     */
    public static DownloadInfo create(TemplateInfo info)
    {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.templateInfo = info;
        downloadInfo.setId(info.protocol_name.hashCode());
        try
        {
            // Removes every "KB" and reads the rest as kilobytes, so "120KB" becomes 120 and then
            // 120 * 1024 = 122880 bytes. Text such as "1.5MB" throws, the exception is caught
            // below, and size stays 0.
            long size = Long.parseLong(info.size.replace("KB", ""));
            downloadInfo.setSize(size * 1024);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        downloadInfo.setDownloadUrl(info.down_url);
        downloadInfo.setCurrentLength(0);
        downloadInfo.setTemplateName(info.template_name);
        downloadInfo.setprotocol_name(info.protocol_name);
        downloadInfo.setBaseName(info.theme_id);
        downloadInfo.setDownJs(info.down_js);
        
        String template_path ;
        String zip_path;
        // Reads the static DownloadManager.isTheme at creation time, so it must be set before an
        // id's first create; theme files sit one folder deeper, under the theme id.
        if(DownloadManager.isTheme)
        {
            template_path = ResourceManager.THEME_PATH
                            + File.separator
                            + info.theme_id + File.separator;
            zip_path = ResourceManager.THEME_ZIP_PATH + File.separator + info.theme_id + File.separator;
        }
        else
        {
            template_path = ResourceManager.TEMPLATE_PATH + File.separator;
            zip_path = ResourceManager.TEMPLATE_ZIP_PATH + File.separator;
        }
        // The presence of the unpacked template's info.json is how an earlier completed download
        // is recognised.
        File template_info_file = new File(template_path + info.protocol_name
                        + File.separator + "info.json");
        // Lock values "1" and "2" only count while the template is not on disk; once info.json
        // exists, the state is FINISH whatever the lock value.
        if ("1".equals(info.lock)
                        && !template_info_file.exists())
        {
            downloadInfo.setState(DownloadManager.STATE_LOCK);
            downloadInfo.setThumbnailUrl(info.thumbnail_url);
        }
        else if("2".equals(info.lock)
                && !template_info_file.exists())
        {
            downloadInfo.setState(DownloadManager.STATE_LOCK_NEED_REPLY);
            downloadInfo.setThumbnailUrl(info.thumbnail_url);
        }
        else if (template_info_file.exists()) {
            downloadInfo.setState(DownloadManager.STATE_FINISH);
            // A finished template shows the thumbnail.jpg from its unpacked folder instead of the
            // remote URL.
            downloadInfo.setThumbnailUrl(template_path + info.protocol_name + File.separator + "thumbnail.jpg");
        }
        else
        {
            downloadInfo.setState(DownloadManager.STATE_NONE);
            downloadInfo.setThumbnailUrl(info.thumbnail_url);
        }
        downloadInfo.setLock(info.lock);
        // For example, a non-theme template named abc gets TEMPLATE_ZIP_PATH/abc.zip.
        downloadInfo.setPath(zip_path + info.protocol_name + ".zip");
        
        return downloadInfo;
    }
    
    public int getId()
    {
        return id;
    }
    
    public void setId(int id)
    {
        this.id = id;
    }
    
    public long getSize()
    {
        return size;
    }
    
    public void setSize(long size)
    {
        this.size = size;
    }
    
    public long getCurrentLength()
    {
        return currentLength;
    }
    
    public void setCurrentLength(long currentLength)
    {
        this.currentLength = currentLength;
    }
    
    public int getState()
    {
        return state;
    }
    
    public void setState(int state)
    {
        this.state = state;
    }
    
    public String getDownloadUrl()
    {
        return downloadUrl;
    }
    
    public void setDownloadUrl(String downloadUrl)
    {
        this.downloadUrl = downloadUrl;
    }
    
    public String getPath()
    {
        return path;
    }
    
    public void setPath(String path)
    {
        this.path = path;
    }

    public String getTemplateName()
    {
        return templateName;
    }
    
    public void setTemplateName(String templateName)
    {
        this.templateName = templateName;
    }
    
    public String getprotocol_name()
    {
        return protocol_name;
    }
    
    public void setprotocol_name(String protocol_name)
    {
        this.protocol_name = protocol_name;
    }
    
    public String getThumbnailUrl()
    {
        return thumbnail_url;
    }
    
    public void setThumbnailUrl(String thumbnail_url)
    {
        this.thumbnail_url = thumbnail_url;
    }
    
    public String getLock()
    {
        return lock;
    }
    
    public void setLock(String isLock)
    {
        this.lock = isLock;
    }
    
    public void setBaseName(String baseName)
    {
        this.theme_id = baseName;
    }
    
    public String getBaseName()
    {
        return theme_id;
    }
    
    public void setDownJs(String down_js)
    {
        this.down_js = down_js;
    }

    public String getDownJs()
    {
        return down_js;
    }
}
