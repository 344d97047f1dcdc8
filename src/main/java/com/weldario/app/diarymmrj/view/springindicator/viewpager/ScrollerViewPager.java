/*
 * Adds nothing beyond the inflation constructor, so layouts naming this class get
 * com.weldario.app.note's pager behaviour unchanged.
 */
package com.weldario.app.diarymmrj.view.springindicator.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页的 ScrollerViewPager：即 com.weldario.app.note 的同名控件（应用包下的名字）。
 */
public class ScrollerViewPager extends com.weldario.app.note.view.springindicator.viewpager.ScrollerViewPager {

    public ScrollerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
