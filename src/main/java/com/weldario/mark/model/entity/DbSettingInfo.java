package com.weldario.mark.model.entity;

/**
 * database setting info
 */
public class DbSettingInfo{

    /**
     * Plain holder. Fields start empty or zero, never null.
     */
    public String key         = ""; //key value
    public String value     = ""; //value string
    public String status         = ""; //setting status
    public long   modify_time         = 0; //modify time
    public long   create_time          = 0;    //create time

}
