/*
 * Keeps the signed-in account in one static UserInfo shared by the lazily created singleton and
 * every static helper, and moves account changes between the network layer (NetManager) and
 * per-user local databases (DBManager DAOs). initUser picks the account from the "userid"
 * preference or, failing that, the device id, makes sure it has a local row, and reloads it from
 * that row; swapUser and swapUserToUserId reuse it after broadcasting the switch. Most network
 * operations wrap a NetManager call in a Runnable given to AsyncTaskUtils.execute, update the
 * local row on success and report through ICallBack. Local settings such as gestures and sync time
 * are looked up by the "userid" preference, not by the in-memory user.
 */
package com.weldario.mark.model.manager;

import android.content.Intent;

import com.weldario.mark.common.entity.SwapUserInfo;
import com.weldario.mark.common.file.FileAccessor;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.database.NewUserDAO;
import com.weldario.mark.model.database.UserDAO;
import com.weldario.mark.model.entity.DataTagInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.SyncInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class UserManager {
    /**
     * Current account, shared by static and instance methods; written by both initUser overloads
     * and read by instance methods such as bindPhoneNumber and getToken. It is null when no user
     * id could be found.
     */
    static UserInfo userInfo = null;

    /**
     * The single UserManager, created on the first getInstance call; creating it runs initUser, so
     * the first call reads preferences and the database.
     */
    private static UserManager _um = null;

    private UserManager() {
        initUser();
    }

    public static UserManager getInstance() {
        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner test stops two threads that both passed the outer test from each building one.
        if (_um == null) {
            synchronized (UserManager.class) {
                if (_um == null) {
                    _um = new UserManager();
                }
            }
        }
        return _um;
    }

    /**
     * 初始化登录用户信息
     *
     * @return UserInfo 返回类型
     */
    private static UserInfo initUser() {
        // A saved user id wins; only when none is saved does the device id become the account,
        // which isDidUser later treats as not logged in.
        String userid = CommUtils.getPreference("userid", null);
        if (userid == null) {
            userid = CommUtils.getDeviceId();
        }

        // Both branches assign userInfo, so the static field and the return value always match
        // after this call.
        if (userid != null && !userid.isEmpty()) {
            userInfo =  initUser(userid);
        } else {
            userInfo = null;
        }
        return userInfo;
    }

    /**
     * Sets "userid" to the given id, creates a local row if the account has none, then replaces
     * userInfo with what the DAO reads back, so fields not in the row are lost. An empty or null
     * id instead stores "" under "userid" and clears userInfo.
     */
    private static UserInfo initUser(String userid) {
        if (userid != null && !userid.isEmpty()) {
            userInfo = new UserInfo();
            CommUtils.savePreference("userid", userid);
            CommLog.d("userid " + userid);

            NewUserDAO newUserDAO = DBManager.getNewUserDAO(CommUtils.getContext(), userid);
            if (!newUserDAO.existUser()) {
                userInfo.userid = userid;
                newUserDAO.addUser(userInfo);
            }
            userInfo = newUserDAO.getUserInfo();
            // Clears the notebook error counter for the account being loaded, so each switch to an
            // account starts from zero.
            NotebookManager.resetErrorCount(userid);
        } else {
            CommUtils.savePreference("userid", "");
            userInfo = null;
        }
        return userInfo;
    }

    /**
     * True when the given id equals the device id, meaning the account was created from the device
     * rather than by sign-in.
     */
    public static boolean isDidUser(String userid) {
        return userid.equals(CommUtils.getDeviceId());
    }

    public boolean isDidUser() {
        return (userInfo != null && userInfo.userid.equals(CommUtils.getDeviceId()));
    }

    /**
     * Logged in means a user is loaded and it is not the device-id account; a device-id user gives
     * false.
     */
    public boolean isLogin() {
        return (userInfo != null) && (!isDidUser());
    }

    /**
     * 检查vip是否过期
     * @return
     */
    public boolean isValidVip() {
        // Empty or missing expiry dates give false. Otherwise the string is parsed with the
        // pattern below and compared with the current time, so the VIP state is valid only while
        // now is strictly before that time.
        boolean valid = false;
        if (userInfo.vipExpireDate == null || userInfo.vipExpireDate.equals("")) {
            return valid;
        }

        long expireDate = CommUtils.stringToTime(userInfo.vipExpireDate, "yyyy-MM-dd hh:mm:ss");
        long currTime = System.currentTimeMillis();
        if (currTime < expireDate) {
            valid = true;
        }
        return valid;
    }

    /**
     * Registers on the server first; only a successful registration creates a local row, and an
     * existing row for that id is left as is. It does not switch to the new account. A false
     * result reports the errorMsg that the network call left on the user object.
     */
    public static void registerUser(final UserInfo user, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean success = NetManager.register(user);
                    if (success) {
                        NewUserDAO newUserDAO = DBManager.getNewUserDAO(CommUtils.getContext(), user.userid);
                        if (!newUserDAO.existUser()) {
                            newUserDAO.addUser(user);
                        }

                        callBack.onSuccess("ok");
                    } else {
                        callBack.onFailed(user.errorMsg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onFailed("注册失败");
                }
            }
        });
    }

    /**
     * Synchronous helper: returns true only when the server accepts the change and the local row
     * has been updated; any exception, from either step, is printed and gives false.
     */
    private static boolean modifyPassword(UserInfo userInfo) {
        boolean modified = false;
        try {
            boolean result = NetManager.modifyPassword(userInfo);
            if (result) {
                DBManager.getNewUserDAO(CommUtils.getContext(), userInfo.userid).updateUser(userInfo);
                modified = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return modified;
    }

    /**
     * 异步修改密码
     * @param user
     * @param callBack
     */
    public static void asyncModifyPassword(final UserInfo user, final ICallBack callBack) {
        // On success the manager switches to the same account id with isToUserNewReg false, which
        // reloads userInfo from the updated row before the caller hears of success.
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (modifyPassword(user)) {
                    UserManager.getInstance().swapUser(user.userid, false);
                    callBack.onSuccess("ok");
                } else {
                    callBack.onFailed("修改密码失败");
                }
            }
        });
    }

    /**
     * Works on the shared userInfo, so userInfo.newPassword must be set before calling. Checks run
     * in order: empty phone, then missing password, then the server bind. The phone number is
     * saved locally as soon as the bind succeeds, before the password change is tried, so a failed
     * password change still leaves the new phone in the row.
     */
    public void asyncBindPhoneAndModifyPwd(final String phoneNumber, final String checkcode, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (phoneNumber.equals("")) {
                        callBack.onFailed("手机号不能为空");
                    } else if (userInfo.newPassword == null || userInfo.newPassword.equals("")) {
                        callBack.onFailed("密码不能为空");
                    } else {
                        boolean result = NetManager.bindPhoneNumber(userInfo, phoneNumber, checkcode);
                        if (result) {
                            userInfo.phoneNumber = phoneNumber;
                            DBManager.getNewUserDAO(CommUtils.getContext(), userInfo.userid).updateUser(userInfo);

                            if(modifyPassword(userInfo)) {
                                UserManager.getInstance().swapUser(userInfo.userid, false);
                                callBack.onSuccess("绑定成功");
                            } else {
                                callBack.onFailed(userInfo.errorMsg);
                            }
                        } else {
                            callBack.onFailed(userInfo.errorMsg);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onFailed("绑定手机号失败");
                }
            }
        });
    }

    /**
     * 登录
     * @param user
     */
    public static void login(final UserInfo user, final ICallBack iCallBack) {
        // Does not use AsyncTaskUtils; the DAO work below runs on whichever thread NetManager
        // calls back on. A new account gets a row; an existing one goes through loginUpdateUser.
        // Neither branch switches the current account.
        NetManager.login(user, new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                NewUserDAO newUserDAO = DBManager.getNewUserDAO(CommUtils.getContext(), user.userid);
                if (!newUserDAO.existUser()) {
                    newUserDAO.addUser(user);
                } else {
                    DBManager.getNewUserDAO(CommUtils.getContext(), user.userid).loginUpdateUser(user);
                }

                iCallBack.onSuccess();
            }

            @Override
            public void onFailed(Object... msg) {
                // Only the first failure argument is forwarded, so NetManager must pass at least
                // one.
                iCallBack.onFailed(msg[0]);
            }
        });

    }

    /**
     * Unlike the other helpers, success and failure hand UserInfo objects to the callback instead
     * of strings. A network exception produces a fresh UserInfo whose errorMsg is the only field
     * set.
     */
    public static void loginOAuth(final String oauthInfo, final String type, final String openid, final String unionId, final String packageName, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UserInfo user = NetManager.loginOauth(oauthInfo, type, openid, unionId, packageName);
                    // A user with an empty id counts as a failed sign-in and is handed to onFailed
                    // unchanged.
                    if (user != null && !user.userid.isEmpty()) {
                        NewUserDAO NewuserDAO = DBManager.getNewUserDAO(CommUtils.getContext(), user.userid);
                        if (!NewuserDAO.existUser()) {
                            NewuserDAO.addUser(user);
                            // Only for a first sign-in on this device: the avatar is saved in the
                            // cache directory under the MD5 of the login name plus ".jpg", and the
                            // profile is edited only when the download finished. Any error here is
                            // swallowed so the sign-in still reports success.
                            try {
                                String localImgName = CommUtils.md5(user.loginname) + "."
                                        + "jpg";
                                String localImgUri = downloadHeadImg(localImgName, user.headImg);
                                if (localImgUri != null) {
                                    ProfileInfo profileInfo = new ProfileInfo();
                                    profileInfo.userName = user.loginname;
                                    profileInfo.nickName = user.nickname;
                                    profileInfo.headImg = localImgUri;
                                    ProfileManager.editProfile(profileInfo);
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            NewuserDAO.loginUpdateUser(user);
                        }
                        callBack.onSuccess(user);
                    } else {
                        callBack.onFailed(user);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UserInfo failed = new UserInfo();
                    failed.errorMsg = "网络不可用!";
                    callBack.onFailed(failed);
                }
            }
        });
    }



    /**
     * Same flow as loginOAuth, using the international endpoint and a caller-supplied user id in
     * place of openid, unionId and package name: new accounts get a row and an avatar download,
     * existing ones get loginUpdateUser, and errors are reported as UserInfo objects.
     */
    public static void loginOAuthInternational(final String oauthInfo, final String type, final String userid, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UserInfo user = NetManager.loginOauthInternational(oauthInfo, type, userid);
                    if (user != null && !user.userid.isEmpty()) {
                        NewUserDAO NewuserDAO = DBManager.getNewUserDAO(CommUtils.getContext(), user.userid);
                        if (!NewuserDAO.existUser()) {
                            NewuserDAO.addUser(user);
                            try {
                                String localImgName = CommUtils.md5(user.loginname) + "."
                                        + "jpg";
                                String localImgUri = downloadHeadImg(localImgName, user.headImg);
                                if (localImgUri != null) {
                                    ProfileInfo profileInfo = new ProfileInfo();
                                    profileInfo.userName = user.loginname;
                                    profileInfo.nickName = user.nickname;
                                    profileInfo.headImg = localImgUri;
                                    ProfileManager.editProfile(profileInfo);
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            NewuserDAO.loginUpdateUser(user);
                        }
                        callBack.onSuccess(user);
                    } else {
                        callBack.onFailed(user);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UserInfo failed = new UserInfo();
                    failed.errorMsg = "网络不可用!";
                    callBack.onFailed(failed);
                }
            }
        });
    }

    /**
     * Finds the DAO by the current account's id but writes the fields of the passed user into it.
     */
    public static void modifyUserInfo(UserInfo user) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        DBManager.getNewUserDAO(CommUtils.getContext(), userInfo.userid).updateUser(user);
    }

    /**
     * 更新Version数据信息
     *
     * @param user
     */
    public static void updateMinVersion(UserInfo user,  long version) {
        // Writes the given version into the account's row; user only supplies the id that selects
        // the DAO.
        DBManager.getNewUserDAO(CommUtils.getContext(), user.userid).updateMinVersion(version);
    }

    public static void updateMaxVersion(UserInfo user,  long version) {
        DBManager.getNewUserDAO(CommUtils.getContext(), user.userid).updateMaxVersion(version);
    }

    /**
     * 获取Version数据信息
     *
     * @param user
     */
    public static void getVersion(UserInfo user) {
        // Hands the user object to the DAO's getVersion; this method returns nothing itself, so
        // any result has to arrive through that object.
        DBManager.getNewUserDAO(CommUtils.getContext(), user.userid).getVersion(user);
    }

    /**
     * 获取syncTime
     *
     * @return
     */
    public static String getSyncTime() {
        // Uses the saved "userid" preference rather than the in-memory user; with no saved id it
        // returns an empty string and does not touch the database.
        String userid = CommUtils.getPreference("userid", null);
        return (userid == null) ? "" : DBManager.getNewUserDAO(CommUtils.getContext(), userid).getSyncTime();
    }

    /**
     * 设置syncTime为当前时间
     *
     * @param user
     */
    public static void setSyncTime(UserInfo user) {
        // Only the user id is read from the argument; the DAO picks the time itself.
        DBManager.getNewUserDAO(CommUtils.getContext(), user.userid).updateUserSyncTime();
    }

    /**
     * 设置手势密码
     *
     * @return Boolean 返回类型
     */
    public static Boolean setGesture(String gesture) {
        // The setters and getters below all key on the "userid" preference; without one, setters
        // return false and write nothing, and getters return null.
        Boolean set = true;
        String userid = CommUtils.getPreference("userid", null);
        if (userid == null) {
            set = false;
        } else {
            DBManager.getNewUserDAO(CommUtils.getContext(), userid).setGesture(gesture);
        }
        return set;
    }

    /**
     * Stores the gesture type for the account in the "userid" preference; returns false without
     * writing when no id is saved.
     */
    public static Boolean setGestureType(String gestureType) {
        Boolean set = true;
        String userid = CommUtils.getPreference("userid", null);
        if (userid == null) {
            set = false;
        } else {
            DBManager.getNewUserDAO(CommUtils.getContext(), userid).setGestureType(gestureType);
        }
        return set;
    }

    /**
     * 获取手势密码
     *
     * @return
     */
    public static String getGesture() {
        String gesture = null;
        String userid = CommUtils.getPreference("userid", null);
        if (userid != null) {
            gesture = DBManager.getNewUserDAO(CommUtils.getContext(), userid).getGesture();
        }
        return gesture;
    }

    /**
     * Returns null when no id is saved; otherwise whatever the DAO holds for that account.
     */
    public static String getGestureType() {
        String gestureType = null;
        String userid = CommUtils.getPreference("userid", null);
        if (userid != null) {
            gestureType = DBManager.getNewUserDAO(CommUtils.getContext(), userid).getGestureType();
        }
        return gestureType;
    }

    /**
     * 设置手势密码异常次数
     *
     * @return
     */
    public static Boolean setGestureError(int error) {
        Boolean set = true;
        String userid = CommUtils.getPreference("userid", null);
        if (userid == null) {
            set = false;
        } else {
            DBManager.getNewUserDAO(CommUtils.getContext(), userid).setGestureError(error);
        }
        return set;
    }

    /**
     * 获取手势密码异常次数
     *
     * @return
     */
    public static int getGestureError() {
        int error = 0;
        String userid = CommUtils.getPreference("userid", null);
        error = DBManager.getNewUserDAO(CommUtils.getContext(), userid).getGestureError();

        return error;
    }

    /**
     * 删除手势密码
     *
     * @return Boolean 返回类型
     */
    public static Boolean resetGesture() {
        // Clears both the gesture and its error count in one DAO call; returns false without
        // writing when no id is saved.
        Boolean set = true;
        String userid = CommUtils.getPreference("userid", null);
        if (userid == null) {
            set = false;
        } else {
            DBManager.getNewUserDAO(CommUtils.getContext(), userid).resetGestureAndError();
        }
        return set;
    }
/********************************手机验证码注册Start*******************************************/
    /**
     * 发送绑定手机号短信
     *
     */
    public static void sendBindPhoneNumber(final UserInfo user, final String phoneNumber, final ICallBack callBack) {
        // Asks the server to send the binding SMS; nothing local changes. A false result reports
        // the errorMsg the network call left on user, and an IOException reports a network error
        // text.
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean success = NetManager.sendBindPhoneNumber(user, phoneNumber);
                    if (success) {
                        callBack.onSuccess("ok");
                    } else {
                        callBack.onFailed(user.errorMsg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onFailed("网络不可用!");
                }
            }
        });
    }

    /**
     * 绑定手机号
     *
     */
    public void bindPhoneNumber(final String phoneNumber, final String checksum, final ICallBack callBack) {
        // Binds the number to the current shared user. Only an empty phone is rejected locally; on
        // success the number is stored in userInfo and written to the local row before the
        // callback runs.
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (phoneNumber.equals("")) {
                        callBack.onFailed("手机号不能为空");
                    } else {
                        boolean result = NetManager.bindPhoneNumber(userInfo, phoneNumber, checksum);
                        if (result) {
                            userInfo.phoneNumber = phoneNumber;
                            DBManager.getNewUserDAO(CommUtils.getContext(), userInfo.userid).updateUser(userInfo);
                            callBack.onSuccess("ok");
                        } else {
                            callBack.onFailed(userInfo.errorMsg);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onFailed("绑定手机号失败");
                }
            }
        });
    }

    /**
     * 发送短信验证码找回密码
     *
     */
    public void sendSetPasswordBySms(final String phoneNum, final ICallBack callBack) {
        final UserInfo user = new UserInfo(); // 找回密码时没有登录的用户，只用来带回错误信息
        // user is created outside the Runnable and captured, so the callback can read the errorMsg
        // NetManager sets on it.
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean success = NetManager.sendSetPasswordByPhoneNumber(user, phoneNum);
                    if (success) {
                        callBack.onSuccess("ok");
                    } else {
                        callBack.onFailed(user.errorMsg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onFailed("网络不可用!");
                }
            }
        });
    }


    /**
     * 验证短信验证码，设置密码
     *
     */
    public static void SetPasswordBySms(final UserInfo user, final String phoneNum, final String checksum, final String pwd1, final String pwd2, final ICallBack callBack) {
        // Both passwords and the SMS code go to the server as given, with no local comparison;
        // nothing local is updated on success.
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean success = NetManager.setPasswordByPhoneNumber(user, phoneNum, checksum, pwd1, pwd2);
                    if (success) {
                        callBack.onSuccess("ok");
                    } else {
                        callBack.onFailed(user.errorMsg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onFailed("绑定手机号失败");
                }
            }
        });
    }


    /**
     * Requests a registration SMS for the phone carried in userInfo; only the server call happens,
     * and failures report its errorMsg.
     */
    public static void sendRegisterPhoneNumber(final UserInfo userInfo, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean success = NetManager.sendRegisterPhoneNumber(userInfo);
                    if (success) {
                        callBack.onSuccess("ok");
                    } else {
                        callBack.onFailed(userInfo.errorMsg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onFailed("网络不可用!");
                }
            }
        });
    }

    /**
     * Verifies the SMS code and registers; on success a local row is created only when missing,
     * and the current account is not switched.
     */
    public static void phoneCheckAndRegister(final UserInfo userInfo, final String msgVerifyCode, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean success = NetManager.phoneCheckAndRegister(userInfo, msgVerifyCode);
                    if (success) {
                        NewUserDAO newUserDAO = DBManager.getNewUserDAO(CommUtils.getContext(), userInfo.userid);
                        if (!newUserDAO.existUser()) {
                            newUserDAO.addUser(userInfo);
                        }

                        callBack.onSuccess("ok");
                    } else {
                        callBack.onFailed(userInfo.errorMsg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onFailed("注册失败");
                }
            }
        });
    }

/********************************手机验证码注册End*******************************************/



    // 下载图片到缓存目录，下载完整时返回本地路径，否则返回null
    private static String downloadHeadImg(String filename, String downloadUrl) {
        // A null name returns before any connection is opened; a null or malformed URL instead
        // fails inside the try, which deletes the file.
        if (filename == null) {
            return null;
        }

        int completeSize = 0;
        int fileSize;
        File file = new File(GlobalFileAccessor.getInstance().cacheDir.getPath(), filename);
        HttpURLConnection connection = null;
        RandomAccessFile randomAccessFile = null;
        InputStream is = null;
        try {
            URL url = new URL(downloadUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            fileSize = connection.getContentLength();
            // Any earlier file with the same name is removed so old bytes never mix with the new
            // download.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            // Mode "rwd" writes content changes synchronously to the storage device; preallocating
            // the known length fixes the file size before writing.
            randomAccessFile = new RandomAccessFile(file, "rwd");
            if (fileSize >= 0) {
                randomAccessFile.setLength(fileSize);
            }
            is = connection.getInputStream();

            byte[] buffer = new byte[4 * 1024]; // 4k
            int length = -1;
            // Returns as soon as the byte count matches the content length, e.g. a 10,000-byte
            // image in 4,096-byte reads ends after 4,096, 8,192 and 10,000 bytes. If the stream
            // ends short of the length, the loop exits and null is returned.
            while ((length = is.read(buffer)) != -1) {
                randomAccessFile.write(buffer, 0, length);
                completeSize += length;
                if (fileSize == completeSize) {
                    return file.getAbsolutePath();
                }
            }
            // getContentLength gives -1 when the server sends no length, so in that case reaching
            // end of stream counts as complete.
            if (fileSize < 0) {
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
            file.delete();
        } finally {
            // The return statements above still pass through here, so the stream, file and
            // connection are closed on every path.
            try {
                if (is != null) {
                    is.close();
                }
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 获得用户信息
     *
     * @param user
     * @param callBack
     */
    public static void getUserInfo(final UserInfo user, final ICallBack callBack) {
        // Fetches fresh account data into user and copies it into the local row before reporting
        // success; failures report user.errorMsg or a fixed text on IOException.
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean success = NetManager.getUserInfo(user);
                    if (success) {
                        DBManager.getNewUserDAO(CommUtils.getContext(),user.userid).updateUserInfo(user);
                        callBack.onSuccess("ok");
                    } else {
                        callBack.onFailed(user.errorMsg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onFailed("获取信息失败");
                }
            }
        });
    }

    /**
     * 是否需要更新用户信息
     * @return
     */
    public static boolean isNeedUpdateUserInfo() {
        // True only when the "username" preference holds a non-empty value that is not the device
        // id; expireNeedUpdateUserInfo removes that preference to turn this off.
        String username = CommUtils.getPreference("username", null);
        return (username != null) && (!username.equals("") && !isDidUser(username));
    }

    public static boolean isNeedUpdateUserInfo(UserInfo userInfo) {
        String userPath;
        // Builds the account's folder path under a "weldario" directory, on external storage when
        // present and in the app's own path otherwise, named after loginname.
        if (FileUtils.isExistExternalStore()) {
            userPath = FileUtils.getExternalStorePath().concat("/") + "weldario" + File.separator + userInfo.loginname;
        } else {
            userPath = FileUtils.getAppContextPath(CommUtils.getContext()).concat("/") + "weldario" + File.separator + userInfo.loginname;
        }

        File userFilePath = new File(userPath);
        // Both the folder and a row in the database keyed by loginname must exist; either missing
        // gives false.
        if (userFilePath.exists()) {
            UserDAO userDAO = DBManager.getUserDAO(CommUtils.getContext(), userInfo.loginname);
            if (userDAO.existUser()) {
                return true;
            }
        }

        return false;
    }

    /**
     * 将需要更新用户信息标志置为失效
     */
    public void expireNeedUpdateUserInfo() {
        CommUtils.removePreference("username");
    }

    /**
     * Binds a third-party account to the current shared user. On success the local row is inserted
     * or updated with loginUpdateUser, and the callback gets the shared userInfo object itself.
     */
    public void bindOAuth(final String oauthInfo, final String type, final String openid, final String unionid, final String packageName, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean b = NetManager.bindOauth(userInfo, oauthInfo, type, openid,unionid,packageName);
                    if (b) {
                        NewUserDAO newUserDAO = DBManager.getNewUserDAO(CommUtils.getContext(), userInfo.userid);
                        if (!newUserDAO.existUser()) {
                            newUserDAO.addUser(userInfo);
                        } else {
                            newUserDAO.loginUpdateUser(userInfo);
                        }
                        callBack.onSuccess(userInfo);
                    } else {
                        callBack.onFailed(userInfo.errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailed("绑定失败");
                }
            }
        });
    }

    /**
     * Same as bindOAuth through the international endpoint, with a caller-supplied user id in
     * place of openid, unionid and package name.
     */
    public void bindOAuthInternational(final String oauthInfo, final String type, final String userid,   final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean b = NetManager.bindOauthInternational(userInfo, oauthInfo, type, userid);
                    if (b) {
                        NewUserDAO newUserDAO = DBManager.getNewUserDAO(CommUtils.getContext(), userInfo.userid);
                        if (!newUserDAO.existUser()) {
                            newUserDAO.addUser(userInfo);
                        } else {
                            newUserDAO.loginUpdateUser(userInfo);
                        }
                        callBack.onSuccess(userInfo);
                    } else {
                        callBack.onFailed(userInfo.errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailed("bind failed");
                }
            }
        });
    }

    /**
     * The userInfo parameter hides the static field, so every change here is made on the caller's
     * object. After a successful unbind the field for the channel is cleared; "wb" and unknown
     * channels clear nothing but the row is still saved.
     */
    public void splitBindOAuth(final UserInfo userInfo, final String channel, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean b = NetManager.unbindUser(userInfo, channel);
                    if (b) {
                        if ("email".equals(channel)) {
                            userInfo.useremail = "";
                        }
                        if ("qq".equals(channel)) {
                            userInfo.userqq = "";
                        }
                        if ("wx".equals(channel)) {
                            userInfo.userwx = "";
                        }
                        if ("wb".equals(channel)) {
                        }
                        if ("fb".equals(channel)) {
                            userInfo.userfb = "";
                        }
                        NewUserDAO newUserDAO = DBManager.getNewUserDAO(CommUtils.getContext(), userInfo.userid);
                        if (!newUserDAO.existUser()) {
                            newUserDAO.addUser(userInfo);
                        } else {
                            newUserDAO.updateUser(userInfo);
                        }
                        callBack.onSuccess("ok");
                    } else {
                        callBack.onFailed(userInfo.errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailed("绑定失败");
                }
            }
        });
    }

    /**
     * Deletes the account on the server only; local rows, files and the current account stay as
     * they are.
     */
    public void deleteUser(final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean b = NetManager.deleteUser(userInfo);
                    if (b) {
                        callBack.onSuccess("ok");
                    } else {
                        callBack.onFailed(userInfo.errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailed("账号已删除");
                }
            }
        });

    }

    /**
     * Returns null in two cases: a signed-in non-device account whose password is null, or, when
     * no such account is loaded, a non-empty friend user name in ResourceManager. Otherwise the
     * shared userInfo is returned, which may itself be null.
     */
    public UserInfo getUserInfo() {
        if (userInfo != null && userInfo.userid != null && !isDidUser(userInfo.userid)) {
            if (userInfo.password == null) {
                return null;
            }
        } else if (ResourceManager.getInstance()._friendInfo.userName != null
                && !ResourceManager.getInstance()._friendInfo.userName.isEmpty()) {
            return null;
        }
        return userInfo;
    }

    /**
     * Order matters: the previous id is read before initUser replaces userInfo, the switch is
     * broadcast to workers with that id, reminders are told to stop, and only then is the new
     * account loaded.
     */
    public void swapUser(String toUser, boolean isToUserNewReg) {
        // Stays empty when no user is loaded, so the broadcast then carries "" and no fromUser.
        String userid = "";

        SwapUserInfo swapUserInfo = new SwapUserInfo();
        if (userInfo != null) {
            userid = userInfo.userid;
            swapUserInfo.fromUser = userInfo.userid;
        }
        swapUserInfo.toUser = toUser;
        swapUserInfo.isToUserNewReg = isToUserNewReg;
        BaseWorker.broadcastSwapUser(userid, swapUserInfo);

        CommUtils.getContext().sendBroadcast(new Intent("com.weldario.mark.app.REMINDER_STOP"));

        UserManager.getInstance().initUser(toUser);
    }

    /**
     * Moves an account stored under its login name to storage under its user id: reads the row by
     * loginname, imports the data, broadcasts a switch from username to userid, then loads the new
     * account.
     */
    public void swapUserToUserId(UserInfo toUser) {
        UserInfo fromUserInfo = new UserInfo();
        DBManager.getUserDAO(CommUtils.getContext(), toUser.loginname).initUserInfo(fromUserInfo);
        doImportUserData(fromUserInfo, toUser);

        SwapUserInfo swapUserInfo = new SwapUserInfo();
        swapUserInfo.fromUser = toUser.username;
        swapUserInfo.toUser = toUser.userid;
        swapUserInfo.isToUserNewReg = false;
        BaseWorker.broadcastSwapUser(toUser.username, swapUserInfo);

        UserManager.getInstance().initUser(toUser.userid);
    }

    /**
     * The device-id account counts all its notes; a signed-in account counts only the records
     * SyncManager reports for it.
     */
    public int getUnSyncCount() {
        int noteTotalNum;
        if (UserManager.getInstance().isDidUser(userInfo.userid)) {
            noteTotalNum = NoteManager.getNoteTotalNum();
        } else {
            SyncManager syncManager = new SyncManager(userInfo);
            noteTotalNum = syncManager.getSyncDataCount();
        }
        return noteTotalNum;
    }

    /**
     * Copies one account's local data to another in a fixed order: version, sync time and gesture
     * fields, profile, data rows, tags, data-tag links, notebooks, sync and pull records, then the
     * user directory. Any exception stops the sequence and returns false, with the steps already
     * done left in place.
     */
    public Boolean doImportUserData(UserInfo fromUserInfo, UserInfo toUserInfo) {
        try {
            toUserInfo.maxVersion = fromUserInfo.maxVersion;
            toUserInfo.minVersion = fromUserInfo.minVersion;
            toUserInfo.syncTime = fromUserInfo.syncTime;
            toUserInfo.gesture = fromUserInfo.gesture;

            // updateUser runs first, then the versions and gesture are written again with their
            // own DAO calls.
            DBManager.getNewUserDAO(CommUtils.getContext(), toUserInfo.userid).updateUser(toUserInfo);
            DBManager.getNewUserDAO(CommUtils.getContext(), toUserInfo.userid).updateMaxVersion(toUserInfo.maxVersion);
            DBManager.getNewUserDAO(CommUtils.getContext(), toUserInfo.userid).updateMinVersion(toUserInfo.minVersion);
            DBManager.getNewUserDAO(CommUtils.getContext(), toUserInfo.userid).setGesture(toUserInfo.gesture);

            ProfileInfo profileInfo = DBManager.getUserDAO(CommUtils.getContext(), fromUserInfo.username).getProfile();
            profileInfo.userid = toUserInfo.userid;
            DBManager.getNewUserDAO(CommUtils.getContext(), toUserInfo.userid).addProfile(profileInfo);

            ArrayList<DbDataInfo> dataList = DBManager.getDataDAO(CommUtils.getContext(), fromUserInfo.username).findDataByAll();
            ArrayList<DbDataInfo> transDataList = new ArrayList<>();
            for (DbDataInfo dbDataInfo : dataList) {
                dbDataInfo.mailPath = FileAccessor.getInstance(toUserInfo.userid).categoryNotePath + File.separator + dbDataInfo.dataId.concat(".eml");
                transDataList.add(dbDataInfo);
            }
            DBManager.getDataDAO(CommUtils.getContext(), toUserInfo.userid).addBatchData(transDataList);

            ArrayList<String> tagList = DBManager.getTagDAO(CommUtils.getContext(), fromUserInfo.username).findDataByAll();
            DBManager.getTagDAO(CommUtils.getContext(), toUserInfo.userid).addBatchData(tagList);

            ArrayList<DataTagInfo> datatagList = DBManager.getDataTagDAO(CommUtils.getContext(), fromUserInfo.username).findAllDataTag();
            DBManager.getDataTagDAO(CommUtils.getContext(), toUserInfo.userid).addBatchDataTag(datatagList);

            // Data rows in this category are read from the source account and rebuilt as
            // NoteBookInfo rows for the target; with zeros for the time and paging arguments.
            ArrayList<String> categories = new ArrayList<>();
            categories.add("1010");
            ArrayList<DbDataInfo> notebookList = DBManager.getDataDAO(CommUtils.getContext(), fromUserInfo.username).findCategoryDataByTime(true, categories, 0L, 0L, 0, 0);
            if (notebookList != null && !notebookList.isEmpty()) {
                ArrayList<NoteBookInfo> noteBookInfos = new ArrayList<>();
                for (DbDataInfo dbDataInfo : notebookList) {
                    NoteBookInfo noteBookInfo = new NoteBookInfo();
                    noteBookInfo.init(dbDataInfo);
                    noteBookInfos.add(noteBookInfo);
                }
                DBManager.getNoteBookDAO(CommUtils.getContext(), toUserInfo.userid).addBatchData(noteBookInfos);
            }

            ArrayList<SyncInfo> syncInfoList = DBManager.getSyncDAO(CommUtils.getContext(), fromUserInfo.username).findDataByAll();
            DBManager.getSyncDAO(CommUtils.getContext(), toUserInfo.userid).addBatchData(syncInfoList);

            ArrayList<PullInfo> pullInfoList = DBManager.getPullDAO(CommUtils.getContext(), fromUserInfo.username).findDataByAll();
            DBManager.getPullDAO(CommUtils.getContext(), toUserInfo.userid).addBatchData(pullInfoList);

            // Files move last, after all rows are written, so a database failure above leaves the
            // source directory where it was.
            String fromPath = FileAccessor.getInstance(fromUserInfo.username).userPath;
            String toPath = FileAccessor.getInstance(toUserInfo.userid).userPath;
            FileUtils.moveDirectory(fromPath, toPath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Saves the file name under a per-user key, then copies the file into the shared background
     * folder unless it is already there. A missing or absent file returns false without writing; a
     * copy error returns false after the name is already saved.
     */
    public Boolean setBackground(FileInfo fileInfo) {
        boolean saved = false;
        if (fileInfo == null || !fileInfo.isExist()) {
            return saved;
        }

        // The key ends with the user id, so each account remembers its own background.
        CommUtils.savePreference("index_background_file" + userInfo.userid, fileInfo.filename);

        if (!fileInfo.filepath.equals(ResourceManager.INDEX_BACKGROUND_PATH)) {
            FileInfo targetFile = new FileInfo(fileInfo);
            targetFile.filepath = ResourceManager.INDEX_BACKGROUND_PATH;
            try {
                FileUtils.copyFile(fileInfo.getFile(), targetFile.getFile());
            } catch (Exception e) {
                return false;
            }
        }

        saved = true;
        return saved;
    }

    public FileInfo getBackground() {
        FileInfo background;

        // No user or an empty id gives null without reading preferences.
        if ((userInfo == null) || "".equals(userInfo.userid)) {
            background = null;
        } else {
            String filename = CommUtils.getPreference("index_background_file" + userInfo.userid);
            // Without a saved name it looks for an older per-user background: if found it is
            // copied into the shared folder and the old file deleted after the copy succeeds;
            // otherwise the default image name is used. Errors here are ignored and the chosen
            // name is still tried.
            if (filename == null || filename.equals("")) {
                try {
                    filename = "index_background_img.jpg";
                    File oldBackgroundFilePath = new File(FileAccessor.getInstance(userInfo.userid).indexBackgroundPath, filename);
                    if (oldBackgroundFilePath.exists()) {
                        Boolean result = FileUtils.fileChannelCopy(oldBackgroundFilePath, new File(ResourceManager.INDEX_BACKGROUND_PATH, filename));
                        if (result) {
                            FileUtils.deleteFile(oldBackgroundFilePath);
                        }
                    } else {
                        filename = "background_default.jpg";
                    }
                } catch (Exception e) {
                }
            }

            background = new FileInfo();

            background.setFile(ResourceManager.INDEX_BACKGROUND_PATH + File.separator + filename);
            // Returns null rather than a FileInfo pointing at a file that does not exist.
            if (!background.isExist()) {
                background = null;
            }

        }
        return background;
    }

    /**
     * Requests the notice at most once per calendar day, tracked by a yyyyMMdd stamp. A notice
     * whose image is already the saved one only updates the stamp. A new image already in the
     * cache is saved, reported with its local path and stamps the day. Otherwise the image is
     * downloaded with no callback and no stamp, so a later call the same day tries again.
     */
    public static void getIndexNotice(final String packageName, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                String today = CommUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd");
                String tag = CommUtils.getPreference("index_notice_request_time", "");
                if (!today.equals(tag)) {
                    String noticePicName = CommUtils.getPreference("index_notice");
                    HashMap<String, String> map = NetManager.getNotice(packageName);
                    // An empty or null reply returns without stamping the day and without calling
                    // back.
                    if (map == null || map.isEmpty()) {
                        return;
                    }
                    String imgUrl = map.get("img");
                    String time = map.get("time");
                    // The cache name combines the image URL and time, so a changed time with the
                    // same URL gives a new file name.
                    String localfilename = CommUtils.md5(imgUrl + time) + "."
                            + FileInfo.getFileType(imgUrl);

                    if (noticePicName != null && noticePicName.equals(localfilename)) {
                        CommUtils.savePreference("index_notice_request_time", today);
                    } else {
                        File noticePic = new File(GlobalFileAccessor.getInstance().cacheDir + File.separator + localfilename);
                        if (!noticePic.exists()) {
                            downloadHeadImg(localfilename, imgUrl);
                        } else {
                            CommUtils.savePreference("index_notice", localfilename);
                            map.put("img", noticePic.getAbsolutePath());
                            CommUtils.savePreference("index_notice_request_time", today);
                            callBack.onSuccess(map);
                        }
                    }
                }

            }
        });

    }


    /**
     * Returns at once, without calling back, when no real signed-in account is loaded.
     */
    public  void getToken(final ICallBack iCallBack) {
        if (userInfo == null || "".equals(userInfo.userid) || isDidUser()) {
            return;
        }
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                String token = CommUtils.getPreference("InviteToken" + userInfo.userid, null);
                String tokenDate = CommUtils.getPreference("InviteTokenDate" + userInfo.userid, "1433217600");
                long tokenTime = Long.parseLong(tokenDate);
                long currTime = System.currentTimeMillis();
                // Whole days since the token was saved, e.g. 259,200,000 ms / 86,400,000 = 3,
                // which is above 2 and forces a refresh; 2 days or less reuses the cached token.
                long between_days = (currTime - tokenTime) / (1000 * 3600 * 24);
                int day = Integer.parseInt(String.valueOf(between_days));
                if (token == null || day > 2) {
                    try {
                        // On IOException the previous token, or null, is still passed to the
                        // callback below.
                        token = NetManager.getTokenByUserInfo(userInfo);
                        CommUtils.savePreference("InviteToken" + userInfo.userid, token);
                        CommUtils.savePreference("InviteTokenDate" + userInfo.userid, System.currentTimeMillis() + "");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (iCallBack != null) {
                    iCallBack.onSuccess(token);
                }

            }
        });
    }



    public void getUsedMemory(final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Accounts that are not logged in report 0 without reading the disk.
                if (!isLogin()) {
                    callBack.onSuccess(0);
                    return;
                }
                String path = GlobalFileAccessor.getInstance().dataCacheDir.getAbsolutePath();
                File file = new File(path);
                long fileSize = FileUtils.getFileSizes(file);
                // The long division runs before the float conversion, so the result is whole
                // megabytes, e.g. 1,572,864 bytes / 1,048,576 gives 1.0.
                float fileSizeM = fileSize / 1048576L;
                callBack.onSuccess(fileSizeM);
            }
        });
    }


    /**
     * Thin forwarder: only the first argument of each NetManager result reaches iCallBack, on
     * whatever thread NetManager calls back on.
     */
    public static void checkLoginPassword(String username, String password, final ICallBack iCallBack) {
        NetManager.checkLoginPassword(username, password, new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                iCallBack.onSuccess(msg[0]);
            }

            @Override
            public void onFailed(Object... msg) {
                iCallBack.onFailed(msg[0]);
            }
        });
    }



    /**
     * Sends the purchase data and signature to the server; on success the local row is inserted or
     * updated from userInfo and the object is passed to onSuccess. Exceptions also report
     * userInfo.errorMsg.
     */
    public static void saveGooglePayPurchaseData(UserInfo userInfo, String signature_data, String signature, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean b = NetManager.saveGooglePayPurchaseData(userInfo, signature_data, signature);
                    if (b) {
                        NewUserDAO newUserDAO = DBManager.getNewUserDAO(CommUtils.getContext(), userInfo.userid);
                        if (!newUserDAO.existUser()) {
                            newUserDAO.addUser(userInfo);
                        } else {
                            newUserDAO.updateUser(userInfo);
                        }
                        callBack.onSuccess(userInfo);
                    } else {
                        callBack.onFailed(userInfo.errorMsg);
                    }
                }catch (Exception e) {
                    callBack.onFailed(userInfo.errorMsg);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Every outcome, including exceptions, goes through onSuccess; callers tell success from
     * failure only by the message text.
     */
    public static void shareBottle(final UserInfo user,final String dataId,final ICallBack iCallBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean b = NetManager.shareBottle(user, dataId);
                    if(b){
                        iCallBack.onSuccess("share bottle succ");
                    }else{
                        iCallBack.onSuccess("share bottle failed");
                    }
                } catch (Exception e) {
                    iCallBack.onSuccess("share bottle failed");
                    e.printStackTrace();
                }
            }
        });


    }
}
