/*
 * Copies one attachment named by a FileInfo into destpath and repoints that FileInfo at the copy,
 * returning true only in that case; the subclass workers call it for each file of a record and
 * then rewrite the record's text with the new path. WAV files are encoded to MP3, images other
 * than GIF go through ImageProcessor, and anything else is copied through FileUtils.
 */
package com.weldario.mark.service.worker;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.media.ImageProcessor;
import com.weldario.mark.common.plugin.PluginResource;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.pluginlib.PluginLameMp3Encoder;

import java.io.File;

public class BaseWorker {
    public static Boolean ProcessFile(String destpath,FileInfo fileInfo,int level){
        if(fileInfo.filename.equals("")){
            return false;
        }
        // getName keeps only the last path element, so "sub/a.jpg" lands as "a.jpg" directly under
        // destpath; empty, "." and ".." names are refused.
        String name = new File(fileInfo.filename).getName();
        if(name.equals("") || name.equals(".") || name.equals("..")){
            return false;
        }
        File fromFile = new File(fileInfo.filepath,fileInfo.filename);
        File toFile = new File(destpath,name);
        // This is a substring test: filepath "/cache/x" with destpath "/cache" skips the copy and
        // returns false.
        if(!fileInfo.filepath.contains(destpath)){
            if(fileInfo.filetype.equals("wav")){
               String infile = fromFile.getAbsolutePath();
               // Every "wav" in the name is removed before "mp3" is appended, so "a.wav" becomes
               // "a.mp3".
               toFile =  new File(destpath,name.replace("wav","")+"mp3");
               PluginResource pluginResource = PluginResource.getInstance();
               PluginLameMp3Encoder lameMp3Encoder = pluginResource.getPluginLameMp3Encoder();
               lameMp3Encoder.init(16000, 1, 16000, 16);
               String outfile =toFile.getAbsolutePath();
               lameMp3Encoder.encodewav2mp3(infile,outfile);
               lameMp3Encoder.close();
            }else{
                if(ImageProcessor.isImg(fileInfo)){
                    if(!ImageProcessor.isGIF(fileInfo.getPathFilename())){
                        ImageProcessor.copyFileToFileNew(fromFile,toFile);
                    }else{
                        FileUtils.fileChannelCopy(fromFile,toFile);
                    }
                }else{
                    FileUtils.fileChannelCopy(fromFile,toFile);
                }
            }
            fileInfo.setFile(toFile.getAbsolutePath());
            return true;
        }else{
            return false;
        }
    }
}
