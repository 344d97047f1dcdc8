/*
 * Builds the emoji input panel and routes taps on it into the editor through HtmlManager. The
 * constructor copies shared views and managers from LayoutManager, inflates three layouts, and
 * fills ll_emoji_layout with one child at a time. Tab one shows a paged ViewPager of text emoji
 * with page dots, whose taps call insertText. Tabs two and three share one image grid whose
 * adapter is swapped between two resource lists, whose taps call addEmoj. cureetPage records the
 * chosen tab and decides which list a grid tap reads from.
 */
package com.weldario.webeditor.manager;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.webeditor.R;
import com.weldario.webeditor.adapter.EmojGridViewAdapter;
import com.weldario.webeditor.adapter.EmojGridViewPlusAdapter;
import com.weldario.webeditor.adapter.ViewPagerAdapter;
import com.weldario.webeditor.utils.EditorConst;
import com.weldario.webeditor.utils.EditorUtils;
import com.weldario.webeditor.view.DiaryWriteViewer;

import java.util.ArrayList;
import java.util.List;

//输入表情布局
public class LayoutEmojiManager {


    // 底部操作按钮
    private ImageButton rb_emoj; //表情
    private ImageButton rb_board;
    //编辑器的web
    private DiaryWriteViewer diaryWriteViewer;
    //Html管理器
    private HtmlManager htmlManager;
    // 底部布局
    private View layout_emoj;
    private View layout_emoji_normal;
    private View layout_emoji_specific;
    // 图片  表情
    private LinearLayout ll_emoji_layout;
    //布局管理器
    private LayoutManager layoutManager;

    private Activity mActivity;
    private LayoutInflater mInflater;
    //表情
    private int cureetPage = 0;
    private ViewPagerAdapter vpAdapter;
    private ViewPager vp;
    private List<View> views;
    private ArrayList<String> emojLists;
    private EmojGridViewPlusAdapter emojAdapter;
    ArrayList<Integer> emojiListOne;
    ArrayList<Integer> emojiListTwo;
    private int lineCount = 4;
    private int columnCount = 6;// 列
    /**
     * 4 rows by 6 columns, so each text emoji page holds 24 entries.
     */
    private int pageSize = lineCount * columnCount;
    private int pageCount;

    /**
     * One dot per page. The disabled dot marks the page being shown.
     */
    private ImageView[] dots;
    private int currentIndex;

    /**
     * LayoutManager's htmlManager, mActivity, mInflater, buttons and viewer must already be set,
     * since they are read here once and never refreshed.
     */
    LayoutEmojiManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        this.htmlManager = layoutManager.htmlManager;
        this.mActivity = layoutManager.mActivity;
        this.mInflater=layoutManager.mInflater;
        rb_board = layoutManager.rb_board;
        rb_emoj=layoutManager.rb_emoj;
        diaryWriteViewer=layoutManager.diaryWriteViewer;


        layout_emoj = layoutManager.mInflater.inflate(R.layout.layout_emoj, null);
        layout_emoji_normal = layoutManager.mInflater.inflate(R.layout.layout_emoji_normal, null);
        layout_emoji_specific = layoutManager.mInflater.inflate(R.layout.layout_emoji_specific, null);
        ll_emoji_layout = (LinearLayout) layout_emoj.findViewById(R.id.ll_emoji_layout);
        TextView emoj_one = (TextView) layout_emoj.findViewById(R.id.emoj_one);
        emoj_one.setText(EditorUtils.newString(0x1F603));
        ImageView emoj_two = (ImageView) layout_emoj.findViewById(R.id.emoj_two);
        ImageView emoj_three = (ImageView) layout_emoj.findViewById(R.id.emoj_three);
        // The normal text layout is shown first, matching cureetPage's initial 0.
        addEmojiLayout(layout_emoji_normal);
        initEmojDataOne();
        initEmojDataTwo();
        // Must run after initEmojDataOne, because the grid adapter is built from emojiListOne.
        initEmojImg();
        setEmojListener(emoj_one, emoj_two, emoj_three);
        initEmoj();
    }

    /**
     * 表情被点击
     */
    public void setOnEmojiClick() {

        // When the emoji button has no tag, other panels are hidden and the emoji layout is shown
        // with the activated icon. Otherwise the panel is closed: the keyboard is shown again if
        // the web view had focus, else the bottom area is hidden.
        if (rb_emoj.getTag() == null) {
            layoutManager.hideOthers(rb_emoj);
            layoutManager.showLayout(rb_emoj, layout_emoj, R.mipmap.btn_emoji_activated);
        } else {
            layoutManager.hideOthersSaveKeyboard(rb_board);
            if (LayoutManager.webIsFocus) {
                EditorUtils.showKeyBoard(diaryWriteViewer);
            } else {
                layoutManager.hideBottom();
            }
        }
    }
    private void initEmojDataOne() {
        emojiListOne = EditorUtils.getEmojItemListPlus(EditorConst.MYEMOJ_VALUES_ONE);
    }

    private void initEmojDataTwo() {
        emojiListTwo = EditorUtils.getEmojItemListPlus(EditorConst.MYEMOJ_VALUES_two);
    }

    /**
     * 本地图片表情
     */
    private void initEmojImg() {
        GridView gridView = (GridView)layout_emoji_specific.findViewById(R.id.gv_emoj);
        emojAdapter = new EmojGridViewPlusAdapter(mActivity, emojiListOne);
        gridView.setAdapter(emojAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tab two sets cureetPage to 1 and uses list one. Every other value, in practice
                // tab three's 2, reads list two.
                if (cureetPage == 1) {
                    htmlManager.addEmoj(mActivity,emojiListOne.get(position));
                } else {
                    htmlManager.addEmoj(mActivity,emojiListTwo.get(position));
                }

            }
        });
    }

    private void setEmojListener(TextView emoj_one, ImageView emoj_two, ImageView emoj_three) {
        emoj_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cureetPage = 0;
                addEmojiLayout(layout_emoji_normal);
            }
        });
        emoj_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cureetPage = 1;
                addEmojiLayout(layout_emoji_specific);
                emojAdapter.setEmoji(emojiListOne);
            }
        });
        emoj_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cureetPage = 2;
                addEmojiLayout(layout_emoji_specific);
                emojAdapter.setEmoji(emojiListTwo);
            }
        });
    }

    /**
     * Clearing first keeps ll_emoji_layout holding exactly one panel, since both image tabs reuse
     * the same view.
     */
    private void addEmojiLayout(View view) {
        ll_emoji_layout.removeAllViews();
        ll_emoji_layout.addView(view);
    }

    /**
     * The order matters. The views list and ViewPager are created first, then filled with pages,
     * then given one dot per page.
     */
    private void initEmoj() {
        initViewPagerViews();
        initPageCount();
        initGridDots();
    }

    private void initViewPagerViews() {
        views = new ArrayList<View>();
        vp = (ViewPager) layout_emoji_normal.findViewById(R.id.viewpager);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setCurrentDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initPageCount() {
        emojLists = EditorUtils.getEmojItemList(EditorConst.MYEMOJ_VALUES);
        // Ceiling division: for 50 entries, 50 / 24 gives 2 with remainder 2, so pageCount becomes
        // 3.
        pageCount = emojLists.size() / pageSize;
        if (emojLists.size() % pageSize > 0) {
            pageCount++;
        }

        initPageData();

        vpAdapter = new ViewPagerAdapter(views);

        vp.setAdapter(vpAdapter);
    }

    private void initPageData() {
        for (int i = 0; i < pageCount; i++) {
            // Each page keeps its own slice, so the final listener maps a grid position straight
            // to that page's entry.
            final List<String> emojlist = getData(i);
            GridView itemGrid = new GridView(mActivity);
            EmojGridViewAdapter emojGridViewAdapter = new EmojGridViewAdapter(mActivity, emojlist);
            itemGrid.setAdapter(emojGridViewAdapter);
            itemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    htmlManager.insertText(emojlist.get(position));
                }
            });
            itemGrid.setNumColumns(columnCount);
            itemGrid.setHorizontalSpacing(1);
            itemGrid.setVerticalSpacing(20);

            itemGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            itemGrid.setCacheColorHint(0);
            itemGrid.setPadding(5, 30, 5, 30);
            itemGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

            itemGrid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            itemGrid.setGravity(Gravity.CENTER);

            views.add(itemGrid);
        }
    }

    private List<String> getData(int index) {
        // For page 2 of 50 entries, start is 48 and end is 72, clamped to 50, giving a 2-item last
        // page.
        int startIndex = index * pageSize;
        int endIndex = startIndex + pageSize;
        if (endIndex > emojLists.size()) {
            endIndex = emojLists.size();
        }
        List<String> list = new ArrayList<String>();
        list.clear();
        // The slice is copied into a new list, so a page does not depend on subList's view of
        // emojLists.
        list.addAll(emojLists.subList(startIndex, endIndex));
        return list;
    }

    private void initGridDots() {

        LinearLayout ll = (LinearLayout) layout_emoji_normal.findViewById(R.id.ll_point);
        dots = new ImageView[views.size()];
        for (int i = 0; i < views.size(); i++) {
            ImageView iv = (ImageView) mInflater.inflate(R.layout.point_imageview, null);
            ll.addView(iv);
            // Reading the dot back by index i matches the inflated view only while ll_point starts
            // with no children.
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);
        }

        currentIndex = 0;
        // Needs at least one page, because dot 0 is disabled to mark the first page.
        dots[currentIndex].setEnabled(false);
    }

    private void setCurrentDot(int position) {
        // Positions outside the page range and re-selecting the current page are ignored.
        if (position < 0 || position > views.size() - 1 || currentIndex == position) {
            return;
        }

        // Moving from page 0 to 2 disables dot 2, re-enables dot 0, and then records 2 as current.
        dots[position].setEnabled(false);
        dots[currentIndex].setEnabled(true);

        currentIndex = position;
    }
}
