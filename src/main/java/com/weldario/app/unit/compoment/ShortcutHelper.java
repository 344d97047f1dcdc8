/*
 * Lets the app create home-screen shortcuts on one manufacturer's devices, matched by
 * Build.MANUFACTURER. It first tries to add the app to a whitelist held in a secure system
 * setting. If reading or writing that setting throws, it opens that vendor's permission page so
 * the user can allow it. Other devices and a null context return at once.
 */
package com.weldario.app.unit.compoment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.weldario.mark.common.utils.CommLog;

/**
 * 桌面快捷方式的辅助：OPPO（ColorOS）桌面默认不允许应用创建快捷方式，
 * 需要把应用加入快捷方式白名单。
 */
public class ShortcutHelper {

    private static final String OPPO_SHORTCUT_SETTINGS = "launcher_shortcut_permission_settings";

    /**
     * 在 OPPO 手机上把本应用加入桌面快捷方式白名单；写不进系统设置时打开系统的权限管理页，
     * 由用户手动开启。其它手机不做任何事。
     *
     * @param context     上下文
     * @param requestCode 打开权限管理页时的请求码
     */
    public static void add2OppoWhiteList(Context context, int requestCode) {
        if (context == null || !"oppo".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }
        String packageName = context.getPackageName();
        try {
            String setting = Settings.Secure.getString(context.getContentResolver(), OPPO_SHORTCUT_SETTINGS);
            // The check is a substring match, so an existing "(pkg, 1)" entry stops the write and
            // the setting isn't changed twice.
            if (setting != null && setting.contains(packageName + ", 1")) {
                return;
            }
            String entry = "(" + packageName + ", 1)";
            // Entries are joined with commas; for example "(a.b, 1)" becomes "(a.b,
            // 1),(com.example.app, 1)", and an empty or missing setting becomes just the new
            // entry.
            String newSetting = setting == null || setting.isEmpty() ? entry : setting + "," + entry;
            Settings.Secure.putString(context.getContentResolver(), OPPO_SHORTCUT_SETTINGS, newSetting);
        } catch (Exception e) {
            CommLog.e("ShortcutHelper", "add to oppo white list failed: " + e.getMessage());
            // Any exception, such as a SecurityException when the app may not write secure
            // settings, falls back to the permission page.
            openOppoPermissionManager(context, requestCode);
        }
    }

    private static void openOppoPermissionManager(Context context, int requestCode) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.coloros.safecenter",
                "com.coloros.safecenter.permission.PermissionManagerActivity"));
        intent.putExtra("packageName", context.getPackageName());
        try {
            // An Activity starts the page for a result so the caller gets requestCode back; other
            // contexts need FLAG_ACTIVITY_NEW_TASK to start an activity at all.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Catches the case where the named permission page doesn't exist on this device.
            CommLog.e("ShortcutHelper", "no oppo permission manager: " + e.getMessage());
        }
    }
}
