package com.weldario.mark.model.entity;

public class VersionInfo implements java.io.Serializable {
}
