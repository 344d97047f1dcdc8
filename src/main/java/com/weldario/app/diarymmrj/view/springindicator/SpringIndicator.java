/*
 * Page indicator bound to a ViewPager, built from a horizontal row of equal-width TextView tabs
 * plus dots painted in onDraw. setViewPager installs the pager's page listener and forwards every
 * event to delegateListener. The listener stores the scroll position and offset and invalidates;
 * onDraw turns those two values into the stretched dot. createTabs builds one tab per adapter
 * page, so it needs the adapter set on the pager first. It must be called again through
 * setViewPager2 whenever the page count changes.
 */
package com.weldario.app.diarymmrj.view.springindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定ViewPager的页面指示器：每页一个标签（页标题，没有标题时只是一个圆点），
 * 当前页的圆点随滑动像弹簧一样先伸长再收拢到下一页；点标签切换到那一页。
 */
public class SpringIndicator extends FrameLayout {

    private static final int SELECTED_COLOR = 0xFF3FA9F5;   // 当前页
    private static final int NORMAL_COLOR = 0x80999999;     // 其它页

    private LinearLayout tabContainer;
    private List<TextView> tabs = new ArrayList<TextView>();

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener delegateListener;

    // 当前滑动位置：position页向右偏移positionOffset
    private int position;
    private float positionOffset;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF springRect = new RectF();
    private final float radius;

    public SpringIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Dot radius is 3dp converted to pixels; for example, on a density-2 screen it is 6px.
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // FrameLayout skips onDraw by default; without this call no dots would be painted.
        setWillNotDraw(false);
    }

    /**
     * 绑定ViewPager：监听它的翻页，按它的页数生成标签
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // ViewPager holds a single listener here, so any listener set earlier on the pager is
        // replaced. Other code should register through this view's setOnPageChangeListener to keep
        // receiving events.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only the state is stored here. invalidate makes onDraw repaint the spring on
                // every scroll frame.
                SpringIndicator.this.position = position;
                SpringIndicator.this.positionOffset = positionOffset;
                invalidate();
                if (delegateListener != null) {
                    delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                setSelectedTab(position);
                if (delegateListener != null) {
                    delegateListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegateListener != null) {
                    delegateListener.onPageScrollStateChanged(state);
                }
            }
        });
        createTabs();
    }

    /**
     * ViewPager的页面增减后重新绑定：按新的页数重新生成标签
     */
    public void setViewPager2(ViewPager viewPager) {
        // When it is the same pager, the listener is already installed, so only the tabs are
        // rebuilt.
        if (this.viewPager != viewPager) {
            setViewPager(viewPager);
        } else {
            createTabs();
        }
    }

    /**
     * 翻页事件在指示器处理后转给这个监听
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegateListener = listener;
    }
    private void createTabs() {
        tabContainer.removeAllViews();
        tabs.clear();
        PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter, no tabs are created, and onDraw returns early because the tab count is
        // zero.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // A null title becomes an empty tab, which switches onDraw into dot-only mode.
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            final int tabPosition = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(tabPosition);
                }
            });
            // Width 0 with weight 1 splits the row evenly, so every tab centre sits at the same
            // spacing.
            tabContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs.add(tab);
        }
        // Clamps the pager's current item into the new tab range. For example, item 4 with 3 pages
        // gives min(4, 2) = 2, and zero pages gives 0.
        position = Math.min(viewPager.getCurrentItem(), Math.max(count - 1, 0));
        positionOffset = 0;
        setSelectedTab(position);
        invalidate();
    }

    private void setSelectedTab(int selected) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(i == selected ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    private float tabCenterX(int index) {
        TextView tab = tabs.get(index);
        // Adds the container's left edge so the centre is in this view's coordinates, the same
        // ones the canvas uses.
        return tabContainer.getLeft() + tab.getLeft() + tab.getWidth() / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabs.size();
        // Before the first layout the tabs have zero width, so their centres would be meaningless.
        if (count == 0 || tabs.get(0).getWidth() == 0) {
            return;
        }
        // 有标题时圆点画在标题下方，否则画在正中
        boolean hasTitle = tabs.get(0).getText().length() > 0;
        // With a title, the dot sits one radius above the bottom padding edge; for example, height
        // 48px, padding 0 and radius 6 gives cy = 36.
        float cy = hasTitle ? getHeight() - getPaddingBottom() - radius * 2 : getHeight() / 2f;

        paint.setColor(NORMAL_COLOR);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(tabCenterX(i), cy, radius, paint);
        }

        // 弹簧：前半程头部先伸到下一页，后半程尾部再跟过去
        int from = Math.min(position, count - 1);
        int to = Math.min(from + 1, count - 1);
        float fromX = tabCenterX(from);
        float toX = tabCenterX(to);
        // Example: offset 0.25 gives head 0.5 and foot 0, so the spring reaches halfway; offset
        // 0.75 gives head 1 and foot 0.5. At offset 0 both are 0 and the rect is a plain circle.
        float headFraction = Math.min(positionOffset * 2f, 1f);
        float footFraction = Math.max(positionOffset * 2f - 1f, 0f);
        float headX = fromX + (toX - fromX) * headFraction;
        float footX = fromX + (toX - fromX) * footFraction;
        // Padding by the radius on each side, with corner radius equal to the radius, gives the
        // rect round ends. min and max keep it valid whichever end lies further left.
        springRect.set(Math.min(headX, footX) - radius, cy - radius, Math.max(headX, footX) + radius, cy + radius);
        paint.setColor(SELECTED_COLOR);
        canvas.drawRoundRect(springRect, radius, radius, paint);
    }
}
