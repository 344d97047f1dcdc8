// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no Maven registry serves as a
// jar: the row of wheels (platform NumberPickers) of a DatePickerView, one per field of its Type.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Keeps the picked moment in one Calendar: setDate copies it into the wheels, and each turn of a
 * wheel copies every wheel back before the change hook runs. Day 1 is set before year and month,
 * so 31 March turned to February does not roll into March; the day wheel's maximum then shrinks to
 * that month's length.
 */
public class WheelDate {

    public enum Type {
        YEAR_MONTH_DAY,
        HOURS_MINS,
        HOURS
    }

    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private final LinearLayout mView;
    private final Calendar mCalendar = Calendar.getInstance();
    private NumberPicker mYear;
    private NumberPicker mMonth;
    private NumberPicker mDay;
    private NumberPicker mHour;
    private NumberPicker mMinute;
    private Runnable mOnChange;

    public WheelDate(Context context, Type type) {
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.HORIZONTAL);
        mView.setGravity(Gravity.CENTER);
        if (type == Type.YEAR_MONTH_DAY) {
            mYear = addWheel(context, START_YEAR, END_YEAR);
            mMonth = addWheel(context, 1, 12);
            mDay = addWheel(context, 1, 31);
        } else {
            mHour = addWheel(context, 0, 23);
            if (type == Type.HOURS_MINS) {
                mMinute = addWheel(context, 0, 59);
            }
        }
        setDate(new Date());
    }

    private NumberPicker addWheel(Context context, int min, int max) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setWrapSelectorWheel(false);
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readWheels();
                if (mOnChange != null) {
                    mOnChange.run();
                }
            }
        });
        mView.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    public View getView() {
        return mView;
    }

    /** Run after the user turned a wheel; getDate() then holds the picked moment. */
    public void setOnChangeListener(Runnable onChange) {
        mOnChange = onChange;
    }

    public void setCyclic(boolean cyclic) {
        for (int i = 0; i < mView.getChildCount(); i++) {
            ((NumberPicker) mView.getChildAt(i)).setWrapSelectorWheel(cyclic);
        }
    }

    /** Shows the fields of {@code date}; the fields this Type has no wheel for are kept as they are. */
    public void setDate(Date date) {
        mCalendar.setTime(date);
        if (mYear != null) {
            mYear.setValue(mCalendar.get(Calendar.YEAR));
            mMonth.setValue(mCalendar.get(Calendar.MONTH) + 1);
            mDay.setMaxValue(mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            mDay.setValue(mCalendar.get(Calendar.DAY_OF_MONTH));
        }
        if (mHour != null) {
            mHour.setValue(mCalendar.get(Calendar.HOUR_OF_DAY));
        }
        if (mMinute != null) {
            mMinute.setValue(mCalendar.get(Calendar.MINUTE));
        }
    }

    public Date getDate() {
        return mCalendar.getTime();
    }

    private void readWheels() {
        if (mYear != null) {
            mCalendar.set(Calendar.DAY_OF_MONTH, 1);
            mCalendar.set(Calendar.YEAR, mYear.getValue());
            mCalendar.set(Calendar.MONTH, mMonth.getValue() - 1);
            mDay.setMaxValue(mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            mCalendar.set(Calendar.DAY_OF_MONTH, mDay.getValue());
        }
        if (mHour != null) {
            mCalendar.set(Calendar.HOUR_OF_DAY, mHour.getValue());
        }
        if (mMinute != null) {
            mCalendar.set(Calendar.MINUTE, mMinute.getValue());
        }
    }
}
