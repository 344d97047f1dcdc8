/*
 * Reads a profile out of a DbDataInfo record, works on its head image path, and either writes the
 * changed profile back into that record or stores it for the user. Each method builds a fresh
 * ProfileInfo with init. The methods that change headImg call initDbDataInfo last; without that
 * call the record keeps the old path.
 */
package com.weldario.mark.service.worker;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.manager.DBManager;

import java.util.ArrayList;

public class ProfileWorker extends BaseWorker{
	
	/**
	 * Only handles records whose dataCategory is "1000" and that have a non-empty head image. The
	 * image goes to ProcessFile at level 0, and the path left in fileInfo afterwards replaces
	 * headImg.
	 */
	public static void ProcessPicInfo(String destpath, DbDataInfo dbDataInfo) {
		if (!dbDataInfo.dataCategory.equals("1000")) {
			return ;
		}
		
		ProfileInfo profileInfo = new ProfileInfo();
		profileInfo.init(dbDataInfo);
		if (profileInfo.headImg == null || profileInfo.headImg.isEmpty()) {
			return ;
		}
		FileInfo fileInfo = new FileInfo();
		fileInfo.setFile(profileInfo.headImg);
		ProcessFile(destpath, fileInfo, 0);
		profileInfo.headImg = fileInfo.getPathFilename();
		
		profileInfo.initDbDataInfo(dbDataInfo);
	}
	
	public static ArrayList<FileInfo> GetFileList(DbDataInfo dbDataInfo) {
		ArrayList<FileInfo> filelist = new ArrayList<FileInfo>();
		ProfileInfo profileInfo = new ProfileInfo();
		profileInfo.init(dbDataInfo);
		
		if (profileInfo.headImg != null && !profileInfo.headImg.isEmpty()) {
			FileInfo fileInfo = new FileInfo();
			fileInfo.setFile(profileInfo.headImg);
			filelist.add(fileInfo);
		}
		return filelist;
	}
	
	/**
	 * Runs for any category and does not check headImg for empty. The path is rebuilt with its
	 * directory swapped for cachpath.
	 */
	public static void replaceFilePath(String cachpath, DbDataInfo dbDataInfo) {
		ProfileInfo profileInfo = new ProfileInfo();
		profileInfo.init(dbDataInfo);
		FileInfo headImgInfo = new FileInfo(profileInfo.headImg);
		headImgInfo.filepath = cachpath;
		profileInfo.headImg = headImgInfo.getPathFilename();
		
		profileInfo.initDbDataInfo(dbDataInfo);
	}
	
	/**
	* 数据添加到数据库
	*/
	public static void mapDataToDb(DBManager dbManager, UserInfo userInfo, DbDataInfo dbDataInfo) {
		// The profile's userName is always set to the login name. An existing profile is updated;
		// otherwise a new one is added.
		if (dbDataInfo.dataCategory.equals("1000")) {
			ProfileInfo profileInfo = new ProfileInfo();
			profileInfo.init(dbDataInfo);
			profileInfo.userName = userInfo.loginname;
			if (dbManager.getNewUserDAO(userInfo.userid).existProfile()) {
				dbManager.getNewUserDAO(userInfo.userid).updateProfile(profileInfo);
			} else {
				dbManager.getNewUserDAO(userInfo.userid).addProfile(profileInfo);
			}
		}
	}
}
