/*
 * Manages the publish table of one account's database, which holds username, pwd, seckey and email
 * together with nickname, intro, icon, a sync time and a min/max version pair. Most reads and
 * writes find the row by username, and one lookup goes by email. Each method brackets its work
 * between super.open() and super.close() using the inherited database and cursor fields. The
 * sync-time, version and seckey getters return "" or 0 when no row matches rather than failing.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.PublishInfo;

import java.util.ArrayList;

public class PublishDao extends BaseDao{

	public PublishDao(Context context, String useremail) {
		baseDbHelper = new MarkDBHelper(context, useremail);
	}
	
	/**
	 * Inserts only username, pwd, seckey and email, so the other columns take their table
	 * defaults; returns 0 whatever the outcome.
	 */
	public long addPublishUser(PublishInfo puser){
		super.open();	
		ContentValues values = new ContentValues();
		values.put("username", puser.username);
		values.put("pwd", puser.password);
		values.put("seckey", puser.secKey);
		values.put("email", puser.email);
		CommLog.d("addData:" + values.keySet().toString());
		database.insert(MarkDBHelper.TB_PUBLISH, null, values);
		super.close();
		return 0;
	}
	
	/**
	 * Returns every row, or an empty list when there are none; only the credential and profile
	 * text fields are filled, so version and sync fields keep their PublishInfo defaults.
	 */
	public ArrayList<PublishInfo> getPublishUserInfo(){
		ArrayList<PublishInfo> ret = new ArrayList<PublishInfo>();
		super.open();
		cursor = database.query(MarkDBHelper.TB_PUBLISH, null, null, null,null,null,null,null); 
		while(cursor.moveToNext()){	
			PublishInfo publishInfo = new PublishInfo();
			publishInfo.username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
			publishInfo.password = cursor.getString(cursor.getColumnIndexOrThrow("pwd"));
			publishInfo.secKey = cursor.getString(cursor.getColumnIndexOrThrow("seckey"));
			publishInfo.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
			publishInfo.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
			publishInfo.intro = cursor.getString(cursor.getColumnIndexOrThrow("intro"));
			ret.add(publishInfo);
		}

		super.close();
		return ret;		
	}
	
	/**
	 * Reads only the first row with this email and returns null when none matches.
	 */
	public PublishInfo getPublishUserInfo(String email){
		PublishInfo publishInfo = null;
		super.open();
		String where = "email = ?";
		cursor = database.query(MarkDBHelper.TB_PUBLISH, null, where, new String[]{email},null,null,null,null);
		if(cursor.moveToNext()){	
			publishInfo = new PublishInfo();
			publishInfo.username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
			publishInfo.password = cursor.getString(cursor.getColumnIndexOrThrow("pwd"));
			publishInfo.secKey = cursor.getString(cursor.getColumnIndexOrThrow("seckey"));
			publishInfo.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
			publishInfo.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
			publishInfo.intro = cursor.getString(cursor.getColumnIndexOrThrow("intro"));
		}
		super.close();
		return publishInfo;
	}
	
	/**
	 * Deletes by username, so every row carrying that username is removed.
	 */
	public void deletePublishUser(PublishInfo puser){
		super.open();
		database.delete(MarkDBHelper.TB_PUBLISH, "username = ? ", new String[]{puser.username});
		super.close();
	}
	
	/**
	 * Partial update keyed by username: a field is written only when it is non-null and non-empty,
	 * so blank input never clears a stored value. When nothing qualifies, the update is skipped,
	 * because SQLiteDatabase.update throws IllegalArgumentException on empty values. Returns 0
	 * either way.
	 */
	public long updatePublishUser(PublishInfo puser){
		super.open();	
		ContentValues values = new ContentValues();
		// only non-empty fields are written
		if(puser.password!=null){
			if(!puser.password.equals("")){
				values.put("pwd", puser.password);
			}
		}
		if(puser.secKey!=null){
			if(!puser.secKey.equals("")){
				values.put("seckey", puser.secKey);
			}
		}
		if(puser.email!=null){
			if(!puser.email.equals("")){
				values.put("email", puser.email);
			}
		}
		if(puser.nickname!=null){
			if(!puser.nickname.equals("")){
				values.put("nickname", puser.nickname);
			}
		}
		if(puser.intro!=null){
			if(!puser.intro.equals("")){
				values.put("intro", puser.intro);
			}
		}
		
		CommLog.d("updateUser:" + values.keySet().toString());
		if(values.size() > 0){
			database.update(MarkDBHelper.TB_PUBLISH, values, "username = ?", new String[] { puser.username });
		}
		super.close();
		return 0;
	}
	
	/**
	 * Writes only pwd and seckey, under the same non-null, non-empty rule; all other columns are
	 * left as they are. Returns 0.
	 */
	public long loginUpdatePublishUser(PublishInfo puser){
		super.open();	
		ContentValues values = new ContentValues();
		if(puser.password!=null){
			if(!puser.password.equals("")){
				values.put("pwd", puser.password);
			}
		}
		if(puser.secKey!=null){
			if(!puser.secKey.equals("")){
				values.put("seckey", puser.secKey);
			}
		}

		CommLog.d("loginUpdateUser:" + values.keySet().toString());
		database.update(MarkDBHelper.TB_PUBLISH, values, "username = ?", new String[] { puser.username });
		super.close();
		return 0;
	}
	
	/**
	 * Stamps sync_time with the current time as text in "yyyy-MM-dd HH:mm:ss" form, which
	 * getSyncTime reads back unchanged.
	 */
	public void updatePublishUserSyncTime(PublishInfo puser){
		super.open();	
		ContentValues values = new ContentValues();
		values.put("sync_time", CommUtils.formatDate(CommUtils.getLongTime(), "yyyy-MM-dd HH:mm:ss"));
		database.update(MarkDBHelper.TB_PUBLISH, values, "username = ?", new String[] { puser.username });
		super.close();
	}
	
	/**
	 * Returns "" when no row has this username; a NULL sync_time comes back as null from
	 * getString.
	 */
	public String getSyncTime(PublishInfo puser){
		String ret = "";
		super.open();
		cursor = database.query(MarkDBHelper.TB_PUBLISH, new String[]{"sync_time"}, "username = ?",new String[]{String.valueOf(puser.username)},null,null,null); 
		if(cursor.moveToNext()){	
			ret = cursor.getString(cursor.getColumnIndexOrThrow("sync_time"));
		}
		super.close();
		return ret;			
	}
	
	/**
	 * Writes min_version alone; updateMaxVersion does the same for max_version, and getVersion
	 * reads both.
	 */
	public void updateMinVersion(PublishInfo puser){
		super.open();	
		ContentValues values = new ContentValues();
		values.put("min_version", puser.minVersion);

		CommLog.d("updateVersion:" + values.toString());
		database.update(MarkDBHelper.TB_PUBLISH, values, "username = ?", new String[] { puser.username });
		super.close();
	}
	
	public void updateMaxVersion(PublishInfo puser){
		super.open();	
		ContentValues values = new ContentValues();
		values.put("max_version", puser.maxVersion);
		CommLog.d("updateVersion:" + values.toString());
		database.update(MarkDBHelper.TB_PUBLISH, values, "username = ?", new String[] { puser.username });

		super.close();
	}
	
	/**
	 * Fills minVersion and maxVersion on the given object in place; if no row matches, the object
	 * keeps its previous values.
	 */
	public void getVersion(PublishInfo puser){
		super.open();
		cursor = database.query(MarkDBHelper.TB_PUBLISH, new String[]{"min_version","max_version"}, "username = ?",new String[]{String.valueOf(puser.username)},null,null,null, null); 
		if(cursor.moveToNext()){	
			puser.minVersion = cursor.getLong(cursor.getColumnIndexOrThrow("min_version")); 
			puser.maxVersion = cursor.getLong(cursor.getColumnIndexOrThrow("max_version")); 
		}
		super.close();
	}
	
	/**
	 * Returns 0 when no row matches the username.
	 */
	public long getMaxVersion(PublishInfo puser){
		super.open();
		long ret = 0;
		cursor = database.query(MarkDBHelper.TB_PUBLISH, new String[]{"max_version"}, "username = ?",new String[]{String.valueOf(puser.username)},null,null,null, null); 
		if(cursor.moveToNext()){	
			ret = cursor.getLong(cursor.getColumnIndexOrThrow("max_version")); 
		}
		super.close();
		return ret;		
	}

	/**
	 * Mirror of getMaxVersion for min_version; 0 when no row matches.
	 */
	public long getMinVersion(PublishInfo puser){
		super.open();
		long ret = 0;
		cursor = database.query(MarkDBHelper.TB_PUBLISH, new String[]{"min_version"}, "username = ?",new String[]{String.valueOf(puser.username)},null,null,null, null); 
		if(cursor.moveToNext()){	
			ret = cursor.getLong(cursor.getColumnIndexOrThrow("min_version")); 
		}
		super.close();
		return ret;			
	}
	
	/**
	 * A missing row and a NULL column both come back as "", so callers only need to test for
	 * empty.
	 */
	public String getSecKey(PublishInfo puser){
		super.open();
		String seckey = "";
		cursor = database.query(MarkDBHelper.TB_PUBLISH, new String[]{"seckey"}, "username = ?",new String[]{String.valueOf(puser.username)},null,null,null, null); 
		if(cursor.moveToNext()){	
			seckey = cursor.getString(cursor.getColumnIndexOrThrow("seckey")); 
		}
	
		super.close();
		if(seckey == null)
			seckey =  "";	
		return seckey;			
	}
	
	/**
	 * Overwrites seckey with whatever is passed, including null or "", unlike updatePublishUser,
	 * which skips blank values.
	 */
	public void setSecKey(PublishInfo puser, String seckey){
		super.open();	
		ContentValues values = new ContentValues();
		values.put("seckey", seckey);
		database.update(MarkDBHelper.TB_PUBLISH, values, "username = ?", new String[] { puser.username });
		super.close();				
	}
	
	public void deleteAllData() {
		super.open();
		database.delete(MarkDBHelper.TB_PUBLISH, null, null);
		super.close();
	}
	
	/**
	 * Inserts every item with all ten columns under a single open and close, rather than reopening
	 * the database per row. It uses insert, not replace, and plist must be non-null because size()
	 * is called first.
	 */
	public void addBatchData(ArrayList<PublishInfo> plist){
		int size = plist.size();
		super.open();
		for(int i=0; i<size; i++){
			PublishInfo puser = plist.get(i);
			ContentValues values = new ContentValues();
			values.put("username", puser.username);
			values.put("nickname", puser.nickname);
			values.put("pwd", puser.password);
			values.put("seckey", puser.secKey);
			values.put("icon", puser.icon);
			values.put("intro", puser.intro);
			values.put("email", puser.email);
			values.put("sync_time", puser.syncTime);
			values.put("min_version", puser.minVersion);
			values.put("max_version", puser.maxVersion);
			CommLog.d("addData:" + "addBatchData " + i + " " + values.keySet().toString());
			database.insert(MarkDBHelper.TB_PUBLISH, null, values);			
		}
		super.close();			
	}
}
