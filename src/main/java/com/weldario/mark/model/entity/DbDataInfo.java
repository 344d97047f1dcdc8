/*
 * Holds one stored record as flat fields and converts it to and from JSON, keeping nested tags,
 * metadata and sender/receiver lists as JSON text inside String fields. buildJsonFile writes
 * buildJSONString's output to cachepath/dataId/dataId.json and remembers that path. getMailInfo
 * later attaches that file together with the record's local files. For the JSON file to be
 * attached, buildJsonFile must run on the same object before getMailInfo. The file-list and
 * path-rewriting methods switch on the dataCategory code and hand the record to a matching worker
 * class.
 */
package com.weldario.mark.model.entity;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.mail.SendMailInfo;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.worker.FavoriteWorker;
import com.weldario.mark.model.worker.FeedBackWorker;
import com.weldario.mark.model.worker.NoteWorker;
import com.weldario.mark.model.worker.NotebookWorker;
import com.weldario.mark.model.worker.PhotoWorker;
import com.weldario.mark.model.worker.ProfileWorker;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * database data info of common
 */
public class DbDataInfo implements Serializable{

    /**
     * Used as the cache folder name, the JSON file name and the mail subject.
     */
    public String dataId                = "";  //data id
    public String dataTitle             = "";  // data title
    public String describe              = "";   //data describe
    public long   createTime            = 0;    //create time
    public long   editTime              = 0;     //modify time
    public String mailPath              = ""; //data folder path on email
    public String shareUrl              = "";  //back end share url
    public String dataCategory          = ""; //data category
    public long   nextTime              = 0;       //next remind time
    /**
     * Expected to hold JSON object text; parseExtMetaData returns null when it does not.
     */
    public String extMetaData           = "";   //meta data
    public String textContent           = "";         //data content
    /**
     * Must be JSON array text, since buildJSONString parses it with new JSONArray; invalid text
     * throws there, so the extMetaData, dataFrom and dataTo keys are then left out of the output.
     */
    public String tags                  = ""; //data tags, json format
    public String shareType             = "";  // share type
    public String dataFrom              = "";
    /**
     * getMailInfo reads this JSON array text with Gson to get the mail receivers.
     */
    public String dataTo                = "";

    public int   isDeleted             = 0;       // data state
    public int   isTop                 = 0;       // is top status

    public String notebookId             = "";   //notebook id

    /**
     * json file name
     */
    private String jsonFileName         = "";

    /**
     * build json file of data
     * @param cachepath email cache folder path
     * @return the abs file path
     */
    public String buildJsonFile(String cachepath){
        // One folder per record under the cache path; the mkdirs result is not checked before
        // writing.
        File attachFilePath = new File(cachepath, dataId);
        if(!attachFilePath.exists()){
            attachFilePath.mkdirs();
        }
        // For example, dataId "abc" gives cachepath/abc/abc.json.
        File mailProtocolFile = new File(attachFilePath, dataId.concat(".json"));
        String mailProtocolFilePath = mailProtocolFile.getAbsolutePath();

        FileUtils.saveContentToFile(buildJSONString(), new File(mailProtocolFilePath));

        // Kept so getMailInfo can attach the file; this field is never written into the JSON
        // itself.
        jsonFileName = mailProtocolFilePath;

        return mailProtocolFilePath;
    }

    /**
     * build json string for the dbdata info
     * @return json string
     */
    public String buildJSONString(){
        // mailPath and textContent are not emitted, and tags go out under the key "dataTags",
        // which parseJSON reads back into tags.
        JSONObject obj = new JSONObject();
        try {
            obj.put("dataId",        dataId);

            obj.put("createTime",    createTime);
            obj.put("dataTitle",     dataTitle);
            obj.put("describe",      describe);
            obj.put("editTime",      editTime);
            obj.put("shareUrl",      shareUrl);
            obj.put("dataCategory",  dataCategory);

            obj.put("nextTime",      nextTime);
            obj.put("shareType",     shareType);
            obj.put("isDeleted",     isDeleted);
            obj.put("isTop",     isTop);
            obj.put("notebookId",    notebookId);

            // An empty string skips the key entirely rather than writing an empty array.
            if(!tags.isEmpty()){
                JSONArray tagarray = new JSONArray(tags);
                obj.put("dataTags", tagarray);
            }

            if(!extMetaData.isEmpty()){
                JSONObject extNode = new JSONObject(extMetaData);
                obj.put("extMetaData", extNode);
            }

            if(null!=dataFrom&&!dataFrom.isEmpty()){
                JSONArray fromarray = new JSONArray(dataFrom);
                obj.put("dataFrom",fromarray);
            }

            if(null!=dataTo&&!dataTo.isEmpty()){
                JSONArray toarray = new JSONArray(dataTo);
                obj.put("dataTo",toarray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns whatever keys were put before any JSONException, so a failure yields partial
        // JSON rather than an error.
        return obj.toString();
    }

    /**
     * parse json string for the dbdata info
     */
    public Boolean parseJSON(String jsonstr){
        // Each field is assigned only when its key is present, so parsing into a used object
        // merges over its current values.
        try {
            JSONObject obj = new JSONObject(jsonstr);

            if(obj.has("dataId")){
                dataId = obj.getString("dataId");
            }
            if(obj.has("dataTitle")){
                dataTitle = obj.getString("dataTitle");
            }
            if(obj.has("describe")){
                describe = obj.getString("describe");
            }
            if(obj.has("createTime")){
                createTime = obj.getLong("createTime");
            }
            if(obj.has("editTime")){
                editTime = obj.getLong("editTime");
            }
            if(obj.has("mailPath")){
                mailPath = obj.getString("mailPath");
            }
            if(obj.has("shareUrl")){
                shareUrl = obj.getString("shareUrl");
            }
            if(obj.has("dataCategory")){
                dataCategory = obj.getString("dataCategory");
            }
            if(obj.has("nextTime")){
                nextTime = obj.getLong("nextTime");
            }
            if(obj.has("dataTags")){
                tags = obj.getJSONArray("dataTags").toString();
            }
            if(obj.has("extMetaData")){
                extMetaData = obj.getJSONObject("extMetaData").toString();
            }

            // Read after "extMetaData", so when both keys exist "subMetaData" wins.
            if(obj.has("subMetaData")){
                extMetaData = obj.getJSONObject("subMetaData").toString();
            }
            // Read after "describe", so "dataContent" overrides it; textContent is never set here.
            if(obj.has("dataContent")){
                describe = obj.getString("dataContent");
            }
            if(obj.has("shareType")){
                shareType = obj.getString("shareType");
            }

            if(obj.has("isDeleted")){
                isDeleted = obj.getInt("isDeleted");
            }
            if(obj.has("isTop")){
                isTop = obj.getInt("isTop");
            }
            if(obj.has("notebookId")){
                notebookId = obj.getString("notebookId");
            }

            if(obj.has("dataFrom")){
                // optJSONArray gives null for a value that is not an array, leaving the field
                // unchanged instead of failing.
                if (null != obj.optJSONArray("dataFrom"))
                    dataFrom = obj.optJSONArray("dataFrom").toString();
            }

            if(obj.has("dataTo")){
                if (null != obj.optJSONArray("dataTo"))
                    dataTo = obj.optJSONArray("dataTo").toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();

            // Fields assigned before the failing key keep their new values, so a false result can
            // leave the object partly updated.
            return false;
        }
        return true;
    }

    /**
     * parse extMetaData string
     */
    public JSONObject parseExtMetaData(){
        // Returns null when extMetaData is not valid JSON object text; callers must check.
        JSONObject object = null;
        try {
            object = new JSONObject(extMetaData);
        } catch (JSONException e) {

        }
        return object;
    }

    /**
     * get mail info from database data info
     * @return mail info
     */
    public SendMailInfo getMailInfo(){
        SendMailInfo mailInfo = SendMailInfo.init();
        mailInfo.subject = dataId;
        mailInfo.content = textContent;
        mailInfo.deviceId = CommUtils.getDeviceId();
        mailInfo.container = notebookId;

        // When dataTo is empty, receivers stay as SendMailInfo.init left them; when Gson yields
        // null, an empty list is substituted.
        if(!dataTo.isEmpty()){
            Gson gson = new Gson();
            mailInfo.receivers = gson.fromJson(dataTo, ArrayList.class);
            if(null == mailInfo.receivers) {
                mailInfo.receivers = new ArrayList<>();
            }
        }

        // Code "1006" always sends plain text; every other code asks NoteWorker for the content
        // type.
        switch(dataCategory){
            case "1006":
                mailInfo.contentType = "text";
                break;
            default:
                mailInfo.contentType = NoteWorker.getContentType(this);
                break;
        }

        // add attach files
        if(!jsonFileName.isEmpty()) {
            mailInfo.attachFileNames.add(jsonFileName);
        }

        // add image files
        ArrayList<FileInfo> fileList = getFileList();
        if(fileList != null && !fileList.isEmpty()) {
            for (FileInfo fileInfo : fileList) {
                // Files for which isOssFile is true are not attached; only the others are added.
                if(!fileInfo.isOssFile())
                    mailInfo.attachFileNames.add(fileInfo.getPathFilename());
            }
        }

        // Runs after all attachments are collected, so it sees the complete list.
        mailInfo.replaceAttachFileLink();

        return mailInfo;
    }

    /**
     *  get tag list of database data info
     *
     *  @return tag list
     */
    public ArrayList<String> getTagList(){
        // Returns an empty list when tags is empty or is not a JSON array; an element error ends
        // the loop but keeps the tags already added.
        ArrayList<String> taglist = new ArrayList<>();
        if(!tags.isEmpty()){
            try {
                JSONArray tagarray = new JSONArray(tags);
                for(int i=0;i<tagarray.length();i++){
                    String tag = tagarray.getString(i);
                    try {
                        taglist.add(tag);
                    }catch(Exception e){
                        CommLog.e("DbDataInfo::getTagList: extract tags exception");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return taglist;
    }

    /**
     * replace the local image path in the text content with "cid:" links
     *
     * @param localPath local image folder path
     */
    public void replaceOssImgLink(String localPath){
        // Normalizes the trailing slash so "/cache/x" and "/cache/x/" give the same result.
        if(!localPath.endsWith("/")){
            localPath = localPath.concat("/");
        }
        textContent = textContent.replace("file://" + localPath, "cid:");
        textContent = textContent.replace(localPath, "cid:");
    }
    /**
     * reset the file path of image attachment
     */
    public void replaceFilePath(String cachpath){
        // Codes "1003" and any unlisted code leave paths unchanged.
        switch(dataCategory){
            case "1001":
                NoteWorker.replaceFilePath(cachpath, this);
                break;
            case "1002":
                NoteWorker.replaceFilePath(cachpath, this);
                break;
            case "1003":
                //photo paths are not replaced
                break;
            case "1006":
                FavoriteWorker.replaceFilePath(cachpath, this);
                break;
            case "1004":
                NoteWorker.replaceFilePath(cachpath, this);
                break;
            case "1009":
                NoteWorker.replaceFilePath(cachpath, this);
                break;
            case "1000":
                ProfileWorker.replaceFilePath(cachpath, this);
                break;
            case "1010":
                NotebookWorker.replaceFilePath(cachpath, this);
                break;
            default:
                break;
        }
    }

    /**
     * get image/attach file list
     *
     * @return image/attach file list
     */
    public ArrayList<FileInfo> getFileList(){
        // Any code not listed, including "1001", goes to NoteWorker.
        ArrayList<FileInfo> list = null;
        switch(dataCategory){
            case "1003":
                list = PhotoWorker.GetFileList(this);
                break;
            case "1006":
                list = FavoriteWorker.GetFileList(this);
                break;
            case "1000":
                list = ProfileWorker.GetFileList(this);
                break;
            case "1010":
                list = NotebookWorker.GetFileList(this);
                break;
            case "1004":
                list = FeedBackWorker.GetFileList(this);
                break;
            default:
                list =  NoteWorker.GetFileList(this);
                break;
        }

        return list;
    }

    /**
     * get need upload file list
     *
     * @return need upload file list
     */
    public ArrayList<FileInfo> getNeedUploadFiles(){
        // Only code "1001" yields a list; every other code returns null, which callers must
        // handle.
        ArrayList<FileInfo> list = null;
        switch(dataCategory){
            case "1001":
                list = NoteWorker.GetFileList(this);
                break;
            default:
                break;
        }

        return list;
    }

    /**
     * replace file info list of data
     * @param fileInfos replaced list
     */
    public void replaceFileList(ArrayList<FileInfo> fileInfos){
        // Round trip: NoteDataInfo reads this record, its file list is swapped, and initDbDataInfo
        // writes the result back into this record; other codes ignore the given list.
        switch(dataCategory){
            case "1001":
            case "1004":
                NoteDataInfo noteDataInfo = new NoteDataInfo();
                noteDataInfo.init(this);

                noteDataInfo.filelist = fileInfos;

                noteDataInfo.initDbDataInfo(this);
                break;
            default:
                break;
        }
    }


}
