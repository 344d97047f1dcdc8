/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package com.weldario.mark.common.component;

/**
 * 下载（并解压）完成的回调
 */
public interface OnDownloadCompleteListener {

    void onDownloadComplete();
}
