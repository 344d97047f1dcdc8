/*
 * Manages the bottom panel area of a web-based editor and keeps it in step with the soft keyboard.
 * It sets the height of a bottom container to the last known keyboard height, switches the icons
 * and tags of the toolbar buttons, and shows or hides a toolbar container using a config string
 * that the page sends in through a JavaScript bridge. The nested Builder collects the activity,
 * the web viewer, optional views and flags, and build() constructs the manager; the constructor
 * runs init() right away. Keyboard open and hide events drive showBottom and hideBottom. The
 * static flags and mConfig share state across instances and callbacks. A button tag of 1 marks the
 * button as active, and null marks it as inactive.
 */
package com.weldario.webeditor.manager;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.webeditor.R;
import com.weldario.webeditor.toolbar.HorizontalYJToolbar;
import com.weldario.webeditor.utils.EditorUtils;
import com.weldario.webeditor.utils.SoftKeyBoardListener;
import com.weldario.webeditor.utils.SoftKeyboardState;
import com.weldario.webeditor.view.DiaryWriteViewer;

public class LayoutManager {
    /**
     * Copied from Builder.setSystemThemeValue, and stays 0 when that setter is never called.
     */
    protected int mSysCurrentTheme = 0;
    public DiaryWriteViewer diaryWriteViewer;
    public LinearLayout view_bottom;
    public HtmlManager htmlManager;
    public TextView tv_no_height_tip;
    /**
     * 是否是精简版的
     */
    public boolean isOnlySaveRecord = false;
    public ImageButton rb_image;
    public ImageButton rb_size_color;
    public ImageButton rb_record;
    public ImageButton rb_emoj;
    public ImageButton rb_board;
    /**
     * Static, so it is shared by every instance; it is true while view_bottom has the keyboard
     * height, and showLayout reads it so it resizes only when the panel is collapsed.
     */
    public static boolean bottomIsShow;
    /**
     * 获取模板的 imageview
     */
    public ImageView iv_change_template;
    /**
     * Parent of the custom toolbar; showOrHideToolbar shows it only for a non-empty config.
     */
    private View rootView;

    /**
     * Pixel height given to view_bottom by showBottom; it stays 0 until a saved or reported height
     * arrives, and in that case the panel opens with zero height.
     */
    public int keyBoardHeight;
    public static boolean keyBoardIsOpen;
    public static boolean webIsFocus;

    /**
     * Written by the page through GetConfig and read each time the keyboard opens, so the last
     * value pushed wins.
     */
    public static String mConfig = "";
    /**
     * Index i hides toolbar child i, so this order must match the child order of
     * horizontalYJToolbar; matching is by substring, e.g. config "voice,pic" hides children 1, 3
     * and 4.
     */
    private String[] configArr = {"voice", "font", "pic", "template", "emoj"};

    public Activity mActivity;
    private HorizontalYJToolbar horizontalYJToolbar;
    public LayoutInflater mInflater;

    /**
     * Reachable only through Builder.build(); every field is assigned before init() because the
     * init steps read them.
     */
    private LayoutManager(Builder builder) {
        mActivity = builder.mActivity;
        diaryWriteViewer = builder.diaryWriteViewer;
        htmlManager = builder.htmlManager;
        view_bottom = builder.view_bottom;
        rootView = builder.rootView;
        isOnlySaveRecord = builder.isOnlySaveRecord;
        horizontalYJToolbar = builder.yj_web_toolbar;
        mSysCurrentTheme = builder.systemThemeValue;
        iv_change_template = builder.iv_change_template;
        mInflater = LayoutInflater.from(mActivity);
        init();
    }

    /**
     * initView must run first: initKeyBoardHeight may show tv_no_height_tip, and the listener
     * callbacks use rb_board and the other buttons.
     */
    protected void init() {
        initView();
        initKeyBoardHeight();
        initKeyBoardListener();
        initWriteViewer();
    }

    private void initView() {
        tv_no_height_tip = (TextView) mActivity.findViewById(R.id.tv_no_height_tip);
        rb_image = (ImageButton) mActivity.findViewById(R.id.iv_edit_pic_select);
        rb_size_color = (ImageButton) mActivity.findViewById(R.id.iv_edit_size_and_color_select);
        rb_record = (ImageButton) mActivity.findViewById(R.id.iv_edit_record_select);
        rb_emoj = (ImageButton) mActivity.findViewById(R.id.iv_edit_emoj_select);
        rb_board = (ImageButton) mActivity.findViewById(R.id.iv_edit_board_select);
    }

    /**
     * A stored value of 0 or less means no height has been saved yet, so the tip view is shown;
     * tv_no_height_tip is used without a null check, so the layout must contain it.
     */
    private void initKeyBoardHeight() {
        int h = CommUtils.getPreferenceInt("BoardKeyHeight");
        if (h > 0) {
            keyBoardHeight = h;
        } else {
            tv_no_height_tip.setVisibility(View.VISIBLE);
        }
    }

    private void initKeyBoardListener() {
        SoftKeyBoardListener.setListener(mActivity, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void initKeyboardHeight(int height) {
                // Only positive heights are kept, and they are persisted so the next launch starts
                // with a usable panel height.
                if (height > 0) {
                    keyBoardHeight = height;
                    CommUtils.savePreference("BoardKeyHeight", height);
                }
            }

            @Override
            public void keyBoardState(SoftKeyboardState softKeyboardState) {
                // On API levels above 19, each keyboard change also asks htmlManager to reload
                // which element has focus.
                if (Build.VERSION.SDK_INT > 19) {
                    CommLog.e("web", "手机版本大于");
                    if (htmlManager != null) {
                        htmlManager.loadWhoTouchFocus();
                    }
                }

                // On open, the container is sized to the keyboard and emptied so the keyboard
                // covers blank space, the other buttons are reset, and the keyboard button is
                // marked active before the toolbar config is applied.
                if (softKeyboardState == SoftKeyboardState.STATE_OPEN) {
                    tv_no_height_tip.setVisibility(View.GONE);
                    keyBoardIsOpen = true;
                    showBottom();
                    clearLayout();
                    hideOthersSaveKeyboard(rb_board);
                    rb_board.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.btn_keyboard_activation));
                    rb_board.setTag(1);
                    CommLog.e("有时候获取的值是null：" + mConfig);
                    showOrHideToolbar(mConfig);
                } else if (softKeyboardState == SoftKeyboardState.STATE_HIDE) {
                    keyBoardIsOpen = false;
                    // The panel collapses only if the keyboard button was active; when another
                    // button took over, its hideOthers call had already cleared this tag, so its
                    // panel stays open after the keyboard goes away.
                    if (rb_board.getTag() != null) {
                        hideBottom();
                    }

                    if (CommUtils.getPreferenceBoolean("night_mode", false)) {
                        rb_board.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.btn_keyboard_unactivated_night));
                    } else {
                        rb_board.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.btn_keyboard_unactivated));
                    }
                    rb_board.setTag(null);
                }
            }
        });
    }

    private void initWriteViewer() {
        // Exposes GetConfig to page scripts under the name "getConfig".
        diaryWriteViewer.addJavascriptInterface(new LayoutManager.GetConfig(), "getConfig");

        diaryWriteViewer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Kept for setOnBoardClick, which shows the keyboard only while the web view has
                // focus.
                webIsFocus = b;
            }
        });
    }

    private void showOrHideToolbar(String config) {
        //显示自定义 toolbar
        if (rootView != null) {
            // A null or empty config hides the whole container; this loop only hides buttons, so a
            // button hidden by an earlier config stays hidden, and horizontalYJToolbar must be set
            // when rootView is.
            if (config != null && !config.isEmpty()) {
                rootView.setVisibility(View.VISIBLE);
                //隐藏配置中未包含的按钮
                for (int i = 0; i < configArr.length; i++) {
                    if (!config.contains(configArr[i])) {
                        horizontalYJToolbar.getChildAt(i).setVisibility(View.GONE);
                    }
                }
            } else {
                rootView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes every child of the shared bottom container, not only the views that belong to rc,
     * and then marks rc as inactive.
     */
    private void hideLayout(ImageButton rc, int normol) {
        rc.setImageDrawable(mActivity.getResources().getDrawable(normol));
        if (view_bottom != null) {
            view_bottom.removeAllViews();
        }
        rc.setTag(null);
    }

    private void clearLayout() {
        if (view_bottom != null) {
            view_bottom.removeAllViews();
        }
    }

    /**
     * Adds v to the container, opens the panel if it is collapsed, and marks rb as active; by
     * Android rules, v must not already have a parent.
     */
    protected void showLayout(ImageButton rb, View v, int pressed) {
        rb.setImageDrawable(mActivity.getResources().getDrawable(pressed));
        if (view_bottom != null) {
            view_bottom.addView(v);
        }
        if (bottomIsShow == false) {
            showBottom();
        }
        rb.setTag(1);
    }

    protected void hideBottom() {
        bottomIsShow = false;
        if (iv_change_template != null) {
            iv_change_template.setVisibility(View.VISIBLE);
        }
        if (view_bottom != null) {
            // Replacing the layout params with a LinearLayout one assumes the parent of
            // view_bottom is a LinearLayout; a height of 0 collapses the panel.
            view_bottom.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }
    }

    private void showBottom() {
        bottomIsShow = true;
        if (iv_change_template != null) {
            // The template button is hidden while the panel is open and shown again by hideBottom.
            iv_change_template.setVisibility(View.GONE);
        }
        if (view_bottom != null) {
            view_bottom.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyBoardHeight));
        }
    }

    /**
     * Collapses the panel and resets four buttons to their inactive icons, picking night or day
     * icons from the "night_mode" preference; rb_image is not reset.
     */
    public void hideAllLayout() {
        hideBottom();
        if (rb_size_color != null) {
            if (CommUtils.getPreferenceBoolean("night_mode", false)) {
                hideLayout(rb_size_color, R.mipmap.btn_format_unactivated_night);
            } else {
                hideLayout(rb_size_color, R.mipmap.btn_format_unactivated);
            }
        }

        if (rb_record != null) {
            if (CommUtils.getPreferenceBoolean("night_mode", false)) {
                hideLayout(rb_record, R.mipmap.btn_tape_unactivated_night);
            } else {
                hideLayout(rb_record, R.mipmap.btn_tape_unactivated);
            }
        }

        if (rb_emoj != null) {
            if (CommUtils.getPreferenceBoolean("night_mode", false)) {
                hideLayout(rb_emoj, R.mipmap.btn_emoji_unactivated_night);
            } else {
                hideLayout(rb_emoj, R.mipmap.btn_emoji_unactivated);
            }
        }

        if (rb_board != null) {
            if (CommUtils.getPreferenceBoolean("night_mode", false)) {
                hideLayout(rb_board, R.mipmap.btn_keyboard_unactivated_night);
            } else {
                hideLayout(rb_board, R.mipmap.btn_keyboard_unactivated);
            }
        }
    }

    /**
     * 点击时隐藏键盘和其它底部布局
     */
    protected void hideOthers(ImageButton view) {
        // The keyboard is hidden first; the later STATE_HIDE event then finds rb_board's tag
        // cleared and leaves the panel open.
        if (keyBoardIsOpen) {
            EditorUtils.hideKeyBoard(diaryWriteViewer);
        }
        // Every button other than view is reset, and each reset also empties view_bottom.
        if (rb_size_color != null && rb_size_color != view) {
            if (CommUtils.getPreferenceBoolean("night_mode", false)) {
                hideLayout(rb_size_color, R.mipmap.btn_format_unactivated_night);
            } else {
                hideLayout(rb_size_color, R.mipmap.btn_format_unactivated);
            }
        }

        if (rb_record != null && rb_record != view) {
            if (CommUtils.getPreferenceBoolean("night_mode", false)) {
                hideLayout(rb_record, R.mipmap.btn_tape_unactivated_night);
            } else {
                hideLayout(rb_record, R.mipmap.btn_tape_unactivated);
            }
        }

        if (rb_emoj != null && rb_emoj != view) {
            if (CommUtils.getPreferenceBoolean("night_mode", false)) {
                hideLayout(rb_emoj, R.mipmap.btn_emoji_unactivated_night);
            } else {
                hideLayout(rb_emoj, R.mipmap.btn_emoji_unactivated);
            }
        }

        if (rb_board != null && rb_board != view) {
            if (CommUtils.getPreferenceBoolean("night_mode", false)) {
                hideLayout(rb_board, R.mipmap.btn_keyboard_unactivated_night);
            } else {
                hideLayout(rb_board, R.mipmap.btn_keyboard_unactivated);
            }
        }
    }

    /**
     * Same resets as hideOthers, but the keyboard is left alone, because the open-keyboard
     * callback calls this.
     */
    protected void hideOthersSaveKeyboard(ImageButton view) {
        if (rb_size_color != null && rb_size_color != view) {
            if (CommUtils.getPreferenceBoolean("night_mode", false)) {
                hideLayout(rb_size_color, R.mipmap.btn_format_unactivated_night);
            } else {
                hideLayout(rb_size_color, R.mipmap.btn_format_unactivated);
            }
        }

        if (rb_record != null && rb_record != view) {
            if (CommUtils.getPreferenceBoolean("night_mode", false)) {
                hideLayout(rb_record, R.mipmap.btn_tape_unactivated_night);
            } else {
                hideLayout(rb_record, R.mipmap.btn_tape_unactivated);
            }
        }

        if (rb_emoj != null && rb_emoj != view) {
            if (CommUtils.getPreferenceBoolean("night_mode", false)) {
                hideLayout(rb_emoj, R.mipmap.btn_emoji_unactivated_night);
            } else {
                hideLayout(rb_emoj, R.mipmap.btn_emoji_unactivated);
            }
        }

        if (rb_board != null && rb_board != view) {
            if (CommUtils.getPreferenceBoolean("night_mode", false)) {
                hideLayout(rb_board, R.mipmap.btn_keyboard_unactivated_night);
            } else {
                hideLayout(rb_board, R.mipmap.btn_keyboard_unactivated);
            }
        }
    }

    /**
     * Toggles by the tag of rb_board: an inactive button opens the keyboard when the web view is
     * focused, which fires STATE_OPEN and marks the button active; an active button hides the
     * keyboard and collapses the panel. Without focus, both paths collapse everything.
     */
    public void setOnBoardClick() {
        if (rb_board.getTag() == null) {
            hideOthers(rb_board);
            if (webIsFocus) {
                EditorUtils.showKeyBoard(diaryWriteViewer);
            } else {
                hideAllLayout();
            }
        } else {
            if (webIsFocus) {
                EditorUtils.hideKeyBoard(diaryWriteViewer);
                hideBottom();
            } else {
                hideAllLayout();
            }
        }
    }

    /**
     * Only the three constructor arguments are required; the other views default to null, and each
     * setter returns this for chaining.
     */
    public static class Builder {
        private Activity mActivity;
        private DiaryWriteViewer diaryWriteViewer;
        private LinearLayout view_bottom = null;
        private boolean isOnlySaveRecord;
        private HorizontalYJToolbar yj_web_toolbar;
        private ImageView iv_change_template = null;

        private HtmlManager htmlManager;
        private View rootView;
        private int systemThemeValue;

        public Builder(Activity activity, DiaryWriteViewer mWv, HtmlManager htmlManager) {
            this.mActivity = activity;
            this.diaryWriteViewer = mWv;
            this.htmlManager = htmlManager;
        }

        public Builder viewbottom(LinearLayout v) {
            view_bottom = v;
            return this;
        }

        public Builder imageviewChangeTemplate(ImageView v) {
            iv_change_template = v;
            return this;
        }

        public Builder toolbarContainerParent(View v) {
            rootView = v;
            return this;
        }

        public Builder setYjWebToolbar(HorizontalYJToolbar v) {
            yj_web_toolbar = v;
            return this;
        }

        public Builder setOnlySaveRecord(boolean v) {
            isOnlySaveRecord = v;
            return this;
        }

        /**
         * Acts at once on the rootView set so far, so it has an effect only after
         * toolbarContainerParent; the next keyboard open can show the container again.
         */
        public Builder hideToolbarContainer() {
            if (rootView != null) {
                rootView.setVisibility(View.GONE);
            }
            return this;
        }


        /**
         * 设置当前的主题
         */
        public Builder setSystemThemeValue(int systemThemeValue) {
            this.systemThemeValue = systemThemeValue;
            return this;
        }

        /**
         * init() runs during construction, so the activity must already have its content view, or
         * findViewById returns null.
         */
        public LayoutManager build() {
            return new LayoutManager(this);
        }
    }

    /**
     * Stores the string as given, null included; showOrHideToolbar treats null the same as empty.
     */
    class GetConfig {
        @JavascriptInterface
        public void getConfig(String config) {
            mConfig = config;
        }
    }
}
