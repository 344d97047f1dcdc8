/*
 * Shared constants for the web editor: property file paths under the template and theme roots, a
 * table of strings built from Unicode code points, drawable, color and size tables, theme names
 * and an enum of media request codes. All fields are implicitly public static final and are
 * computed when the interface is first initialized, so the path strings take whatever
 * ResourceManager holds at that moment. Consumers read the arrays by index, so entry order and
 * length matter; reordering a table changes what a given index yields.
 */
package com.weldario.webeditor.utils;

import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.webeditor.R;

import java.io.File;

/**
 * Description: 参数变量申明
 */
public interface EditorConst {

    /**
     * Joins the template root and the file name with the platform separator; for example, a root
     * of "tpl" on a system whose separator is '/' gives "tpl/template.properties".
     */
    String TEMPLATE_PROPERTY_PATH = ResourceManager.TEMPLATE_PATH + File.separator + "template.properties";
    /**
     * Same joining rule as above, but under the theme root instead of the template root.
     */
    String THEME_PROPERTY_PATH = ResourceManager.THEME_PATH + File.separator + "theme.properties";
    /**
     * Lives in the same template directory as template.properties and differs only in file name.
     */
    String TEMPLATE_SHARE_PROPERTY_PATH = ResourceManager.TEMPLATE_PATH + File.separator + "share.properties";

    /**
     * Built from numeric code points rather than literals. Values above 0xFFFF go through
     * fromCodePoint, while the few that fit in 16 bits (0x263A, 0x261D, 0x2601 and others) go
     * through fromChar after a char cast, which drops no bits for them. A value above 0xFFFF sent
     * down the char path would keep only its low 16 bits, so keep that split when adding entries.
     */
    String[] MYEMOJ_VALUES = {EditorUtils.fromCodePoint(0x1F603), EditorUtils.fromCodePoint(0x1F604), EditorUtils.fromCodePoint(0x1F600), EditorUtils.fromCodePoint(0x1F60A), EditorUtils.fromChar((char) 0x263A),
            EditorUtils.fromCodePoint(0x1F609), EditorUtils.fromCodePoint(0x1F60D), EditorUtils.fromCodePoint(0x1F618), EditorUtils.fromCodePoint(0x1F61A), EditorUtils.fromCodePoint(0x1F617),
            EditorUtils.fromCodePoint(0x1F619), EditorUtils.fromCodePoint(0x1F61C), EditorUtils.fromCodePoint(0x1F61D), EditorUtils.fromCodePoint(0x1F61B), EditorUtils.fromCodePoint(0x1F633),
            EditorUtils.fromCodePoint(0x1F601), EditorUtils.fromCodePoint(0x1F614), EditorUtils.fromCodePoint(0x1F60C), EditorUtils.fromCodePoint(0x1F612), EditorUtils.fromCodePoint(0x1F61E),
            EditorUtils.fromCodePoint(0x1F623), EditorUtils.fromCodePoint(0x1F622), EditorUtils.fromCodePoint(0x1F602), EditorUtils.fromCodePoint(0x1F62D), EditorUtils.fromCodePoint(0x1F62A),
            EditorUtils.fromCodePoint(0x1F625), EditorUtils.fromCodePoint(0x1F630), EditorUtils.fromCodePoint(0x1F605), EditorUtils.fromCodePoint(0x1F613), EditorUtils.fromCodePoint(0x1F629),
            EditorUtils.fromCodePoint(0x1F62B), EditorUtils.fromCodePoint(0x1F628), EditorUtils.fromCodePoint(0x1F631), EditorUtils.fromCodePoint(0x1F620), EditorUtils.fromCodePoint(0x1F621),
            EditorUtils.fromCodePoint(0x1F624), EditorUtils.fromCodePoint(0x1F616), EditorUtils.fromCodePoint(0x1F606), EditorUtils.fromCodePoint(0x1F60B), EditorUtils.fromCodePoint(0x1F637),
            EditorUtils.fromCodePoint(0x1F60E), EditorUtils.fromCodePoint(0x1F634), EditorUtils.fromCodePoint(0x1F635), EditorUtils.fromCodePoint(0x1F632), EditorUtils.fromCodePoint(0x1F61F),
            EditorUtils.fromCodePoint(0x1F626), EditorUtils.fromCodePoint(0x1F627), EditorUtils.fromCodePoint(0x1F608), EditorUtils.fromCodePoint(0x1F47F), EditorUtils.fromCodePoint(0x1F62E),
            EditorUtils.fromCodePoint(0x1F62C), EditorUtils.fromCodePoint(0x1F610), EditorUtils.fromCodePoint(0x1F615), EditorUtils.fromCodePoint(0x1F62F), EditorUtils.fromCodePoint(0x1F636),
            EditorUtils.fromCodePoint(0x1F607), EditorUtils.fromCodePoint(0x1F60F), EditorUtils.fromCodePoint(0x1F611), EditorUtils.fromCodePoint(0x1F472), EditorUtils.fromCodePoint(0x1F473),
            EditorUtils.fromCodePoint(0x1F46E), EditorUtils.fromCodePoint(0x1F477), EditorUtils.fromCodePoint(0x1F482), EditorUtils.fromCodePoint(0x1F476), EditorUtils.fromCodePoint(0x1F466),
            EditorUtils.fromCodePoint(0x1F467), EditorUtils.fromCodePoint(0x1F468), EditorUtils.fromCodePoint(0x1F469), EditorUtils.fromCodePoint(0x1F474), EditorUtils.fromCodePoint(0x1F475),
            EditorUtils.fromCodePoint(0x1F471), EditorUtils.fromCodePoint(0x1F47C), EditorUtils.fromCodePoint(0x1F640), EditorUtils.fromCodePoint(0x1F648), EditorUtils.fromCodePoint(0x1F649),
            EditorUtils.fromCodePoint(0x1F447), EditorUtils.fromCodePoint(0x1F64F), EditorUtils.fromChar((char) 0x261D), EditorUtils.fromCodePoint(0x1F6B6), EditorUtils.fromCodePoint(0x1F46B),
            EditorUtils.fromCodePoint(0x1F46F), EditorUtils.fromCodePoint(0x1F646), EditorUtils.fromCodePoint(0x1F645), EditorUtils.fromCodePoint(0x1F481), EditorUtils.fromCodePoint(0x1F64B),
            EditorUtils.fromCodePoint(0x1F486), EditorUtils.fromCodePoint(0x1F487), EditorUtils.fromCodePoint(0x1F485), EditorUtils.fromCodePoint(0x1F470), EditorUtils.fromCodePoint(0x1F64E),
            EditorUtils.fromCodePoint(0x1F64D), EditorUtils.fromCodePoint(0x1F647), EditorUtils.fromCodePoint(0x1F421), EditorUtils.fromCodePoint(0x1F40A), EditorUtils.fromCodePoint(0x1F42B),
            EditorUtils.fromCodePoint(0x1F42A), EditorUtils.fromCodePoint(0x1F406), EditorUtils.fromCodePoint(0x1F408), EditorUtils.fromCodePoint(0x1F429), EditorUtils.fromCodePoint(0x1F43E),
            EditorUtils.fromCodePoint(0x1F490), EditorUtils.fromCodePoint(0x1F338), EditorUtils.fromChar((char) 0x2601), EditorUtils.fromChar((char) 0x26A1), EditorUtils.fromChar((char) 0x2614),
            EditorUtils.fromChar((char) 0x2744), EditorUtils.fromChar((char) 0x26C4), EditorUtils.fromCodePoint(0x1F300), EditorUtils.fromCodePoint(0x1F301), EditorUtils.fromCodePoint(0x1F308),
            EditorUtils.fromCodePoint(0x1F30A), EditorUtils.fromCodePoint(0x1F40C), EditorUtils.fromCodePoint(0x1F40D), EditorUtils.fromCodePoint(0x1F40E), EditorUtils.fromCodePoint(0x1F411),
            EditorUtils.fromCodePoint(0x1F412), EditorUtils.fromCodePoint(0x1F414), EditorUtils.fromCodePoint(0x1F417), EditorUtils.fromCodePoint(0x1F418), EditorUtils.fromCodePoint(0x1F419),
            EditorUtils.fromCodePoint(0x1F41A), EditorUtils.fromCodePoint(0x1F41D), EditorUtils.fromCodePoint(0x1F422), EditorUtils.fromCodePoint(0x1F425), EditorUtils.fromCodePoint(0x1F428),
            EditorUtils.fromCodePoint(0x1F42D), EditorUtils.fromCodePoint(0x1F42E), EditorUtils.fromCodePoint(0x1F430), EditorUtils.fromCodePoint(0x1F435), EditorUtils.fromCodePoint(0x1F439),
            EditorUtils.fromCodePoint(0x1F43B), EditorUtils.fromCodePoint(0x1F43C)
    };

    /**
     * Twelve drawable ids in non-alphabetical order (i first, a ninth), so index 0 yields
     * edit_icon_mood_i.
     */
    int[] MYEMOJ_VALUES_ONE = {R.drawable.edit_icon_mood_i, R.drawable.edit_icon_mood_b, R.drawable.edit_icon_mood_c, R.drawable.edit_icon_mood_d, R.drawable.edit_icon_mood_e, R.drawable.edit_icon_mood_f, R.drawable.edit_icon_mood_g, R.drawable.edit_icon_mood_h, R.drawable.edit_icon_mood_a, R.drawable.edit_icon_mood_j, R.drawable.edit_icon_mood_k, R.drawable.edit_icon_mood_l};
    /**
     * Also twelve ids, the same length as the previous table, here starting c, b, a before running
     * d to l.
     */
    int[] MYEMOJ_VALUES_two = {R.drawable.edit_c, R.drawable.edit_b, R.drawable.edit_a, R.drawable.edit_d, R.drawable.edit_e, R.drawable.edit_f, R.drawable.edit_g, R.drawable.edit_h, R.drawable.edit_i, R.drawable.edit_j, R.drawable.edit_k, R.drawable.edit_l};

    /**
     * Color resource ids, not color values, so each must be resolved through the app resources
     * before use; fourteen entries, colorful_1 through colorful_14 in order.
     */
    int[] COLOR_VALUES = {
            R.color.colorful_1, R.color.colorful_2, R.color.colorful_3, R.color.colorful_4, R.color.colorful_5,
            R.color.colorful_6, R.color.colorful_7, R.color.colorful_8, R.color.colorful_9, R.color.colorful_10,
            R.color.colorful_11, R.color.colorful_12, R.color.colorful_13, R.color.colorful_14
    };

    /**
     * Seven ascending sizes from 10 to 28; no unit is fixed here, so callers decide how they
     * apply.
     */
    int[] SIZE_VALUES = {10, 14, 16, 18, 22, 26, 28};

    /**
     * Plain strings rather than resource ids, so matching depends on exact spelling, including
     * case.
     */
    String[] THEME_NAME = {"DiaryTheme", "PictureStoryTheme", "IndesignTheme"};

    /**
     * Gives each media action a distinct request code from 101 to 107. The code happens to equal
     * ordinal() plus 101 for every constant (CAPTURE_PICTURE is ordinal 3, code 104), but only the
     * explicit value is stored, so compare via requestCode() and keep the numbers unique when
     * adding constants.
     */
    enum MediaAction {

        PICK_PICTURE(101),
        PICK_VIDEO(102),
        PICK_AUDIO(103),
        CAPTURE_PICTURE(104),
        PICK_MORE_PICTURE(105),
        CAPTURE_VIDEO(106),
        CAPTURE_AUDIO(107);

        /**
         * Assigned once by the constructor and never changed afterwards.
         */
        private int mRequestCode;

        MediaAction(int requestCode) {
            this.mRequestCode = requestCode;
        }

        public int requestCode() {
            return this.mRequestCode;
        }
    }
}
