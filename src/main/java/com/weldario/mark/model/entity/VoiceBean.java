package com.weldario.mark.model.entity;

public class VoiceBean implements java.io.Serializable {
}
