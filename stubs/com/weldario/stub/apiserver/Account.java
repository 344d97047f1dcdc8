// Stand-in for the product's account API server (the address NetManager.init is given): one account of its
// in-memory user table, with the fields NetManager's readLoginJsonObj/readRegisterJsonObj/readUserInfoJsonObj read.
package com.weldario.stub.apiserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class Account {

    String uid;
    String username;        // server account name; the app sends it with "@notes-service.example" appended
    String loginname;       // what the user signed up with (a name, an e-mail address or a mobile number)
    String password;        // as posted (the app posts an md5); also the password of the mail account
    String email;           // the mail account that holds the user's notes
    String nickname = "";
    String mobile = "";
    String useremail = "";
    String userwx = "";
    String userqq = "";
    String userfb = "";
    String usersign;
    String registerType;
    String headImg = "";
    String expiredate = "";  // VIP expiry, "yyyy-MM-dd HH:mm:ss"; changed only by ApiServer.setVipExpiry
    String regtime;
    String deviceid = "";
    String token = "";
    String countersign = "";
    String remindstatus = "0";
    String remindtime = "";
    final List<String[]> collections = new ArrayList<String[]>();   // {channel, url, time}
    final List<String> bottles = new ArrayList<String>();
    final VersionLog versions = new VersionLog();

    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        o.addProperty("username", username);
        o.addProperty("password", password);
        o.addProperty("loginname", loginname);
        o.addProperty("email", email);
        o.addProperty("nickname", nickname);
        o.addProperty("mobile", mobile);
        o.addProperty("useremail", useremail);
        o.addProperty("userwx", userwx);
        o.addProperty("userqq", userqq);
        o.addProperty("userfb", userfb);
        o.addProperty("usersign", usersign);
        o.addProperty("registerType", registerType);
        o.addProperty("headImg", headImg);
        o.addProperty("expiredate", expiredate);
        return o;
    }
}
