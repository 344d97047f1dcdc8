/*
 * Lets the user type a keyword, runs a keyword query through DataManager off the UI thread, and
 * shows the grouped results as pages of a ScrollerViewPager with a tab indicator. Both an explicit
 * search (search button or keyboard search action) and a silent re-query in onResume end in the
 * base class's main-thread handler. There processMainHandleMessage rebuilds the lists of tab
 * titles, result counts and fragments from the returned map and attaches a new adapter. The
 * progress dialog belongs to the explicit search path only and is closed when its message arrives.
 * A controller is built by reflection at creation and stored in the inherited baseController.
 */
package com.weldario.app.note.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.fragment.SearchFragment;
import com.weldario.app.note.view.springindicator.viewpager.ScrollerViewPager;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.view.indicator.SearchTabViewPagerIndicator;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.webeditor.utils.EditorUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * performs note search and list result
 */
public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "SearchActivity";
    /**
     * Separates a user-started search result, which also closes the progress dialog, from an
     * onResume re-query result, which does not.
     */
    private static final int GET_SEARCH_OK = 10011;
    private static final int REFLUSH_SEARCH_OK = 10012;

    /**
     * One fragment per key of the result map, in the map's iteration order; the adapter returns
     * them by page position.
     */
    private Vector<Fragment> mTabContents = new Vector<Fragment>();
    /**
     * Tab title strings; initData appends three per result-map entry, and getPageTitle reads them
     * by page position.
     */
    private Vector<String> mDatas = new Vector<String>();
    /**
     * Result count per page, kept in step with mTabContents; it is appended to the page title and
     * read by selectHaveDataPage to pick a page that has results.
     */
    private ArrayList<Integer> sizes = new ArrayList<Integer>();


    public EditText et_search;
    private TextView tv_search;
    private ImageView iv_clear;
    public SearchTabViewPagerIndicator search_indicator;
    public ScrollerViewPager search_pager;
    public RelativeLayout rl_content_bg;
    private SearchFragment fragment;
    public LinearLayout encrypted_tips_container;
    private View mViewEncryption;
    private ProgressDialog mTaskDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_search);
        initView();
        initListener();
        // The keyboard is raised after a 200 ms sleep on a worker thread, then posted back with
        // runOnUiThread, so the UI thread never blocks on the sleep and the view is touched only
        // on the main thread.
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(200);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommUtils.showKeyboard(et_search);
                    }
                });
            }
        });

        // The controller class name is the app package name plus ".controller.SearchController",
        // and the class needs a public constructor taking a SearchActivity; any lookup or
        // construction failure is only printed, leaving baseController unchanged.
        String baseClassName = SearchActivity.this.getPackageName();
        if (!baseClassName.equals("")) {
            try {
                Class<?> cls = Class.forName(baseClassName.concat(".controller.SearchController"));
                Constructor<?> ctor = cls.getConstructor(SearchActivity.class);
                Object object = ctor.newInstance(SearchActivity.this);
                baseController = (BaseController) object;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);

        // The back arrow goes through onBack, so it closes with the same fade transition as the
        // hardware back key.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        search_indicator = (SearchTabViewPagerIndicator) findViewById(R.id.search_indicator);
        search_pager = (ScrollerViewPager) findViewById(R.id.search_pager);
        rl_content_bg = (RelativeLayout) findViewById(R.id.rl_content_bg);
        encrypted_tips_container = (LinearLayout) findViewById(R.id.encrypted_tips_container);
    }

    private void initListener() {
        et_search.setOnEditorActionListener(new MyOnEditorActionListener());
        et_search.addTextChangedListener(new MyTextWatcher());
        tv_search.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
    }

    /**
     * show loading search dialog
     */
    private void showLoadSearchDialog() {
        // A new dialog is created for each search; back cancels it but a touch outside does not.
        mTaskDialog = new ProgressDialog(SearchActivity.this);
        mTaskDialog.setCancelable(true);
        mTaskDialog.setCanceledOnTouchOutside(false);
        mTaskDialog.setMessage(getResources().getString(R.string.searching));
        mTaskDialog.show();
    }

    /**
     * dismiss loading search dialog
     */
    private void dismissLoadSearchDialog() {
        // The null check covers the case where no search has run yet, so no dialog exists.
        if (mTaskDialog != null && mTaskDialog.isShowing()) {
            mTaskDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The tip view added in checkEncryptNotice has its own close icon with the same iv_clear
        // id and this listener, so tapping either icon clears the search text and empties the tip
        // container.
        int id = v.getId();
        if (id == R.id.tv_search) {
            // Text is trimmed first, so input made only of spaces counts as empty and gets the
            // toast in searchNote.
            searchNote(et_search.getText().toString().trim());
        } else if (id == R.id.iv_clear) {
            et_search.setText("");
        }
        if (v.getId() == R.id.iv_clear)
            encrypted_tips_container.removeAllViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each static flag read here triggers a re-query with the current text and is then
        // cleared, so each one causes a single reload.
        if (YinjiApplication.should_load_note_again) {
            getData();
            YinjiApplication.should_load_note_again = false;
        }

        if (YinjiApplication.should_load_collect_again) {
            getData();
            YinjiApplication.should_load_collect_again = false;
        }
        if (CollectMarkListActivity.shoud_load_agin_mark_list) {
            getData();
            CollectMarkListActivity.shoud_load_agin_mark_list = false;
        }
    }

    /**
     * 数据层,数据搜索
     */
    private void searchNote(String text) {
        // The keyboard is hidden before the empty check, so it closes even when the toast is
        // shown.
        EditorUtils.hideKeyBoard(et_search);
        if (text.length() == 0) {
            CommUtils.showToast(getResources().getString(R.string.search_content_not_null));
        } else {
            new AsyncTask<String, Void, ArrayList<BaseDataInfo>>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showLoadSearchDialog();
                }

                @Override
                protected ArrayList<BaseDataInfo> doInBackground(String... params) {
                    CommLog.e(TAG, "搜索:" + params[0]);
                    ArrayList<BaseDataInfo> mArrDatas = null;
                    SystemClock.sleep(100);
                    // The value passed to the query is the negation of whether a notebook password
                    // is set.
                    Boolean is_need_secret = !NotebookManager.isPasswordSet();
                    // The query answers through this callback; onSuccess casts the first value to
                    // a map from group key to item list and hands it to the UI thread as
                    // GET_SEARCH_OK, where the pages are built and the dialog closed.
                    DataManager.asyncGetDataByKeyword(is_need_secret, params[0] /*词条*/, new ICallBack() {
                        @Override
                        public void onSuccess(Object... values) {
                            HashMap<String, ArrayList> mArrDatas = (HashMap<String, ArrayList>) values[0];
                            sendMainHandlerMessage(GET_SEARCH_OK, mArrDatas);
                        }

                        @Override
                        public void onFailed(Object... values) {

                        }
                    });
                    return mArrDatas;
                }

                @Override
                protected void onPostExecute(ArrayList<BaseDataInfo> mDatas) {
                    super.onPostExecute(mDatas);
                }
            }.execute(text);


        }
    }

    /**
     * 初始化数据
     */
    private void initData(HashMap<String, ArrayList> mArrDatas) {
        // All three lists are emptied first so a repeated search replaces the previous pages
        // instead of adding to them.
        if (mTabContents.size() != 0)
            mTabContents.clear();
        if (mDatas.size() > 0)
            mDatas.clear();
        if (sizes.size() > 0)
            sizes.clear();

        Iterator<Map.Entry<String, ArrayList>> iter = mArrDatas.entrySet().iterator();
        // An empty map gives a toast and a dark indicator background; the loop then adds nothing,
        // so the new adapter has zero pages.
        if (mArrDatas.isEmpty()) {
            CommUtils.showToast(getResources().getString(R.string.search_not_note_about));
            search_indicator.setBackgroundColor(getResources().getColor(R.color.light_black));
        } else {
            search_indicator.setBackgroundColor(getResources().getColor(R.color.white));
            checkEncryptNotice();
        }
        // Each entry becomes one page: its key and list go into a new SearchFragment and the list
        // size into sizes. For a map with three entries, mTabContents and sizes end with three
        // items and mDatas with nine, and getPageTitle uses positions 0 to 2 of mDatas.
        while (iter.hasNext()) {
            Map.Entry<String, ArrayList> entry = iter.next();
            String key = entry.getKey();
            ArrayList<BaseDataInfo> value = entry.getValue();
            mDatas.add(getResources().getString(R.string.search_note));
            mDatas.add(getResources().getString(R.string.search_collect));
            mDatas.add(getResources().getString(R.string.search_mark));
            fragment = SearchFragment.newInstance(key, value);
            mTabContents.add(fragment);
            sizes.add(value.size());
        }

        // The adapter reads the activity's lists directly, so its page count, fragments and titles
        // follow whatever those lists hold at the time.
        FragmentStatePagerAdapter mAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mTabContents.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mTabContents.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // A page whose list holds 4 items gets its title string followed by "(4)".
                return mDatas.get(position) + "("
                        + sizes.get(position)
                        + ")";
            }


            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }
        };
        search_pager.setAdapter(mAdapter);
    }

    /**
     * 排序
     */
    private void sort() {
        // All three lists are reversed together so each position still pairs a title, a count and
        // a fragment.
        Collections.reverse(mDatas);
        Collections.reverse(sizes);
        Collections.reverse(mTabContents);
    }

    /**
     * 得到新数据
     */
    private void getData() {
        // Re-query with the current trimmed text and the same flag as searchNote, but with no
        // dialog; its result arrives as REFLUSH_SEARCH_OK.
        Boolean is_need_secret = !NotebookManager.isPasswordSet();
        DataManager.asyncGetDataByKeyword(is_need_secret, et_search.getText().toString().trim() /*词条*/, new ICallBack() {
            @Override
            public void onSuccess(Object... values) {
                HashMap<String, ArrayList> mArrDatas = (HashMap<String, ArrayList>) values[0];
                sendMainHandlerMessage(REFLUSH_SEARCH_OK, mArrDatas);
            }

            @Override
            public void onFailed(Object... values) {

            }
        });
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        // Both cases rebuild the pages and jump to a page with results, then bind the indicator to
        // the pager only after the new adapter is in place.
        switch (msg.what) {
            case GET_SEARCH_OK:
                initData((HashMap<String, ArrayList>) msg.obj);
                selectHaveDataPage();
                search_indicator.setViewPager(search_pager);
                dismissLoadSearchDialog();
                break;
            case REFLUSH_SEARCH_OK:
                initData((HashMap<String, ArrayList>) msg.obj);
                selectHaveDataPage();
                search_indicator.setViewPager(search_pager);
                break;
        }
    }

    private void selectHaveDataPage() {
        // Moves to the first page with results when the earlier ones are empty: sizes [0, 0, 5]
        // selects page 2, and [0, 3, 1] selects page 1. A non-zero first count leaves the current
        // page. The indicator and the pager are moved together so they stay in step.
        if (sizes.size() > 1 && sizes.get(0) == 0 && sizes.get(1) == 0 && sizes.get(2) > 0) {
            search_indicator.setPosition(2);
            search_pager.setCurrentItem(2);
        } else if (sizes.size() > 1 && sizes.get(0) == 0 && sizes.get(1) > 0) {
            search_indicator.setPosition(1);
            search_pager.setCurrentItem(1);
        }
    }

    /**
     * 监听EditText回车键
     *
     * @ClassName: MyOnEditorActionListener
     */
    private class MyOnEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean flag = false;
            // 判断点击的是否为回车键
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Only the search action is consumed; any other editor action returns false so the
                // default handling runs.
                searchNote(v.getText().toString().trim());
                flag = true;
            }
            return flag;
        }
    }

    /**
     * 监听EditText内容
     */
    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear icon is visible only while the field holds text.
            if (s.length() > 0)
                iv_clear.setVisibility(View.VISIBLE);
            else
                iv_clear.setVisibility(View.GONE);
        }
    }

    /**
     * 键盘点击事件，点击返回时退出activity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // The back key is consumed so the activity closes through onBack with its fade transition.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    public void onBack() {
        finish();
        // Called right after finish so the fade animations replace the default closing transition.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * 纯文本的笔记，是否已加密,如果是显示提示
     */
    private void checkEncryptNotice() {
        // The tip appears only when a notebook password is set; the container is emptied first so
        // repeated searches never stack tips.
        Boolean is_password_set = NotebookManager.isPasswordSet();
        if (is_password_set) {
            mViewEncryption = View.inflate(this, R.layout.view_encrypted_content_tips, null);
            // This local shadows the field, and because it uses the iv_clear id, onClick handles
            // it exactly like the search clear button.
            ImageView iv_clear = (ImageView) mViewEncryption.findViewById(R.id.iv_clear);
            iv_clear.setOnClickListener(this);
            encrypted_tips_container.removeAllViews();
            encrypted_tips_container.addView(mViewEncryption);
        }
    }
}
