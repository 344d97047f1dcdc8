/*
 * Reads a favorite record out of a DbDataInfo to list its attached files, to move their paths to a
 * new folder inside the stored content, or to pick one of its larger pictures. The first two
 * methods parse the record into a fresh FavoriteInfo through init, and only replaceFilePath writes
 * changes back.
 */
package com.weldario.mark.model.worker;

import android.graphics.BitmapFactory;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.mail.MailParse;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.FavoriteInfo;

import java.io.File;
import java.util.ArrayList;

public class FavoriteWorker extends BaseWorker{
	
	/**
	 * The returned list is new but holds the same FileInfo objects as the parsed favorite.
	 */
	public static ArrayList<FileInfo> GetFileList(DbDataInfo dbDataInfo) {
		ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
		FavoriteInfo favoriteInfo = new FavoriteInfo();
		favoriteInfo.init(dbDataInfo);
		
		for (FileInfo fileInfo : favoriteInfo.filelist) {
			fileList.add(fileInfo);
		}
		return fileList;
	}
	public static void replaceFilePath(String destpath, DbDataInfo dbDataInfo) {
		FavoriteInfo favoriteInfo = new FavoriteInfo();
		favoriteInfo.init(dbDataInfo);
		for (FileInfo fileInfo : favoriteInfo.filelist) {					
			String oldFilePathName = fileInfo.getPathFilename();
			String newFilePathName = destpath + File.separator + fileInfo.filename;
			favoriteInfo.dataContent = favoriteInfo.dataContent.replace(oldFilePathName, newFilePathName);
			fileInfo.filepath = destpath;
			favoriteInfo.dataContent = MailParse.filterMailToHtmlFileName(favoriteInfo.dataContent, fileInfo.filename, fileInfo.getPathFilename());
		}
		
		// Edits stay in the local favoriteInfo until initDbDataInfo hands them back to dbDataInfo.
		favoriteInfo.initDbDataInfo(dbDataInfo);
	}
	
	/**
	 * Returns the path of the newlinecount-th (counting from 1) existing png, jpg or jpeg file
	 * that is wider or taller than 151 pixels, or null. For example, sizes 100x100, 200x50 and
	 * 300x300 with newlinecount 2 give the third file. Type names are matched exactly, in
	 * lowercase.
	 */
	public static String getCollectPicPath(FavoriteInfo fav, int newlinecount) {
		if(fav==null || fav.filelist.size()==0)
			return null;
		String filepath = null;
		int currentLine = 0;
		for (FileInfo fileInfo : fav.filelist) {
			if(fileInfo.filetype.equals("png") || fileInfo.filetype.equals("jpg") || fileInfo.filetype.equals("jpeg") )
			{
				File file = new File(fileInfo.getPathFilename());
				if(!file.exists())
					continue;
			}
			else
			{
				continue;
			}
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Only the bounds are decoded, so no bitmap memory is allocated.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileInfo.getPathFilename(), opts);
			if (opts.outWidth > 151 || opts.outHeight > 151) 
			{
				currentLine ++;
				if(currentLine == newlinecount)
				{
					filepath = fileInfo.filepath+ File.separator + fileInfo.filename;
					break;
				}
			}
		}
		return filepath;
	}
}
