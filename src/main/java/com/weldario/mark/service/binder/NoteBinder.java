/*
 * Serves the reminder binder interface: userLogin stores the credentials in a shared UserInfo, and
 * setCheckRemind starts a loop on the main thread. Each checkRemind run, while a user id is set,
 * loads all reminders through RemindManager, reclassifies note-category ones, advances next times,
 * registers a wakeup per reminder, refreshes the notification and reposts itself.
 * removePeriodicEventHandler needs setCheckRemind to have run first, since the handler is created
 * there.
 */
package com.weldario.mark.service.binder;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.RemindInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.aidl.IRemindBinder;
import com.weldario.mark.service.common.ReminderUtils;
import com.weldario.mark.service.common.ServiceConst;
import com.weldario.mark.service.manager.RemindManager;

import java.util.ArrayList;

public class NoteBinder extends IRemindBinder.Stub {
	/**
	 * In milliseconds: 5 × 60 × 1000 = 300,000, the delay before checkRemind reposts itself.
	 */
	private final int PERIODIC_EVENT_TIMEOUT = 5 * 60 * 1000; //每5分钟自动刷新一次提醒
    private Context mContext;
    public Handler mPeriodicEventHandler;
    /**
     * Shared by binder calls and every checkRemind run; userLogin overwrites its fields in place,
     * so the next run uses the new user.
     */
    public UserInfo userInfo=new UserInfo();

	public NoteBinder(){
		mContext = CommUtils.getContext();
    }
	
	@Override
	public void debug(String debug) throws RemoteException {
		CommLog.e(debug);    
	}
	
	@Override
	public void userLogin(String userId,String userPwd){
		CommLog.e("RemindService","userLogin..."+userId);    
		userInfo.userid=userId;
		userInfo.password=userPwd;
	}

	@Override
    public void showNotification(long remindTime,String dataContent){
		
    }
	
	@Override
    public void setCheckRemind() throws RemoteException {
    	// Binds the handler to the main looper, so checkRemind runs on the main thread rather than
    	// on the binder thread that made this call.
    	mPeriodicEventHandler=new Handler(mContext.getMainLooper());
    	mPeriodicEventHandler.post(checkRemind); 
	}
	
	@Override
    public void cleanNotification(){   
		   ((NotificationManager) CommUtils.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2000);
    }
	
	public Runnable checkRemind = new Runnable() {
        public void run() {
        	CommLog.e("RemindService",userInfo.userid+"执行定时任务checkRemind");  
        	// With no user id the run neither works nor reposts, so the loop ends until
        	// setCheckRemind is called again.
        	if(null != userInfo.userid){
	        	RemindManager remindManager=new RemindManager(mContext,userInfo);
				ArrayList<DbDataInfo> remindList=remindManager.getAllRemind();
				if(null != remindList && !remindList.isEmpty()){
					for(DbDataInfo dataInfo:remindList){ 
						if(dataInfo.dataCategory.equals(ServiceConst.MARK_CATEGORY_NOTE)){
							remindManager.updateRemindCategory(dataInfo);  //1.更新带提醒的普通笔记的分类
						}
						
						CommLog.e("RemindService",dataInfo.dataId+"/"+dataInfo.describe+"/"+dataInfo.nextTime+"/"+dataInfo.parseExtMetaData());
						remindManager.updateRemindNexttime(dataInfo); //2.更新已经提醒过的提醒信息
						RemindInfo remindInfo=remindManager.getRemindInfo(dataInfo.dataId);
						remindManager.registerWakeup(remindInfo,dataInfo.dataId);     //3.注册闹钟提醒
					}
				}
				refreshNotification();//4.刷新通知栏提醒消息
				mPeriodicEventHandler.postDelayed(checkRemind, PERIODIC_EVENT_TIMEOUT);
	        }
        }
    };
	
    public void refreshNotification(){
		RemindManager remindManager=new RemindManager(mContext,userInfo);
		DbDataInfo dataInfo=remindManager.getNewestRemind();
		if(null != dataInfo){
			ReminderUtils.showNotification(dataInfo.nextTime, dataInfo.describe, dataInfo.dataId);
		}else{
			cleanNotification();
		}
    }
    
    @Override
    public void removePeriodicEventHandler(){
    	mPeriodicEventHandler.removeCallbacks(checkRemind);   	
    }
    
}
