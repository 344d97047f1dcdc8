/*
 * Runs a recording panel under a web-based diary editor, which offers two ways to add voice: tap
 * to start and stop a MediaRecorder that writes an AAC file, or press and hold the mic so a speech
 * plugin turns speech into text and can also keep its audio file. The owning LayoutManager
 * supplies the activity, buttons, web view and HtmlManager. The constructor inflates the panel,
 * sets up page audio playback and then attaches the handlers. isRecord and isTranslate choose what
 * a speech session inserts, and isStarting blocks mode changes while a tap recording runs. Holding
 * the mic does nothing until initPluginSpeech has stored a plugin.
 */
package com.weldario.webeditor.manager;

import android.app.Activity;
import android.app.Service;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.mark.common.plugin.PluginManager;
import com.weldario.mark.common.plugin.PluginResource;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.VoiceBean;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.pluginlib.PluginSpeech;
import com.weldario.mark.pluginlib.PluginSpeechListener;
import com.weldario.webeditor.R;
import com.weldario.webeditor.utils.EditorUtils;
import com.weldario.webeditor.view.DiaryWriteViewer;
import com.weldario.webeditor.view.WaterWaveView;
import com.google.gson.Gson;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class LayoutRecordManager {

    private LayoutManager layoutManager;
    private Activity mActivity;
    private DiaryWriteViewer diaryWriteViewer;

    private ImageButton rb_record;
    private ImageButton rb_board;

    private View layout_record;
    private ImageView iv_record;
    private ImageView iv_translation;
    private RelativeLayout rl_record;
    private RelativeLayout rl_translation;
    private WaterWaveView waterview;
    private Chronometer chronometer;
    private TextView tv_translation_tip;
    private TextView tv_record_tip;
    private LinearLayout ll_record_text;
    private ImageView iv_text;
    private ImageView iv_yuyin;

    /**
     * Gates new mic presses. onError sets it to false for one error code, and every error sets it
     * back to true one second later.
     */
    private boolean isDismiss = true;

    private PluginSpeech pluginSpeech;
    private Vibrator vibrator;

    private MediaRecorder mRecorder;
    private String voicePathName;
    private MediaPlayer mediaPlayer;

    /**
     * isRecord keeps the audio file and isTranslate produces text. The click handlers never clear
     * one of them while the other is already false. Only setOnlyText clears isRecord directly.
     */
    private boolean isRecord = true;
    private boolean isTranslate = true;
    /**
     * True only between the first and second tap on iv_record. While it is true the iv_text and
     * iv_yuyin toggles ignore clicks.
     */
    private boolean isStarting = false;

    private HtmlManager htmlManager;

    /**
     * Copies fields straight from layoutManager, so they must be set before this runs. initView
     * must come first because every later step uses the views it finds.
     */
    LayoutRecordManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        this.htmlManager = layoutManager.htmlManager;
        this.mActivity = layoutManager.mActivity;
        this.rb_record = layoutManager.rb_record;
        this.rb_board = layoutManager.rb_board;
        this.diaryWriteViewer = layoutManager.diaryWriteViewer;
        this.vibrator = (Vibrator) mActivity.getSystemService(Service.VIBRATOR_SERVICE);

        initView();

        // Save-only mode hides the mode toggles and the speech panel and shows only the tap-record
        // panel.
        if (layoutManager.isOnlySaveRecord)
            initOnlySaveLayoutRecord();

        initAudioListener();
        initListener();
    }

    private void initView() {
        this.layout_record = LayoutInflater.from(mActivity).inflate(R.layout.layout_record, null);
        this.iv_record = (ImageView) layout_record.findViewById(R.id.iv_record);
        this.iv_translation = (ImageView) layout_record.findViewById(R.id.iv_translation);
        this.rl_record = (RelativeLayout) layout_record.findViewById(R.id.rl_record);
        this.rl_translation = (RelativeLayout) layout_record.findViewById(R.id.rl_translation);
        this.chronometer = (Chronometer) layout_record.findViewById(R.id.chronometer);
        this.tv_record_tip = (TextView) layout_record.findViewById(R.id.tv_record_tip);
        this.tv_translation_tip = (TextView) layout_record.findViewById(R.id.tv_translation_tip);
        this.waterview = (WaterWaveView) layout_record.findViewById(R.id.waterview);
        this.ll_record_text = (LinearLayout) layout_record.findViewById(R.id.ll_record_text);
        this.iv_text = (ImageView) layout_record.findViewById(R.id.iv_text);
        this.iv_yuyin = (ImageView) layout_record.findViewById(R.id.iv_yuyin);
    }

    private void initOnlySaveLayoutRecord() {
        ll_record_text.setVisibility(View.GONE);
        waterview.setWaveColor(Color.parseColor("#f16868"));
        rl_translation.setVisibility(View.GONE);
        rl_record.setVisibility(View.VISIBLE);
    }

    /**
     * One MediaPlayer serves every clip the page plays. When a clip finishes,
     * htmlManager.completionPlay tells the page. The JavaScript objects are added only when a web
     * view exists.
     */
    private void initAudioListener() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                htmlManager.completionPlay();
            }
        });
        if (diaryWriteViewer != null) {
            diaryWriteViewer.addJavascriptInterface(new PlayAudio(), "playAudio");
            diaryWriteViewer.addJavascriptInterface(new StopAudio(), "stopAudio");
        }
    }

    private void initListener() {
        iv_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Second tap: stops the recorder and the clock, then inserts an icon that points
                // at the saved file with empty text.
                if (isStarting) {
                    waterview.setStart(false);
                    isStarting = false;
                    tv_record_tip.setText(mActivity.getResources().getString(R.string.click_start_record));
                    stopRecord();
                    chronometer.stop();
                    htmlManager.insertVoiceIcon("file://" + voicePathName,"");
                } else {
                    waterview.setStart(true);
                    isStarting = true;
                    tv_record_tip.setText(mActivity.getResources().getString(R.string.recording));
                    // The name is the current millisecond count plus ".aac", so each recording
                    // gets a new file in ResourceManager.FILES_ABSOLUTE_PATH.
                    voicePathName = ResourceManager.FILES_ABSOLUTE_PATH + File.separator + System.currentTimeMillis() + ".aac";
                    startRecord();
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    // setBase was just set to now, so the difference is under a minute and hour is
                    // 0. The format becomes "00:" plus the chronometer's own text, giving
                    // "00:01:05" after 65 seconds.
                    int hour = (int) ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000 / 60);
                    chronometer.setFormat("0" + String.valueOf(hour) + ":%s");
                    chronometer.start();
                }
            }
        });
        iv_translation.setOnTouchListener(new MyMicOnTouchListener());

        iv_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStarting)
                    return;
                // Text can be switched off only while the voice file is kept. Switching changes
                // the wave colour and swaps the tap-record and speech panels.
                if (isRecord) {
                    if (isTranslate) {
                        isTranslate = false;
                        iv_text.setImageResource(R.mipmap.icon_record_unselect);
                        waterview.setWaveColor(Color.parseColor("#f16868"));
                        rl_record.setVisibility(View.VISIBLE);
                        rl_translation.setVisibility(View.GONE);
                        ToastUtil.makeText(mActivity, mActivity.getResources().getString(R.string.voice_change_text_close));
                    } else {
                        isTranslate = true;
                        iv_text.setImageResource(R.mipmap.icon_record_select);
                        waterview.setWaveColor(Color.parseColor("#afdafe"));
                        rl_record.setVisibility(View.GONE);
                        rl_translation.setVisibility(View.VISIBLE);
                        ToastUtil.makeText(mActivity, mActivity.getResources().getString(R.string.voice_change_text_open));
                        // Resets the clock base when the speech panel comes back, so no old
                        // elapsed time carries over.
                        chronometer.setBase(SystemClock.elapsedRealtime());
                    }
                } else {
                    ToastUtil.makeText(mActivity, mActivity.getResources().getString(R.string.less_save_one_selection));
                }
            }
        });

        iv_yuyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStarting)
                    return;
                if (isTranslate) {
                    // Voice can be switched off only while text is on, which keeps at least one
                    // output chosen.
                    if (isRecord) {
                        isRecord = false;
                        iv_yuyin.setImageResource(R.mipmap.icon_record_unselect);
                    } else {
                        isRecord = true;
                        iv_yuyin.setImageResource(R.mipmap.icon_record_select);
                    }
                } else {
                    ToastUtil.makeText(mActivity, mActivity.getResources().getString(R.string.less_save_one_selection));
                }
            }
        });
    }

    /**
     * Forces text-only output. Once isRecord is false and the button is no longer clickable,
     * isOnlyTranslation is true whenever isTranslate is, and speech results insert no audio path.
     */
    public void setOnlyText() {
        isRecord = false;
        iv_yuyin.setImageResource(R.mipmap.icon_record_unselect);
        iv_yuyin.setClickable(false);
        ll_record_text.setVisibility(View.GONE);
    }

    public void initPluginSpeech() {
        PluginResource pluginResource = PluginResource.getInstance();
        pluginSpeech = pluginResource.getPluginSpeech();
    }

    /**
     * A null tag on rb_record is taken as the panel being closed, so the panel is shown. Otherwise
     * it is hidden, and the keyboard comes back if the web view had focus; if not, the bottom area
     * is hidden.
     */
    public void setOnRecordClick() {
        if (rb_record.getTag() == null) {
            layoutManager.hideOthers(rb_record);
            layoutManager.showLayout(rb_record, layout_record, R.mipmap.btn_tape_activation);
        } else {
            layoutManager.hideOthersSaveKeyboard(rb_board);
            if (LayoutManager.webIsFocus)
                EditorUtils.showKeyBoard(diaryWriteViewer);
            else
                layoutManager.hideBottom();
        }
    }

    /**
     * Press and hold: a 250 ms timer delays listening, so a quick tap never starts it. flag is
     * cleared on release, which makes a timer that fires after release do nothing.
     */
    private class MyMicOnTouchListener implements View.OnTouchListener {
        boolean sdCardExist;
        Timer timer;
        Boolean flag = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    CommLog.e("tag", "按下了！！！！！！！！！");
                    // Returning false on ACTION_DOWN means this listener gets no more events for
                    // that gesture, so a press during the error cooldown is ignored.
                    if (!isDismiss)
                        return false;
                    flag = true;
                    sdCardExist = CommUtils.hasSDCard();
                    if (!sdCardExist) {
                        Toast.makeText(mActivity, mActivity.getString(R.string.please_insert_SD), Toast.LENGTH_SHORT).show();
                        // This still returns true, so the release arrives. sdCardExist is false
                        // then, so stopListening is skipped.
                        break;
                    }
                    // Waits 250 ms, then vibrates for 50 ms. The -1 means the pattern does not
                    // repeat.
                    long pattern[] = {250, 50};
                    vibrator.vibrate(pattern, -1);

                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (flag) {
                                        // The speech plugin writes this session's audio to a new
                                        // file named by milliseconds with ".wav".
                                        voicePathName = ResourceManager.FILES_ABSOLUTE_PATH + File.separator + System.currentTimeMillis() + ".wav";
                                        listen();
                                        flag = false;
                                    }
                                }
                            });
                        }
                    }, 250);
                    break;
                case MotionEvent.ACTION_UP:
                    CommLog.e("tag", "抬起了！！！！！！！！！");

                    // On release the wave stops and resets. If the plugin's optimized file for
                    // this CPU is missing, only a toast appears and the release still goes on.
                    String phoneInfo = PluginManager.getPhoneCPU();
                    waterview.setStart(false);
                    waterview.resetWave();

                    String apkDexPath = mActivity.getDir("plugin_opt", 0).getAbsolutePath() + File.separator + phoneInfo + PluginManager.PLUGIN_LAST_NAME;
                    File apkDexFile = new File(apkDexPath);
                    if (!apkDexFile.exists()) {
                        CommUtils.showToast(mActivity.getResources().getString(R.string.please_go_plugin_manager_load));
                    }
                    // timer is null if the first press found no SD card. If the press was short,
                    // cancel stops the pending start.
                    if (timer != null)
                        timer.cancel();
                    flag = false;
                    vibrator.cancel();
                    if (sdCardExist && pluginSpeech != null)
                        pluginSpeech.stopListening();
                    break;
            }
            return true;
        }
    }

    /**
     * True when text is wanted but no audio is kept, so the inserted icon gets an empty source.
     */
    private boolean isOnlyTranslation() {
        return isTranslate && !isRecord;
    }

    /**
     * Does nothing without a plugin. The plugin gets the target path and whether the internet is
     * reachable.
     */
    private void listen() {
        MyRecognizerListener mRecoListener = new MyRecognizerListener();
        if (pluginSpeech != null) {
            waterview.setStart(true);
            tv_translation_tip.setText(mActivity.getResources().getString(R.string.listening));
            pluginSpeech.startListening(mActivity, mRecoListener, voicePathName, CommUtils.hasInternet());
        }
    }

    /**
     * Collects partial results in sb until the final one, then inserts the whole text and starts a
     * new buffer for the next session.
     */
    class MyRecognizerListener implements PluginSpeechListener {
        StringBuilder sb = null;

        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            CommLog.e("abc", i + ":音量大小");
        }

        @Override
        public void onBeginOfSpeech() {
            CommLog.e("abc", "开始说话");
        }

        @Override
        public void onEndOfSpeech() {
            CommLog.e("abc", "结束说话");
        }

        @Override
        public void onResult(String s, boolean b) {
            CommLog.e("onResult", "onResult");
            if (sb == null) {
                sb = new StringBuilder();
            }
            String word = parseJson(s);
            sb.append(word);
            // b marks the last chunk. Before that, chunks are only appended, so two chunks "hel"
            // and "lo" insert "hello" once.
            if (b) {
                CommLog.e("onResult", sb.toString());
                if (isOnlyTranslation()) {
                    htmlManager.insertVoiceIcon("", sb.toString());
                } else {
                    htmlManager.insertVoiceIcon("file://" + voicePathName, sb.toString());
                }
                tv_translation_tip.setText(mActivity.getResources().getString(R.string.click_start_speak));
                sb = new StringBuilder();
            }
        }

        /**
         * Some codes show a specific message. Two go through onErrorChangeNetStaus, which may
         * still save the audio, and one blocks new presses. For any code, a second later isDismiss
         * goes back to true and the prompt resets.
         */
        @Override
        public void onError(int i) {
            CommLog.e("onError", "onError");
            switch (i) {
                case 20006:
                    CommUtils.showToast(mActivity.getResources().getString(R.string.please_to_safe_open_permission));
                    break;
                case 20002:
                    onErrorChangeNetStaus(mActivity.getResources().getString(R.string.little_net_save_record));
                    break;
                case 10114:
                    onErrorChangeNetStaus(mActivity.getResources().getString(R.string.no_net_save_record));
                    break;
                case 10118:
                    isDismiss = false;
                    tv_translation_tip.setText(mActivity.getResources().getString(R.string.no_listen_voice));
                    break;
                default:
                    break;
            }
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isDismiss = true;
                            tv_translation_tip.setText(mActivity.getResources().getString(R.string.click_start_speak));
                        }
                    });
                }
            }, 1000);

        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
            CommLog.d("onEvent", "onEvent");
        }
    }

    /**
     * In text-only mode nothing is inserted, because there is no text and no audio to keep.
     * Otherwise the given message is shown and the audio file is inserted with empty text.
     */
    private void onErrorChangeNetStaus(String staus) {
        tv_translation_tip.setText(mActivity.getResources().getString(R.string.click_start_speak));
        if (isOnlyTranslation()) {
            ToastUtil.makeText(mActivity, mActivity.getResources().getString(R.string.little_net_not_change_text));
        } else {
            ToastUtil.makeText(mActivity, staus);
            htmlManager.insertVoiceIcon("file://" + voicePathName,"");
        }
    }

    /**
     * MediaRecorder needs this order: output format before encoder, output file before prepare,
     * prepare before start. On failure only a toast appears, and mRecorder may stay non-null.
     */
    private void startRecord() {
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);//设置音频源
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);//设置生成文件格式
            mRecorder.setOutputFile(voicePathName);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);//设置音频编码
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            CommUtils.showToast(mActivity.getResources().getString(R.string.record_no_normal));
        }
    }

    /**
     * Nulling mRecorder after release makes a second call do nothing. A stop that throws skips
     * release.
     */
    private void stopRecord() {
        try {
            if (mRecorder != null) {
                mRecorder.stop();
                mRecorder.release();
                mRecorder = null;
            }
        } catch (Exception e) {
            CommUtils.showToast(mActivity.getResources().getString(R.string.record_no_normal));
        }
    }

    /**
     * Called from page script through the "playAudio" object, on the WebView's JavaScript bridge
     * thread rather than the UI thread.
     */
    class PlayAudio {
        @JavascriptInterface
        public void playAudio(String src) {
            String s = src.replace("file://", "");
            try {
                // reset returns the player to idle from any state, so a new source can be set even
                // while another clip plays.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(s);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class StopAudio {
        @JavascriptInterface
        public void stopAudio() {
            CommLog.e("aaa", "停止播放");
            try {
                // pause keeps the position, but the next playAudio call resets and starts from the
                // beginning.
                mediaPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins the first candidate word of each ws entry. For example, ws
     * [{cw:[{w:"hel"}]},{cw:[{w:"lo"}]}] gives "hello".
     */
    public String parseJson(String s) {
        Gson gson = new Gson();
        VoiceBean voiceBean = gson.fromJson(s, VoiceBean.class);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < voiceBean.ws.size(); i++) {
            String word = voiceBean.ws.get(i).cw.get(0).w;
            sb.append(word);
        }
        return sb.toString();
    }

}
