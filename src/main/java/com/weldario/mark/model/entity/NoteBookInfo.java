/*
 * A notebook data whose own fields are written to and read from the extMetaData JSON of a
 * DbDataInfo. init(DbDataInfo) takes bookId and bookname from dataId and dataContent, then lets
 * any subMetaData.metaDataNoteBookInfo object override them. initDbDataInfo does the reverse by
 * writing buildJSONObject under that key. isLocked is derived from seckey after every parse and is
 * never written. MetaDataCoverInfo handles the cover in the same build and parse style, and also
 * as a standalone string.
 */
package com.weldario.mark.model.entity;

import com.weldario.mark.common.file.FileInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * a notebook (data category 1010). It lives in the Notebook table and, like every data, in the Data table,
 * where its own fields travel in extMetaData subMetaData.metaDataNoteBookInfo.
 */
public class NoteBookInfo extends BaseDataInfo {

    private static final long serialVersionUID = -1938468573216708346L;

    public String bookId;               // same as dataId
    public String bookname;
    public int isMain;                  // 1: the main (default) notebook
    public String seckey;               // lock password, "" or "0" when not locked
    public boolean isLocked;
    public String ntype;                // "" / "note": notes, "favorite": favorites
    public String open;                 // "1": open, "0": private
    /**
     * Created by init(), so it is non-null after construction; parseJSONObject replaces it only
     * when coverInfo is present.
     */
    public MetaDataCoverInfo coverInfo;

    public NoteBookInfo() {
        this.bookId = "";
        this.bookname = "";
        this.isMain = 0;
        this.seckey = "";
        this.isLocked = false;
        this.ntype = "";
        this.open = "";
        this.dataCategory = "1010";

        // Runs the overriding init() below, which creates coverInfo after the base defaults.
        init();
    }

    @Override
    public void init() {
        super.init();
        this.coverInfo = new MetaDataCoverInfo();
    }

    @Override
    public void init(DbDataInfo dbDataInfo) {
        super.init(dbDataInfo);
        // These base values come first; the metaDataNoteBookInfo object below may overwrite them.
        this.bookId = this.dataId;
        this.bookname = this.dataContent;

        // A parse failure is logged and leaves the values taken from the base fields.
        if (dbDataInfo.extMetaData != null && !dbDataInfo.extMetaData.equals("")) {
            try {
                JSONObject json = dbDataInfo.parseExtMetaData();
                if (json != null && json.has("subMetaData")) {
                    JSONObject submeta = json.getJSONObject("subMetaData");
                    if (submeta.has("metaDataNoteBookInfo")) {
                        parseJSONObject(submeta.getJSONObject("metaDataNoteBookInfo"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Recomputed even when there is no meta data, so an earlier seckey still decides isLocked.
        this.isLocked = isLockKey(this.seckey);
    }

    @Override
    public void initDbDataInfo(DbDataInfo dbDataInfo) {
        super.initDbDataInfo(dbDataInfo);

        try {
            JSONObject obj;
            // Existing extMetaData is kept so that its other top-level keys survive. The whole
            // subMetaData object is replaced, though, so any other entries inside it are dropped.
            if (dbDataInfo.extMetaData != null && !dbDataInfo.extMetaData.isEmpty()) {
                obj = new JSONObject(dbDataInfo.extMetaData);
            } else {
                obj = new JSONObject();
            }

            JSONObject subobj = new JSONObject();
            subobj.put("metaDataNoteBookInfo", this.buildJSONObject());
            obj.put("subMetaData", subobj);

            // If the existing text is not valid JSON, the exception leaves extMetaData unchanged.
            dbDataInfo.extMetaData = obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONObject buildJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("bookId", this.bookId);
        obj.put("bookname", this.bookname);
        // Written as a number, while parseJSONObject reads it with optInt.
        obj.put("isMain", this.isMain);
        obj.put("seckey", this.seckey);
        obj.put("ntype", this.ntype);
        obj.put("open", this.open);
        // Throws if coverInfo has been set to null; construction creates it.
        obj.put("coverInfo", this.coverInfo.buildJSONObject());
        return obj;
    }

    public void parseJSONObject(JSONObject dataJSON) throws JSONException {
        if (dataJSON.has("bookId")) {
            this.bookId = dataJSON.getString("bookId");
            // bookId fills dataId only when dataId is empty, so an existing dataId wins and the
            // two can differ.
            if (this.dataId == null || this.dataId.isEmpty()) {
                this.dataId = this.bookId;
            }
        }
        if (dataJSON.has("bookname")) {
            this.bookname = dataJSON.getString("bookname");
        }
        if (dataJSON.has("isMain")) {
            // optInt accepts a number or numeric text, so "1" gives 1; anything else gives 0.
            this.isMain = dataJSON.optInt("isMain", 0);
        }
        if (dataJSON.has("seckey")) {
            this.seckey = dataJSON.getString("seckey");
        }
        if (dataJSON.has("ntype")) {
            this.ntype = dataJSON.getString("ntype");
        }
        if (dataJSON.has("open")) {
            this.open = dataJSON.getString("open");
        }
        if (dataJSON.has("coverInfo")) {
            // Starts a fresh cover, so fields missing from the JSON take defaults instead of the
            // old cover's values.
            this.coverInfo = new MetaDataCoverInfo();
            this.coverInfo.parseJSONObject(dataJSON.getJSONObject("coverInfo"));
        }
        // A seckey of "1234" locks the notebook; "", "0" or null do not.
        this.isLocked = isLockKey(this.seckey);
    }

    /**
     * cover info as stored in the coverInfo column of the Notebook table
     *
     * @param str json of MetaDataCoverInfo.buildJSONString, may be null or empty
     */
    public static MetaDataCoverInfo parseCoverInfoFromString(String str) {
        // Always returns a cover; null, empty or unparsable text gives the default, with an empty
        // FileInfo and resourceId "".
        MetaDataCoverInfo coverInfo = new MetaDataCoverInfo();
        if (str != null && !str.isEmpty()) {
            try {
                coverInfo.parseJSONObject(new JSONObject(str));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return coverInfo;
    }

    private static boolean isLockKey(String key) {
        return key != null && !key.equals("") && !key.equals("0");
    }

    /**
     * notebook cover: a picture file, or the index of a built-in cover (ResourceManager.NOTEBOOK_COVER_LIST)
     */
    public static class MetaDataCoverInfo implements Serializable {

        private static final long serialVersionUID = 4622108742117913301L;

        public FileInfo fileInfo = new FileInfo();
        public String resourceId = "";

        public JSONObject buildJSONObject() throws JSONException {
            JSONObject obj = new JSONObject();
            // A null fileInfo is written as an empty FileInfo, so the key is always present.
            obj.put("fileInfo", (fileInfo == null ? new FileInfo() : fileInfo).buildJSONObject());
            obj.put("resourceId", resourceId);
            return obj;
        }

        public void parseJSONObject(JSONObject dataJSON) throws JSONException {
            if (dataJSON.has("fileInfo")) {
                FileInfo info = new FileInfo();
                // Parsed into a new FileInfo that is assigned only on success, so a failing parse
                // keeps the previous one.
                info.parseJSONObject(dataJSON.getJSONObject("fileInfo"));
                fileInfo = info;
            }
            if (dataJSON.has("resourceId")) {
                resourceId = dataJSON.getString("resourceId");
            }
        }

        public String buildJSONString() {
            try {
                return buildJSONObject().toString();
            } catch (JSONException e) {
                e.printStackTrace();
                // The "" returned on failure is read back by parseCoverInfoFromString as the
                // default cover.
                return "";
            }
        }
    }
}
