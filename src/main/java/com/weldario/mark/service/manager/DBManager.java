/*
 * Builds data access objects for the current user's databases. Each getter creates a new DAO from
 * the stored context and a name, and keeps nothing between calls, so callers decide how long each
 * DAO lives. getDataDAO, getNoteBookDAO and getMarkDataDAO take the name from the held user's
 * userid; the other getters use the dbName passed in.
 */
package com.weldario.mark.service.manager;

import android.content.Context;

import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.database.DataDao;
import com.weldario.mark.service.database.DataTagDao;
import com.weldario.mark.service.database.DraftDataDao;
import com.weldario.mark.service.database.FriendDao;
import com.weldario.mark.service.database.FriendDataDao;
import com.weldario.mark.service.database.HintDao;
import com.weldario.mark.service.database.MarkDao;
import com.weldario.mark.service.database.NewUserDao;
import com.weldario.mark.service.database.NoteBookDAO;
import com.weldario.mark.service.database.PublishDao;
import com.weldario.mark.service.database.PublishPullDao;
import com.weldario.mark.service.database.PullDao;
import com.weldario.mark.service.database.RemindDao;
import com.weldario.mark.service.database.SyncDao;
import com.weldario.mark.service.database.TagDao;
import com.weldario.mark.service.database.TrashDataDao;
import com.weldario.mark.service.database.UserDao;
import com.weldario.mark.service.database.UserTagDao;

/**
 * 数据库管理
 */
public class DBManager {
	/**
	 * The context and user are fixed when the object is built, so a different user needs a new
	 * DBManager.
	 */
	private Context context;
	private UserInfo userInfo;

	public DBManager(Context ctx,  UserInfo uInfo) {
		this.context = ctx;
		userInfo = uInfo;
	}

	/**
	 * Opens with userInfo.userid whatever dbName is passed.
	 */
	public DataDao getDataDAO(String dbName) {
		return new DataDao(context, userInfo.userid);
	}

	public PullDao getPullDAO(String dbName) {
		return new PullDao(context, dbName);
	}

	public FriendDataDao getFriendDataDAO(String dbName) {
		return new FriendDataDao(context, dbName);
	}

	public SyncDao getSyncDAO(String dbName) {
		return new SyncDao(context, dbName);
	}

	public RemindDao getRemindDAO(String dbName) {
		return new RemindDao(context, dbName);
	}

	public UserDao getUserDAO(String dbName) {
		return new UserDao(context, dbName);
	}

	public NewUserDao getNewUserDAO(String dbName) {
		return new NewUserDao(context, dbName);
	}

	public HintDao getHintDAO(String dbName) {
		return new HintDao(context, dbName);
	}

	public TagDao getTagDAO(String dbName) {
		return new TagDao(context, dbName);
	}

	public DataTagDao getDataTagDAO(String dbName) {
		return new DataTagDao(context, dbName);
	}

	public UserTagDao getUserTagDAO(String dbName) {
		return new UserTagDao(context, dbName);
	}

	public FriendDao getFriendDAO(String dbName) {
		return new FriendDao(context, dbName);
	}

	public PublishDao getPublishDAO(String dbName) {
		return new PublishDao(context, dbName);
	}
	public PublishPullDao getPublishPullDAO(String dbName){
		return new PublishPullDao(context,dbName);
	}
	public TrashDataDao getTrashDataDao(String dbName) {
		return new TrashDataDao(context, dbName);
	}
	public DraftDataDao getDraftDataDao(String dbName) {
		return new DraftDataDao(context, dbName);
	}
	/**
	 * Like getDataDAO, uses the stored userid rather than dbName.
	 */
	public NoteBookDAO getNoteBookDAO(String dbName) {
		return new NoteBookDAO(context, userInfo.userid);
	}


	/**
	 * 新版Mark的dao
	 */
	public MarkDao getMarkDataDAO() {
		return new MarkDao(context, userInfo.userid);
	}
}
