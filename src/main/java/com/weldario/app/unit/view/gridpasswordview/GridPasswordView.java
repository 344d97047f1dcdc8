/*
 * Shows a row of cells over a hidden EditText that takes the real input. The cells are TextViews
 * separated by dividers. The EditText lies on top with transparent text and no background, so taps
 * reach it and open the keyboard. Every text change goes through onPasswordChanged, which
 * refreshes the cells and notifies the listener. The password type chooses the keyboard and
 * whether cells show characters or a mask.
 */
package com.weldario.app.unit.view.gridpasswordview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;


/**
 * 格子式的密码输入框（默认 6 格）：每格显示一位（默认显示为圆点），
 * 输入变化时回调 onTextChanged，输满时回调 onInputFinish。
 * 输入由覆盖在格子上的透明输入框接收，点击即弹出键盘。
 */
public class GridPasswordView extends FrameLayout implements PasswordView {

    public interface OnPasswordChangedListener {
        /** 密码有变化（输入或删除） */
        void onTextChanged(String psw);

        /** 输满所有格子 */
        void onInputFinish(String psw);
    }

    private static final int PASSWORD_LENGTH = 6;
    private static final String TRANSFORMATION = "●";
    private static final int COLOR_LINE = 0xFFCCCCCC;
    private static final int COLOR_TEXT = 0xFF333333;

    private final TextView[] mCells = new TextView[PASSWORD_LENGTH];
    private final EditText mInput;
    private OnPasswordChangedListener mListener;
    private boolean mPasswordVisible = false;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Line width is one dp rounded, and at least 1px.
        int line = Math.max(1, Math.round(density));

        LinearLayout cells = new LinearLayout(context);
        cells.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        border.setStroke(line, COLOR_LINE);
        cells.setBackground(border);
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            // Dividers go only between cells, so six cells get five dividers.
            if (i > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(COLOR_LINE);
                cells.addView(divider, new LinearLayout.LayoutParams(line, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(COLOR_TEXT);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // Zero width with weight 1 makes all cells the same width.
            cells.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            mCells[i] = cell;
        }
        // Added first so the input added later lies above it and receives touches.
        addView(cells, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mInput = new EditText(context);
        mInput.setBackground(null);
        // Transparent text hides the typed characters, so only the cells show them.
        mInput.setTextColor(Color.TRANSPARENT);
        mInput.setCursorVisible(false);
        mInput.setLongClickable(false);
        // Caps input at six characters, so onInputFinish fires when the sixth one is entered.
        mInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires for every change, including clearPassword and setPassword.
                onPasswordChanged(s.toString());
            }
        });
        addView(mInput, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setPasswordType(PasswordType.NUMBER);
    }

    private void onPasswordChanged(String psw) {
        refreshCells(psw);
        // The cells update even when no listener is set.
        if (mListener != null) {
            mListener.onTextChanged(psw);
            // Also fires when the text is set to a full six-character value, e.g. via setPassword.
            if (psw.length() == PASSWORD_LENGTH) {
                mListener.onInputFinish(psw);
            }
        }
    }

    private void refreshCells(String psw) {
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            if (i < psw.length()) {
                // In visible mode each cell shows its character; otherwise every filled cell shows
                // the same mask symbol.
                mCells[i].setText(mPasswordVisible ? String.valueOf(psw.charAt(i)) : TRANSFORMATION);
            } else {
                mCells[i].setText("");
            }
        }
    }

    @Override
    public void setPasswordVisibility(boolean visible) {
        mPasswordVisible = visible;
        // Redraws the cells from the current text without changing it.
        refreshCells(getPassWord());
    }

    @Override
    public void togglePasswordVisibility() {
        setPasswordVisibility(!mPasswordVisible);
    }

    @Override
    public void clearPassword() {
        // Goes through the watcher, so the listener gets onTextChanged with an empty string.
        mInput.setText("");
    }

    /**
     * 过 delay 毫秒后在界面线程上清空密码
     */
    public void clearPasswordDelay(long delay, Activity activity) {
        // Posts to the activity's main looper, so clearPassword runs on the UI thread whichever
        // thread calls this.
        new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                clearPassword();
            }
        }, delay);
    }

    @Override
    public void setPassword(String psw) {
        // Null becomes empty; text longer than six is cut by the length filter.
        mInput.setText(psw == null ? "" : psw);
        // The caret goes to the end so further typing appends.
        mInput.setSelection(mInput.length());
    }

    @Override
    public String getPassWord() {
        return mInput.getText().toString();
    }

    @Override
    public void setPasswordType(PasswordType passwordType) {
        // Only TEXTVISIBLE shows characters; every other type masks them and overrides any earlier
        // setPasswordVisibility.
        mPasswordVisible = passwordType == PasswordType.TEXTVISIBLE;
        switch (passwordType) {
            case TEXT:
                mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case TEXTVISIBLE:
                mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
            case TEXTWEB:
                mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
                break;
            case NUMBER:
            default:
                // NUMBER, and any other value, uses a numeric password keyboard; the constructor
                // starts in this mode.
                mInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                break;
        }
        // The cells are redrawn because visibility may have changed.
        refreshCells(getPassWord());
    }

    @Override
    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        mListener = listener;
    }
}
