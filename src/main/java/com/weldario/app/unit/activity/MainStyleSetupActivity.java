/*
 * Lets the user pick a colour theme from a grid and switch the main screen between a four-item and
 * a nine-item style, both stored as preferences. onCreate first records the saved theme string.
 * The grid is then preselected from that string or, when none is saved, from the colour the
 * current theme gives its top bar. A grid tap saves the new theme string and recolours the top bar
 * and status bar in place. On leaving, a saved theme that differs from the recorded one sets the
 * application's mode-changed flag, opens AccountActivity and finishes this screen along with the
 * activity held in the static field.
 */
package com.weldario.app.unit.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.adapter.MainSkyGridViewAdapter;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.util.ColorConst;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.utils.CommUtils;

public class MainStyleSetupActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * When the theme has changed on exit, this activity, if non-null, is switched with changeToDay
     * and finished together with this screen.
     */
    public static BaseFragmentActivity activity;
    /**
     * Theme string read in onCreate; onBackPressed compares the current preference with it to
     * decide whether the theme changed while this screen was open.
     */
    private String oldTheme = "";
    private RelativeLayout common_top_container;
    private GridView gridview_main_sky;

    private ImageView iv_style_four;
    private ImageView iv_style_nine;

    /**
     * Last main_style value read by renderView; onClick uses it to decide which value to save
     * next.
     */
    private int mStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout resolves its
        // attributes against it.
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_main_style_setup);
        oldTheme = CommUtils.getPreference("current_theme_color_a", "");
        initView();
        initGridView();
    }

    private void initView() {
        common_top_container = (RelativeLayout) findViewById(R.id.common_top_container);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(R.string.title_main_style);
        findViewById(R.id.iv_back).setOnClickListener(this);

        iv_style_four = (ImageView) findViewById(R.id.iv_style_four);
        iv_style_nine = (ImageView) findViewById(R.id.iv_style_nine);
        gridview_main_sky = (GridView) findViewById(R.id.gridview_main_sky);

        iv_style_four.setOnClickListener(this);
        iv_style_nine.setOnClickListener(this);
    }

    /**
     * 初始化morecolor
     */
    private void initGridView() {
        // 构造adapter
        final MainSkyGridViewAdapter adapter = new MainSkyGridViewAdapter(this);
        // An empty preference means no theme has been chosen yet, so the selection falls back to
        // matching the live theme's top colour.
        String selectTheme = CommUtils.getPreference("current_theme_color_a", "");
        int pos;
        if (!TextUtils.isEmpty(selectTheme)) {
            pos = NightModeToggle.getSaveColorValue(selectTheme);
        } else {
            pos = getCurrentPos();
        }
        adapter.setClickedPosition(pos);
        gridview_main_sky.setAdapter(adapter);
        // 监听
        gridview_main_sky.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setClickedPosition(position);
                String theme = NightModeToggle.getNeedSaveColorValue(position);
                CommUtils.savePreference("current_theme_color_a", theme);
                int colorId = adapter.getClickedColor();
                // Views already on screen keep their colours after setTheme, so
                // setDataUpBackgoundColor repaints the top bar and status bar directly with the
                // chosen colour.
                setTheme(NightModeToggle.getCurrentSystemTheme());
                setDataUpBackgoundColor(colorId);
            }
        });
    }

    /**
     * 获取当前的颜色位置
     */
    private int getCurrentPos() {
        // Resolves the theme's all_top_color attribute to a colour and returns the first index in
        // ColorConst.COLOR_VALUES whose colour is equal, or -1 when none matches; a top colour
        // equal to the colour of COLOR_VALUES[3] gives 3.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        theme.resolveAttribute(R.attr.all_top_color, typedValue, true);
        int top = this.getResources().getColor(typedValue.resourceId);
        int pos = -1;
        for (int i = 0; i < ColorConst.COLOR_VALUES.length; i++) {
            int id = this.getResources().getColor(ColorConst.COLOR_VALUES[i]);
            if (top == id) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * 更新状态栏和顶部背景颜色
     */
    private void setDataUpBackgoundColor(int colorId) {

        // Status bar colouring needs API 21. On older versions only the top container is
        // recoloured, and an exception from the window calls is printed while the top bar is still
        // updated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(this.getResources().getColor(colorId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        common_top_container.setBackgroundResource(colorId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The back key is routed through onBackPressed so the theme-change check also runs for the
        // hardware key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        String newTheme = CommUtils.getPreference("current_theme_color_a", "");
        // An empty preference, or one equal to the recorded theme, counts as unchanged, and the
        // screen just closes with the fade animation.
        if (!TextUtils.isEmpty(newTheme) && !newTheme.equals(oldTheme)) {
            YinjiApplication.isModeChanged = true;
            Intent intent = new Intent(this,AccountActivity.class);
            intent.setPackage(getPackageName());
            startActivity(intent);

            if (activity != null) {
                activity.changeToDay();
                activity.finish();
            }
            finish();
        }
        // The fade transition applies whether or not the theme changed.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        renderView();
    }

    private void renderView(){
        // Defaults to 4 when unset; any value other than 4 shows the nine style as selected.
        mStyle = CommUtils.getPreferenceInt("main_style", 4);
        if (mStyle == 4){
            iv_style_four.setImageResource(R.mipmap.pic_main_style_four_sel);
            iv_style_nine.setImageResource(R.mipmap.pic_main_style_nine);
        } else {
            iv_style_four.setImageResource(R.mipmap.pic_main_style_four);
            iv_style_nine.setImageResource(R.mipmap.pic_main_style_nine_sel);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
        if (v.getId() == R.id.iv_style_four) {
            // A tap on either image flips between 4 and 9 based on mStyle, so tapping the already
            // selected four image switches to nine. Both changed flags are set on every tap, even
            // when the tap flips the style back.
            if (mStyle == 4) {
                CommUtils.savePreference("main_style", 9);
            } else {
                CommUtils.savePreference("main_style", 4);
            }
            CommUtils.savePreference("main_style_changed", true);
            CommUtils.savePreference("main_style_changed_coll", true);
            renderView();
        }
        if (v.getId() == R.id.iv_style_nine) {
            if (mStyle == 9) {
                CommUtils.savePreference("main_style", 4);
            } else {
                CommUtils.savePreference("main_style", 9);
            }
            CommUtils.savePreference("main_style_changed", true);
            CommUtils.savePreference("main_style_changed_coll", true);
            renderView();
        }
    }
}
