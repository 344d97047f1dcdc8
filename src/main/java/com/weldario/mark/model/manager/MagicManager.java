/*
 * Copies bundled template zips out of the app assets on demand. checkFile takes the first folder
 * name under magicPath from a file's path, writes assets "template/<name>.zip" to magicPath and
 * unzips it into magicPath/<name>. getMagicName does the path parsing, and checkFile does the copy
 * and unzip.
 */
package com.weldario.mark.model.manager;

import android.content.Context;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.file.ZipFileProcess;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.TemplateInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class MagicManager {

    private String magicPath=null;
    private HashMap<String,TemplateInfo> magicMap = new HashMap<String,TemplateInfo> ();
    public MagicManager(String mpath) {
        magicPath=mpath;
    }

    /**
     * Always returns true, including when the path is not inside a template folder and when an
     * IOException is swallowed.
     */
    public Boolean checkFile (Context ctx,FileInfo fileInfo) {
        String tname=getMagicName(fileInfo.getPathFilename());
        if (tname == null ) {
            return true;
        }
        try {
            String magicFileName=tname+".zip";
            File mFile = new File(magicPath,magicFileName);
            InputStream mFileStream= ctx.getAssets().open("template/" + magicFileName);

            if (mFileStream==null) {
                if (mFile.exists()) {
                    ZipFileProcess.unZip(mFile, magicPath+File.separator+tname);
                }
            } else {
                // Copies and unzips on every call, writing over any earlier zip and extracted
                // files.
                FileUtils.saveStreamToFile(mFileStream,mFile);
                ZipFileProcess.unZip(mFile, magicPath+File.separator+tname);
            }
        } catch (IOException e) {
        }
        return true;
    }

    /**
     * Example: with magicPath "/m", the path "/m/t1/a.html" leaves "t1/a.html" and yields "t1",
     * while "/m/a.zip" has no separator left and yields null.
     */
    private String getMagicName(String fpath) {
        String tname = null;
        // The match is indexOf, not startsWith, so magicPath appearing anywhere in the path
        // counts.
        if (fpath.indexOf(magicPath)>=0) {
            String s = fpath.replace(magicPath+File.separator,"");
            int sepIndex = s.indexOf(File.separator);
            if (sepIndex >= 0) {
                tname = s.substring(0,sepIndex);
            }
        }
        return tname;
    }

}
