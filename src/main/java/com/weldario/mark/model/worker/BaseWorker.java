/*
 * Sends broadcasts that ask a background service to build, sync, delete, pull or share a user's
 * data, and copies attachment files into a destination folder. Each broadcast helper builds a
 * fresh Intent with one action string and the userid extra, adds dataId where the method takes
 * one, and sends it through the application context from CommUtils. ProcessFile is called by
 * subclasses such as the feedback worker. It converts a wav to mp3, copies most images through
 * ImageProcessor and copies other files with a channel copy, then points the FileInfo at the new
 * copy.
 */
package com.weldario.mark.model.worker;

import android.content.Intent;

import com.weldario.mark.common.entity.SwapUserInfo;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.media.ImageProcessor;
import com.weldario.mark.common.plugin.PluginResource;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.pluginlib.PluginLameMp3Encoder;

import java.io.File;

public class BaseWorker {
	// 构造并发送本地DB数据库打包广播
	public static void broadcastBuildData(String userid, String dataId) {
		Intent intent = new Intent();
		intent.setAction("com.weldario.mark.app.service.BUILD_DATA");
		intent.putExtra("userid", userid);
		intent.putExtra("dataId", dataId);
		CommUtils.getContext().sendBroadcast(intent);
	}

	public static void broadcastManualSyncData(String userid, String dataId) {
		Intent intent = new Intent();
		intent.setAction("com.weldario.mark.app.service.MANUAL_SYNC_DATA");
		intent.putExtra("userid", userid);
		intent.putExtra("dataId", dataId);
		CommUtils.getContext().sendBroadcast(intent);
	}

	public static void broadcastDelayBuildData(String userid, String dataId) {
		Intent intent = new Intent();
		intent.setAction("com.weldario.mark.app.service.DELAY_BUILD_DATA");
		intent.putExtra("userid", userid);
		intent.putExtra("dataId", dataId);
		CommUtils.getContext().sendBroadcast(intent);
	}

	public static void broadcastDeleteData(String userid, String dataId) {
		Intent intent = new Intent();
		intent.setAction("com.weldario.mark.app.service.DELETE_DATA");
		intent.putExtra("userid", userid);
		intent.putExtra("dataId", dataId);
		CommUtils.getContext().sendBroadcast(intent);
	}

	// 构造并发送更新同步通知广播
	public static void broadcastUpdateNotification() {
		Intent intent = new Intent();
		intent.setAction("com.weldario.mark.app.UPDATE_NOTIFICATION");
		CommUtils.getContext().sendBroadcast(intent);
	}

	// 构造并发送分享数据打包广播
	public static void broadcastBuildShareData(String userid, String dataId) {
		Intent intent = new Intent();
		intent.setAction("com.weldario.mark.app.service.BUILD_SHARE_DATA");
		intent.putExtra("userid", userid);
		intent.putExtra("dataId", dataId);
		CommUtils.getContext().sendBroadcast(intent);
	}

	public static void broadcastSwapUser(String userid,
			SwapUserInfo swapUserInfo) {
		Intent intent = new Intent();
		intent.setPackage(CommUtils.getContext().getPackageName());// 限定只发给本应用
		intent.setAction("com.weldario.mark.app.service.SWAP_USER");
		intent.putExtra("userid", userid);
		// SwapUserInfo must be Parcelable or Serializable for this putExtra overload to accept it.
		intent.putExtra("swapUserInfo", swapUserInfo);
		CommUtils.getContext().sendBroadcast(intent);
	}

	// 下载失败文件
	public static void broadcastPullLostData(String userid, String dataId) {
		Intent intent = new Intent();
		intent.setAction("com.weldario.mark.app.service.PULL_DATA_AGAIN");
		intent.putExtra("userid", userid);
		intent.putExtra("dataId", dataId);
		CommUtils.getContext().sendBroadcast(intent);
	}

	public static void broadcastPullProfileData(String userid) {
		Intent intent = new Intent();
		intent.setAction("com.weldario.mark.app.service.PULL_PROFILE_DATA");
		intent.putExtra("userid", userid);
		CommUtils.getContext().sendBroadcast(intent);
	}

	/**
	 * Returns false and leaves fileInfo untouched when the source folder path already contains
	 * destpath as a substring, so a file already in place is not copied onto itself. Callers use a
	 * true result to know that references to the old path must be rewritten.
	 */
	public static Boolean ProcessFile(String destpath, FileInfo fileInfo, int num) {
		File inputFile_new = new File(fileInfo.filepath,fileInfo.filename);
		File outputFile_new = new File(destpath,fileInfo.filename);
		if (!fileInfo.filepath.contains(destpath)) {
			if (fileInfo.filetype.equals("wav")) {
				String infile = inputFile_new.getAbsolutePath();
				// Every "wav" in the name is removed before "mp3" is appended, so "a.wav" becomes
				// "a.mp3".
				String outfilename = fileInfo.filename.replace("wav", "")+ "mp3"; 
				outputFile_new = new File(destpath, outfilename);
				// The shared plugin encoder is set up with fixed settings for each file and closed
				// after this single conversion, so init and close must surround every
				// encodewav2mp3 call.
				PluginResource pluginResource = PluginResource.getInstance();
				PluginLameMp3Encoder celamc = pluginResource.getPluginLameMp3Encoder();
				celamc.init(16000, 1, 16000, 16);
				String outfile = outputFile_new.getAbsolutePath();
				celamc.encodewav2mp3(infile, outfile);
				celamc.close();
			}else if(ImageProcessor.isImg(fileInfo)&&!ImageProcessor.isGIF(fileInfo.getPathFilename())) {
				ImageProcessor.copyFileToFileNew(inputFile_new, outputFile_new);
			}else {
				FileUtils.fileChannelCopy(inputFile_new, outputFile_new);
			}
			// 	下面进行了文件替换
			fileInfo.setFile(outputFile_new.getAbsolutePath());
			return true;
		}
		return false;
	}
}
