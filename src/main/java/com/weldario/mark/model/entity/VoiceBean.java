package com.weldario.mark.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * speech recognition result, read with Gson from the recognizer's json:
 * {"ws":[{"cw":[{"w":"word"}]}, ...]}
 */
public class VoiceBean {

    // recognized words, in order
    public List<WsBean> ws = new ArrayList<WsBean>();

    public static class WsBean {
        // candidate words, the first is the best one
        public List<CwBean> cw = new ArrayList<CwBean>();
    }

    public static class CwBean {
        public String w = "";
    }
}
