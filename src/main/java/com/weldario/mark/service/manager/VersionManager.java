/*
 * Tracks the range of pulled versions for one user and for publish subscriptions. Each pulled item
 * widens the stored min/max bounds, and changes are saved through DBManager DAOs. The UserInfo
 * given to the constructor is mutated in place, so other holders of it see the updated bounds.
 */
package com.weldario.mark.service.manager;

import com.weldario.mark.model.entity.PublishInfo;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.UserInfo;

public class VersionManager {

	private UserInfo userInfo;

	public VersionManager(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * The DAO fills the held UserInfo, and that same object is returned.
	 */
	public UserInfo getVersion(DBManager dBManager) {
		dBManager.getNewUserDAO(userInfo.userid).getVersion(userInfo);
		return userInfo;
	}

	public PublishInfo getVersion(DBManager dBManager, PublishInfo pnfo) {
		dBManager.getPublishDAO(userInfo.userid).getVersion(pnfo);
		return pnfo;
	}

	/**
	 * A negative version returns false and writes nothing. Example: max 10, min 0, pulled version
	 * 7 keeps max 10 and sets min to 7, since 0 counts as unset; version 12 then raises max to 12.
	 */
	public Boolean freshVersion(DBManager dBManager, PullInfo pinfo) {
		if (pinfo.version < 0) {
			return false;
		}
		if (pinfo.version > userInfo.maxVersion) {
			userInfo.maxVersion = pinfo.version;
			dBManager.getNewUserDAO(userInfo.userid).updateMaxVersion(userInfo.maxVersion);
		}
		if (pinfo.version < userInfo.minVersion || userInfo.minVersion == 0) {
			userInfo.minVersion = pinfo.version;
			dBManager.getNewUserDAO(userInfo.userid).updateMinVersion(userInfo.minVersion);
		}
		return true;
	}

	/**
	 * Applies the same widening rule to the publish bounds in pnfo, with no check for negative
	 * versions, and always returns true.
	 */
	public Boolean freshVersion(DBManager dBManager, PublishInfo pnfo, PullInfo pinfo) {
		if (pinfo.version > pnfo.maxVersion) {
			pnfo.maxVersion = pinfo.version;
			dBManager.getPublishDAO(userInfo.userid).updateMaxVersion(pnfo);
		}
		if (pinfo.version < pnfo.minVersion || pnfo.minVersion == 0) {
			pnfo.minVersion = pinfo.version;
			dBManager.getPublishDAO(userInfo.userid).updateMinVersion(pnfo);
		}
		return true;
	}

}
