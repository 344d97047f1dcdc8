/*
 * Shows search results in one of three modes picked by the content key: "notes" and "collections"
 * fill a ListView through two different adapters, and "marks" fills a vertical RecyclerView. The
 * key and the result list come from newInstance. They are written to the Bundle in
 * onSaveInstanceState and read back in onCreate, so they survive recreation. onViewCreated binds
 * both widgets, builds the mark adapter, fills the chosen widget and hides the other. Row taps
 * open the note viewer with the tapped id and every result id, and mark taps open the mark viewer
 * with the tapped entry.
 */
package com.weldario.app.note.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.MarkViewActivity;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.app.note.adapter.CollectListViewAdapter;
import com.weldario.app.note.adapter.CollectMarkListAdapter;
import com.weldario.app.note.adapter.MainListViewAdapter;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.BaseDataInfo;

import java.util.ArrayList;

public class SearchFragment extends BaseFragment {
    private ListView lv_search_listview;
    private View mFragmentView;
    private RecyclerView recycle_mark;
    private Activity mActivity;
    private CollectMarkListAdapter collectMarkListAdapter;

    /**
     * Both click handlers index this list by adapter position, so it must keep the order the
     * adapters were given. It is null when newInstance got null and nothing was restored.
     */
    public ArrayList<BaseDataInfo> dataInfos;
    /**
     * With the empty default, no branch in onViewCreated matches, and both widgets keep their
     * layout visibility.
     */
    private String contentKey = "";

    private static final String KEY_CONTENT_KEY = "key";
    private static final String KEY_CONTENT_LIST = "list";

    /**
     * A null content leaves the key empty. The list reference is stored as given.
     */
    public static SearchFragment newInstance(String content, ArrayList<BaseDataInfo> dataInfo) {
        SearchFragment fragment = new SearchFragment();
        if (null != content) {
            fragment.contentKey = content;
        }
        fragment.dataInfos = dataInfo;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // After recreation the system builds the fragment with its no-arg constructor, so these
        // restored values replace the field defaults.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT_KEY)) {
            contentKey = savedInstanceState.getString(KEY_CONTENT_KEY);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT_LIST)) {
            dataInfos = (ArrayList) savedInstanceState.getSerializable(KEY_CONTENT_LIST);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT_KEY, contentKey);
        // ArrayList is Serializable, but saving succeeds only if every element can be serialized
        // too.
        outState.putSerializable(KEY_CONTENT_LIST, dataInfos);
    }

    @Override
    public void onSelected() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_search_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // This must run before initDataMarks, because it creates collectMarkListAdapter.
        initRecyclerView();
        // The constant is on the left, so a null key falls through every branch instead of
        // throwing.
        if ("notes".equals(contentKey)) {
            initData();
            lv_search_listview.setVisibility(View.VISIBLE);
            recycle_mark.setVisibility(View.GONE);
        } else if ("collections".equals(contentKey)) {
            initData2();
            lv_search_listview.setVisibility(View.VISIBLE);
            recycle_mark.setVisibility(View.GONE);
        } else if ("marks".equals(contentKey)) {
            initDataMarks();
            lv_search_listview.setVisibility(View.GONE);
            recycle_mark.setVisibility(View.VISIBLE);
        }
    }

    private void initDataMarks() {
        if (null != dataInfos) {
            collectMarkListAdapter.setData(dataInfos);
        }
    }

    private void initData2() {
        CollectListViewAdapter adap = new CollectListViewAdapter(getActivity());
        lv_search_listview.setAdapter(adap);
        if (null != dataInfos) {
            adap.setDataInfoFromSearch(dataInfos);
        }
    }

    private void initView(View view) {
        lv_search_listview = (ListView) view.findViewById(R.id.lv_search_listview);
        recycle_mark = (RecyclerView) view.findViewById(R.id.recycle_mark);
        lv_search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ids are rebuilt on each tap in list order, so position maps to the same
                // result. Tapping position 2 sends the third result's id plus the whole id list.
                ArrayList<String> dataIds = getSearchIds(dataInfos);
                Intent intent = new Intent(mActivity, NoteViewFragmentActivity.class);
                CommLog.e("adapter", "点击了位置：" + position);
                intent.putExtra("dataId", dataIds.get(position));
                intent.putStringArrayListExtra("dataIds", dataIds);
                startActivity(intent);
            }
        });
    }

    private void initRecyclerView() {
        recycle_mark.setHasFixedSize(true);//不pop布局
        LinearLayoutManager mLayoutManger = new LinearLayoutManager(mActivity);
        recycle_mark.setLayoutManager(mLayoutManger);
        recycle_mark.setItemAnimator(new DefaultItemAnimator());
        collectMarkListAdapter = new CollectMarkListAdapter(mActivity);
        recycle_mark.setAdapter(collectMarkListAdapter);
        collectMarkListAdapter.setOnItemClickListener(mOnItemClickListener);
    }

    private CollectMarkListAdapter.OnItemClickListener mOnItemClickListener = new CollectMarkListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Intent intent;
            intent = new Intent(mActivity, MarkViewActivity.class);
            // The tapped entry itself is sent, picked by the same position the adapter reports.
            intent.putExtra("markinfo", dataInfos.get(position));
            startActivity(intent);
        }
    };

    /**
     * Returns dataIds in the same order as the input, one per entry.
     */
    private ArrayList<String> getSearchIds(ArrayList<BaseDataInfo> dataInfo) {
        ArrayList<String> dataIds = new ArrayList<String>();
        for (BaseDataInfo baseDataInfo :
                dataInfo) {
            dataIds.add(baseDataInfo.dataId);
        }
        return dataIds;
    }


    /**
     * Unlike the other two modes, the list is passed to the adapter without a null check.
     */
    private void initData() {
        MainListViewAdapter adap = new MainListViewAdapter(getActivity());
        lv_search_listview.setAdapter(adap);
        adap.setDataInfoFromSearch(dataInfos);
    }

}
