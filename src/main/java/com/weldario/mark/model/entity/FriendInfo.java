package com.weldario.mark.model.entity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * friendinfo object
 */
public class FriendInfo implements Serializable {


    public String userName = "";
    public String nickName = "";
    public String intro = "";
    public String email = "";
    public String phoneNumber = "";
    public String gender = "";
    public String star = "";
    public String profession = "";
    public String tags = "";
    public String headImg = "";
    public String headImgLocal = "";
    public String remarkname = "";
    public String countersign = "";
    public String status = "";
    public String countersignfrom = "";
    public String addstatus = "";

    public long   createtime = 0;       //添加用户时间
    public String errorMsg = "";

    public String buildJSONString() {
        Gson gson = new Gson();
        String userjson = gson.toJson(this);
        return userjson;
    }

    /**
     * parse json to user info
     *
     * @param jsonString json text
     * @return parsed info, or null on a syntax error
     */
    public static FriendInfo getInstanceFromJsonString(String jsonString) {
        // Returns null when the text is not valid JSON. Gson also gives null for empty input.
        FriendInfo info = null;
        Gson gson = new Gson();
        try {
            info = gson.fromJson(jsonString, FriendInfo.class);
        } catch (JsonSyntaxException e) {
            //do nothing;
        }

        return info;
    }

    /**
     * buildTagsArray to array
     *
     * @return tag list, empty if there are no tags
     */
    public ArrayList<String> buildTagsArray() {
        Gson gson = new Gson();
        // tags must hold JSON array text. Empty tags make Gson return null, which is replaced by
        // an empty list.
        ArrayList<String> tagArrayList = gson.fromJson(tags, ArrayList.class);
        if (null == tagArrayList) {
            tagArrayList = new ArrayList<>();
        }
        return tagArrayList;

    }

    /**
     * check data server change..
     * the local head image path is ignored in the comparison and
     * only kept when both infos are equal
     *
     * @param friendInfo info to compare with
     * @return true if both infos are equal
     */
    public Boolean isCheckNetEquals(FriendInfo friendInfo) {
        // Only this object's headImgLocal is blanked. The other info's headImgLocal still counts,
        // so it must be empty for a match.
        String hImgLocal = headImgLocal;
        this.headImgLocal = "";
        Boolean isHead = false;
        // Compares whole Gson texts, so every field, errorMsg included, must match.
        if (this.buildJSONString().equals(friendInfo.buildJSONString())) {
            this.headImgLocal = hImgLocal;
            isHead = true;
        }
        return isHead;
    }

}
