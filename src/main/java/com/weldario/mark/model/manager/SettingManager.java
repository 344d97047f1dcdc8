/*
 * Keeps one cached SettingInfo for the current user and theme id, loaded from the settings DAO as
 * key/value rows. Every getInstance call re-runs init with the current user, and init rebuilds the
 * cache only when the user, the theme id or the cache itself has changed. Getters read the cache.
 * Each single-key setter rejects empty input, updates the cache and then writes that key back
 * under the cached user and theme id. A user must be available when getInstance first runs, or the
 * cache stays null.
 */
package com.weldario.mark.model.manager;

import android.support.annotation.Nullable;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbSettingInfo;
import com.weldario.mark.model.entity.SettingInfo;
import com.weldario.mark.model.entity.UserInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 设置管理类
 */
public class SettingManager {

    /**
     * Shared instance; its cache is replaced whenever init sees a different user or theme.
     */
    private static SettingManager _sm = null;
    /**
     * Cached settings for _userInfo and _themeId; setters write every key under that same user and
     * theme id.
     */
    private SettingInfo settingInfo = null;
    // 缓存当前用户信息
    private UserInfo _userInfo = null;
    // 当前笔记本信息
    private String _themeId = "";

    private SettingManager() {}

    // 获取实例内容
    public static SettingManager getInstance() {
        if (_sm == null) {
            _sm = new SettingManager();
        }
        // The no-argument form always passes an empty theme id, so calling it after a themed
        // getInstance switches the cache back to theme "" and reloads.
        _sm.init(UserManager.getInstance().getUserInfo(),"");
        return _sm;
    }

    public static SettingManager getInstance(@Nullable String themeId) {
        if (_sm == null) {
            // 同步锁
            synchronized (SettingManager.class){
                if(_sm == null){
                    _sm = new SettingManager();
                }
            }
        }
        _sm.init(UserManager.getInstance().getUserInfo(),themeId);
        return _sm;
    }

    // 初始化用户信息
    public Boolean init(UserInfo userInfo,String themeId){
        // Without a user, the previous cache and ids stay as they were and false is returned.
        if(userInfo == null) return false;
        // 缓存标志
        Boolean checkLoadFlag  = false;
        if(_userInfo == null){
            checkLoadFlag = true;
        }else if(!_userInfo.userid.equals(userInfo.userid)){
            checkLoadFlag = true;
        }else if(this.settingInfo == null){
            checkLoadFlag = true;
        }else if(_themeId == null ? themeId != null : !_themeId.equals(themeId)){
            checkLoadFlag = true;
        }

        if(checkLoadFlag){
            // 缓存当前笔记本id
            this._themeId = themeId;
            // 加载缓存设置
            this._userInfo = userInfo;
            // A fresh SettingInfo replaces the old one, so a key with no stored row keeps the
            // value a new SettingInfo starts with, not the previous one.
            this.settingInfo = new SettingInfo();
            ArrayList<DbSettingInfo> dbSettingInfoList =
                    DBManager.getSettingDAO(CommUtils.getContext(), userInfo.userid).findAllSetting(themeId);
            for (DbSettingInfo dbSettingInfo : dbSettingInfoList) {
                // Keys not listed are ignored. Long.parseLong and Integer.parseInt throw
                // NumberFormatException on a non-numeric value, while Boolean.parseBoolean gives
                // false for anything but "true" in any case.
                switch (dbSettingInfo.key) {
                    case "pullNetWorkType":
                        this.settingInfo.pullNetWorkType = dbSettingInfo.value;
                        break;
                    case "lastPullTime":
                        this.settingInfo.lastPullTime = Long.parseLong(dbSettingInfo.value);
                        break;
                    case "gestureOpen":
                        this.settingInfo.gestureOpen = Boolean.parseBoolean(dbSettingInfo.value);
                        break;
                    case "currentVersion":
                        this.settingInfo.currentVersion = dbSettingInfo.value;
                        break;
                    case "fontColor":
                        this.settingInfo.fontColor = dbSettingInfo.value;
                        break;
                    case "fontFamily":
                        this.settingInfo.fontFamily = dbSettingInfo.value;
                        break;
                    case "fontSize":
                        this.settingInfo.fontSize = Integer.parseInt(dbSettingInfo.value);
                        break;
                    case "templateName":
                        this.settingInfo.templateName = dbSettingInfo.value;
                        break;
                    case "waterMarkStatus":
                        this.settingInfo.waterMarkStatus = dbSettingInfo.value;
                        break;
                    case "waterMarkText":
                        this.settingInfo.waterMarkText = dbSettingInfo.value;
                        break;
                    case "waterMarkStyle":
                        this.settingInfo.waterMarkStyle = dbSettingInfo.value;
                        break;
                }
            }
        }
        return true;
    }

    /**
     * Returns the cached object itself, not a copy, so later changes by setters show through it;
     * it is null until init has loaded once.
     */
    public SettingInfo getAllSetting() {

        return settingInfo;
    }

    /**
     * 查询指定字段名设置
     *
     * @return 字段名设置值 <br/>pullNetWorkType 拉取网络设置<br/> lastPullTime 最后拉取时间<br/>gestureOpen 手势开放<br/>
     * currentVersion 当前版本<br/>fontColor 字体颜色<br/>fontFamily 字体类型<br/>fontSize 字体大小<br/>templateName 笔记本模板名称<br/>
     * waterMarkStatus 水印状态<br/>waterMarkText 水印文字<br/>waterMarkStyle 水印样式
     * @params settingKey 字段名
     */
    public Object getSetting(String settingKey) {

        Object retObject;
        try {
            // Looks the name up among SettingInfo's own declared fields and returns the value
            // boxed, so getSetting("fontSize") gives an Integer; an unknown name gives "" instead
            // of throwing.
            Field f = settingInfo.getClass().getDeclaredField(settingKey);
            f.setAccessible(true);
            retObject = f.get(settingInfo);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            retObject = "";
        }
        return retObject;
    }

    public String getWaterMarkStatus() {
        return settingInfo.waterMarkStatus;
    }

    public String getWaterMarkText() {
        // An empty stored text falls back to the cached user's nickname.
        return settingInfo.waterMarkText.equals("") ? _userInfo.nickname : settingInfo.waterMarkText;
    }

    public String getWaterMarkStyle() {
        return settingInfo.waterMarkStyle;
    }

    /**
     * 设置拉取网络
     */
    public Boolean setPullNetWorkType(String value) {

        Boolean retFlag = false;
        // Null or empty input is refused before the cache is touched. Otherwise the cache changes
        // even if the DAO write fails, and the DAO's result is returned.
        if (value == null || value.isEmpty()) return retFlag;

        settingInfo.pullNetWorkType = value;

        retFlag = DBManager.getSettingDAO(CommUtils.getContext(), _userInfo.userid)
                .updateSetting(_themeId, "pullNetWorkType", settingInfo.pullNetWorkType);
        return retFlag;
    }

    /**
     * 设置最后拉取时间
     */
    public Boolean setLastPullTime(long value) {
        Boolean retFlag = false;
        // Zero is the only value refused; the time is stored as its decimal string, which init
        // reads back with Long.parseLong.
        if (value == 0) return retFlag;

        settingInfo.lastPullTime = value;

        retFlag = DBManager.getSettingDAO(CommUtils.getContext(), _userInfo.userid)
                .updateSetting(_themeId, "lastPullTime", settingInfo.lastPullTime + "");
        return retFlag;
    }

    /**
     * 设置手势
     */
    public Boolean setGestureOpen(Boolean value) {
        Boolean retFlag = false;
        if (value == null) return retFlag;

        settingInfo.gestureOpen = value;

        // String concatenation stores "true" or "false", matching the Boolean.parseBoolean read in
        // init.
        retFlag = DBManager.getSettingDAO(CommUtils.getContext(), _userInfo.userid)
                .updateSetting(_themeId, "gestureOpen", settingInfo.gestureOpen + "");
        return retFlag;
    }

    /**
     * 设置当前版本
     */
    public Boolean setCurrentVersion(String value) {
        Boolean retFlag = false;
        if (value == null || value.isEmpty()) return retFlag;

        settingInfo.currentVersion = value;

        retFlag = DBManager.getSettingDAO(CommUtils.getContext(), _userInfo.userid)
                .updateSetting(_themeId, "currentVersion", settingInfo.currentVersion);
        return retFlag;
    }

    /**
     * 设置编辑器默认设置
     */
    public void setEditorDefaultSetting(SettingInfo settingInfo) {

        // Only a non-zero size and non-empty strings are applied, each through its own setter and
        // DAO write, and their results are dropped. The watermark and other fields of the argument
        // are ignored.
        if (settingInfo.fontSize != 0) {
            setFontSize(settingInfo.fontSize);
        }
        if (settingInfo.fontFamily != null && !settingInfo.fontFamily.isEmpty()) {
            setFontFamily(settingInfo.fontFamily);
        }
        if (settingInfo.fontColor != null && !settingInfo.fontColor.isEmpty()) {
            setFontColor(settingInfo.fontColor);
        }
        if (settingInfo.templateName != null && !settingInfo.templateName.isEmpty()) {
            setTemplateName(settingInfo.templateName);
        }

    }


    /**
     * 设置字体
     */
    public Boolean setFontFamily(String value) {
        Boolean retFlag = false;
        if (value == null || value.isEmpty()) return retFlag;

        settingInfo.fontFamily = value;

        retFlag = DBManager.getSettingDAO(CommUtils.getContext(), _userInfo.userid)
                .updateSetting(_themeId, "fontFamily", settingInfo.fontFamily);
        return retFlag;
    }

    /**
     * 设置字体大小
     */
    public Boolean setFontSize(int value) {
        Boolean retFlag = false;
        // A size of 0 is refused, which is also the value setEditorDefaultSetting treats as unset.
        if (value == 0) return retFlag;

        settingInfo.fontSize = value;

        retFlag = DBManager.getSettingDAO(CommUtils.getContext(), _userInfo.userid)
                .updateSetting(_themeId, "fontSize", settingInfo.fontSize + "");
        return retFlag;
    }

    /**
     * 设置字体颜色
     */
    public Boolean setFontColor(String value) {
        Boolean retFlag = false;
        if (value == null || value.isEmpty()) return retFlag;

        settingInfo.fontColor = value;

        retFlag = DBManager.getSettingDAO(CommUtils.getContext(), _userInfo.userid)
                .updateSetting(_themeId, "fontColor", settingInfo.fontColor);
        return retFlag;
    }

    /**
     * 设置日记本模板名称
     */
    public Boolean setTemplateName(String value) {
        Boolean retFlag = false;
        if (value == null || value.isEmpty()) return retFlag;

        settingInfo.templateName = value;

        retFlag = DBManager.getSettingDAO(CommUtils.getContext(), _userInfo.userid)
                .updateSetting(_themeId, "templateName", settingInfo.templateName);
        return retFlag;
    }

    /**
     * 设置水印样式状态
     *
     * @param info 水印设置信息
     */
    public void setWaterMarkSetting(SettingInfo info) {
        if (info == null) return;
        // Each watermark field is written only when it differs from the cache, so unchanged fields
        // cost no DAO call. equals is called on the argument's fields, so they must not be null.
        if (!info.waterMarkText.equals(settingInfo.waterMarkText)) {
            settingInfo.waterMarkText = info.waterMarkText;
            DBManager.getSettingDAO(CommUtils.getContext(), _userInfo.userid)
                    .updateSetting(_themeId, "waterMarkText", info.waterMarkText);
        }

        if (!info.waterMarkStyle.equals(settingInfo.waterMarkStyle)) {
            settingInfo.waterMarkStyle = info.waterMarkStyle;
            DBManager.getSettingDAO(CommUtils.getContext(), _userInfo.userid)
                    .updateSetting(_themeId, "waterMarkStyle", info.waterMarkStyle);
        }

        if (!info.waterMarkStatus.equals(settingInfo.waterMarkStatus)) {
            settingInfo.waterMarkStatus = info.waterMarkStatus;
            DBManager.getSettingDAO(CommUtils.getContext(), _userInfo.userid)
                    .updateSetting(_themeId, "waterMarkStatus", info.waterMarkStatus);
        }


    }
}
