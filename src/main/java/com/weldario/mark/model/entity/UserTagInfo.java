package com.weldario.mark.model.entity;

/**
 * a row of the UserTag table (user & tag relation)
 */
public class UserTagInfo {

    public String user_name = "";
    public String tag_name = "";
    public String tag_from = "";
    public String email = "";
    public String status = "";
    public long createTime = 0;
}
