/*
 * Pushes a user's locally queued data changes to remote storage. For add and update rows the data
 * is written to a mail and sent, for delete rows the mail is removed over IMAP, and for 2005 rows
 * the data is uploaded as JSON. getSyncDataList merges the queued rows per dataId, syncListData
 * handles the merged records and deletes the rows of each finished one, and doSyncData wraps both
 * steps with a network check and the isSyncing flag. Progress and the final result go out as
 * broadcasts that share one action string.
 */
package com.weldario.mark.service.manager;

import android.content.Context;
import android.content.Intent;

import com.weldario.mark.common.mail.UserMailConfig;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.ReturnInfo;
import com.weldario.mark.model.entity.SyncInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.service.common.ServiceContextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SyncManager {
	private Context context;
	private UserInfo userInfo;
	/**
	 * True only while doSyncData is fetching and processing rows. A call made during that time
	 * gets code 103 and does not start a second run.
	 */
	public Boolean isSyncing = false;
	private MailManager mailManager;

	public SyncManager(Context ctx ,UserInfo userInfo){
		context = ctx;
		this.userInfo = userInfo;
		mailManager = new MailManager(userInfo);
	}

	/**
	 * Returns -101 when there is no network and 103 while a run is already active. It returns 100
	 * both when nothing is queued and when all records succeed, and -100 when any record fails.
	 */
	public ReturnInfo doSyncData() {//执行同步操作
		ReturnInfo info ;

		if(!canDoSyncData()){
			info = new ReturnInfo(-101, "没有联网");//没有联网
		} else {

			if (isSyncing) {
				info = new ReturnInfo(103, "正在同步数据");
			} else {

				isSyncing = true;
				ArrayList<SyncInfo> list = getSyncDataList();
				if (list == null || list.size() == 0){
					isSyncing = false;
					info = new ReturnInfo(100);//没有同步数据
				} else {

					boolean syncStatus = syncListData(list);//同步数据
					isSyncing = false;//同步结束，修改同步状态
					if (syncStatus == false) {//同步失败
						info = new ReturnInfo(-100);
					} else {
						info = new ReturnInfo(100);
					}
				}
			}
		}
		return info;
	}



	/**
	 * 同步之前判断网络情况
	 */
	public boolean canDoSyncData(){//判断是否可以同步
		return ServiceContextUtils.hasInternet();
	}

	/**
	 * 同步列表里的数据
	 * @param syncInfoList 同步表里所有数据
	 * @return 同步结果
	 */
	public boolean syncListData(ArrayList<SyncInfo> syncInfoList) {
		boolean syncStatus = true;
		if(syncInfoList == null || syncInfoList.size() == 0){
			return false;
		}

		// userMailConfig is reset to this default at the start of each record, so switching to the
		// feedback user for one record does not carry over to the next.
		UserMailConfig defaultMailConfig = new UserMailConfig(userInfo.getMailUserInfo());
		UserMailConfig userMailConfig = defaultMailConfig;

		DBManager dbManager = UserManager.getInstance().getUserInstance(userInfo.userid).dbManager;
		int i = 1;
		for(SyncInfo syncInfo : syncInfoList){
			userMailConfig = defaultMailConfig;
			// Progress broadcast with status 103, the record's position i (starting at 1) and the
			// merged list size. For example, the second of five records sends 2 and 5.
			Intent intentBrod = new Intent();
			intentBrod.setAction("com.weldario.mark.service.data_sync");
			intentBrod.putExtra("sync_status", 103);
			intentBrod.putExtra("sync_dataid", syncInfo.dataId);
			intentBrod.putExtra("sync_current_num", i);
			intentBrod.putExtra("sync_total_num", syncInfoList.size());
			context.sendBroadcast(intentBrod);

			DbDataInfo dbDataInfo = dbManager.getDataDAO(userInfo.userid).findDataById(syncInfo.dataId);
			switch(syncInfo.operate){
				case "2001":
				case "2002":
					// If the data no longer exists locally, the queued row is dropped rather than
					// retried, because there is nothing left to send.
					if(dbDataInfo == null || !dbDataInfo.dataId.equals(syncInfo.dataId)){
						deleteSyncRecord(dbManager, syncInfo, userInfo);
						CommLog.d("本地邮件不存在，新增或更新邮件失败" + syncInfo.dataId);
						break;
					}
					//判断数据类型，切换同步用户
					if(UserManager.getInstance().isDidUser(userInfo.userid)
							&& dbDataInfo.dataCategory.equals("1004"))
						userMailConfig = new UserMailConfig(userInfo.getDefaultFeedBackUser());
					//邮件路径为空时生成邮件路径
					if(dbDataInfo.mailPath.isEmpty())
						dbDataInfo.mailPath = MailManager.getMailPath(userInfo.userid, dbDataInfo);
					dbDataInfo = mailManager.replaceOssPath(dbDataInfo);
					// The mail is saved first and only then sent. The sync row is deleted only
					// when sendMail returns 1; any other code, or a failed save, keeps the row for
					// the next run and marks this run as failed.
					if(mailManager.saveDbInfoToMail(dbDataInfo, userMailConfig)){

						int code = mailManager.sendMail(dbDataInfo.mailPath, userMailConfig);
						if(code == 1){
							deleteSyncRecord(dbManager, syncInfo, userInfo);
							CommLog.d("新增或更新邮件同步成功 dataid " + syncInfo.dataId);
						} else if(code == -10){
							syncStatus = false;
						} else
							syncStatus = false;
					}else {
						syncStatus = false;
						continue;
					}
					break;
				case "2005":
					// Uploads the data as JSON. A failed upload keeps the row but does not set
					// syncStatus to false, and missing local data drops the row.
					if(dbDataInfo != null && dbDataInfo.dataId.equals(syncInfo.dataId)){
						dbDataInfo = mailManager.replaceOssPath(dbDataInfo);
						String jsonStr = dbDataInfo.buildJSONString();
						if(NetManager.updateJsonFile(userInfo, jsonStr)) {
							deleteSyncRecord(dbManager, syncInfo, userInfo);
						}
					}else{
						deleteSyncRecord(dbManager, syncInfo, userInfo);
					}
					break;
				case "2003":
					if(mailManager.deleteMailByIMAP(syncInfo.dataId, userMailConfig)){
						deleteSyncRecord(dbManager, syncInfo, userInfo);
						CommLog.d("删除邮件同步成功 dataid " + syncInfo.dataId);
					}else{
						syncStatus = false;
					}
					break;
				// Rows with any other operate code stay in the table untouched.
				default:
					break;
			}
			i++;
		}

		// The sync time is saved on the user object and in the database after every pass,
		// including passes where some records failed.
		String sync_time = CommUtils.formatDate(CommUtils.getLongTime(), "yyyy-MM-dd HH:mm:ss");
		userInfo.syncTime = sync_time;
		dbManager.getNewUserDAO(userInfo.userid).updateUserSyncTime(sync_time);
		return syncStatus;
	}

	/**
	 * 同步完成后删除同步记录
     */
	private long deleteSyncRecord(DBManager dbManager,SyncInfo syncInfo,UserInfo userInfo){
		// Deletes every raw row id merged into this record, so duplicates collapsed by
		// getSyncDataList are cleared together. It always returns 1.
		dbManager.getSyncDAO(userInfo.userid).deleteData(syncInfo.ids);
		return 1L;
	}
	/*合并同步表里同一数据的重复记录
	**/
	public ArrayList<SyncInfo> getSyncDataList()
	{
		DBManager dbManager = UserManager.getInstance().getUserInstance(userInfo.userid).dbManager;
		ArrayList<SyncInfo> list = dbManager.getSyncDAO(userInfo.userid).findDataByAll();
		ArrayList<SyncInfo> listData;
		if(!list.isEmpty()){
			// Merges rows by dataId, collecting each row's _id into the surviving record's ids. A
			// later row replaces the kept record only when the kept one is 2005 or the later one
			// is 2003, and it then takes over all the collected ids. Example: A/2001 id 1, A/2002
			// id 2 and A/2003 id 3 become one A/2003 record with ids 1, 2 and 3.
			HashMap<String,SyncInfo> map = new HashMap<String,SyncInfo>();
			for(SyncInfo syncInfo:list){
				if(!map.containsKey(syncInfo.dataId)){
					syncInfo.ids.add(syncInfo._id);//存入新添加数据id
					map.put(syncInfo.dataId, syncInfo);
				}else{
					SyncInfo value = map.get(syncInfo.dataId);
					value.ids.add(syncInfo._id);
					if(!value.operate.equals("2005")
							&& !syncInfo.operate.equals("2003") ){
						map.put(syncInfo.dataId,value);
					}else{
						syncInfo.ids.addAll(value.ids);
						map.put(syncInfo.dataId,syncInfo);
					}
				}
			}
			// The result follows HashMap iteration order, not the order in which the rows were
			// read.
			listData = new ArrayList<SyncInfo>();

			for(Map.Entry<String, SyncInfo> entry:map.entrySet()){
				SyncInfo val = entry.getValue();
				listData.add(val);
			}

		}else{
			listData = new ArrayList<>();
		}
		return listData;
	}

	/**
	 * 通过dataid查询数据
     */
	public SyncInfo getSyncInfoById(String dataId){
		DBManager dbManager = UserManager.getInstance().getUserInstance(userInfo.userid).dbManager;
		SyncInfo syncInfo = dbManager.getSyncDAO(userInfo.userid).findDataById(dataId);
		return syncInfo;
	}

	/**
	 * 数据操作完成后，同步记录添加
     */
	public SyncInfo syncRecord(DbDataInfo dbDataInfo){
		// Queues an add/update (2001) row with syncFlag "0". The next doSyncData run sends it.
		SyncInfo syncInfo = new SyncInfo();
		syncInfo.dataId = dbDataInfo.dataId;
		syncInfo.operate = "2001";
		syncInfo.syncFlag = "0";
		DBManager dbManager = UserManager.getInstance().getUserInstance(userInfo.userid).dbManager;

		dbManager.getSyncDAO(userInfo.userid).addData(syncInfo);
		return syncInfo;
	}

	/*
	* 删除邮件数据的同步记录
	* */
	public SyncInfo syncDelRecord(String dataId){

		SyncInfo syncInfo = new SyncInfo();
		syncInfo.dataId = dataId;
		syncInfo.operate = "2003";

		DBManager dbManager = UserManager.getInstance().getUserInstance(userInfo.userid).dbManager;
		dbManager.getSyncDAO(userInfo.userid).updateData(syncInfo);
		return syncInfo;
	}


	//同步结束后的广播
	public void endSyncDataBroadCast(ReturnInfo returnInfo){
		// Final result broadcast, on the same action as the per-record progress broadcasts. It
		// carries the ReturnInfo code as sync_status and its text as sync_msg.
		Intent intentBrod = new Intent();
		intentBrod.setAction("com.weldario.mark.service.data_sync");
		intentBrod.putExtra("sync_status", returnInfo.msgId);
		intentBrod.putExtra("sync_msg", returnInfo.msg);
		context.sendBroadcast(intentBrod);
	}
}
