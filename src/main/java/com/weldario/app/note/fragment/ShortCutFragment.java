/*
 * Shows the shortcut notes in a two-column staggered grid, with drag reordering,
 * delete-with-confirmation and pull-to-refresh. dataInfos is filled from
 * NoteManager.getShortcutList. It is reloaded when the view is created, when the main handler gets
 * REFRESH_OK, and on resume if either application-wide reload flag is set, and each flag is
 * cleared after use. A refresh runs a background task that sleeps, posts REFRESH_OK to stop the
 * spinner and reload, then notifies the optional OnRefreshListener from that worker thread.
 * Reorder and delete both save the adapter's converted id list through NoteManager.updateShortcut,
 * and the parent MainFragment is told about the editing state.
 */
package com.weldario.app.note.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.note.R;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.app.note.adapter.MainShortCutAdapter;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.view.rvtouchhelper.SimpleItemTouchHelperCallback;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.NoteManager;

import java.util.ArrayList;

public class ShortCutFragment extends BaseFragment {
    /**
     * This only needs to differ from the other what-codes handled in processMainHandleMessage.
     */
    private static final int REFRESH_OK = 1113;

    private RecyclerView main_recycler_view;
    public SwipeRefreshLayout swipeRefreshLayout;
    public MainShortCutAdapter mainShortCutAdapter;
    private FragmentActivity mActivity;
    /**
     * This is optional and set through setFragment. While it is null, notifyMainChangeUI uses
     * getParentFragment instead.
     */
    private MainFragment mainFragment;

    public void setFragment(MainFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    /**
     * Starts non-null and is cleared and refilled in place. Click and delete handlers index it by
     * adapter position.
     */
    private ArrayList<BaseDataInfo> dataInfos = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanteState) {
        return inflater.inflate(R.layout.fragment_shote_cut, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
        initRecycler();
        initListener();

        loadShortCutData();
    }

    private void initView(View view) {
        main_recycler_view = (RecyclerView) view.findViewById(R.id.main_recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorScheme(R.color.deep_grey, R.color.deep_grey, R.color.deep_grey, R.color.deep_grey);

        // Returning true consumes every touch while the spinner runs, which blocks scrolling, taps
        // and drags until REFRESH_OK stops it. Otherwise the RecyclerView handles the touch as
        // usual.
        main_recycler_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(swipeRefreshLayout.isRefreshing())
                    return true;
                else
                    return false;
            }
        });
    }

    private void initRecycler() {
        mainShortCutAdapter = new MainShortCutAdapter(mActivity);

        main_recycler_view.setHasFixedSize(true);//不pop布局
        mainShortCutAdapter.setOnItemClickLitener(new MyItemListener());

        // Two vertical columns, with items in each column laid out at their own heights.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        main_recycler_view.setLayoutManager(layoutManager);

        main_recycler_view.setAdapter(mainShortCutAdapter);

        // Drag and swipe gestures reach the adapter through this callback, once the helper is
        // attached to the list.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(mainShortCutAdapter);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(main_recycler_view);
    }

    class MyItemListener implements MainShortCutAdapter.OnItemLitener {
        @Override
        public void onItemClick(View v, int position) {
            // The viewer gets a one-element id list, so only the tapped note is sent.
            String dataId = dataInfos.get(position).dataId;
            ArrayList<String> dataIds = new ArrayList<>();
            dataIds.add(dataId);

            Intent intent = new Intent(mActivity, NoteViewFragmentActivity.class);
            intent.putExtra("dataId", dataId);
            intent.putStringArrayListExtra("dataIds", dataIds);
            mActivity.startActivity(intent);
        }

        @Override
        public void onItemDelete(View v, int position) {
            showDeleteDialog(position);
        }

        @Override
        public void notifyMainChangeUI(boolean is_editing) {
            // The stored reference is used unless it is null or a refresh is running. In those
            // cases the fallback requires the parent fragment to be a MainFragment.
            if (mainFragment != null && !swipeRefreshLayout.isRefreshing())
                mainFragment.setEditingTopUI(is_editing);
            else
                ((MainFragment)getParentFragment()).setEditingTopUI(is_editing);
        }

        @Override
        public void UpdateListRank() {
            CommLog.d("update shortcut list rank success");
            // The saved order is read from the adapter after the drag. dataInfos itself is not
            // reordered here.
            ArrayList<String> newDraggedShortcutIds = mainShortCutAdapter.mConvertedDataIdsList;
            NoteManager.updateShortcut(newDraggedShortcutIds);
        }
    }

    private void showDeleteDialog(final int position) {
        new MaterialDialog.Builder(mActivity)
                .title(R.string.shortcut_frag_del_title)
                .content(R.string.shortcut_frag_del_content)
                .positiveText(R.string.shortcut_frag_del_confirm)
                .positiveColor(Color.RED)
                .negativeText(R.string.template_delete_no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // Removes by position, hands the shorter list to the adapter, then saves
                        // the adapter's id list. With three shortcuts, deleting position 1 saves
                        // the ids of the old positions 0 and 2, in that order.
                        dataInfos.remove(position);

                        mainShortCutAdapter.setDataInfos(dataInfos);
                        NoteManager.updateShortcut(mainShortCutAdapter.mConvertedDataIdsList);

                        // When the last shortcut is removed the parent is cleared, but only if a
                        // MainFragment was set through setFragment.
                        if (dataInfos.size() == 0 && mainFragment != null)
                            mainFragment.clearFragment();
                    }
                })
                .show();
    }

    private OnRefreshListener onRefreshListener;

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    private void initListener() {

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        SystemClock.sleep(1500);//同步休眠1.5秒，方便下拉刷新转圈儿

                        // UI work goes through the main handler because this runs on a worker
                        // thread. The listener is called right after posting, so it may run before
                        // or after the reload.
                        sendMainHandlerMessage(REFRESH_OK, null); // handler 更新UI
                        if (onRefreshListener != null)
                            onRefreshListener.onRefreshShortCut();
                    }
                });
            }
        });
    }

    public interface OnRefreshListener {
        void onRefreshShortCut();
    }

    private void loadShortCutData() {
        if (dataInfos != null)
            dataInfos.clear();

        // Every entry is copied into dataInfos, so the adapter sees the manager's current list in
        // the manager's order.
        ArrayList<NoteDataInfo> dataInfo = NoteManager.getShortcutList();
        dataInfos.addAll(dataInfo);

        mainShortCutAdapter.setDataInfos(dataInfos);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The two flags are checked separately, so if both are set the data loads twice. Each flag
        // is reset only after its own reload.
        if (YinjiApplication.should_load_short_cut_again) {
            loadShortCutData();
            YinjiApplication.should_load_short_cut_again = false;
        }

        if (YinjiApplication.should_load_note_again) {
            loadShortCutData();
            YinjiApplication.should_load_note_again = false;
        }
    }

    @Override
    protected void processMainHandleMessage(Message message) {
        super.processMainHandleMessage(message);

        switch (message.what) {
            case REFRESH_OK:
                // Stops the spinner before reloading, which also ends the touch blocking set in
                // initView.
                swipeRefreshLayout.setRefreshing(false);

                loadShortCutData();
                break;


            default:
                break;
        }
    }

    @Override
    public void onSelected() {

    }
}
