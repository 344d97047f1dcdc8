/*
 * Handles the head image of profile records (category 1000), which ProfileInfo keeps as one path
 * string in headImg. Each method parses the record and wraps that path in a FileInfo. The two
 * methods that edit it store the new path back with initDbDataInfo.
 */
package com.weldario.mark.model.worker;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.ProfileInfo;

import java.util.ArrayList;

public class ProfileWorker extends BaseWorker {


        /**
         * Does nothing for other categories or an empty head image. Otherwise the image is run
         * through ProcessFile with level 0, and the resulting path replaces headImg in the record.
         */
        public static void ProcessPicData(String destpath, DbDataInfo dbDataInfo) {

                if (!dbDataInfo.dataCategory.equals("1000"))
                        return ;

                ProfileInfo profileInfo = new ProfileInfo();
                profileInfo.init(dbDataInfo);

                if (profileInfo.headImg == null || profileInfo.headImg.isEmpty())
                        return;

                FileInfo headImg = new FileInfo();
                headImg.setFile(profileInfo.headImg);
                ProcessFile(destpath, headImg,0);
                profileInfo.headImg = headImg.getPathFilename();
                profileInfo.initDbDataInfo(dbDataInfo);

        }

        public static ArrayList<FileInfo> GetFileList(DbDataInfo dbDataInfo) {
                ArrayList<FileInfo> fileList = new ArrayList<>();
                ProfileInfo profileInfo = new ProfileInfo();
                profileInfo.init(dbDataInfo);
                // A null or empty head image gives an empty list; otherwise the list holds one
                // entry.
                if (profileInfo.headImg == null || profileInfo.headImg.isEmpty())
                        return fileList;
                FileInfo fileInfo=new FileInfo();
                fileInfo.setFile(profileInfo.headImg);
                fileList.add(fileInfo);
                return fileList;
        }

        /**
         * Keeps the file name and swaps its directory for cachpath before saving headImg back.
         * Unlike the other two methods, there is no category or empty check here.
         */
        public static void replaceFilePath(String cachpath, DbDataInfo dbDataInfo) {

                ProfileInfo profileInfo = new ProfileInfo();
                profileInfo.init(dbDataInfo);

                FileInfo headImgInfo = new FileInfo();
                headImgInfo.setFile(profileInfo.headImg);
                headImgInfo.filepath = cachpath;

                profileInfo.headImg = headImgInfo.getPathFilename();

                profileInfo.initDbDataInfo(dbDataInfo);
        }




}
