/*
 * Lets the user choose and save the default look of the diary editor: font family, size level,
 * colour and template, shown live in a DiaryWriteViewer web view. The theme's index.html is parsed
 * with Jsoup, wrapped with font-face styles, CSS and script tags, and loaded into the view. When
 * the page finishes loading, it receives demo editor data through cj_editor.init, and the current
 * look is applied again. Picker panels in a bottom container call HtmlManager and update
 * typeFaceName, fontSize, fontColor and mThemeName, which saveSetting writes back through
 * SettingManager. A template change, from the embedded selector or from an activity result,
 * reloads the preview through loadWriteTheme.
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
import com.weldario.webeditor.view.WaveView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 默认设置
 */
public class DefaultSetNewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built in onCreate only after initView has found diary_view_setting, because it wraps that
     * view; every picker handler and resetHtml push look changes through it.
     */
    private HtmlManager htmlManager;
    private DiaryWriteViewer diary_view_setting;
    private LayoutInflater mInflater;
    private TemplateSelectLayoutManager templateSelectLayout;

    /**
     * Current font family name; "def" is the built-in face, which needs no downloaded file and
     * which resetHtml does not re-send.
     */
    public String typeFaceName = "def";
    private FontGridViewAdapter fontGridViewAdapter;

    /**
     * Loaded once in onCreate for the starting base theme name; saveSetting overwrites four of its
     * fields and stores it again.
     */
    private SettingInfo settingInfo;
    private String mBaseThemeName = "DiaryTheme";
    private String mThemeName = "DiaryOne";
    /**
     * Theme resource id from the launching intent; 0 means the activity keeps its default theme.
     */
    private int mCurrTheme;
    private String baseTemplatePath;
    private String templatePath;
    /**
     * Size level 1 to 7 as produced by the size picker; 0 means none was chosen, and resetHtml and
     * initSizeData treat it that way.
     */
    private int fontSize = 0;
    /**
     * Colour as "#rrggbb" in lowercase hex; any value that does not start with "#" is ignored when
     * the preview is restored.
     */
    private String fontColor = "";
    /**
     * JSON editor data passed to cj_editor.init after each page load; the card content holds the
     * placeholder {0$}, which onPageFinished swaps for a localized demo text.
     */
    private String json = "{\"yinji_templates_diary_wether\":{\"type\":\"image\",\"value\":\"images/litter_icon/wether/edit/edit_icon_wether_sunny.png\",\"attachment\":\"false\"},\"yinji_templates_diary_mood\":{\"type\":\"image\",\"value\":\"images/litter_icon/mood/edit/edit_icon_mood_sleep.png\",\"attachment\":\"false\"},\"yinji_templates_card_time\":{\"type\":\"date\",\"value\":\"1479052800000\",\"attachment\":\"false\"},\"yinji_templates_card_content\":{\"type\":\"text\",\"value\":\"<font id=\\\\\"show_demo\\\\\">{0$}</font>\",\"attachment\":\"true\"}}";
    /**
     * Jsoup document of the theme page most recently parsed by initloadUrl.
     */
    private Document loadDoc;
    /**
     * Script, CSS and font-face fragments injected into every template page, all pointing at local
     * files under ResourceManager paths.
     */
    private String whiteJsScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/editor_look.js\"></script>\n";
    private String jqueryScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/jquery-1.11.3.min.js\"></script>\n<script>var img_btn_delete = \"file://" + ResourceManager.WEB_DELETE_PATH + "\";var img_btn_cut = \"file://" + ResourceManager.WEB_CUT_PATH + "\";var img_play_audio =\"file://" + ResourceManager.WEB_PLAY_AUDIO_PATH + "\";</script>\n";
    private String jqueryCss = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file://" + ResourceManager.WEB_CSS_PATH + "\">\n";
    private String fontTypeface = "<style type=\"text/css\">\n@font-face {font-family: \"def\";src:url(\"file://" + ResourceManager.FONT_PATH + "/def.ttf\") format('truetype');}\n@font-face {font-family: \"young\";src:url(\"file://" + ResourceManager.FONT_PATH + "/young.ttf\") format('truetype');}\n@font-face {font-family: \"kai\";src:url(\"file://" + ResourceManager.FONT_PATH + "/kai.ttf\") format('truetype');}\n@font-face {font-family: \"xingkai\";src:url(\"file://" + ResourceManager.FONT_PATH + "/xingkai.ttf\") format('truetype');}\n@font-face {font-family: \"cardo\";src:url(\"file://" + ResourceManager.FONT_PATH + "/cardo.ttf\") format('truetype');}\n@font-face {font-family: \"quicksand\";src:url(\"file://" + ResourceManager.FONT_PATH + "/quicksand.ttf\") format('truetype');}\n@font-face {font-family: \"dadhand\";src:url(\"file://" + ResourceManager.FONT_PATH + "/dadhand.ttf\") format('truetype');}\n</style>\n";

    /**
     * Start Y and start time of the last ACTION_DOWN on the preview; MyOnTouch uses them to tell a
     * tap from a scroll.
     */
    private int starty = -1;
    private long startTime;
    /**
     * True while a font download runs; font clicks are refused with a toast until the completion
     * callback clears it.
     */
    private boolean isDowning = false;

    /**
     * Container for the active picker panel; its height is set to 0 to hide it and to the stored
     * keyboard height to show it.
     */
    private LinearLayout view_bottom;

    private View layout_size_and_color;
    private View layout_font_size_and_color;
    private View layout_template;

    private ImageButton ib_size_and_color, ib_template_select;
    /**
     * Starting Gallery positions; initSizeData and initColorData add the saved item's offset to
     * them once before calling setSelection.
     */
    private int sizeSelectPosition = 2100;
    private int colorSelectPosition = 1400;

    /**
     * Rebuilt by each loadWriteTheme call from the current base and template names.
     */
    public String jsBasePath = "", themeScript = "";
    public String jsBrowsedPagePath = "";

    /**
     * Tracks whether view_bottom currently has a non-zero height, so showLayout resizes it only
     * when it is hidden.
     */
    private boolean bottomIsShow = false;

    private String newBrowsterScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/new_browster.js\"></script>\n";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because setTheme only affects views inflated after it.
        mCurrTheme = getIntent().getIntExtra("theme", 0);
        if (mCurrTheme != 0) {
            setTheme(mCurrTheme);
        }
        setContentView(R.layout.act_default_setting);
        mInflater = LayoutInflater.from(this);
        settingInfo = SettingManager.getInstance(mBaseThemeName).getAllSetting();
        fontSize = settingInfo.fontSize;
        fontColor = settingInfo.fontColor;
        typeFaceName = settingInfo.fontFamily;
        // Order matters: views must exist before HtmlManager wraps the viewer, and the pickers
        // (including fontGridViewAdapter, which resetHtml uses) must be set up before
        // initThemeEdit starts the first page load.
        initView();
        htmlManager = new HtmlManager(diary_view_setting);
        initBottom();
        initListener();
        initThemeEdit();
        // The selector is built with the template panel inflated in initView and the names as they
        // are after initThemeEdit, so it starts on the saved template.
        templateSelectLayout = new TemplateSelectLayoutManager.Builder(this, true)
                .setBaseThemeName(mBaseThemeName)
                .setTemplateName(mThemeName)
                .setTemplateLayout(layout_template)
                .setSystemThemeValue(mCurrTheme)
                .build();
        templateSelectLayout.initTemplateFragment();
        // Only the two-argument callback is acted on: null names keep their current values, and
        // the preview reloads with the result.
        templateSelectLayout.ChangeTemplateListener(new TemplateSelectLayoutManager.ChangeTemplateListener() {
            @Override
            public void changeTemplate(String themeName) {
            }

            @Override
            public void changeTemplate(String baseName, String themeName) {
                if (baseName != null) {
                    mBaseThemeName = baseName;
                }
                if (themeName != null) {
                    mThemeName = themeName;
                }
                getThemeHTMLAndroid();
            }
        });
    }

    @Override
    protected void processMainHandleMessage(Message message) {
        super.processMainHandleMessage(message);
    }

    /**
     * A saved template name replaces the default "DiaryOne"; the base name stays "DiaryTheme" for
     * the first load.
     */
    private void initThemeEdit() {
        if (!TextUtils.isEmpty(settingInfo.templateName)) {
            mThemeName = settingInfo.templateName;
        }
        loadWriteTheme(mBaseThemeName, mThemeName);
    }

    private void initView() {
        diary_view_setting = (DiaryWriteViewer) findViewById(R.id.diary_view_setting);
        TextView tv_top_tip = (TextView) findViewById(R.id.tv_top_tip);
        tv_top_tip.setText(getResources().getString(R.string.new_next_save_user_diary));
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_setting_save).setOnClickListener(this);
        ib_size_and_color = (ImageButton) findViewById(R.id.ib_size_and_color);

        ib_template_select = (ImageButton) findViewById(R.id.ib_template_select);
        view_bottom = (LinearLayout) findViewById(R.id.view_bottom);
        // The three panels are inflated without a parent and are only attached when showLayout
        // adds one to view_bottom.
        layout_size_and_color = mInflater.inflate(R.layout.layout_size_color, null);
        layout_font_size_and_color = mInflater.inflate(R.layout.layout_font_size_and_color, null);
        layout_template = mInflater.inflate(R.layout.layout_edit_template_set_def, null);
    }

    private void initBottom() {
        // The alignment row in layout_size_and_color is hidden; that panel is not attached
        // anywhere else in this activity.
        layout_size_and_color.findViewById(R.id.rl_set_align).setVisibility(View.GONE);
        // 初始化字体
        ArrayList<String> arrayList = new ArrayList<>();
        // Font names come from string resources and are used as-is, both as .ttf file base names
        // and for the "def" check in the click handler.
        arrayList.add(getResources().getString(R.string.def));
        arrayList.add(getResources().getString(R.string.young));
        arrayList.add(getResources().getString(R.string.kai));
        arrayList.add(getResources().getString(R.string.xingkai));
        initFontData(layout_font_size_and_color, arrayList);
        initSizeData();
        initColorData();
        // The format panel starts open, which also raises view_bottom through showBottom.
        showLayout(ib_size_and_color, layout_font_size_and_color, R.mipmap.btn_format_activation);

    }

    private void initListener() {
        ib_size_and_color.setOnClickListener(this);
        ib_template_select.setOnClickListener(this);
        // Watches the viewer's touches so that a short tap closes the bottom panel.
        diary_view_setting.setOnTouchListener(new MyOnTouch());
        diary_view_setting.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After the first load, the placeholder is gone, so later replace calls leave json
                // unchanged.
                json = json.replace("{0$}", getString(R.string.diary_def_format_poetry));
                diary_view_setting.loadUrl("javascript:cj_editor.init('" + json + "','android')");
                // Every new page starts with the template's own styling, so the stored size,
                // colour and font are applied again here.
                resetHtml();
            }
        });
    }

    private void initFontData(View view, final ArrayList<String> list) {
        GridView grid = (GridView) view.findViewById(R.id.grid_font);
        fontGridViewAdapter = new FontGridViewAdapter(this, list);
        grid.setAdapter(fontGridViewAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: a name N maps to FONT_PATH/N.ttf; a font counts as usable when that
                // file exists with non-zero length, or when N is "def".
                String fontName = list.get(position);
                String path = ResourceManager.FONT_PATH + File.separator + fontName + ".ttf";
                File file = new File(path);
                if (isDowning) {
                    Toast.makeText(DefaultSetNewActivity.this, getString(R.string.diary_def_format_downloading), Toast.LENGTH_SHORT).show();
                } else {
                    if (file.exists() && file.length() > 0 || fontName.equals("def")) {
                        fontGridViewAdapter.setSelectPosition(fontName);
                        htmlManager.setLookFontTypeface(fontName);
                        typeFaceName = fontName;
                    } else {
                        // The missing font is highlighted at once; the dialog's cancel paths move
                        // the highlight back to typeFaceName.
                        fontGridViewAdapter.setSelectPosition(fontName);
                        showDownloadFontDialog(view, fontName);
                    }
                }

            }
        });
    }

    private void showDownloadFontDialog(View view, final String fontName) {
        // The wave view shows download progress inside the font panel, so it is looked up from the
        // clicked grid item's view tree.
        final WaveView wave_view_font = (WaveView) view.findViewById(R.id.wave_view_font);
        final MyDialog myDialog = new MyDialog(DefaultSetNewActivity.this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.showDialog(R.layout.dialog_test, 0, 0);
        TextView no = (TextView) myDialog.findViewById(R.id.on);
        TextView yes = (TextView) myDialog.findViewById(R.id.yes);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontGridViewAdapter.setSelectPosition(typeFaceName);
                myDialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection, nothing is downloaded and the highlight reverts to the
                // font in use.
                if (!CommUtils.hasInternet()) {
                    Toast.makeText(DefaultSetNewActivity.this, "当前无网络", Toast.LENGTH_SHORT).show();
                    fontGridViewAdapter.setSelectPosition(typeFaceName);
                    myDialog.dismiss();
                } else {
                    isDowning = true;
                    wave_view_font.setVisibility(View.VISIBLE);
                    DownLoadFont downLoadFont = new DownLoadFont(DefaultSetNewActivity.this, fontName, wave_view_font);
                    // The dialog closes right after the download starts; the font is applied, and
                    // isDowning cleared, only in this completion callback.
                    downLoadFont.downloadFont(new OnDownloadCompleteListener() {
                        @Override
                        public void onDownloadComplete() {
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

    private void initSizeData() {
        final Gallery wheel_font_size = (Gallery) layout_font_size_and_color.findViewById(R.id.gl_wheel_size);
        // Clicked positions are reduced modulo this list's size, so Gallery positions beyond the
        // list length still map to an entry.
        final ArrayList<Integer> sizeList = EditorUtils.getValuesFormSize();
        final SizeGridViewAdapter sizeGridViewAdapter = new SizeGridViewAdapter(this, sizeList);
        wheel_font_size.setAdapter(sizeGridViewAdapter);
        wheel_font_size.setSpacing(0);

        // Saved level L gives offset L - 1, e.g. level 5 gives 2100 + 4 = 2104; with no saved
        // level the offset is 3, giving 2103.
        if (fontSize > 0) {
            int index = fontSize - 1;
            sizeSelectPosition += index;
        } else {
            sizeSelectPosition += 3;
        }
        wheel_font_size.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                sizeGridViewAdapter.setCilckedPosition(arg2);
                // The chosen size value is turned into a level 1 to 7 by its index in
                // EditorConst.SIZE_VALUES. For example, a value equal to SIZE_VALUES[2] gives
                // level 3. A value matching none of the first seven leaves the level at 0.
                int value = sizeList.get(arg2 % sizeList.size());
                int h = 0;
                if (value == EditorConst.SIZE_VALUES[0]) {
                    h = 1;
                } else if (value == EditorConst.SIZE_VALUES[1]) {
                    h = 2;
                } else if (value == EditorConst.SIZE_VALUES[2]) {
                    h = 3;
                } else if (value == EditorConst.SIZE_VALUES[3]) {
                    h = 4;
                } else if (value == EditorConst.SIZE_VALUES[4]) {
                    h = 5;
                } else if (value == EditorConst.SIZE_VALUES[5]) {
                    h = 6;
                } else if (value == EditorConst.SIZE_VALUES[6]) {
                    h = 7;
                }
                htmlManager.setLookSize(h);
                fontSize = h;
            }
        });
        // Item clicks are delivered only after a fling settles, not for each item passed during
        // it.
        wheel_font_size.setCallbackDuringFling(false);
        wheel_font_size.setSelection(sizeSelectPosition);
        sizeGridViewAdapter.setCilckedPosition(sizeSelectPosition);
    }

    private void initColorData() {
        final Gallery wheel_font_color = (Gallery) layout_font_size_and_color.findViewById(R.id.gl_wheel_color);
        final ArrayList<Integer> colorList = EditorUtils.getValuesFormColor();

        final ColorGridViewAdapter colorGridViewAdapter = new ColorGridViewAdapter(this, colorList);
        wheel_font_color.setAdapter(colorGridViewAdapter);
        wheel_font_color.setSpacing(0);
        // The offset is the saved colour's index in colorList (0 when not found); with no valid
        // saved colour the offset is 10, giving 1410.
        if (fontColor != null && !fontColor.isEmpty() && fontColor.startsWith("#")) {
            int index = getColorIndex(colorList);
            colorSelectPosition += index;
        } else {
            colorSelectPosition += 10;
        }
        wheel_font_color.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                colorGridViewAdapter.setCilckedPosition(arg2);
                // List entries are colour resource ids, resolved here to ARGB ints before being
                // turned into hex.
                int colorValue = getResources().getColor(colorList.get(arg2 % colorList.size()));
                setInitColor(colorValue);
            }
        });
        wheel_font_color.setCallbackDuringFling(false);
        wheel_font_color.setSelection(colorSelectPosition);
        colorGridViewAdapter.setCilckedPosition(colorSelectPosition);
    }

    /**
     * Returns the first index whose resolved colour, formatted by getInitColor, equals fontColor
     * exactly; the comparison is case-sensitive, so the stored value must use the same lowercase
     * form. Returns 0 when nothing matches.
     */
    private int getColorIndex(ArrayList<Integer> list) {
        for (int i = 0; i < list.size(); i++) {
            int value = list.get(i);
            int color = getResources().getColor(value);
            if (fontColor.equals(getInitColor(color))) {
                return i;
            }
        }
        return 0;
    }


    private String getInitColor(int colorValue) {
        // Masking drops the alpha byte and %06x pads to six digits. Example: 0xFFFF0000 becomes
        // "ff0000", returned as "#ff0000".
        String colorHex = String.format("%06x", colorValue & 0xFFFFFF);
        if (colorHex.length()<6){
            colorHex = "000000";
        }
        String new_color = "#" + colorHex;
        return new_color;
    }

    /**
     * Same conversion as getInitColor, but the result also becomes fontColor and is sent to the
     * preview at once.
     */
    private void setInitColor(int colorValue) {
        String colorHex = String.format("%06x", colorValue & 0xFFFFFF);
        if (colorHex.length()<6){
            colorHex = "000000";
        }
        String new_color = "#" + colorHex;
        fontColor = new_color;
        htmlManager.setLookColor(fontColor);
    }

    public void getThemeHTMLAndroid() {
        loadWriteTheme(mBaseThemeName, mThemeName);
    }

    private void resetHtml() {
        // Each part is skipped when unset, so a new page keeps the template's own size, colour or
        // font for that part.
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


    public void loadWriteTheme(String base, String name) {
        mBaseThemeName = base;
        mThemeName = name;
        // Example: base "DiaryTheme" and name "DiaryOne" give THEME_PATH/DiaryTheme/DiaryOne/,
        // whose index.html is loaded, and theme.js is taken from THEME_PATH/DiaryTheme.
        baseTemplatePath = ResourceManager.THEME_PATH + File.separator + base + File.separator + name + File.separator;
        jsBasePath = baseTemplatePath + "js";
        jsBrowsedPagePath = "<script src=\"file://" + jsBasePath + "/browsedPage.js\"></script>\n";
        themeScript = "<script src=\"file://" + ResourceManager.THEME_PATH + File.separator + base + "/theme.js\"></script>\n";
        final File file = new File(baseTemplatePath + "index.html");
        // The page is parsed on the UI thread after a 120 ms pause on a worker thread; if
        // index.html is missing, the error is logged and the activity closes.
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
            CommLog.e("tem", "加载error");
            DefaultSetNewActivity.this.finish();
        }
    }

    /**
     * Resets both buttons, which empties the panel container, then collapses it to height 0.
     */
    private void hideBottom() {
        hideLayout(ib_size_and_color, R.mipmap.btn_format_unactivated);
        hideLayout(ib_template_select, R.mipmap.btn_defoult_unactivated);
        bottomIsShow = false;
        view_bottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
    }

    private void showBottom() {
        bottomIsShow = true;
        // Uses the stored keyboard height as the panel height, or 800 when none is stored.
        int height = CommUtils.getPreferenceInt("BoardKeyHeight", 800);
        view_bottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }

    private void hideLayout(ImageButton imageButton, int normalDrawable) {
        imageButton.setImageDrawable(getResources().getDrawable(normalDrawable));
        // Clears the whole container, not only this button's panel, so onClick calls it for the
        // other button before showLayout to keep exactly one panel attached.
        view_bottom.removeAllViews();
        imageButton.setTag(null);
    }

    private void showLayout(ImageButton imageButton, View activationView, int activationDrawable) {
        imageButton.setImageDrawable(getResources().getDrawable(activationDrawable));
        view_bottom.addView(activationView);
        if (!bottomIsShow) {
            showBottom();
        }
        // A non-null tag marks this button's panel as open; onClick reads it to decide whether a
        // tap closes or opens.
        imageButton.setTag(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // For request code 1121, returned names override the current ones when present, and
            // the selector and preview are refreshed to match.
            case 1121:
                if (data != null) {
                    String baseTheme = data.getStringExtra("mBaseTheme");
                    String themeName = data.getStringExtra("mThemeName");
                    if (baseTheme != null) {
                        mBaseThemeName = baseTheme;
                    }
                    if (themeName != null) {
                        mThemeName = themeName;
                    }
                    templateSelectLayout.setSomeSetName(mBaseThemeName, mThemeName);
                    templateSelectLayout.initTemplateFragment();
                    getThemeHTMLAndroid();
                }
                break;
        }
    }

    private boolean TryToRecoverTemplate(File resourceFile) {
        boolean ret = false;
        do {
            if (resourceFile == null) {
                break;
            }
            if (resourceFile.exists()) {
                ret = true;
                break;
            } else {
                ArrayList<String> list = new ArrayList<String>();
                list.add("file://" + resourceFile.getAbsolutePath());
                if (ResourceManager.getInstance().checkLoadFileList(list)) {
                    ret = true;
                    break;
                }
            }
        } while (false);
        return ret;

    }

    private void initloadUrl(File file) {
        try {
            loadDoc = Jsoup.parse(file, "UTF-8", "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (loadDoc != null) {
            // Each prepend goes to the start of the body, so the final order is font-face styles,
            // CSS, then jQuery and the icon path variables; the appended scripts follow the
            // template markup in the order written.
            loadDoc.body().prepend(jqueryScript);
            loadDoc.body().prepend(jqueryCss);
            loadDoc.body().prepend(fontTypeface);

            loadDoc.body().append(newBrowsterScript);
            loadDoc.body().append(themeScript);
            loadDoc.body().append(jsBrowsedPagePath);
            loadDoc.body().append(whiteJsScript);

            // The template directory is the base URL, so relative resources inside index.html
            // resolve against it.
            diary_view_setting.loadDataWithBaseURL("file://" + baseTemplatePath, loadDoc.toString(), "text/html", "utf-8",
                    null);
        }
    }

    private class MyOnTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    starty = (int) event.getY();
                    startTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:

                    int mUpY = (int) event.getY();
                    final long endTime = System.currentTimeMillis();
                    // A touch counts as a tap when it lasts under 140 ms and moves under 10 px
                    // vertically; only a tap closes an open panel.
                    if ((endTime - startTime) < 140) {
                        if (Math.abs(starty - mUpY) < 10) {
                            if (bottomIsShow) {
                                hideBottom();
                            }
                        }
                    }
                    break;
            }
            // Returning false leaves the event to the WebView, so scrolling and taps inside the
            // page still work.
            return false;
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_size_and_color) {
            // A tagged button means its panel is open, so a second tap closes the bottom area
            // rather than reopening it.
            if (ib_size_and_color.getTag() != null) {
                hideBottom();
            } else {
                hideLayout(ib_template_select, R.mipmap.btn_defoult_unactivated);
                showLayout(ib_size_and_color, layout_font_size_and_color, R.mipmap.btn_format_activation);
            }
        } else if (id == R.id.ib_template_select) {
            if (ib_template_select.getTag() != null) {
                hideBottom();
            } else {
                hideLayout(ib_size_and_color, R.mipmap.btn_format_unactivated);
                showLayout(ib_template_select, layout_template, R.mipmap.btn_defoult_activated);
            }
        } else if (id == R.id.tv_back) {
            finish();
        } else if (id == R.id.tv_setting_save) {
            saveSetting();
        }
    }


    private void showSaveFontSettingDialog() {
        final MyDialog myDialog = new MyDialog(this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.showDialog(R.layout.dialog_save_setting, 0, 0);
        TextView yes = (TextView) myDialog.findViewById(R.id.yes);
        TextView tv_success_tip = (TextView) myDialog.findViewById(R.id.tv_success_tip);
        tv_success_tip.setText(getResources().getString(R.string.next_save_user_diary));
        // Confirming shows a success toast and closes the activity; the setting was already stored
        // before this dialog appeared.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommUtils.showToast(getString(R.string.diary_def_format_save_success));
                finish();
                myDialog.dismiss();
            }
        });
    }


    private void saveSetting() {
        settingInfo.fontSize = fontSize;
        settingInfo.fontColor = fontColor;
        settingInfo.templateName = mThemeName;
        settingInfo.fontFamily = typeFaceName;
        // Stored under the current base theme name, which may differ from the one settingInfo was
        // loaded from if the template selection changed the base.
        SettingManager.getInstance(mBaseThemeName).setEditorDefaultSetting(settingInfo);
        showSaveFontSettingDialog();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The download receiver is static on DownLoadFont; it is unregistered only when its flag
        // says it was registered. If unregistering throws IllegalArgumentException, the flag is
        // cleared and the log line is skipped.
        if (DownLoadFont.receiver != null) {
            if (DownLoadFont.receiver.getRegisteFlag()) {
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
}
