/*
 * Opens one letter paper of a theme for editing, fetching its files first when they are missing.
 * goToEditTheme looks for index.html under THEME_PATH/theme_id/letter_paper and a non-empty
 * theme.js under THEME_PATH/theme_id. If both are present it reports success at once. Otherwise,
 * when online, a background task finds the letter paper in TemplateManager's theme list and posts
 * the result to the Handler. The Handler then starts either the js download or a full resource
 * download and reports success to the listener. Being offline, finding no list, or finding no
 * match each end in a toast with no callback.
 */
package com.weldario.app.note.compoment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.weldario.app.note.R;
import com.weldario.app.unit.view.DownLoadThemeView;
import com.weldario.mark.common.component.OnDownloadCompleteListener;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.TemplateManager;
import com.weldario.mark.model.worker.TemplateWorker;

import java.io.File;
import java.util.ArrayList;

public class LoadThemeHelper {
    private Context context;
    /**
     * Message codes that carry the background lookup's outcome to the Handler, together with the
     * matching ThemeInfo or null.
     */
    private static final int GET_THEME_JS_SUCCESS = 10014;
    private static final int GET_THEME_LIST_SUCCESS = 10015;
    private static final int GET_THEME_NATIVE_LIST_FAIL = 10016;
    private static final int GET_THEME_NATIVE_LIST_FAIL_NO_HAVE = 10017;
    private OnLoadThemeCompleteListener onLoadThemeCompleteListener;

    public LoadThemeHelper(Context context){
        this.context = context;
    }

    public void setOnLoadThemeCompleteListener(OnLoadThemeCompleteListener onLoadThemeCompleteListener) {
        this.onLoadThemeCompleteListener = onLoadThemeCompleteListener;
    }

    public interface OnLoadThemeCompleteListener{
        /**
         * goToEditTheme and the Handler pass the theme id as baseThemeId and the letter paper as
         * themeId.
         */
        void onLoadThemeSuccess(String baseThemeId, String themeId);
    }

    private void loadThemeSuccess(String base, String theme_id){
        if(onLoadThemeCompleteListener !=null){
            onLoadThemeCompleteListener.onLoadThemeSuccess(base, theme_id);
        }
    }

    public void goToEditTheme(String theme_id, String letter_paper){
        String index_url = ResourceManager.THEME_PATH + File.separator +
                theme_id + File.separator +  letter_paper + File.separator +
                "index.html";
        File index_file = new File(index_url);
        if(index_file.exists()){ // 如果index.html存在
            File jsFile =  new File(ResourceManager.THEME_PATH+ File.separator+ theme_id, "theme.js");
            // A zero-length theme.js is treated as missing.
            if(jsFile.exists() && jsFile.length()>0){ // 如果theme.js存在
                loadThemeSuccess(theme_id, letter_paper);
            }else {
                if(CommUtils.hasInternet()){ // 有网络
                    String tips = context.getResources().getString(R.string.home_page_loading_theme);
                    CommUtils.showToast(tips);
                    // true means index.html exists and only theme.js has to be fetched. false
                    // (below) means the resource files are missing.
                    getThemeNeedDown(letter_paper, true); // 查找主题信息，进行js下载
                }else{
                    sendMainHandlerMessage(GET_THEME_NATIVE_LIST_FAIL, null);

                }
            }
        }else {
            if(CommUtils.hasInternet()){ // 有网络
                String tips = context.getResources().getString(R.string.home_page_loading_theme);
                CommUtils.showToast(tips);
                getThemeNeedDown(letter_paper, false); // 查找主题信息，进行资源文件下载
            }else{
                sendMainHandlerMessage(GET_THEME_NATIVE_LIST_FAIL, null);

            }
        }
    }
    /**
     * Runs getThemeList off the main thread. The first theme whose letter_paper matches wins. A
     * non-empty list without a match posts FAIL_NO_HAVE (the "come soon" toast), and a null or
     * empty list posts FAIL (the no-network toast).
     */
    private void getThemeNeedDown(final String letter_paper, final boolean isShouldLoadJs){
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<ThemeInfo> themeList = TemplateManager.getThemeList(context);
                if(themeList !=null && themeList.size()>0){
                    for (ThemeInfo theme: themeList){
                        if(theme.letter_paper.equals(letter_paper)){
                            if (isShouldLoadJs){
                                sendMainHandlerMessage(GET_THEME_JS_SUCCESS, theme);
                            }else{
                                sendMainHandlerMessage(GET_THEME_LIST_SUCCESS, theme);
                            }

                            return;
                        }

                    }
                    sendMainHandlerMessage(GET_THEME_NATIVE_LIST_FAIL_NO_HAVE, null);

                }else {
                    sendMainHandlerMessage(GET_THEME_NATIVE_LIST_FAIL, null);
                }
            }
        });
    }

    /**
     * A Handler built without a Looper binds to the Looper of the thread that creates this helper.
     * Construct it on the main thread so the toasts and views below run there.
     */
    private Handler handler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case GET_THEME_JS_SUCCESS:
                    ThemeInfo themInfo = (ThemeInfo)msg.obj;
                    // Success is reported right after the js download is broadcast, without
                    // waiting for it to finish.
                    TemplateWorker.broadcastDownloadThemeJs(context, themInfo.theme_id, themInfo.down_js);
                    loadThemeSuccess(themInfo.theme_id, themInfo.letter_paper);
                    break;
                case GET_THEME_LIST_SUCCESS:
                    ThemeInfo theme = (ThemeInfo)msg.obj;
                    downLoadTheme(theme);
                    break;
                case GET_THEME_NATIVE_LIST_FAIL:
                    CommUtils.showToast(context.getResources().getString(R.string.home_page_not_net));
                    break;
                case GET_THEME_NATIVE_LIST_FAIL_NO_HAVE:
                    CommUtils.showToast(context.getResources().getString(R.string.come_soon));
                    break;
            }
        }
    };

    /**
     * Posting from the worker thread moves every result back onto the Handler's thread.
     */
    private void sendMainHandlerMessage(int what, ThemeInfo themInfo){
        if(handler !=null){
            Message msg = handler.obtainMessage();
            msg.what = what;
            msg.obj = themInfo;
            handler.sendMessage(msg);
        }
    }

    private void downLoadTheme(final ThemeInfo themeInfo){
        DownLoadThemeView downLoadThemeView = new DownLoadThemeView(context,null,themeInfo);
        File jsFile = new File(ResourceManager.THEME_PATH + File.separator +
                themeInfo.theme_id, "theme.js");
        // Here only a missing file triggers the js download. An existing empty theme.js is left as
        // it is.
        if(!jsFile.exists()){ // 若js文件不存在，就先下载js
            TemplateWorker.broadcastDownloadThemeJs(context, themeInfo.theme_id, themeInfo.down_js);
        }
        downLoadThemeView.downloadTheme(new OnDownloadCompleteListener() { // 开始下载资源文件
            @Override
            public void onDownloadComplete() {
                // Unlike the js-only path, success is reported only once the resource download
                // completes.
                loadThemeSuccess(themeInfo.theme_id, themeInfo.letter_paper);
                return;
            }
        });
    }

}
