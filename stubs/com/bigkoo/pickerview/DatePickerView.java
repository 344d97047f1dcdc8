// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no Maven registry serves as a
// jar: a date or time picker shown inside the caller's container (whose earlier content it replaces); each
// turn of a wheel hands the picked moment to the OnTimeSelectListener.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.view.WheelDate;

import java.util.Date;

public class DatePickerView {

    private final WheelDate mWheelDate;
    private OnTimeSelectListener mListener;

    public DatePickerView(Context context, WheelDate.Type type, LinearLayout container) {
        mWheelDate = new WheelDate(context, type);
        mWheelDate.setOnChangeListener(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onTimeSelect(mWheelDate.getDate());
                }
            }
        });
        container.removeAllViews();
        container.addView(mWheelDate.getView(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setTime(Date date) {
        mWheelDate.setDate(date);
    }

    public void setCyclic(boolean cyclic) {
        mWheelDate.setCyclic(cyclic);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        mListener = listener;
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
