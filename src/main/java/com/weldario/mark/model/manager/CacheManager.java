/*
 * Rebuilds and fills the local data cache for a stored item. recoveryDataInfo points an item's
 * file paths at its folder under the cache directory. If any file is absent,
 * recoveryDbDataInfoToCache either re-extracts the saved mail file through extractMailToCache or
 * broadcasts a request to pull the data again. extractMailToCache writes each mail attachment into
 * a folder named after the subject and builds a DbDataInfo from the sender, receivers, body and
 * matching JSON attachment. It then hands that item to processOssImg to fetch remote images. All
 * methods are static and share no state beyond the global cache directory and manager singletons.
 */
package com.weldario.mark.model.manager;

import android.net.Uri;

import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.mail.MailConfig;
import com.weldario.mark.common.mail.MailIMAP;
import com.weldario.mark.common.mail.ReceiveMailInfo;
import com.weldario.mark.common.mail.UserMailConfig;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;
import com.weldario.mark.model.worker.FeedBackWorker;
import com.weldario.mark.model.worker.NoteWorker;
import com.weldario.mark.model.worker.NotebookWorker;
import com.weldario.mark.model.worker.PhotoWorker;
import com.weldario.mark.model.worker.ProfileWorker;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.mail.Part;

public class CacheManager {

	/**
	 * Does nothing when the item is null, has an empty dataId, or no user is logged in, because
	 * the user is needed to locate the stored mail file.
	 */
	public static void recoveryDataInfo(DbDataInfo datainfo) {
		if(datainfo ==null || datainfo.dataId.equals("")) return;
		UserInfo info = UserManager.getInstance().getUserInfo();
		if(info ==null || info.userid == null) return;

		File datapath = new File(GlobalFileAccessor.getInstance().dataCacheDir.getAbsolutePath(),datainfo.dataId);
		String cachepath = datapath.getAbsolutePath();
		// Paths must be rewritten to the cache folder first, so the existence check below tests
		// the cache copies rather than wherever the item's files pointed before.
		datainfo.replaceFilePath(cachepath);

		//find the first attachment missing from the cache
		FileInfo fileInfo = CheckDbDataInfoCache(datainfo);

		if(fileInfo != null){
			//restore the cache from the stored mail
			recoveryDbDataInfoToCache(info,datainfo);
		}
	}


	/**
	 * Returns false only for a null item or an empty dataId; past that check it returns true
	 * whether the mail was extracted, a pull was broadcast, or an exception was caught and
	 * printed.
	 */
	public static Boolean recoveryDbDataInfoToCache(UserInfo userInfo,DbDataInfo datainfo) {

		if(datainfo ==null || datainfo.dataId.equals("")) return false;

		MailConfig mailConfig = new UserMailConfig(userInfo.getMailUserInfo());
		String mailPath = MailManager.getMailPath(userInfo.userid, datainfo);
		File mailfile = new File(mailPath);
		try {
			if(mailfile.exists()) {
				ReceiveMailInfo receiveMailInfo = MailIMAP.readMailInfoFromFile(mailfile, mailConfig);
				String cachepath = GlobalFileAccessor.getInstance().dataCacheDir.getAbsolutePath();
				extractMailToCache(cachepath, receiveMailInfo);
			}else{
				//mail file is missing, request it again
				BaseWorker.broadcastPullLostData(userInfo.userid,datainfo.dataId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Creates the item's folder at dataCacheDir/dataId and passes it to the worker chosen by
	 * dataCategory; codes 1001 and 1002 both use NoteWorker, and unknown codes do nothing.
	 */
	public static void extractDbDataInfoToCache(DbDataInfo dataInfo) {
		if(dataInfo != null){
			File cachePath = new File(GlobalFileAccessor.getInstance().dataCacheDir, dataInfo.dataId);
			if(!cachePath.exists()){
				cachePath.mkdirs();
			}

			switch (dataInfo.dataCategory){
				case "1001":
					NoteWorker.ProcessPicData(cachePath.getAbsolutePath(), dataInfo);
					break;
				case "1002":
					NoteWorker.ProcessPicData(cachePath.getAbsolutePath(), dataInfo);
					break;
				case "1003":
					PhotoWorker.ProcessPicData(cachePath.getAbsolutePath(), dataInfo);
					break;
				case "1004":
					FeedBackWorker.ProcessPicData(cachePath.getAbsolutePath(), dataInfo);
					break;
				case "1010":
					NotebookWorker.ProcessPicData(cachePath.getAbsolutePath(), dataInfo);
					break;
				case "1000":
					ProfileWorker.ProcessPicData(cachePath.getAbsolutePath(), dataInfo);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Deletes each listed file that exists and returns true in every case, including an empty
	 * list.
	 */
	private static Boolean ClearFileList(ArrayList<FileInfo> clearFileList) {
		if(clearFileList.isEmpty()) {
			return true;
		} else {
			for(FileInfo file : clearFileList) {
				File delFile = new File(file.filepath, file.filename);
				if(delFile.exists()) {
					FileUtils.deleteFile(delFile);
				}
			}
		}
		return true;
	}

	/**
	 * Returns null in several cases: the mail, its subject or its attachment list is missing or
	 * empty; the subject or an attachment name resolves outside its parent folder; saving fails;
	 * or the JSON attachment does not parse.
	 */
	public static DbDataInfo extractMailToCache(String cachepath, ReceiveMailInfo rmailInfo) {
		if(rmailInfo ==null || rmailInfo.subject == null || rmailInfo.subject.equals("") ||
				rmailInfo.attachFileNames ==null || rmailInfo.attachFileNames.size() == 0) {

			//subject is present but the mail has no attachments
			if(rmailInfo != null && rmailInfo.subject != null && !rmailInfo.subject.equals("")) {
				CommLog.d("extracMailToCache: mailInfo.attachFileNames size 0  mail is bad!!! pull delete");
			}

			return null;
		}
		File datapath = new File(cachepath, rmailInfo.subject);
		if(!isInsideDir(new File(cachepath), datapath)) return null;
		if(!datapath.exists()) datapath.mkdirs();


		DbDataInfo dbdataInfo = new DbDataInfo();
		ArrayList<String> dateFromList = new ArrayList<>();
		dateFromList.add(rmailInfo.from);
		dbdataInfo.dataFrom = new Gson().toJson(dateFromList);//From
		dbdataInfo.dataTo = new Gson().toJson(rmailInfo.receivers);//To
		dbdataInfo.textContent = rmailInfo.content;


		try {//save attachments and parse the JSON one
			File jsonfile = null;
			for(String fileName :rmailInfo.attachFileNames) {
				File attachfile = new File(datapath, fileName);
				if(!isInsideDir(datapath, attachfile)) return null;
				Part attachPart = rmailInfo.attachFilePart.get(fileName);
				FileUtils.saveStreamToFile(attachPart.getInputStream(), attachfile);

				// For subject abc, only the attachment named abc.json is parsed into the item;
				// without one the item keeps just sender, receivers and body.
				if (fileName.equals(rmailInfo.subject + ".json")) {
					jsonfile = attachfile;
				}
			}
			if(jsonfile!=null){
				String jsonContent = FileUtils.getFileContent(jsonfile.getAbsolutePath());
				if(!dbdataInfo.parseJSON(jsonContent)) return null;
			}
		}catch (Exception ex){
			ex.printStackTrace();
			CommLog.d("extracMailToCache ex:"+ex.toString());
			return null;
		}

		// Runs before replaceFilePath so each file's filepath still holds its remote location when
		// processOssImg builds the object path from it.
		processOssImg(dbdataInfo,datapath.getAbsolutePath());
		dbdataInfo.replaceFilePath(datapath.getAbsolutePath());

		return dbdataInfo;
	}


	//download OSS images that are missing or outdated locally
	public static void processOssImg(DbDataInfo dbDataInfo,String datapath) {
		if(dbDataInfo == null) return;
		ArrayList<FileInfo> filelist = dbDataInfo.getFileList();
		if(filelist.isEmpty()) return;

		for(FileInfo fileInfo : filelist) {
			if(!fileInfo.isOssFile()) continue;
			// Errors for one file are swallowed so the remaining files are still processed.
			try{
				File localSavePath = new File(datapath, fileInfo.filename);
				if(!isInsideDir(new File(datapath), localSavePath)) continue;

				String filePath = fileInfo.filepath;
				// The object path is the path part of filepath with the filename appended, e.g. a
				// filepath whose path is /dir and filename a.jpg give /dir/a.jpg.
				Uri uri = Uri.parse(filePath);
				uri = Uri.withAppendedPath(uri, fileInfo.filename);
				String ossPath = uri.getPath();


				if(localSavePath.exists()) {
					String fMD5 = BinaryUtil.calculateMd5Str(localSavePath.getAbsolutePath());
					ObjectMetadata objectMetadata = OSSManager.getInstance().getObjectHeadInfo(fileInfo.getOssBucket(), ossPath);
					// The remote ETag is compared case-insensitively with the local file's MD5 hex
					// string; a match skips the download, while a mismatch or missing metadata
					// falls through to fetch it again asynchronously.
					if(objectMetadata != null && objectMetadata.getETag().equalsIgnoreCase(fMD5) ){
						//local copy matches the remote object
						continue;
					}
				}

				OSSManager.getInstance().asyncGetImage(fileInfo.getOssBucket(), ossPath,localSavePath.getAbsolutePath());
			}catch (Exception ignore){

			}
		}
	}



	//returns the first file of the data that is missing locally, or null
	private static FileInfo CheckDbDataInfoCache(DbDataInfo dbData) {
		ArrayList<FileInfo> fileList = dbData.getFileList();

		for (FileInfo fileInfo : fileList) {
			File localfile = new File(fileInfo.filepath, fileInfo.filename);
			if (!localfile.exists()) {
				return fileInfo;
			}
		}
		return null;
	}

	/**
	 * Compares canonical paths against dir with a trailing separator, so a name like ../x that
	 * resolves outside, or the dir itself, is rejected; an I/O error while resolving also counts
	 * as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

}
