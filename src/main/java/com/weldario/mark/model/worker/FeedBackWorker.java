/*
 * Moves a feedback record's attachments into a destination folder and lists them, parsing the
 * record with NoteDataInfo.
 */
package com.weldario.mark.model.worker;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;

import java.util.ArrayList;

public class FeedBackWorker extends BaseWorker {
	
	public static void ProcessPicData(String destpath, DbDataInfo dbDataInfo)
	{
		// Only records with category "1004" are processed, and others are left unchanged.
		if (dbDataInfo.dataCategory.equals("1004")) {
			NoteDataInfo noteDataInfo = new NoteDataInfo();// TODO 是否应该独立一个FEEDBACK的DataInfo呢？
			noteDataInfo.init(dbDataInfo);
			int num = noteDataInfo.filelist.size();
			for (FileInfo fileInfo : noteDataInfo.filelist) {				
				// The old path must be read before ProcessFile, which points fileInfo at the copy.
				String oldFilePathName = fileInfo.getPathFilename();
				if(ProcessFile(destpath, fileInfo, num))
				{
					String newFilePathName = fileInfo.getPathFilename();
					// Text is rewritten only when a copy was made, swapping the old path for the
					// new one, which may be a .mp3.
					dbDataInfo.textContent = dbDataInfo.textContent.replace(oldFilePathName, newFilePathName);
				}
			}
			
		}
	}
		
	public static ArrayList<FileInfo> GetFileList(DbDataInfo dbDataInfo) {
		ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
		NoteDataInfo noteDataInfo = new NoteDataInfo();
		noteDataInfo.init(dbDataInfo);
		// A null or empty file list yields an empty result.
		if (noteDataInfo.filelist != null && !noteDataInfo.filelist.isEmpty()) {
			for (FileInfo fileInfo : noteDataInfo.filelist) {
				fileList.add(fileInfo);
			}
		}
		
		return fileList;
	}

	

}
