/*
 * Keeps one SQLite database file per account and evolves its schema, using Android's
 * SQLiteOpenHelper lifecycle. The constructor turns an account string into a file name and fixes
 * the target version at 29. onCreate builds the complete current set of tables for a new file.
 * onUpgrade brings an older file forward by running a chain of independent steps, each gated on
 * the version the file was at. The public table-name fields are shared between the SQL here and
 * callers that query these tables; since a new file never passes through onUpgrade, a column added
 * by an upgrade step also has to appear in onCreate for both paths to match.
 */
package com.weldario.mark.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper opens the file lazily on the first getReadableDatabase or getWritableDatabase
 * call. It then runs onCreate if the file has no stored version, or onUpgrade when the stored
 * version is below the one passed to the constructor, inside a transaction that also records the
 * new version.
 */
public class MarkDBHelper extends SQLiteOpenHelper{
	
	/**
	 * Schema version handed to SQLiteOpenHelper and written into the file after onCreate or
	 * onUpgrade succeeds. Raising it to N makes every existing file run onUpgrade once with
	 * oldVersion set to its stored value, so a schema change needs a new "oldVersion < N" block
	 * plus the matching change in onCreate.
	 */
	private static int versionCode = 29;
	/**
	 * Prefix of every database file name; the constructor appends the converted account string and
	 * ".db".
	 */
	private static String DB_NAME = "mark_";
	
	/**
	 * Table names used in the SQL below and by callers. Several upgrade statements write names
	 * literally ("Data", "User", "Sync", "Profile"), so changing one of these values does not
	 * change the table those statements touch.
	 */
	public static String TB_DATA = "Data";
	public static String TB_USER = "User";
	public static String TB_Profile = "Profile";
	/**
	 * Names the current sync queue, which is separate from an older table literally called Sync;
	 * the version-23 step copies rows from that older table into this one.
	 */
	public static String TB_SYNC = "SyncNew";
	public static String TB_Pull = "Pull";
	public static String TB_REMIND = "Remind";
	public static String TB_FRIEND = "Friend";
	public static String TB_PUBLISH = "Publish";
	public static String TB_TAG = "Tag";
	public static String TB_FRIENDDATA = "FriendData";
	public static String TB_DATATAG = "DataTag";
	public static String TB_USERTAG = "UserTag";
	/**
	 * Distinct from the older Setting table created by the version-9 step; both can exist in an
	 * upgraded file, and no step moves rows between them.
	 */
	public static String TB_SETTING_NEW = "NewSetting";
	public static String TB_HINT = "Hint";
	public static String TB_PUBLISH_PULL = "PublishPull";
	public static String TB_DRAFT_DATA = "DraftData";
	public static String TB_TRASH_DATA = "TrashData";
	public static String TB_NOTEBOOK = "Notebook";
	/**
	 * NewUser and NewProfile are separate tables keyed by userid, kept alongside the
	 * username-keyed User and Profile tables rather than replacing them.
	 */
	public static String TB_NEWUSER = "NewUser";
	public static String TB_NEWPROFILE = "NewProfile";
	public static String TB_MARK_DATA = "MarkData";
	
	/**
	 * Different account strings give different file names, so each account's tables live in a
	 * database of their own.
	 */
	public MarkDBHelper(Context context, String dbName){
		super(context, DB_NAME.concat(dbName.replace("@", "._")).concat(".db"), null, versionCode);
	}
	/**
	 * 创建所有数据表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		//数据表
		db.execSQL("CREATE TABLE if not exists " + TB_DATA +
				" (data_id TEXT ," +
				"data_title TEXT NOT NULL DEFAULT ''," +
				"data_content TEXT NOT NULL DEFAULT ''," +
				"create_time INT," +
				"edit_time INT," +
				"next_time INT," +
				"data_tag TEXT NOT NULL DEFAULT ''," +
				"mail_path TEXT NOT NULL DEFAULT ''," +
				"pic_path TEXT NOT NULL DEFAULT ''," +
				"album_path TEXT NOT NULL DEFAULT ''," +
				"share_url TEXT NOT NULL DEFAULT ''," +
				"data_category TEXT NOT NULL DEFAULT ''," +
				"sub_meta_data TEXT NOT NULL DEFAULT ''," +
				"full_content TEXT NOT NULL DEFAULT ''," +
				"sub_other_data TEXT NOT NULL DEFAULT ''," +
				"dataFrom TEXT NOT NULL DEFAULT ''," +
				"dataTo TEXT NOT NULL DEFAULT ''," +
				"shareType TEXT NOT NULL DEFAULT ''," +
				"notebookId TEXT NOT NULL DEFAULT ''," +
				"isDeleted INT DEFAULT (0),"+
				"isTop INT DEFAULT (0),"+
				"primary key (data_id))");
		//草稿表
		db.execSQL("CREATE TABLE  if not exists " + TB_DRAFT_DATA + 
				" (data_id TEXT," +
				"data_title TEXT NOT NULL DEFAULT ''," +
				"data_content TEXT NOT NULL DEFAULT ''," +
				"create_time INT," +
				"edit_time INT," +
				"next_time INT," +
				"data_tag TEXT NOT NULL DEFAULT ''," +
				"mail_path TEXT NOT NULL DEFAULT ''," +
				"pic_path TEXT NOT NULL DEFAULT ''," +
				"album_path TEXT NOT NULL DEFAULT ''," +
				"share_url TEXT NOT NULL DEFAULT ''," +
				"data_category TEXT NOT NULL DEFAULT ''," +
				"sub_meta_data TEXT NOT NULL DEFAULT ''," +
				"full_content TEXT NOT NULL DEFAULT ''," +
				"sub_other_data TEXT NOT NULL DEFAULT ''," +
				"dataFrom TEXT NOT NULL DEFAULT ''," +
				"dataTo TEXT NOT NULL DEFAULT ''," +
				"shareType TEXT NOT NULL DEFAULT ''," +
				"notebookId TEXT NOT NULL DEFAULT ''," +
				"primary key (data_id))");
		//垃圾表
		db.execSQL("CREATE TABLE  if not exists " + TB_TRASH_DATA + 
				" (data_id TEXT," +
				"data_title TEXT NOT NULL DEFAULT ''," +
				"data_content TEXT NOT NULL DEFAULT ''," +
				"create_time INT," +
				"edit_time INT," +
				"data_tag TEXT NOT NULL DEFAULT ''," +
				"mail_path TEXT NOT NULL DEFAULT ''," +
				"pic_path TEXT NOT NULL DEFAULT ''," +
				"album_path TEXT NOT NULL DEFAULT ''," +
				"share_url TEXT NOT NULL DEFAULT ''," +
				"data_category TEXT NOT NULL DEFAULT ''," +
				"next_time INT," +
				"sub_meta_data TEXT NOT NULL DEFAULT ''," +
				"full_content TEXT NOT NULL DEFAULT ''," +
				"sub_other_data TEXT NOT NULL DEFAULT ''," +
				"dataFrom TEXT NOT NULL DEFAULT ''," +
				"dataTo TEXT NOT NULL DEFAULT ''," +
				"shareType TEXT NOT NULL DEFAULT ''," +
				"primary key (data_id))");
		//老用户表
		db.execSQL("CREATE TABLE  if not exists " + TB_USER + 
				" (username TEXT," +
				"nickname TEXT NOT NULL DEFAULT ''," +
				"pwd TEXT NOT NULL DEFAULT ''," +
				"seckey TEXT NOT NULL DEFAULT ''," +
				"icon TEXT NOT NULL DEFAULT ''," +
				"intro TEXT NOT NULL DEFAULT ''," +
				"email TEXT NOT NULL DEFAULT ''," +
				"sync_time TEXT NOT NULL DEFAULT ''," +
				"min_version INT," +
				"max_version INT," +
				"friendUpdateTime INT," +
				"gesture TEXT NOT NULL DEFAULT ''," +
				"gesture_error INT," +
				"phoneNumber TEXT NOT NULL DEFAULT ''," +
				"useremail TEXT NOT NULL DEFAULT ''," +
				"userwx TEXT NOT NULL DEFAULT ''," +
				"regType INT," +
				"primary key (username))");
		//新用户表
		db.execSQL("CREATE TABLE if not exists " + TB_NEWUSER + 
				" (userid TEXT," +
				"username TEXT NOT NULL DEFAULT ''," +
				"loginname TEXT NOT NULL DEFAULT ''," +
				"nickname TEXT NOT NULL DEFAULT ''," +
				"pwd TEXT NOT NULL DEFAULT ''," +
				"seckey TEXT NOT NULL DEFAULT ''," +
				"icon TEXT NOT NULL DEFAULT ''," +
				"intro TEXT NOT NULL DEFAULT ''," +
				"email TEXT NOT NULL DEFAULT ''," +
				"sync_time TEXT NOT NULL DEFAULT ''," +
				"min_version INT," +
				"max_version INT," +
				"friendUpdateTime INT," +
				"gesture TEXT NOT NULL DEFAULT ''," +
				"gesture_type TEXT NOT NULL DEFAULT ''," +
				"gesture_error INT," +
				"phoneNumber TEXT NOT NULL DEFAULT ''," +
				"useremail TEXT NOT NULL DEFAULT ''," +
				"userwx TEXT NOT NULL DEFAULT ''," +
				"userqq TEXT NOT NULL DEFAULT ''," +
				"userfb TEXT NOT NULL DEFAULT ''," +
				"regType INT," +
				"expiredate TEXT NOT NULL DEFAULT ''," +
				"primary key (userid))");
		//老用户信息表
		db.execSQL("CREATE TABLE if not exists " + TB_Profile + 
				" (userName TEXT," +
				"nickName TEXT NOT NULL DEFAULT ''," +
				"intro TEXT NOT NULL DEFAULT ''," +
				"email TEXT NOT NULL DEFAULT ''," +
				"headImg TEXT NOT NULL DEFAULT ''," +
				"phoneNumber TEXT NOT NULL DEFAULT ''," +
				"gender TEXT NOT NULL DEFAULT ''," +
				"star TEXT NOT NULL DEFAULT ''," +
				"profession TEXT NOT NULL DEFAULT ''," +
				"templateId TEXT NOT NULL DEFAULT ''," +
				"notebookOrder TEXT NOT NULL DEFAULT ''," +
				"extData TEXT NOT NULL DEFAULT ''," +
				"primary key (userName))");
		//新用户信息表
		db.execSQL("CREATE TABLE  if not exists " + TB_NEWPROFILE + 
				" (userid TEXT," +
				"intro TEXT NOT NULL DEFAULT ''," +
				"headImg TEXT NOT NULL DEFAULT ''," +
				"gender TEXT NOT NULL DEFAULT ''," +
				"star TEXT NOT NULL DEFAULT ''," +
				"profession TEXT NOT NULL DEFAULT ''," +
				"templateId TEXT NOT NULL DEFAULT ''," +
				"notebookOrder TEXT NOT NULL DEFAULT ''," +
                "favoritebookOrder TEXT DEFAULT ''," +
                "extData TEXT NOT NULL DEFAULT ''," +
				"primary key (userid))");
		//同步表
		db.execSQL("CREATE TABLE if not exists " + TB_SYNC + 
				" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"data_id TEXT," +
				"operate TEXT NOT NULL DEFAULT ''," +
				"sync_flag TEXT NOT NULL DEFAULT ''," +
				"error INT DEFAULT (0))");
		//拉取表
		db.execSQL("CREATE TABLE  if not exists " + TB_Pull + 
				" (data_id TEXT," +
				"version INT NOT NULL DEFAULT ''," +
				"operate TEXT NOT NULL DEFAULT ''," +
				"folder TEXT NOT NULL DEFAULT ''," +
				"error INT DEFAULT (0)," +
				"email TEXT NOT NULL DEFAULT ''," +
				"primary key (data_id))");
		//标签表
		db.execSQL("CREATE TABLE if not exists " + TB_TAG + 
				" (tag_name TEXT," +
				"create_time INT," +
				"tag_count INT," +
				"primary key (tag_name))");
		//提醒表
		db.execSQL("CREATE TABLE  if not exists " + TB_REMIND + 
				" (data_id TEXT," +
				"data_title TEXT NOT NULL DEFAULT ''," +
				"data_content TEXT NOT NULL DEFAULT ''," +
				"full_content TEXT NOT NULL DEFAULT ''," +
				"data_tag TEXT NOT NULL DEFAULT ''," +
				"mail_path TEXT NOT NULL DEFAULT ''," +
				"share_url TEXT NOT NULL DEFAULT ''," +
				"data_category TEXT NOT NULL DEFAULT ''," +
				"sub_meta_data TEXT NOT NULL DEFAULT ''," +
				"create_time INT," +
				"edit_time INT," +
				"next_time INT," +
				"dataFrom TEXT NOT NULL DEFAULT ''," +
				"dataTo TEXT NOT NULL DEFAULT ''," +
				"shareType TEXT NOT NULL DEFAULT ''," +
				"isDeleted INT DEFAULT (0),"+
				"primary key (data_id))");
		//好友表
		db.execSQL("CREATE TABLE  if not exists " + TB_FRIEND +
				" (userName TEXT UNIQUE," +
				"nickName TEXT," +
				"intro TEXT," +
				"email TEXT," + 
				"phoneNumber TEXT," +
				"gender TEXT," +
				"star TEXT," +
				"profession TEXT," +
				"tags TEXT," +
				"headImg TEXT," +
				"headImgLocal TEXT," +
				"remarkname TEXT," +
				"countersign TEXT," +
				"status TEXT," +
				"countersignfrom TEXT," +
				"addstatus TEXT," +
				"create_time INT," +
				"primary key (userName))");
		//好友数据表
		db.execSQL("CREATE TABLE  if not exists " + " FriendData (data_id TEXT," +
				"data_title TEXT," +
				"data_content TEXT," +
				"create_time INT," +
				"edit_time INT," +
				"data_tag TEXT," +
				"mail_path TEXT," +
				"share_url TEXT," +
				"data_category TEXT," +
				"next_time INT," +
				"sub_meta_data TEXT," +
				"full_content TEXT," +
				"dataFrom TEXT," +
				"dataTo TEXT," +
				"shareType TEXT," +
				"primary key (data_id))");
		//数据&标签关系表
		db.execSQL("CREATE TABLE if not exists " + TB_DATATAG + " " +
				"(data_id TEXT ," +
				"tag_name TEXT NOT NULL DEFAULT ''," +
				"status TEXT NOT NULL DEFAULT ''," +
				"create_time INT ," +
				"primary key (data_id,tag_name) )");
		//用户&标签关系表
		db.execSQL("CREATE TABLE if not exists " + TB_USERTAG +
				"(user_name TEXT ," +
				"tag_name TEXT NOT NULL DEFAULT ''," +
				"tag_from TEXT NOT NULL DEFAULT ''," +
				"email TEXT NOT NULL DEFAULT ''," +
				"status TEXT NOT NULL DEFAULT ''," +
				"create_time INT ," +
				"primary key (user_name,tag_name) )");
		//设置表
		db.execSQL("CREATE TABLE if not exists " + TB_SETTING_NEW +
				" (key TEXT," +
				"value TEXT NOT NULL DEFAULT ''," +
				"status TEXT NOT NULL DEFAULT ''," +
				"themeId TEXT NOT NULL DEFAULT ''," +
				"modify_time INT ," +
				"create_time INT )");
		//提示表
		db.execSQL("CREATE TABLE  if not exists " + TB_HINT + 
				" (hintid INTEGER PRIMARY KEY AUTOINCREMENT," +
				"hintType TEXT NOT NULL DEFAULT ''," +
				"status TEXT NOT NULL DEFAULT ''," +
				"hintContent TEXT NOT NULL DEFAULT ''," +
				"create_time INT )");
		//手账簿表
		db.execSQL("CREATE TABLE if not exists " + TB_NOTEBOOK + 
				" (data_id text," +
				"bookname text NOT NULL DEFAULT ''," +
				"isMain INT DEFAULT (0)," +
				"seckey TEXT NOT NULL DEFAULT ''," +
				"coverInfo TEXT NOT NULL DEFAULT ''," +
				"ntype TEXT NOTE NULL DEFAULT ''," +
				"open TEXT NOT NULL DEFAULT ''," +  //是否开源
				"primary key (data_id))");
        //marker skimming过的数据表  
        db.execSQL("CREATE TABLE if not exists " + TB_MARK_DATA +
                " (data_id TEXT ," +
                "data_category TEXT NOT NULL DEFAULT ''," +
                "data_title TEXT NOT NULL DEFAULT ''," +
                "data_content TEXT NOT NULL DEFAULT ''," +
                "full_content TEXT NOT NULL DEFAULT ''," +
                "create_time INT," +
                "edit_time INT," +
                "mail_path TEXT NOT NULL DEFAULT ''," +
                "sub_meta_data TEXT NOT NULL DEFAULT ''," +
                "sub_other_data TEXT NOT NULL DEFAULT ''," +
                "data_tag TEXT NOT NULL DEFAULT ''," +
                "dataFrom TEXT NOT NULL DEFAULT ''," +
                "dataTo TEXT NOT NULL DEFAULT ''," +
                "shareType TEXT NOT NULL DEFAULT ''," +
                "isDeleted INT DEFAULT (0),"+
                "contentId TEXT NOT NULL DEFAULT ''," +
                "originId TEXT NOT NULL DEFAULT ''," +
                "primary key (data_id))");
	}

	/**
	 * Each block is a plain if rather than else-if, so a file runs every step whose threshold
	 * exceeds its stored version, oldest first. For example, oldVersion 20 skips everything up to
	 * the version-19 step and then runs the blocks for 21, 22, 23, the 15-to-23 range, 25, 27, 28
	 * and 29. Any statement that throws aborts the whole upgrade: the surrounding transaction
	 * rolls back and the stored version stays unchanged, so the next open starts again from the
	 * same point.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Before version 6: adds seckey to User, then creates Remind and fills it from Data. ALTER
		// TABLE ADD COLUMN fails when the column already exists or the table is absent, which in
		// this method means the whole upgrade fails.
		if(oldVersion<6){
			db.execSQL("alter table User ADD COLUMN seckey TEXT;");
			db.execSQL("CREATE TABLE  if not exists  Remind " +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"data_id TEXT," +
					"data_title TEXT," +
					"data_content TEXT," +
					"full_content TEXT," +
					"data_tag TEXT," +
					"mail_path TEXT," +
					"share_url TEXT," +
					"data_category TEXT," +
					"sub_meta_data TEXT," +
					"create_time INT," +
					"edit_time INT," +
					"next_time INT)");
			// The insert has no column list, so the 13 selected columns must stay in the same
			// order as Remind's definition above; the copy also reads an _id column from Data.
			// Only rows whose data_category equals '1002' are copied, and Data keeps its own
			// copies of them.
			db.execSQL("insert into Remind select _id,data_id,data_title,data_content,full_content,data_tag,mail_path,share_url,data_category," +
					"sub_meta_data,create_time,edit_time,next_time from Data where data_category = '1002';");
		}
		
		// Before version 7: creates Friend and Publish with autoincrement _id keys and adds email
		// to Pull and friendUpdateTime to User; Pull and User have to exist already for those
		// ALTERs to succeed.
		if(oldVersion<7){
			db.execSQL("CREATE TABLE  if not exists  Friend " +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"userName TEXT," +
					"nickName TEXT," +
					"intro TEXT," +
					"email TEXT," + 
					"phoneNumber TEXT," +
					"gender TEXT," +
					"star TEXT," +
					"profession TEXT," +
					"tags TEXT," +
					"headImg TEXT," +
					"headImgLocal TEXT," +
					"remarkname TEXT," +
					"countersign TEXT," +
					"status TEXT," +
					"create_time INT)");
			db.execSQL("CREATE TABLE  if not exists  Publish (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"username TEXT," +
					"nickname TEXT," +
					"pwd TEXT," +
					"seckey TEXT," +
					"icon TEXT," +
					"intro TEXT," +
					"email TEXT," +
					"sync_time TEXT," +
					"min_version INT," +
					"max_version INT," +
					"gesture TEXT," +
					"gesture_error INT)");
			db.execSQL("alter table Pull ADD COLUMN email TEXT;");
			db.execSQL("alter table User ADD COLUMN friendUpdateTime INT;");
		}

		// Before version 8: creates FriendData and the two tag link tables, and widens Profile,
		// Data, Remind and Friend.
		if(oldVersion<8){
			// data_id is declared UNIQUE alongside the autoincrement _id, so inserting a second
			// row with an existing data_id fails with a constraint error.
			db.execSQL("CREATE TABLE  if not exists  FriendData (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"data_id TEXT UNIQUE," +
					"data_title TEXT," +
					"data_content TEXT," +
					"create_time INT," +
					"edit_time INT," +
					"data_tag TEXT," +
					"mail_path TEXT," +
					"share_url TEXT," +
					"data_category TEXT," +
					"next_time INT," +
					"sub_meta_data TEXT," +
					"full_content TEXT," +
					"dataFrom TEXT," +
					"DataTo TEXT," +
					"shareType TEXT)");
			// The composite primary key allows one row per (data_id, tag_name) pair, so a note can
			// carry many tags and a tag many notes, but the same pair cannot be stored twice;
			// UserTag below does the same per (user_name, tag_name).
			db.execSQL("CREATE TABLE if not exists DataTag" +
					"(data_id TEXT ," +
					"tag_name TEXT ," +
					"status TEXT ," +
					"create_time INT ," +
					"primary key (data_id,tag_name) )");
			db.execSQL("CREATE TABLE if not exists UserTag" +
					"(user_name TEXT ," +
					"tag_name TEXT ," +
					"tag_from TEXT ," +
					"email TEXT ," +
					"status TEXT ," +
					"create_time INT ," +
					"primary key (user_name,tag_name) )");
			// Columns added by ALTER in these steps carry no NOT NULL DEFAULT '', so existing rows
			// get NULL in them; code reading an upgraded file can see NULL where a newly created
			// file would hold ''.
			db.execSQL("alter table Profile ADD COLUMN templateId TEXT;");
			db.execSQL("alter table Data ADD COLUMN shareType TEXT;");
			db.execSQL("alter table Data ADD COLUMN dataFrom TEXT;");
			db.execSQL("alter table Data ADD COLUMN dataTo TEXT;");
			db.execSQL("alter table Remind ADD COLUMN shareType TEXT;");
			db.execSQL("alter table Remind ADD COLUMN dataFrom TEXT;");
			db.execSQL("alter table Remind ADD COLUMN dataTo TEXT;");
			db.execSQL("alter table Friend ADD COLUMN countersignfrom TEXT;");
			db.execSQL("alter table Friend ADD COLUMN addstatus TEXT;");			
		}
		
		// Before version 9: a settings table keyed by key, so each key holds at most one row; the
		// later NewSetting table has no primary key and allows repeated keys.
		if(oldVersion<9){
			db.execSQL("CREATE TABLE  if not exists  Setting (key TEXT," +
					"value TEXT," +
					"status TEXT," +
					"modify_time INT ," +
					"create_time INT ," +
					"primary key (key))");		
		}
		
		// Before version 10: hint rows get an AUTOINCREMENT hintid, so ids grow with each insert
		// and are not reused after a deletion.
		if(oldVersion<10){
			db.execSQL("CREATE TABLE  if not exists  Hint (hintid INTEGER PRIMARY KEY AUTOINCREMENT," +
					"hintType TEXT," +
					"status TEXT," +
					"hintContent TEXT," +
					"create_time INT )");		
		}
		
		// Before version 11: creates PublishPull with one row per data_id.
		if(oldVersion<11){
			db.execSQL("CREATE TABLE  if not exists  PublishPull (data_id TEXT," +
					"version INT," +
					"operate TEXT," +
					"folder TEXT," +
					"error INT DEFAULT (0)," +
					"email TEXT," +
					"primary key (data_id))");
			// Empties the old Sync table outright, discarding any pending entries in it; the
			// statement fails if Sync does not exist.
			db.execSQL("delete from Sync ;");
		}
		
		// Before version 13: SQLite cannot add a primary key to an existing table, so Data is
		// rebuilt through DumpData in a fixed order: create DumpData, copy, drop Data, create Data
		// with data_id as primary key, copy back, drop DumpData. Dropping Data before the create
		// matters, because "if not exists" would otherwise keep the old table unchanged.
		if (oldVersion < 13) {
			db.execSQL("CREATE TABLE  if not exists  DumpData (data_id TEXT," +
					"data_title TEXT," +
					"data_content TEXT," +
					"create_time INT," +
					"edit_time INT," +
					"data_tag TEXT," +
					"mail_path TEXT," +
					"pic_path TEXT," +
					"album_path TEXT," +
					"share_url TEXT," +
					"data_category TEXT," +
					"next_time INT," +
					"sub_meta_data TEXT," +
					"full_content TEXT," + 
					"sub_other_data TEXT," +
					"dataFrom TEXT," +
					"dataTo TEXT," +
					"shareType TEXT," +
					"primary key (data_id))");	
			// DISTINCT removes only rows identical in every listed column. Two rows with the same
			// data_id but a different edit_time both pass DISTINCT, collide on DumpData's primary
			// key, and the INSERT aborts the upgrade. Only the 18 listed columns are carried over;
			// any other Data column, such as the _id read by the version-6 step, is lost in the
			// rebuild.
			db.execSQL("INSERT INTO DumpData (data_id,data_title,data_content,create_time,edit_time,data_tag,mail_path," +
					"pic_path,album_path,share_url,data_category,next_time,sub_meta_data,full_content,sub_other_data," +
					"dataFrom,dataTo,shareType)" +
					" SELECT DISTINCT data_id,data_title,data_content,create_time,edit_time,data_tag,mail_path,pic_path," +
					"album_path,share_url,data_category,next_time,sub_meta_data,full_content,sub_other_data,dataFrom," +
					"dataTo,shareType FROM Data ;");	
			db.execSQL("drop table Data ;");	
			// The rebuilt Data has no NOT NULL defaults; later steps add isDeleted, notebookId and
			// isTop to it by ALTER.
			db.execSQL("CREATE TABLE  if not exists " + TB_DATA + " (data_id TEXT,data_title TEXT,data_content TEXT," +
					"create_time INT," +
					"edit_time INT," +
					"data_tag TEXT," +
					"mail_path TEXT," +
					"pic_path TEXT," +
					"album_path TEXT," +
					"share_url TEXT," +
					"data_category TEXT," +
					"next_time INT," +
					"sub_meta_data TEXT," +
					"full_content TEXT," + 
					"sub_other_data TEXT," +
					"dataFrom TEXT," +
					"dataTo TEXT," +
					"shareType TEXT," +
					"primary key (data_id))");
			// Both sides name their columns, so the copy does not depend on the column order of
			// DumpData or Data.
			db.execSQL("INSERT INTO " + TB_DATA + " (data_id,data_title,data_content,create_time,edit_time,data_tag,mail_path," +
					"pic_path,album_path,share_url,data_category,next_time,sub_meta_data,full_content,sub_other_data," +
					"dataFrom,dataTo,shareType)" +
					" SELECT DISTINCT data_id,data_title,data_content,create_time,edit_time,data_tag,mail_path,pic_path," +
					"album_path,share_url,data_category,next_time,sub_meta_data,full_content,sub_other_data,dataFrom," +
					"dataTo,shareType FROM DumpData ;");	
			db.execSQL("drop table DumpData ;");	
		}
		// Before version 14: creates DraftData and TrashData with the same columns as the rebuilt
		// Data; DraftData gains notebookId in the version-21 step.
		if (oldVersion < 14) {
			db.execSQL("CREATE TABLE  if not exists  "+TB_DRAFT_DATA+" (data_id TEXT,data_title TEXT,data_content TEXT," +
					"create_time INT," +
					"edit_time INT," +
					"data_tag TEXT," +
					"mail_path TEXT," +
					"pic_path TEXT," +
					"album_path TEXT," +
					"share_url TEXT," +
					"data_category TEXT," +
					"next_time INT," +
					"sub_meta_data TEXT," +
					"full_content TEXT," + 
					"sub_other_data TEXT," +
					"dataFrom TEXT," +
					"dataTo TEXT," +
					"shareType TEXT," +
					"primary key (data_id))");	
			db.execSQL("CREATE TABLE  if not exists  " + TB_TRASH_DATA + " (data_id TEXT,data_title TEXT,data_content TEXT," +
					"create_time INT," +
					"edit_time INT," +
					"data_tag TEXT," +
					"mail_path TEXT," +
					"pic_path TEXT," +
					"album_path TEXT," +
					"share_url TEXT," +
					"data_category TEXT," +
					"next_time INT," +
					"sub_meta_data TEXT," +
					"full_content TEXT," + 
					"sub_other_data TEXT," +
					"dataFrom TEXT," +
					"dataTo TEXT," +
					"shareType TEXT," +
					"primary key (data_id))");
		}
		// Before version 15: adds flags and contact fields to User, Data and Remind, and creates
		// the Notebook table.
		if (oldVersion < 15) {
			db.execSQL("ALTER TABLE User Add COLUMN phoneNumber TEXT;");
			db.execSQL("ALTER TABLE User Add COLUMN regType INT;");
			// DEFAULT (0) fills every existing row with 0, so old notes read as isDeleted 0; isTop
			// in the version-29 step works the same way.
			db.execSQL("ALTER TABLE "+TB_DATA+" Add COLUMN isDeleted INT DEFAULT (0);");
			db.execSQL("ALTER TABLE "+TB_REMIND+" Add COLUMN isDeleted INT DEFAULT (0);");
			// SQLite accepts NOT NULL on an added column only because a non-null default is given
			// here; existing rows receive ''.
			db.execSQL("ALTER TABLE Data Add COLUMN notebookId TEXT NOT NULL DEFAULT '';");
			// The Notebook created here already has open, which is why the later open-column step
			// is limited to files at version 15 or above.
			db.execSQL("CREATE TABLE If not exists "+TB_NOTEBOOK + " (data_id text," +
					"bookname text," +
					"isMain INT DEFAULT (0)," +
					"seckey TEXT NOT NULL DEFAULT ''," +
					"coverInfo TEXT NOT NULL DEFAULT ''," +
					"open TEXT NOT NULL DEFAULT ''," +
					"primary key (data_id))");
		}
		if (oldVersion < 16) {
			db.execSQL("ALTER TABLE Profile ADD COLUMN notebookOrder TEXT ;");			
		}
		if (oldVersion < 17) {
			db.execSQL("ALTER TABLE User ADD COLUMN useremail TEXT ;");	
			db.execSQL("ALTER TABLE User ADD COLUMN userwx TEXT ;");	
		}
		// Before version 18: NewUser and NewProfile start without userqq, favoritebookOrder,
		// userfb and expiredate. The steps for 19, 27 and 28 add those columns, and they run in
		// the same pass when the file was older than 18.
		if (oldVersion < 18) {
			db.execSQL("CREATE TABLE  if not exists  NewUser (userid TEXT," +
					"username TEXT," +
					"loginname TEXT," +
					"nickname TEXT," +
					"pwd TEXT," +
					"seckey TEXT," +
					"icon TEXT," +
					"intro TEXT," +
					"email TEXT," +
					"sync_time TEXT," +
					"min_version INT," +
					"max_version INT," +
					"friendUpdateTime INT," +
					"gesture TEXT," +
					"gesture_type TEXT," +
					"gesture_error INT," +
					"phoneNumber TEXT," +
					"useremail TEXT," +
					"userwx TEXT," +
					"regType INT," +
					"primary key (userid))");	
			db.execSQL("CREATE TABLE if not exists " + TB_NEWPROFILE + " (userid TEXT," +
                    "intro TEXT," +
                    "headImg TEXT," +
                    "gender TEXT," +
                    "star TEXT," +
                    "profession TEXT," +
                    "templateId TEXT," +
                    "notebookOrder TEXT ," +
                    "extData TEXT," +
                    "primary key (userid))");
		}
		// These ALTERs work both on files that just got their tables in the version-15 and
		// version-18 steps and on files that already had them.
		if (oldVersion < 19) {
			db.execSQL("ALTER TABLE "+TB_NEWUSER+" ADD COLUMN userqq TEXT DEFAULT '';");	
			db.execSQL("ALTER TABLE "+TB_NOTEBOOK+" ADD COLUMN ntype TEXT DEFAULT '';");	
			db.execSQL("ALTER TABLE " + TB_NEWPROFILE + " ADD COLUMN favoritebookOrder TEXT DEFAULT '';");
		}
        // Before version 21: DraftData gets notebookId with '' for existing drafts; no step adds
        // notebookId to TrashData, and onCreate's TrashData has none either.
        if (oldVersion < 21){
            db.execSQL("ALTER TABLE "+TB_DRAFT_DATA+" ADD COLUMN notebookId TEXT NOT NULL DEFAULT '';");
        }
        // Before version 22: MarkData is created with the same definition as in onCreate, so new
        // and upgraded files match for this table.
        if (oldVersion < 22) {
            db.execSQL("CREATE TABLE if not exists " + TB_MARK_DATA + " " +
                    "(data_id TEXT ," +
                    "data_category TEXT NOT NULL DEFAULT ''," +
                    "data_title TEXT NOT NULL DEFAULT ''," +
                    "data_content TEXT NOT NULL DEFAULT ''," +
                    "full_content TEXT NOT NULL DEFAULT ''," +
                    "create_time INT," +
                    "edit_time INT," +
                    "mail_path TEXT NOT NULL DEFAULT ''," +
                    "sub_meta_data TEXT NOT NULL DEFAULT ''," +
                    "sub_other_data TEXT NOT NULL DEFAULT ''," +
                    "data_tag TEXT NOT NULL DEFAULT ''," +
                    "dataFrom TEXT NOT NULL DEFAULT ''," +
                    "dataTo TEXT NOT NULL DEFAULT ''," +
                    "shareType TEXT NOT NULL DEFAULT ''," +
                    "isDeleted INT DEFAULT (0),"+
                    "contentId TEXT NOT NULL DEFAULT ''," +
                    "originId TEXT NOT NULL DEFAULT ''," +
                    "primary key (data_id))");
        }
        // Before version 23: moves the queue from the old Sync table into SyncNew.
        if(oldVersion<23){
    		db.execSQL("CREATE TABLE if not exists " + TB_SYNC + 
    				" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
    				"data_id TEXT," +
    				"operate TEXT NOT NULL DEFAULT ''," +
    				"sync_flag TEXT NOT NULL DEFAULT ''," +
    				"error INT DEFAULT (0))");
    		// SyncNew.sync_flag is NOT NULL, so NULLs in the old table are turned into '' first;
    		// copying a NULL would make the INSERT fail. SQLite matches table names without regard
    		// to case, so "sync" in the next statement is this same Sync table.
    		db.execSQL("Update Sync set sync_flag='' where sync_flag is null");
    		// _id is not copied, so SyncNew assigns fresh ids in the order rows are read. The old
    		// Sync table is left in place after the copy.
    		db.execSQL("INSERT into "+TB_SYNC+" (data_id,operate,sync_flag,error) select data_id,operate,sync_flag,error from sync");
		}
        // Files below 15 already received open when the version-15 step created Notebook, and a
        // second ADD COLUMN would fail as a duplicate. Only files at 15 through 23 take this
        // ALTER: oldVersion 10 skips it, while oldVersion 16 runs it.
        if(oldVersion>=15 && oldVersion<24){
			db.execSQL("ALTER TABLE "+TB_NOTEBOOK+" ADD COLUMN open TEXT DEFAULT '';");	
    	}
        // Before version 25: creates NewSetting with themeId and no primary key; nothing is copied
        // into it from Setting.
        if(oldVersion<25){
        	db.execSQL("CREATE TABLE if not exists " + TB_SETTING_NEW +
    				" (key TEXT," +
    				"value TEXT NOT NULL DEFAULT ''," +
    				"status TEXT NOT NULL DEFAULT ''," +
    				"themeId TEXT NOT NULL DEFAULT ''," +
    				"modify_time INT ," +
    				"create_time INT )");
    	}		
		// Before versions 27, 28 and 29: single-column additions whose DEFAULT gives existing rows
		// '' or 0 instead of NULL.
		if(oldVersion<27){
			db.execSQL("ALTER TABLE "+TB_NEWUSER+" ADD COLUMN userfb TEXT DEFAULT '';");
		}
		if(oldVersion<28){
			db.execSQL("ALTER TABLE "+TB_NEWUSER+" ADD COLUMN expiredate TEXT DEFAULT '';");
		}
		if(oldVersion<29){
			db.execSQL("ALTER TABLE "+TB_DATA+" Add COLUMN isTop INT DEFAULT (0);");
		}
	}

}
