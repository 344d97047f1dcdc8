/*
 * Shows a preview editor where the user picks a default font face, size and colour, and a
 * template, for new diary or note entries; each pick is applied to the preview at once. onCreate
 * applies the theme, binds the views, wraps the preview viewer in an HtmlManager, and picks a
 * diary or a note controller from the "isTheme" extra. It then posts INIT_WEB_EDIT and builds the
 * bottom panel. The current choices live in the public fields typeFaceName, fontSize and
 * fontColor, and resetHtml applies them to the preview again. Template pages return through
 * onActivityResult, which reloads the template list and posts LOAD_CHANGE_TEMPLATE.
 */
package com.weldario.app.unit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.controller.DefaultSettingDiaryController;
import com.weldario.app.unit.controller.DefaultSettingNoteController;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.component.OnDownloadCompleteListener;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.ResourceManager;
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
import java.util.ArrayList;

public class DefaultSettingActivity extends BaseActivity {

    /**
     * Web preview of the entry; onCreate wraps it in htmlManager, and every look change goes
     * through that wrapper.
     */
    public DiaryWriteViewer diary_view_setting;
    /**
     * 初始化Web编辑器
     */
    public static final int INIT_WEB_EDIT = 12012;

    /**
     * 启动模板更改
     */
    public static final int LOAD_CHANGE_TEMPLATE = 12013;

    private LayoutInflater mInflater;

    /**
     * Not assigned in this class, but onActivityResult calls it without a null check, so it has to
     * be set before a template request returns.
     */
    public TemplateSelectLayoutManager templateSelectLayout;

    private HtmlManager htmlManager;

    public TextView tv_top_tip;
    public TextView tv_back;
    public TextView tv_setting_save;
    public ImageButton ib_size_and_color;
    public ImageButton ib_template_select;

    /**
     * 选择字体样式时，底部的布局
     */
    public View layout_font_size_and_color;

    public View layout_template;

    /**
     * 底部布局
     */
    private LinearLayout view_bottom;

    /**
     * 基础模板名称
     */
    public String mBaseThemeName = "";
    /**
     * 模板名称
     */
    public String mThemeName = "";

    /**
     * 字体样式
     */
    public String typeFaceName = "def";
    /**
     * 字体大小
     */
    public int fontSize = 0;
    /**
     * 字体颜色
     */
    public String fontColor = "";

    private FontGridViewAdapter fontGridViewAdapter;

    private boolean isDowning = false;

    // 尺寸和颜色滚轮的初始选中位置
    private int sizeSelectPosition = 2100;

    private int colorSelectPosition = 1400;

    /**
     * True while view_bottom has its panel height; showLayout calls showBottom only when this is
     * false.
     */
    public boolean bottomIsShow = false;

    /**
     * Taken from the "isTheme" extra; it decides which controller onCreate creates.
     */
    public boolean isTheme = false;

    /** 当前的应用主题 */
    public int mCurrTheme;

    /**
     * Order matters: themes are set before setContentView, initView must run before HtmlManager is
     * built on its viewer, and initBottom comes last.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The system theme is applied first; a non-zero "theme" extra then replaces it. Both
        // happen before the layout is inflated, so the layout uses them.
        setTheme(NightModeToggle.getCurrentSystemTheme());
        mCurrTheme = getIntent().getIntExtra("theme", 0);  //默认主题

        isTheme = getIntent().getBooleanExtra("isTheme", false);

        if (mCurrTheme != 0)
            setTheme(mCurrTheme);

        setContentView(R.layout.act_default_setting);

        initView();

        htmlManager = new HtmlManager(diary_view_setting);

        if (isTheme) {
            baseController = new DefaultSettingDiaryController(this);
        } else {
            baseController = new DefaultSettingNoteController(this);
        }

        /**初始化Web编辑器*/
        sendMainHandlerMessage(INIT_WEB_EDIT, 0);

        initBottom();
    }

    /**
     * The three bottom panels are inflated with no parent, so showLayout can add them to
     * view_bottom later.
     */
    private void initView() {
        mInflater = LayoutInflater.from(this);

        diary_view_setting = (DiaryWriteViewer) findViewById(R.id.diary_view_setting);

        tv_top_tip = (TextView) findViewById(R.id.tv_top_tip);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_setting_save = (TextView) findViewById(R.id.tv_setting_save);

        //一级底部按钮
        ib_size_and_color = (ImageButton) findViewById(R.id.ib_size_and_color);
        ib_template_select = (ImageButton) findViewById(R.id.ib_template_select);

        view_bottom = (LinearLayout) findViewById(R.id.view_bottom);

        View layout_size_and_color = mInflater.inflate(R.layout.layout_size_color, null);
        layout_size_and_color.findViewById(R.id.rl_set_align).setVisibility(View.GONE);
        layout_font_size_and_color = mInflater.inflate(R.layout.layout_font_size_and_color, null);
        layout_template = mInflater.inflate(R.layout.layout_edit_template_set_def, null);

    }

    /**
     * The display names also serve as font file base names under ResourceManager.FONT_PATH when a
     * font is clicked.
     */
    private void initBottom() {
        final ArrayList<String> list = new ArrayList<String>();
        list.add(getResources().getString(R.string.def));
        list.add(getResources().getString(R.string.young));
        list.add(getResources().getString(R.string.kai));
        list.add(getResources().getString(R.string.xingkai));
        initFontData(layout_font_size_and_color, list);
        initSizeData();
        initColorData();

        // The screen opens with the size and colour panel shown and its button in the active
        // image.
        showLayout(ib_size_and_color, layout_font_size_and_color, R.mipmap.btn_format_activation);
    }

    /**
     * A click is refused with a toast while a download runs. A font already on disk, or the name
     * "def", is applied at once; any other font is highlighted and the download dialog opens.
     */
    private void initFontData(final View view1, final ArrayList<String> list) {
        GridView grid = (GridView) view1.findViewById(R.id.grid_font);
        fontGridViewAdapter = new FontGridViewAdapter(this, list);
        grid.setAdapter(fontGridViewAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                final String fontName = list.get(position);
                String fontFileName = ResourceManager.FONT_PATH + File.separator + fontName + ".ttf";
                File file = new File(fontFileName);
                if (isDowning) {
                    Toast.makeText(DefaultSettingActivity.this, getString(R.string.note_def_format_downloading), Toast.LENGTH_SHORT).show();
                } else {
                    // A zero-length file counts as missing, so an empty font file leads to the
                    // download dialog again.
                    if ((file.exists() && file.length() > 0) || fontName.equals("def")) {
                        fontGridViewAdapter.setSelectPosition(fontName);
                        htmlManager.setLookFontTypeface(fontName);
                        typeFaceName = fontName;
                    } else {
                        // The highlight moves before the download; cancelling or having no network
                        // moves it back to typeFaceName.
                        fontGridViewAdapter.setSelectPosition(fontName);
                        showDownloadFontDialog(view1, fontName);
                    }
                }
            }
        });
    }

    /**
     * The dialog closes as soon as a choice is made. With a connection, "yes" shows the wave view
     * and starts DownLoadFont. Only the completion callback applies the font and clears isDowning.
     */
    private void showDownloadFontDialog(final View view, final String fontName) {
        final WaveView wave_view_font = (WaveView) view.findViewById(R.id.wave_view_font);
        final MyDialog myDialog = new MyDialog(this);

        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.showDialog(R.layout.dialog_test, 0, 0);
        TextView no = (TextView) myDialog.findViewById(R.id.on);
        TextView yes = (TextView) myDialog.findViewById(R.id.yes);
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                fontGridViewAdapter.setSelectPosition(typeFaceName);
                myDialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (CommUtils.hasInternet()) {
                    // While this is true, initFontData's click handler rejects every grid click.
                    isDowning = true;
                    wave_view_font.setVisibility(View.VISIBLE);
                    DownLoadFont downLoadFont = new DownLoadFont(DefaultSettingActivity.this, fontName, wave_view_font);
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
                } else {
                    Toast.makeText(DefaultSettingActivity.this, "当前无网络", Toast.LENGTH_SHORT).show();
                    fontGridViewAdapter.setSelectPosition(typeFaceName);
                    myDialog.dismiss();
                }
            }
        });
    }

    /**
     * The size wheel maps a stored level of 1 to 7 to index level - 1. An unset level of 0 falls
     * back to index 3, so fontSize 2 gives start position 2101.
     */
    private void initSizeData() {
        Gallery wheel_font_size = (Gallery) layout_font_size_and_color.findViewById(R.id.gl_wheel_size);
        final ArrayList<Integer> sizeList = EditorUtils.getValuesFormSize();
        final SizeGridViewAdapter sizeGridViewAdapter = new SizeGridViewAdapter(this, sizeList);
        wheel_font_size.setAdapter(sizeGridViewAdapter);
        wheel_font_size.setSpacing(0);

        if (fontSize > 0) {
            int index = fontSize - 1;
            sizeSelectPosition += index;
        } else {
            sizeSelectPosition += 3;
        }
        wheel_font_size.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                sizeGridViewAdapter.setCilckedPosition(position);
                int real_pos = position % sizeList.size();
                int realSize = sizeList.get(real_pos);
                int fontSize = 0;
                // The wheel value is matched against the first seven EditorConst.SIZE_VALUES to
                // get level 1 to 7; a value outside them leaves level 0, which resetHtml later
                // skips.
                if (realSize == EditorConst.SIZE_VALUES[0]) {
                    fontSize = 1;
                } else if (realSize == EditorConst.SIZE_VALUES[1]) {
                    fontSize = 2;
                } else if (realSize == EditorConst.SIZE_VALUES[2]) {
                    fontSize = 3;
                } else if (realSize == EditorConst.SIZE_VALUES[3]) {
                    fontSize = 4;
                } else if (realSize == EditorConst.SIZE_VALUES[4]) {
                    fontSize = 5;
                } else if (realSize == EditorConst.SIZE_VALUES[5]) {
                    fontSize = 6;
                } else if (realSize == EditorConst.SIZE_VALUES[6]) {
                    fontSize = 7;
                }
                htmlManager.setLookSize(fontSize);
                DefaultSettingActivity.this.fontSize = fontSize;
            }
        });
        wheel_font_size.setCallbackDuringFling(false);
        // The start position and the highlighted position are the same index, so the shown item
        // and the highlight match.
        wheel_font_size.setSelection(sizeSelectPosition);
        sizeGridViewAdapter.setCilckedPosition(sizeSelectPosition);
    }

    /**
     * colorList holds colour resource ids, which are resolved with getColor before use.
     */
    private void initColorData() {
        Gallery wheel_font_color = (Gallery) layout_font_size_and_color.findViewById(R.id.gl_wheel_color);
        final ArrayList<Integer> colorList = EditorUtils.getValuesFormColor();
        final ColorGridViewAdapter colorGridViewAdapter = new ColorGridViewAdapter(this, colorList);
        wheel_font_color.setAdapter(colorGridViewAdapter);
        wheel_font_color.setSpacing(0);

        // A stored "#rrggbb" colour selects its index in the list; anything else falls back to
        // index 10.
        if (fontColor != null && !fontColor.isEmpty() && fontColor.startsWith("#")) {
            int index = getColorIndex(colorList);
            colorSelectPosition += index;
        } else {
            colorSelectPosition += 10;
        }

        wheel_font_color.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                colorGridViewAdapter.setCilckedPosition(position);
                int real_pos = position % colorList.size();
                int realColor = colorList.get(real_pos);
                int fontColor = getResources().getColor(realColor);
                setInitColor(fontColor);
            }
        });
        wheel_font_color.setCallbackDuringFling(false);
        wheel_font_color.setSelection(colorSelectPosition);
        colorGridViewAdapter.setCilckedPosition(colorSelectPosition);
    }

    /**
     * This is a linear search that compares each resource colour, turned to "#rrggbb", with
     * fontColor. No match returns 0, the same as the first entry. toHexString gives lowercase, so
     * an uppercase fontColor never matches.
     */
    private int getColorIndex(ArrayList<Integer> colorList) {
        int initColor = 0;
        for (int i = 0; i < colorList.size(); i++) {
            int color = colorList.get(i);
            int tmpColor = getResources().getColor(color);
            String colorHtml = getInitColor(tmpColor);
            if (fontColor.equals(colorHtml)) {
                initColor = i;
                break;
            }
        }
        return initColor;
    }

    private String getInitColor(int color) {
        // Masking drops the alpha byte, and adding 0x1000000 forces seven hex digits, so
        // substring(1) keeps leading zeros. Example: 0xFF0000FF becomes 0xFF, then 0x10000FF,
        // "10000ff", then "#0000ff".
        String hexColor = Integer.toHexString(0x1000000 + (color & 0xFFFFFF)).substring(1);
        if (hexColor.length() < 6) {
            hexColor = "000000";
        }
        hexColor = "#" + hexColor;

        return hexColor;
    }

    /**
     * Same conversion as getInitColor; the result is stored as fontColor and sent to the preview.
     */
    private void setInitColor(int color) {
        String hexColor = Integer.toHexString(0x1000000 + (color & 0xFFFFFF)).substring(1);
        if (hexColor.length() < 6) {
            hexColor = "000000";
        }
        hexColor = "#" + hexColor;
        fontColor = hexColor;
        htmlManager.setLookColor(fontColor);
    }

    /**
     * Applies the saved size, colour and non-default font to the preview again. It uses
     * fontGridViewAdapter, so it must run after initBottom.
     */
    public void resetHtml() {
        if (fontSize > 0)
            htmlManager.setLookSize(fontSize);

        if (fontColor != null && !fontColor.isEmpty() && fontColor.startsWith("#"))
            htmlManager.setLookColor(fontColor);

        if (typeFaceName != null && !typeFaceName.isEmpty() && !typeFaceName.equals("def")) {
            htmlManager.setLookFontTypeface(typeFaceName);
            fontGridViewAdapter.setSelectPosition(typeFaceName);
        }
    }

    /**
     * Both buttons return to their inactive images, and the panel collapses to height 0 instead of
     * being removed.
     */
    public void hideBottom() {
        hideLayout(ib_size_and_color, R.mipmap.btn_format_unactivated);
        hideLayout(ib_template_select, R.mipmap.btn_defoult_unactivated);

        bottomIsShow = false;
        view_bottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
    }

    private void showBottom() {
        bottomIsShow = true;
        // The height comes from the "BoardKeyHeight" preference, 800 px when it is not stored.
        int bottomHeight = CommUtils.getPreferenceInt("BoardKeyHeight", 800);
        view_bottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bottomHeight));
    }

    /**
     * This clears all of view_bottom, not only this button's panel; the null tag marks the button
     * inactive.
     */
    public void hideLayout(ImageButton button, int normol) {
        button.setImageDrawable(getResources().getDrawable(normol));
        view_bottom.removeAllViews();
        button.setTag(null);
    }

    /**
     * addView needs a panel that has no parent, so the previous panel must be cleared through
     * hideLayout first. Tag 1 marks the button active.
     */
    public void showLayout(ImageButton button, View addView, int pressed) {
        button.setImageDrawable(getResources().getDrawable(pressed));
        view_bottom.addView(addView);
        if (!bottomIsShow) {
            showBottom();
        }
        button.setTag(1);
    }

    /**
     * resultCode is ignored; only a non-null data intent counts. Request 1120 returns a saved
     * template name, and 1121 returns base and template names. A missing extra keeps the earlier
     * value, and both paths reload the template fragment and post LOAD_CHANGE_TEMPLATE.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1120 && data != null) {
            String name = data.getStringExtra("template_save_name");
            ViewPagerTemplateIndicator.oldCurrtAdapter = 0;
            if (name != null) {
                mThemeName = name;
            }

            templateSelectLayout.setSomeSetName(mThemeName);
            templateSelectLayout.initTemplateFragment();
            sendMainHandlerMessage(LOAD_CHANGE_TEMPLATE, 0);
        } else if (requestCode == 1121 && data != null) {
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
            sendMainHandlerMessage(LOAD_CHANGE_TEMPLATE, 0);
        }
    }

    /**
     * The shared static DownLoadFont receiver is unregistered if its flag says registered. If that
     * receiver was not registered here, IllegalArgumentException clears the flag and returns
     * before the log line.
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
