/*
 * Pairs a numeric message id with text, which defaults to empty.
 */
package com.weldario.mark.model.entity;

public class ReturnInfo{

	public String msg = "";
	public int msgId = 0;
	
	public ReturnInfo(int msgid){
		
		this.msgId = msgid;
	}
	
	public ReturnInfo(int msgid,String msg){
		
		this.msgId = msgid;
		this.msg = msg;
	}

}
