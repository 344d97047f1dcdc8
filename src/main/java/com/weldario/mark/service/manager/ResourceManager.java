/*
 * Builds the app's fixed resource and data directory paths, and does two file chores with them:
 * deleting loose audio and image files from the main file directory, and copying a start image
 * into the internal image folder. The path constants are static strings read from the shared
 * GlobalFileAccessor when this class is first initialized. That accessor's directories must
 * therefore be set before then, and later changes to it are not picked up. The single instance is
 * created lazily and holds no state except a call counter kept in a static field.
 */
package com.weldario.mark.service.manager;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ResourceManager {

    /**
     * Theme, template and font paths are built on resourcePath. The paths that follow use
     * internalFileDir, except the card template path, which uses fileDir.
     */
    public static String THEME_ZIP_PATH = GlobalFileAccessor.getInstance().resourcePath + File.separator + "theme";

    public static String TEMPLATE_ZIP_PATH = GlobalFileAccessor.getInstance().resourcePath + File.separator + "template";

    public static String FONT_PATH = GlobalFileAccessor.getInstance().resourcePath + File.separator + "font";

    public static String IMAGE_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "img";
    public static String SCRIPT_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "script";

    public static String MAGIC_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "magic";

    public static String THEME_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "theme";

    public static String TEMPLATE_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "template";

    public static String REMIND_TEMPLATE_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "remind";

    public static String EXPORT_TEMPLATE_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "export_template";
    public static String CARDSTORY_TEMPLATE_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "story_template";
    public static String COLLECTION_TEMPLATE_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "collection_template";

    public static String NOTEBOOK_COVER_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "notebook";
    public static String INDEX_BACKGROUND_PATH = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "background";

    public static String CARD_TEMPLATE_PATH = GlobalFileAccessor.getInstance().fileDir + File.separator + "card_template";

    private static ResourceManager instance = null;

    /**
     * Static, so it counts checkLoadFileList calls across the whole process rather than per
     * instance.
     */
    private static int counter = 0;
    private ResourceManager() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static  ResourceManager getInstance(){
        if(instance == null){
            instance = new ResourceManager();
        }
        return instance;
    }

    /**
     * Gathers the wav, jpg and png files found in fileDir into one list and deletes each of them.
     * It returns true in every case, because the result of each deletion is never checked.
     */
    public Boolean clearResourceFile(){
        List<String> clearList = new ArrayList<>();

        List<String> wavList = FileUtils.GetFiles(GlobalFileAccessor.getInstance().fileDir+File.separator,"wav",false);
        clearList.addAll(wavList);

        List<String> jpglist = FileUtils.GetFiles(GlobalFileAccessor.getInstance().fileDir+File.separator,"jpg",false);
        clearList.addAll(jpglist);

        List<String> pnglist = FileUtils.GetFiles(GlobalFileAccessor.getInstance().fileDir+File.separator,"png",false);
        clearList.addAll(pnglist);

        for (String filename : clearList) {
            File file = new File(filename);
            FileUtils.deleteFile(file);
        }

        return true;
    }

    /**
     * Copies the named file from fileInfo.filepath into IMAGE_PATH under the same name. When the
     * source does not exist nothing is copied, but true is still returned.
     */
    public Boolean saveStartImg(FileInfo fileInfo) {
        File inImg = new File(fileInfo.filepath, fileInfo.filename);
        if (inImg.exists()) {
            File pathImg = new File(IMAGE_PATH, fileInfo.filename);
            FileUtils.fileChannelCopy(inImg, pathImg);
        }

        return true;
    }

    public Boolean checkLoadFileList(ArrayList<String> filelist) {
        Boolean result = false;

        // The post-increment compares the old value. Calls 1 to 11 go on to check the list, and
        // from the twelfth call on true is returned at once.
        if(counter++ > 10)
            return true;

        // A null list gives false. Any other list, even an empty one, ends with true.
        if (filelist == null) {
            result = false;
        } else {

            for (String filename : filelist) {
                String trimFileName = FileInfo.trim(filename);
                final File file = new File(trimFileName);
                if (file.exists()) {

                }
            }

            result = true;
        }

        return result;
    }
}
