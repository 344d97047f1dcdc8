/*
 * Signs request parameters and caches response bodies in files named by an md5 of a cache address.
 * Each entry's ETag is stored as a preference under that same address.
 */
package com.weldario.mark.common.utils;

import com.weldario.mark.common.file.GlobalFileAccessor;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * 接口签名和GET请求的本地缓存
 */
public class NetworkUtils {

    private static final String SIGN_KEY = "weldario_yinji";

    /**
     * 加上时间戳，再按参数名排序后做md5签名
     */
    public static void generateSignatureNew(Map<String, String> params) {
        // The timestamp, in seconds, is added first so the signature covers it; params is changed
        // in place.
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder sb = new StringBuilder();
        // A TreeMap copy sorts the keys: {b=2, a=1} gives "a=1&b=2&timestamp=…&" and then the key
        // part.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        sb.append("key=").append(SIGN_KEY);
        params.put("sign", CommUtils.md5(sb.toString()));
    }

    /**
     * 缓存用的地址：带cookie的请求按用户区分
     */
    public static String formatURL(String uri, boolean isSetCookie) {
        // Appending the stored cookie keeps one URL's cache separate for each login.
        return isSetCookie ? uri + "#" + CommUtils.getPreference("cookie") : uri;
    }

    private static File cacheFile(String formatUri) {
        return new File(GlobalFileAccessor.getInstance().cacheDir, "url_" + CommUtils.md5(formatUri));
    }

    public static String readUrlCacheFromLocal(String formatUri) {
        return FileUtils.getFileContent(cacheFile(formatUri).getAbsolutePath());
    }

    public static void saveUrlCacheToLocal(String formatUri, String eTag, String data) {
        // The ETag is saved only after the body file is written, and only when both values are
        // non-null.
        if (eTag != null && data != null && FileUtils.saveContentToFile(data, cacheFile(formatUri))) {
            CommUtils.savePreference(formatUri, eTag);
        }
    }
}
