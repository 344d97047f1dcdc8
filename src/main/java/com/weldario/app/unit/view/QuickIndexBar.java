/*
 * Vertical A-Z plus "#" index bar. onDraw splits the padded height into 27 equal cells, one letter
 * each. Touch down, move and up are mapped to a cell by touchAt, which highlights the letter and
 * reports it. Letters in the "untouchable" list are drawn grey and never reported or highlighted.
 * onIsShowText(true) is sent on down and onIsShowText(false) on up or cancel, so a popup letter
 * can be shown only while the finger is down.
 */
package com.weldario.app.unit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 字母索引条（A-Z 和 #）：手指按下、滑动时回调当前触到的字母；没有内容的字母灰显且不可触发。
 */
public class QuickIndexBar extends View {

    public interface OnLetterChangeListener {
        /** 触到了新的字母 */
        void onLetterChange(String letter);

        /** 手指按下时为 true（可显示大字母提示），抬起时为 false */
        void onIsShowText(Boolean shouldShowText);
    }

    private static final String[] LETTERS = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"
    };

    private static final int COLOR_NORMAL = 0xFF666666;
    private static final int COLOR_CURRENT = 0xFF35B3E6;
    private static final int COLOR_UNTOUCH = 0xFFCCCCCC;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> mUnTouchLetters = new ArrayList<>();
    private OnLetterChangeListener mListener;
    /**
     * Highlighted index, -1 for none; it can be set from outside, for example to follow a list's
     * scroll position, and it stays set after the finger lifts.
     */
    private int mCurrentIndex = -1;
    /** 本次触摸最后触到的字母下标 */
    private int mTouchIndex = -1;

    public QuickIndexBar(Context context) {
        this(context, null);
    }

    public QuickIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    public void setOnLetterChangeListener(OnLetterChangeListener listener) {
        mListener = listener;
    }

    /** 高亮第 index 个字母（0 为 A） */
    public void setCurrentIndex(int index) {
        // Repeating the current index does not redraw.
        if (mCurrentIndex != index) {
            mCurrentIndex = index;
            invalidate();
        }
    }

    /** 设置没有内容、不可触发的字母 */
    public void setUnTouchLetter(ArrayList<String> letters) {
        // The list is copied, so later changes to the caller's list have no effect until this is
        // called again; null clears all greyed letters.
        mUnTouchLetters.clear();
        if (letters != null) {
            mUnTouchLetters.addAll(letters);
        }
        invalidate();
    }

    private float cellHeight() {
        // Shared by drawing and hit testing, so touches always line up with the drawn letters; it
        // is 0 before layout.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellHeight = cellHeight();
        if (cellHeight <= 0) {
            return;
        }
        float x = getWidth() / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            String letter = LETTERS[i];
            // Greyed letters take priority, so an untouchable letter is grey even when it is the
            // current index.
            if (mUnTouchLetters.contains(letter)) {
                mPaint.setColor(COLOR_UNTOUCH);
            } else if (i == mCurrentIndex) {
                mPaint.setColor(COLOR_CURRENT);
            } else {
                mPaint.setColor(COLOR_NORMAL);
            }
            float centerY = getPaddingTop() + cellHeight * (i + 0.5f);
            // Shifting the baseline by half of (ascent + descent) centres each letter in its cell,
            // since ascent is negative.
            canvas.drawText(letter, x, centerY - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared at the start of each touch, so pressing again on the same letter reports
                // it again.
                mTouchIndex = -1;
                if (mListener != null) {
                    mListener.onIsShowText(true);
                }
                // The down position itself picks a letter, so a plain tap works without any move
                // events.
                touchAt(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                touchAt(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared on both up and cancel, so an interrupted gesture does not suppress the
                // next one; the highlight in mCurrentIndex stays.
                mTouchIndex = -1;
                if (mListener != null) {
                    mListener.onIsShowText(false);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void touchAt(float y) {
        float cellHeight = cellHeight();
        if (cellHeight <= 0) {
            return;
        }
        // For example, a 270px bar with no padding has 10px cells, so y = 35 gives index 3, "D".
        // The int cast truncates toward zero, so a y just above the top padding still gives 0.
        int index = (int) ((y - getPaddingTop()) / cellHeight);
        // Positions outside the bar are ignored, and staying in the same cell sends nothing, so
        // moves within one letter report it only once.
        if (index < 0 || index >= LETTERS.length || index == mTouchIndex) {
            return;
        }
        // Recorded before the untouchable check, so sliding within a greyed cell is not rechecked
        // on every move.
        mTouchIndex = index;
        String letter = LETTERS[index];
        // An untouchable letter leaves the previous highlight and sends no callback.
        if (mUnTouchLetters.contains(letter)) {
            return;
        }
        // The highlight updates before the listener is told, so a listener that reads the bar sees
        // the new letter.
        setCurrentIndex(index);
        if (mListener != null) {
            mListener.onLetterChange(letter);
        }
    }
}
