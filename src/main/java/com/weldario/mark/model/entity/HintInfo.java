package com.weldario.mark.model.entity;

/**
 * hint Object
 * **/
public class HintInfo{
    /**
     * Plain holder. Fields start as empty strings or zero.
     */
    public int hintid = 0; //提醒编号

    public String hintType = ""; //提醒类型
    public String status = ""; //是否已触发
    public String hintContent = ""; //提醒内容

    public long   createTime              = 0;    //提醒的创建时间


    public HintInfo(){

    }
}
