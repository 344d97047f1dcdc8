package com.weldario.mark.pluginlib;

import android.content.Context;

/**
 * Speech Plugin 接口类
 */

public interface PluginSpeech {

    /**
     * 创建实体
     * @param context 上下文
     * @param appId 授权id，第三方定义
     * @return false 表示没有license
     */
    public Boolean createUtility(Context context, String appId);

    /**
     * 开始监听
     * @param context 上下文
     * @param recognizerListener 回调
     * @param language 语言类型
     * @param isOpenGps 是否可以使用gps
     * @return true 表示可以做其他的事情
     */
    public Boolean startListening(Context context, PluginSpeechListener recognizerListener, String language, Boolean isOpenGps);

    /**
     * 停止监听
     * @return true 表示可以做其他的事情
     */
    public Boolean stopListening();

}
