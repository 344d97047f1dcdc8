/*
 * Shared base for the default-format settings screens. It binds the DefaultSettingActivity buttons
 * and web preview, and it toggles the two bottom panels for font format and template choice. A
 * quick tap on the preview closes an open panel. The HTML snippets in its fields point at scripts,
 * a stylesheet and fonts under ResourceManager paths, and subclasses inject them into the template
 * page they load. Subclasses supply loadTemplate, diaryViewLoadComplete and saveSetting: the base
 * calls loadTemplate on two handler messages, diaryViewLoadComplete when the preview page
 * finishes, and saveSetting from the save button.
 */
package com.weldario.app.unit.controller;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.DefaultSettingActivity;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.SettingInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.webeditor.view.MyDialog;

public abstract class DefaultSettingBaseController extends BaseController {
    /**
     * Assigned in initView from currAct; the listeners and the subclass data code all dereference
     * it, so initView must run first.
     */
    protected DefaultSettingActivity mActivity;
    /**
     * Null until a subclass's initData loads it; saveSetting writes the activity's current choices
     * back into this same object.
     */
    protected SettingInfo settingInfo;

    public DefaultSettingBaseController(BaseActivity act) {
        super(act);
    }

    public String whiteJsScript = "<script src=\"file://"+ ResourceManager.SCRIPT_PATH +"/editor_look.js\"></script>\n";
    /**
     * Loads jQuery, then defines the globals img_btn_delete, img_btn_cut and img_play_audio as
     * file URLs of icons for the page scripts that follow.
     */
    public String jqueryScript = "<script src=\"file://"+ ResourceManager.SCRIPT_PATH +"/jquery-1.11.3.min.js\"></script>\n"
            + "<script>var img_btn_delete = \"file://" + ResourceManager.WEB_DELETE_PATH + "\";var img_btn_cut = \"file://" + ResourceManager.WEB_CUT_PATH + "\";var img_play_audio =\"file://" + ResourceManager.WEB_PLAY_AUDIO_PATH + "\";</script>\n";
    public String jqueryCss = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file://"+ ResourceManager.WEB_CSS_PATH +"\">\n";

    // 自定义字体
    public String fontTypeface = "<style type=\"text/css\">\n" +
            "@font-face {font-family: \"def\";src:url(\"file://" + ResourceManager.FONT_PATH + "/def.ttf\") format('truetype');}\n" +
            "@font-face {font-family: \"young\";src:url(\"file://" + ResourceManager.FONT_PATH + "/young.ttf\") format('truetype');}\n" +
            "@font-face {font-family: \"kai\";src:url(\"file://" + ResourceManager.FONT_PATH + "/kai.ttf\") format('truetype');}\n" +
            "@font-face {font-family: \"xingkai\";src:url(\"file://" + ResourceManager.FONT_PATH + "/xingkai.ttf\") format('truetype');}\n" +
            "@font-face {font-family: \"cardo\";src:url(\"file://" + ResourceManager.FONT_PATH + "/cardo.ttf\") format('truetype');}\n" +
            "@font-face {font-family: \"quicksand\";src:url(\"file://" + ResourceManager.FONT_PATH + "/quicksand.ttf\") format('truetype');}\n" +
            "@font-face {font-family: \"dadhand\";src:url(\"file://" + ResourceManager.FONT_PATH + "/dadhand.ttf\") format('truetype');}\n"
            + "</style>\n";

    @Override
    protected void initView() {
        mActivity = (DefaultSettingActivity) currAct;
    }

    @Override
    protected void initData() {
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        // Both handled message codes lead to the same reload; any other code gets only the
        // superclass handling.
        super.processMainHandleMessage(msg);
        // 模板变更消息，重新加载模板
        switch (msg.what) {
            case 12012:
                loadTemplate();
                break;
            case 12013:
                loadTemplate();
                break;
        }
    }

    @Override
    protected void initEventListener() {
        mActivity.tv_back.setOnClickListener(this);
        mActivity.tv_setting_save.setOnClickListener(this);
        mActivity.ib_size_and_color.setOnClickListener(this);
        mActivity.ib_template_select.setOnClickListener(this);
        // The touch listener only looks for taps, and the client reports page completion so the
        // subclass can act once the document exists.
        mActivity.diary_view_setting.setOnTouchListener(new MyOnTouch());
        mActivity.diary_view_setting.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                diaryViewLoadComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_size_and_color) {
            // A tag on the button is taken to mean its panel is open, so a second press closes the
            // bottom area; otherwise the other button is reset to its inactive image before this
            // panel opens.
            if(mActivity.ib_size_and_color.getTag() != null){
                mActivity.hideBottom();
            }else{
                mActivity.hideLayout(mActivity.ib_template_select, R.mipmap.btn_defoult_unactivated);
                mActivity.showLayout(mActivity.ib_size_and_color, mActivity.layout_font_size_and_color, R.mipmap.btn_format_activation);
            }
        } else if (id == R.id.ib_template_select) {
            if(mActivity.ib_template_select.getTag() != null){
                mActivity.hideBottom();
            }else{
                mActivity.hideLayout(mActivity.ib_size_and_color, R.mipmap.btn_format_unactivated);
                mActivity.showLayout(mActivity.ib_template_select, mActivity.layout_template, R.mipmap.btn_defoult_activated);
            }
        } else if (id == R.id.tv_back) {
            mActivity.finish();
        } else if (id == R.id.tv_setting_save) {
            saveSetting();
        }
    }

    protected void showSaveFontSettingDialog() {
        // Shown after a save; only the yes button acts, toasting success, finishing the activity
        // and dismissing the dialog.
        final MyDialog myDialog = new MyDialog(mActivity);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.showDialog(R.layout.dialog_save_setting, 0, 0);
        TextView yes = (TextView) myDialog.findViewById(R.id.yes);
        TextView tv_success_tip = (TextView) myDialog.findViewById(R.id.tv_success_tip);
        tv_success_tip.setText(mActivity.getResources().getString(R.string.next_save_user_note));
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommUtils.showToast(mActivity.getResources().getString(R.string.diary_def_format_save_success));
                mActivity.finish();
                myDialog.dismiss();
            }
        });
    }

    /**
     * Down position and time of the current touch, compared on ACTION_UP to tell a tap from a
     * scroll.
     */
    private int starty = -1;
    private long startTime;

    private class MyOnTouch implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN://事件开始
                    starty = (int) ev.getY();
                    startTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP://开始松开
                    int mUpY = (int) ev.getY();
                    long endTime = System.currentTimeMillis();
                    // A tap lasts under 140 ms and moves under 10 px vertically: down at y=300 and
                    // up at y=306 after 90 ms hides an open panel, while a 40 px drag does not.
                    if ((endTime - startTime) < 140 && Math.abs(starty - mUpY) < 10 && mActivity.bottomIsShow) {
                        mActivity.hideBottom();
                    }
                    break;
            }
            // Returning false leaves the event unconsumed, so the WebView still scrolls and
            // handles the touch itself.
            return false;
        }
    }

    protected abstract void loadTemplate();
    protected abstract void diaryViewLoadComplete();
    protected abstract void saveSetting();
}
