/*
 * Wraps each server operation the app uses as a static method. Most methods fill a HashMap of form
 * fields, including a method name for the server operation, call NetworkUtils.generateSignatureNew
 * on the map, post it to the endpoint from getApi_base_url, and parse the JSON reply. Methods
 * built on _postAsString return their result directly, declare or swallow IOException, and report
 * problems through the caller's UserInfo.errorMsg. Methods built on post deliver results through
 * an ICallBack instead. Depending on the method, a reply counts as successful if it has a data
 * member or if status equals success, and four private readers copy reply fields into a shared
 * UserInfo.
 */
package com.weldario.mark.model.manager;

import android.text.TextUtils;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.IOkHttpCallback;
import com.weldario.mark.common.net.OkHttpUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.common.utils.NetworkUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.FavoriteTemplateInfo;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.RemindWXInfo;
import com.weldario.mark.model.entity.SpaceInfo;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.entity.VersionInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetManager {

    /**
     * Endpoint shared by every request in this class. It is set by init; a null or empty value is
     * replaced with the built-in default the first time getApi_base_url reads it.
     */
    private static String api_base_url = "";

    /**
     * Sets the endpoint for all later requests. Passing null or an empty string still leaves the
     * built-in default in effect, because getApi_base_url substitutes it for both values.
     */
    public static void init(String baseUrl) {
        api_base_url = baseUrl;
    }

    private static String getApi_base_url() {

        // The fallback is written back into the field, so once a read has found it unset, the
        // default stays in place until init is called again.
        if (api_base_url == null || api_base_url.equals("")) {

            api_base_url = "https://api.notes-service.example/index.php";

        }
        return api_base_url;
    }


    /**
     * 登录
     */
    public static void login(final UserInfo userInfo, final ICallBack iCallBack) {

        // A null userInfo sends nothing and fires neither callback, so a caller waiting on one of
        // them will never hear back in that case.
        if (userInfo != null) {

            // Requests to the app server carry their parameters as plain String fields; the method
            // entry names the server operation the call maps to.
            HashMap<String, String> map = new HashMap<String, String>();

            // loginname is trimmed so spaces around the typed name are not sent; the password goes
            // out exactly as stored.
            map.put("username", userInfo.loginname.trim());
            map.put("password", userInfo.password);
            map.put("act", "all");
            map.put("method", "login");

            // Every request builder here except getTencentUnionID makes this call after the last
            // put and just before posting; keep any new parameter above it to match that order.
            NetworkUtils.generateSignatureNew(map);

            // Asynchronous post. Only onSuccess is overridden in this callback, so every callback
            // to iCallBack in this method comes from that handler.
            OkHttpUtils.getInstance().post(getApi_base_url(), map, new IOkHttpCallback() {
                @Override
                public void onSuccess(Response response, Object obj) {
                    try {

                        // The reply body arrives as the Object argument and is cast to String
                        // before parsing.
                        JSONObject json = new JSONObject((String) obj);

                        if (json.has("data")) {

                            // getString on the data member returns its text, which is parsed
                            // again. This works whether the server sends data as a nested object
                            // or as a string that holds one, and the same pattern recurs
                            // throughout the class.
                            JSONObject data = new JSONObject(json.getString("data"));

                            // The reader fills the caller's own UserInfo, so the object handed to
                            // onSuccess is that same instance with the server's fields merged over
                            // it.
                            readLoginJsonObj(userInfo, data);

                            iCallBack.onSuccess(userInfo);

                            // Returning here keeps the onFailed call at the end of the handler
                            // from also firing after success.
                            return;
                        } else {

                            // Without data, the server's msg becomes the error text. A reply that
                            // also lacks msg throws JSONException, and the catch replaces the text
                            // with the fixed parse-error message.
                            userInfo.errorMsg = json.getString("msg");
                        }
                    } catch (JSONException e) {
                        userInfo.errorMsg = "数据解析错误";
                    }
                    // Reached from the no-data branch and from a parse failure, with errorMsg
                    // already set in both cases.
                    iCallBack.onFailed(userInfo);
                }

            });

        }
    }


    /**
     * 授权登陆
     * @param returnInfo
     * @param type 登录平台
     * @return
     * @throws IOException
     */
    public static UserInfo loginOauth(String returnInfo, String type, String openid, String unionid, String packageName) throws IOException {

        // A new UserInfo is built rather than reusing one from the caller, so the result holds
        // only what the reply's data supplies, plus errorMsg.
        UserInfo userInfo = new UserInfo();

        // Both returnInfo and type are required. If either is null, no request is made and the
        // method returns null instead of an empty UserInfo, so callers must check for null
        // separately from errorMsg.
        if (returnInfo != null && type != null) {
            HashMap<String, String> map = new HashMap<String, String>();

            map.put("method", "login_third");
            map.put("str", returnInfo);
            map.put("channel", type);
            map.put("openid", openid);
            map.put("pn", packageName);
            map.put("unionid", unionid);

            NetworkUtils.generateSignatureNew(map);

            // Blocking post that returns the reply text. IOException from the transport is not
            // caught here and reaches the caller.
            String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

            // A null reply leaves the new UserInfo as constructed, with no server fields and no
            // errorMsg set by this method.
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("data")) {
                        JSONObject data = new JSONObject(json.getString("data"));
                        // Third-party login uses the same reader as password login, so fields such
                        // as secKey are set only when the reply includes them.
                        readLoginJsonObj(userInfo, data);
                    } else {
                        userInfo.errorMsg = json.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    userInfo.errorMsg = "数据解析错误";
                }
            }
        } else {
            userInfo = null;
        }
        return userInfo;
    }

    /**
     * Same flow as loginOauth, but the third-party account is identified by userid instead of
     * openid, unionid and package name, and the parse-failure text is in English.
     */
    public static UserInfo loginOauthInternational(String returnInfo, String type, String userid) throws IOException {

        UserInfo userInfo = new UserInfo();

        if (returnInfo != null && type != null) {
            HashMap<String, String> map = new HashMap<String, String>();

            map.put("method", "login_third");
            map.put("str", returnInfo);
            map.put("channel", type);
            map.put("userid", userid);

            NetworkUtils.generateSignatureNew(map);

            String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("data")) {
                        JSONObject data = new JSONObject(json.getString("data"));

                        readLoginJsonObj(userInfo, data);
                    } else {
                        userInfo.errorMsg = json.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    userInfo.errorMsg = "parse data error";
                }
            }
        } else {
            userInfo = null;
        }
        return userInfo;
    }

    /**
     * 校验用户信息
     *
     * @param userInfo
     * @return
     * @throws IOException
     */
    public static boolean checkUserInfo(final UserInfo userInfo) throws IOException {

        // A null user returns false without a request. Otherwise false also covers a null reply, a
        // reply without data, and unparseable JSON.
        if (userInfo == null) {
            return false;
        }
        boolean result = false;

        HashMap<String, String> map = new HashMap<String, String>();

        // Unlike login, this sends the trimmed username rather than loginname, together with the
        // secKey that the readers take from the usersign field of an earlier reply.
        map.put("username", userInfo.username.trim());
        map.put("password", userInfo.password);
        map.put("secKey", userInfo.secKey);
        map.put("method", "checkuserinfo");

        NetworkUtils.generateSignatureNew(map);

        String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);
        if (response != null) {
            try {

                JSONObject json = new JSONObject(response);
                if (json.has("data")) {
                    JSONObject data = new JSONObject(json.getString("data"));

                    // On success, the caller's cached profile and credentials are overwritten with
                    // whatever the server returns, including password and secKey.
                    readCheckUserInfoJsonObj(userInfo, data);

                    result = true;
                } else {
                    userInfo.errorMsg = json.getString("msg");
                }
            } catch (JSONException e) {
                // A parse failure is only logged. errorMsg is not touched on this path, so after a
                // false result it may still hold text from an earlier call.
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 注册新用户
     *
     * @return
     * @throws IOException
     */
    public static boolean register(UserInfo userInfo) throws IOException {

        boolean result = false;
        if (userInfo != null) {

            // Registration sends the trimmed loginname, the password and the device id from
            // CommUtils. On success the returned fields, including uid, are copied into userInfo.
            HashMap<String, String> map = new HashMap<String, String>();

            map.put("username", userInfo.loginname.trim());
            map.put("password", userInfo.password);
            map.put("deviceid", CommUtils.getDeviceId());
            map.put("method", "register");

            NetworkUtils.generateSignatureNew(map);

            String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

            if (response != null) {
                try {

                    JSONObject json = new JSONObject(response);
                    if (json.has("data")) {
                        JSONObject data = new JSONObject(json.getString("data"));

                        // readRegisterJsonObj reads the same keys as the login reader except
                        // userfb, headImg and expiredate, so those fields keep their earlier
                        // values.
                        readRegisterJsonObj(userInfo, data);
                        result = true;
                    } else {
                        userInfo.errorMsg = json.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // A null reply and unparseable JSON both return false without setting errorMsg; only a
        // reply without data sets it from msg.
        return result;
    }

    /**
     * 修改密码
     *
     * @return
     * @throws IOException
     */
    public static boolean modifyPassword(UserInfo userInfo) throws IOException {
        boolean result = false;

        if (userInfo != null) {

            HashMap<String, String> map = new HashMap<String, String>();

            // ChangeUsername adds the fixed domain suffix to a bare name before it is sent, as
            // most account calls here do.
            map.put("username", ChangeUsername(userInfo.username));
            map.put("password_old", userInfo.password);
            // newPassword must already be set on userInfo; the current password is taken from
            // userInfo.password.
            map.put("password_new", userInfo.newPassword);
            map.put("method", "modifypwd");

            NetworkUtils.generateSignatureNew(map);

            String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

            if (response != null) {
                try {

                    JSONObject json = new JSONObject(response);
                    if (json.has("data")) {
                        JSONObject data = new JSONObject(json.getString("data"));

                        // On success, the reader overwrites userInfo.password with the server's
                        // value, so later requests use whatever password form the reply carries.
                        readCheckUserInfoJsonObj(userInfo, data);
                        result = true;
                    } else {
                        userInfo.errorMsg = json.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 检测安卓版本
     *
     * @return
     * @throws IOException
     */
    public static VersionInfo checkVersion() throws IOException {

        // An empty version string from CommUtils returns null without a request. Otherwise a
        // VersionInfo is returned whenever no IOException escapes.
        String version = CommUtils.getVersion();
        VersionInfo versionInfo = null;

        if (version.equals("")) {
            return versionInfo;
        }

        versionInfo = new VersionInfo();

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("version", version);
        map.put("method", "checkversion");

        // Set before the request, so even a null reply yields a VersionInfo that names the local
        // version but has no url or info.
        versionInfo.version = version;
        NetworkUtils.generateSignatureNew(map);

        String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                if (json.has("data")) {
                    // A data member that is JSON null comes back from getString as the text null.
                    // That case means the installed version is current: info gets the up-to-date
                    // message and url stays unset.
                    String strData = json.getString("data");
                    if (strData == null || strData.equals("null")) {
                        versionInfo.info = "现在是最新版本";
                        return versionInfo;
                    }
                    JSONObject data = new JSONObject(strData);

                    // url and content are each optional. A data object without url leaves url
                    // unset even though info may be filled.
                    if (data.has("url")) {
                        versionInfo.url = data.getString("url");
                    }
                    if (data.has("content")) {
                        versionInfo.info = data.getString("content");
                    }
                } else {
                    // A missing data member and a parse failure both set the same update-failed
                    // message.
                    versionInfo.info = "更新失败";
                }
            } catch (JSONException e) {
                versionInfo.info = "更新失败";
                e.printStackTrace();
            }
        }
        return versionInfo;
    }

    /**
     * 检测安卓版本
     *
     * @return
     * @throws IOException
     */
    public static VersionInfo checkUpdate() throws IOException {

        // Same flow, checks and messages as checkVersion; only the method parameter sent to the
        // server differs.
        String version = CommUtils.getVersion();
        VersionInfo versionInfo = null;

        if (version.equals("")) {
            return versionInfo;
        }

        versionInfo = new VersionInfo();

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("version", version);
        map.put("method", "checkupdate");

        versionInfo.version = version;
        NetworkUtils.generateSignatureNew(map);

        String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                if (json.has("data")) {
                    String strData = json.getString("data");
                    if (strData == null || strData.equals("null")) {
                        versionInfo.info = "现在是最新版本";
                        return versionInfo;
                    }
                    JSONObject data = new JSONObject(strData);

                    if (data.has("url")) {
                        versionInfo.url = data.getString("url");
                    }
                    if (data.has("content")) {
                        versionInfo.info = data.getString("content");
                    }
                } else {
                    versionInfo.info = "更新失败";
                }
            } catch (JSONException e) {
                versionInfo.info = "更新失败";
                e.printStackTrace();
            }
        }
        return versionInfo;
    }

    /**
     * 发送绑定手机的验证码
     *
     * @param userInfo
     * @param phoneNumber
     * @return
     * @throws IOException
     */
    public static boolean sendBindPhoneNumber(UserInfo userInfo, String phoneNumber) throws IOException {

        boolean result = false;

        // First step of phone binding. It sends the same bindphonenum request as bindPhoneNumber
        // but with an empty checknum, which is the only difference between requesting a code and
        // submitting one.
        if (userInfo != null) {

            HashMap<String, String> map = new HashMap<String, String>();

            map.put("username", ChangeUsername(userInfo.username));
            map.put("password", userInfo.password);
            map.put("mobile", phoneNumber);
            // The empty checknum is what sets this request apart from the binding request that
            // follows.
            map.put("checknum", "");
            map.put("method", "bindphonenum");

            NetworkUtils.generateSignatureNew(map);

            String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    // These phone calls judge success by status, not by data. A reply with no
                    // status returns false without touching errorMsg, and a non-success reply
                    // without msg also leaves errorMsg unset.
                    if (json.has("status")) {
                        if (json.getString("status").equals("success")) {
                            result = true;
                        } else if (json.has("msg")) {
                            userInfo.errorMsg = json.getString("msg");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 绑定手机后，验证并且绑定到当前账号
     *
     * @param userInfo
     * @param phoneNumber
     * @param checknum
     * @return
     * @throws IOException
     */
    public static boolean bindPhoneNumber(UserInfo userInfo, String phoneNumber, String checknum) throws IOException {

        boolean result = false;

        if (userInfo != null) {

            HashMap<String, String> map = new HashMap<String, String>();

            map.put("username", ChangeUsername(userInfo.username));
            map.put("password", userInfo.password);
            map.put("mobile", phoneNumber);
            // The code passed in as checknum goes here; every other field matches
            // sendBindPhoneNumber.
            map.put("checknum", checknum);
            map.put("method", "bindphonenum");

            NetworkUtils.generateSignatureNew(map);

            String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("status")) {
                        if (json.getString("status").equals("success")) {
                            result = true;
                        } else if (json.has("msg")) {
                            userInfo.errorMsg = json.getString("msg");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }


    /**
     * 发送设置密码的验证码
     *
     * @param userInfo
     * @param phoneNumber
     * @return
     * @throws IOException
     */
    public static boolean sendSetPasswordByPhoneNumber(UserInfo userInfo, String phoneNumber) throws IOException {

        boolean result = false;

        // userInfo is used only to carry errorMsg back. The request itself holds the phone number
        // plus empty code and password fields, and sends no account credentials.
        if (userInfo != null) {

            HashMap<String, String> map = new HashMap<String, String>();

            map.put("mobile", phoneNumber);
            map.put("checknum", "");
            map.put("password_new1", "");
            map.put("password_new2", "");
            map.put("method", "phonefindpwd");

            NetworkUtils.generateSignatureNew(map);

            String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("status")) {
                        if (json.getString("status").equals("success")) {
                            result = true;
                        } else if (json.has("msg")) {
                            userInfo.errorMsg = json.getString("msg");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 通过手机验证码设置密码
     *
     * @param userInfo
     * @param phoneNumber
     * @param checknum
     * @param pwd1
     * @param pwd2
     * @return
     * @throws IOException
     */
    public static boolean setPasswordByPhoneNumber(UserInfo userInfo, String phoneNumber, String checknum, String pwd1, String pwd2) throws IOException {

        boolean result = false;

        if (userInfo != null) {

            HashMap<String, String> map = new HashMap<String, String>();

            // Same phonefindpwd request as sendSetPasswordByPhoneNumber, now carrying the code and
            // both new password entries. This method does not compare pwd1 with pwd2.
            map.put("mobile", phoneNumber);
            map.put("checknum", checknum);
            map.put("password_new1", pwd1);
            map.put("password_new2", pwd2);
            map.put("method", "phonefindpwd");

            NetworkUtils.generateSignatureNew(map);

            String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("status")) {
                        if (json.getString("status").equals("success")) {
                            result = true;
                        } else if (json.has("msg")) {
                            userInfo.errorMsg = json.getString("msg");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }


    /**
     * 生成邀请码
     *
     * @param userInfo
     * @return
     * @throws IOException
     */
    public static Boolean createCountersign(UserInfo userInfo, String countersign) throws IOException {

        // Returns a boxed Boolean. A null user returns false without a request.
        if (userInfo == null)
            return false;

        boolean bResult = false;

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("username", ChangeUsername(userInfo.username));
        map.put("password", userInfo.password);
        map.put("countersign", countersign);
        map.put("method", "userinvitation");

        NetworkUtils.generateSignatureNew(map);

        String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);

                // status is read with getString, so a reply without status throws, and the catch
                // below turns that into the server-data error.
                String status = json.getString("status");
                // Success returns true directly. bResult is never changed, so every other path
                // reaches the final return of false.
                if ("success".equals(status))
                    return true;
                else if (json.has("msg"))
                    userInfo.errorMsg = json.getString("msg");
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while reading the reply lands here, not only JSONException, and is
                // reported with this fixed server-data message.
                userInfo.errorMsg = "服务器数据异常";
            }
        } else
            userInfo.errorMsg = "服务器无响应";

        return bResult;
    }

    /**
     * 生成token
     *
     * @param userInfo
     * @return token
     * @throws IOException
     */
    public static String getTokenByUserInfo(UserInfo userInfo) throws IOException {

        // A null user gives null. Null is also returned for a null reply, a reply without data,
        // data without token, and bad JSON, so callers cannot tell these cases apart.
        if (userInfo == null) {
            return null;
        }

        String token = null;

        HashMap<String, String> map = new HashMap<String, String>();

        // Like login, this sends the trimmed loginname rather than the username run through
        // ChangeUsername.
        map.put("username", userInfo.loginname.trim());
        map.put("password", userInfo.password);
        map.put("method", "makeusertoken");

        NetworkUtils.generateSignatureNew(map);

        String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);
        if (response != null) {
            try {

                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("data")) {
                    JSONObject data = new JSONObject(jsonObject.getString("data"));
                    if (data.has("token")) {
                        token = data.getString("token");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return token;
    }

    /**
     * 获取云服务端模板列表
     *
     * @return 模板集合
     * @throws IOException
     */
    public static ArrayList<TemplateInfo> getTemplate() throws IOException {

        ArrayList<TemplateInfo> templateList = new ArrayList<TemplateInfo>();

        HashMap<String, String> map = new HashMap<String, String>();

        // The current time in milliseconds is sent along with the method name; the request carries
        // no user credentials.
        map.put("time", System.currentTimeMillis() + "");
        map.put("method", "template_lock");

        NetworkUtils.generateSignatureNew(map);

        String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);
        if (response != null) {
            try {

                JSONObject jsonObject = new JSONObject(response);
                // The empty branch means any reply without status equal to success yields an empty
                // list rather than null.
                if (!jsonObject.has("status") || !jsonObject.getString("status").equals("success")) {
                } else {

                    String jsonString = jsonObject.getString("data");
                    JSONObject js_items = new JSONObject(jsonString);
                    // items is parsed again from its string form, so it may arrive either as an
                    // array or as a string that holds one.
                    JSONArray jsonArray = new JSONArray(js_items.getString("items"));

                    for (int i = 0; i < jsonArray.length(); i++) {

                        TemplateInfo templateInfo = new TemplateInfo();

                        JSONObject item = jsonArray.getJSONObject(i);
                        // All six keys are required for every item. For example, if the third item
                        // lacks size, getString throws, the loop stops, and the list returns with
                        // the first two templates.
                        templateInfo.template_name = item.getString("template_name");
                        templateInfo.template_id = item.getString("template_id");
                        templateInfo.thumbnail_url = item.getString("thumbnail_url");
                        templateInfo.protocol_name = item.getString("protocol_name");
                        templateInfo.down_url = item.getString("down_url");
                        templateInfo.size = item.getString("size");

                        templateList.add(templateInfo);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // When the method returns, the list is never null; an empty list covers a null reply, a
        // failed status and parse errors alike.
        return templateList;
    }

    /**
     * 获取云服务端模板列表，结果通过回调返回
     */
    public static void getTemplate(final UserInfo userinfo, final ICallBack iCallBack) {

        // Unlike the blocking overload, this one sends the user's credentials instead of a
        // timestamp, and it hands back raw JSON arrays rather than TemplateInfo objects. A null
        // userinfo fires no callback.
        if (userinfo != null) {

            HashMap<String, String> map = new HashMap<String, String>();

            map.put("username", ChangeUsername(userinfo.username));
            map.put("password", userinfo.password);
            map.put("method", "template_lock");

            NetworkUtils.generateSignatureNew(map);

            OkHttpUtils.getInstance().post(getApi_base_url(), map, new IOkHttpCallback() {
                @Override
                public void onSuccess(Response response, Object obj) {
                    // result collects whatever parts of the reply apply. It goes to onSuccess with
                    // configuer and items, or to onFailed holding at most a msg.
                    JSONObject result = new JSONObject();
                    try {

                        JSONObject jsonObject = new JSONObject((String) obj);
                        if (jsonObject.has("status")) {

                            if (jsonObject.getString("status").equals("success")) {
                                String jsonString = jsonObject.getString("data");
                                JSONObject data = new JSONObject(jsonString);

                                // configuer and items are each optional. A success reply with
                                // neither still calls onSuccess, with an empty object.
                                if (data.has("configuer")) {
                                    JSONArray configuer = new JSONArray(data.getString("configuer"));
                                    result.put("configuer", configuer);
                                }
                                if (data.has("items")) {
                                    JSONArray items = new JSONArray(data.getString("items"));
                                    result.put("items", items);
                                }

                                // Returning here keeps the trailing onFailed from firing after
                                // success.
                                iCallBack.onSuccess(result);
                                return;
                            } else if (jsonObject.has("msg")) {
                                result.put("msg", jsonObject.getString("msg"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached for a missing status, for a non-success status (with msg copied when
                    // present), and for a parse error.
                    iCallBack.onFailed(result);

                }

                @Override
                public void onFailure(Request request, Exception e) {
                    // Transport failure passes an empty string rather than a JSONObject, so
                    // onFailed receivers must handle both argument types.
                    iCallBack.onFailed("");
                }
            });

        }
    }

    /**
     * 根据模板名称，获取模板的详细信息
     *
     * @return 模板信息
     * @throws IOException
     */
    public static TemplateInfo getTemplateByName(String protocol_name) throws IOException {

        TemplateInfo templateInfo = null;
        // A null or empty name returns null without a request. Null is also returned when the
        // reply is missing, is not a success, or does not parse.
        if (protocol_name == null || protocol_name.equals("")) {
            return templateInfo;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "template_lock");
        // Uses the same template_lock method as the list calls; with protocol_name added, the data
        // member is parsed here as a single template.
        map.put("protocol_name", protocol_name);

        NetworkUtils.generateSignatureNew(map);

        String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

        if (response != null) {
            try {

                JSONObject json = new JSONObject(response);
                if (json.has("status")) {
                    if (json.getString("status").equals("success")) {
                        String jsonString = json.getString("data");
                        JSONObject data = new JSONObject(jsonString);
                        templateInfo = new TemplateInfo();
                        templateInfo.parseJSONObject(data);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return templateInfo;
    }

    /**
     * 根据主题ID获取包含的模板列表
     *
     * @param themeId
     * @return
     */
    public static ArrayList<TemplateInfo> getTemplateListByThemeId(String themeId) {

        // The list is never null. Every exception, including IOException from the post, is caught
        // and logged, which is why this overload declares no checked exception.
        ArrayList<TemplateInfo> result = new ArrayList<>();

        HashMap<String, String> map = new HashMap<String, String>();

        // A millisecond timestamp and the theme id are the only inputs besides the method name; no
        // credentials are sent.
        map.put("time", System.currentTimeMillis() + "");
        map.put("theme_id", themeId);
        map.put("method", "theme_template_lock");

        NetworkUtils.generateSignatureNew(map);

        try {
            String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

            if (response != null) {

                JSONObject jsonObject = new JSONObject(response);
                // status must equal success and data must hold items; otherwise the empty list is
                // returned.
                if (jsonObject.has("status") && jsonObject.getString("status").equals("success")) {

                    String jsonString = jsonObject.getString("data");
                    JSONObject data = new JSONObject(jsonString);
                    if (data.has("items")) {
                        JSONArray items = new JSONArray(data.getString("items"));
                        for (int i = 0; i < items.length(); i++) {

                            JSONObject item = items.getJSONObject(i);
                            TemplateInfo templateInfo = new TemplateInfo();
                            // If an item fails to parse, the catch below ends the loop, and the
                            // templates added before it are kept.
                            templateInfo.parseJSONObject(item);

                            result.add(templateInfo);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 根据主题ID获取包含的模板列表
     *
     * @param themeId
     */
    public static void getTemplateListByThemeId(final UserInfo userinfo, String themeId, final ICallBack iCallBack) {

        // Same reply handling as the asynchronous getTemplate, applied to one theme's templates. A
        // null userinfo makes no request and fires no callback.
        if (userinfo != null) {


            HashMap<String, String> map = new HashMap<String, String>();

            map.put("username", ChangeUsername(userinfo.username));
            map.put("password", userinfo.password);
            map.put("theme_id", themeId);
            map.put("method", "theme_template_lock");

            NetworkUtils.generateSignatureNew(map);


            // Only onSuccess is overridden here, unlike the asynchronous getTemplate, which also
            // reports onFailure.
            OkHttpUtils.getInstance().post(getApi_base_url(), map, new IOkHttpCallback() {
                @Override
                public void onSuccess(Response response, Object obj) {
                    JSONObject result = new JSONObject();
                    try {

                        JSONObject jsonObject = new JSONObject((String) obj);
                        if (jsonObject.has("status")) {

                            if (jsonObject.getString("status").equals("success")) {
                                String jsonString = jsonObject.getString("data");
                                JSONObject data = new JSONObject(jsonString);

                                if (data.has("configuer")) {
                                    JSONArray configuer = new JSONArray(data.getString("configuer"));
                                    result.put("configuer", configuer);
                                }
                                if (data.has("items")) {
                                    JSONArray items = new JSONArray(data.getString("items"));
                                    result.put("items", items);
                                }

                                iCallBack.onSuccess(result);
                                return;
                            } else if (jsonObject.has("msg")) {
                                result.put("msg", jsonObject.getString("msg"));
                            }
                        }
                    } catch (Exception e) {

                    }
                    // Exceptions above are swallowed without logging, so onFailed receives
                    // whatever had already been put into result, possibly an empty object.
                    iCallBack.onFailed(result);
                }
            });


        }
    }


    /**
     * 获取主题详情列表
     */
    public static ArrayList<ThemeInfo> getThemeList() throws IOException {

        // Sends only the method name. The list comes back empty unless status equals success and
        // data carries items.
        ArrayList<ThemeInfo> themeList = new ArrayList<>();

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("method", "theme");

        NetworkUtils.generateSignatureNew(map);

        String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

        if (response != null) {

            try {

                JSONObject json = new JSONObject(response);

                if (json.has("status") && json.getString("status").equals("success")) {

                    JSONObject data = new JSONObject(json.getString("data"));

                    if (data.has("items")) {

                        // Unlike the template readers, items is read with getJSONArray, so it must
                        // be a real JSON array and not a string that holds one.
                        JSONArray items = data.getJSONArray("items");

                        for (int i = 0; i < items.length(); i++) {

                            ThemeInfo themeInfo = new ThemeInfo();

                            JSONObject item = items.getJSONObject(i);
                            themeInfo.parseJSONObject(item);

                            themeList.add(themeInfo);
                        }
                    }
                }
            } catch (Exception e) {
                // Catching Exception here keeps any themes parsed before a bad item.
                e.printStackTrace();
            }
        }

        return themeList;
    }

    /**
     * 发起手机注册请求
     *
     * @param userInfo
     * @return
     * @throws IOException
     */
    public static boolean sendRegisterPhoneNumber(UserInfo userInfo) throws IOException {

        // userInfo has no null check: it supplies phoneNumber and receives errorMsg, so it must be
        // non-null.
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("mobile", userInfo.phoneNumber);
        // First step of phone registration. It sends the same mobile_reg method as
        // phoneCheckAndRegister but carries only the number, and the reply is judged by status
        // alone.
        map.put("method", "mobile_reg");

        NetworkUtils.generateSignatureNew(map);

        String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

        if (response != null) {
            try {

                JSONObject json = new JSONObject(response);

                if (json.has("status")) {
                    if (json.getString("status").equals("success")) {
                        return true;
                    } else if (json.has("msg")) {
                        userInfo.errorMsg = json.getString("msg");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Second step of phone registration. It sends mobile_reg again with the password, device id
     * and the code received, and on a data reply it fills userInfo the same way register does.
     */
    public static boolean phoneCheckAndRegister(UserInfo userInfo, String msgVerifyCode) throws IOException {

        boolean result = false;

        if (userInfo != null) {

            HashMap<String, String> map = new HashMap<String, String>();

            map.put("mobile", userInfo.phoneNumber);
            map.put("password", userInfo.password);
            map.put("deviceid", CommUtils.getDeviceId());
            map.put("checknum", msgVerifyCode);
            map.put("method", "mobile_reg");
            NetworkUtils.generateSignatureNew(map);

            String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

            if (response != null) {
                try {

                    JSONObject json = new JSONObject(response);
                    // Success is judged by a data member here, whereas the first step checks
                    // status.
                    if (json.has("data")) {
                        JSONObject data = new JSONObject(json.getString("data"));

                        readRegisterJsonObj(userInfo, data);
                        result = true;
                    } else {
                        userInfo.errorMsg = json.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 新版本的同步接口回调data
     *
     * @param userInfo
     * @param subject
     * @return
     */
    public static PullInfo getMailFolder(UserInfo userInfo, String subject) throws IOException {

        // A PullInfo is always returned, never null. When the user is null, the reply is missing,
        // or there are no items, its fields keep their initial values.
        PullInfo info = new PullInfo();

        if (userInfo != null) {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("username", ChangeUsername(userInfo.username));
            map.put("password", userInfo.password);
            // The subject argument is sent as the dataid parameter.
            map.put("dataid", subject);
            map.put("method", "versionfolder");

            NetworkUtils.generateSignatureNew(map);

            String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

            if (response != null) {
                try {

                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.has("data")) {

                        JSONObject data = new JSONObject(jsonObject.getString("data"));

                        if (data.has("items")) {

                            // Here items is a single object, not the array read by checkoutOldData
                            // and checkoutNewData, though it uses the same short keys s, o and v.
                            JSONObject items = new JSONObject(data.getString("items"));

                            // s, o and v are required and fill dataId, operate and version in that
                            // order. If o or v is missing, the fields set before it stay set after
                            // the JSONException is caught.
                            info.dataId = items.getString("s");
                            info.operate = items.getString("o");
                            info.version = items.getLong("v");
                            // folder is optional and is left unset when absent.
                            if (items.has("folder")) {
                                info.folder = items.getString("folder");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return info;
    }


    /**
     * 更新用户信息，目前只用于更新昵称
     *
     * @param userInfo
     * @return
     * @throws IOException
     */
    public static Boolean updateUserInfo(UserInfo userInfo) throws IOException {

        // Only the nickname is sent. An empty nickname returns false without a request, and both
        // userInfo and its nickname must be non-null.
        if (userInfo.nickname.equals("")) {
            return false;
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("username", ChangeUsername(userInfo.username));
        map.put("password", userInfo.password);
        map.put("nickname", userInfo.nickname);
        map.put("method", "userinfo");

        NetworkUtils.generateSignatureNew(map);

        String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                // A reply without status falls through to the final false, the same result as an
                // explicit failure; this method never sets errorMsg.
                if (json.has("status")) {
                    if (json.getString("status").equals("success")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    //返回当前网页收藏到哪些平台
    public static ArrayList getCollectionConfig(String channel) throws IOException {

        // channel is sent unchanged. The method returns a raw ArrayList whose elements are
        // HashMaps with up to three entries: key, name and icon.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("channel", channel);
        map.put("method", "collect_config");
        NetworkUtils.generateSignatureNew(map);

        String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

        // The list is never null; it is empty when the reply is missing, has no data, or fails to
        // parse.
        ArrayList<HashMap> rtn = new ArrayList<>();
        if (response != null) {
            try {

                JSONObject json = new JSONObject(response);

                if (json.has("data")) {

                    // Here data itself is the array, read with getJSONArray, so it must be a JSON
                    // array rather than an object or a string.
                    JSONArray items = json.getJSONArray("data");

                    for(int i = 0; i < items.length(); i++) {
                        // Every element must be a JSON object for this cast; only JSONException is
                        // caught below.
                        JSONObject jsonObject = (JSONObject)items.get(i);
                        HashMap<String, String> value = new HashMap<>();
                        // Keys missing from an element are simply left out of its map. For
                        // example, an element holding only key yields a map with a single entry.
                        if(jsonObject.has("key")) {
                            value.put("key", jsonObject.getString("key"));
                        }
                        if(jsonObject.has("name")){
                            value.put("name", jsonObject.getString("name"));
                        }
                        if(jsonObject.has("icon")){
                            value.put("icon", jsonObject.getString("icon"));
                        }
                        // Every element adds one map, even if it has none of the three keys, so
                        // the list length equals the array length.
                        rtn.add(value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rtn;
    }

    /**
     * 提交收藏url
     *
     * @param userInfo
     * @param Url
     * @return
     * @throws IOException
     */
    public static Boolean postCollection(UserInfo userInfo, String Url, String channel) throws IOException {

        // A null Url returns false without a request. userInfo must be non-null, because its
        // username and password are read afterwards without a check.
        if (Url == null)
            return false;

        // A null channel defaults to weixin; any non-null value, even an empty string, is sent as
        // given.
        String channelName = "weixin";
        if (channel != null) {
            channelName = channel;
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("username", ChangeUsername(userInfo.username));
        map.put("password", userInfo.password);
        map.put("channel", channelName);
        map.put("url", Url);
        map.put("method", "collect_url");

        NetworkUtils.generateSignatureNew(map);

        String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);
        if (response != null) {
            try {

                JSONObject json = new JSONObject(response);
                // Success needs status equal to success. No status, or any other value, returns
                // false, and errorMsg is never written.
                if (json.has("status") && json.getString("status").equals("success")) {
                    return true;
                }else{
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 用于同步本地配置json文件
     *
     * @param userInfo
     * @param json
     * @return
     */

    public static Boolean updateJsonFile(UserInfo userInfo, String json) {

        // Uploads the caller's JSON text under the str parameter; userInfo must be non-null.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("username", ChangeUsername(userInfo.username));
        map.put("password", userInfo.password);
        map.put("str", json);
        map.put("method", "asyn_mail");

        // The whole request sits inside this try, so IOException and parse errors both end in
        // false, and the method declares no checked exception.
        try {
            NetworkUtils.generateSignatureNew(map);
            String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

            if (response != null) {

                JSONObject json_1 = new JSONObject(response);
                if (json_1.has("status") && json_1.getString("status").equals("success")) {

                    // data is parsed only after status checks out, so a success reply whose data
                    // is not an object throws and ends in false.
                    JSONObject data = new JSONObject(json_1.getString("data"));

                    // Both levels must agree: the envelope status must be success and data must
                    // hold asyn equal to success. If either is missing, the result is false.
                    if (data.has("asyn") && data.getString("asyn").equals("success")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 获取用户的绑定信息
     *
     * @param userInfo
     * @return
     * @throws IOException
     */
    public static boolean getUserInfo(UserInfo userInfo) throws IOException {
        boolean result = false;

        // A null user returns false. A true result means userInfo now holds the fields read by
        // readUserInfoJsonObj.
        if (userInfo == null)
            return result;

        HashMap<String, String> map = new HashMap<String, String>();

        // Sends the trimmed username without ChangeUsername, unlike most account calls here.
        map.put("username", userInfo.username.trim());
        map.put("password", userInfo.password);
        map.put("method", "getuserinfo");

        NetworkUtils.generateSignatureNew(map);

        String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

        if (response != null) {
            try {

                JSONObject json = new JSONObject(response);
                if (json.has("data")) {
                    JSONObject data = new JSONObject(json.getString("data"));

                    // The reader leaves identity fields such as username, password, loginname and
                    // userid untouched. It updates only nickname, contact and binding fields,
                    // secKey and registerType.
                    readUserInfoJsonObj(userInfo, data);

                    result = true;
                } else {
                    userInfo.errorMsg = json.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Copies each known reply key that is present into userInfo, renaming mobile to phoneNumber,
     * usersign to secKey and expiredate to vipExpireDate. Absent keys leave their fields
     * unchanged. The boolean result is ignored by every caller in this class.
     */
    private static boolean readLoginJsonObj(UserInfo userInfo, JSONObject data) {

        boolean result = false;

        // A null data returns false without touching userInfo; every caller here passes a freshly
        // parsed object.
        if (data != null) {

            try {

                // Each field is guarded by has, so a partial reply updates only the fields it
                // names.
                if (data.has("uid")) {
                    userInfo.userid = data.getString("uid");
                }

                if (data.has("username")) {
                    userInfo.username = data.getString("username");
                }

                if (data.has("password")) {
                    userInfo.password = data.getString("password");
                }

                if (data.has("loginname")) {
                    userInfo.loginname = data.getString("loginname");
                }

                if (data.has("email")) {
                    userInfo.email = data.getString("email");
                }

                if (data.has("nickname")) {
                    userInfo.nickname = data.getString("nickname");
                }

                if (data.has("mobile")) {
                    userInfo.phoneNumber = data.getString("mobile");
                }

                if (data.has("useremail")) {
                    userInfo.useremail = data.getString("useremail");
                }

                if (data.has("userwx")) {
                    userInfo.userwx = data.getString("userwx");
                }

                if (data.has("userqq")) {
                    userInfo.userqq = data.getString("userqq");
                }

                if (data.has("userfb")) {
                    userInfo.userfb = data.getString("userfb");
                }

                if (data.has("usersign")) {
                    userInfo.secKey = data.getString("usersign");
                }

                if (data.has("registerType")) {
                    // registerType arrives as text and is converted with Integer.valueOf. A
                    // non-numeric value throws NumberFormatException, which the JSONException
                    // catch below does not handle.
                    userInfo.registerType = Integer.valueOf(data.getString("registerType"));
                }
                if (data.has("headImg")) {
                    userInfo.headImg = data.getString("headImg");
                }
                if (data.has("expiredate")) {
                    userInfo.vipExpireDate = data.getString("expiredate");
                }

                // Set only after every present key has been read. A JSONException part-way through
                // leaves the earlier fields updated and returns false.
                result = true;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;

    }

    /**
     * Same pattern as readLoginJsonObj over a smaller key set: it skips userfb, headImg and
     * expiredate, so registration does not change those fields.
     */
    private static boolean readRegisterJsonObj(UserInfo userInfo, JSONObject data) {

        boolean result = false;

        if (data != null) {

            try {

                if (data.has("uid")) {
                    userInfo.userid = data.getString("uid");
                }

                if (data.has("username")) {
                    userInfo.username = data.getString("username");
                }

                if (data.has("password")) {
                    userInfo.password = data.getString("password");
                }

                if (data.has("loginname")) {
                    userInfo.loginname = data.getString("loginname");
                }

                if (data.has("email")) {
                    userInfo.email = data.getString("email");
                }

                if (data.has("nickname")) {
                    userInfo.nickname = data.getString("nickname");
                }

                if (data.has("mobile")) {
                    userInfo.phoneNumber = data.getString("mobile");
                }

                if (data.has("useremail")) {
                    userInfo.useremail = data.getString("useremail");
                }

                if (data.has("userwx")) {
                    userInfo.userwx = data.getString("userwx");
                }

                if (data.has("userqq")) {
                    userInfo.userqq = data.getString("userqq");
                }

                if (data.has("usersign")) {
                    userInfo.secKey = data.getString("usersign");
                }

                if (data.has("registerType")) {
                    userInfo.registerType = Integer.valueOf(data.getString("registerType"));
                }

                result = true;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;

    }

    /**
     * Like readRegisterJsonObj but without uid, so checkUserInfo and modifyPassword never change
     * userid.
     */
    private static boolean readCheckUserInfoJsonObj(UserInfo userInfo, JSONObject data) {

        boolean result = false;

        if (data != null) {
            try {
                if (data.has("username")) {
                    userInfo.username = data.getString("username");
                }

                if (data.has("password")) {
                    userInfo.password = data.getString("password");
                }

                if (data.has("loginname")) {
                    userInfo.loginname = data.getString("loginname");
                }

                if (data.has("email")) {
                    userInfo.email = data.getString("email");
                }

                if (data.has("nickname")) {
                    userInfo.nickname = data.getString("nickname");
                }

                if (data.has("mobile")) {
                    userInfo.phoneNumber = data.getString("mobile");
                }

                if (data.has("useremail")) {
                    userInfo.useremail = data.getString("useremail");
                }

                if (data.has("userwx")) {
                    userInfo.userwx = data.getString("userwx");
                }

                if (data.has("userqq")) {
                    userInfo.userqq = data.getString("userqq");
                }

                if (data.has("usersign")) {
                    userInfo.secKey = data.getString("usersign");
                }

                if (data.has("registerType")) {
                    userInfo.registerType = Integer.valueOf(data.getString("registerType"));
                }

                result = true;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Narrowest of the four readers: identity keys in the reply are ignored even when present.
     */
    private static boolean readUserInfoJsonObj(UserInfo userInfo, JSONObject data) {

        boolean result = false;

        if (data != null) {
            try {
                if (data.has("nickname")) {
                    userInfo.nickname = data.getString("nickname");
                }

                if (data.has("mobile")) {
                    userInfo.phoneNumber = data.getString("mobile");
                }

                if (data.has("useremail")) {
                    userInfo.useremail = data.getString("useremail");
                }

                if (data.has("userwx")) {
                    userInfo.userwx = data.getString("userwx");
                }

                if (data.has("userqq")) {
                    userInfo.userqq = data.getString("userqq");
                }

                if (data.has("usersign")) {
                    userInfo.secKey = data.getString("usersign");
                }

                if (data.has("registerType")) {
                    userInfo.registerType = Integer.valueOf(data.getString("registerType"));
                }

                result = true;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Normalises an account name for requests that need the full form. username must be non-null,
     * because indexOf is called on it directly.
     */
    private static String ChangeUsername(String username) {
        // The suffix is added only when it appears nowhere in the name. For example, user1 becomes
        // user1 followed by the suffix, while a name already containing it is returned as is.
        if (username.indexOf("@notes-service.example") < 0) {
            username = username + "@notes-service.example";
        }

        return username;
    }

    /**
     * 绑定第三方登录
     *
     * @param user
     * @param returnInfo
     * @param type
     * @return
     * @throws IOException
     */
    public static boolean bindOauth(UserInfo user, String returnInfo, String type, String openid, String unionid, String packageName) throws IOException {

        boolean result = false;

        // returnInfo and type must both be non-null, or false is returned without a request. user
        // must also be non-null, since its credentials are read once past this check.
        if (returnInfo != null && type != null) {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("username", ChangeUsername(user.username));
            map.put("password", user.password);
            map.put("str", returnInfo);
            map.put("channel", type);
            // Binds the third-party account to the signed-in user. openid, unionid and packageName
            // are sent as they are in loginOauth.
            map.put("method", "bindthird");
            map.put("openid", openid);
            map.put("pn", packageName);
            map.put("unionid", unionid);

            NetworkUtils.generateSignatureNew(map);

            String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

            if (response != null) {
                try {

                    JSONObject json = new JSONObject(response);
                    if (json.has("data")) {
                        JSONObject data = new JSONObject(json.getString("data"));

                        // Five fields are copied back inline rather than through a reader, so
                        // every other UserInfo field is left as it was.
                        if (data.has("username")) {
                            user.username = data.getString("username");
                        }
                        if (data.has("loginname")) {
                            user.loginname = data.getString("loginname");
                        }
                        if (data.has("userwx")) {
                            user.userwx = data.getString("userwx");
                        }
                        if (data.has("userqq")) {
                            user.userqq = data.getString("userqq");
                        }
                        if (data.has("userfb")) {
                            user.userfb = data.getString("userfb");
                        }
                        result = true;
                    } else {
                        user.errorMsg = json.getString("msg");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Same as bindOauth, except the third-party account is named by userid and no openid, unionid
     * or package name is sent.
     */
    public static boolean bindOauthInternational(UserInfo user, String returnInfo, String type, String userid) throws IOException {

        boolean result = false;

        if (returnInfo != null && type != null) {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("username", ChangeUsername(user.username));
            map.put("password", user.password);
            map.put("str", returnInfo);
            map.put("channel", type);
            map.put("method", "bindthird");
            map.put("userid", userid);

            NetworkUtils.generateSignatureNew(map);

            String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

            if (response != null) {
                try {

                    JSONObject json = new JSONObject(response);
                    if (json.has("data")) {
                        JSONObject data = new JSONObject(json.getString("data"));

                        if (data.has("username")) {
                            user.username = data.getString("username");
                        }
                        if (data.has("loginname")) {
                            user.loginname = data.getString("loginname");
                        }
                        if (data.has("userwx")) {
                            user.userwx = data.getString("userwx");
                        }
                        if (data.has("userqq")) {
                            user.userqq = data.getString("userqq");
                        }
                        if (data.has("userfb")) {
                            user.userfb = data.getString("userfb");
                        }
                        result = true;
                    } else {
                        user.errorMsg = json.getString("msg");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }


    /**
     * 获取通知消息
     */

    public static HashMap<String, String> getNotice(String packageName) {

        // Returns an empty map when there is no notice, a map with img, url and time when there is
        // one, and null when any exception occurs.
        HashMap<String, String> result = new HashMap<>();

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("method", "sdk_notice");
        map.put("pn", packageName);

        try {

            NetworkUtils.generateSignatureNew(map);

            String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

            if (response != null) {

                JSONObject json = new JSONObject(response);

                if (json.has("status") && json.getString("status").equals("success")) {

                    String jsonString = json.getString("data");
                    JSONObject data = new JSONObject(jsonString);

                    // An empty notice string means there is no notice. A non-empty one must parse
                    // as an object holding all three keys, or the whole call returns null.
                    if (data.has("notice") && !data.getString("notice").equals("")) {
                        JSONObject notice = new JSONObject(data.getString("notice"));
                        result.put("img", notice.getString("img"));
                        result.put("url", notice.getString("url"));
                        result.put("time", notice.getString("time"));
                    }
                }
            }
        } catch (Exception e) {
            // Replacing the map with null discards any partial entries, so callers can tell a
            // failure (null) apart from no notice (an empty map).
            result = null;
        }

        return result;
    }

    /**
     * 删除用户
     *
     * @return
     */
    public static Boolean deleteUser(UserInfo userInfo) {

        // userInfo must be non-null; the request carries the normalised username and the password.
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("method", "deleteuser");
        map.put("username", ChangeUsername(userInfo.username));
        map.put("password", userInfo.password);

        try {

            NetworkUtils.generateSignatureNew(map);

            String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

            if (response != null) {

                JSONObject json = new JSONObject(response);

                // Returns true only when status equals success. Otherwise errorMsg takes msg when
                // the reply has one, and every exception, IOException included, silently becomes
                // false.
                if (json.has("status") && json.getString("status").equals("success")) {

                    return true;
                } else if (json.has("msg")) {
                    userInfo.errorMsg = json.getString("msg");
                }
            }

        } catch (Exception e) {
        }

        return false;
    }

    /**
     * 解除第三方绑定
     *
     * @return
     */
    public static Boolean unbindUser(UserInfo userInfo, String channel) {

        // channel names the third-party binding to remove; the reply is handled the same way as in
        // deleteUser.
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("method", "unbinduser");
        map.put("channel", channel);
        map.put("username", ChangeUsername(userInfo.username));
        map.put("password", userInfo.password);

        try {

            NetworkUtils.generateSignatureNew(map);

            String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

            if (response != null) {

                JSONObject json = new JSONObject(response);

                if (json.has("status") && json.getString("status").equals("success")) {

                    return true;
                } else if (json.has("msg")) {
                    userInfo.errorMsg = json.getString("msg");
                }
            }

        } catch (Exception e) {
        }

        return false;
    }

    /**
     * 校验模板是否已绑定当前帐号
     */
    public static Boolean checkTemplateBindStatus(UserInfo userInfo) {

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("method", "checktemplatebind");
        map.put("username", ChangeUsername(userInfo.username));
        map.put("password", userInfo.password);

        try {

            NetworkUtils.generateSignatureNew(map);

            String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

            if (response != null) {

                JSONObject json = new JSONObject(response);

                // Two conditions must hold: status equals success and data has bind equal to yes.
                // A success reply with any other bind value still returns false.
                if (json.has("status") && json.getString("status").equals("success")) {

                    String jsonString = json.getString("data");
                    JSONObject data = new JSONObject(jsonString);
                    if (data.has("bind") && data.getString("bind").equals("yes")) {
                        return true;
                    }

                }
                // Runs for every reply that did not return true, so a success reply carrying msg
                // whose bind is not yes also sets errorMsg.
                if (json.has("msg")) {
                    userInfo.errorMsg = json.getString("msg");
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    //获取qq登陆的unionid
    static public void getTencentUnionID(String access_token, final ICallBack iCallback) {
        // Posts to an external OAuth endpoint rather than the app server, so no method parameter
        // and no generateSignatureNew call are added.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("access_token", access_token);
        map.put("unionid", "1");
        OkHttpUtils.getInstance().post("https://graph.qq.com/oauth2.0/me", map, new IOkHttpCallback() {
            @Override
            public void onSuccess(Response response, Object rsp_data) {
                // The reply is expected as text that starts with callback; a null reply or one
                // shaped differently goes straight to onFailed.
                String rtn = (String) rsp_data;
                //去掉callback((成为json，再取unionid
                if (rtn != null && rtn.startsWith("callback")) {
                    // Strips the wrapper. For a reply such as callback( {"unionid":"u1"} );
                    // startpos lands just after the first opening parenthesis and endpos on the
                    // last closing one, leaving the JSON between them.
                    int startpos = rtn.indexOf("(") + 1;
                    int endpos = rtn.lastIndexOf(")");
                    String jsonString = rtn.substring(startpos, endpos);
                    try {
                        JSONObject json = new JSONObject(jsonString);
                        if (json.has("unionid")) {
                            String unionid = json.getString("unionid");
                            iCallback.onSuccess(unionid);
                            return;
                        }
                    } catch (Exception e) {
                    }
                }
                // Reached when the reply is not wrapped as expected, lacks unionid, or does not
                // parse; onFailed is called with no argument.
                iCallback.onFailed();
            }

            @Override
            public void onFailure(Request request, Exception exception) {
                // A transport failure ends in the same argument-less onFailed as a bad reply.
                iCallback.onFailed();
            }

            @Override
            public void onError(Response response, int code, Exception exception) {
                // An HTTP error response is reported the same way, with no status code passed on.
                iCallback.onFailed();
            }
        });
    }

    /**
     * 把本地日志同步到服务器
     *
     * @param filename
     * @return
     * @throws IOException
     */
    static public Boolean syncLocalLog(String filename) throws IOException {

        String version = CommUtils.getVersion();

        // Returns null rather than false when the app version is unknown, giving three outcomes:
        // null for no version, false for no file or a failed upload, true on success.
        if (TextUtils.isEmpty(version)) {
            return null;
        }

        File logFile = new File(filename);

        // A missing file returns false before any request is built.
        if (!logFile.exists()) {
            return false;
        }

        // The whole file is read into one string and sent as the data parameter.
        String content = FileUtils.getFileContent(filename);

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("version", version);
        map.put("method", "locallog");
        map.put("data", content);

        NetworkUtils.generateSignatureNew(map);

        // Targets a sibling script by replacing index.php in the base URL with log.php. A base URL
        // set through init that lacks index.php is used unchanged.
        String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url().replace("index.php", "log.php"), map);

        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                if (json.has("data")) {
                    String strData = json.getString("data");
                    // Success here means data is present and is JSON null, which getString reads
                    // back as the text null; any real data payload counts as failure.
                    if (strData == null || strData.equals("null")) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 获取旧版数据
     *
     * @return
     * @throws IOException
     */
    public static ArrayList<PullInfo> checkoutOldData(UserInfo user, long v) throws IOException {

        // Sends the caller's version number v and returns one PullInfo per item in the reply. The
        // list is empty for a null user, a null reply, null data, or no items.
        ArrayList<PullInfo> datalist = new ArrayList<PullInfo>();

        if (user != null) {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("username", ChangeUsername(user.username));
            map.put("password", user.password);
            map.put("version", v + "");
            map.put("method", "versionall");

            NetworkUtils.generateSignatureNew(map);

            String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

            if (response != null) {
                try {

                    JSONObject json = new JSONObject(response);

                    if (json.has("data")) {

                        String strData = json.getString("data");
                        // JSON null data, read back as the text null, returns the empty list at
                        // once.
                        if (strData == null || strData.equals("null")) {
                            return datalist;
                        }

                        JSONObject data = new JSONObject(strData);

                        if (data.has("items")) {
                            JSONArray items = new JSONArray(data.getString("items"));
                            if (items.length() != 0) {
                                for (int i = 0; i < items.length(); i++) {
                                    // Each item must be a JSON object for this cast.
                                    JSONObject item = (JSONObject) items.get(i);
                                    PullInfo info = new PullInfo();
                                    // s, o and v are required for each item. A missing one throws
                                    // JSONException, which ends parsing and returns the items read
                                    // before it.
                                    info.dataId = item.getString("s");
                                    info.operate = item.getString("o");
                                    info.version = item.getLong("v");
                                    if (item.has("folder")) {
                                        info.folder = item.getString("folder");
                                    }
                                    // Each entry is stamped with the user's email, which the reply
                                    // items do not carry.
                                    info.email = user.email;
                                    datalist.add(info);
                                }
                            }
                        }// 解析消息
                    } else {
                        // A reply without data is raised as an IOException carrying the errorcode
                        // value. If errorcode is also missing, getString throws JSONException
                        // instead, which is caught and yields the list.
                        throw new IOException(json.getString("errorcode"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return datalist;
    }

    /**
     * 新版本的同步接口
     *
     * @param userInfo
     * @param v
     * @return
     */
    public static ArrayList<PullInfo> checkoutNewData(UserInfo userInfo, long v) throws IOException {

        // Same parsing as checkoutOldData but for the userversion method. A reply without data
        // sets errorMsg from msg instead of throwing.
        ArrayList<PullInfo> datalist = new ArrayList<PullInfo>();

        if (userInfo != null) {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("username", ChangeUsername(userInfo.username));
            map.put("password", userInfo.password);
            map.put("version", v + "");
            map.put("method", "userversion");

            NetworkUtils.generateSignatureNew(map);

            String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

            if (response != null) {
                try {

                    JSONObject json = new JSONObject(response);

                    if (json.has("data")) {

                        String strData = json.getString("data");
                        if (strData == null || strData.equals("null")) {
                            return datalist;
                        }
                        JSONObject data = new JSONObject(strData);

                        if (data.has("items")) {
                            JSONArray items = new JSONArray(data.getString("items"));
                            if (items.length() != 0) {
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject item = (JSONObject) items.get(i);
                                    PullInfo info = new PullInfo();
                                    info.dataId = item.getString("s");
                                    info.operate = item.getString("o");
                                    info.version = item.getLong("v");
                                    if (item.has("folder")) {
                                        info.folder = item.getString("folder");
                                    }
                                    info.email = userInfo.email;
                                    datalist.add(info);
                                }
                            }
                        }// 解析消息
                    } else {
                        // A reply with neither data nor msg throws JSONException here, which is
                        // logged, and the empty list is returned.
                        userInfo.errorMsg = json.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return datalist;
    }

    /**
     * 获取收藏模板信息
     */
    public static ArrayList<FavoriteTemplateInfo> getFavoriteTemplateList() throws IOException {

        // Mirrors getThemeList: a timestamp plus the method name, status must equal success, items
        // must be a real array, and FavoriteTemplateInfo parses each entry.
        ArrayList<FavoriteTemplateInfo> FavoriteList = new ArrayList<FavoriteTemplateInfo>();

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("time", System.currentTimeMillis() + "");
        map.put("method", "favtemplate");

        NetworkUtils.generateSignatureNew(map);

        String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

        if (response != null) {

            try {

                JSONObject json = new JSONObject(response);

                if (json.has("status") && json.getString("status").equals("success")) {

                    JSONObject data = new JSONObject(json.getString("data"));

                    if (data.has("items")) {

                        JSONArray items = data.getJSONArray("items");

                        for (int i = 0; i < items.length(); i++) {

                            FavoriteTemplateInfo FavoriteInfo = new FavoriteTemplateInfo();

                            JSONObject item = items.getJSONObject(i);
                            FavoriteInfo.parseJSONObject(item);

                            FavoriteList.add(FavoriteInfo);
                        }
                    }
                }
            } catch (Exception e) {
                // Catching Exception keeps the entries parsed before a bad item.
                e.printStackTrace();
            }
        }

        return FavoriteList;
    }

    /**
     * Asynchronous query for the weixin_space method. On success it delivers a SpaceInfo with sum
     * and a list of items holding createdate and num; otherwise it calls onFailed with an empty
     * string.
     */
    public static void getWeixinSpace(final UserInfo userInfo, final ICallBack iCallBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", ChangeUsername(userInfo.username));
        params.put("password", userInfo.password);
        params.put("method", "weixin_space");

        NetworkUtils.generateSignatureNew(params);
        OkHttpUtils.getInstance().post(getApi_base_url(), params, new IOkHttpCallback() {
            @Override
            public void onSuccess(Response response, Object data) {
                try {
                    SpaceInfo result = new SpaceInfo();

                    JSONObject json = new JSONObject((String) data);
                    if (json.has("status") && json.getString("status").equals("success")) {
                        JSONObject data_obj = new JSONObject(json.getString("data"));
                        if (data_obj.has("sum")) {
                            // sum and num are read as integers and turned into text by
                            // concatenation; for example, a sum of 12 becomes the string 12. A
                            // non-numeric value throws, which ends in onFailed with an empty
                            // string.
                            result.sum = "" + data_obj.getInt("sum");
                        }
                        if (data_obj.has("items")) {
                            JSONArray items = data_obj.getJSONArray("items");
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.getJSONObject(i);
                                SpaceInfo.spaceItem spaceItem = new SpaceInfo.spaceItem();
                                if (item.has("createdate")) {
                                    spaceItem.createdate = item.getString("createdate");
                                }
                                if (item.has("num")) {
                                    spaceItem.num = "" + item.getInt("num");
                                }
                                // result.items must already be a list when SpaceInfo is
                                // constructed, because items are added to it directly.
                                result.items.add(spaceItem);
                            }

                        }
                        // Success is reported even when sum and items are both missing, with the
                        // SpaceInfo left at its initial values.
                        iCallBack.onSuccess(result);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                iCallBack.onFailed("");
            }
        });
    }

    /**
     * Reads the reminder state for the wxremind method into a RemindWXInfo: bind from the bind
     * flag, and remindstatus and remindtime from a nested bindinfo object.
     */
    public static void getWxReminStatus(final UserInfo userInfo, final ICallBack iCallBack) {

        HashMap<String, String> params = new HashMap<>();
        params.put("username", ChangeUsername(userInfo.username));
        params.put("password", userInfo.password);
        params.put("method", "wxremind");

        NetworkUtils.generateSignatureNew(params);

        OkHttpUtils.getInstance().post(getApi_base_url(), params, new IOkHttpCallback() {
            @Override
            public void onSuccess(Response response, Object data) {
                // A null response fires neither callback.
                if (response != null) {
                    RemindWXInfo remindWXInfo = new RemindWXInfo();
                    try {
                        JSONObject json = new JSONObject((String) data);
                        if (json.has("status") && json.getString("status").equals("success")) {
                            JSONObject json_obj = new JSONObject(json.getString("data"));
                            if (json_obj.has("bind")) {
                                // Only the exact text yes counts as bound; when bind is absent,
                                // the field keeps its initial value from RemindWXInfo.
                                if (json_obj.getString("bind").equals("yes")) {
                                    remindWXInfo.bind = true;
                                } else {
                                    remindWXInfo.bind = false;
                                }
                            }
                            if (json_obj.has("bindinfo")) {
                                JSONObject tmp_obj = new JSONObject(json_obj.getString("bindinfo"));
                                if (tmp_obj.has("remindstatus")) {
                                    remindWXInfo.remindstatus = tmp_obj.getString("remindstatus");
                                }
                                if (tmp_obj.has("remindtime")) {
                                    remindWXInfo.remindtime = tmp_obj.getString("remindtime");
                                }
                            }
                            // onSuccess runs even when bind and bindinfo are both absent,
                            // delivering a RemindWXInfo with its initial values.
                            iCallBack.onSuccess(remindWXInfo);
                        } else {
                            // optString supplies the fixed failure text when msg is missing, so
                            // this failure branch cannot throw.
                            iCallBack.onFailed(json.optString("msg", "获取状态失败"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        iCallBack.onFailed("获取状态失败");
                    }
                }
            }
        });
    }

    /**
     * Saves remindstatus and remindtime from remindWXInfo through the same wxremind method, with
     * opt set to savestatus; remindWXInfo and userInfo must be non-null.
     */
    public static void updateWxReminStatus(UserInfo userInfo, final RemindWXInfo remindWXInfo, final ICallBack iCallBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", ChangeUsername(userInfo.username));
        params.put("password", userInfo.password);
        params.put("opt", "savestatus");
        params.put("remindstatus", remindWXInfo.remindstatus);
        params.put("remindtime", remindWXInfo.remindtime);
        params.put("method", "wxremind");

        NetworkUtils.generateSignatureNew(params);

        OkHttpUtils.getInstance().post(getApi_base_url(), params, new IOkHttpCallback() {
            @Override
            public void onSuccess(Response response, Object data) {
                if (response != null) {

                    try {
                        JSONObject json = new JSONObject((String) data);
                        if (json.has("status") && json.getString("status").equals("success")) {
                            JSONObject json_obj = new JSONObject(json.getString("data"));
                            if (json_obj.has("open") && json_obj.getString("open").equals("yes")) {
                                iCallBack.onSuccess();
                            } else {
                                iCallBack.onSuccess();
                            }

                        } else {
                            // getString throws here when msg is absent, and the catch turns that
                            // into the fixed operation-failed text.
                            iCallBack.onFailed(json.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        iCallBack.onFailed("操作失败");
                    }
                }
            }
        });
    }


    /**
     * Checks a username and password with the same request fields as login, but uses the strings
     * exactly as given, without trim or suffix. It reports only a fixed success or failure message
     * and changes no UserInfo.
     */
    public static void checkLoginPassword(String username, String password, final ICallBack iCallBack) {

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("username", username);
        map.put("password", password);
        map.put("act", "all");
        map.put("method", "login");

        NetworkUtils.generateSignatureNew(map);

        OkHttpUtils.getInstance().post(getApi_base_url(), map, new IOkHttpCallback() {

            @Override
            public void onSuccess(Response response, Object obj) {
                try {

                    JSONObject json = new JSONObject((String) obj);

                    // A data member is the only test for success.
                    if (json.has("data")) {

                        JSONObject data = new JSONObject(json.getString("data"));

                        iCallBack.onSuccess("校验成功");

                        return;
                    } else {

                        iCallBack.onFailed("校验失败");
                    }
                } catch (JSONException e) {

                    iCallBack.onFailed("校验失败");

                }
            }

        });

    }

    /**
     * Returns the Credentials value from data as raw text for the caller to parse. Null covers
     * every reply-side failure, including bad JSON, while IOException from the post still
     * propagates.
     */
    public static String getSTSToken(UserInfo userInfo) throws IOException {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", ChangeUsername(userInfo.username));
        params.put("password", userInfo.password);
        params.put("method", "ststoken");

        NetworkUtils.generateSignatureNew(params);

        String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);

        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);

                if (json.has("status") && json.getString("status").equals("success")) {
                    JSONObject json_obj = new JSONObject(json.getString("data"));
                    if (json_obj.has("Credentials")) {
                        return json_obj.getString("Credentials");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * 分享瓶子信息给其它用户
     *
     * @return
     * @throws IOException
     */
    public static Boolean shareBottle(UserInfo userInfo, String dataId) throws IOException {

        // A null dataId returns false without a request; userInfo must be non-null.
        if (dataId == null)
            return false;

        boolean bResult = false;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", ChangeUsername(userInfo.username));
        params.put("password", userInfo.password);
        params.put("dataid", dataId);
        params.put("method", "share_bottle");

        NetworkUtils.generateSignatureNew(params);

        String json_str = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);

        if (json_str != null) {
            try {

                JSONObject json_obj = new JSONObject(json_str);
                if (json_obj.has("status") && json_obj.getString("status").equals("success")) {

                    JSONObject json_name = new JSONObject(json_obj.getString("data"));

                    // Success also requires the reply to echo a username equal to
                    // userInfo.username as stored, before ChangeUsername. For example, a stored
                    // user1 matches only a reply of user1, not user1 with the suffix.
                    if (json_name.has("username") && json_name.getString("username").equals(userInfo.username)) {
                        bResult = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bResult;
    }

    //分享信件
    public static boolean shareUrl(UserInfo user, BaseDataInfo info) throws IOException {

        // A null user or info returns false without a request.
        if (user == null || info == null)
            return false;


        boolean bResult = false;

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("username", ChangeUsername(user.username));
        map.put("password", user.password);
        map.put("dataid", info.dataId);
        map.put("method", "sharecontent");

        NetworkUtils.generateSignatureNew(map);

        String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), map);

        if (response != null) {
            try {

                JSONObject json_obj = new JSONObject(response);

                if (json_obj.has("data")) {

                    JSONObject data = new JSONObject(json_obj.getString("data"));
                    // On success the reply may update the user's email and the item's shareUrl;
                    // either may be absent and the call still counts as success.
                    if (data.has("email")) {
                        user.email = data.getString("email");
                    }
                    if (data.has("share_url")) {
                        info.shareUrl = data.getString("share_url");
                    }

                    bResult = true;
                } else {

                    // A reply with neither data nor msg throws here and ends with the
                    // sharing-error message set in the catch.
                    user.errorMsg = json_obj.getString("msg");
                }
            } catch (JSONException e) {
                user.errorMsg = "分享异常";
                e.printStackTrace();
            }
        } else {

            // A null reply gets its own no-response message, separate from parse failures.
            user.errorMsg = "服务器无响应";
        }

        return bResult;
    }

    // 上传google pay购买数据
    // 用户信息更改后返回
    public static boolean saveGooglePayPurchaseData(UserInfo user, String signature_data, String signature) throws IOException {

        // signature_data and signature are forwarded unchanged along with the normalised
        // credentials; a null user returns false without a request.
        boolean bSuccess = false;

        if (user != null) {
            HashMap<String, String> params = new HashMap<>();

            params.put("method", "google_pay");
            params.put("username", ChangeUsername(user.username));
            params.put("password", user.password);
            params.put("signature", signature);
            params.put("signature_data", signature_data);

            NetworkUtils.generateSignatureNew(params);

            String response = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);

            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);

                    if (json.has("status") && json.getString("status").equals("success")) {
                        JSONObject json_obj = new JSONObject(json.getString("data"));

                        // On success the full login reader refreshes userInfo, so fields such as
                        // vipExpireDate and headImg can change here.
                        readLoginJsonObj(user, json_obj);

                        bSuccess = true;
                    } else {
                        // optString falls back to a fixed English message when msg is absent.
                        user.errorMsg = json.optString("msg", "save error");
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply lands here, including a
                    // NumberFormatException from a non-numeric registerType in the reader.
                    user.errorMsg = "save purchase data error";
                    e.printStackTrace();
                }
            }
        }


        // A null reply returns false without setting errorMsg.
        return bSuccess;
    }

}
