/*
 * Shows the user's trashed items in an expandable list grouped into memo, note and remind
 * sections, and lets the user select items to recover or delete for good, or empty the whole bin.
 * initView binds the adapter and calls initData, whose async fetch result is passed to the main
 * handler. processMainHandleMessage copies that result into mList, parseDataInfo sorts it into the
 * parallel group and child lists, and a second message hands those lists to the adapter.
 * Selections are kept both as TrashModel.isSelected flags and in tempOperateDataInfo, which the
 * confirmation dialog reads to build the id list for the chosen action and then clears.
 */
package com.weldario.app.unit.controller;

import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.RecycleBinActivity;
import com.weldario.app.unit.adapter.RecycleBinAdapter;
import com.weldario.app.unit.entity.TrashModel;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.manager.TrashManager;

import java.util.ArrayList;

public class RecycleBinController extends BaseController {

    private RecycleBinActivity mActivity;

    private int mCurPageNum = 0;
    private static final int PAGE_SIZE = 5;
    private static final int GET_TRASH_DATA_INFO = 3320;
    private static final int PARSE_DATA_INFO_SUCCESS = 999;
    private RecycleBinAdapter mAdapter;
    private ArrayList<BaseDataInfo> mList = new ArrayList<BaseDataInfo>();
    private ArrayList<BaseDataInfo> mListTemp = new ArrayList<BaseDataInfo>();
    private static final int REFRESHING = 0;
    private static final int REF_ERROR = -1;
    private static final int REF_SUCCESS = 1;
    private View no_content_layout;
    private ArrayList<String> group = new ArrayList<>();
    /**
     * Parallel to group: child.get(i) holds the rows of the section named group.get(i), so
     * child-click positions index straight into it.
     */
    private ArrayList<ArrayList<TrashModel>> child = new ArrayList<>();
    /**
     * Data behind every selected row; a child click enables the recover and delete buttons when
     * this is non-empty and disables them when it is empty, and it is cleared after any confirmed
     * dialog action.
     */
    private ArrayList<BaseDataInfo> tempOperateDataInfo = new ArrayList<BaseDataInfo>();
    /**
     * True after a select-all click has selected everything, so the next click clears the
     * selection instead.
     */
    private boolean selectAll = false;

    public RecycleBinController(BaseActivity act) {
        super(act);
    }


    @Override
    protected void initView() {
        mActivity = (RecycleBinActivity) currAct;
        mAdapter = new RecycleBinAdapter(mActivity);
        mActivity.mLvContainer.setAdapter(mAdapter);
        initData();
    }

    @Override
    protected void initData() {
        // Fetches all trash entries asynchronously and passes the first callback argument, the
        // entry list, to the main handler, so list and view updates run in
        // processMainHandleMessage. This is also the refresh path after recover, delete and
        // clear-all.
        TrashManager.asyncGetAllTrashDataNew(new ICallBackManager() {
            @Override
            public void onSuccess(Object... msg) {
                if (mainHandler != null) {
                    sendMainHandlerMessage(GET_TRASH_DATA_INFO, msg[0]);
                }
            }
        });
    }

    @Override
    protected void initEventListener() {
        // Recover and delete start disabled because nothing is selected yet; changeBottomUI
        // enables them later.
        mActivity.tv_data_recover.setClickable(false);
        mActivity.tv_data_goodbye.setClickable(false);
        mActivity.mLvContainer.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Relies on child using the same group order as the adapter, which parseDataInfo
                // and setAdapterData keep.
                TrashModel trashModel = child.get(groupPosition).get(childPosition);
                trashModel.isSelected = !trashModel.isSelected;
                if (trashModel.isSelected) {
                    tempOperateDataInfo.add(trashModel.dataInfo);
                } else {
                    // remove drops the first equal entry, which matches the single add made when
                    // the row was selected.
                    tempOperateDataInfo.remove(trashModel.dataInfo);
                }

                if (tempOperateDataInfo.size() > 0) {
                    changeBottomUI(false);
                } else {
                    changeBottomUI(true);
                }
                mAdapter.notifyDataSetChanged();
                // Returning true marks the click as handled.
                return true;
            }
        });

        mActivity.tv_select_all.setOnClickListener(this);
        mActivity.tv_data_recover.setOnClickListener(this);
        mActivity.tv_data_goodbye.setOnClickListener(this);
        mActivity.tv_recycle_bin_clear.setOnClickListener(this);
    }


    /**
     * Values for mDialogMode, which tells the shared dialog callback which action the positive
     * button runs.
     */
    private static final String RECOVER = "recover";
    private static final String DELETE = "delete";
    private static final String CLEARALL = "clearAll";

    private void showMaterialDialog(int title, int content, int positiveText, int negativeText) {
        new MaterialDialog.Builder(mActivity)
                .title(title)
                .content(content)
                .positiveText(positiveText)
                .negativeText(negativeText)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        // onClick sets mDialogMode just before it shows the dialog. Recover
                        // refreshes from its own callback, while delete and clear-all refresh
                        // right away.
                        switch (mDialogMode) {
                            case RECOVER:
                                dataRecover();
                                break;
                            case DELETE:
                                dataDelete();
                                initData();
                                break;
                            case CLEARALL:
                                TrashManager.clearTrashData();
                                initData();
                                break;
                        }
                        // Runs after each action has already copied the selected ids out of this
                        // list.
                        tempOperateDataInfo.clear();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                })
                .show();
    }


    /**
     * Collects the dataId of each selected entry, deletes those entries through TrashManager and
     * greys out the bottom buttons; the dialog callback refreshes the list afterward.
     */
    private void dataDelete() {
        ArrayList<String> listIds = new ArrayList<>();

        for (BaseDataInfo info : tempOperateDataInfo) {
            listIds.add(info.dataId);
        }
        TrashManager.deleteTrashData(listIds);
        changeBottomUI(true);
    }

    /**
     * 恢复数据
     */

    private void dataRecover() {
        ArrayList<String> listIds = new ArrayList<>();

        for (BaseDataInfo info : tempOperateDataInfo) {
            listIds.add(info.dataId);
        }

        // Success and failure both reload the bin through initData.
        TrashManager.asyncRecoverTrashData(listIds, new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                initData();
            }

            @Override
            public void onFailed(Object... msg) {
                initData();
            }
        });

        // The buttons are disabled at once, without waiting for the async recover to finish.
        changeBottomUI(true);
    }

    /**
     * Holds one of RECOVER, DELETE or CLEARALL and starts as recover.
     */
    private String mDialogMode = "recover";

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        if (clickId == R.id.tv_select_all) {
            // With no sections loaded there is nothing to select, so a toast is shown and
            // selectAll is left unchanged.
            if (child == null || child.size() == 0) {
                ToastUtil.makeText(mActivity, R.string.recycle_bin_no_data);
                return;
            }
            // Rebuilds the selection from scratch. When selectAll is false, every row is flagged
            // and its data added. When it is true, every flag is cleared and the list stays empty.
            tempOperateDataInfo.clear();
            for (ArrayList<TrashModel> list : child) {
                for (TrashModel trashModel : list) {
                    if (selectAll) {
                        trashModel.isSelected = false;
                    } else {
                        trashModel.isSelected = true;
                        tempOperateDataInfo.add(trashModel.dataInfo);
                    }
                }
            }
            // Receives the old value. On a first click (false), the label switches to the unselect
            // text and changeBottomUI(false) enables recover and delete. The next click restores
            // the select-all label and disables them.
            changeIsSelectAll(selectAll);
            changeBottomUI(selectAll);
            selectAll = !selectAll;

            mAdapter.notifyDataSetChanged();
        }

        if (clickId == R.id.tv_data_recover) {
            mDialogMode = RECOVER;
            showMaterialDialog(R.string.recycle_bin_recover_title, R.string.recycle_bin_recover_content, R.string.recycle_bin_recover_confirm, R.string.cancel);
        }

        if (clickId == R.id.tv_data_goodbye) {
            mDialogMode = DELETE;
            showMaterialDialog(R.string.recycle_bin_del_title, R.string.recycle_bin_del_content, R.string.ok, R.string.cancel);
        }

        if (clickId == R.id.tv_recycle_bin_clear) {
            mDialogMode = CLEARALL;
            showMaterialDialog(R.string.recycle_bin_clear_title, R.string.recycle_bin_clear_content, R.string.ok, R.string.cancel);
        }
    }

    /**
     * true shows the select-all label, false shows the unselect label.
     */
    private void changeIsSelectAll(boolean selectAll2) {
        if (selectAll2) {
            mActivity.tv_select_all.setText(R.string.select_all);
        } else {
            mActivity.tv_select_all.setText(R.string.recycle_bin_unselect);
        }
    }

    private MaterialDialog dialog;

    /**
     * true greys out and disables recover and delete; false colours them sky blue and makes them
     * clickable.
     */
    private void changeBottomUI(boolean b) {
        if (b) {
            mActivity.tv_data_recover.setTextColor(mActivity.getResources().getColor(R.color.light_grey_white));
            mActivity.tv_data_goodbye.setTextColor(mActivity.getResources().getColor(R.color.light_grey_white));
            mActivity.tv_data_recover.setClickable(false);
            mActivity.tv_data_goodbye.setClickable(false);
        } else {
            mActivity.tv_data_recover.setTextColor(mActivity.getResources().getColor(R.color.sky_blue));
            mActivity.tv_data_goodbye.setTextColor(mActivity.getResources().getColor(R.color.sky_blue));
            mActivity.tv_data_recover.setClickable(true);
            mActivity.tv_data_goodbye.setClickable(true);
        }

    }

    public static boolean should_load_data_again = false;

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);

        switch (msg.what) {
            case GET_TRASH_DATA_INFO:
                mListTemp.clear();
                // After the previous list is cleared, mListTemp is pointed at the list the fetch
                // delivered, while mList keeps its own instance and gets a copy of the entries.
                mListTemp = (ArrayList<BaseDataInfo>) msg.obj;

                mList.clear();
                mList.addAll(mListTemp);
                // An empty result shows the no-content page; otherwise the content is shown and
                // parsing starts.
                if (mList == null || mList.size() < 1) {
                    changeViewByState(REF_ERROR);
                } else {
                    changeViewByState(REF_SUCCESS);
                    parseDataInfo(mList);
                }
                break;

            case PARSE_DATA_INFO_SUCCESS:
                // Creates and binds an adapter only if none is set.
                if (mAdapter == null) {
                    mAdapter = new RecycleBinAdapter(mActivity);
                    mActivity.mLvContainer.setAdapter(mAdapter);
                }
                mAdapter.setAdapterData(group, child);
                //展开所有组
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mActivity.mLvContainer.expandGroup(i);
                }
                break;

            default:
                break;
        }
    }


    /**
     * Sorts each entry by dataCategory: "1008" goes to memo, "1002" to remind, and "1001", "1009"
     * and "1006" to note; any other category is left out. Only non-empty buckets become sections,
     * always in memo, note, remind order, so two notes and one reminder give groups [note,
     * remind].
     */
    private void parseDataInfo(ArrayList<BaseDataInfo> list) {
        group.clear();
        child.clear();
        ArrayList<TrashModel> memo = new ArrayList<>();
        ArrayList<TrashModel> note = new ArrayList<>();
        ArrayList<TrashModel> remind = new ArrayList<>();
        for (BaseDataInfo dataInfo : list) {

            String category = dataInfo.dataCategory;
            TrashModel trashModel = new TrashModel(dataInfo);
            if ("1008".equals(category)) {
                memo.add(trashModel);
            } else if ("1001".equals(category)) {
                note.add(trashModel);
            } else if ("1002".equals(category)) {
                remind.add(trashModel);
            } else if ("1009".equals(category)) {
                note.add(trashModel);
            } else if ("1006".equals(category)) {
                note.add(trashModel);
            }
        }

        if (memo.size() > 0) {
            group.add("memo");
            child.add(memo);
        }

        if (note.size() > 0) {
            group.add("note");
            child.add(note);
        }

        if (remind.size() > 0) {
            group.add("remind");
            child.add(remind);
        }

        // Adapter binding happens in a later handler message, after this method and the current
        // message have returned.
        if (mainHandler != null) {
            Message msg = mainHandler.obtainMessage();
            msg.what = PARSE_DATA_INFO_SUCCESS;
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * REFRESHING only shows the no-content page and leaves the list container as it is.
     */
    private void changeViewByState(int state) {
        switch (state) {
            case REF_ERROR:
                mActivity.ll_container.setVisibility(View.INVISIBLE);
                mActivity.rl_no_content_page.setVisibility(View.VISIBLE);
                break;

            case REFRESHING:
                mActivity.rl_no_content_page.setVisibility(View.VISIBLE);
                break;

            case REF_SUCCESS:
                mActivity.ll_container.setVisibility(View.VISIBLE);
                mActivity.rl_no_content_page.setVisibility(View.INVISIBLE);
                break;

            default:
                break;
        }
    }
}
