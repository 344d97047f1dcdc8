package com.weldario.mark.model.entity;

/**
 * a row of the Tag table
 */
public class TagInfo {

    public String tag_name = "";
    public int tag_count = 0;
    public long createTime = 0;
}
