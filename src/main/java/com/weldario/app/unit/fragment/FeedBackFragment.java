/*
 * Shows the list of stored feedback entries and opens the add screen. Each onResume reloads the
 * list through FeedbackManager.asyncGetAllFeedbackNew. The callback posts its first result to the
 * main handler, and processMainHandleMessage binds it to a new FeedBackListAdapter.
 */
package com.weldario.app.unit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.FeedBackAddActivity;
import com.weldario.app.unit.adapter.FeedBackListAdapter;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.FeedbackManager;

import java.util.ArrayList;
import java.util.List;

public class FeedBackFragment extends BaseFragment implements View.OnClickListener {

    private static final int GET_FEED_LIST_OK = 88;
    /**
     * Taken in onCreate and used for the adapter, back navigation and starting
     * FeedBackAddActivity.
     */
    private Activity activity;

    private ImageView iv_back;
    private TextView feedback_add;
    private ListView lv_feed_back_list;
    private TextView tv_feedback_null;
    private List<NoteDataInfo> mFeedBackList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onSelected() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_feed_back, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lv_feed_back_list = (ListView) view.findViewById(R.id.lv_feed_back_list);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        feedback_add = (TextView) view.findViewById(R.id.feedback_add);
        tv_feedback_null = (TextView) view.findViewById(R.id.tv_feedback_null);

        iv_back.setOnClickListener(this);
        feedback_add.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onViewCreated means that coming back from the add screen
        // shows the new entry.
        initData();
    }

    @Override
    public void refresh() {

    }

    private void initData() {
        FeedbackManager.asyncGetAllFeedbackNew(new ICallBackManager() {
            @Override
            public void onSuccess(Object... msg) {
                // Only the first callback argument is forwarded; the handler casts it to an
                // ArrayList of NoteDataInfo.
                sendMainHandlerMessage(GET_FEED_LIST_OK, msg[0]);
            }
        });
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case GET_FEED_LIST_OK:
                mFeedBackList = (ArrayList<NoteDataInfo>) msg.obj;
                // A null result leaves the current list, adapter and empty-state text as they
                // were.
                if (mFeedBackList != null) {
                    // The empty-state text shows only for an empty list, and each load replaces
                    // the old adapter with a new one.
                    tv_feedback_null.setVisibility(mFeedBackList.size() == 0 ? View.VISIBLE : View.GONE);
                    FeedBackListAdapter adapter = new FeedBackListAdapter(mFeedBackList, activity);
                    lv_feed_back_list.setAdapter(adapter);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int clickId = view.getId();
        if (clickId == R.id.iv_back) {
            activity.onBackPressed();
        } else if (clickId == R.id.feedback_add) {
            // No result is requested; onResume reloads the list when this screen comes back to the
            // front.
            Intent intent = new Intent(activity, FeedBackAddActivity.class);
            activity.startActivity(intent);
        }
    }
}
