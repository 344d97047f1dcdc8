/*
 * Shows the user's notebooks in a grid with two or three columns, opens a notebook's note list on
 * tap, lets items be dragged to reorder, and lets notebooks be edited or deleted in edit mode.
 * Loading always runs in the background through NotebookManager; the callback posts
 * GET_NOTEBOOK_LIST_OK to the main handler, and processMainHandleMessage replaces the list held by
 * both this fragment and the adapter. Locked notebooks go through SetNotebookPasswordActivity
 * first. A locked delete is held in deletingNotebook until that page sends ACTION_NOTEBOOK_DELETE,
 * which the receiver registered in onCreate and unregistered in onDestroy turns into the actual
 * delete. A pull to refresh waits 1.5 seconds in the background, then posts REFRESH_OK, which
 * stops the spinner and reloads.
 */
package com.weldario.app.note.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.note.R;
import com.weldario.app.note.activity.NoteListActivity;
import com.weldario.app.note.activity.NotebookActivity;
import com.weldario.app.note.adapter.NotebookAdapter;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.SetNotebookPasswordActivity;
import com.weldario.app.unit.compoment.Storage;
import com.weldario.app.unit.view.rvtouchhelper.SimpleItemTouchHelperCallback;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.TrashManager;
import com.weldario.mark.model.manager.UserManager;

import java.util.ArrayList;

/**
 * 首页的笔记本页：笔记本网格，点开看笔记，长按拖动排序，编辑模式下可编辑、删除笔记本
 */
public class MemoFragment extends BaseFragment {
    /**
     * Message codes that processMainHandleMessage switches on; they must differ from each other.
     */
    private static final int REFRESH_OK = 1123;
    private static final int GET_NOTEBOOK_LIST_OK = 1124;

    // 笔记的笔记本（收藏的笔记本是 "favorite"）
    private static final String NOTEBOOK_TYPE = "";
    // 默认笔记本
    private static final String DEFAULT_NOTEBOOK_ID = "1010_1470585600000";
    // 加锁笔记本验证密码后，由密码页发出，执行删除
    private static final String ACTION_NOTEBOOK_DELETE = "com.weldario.app.MEMO_NOTEBOOK_DELETE";

    private RecyclerView main_recycler_view;
    public SwipeRefreshLayout swipeRefreshLayout;
    public NotebookAdapter mAdapter;
    private FragmentActivity mActivity;
    private MainFragment mainFragment;
    private OnRefreshListener onRefreshListener;

    // 与 mAdapter 共用的笔记本列表（末尾可能是“添加笔记本”项）
    private ArrayList<BaseDataInfo> dataInfos = new ArrayList<>();

    // 等待验证密码后删除的笔记本
    private NoteBookInfo deletingNotebook;

    /**
     * Called on the main thread when the password page confirms a delete; it reuses the same
     * delete path as an unlocked notebook.
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (deletingNotebook != null) {
                deleteNotebook(deletingNotebook);
                deletingNotebook = null;
            }
        }
    };

    public void setFragment(MainFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public interface OnRefreshListener {
        void onRefreshStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
        // the fragment instance and not only while its view exists.
        mActivity.registerReceiver(deleteReceiver, new IntentFilter(ACTION_NOTEBOOK_DELETE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shote_cut, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
        initRecycler();
        initListener();

        // 启动页已取好的笔记本列表先显示出来
        if (Storage.list != null && !Storage.list.isEmpty()) {
            // The list is copied so this fragment owns its own list, then Storage.list is nulled
            // so the cached list is shown only once; loadNotebooks right after still fetches fresh
            // data.
            showNotebooks(new ArrayList<BaseDataInfo>(Storage.list));
            Storage.list = null;
        }
        loadNotebooks();
    }

    private void initView(View view) {
        main_recycler_view = (RecyclerView) view.findViewById(R.id.main_recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorScheme(R.color.deep_grey, R.color.deep_grey, R.color.deep_grey, R.color.deep_grey);

        main_recycler_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true while refreshing consumes every touch, so taps and drags on
                // notebooks are blocked until the spinner stops.
                return swipeRefreshLayout.isRefreshing();
            }
        });
    }

    private void initRecycler() {
        // Style 4 is the default when the preference was never saved.
        int style = CommUtils.getPreferenceInt("main_style", 4);
        mAdapter = new NotebookAdapter(mActivity, style);
        mAdapter.setOnItemListener(new MyItemListener());

        main_recycler_view.setLayoutManager(new GridLayoutManager(mActivity, spanCount(style)));
        main_recycler_view.setAdapter(mAdapter);

        // The callback wraps the adapter so drags move items inside it; the new order is saved
        // through UpdateListRank.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(mAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(main_recycler_view);
    }

    /**
     * 四宫格每行两本，九宫格每行三本
     */
    private int spanCount(int style) {
        // Any style other than 9, including unknown values, gives 2 columns.
        return style == 9 ? 3 : 2;
    }

    private void initListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The sleep runs on a worker thread so the UI stays responsive; the result goes
                // back to the main thread as REFRESH_OK. onRefreshStart is also called on this
                // worker thread.
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        SystemClock.sleep(1500);// 同步休眠1.5秒，方便下拉刷新转圈儿

                        sendMainHandlerMessage(REFRESH_OK, null);
                        if (onRefreshListener != null)
                            onRefreshListener.onRefreshStart();
                    }
                });
            }
        });
    }

    class MyItemListener implements NotebookAdapter.OnItemListener {
        @Override
        public void OnItemClick(View view, int position) {
            // The position comes from the adapter and matches dataInfos because both share one
            // list.
            BaseDataInfo dataInfo = dataInfos.get(position);
            if (isLocked(dataInfo)) {
                // For a locked notebook only the password page opens; opening the note list is
                // left to that page.
                checkPassword(SetNotebookPasswordActivity.TYPE_CHECK, dataInfo);
                return;
            }
            Intent intent = new Intent(mActivity, NoteListActivity.class);
            intent.putExtra("DataInfo", dataInfo);
            mActivity.startActivity(intent);
        }

        @Override
        public void OnItemDelete(View view, int position) {
            // Assumes the delete button is offered only on notebook items; any other BaseDataInfo
            // would fail this cast.
            showDeleteDialog((NoteBookInfo) dataInfos.get(position));
        }

        @Override
        public void OnItemEdit(View view, BaseDataInfo dataInfo) {
            if (isLocked(dataInfo)) {
                checkPassword(SetNotebookPasswordActivity.TYPE_EDIT, dataInfo);
                return;
            }
            Intent intent = new Intent(mActivity, NotebookActivity.class);
            intent.putExtra("DataInfo", dataInfo);
            intent.putExtra("isNew", false);
            // Same assumption: dataInfo must be a NoteBookInfo here.
            intent.putExtra("nType", ((NoteBookInfo) dataInfo).ntype);
            mActivity.startActivity(intent);
        }

        @Override
        public void UpdateListRank() {
            // The order is copied before it goes to the async save, so later drags don't change
            // the list being saved.
            ArrayList<String> order = mAdapter.getConvertedList();
            if (order != null) {
                NotebookManager.asyncUpdateNotebookOrder(NOTEBOOK_TYPE, new ArrayList<String>(order));
            }
        }

        @Override
        public void NotifyMainChangeUI(boolean isChangeUI) {
            if (mainFragment != null) {
                mainFragment.setEditingTopUI(isChangeUI);
            }
        }
    }

    /**
     * 设了笔记本密码且这本加了锁
     */
    private boolean isLocked(BaseDataInfo dataInfo) {
        // Both must hold: with no notebook password set, the lock flag on a notebook is ignored
        // and it opens directly.
        return dataInfo instanceof NoteBookInfo && ((NoteBookInfo) dataInfo).isLocked
                && NotebookManager.isPasswordSet();
    }

    private void checkPassword(int type, BaseDataInfo dataInfo) {
        Intent intent = new Intent(mActivity, SetNotebookPasswordActivity.class);
        intent.putExtra(SetNotebookPasswordActivity.TYPE, type);
        intent.putExtra("channel", SetNotebookPasswordActivity.FROM_MAIN);
        intent.putExtra("dataInfo", dataInfo);
        mActivity.startActivity(intent);
    }

    private void showDeleteDialog(final NoteBookInfo noteBookInfo) {
        new MaterialDialog.Builder(mActivity)
                .title(R.string.q_notebook_del)
                .content(R.string.notebook_del_notice)
                .positiveText(R.string.notebook_del_confirm)
                .negativeText(R.string.notebook_del_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // A locked notebook is remembered and deleted later by deleteReceiver; an
                        // unlocked one is deleted right away.
                        if (isLocked(noteBookInfo)) {
                            deletingNotebook = noteBookInfo;
                            checkPassword(SetNotebookPasswordActivity.TYPE_DELETE, noteBookInfo);
                        } else {
                            deleteNotebook(noteBookInfo);
                        }
                    }
                })
                .show();
    }

    /**
     * 笔记本里的笔记移入回收站，再删除笔记本，然后刷新列表
     */
    private void deleteNotebook(final NoteBookInfo noteBookInfo) {
        // The notes are fetched first so they can go to the trash before the notebook row is
        // removed; once it is deleted they could no longer be found through it.
        NoteManager.asyncGetDataByNoteBook(new ICallBackManager() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object... params) {
                ArrayList<BaseDataInfo> notes = (ArrayList<BaseDataInfo>) params[0];
                // An empty notebook skips the trash call.
                if (notes.size() > 0) {
                    TrashManager.asyncMoveToTrashBatchNew(notes);
                }
                NotebookManager.deleteNotebook(noteBookInfo.dataId);
                // Tells other screens to reload notes, since the moved notes changed their lists.
                YinjiApplication.should_load_note_again = true;
                // Runs on the callback's thread; loadNotebooks is asynchronous and posts its
                // result to the main thread.
                loadNotebooks();
            }
        }, noteBookInfo.dataId, 0, Integer.MAX_VALUE, "createtime");
    }

    /**
     * 后台读取笔记本列表（及默认笔记本里的笔记数），读完交给主线程显示
     */
    private void loadNotebooks() {
        NotebookManager.asyncGetNotebookListNew(NOTEBOOK_TYPE, new ICallBack() {
            @Override
            public void onSuccess(Object... args) {
                int noteCount = 0;
                // Without a logged-in user the default notebook's count stays 0.
                if (UserManager.getInstance().getUserInfo() != null) {
                    noteCount = DataManager.getDataCountByNotebookId(DEFAULT_NOTEBOOK_ID);
                }
                // Packs the list at index 0 and the count at index 1; processMainHandleMessage
                // unpacks them in that order.
                sendMainHandlerMessage(GET_NOTEBOOK_LIST_OK, new Object[]{args[0], noteCount});
            }

            @Override
            public void onFailed(Object... args) {
            }
        });
    }

    private void showNotebooks(ArrayList<BaseDataInfo> list) {
        // Data that arrives before initRecycler has built the adapter is dropped; the
        // loadNotebooks in onViewCreated fetches it again.
        if (mAdapter == null) {
            return;
        }
        dataInfos = list;
        mAdapter.setDataInfo(dataInfos);
    }

    /**
     * 拉取到新数据后由首页调用（可在后台线程），重新读取笔记本列表
     */
    public void onRefreshMemoListener() {
        loadNotebooks();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The style can change on another screen while this one is paused; the flag is cleared
        // first so the grid is rebuilt only once per change. A new GridLayoutManager is needed
        // because the column count is fixed when one is created.
        if (mAdapter != null && CommUtils.getPreferenceBoolean("main_style_changed", false)) {
            CommUtils.savePreference("main_style_changed", false);
            int style = CommUtils.getPreferenceInt("main_style", 4);
            mAdapter.setStyle(style);
            main_recycler_view.setLayoutManager(new GridLayoutManager(mActivity, spanCount(style)));
            mAdapter.notifyDataSetChanged();
        }
        // Set elsewhere when notebooks changed; reading and clearing it here makes the reload
        // happen once.
        if (YinjiApplication.should_load_note_book_again) {
            YinjiApplication.should_load_note_book_again = false;
            loadNotebooks();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void processMainHandleMessage(Message message) {
        super.processMainHandleMessage(message);

        switch (message.what) {
            case REFRESH_OK:
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                loadNotebooks();
                break;
            case GET_NOTEBOOK_LIST_OK:
                Object[] result = (Object[]) message.obj;
                if (mAdapter != null) {
                    // The count is set before the list so that items bound by the new list already
                    // use it.
                    mAdapter.setDataCount((Integer) result[1]);
                }
                // Copying gives the fragment and adapter their own list, apart from the one the
                // callback built.
                showNotebooks(new ArrayList<BaseDataInfo>((ArrayList<? extends BaseDataInfo>) result[0]));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
        // that case is only logged.
        try {
            mActivity.unregisterReceiver(deleteReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSelected() {

    }
}
