/*
 * A horizontal strip of text tabs tied to a ViewPager. Clicking a tab switches the pager and page
 * selection recolors the tabs. Page scrolling feeds currentPosition and pageOffset, which
 * dispatchDraw uses to slide an underline between neighbouring tabs. The two static fields are
 * shared by every instance: setViewPager reads them to pick the starting page, and onPageSelected
 * writes oldCurrtAdapter. setTabItemTitles and setViewPager can come in either order, since each
 * re-applies the highlight for the current position.
 */
package com.weldario.webeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 模板分类的标签栏：每个分类一个标签，点标签切换 ViewPager，
 * 当前页的标签高亮，下面一条随翻页滑动的指示线
 */
public class ViewPagerTemplateIndicator extends LinearLayout {

    /** 当前使用的模板所在的分类页 */
    public static int currtAdapter = 0;
    /** 上次停留的分类页，重建面板时回到这一页；换了模板后置 0 */
    public static int oldCurrtAdapter = 0;

    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_SELECTED = Color.parseColor("#3FA9F5");

    /**
     * Paints the underline in the selected color.
     */
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private ViewPager viewPager;
    private int currentPosition;
    private float pageOffset;

    public ViewPagerTemplateIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerTemplateIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(COLOR_SELECTED);
    }

    /**
     * 设置分类标题，每个标题一个标签
     */
    public void setTabItemTitles(List<String> titles) {
        removeAllViews();
        if (titles == null) {
            return;
        }
        int padding = (int) (12 * density);
        for (int i = 0; i < titles.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(COLOR_NORMAL);
            tab.setPadding(padding, 0, padding, 0);
            // Copied to a final local so the click listener can capture this tab's index.
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Re-applies the current page's color to the freshly built tabs.
        highlight(currentPosition);
    }

    /**
     * 绑定 ViewPager 并显示起始页：上次停留的页，否则当前模板所在的页，否则 position
     */
    public void setViewPager(ViewPager pager, int position) {
        viewPager = pager;
        // setOnPageChangeListener holds a single listener, so this replaces any listener set on
        // the pager before.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left of the scroll and positionOffset, from 0 to 1,
                // is how far it has moved toward the next page. invalidate redraws the underline
                // each frame.
                currentPosition = position;
                pageOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                // Remembered so a later setViewPager reopens on this page.
                oldCurrtAdapter = position;
                highlight(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        int start = position;
        // Priority goes to the last visited page, then the current template's page, then the
        // argument, each only if within the page count. A static value of 0 counts as unset. With
        // count 5, oldCurrtAdapter 0, currtAdapter 3 and position 1, the start is 3.
        if (oldCurrtAdapter > 0 && oldCurrtAdapter < count) {
            start = oldCurrtAdapter;
        } else if (currtAdapter > 0 && currtAdapter < count) {
            start = currtAdapter;
        }
        // Catches an out-of-range argument, including when count is 0, in which case start becomes
        // 0.
        if (start < 0 || start >= count) {
            start = 0;
        }
        // false skips the scroll animation. The position and offset are then set directly so the
        // underline is right before any scroll callback.
        pager.setCurrentItem(start, false);
        currentPosition = start;
        pageOffset = 0;
        highlight(start);
    }

    private void highlight(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the underline sits on top of them.
        super.dispatchDraw(canvas);
        // Skips drawing when the page index is past the tabs, as before titles are set.
        if (getChildCount() == 0 || currentPosition >= getChildCount()) {
            return;
        }
        View tab = getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (pageOffset > 0 && currentPosition + 1 < getChildCount()) {
            View next = getChildAt(currentPosition + 1);
            // Blends linearly toward the next tab. If tab 0 spans 0–100 px, tab 1 spans 100–180 px
            // and the offset is 0.5, the line spans 50–140 px.
            left += (next.getLeft() - left) * pageOffset;
            right += (next.getRight() - right) * pageOffset;
        }
        float lineHeight = 2 * density;
        // A 2 dp bar along the bottom edge.
        canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), linePaint);
    }
}
