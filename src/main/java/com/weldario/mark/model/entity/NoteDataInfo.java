/*
 * Holds a note's display, attachment and reminder settings and moves them between a DbDataInfo
 * row, a JSON object and another note. Loading from a row copies the notebook id and the deleted
 * and top flags, then parses the object at subMetaData.metaDataNewNoteInfo of the row's
 * extMetaData. Saving writes buildJSONObject's output back to that same path. The constructor must
 * run init() so filelist and locationInfo exist before a parse appends to them or a build reads
 * them.
 */
package com.weldario.mark.model.entity;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.location.LocationInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteDataInfo extends BaseDataInfo{
	
	private static final long serialVersionUID = 9011754883310637710L;
	public RemindInfo remindInfo;
	public String templateName;
	public String fontName;
	public String ntype;
	public String notebookId;
	public int isDeleted;
	public int isTop;
	public String metaInfo;
	public ArrayList<FileInfo> filelist;
	public LocationInfo locationInfo;
	public String contentStyle;
	public String waterMarkText;
	
	public String waterMarkStyle;
	
	/**
	 * Strings start empty rather than null because buildJSONObject calls isEmpty and equals on
	 * them without guards, and it also reads remindInfo.remindTime.
	 */
	public NoteDataInfo(){
		
		this.remindInfo = new RemindInfo();
		this.templateName = "";
		this.fontName = "";
		this.ntype = "";
		this.notebookId = "";
		this.metaInfo = "";
		this.contentStyle  = "";
		this.waterMarkText = "";
		this.waterMarkStyle = "";
		this.isDeleted = 0;
		this.isTop = 0;
		
		init();
	}
	
	@Override
	public void init(){

		super.init();
		this.filelist = new ArrayList<FileInfo>();
		this.locationInfo = new LocationInfo();
	}
	
	/**
	 * Copies references, so both notes then share the same remindInfo, filelist and locationInfo
	 * objects.
	 */
	public void init(NoteDataInfo notedata){
		super.init(notedata);
		this.remindInfo = notedata.remindInfo;
		this.templateName = notedata.templateName;
		this.fontName = notedata.fontName;
		this.ntype = notedata.ntype;
		this.notebookId = notedata.notebookId;
		this.isDeleted = notedata.isDeleted;
		this.isTop = notedata.isTop;
		this.metaInfo = notedata.metaInfo;
		this.filelist = notedata.filelist;
		this.locationInfo = notedata.locationInfo;
		this.contentStyle = notedata.contentStyle;
		this.waterMarkText = notedata.waterMarkText;
		this.waterMarkStyle = notedata.waterMarkStyle;
	}
	
	@Override
	public void init(DbDataInfo dbDatainfo){
		
		super.init(dbDatainfo);
		this.notebookId = dbDatainfo.notebookId;
		this.isDeleted = dbDatainfo.isDeleted;
		this.isTop = dbDatainfo.isTop;
		
		// A missing or empty extMetaData, or a missing key on the path below, returns early and
		// leaves the parsed fields as they were.
		if(dbDatainfo.extMetaData != null && !dbDatainfo.extMetaData.equals("")){
			
			try {
				
				JSONObject json = dbDatainfo.parseExtMetaData();
				if (json == null || !json.has("subMetaData")){
					return;
				}
				
				JSONObject submeta = json.getJSONObject("subMetaData");
				if (!submeta.has("metaDataNewNoteInfo")){
					return;
				}
				
				parseJSONObject(submeta.getJSONObject("metaDataNewNoteInfo"));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Optional keys appear only when set: fileList when it has at least one entry, templateName
	 * and fontName when non-empty, and remindInfo when remindTime is not 0. A bare note yields
	 * just ntype, locationInfo, contentStyle and the two watermark keys.
	 */
	public JSONObject buildJSONObject()throws JSONException{

		JSONObject obj = new JSONObject();
		JSONArray jarray = new JSONArray();
		for(FileInfo finfo : this.filelist){
			
			jarray.put(finfo.buildJSONObject());
		}
		
		if (jarray.length() > 0){
			obj.put("fileList", jarray);
		}
		
		if (!this.templateName.isEmpty()){
			obj.put("templateName", this.templateName);
		}

		if (!this.fontName.equals("")){
			obj.put("fontName", this.fontName);
		}

		if (this.remindInfo.remindTime != 0){
			obj.put("remindInfo", this.remindInfo.buildJSONObject());
		}
		
		obj.put("ntype", this.ntype);
		
		obj.put("locationInfo", this.locationInfo.buildJSONObject());
	
		// A null from buildNoteDataMetaInfo makes org.json's put drop the key, so an empty or
		// invalid metaInfo is omitted.
		obj.put("metaInfo", this.buildNoteDataMetaInfo());
		
		//内容样式
		obj.put("contentStyle",this.contentStyle);
		
		obj.put("waterMarkText", this.waterMarkText);
		obj.put("waterMarkStyle", this.waterMarkStyle);
		
		return obj;
	}
	
	public void parseJSONObject(JSONObject dataJSON)throws JSONException{
		
		// A JSONException stops parsing at that key, and earlier keys keep their new values. File
		// entries are appended to filelist without clearing it, so parsing twice duplicates them.
		try {
			
			if (dataJSON.has("fileList")){
				
				JSONArray jarray = dataJSON.getJSONArray("fileList");
				for(int i = 0 ; i < jarray.length() ; i++){
					
					JSONObject jobj = jarray.getJSONObject(i);
					
					FileInfo finfo = new FileInfo();
					finfo.parseJSONObject(jobj);
					
					filelist.add(finfo);
				}
			}
			
			if (dataJSON.has("templateName")){
				this.templateName = dataJSON.getString("templateName");
			}
			
			if (dataJSON.has("fontName")){
				this.fontName = dataJSON.getString("fontName");
			}
			
			if (dataJSON.has("remindInfo") && !dataJSON.get("remindInfo").toString().equals("")){
				this.remindInfo.parseJSONObject(dataJSON.getJSONObject("remindInfo"));
			}
			
			if (dataJSON.has("locationInfo")){
				this.locationInfo.parseJSONObject(dataJSON.getJSONObject("locationInfo"));
			}
			
			if (dataJSON.has("ntype")){
				this.ntype = dataJSON.getString("ntype");
			}
			
			if (dataJSON.has("metaInfo")){
				this.metaInfo = dataJSON.getString("metaInfo");
			}
			
			if (dataJSON.has("contentStyle")){
				this.contentStyle = dataJSON.getString("contentStyle");
			}
			
			if (dataJSON.has("waterMarkText")){
				this.waterMarkText = dataJSON.getString("waterMarkText");
			}
			
			if (dataJSON.has("waterMarkStyle")){
				this.waterMarkStyle = dataJSON.getString("waterMarkStyle");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns null both for an empty metaInfo and for text that is not valid JSON.
	 */
	protected JSONObject buildNoteDataMetaInfo(){
		
		try {
			
			if (!this.metaInfo.equals("")){
				JSONObject obj = new JSONObject(this.metaInfo);
				return obj;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	public void initDbDataInfo(DbDataInfo dbDatainfo){
	
		super.initDbDataInfo(dbDatainfo);

		dbDatainfo.isDeleted = this.isDeleted;
		dbDatainfo.isTop = this.isTop;
		dbDatainfo.notebookId = this.notebookId;
		
		// Other keys of extMetaData are kept, but subMetaData is replaced by an object holding
		// only metaDataNewNoteInfo. If extMetaData is not valid JSON, the exception is swallowed
		// and extMetaData stays unchanged, though the three fields above are already set.
		try {
			
			JSONObject obj = null;
			if (dbDatainfo.extMetaData != null && !dbDatainfo.extMetaData.isEmpty()){
				obj = new JSONObject(dbDatainfo.extMetaData);
			}
			else{
				obj = new JSONObject();
			}
		
			JSONObject subobj = new JSONObject();
			subobj.put("metaDataNewNoteInfo", this.buildJSONObject());
			obj.put("subMetaData", subobj);
			
			dbDatainfo.extMetaData = obj.toString();
			
		} catch (Exception e) {
		}
	}
}
