/*
 * Edits the tag set of one item, a batch of items, or a list the caller returns to. The starting
 * tags come from the Intent, and all existing tags load asynchronously into a flow layout where
 * tapping toggles membership. The edit text and the flow layout are kept in step: each change
 * rewrites mVals and resets the adapter so the highlighting redraws. On save, leftover typed text
 * becomes a tag, the list is compared with the starting snapshot, and only a change leads to save.
 */
package com.weldario.app.note.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.view.TagsEditText;
import com.weldario.app.unit.view.flowlayout.FlowLayout;
import com.weldario.app.unit.view.flowlayout.TagAdapter;
import com.weldario.app.unit.view.flowlayout.TagFlowLayout;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.DataTagInfo;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.TagManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * 为实体内容添加标签
 */
public class InfoAddTagActivity extends BaseActivity implements View.OnClickListener, TagsEditText.TagsEditListener {
    private TextView tv_tag_save;
    private TagsEditText mTagsEditText;
    /**
     * Result code in edit mode; the result carries the tag list under "tagNames".
     */
    public static final int GET_TAGS = 1002;
    public static final int GET_TAG_SUCCESS = 1003;

    /**
     * Tags currently chosen for the data; both widgets read from and write to this list.
     */
    private ArrayList<String> mVals = new ArrayList<String>();
    /**
     * All existing tag names shown in the flow layout, addressed by position from its click
     * listener.
     */
    private ArrayList<String> mVals2 = new ArrayList<String>();


    private LayoutInflater mInflater;
    private TagFlowLayout flowLayout2;

    private LinearLayout ll_add_tags;

    private BaseDataInfo mDataInfo;
    private boolean isFromCollect;

    private TextView tv_tag_tip;//标签提醒内容

    private boolean isEdit = false;
    private boolean more = false;
    private ArrayList<String> ids = new ArrayList<String>();

    /**
     * Snapshot of the starting tags, compared with mVals on save to decide whether anything
     * changed.
     */
    private ArrayList<String> startList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(NightModeToggle.getCurrentSystemTheme());
        // 禁止键盘弹出
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.act_info_add_tag);
        mInflater = LayoutInflater.from(this);

        isEdit = getIntent().getBooleanExtra("isEdit", false);
        more = getIntent().getBooleanExtra("more", false);

        String from = getIntent().getStringExtra("from");
        if ("collect".equals(from)) {
            isFromCollect = true;
        }
        if (more) {
            ids.addAll(getIntent().getStringArrayListExtra("ids"));
        }
        mDataInfo = (BaseDataInfo) getIntent().
                getSerializableExtra("basedatainfo");
        initView();
        initListener();
        initData();

    }

    private void initData() {
        // Edit mode takes its tags from the Intent; otherwise they come from the passed data, and
        // a batch with no data starts empty.
        if (isEdit) {
            mVals.addAll((ArrayList<String>) getIntent().getSerializableExtra("tags"));
        } else {
            if (mDataInfo != null) {
                mVals.addAll(mDataInfo.dataTags);
            }
        }
        startList.addAll(mVals);
        ArrayList<String> categories = new ArrayList<String>();
        // Collected data requests the tag group "1006" and other data "1001".
        if (isFromCollect) {
            categories.add("1006");
        } else {
            categories.add("1001");
        }
        Boolean contain_secert;
        // The flag passed to the tag request is true when no password is set.
        contain_secert = !NotebookManager.isPasswordSet();

        TagManager.asyncGetAllSearchGroupTag(categories, contain_secert, new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                sendMainHandlerMessage(GET_TAG_SUCCESS, msg[0]);
            }

            @Override
            public void onFailed(Object... msg) {

            }
        });
    }

    private void initView() {
        tv_tag_save = (TextView) findViewById(R.id.tv_tag_save);
        tv_tag_tip = (TextView) findViewById(R.id.tv_tag_tip);
        flowLayout2 = (TagFlowLayout) findViewById(R.id.flowLayout2);
        mTagsEditText = (TagsEditText) findViewById(R.id.tagsEditText);
        ll_add_tags = (LinearLayout) findViewById(R.id.ll_add_tags);
    }

    private void initListener() {
        tv_tag_save.setOnClickListener(this);
        mTagsEditText.setTagsListener(this);
        /**支持内容中包含空格*/
        mTagsEditText.setTagsWithSpacesEnabled(true);
        // 返回操作
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        flowLayout2.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                changeTag2(position);
                return true;
            }
        });

    }

    /**
     * Toggles the tapped tag in mVals, pushes the result into the edit text, then resets the
     * adapter so the highlight follows.
     */
    private void changeTag2(int position) {
        String tag = mVals2.get(position);
        if (mVals.contains(tag)) {
            mVals.remove(tag);
        } else {
            mVals.add(tag);
        }
        int size = mVals.size();
        String[] vals = mVals.toArray(new String[size]);
        mTagsEditText.setTags(vals);
        flowLayout2.setAdapter(adapter2);
    }

    /**
     * Highlights each tag that is in mVals; any other tag keeps the layout's default look.
     */
    private TagAdapter<String> adapter2 = new TagAdapter<String>(mVals2) {
        @Override
        public View getView(FlowLayout parent, int position, String s) {
            TextView tv = (TextView) mInflater.
                    inflate(R.layout.tag_textview_one, flowLayout2, false);
            tv.setText(s);
            /**设置标签的样式*/
            if (mVals.contains(s)) {
                tv.setBackgroundResource(R.drawable.btn_add_tag_bg_two);
                tv.setTextColor(getResources().getColor(R.color.light_cyan));
            }
            return tv;
        }
    };

    @Override
    public void onTagsChanged(Collection<String> tags) {
        Log.e("tags", Arrays.toString(tags.toArray()));
        // The edit text's tags replace the chosen list outright, so removals made by typing are
        // kept.
        mVals.clear();
        mVals.addAll(tags);
        tv_tag_tip.setVisibility(View.GONE);
        /**刷新云标签的选中样式*/
        flowLayout2.setAdapter(adapter2);
    }

    @Override
    public void onEditingFinished() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_tag_save) {
            //此处做标签处理
            setTag();
            // Unchanged tags just close the screen without saving.
            if (equlsList(startList,mVals)){
                finish();
            }else {
                saveTag();
            }
        }
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case GET_TAG_SUCCESS:
                dataTagInfoList.clear();
                dataTagInfoList.addAll((ArrayList<DataTagInfo>) msg.obj);
                for (DataTagInfo tagInfo : dataTagInfoList) {
                    // Tags with an empty name are left out of the flow layout.
                    if (!tagInfo.tag_name.isEmpty()) {
                        mVals2.add(tagInfo.tag_name);
                    }
                }
                int size1 = mVals.size();
                // The edit text is filled only when there are starting tags.
                if (size1 > 0) {
                    String[] vals1 = mVals.toArray(new String[size1]);
                    mTagsEditText.setTags(vals1);
                }
                flowLayout2.setAdapter(adapter2);
                // The tip shows only when the data has no tags and no existing tags were returned.
                if (mVals.size() == 0&&mVals2.size()==0) {
                    tv_tag_tip.setVisibility(View.VISIBLE);
                } else {
                    tv_tag_tip.setVisibility(View.GONE);
                }
                break;
        }
    }

    private ArrayList<DataTagInfo> dataTagInfoList = new ArrayList<DataTagInfo>();

    /**
     * Turns unfinished typed text into a tag, e.g. mVals [a, b] and text "a b foo" strip to "b
     * foo", then "foo", which is added. Prefixes are stripped in mVals order, and an empty or
     * already present remainder adds nothing.
     */
    private void setTag() {
        String text = mTagsEditText.getText().toString();
        //文本开头是已识别的标签块（标签加空格），去掉后剩下的是正在输入的文字
        for (String tag : mVals) {
            if (text.startsWith(tag + " ")) {
                text = text.substring(tag.length() + 1);
            }
        }
        //标签允许包含空格，正在输入的文字整体作为一个标签
        text = text.trim();
        if (!text.isEmpty() && !mVals.contains(text)) {
            mVals.add(text);
        }
    }

    /**保存tag**/
    private void saveTag() {
        // A single item or edit mode always saves; a batch saves only with at least one tag,
        // otherwise the screen just closes.
        if (mDataInfo != null && mVals.size() >= 0) {
            save();
        } else if (isEdit && mVals.size() >= 0) {//设定标签
            save();
        } else if (more && mDataInfo == null && mVals.size() > 0) {
            save();
        } else {
            finish();
        }
    }

    private void save() {

        if (isEdit) {
            Intent intent = new Intent();
            intent.putExtra("tagNames", mVals);
            setResult(GET_TAGS, intent);
        } else {
            if (more) {/**批量添加标签**/
                // The batch call is asynchronous; the toast and finish below run right after it is
                // issued.
                TagManager.asyncAddDataTagBatch(ids, mVals, new ICallBack() {
                    @Override
                    public void onSuccess(Object... msg) {

                    }

                    @Override
                    public void onFailed(Object... msg) {
                    }
                });

            } else {/**对单独的数据添加标签**/
                TagManager.updateDataTag(mDataInfo.dataId, mVals);
            }
            NoteViewFragmentActivity.SHOULD_GET_NOTE_AGIN = true;
        }
        YinjiApplication.should_load_note_again = true;
        YinjiApplication.should_load_collect_again = true;
        CommUtils.showToast(getResources().getString(R.string.tag_set_success));
        finish();
    }

    /**
     * Checks for the same elements irrespective of order: sizes must match, then aList keeps only
     * elements found in bList. For example [x, y] and [x, z] leave [x], size 1 against 2, so the
     * result is false.
     */
    private boolean equlsList(ArrayList aList, ArrayList bList) {
        if (aList == null
                || bList == null
                || aList.size() != bList.size()) {
            return false;
        }
        // retainAll changes aList itself, here the startList field.
        aList.retainAll(bList);
        if (aList.size() != bList.size()) {
            return false;
        }
        return true;
    }


}
