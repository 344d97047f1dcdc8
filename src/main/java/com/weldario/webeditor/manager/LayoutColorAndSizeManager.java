/*
 * Builds the text-formatting panel of a rich-text editor and connects each control to a formatting
 * call on HtmlManager. The constructor copies shared views and managers from LayoutManager.
 * initColorAndSize must run before setOnColorAndSizeClick or initFontName, because it inflates the
 * views and creates the font adapter they use. Click handlers share typeFaceName, fontSize,
 * fontColor and isDowning, and write back the user's current choice there. setFirstDefaultSet has
 * to come before initColorAndSize if the stored size and color should decide where the wheels
 * start. A set of string helpers flattens editor HTML to text with br breaks while keeping img
 * tags.
 */
package com.weldario.webeditor.manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.mark.common.component.OnDownloadCompleteListener;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.webeditor.R;
import com.weldario.webeditor.adapter.ColorGridViewAdapter;
import com.weldario.webeditor.adapter.FontGridViewAdapter;
import com.weldario.webeditor.adapter.SizeGridViewAdapter;
import com.weldario.webeditor.compoment.DownLoadFont;
import com.weldario.webeditor.utils.EditorConst;
import com.weldario.webeditor.utils.EditorUtils;
import com.weldario.webeditor.view.DiaryWriteViewer;
import com.weldario.webeditor.view.MyDialog;
import com.weldario.webeditor.view.WaveView;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: LayoutColorAndSizeManager
 * @Description: 粗体，斜体等初始化类
 */
public class LayoutColorAndSizeManager {
    private Activity mActivity;
    private DiaryWriteViewer diaryWriteViewer;
    private HtmlManager htmlManager;
    private LayoutManager layoutManager;
    private LayoutInflater mInflater;
    private View layout_size_and_color;
    /**
     * When this is null, initColorAndSize hides the settings icon in the panel.
     */
    private ImageView iv_change_template;
    private ImageView rb_left, rb_center, rb_right, spacing_normal, spacing_aa, spacing_a_a, icon_small, icon_normal, icon_big; // 对齐，间距，垂直icon
    private ImageButton rb_size_color, rb_board;
    /**
     * Filled in initColorAndSize from the theme attribute web_editor_panel_item_sel. Its
     * resourceId is the highlight drawable placed behind whichever alignment, spacing or
     * line-height button is currently selected.
     */
    private TypedValue typedValue;

    /**
     * Holds exactly one child at a time, either the size/color sub-panel or the alignment
     * sub-panel, swapped by changeFontLayout.
     */
    private LinearLayout ll_font_size_and_algin;
    private View layout_font_size_and_color, layout_font_algin;

    // 默认字体名字
    public String typeFaceName = "def";

    private FontGridViewAdapter fontGridViewAdapter;

    /**
     * 0 means unset; otherwise it holds a size level from 1 to 7, which initSizeData turns into a
     * wheel index by subtracting 1.
     */
    private int fontSize = 0; // 默认size

    /**
     * Holds a "#rrggbb" string in lower-case hex once a color is picked, because that is what
     * setInitColor produces. An empty or non-"#" value makes initColorData fall back to its
     * default wheel position.
     */
    private String fontColor = ""; // 默认颜色

    /**
     * Public so other classes can read it; this class only sets it to true when the user confirms
     * the clear-style dialog and never resets it.
     */
    public boolean isClearStyle = false; // 是否清除style属性

    /**
     * True while a font download is running; the font grid shows a wait toast instead of acting,
     * and only the download-complete callback sets it back to false.
     */
    private boolean isDowning = false;

    /**
     * Takes references from LayoutManager, so that manager's fields must already be assigned when
     * this runs; anything still null there stays null here.
     */
    public LayoutColorAndSizeManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        this.htmlManager = layoutManager.htmlManager;
        this.mActivity = layoutManager.mActivity;
        this.mInflater = layoutManager.mInflater;
        this.rb_board = layoutManager.rb_board;
        this.rb_size_color = layoutManager.rb_size_color;
        this.diaryWriteViewer = layoutManager.diaryWriteViewer;
        this.iv_change_template = layoutManager.iv_change_template;
    }

    // 初始化颜色，字号视图
    public void initColorAndSize() {

        // All three layouts are inflated without a parent, so nothing shows until changeFontLayout
        // or LayoutManager.showLayout attaches them.
        layout_size_and_color = mInflater.inflate(R.layout.layout_size_color, null);
        layout_font_size_and_color = mInflater.inflate(R.layout.layout_font_size_and_color, null);
        layout_font_algin = mInflater.inflate(R.layout.layout_font_algin, null);


        ll_font_size_and_algin = (LinearLayout) layout_size_and_color.findViewById(R.id.ll_font_size_and_algin);
        // Starts with the size/color sub-panel visible; cb_05 later swaps in the alignment
        // sub-panel.
        changeFontLayout(layout_font_size_and_color);
        // 初始化面板;
        CheckBox cb_01 = (CheckBox) layout_size_and_color.findViewById(R.id.cb_1);
        CheckBox cb_02 = (CheckBox) layout_size_and_color.findViewById(R.id.cb_2);
        CheckBox cb_03 = (CheckBox) layout_size_and_color.findViewById(R.id.cb_3);
        CheckBox cb_04 = (CheckBox) layout_size_and_color.findViewById(R.id.cb_4);
        CheckBox cb_05 = (CheckBox) layout_size_and_color.findViewById(R.id.cb_5);
        ImageView iv_editor_settings = (ImageView) layout_size_and_color.findViewById(R.id.iv_editor_settings);
        // With no template changer present, the settings icon is removed from the layout so its
        // clear-style dialog cannot be opened.
        if (iv_change_template == null) {
            iv_editor_settings.setVisibility(View.GONE);
        }

        rb_left = (ImageView) layout_font_algin.findViewById(R.id.rb_left);
        rb_center = (ImageView) layout_font_algin.findViewById(R.id.rb_center);
        rb_right = (ImageView) layout_font_algin.findViewById(R.id.rb_right);

        spacing_normal = (ImageView) layout_font_algin.findViewById(R.id.spacing_normal);
        spacing_aa = (ImageView) layout_font_algin.findViewById(R.id.spacing_aa);
        spacing_a_a = (ImageView) layout_font_algin.findViewById(R.id.spacing_a_a);

        icon_small = (ImageView) layout_font_algin.findViewById(R.id.icon_small);
        icon_normal = (ImageView) layout_font_algin.findViewById(R.id.icon_normal);
        icon_big = (ImageView) layout_font_algin.findViewById(R.id.icon_big);

        CheckBox cb_number = (CheckBox) layout_font_algin.findViewById(R.id.cb_number);
        CheckBox cb_point = (CheckBox) layout_font_algin.findViewById(R.id.cb_point);
        CheckBox cb_first_line = (CheckBox) layout_font_algin.findViewById(R.id.cb_first_line);
        // The grid position indexes this list, and the chosen entry's text serves both as the .ttf
        // file base name and as the typeface name passed to HtmlManager, so the order and the
        // strings matter.
        ArrayList<String> list = new ArrayList<>();
        list.add(mActivity.getResources().getString(R.string.def));
        list.add(mActivity.getResources().getString(R.string.young));
        list.add(mActivity.getResources().getString(R.string.kai));
        list.add(mActivity.getResources().getString(R.string.xingkai));
        initFontData(layout_font_size_and_color, list);

        setListener(cb_01, cb_02, cb_03, cb_04, cb_05, iv_editor_settings);

        // The highlight resource is resolved here, after the listeners below are attached but
        // before any click can happen; every toggle handler reads typedValue.resourceId at click
        // time.
        typedValue = new TypedValue();
        mActivity.getTheme().resolveAttribute(R.attr.web_editor_panel_item_sel, typedValue, true);

        setAlignListener();
        setSpacingListener();
        setVerticalListener();
        setNumberListener(cb_number, cb_point, cb_first_line);

        // Both calls read fontSize and fontColor to set the starting wheel positions, so
        // setFirstDefaultSet values must be stored before initColorAndSize runs.
        initSizeData();
        initColorData();

    }

    // 设置字体
    public void setTypeFace(String fontName) {
        this.typeFaceName = fontName;
    }

    /**
     * The old sub-panel is removed first because a view can have only one parent; adding the same
     * view again while it is still attached elsewhere would throw.
     */
    private void changeFontLayout(View view) {
        ll_font_size_and_algin.removeAllViews();
        ll_font_size_and_algin.addView(view);
    }

    // 初始化字体
    public void initFontName() {
        // Null, empty and "def" are all skipped. Otherwise the typeface is applied to the document
        // and marked in the grid; fontGridViewAdapter must exist, so initColorAndSize must have
        // run.
        if (typeFaceName != null && !typeFaceName.isEmpty() && !typeFaceName.equals("def")) {
            htmlManager.setFontTypeface(typeFaceName);
            fontGridViewAdapter.setSelectPosition(typeFaceName);
        }
    }

    // 设置初始的字号、颜色和字体
    public void setFirstDefaultSet(int fontSize, String fontColor, String typeFaceName) {
        this.fontSize = fontSize;
        this.fontColor = fontColor;
        this.typeFaceName = typeFaceName;
    }

    public void setOnColorAndSizeClick() {
        // A null tag on the button takes the opening path: other panels are hidden and this panel
        // is shown with the activated icon. Otherwise the panel closes toward the keyboard, which
        // is reopened if the web view has focus; without focus the bottom area is hidden.
        if (rb_size_color.getTag() == null) {
            layoutManager.hideOthers(rb_size_color);
            layoutManager.showLayout(rb_size_color, layout_size_and_color, R.mipmap.btn_format_activation);
        } else {
            layoutManager.hideOthersSaveKeyboard(rb_board);
            if (LayoutManager.webIsFocus) {
                EditorUtils.showKeyBoard(diaryWriteViewer);
            } else {
                layoutManager.hideBottom();
            }
        }
    }

    /**
     * 对齐
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setAlignListener() {

        rb_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CommLog.e("setAlignListener", "left");
                rb_left.setBackground(mActivity.getResources().getDrawable(typedValue.resourceId));
                rb_center.setBackground(null);
                rb_right.setBackground(null);
                htmlManager.setLeft();
            }
        });

        rb_center.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CommLog.e("setAlignListener", "rb_center");
                rb_left.setBackground(null);
                rb_center.setBackground(mActivity.getResources().getDrawable(typedValue.resourceId));
                rb_right.setBackground(null);
                htmlManager.setCenter();
            }
        });

        rb_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommLog.e("setAlignListener", "rb_right");
                rb_left.setBackground(null);
                rb_center.setBackground(null);
                rb_right.setBackground(mActivity.getResources().getDrawable(typedValue.resourceId));
                htmlManager.setRight();
            }
        });

    }

    /**
     * 间距
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setSpacingListener() {

        spacing_normal.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CommLog.e("setSpacingListener", "spacing normal");
                spacing_normal.setBackground(mActivity.getResources().getDrawable(typedValue.resourceId));
                spacing_aa.setBackground(null);
                spacing_a_a.setBackground(null);
                htmlManager.setLetterSpacing("0.05rem");
            }
        });

        spacing_aa.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommLog.e("setSpacingListener", "spacing aa");
                spacing_aa.setBackground(mActivity.getResources().getDrawable(typedValue.resourceId));
                spacing_normal.setBackground(null);
                spacing_a_a.setBackground(null);
                htmlManager.setLetterSpacing("normal");
            }
        });

        spacing_a_a.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommLog.e("setSpacingListener", "spacing a_a");
                spacing_aa.setBackground(null);
                spacing_normal.setBackground(null);
                spacing_a_a.setBackground(mActivity.getResources().getDrawable(typedValue.resourceId));
                htmlManager.setLetterSpacing("0.3rem");
            }
        });

    }

    /**
     * 垂直
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setVerticalListener() {

        icon_small.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommLog.e("setVerticalListener", "icon_small");
                icon_small.setBackground(mActivity.getResources().getDrawable(typedValue.resourceId));
                icon_normal.setBackground(null);
                icon_big.setBackground(null);
                htmlManager.setLineHeight("100%");
            }
        });

        icon_normal.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CommLog.e("setVerticalListener", "icon_normal");
                icon_normal.setBackground(mActivity.getResources().getDrawable(typedValue.resourceId));
                icon_small.setBackground(null);
                icon_big.setBackground(null);
                htmlManager.setLineHeight("normal");
            }
        });

        icon_big.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommLog.e("setVerticalListener", "icon_big");
                icon_normal.setBackground(null);
                icon_small.setBackground(null);
                icon_big.setBackground(mActivity.getResources().getDrawable(typedValue.resourceId));
                htmlManager.setLineHeight("240%");
            }
        });

    }

    /**
     * 标签
     */
    private void setNumberListener(CheckBox cb_number, CheckBox cb_point, CheckBox cb_first_line) {

        cb_number.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        cb_point.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The paragraph class is sent on every change, checking or unchecking; isChecked
                // is not read.
                htmlManager.setParagraphClass("yinji_editor_list_disc");
            }
        });

        cb_first_line.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                htmlManager.setParagraphClass("yinji_editor_text_indent");
            }
        });

    }

    /**
     * The passed view is the size/color sub-panel, which also holds the WaveView used for download
     * progress, so it is kept for showDownloadFontDialog.
     */
    private void initFontData(final View view, final ArrayList<String> list) {
        GridView grid = (GridView) view.findViewById(R.id.grid_font);

        fontGridViewAdapter = new FontGridViewAdapter(mActivity, list);
        grid.setAdapter(fontGridViewAdapter);
        grid.setOnItemClickListener(new OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                final String fontName = list.get(position);

                // For an entry named X the code checks FONT_PATH/X.ttf; the font applies at once
                // only if that file exists with non-zero length, or if the name is "def".
                String fontPath = ResourceManager.FONT_PATH + File.separator + fontName + ".ttf";
                final File fontFile = new File(fontPath);
                if (isDowning) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.font_loading_wait), Toast.LENGTH_SHORT).show();
                } else {
                    if ((fontFile.exists() && fontFile.length() > 0) || fontName.equals("def")) {
                        fontGridViewAdapter.setSelectPosition(fontName);
                        htmlManager.setFontTypeface(fontName);
                        typeFaceName = fontName;
                    } else {
                        // 弹出框，询问是否下载
                        fontGridViewAdapter.setSelectPosition(fontName);
                        showDownloadFontDialog(view, fontName);
                    }
                }
            }
        });
    }

    /**
     * Asks whether to download the missing font. "no" and the no-network case both restore the
     * grid mark to the last applied font and close the dialog. "yes" with network starts an
     * asynchronous download.
     */
    private void showDownloadFontDialog(View view, final String fontName) {
        final WaveView wave_view_font = (WaveView) view.findViewById(R.id.wave_view_font);
        final MyDialog myDialog = new MyDialog(mActivity);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.showDialog(R.layout.dialog_test, 0, 0);
        TextView no = (TextView) myDialog.findViewById(R.id.on);
        TextView yes = (TextView) myDialog.findViewById(R.id.yes);
        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 刷新适配器
                fontGridViewAdapter.setSelectPosition(typeFaceName);
                myDialog.dismiss();
            }
        });
        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调用下载方法
                if (!CommUtils.hasInternet()) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.not_net), Toast.LENGTH_SHORT).show();
                    // 刷新适配器
                    fontGridViewAdapter.setSelectPosition(typeFaceName);
                    myDialog.dismiss();
                } else {
                    // The flag is set before the download starts so further grid taps show the
                    // wait toast. The dialog is closed right away while progress stays visible in
                    // the WaveView.
                    isDowning = true;
                    wave_view_font.setVisibility(View.VISIBLE);
                    DownLoadFont downLoadFont = new DownLoadFont(mActivity, fontName, wave_view_font);
                    downLoadFont.downloadFont(new OnDownloadCompleteListener() {
                        @Override
                        public void onDownloadComplete() {
                            isDowning = false;
                            wave_view_font.setVisibility(View.GONE);
                            fontGridViewAdapter.setSelectPosition(fontName);
                            htmlManager.setFontTypeface(fontName);
                            typeFaceName = fontName;
                        }
                    });
                    myDialog.dismiss();
                }
            }
        });
    }

    /**
     * Boxes cb_01 to cb_04 call the bold, italic, underline and strike-through toggles on every
     * change, without reading isChecked. cb_05 switches sub-panels, and the settings icon opens
     * the clear-style dialog.
     */
    private void setListener(CheckBox cb_01, CheckBox cb_02, CheckBox cb_03,
                             CheckBox cb_04, CheckBox cb_05, ImageView settings) {
        cb_01.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton,
                                         boolean isChecked) {
                htmlManager.setBold();
            }
        });

        cb_02.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton,
                                         boolean isChecked) {

                htmlManager.setItalic();
            }
        });

        cb_03.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton,
                                         boolean isChecked) {
                htmlManager.setUnderline();

            }
        });

        cb_04.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton,
                                         boolean isChecked) {
                htmlManager.setStrikeThrough();

            }
        });

        cb_05.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton,
                                         boolean isChecked) {

                // Checked shows the alignment, spacing and list sub-panel; unchecked brings back
                // the font, size and color sub-panel.
                if (isChecked) {
                    changeFontLayout(layout_font_algin);
                } else {
                    changeFontLayout(layout_font_size_and_color);
                }
            }
        });
        settings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearStyleDialog();
            }
        });
    }

    // 显示清除样式弹框
    private void showClearStyleDialog() {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(mActivity);
        normalDialog.setTitle(mActivity.getResources().getString(R.string.clear_all_style));
        normalDialog.setMessage(mActivity.getResources().getString(R.string.cleared_recover_default_style));
        normalDialog.setPositiveButton(mActivity.getResources().getString(R.string.pickerview_submit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The public flag is set before the HTML request below, so it is already
                        // true when getHtmlAndroid is called. Hiding the layouts and requesting
                        // the HTML are posted to the UI thread.
                        isClearStyle = true;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                layoutManager.hideAllLayout();
                                htmlManager.getHtmlAndroid();
                            }
                        });

                    }
                });
        normalDialog.setNegativeButton(mActivity.getResources().getString(R.string.pickerview_close),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        normalDialog.show();
    }

    //还原富文本，去除所有HTML标签
    public String clearStyle(String str) {
        String htmlStr = str.replace("<br>", "\r\n");
        htmlStr = filterDivHtml(htmlStr);//过滤div标签
        htmlStr = filterPHtml(htmlStr);//过滤p标签
        htmlStr = filterHtml(htmlStr);//过滤其他html标签

        htmlStr = htmlStr.replace("\r\n", "<br>");
        return htmlStr;
    }

    //去除除img标签以外的所有Html标签
    public String filterHtml(String str) {
        // The negative lookahead keeps any tag whose text starts with "img" right after "<", and
        // removes every other opening or closing tag. The lazy ".*?" stops at the first ">", and
        // since "." does not match line breaks, a tag split across lines is left alone.
        String regEx = "<(?!img).*?>"; //匹配img以外的标签
        Pattern p_html = Pattern.compile(regEx);
        Matcher m_html = p_html.matcher(str);
        StringBuffer sb = new StringBuffer();
        boolean result = m_html.find();
        while (result) {
            m_html.appendReplacement(sb, "");
            result = m_html.find();
        }
        m_html.appendTail(sb);
        return sb.toString();
    }

    public String filterDivHtml(String str) {

        String htmlStr = str;
        // Matches run over the original str while replacements go into htmlStr via String.replace,
        // which swaps every equal literal copy at once; a repeated identical div is therefore
        // handled on its first match. The lazy body pairs an opening tag with the first closing
        // one, so "<div><div>x</div></div>" becomes "<div>x\r\n</div>", and filterHtml removes the
        // leftovers.
        String regEx = "<div.*?>([\\s\\S]*?)</div>"; //过滤所有div标签
        Pattern p_html = Pattern.compile(regEx);
        Matcher m_html = p_html.matcher(str);
        boolean result = m_html.find();
        while (result) {
            String group = m_html.group();
            String group2 = m_html.group(1) + "\r\n";
            htmlStr = htmlStr.replace(group, group2);
            result = m_html.find();
        }
        return htmlStr.toString();
    }

    public String filterPHtml(String str) {

        String htmlStr = str;
        // Works like filterDivHtml. Since ".*?" may follow "<p" directly, any tag whose name
        // starts with p is also taken as an opening tag here.
        String regEx = "<p.*?>([\\s\\S]*?)</p>"; //过滤所有p标签
        Pattern p_html = Pattern.compile(regEx);
        Matcher m_html = p_html.matcher(str);
        boolean result = m_html.find();
        while (result) {
            String group = m_html.group();
            String group2 = m_html.group(1) + "\r\n";
            htmlStr = htmlStr.replace(group, group2);
            result = m_html.find();
        }
        return htmlStr.toString();
    }

    /**
     * The Gallery starts far from index 0 so it can scroll both ways. Clicks map a position back
     * to the list with position % sizeList.size(), so the start value plus an offset picks an
     * entry.
     */
    private int sizeSelectPosition = 2100;

    private void initSizeData() {
        final Gallery wheel_font_size = (Gallery) layout_size_and_color.findViewById(R.id.gl_wheel_size);
        final ArrayList<Integer> sizeList = EditorUtils.getValuesFormSize();
        final SizeGridViewAdapter sizeGridViewAdapter = new SizeGridViewAdapter(mActivity, sizeList);

        wheel_font_size.setAdapter(sizeGridViewAdapter);
        wheel_font_size.setSpacing(0);

        sizeSelectPosition = 2100;
        if (fontSize > 0) {
            // Example: with seven sizes, fontSize 3 gives 2100 + 2 = 2102, and 2102 % 7 = 2, which
            // is the third size. The default +3 below gives 2103, which is index 3.
            int fontIndex = fontSize - 1;// fontSize为1~7，需-1才是对应的index
            sizeSelectPosition += fontIndex;
        } else {
            sizeSelectPosition += 3; // 默认selected position
        }
        wheel_font_size.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                sizeGridViewAdapter.setCilckedPosition(arg2);
                // The size value is turned back into a level from 1 to 7 by its position in
                // EditorConst.SIZE_VALUES; a value not found there leaves the level at 0.
                int size = sizeList.get(arg2 % sizeList.size());
                int fontSize = 0;
                if (size == EditorConst.SIZE_VALUES[0]) {
                    fontSize = 1;
                } else if (size == EditorConst.SIZE_VALUES[1]) {
                    fontSize = 2;
                } else if (size == EditorConst.SIZE_VALUES[2]) {
                    fontSize = 3;
                } else if (size == EditorConst.SIZE_VALUES[3]) {
                    fontSize = 4;
                } else if (size == EditorConst.SIZE_VALUES[4]) {
                    fontSize = 5;
                } else if (size == EditorConst.SIZE_VALUES[5]) {
                    fontSize = 6;
                } else if (size == EditorConst.SIZE_VALUES[6]) {
                    fontSize = 7;
                }
                // The qualified this is needed because the local fontSize shadows the field.
                // Storing it keeps the field in step with the size last sent to HtmlManager.
                LayoutColorAndSizeManager.this.fontSize = fontSize;
                htmlManager.setSize(fontSize);
            }
        });

        // Item callbacks are not fired while the wheel is still flinging. The Gallery selection
        // and the adapter highlight are then set to the same start position so both agree.
        wheel_font_size.setCallbackDuringFling(false);
        wheel_font_size.setSelection(sizeSelectPosition);
        sizeGridViewAdapter.setCilckedPosition(sizeSelectPosition);

    }

    private int colorSelectPosition = 1400;

    private void initColorData() {
        Gallery wheel_font_color = (Gallery) layout_size_and_color.findViewById(R.id.gl_wheel_color);
        final ArrayList<Integer> colorList = EditorUtils.getValuesFormColor();
        final ColorGridViewAdapter colorGridViewAdapter = new ColorGridViewAdapter(mActivity, colorList);
        wheel_font_color.setAdapter(colorGridViewAdapter);
        wheel_font_color.setSpacing(0);

        colorSelectPosition = 1400;
        if (fontColor != null && !fontColor.isEmpty() && fontColor.startsWith("#")) {
            // getColorIndex returns 0 when the stored color is not in the list. A "#" color that
            // does not match therefore starts at 1400, index 0, not at the default offset of 10.
            int fontIndex = getColorIndex(colorList);// 获取fontColor在colorList中的index
            colorSelectPosition += fontIndex;
        } else {
            colorSelectPosition += 10; // 默认selected position
        }

        wheel_font_color.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                colorGridViewAdapter.setCilckedPosition(arg2);
                // The list holds color resource ids, not colors; each is resolved to an ARGB int
                // before it is formatted and applied.
                int color = mActivity.getResources().getColor(colorList.get(arg2 % colorList.size()).intValue());
                setInitColor(color);
            }
        });

        wheel_font_color.setCallbackDuringFling(false);
        wheel_font_color.setSelection(colorSelectPosition);
        colorGridViewAdapter.setCilckedPosition(colorSelectPosition);
    }

    // 获取fontColor在colorList中的index
    private int getColorIndex(ArrayList<Integer> colorList) {
        // Each palette entry is formatted with getInitColor and compared with equals, which is
        // case-sensitive. The stored fontColor must use the same lower-case "#rrggbb" form to
        // match, and the first match wins.
        for (int i = 0; i < colorList.size(); i++) {
            int colorLocal = colorList.get(i).intValue();
            int color = mActivity.getResources().getColor(colorLocal);
            String colorStr = getInitColor(color);
            if (fontColor.equals(colorStr)) {
                return i;
            }
        }
        return 0;
    }

    private void setInitColor(int color) {
        // Alpha is masked off and bit 24 is set so toHexString always yields seven digits;
        // substring(1) drops that leading 1 and keeps a zero-padded six-digit value. Example:
        // 0xFF00FF80 becomes 0x0100FF80, then "100ff80", then "00ff80", giving "#00ff80".
        String c = Integer.toHexString(0x01000000 | (color & 0x00FFFFFF)).substring(1);
        if (c.length() < 6)
            c = "000000";
        c = "#" + c;
        // 赋值
        fontColor = c;
        htmlManager.setColor(c);
    }

    /**
     * Uses the same formatting as setInitColor but has no side effects; getColorIndex uses it so
     * palette entries and fontColor are compared in one format.
     */
    private String getInitColor(int color) {
        String c = Integer.toHexString(0x01000000 | (color & 0x00FFFFFF)).substring(1);
        if (c.length() < 6)
            c = "000000";
        c = "#" + c;
        return c;
    }
}
