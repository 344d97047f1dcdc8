/*
 * Shows one stored feedback or system note read-only in a DiaryViewer and plays its audio. Each
 * onResume reads dataId and tag from the activity's intent, replaces the MediaPlayer and looks the
 * note up in DataManager. A found note posts NOTE_INIT_OK, whose handler loads the template chosen
 * by the tag. When the page finishes loading, the note's HTML and font are pushed in through
 * zss_editor calls. The page calls back into the playAudio and stopAudio objects.
 */
package com.weldario.app.unit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.FeedBackAddActivity;
import com.weldario.app.unit.view.DiaryViewer;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.webeditor.compoment.WebViewLoadHelper;

public class FeedBackViewFragment extends BaseFragment implements View.OnClickListener {
    private static final int NOTE_INIT_OK = 33;
    private Activity activity;

    private ImageView iv_back;
    private NoteDataInfo noteDataInfo;

    private DiaryViewer feedback_container;
    private WebViewLoadHelper webViewLoadHelper;
    /**
     * The template passed to every loadLookNoteTemplateDoc call in initView.
     */
    private String templateName = "TheClassic";

    // 声音
    private MediaPlayer mediaPlayer;
    /**
     * Read from the intent's tag extra on each initData; initView uses it to decide how the note
     * is shown.
     */
    private String mTag;
    private View view_divider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_feed_back_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        feedback_container = (DiaryViewer) view.findViewById(R.id.feedback_container);
        feedback_container.setDrawingCacheEnabled(false);
        webViewLoadHelper = new WebViewLoadHelper(activity, feedback_container);

        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        view_divider = view.findViewById(R.id.view_divider);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(R.string.feedback);
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player created by the last initData; the field is nulled afterwards.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onSelected() {

    }

    private void initData() {
        String dataId = activity.getIntent().getStringExtra("dataId");
        mTag = activity.getIntent().getStringExtra("tag");
        // A new player is created on every resume, so the previous one is released first.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        // When no note matches the id, a toast is shown and no template is loaded.
        noteDataInfo = (NoteDataInfo) DataManager.getDataInfoById(dataId);
        if (noteDataInfo != null) {
            sendMainHandlerMessage(NOTE_INIT_OK, null);
        } else {
            CommUtils.showToast(activity.getString(R.string.feedback_failed));
        }
        // The completion listener is set on the player just created, so each replacement gets one.
        initAudioListener();
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case NOTE_INIT_OK:
                initView();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int clickId = view.getId();
        if (clickId == R.id.iv_back) {
            activity.onBackPressed();
        } else if (clickId == R.id.feedback_add) {
            Intent intent = new Intent(activity, FeedBackAddActivity.class);
            activity.startActivity(intent);
        }
    }

    private void initView() {
        // The tag "system" hides the divider and "feedback" keeps it; any other tag loads no
        // template.
        if (!mTag.isEmpty() && mTag.equals("system")) {
            view_divider.setVisibility(View.GONE);
            webViewLoadHelper.loadLookNoteTemplateDoc(noteDataInfo, templateName, false);
        } else if (!mTag.isEmpty() && mTag.equals("feedback")) {
            webViewLoadHelper.loadLookNoteTemplateDoc(noteDataInfo, templateName, false);
        }
    }

    private void initAudioListener() {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                feedback_container.loadUrl("javascript:zss_editor.stopvideo()");
            }
        });
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        feedback_container.setLoadFinishListener(new DiaryViewer.LoadFinishListener() {
            @Override
            public void loadFinish() {
                // The content is formatted with CommUtils.formatHtml and placed inside a
                // single-quoted JavaScript string for setHTML; the font name follows in a second
                // call.
                String html = CommUtils.formatHtml(noteDataInfo.dataContent);
                if (noteDataInfo instanceof NoteDataInfo) {
                    feedback_container.loadUrl("javascript:zss_editor.setHTML('" + html + "')");
                    feedback_container.loadUrl("javascript:zss_editor.setFontFaMily('" + noteDataInfo.fontName + "')");
                }
            }
        });
        class PlayAudio {
            @JavascriptInterface
            public void playAudio(String src) {
                String s = src.replace("file://", "");

                try {
                    // reset lets the same player switch to another clip; prepare runs
                    // synchronously, and any failure is printed and the clip is not played.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(s);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Both objects read the mediaPlayer field at call time, so they act on the player created
        // by the latest initData.
        feedback_container.addJavascriptInterface(new PlayAudio(), "playAudio");

        class StopAudio {
            @JavascriptInterface
            public void stopAudio() {
                CommLog.e("aaa", "停止播放");
                try {
                    // Pausing keeps the position, but the next playAudio resets the player anyway.
                    mediaPlayer.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        feedback_container.addJavascriptInterface(new StopAudio(), "stopAudio");
    }
}
