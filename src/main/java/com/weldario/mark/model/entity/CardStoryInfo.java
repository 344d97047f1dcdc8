/*
 * Describes a story card as a cover file, a template name and an ordered list of sections, each
 * holding a text and a file. It serializes in two ways: buildJSONString dumps the whole object
 * with Gson, while buildJSONObject and parseJSONObject map it by hand to and from org.json objects
 * and hand file fields to FileInfo.
 */
package com.weldario.mark.model.entity;

import com.weldario.mark.common.file.FileInfo;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardStoryInfo implements Serializable{
    public FileInfo coverInfo=new FileInfo();
    public String templateName="";
    public ArrayList<SectionInfo> sections=new ArrayList<SectionInfo>();

    public CardStoryInfo(){

    }


    public String buildJSONString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public JSONObject buildJSONObject() throws JSONException {

        JSONObject dataContent = new JSONObject();
        // A JSONException raised inside is only printed, so the caller gets the object filled up
        // to the point of failure.
        try {
            dataContent.put("templateName", templateName);
            dataContent.put("coverInfo", coverInfo.buildJSONObject());
            JSONArray jsonArraySection = new JSONArray();
            for (SectionInfo sectionInfo : sections) {
                jsonArraySection.put(sectionInfo.buildJSONObject());
            }
            dataContent.put("sections", jsonArraySection);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataContent;
    }

    /**
     * Absent keys keep their current values. Parsed sections are appended to the list, so parsing
     * into an object that already has sections adds to them.
     */
    public void parseJSONObject(JSONObject dataJSON)  throws JSONException {
        try {
            if (dataJSON.has("templateName"))
                this.templateName = dataJSON.getString("templateName");
            if (dataJSON.has("coverInfo"))
                this.coverInfo.parseJSONObject(dataJSON.getJSONObject("coverInfo"));
            if (dataJSON.has("sections"))
                this.parseJSONArrayFromSections(dataJSON.getJSONArray("sections"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A section that lacks content or fileInfo throws and ends the loop; sections added before it
     * stay in the list.
     */
    private void parseJSONArrayFromSections(JSONArray jsonArray)  throws JSONException{
        for (int i = 0; i < jsonArray.length(); i++) {
            SectionInfo sectionInfo=new SectionInfo();
            sectionInfo.parseJSONObject(jsonArray.getJSONObject(i));
            sections.add(sectionInfo);
        }
    }

    public static class SectionInfo implements Serializable{
        public String content="";
        public FileInfo fileInfo=new FileInfo();

        public SectionInfo(){

        }

        public JSONObject buildJSONObject()  throws JSONException {
            JSONObject dataFile = new JSONObject();
            dataFile.put("content", content);
            dataFile.put("fileInfo", fileInfo.buildJSONObject());
            return dataFile;
        }

        /**
         * Both keys are required, because getString and getJSONObject throw when a key is missing;
         * a fresh FileInfo replaces the old one.
         */
        public void parseJSONObject(JSONObject dataFileJSON)  throws JSONException{
            this.content = dataFileJSON.getString("content");
            this.fileInfo = new FileInfo();
            this.fileInfo.parseJSONObject(dataFileJSON.getJSONObject("fileInfo"));
        }
    }


}
