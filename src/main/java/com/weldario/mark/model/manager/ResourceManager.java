/*
 * Holds the fixed folder and file paths for bundled resources, plus a single instance that checks
 * and repairs them. The paths are built once, at class initialization, from GlobalFileAccessor's
 * resource, internal and SD directories. When a list of required files is checked, each missing
 * file is routed to the magic or template manager for whichever resource folder its path contains.
 * Missing theme files instead cause their theme package folder to be deleted. Other methods clear
 * recorded audio and images, copy the start image and list background covers.
 */
package com.weldario.mark.model.manager;

import android.content.Context;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.R;
import com.weldario.mark.model.entity.FriendInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ResourceManager {

    // 主题资源文件包文件路径（原下载资源包）
    public static String THEME_ZIP_PATH = GlobalFileAccessor.getInstance().resourcePath   + File.separator + "theme";
    // 笔记本模板资源文件包路径（原下载资源包）
    public static String TEMPLATE_ZIP_PATH = GlobalFileAccessor.getInstance().resourcePath   + File.separator + "template";
    // 字体资源文件包路径（原下载资源包）
    public static String FONT_PATH = GlobalFileAccessor.getInstance().resourcePath + File.separator + "font";
    // 资源图片文件路径
    public static String IMAGE_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "img";
    // 脚本文件路径
    public static String SCRIPT_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "script";
    // 魔法笔记文件路径
    public static String MAGIC_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "magic";
    // 主题资源文件路径
    public static String THEME_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "theme";
    // 笔记本模板资源文件路径
    public static String TEMPLATE_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "template";
    // 通知提醒模板资源文件路径
    public static String REMIND_TEMPLATE_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "remind";
    // 导出模板资源文件路径
    public static String EXPORT_TEMPLATE_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "export_template";
    // 卡片模板文件夹路径
    public static String CARDSTORY_TEMPLATE_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "story_template";
    // 网摘模板文件夹路径
    public static String COLLECTION_TEMPLATE_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "collection_template";

    // 笔记本封面文件夹路径
    public static String NOTEBOOK_COVER_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "notebook";
    // 本地文件绝对路径
    public static String FILES_ABSOLUTE_PATH = ""+GlobalFileAccessor.getInstance().internalFileDir;

    // 设置详情页背景文件夹路径
    public static String INDEX_BACKGROUND_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "background";

    /**
     * Unlike the paths above, no separator is inserted between sdPath and the folder name.
     */
    public static String YINJINOTE_PATH = GlobalFileAccessor.getInstance().sdPath +"YinJiNote";
    // 本地分组
    public static FriendInfo _friendInfo = new FriendInfo();

    /**
     * Single shared instance, created lazily by getInstance on first use.
     */
    private static ResourceManager _p = null;

    // 资源完整性检查次数
    private static int counter = 0;

    private ResourceManager() {}

    public static ResourceManager getInstance() {
        if (_p == null) {
            _p = new ResourceManager();
        }
        return _p;
    }

    /**
     * 是否首次启动
     */
    public Boolean firstStart(){
        // Reads the "firstrun" preference and treats a missing value as true.
        return (CommUtils.getPreferenceBoolean("firstrun", true))?true:false;
    }

    /**
     * 清除文件存储空间
     */
    public Boolean clearResourceFile(){
        // 查看内存的录音存储记录
        List<String> flist = FileUtils.GetFiles(GlobalFileAccessor.getInstance().fileDir + File.separator, "wav", false);
        // Deletes each path FileUtils.GetFiles returns for "wav" under fileDir, then does the same
        // for "jpg" below; the method returns true whatever was deleted.
        for (String fpath: flist) {
            File tempFile = new java.io.File(fpath);
            FileUtils.deleteFile(tempFile);
        }
        // 查看内存的文件资源数据
        flist = FileUtils.GetFiles(GlobalFileAccessor.getInstance().fileDir + File.separator, "jpg", false);
        for (String fpath: flist) {
            File tempFile = new java.io.File(fpath);
            FileUtils.deleteFile(tempFile);
        }
        return true;
    }

    /**
     * 保存启动图片
     * @param inFileInfo 启动图片文件信息
     */
    public Boolean saveStartImg(FileInfo inFileInfo){
        // mkdir creates only the last folder level, so the parent of IMAGE_PATH must already
        // exist.
        File tempFile = new File(IMAGE_PATH);
        if (!tempFile.exists()) {
            tempFile.mkdir();
        }
        File fileName = new File(inFileInfo.filepath, inFileInfo.filename);
        // A missing source file is skipped silently and true is returned either way; the copy
        // keeps the source file name inside IMAGE_PATH.
        if(fileName.exists()){
            File pathName = new File(IMAGE_PATH,inFileInfo.filename);
            FileUtils.fileChannelCopy(fileName,pathName);
        }
        return true;
    }

    // 完整性检查
    public Boolean checkLoadFileList(ArrayList<String> fileList) {
        Context ctx = CommUtils.getContext();
        // Post-increment means calls see counter values 0, 1, 2 and so on, and only a value above
        // 10 stops. The first eleven calls run the check, and every later call returns false at
        // once, even before the null check.
        if(counter++ > 10){
            return false;
        }

        if(fileList == null) return false;
        for (String fName :fileList) {
            // Only names whose file is absent after FileInfo.trim are dispatched; existing files
            // are left alone.
            fName = FileInfo.trim(fName);
            File file = new File(fName);
            // 如果文件不存在
            if (!file.exists()) {
                FileInfo fileInfo = new FileInfo(fName);

                // 魔法笔记图片资源路径
                if (fileInfo.filepath.contains(IMAGE_PATH)) {
                    magicManager.checkFile(ctx, fileInfo);
                }
                // 笔记本模板资源路径
                if (fileInfo.filepath.contains(TEMPLATE_PATH)) {
                    templateManager.checkFile(ctx, fileInfo);
                }
                // 笔记提醒模板资源路径
                if (fileInfo.filepath.contains(REMIND_TEMPLATE_PATH)) {
                    remindManager.checkRemindFile(ctx, fileInfo);
                }
                // 卡片模板资源路径
                if (fileInfo.filepath.contains(CARDSTORY_TEMPLATE_PATH)) {
                    cardstoryManager.checkCardStoryFile(ctx, fileInfo);
                }
                // 网摘模板资源路径
                if (fileInfo.filepath.contains(COLLECTION_TEMPLATE_PATH)) {
                    // Collection files go to templateManager, which was built with TEMPLATE_PATH,
                    // not to a manager of their own.
                    templateManager.checkCollectionFile(ctx, fileInfo);
                }

            }
        }
        // true means the check ran, not that any file was restored.
        return true;
    }

    /**
     * 获取详情页背景图资源
     */
    public static ArrayList<File> getBackgroundCoverList(){
        ArrayList<File> retlist = new ArrayList<>();

        UserManager.getInstance().getUserInfo();
        File coverFolder = new File(INDEX_BACKGROUND_PATH);
        // An absent, non-folder or unreadable path yields an empty list, while a null listFiles
        // result yields null, so callers must handle both.
        if(coverFolder.exists() && coverFolder.isDirectory() && coverFolder.canRead()){
            if(coverFolder.listFiles() == null){
                retlist = null;
            }else{
                for (File file: coverFolder.listFiles()) {
                    // A name qualifies by either test: index_a.webp and b.jpg are both kept, while
                    // b.gif is not.
                    if(file.getName().startsWith("index_") || file.getName().endsWith(".jpg")
                            || file.getName().endsWith(".png")) { retlist.add(file);   }
                }
            }
        }
        return retlist;
    }

    public void checkLoadJsFileList(ArrayList<String> fileList){
        if(fileList == null) return;
        for (String fName :fileList) {
            fName = FileInfo.trim(fName);
            File file = new File(fName);
            // 如果文件不存在
            if (!file.exists()) {
                FileInfo fileInfo = new FileInfo(fName);
                // 主题资源文件路径
                if (fileInfo.filepath.contains(THEME_PATH)) {
                    String tempPath = "";
                    tempPath = fileInfo.filepath.replace(THEME_PATH,"");
                    // tempPath starts with the separator, so index 0 is empty. For THEME_PATH +
                    // "/blue/v2/css" the parts are "blue" and "v2", and folder THEME_PATH/blue/v2
                    // is deleted. A path with fewer than two levels below THEME_PATH makes these
                    // lookups throw.
                    String packageName = tempPath.split("/")[1];
                    String subName = tempPath.split("/")[2];
                    packageName = packageName + File.separator +subName;
                    File packageFile = new File(THEME_PATH+File.separator+packageName);
                    // The toast is shown once for every missing theme file, before the delete and
                    // whether or not the package folder exists.
                    CommUtils.showToast(CommUtils.getContext().getResources().getString(R.string.template_download_error));
                    // 删除
                    if(packageFile.exists()){
                        deleteDir(packageFile);
                    }
                }
            }
        }
    }

    /**
     * 删除指定文件夹及其下所有文件
     * @param oldPath 文件夹或文件
     */
    private void deleteDir(File oldPath) {
        // Children are removed depth first, before their folder, because File.delete only removes
        // an empty directory; results of delete are ignored.
        if (oldPath.isDirectory()) {
            File[] files = oldPath.listFiles();
            for (File file : files) {
                deleteDir(file);
            }
            oldPath.delete();
        } else {
            oldPath.delete();
        }
    }

    public static final String[] NOTEBOOK_COVER_LIST = { "cover_acquiesce.jpg", "cover_feeling.jpg", "cover_working.jpg",
            "cover_learn.jpg", "cover_diary.jpg", "cover_excerpt.jpg", "cover_family.jpg",
            "cover_beauty_imagination.png", "cover_blue_forest.png", "cover_fantasy_fishbowl.png",
            "cover_flower_field.png", "cover_lovely_bird.png", "cover_music_door.png", "cover_rectangle.png",
            "cover_sushi_tower.png", "cover_watercolor.png","cover_default.png"
    };

    /**
     * Instance initializers run when getInstance first builds the object, after the static paths
     * they read have already been set.
     */
    private MagicManager magicManager = new MagicManager(MAGIC_PATH);
    private TemplateManager templateManager = new TemplateManager(TEMPLATE_PATH);
    private TemplateManager remindManager = new TemplateManager(REMIND_TEMPLATE_PATH);
    private TemplateManager cardstoryManager = new TemplateManager(CARDSTORY_TEMPLATE_PATH);

    // webview编辑器路径
    public static String WEB_DELETE_PATH= IMAGE_PATH + File.separator +"btn_delete.png";
    public static String WEB_CUT_PATH= IMAGE_PATH + File.separator +"btn_cut.png";
    public static String WEB_PLAY_AUDIO_PATH= IMAGE_PATH + File.separator +"play_audio.png";
    public static String WEB_VOICE_PLAYENTER_PATH= IMAGE_PATH + File.separator +"voice_playenter.png";
    public static String WEB_VOICE_PLAYING_PATH= IMAGE_PATH + File.separator +"voice_playing.png";
    /**
     * These fields are declared after IMAGE_PATH and SCRIPT_PATH, and static initialization runs
     * in textual order, so those paths are already set here; declared earlier, they would be built
     * from null.
     */
    public static String WEB_CSS_PATH= SCRIPT_PATH + File.separator +"tool_edit_img.css";
    public static String WEB_THEME_CSS_PATH= SCRIPT_PATH + File.separator +"tool_theme.css";

}
