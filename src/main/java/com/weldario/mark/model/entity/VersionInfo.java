package com.weldario.mark.model.entity;

/**
 * app version check result
 */
public class VersionInfo {

    public String version = "";   // version of the running app
    public String url = "";       // download url of a newer apk, empty when there is none
    public String info = "";      // update notes or the check result message
}
