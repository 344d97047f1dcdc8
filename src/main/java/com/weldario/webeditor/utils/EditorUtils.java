/*
 * Static helpers for the editor. Some turn code points and arrays into strings and lists for the
 * emoji, color and size panels, and others show or hide the soft keyboard.
 * getImagePathListAndCopyFile copies picked images into the editor's file directory, sending GIFs
 * through fileChannelCopy and other images through copyFileToFile.
 */
package com.weldario.webeditor.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.media.ImageProcessor;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.multiphoto.ImageItem;

import java.io.File;
import java.util.ArrayList;

/**
 * 编辑器用到的工具方法
 */
public class EditorUtils {

    /**
     * Unicode 码点转字符串（表情）
     */
    public static String fromCodePoint(int codePoint) {
        // Character.toChars returns two chars for code points above 0xFFFF, so emoji outside the
        // basic plane become a surrogate pair.
        return new String(Character.toChars(codePoint));
    }

    /**
     * 单个字符转字符串（表情）
     */
    public static String fromChar(char c) {
        return String.valueOf(c);
    }

    /**
     * Unicode 码点转字符串
     */
    public static String newString(int codePoint) {
        return fromCodePoint(codePoint);
    }

    /**
     * 字符表情数组转列表
     */
    public static ArrayList<String> getEmojItemList(String[] values) {
        // A null array gives an empty list, not null.
        ArrayList<String> list = new ArrayList<>();
        if (values != null) {
            for (String value : values) {
                list.add(value);
            }
        }
        return list;
    }

    /**
     * 图片表情（资源 id）数组转列表
     */
    public static ArrayList<Integer> getEmojItemListPlus(int[] values) {
        return toList(values);
    }

    /**
     * 文字颜色面板的颜色（资源 id）
     */
    public static ArrayList<Integer> getValuesFormColor() {
        return toList(EditorConst.COLOR_VALUES);
    }

    /**
     * 字号面板的字号
     */
    public static ArrayList<Integer> getValuesFormSize() {
        return toList(EditorConst.SIZE_VALUES);
    }

    /**
     * Shared by the int-array helpers; a null array gives an empty list.
     */
    private static ArrayList<Integer> toList(int[] values) {
        ArrayList<Integer> list = new ArrayList<>();
        if (values != null) {
            for (int value : values) {
                list.add(value);
            }
        }
        return list;
    }

    /**
     * 弹出软键盘
     */
    public static void showKeyBoard(View view) {
        if (view == null) {
            return;
        }
        // Focus is requested first because the input method is shown for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * 收起软键盘
     */
    public static void hideKeyBoard(View view) {
        if (view != null) {
            CommUtils.hintKbTwo(view);
        }
    }

    /**
     * 原样复制文件
     */
    public static void fileChannelCopy(File from, File to) {
        FileUtils.fileChannelCopy(from, to);
    }

    /**
     * 复制图片，过大的图片压缩后再保存
     */
    public static void copyFileToFile(Activity activity, File from, File to) {
        // Missing parent folders are created first so the destination can be written.
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        ImageProcessor.copyFileToFile(from, to);
    }

    /**
     * 把选中的图片复制到编辑器的文件目录（GIF 原样复制，其余按需压缩）
     *
     * @return 复制后的图片路径
     */
    public static ArrayList<String> getImagePathListAndCopyFile(Activity activity, ArrayList<ImageItem> images) {
        ArrayList<String> paths = new ArrayList<>();
        if (images == null) {
            return paths;
        }
        // Each destination name is the start time plus a running index plus the source extension.
        // With base 1000, three images become 1000.jpg, 1001.gif and 1002.png, so names within one
        // call never collide.
        long base = System.currentTimeMillis();
        int index = 0;
        for (ImageItem item : images) {
            // Null items, null paths and paths that are not files are skipped without using up an
            // index.
            if (item == null || item.path == null) {
                continue;
            }
            File src = new File(item.path);
            if (!src.isFile()) {
                continue;
            }
            String name = src.getName();
            int dot = name.lastIndexOf('.');
            // A name with no dot gets ".png". lastIndexOf means "a.b.jpg" keeps ".jpg".
            String ext = dot >= 0 ? name.substring(dot) : ".png";
            String dstPath = GlobalFileAccessor.getInstance().fileDir + File.separator
                    + (base + index++) + ext;
            // The comparison ignores case, so ".GIF" is also copied byte for byte rather than
            // through ImageProcessor.
            if (ext.equalsIgnoreCase(".gif")) {
                fileChannelCopy(src, new File(dstPath));
            } else {
                copyFileToFile(activity, src, new File(dstPath));
            }
            // Returned paths follow input order and include only sources that passed the checks.
            paths.add(dstPath);
        }
        return paths;
    }
}
