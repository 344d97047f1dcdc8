/*
 * Drives the note list screen for notes from one calendar day, one tag or one notebook. getData
 * picks the source, and notes load in pages of 1140 through NoteManager callbacks. Each result is
 * posted as a handler message (1102 to 1108) to processMainHandleMessage, which applies it on the
 * main thread. Nearly all state is shared with NoteListActivity through that activity's public
 * fields, such as dataInfos, current_page_number, isSelectModel and selectCount. The list is shown
 * in either a ListView or a RecyclerView, chosen by the singleShow preference, and the tap,
 * batch-action and load-more paths branch on that preference or on select mode.
 */
package com.weldario.app.note.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.note.R;
import com.weldario.app.note.activity.InfoAddNoteBookActivity;
import com.weldario.app.note.activity.InfoAddTagActivity;
import com.weldario.app.note.activity.NoteListActivity;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.app.note.activity.ThemeSelectActivity;
import com.weldario.app.note.activity.WebEditorActivity;
import com.weldario.app.note.adapter.MainRecycleViewAdapter;
import com.weldario.app.note.compoment.LoadThemeHelper;
import com.weldario.app.note.fragment.MainFragment;
import com.weldario.app.note.listener.OnRecyclerViewScrollListener;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.TrashManager;
import com.weldario.mark.model.manager.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 列表页的controller
 * 处理笔记列表页的业务
 */

public class NoteListController extends BaseController {
    /**
     * The screen this controller drives. Methods here read and write its public fields directly
     * instead of keeping their own copies.
     */
    private NoteListActivity mActivity;
    //删除中的提示框
    private ProgressDialog mTaskDialog;

    /**
     * Runs initShowNoteStyleView and getData right after the base constructor, so mActivity must
     * already be set when they run, since both dereference it.
     */
    public NoteListController(NoteListActivity act) {
        super(act);
        //初始要显示的样式配置
        initShowNoteStyleView();
        //获取数据
        getData();
    }

    /**
     * Restores the saved layout choice: true selects the ListView, false the RecyclerView. The
     * switch is only touched when the value is true, and changeShowNoteStyle then applies the
     * layout in both cases.
     */
    private void initShowNoteStyleView() {
        boolean show = CommUtils.getPreferenceBoolean("singleShow");
        if (show) {
            mActivity.main_change_list.setChecked(show);
        }
        changeShowNoteStyle(show);
    }


    /**
     * Wires the ListView used when singleShow is true. Taps toggle selection or open a note, and
     * long presses enter select mode. Scrolling drives load-more, the footer view, the calendar
     * title and whether pull-to-refresh is allowed.
     */
    private void initListviewListener() {
        mActivity.main_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (mActivity.isSelectModel) {
                    // In select mode a tap flips the boolean stored for this position in the
                    // adapter's selection map and moves selectCount by one in the same direction,
                    // keeping the count in step with the map.
                    if ((Boolean) mActivity.mainNoteListViewAdapter.getIsSelected().get(position)) {
                        mActivity.mainNoteListViewAdapter.getIsSelected().put(position, false);
                        mActivity.selectCount--;
                    } else {
                        mActivity.mainNoteListViewAdapter.getIsSelected().put(position, true);
                        mActivity.selectCount++;
                    }
                    mActivity.showSelectTitleCount();
                    // 刷新listview和TextView的显示
                    mActivity.mainNoteListViewAdapter.notifyDataSetChanged();
                } else {
                    clickItem(position);
                }
            }
        });


        /**
         * 长按进入选择模式
         */
        mActivity.main_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                boolean identify = false;

                // Long press is refused while already selecting or while a pull-to-refresh runs;
                // returning false then leaves the event unconsumed.
                if (!mActivity.isSelectModel && !mActivity.swipeRefreshLayout.isRefreshing()) {
                    mActivity.showLongClickListAdapter(position);
                    identify = true;
                }
                return identify;
            }
        });

        mActivity.main_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                //当显示的最后一个条目的索引等于数据适配器中的总条目时执行加载更多数据
                if (mActivity.lastItem == mActivity.mainNoteListViewAdapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !mActivity.isSelectModel) {
                    // Load-more starts only when no load is in flight (isGetData) and the last
                    // page came back full (isDataRequestable). Example: 20 adapter items plus a
                    // row after them, first=13 and visible=8 give lastItem 20, which equals
                    // getCount() and triggers this once scrolling stops.
                    if (!mActivity.isGetData) {
                        if (mActivity.isDataRequestable) {
                            mActivity.tv_load_more.setText(R.string.loading_data);
                            mActivity.pb_load_progress.setVisibility(View.VISIBLE);
                            // Cleared before the request so a second idle scroll cannot start
                            // another load. Only a full page of 1140 handled in message 1102 sets
                            // it back to true.
                            mActivity.isDataRequestable = false;
                            loadMoreData();
                        } else {
                            // Nothing more to fetch, so message 1103 switches the footer to the
                            // no-more-data text and hides its progress bar.
                            sendMainHandlerMessage(1103, null);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Skipped while the RecyclerView layout is in use, since the ListView is GONE
                // then.
                if (mActivity.main_listview.getVisibility() != View.GONE) {
                    // The footer view shows only after the list has scrolled past its first three
                    // rows.
                    if (firstVisibleItem >= 3) {
                        mActivity.footer_list_more.setVisibility(View.VISIBLE);
                    } else {
                        mActivity.footer_list_more.setVisibility(View.GONE);
                    }

                    // Index of the last visible row, compared against the adapter count when
                    // scrolling stops. currentPosition is saved so changeShowNoteStyle can restore
                    // the scroll position after a layout switch.
                    mActivity.lastItem = firstVisibleItem + visibleItemCount - 1;
                    mActivity.currentPosition = firstVisibleItem;
                    // For calendar lists the title follows the creation date of the topmost
                    // visible note, formatted with the year_month_day pattern. At position 0 the
                    // title set by getData is left as it is.
                    if (firstVisibleItem > 0 && mActivity.isFromTime) {
                        if (mActivity.mainNoteListViewAdapter != null && mActivity.tv_main_title != null) {
                            BaseDataInfo dataInfo = (BaseDataInfo) mActivity.mainNoteListViewAdapter.getDataInfo(firstVisibleItem);
                            if (dataInfo != null) {
                                String time = CommUtils.formatDate(dataInfo.createTime, mActivity.getResources().getString(R.string.year_month_day));
                                mActivity.tv_main_title.setText(time);
                            }
                        }
                    }

                    // Pull-to-refresh is enabled only when select mode is off and the list sits at
                    // the very top, with the first row at index 0 and its top edge at 0. Otherwise
                    // a downward drag scrolls the list instead of refreshing.
                    boolean enable = false;
                    if (mActivity.main_listview != null && mActivity.main_listview.getChildCount() > 0 && !mActivity.isSelectModel) {
                        // check if the first item of the list is visible
                        boolean firstItemVisible = mActivity.main_listview.getFirstVisiblePosition() == 0;
                        // check if the top of the first item is visible
                        boolean topOfFirstItemVisible = mActivity.main_listview.getChildAt(0).getTop() == 0;
                        // enabling or disabling the refresh layout
                        enable = firstItemVisible && topOfFirstItemVisible;
                    }
                    mActivity.swipeRefreshLayout.setEnabled(enable);
                }
            }
        });
    }


    /**
     * 单击每条数据时的处理
     *
     * @param position
     */
    private void clickItem(int position) {
        // Positions past the end of dataInfos are ignored. The viewer gets the tapped note's id
        // plus the id list from the same source, so it can step through neighbouring notes. Tag
        // and calendar lookups both use the same four type codes. When no source flag is set,
        // dataIds stays null.
        if (position < mActivity.dataInfos.size()) {
            BaseDataInfo dataInfo = mActivity.dataInfos.get(position);
            ArrayList<String> dataIds = null;
            if (mActivity.isFromNotebook) {
                dataIds = DataManager.getDataIdsByNoteBook(((NoteBookInfo) mActivity.mDataInfo).bookId);
            } else if (mActivity.isFromTag) {
                ArrayList<String> noteTypes = new ArrayList<>();
                noteTypes.add("1001");
                noteTypes.add("1003");
                noteTypes.add("1002");
                noteTypes.add("1009");
                dataIds = DataManager.getDataIdsByTag(mActivity.mTagName, noteTypes);
            } else if (mActivity.isFromTime) {
                ArrayList<String> noteTypes = new ArrayList<>();
                noteTypes.add("1001");
                noteTypes.add("1003");
                noteTypes.add("1002");
                noteTypes.add("1009");
                dataIds = DataManager.getDataIdsByCalendar(mActivity.mTimeFromCalendar, noteTypes);
            }

            Intent intent = new Intent(mActivity, NoteViewFragmentActivity.class);
            intent.putExtra("dataId", dataInfo.dataId);
            intent.putStringArrayListExtra("dataIds", dataIds);
            mActivity.startActivity(intent);
        }
    }

    /**
     * 改变listview的显示样式
     *
     * @param isSigleShow
     */
    public void changeShowNoteStyle(boolean isSigleShow) {
        // Saves the choice first, so onClick's batch actions and message 1102 read the same
        // preference and pick the matching adapter. Data goes to the newly shown adapter only when
        // the list is non-empty, then the view moves to currentPosition. For example, after
        // scrolling to row 25 in one layout, the other opens at row 25.
        CommUtils.savePreference("singleShow", isSigleShow);
        if (isSigleShow) {
            mActivity.main_listview.setVisibility(View.VISIBLE);
            mActivity.main_recycler_view.setVisibility(View.GONE);
            if (mActivity.dataInfos != null && mActivity.dataInfos.size() > 0) {
                mActivity.mainNoteListViewAdapter.setDataInfo(mActivity.dataInfos);
            }
            mActivity.main_listview.setSelection(mActivity.currentPosition);
        } else {
            mActivity.main_listview.setVisibility(View.GONE);
            mActivity.main_recycler_view.setVisibility(View.VISIBLE);
            if (mActivity.dataInfos != null && mActivity.dataInfos.size() > 0) {
                mActivity.mainRecycleViewAdapter.setDataInfos(mActivity.dataInfos);
            }
            mActivity.layoutManager.scrollToPositionWithOffset(mActivity.currentPosition, 0);
        }
    }

    /**
     * Builds the RecyclerView scroll listener and stores it on the activity, where messages 1102
     * and 1103 toggle its loading flag. Also blocks list touches during a refresh and forwards
     * theme-load results.
     */
    private void setOnRecyclerViewScrollListener() {
        mActivity.onRecyclerViewScrollListener = new OnRecyclerViewScrollListener() {
            @Override
            public void onStart() {//开始加载更多
                // Attaches the load-more view as footer and scrolls to it. The target is one past
                // getItemCount() when a header exists, for example 41 instead of 40 for 40 items.
                mActivity.mainRecycleViewAdapter.setFooterView2(mActivity.mLoadMoreView);
                if (mActivity.mainRecycleViewAdapter.hasHeader()) {
                    mActivity.main_recycler_view.smoothScrollToPosition(mActivity.mainRecycleViewAdapter.getItemCount() + 1);
                } else {
                    mActivity.main_recycler_view.smoothScrollToPosition(mActivity.mainRecycleViewAdapter.getItemCount());
                }
            }

            @Override
            public void onLoadMore() {
                loadMoreData();
            }

            @Override
            public void onScoll(int position) {
                // Records the position for layout switches. Reaching position 0 outside select
                // mode re-enables pull-to-refresh, but this callback never disables it.
                mActivity.currentPosition = position;
                if (position == 0 && !mActivity.isSelectModel) {
                    mActivity.swipeRefreshLayout.setEnabled(true);
                }

                // Same calendar title update as the ListView path, using the RecyclerView
                // adapter's item at this position.
                if (position > 0 && mActivity.isFromTime) {
                    if (mActivity.mainRecycleViewAdapter != null && mActivity.tv_main_title != null) {
                        BaseDataInfo dataInfo = (BaseDataInfo) mActivity.mainRecycleViewAdapter.getDataInfo(position);
                        if (dataInfo != null) {
                            String time = CommUtils.formatDate(dataInfo.createTime, mActivity.getResources().getString(R.string.year_month_day));
                            mActivity.tv_main_title.setText(time);
                        }
                    }
                }
            }
        };

        mActivity.main_recycler_view.addOnScrollListener(mActivity.onRecyclerViewScrollListener);

        // Returning true consumes each touch while a refresh runs, so the list can neither scroll
        // nor be tapped until message 1104 stops the spinner.
        mActivity.main_recycler_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return mActivity.swipeRefreshLayout.isRefreshing();
            }
        });

        // Same touch block for the ListView layout.
        mActivity.main_listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mActivity.swipeRefreshLayout.isRefreshing();
            }
        });

        // A finished theme load hands its base theme and name to the activity.
        mActivity.loadThemeHelper.setOnLoadThemeCompleteListener(new LoadThemeHelper.OnLoadThemeCompleteListener() {
            @Override
            public void onLoadThemeSuccess(String baseTheme, String name) {
                mActivity.loadThemeSuccess(baseTheme, name);
            }
        });
    }


    /**
     * 从哪里得到进入的笔记列表
     */
    private void getData() {
        // Marks a load in flight; it is cleared when message 1102 is handled. The source follows a
        // precedence: a positive calendar time wins over a non-empty tag name, which wins over a
        // notebook with both a name and an id. Each branch sets its isFrom flag and the title,
        // then requests page 0 with mode 1001.
        mActivity.isGetData = true;
        if (mActivity.mTimeFromCalendar > 0) {
            mActivity.isFromTime = true;
            String time = CommUtils.formatDate(mActivity.mTimeFromCalendar, mActivity.getResources().getString(R.string.year_month_day));
            mActivity.tv_main_title.setText(time);
            //加载日历的数据
            loadCalendarData(1001);
        } else if (!TextUtils.isEmpty(mActivity.mTagName)) {
            mActivity.isFromTag = true;
            mActivity.tv_main_title.setText(mActivity.mTagName);
            //加载标签的数据
            loadTagData(1001, mActivity.mTagName);
        } else if (mActivity.mDataInfo != null && ((NoteBookInfo) mActivity.mDataInfo).bookname != null && ((NoteBookInfo) mActivity.mDataInfo).dataId != null) {
            mActivity.isFromNotebook = true;
            mActivity.tv_main_title.setText(((NoteBookInfo) mActivity.mDataInfo).bookname);
            //加载笔记本下的数据
            String mCurrentSort = CommUtils.getPreference("sort");
            // Notebook lists use the saved sort field and fall back to createtime when none was
            // saved.
            if (TextUtils.isEmpty(mCurrentSort)) {
                sortAllNoteList(1001, ((NoteBookInfo) mActivity.mDataInfo).dataId, "createtime");
            } else {
                sortAllNoteList(1001, ((NoteBookInfo) mActivity.mDataInfo).dataId, mCurrentSort);
            }
        }
    }


    /**
     * @param initFromWhere 控制日历的数据
     */
    private void loadCalendarData(final int initFromWhere) {
        // Mode 1001 restarts at page 0. Mode 1002 (load more) keeps current_page_number, which
        // message 1102 advanced after the previous full page.
        if (initFromWhere == 1001) {
            mActivity.current_page_number = 0;
        }
        // Stays 0 unless a positive calendar time was passed in.
        long currentTime = 0;
        if (mActivity.mTimeFromCalendar > 0) {
            currentTime = mActivity.mTimeFromCalendar;
        }
        //未设置密码时一并加载加密的笔记
        Boolean withSecret = Boolean.valueOf(!NotebookManager.isPasswordSet().booleanValue());

        // Requests 1140 notes starting at page × 1140, so page 2 starts at offset 2280. withSecret
        // is true only when no password is set. The mode travels in arg1 so the main thread
        // decides whether to replace or append.
        NoteManager.asyncGetDataByCalendar(withSecret, mActivity.current_page_number * 1140,
                1140, 0, currentTime, new ICallBack() {
                    @Override
                    public void onSuccess(Object... messages) {
                        ArrayList<BaseDataInfo> dataInfo = (ArrayList<BaseDataInfo>) messages[0];
                        // A null result counts as an empty page, which message 1102 turns into the
                        // no-more-data state.
                        if (dataInfo == null) {
                            dataInfo = new ArrayList<>();
                        }
                        CommLog.e(mActivity.current_page_number + "\u9875\u6570");
                        // No message is sent when mainHandler is null, and the result is dropped.
                        if (mainHandler != null) {
                            Message msg = mainHandler.obtainMessage();
                            msg.what = 1102;
                            msg.obj = dataInfo;
                            msg.arg1 = initFromWhere;
                            mainHandler.sendMessage(msg);
                        }
                    }

                    // Nothing is posted on failure, so the flags set before the request keep their
                    // values.
                    @Override
                    public void onFailed(Object... msg) {

                    }
                });
    }


    /**
     * @param initFromWhere
     * @param tag           加载标签的数据
     */
    public void loadTagData(final int initFromWhere, final String tag) {
        // Same paging rules as loadCalendarData, but the notes are filtered by tag instead of by
        // day.
        if (initFromWhere == 1001) {
            mActivity.current_page_number = 0;
        }
        Boolean withSecret = Boolean.valueOf(!NotebookManager.isPasswordSet().booleanValue());

        NoteManager.asyncGetDataByTag(withSecret, tag, mActivity.current_page_number * 1140,
                1140, new ICallBack() {
                    @Override
                    public void onSuccess(Object... messages) {
                        ArrayList<BaseDataInfo> dataInfo = (ArrayList<BaseDataInfo>) messages[0];
                        if (dataInfo == null) {
                            dataInfo = new ArrayList<>();
                        }
                        CommLog.e(mActivity.current_page_number + "\u9875\u6570");
                        if (mainHandler != null) {
                            Message msg = mainHandler.obtainMessage();
                            msg.what = 1102;
                            msg.obj = dataInfo;
                            msg.arg1 = initFromWhere;
                            mainHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailed(Object... msg) {

                    }
                });
    }

    /**
     * @param initFromWhere 控制无论什么位置加载的第一页的数据
     * @param dataId        笔记本的id
     * @param order         排序方式
     */
    public void sortAllNoteList(final int initFromWhere, String dataId, String order) {
        //排序刷新的是第0页的
        if (initFromWhere == 1001) {
            // loadMoreData reuses this with mode 1002 and the same order, so appended pages follow
            // the current sort.
            mActivity.current_page_number = 0;
        }
        // This callback type has only onSuccess. The notebook id, the offset (page × 1140), the
        // page size 1140 and the order field follow it.
        NoteManager.asyncGetDataByNoteBook(new ICallBackManager() {
            @Override
            public void onSuccess(Object... messages) {
                ArrayList<BaseDataInfo> dataInfo = (ArrayList<BaseDataInfo>) messages[0];
                if (dataInfo == null) {
                    dataInfo = new ArrayList<>();
                }
                CommLog.e(mActivity.current_page_number + "\u9875\u6570");
                if (mainHandler != null) {
                    Message msg = mainHandler.obtainMessage();
                    msg.what = 1102;
                    msg.obj = dataInfo;
                    msg.arg1 = initFromWhere;
                    mainHandler.sendMessage(msg);
                }
            }
        }, dataId, mActivity.current_page_number * 1140, 1140, order);

    }

    @Override
    public void onClick(View view) {
        // Each view registered in initEventListener has a branch here, chosen by view id.
        int id1 = view.getId();
        if (id1 == R.id.multiple_actions) {
            // Runs only when CommUtils.isCheckClickTime() allows it. It records an analytics
            // event, then opens the editor with the current source (notebook id, tag name or
            // calendar time) and isNew set to true.
            if (CommUtils.isCheckClickTime()) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "\u5217\u8868\u9875");
                MobclickAgent.onEvent(mActivity, "\u70b9\u51fb\u6d6e\u7ebd\u8bb0\u4e8b", map);
                Intent addIntent = new Intent(mActivity, WebEditorActivity.class);
                if (mActivity.isFromNotebook) {
                    addIntent.putExtra("editorNewAddForNotebookList", ((NoteBookInfo) mActivity.mDataInfo).dataId);
                }
                if (mActivity.isFromTag) {
                    addIntent.putExtra("tagName", mActivity.mTagName);
                }
                if (mActivity.isFromTime) {
                    addIntent.putExtra("createTime", mActivity.mTimeFromCalendar);
                }

                //标识新建记事
                addIntent.putExtra("isNew", true);
                mActivity.startActivity(addIntent);

            }
        } else if (id1 == R.id.iv_template) {
            //新建的主题类型
            HashMap<String, String> map1 = new HashMap<String, String>();
            map1.put("type", "\u5217\u8868\u9875");
            MobclickAgent.onEvent(mActivity, "\u70b9\u51fb\u6d6e\u7ebd\u65b0\u5efa", map1);
            // Records an analytics event and opens the theme panel. The sort button below does the
            // same for the sort panel.
            mActivity.layoutMainTheme.showChangeLayout(true);
        } else if (id1 == R.id.iv_main_sort) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", "\u5217\u8868\u9875");
            MobclickAgent.onEvent(mActivity, "\u70b9\u51fb\u6392\u5e8f\u6309\u94ae", map);
            mActivity.layoutMainSort.showChangeLayout(true);
        } else if (id1 == R.id.iv_main_all_tag) {
            // Batch actions read the selected ids from whichever adapter the singleShow preference
            // says is visible.
            if (CommUtils.isCheckClickTime()) {
                boolean single = CommUtils.getPreferenceBoolean("singleShow");
                if (single) {
                    goToAddTag(mActivity.mainNoteListViewAdapter.getSelectDataIds());
                } else {
                    goToAddTag(mActivity.mainRecycleViewAdapter.isSelectedDataIds);
                }
            }
        } else if (id1 == R.id.iv_main_all_book) {
            if (CommUtils.isCheckClickTime()) {
                boolean single = CommUtils.getPreferenceBoolean("singleShow");
                if (single) {
                    goToAddBook(mActivity.mainNoteListViewAdapter.getSelectDataIds());
                } else {
                    goToAddBook(mActivity.mainRecycleViewAdapter.isSelectedDataIds);
                }
            }
        } else if (id1 == R.id.iv_main_all_shortcut) {
            if (CommUtils.isCheckClickTime()) {
                boolean single = CommUtils.getPreferenceBoolean("singleShow");
                if (single) {
                    sendShortCut(mActivity.mainNoteListViewAdapter.getSelectDataIds());
                } else {
                    sendShortCut(mActivity.mainRecycleViewAdapter.isSelectedDataIds);
                }
            }
        } else if (id1 == R.id.iv_main_all_delete) {
            // Delete uses the same adapter choice without the click-time check; deleteNote still
            // asks for confirmation.
            boolean single = CommUtils.getPreferenceBoolean("singleShow");
            if (single) {
                deleteNote(mActivity.mainNoteListViewAdapter.getSelectDataIds());
            } else {
                deleteNote(mActivity.mainRecycleViewAdapter.isSelectedDataIds);
            }
        } else if (id1 == R.id.iv_theme_more) {//更多模板
            // Opens the theme picker with the current notebook, tag or calendar source as extras.
            Intent intent = new Intent(mActivity, ThemeSelectActivity.class);
            if (mActivity.isFromNotebook) {
                intent.putExtra("editorNewAddForNotebookList", ((NoteBookInfo) mActivity.mDataInfo).dataId);
            }
            if (mActivity.isFromTag) {
                intent.putExtra("tagName", mActivity.mTagName);
            }
            if (mActivity.isFromTime) {
                intent.putExtra("creatTime", mActivity.mTimeFromCalendar);
            }
            mActivity.startActivity(intent);
        } else if (id1 == R.id.tv_theme_story) {//创意故事
            if (CommUtils.isCheckClickTime()) {
                // Each built-in theme entry passes its theme type and the tag stored on its view
                // to goToEditTheme.
                mActivity.loadThemeHelper.goToEditTheme("PictureStoryTheme", (String) mActivity.tv_theme_story.getTag());
            }
        } else if (id1 == R.id.tv_theme_diary) {//经典日记
            if (CommUtils.isCheckClickTime()) {
                mActivity.loadThemeHelper.goToEditTheme("DiaryTheme", (String) mActivity.tv_theme_diary.getTag());
            }
        } else if (id1 == R.id.tv_theme_to_do_list) {//待办清单
            if (CommUtils.isCheckClickTime()) {
                mActivity.loadThemeHelper.goToEditTheme("TodoTheme", (String) mActivity.tv_theme_to_do_list.getTag());
            }
        } else if (id1 == R.id.tv_theme_card) {//留言便签
            if (CommUtils.isCheckClickTime()) {
                mActivity.loadThemeHelper.goToEditTheme("CardTheme", (String) mActivity.tv_theme_card.getTag());
            }
        } else if (id1 == R.id.tv_theme_number) {//小期盼
            if (CommUtils.isCheckClickTime()) {
                mActivity.loadThemeHelper.goToEditTheme("CountDownTheme", (String) mActivity.tv_theme_number.getTag());
            }
        } else if (id1 == R.id.tv_theme_article) {//图文模板
            if (CommUtils.isCheckClickTime()) {
                mActivity.loadThemeHelper.goToEditTheme("IndesignTheme", (String) mActivity.tv_theme_article.getTag());
            }
        } else if (id1 == R.id.tv_selectAll) {
            // Toggles on the visible adapter's isAllSelect. Clearing resets selectCount to 0, and
            // selecting sets it to dataInfos.size(). The button text switches between select-all
            // and exit-select-all.
            boolean single1 = CommUtils.getPreferenceBoolean("singleShow");
            if (single1) {
                if (mActivity.mainNoteListViewAdapter.isAllSelect) {
                    mActivity.mainNoteListViewAdapter.initUnAllDataSelect();
                    mActivity.tv_selectAll.setText(mActivity.getResources().getString(R.string.all_select));
                    mActivity.selectCount = 0;
                } else {
                    mActivity.mainNoteListViewAdapter.initAllDataSelect();
                    mActivity.tv_selectAll.setText(mActivity.getResources().getString(R.string.exit_all_select));
                    mActivity.selectCount = mActivity.dataInfos.size();
                }
            } else {
                if (mActivity.mainRecycleViewAdapter.isAllSelect) {
                    mActivity.mainRecycleViewAdapter.initUnAllDataSelect();
                    mActivity.tv_selectAll.setText(mActivity.getResources().getString(R.string.all_select));
                    mActivity.selectCount = 0;
                } else {
                    mActivity.mainRecycleViewAdapter.initAllDataSelect();
                    mActivity.tv_selectAll.setText(mActivity.getResources().getString(R.string.exit_all_select));
                    mActivity.selectCount = mActivity.dataInfos.size();
                }
            }
            mActivity.showSelectTitleCount();
        } else if (id1 == R.id.tv_sort_create_time) {
            // The sort entries map to the field names createtime, edittime and title.
            sortMethod("createtime");
        } else if (id1 == R.id.tv_sort_modify_time) {
            sortMethod("edittime");
        } else if (id1 == R.id.tv_sort_title) {
            sortMethod("title");
        }
    }


    /**
     * 根据不同的排序字段进行排序
     *
     * @param order
     */
    private void sortMethod(String order) {
        // Saving the order first lets getData and loadMoreData reuse it later. The list then
        // reloads from page 0 and the sort panel closes.
        CommUtils.savePreference("sort", order);
        sortAllNoteList(1001, mActivity.mDataInfo.dataId, order);
        mActivity.layoutMainSort.showChangeLayout(false);
    }

    /**
     * 跳转到添加标签界面
     */
    private void goToAddTag(ArrayList<String> ids) {
        Intent tagIntent = new Intent(mActivity, InfoAddTagActivity.class);
        // One selected note passes its full record. Two or more pass the id list with more set to
        // true. None shows a toast and opens nothing.
        if (ids.size() == 1) {
            BaseDataInfo mDataInfo = DataManager.getDataInfoById(ids.get(0));
            tagIntent.putExtra("basedatainfo", mDataInfo);
        } else {
            if (ids.size() == 0) {
                CommUtils.showToast(mActivity.getResources().getString(R.string.less_select_one));
                return;
            }
            tagIntent.putExtra("more", true);
            tagIntent.putStringArrayListExtra("ids", ids);
        }
        mActivity.startActivity(tagIntent);
    }

    /**
     * 弹出dialog，判断是否将笔记发送到快捷方式
     */
    private void sendShortCut(final ArrayList<String> ids) {
        //1.当选择的个数为零的时候什么也不用做
        if (ids.size() == 0) {
            CommUtils.showToast(mActivity.getResources().getString(R.string.less_select_one));
            return;
        }
        //2.弹出dialog，是否将笔记发到快捷笔记中
        new MaterialDialog.Builder(mActivity)
                .content(mActivity.getResources().getString((R.string.note_send_to_short_cut), ids.size()))
                .positiveText(R.string.template_delete_yes)
                .negativeText(R.string.template_delete_no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    // Only the positive button has a callback, so cancelling leaves the selection
                    // and select mode unchanged.
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        //加入快捷方式
                        NoteManager.addToShortcutBatch(ids);
                        CommUtils.showToast(mActivity.getResources().getString(R.string.add_success));
                        //标记快捷笔记需要重新加载
                        YinjiApplication.should_load_short_cut_again = true;
                        //添加成功后退出选择模式
                        mActivity.exitRecyleSelectModel();
                    }
                }).show();
    }

    /**
     * 弹出dialog，判断是否删除笔记至废纸篓
     */
    private void deleteNote(final ArrayList<String> list) {
        // Copies the ids before the dialog opens, so what delete receives is fixed now, even if
        // the adapter's selection list changes while the dialog is up.
        final ArrayList<String> deleteList = new ArrayList<>();
        deleteList.addAll(list);
        //1.当选择的个数为零的时候什么也不用做
        if (deleteList.size() == 0) {
            CommUtils.showToast(mActivity.getResources().getString(R.string.less_select_one));
            return;
        }
        //2.弹出dialog，是否将笔记删除
        new MaterialDialog.Builder(mActivity)
                .title(mActivity.getResources().getString(R.string.are_you_delete_there, deleteList.size()))
                .content(mActivity.getResources().getString(R.string.if_delete_can_recover))
                .positiveColor(Color.RED)
                .positiveText(R.string.template_delete_yes)
                .negativeText(R.string.template_delete_no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    // Only confirmation deletes. The title shows the count, and the positive
                    // button is red.
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        delete(deleteList);
                    }
                }).show();
    }

    /**
     * 将笔记发到回收站
     *
     * @param deleteList
     */
    private void delete(final ArrayList<String> deleteList) {
        // The progress dialog stays up until message 1108 arrives. That message is posted only on
        // success; it reloads the list, ends select mode and dismisses the dialog.
        showLoadDialog();
        //移除数据
        TrashManager.asyncMoveToTrashBatch(deleteList, new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                sendMainHandlerMessage(1108, null);
            }

            @Override
            public void onFailed(Object... msg) {

            }
        });
    }

    /**
     * 跳转到添加笔记本界面
     */
    private void goToAddBook(ArrayList<String> ids) {
        //如果选择的数据等于1，则去修改笔记本，否则去添加笔记本
        Intent intentEdit = new Intent(mActivity, InfoAddNoteBookActivity.class);
        // Same one, many or none split as goToAddTag. For several notes inside a notebook list,
        // the current notebook id is also passed as bookId.
        if (ids.size() == 1) {
            BaseDataInfo mDataInfo = DataManager.getDataInfoById(ids.get(0));
            intentEdit.putExtra("basedatainfo", mDataInfo);
        } else {
            if (ids.size() == 0) {
                CommUtils.showToast(mActivity.getResources().getString(R.string.less_select_one));
                return;
            }
            intentEdit.putExtra("more", true);
            if (mActivity.mDataInfo != null && ((NoteBookInfo) mActivity.mDataInfo).bookname != null && ((NoteBookInfo) mActivity.mDataInfo).dataId != null) {
                intentEdit.putExtra("bookId", ((NoteBookInfo) mActivity.mDataInfo).dataId);
            }
            intentEdit.putStringArrayListExtra("ids", ids);
        }

        mActivity.startActivity(intentEdit);
    }
    private void showLoadDialog() {
        // Each call replaces the stored reference with a new dialog. The dialog can be cancelled
        // with back but not by touching outside it.
        mTaskDialog = new ProgressDialog(mActivity);
        mTaskDialog.setCancelable(true);
        mTaskDialog.setCanceledOnTouchOutside(false);
        mTaskDialog.setMessage(mActivity.getResources().getString(R.string.recycle_bin_delete));
        mTaskDialog.show();
    }

    private void dismissLoadDialog() {
        // Does nothing when no dialog exists or it is no longer showing, for example after the
        // user cancelled it.
        if (mTaskDialog != null && mTaskDialog.isShowing()) {
            mTaskDialog.dismiss();
        }
    }

    @Override
    protected void initView() {
        // Binds mActivity from the base controller's currAct. The other methods dereference it, so
        // this must run before them.
        mActivity = (NoteListActivity) currAct;
        mActivity.iv_template.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEventListener() {
        // All of these views share onClick as their listener.
        mActivity.multiple_actions.setOnClickListener(this);
        mActivity.iv_template.setOnClickListener(this);
        mActivity.iv_main_sort.setOnClickListener(this);
        mActivity.iv_main_all_tag.setOnClickListener(this);
        mActivity.iv_main_all_book.setOnClickListener(this);
        mActivity.iv_main_all_delete.setOnClickListener(this);
        mActivity.iv_main_all_shortcut.setOnClickListener(this);

        mActivity.iv_theme_more.setOnClickListener(this);
        mActivity.tv_theme_story.setOnClickListener(this);
        mActivity.tv_theme_diary.setOnClickListener(this);
        mActivity.tv_theme_to_do_list.setOnClickListener(this);
        mActivity.tv_theme_card.setOnClickListener(this);
        mActivity.tv_theme_number.setOnClickListener(this);
        mActivity.tv_theme_article.setOnClickListener(this);

        mActivity.tv_sort_create_time.setOnClickListener(this);
        mActivity.tv_sort_modify_time.setOnClickListener(this);
        mActivity.tv_sort_title.setOnClickListener(this);
        mActivity.tv_selectAll.setOnClickListener(this);

        // Creates the RecyclerView scroll listener that messages 1102 and 1103 later update, then
        // wires the ListView listeners.
        setOnRecyclerViewScrollListener();

        initListviewListener();

        mActivity.mainRecycleViewAdapter.setOnItemClickListener(new MainRecycleViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // RecyclerView version of the ListView tap handler. It flips this position in the
                // selection map, adjusts selectCount and redraws just this item.
                if (mActivity.isSelectModel) {
                    if (mActivity.mainRecycleViewAdapter.isSelected.get(position)) {
                        mActivity.mainRecycleViewAdapter.isSelected.put(position, false);
                        mActivity.selectCount--;
                    } else {
                        mActivity.mainRecycleViewAdapter.isSelected.put(position, true);
                        mActivity.selectCount++;
                    }
                    mActivity.showSelectTitleCount();
                    // 刷新listview和TextView的显示
                    mActivity.mainRecycleViewAdapter.notifyItemChanged(position);
                } else {
                    clickItem(position);
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                boolean identify = false;
                // Same guard as the ListView long press: no select mode and no refresh running.
                if (!mActivity.isSelectModel && !mActivity.swipeRefreshLayout.isRefreshing()) {
                    mActivity.showLongClickRecylerAdapter(position);
                    identify = true;
                }
                return identify;
            }
        });

        mActivity.main_change_list.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Both branches pass the new checked state through unchanged, so checked means the
                // ListView layout.
                if (isChecked) {
                    changeShowNoteStyle(isChecked);
                } else {
                    changeShowNoteStyle(isChecked);
                }
            }
        });

        mActivity.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull-and-sync runs through AsyncTaskUtils. Any exception is swallowed, so
                // the flow still reaches the 1500 ms pause and then message 1104, which stops the
                // spinner and reloads.
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MainFragment.dataConnection.dataBinder.doPullAndSyncData(UserManager.getInstance().getUserInfo().userid);
                        } catch (Exception e) {

                        }
                        //使刷新状态持续一会儿
                        SystemClock.sleep(1500);
                        sendMainHandlerMessage(1104, null);
                    }
                });
            }
        });
    }

    /**
     * 加载更多的数据
     */
    private void loadMoreData() {
        // Continues the source chosen in getData with mode 1002, so message 1102 appends instead
        // of replacing. When no source flag is set, nothing loads.
        if (mActivity.isFromTime) {
            loadCalendarData(1002);
        } else if (mActivity.isFromNotebook) {
            // 按当前的排序方式加载下一页
            String mCurrentSort = CommUtils.getPreference("sort");
            sortAllNoteList(1002, ((NoteBookInfo) mActivity.mDataInfo).dataId,
                    TextUtils.isEmpty(mCurrentSort) ? "createtime" : mCurrentSort);
        } else if (mActivity.isFromTag) {
            loadTagData(1002, mActivity.mTagName);
        }
    }


    @Override
    public void processMainHandleMessage(Message msg) {
        // Base handling runs first; the cases below are this screen's own messages.
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case 1102:
                // Message 1102 carries one page. Mode 1001 in arg1 clears the list before
                // appending, while 1002 only appends. The empty tip shows only when the combined
                // list is empty.
                if (msg.arg1 == 1001 && mActivity.dataInfos != null) {
                    mActivity.dataInfos.clear();
                }
                ArrayList<BaseDataInfo> dataInfo = (ArrayList<BaseDataInfo>) msg.obj;
                mActivity.dataInfos.addAll(dataInfo);
                if (mActivity.dataInfos.size() != 0) {
                    mActivity.tv_no_data_tip.setVisibility(View.GONE);
                } else {
                    mActivity.tv_no_data_tip.setVisibility(View.VISIBLE);
                    mActivity.setTipContent();
                }
                Object itemDataInfo = null;
                try {
                    // A helper class is looked up by name and asked for a new list built from
                    // dataInfos, which then replaces it. If the class or method cannot be found or
                    // the call throws, the exception is printed and dataInfos keeps the loaded
                    // notes.
                    Class<?> cls = Class.forName("com.weldario.app.en.note.compoment.FacebookAdsLoadHelper");
                    Method method = cls.getMethod("getItemFBAds",Context.class, ArrayList.class);
                    itemDataInfo = method.invoke(cls.newInstance(), mActivity, mActivity.dataInfos);
                    mActivity.dataInfos = (ArrayList<BaseDataInfo>) itemDataInfo;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The ListView adapter gets the whole list. On load-more the RecyclerView adapter
                // also gets the number of new notes; on a fresh load it gets only the list.
                boolean show = CommUtils.getPreferenceBoolean("singleShow");
                if (show) {
                    mActivity.mainNoteListViewAdapter.setDataInfo(mActivity.dataInfos);
                } else if (msg.arg1 == 1002) {
                    mActivity.mainRecycleViewAdapter.setDataInfos(mActivity.dataInfos, dataInfo.size());
                } else {
                    mActivity.mainRecycleViewAdapter.setDataInfos(mActivity.dataInfos);
                }
                // Paging follows the page size. A full page of 1140 re-arms load-more and advances
                // the page, e.g. 0 to 1 with last_page_number 1. An empty page stops loading and
                // leaves the page number alone. A partial page, e.g. 300 notes, stops loading and
                // sets current_page_number to last_page_number + 1.
                if (dataInfo.size() == 1140) {
                    //设置标记后才能进行加载更多的回调
                    if (mActivity.onRecyclerViewScrollListener != null) {
                        mActivity.onRecyclerViewScrollListener.setLoadingMore(false);
                    }
                    mActivity.isDataRequestable = true;
                    mActivity.current_page_number = mActivity.current_page_number + 1;
                    mActivity.last_page_number = mActivity.current_page_number;
                    mActivity.tv_load_more.setText(R.string.loading_data);
                    mActivity.pb_load_progress.setVisibility(View.VISIBLE);
                } else if (dataInfo.size() == 0) {
                    mActivity.isDataRequestable = false;
                    sendMainHandlerMessage(1103, null);
                } else {
                    mActivity.isDataRequestable = false;
                    mActivity.current_page_number = mActivity.last_page_number + 1;
                    sendMainHandlerMessage(1103, null);
                }
                // Cleared only here, after the page is applied, which lets the ListView scroll
                // listener request another page.
                mActivity.isGetData = false;
                break;
            // Message 1103 marks the end of data. It sets the RecyclerView listener's loading flag
            // to true, and the footer shows no-more-data without a spinner.
            case 1103:
                //设置标记后才能进行加载更多的回调
                if (mActivity.onRecyclerViewScrollListener != null) {
                    mActivity.onRecyclerViewScrollListener.setLoadingMore(true);
                }
                mActivity.tv_load_more.setText(R.string.no_more_data);
                mActivity.pb_load_progress.setVisibility(View.GONE);
                break;
            // Message 1104 ends a pull-to-refresh: the spinner stops, sync state is checked, and
            // getData reloads from page 0.
            case 1104:
                mActivity.swipeRefreshLayout.setRefreshing(false);
                mActivity.checkNoteSync();
                getData();
                break;
            // Message 1108 follows a successful move to trash. It sets should_load_note_again on
            // the application, reloads this list, ends select mode and closes the progress dialog.
            case 1108:
                YinjiApplication.should_load_note_again = true;
                getData();
                mActivity.exitRecyleSelectModel();
                dismissLoadDialog();
                break;

        }
    }
}
