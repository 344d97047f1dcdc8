/*
 * Draws one month as a seven-column grid of days and turns taps into a selected day. The
 * CalendarListMonth supplies the layout numbers (leading empty cells, day count, week rows,
 * today's day) and the MonthDay objects that give lunar text. onDraw, dayAt and
 * getMarginTopAndBottom share one cell formula: index = firstWeekday + day - 1, column = index %
 * 7, row = index / 7. A change to one must be made in all three. Markers are looked up per day by
 * a "yyyy-MM-dd" key. A tap sets mSelectedDay, redraws, then calls both listener methods in turn.
 */
package com.weldario.app.unit.lunarcalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * 一个月的月历：周日开头，每格显示公历日和农历（初一显示农历月名），今天、选中日、
 * 有记录的日子（标记）各有样式。点击某天选中它并回调监听。
 */
public class CalendarListMonthView extends View {

    public interface MonthViewClickListener {
        /** 点击了某天 */
        void onDayClick(View view, MonthDay date);

        /** 点击了某天，给出它是本月第几天 */
        void onDayClickGetMonthDay(View view, int selectedMonthDay);
    }

    /** 标记类型：当天记录较少 */
    private static final int MARKER_FEW = 1;

    /**
     * The value that picks the blue selection circle; setFromType with any other value gives the
     * orange circle.
     */
    private static final int TYPE_DIARY = 4;

    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_LUNAR = 0xFF999999;
    private static final int COLOR_TODAY = 0xFFFF5A5F;
    private static final int COLOR_SELECTED_TEXT = Color.WHITE;
    private static final int COLOR_SELECTED_DIARY = 0xFF35B3E6;
    private static final int COLOR_SELECTED_COLLECT = 0xFFFF9F3A;
    private static final int COLOR_MARKER = 0xFFFFB400;

    private final CalendarListMonth mMonth;
    /**
     * The map reference is kept as passed in and read on every draw, so entries the caller changes
     * later show at the next redraw.
     */
    private HashMap<String, Integer> mMarkers;
    private final boolean mShowChinaDate;
    private int mFromType = TYPE_DIARY;
    /**
     * Always a day of this month (1..days): the constructor and setSelectedDay fall back to today
     * or the 1st, and taps only set days that dayAt has checked.
     */
    private int mSelectedDay;
    private MonthViewClickListener mListener;

    private final Paint mDayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLunarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Whole-pixel row height shared by measuring, drawing and hit testing: 52dp when lunar text is
     * shown, 42dp otherwise.
     */
    private final int mRowHeight;
    /**
     * A tap counts only if the finger moved less than this many pixels on both axes between down
     * and up.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;

    /**
     * @param context       上下文
     * @param month         显示的月份
     * @param markers       有记录的日期（"yyyy-MM-dd" -> 标记类型），可为 null，之后用 setMarkerData 设置
     * @param showChinaDate 是否显示农历
     */
    public CalendarListMonthView(Context context, CalendarListMonth month, HashMap<String, Integer> markers,
                                 boolean showChinaDate) {
        super(context);
        mMonth = month;
        mMarkers = markers;
        mShowChinaDate = showChinaDate;
        mRowHeight = dp(showChinaDate ? 52 : 42);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mDayPaint.setTextAlign(Paint.Align.CENTER);
        mDayPaint.setTextSize(sp(16));
        mLunarPaint.setTextAlign(Paint.Align.CENTER);
        mLunarPaint.setTextSize(sp(10));
        mMarkerPaint.setColor(COLOR_MARKER);
        resetSelectedDay();
    }

    /** 选中样式：4 日记，5 收藏 */
    public void setFromType(int fromType) {
        mFromType = fromType;
        invalidate();
    }

    public void setOnMonthViewClickListener(MonthViewClickListener listener) {
        mListener = listener;
    }

    /**
     * 选中本月某天；day 不在本月范围内（如 0）时恢复默认：本月含今天则选今天，否则选 1 号
     */
    public void setSelectedDay(int day) {
        // Out-of-range values, including 0 and negatives, reset the selection rather than being
        // clamped.
        if (day < 1 || day > mMonth.getDaysInMonth()) {
            resetSelectedDay();
        } else {
            mSelectedDay = day;
        }
        invalidate();
    }

    private void resetSelectedDay() {
        // A result of 0 or less is treated as "today is not in this month", which selects the 1st.
        int today = mMonth.getTodayInMonth();
        mSelectedDay = today > 0 ? today : 1;
    }

    /** 选中日当前时刻的毫秒数（日期为选中日，时分秒为现在） */
    public long getSelectedDayTimeInMillis() {
        Calendar now = Calendar.getInstance();
        // Calendar.getInstance starts at the current instant and set(y, m, d) replaces only the
        // date fields, so the time of day stays as now; the month is 0-based, as in dateKey.
        now.set(mMonth.getYear(), mMonth.getMonth(), mSelectedDay);
        return now.getTimeInMillis();
    }

    /** 设置有记录的日期（"yyyy-MM-dd" -> 标记类型 1 少 / 2 多） */
    public void setMarkerData(HashMap<String, Integer> markers) {
        mMarkers = markers;
        invalidate();
    }

    /**
     * 选中日所在行上方和下方的高度（像素），用于把月历收成只显示选中的一行
     */
    public int[] getMarginTopAndBottom() {
        // Row of the selected cell, e.g. with 3 leading empty cells and day 10 selected: (3 + 10 -
        // 1) / 7 = 1, so top = one row height.
        int row = (mMonth.getFirstWeekday() + mSelectedDay - 1) / 7;
        int top = row * mRowHeight;
        // getHeight is 0 before layout, so the height is estimated from the week rows. For the
        // example above with 5 rows, bottom = 5h - h - h = 3h, clamped to 0 if the view is
        // shorter.
        int height = getHeight() > 0 ? getHeight() : mMonth.getWeekRows() * mRowHeight;
        int bottom = Math.max(0, height - top - mRowHeight);
        return new int[]{top, bottom};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height needed for every week row plus vertical padding; width is always taken from the
        // spec as given.
        int wanted = mMonth.getWeekRows() * mRowHeight + getPaddingTop() + getPaddingBottom();
        int height;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // EXACTLY uses the parent's size, AT_MOST shrinks to the content but never exceeds the
        // limit, and UNSPECIFIED uses the content height.
        if (mode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (mode == MeasureSpec.AT_MOST) {
            height = Math.min(wanted, MeasureSpec.getSize(heightMeasureSpec));
        } else {
            height = wanted;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
        // Width is 0 before layout (or under an unspecified width spec), so nothing is drawn until
        // there is room.
        if (cellWidth <= 0) {
            return;
        }
        int firstWeekday = mMonth.getFirstWeekday();
        int days = mMonth.getDaysInMonth();
        int today = mMonth.getTodayInMonth();
        // Only TYPE_DIARY gets the blue circle; any other from-type gets orange.
        int selectedColor = mFromType == TYPE_DIARY ? COLOR_SELECTED_DIARY : COLOR_SELECTED_COLLECT;
        mCirclePaint.setColor(selectedColor);
        // The circle fits the smaller side of the cell, less 3dp so neighbouring circles don't
        // touch.
        float radius = Math.min(cellWidth, mRowHeight) / 2f - dp(3);

        for (int day = 1; day <= days; day++) {
            // Grid cell of this day, e.g. firstWeekday 3 and day 10 give index 12: column 5, row
            // 1.
            int index = firstWeekday + day - 1;
            float cx = getPaddingLeft() + (index % 7 + 0.5f) * cellWidth;
            float top = getPaddingTop() + (index / 7) * mRowHeight;
            float cy = top + mRowHeight / 2f;
            boolean selected = day == mSelectedDay;
            if (selected) {
                canvas.drawCircle(cx, cy, radius, mCirclePaint);
            }

            // Selected wins over today, and today wins over the normal colour, so a selected today
            // is drawn white on the circle.
            int textColor = selected ? COLOR_SELECTED_TEXT : (day == today ? COLOR_TODAY : COLOR_TEXT);
            mDayPaint.setColor(textColor);
            MonthDay monthDay = mMonth.getMonthDay(day);
            if (mShowChinaDate) {
                // With lunar text, the day number sits 1dp above the centre and the lunar text
                // 12sp below, so the pair roughly straddles the middle.
                canvas.drawText(String.valueOf(day), cx, cy - dp(1), mDayPaint);
                mLunarPaint.setColor(selected ? COLOR_SELECTED_TEXT : COLOR_LUNAR);
                canvas.drawText(monthDay.getLunarText(), cx, cy + sp(12), mLunarPaint);
            } else {
                Paint.FontMetrics fm = mDayPaint.getFontMetrics();
                // Shifting the baseline by half of (ascent + descent) centres the glyphs
                // vertically; ascent is negative.
                canvas.drawText(String.valueOf(day), cx, cy - (fm.ascent + fm.descent) / 2, mDayPaint);
            }

            // A null map means no markers at all; days missing from the map get none either.
            Integer marker = mMarkers == null ? null : mMarkers.get(dateKey(day));
            if (marker != null) {
                mMarkerPaint.setColor(selected ? COLOR_SELECTED_TEXT : COLOR_MARKER);
                float markerY = top + mRowHeight - dp(6);
                // Only MARKER_FEW draws one dot. Every other value draws two dots 4dp either side
                // of centre, all 6dp above the row bottom.
                if (marker == MARKER_FEW) {
                    canvas.drawCircle(cx, markerY, dp(2), mMarkerPaint);
                } else {
                    canvas.drawCircle(cx - dp(4), markerY, dp(2), mMarkerPaint);
                    canvas.drawCircle(cx + dp(4), markerY, dp(2), mMarkerPaint);
                }
            }
        }
    }

    private String dateKey(int day) {
        // Locale.US keeps the digits ASCII whatever the device language. The month is 0-based,
        // hence + 1: year 2024, month 5, day 1 gives "2024-06-01".
        return String.format(Locale.US, "%04d-%02d-%02d", mMonth.getYear(), mMonth.getMonth() + 1, day);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // Returning true on down is what makes the matching up event arrive here.
                return true;
            case MotionEvent.ACTION_UP:
                // Only a press that stayed within the touch slop is a tap; drags fall through
                // without changing the selection.
                if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    int day = dayAt(event.getX(), event.getY());
                    if (day > 0) {
                        // performClick runs first so the standard view click handling happens
                        // before the day callbacks.
                        performClick();
                        onDayClicked(day);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** 坐标处是本月第几天，不在日期格中返回 -1 */
    private int dayAt(float x, float y) {
        // Same column width as onDraw; with no width yet, no cell can be hit.
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
        if (cellWidth <= 0) {
            return -1;
        }
        // The int cast truncates toward zero, so a point up to one cell left of or above the
        // padding still maps to column or row 0.
        int col = (int) ((x - getPaddingLeft()) / cellWidth);
        int row = (int) ((y - getPaddingTop()) / mRowHeight);
        if (col < 0 || col > 6 || row < 0) {
            return -1;
        }
        // Inverse of the drawing index, e.g. firstWeekday 3, row 1, column 5: 7 + 5 - 3 + 1 = day
        // 10. Leading and trailing empty cells fall outside 1..days and give -1.
        int day = row * 7 + col - mMonth.getFirstWeekday() + 1;
        return day >= 1 && day <= mMonth.getDaysInMonth() ? day : -1;
    }

    private void onDayClicked(int day) {
        mSelectedDay = day;
        invalidate();
        // The selection is already updated and redrawn before the listener is told; onDayClick
        // always comes before onDayClickGetMonthDay.
        if (mListener != null) {
            mListener.onDayClick(this, mMonth.getMonthDay(day));
            mListener.onDayClickGetMonthDay(this, day);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
