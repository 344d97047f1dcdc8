/*
 * Runs the phone-binding flow inside one fragment container. The start mode comes from an intent
 * extra and defaults to MODE_U_REG_NOT_BIND; only in that mode is a BindingFragment added at
 * start. goSetPasswordFragment later replaces it with a reused SetPasswordFragment and retitles
 * the screen. A soft-keyboard listener slides the container up while the keyboard is open on the
 * binding page, if the keyboard would cover its button row, and back down when the keyboard hides.
 * currentFragment tracks which page is shown and gates both the page switch and the keyboard
 * shift.
 */
package com.weldario.app.unit.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.SoftKeyBoardListener;
import com.weldario.app.unit.compoment.SoftKeyboardState;
import com.weldario.app.unit.fragment.BindingFragment;
import com.weldario.app.unit.fragment.SetPasswordFragment;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.utils.BitmapUtils;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * 功能：手机绑定
 */
public class BindingPhoneActivity extends BaseFragmentActivity implements View.OnClickListener {

    private Fragment currentFragment;//当前fragment
    private BindingFragment bindingFragment;//手机绑定
    private SetPasswordFragment setPwdFragment;//设置密码

    public static final String START_MODE = "startMode";//启动模式
    public static final int MODE_U_REG_BOUND = 1;//已注册提示绑定
    public static final int MODE_U_REG_NOT_BIND = 0;//未注册，并未绑定手机

    /**
     * Read in onCreate before the layout and fragments are set up. MODE_U_REG_BOUND adds no first
     * fragment in this class.
     */
    private int startMode = 0;//启动模式

    public RelativeLayout top_bar;

    private TextView tv_title;
    private LinearLayout ll_frg_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        startMode = getIntent().getIntExtra(START_MODE, MODE_U_REG_NOT_BIND);
        setContentView(R.layout.act_binding_phone_unit);
        initView();
        initDataToFragment();
        initListener();
        initKeyboard();
    }

    private void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    /**
     * Only the not-bound mode adds a first page here. In any other mode, currentFragment and
     * bindingFragment stay null and the container starts empty.
     */
    private void initDataToFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction frgOperate = fm.beginTransaction();
        //根据启动模式绑定fragment,进入的首页
        if (startMode == MODE_U_REG_NOT_BIND) {//未绑定手机
            //////////////////////////////////////
            //绑定手机页面
            /////////////////////////////////////
            bindingFragment = new BindingFragment();
            Bundle bundle = new Bundle();
            bindingFragment.setArguments(bundle);
            currentFragment = bindingFragment;
            frgOperate.setTransition(FragmentTransaction.TRANSIT_NONE);
            // 把fragment放入 列表容器中
            frgOperate.add(R.id.ll_binding_frg_container, bindingFragment);// 资源文件中，LinearLayout的id名
            // 提交更改
            frgOperate.commit();
        }
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(R.string.title_bind_phone);
        top_bar = (RelativeLayout) findViewById(R.id.top_bar);
        ll_frg_container = (LinearLayout) findViewById(R.id.ll_binding_frg_container);
    }

    /**
     * @desc 转到设置密码页面
     */
    public void goSetPasswordFragment() {
        tv_title.setText(R.string.title_set_login_password);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction frgOperate = fm.beginTransaction();

        // Switching happens only from the binding page, and the password fragment is created once
        // and reused. currentFragment must be non-null, since it is dereferenced below; that holds
        // only when the activity started in MODE_U_REG_NOT_BIND.
        if (currentFragment instanceof BindingFragment) {
            if (setPwdFragment == null) {
                setPwdFragment = new SetPasswordFragment();
            }
            currentFragment = setPwdFragment;
        }
        Bundle bundle = new Bundle();
        currentFragment.setArguments(bundle);
        frgOperate.setTransition(FragmentTransaction.TRANSIT_NONE);
        // replace removes whatever fragment is in the container before adding the new page, so
        // only one page is shown.
        frgOperate.replace(R.id.ll_binding_frg_container, currentFragment);// 资源文件中，LinearLayout的id名
        // 提交更改
        frgOperate.commit();
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
    }


    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        if (clickId == R.id.iv_back) {
            onBackPressed();
        }
    }

    /**
     * @desc 隐藏手机号码
     */
    public static String coverPhoneNumber(String phoneNumber) {
        // Keeps the first three characters and everything from index 7, with four asterisks
        // between them; for example, 13812345678 becomes 138****5678. The input needs at least 7
        // characters, or substring throws, and a null input throws NullPointerException.
        String coverBefore = phoneNumber.substring(0, 3);
        String coverAfter = phoneNumber.substring(7);
        String hidePhoneNumber = coverBefore + "****" + coverAfter;
        return hidePhoneNumber;
    }


    //keyboard
    public int keyboardHeight = 0;


    private void initKeyboard() {
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            // Per-listener state: how far the container was moved up and whether it is currently
            // moved, so a hide only resets a shift that actually happened.
            private int layoutTranslate = 0;
            private boolean isChangedLocated = false;

            @Override
            public void initKeyboardHeight(int keyHeight) {
                // A zero report is ignored, so a height measured earlier is kept.
                if (keyHeight != 0)
                    keyboardHeight = keyHeight;
            }

            @Override
            public void keyBoardState(SoftKeyboardState state) {
                if (state == SoftKeyboardState.STATE_OPEN) {
                    if (currentFragment instanceof BindingFragment) {
                        Rect rect = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                        // The top of the visible frame is taken as the status bar height.
                        int statusBarHeight = rect.top;
                        int actionBarHeight = top_bar.getHeight();
                        int phoneHeight = BitmapUtils.getScreenPixels(BindingPhoneActivity.this).heightPixels;
                        // Free pixels below the button row are the screen height minus the status
                        // bar, the top bar and the row's bottom. For example, 1920 - 60 - 144 -
                        // 1200 = 516, so an 800-pixel keyboard moves the container up 800 - 516 =
                        // 284 pixels over 100 ms. If the space already fits the keyboard, nothing
                        // moves.
                        int spaceOnBtn = phoneHeight - statusBarHeight - actionBarHeight - bindingFragment.ll_btn_parent.getBottom();
                        if (spaceOnBtn < keyboardHeight) {
                            layoutTranslate = keyboardHeight - spaceOnBtn;
                            ViewPropertyAnimator.animate(ll_frg_container).translationY(-layoutTranslate).setDuration(100).start();
                            isChangedLocated = true;
                        }
                    }
                } else if (state == SoftKeyboardState.STATE_HIDE) {
                    if (currentFragment instanceof BindingFragment) {
                        if (isChangedLocated) {
                            ViewPropertyAnimator.animate(ll_frg_container).translationY(0).setDuration(100).start();
                            // This always yields false, because the branch runs only when a shift
                            // was made.
                            isChangedLocated = isChangedLocated ? false : true;
                        }
                    }
                }
            }
        });
    }

    /**
     * description：捕获返回键
     *              <p>
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
