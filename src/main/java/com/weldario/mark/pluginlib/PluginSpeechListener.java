package com.weldario.mark.pluginlib;

import android.os.Bundle;

/**
 * 语音监听回调接口
 */

public interface PluginSpeechListener {

    /**
     * 开始录音
     */
    public void onBeginOfSpeech();

    /**
     * 音量变化
     * @param volume 音量
     * @param data 音频数据
     */
    public void onVolumeChanged(int volume, byte[] data);

    /**
     * 事件回调
     */
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj);

    /**
     * 结束录音
     */
    public void onEndOfSpeech();

    /**
     * 返回结果
     */
    public void onResult(String results, boolean isLast);

    /**
     * 返回错误
     */
    public void onError(int error);
}
