/*
 * Static helpers that share one application Context, set by initUitls. initUitls must run before
 * any method that uses mContext, such as preferences, toasts, the device id, the clipboard or the
 * app version. Preferences live in one private SharedPreferences file and are committed
 * synchronously. The note-HTML helpers use Jsoup and treat img tags carrying an audiosrc attribute
 * as recordings. They collect local image and recording paths, rewrite them to images/ relative
 * paths for export, and escape HTML for a JavaScript string literal. The remaining groups handle
 * dates (a failed parse gives the current time), cyclic year names, masking, the keyboard, bitmap
 * downsampling and copying assets.
 */
package com.weldario.mark.common.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公共工具：上下文、偏好设置、时间格式、网络、键盘和笔记HTML的处理
 */
public class CommUtils {

    /**
     * Every preference helper reads and writes this one file. Renaming it hides all saved values,
     * including the generated device_id.
     */
    private static final String PREFERENCE_NAME = "yinji_preference";
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday comes first.
     */
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    /**
     * The ten entries here and the twelve in DI_ZHI advance together each year, so a pair repeats
     * every 60 years.
     */
    private static final String[] TIAN_GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] DI_ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    /**
     * Matched as prefixes of lower-cased text, so "September" and "sept" both give index 8.
     */
    private static final String[] MONTHS = {"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"};

    /**
     * Stays null until initUitls runs, and every helper that dereferences it throws
     * NullPointerException before then.
     */
    private static Context mContext;
    /**
     * Shared by all callers, so an accepted click anywhere blocks other clicks for the interval.
     */
    private static long lastClickTime;

    public static void initUitls(Context context) {
        // Keeping the application context means this static field does not hold an Activity alive;
        // the given context is the fallback.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Lets the first check pass without overflow: now - MIN_VALUE/2 stays a large positive
        // number, whereas now - MIN_VALUE would wrap around to a negative one.
        lastClickTime = Long.MIN_VALUE / 2;
    }

    public static Context getContext() {
        return mContext;
    }

    // ---------------- 偏好设置 ----------------

    private static SharedPreferences preferences() {
        // MODE_PRIVATE keeps the file readable only by this app.
        return mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void savePreference(String key, String value) {
        // commit blocks until the value is written to disk, and its boolean result is ignored.
        preferences().edit().putString(key, value).commit();
    }

    public static void savePreference(String key, int value) {
        preferences().edit().putInt(key, value).commit();
    }

    public static void savePreference(String key, boolean value) {
        preferences().edit().putBoolean(key, value).commit();
    }

    public static String getPreference(String key) {
        // A missing key gives "" rather than null, so callers such as checkHtmlTagContent can call
        // equals on the result directly.
        return getPreference(key, "");
    }

    public static String getPreference(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public static int getPreferenceInt(String key) {
        return getPreferenceInt(key, 0);
    }

    public static int getPreferenceInt(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    public static boolean getPreferenceBoolean(String key) {
        return getPreferenceBoolean(key, false);
    }

    public static boolean getPreferenceBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public static void removePreference(String key) {
        preferences().edit().remove(key).commit();
    }

    // ---------------- 提示 ----------------

    public static void showToast(final String msg) {
        // Posting to the main looper lets background threads, such as network callbacks, show a
        // toast; it appears once the main thread runs the post.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(int resId) {
        showToast(mContext.getString(resId));
    }

    public static void showTips(String msg) {
        showToast(msg);
    }

    /**
     * 防止重复点击：距上次点击超过间隔才返回true
     */
    public static boolean isCheckClickTime() {
        return isCheckClickTime(1000);
    }

    public static boolean isCheckClickTime(int interval) {
        long now = SystemClock.elapsedRealtime();
        // With an interval of 1000 and a last click at 5000, a call at 5600 returns false and
        // leaves the timestamp alone; a call at 6200 returns true and records 6200.
        if (now - lastClickTime < interval) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    // ---------------- 设备与网络 ----------------

    /**
     * 设备号：IMEI；读不到（没有权限或没有电话模块）时用ANDROID_ID，再没有时用一次生成并存在偏好设置里的号，
     * 设备用户（游客）以它为用户id
     */
    public static String getDeviceId() {
        String id;
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // tm is null where there is no telephony service, and getDeviceId throws
            // SecurityException without phone-state permission; the catch turns both into a
            // fallback.
            id = tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            id = null;
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            id = getPreference("device_id");
            if (TextUtils.isEmpty(id)) {
                // The UUID without dashes is 32 hex characters. Once saved, later calls return it
                // until the app data is cleared.
                id = UUID.randomUUID().toString().replace("-", "");
                savePreference("device_id", id);
            }
        }
        return id;
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android" + Build.VERSION.RELEASE;
    }

    public static boolean isNetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasInternet() {
        return isNetAvailable(mContext);
    }

    public static void disableConnectionReuseIfNecessary() {
        // This sets a process-wide system property that HttpURLConnection reads when it makes
        // later connections.
        System.setProperty("http.keepAlive", "false");
    }

    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static boolean isAppInstalled(Context context, String packageName) {
        try {
            // A NameNotFoundException means the package is not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWeixinAvilible(Context context) {
        return isAppInstalled(context, "com.tencent.mm");
    }

    public static boolean isQQClientAvailable(Context context) {
        return isAppInstalled(context, "com.tencent.mobileqq");
    }

    private static PackageInfo packageInfo() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersion() {
        return getAppVersionName();
    }

    public static String getAppVersionName() {
        PackageInfo info = packageInfo();
        // Returns "" when the package info or its versionName is missing.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppName() {
        return mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();
    }

    // ---------------- 时间 ----------------

    public static long getLongTime() {
        return System.currentTimeMillis();
    }

    public static String formatDate(long time, String pattern) {
        // A new SimpleDateFormat is built for each call because one instance must not be shared
        // across threads without locking.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static String paserTimeToYMD(long time, String pattern) {
        return formatDate(time, pattern);
    }

    public static String DateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static Date stringToDate(String time, String pattern) {
        try {
            // parse reads from the start of the text and ignores anything after the part the
            // pattern matches.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time);
        } catch (ParseException e) {
            // Unparseable text yields the current time, not null, so stringToTime returns now for
            // bad input instead of throwing.
            return new Date();
        }
    }

    public static long stringToTime(String time, String pattern) {
        return stringToDate(time, pattern).getTime();
    }

    public static Date longToDate(long time, String pattern) {
        // The round trip drops fields the pattern does not show. For example, "yyyy-MM-dd" gives
        // local midnight of that day.
        return stringToDate(formatDate(time, pattern), pattern);
    }

    public static String getWeekOfDate(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 年份的干支纪年，如 2016 -> 丙申
     */
    public static String getChinaYear(String year) {
        try {
            int y = Integer.parseInt(year.trim());
            // For 2016: 2012 % 10 = 2 gives 丙, and 2012 % 12 = 8 gives 申. Adding 10 or 12 keeps
            // the index non-negative for years below 4: year 1 gives -3, which becomes 7 (辛) and 9
            // (酉).
            return TIAN_GAN[((y - 4) % 10 + 10) % 10] + DI_ZHI[((y - 4) % 12 + 12) % 12];
        } catch (NumberFormatException e) {
            // Text that is not a number comes back unchanged.
            return year;
        }
    }

    /**
     * 月份（数字或英文名）对应的下标 0-11
     */
    public static int getMonthOfIndex(String month) {
        String m = month.trim().toLowerCase(Locale.ENGLISH);
        for (int i = 0; i < MONTHS.length; i++) {
            // Names are tried first, so "May 5" gives 4 rather than taking the digits.
            if (m.startsWith(MONTHS[i])) {
                return i;
            }
        }
        Matcher matcher = Pattern.compile("\\d+").matcher(m);
        // The first number wins: "3月" gives 2 and "12" gives 11. "13" wraps to 0, and text with no
        // digits gives 0.
        return matcher.find() ? (Integer.parseInt(matcher.group()) - 1) % 12 : 0;
    }

    public static void SleepMsec(long msec) {
        // SystemClock.sleep keeps sleeping through interrupts until the time has passed, so it
        // blocks the calling thread for the full duration.
        SystemClock.sleep(msec);
    }

    // ---------------- 字符串 ----------------

    public static String md5(String str) {
        try {
            // The hash is taken over the UTF-8 bytes, and each byte is printed as two lowercase
            // hex digits, giving 32 characters. Any exception gives "".
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 列表拼成SQL里 in (...) 的内容，空列表返回null
     */
    public static String listToString(List<String> list) {
        // Returns null rather than "" for an empty list, so callers must check the result before
        // building "in ()".
        if (list == null || list.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            // Each value is quoted and its single quotes doubled: [a, b'c] becomes 'a','b''c'.
            sb.append("'").append(sqlSlash(s)).append("'");
        }
        return sb.toString();
    }

    /**
     * 在a中而不在b中的元素
     */
    public static List<String> listDiff(List<String> a, List<String> b) {
        List<String> diff = new ArrayList<String>();
        for (String s : a) {
            // contains scans b linearly for each element of a; duplicates in a are kept.
            if (!b.contains(s)) {
                diff.add(s);
            }
        }
        return diff;
    }

    public static String sqlSlash(String str) {
        return str == null ? "" : str.replace("'", "''");
    }

    public static boolean isHasChar(String str) {
        // Only the ASCII space counts, not tabs or full-width spaces.
        return str != null && str.contains(" ");
    }

    public static String trim(String str) {
        // Without flags, \s in a Java regex matches only ASCII whitespace, so the full-width space
        // U+3000 is listed separately. Inner spaces are kept.
        return str == null ? "" : str.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
    }

    public static String coverPhoneNumber(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        // "13812345678" becomes "138****5678".
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public static String transferMail(String mail) {
        if (mail == null || !mail.contains("@")) {
            return mail;
        }
        int at = mail.indexOf('@');
        String name = mail.substring(0, at);
        if (name.length() <= 2) {
            return name.charAt(0) + "***" + mail.substring(at);
        }
        return name.substring(0, 2) + "***" + name.charAt(name.length() - 1) + mail.substring(at);
    }

    public static String getDateTitle(String title, String describe) {
        if (!TextUtils.isEmpty(title)) {
            return title.trim();
        }
        if (TextUtils.isEmpty(describe)) {
            return "";
        }
        // Takes the first line of the trimmed description, cut to 20 UTF-16 characters.
        String first = describe.trim().split("\n")[0];
        return first.length() > 20 ? first.substring(0, 20) : first;
    }

    public static String separateUrl(String text) {
        // A match stops at the first whitespace, so punctuation stuck to the end of the URL is
        // kept.
        Matcher matcher = Pattern.compile("(https?://[^\\s]+)").matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    public static String convertStreamToString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets "\n", so "\r\n" endings become "\n", and non-empty output always
                // ends with a newline.
                sb.append(line).append("\n");
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 去掉四字节的字符（表情等），数据库和邮件都存不下
     */
    public static String filterUnicodeFromUTF8(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); ) {
            int cp = str.codePointAt(i);
            // Code points above 0xFFFF take two chars (a surrogate pair) and four UTF-8 bytes;
            // they are dropped, and charCount steps past both halves.
            if (cp <= 0xFFFF) {
                sb.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    // ---------------- HTML ----------------

    public static String deleteHTMLTag(String html) {
        // Jsoup's text() drops the tags and collapses runs of whitespace.
        return html == null ? "" : Jsoup.parse(html).text();
    }

    /**
     * 转义后放进 javascript:zss_editor.setHTML('...') 里
     */
    public static String formatHtml(String html) {
        if (html == null) {
            return "";
        }
        // Backslashes are doubled first so that those added by the later replacements are not
        // doubled again: a'b\c becomes a\'b\\c. Carriage returns are dropped and newlines become
        // \n escapes, which keeps the literal on one line.
        return html.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "").replace("\n", "\\n");
    }

    public static String formatThemeHtml(String html) {
        // Also escapes double quotes, for use inside a double-quoted string.
        return formatHtml(html).replace("\"", "\\\"");
    }

    private static String jsonStyleToCss(String selector, String json) {
        StringBuilder css = new StringBuilder();
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = obj.getString(key);
                // A bare number gets "px" appended; other keys are copied as they are.
                if ("font-size".equals(key) && !value.endsWith("px")) {
                    value = value + "px";
                }
                css.append(key).append(":").append(value).append(";");
            }
        } catch (Exception e) {
            return "";
        }
        // {"font-size":"16","color":"#333"} with selector body gives <style
        // type="text/css">body{font-size:16px;color:#333;}</style>. Keys follow JSONObject's
        // iteration order, and a parse error gives "".
        return "<style type=\"text/css\">" + selector + "{" + css + "}</style>";
    }

    /**
     * 笔记的字号颜色（json）转成编辑器正文的样式
     */
    public static String parseDefaultJsonStyle(String json) {
        return jsonStyleToCss("#zss_editor_content", json);
    }

    public static String parseDefaultThemeJsonStyle(String json) {
        return jsonStyleToCss("body", json);
    }

    /**
     * 正文里的图片地址（不含录音图标）
     */
    public static ArrayList<String> getPicSrc(String html) {
        ArrayList<String> list = new ArrayList<String>();
        if (html == null) {
            return list;
        }
        for (Element img : Jsoup.parse(html).getElementsByTag("img")) {
            String src = img.attr("src");
            if (img.attr("audiosrc").isEmpty() && src.startsWith("file://")) {
                list.add(src.replace("file://", ""));
            }
        }
        return list;
    }

    /**
     * 正文里的录音地址
     */
    public static ArrayList<String> getAudioSrc(String html) {
        ArrayList<String> list = new ArrayList<String>();
        if (html == null) {
            return list;
        }
        for (Element img : Jsoup.parse(html).getElementsByTag("img")) {
            String audio = img.attr("audiosrc");
            if (!audio.isEmpty()) {
                list.add(audio.replace("file://", ""));
            }
        }
        return list;
    }

    /**
     * 把正文里图片和录音的本地地址换成导出目录下 images/ 的相对地址
     */
    public static String getAudioSrcAndImgPath(String html) {
        if (html == null) {
            return "";
        }
        // parseBodyFragment wraps the fragment in a body element, so body().html() returns it
        // without the html and head wrapper.
        Document doc = Jsoup.parseBodyFragment(html);
        for (Element img : doc.getElementsByTag("img")) {
            String audio = img.attr("audiosrc");
            if (!audio.isEmpty()) {
                img.attr("audiosrc", "images/" + new File(audio.replace("file://", "")).getName());
            }
            String src = img.attr("src");
            if (src.startsWith("file://")) {
                img.attr("src", "images/" + new File(src.replace("file://", "")).getName());
            }
        }
        return doc.body().html();
    }

    /**
     * 注册只接收本应用广播的接收器（DownloadService 的下载进度等）
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // The RECEIVER_NOT_EXPORTED flag exists from API 33, so older versions register without
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * 剪贴板里的HTML换行换成\r\n后写回，同一内容只处理一次
     */
    public static void checkHtmlTagContent() {
        ClipboardManager clipManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipManager == null || !clipManager.hasPrimaryClip()) {
            return;
        }
        // Only the first item of the clip is looked at.
        ClipData.Item item = clipManager.getPrimaryClip().getItemAt(0);
        CharSequence contents = item == null ? null : item.getText();
        if (contents == null) {
            return;
        }
        String html = filterUnicodeFromUTF8(contents.toString());
        String md5 = getPreference("checkHtmlTagContent");
        // The appended space is removed by trim, so when the rewritten clip is read again its hash
        // matches the saved one. That prevents "\r\n" from being expanded again into "\r\r\n".
        if (!md5.equals(md5(html.trim()))) {
            html = html.replace("\n", "\r\n");
            clipManager.setPrimaryClip(ClipData.newPlainText(null, html + " "));
            savePreference("checkHtmlTagContent", md5(html.trim()));
        }
    }

    // ---------------- 视图与键盘 ----------------

    public static int getMeasureHeight(View view) {
        // An UNSPECIFIED spec lets the view report the height it wants, regardless of any parent.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredHeight();
    }

    /**
     * 把WebView的宽度换算成dp
     */
    public static int setWebviewWidth(Activity activity, WebView webView) {
        // Before layout the WebView's width is 0, so the screen width is used instead.
        int width = webView == null || webView.getWidth() == 0
                ? activity.getResources().getDisplayMetrics().widthPixels : webView.getWidth();
        // For example, 1080 px at density 3.0 gives 360.
        return (int) (width / activity.getResources().getDisplayMetrics().density);
    }

    public static void showKeyboard(EditText editText) {
        // Making the view focusable lets requestFocus succeed; the keyboard is then requested for
        // that focused view.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    public static void hintKbTwo(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void closeKeyBoard(Activity activity) {
        // getCurrentFocus returns null when nothing has focus, and then nothing is hidden.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            hintKbTwo(focus);
        }
    }

    // ---------------- 文件 ----------------

    public static Bitmap getBitmapTo2(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only reads the image bounds into outWidth and outHeight; it returns no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // If either side is over 1080, the sample size of 2 halves both: 4000x3000 decodes as
        // 2000x1500. Otherwise the image is decoded at full size.
        options.inSampleSize = options.outWidth > 1080 || options.outHeight > 1080 ? 2 : 1;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static void copyFolder(File src, File dest) throws IOException {
        FileUtils.copyDirectiory(src.getAbsolutePath(), dest.getAbsolutePath());
    }

    /**
     * 把assets下的目录拷贝到本地目录，cover为false时已存在的文件不覆盖
     */
    public static void copyFiles2Assets(Context context, String assetDir, String targetDir, boolean cover) {
        try {
            // list returns the entry names under a directory; a plain file yields an empty array.
            String[] names = context.getAssets().list(assetDir);
            if (names == null) {
                return;
            }
            new File(targetDir).mkdirs();
            for (String name : names) {
                String assetPath = assetDir + "/" + name;
                String[] children = context.getAssets().list(assetPath);
                // A non-empty listing marks a directory, and the recursion mirrors it under
                // targetDir.
                if (children != null && children.length > 0) {
                    copyFiles2Assets(context, assetPath, targetDir + File.separator + name, cover);
                    continue;
                }
                File target = new File(targetDir, name);
                // When cover is false, an existing file is left as it is.
                if (!cover && target.exists()) {
                    continue;
                }
                FileUtils.saveStreamToFile(context.getAssets().open(assetPath), target);
            }
        } catch (IOException e) {
            // An IOException ends the copy at this level; files copied before it stay on disk.
            e.printStackTrace();
        }
    }
}
