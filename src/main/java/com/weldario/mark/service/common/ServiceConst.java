/*
 * Holds the string and integer constants shared across the service layer: intent actions, record
 * category codes, broadcast names, message codes and status flags. They are compile-time
 * constants, so other compiled code copies their values and a change here needs those users
 * rebuilt. Each group is its own number space and its values should not be compared across groups.
 */
package com.weldario.mark.service.common;

public class ServiceConst {

	/**********指令********/
	public static final String INTENT_ACTION_BUILD_SHARE_DATA="com.weldario.mark.app.service.BUILD_SHARE_DATA"; // 编码分享数据
	/**
	 * Android matches intent actions by full string equality, so each value must keep the exact
	 * text its sender and any intent filter use.
	 */
	public static final String INTENT_ACTION_DELAY_BUILD_DATA="com.weldario.mark.app.service.DELAY_BUILD_DATA"; // 延时构建实体信息
	public static final String INTENT_ACTION_BUILD_DATA="com.weldario.mark.app.service.BUILD_DATA"; // 构建实体信息
	public static final String INTENT_ACTION_DELETE_DATA="com.weldario.mark.app.service.DELETE_DATA"; // 删除实体信息
	public static final String INTENT_ACTION_SWAP_USER="com.weldario.mark.app.service.SWAP_USER"; // 切换用户
	public static final String INTENT_ACTION_IMPORT_DATA="com.weldario.mark.app.service.IMPORT_DATA"; // 导入数据
	public static final String INTENT_ACTION_PULL_LOST_DATA="com.weldario.mark.app.service.PULL_DATA_AGAIN"; // 重新全量拉取数据
	public static final String INTENT_ACTION_PULL_PROFILE_DATA="com.weldario.mark.app.service.PULL_PROFILE_DATA"; // 重新拉取指定数据
	public static final String INTENT_ACTION_SWAP_USER_TO_USER_ID="com.weldario.mark.app.service.SWAP_USER_TO_ID"; // 切换到指定用户
	/**
	 * Unlike the group above, the reminder actions leave the service segment out of their prefix,
	 * so the two sets of names are not interchangeable.
	 */
	public static final String INTENT_ACTION_REMINDER_ALARM="com.weldario.mark.app.REMINDER_ALARM"; // 提醒警告
	public static final String INTENT_ACTION_REMINDER_STOP="com.weldario.mark.app.REMINDER_STOP"; // 停止提醒
	/**
	 * ReminderUtils.showNotification sets this same action text as a literal rather than through
	 * this constant, so renaming the value means editing both places.
	 */
	public static final String INTENT_ACTION_REMINDER_INFO="com.weldario.mark.app.REMINDER_INFO"; // 提醒详情
	public static final String INTENT_ACTION_UPDATE_NOTIFICATION="com.weldario.mark.app.UPDATE_NOTIFICATION";//刷新通知栏内容
	
	
	/**
	 * The download actions differ only in their suffix and must stay distinct so each kind of
	 * download progress can be told apart by its action.
	 */
	public static final String INTENT_ACTION_DOWNLOADING_THEME_JS = "com.weldario.mark.app.download_progress_theme_js"; //主题脚本下载交互
	public static final String INTENT_ACTION_DOWNLOADING_THEME = "com.weldario.mark.app.download_progress_theme"; //主题下载交互
	public static final String INTENT_ACTION_DOWNLOADING_TEMPLATE = "com.weldario.mark.app.download_progress_template";//模板下载交互
	public static final String INTENT_ACTION_DOWNLOADING_FAVORITE_TEMPLATE = "com.weldario.mark.app.download_progress_favorite_template";//我喜欢的模板下载交互
	public static final String INTENT_ACTION_DOWNLOADING_REMINDTEMPLATE = "com.weldario.mark.app.download_progress_remind";//提醒模板下载
	
	// 记录分类
	public static final String SYSTEM_PUBLISH_ACCOUNT="publish_account@notes.example";  //官方发布账号标识
	/**
	 * Category codes are numeric strings, not ints; NoteBinder compares a record's dataCategory
	 * with MARK_CATEGORY_NOTE through equals, so each code must keep its exact text, such as 1001
	 * with no padding.
	 */
	public static final String MARK_CATEGORY_PROFILE="1000";  //个人简介
	public static final String MARK_CATEGORY_NOTE="1001";  //笔记
	public static final String MARK_CATEGORY_REMIND="1002";  //提醒
	public static final String MARK_CATEGORY_PICTURE="1003";  //图片
	public static final String MARK_CATEGORY_FEEDBACK="1004";  //反馈信息
	public static final String MARK_CATEGORY_SYSTEMPUSH="1005";  //系统推送信息
	public static final String MARK_CATEGORY_COLLECTION="1006";  //多人协作信息
	public static final String MARK_CATEGORY_MARKDATA="1007";
	public static final String MARK_CATEGORY_MEMO="1008";  //便签分类
	public static final String MARK_CATEGORY_CARDSTORY="1009";
	public static final String MARK_CATEGORY_NOTEBOOK="1010";  //笔记本
	
	//	与mark层同步服务间广播数据
	public static final String SYNC_BROADCAST_URI="com.weldario.mark.service.data_sync";  // 同步数据
	public static final String SYNC_FRIEND_BROADCAST_URI="com.weldario.mark.service.data_friend_sync";  // 同步好友数据
	public static final String PULL_BROADCAST_URI="com.weldario.mark.service.data_pull";  // 拉取数据
	public static final String PULL_PUBLISH_BROADCAST_URI="com.weldario.mark.service.data_publish_pull";  // 拉取系统发布的数据通知
	public static final String STATUS_BROADCAST_URI="com.weldario.mark.service.data_status";  // 更新通知
	public static final String EXPORT_BROADCAST_URI="com.weldario.mark.service.export_data";  // 导出数据
	/**
	 * Message codes run from 100 to 112 with no gaps; a new code needs a number outside this run
	 * so it never equals an existing one.
	 */
	public static final int MSG_BUILD_DATA=100;  
	public static final int MSG_DEL_DATA=101;  
	public static final int MSG_DO_MANUAL_PULL_DATA=102; 
	public static final int MSG_DO_MANUAL_SYNC_DATA=103;
	public static final int MSG_DO_PULL_PUBLISH_DATA=104;
	public static final int MSG_DO_MANUAL_PULL_PUBLISH_DATA=105; // 手动拉取系统发布的数据
	public static final int MSG_DO_MANUAL_PULL_AND_SYNC_DATA=106; // 手动拉取并同步数据
	public static final int MSG_DO_AUTO_PULL_AND_SYNC_DATA=107; // 自动拉取并同步数据
	public static final int MSG_DELAY_BUILD_DATA=108; // 延时单条数据入库处理
	public static final int MSG_DELAY_DEL_DATA=109; // 延时单条数据删除处理
	public static final int MSG_BUILD_SHARE_DATA=110;//构建分享数据
	public static final int MSG_SYNC_LOCAL_LOG=111;//同步日志文件给服务器
	public static final int MSG_DO_PULL_LOST_DATA=112;  
	
	//全量拉取标识与状态
	public static final String PREF_REG_DID_FLAG = "regdiduser";  //全量拉取数据标识（表示用户已经进行了全量拉取数据）
	/**
	 * The pull done and pulling states are positive while need-login is negative, the same sign
	 * the sync flags below give their failure states.
	 */
	public static final int PULL_FLAG_DONE=200;  
	public static final int PULL_FLAG_PULLING=201; 
	public static final int PULL_FLAG_NEED_LOGIN=-202; //需要登录（账号失效情况）
	
	//本地同步状态
	public static final int SYNC_FLAG_DONE=100;  
	/**
	 * Among the sync flags, the negative values are the fail, no-network and need-login states;
	 * SYNC_FLAG_DONE is 100, the same number as MSG_BUILD_DATA, so the two groups must not be
	 * mixed.
	 */
	public static final int SYNC_FLAG_FAIL=-100; 
	public static final int SYNC_FLAG_INIT=101; 
	public static final int SYNC_FLAG_READY=102; 
	public static final int SYNC_FLAG_SYNCING=103; 
	public static final int SYNC_FLAG_NO_NETWORK=-101;  
	public static final int SYNC_FLAG_NEED_LOGIN=-102;  
	
	// 用户信息错误
	public static final String USER_INFO_ERROR = "UserInfoError"; 
}
