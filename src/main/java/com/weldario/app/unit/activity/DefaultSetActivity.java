/*
 * Lets the user pick the editor's default font, size, color and template while previewing the
 * result in a web view. onCreate reads the saved SettingInfo into the working fields fontSize,
 * fontColor, typeFaceName and mThemeName. It then builds the bottom panels and loads the template
 * HTML, after injecting scripts and styles with Jsoup. Every finished page load reapplies the
 * working look through HtmlManager, because a reload discards it. Panel clicks update the working
 * fields, and saveSetting copies them back into the same SettingInfo and persists it.
 */
package com.weldario.app.unit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.app.unit.R;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.component.OnDownloadCompleteListener;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.SettingInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.SettingManager;
import com.weldario.webeditor.adapter.ColorGridViewAdapter;
import com.weldario.webeditor.adapter.FontGridViewAdapter;
import com.weldario.webeditor.adapter.SizeGridViewAdapter;
import com.weldario.webeditor.compoment.DownLoadFont;
import com.weldario.webeditor.manager.HtmlManager;
import com.weldario.webeditor.manager.TemplateSelectLayoutManager;
import com.weldario.webeditor.utils.EditorConst;
import com.weldario.webeditor.utils.EditorUtils;
import com.weldario.webeditor.view.DiaryWriteViewer;
import com.weldario.webeditor.view.MyDialog;
import com.weldario.webeditor.view.ViewPagerTemplateIndicator;
import com.weldario.webeditor.view.WaveView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * 编辑器默认设置
 *
 */

public class DefaultSetActivity extends BaseActivity implements View.OnClickListener {

    private View layout_font_size_and_color;//排版设置
    private View layout_template; //模版选择

    /**
     * Inflated in initView and only used in initBottom to hide its align row; showLayout never
     * adds it to view_bottom.
     */
    private View layout_size_and_color;

    private DiaryWriteViewer diary_view_setting;

    private ImageButton ib_size_and_color;

    private ImageButton ib_template_select;

    private LinearLayout view_bottom;

    private LayoutInflater mInflater;

    /**
     * Theme resource taken from the "theme" extra; 0 means keep the manifest theme, and the value
     * is also handed to the template selector.
     */
    private int mCurrTheme;

    /**
     * Working font name saved as fontFamily; "def" is usable without a downloaded file and is not
     * reapplied by resetHtml.
     */
    public String typeFaceName = "def";

    /**
     * Template folder name under TEMPLATE_PATH; replaced by the saved templateName, the selector
     * callback or onActivityResult.
     */
    public String mThemeName = "TheClassic";

    /**
     * 0 means no size chosen; a chosen size is 1..7, one more than its index in
     * EditorConst.SIZE_VALUES.
     */
    private int fontSize = 0;
    /**
     * Hex color as "#rrggbb"; it is applied only when it starts with "#".
     */
    private String fontColor = "";

    private HtmlManager htmlManager;

    private String baseTemplatePath;

    private String templatePath;

    private TemplateSelectLayoutManager templateSelectLayout;

    private FontGridViewAdapter fontGridViewAdapter;

    /**
     * Rebuilt on every loadWriteTemplate call with the current millisecond timestamp, and appended
     * at the end of the body.
     */
    private String footerNewTemplateVersionScript;

    /**
     * Time of the last ACTION_DOWN, used with starty by MyOnTouch to tell a tap from a scroll.
     */
    private long startTime;

    private Document loadDoc;

    private String whiteJsScript =

            "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/editor_look" +
                    ".js\"></script>\n";

    /**
     * Loads jQuery and defines global JS variables holding file URLs of the delete, cut and
     * play-audio images for the page scripts.
     */
    private String jqueryScript =

            "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/jquery-1.11" +
                    ".3.min.js\"></script>\n" + "<script>var img_btn_delete = " + "\"" + "file" +
                    "://" + ResourceManager.WEB_DELETE_PATH + "\";" + "var img_btn_cut = " + "\""
                    + "file" + "://" + ResourceManager.WEB_CUT_PATH + "\";" + "var img_play_audio" +
                    " =" + "\"" + "file" + "://" + ResourceManager.WEB_PLAY_AUDIO_PATH +
                    "\";</script>\n";

    private String jqueryCss = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file://" +
            ResourceManager.WEB_CSS_PATH + "\">\n";

    private String fontTypeface =

            "<style type=\"text/css\">\n@font-face {font-family: \"def\";src:url(\"file://" + ResourceManager.FONT_PATH + "/def.ttf\") format('truetype');}\n@font-face {font-family: \"young\";src:url(\"file://" + ResourceManager.FONT_PATH + "/young.ttf\") format('truetype');}\n@font-face {font-family: \"kai\";src:url(\"file://" + ResourceManager.FONT_PATH + "/kai.ttf\") format('truetype');}\n@font-face {font-family: \"xingkai\";src:url(\"file://" + ResourceManager.FONT_PATH + "/xingkai.ttf\") format('truetype');}\n@font-face {font-family: \"cardo\";src:url(\"file://" + ResourceManager.FONT_PATH + "/cardo.ttf\") format('truetype');}\n@font-face {font-family: \"quicksand\";src:url(\"file://" + ResourceManager.FONT_PATH + "/quicksand.ttf\") format('truetype');}\n@font-face {font-family: \"dadhand\";src:url(\"file://" + ResourceManager.FONT_PATH + "/dadhand.ttf\") format('truetype');}\n" + "</style>\n";

    /**
     * Y of the last ACTION_DOWN; -1 until the first touch.
     */
    private int starty = -1;

    /**
     * True from the start of a font download until its completion callback; while true, font grid
     * clicks only show a toast.
     */
    private boolean isDowning = false;

    /**
     * Starting adapter positions for the two galleries, which map a position to a list entry with
     * position % list size. With a 7-entry size list, 2100 % 7 is 0, so 2100 + k lands on entry k.
     */
    private int sizeSelectPosition = 2100;
    private int colorSelectPosition = 100 * 14;

    /**
     * Loaded once in onCreate; saveSetting overwrites four of its fields and writes it back.
     */
    private SettingInfo settingInfo;

    /**
     * Whether view_bottom currently has its panel height rather than 0.
     */
    private boolean bottomIsShow = false;


    /**
     * Order matters here. setTheme must precede setContentView, and the settings must be read
     * before initBottom because the galleries use fontSize and fontColor for their start
     * positions. htmlManager must exist before listeners can fire, and initEdit may replace
     * mThemeName before the template selector is built with it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrTheme = getIntent().getIntExtra("theme", 0);
        if (mCurrTheme != 0)
            setTheme(mCurrTheme);
        setContentView(R.layout.act_default_setting);
        mInflater = LayoutInflater.from(this);
        settingInfo = SettingManager.getInstance("").getAllSetting();
        fontSize = settingInfo.fontSize;
        fontColor = settingInfo.fontColor;
        typeFaceName = settingInfo.fontFamily;
        initView();
        htmlManager = new HtmlManager(diary_view_setting);
        initBottom();
        initListener();
        initEdit();
        templateSelectLayout = new TemplateSelectLayoutManager.Builder(this, false)
                .setTemplateName(mThemeName).setTemplateLayout(layout_template).setSystemThemeValue
                        (mCurrTheme).build();
        templateSelectLayout.initTemplateFragment();
        templateSelectLayout.ChangeTemplateListener(new TemplateSelectLayoutManager
                .ChangeTemplateListener() {


            // The two-argument variant is ignored here; only the single-name callback reloads the
            // preview.
            @Override
            public void changeTemplate(String baseTheme, String themeName) {

            }

            @Override
            public void changeTemplate(String themeName) {
                if (themeName != null) {
                    mThemeName = themeName;
                }
                getHTMLAndroid();
            }
        });
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
    }

    /**
     * A non-empty saved template name overrides the "TheClassic" default.
     */
    private void initEdit() {
        if (!TextUtils.isEmpty(settingInfo.templateName)) {
            mThemeName = settingInfo.templateName;
        }
        loadWriteTemplate(mThemeName);
    }


    /**
     * The three panels are inflated with no parent; showLayout attaches one of them to view_bottom
     * when needed.
     */
    private void initView() {
        diary_view_setting = (DiaryWriteViewer) findViewById(R.id.diary_view_setting);
        TextView tv_top_tip = (TextView) findViewById(R.id.tv_top_tip);
        tv_top_tip.setText(getResources().getString(R.string.new_next_save_user_note));
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_setting_save).setOnClickListener(this);
        ib_size_and_color = (ImageButton) findViewById(R.id.ib_size_and_color);
        ib_template_select = (ImageButton) findViewById(R.id.ib_template_select);
        view_bottom = (LinearLayout) findViewById(R.id.view_bottom);
        layout_size_and_color = mInflater.inflate(R.layout.layout_size_color, null);
        layout_font_size_and_color = mInflater.inflate(R.layout.layout_font_size_and_color, null);
        layout_template = mInflater.inflate(R.layout.layout_edit_template_set_def, null);
    }


    /**
     * The font grid offers four names. The format panel is opened at startup, and showLayout tags
     * its button, so the first tap on that button closes it.
     */
    private void initBottom() {


        layout_size_and_color.findViewById(R.id.rl_set_align).setVisibility(View.GONE);
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add(getResources().getString(R.string.def));
        arrayList.add(getResources().getString(R.string.young));
        arrayList.add(getResources().getString(R.string.kai));
        arrayList.add(getResources().getString(R.string.xingkai));
        initFontData(layout_font_size_and_color, arrayList);
        initSizeData();
        initColorData();
        showLayout(ib_size_and_color, layout_font_size_and_color, R.mipmap.btn_format_activation);
    }

    private void initListener() {
        ib_size_and_color.setOnClickListener(this);
        ib_template_select.setOnClickListener(this);
        // MyOnTouch returns false, so the web view still scrolls and handles touches normally.
        diary_view_setting.setOnTouchListener(new MyOnTouch());
        diary_view_setting.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                resetHtml();
            }
        });
    }

    private void initFontData(View view, final ArrayList<String> list) {
        GridView grid_font = (GridView) view.findViewById(R.id.grid_font);
        fontGridViewAdapter = new FontGridViewAdapter(this, list);
        grid_font.setAdapter(fontGridViewAdapter);
        grid_font.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // There are three outcomes. During a download nothing changes. "def", or a font
                // file that exists and is non-empty, is applied at once. Any other font is
                // highlighted and a download is offered, and the dialog reverts the highlight if
                // the download is refused.
                String fontName = list.get(position);
                String path = ResourceManager.FONT_PATH + File.separator + fontName + ".ttf";
                File file = new File(path);
                if (isDowning) {
                    Toast.makeText(DefaultSetActivity.this, getString(R.string
                            .note_def_format_downloading), Toast.LENGTH_SHORT).show();
                } else if ((file.exists() && file.length() > 0) || fontName.equals("def")) {
                    fontGridViewAdapter.setSelectPosition(fontName);
                    htmlManager.setLookFontTypeface(fontName);
                    typeFaceName = fontName;
                } else {
                    fontGridViewAdapter.setSelectPosition(fontName);
                    showDownloadFontDialog(view, fontName);
                }
            }
        });
    }

    /**
     * The wave view is found inside the font panel passed in and shows download progress. The
     * dialog closes as soon as the download starts, and the font is applied only in the completion
     * callback.
     */
    private void showDownloadFontDialog(final View view, final String fontName) {
        final WaveView wave_view_font = (WaveView) view.findViewById(R.id.wave_view_font);
        final MyDialog myDialog = new MyDialog(DefaultSetActivity.this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.showDialog(R.layout.dialog_test, 0, 0);
        final TextView on = (TextView) myDialog.findViewById(R.id.on);
        final TextView yes = (TextView) myDialog.findViewById(R.id.yes);
        on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling restores the highlight to the font that is actually in use.
                fontGridViewAdapter.setSelectPosition(typeFaceName);
                myDialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommUtils.hasInternet()) {
                    Toast.makeText(DefaultSetActivity.this, "当前无网络", Toast.LENGTH_SHORT).show();
                    fontGridViewAdapter.setSelectPosition(typeFaceName);
                    myDialog.dismiss();
                } else {
                    isDowning = true;
                    wave_view_font.setVisibility(View.VISIBLE);
                    DownLoadFont downLoadFont = new DownLoadFont(DefaultSetActivity.this,
                            fontName, wave_view_font);
                    downLoadFont.downloadFont(new OnDownloadCompleteListener() {
                        @Override
                        public void onDownloadComplete() {
                            // The flag is cleared here so the grid accepts further picks once the
                            // file is in place.
                            isDowning = false;
                            wave_view_font.setVisibility(View.GONE);
                            fontGridViewAdapter.setSelectPosition(fontName);
                            htmlManager.setLookFontTypeface(fontName);
                            typeFaceName = fontName;
                        }
                    });
                    myDialog.dismiss();
                }
            }
        });
    }


    /**
     * The gallery starts at sizeSelectPosition plus fontSize - 1, or plus 3 when no size is saved.
     * For example, fontSize 2 gives 2101, and fontSize 0 gives 2103.
     */
    private void initSizeData() {
        Gallery wheel_font_size = (Gallery) layout_font_size_and_color.findViewById(R.id
                .gl_wheel_size);
        final ArrayList<Integer> sizeList = EditorUtils.getValuesFormSize();
        final SizeGridViewAdapter sizeGridViewAdapter = new SizeGridViewAdapter(this,
                sizeList);
        wheel_font_size.setAdapter(sizeGridViewAdapter);
        wheel_font_size.setSpacing(0);

        if (fontSize > 0) {
            sizeSelectPosition = sizeSelectPosition + fontSize - 1;
        } else {
            sizeSelectPosition = sizeSelectPosition + 3;
        }
        wheel_font_size.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sizeGridViewAdapter.setCilckedPosition(position);
                // The position wraps with modulo to a pixel value, which is then matched against
                // SIZE_VALUES to get the 1..7 level. If no entry matches, size stays 0, and
                // resetHtml later skips a size of 0.
                int realSize = sizeList.get(position % sizeList.size());
                int size = 0;
                if (realSize == EditorConst.SIZE_VALUES[0]) {
                    size = 1;
                } else if (realSize == EditorConst.SIZE_VALUES[1]) {
                    size = 2;
                } else if (realSize == EditorConst.SIZE_VALUES[2]) {
                    size = 3;
                } else if (realSize == EditorConst.SIZE_VALUES[3]) {
                    size = 4;
                } else if (realSize == EditorConst.SIZE_VALUES[4]) {
                    size = 5;
                } else if (realSize == EditorConst.SIZE_VALUES[5]) {
                    size = 6;
                } else if (realSize == EditorConst.SIZE_VALUES[6]) {
                    size = 7;
                }
                htmlManager.setLookSize(size);
                fontSize = size;
            }
        });
        wheel_font_size.setCallbackDuringFling(false);
        // setSelection does not fire the click listener, so the initial size reaches the page only
        // through resetHtml after the load.
        wheel_font_size.setSelection(sizeSelectPosition);
        sizeGridViewAdapter.setCilckedPosition(sizeSelectPosition);
    }

    /**
     * colorList holds color resource ids. The start position is 1400 plus the index of the saved
     * color, or plus 10 when no "#" color is saved.
     */
    private void initColorData() {

        Gallery wheel_font_color = (Gallery) layout_font_size_and_color.findViewById(R.id
                .gl_wheel_color);
        final ArrayList<Integer> colorList = EditorUtils.getValuesFormColor();
        final ColorGridViewAdapter colorGridViewAdapter = new ColorGridViewAdapter(this,
                colorList);
        wheel_font_color.setAdapter(colorGridViewAdapter);
        wheel_font_color.setSpacing(0);

        if (fontColor != null && !fontColor.isEmpty() && fontColor.startsWith("#")) {
            int colorPosition = getColorIndex(colorList);
            colorSelectPosition = colorSelectPosition + colorPosition;
        } else {
            colorSelectPosition = colorSelectPosition + 10;
        }
        wheel_font_color.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                colorGridViewAdapter.setCilckedPosition(position);
                int realColor = colorList.get(position % colorList.size());
                int color = getResources().getColor(realColor);
                setInitColor(color);
            }
        });
        wheel_font_color.setCallbackDuringFling(false);
        wheel_font_color.setSelection(colorSelectPosition);
        colorGridViewAdapter.setCilckedPosition(colorSelectPosition);
    }

    /**
     * Resolves each resource and converts it to "#rrggbb" for an exact string match. The hex
     * digits are lowercase, so a saved "#FF0000" matches nothing. With no match the method returns
     * 0.
     */
    private int getColorIndex(ArrayList<Integer> colorList) {
        int index = 0;
        for (int i = 0; i < colorList.size(); i++) {
            Integer integer = colorList.get(i);
            int color = getResources().getColor(integer.intValue());
            String hexColor = getInitColor(color);
            if (fontColor.equals(hexColor)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private String getInitColor(int color) {
        // Adding 0x1000000 forces seven hex digits, so dropping the first one leaves six
        // zero-padded digits. For example, 0xFF00FF80 masks to 0x00FF80, becomes "100ff80", and
        // ends as "#00ff80".
        String textColor = Integer.toHexString(16777216 + (color & 0xFFFFFF)).substring(1);
        if (textColor.length() < 6) {
            textColor = "000000";
        }
        return "#" + textColor;
    }

    /**
     * Applies the same conversion as getInitColor, then stores the result and pushes it to the
     * page.
     */
    private void setInitColor(int color) {
        String textColor = Integer.toHexString(16777216 + (color & 0xFFFFFF)).substring(1);
        if (textColor.length() < 6) {
            textColor = "000000";
        }
        textColor = "#" + textColor;
        fontColor = textColor;
        htmlManager.setLookColor(textColor);
    }


    public void getHTMLAndroid() {
        loadWriteTemplate(mThemeName);
    }


    /**
     * Only non-default values are pushed. A size of 0, a color without "#", or the "def" font
     * leaves the template's own styling in place.
     */
    private void resetHtml() {

        if (fontSize > 0) {
            htmlManager.setLookSize(fontSize);
        }

        if (fontColor != null && !fontColor.isEmpty() && fontColor.startsWith("#")) {
            htmlManager.setLookColor(fontColor);
        }

        if (typeFaceName != null && !typeFaceName.isEmpty() && !typeFaceName.equals("def")) {
            htmlManager.setLookFontTypeface(typeFaceName);
            fontGridViewAdapter.setSelectPosition(typeFaceName);
        }

    }

    /**
     * Only the existence of index.html decides which page loads; the boolean from
     * TryToRecoverTemplate on info.json is not consulted.
     */
    public void loadWriteTemplate(String themeName) {

        baseTemplatePath = ResourceManager.TEMPLATE_PATH + File.separator + themeName +
                File.separator;
        templatePath = baseTemplatePath + "index.html";
        File jsonFile = new File(ResourceManager.TEMPLATE_PATH + File.separator + themeName +
                File.separator +
                "info.json");
        TryToRecoverTemplate(jsonFile);
        // The timestamp differs on every call, so each load gets a fresh yinji_js_timestamp value.
        footerNewTemplateVersionScript = "\n<script type=\"text/javascript\">\n" +
                "var yinji_js_timestamp = \"" + System.currentTimeMillis() + "\";\n" + "</script>" +
                "\n"
                + "<script type=\"text/javascript\" src=\"file://" + ResourceManager
                .SCRIPT_PATH
                + "/share_common_v1.js\"></script>\n";

        final File file = new File(templatePath);
        // Both branches wait 120 ms on a worker thread and then load on the UI thread. initloadUrl
        // reads the baseTemplatePath field at that later moment.
        if (file.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(120);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initloadUrl(file);
                        }
                    });
                }
            }).start();
        } else {
            // Fall back to the TheWhite template
            baseTemplatePath = ResourceManager.TEMPLATE_PATH + File.separator
                    + "TheWhite" + File.separator;
            final String path = baseTemplatePath + "index.html";
            final File file2 = new File(path);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(120);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initloadUrl(file2);
                        }
                    });
                }
            }).start();

            // The toast appears immediately, before the delayed fallback load.
            ToastUtil.makeText(this, getResources().getString(R.string.template_no_exists));
        }
    }


    /**
     * Resets both buttons, empties the panel area and collapses it to height 0.
     */
    private void hideBottom() {
        hideLayout(ib_size_and_color, R.mipmap.btn_format_unactivated);
        hideLayout(ib_template_select, R.mipmap.btn_defoult_unactivated);
        bottomIsShow = false;
        view_bottom.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * The height comes from the "BoardKeyHeight" preference, defaulting to 800 pixels.
     */
    private void showBottom() {

        bottomIsShow = true;

        view_bottom.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, CommUtils.getPreferenceInt
                ("BoardKeyHeight", 800)));
    }

    /**
     * Removes every view in view_bottom, not just this button's panel. A null tag marks the button
     * as inactive.
     */
    private void hideLayout(ImageButton button, int normol) {
        button.setImageDrawable(getResources().getDrawable(normol));
        view_bottom.removeAllViews();
        button.setTag(null);
    }

    /**
     * The caller must clear the other panel first, or both stack in view_bottom; onClick does
     * this. A non-null tag marks the button as active.
     */
    private void showLayout(ImageButton button, View addView, int pressed) {
        button.setImageDrawable(getResources().getDrawable(pressed));
        view_bottom.addView(addView);
        if (!bottomIsShow) {
            showBottom();
        }
        button.setTag(1);
    }

    /**
     * Only request code 1120 is handled. The static indicator page is reset to 0, the selector is
     * rebuilt for the returned template, and the preview reloads. A null name keeps the current
     * template.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1120) {
            if (data != null) {
                String templateName = data.getStringExtra("template_save_name");
                ViewPagerTemplateIndicator.oldCurrtAdapter = 0;
                if (templateName != null) {
                    mThemeName = templateName;
                }
                templateSelectLayout.setSomeSetName(mThemeName);
                templateSelectLayout.initTemplateFragment();
                getHTMLAndroid();
            }
        }
    }

    private boolean TryToRecoverTemplate(File file) {
        boolean find = false;
        if (file != null) {
            if (file.exists()) {
                find = true;
            } else {
                ArrayList<String> loadFileList = new ArrayList<String>();
                loadFileList.add("file://" + file.getAbsolutePath());
                if (ResourceManager.getInstance().checkLoadFileList(loadFileList)) {
                    find = true;
                }
            }
        }
        return find;
    }

    private void initloadUrl(File file) {

        try {
            // If parsing throws, loadDoc keeps its previous value, which may be null on the first
            // load.
            loadDoc = Jsoup.parse(file, "UTF-8", "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (loadDoc != null) {

            /** 初始化模板加载poetry */
            Element div = loadDoc.getElementById("template_content");
            // Replaces the template body with demo text in font#show_demo, which the look scripts
            // can then style.
            if (div != null) {
                String initSetp =
                        getString(R.string.note_def_format_poetry);
                div.html("<font id=\"show_demo\">" + initSetp + "</font>");
            }

            // Each prepend goes before the previous one, so the body begins with fontTypeface,
            // then jqueryCss, then jqueryScript. editor_look.js and the footer go at the end,
            // after the content.
            loadDoc.body().prepend(jqueryScript);
            loadDoc.body().prepend(jqueryCss);
            loadDoc.body().prepend(fontTypeface);
            loadDoc.body().append(whiteJsScript);
            if (footerNewTemplateVersionScript != null && !footerNewTemplateVersionScript
                    .isEmpty()) {
                loadDoc.body().append(footerNewTemplateVersionScript);
            }
            // The base URL is the template folder, so relative paths inside index.html resolve
            // against it.
            diary_view_setting.loadDataWithBaseURL("file://" + baseTemplatePath, loadDoc
                    .toString(), "text/html", "utf-8", null);

        }

    }

    /**
     * Tapping the active tool button closes the whole panel. Tapping the inactive one closes the
     * other tool's panel and opens its own.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_size_and_color) {
            if (ib_size_and_color.getTag() != null) {
                hideBottom();
            } else {
                hideLayout(ib_template_select, R.mipmap.btn_defoult_unactivated);
                showLayout(ib_size_and_color, layout_font_size_and_color, R.mipmap
                        .btn_format_activation);
            }
        } else if (id == R.id.ib_template_select) {
            if (ib_template_select.getTag() != null) {
                hideBottom();
            } else {
                hideLayout(ib_size_and_color, R.mipmap.btn_format_unactivated);
                showLayout(ib_template_select, layout_template, R.mipmap
                        .btn_defoult_activated);
            }
        } else if (id == R.id.tv_back) {
            DefaultSetActivity.this.finish();
        } else if (id == R.id.tv_setting_save) {
            saveSetting();
        }
    }

    /**
     * Only the confirm button has a listener; confirming shows a toast, finishes the activity and
     * closes the dialog.
     */
    private void showSaveFontSettingDialog() {
        final MyDialog myDialog = new MyDialog(DefaultSetActivity.this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.showDialog(R.layout.dialog_save_setting, 0, 0);
        final TextView yes = (TextView) myDialog.findViewById(R.id.yes);
        final TextView tv_success_tip = (TextView) myDialog.findViewById(R.id.tv_success_tip);
        tv_success_tip.setText(getResources().getString(R.string.next_save_user_note));
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommUtils.showToast("保存成功");
                finish();
                myDialog.dismiss();
            }
        });
    }

    /**
     * Copies the four working fields into settingInfo and persists them. The activity closes only
     * when the confirmation dialog is accepted.
     */
    private void saveSetting() {
        settingInfo.fontSize = fontSize;
        settingInfo.fontColor = fontColor;
        settingInfo.templateName = mThemeName;
        settingInfo.fontFamily = typeFaceName;
        SettingManager.getInstance("").setEditorDefaultSetting(settingInfo);
        showSaveFontSettingDialog();
    }

    private class MyOnTouch implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    starty = (int) event.getY();
                    startTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                // A tap is shorter than 140 ms and moves less than 10 px vertically; scrolls and
                // long presses leave the panel open.
                case MotionEvent.ACTION_UP:
                    // A short tap on the page closes the bottom panel
                    int mUpY = (int) event.getY();
                    long endTime = System.currentTimeMillis();
                    if (endTime - startTime < 140 && Math.abs(starty - mUpY) < 10 && bottomIsShow)
                        hideBottom();
                    break;
            }
            return false;
        }
    }

    /**
     * The receiver is a static field on DownLoadFont. If unregistering throws because it is not
     * registered with this context, the flag is cleared and the log line is skipped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DownLoadFont.receiver != null && DownLoadFont.receiver.getRegisteFlag()) {
            try {
                unregisterReceiver(DownLoadFont.receiver);
            } catch (IllegalArgumentException e) {
                DownLoadFont.receiver.setRegisteFlag(false);
                e.printStackTrace();
                return;
            }
            CommLog.e("注销了DownLoadFont");
        }

    }

}
