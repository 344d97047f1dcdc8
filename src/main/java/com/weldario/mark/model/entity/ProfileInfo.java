/*
 * Holds a user's profile and notebook ordering and converts it between a DbDataInfo row, JSON and
 * Gson text. Every profile uses the fixed id 1000_profile and category 1000, forced both when
 * loading from a row and when writing to one. Loading reads subMetaData.metaDataProfileInfo from
 * the row's extMetaData and passes it to parseJSONObject, and saving stores buildJSONObject's
 * output at the same path. The list fields must exist before parsing, which init() guarantees,
 * because parsing appends to them.
 */
package com.weldario.mark.model.entity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户个人信息类
 *
 */
public class ProfileInfo extends BaseDataInfo {

	private static final long serialVersionUID = 3967821348208440244L;
	public String userid;
	public String userName;
	public String nickName;
	public String intro;

	public String email;
	public String phoneNumber;

	public String gender;
	public String star;
	public String profession;
	public String templateId;
	public String headImg;
	public String extData;
	public String notebookKey;
	public ArrayList<String> notebookOrder;
	public ArrayList<String> favoritebookOrder;
	public ArrayList<String> noteShortcut;
	/**
	 * Filled from extData.notebookInfos during parsing; buildJSONObject does not write it back.
	 */
	private ArrayList<NoteBookInfo> extNoteBookInfos;
	
	public String waterMarkStatus;//水印状态
	public String waterMarkText ;//水印文字
	 
	
	/**
	 * Strings default to empty and waterMarkStatus to 0, so each string key is present in
	 * buildJSONObject's output even for a fresh profile.
	 */
	public ProfileInfo(){
		
		this.userid = "";
		this.userName = "";
		this.nickName = "";
		this.intro = "";
		
		this.email = "";
		this.phoneNumber = "";

		this.gender = "";
		this.star = "";
		this.profession = "";
		this.templateId = "";
		
		this.headImg = "";
		this.extData = "";
		
		this.notebookKey = "";
		this.waterMarkStatus = "0";
		this.waterMarkText = "";
		
		init();
	}
	
	@Override
	public void init(){
		super.init();
		
		this.notebookOrder = new ArrayList<String>();
		this.favoritebookOrder = new ArrayList<String>();
		this.noteShortcut = new ArrayList<String>();
		this.extNoteBookInfos = new ArrayList<NoteBookInfo>();
	
		// Set here as well as in the row methods, so a profile built without a row already carries
		// the fixed id.
		this.dataId = "1000_profile";
	}
	
	@Override
	public void init(DbDataInfo dbDatainfo){
		
		super.init(dbDatainfo);
		
		this.dataId = "1000_profile";
		this.dataCategory = "1000";
		
		// An empty extMetaData, or one without subMetaData.metaDataProfileInfo, leaves the profile
		// as constructed apart from the base fields, dataId and dataCategory.
		if(dbDatainfo.extMetaData != null && !dbDatainfo.extMetaData.equals("")){
			
			try {
				
				JSONObject json = dbDatainfo.parseExtMetaData();
				if (json == null || !json.has("subMetaData")){
					return;
				}
				
				JSONObject submeta = json.getJSONObject("subMetaData");
				if (!submeta.has("metaDataProfileInfo")){
					return;
				}
				
				parseJSONObject(submeta.getJSONObject("metaDataProfileInfo"));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void initDbDataInfo(DbDataInfo dbDatainfo){
	
		super.initDbDataInfo(dbDatainfo);
		dbDatainfo.dataId = "1000_profile";
		dbDatainfo.dataCategory = "1000";
		
		// Other keys of extMetaData survive, while subMetaData is replaced by an object with only
		// metaDataProfileInfo. If extMetaData is not valid JSON, the exception is swallowed and
		// extMetaData keeps its old text.
		try {
			
			JSONObject obj = null;
			if (dbDatainfo.extMetaData != null && !dbDatainfo.extMetaData.isEmpty()){
				obj = new JSONObject(dbDatainfo.extMetaData);
			}
			else{
				obj = new JSONObject();
			}
		
			JSONObject subobj = new JSONObject();
			subobj.put("metaDataProfileInfo", this.buildJSONObject());
			obj.put("subMetaData", subobj);
			
			dbDatainfo.extMetaData = obj.toString();
			
		} catch (Exception e) {
		}
	}
	/**
	 * notebookKey is written twice, at top level and inside extData, and the watermark fields only
	 * inside extData, which matches where parseJSONObject looks for them. The three order lists
	 * appear only when non-empty.
	 */
	public JSONObject buildJSONObject()throws JSONException{

		JSONObject obj = new JSONObject();
		obj.put("userid", this.userid);
		obj.put("userName", this.userName);
		obj.put("nickName", this.nickName);
		obj.put("intro", this.intro);
		
		obj.put("email", this.email);
		obj.put("phoneNumber", this.phoneNumber);
		
		obj.put("gender", this.gender);
		obj.put("star", this.star);
		obj.put("profession", this.profession);
		obj.put("templateId", this.templateId);
		
		obj.put("headImg", this.headImg);
		obj.put("notebookKey", this.notebookKey);

		if (!this.notebookOrder.isEmpty()) {
			JSONArray jsonArray = new JSONArray();
			for (String str : this.notebookOrder) {
				jsonArray.put(str);
			}
			obj.put("notebookOrder", jsonArray);
		}
		
		if (!this.favoritebookOrder.isEmpty()) {
			JSONArray jsonArray = new JSONArray();
			for (String str : this.favoritebookOrder) {
				jsonArray.put(str);
			}
			obj.put("favoritebookOrder", jsonArray);
		}
		if(!this.noteShortcut.isEmpty()){
			JSONArray jsonArray = new JSONArray();
			for (String str : this.noteShortcut) {
				jsonArray.put(str);
			}
			obj.put("noteShortcut", jsonArray);
		}
		
		JSONObject extObj = new JSONObject();
		extObj.put("notebookKey", this.notebookKey);
		extObj.put("waterMarkStatus",this.waterMarkStatus);
		extObj.put("waterMarkText", this.waterMarkText);
		
		obj.put("extData", extObj);
		return obj;
	}

    public void parseJSONObject(JSONObject dataJSON)throws JSONException{
        
		// A JSONException stops parsing at that key, keeping the values set before it.
		try {
			
			if (dataJSON.has("userid")){
				this.userid = dataJSON.getString("userid");
			}
			
			if (dataJSON.has("userName")){
				this.userName = dataJSON.getString("userName");
			}
			
			if (dataJSON.has("nickName")){
				this.nickName = dataJSON.getString("nickName");
			}
			
			if (dataJSON.has("intro")){
				this.intro = dataJSON.getString("intro");
			}
			
			if (dataJSON.has("email")){
				this.email = dataJSON.getString("email");
			}
			
			if (dataJSON.has("phoneNumber")){
				this.phoneNumber = dataJSON.getString("phoneNumber");
			}
			
			if (dataJSON.has("gender")){
				this.gender = dataJSON.getString("gender");
			}
			
			if (dataJSON.has("star")){
				this.star = dataJSON.getString("star");
			}
			
			if (dataJSON.has("profession")){
				this.profession = dataJSON.getString("profession");
			}
			
			if (dataJSON.has("headImg")){
				this.headImg = dataJSON.getString("headImg");
			}
			
			if (dataJSON.has("templateId")){
				this.templateId = dataJSON.getString("templateId");
			}

			if (dataJSON.has("notebookKey")) {
				this.notebookKey = dataJSON.getString("notebookKey");
			}

			// Each list value is read as text and that text is parsed as a JSON array. Its items
			// are appended to the current list without clearing it, so loading twice doubles the
			// entries.
			if (dataJSON.has("notebookOrder")) {
				String noteOrder = dataJSON.getString("notebookOrder");

				JSONArray jsonArray = new JSONArray(noteOrder);
				for (int i = 0; i < jsonArray.length(); i++) {
					this.notebookOrder.add(jsonArray.getString(i));
				}
			}
			if(dataJSON.has("favoritebookOrder")){
				 String favOrder = dataJSON.getString("favoritebookOrder");
				 JSONArray favArray = new JSONArray(favOrder);
				 for(int i = 0; i< favArray.length(); i++){
					 this.favoritebookOrder.add(favArray.getString(i));
				 }
			}
			if(dataJSON.has("noteShortcut")){
				
				String shortcut = dataJSON.getString("noteShortcut");
				JSONArray jsonArray = new JSONArray(shortcut);
				for(int i =0; i< jsonArray.length(); i++){
					this.noteShortcut.add(jsonArray.getString(i));
				}
			}

			// extData keeps the raw text and is also parsed. Its notebookKey is read after the
			// top-level one, so it wins: top-level k1 with extData k2 leaves notebookKey as k2.
			// The watermark fields are read only from here.
			if (dataJSON.has("extData")) {
				
				this.extData = dataJSON.getString("extData");
				JSONObject jsonObject = new JSONObject(this.extData);
				
				if (jsonObject.has("notebookInfos")) {
					parseJSONArrayToNoteBooks(jsonObject.getJSONArray("notebookInfos"));
				}

				if (jsonObject.has("notebookKey")) {
					this.notebookKey = jsonObject.getString("notebookKey");
				}
				if(jsonObject.has("waterMarkText")){
					this.waterMarkText = jsonObject.getString("waterMarkText");
				}
				if(jsonObject.has("waterMarkStatus")){
					this.waterMarkStatus = jsonObject.getString("waterMarkStatus");
				}
				

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public String buildJSONString(){
		
    	Gson gson = new Gson();
    	return gson.toJson(this);    	
    }
    
    /**
     * Returns null for malformed JSON text instead of throwing.
     */
    public static ProfileInfo getInstanceFromJsonString(String jsonString){
    	
    	Gson gson = new Gson();    	
    	ProfileInfo info = null;
		try{
			info = gson.fromJson(jsonString, ProfileInfo.class);
		}catch(JsonSyntaxException e){
		}
		return info;
    }
    
    /**
     * Appends one NoteBookInfo per array element. A non-object element throws and stops the loop,
     * keeping the entries added before it.
     */
    private void parseJSONArrayToNoteBooks(JSONArray jsonArray)
			throws JSONException {

		for (int i = 0; i < jsonArray.length(); i++) {
			NoteBookInfo noteBookInfo = new NoteBookInfo();
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			noteBookInfo.parseJSONObject(jsonObject);
			this.extNoteBookInfos.add(noteBookInfo);
		}
	}
}
