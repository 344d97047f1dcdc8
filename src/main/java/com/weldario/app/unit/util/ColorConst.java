/*
 * Holds string keys, color resources and display-name strings for eight sky color themes.
 */
package com.weldario.app.unit.util;

import com.weldario.app.unit.R;

public interface ColorConst {
    String SKY_PURPLE ="sky_purple";
    String SKY_YELLOW ="sky_yellow";
    String SKY_GREEN = "sky_green";
    String SKY_BLUE = "sky_blue";
    String SKY_RED = "sky_red";
    String SKY_PINK = "sky_pink";
    String SKY_GRAY = "sky_gray";
    String SKY_KHAKI = "sky_khaki";

    /**
     * COLOR_VALUES and COLOR_NAMES are parallel to each other and to the order of the SKY_ keys:
     * index 2 gives colorful_sky_green and sky_name_green, matching SKY_GREEN. Adding or moving an
     * entry in one means changing all three.
     */
    int[] COLOR_VALUES = {R.color.colorful_sky_purple,R.color.colorful_sky_yellow,R.color.colorful_sky_green,
            R.color.colorful_sky_blue,R.color.colorful_sky_red,
            R.color.colorful_sky_pink,R.color.colorful_sky_gray,
            R.color.colorful_sky_khaki};
    int[] COLOR_NAMES = {R.string.sky_name_purple,R.string.sky_name_yellow,R.string.sky_name_green,
            R.string.sky_name_blue,R.string.sky_name_red,
            R.string.sky_name_pink,R.string.sky_name_gray,
            R.string.sky_name_khaki};
}
