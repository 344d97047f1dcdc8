package com.weldario.mark.pluginlib;

/**
 * 把录音转成mp3格式的类
 **/
public interface PluginLameMp3Encoder {

    /**
     * 对已有音频文件进行压缩转化为mp3
     *
     * @param rawFile
     * @param mp3File
     */
    void encodewav2mp3(String rawFile, String mp3File);

    /**
     * 初始化lame
     *
     * @param nchan  通道数： mono 1,stereo 2
     * @param insamp 使用的是抽样频率，为全局参数
     * @param brate  bitrate 比率，压缩率越高，音频越清晰，和音频长度正相关
     * @param mode   mp3的类型
     */
    void init(int nchan, int insamp, int brate, int mode);

    /**
     * Counterpart to init; call it once encoding with the settings given to init is finished.
     */
    void close();
}
