/*
 * Holds the current user's profile and saves it: editProfile writes it to both the user table and
 * the generic data table, and getProfile serves it from a single static cache. editProfile
 * refreshes that cache, so later reads see the edited object. getWaterMarkSetting bypasses the
 * cache and loads a fresh copy.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;

/***
 * @Description 用户模块管理类
 * 
 */
public class ProfileManager {
	/**
	 * Single shared cache for the last loaded or edited profile, replaced when a different user id
	 * is requested.
	 */
	private static ProfileInfo profileInfo;

	private ProfileManager() {
	}

	public static void editProfile(ProfileInfo info) {
		if (info != null) {
			UserInfo userInfo = UserManager.getInstance().getUserInfo();
			long timecurrent = System.currentTimeMillis();
			// Edit time and user name are overwritten from the current user, whatever the caller
			// set.
			info.editTime = timecurrent;
			info.userName = userInfo.loginname;

			DbDataInfo dbDataInfo = new DbDataInfo();
			info.initDbDataInfo(dbDataInfo);
			dbDataInfo.mailPath = MailManager.getMailPath(userInfo.userid, dbDataInfo);

			// Chooses update or insert for both tables depending on whether a profile row already
			// exists.
			if (DBManager
					.getNewUserDAO(CommUtils.getContext(), userInfo.userid)
					.existProfile()) {
				DBManager.getNewUserDAO(CommUtils.getContext(), userInfo.userid)
						.updateProfile(info);
				DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid)
						.replaceData(dbDataInfo);
			} else {
				DBManager.getNewUserDAO(CommUtils.getContext(), userInfo.userid)
						.addProfile(info);
				DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid)
						.addData(dbDataInfo);
			}
			profileInfo = info;
			BaseWorker.broadcastBuildData(userInfo.userid, info.dataId);
		}
	}

	public static ProfileInfo getProfile(String userid) {
		// A load happens only when nothing is cached or the cached user id differs; the record
		// itself is read for the current user and restored through the cache.
		if (profileInfo == null || !profileInfo.userid.equals(userid)) {
			profileInfo = new ProfileInfo();
			UserInfo userInfo = UserManager.getInstance().getUserInfo();
			DbDataInfo dbDataInfo = DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).getProfile();
			CacheManager.recoveryDataInfo(dbDataInfo);
			profileInfo.init(dbDataInfo);
			// The user id is stamped on the loaded profile only when it has a positive create
			// time.
			if (profileInfo.createTime > 0) {
				profileInfo.userid = userInfo.userid;
			}
		}
		return profileInfo;
	}

	/**********************************************************
	 * 系统设置
	 **********************************************************/
	public static ProfileInfo getWaterMarkSetting() {
		// Always reads a fresh profile without the cache and falls back to the user's nickname
		// when no watermark text is set.
		ProfileInfo profileInfo = new ProfileInfo();
		UserInfo userInfo = UserManager.getInstance().getUserInfo();

		DbDataInfo dbDataInfo = DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).getProfile();
		profileInfo.init(dbDataInfo);
		if (profileInfo.waterMarkText.equals("")) {
			profileInfo.waterMarkText = userInfo.nickname;
		}
		return profileInfo;
	}
}
