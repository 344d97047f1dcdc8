/*
 * Keeps one process-wide map of loaded per-user instances, keyed by user name, and forwards pull,
 * sync, build and delete requests to the matching instance. Callers get the shared object through
 * getInstance and must call init with an Android context before any instance is created, because
 * each new UserInstance receives that context. An instance enters the map only after its initStart
 * returns true, and the forwarding methods return false or zero when the name is absent. Switching
 * accounts reloads instances and moves rows from one account's database tables into another's. The
 * source is either the device-id guest identity, or, in the older form, any account, which also
 * copies version bounds.
 */
package com.weldario.mark.service.manager;

import android.content.Context;

import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.mail.MailConfig;
import com.weldario.mark.common.mail.ReceiveMailInfo;
import com.weldario.mark.common.mail.UserMailConfig;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataTagInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.SyncInfo;
import com.weldario.mark.service.common.ServiceContextUtils;
import com.weldario.mark.service.instance.UserInstance;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class UserManager {

	/**
	 * Set by init; every UserInstance built in this class receives it, so it is null until init
	 * has run.
	 */
	private Context context;

	/**
	 * User name to started instance. Entries are added only when initStart succeeds.
	 * refreshInstance and doSwapUser remove an entry before reloading it.
	 */
	private  HashMap<String,UserInstance> userMap =new HashMap<String,UserInstance>();

	private UserManager() {

	}
	
	/**
	 * Shared instance. The field is public, so code outside getInstance can read or replace it
	 * directly.
	 */
	public static UserManager _p = null;

	public static UserManager getInstance() {
		// Created lazily on the first call; every later call returns the same object until the
		// field is reassigned.
		if (_p == null) {
			_p = new UserManager();
		}
		return _p;
	}

	/**
	 * Only stores the context and always returns true. Call it before any method that constructs a
	 * UserInstance.
	 */
	public Boolean init(Context ctx) {
		this.context = ctx;
		return true;
	}

	/**
	 * Returns null when the user has not been loaded by a successful login, swap or refresh.
	 */
	public UserInstance getUserInstance(String user) {
		UserInstance ud = null;
		if (userMap.containsKey(user))
			ud = userMap.get(user);
		return ud;
	}

	/**
	 * 用户加载到Manager中
	 * 
	 * @param userName
	 * @param userPwd
	 * @return
	 */
	public boolean userLogin(String userName, String userPwd) {
		// An already-loaded user is reused as is, and the given password is not compared against
		// it.
		if (userMap.containsKey(userName)) {
			UserInstance userInstance = userMap.get(userName);

		} else {
			// The new instance is stored only if initStart succeeds. The method still returns true
			// in both branches.
			UserInstance userInstance = new UserInstance(context, userName, userPwd);
			boolean success = userInstance.initStart();
			if (success) {
				userMap.put(userName, userInstance);
			}
		}
		return true;
	}

	/**
	 * 用户登出
	 * 
	 * @param userName
	 * @return
	 */
	public boolean userLogout(String userName) {
		if (!userMap.containsKey(userName)) {
			return false;
		}
		UserInstance userInstance = userMap.get(userName);
		return true;
	}

	/** 触发拉取、推送基本数据，为用户的基本操作 **/
	public boolean doPullAndSyncData(String userName) {
		// Same pattern as the forwarding methods below: false means the user is not in the map,
		// and true only means the call was handed to the instance, not that the pull or sync
		// finished or succeeded.
		if (!userMap.containsKey(userName))
			return false;

		UserInstance userInstance = userMap.get(userName);
		userInstance.doPullAndSyncData();
		return true;
	}

	/** 触发拉取、推送基本数据 **/
	public boolean doAutoPullAndSyncData(String userName) {
		if (!userMap.containsKey(userName))
			return false;

		UserInstance userInstance = userMap.get(userName);
		userInstance.doAutoPullAndSyncData();
		return true;
	}

	/** 触发拉取辅助数据 **/
	public boolean doPullData(String userName) {
		if (!userMap.containsKey(userName))
			return false;

		UserInstance userInstance = userMap.get(userName);
		userInstance.doPullData();
		return true;
	}
	
	/**
	 * Asks the loaded instance to fetch the single record identified by dataId.
	 */
	public boolean doPullLostData(String userName, String dataId) {
		if (!userMap.containsKey(userName))
			return false;

		UserInstance userInstance = userMap.get(userName);
		userInstance.doPullLostData(dataId);
		return true;
	}

	/** 触发同步辅助数据 **/
	public boolean doSyncData(String userName) {
		if (!userMap.containsKey(userName))
			return false;
		UserInstance userInstance = userMap.get(userName);
		userInstance.doSyncData();
		return true;
	}

	/** 触发拉取订阅的公共数据 **/
	public boolean doPullPublish(String userName) {
		if (!userMap.containsKey(userName))
			return false;

		UserInstance userInstance = userMap.get(userName);
		userInstance.doPullPublish();
		return true;
	}

	/** 触发好友数据推送 **/
	public boolean doSyncFriend(String userName) {
		if (!userMap.containsKey(userName))
			return false;

		UserInstance userInstance = userMap.get(userName);
		userInstance.doSyncFriend();
		return true;
	}

	/** 触发构建数据 **/
	public boolean doBuildData(String userName, String dataId) {
		if (!userMap.containsKey(userName))
			return false;
		UserInstance userInstance = userMap.get(userName);
		userInstance.doBuildData(dataId);
		return true;
	}
	
	/** 触发构建share数据 **/
	public boolean doBuildShareData(String userName, String dataId) {
		if (!userMap.containsKey(userName))
			return false;
		UserInstance userInstance = userMap.get(userName);
		userInstance.doBuildShareData(dataId);
		return true;
	}
	
	public boolean doDelayBuildData(String userName, String dataId) {
		if (!userMap.containsKey(userName))
			return false;
		UserInstance userInstance = userMap.get(userName);
		userInstance.doDelayBuildData(dataId);
		return true;
	}
	
	public boolean doDelData(String userName, String dataId) {
		if (!userMap.containsKey(userName))
			return false;
		UserInstance userInstance = userMap.get(userName);
		userInstance.doDelData(dataId);
		return true;
	}
	
	public boolean doDelayDelData(String userName, String dataId) {
		if (!userMap.containsKey(userName))
			return false;
		UserInstance userInstance = userMap.get(userName);
		userInstance.doDelData(dataId);
		return true;
	}

	// /////////userMap切换
	/** 切换用户家在用户 **/
	
	public boolean doSwapUser(String fromUserName, String toUserName) {
		// Swapping to the same name discards the cached instance and starts a fresh one; no
		// guest-data import runs in this branch.
		if (fromUserName.equals(toUserName)) {//切换到同一账号
			refreshInstance(toUserName);
		} else {
			// The source account is loaded only when missing; an existing entry is kept.
			if (!userMap.containsKey(fromUserName)) {
				UserInstance fromUserInstance = new UserInstance(context, fromUserName);
				boolean success = fromUserInstance.initStart();
				if (success) {
					userMap.put(fromUserName, fromUserInstance);
				}
			}
			// The target is always rebuilt. If the new initStart fails, the target stays absent
			// from the map, and forwarding calls for it return false.
			if (userMap.containsKey(toUserName)) {
				userMap.remove(toUserName);
			}
			UserInstance toUserInstance = new UserInstance(context, toUserName);
			boolean success = toUserInstance.initStart();
			if (success) {
				userMap.put(toUserName, toUserInstance);
			}

			// Runs after the target is in the map, so the import below reuses that instance
			// instead of starting another.
			doImportDeviceData(toUserName);
		}

		return true;
	}
	
	/**
	 * Drops any cached instance and starts a new one. On failure the user is left unloaded, not
	 * restored to the old instance.
	 */
	public void refreshInstance(String userName) {
		if (userMap.containsKey(userName)) {
			userMap.remove(userName);
		}
		UserInstance toUserInstance = new UserInstance(context, userName);
		boolean success = toUserInstance.initStart();
		if (success) {
			userMap.put(userName, toUserInstance);
		}
	}

	/**
	 * Reuses loaded instances or starts missing ones, then moves everything through oldImportData.
	 * Unlike doSwapUser, it never rebuilds an existing target.
	 */
	public boolean swapUserData(String fromUserName, String toUserName) {
		UserInstance fromUserInstance = null;
		if (userMap.containsKey(fromUserName)) {
			fromUserInstance = userMap.get(fromUserName);
		} else {
			fromUserInstance = new UserInstance(context, fromUserName);
			boolean success = fromUserInstance.initStart();
			if (success) {
				userMap.put(fromUserName, fromUserInstance);
			}
		}

		UserInstance toUserInstance = null;
		if (userMap.containsKey(toUserName)) {
			toUserInstance = userMap.get(toUserName);
		} else {
			toUserInstance = new UserInstance(context, toUserName);
			boolean success = toUserInstance.initStart();
			if (success) {
				userMap.put(toUserName, toUserInstance);
			}
		}

		oldImportData(fromUserInstance, toUserInstance);

		return true;
	}

	/**
	 * 继承游客身份的数据到正式账户(新模式）用户首次登录，将DeviceId身份的数据转移至该用户下
	 * 
	 * @param toUserName
	 */
	public void doImportDeviceData(String toUserName) {
		// A null target returns early. When the target is the device id itself there is nothing to
		// move, since source and target would be the same account.
		if (null == toUserName) {
			return;
		}
		// The source is the guest identity named by the device id.
		String fromUserName = CommUtils.getDeviceId();
		if (toUserName.equals(fromUserName)) {
			return;
		}
		UserInstance fromUserInstance = null;
		if (userMap.containsKey(fromUserName)) {
			fromUserInstance = userMap.get(fromUserName);
		} else {
			fromUserInstance = new UserInstance(context, fromUserName);
			boolean success = fromUserInstance.initStart();
			if (success) {
				userMap.put(fromUserName, fromUserInstance);
			}
		}

		UserInstance toUserInstance = null;
		if (userMap.containsKey(toUserName)) {
			toUserInstance = userMap.get(toUserName);
		} else {
			toUserInstance = new UserInstance(context, toUserName);
			boolean success = toUserInstance.initStart();
			if (success) {
				userMap.put(toUserName, toUserInstance);
			}
		}
		// Each table group moves inside its own try block, so an exception in one group is printed
		// and the later groups still transfer. Data rows are not copied directly; they are rebuilt
		// on the target, and the source rows are cleared only if the whole loop completes without
		// throwing.
		try {
			ArrayList<DbDataInfo> datalist = fromUserInstance.dbManager.getDataDAO(fromUserInstance.userInfo.userid).findDataByAll();
			for (final DbDataInfo dbDataInfo : datalist) {
				// For each record whose category is not "1005", the mail file at mailPath, if it
				// exists, is read with the source account's mail settings and extracted into the
				// shared data cache directory. Any failure there is swallowed, so one bad file
				// doesn't stop the loop.
				if (!dbDataInfo.dataCategory.equals("1005")) {// 邮件特殊处理
					try{
						MailConfig mailConfig = new UserMailConfig(fromUserInstance.userInfo.getMailUserInfo());
						File mailfile = new File(dbDataInfo.mailPath);
			            if (mailfile.exists()) {
			                ReceiveMailInfo info = MailManager.readMailInfoFromFile(mailfile, mailConfig);
			                CacheManager.extractMailToCache(GlobalFileAccessor.getInstance().dataCacheDir.getAbsolutePath(), info);
			            }
					} catch (Exception e) {
                    	
	                }
					// A final local is needed for the anonymous Runnable to capture. doBuildMail
					// runs asynchronously, so building may still be running after the source data
					// rows are deleted below.
					final UserInstance instance = toUserInstance;
					AsyncTaskUtils.execute(new Runnable(){
						@Override
						public void run() {
							instance.doBuildMail(dbDataInfo);
						}
					});
				}
			}
			// //////////data转移
			fromUserInstance.dbManager.getDataDAO(fromUserInstance.userInfo.userid).deleteAllData();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// ///////////notebook转移
			ArrayList<NoteBookInfo> notebooklist = fromUserInstance.dbManager.getNoteBookDAO(fromUserInstance.userInfo.userid).findDataByAll();
			// Copy to the target first, then delete from the source. If the batch add throws, the
			// delete is skipped and the source notebooks remain.
			toUserInstance.dbManager.getNoteBookDAO(toUserInstance.userInfo.userid).addBatchData(notebooklist);
			fromUserInstance.dbManager.getNoteBookDAO(fromUserInstance.userInfo.userid).deleteAllData();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// //////////// tag转移
			ArrayList<String> taglist = fromUserInstance.dbManager.getTagDAO(fromUserInstance.userInfo.userid).findDataByAll();
			toUserInstance.dbManager.getTagDAO(toUserInstance.userInfo.userid).addBatchData(taglist);
			fromUserInstance.dbManager.getTagDAO(fromUserInstance.userInfo.userid).deleteAllData();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// //////////////datatag转移
			ArrayList<DataTagInfo> datataglist = fromUserInstance.dbManager.getDataTagDAO(fromUserInstance.userInfo.userid).findAllDataTag();
			toUserInstance.dbManager.getDataTagDAO(toUserInstance.userInfo.userid).addBatchDataTag(datataglist);
			fromUserInstance.dbManager.getDataTagDAO(fromUserInstance.userInfo.userid).deleteAllDataTag();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// ////////////remind转移
			ArrayList<DbDataInfo> remindlist = fromUserInstance.dbManager.getRemindDAO(fromUserInstance.userInfo.userid).findDataByAll();
			toUserInstance.dbManager.getRemindDAO(toUserInstance.userInfo.userid).addBatchData(remindlist);
			fromUserInstance.dbManager.getRemindDAO(fromUserInstance.userInfo.userid).deleteAllData();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Sync records move the same way. The final doSyncData call on the target then pushes
			// what arrived.
			ArrayList<SyncInfo> synclist = fromUserInstance.dbManager.getSyncDAO(fromUserInstance.userInfo.userid).findDataByAll();
			toUserInstance.dbManager.getSyncDAO(toUserInstance.userInfo.userid).addBatchData(synclist);
			fromUserInstance.dbManager.getSyncDAO(fromUserInstance.userInfo.userid).deleteAllData();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 触发同步
		toUserInstance.doSyncData();
	}

	/**
	 * 老模式数据转移旧方法
	 * 
	 * @param fromUserInstance转移用户
	 * @param toUserInstance转移给用户
	 */
	public void oldImportData(UserInstance fromUserInstance, UserInstance toUserInstance) {
		// /////////数据转移边界变化转移
		long minversion = fromUserInstance.dbManager.getNewUserDAO(fromUserInstance.userInfo.userid).getMinVersion();
		// Copies the source's version bounds to the target, then sets the source's bounds to 0. A
		// minVersion of 0 is treated as unset by VersionManager.freshVersion, so the next pulled
		// version becomes the source's new lower bound.
		long maxversion = fromUserInstance.dbManager.getNewUserDAO(fromUserInstance.userInfo.userid).getMaxVersion();
		toUserInstance.dbManager.getNewUserDAO(toUserInstance.userInfo.userid).updateMaxVersion(maxversion);
		toUserInstance.dbManager.getNewUserDAO(toUserInstance.userInfo.userid).updateMinVersion(minversion);
		// 清除设备边界
		fromUserInstance.dbManager.getNewUserDAO(fromUserInstance.userInfo.userid).updateMaxVersion(0L);
		fromUserInstance.dbManager.getNewUserDAO(fromUserInstance.userInfo.userid).updateMinVersion(0L);
		// //////////data转移
		ArrayList<DbDataInfo> datalist = fromUserInstance.dbManager.getDataDAO(fromUserInstance.userInfo.userid).findDataByAll();
		// Unlike doImportDeviceData, data rows are copied directly and pull records also move.
		// There are no try blocks, so any exception stops the remaining transfers and reaches the
		// caller.
		toUserInstance.dbManager.getDataDAO(toUserInstance.userInfo.userid).addBatchData(datalist);
		fromUserInstance.dbManager.getDataDAO(fromUserInstance.userInfo.userid).deleteAllData();

		// //////////// sync转移
		ArrayList<SyncInfo> synclist = fromUserInstance.dbManager.getSyncDAO(fromUserInstance.userInfo.userid).findDataByAll();
		toUserInstance.dbManager.getSyncDAO(toUserInstance.userInfo.userid).addBatchData(synclist);
		fromUserInstance.dbManager.getSyncDAO(fromUserInstance.userInfo.userid).deleteAllData();

		// ///////////////pull转移
		ArrayList<PullInfo> pulllist = fromUserInstance.dbManager.getPullDAO(fromUserInstance.userInfo.userid).findDataByAll();
		toUserInstance.dbManager.getPullDAO(toUserInstance.userInfo.userid).addBatchData(pulllist);
		fromUserInstance.dbManager.getPullDAO(fromUserInstance.userInfo.userid).deleteAllData();

		// //////////// tag转移
		ArrayList<String> taglist = fromUserInstance.dbManager.getTagDAO(fromUserInstance.userInfo.userid).findDataByAll();
		toUserInstance.dbManager.getTagDAO(toUserInstance.userInfo.userid).addBatchData(taglist);
		fromUserInstance.dbManager.getTagDAO(fromUserInstance.userInfo.userid).deleteAllData();

		// //////////////datatag转移
		ArrayList<DataTagInfo> datataglist = fromUserInstance.dbManager.getDataTagDAO(fromUserInstance.userInfo.userid).findAllDataTag();
		toUserInstance.dbManager.getDataTagDAO(toUserInstance.userInfo.userid).addBatchDataTag(datataglist);
		fromUserInstance.dbManager.getDataTagDAO(fromUserInstance.userInfo.userid).deleteAllDataTag();

		// ////////////remind转移
		ArrayList<DbDataInfo> remindlist = fromUserInstance.dbManager.getRemindDAO(fromUserInstance.userInfo.userid).findDataByAll();
		toUserInstance.dbManager.getRemindDAO(toUserInstance.userInfo.userid).addBatchData(remindlist);
		fromUserInstance.dbManager.getRemindDAO(fromUserInstance.userInfo.userid).deleteAllData();

		// The source is marked as not registered once all its rows have moved.
		fromUserInstance.setDidRegister(false);
	}

	/****************************************************************************************************************下载定制**/

	public int checkPullDataNum(String userName) {
		// Returns 0 for an unknown user, which looks the same as a loaded user with nothing
		// pending.
		int nNum = 0;
		if (!userMap.containsKey(userName))
			return nNum;

		UserInstance userInstance = userMap.get(userName);
		nNum = userInstance.checkPullDataNum();
		return nNum;
	}
	
	public void doPullProfileData(String userName) {
		// An unknown user is ignored without any signal to the caller.
		if (!userMap.containsKey(userName))
			return;
		UserInstance userInstance = userMap.get(userName);
		userInstance.doPullProfileData();
	}

	/***************************************************************************************************************同步定制**/

	public int checkSyncDataNum(String userName) {
		// Returns 0 for an unknown user, just as checkPullDataNum does.
		int nNum = 0;
		if (!userMap.containsKey(userName))
			return nNum;

		UserInstance userInstance = userMap.get(userName);
		nNum = userInstance.checkSyncDataNum();
		return nNum;
	}
	
	public Boolean isDidUser(String currUserId) {
		// True only when the id equals ServiceContextUtils.getDeviceId(). A null currUserId throws
		// NullPointerException. Device-data import above takes its id from CommUtils instead.
		return currUserId.equals(ServiceContextUtils.getDeviceId())? true:false;
	}

}
