/*
 * Static factory for the per-user data access objects. Every method builds a new DAO from the
 * given Android Context and user id on each call. There is no caching or shared state here, so two
 * calls never return the same object and callers decide how long an instance lives.
 */
package com.weldario.mark.model.manager;

import android.content.Context;

import com.weldario.mark.model.database.DataDAO;
import com.weldario.mark.model.database.DataTagDAO;
import com.weldario.mark.model.database.DraftDataDao;
import com.weldario.mark.model.database.HintDAO;
import com.weldario.mark.model.database.MarkDao;
import com.weldario.mark.model.database.NewUserDAO;
import com.weldario.mark.model.database.NoteBookDAO;
import com.weldario.mark.model.database.PullDAO;
import com.weldario.mark.model.database.SettingDAO;
import com.weldario.mark.model.database.SyncDAO;
import com.weldario.mark.model.database.TagDAO;
import com.weldario.mark.model.database.TrashDataDAO;
import com.weldario.mark.model.database.UserDAO;
import com.weldario.mark.model.database.UserTagDAO;

public class DBManager {

	/**
	 * Every getter follows this pattern: the Context and userId are handed unchanged to the DAO
	 * constructor.
	 */
	public static DataDAO getDataDAO(Context context,String userId) {
		return new DataDAO(context,userId);
	}

	public static DraftDataDao getDraftDataDao(Context context,String userId){
		return new DraftDataDao(context,userId);
	}

	public static TrashDataDAO getTrashDataDAO(Context context,String userId){
		return new TrashDataDAO(context,userId);
	}

	public static TagDAO getTagDAO(Context context,String userId) {
		return new TagDAO(context,userId);
	}

	public static SyncDAO getSyncDAO(Context context,String userId){
		return new SyncDAO(context,userId);
	}

	public static UserDAO getUserDAO(Context context,String userId) {
		return new UserDAO(context,userId);
	}

	public static NewUserDAO getNewUserDAO(Context context,String userId){
		return new NewUserDAO(context,userId);
	}


	public static PullDAO getPullDAO(Context context,String userId){ return new PullDAO(context, userId);}

	public static DataTagDAO getDataTagDAO(Context context,String userId){ return new DataTagDAO(context,userId);}

	public static UserTagDAO getUserTagDAO(Context context,String userId){ return new UserTagDAO(context,userId);}

    public static SettingDAO getSettingDAO(Context context,String userId){ return new SettingDAO(context,userId);}

	public static HintDAO getHintDAO(Context context,String userId){ return new HintDAO(context,userId);}

	public static NoteBookDAO getNoteBookDAO(Context context,String userId){ return new NoteBookDAO(context,userId);}

	/**
	 * Named getMarkDataDAO but returns a MarkDao, the only getter whose name differs from the type
	 * it builds.
	 */
	public static MarkDao getMarkDataDAO(Context context,String userId){ return new MarkDao(context,userId); }
}
