/*
 * Lets several page-change listeners receive ViewPager events. At construction one internal
 * listener is installed through the superclass setter, and it forwards every event to all
 * registered listeners. setOnPageChangeListener is overridden so it stores a listener instead of
 * replacing that dispatcher. The listener set with it always gets each event first, then the added
 * listeners in the order they were added.
 */
package com.weldario.app.unit.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * 可以有多个翻页监听的 ViewPager（addOnPageChangeListener）：support-v4 19.1.0 的 ViewPager 只有一个。
 * setOnPageChangeListener 设的监听和 addOnPageChangeListener 加的监听都会收到翻页事件。
 */
public class ListenersViewPager extends ViewPager {

    /**
     * Added listeners, with no duplicates. There is no removal method, so each added listener
     * stays for the life of the view.
     */
    private final ArrayList<OnPageChangeListener> mPageChangeListeners = new ArrayList<>();
    /**
     * At most one listener from setOnPageChangeListener; setting another replaces it, and setting
     * null removes it.
     */
    private OnPageChangeListener mSingleListener;

    public ListenersViewPager(Context context) {
        super(context);
        init();
    }

    public ListenersViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Must go to super: calling the overridden setter here would store the dispatcher as
        // mSingleListener and leave the pager with no forwarding.
        super.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (OnPageChangeListener l : listeners()) {
                    l.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (OnPageChangeListener l : listeners()) {
                    l.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (OnPageChangeListener l : listeners()) {
                    l.onPageScrollStateChanged(state);
                }
            }
        });
    }

    private ArrayList<OnPageChangeListener> listeners() {
        // A fresh copy per event, so a listener that adds listeners during a callback does not
        // disturb the loop; new ones get events from the next event on.
        ArrayList<OnPageChangeListener> all = new ArrayList<>(mPageChangeListeners);
        if (mSingleListener != null) {
            // The single listener is put at the front so it hears each event before the added
            // ones.
            all.add(0, mSingleListener);
        }
        return all;
    }

    /** 添加翻页监听（可添加多个） */
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        // Null is ignored, and duplicates are detected with equals.
        if (listener != null && !mPageChangeListeners.contains(listener)) {
            mPageChangeListeners.add(listener);
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Only stores the listener; the internal dispatcher installed in init stays in place and
        // forwards to it.
        mSingleListener = listener;
    }
}
