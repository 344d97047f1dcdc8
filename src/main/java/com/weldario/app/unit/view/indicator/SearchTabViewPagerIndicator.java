/*
 * Draws a row of equal-width text tabs for a ViewPager and a short bar under them that follows
 * paging. setViewPager stores the pager and hooks a page listener when the pager is new. It then
 * rebuilds one tab per adapter page and highlights the current one. Scroll callbacks update
 * mPosition and mOffset and redraw, while page selection and tab clicks go through setPosition,
 * which clears the offset and recolours the tabs. onDraw reads the shared position and offset to
 * place the bar.
 */
package com.weldario.app.unit.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.unit.view.ListenersViewPager;


/**
 * ViewPager 的标签栏：按适配器的 getPageTitle 平分宽度排列标签，点击标签翻到对应页，
 * 选中的标签高亮，下方的指示线跟随翻页滑动。
 */
public class SearchTabViewPagerIndicator extends LinearLayout {

    private static final int COLOR_NORMAL = 0xFF999999;
    private static final int COLOR_SELECTED = 0xFF35B3E6;

    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bar thickness in pixels: 2dp scaled by the screen density and rounded, for example 4 px at a
     * density of 2.
     */
    private final int mIndicatorHeight;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    /**
     * Page index and fraction toward the next page (0 to 1) that onDraw uses; the bar's left edge
     * sits at (mPosition + mOffset) tab widths.
     */
    private int mPosition = 0;
    private float mOffset = 0;

    public SearchTabViewPagerIndicator(Context context) {
        this(context, null);
    }

    public SearchTabViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A LinearLayout skips onDraw by default, so without this flag the indicator bar would
        // never be painted.
        setWillNotDraw(false);
        mIndicatorPaint.setColor(COLOR_SELECTED);
        mIndicatorHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * 关联 ViewPager：按其适配器当前的页标题重建标签，并跟随它翻页
     */
    public void setViewPager(ViewPager viewPager) {
        // The listener is attached only when the pager changes, so calling setViewPager again with
        // the same pager just rebuilds the tabs without adding a second listener.
        if (mViewPager != viewPager) {
            mViewPager = viewPager;
            listenTo(viewPager);
        }
        buildTabs();
        // Runs after buildTabs so the newly created tabs get their colours.
        setPosition(viewPager.getCurrentItem());
    }

    /** 高亮第 position 个标签 */
    public void setPosition(int position) {
        mPosition = position;
        // Drops any partial scroll so the bar snaps exactly under the chosen tab.
        mOffset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A position outside 0..count-1 leaves every tab in the normal colour.
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
            }
        }
        invalidate();
    }

    private void buildTabs() {
        // Old tabs are removed first, so with no adapter the row stays empty and onDraw draws
        // nothing.
        removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            // Copied into a final local so each click listener keeps its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                    // Highlights at once instead of relying only on the pager's onPageSelected
                    // callback.
                    setPosition(position);
                }
            });
            // Zero width with weight 1 splits the width evenly, which matches the tabWidth that
            // onDraw computes.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * 监听翻页。ViewPager 可以有多个监听（ListenersViewPager）时加一个，否则用 setOnPageChangeListener。
     */
    private void listenTo(ViewPager viewPager) {
        // A single listener is created lazily and reused for every pager this view attaches to.
        if (mPageChangeListener == null) {
            mPageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // While dragging from page 1 halfway toward page 2, position is 1 and offset
                    // 0.5, so the bar is drawn 1.5 tab widths from the left.
                    mPosition = position;
                    mOffset = positionOffset;
                    invalidate();
                }

                @Override
                public void onPageSelected(int position) {
                    setPosition(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };
        }
        // A ListenersViewPager keeps its other listeners; on a plain ViewPager,
        // setOnPageChangeListener replaces whatever listener was set before.
        if (viewPager instanceof ListenersViewPager) {
            ((ListenersViewPager) viewPager).addOnPageChangeListener(mPageChangeListener);
        } else {
            viewPager.setOnPageChangeListener(mPageChangeListener);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        // Example: a width of 400 with 4 tabs gives tabWidth 100; at mPosition 1 and mOffset 0.5,
        // left is 150 and inset is 25, so the bar spans 175 to 225 across the bottom
        // mIndicatorHeight pixels.
        float tabWidth = (float) getWidth() / count;
        float left = (mPosition + mOffset) * tabWidth;
        float inset = tabWidth / 4;
        canvas.drawRect(left + inset, getHeight() - mIndicatorHeight, left + tabWidth - inset, getHeight(),
                mIndicatorPaint);
    }
}
