/*
 * Bridges a WebView page's text-marking menu to a native popup. Page script calls the two
 * registered interface objects from a background thread, and each hands its work to the UI thread.
 * The show path parses the JSON selection data, scales its coordinates to pixels and places the
 * popup centered over the selection. The last raw JSON is kept so callers can later read the
 * item's id or rebuild the payload with an event name, and isShowMenu mirrors the page's latest
 * show or hide call.
 */
package com.weldario.app.note.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.MarkMenuInfo;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkSupport {
    public static final String HIGHTLIGHT = "highlight";
    public static final String COMMENT = "comment";
    private WebView mWebView;
    private BtPopWindowLikeNum popWindow;
    private FragmentActivity mContext;
    private Gson gson;
    private int x1, x2, y1;
    /**
     * Raw JSON from the latest showContentMenu call, read by getResultJson and getmJsonStringId.
     */
    private String mJsonString = "";
    public boolean isShowMenu = false;
    private int tag;

    public MarkSupport(WebView mWebView, BtPopWindowLikeNum popWindow, FragmentActivity context) {
        this.mWebView = mWebView;
        this.popWindow = popWindow;
        this.mContext = context;
        gson = new Gson();
        init();
    }

    private void init() {
        // The second argument is the global name page script calls, as in
        // ShowContentMenu.showContentMenu(json).
        mWebView.addJavascriptInterface(new ShowContentMenu(), "ShowContentMenu");
        mWebView.addJavascriptInterface(new HideContentMenu(), "HideContentMenu");
    }

    private void showPopuWindow(float left, float top, float right, float bottom, int ff) {
        // Close any popup still open for an earlier selection before placing it again.
        popWindow.dismiss();
        x1 = (int) getDensityDependentValue((float) left, mContext);
        y1 = (int) getDensityDependentValue((float) top, mContext);
        x2 = (int) getDensityDependentValue((float) right, mContext);
        tag = ff;
        if (ff == 1) {
            show();
        } else {
            show2();
        }
    }

    /**
     * Left edge is the midpoint of x1 and x2 minus half the popup width; for x1 = 100, x2 = 300
     * and width 120 it is 200 - 60 = 140.
     */
    public void show() {
        popWindow.showAtLocation(mWebView, Gravity.NO_GRAVITY, (x1 + x2) / 2 - popWindow.getWidth(mWebView.getWidth(), mWebView.getHeight()) / 2, y1 + popWindow.getHeight(mWebView.getWidth(), mWebView.getHeight()));
    }

    /**
     * Same centering as show, but y1 is shifted by the WebView's vertical scroll.
     */
    public void show2() {
        if(tag != 1) {
            popWindow.showAtLocation(mWebView, Gravity.NO_GRAVITY, (x1 + x2) / 2 - popWindow.getWidth(mWebView.getWidth(),
                    mWebView.getHeight()) / 2, y1 - mWebView.getScrollY() + popWindow.getHeight(mWebView.getWidth(), mWebView.getHeight()));
        }
    }

    public void hidePopuWindow() {
        if (popWindow != null && popWindow.isShowing())
            popWindow.dismiss();
    }

    /**
     * Multiplies by densityDpi / 160; on a 480 dpi screen the factor is 3, so 50 becomes 150
     * pixels.
     */
    private float getDensityDependentValue(float val, Context ctx) {
        Display display = ((WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // 保存液晶密度
        float density = ((float) metrics.densityDpi / 160);

        return val * density;
    }

    private float getDensityIndependentValue(float val, Context ctx) {
        Display display = ((WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // 保存液晶密度
        float density = ((float) metrics.densityDpi / 160);
        return val / density;
    }

    //////////////////////////////////////////////////////

    public class ShowContentMenu {


        @JavascriptInterface
        public void showContentMenu(String resultstr) {
            isShowMenu = true;

            mJsonString = resultstr;
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MarkMenuInfo markMenuInfo = gson.fromJson(resultstr, MarkMenuInfo.class);
                    // A highlight value of "1" turns the popup's light text off and places it
                    // through show; any other value turns it on and uses the scroll-adjusted
                    // show2.
                    if (markMenuInfo.highlight.equals("1")) {
                        popWindow.setLightText(false);
                        showPopuWindow(markMenuInfo.x1, markMenuInfo.y1, markMenuInfo.x2, markMenuInfo.y2, 1);
                    } else {
                        popWindow.setLightText(true);
                        showPopuWindow(markMenuInfo.x1, markMenuInfo.y1, markMenuInfo.x2, markMenuInfo.y2, 0);
                    }
                    CommLog.e("x1", markMenuInfo.x1 + "");
                    CommLog.e("y1---------", markMenuInfo.y1 + "");
                    CommLog.e("x2", markMenuInfo.x2 + "");
                    CommLog.e("y2---------", markMenuInfo.y2 + "");
                }
            });


        }
    }

    public class HideContentMenu {
        @JavascriptInterface
        public void hideContentMenu() {
            // Cleared at once, while the dismiss waits for the UI thread.
            isShowMenu = false;

            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hidePopuWindow();
                }
            });

        }
    }

    //////////////////////////////////////////////////////


    public String getResultJson(String from) {
        // Adds an event key only when from matches HIGHTLIGHT or COMMENT, otherwise returns the
        // JSON unchanged; if the stored text does not parse, an empty string comes back.
        String backStr = "";
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(mJsonString);
            if (from.equals(HIGHTLIGHT)) {
                jsonObject.put("event", HIGHTLIGHT);
            } else if (from.equals(COMMENT)) {
                jsonObject.put("event", COMMENT);
            }
            backStr = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return backStr;
    }


    public String getmJsonStringId() {
        // Empty when the stored JSON has no id field or does not parse.
        String backStr = "";
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(mJsonString);
            if (jsonObject.has("id")) {
                backStr = jsonObject.getString("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return backStr;
    }

}
