/*
 * Sets up the screen for creating a new notebook or editing an existing one, chosen by the "isNew"
 * intent extra, and builds the cover list with the current notebook's cover first. onCreate reads
 * the extras, fills the cover list, binds views, attaches name listeners and then creates the add
 * or edit controller. The focus listener and the text watcher both recolor the name field through
 * isHasNotAvailableChar; the text watcher also keeps notebookNameAvailable in step with the text.
 * A back press while the open-permission panel is showing closes that panel instead of leaving.
 */
package com.weldario.app.note.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.controller.NotebookAddController;
import com.weldario.app.note.controller.NotebookEditController;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.ValueAnimatorHelper;
import com.weldario.app.unit.entity.DiaryCoverModel;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.ResourceManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * 修改记事本或新建记事本
 * 整个activity配合用户完成笔记本名称的设置的。
 * 并且可以，选择笔记本封面
 * 也能让用户添加密码，修改密码，编辑密码。
 */
public class NotebookActivity extends BaseActivity {

    /**
     * Read from the "isNew" extra, defaulting to true; it picks the add or edit controller and
     * whether the save button shows.
     */
    public boolean isNew = true;

    public ValueAnimatorHelper layoutOpenPermission;

    /**
     * Arrives as a Serializable extra and is cast to NoteBookInfo when building covers, so in edit
     * mode it must be a NoteBookInfo; null leaves the cover order untouched.
     */
    public BaseDataInfo mDataInfo;

    /**
     * True only while the name is non-empty and free of forbidden characters; the text watcher
     * sets it on every edit.
     */
    public boolean notebookNameAvailable = false;


    //开放权限 //0私有   //1开放
    public String openStatus = "0";

    public EditText et_notebook_name;

    public LinearLayout ll_add_password, ll_change_password, ll_forgot_password, ll_del_notebook;

    public TextView tv_page_title, tv_open, tv_private, tv_permission_des, tv_set_open;

    public RecyclerView RvCoverContainer;

    @Deprecated
    public ViewPager VpContainer;

    public View grey_area_bottom, divider_below_gallery, notebook_under_line;

    public RelativeLayout rl_open_permission;

    //封面图片数据
    public ArrayList<DiaryCoverModel> mDiaryCoverList = new ArrayList<>();

    private Context mContext;

    public TextView tvSave;

    /**
     * From the "nType" extra; may be null, and the value "favorite" swaps the name hint.
     */
    public String notebookNType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the inflated layout picks it up.
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_notebook);

        mContext = this;

        notebookNType = getIntent().getStringExtra("nType");
        isNew = getIntent().getBooleanExtra("isNew", true);
        mDataInfo = (BaseDataInfo) getIntent().getSerializableExtra("DataInfo");
        // Runs after mDataInfo is read because the cover ordering depends on it.
        initViewPagerData();

        initView();

        // Must follow initView, since the listeners are attached to et_notebook_name, which
        // initView assigns.
        initListener();

        // Controllers are created last, once every view field has been assigned.
        if (isNew) {
            baseController = new NotebookAddController(this);
            String packStr = getPackageName();
            if (!packStr.equals("")) {
                try {
                    // The class name is built from the application package name plus a fixed
                    // suffix; if it cannot be found or built, the exception is printed and no
                    // extra controller is added.
                    Class<?> clz = Class
                            .forName(packStr.concat(".controller.NotebookAddController"));

                    // Requires a public constructor taking this activity type.
                    Constructor<?> c = clz.getConstructor(NotebookActivity.class);
                    BaseController controller = (BaseController) c.newInstance(this);
                    otherControllers.add(controller);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            baseController = new NotebookEditController(NotebookActivity.this);
            String packStr = getPackageName();
            if (!packStr.equals("")) {
                try {

                    Class<?> clz = Class
                            .forName(packStr.concat(".controller.NotebookEditController"));

                    Constructor<?> c = clz.getConstructor(NotebookActivity.class);
                    BaseController controller = (BaseController) c.newInstance(this);
                    otherControllers.add(controller);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }


    }

    // 当前笔记本的封面排在最前面
    private void initViewPagerData() {

        // Clearing first means a repeat call rebuilds the list rather than appending to it.
        mDiaryCoverList.clear();

        ArrayList<File> coverList = NotebookManager.getCoverList();
        ArrayList<NoteBookInfo> noteBookInfoArrayList = NotebookManager.getNotebookListAll();
        // Holds the cover used by the notebook being edited, kept out of the loop's appends so it
        // can be put first afterwards.
        DiaryCoverModel s = null;
        for (int i = 0; i < coverList.size(); i++) {
            DiaryCoverModel model = new DiaryCoverModel();
            model.isSelect = false;
            model.file = coverList.get(i);

            // Marks a cover as in use (property 1) when any notebook's cover file name equals this
            // file's name.
            for (NoteBookInfo noteBookInfo : noteBookInfoArrayList) {
                if (noteBookInfo.coverInfo.fileInfo.filename
                        .equals(model.file.getName())) {
                    model.property = 1;
                }
            }

            // Checked after the in-use loop, so a built-in cover name overrides property 1 with 2.
            for (String em : ResourceManager.NOTEBOOK_COVER_LIST) {
                if (model.file.getName().equals(em)) {
                    model.property = 2;
                }
            }
            // Example: files a, b, c where the edited notebook uses b give the final list b, a, c;
            // with no match or no mDataInfo the order stays a, b, c.
            if (mDataInfo != null
                    && ((NoteBookInfo) mDataInfo).coverInfo != null
                    && ((NoteBookInfo) mDataInfo).coverInfo.fileInfo.filename
                    .equals(model.file.getName())) {
                s = model;
            } else {
                mDiaryCoverList.add(model);
            }
        }
        if (s != null) {
            mDiaryCoverList.add(0, s);
        }

    }


    private void initView() {

        et_notebook_name = (EditText) findViewById(R.id.et_notebook_name);
        notebook_under_line = findViewById(R.id.notebook_name_under_line);

        tvSave = (TextView) findViewById(R.id.tv_diary_book_save);
        // Editing an existing notebook hides the save button.
        if (!isNew) {
            tvSave.setVisibility(View.GONE);
        }

        tv_page_title = (TextView) findViewById(R.id.tv_page_title);
        VpContainer = (ViewPager) findViewById(R.id.view_pager_container);

        RvCoverContainer = (RecyclerView) findViewById(R.id.notebook_cover_container);

        ll_add_password = (LinearLayout) findViewById(R.id.ll_add_password);
        ll_forgot_password = (LinearLayout) findViewById(R.id.ll_forgot_password);
        ll_change_password = (LinearLayout) findViewById(R.id.ll_change_password);
        ll_del_notebook = (LinearLayout) findViewById(R.id.ll_del_notebook);
        divider_below_gallery = findViewById(R.id.divider_below_gallery);
        grey_area_bottom = findViewById(R.id.grey_area_bottom);

        rl_open_permission = (RelativeLayout) findViewById(R.id.rl_open_permission);
        LinearLayout layout_open_permission = (LinearLayout) findViewById(R.id.layout_open_permission);
        View view_bg = findViewById(R.id.view_bg);
        tv_open = (TextView) findViewById(R.id.tv_open);
        tv_private = (TextView) findViewById(R.id.tv_private);
        tv_set_open = (TextView) findViewById(R.id.tv_set_open);
        tv_permission_des = (TextView) findViewById(R.id.tv_permission_des);
        // The null check keeps a missing "nType" extra from failing here.
        if (notebookNType != null && notebookNType.equals("favorite")) {
            et_notebook_name.setHint(getResources().getString(R.string.notebook_collect_input_name));
        }


        // Wraps the permission panel and its background view; onKeyDown asks this helper whether
        // the panel is open.
        layoutOpenPermission = new ValueAnimatorHelper(layout_open_permission, view_bg);

    }

    private void initListener() {
        et_notebook_name.setOnFocusChangeListener(new NotebookNameFocusChangeListener());
        et_notebook_name.addTextChangedListener(new NameTextChangeListener());
    }


    /**
     * Recolors on both gaining and losing focus; the warning runs only when focus leaves.
     */
    class NotebookNameFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean b) {
            String nameStr = et_notebook_name.getText().toString();

            // An empty name is shown in normal colors, not as an error.
            if (nameStr.isEmpty()) {
                notebook_under_line.setBackgroundResource(R.color.silver_white);
                et_notebook_name.setTextColor(mContext.getResources().getColor(R.color.slate_grey));
            } else {
                if (isHasNotAvailableChar(nameStr)) {
                    notebook_under_line.setBackgroundResource(R.color.crimson);
                    et_notebook_name.setTextColor(mContext.getResources().getColor(R.color.crimson));
                } else {
                    notebook_under_line.setBackgroundResource(R.color.silver_white);
                    et_notebook_name.setTextColor(mContext.getResources().getColor(R.color.slate_grey));
                }
            }

            // Leaving the field with a forbidden character shakes it and shows a toast listing the
            // characters; in every case the underline then takes the unfocused color.
            if (!b) {
                if (isHasNotAvailableChar(nameStr)) {
                    Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);//加载动画
                    et_notebook_name.startAnimation(shake);
                    // Built as readable text to be substituted into the string resource's
                    // placeholder.
                    String str = "\n" + "\t" + "\\" + " / : * ? < > | ";

                    ToastUtil.makeText(mContext, getResources().getString(R.string.notebook_name_not_include_chars, str));
                }
                notebook_under_line.setBackgroundResource(R.color.alice_white);
            }

        }

    }

    class NameTextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        /**
         * Keeps notebookNameAvailable and the colors in step with every edit, so the flag is
         * current even while the field still has focus.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void afterTextChanged(Editable editable) {
            // Example: "trip" sets the flag true with normal colors, "a/b" sets it false with
            // crimson, and clearing the field sets it false with normal colors.
            if (editable.length() > 0 && !editable.toString().isEmpty()) {
                if (!isHasNotAvailableChar(editable.toString())) {
                    notebookNameAvailable = true;
                    notebook_under_line.setBackgroundResource(R.color.silver_white);
                    et_notebook_name.setTextColor(mContext.getResources().getColor(R.color.slate_grey));
                } else {
                    notebookNameAvailable = false;
                    notebook_under_line.setBackgroundResource(R.color.crimson);
                    et_notebook_name.setTextColor(mContext.getResources().getColor(R.color.crimson));
                }
            } else {
                notebookNameAvailable = false;
                notebook_under_line.setBackgroundResource(R.color.silver_white);
                et_notebook_name.setTextColor(mContext.getResources().getColor(R.color.slate_grey));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean handled = false;

        // When the panel is open, the back key only closes it and the superclass handler is not
        // reached, so the activity stays on screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && layoutOpenPermission.getIsOpenChangeLayout()) {
            layoutOpenPermission.showChangeLayout(false);
            handled = false;
        } else {
            handled = super.onKeyDown(keyCode, keyEvent);
        }
        return handled;
    }

    /**
     * Returns true as soon as any character from the set / : * ? " < > \ | is found; "a:b" stops
     * at ':' and returns true, and an empty string returns false.
     */
    private boolean isHasNotAvailableChar(String str) {
        boolean result = false;
        char[] psChars = str.toCharArray();
        for (char psChar : psChars) {
            switch (psChar) {
                case '/'://斜杠
                    result = true;
                    break;
                case ':':
                    result = true;
                    break;
                case '*':
                    result = true;
                    break;
                case '?':
                    result = true;
                    break;
                case '"':
                    result = true;
                    break;
                case '<':
                    result = true;
                    break;
                case '>':
                    result = true;
                    break;
                case '\\':
                    result = true;
                    break;
                case '|':
                    result = true;
                    break;
            }
            // The early return stops the scan at the first forbidden character.
            if (result) {
                return result;
            }
        }
        return result;
    }
}
