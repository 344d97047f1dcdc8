/*
 * Sets up a web-based note editor in a DiaryWriteViewer. It registers JavaScript bridges for audio
 * playback, builds the keyboard and recording panel managers, and loads a theme template whose
 * HTML is rewritten before display. The constructor installs a page-finished listener that passes
 * mHtml to the page's cj_editor.init, so setHtml must run before the page finishes loading or an
 * empty string is sent. loadWriteTemplate computes the template paths, then parses and loads
 * index.html on the UI thread after a short delay. One MediaPlayer is shared by the play and stop
 * bridges and the completion listener.
 */
package com.weldario.webeditor.manager;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.webeditor.toolbar.ToolbarListener;
import com.weldario.webeditor.view.DiaryWriteViewer;

import java.io.File;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 编辑页管理类
 */
public class EditorMarkManager implements ToolbarListener.YjToolbarListener {

    private DiaryWriteViewer diary_view;
    private Activity mActivity;
    public LayoutManager layoutManager;
    public LayoutRecordManager layoutRecordManager;
    private HtmlManager htmlManager;
    /**
     * Appended to the end of the body in initloadUrl, so the editor script runs after the template
     * markup and after jQuery.
     */
    private String newEditerScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/new_editer_5_2_5.js\"></script>\n";
    private String jqueryScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH
            + "/jquery-1.11.3.min.js\"></script>\n"
            + "<script>var img_btn_delete = \"file://" + ResourceManager.WEB_DELETE_PATH + "\";var img_btn_cut = \"file://"
            + ResourceManager.WEB_CUT_PATH + "\";var img_play_audio =\"file://" + ResourceManager.WEB_PLAY_AUDIO_PATH + "\";</script>\n";
    /**
     * Prepended after jqueryScript, so the body starts with this stylesheet link, then jQuery,
     * then the image variables.
     */
    private String jqueryCss = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file://" + ResourceManager.WEB_CSS_PATH + "\">\n";
    private MediaPlayer mediaPlayer;
    private String templatePath;
    private Document loadDoc;
    private String baseTemplatePath;
    private boolean isNew = true;
    private String mHtml = "";
    /**
     * jsBasePath, themeScript and jsEditPagePath stay empty until loadWriteTemplate fills them.
     */
    public String jsBasePath = "";
    public String themeScript = "";
    public String jsEditPagePath = "";

    /**
     * isNew is a boxed Boolean that is unboxed on assignment, so passing null throws a
     * NullPointerException.
     */
    public EditorMarkManager(Activity Activity, LinearLayout view_bottom, DiaryWriteViewer dwv_diary_view, Boolean isNew, final TextView tv_note_save) {
        mActivity = Activity;
        this.isNew = isNew;
        mediaPlayer = new MediaPlayer();
        this.diary_view = dwv_diary_view;
        // The second argument is the global name the page uses, e.g. playAudio.playAudio(src) from
        // JavaScript.
        diary_view.addJavascriptInterface(new PlayAudio(), "playAudio");
        diary_view.addJavascriptInterface(new StopAudio(), "stopAudio");
        htmlManager = new HtmlManager(this.diary_view);
        this.layoutManager = new LayoutManager
                .Builder(mActivity, this.diary_view, htmlManager)
                .viewbottom(view_bottom) //键盘父级
                .build();
        layoutRecordManager = new LayoutRecordManager(layoutManager);
        layoutRecordManager.setOnlyText();

        initAudioListener();
        diary_view.setWebViewClientListener(new DiaryWriteViewer.WebViewClientListener() {
            @Override
            public void onPageFinished() {
                // New notes get editor focus before init; existing notes are scrolled to the end
                // after init instead.
                if (isNew) {
                    htmlManager.focusEditor();
                }
                // The formatted HTML is placed inside single quotes in a javascript: URL and
                // handed to the page's editor init.
                diary_view.loadUrl("javascript:cj_editor.init(\'" + CommUtils.formatThemeHtml(mHtml) + "\'," + "\'android\'" + ")");
                if (!isNew) {
                    scrollToEnd();
                }
                // The save button is revealed only once the page has loaded; a null view is
                // allowed.
                if (tv_note_save != null) {
                    tv_note_save.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 播放完毕语音监听
     */
    private void initAudioListener() {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Lets the page side know that playback ended, via the HtmlManager.
                htmlManager.completionPlay();
            }
        });
    }

    public void getHtmlForEditor() {
        // Only asks the page for its HTML; nothing is returned to the caller by this method.
        diary_view.loadUrl("javascript:cj_editor.getHTML('sync')");
    }

    public void scrollToEnd() {
        diary_view.loadUrl("javascript:zss_editor.scrollToEnd()");
    }

    public void setHtml(String html) {
        this.mHtml = html;
    }

    public void initVoice() {
        layoutRecordManager.initPluginSpeech();
    }

    /**
     * js播放audio
     */
    class PlayAudio {
        @JavascriptInterface
        public void playAudio(String src) {
            String path = src.replace("file://", "");
            try {
                // reset lets the shared player take a new source after an earlier playback;
                // prepare is synchronous, and any failure is only printed.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * js停止播放audio
     */
    class StopAudio {
        @JavascriptInterface
        public void stopAudio() {
            CommLog.e("aaa", "停止播放");
            try {
                // Pauses rather than releases the player, so the next playAudio can reset and
                // reuse it.
                mediaPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 切换模版后获取html代码
     */
    class GetHtml {
        @JavascriptInterface
        public void getHtmlChangeTemplate(String html) {
            if (html != null) {
                mHtml = html;
            }
        }
    }

    /**
     * 加载模版[包括语音图片]
     *
     * @param baseTheme
     * @param templateName
     */
    public void loadWriteTemplate(String baseTheme, String templateName) {
        // For baseTheme "t1" and template "a" this gives THEME_PATH/t1/a/. index.html and
        // js/editPage.js are read from there, while theme.js comes from THEME_PATH/t1.
        baseTemplatePath = ResourceManager.THEME_PATH + File.separator + baseTheme + File.separator + templateName + File.separator;
        jsBasePath = baseTemplatePath + "js";
        jsEditPagePath = "<script src=\"file://" + jsBasePath + "/editPage.js\"></script>\n";
        themeScript = "<script src=\"file://" + ResourceManager.THEME_PATH + File.separator + baseTheme + "/theme.js\"></script>\n";

        final File file = new File(baseTemplatePath + "index.html");

        // A missing template closes the activity instead of showing an empty editor.
        if (file.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Waits 120 ms off the main thread; parsing and loading then happen on the UI
                    // thread, as WebView calls require.
                    SystemClock.sleep(120);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initloadUrl(file);
                        }
                    });
                }
            }).start();

        } else {
            CommLog.e("tem", "加载error");
            mActivity.finish();
        }
    }

    private void initloadUrl(File file) {
        try {
            // Cleared first so that a failed parse leaves null and skips loading, rather than
            // reusing the previous template.
            loadDoc = null;
            loadDoc = Jsoup.parse(file, "UTF-8", "");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (loadDoc != null) {
            Elements elements = loadDoc.body().getElementsByTag("img");
            for (Element element : elements) {
                String img_tag = element.attr("audiosrc");
                // Images with an audiosrc get the play_audio class. Those that also carry an
                // onclick get the play icon as src, and the onclick is removed.
                if (!img_tag.isEmpty()) {
                    element.attr("class", "play_audio");
                    String onClick = element.attr("onclick");
                    if (!onClick.isEmpty()) {
                        element.attr("src", "file://" + ResourceManager.WEB_PLAY_AUDIO_PATH);
                        element.removeAttr("onclick");
                    }
                } else {
                    // Only local images that exist are measured. inJustDecodeBounds reads the size
                    // without decoding pixels, and any side under 50 marks the image imgT, e.g.
                    // 40x200.
                    String img = element.attr("src").replace("file://", "");
                    if (new File(img).exists()) {
                        try {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(img, opts);
                            if (opts.outWidth < 50 || opts.outHeight < 50) {
                                element.attr("class", "imgT");
                            }
                            continue;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The two prepends put the CSS before jQuery at the top of the body. The appends keep
            // the order editor script, theme script, editPage script.
            loadDoc.body().prepend(jqueryScript);
            loadDoc.body().prepend(jqueryCss);
            loadDoc.body().append(newEditerScript);
            loadDoc.body().append(themeScript);
            loadDoc.body().append(jsEditPagePath);
            diary_view.clearCache(true);
            diary_view.clearHistory();
            // The template directory is the base URL, so relative links in index.html resolve
            // against it.
            diary_view.loadDataWithBaseURL("file://" + baseTemplatePath, loadDoc.toString(), "text/html", "utf-8", null);
        }
    }

    @Override
    public void showSelectSizeAndColor(int mEditTextId) {

    }

    @Override
    public void showSelectRecord(int editTextId) {
        // Toolbar record tap is handed to the recording panel manager.
        layoutRecordManager.setOnRecordClick();
    }

    @Override
    public void showSelectPic(int editTextId) {

    }

    @Override
    public void showBoardKey(int editTextId) {
        // Toolbar keyboard tap is handed to the layout manager.
        layoutManager.setOnBoardClick();
    }

    @Override
    public void showSelectTemplate(int editTextId) {

    }

    @Override
    public void showSelectEmoj(int editTextId) {

    }

    public void registerToolbar(ToolbarListener toolbar) {
        toolbar.setToolbarListener(this);
    }

    /**
     * 上一步
     */
    public void backToLastOperate() {
        // Undo and redo are run by the page's zss_editor, not by native code.
        diary_view.loadUrl("javascript:zss_editor.undo()");
    }

    /**
     * 下一步
     */
    public void goToNextOperate() {
        diary_view.loadUrl("javascript:zss_editor.redo()");
    }
}
