/*
 * Carries one picture as its file path in a Serializable form, so a list of these can be put into
 * an Intent extra.
 */
package com.weldario.multiphoto;

import java.io.Serializable;

/**
 * 相册中的一张图片，PhotoMutiSelectActivity 以 "extra_result_items" 交回调用方
 */
public class ImageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 图片的绝对路径 */
    public String path;

    public ImageItem() {
    }

    public ImageItem(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageItem)) {
            return false;
        }
        ImageItem other = (ImageItem) o;
        // Equality rests on the path alone, and two null paths count as equal, so contains and
        // indexOf on a list find a newly built item for the same file.
        return path != null ? path.equals(other.path) : other.path == null;
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
}
