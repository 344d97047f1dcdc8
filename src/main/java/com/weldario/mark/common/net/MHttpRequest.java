/*
 * Fetches a URI over HttpURLConnection on an AsyncTask and reports the outcome to an
 * IRequestCallBack on the UI thread, optionally using an ETag-keyed local cache and a stored
 * cookie. request() copies settings from an MHttpIntent into fields. doInBackground then runs
 * downloadUri, which writes state, dataString and fail_reason. onPostExecute reads those fields to
 * choose between success, a local-cache load and failure. requestByPost follows the same path
 * through Apache HttpClient, and both methods overwrite the same instance fields and task
 * reference.
 */
package com.weldario.mark.common.net;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
@SuppressLint("NewApi")
public class MHttpRequest implements IRequest {


    /**
     * 网络不给力
     */
    public static final String STATE_ERROR_TIMEOUT = "网络不给力";
    /**
     * Set as fail_reason when CommUtils reports no internet; onPostExecute compares against it to
     * decide whether cached data can be offered, and showTipsFailReason matches the same text.
     */
    public static final String STATE_ERROR_WITHOUT_NETWORK = "无网络连接";
    /**
     * These 10 000 ms limits apply only to the POST paths; downloadUri uses the timeouts taken
     * from the intent.
     */
    public static final int CONN_TIMEOUT = 10 * 1000;
    public static final int READ_TIMEOUT = 10 * 1000;

    /**
     * the running request task
     */
    private AsyncTask<Object, Integer, Object> task;


    private static final int SUCCESS = 1;
    private static final int FAIL = 2;


    /**
     * Starts at FAIL and is only ever assigned SUCCESS, so onPostExecute reports failure unless a
     * download step marked it successful.
     */
    private int state = FAIL;

    private String fail_reason;

    /**
     * Holds the tag read from preferences before the request, then is replaced by the response's
     * Etag header, which may be null.
     */
    private String eTag;

    /**
     * Key shared by the stored ETag preference and the local cache file, so both are read and
     * written under the same formatted URL.
     */
    private String formatUri;
    private String method = "GET";

    /**
     * Static and shared by every instance; sendDataByHttpPost fills it once when empty, and
     * downloadUri sends whatever it currently holds.
     */
    public static String User_Agent = "";

    private static final String USER_AGENT = "User-Agent";

    /**
     * IF-None-Match
     */
    private static final String IF_NONE_MATCH = "if-None-Match";
    private static final String ETAG = "Etag";
    private static final String COOKIE = "Cookie";
    /**
     * Last Set-Cookie string collected by saveLogin_cookie, kept alongside the "cookie"
     * preference.
     */
    public static String cookie;


    public HashMap<String, Object> dataObjects = new HashMap<String, Object>();

    /**
     * Response body, or the cached body loaded before the network call; it is returned even on
     * failure, so callers may receive stale data.
     */
    private String dataString;
    /**
     * Kept so the 410 retry re-requests the address set by request().
     */
    private String uri;

    /**
     * When true, bodies of unrecognised status codes are parsed for a JSON "code" instead of
     * producing a generic message.
     */
    private boolean isParseErrorCode;

    /**
     * is the intent for ad ?
     */
    private boolean isAdIntent;

    private boolean isSetCookie;
    private boolean isCacheData;
    private boolean isSaveCookie;
    private int connect_timeout_millis;
    private int read_timout_millis;

    /**
     * Only recorded here and exposed by isCancel; the download itself never checks it.
     */
    private boolean IScancle = false;

    /**
     * Limits the 410 retry to a single nested attempt; it is cleared in a finally block after that
     * attempt.
     */
    private boolean isRetryingGone = false;

    public void setSaveCookie(boolean isSaveCookie) {
        this.isSaveCookie = isSaveCookie;
    }


    public void setParseErrorCode(boolean isParseErrorCode) {
        this.isParseErrorCode = isParseErrorCode;
    }

    /**
     * request() overwrites method from the intent, so a value set here lasts only until the next
     * request() call.
     */
    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * @return whether the local data is still available
     */
    private boolean isLocalDataAvailable() {
        // the data of local
        boolean flag = false;
        // Data counts as usable only if it parses as a JSON object; for example {"list":[]}
        // contains "[]" and is rejected unless isAdIntent is set.
        if (dataString != null) {
            try {
                // Parsing here serves only as validation: a JSON array or plain text throws and
                // leaves the flag false.
                new JSONObject(dataString);
                /** data containing '[]' counts as unavailable unless it is for an ad */
                if (isAdIntent || !dataString.contains("[]")) {
                    flag = true;
                }
            } catch (Exception e) {
                flag = false;
            }
        }
        return flag;
    }


    /**
     * download the content of uri from the network
     */
    private String downloadUri(String uri, String method, boolean isSetCookie) throws NullPointerException {
        // old etag
        if (isCacheData) {
            formatUri = NetworkUtils.formatURL(uri, isSetCookie);
            eTag = CommUtils.getPreference(formatUri);
            // check whether the local data are available
            if (eTag != null
                    && eTag.length() != 0) {
                try {
                    // update the cache data retrieved via cache mechanism
                    this.dataString = NetworkUtils.readUrlCacheFromLocal(formatUri);
                } catch (Exception e) {
                    CommLog.e("HttpRequestManager", e);
                }

            }
        }
        if (CommUtils.hasInternet()) {
            CommUtils.disableConnectionReuseIfNecessary();
            InputStream is = null;

            try {
                URL url = new URL(uri);
                CommLog.d("HttpRequestManager#downloadUri()", uri);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();

                // Both timeouts come from the intent with a default of 0, which HttpURLConnection
                // treats as no timeout.
                conn.setReadTimeout(read_timout_millis);
                conn.setConnectTimeout(connect_timeout_millis);
                // get the method GET,POST,PUT
                conn.setRequestMethod(method);
                conn.setDoInput(true);

                // If-None-Match is sent only when the cached body is valid, so a 304 reply can
                // rely on dataString already holding it.
                if (isCacheData && isLocalDataAvailable()) {
                    conn.setRequestProperty(IF_NONE_MATCH, eTag);
                }

                // do the setting of your cookie request
                if (isSetCookie) {
                    // Sends the cookie that saveLogin_cookie stored under the "cookie" preference.
                    conn.setRequestProperty(COOKIE, CommUtils.getPreference("cookie"));
                }
                conn.setRequestProperty(USER_AGENT, User_Agent);
                conn.connect();

                int response = conn.getResponseCode();

                // update the Etag or Last-Modified field.
                eTag = conn.getHeaderField(ETAG);

                // 保存做session的cookie
                if (response == HttpURLConnection.HTTP_OK) {
                    saveLogin_cookie(conn);
                    is = conn.getInputStream();
                    dataString = CommUtils.convertStreamToString(is);
                    state = SUCCESS;
                    // The new body is cached together with the fresh ETag under formatUri, ready
                    // for the next conditional request.
                    if (isCacheData) {
                        NetworkUtils.saveUrlCacheToLocal(formatUri, eTag, dataString);
                    }
                } else if (response == HttpURLConnection.HTTP_NO_CONTENT) {
                    saveLogin_cookie(conn);
                    state = SUCCESS;
                } else if (response == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    saveLogin_cookie(conn);
                    state = SUCCESS;
                } else if (response == HttpURLConnection.HTTP_GONE && !isRetryingGone) {
                    is = conn.getErrorStream();
                    isRetryingGone = true;
                    try {
                        downloadUri(this.uri, method, isSetCookie);
                    } finally {
                        isRetryingGone = false;
                    }
                } else {
                    /**********************
                     * 兼容错误处理
                     */
                    if (isCommentUrl(url) || isParseErrorCode) {
                        compatibleWithCommentError(conn);
                    } else {
                        fail_reason = "错误" + response
                                + "，请稍后再试。";
                    }
                }

                return dataString;
            } catch (MalformedURLException e) {
                // Every exception type sets the same timeout message and leaves state unchanged,
                // so the caller sees a failure with whatever dataString held.
                e.printStackTrace();
                fail_reason = STATE_ERROR_TIMEOUT;
                return dataString;
            } catch (ProtocolException e) {
                e.printStackTrace();
                fail_reason = STATE_ERROR_TIMEOUT;
                return dataString;
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                fail_reason = STATE_ERROR_TIMEOUT;
                return dataString;
            } catch (IOException e) {
                e.printStackTrace();
                fail_reason = STATE_ERROR_TIMEOUT;
                return dataString;
            } catch (Exception e) {
                e.printStackTrace();
                fail_reason = STATE_ERROR_TIMEOUT;
                return dataString;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } else {
            // in the absence of the network
            fail_reason = STATE_ERROR_WITHOUT_NETWORK;
            return dataString;
        }

    }

    /**
     * Uses instance fields like downloadUri: a 200 reply sets dataString and SUCCESS; other codes
     * append the status to the message, and unexpected exceptions report no network; the result
     * may be null.
     */
    public String getJsonDataFromServerByPost(String url, List<NameValuePair> params) {
         /* 建立HTTPPost连接 */
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                CONN_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(),
                READ_TIMEOUT);
        CommLog.d("getJsonDataFromServerByPost =" + params.toString());
        HttpPost requestPost = new HttpPost(url);
        try {
            requestPost.setEntity(new UrlEncodedFormEntity(params,
                    "UTF-8"));
            HttpResponse httpResponse = httpClient.execute(requestPost);
            int respCode = httpResponse.getStatusLine().getStatusCode();
            if (respCode == HttpURLConnection.HTTP_OK) {
                dataString = EntityUtils.toString(httpResponse
                        .getEntity());
                state = SUCCESS;
            } else {
                fail_reason = "联网错误，请稍后再试。"
                        + httpResponse.getStatusLine().getStatusCode();
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
            fail_reason = STATE_ERROR_TIMEOUT;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            fail_reason = STATE_ERROR_TIMEOUT;
        } catch (IOException e) {
            e.printStackTrace();
            fail_reason = STATE_ERROR_TIMEOUT;
        } catch (Exception e) {
            e.printStackTrace();
            fail_reason = STATE_ERROR_WITHOUT_NETWORK;
        }
        return dataString;
    }

    /**
     * Static variant with no callback or state: it returns the body only on 200 and null
     * otherwise, while IOExceptions other than ClientProtocolException propagate to the caller.
     */
    public static String sendDataByHttpPost(String url, List<NameValuePair> params)
            throws IOException {

        final String SERVER_RESPONSE_ERROR = "SERVER_RESPONSE_ERROR";
        String response = null;
        HttpParams HttpParameters = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(HttpParameters, CONN_TIMEOUT);
        HttpConnectionParams.setSoTimeout(HttpParameters, READ_TIMEOUT);
        DefaultHttpClient httpClient = new DefaultHttpClient(HttpParameters);

        HttpPost requestPost = new HttpPost(url);
        try {
            // Builds the agent once from manufacturer, model, Android release, app version name
            // and device id; any exception is swallowed, and the header is then skipped.
            User_Agent = !User_Agent.equals("") ? User_Agent : android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + " ,Android" + android.os.Build.VERSION.RELEASE + " ,ver" + CommUtils.getAppVersionName() + " ," + CommUtils.getDeviceId();
            requestPost.setHeader(USER_AGENT, User_Agent);
        } catch (Exception e) {

        }
        try {
            requestPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse httpResponse = httpClient.execute(requestPost);
            if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                response = EntityUtils.toString(httpResponse.getEntity());
            } else {
                CommLog.d(SERVER_RESPONSE_ERROR + " " + httpResponse.getStatusLine().getStatusCode());
            }
        } catch (ClientProtocolException e) {
            CommLog.d(SERVER_RESPONSE_ERROR + " " + e.toString());
        }
        CommLog.d("response " + response);
        return response;
    }

    /**
     * Reduces a JSON error body to its "code", e.g. {"code":40001} becomes "40001"; a missing code
     * gives "0" via optInt, an absent body gives "", and non-JSON text gives the timeout message.
     */
    private void compatibleWithCommentError(HttpURLConnection conn) {
        InputStream is = conn.getErrorStream();
        fail_reason = is == null ? "" : CommUtils.convertStreamToString(is);
        if (!TextUtils.isEmpty(fail_reason)) {
            try {
                JSONObject joError = new JSONObject(fail_reason);
                fail_reason = String.valueOf(joError.optInt("code"));
            } catch (JSONException e) {
                fail_reason = STATE_ERROR_TIMEOUT;
                CommLog.e(
                        "HttpRequestManager#downloadUri()",
                        e);
            }
        }
    }

    /**
     * Matches any path containing the fragment, such as "/api/comment/add/5".
     */
    private boolean isCommentUrl(URL url) {
        String file = url.getPath();
        if (file.contains("/comment/add")) {
            return true;
        }
        return false;
    }

    /**
     * Joins every Set-Cookie value with a trailing ";", e.g. headers "a=1" and "b=2" give
     * "a=1;b=2;"; the key match is case-sensitive, and an empty result keeps the previous cookie.
     */
    public void saveLogin_cookie(HttpURLConnection conn) {
        if (isSaveCookie) {
            Map<String, List<String>> headerFields = conn.getHeaderFields();
            StringBuilder stringBuilder = new StringBuilder();
            for (Map.Entry<String, List<String>> entry : headerFields
                    .entrySet()) {
                String key = entry.getKey();
                List<String> values = entry.getValue();
                for (String value : values) {
                    if ("Set-Cookie".equals(key)) {
                        stringBuilder.append(value).append(";");
                    }
                }
            }
            String response = stringBuilder.toString();
            if (!TextUtils.isEmpty(response)) {
                cookie = response;
                CommUtils.savePreference("cookie",
                        response);
            }
        }
    }


    /**
     * @param intent   the request parameters
     * @param callBack the callback interface for ui update
     * @see AsyncTask
     */
    public void request(
            MHttpIntent intent,
            final IRequestCallBack callBack) {

        // Intent keys drive the request: caching defaults to true, cookies to false and both
        // timeouts to 0.
        this.uri = intent.getStringExtra("uri");
        this.method = intent.getStringExtra("method");
        this.isSetCookie = intent.getBooleanExtra("is_set_cookie", false);
        this.isCacheData = intent.getBooleanExtra("is_cache_data", true);
        this.connect_timeout_millis = intent.getIntExtra("connect_timeout", 0);
        this.read_timout_millis = intent.getIntExtra("read_timeout", 0);
        task = new AsyncTask<Object, Integer, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                if (callBack != null) {
                    // The callback receives this instance before the download starts, on the
                    // background thread.
                    callBack.setHttpMHttpRequest(MHttpRequest.this);
                }
                return downloadUri(uri, method, isSetCookie);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // Runs on the UI thread after downloadUri has finished writing state, fail_reason
                // and dataString.
                switch (state) {
                    case SUCCESS:
                        if (callBack != null) {
                            callBack.onSuccess(MHttpRequest.this);
                        }
                        break;
                    case FAIL:
                        CommLog
                                .d("HttpRequestManager.request(...).new YoukuAsyncTask() {...}#onPostExecute()",
                                        fail_reason);
                        if (callBack != null) {
                            /** 判断里面网络且缓存数据能否使用 */
                            if (STATE_ERROR_WITHOUT_NETWORK.equals(fail_reason) && isCacheData && dataString != null) {
                                callBack.onLocalLoad(MHttpRequest.this);
                            } else {
                                callBack.onFailed(fail_reason);
                            }
                        }
                        break;
                }
            }
        };
        task.execute();

    }

    /**
     * @param intent   the request parameters, url under "urL" and the post params
     * @param callBack the callback interface for ui update
     */
    public void requestByPost(
            MHttpIntent intent,
            final IRequestCallBack callBack) {

        // The URL is read under the key "urL" and the form fields from intent.params; the POST
        // runs only when a callback is given.
        task = new AsyncTask<Object, Integer, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                String response = "";
                if (callBack != null) {
                    callBack.setHttpMHttpRequest(MHttpRequest.this);
                    response = getJsonDataFromServerByPost(intent.getStringExtra("urL"), intent.params);
                }

                return response;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                switch (state) {
                    case SUCCESS:
                        if (callBack != null) {
                            callBack.onSuccess(MHttpRequest.this);
                        }
                        break;
                    case FAIL:
                        CommLog.d("#onPostExecute()",
                                fail_reason);
                        if (callBack != null) {
                            /** 判断里面网络且缓存数据能否使用 */
                            if (STATE_ERROR_WITHOUT_NETWORK.equals(fail_reason) && isCacheData && dataString != null) {
                                callBack.onFailed(fail_reason);
                            } else {
                                callBack.onFailed(fail_reason);
                            }
                        }
                        break;
                }
            }
        };
        task.execute();

    }


    /**
     * Cancelling with interruption means AsyncTask skips onPostExecute, so the callback receives
     * no result.
     */
    public void cancel() {
        IScancle = true;
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }

    /**
     * Returns "" rather than null when nothing was downloaded or cached.
     */
    public String getDataString() {
        return dataString != null ? dataString : "";
    }

    public boolean isCancel() {
        return IScancle;
    }

    /**
     * Only the exact no-network text is shown as is; every other reason, including numeric error
     * codes, is shown as the timeout text.
     */
    public static void showTipsFailReason(String failReason) {
        if ("无网络连接".equals(failReason)) {
            CommUtils.showTips(failReason);
        } else {
            CommUtils.showTips("网络不给力");
        }
    }


}
