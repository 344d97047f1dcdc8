/*
 * Hosts the notebook password pad, configured by three intent extras: "type" picks the mode
 * (default TYPE_CREATE), "channel" the flow it was opened from, and "dataInfo" the item it
 * concerns. initData only adjusts the title, the notice text and whether back or cancel is shown.
 * No input handling is set up in this class; the controllers attached at the end of onCreate
 * receive this activity and its public fields.
 */
package com.weldario.app.unit.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.controller.SetNotebookPasswordController;
import com.weldario.app.unit.view.gridpasswordview.GridPasswordView;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.model.entity.BaseDataInfo;

import java.lang.reflect.Constructor;

public class SetNotebookPasswordActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    public GridPasswordView password_view;
    public EditText et_ghost;
    public TextView tv_title;

    public TextView notices;
    public TextView error_notices;

    public String mFirstPwd;
    public String mSecondPwd;

    /**
     * These defaults apply only until onCreate reads the intent.
     */
    public int mType = TYPE_CREATE;
    public String checkChannel = FROM_MAIN;

    private Context mCtx;

    public TextView tv_cancel;

    /**
     * Intent extra key under which the mode value is passed.
     */
    public static final String TYPE = "type";
    public static final int TYPE_CLOSE = 0;                 // 关闭笔记本密码
    public static final int TYPE_CREATE = 1;                // 设置新笔记本密码
    public static final int TYPE_MODIFY = 2;                // 修改笔记本密码
    public static final int TYPE_CHECK = 3;                 // 验证笔记本密码
    public static final int TYPE_DELETE = 4;                // 删除笔记本

    public static final int TYPE_EDIT = 5;

    public static final String FROM_MAIN = "fromMain";          // 由主页检测笔记本密码的操作流程
    public static final String FROM_ACCOUNT = "fromAccount";    // 由设置页面检测笔记本密码的操作流程

    public static final int REQUEST_CODE = 10086;           // 启动设置笔记本密码页面的请求码

    public BaseDataInfo mDataInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        // Asks for the soft keyboard to be shown when the window opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.act_set_notebook_password);

        mCtx = this;
        mType = getIntent().getIntExtra(TYPE, TYPE_CREATE);
        // getStringExtra returns null when no "channel" extra was sent, which replaces the
        // FROM_MAIN default.
        checkChannel = getIntent().getStringExtra("channel");
        // Null when the extra is absent; the cast requires the stored object to be a BaseDataInfo.
        mDataInfo = (BaseDataInfo) getIntent().getSerializableExtra("dataInfo");

        initView();
        initEvent();
        initData();

        // Built after initView, initEvent and initData, so the controller sees the mode, the
        // extras and the final view setup.
        baseController=new SetNotebookPasswordController(this);
        String packageName=this.getPackageName();
        if (!packageName.equals("")){
            try{
                // Same-named class under the runtime package, built with this activity; any
                // lookup, construction or cast failure is caught and printed, leaving only
                // baseController.
                Class<?> c=Class.forName(packageName.concat(".controller.SetNotebookPasswordController"));
                Constructor<?> construt=c.getConstructor(SetNotebookPasswordActivity.class);
                Object object=construt.newInstance(this);
                otherControllers.add((BaseController)object);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        iv_back = (ImageView)findViewById(R.id.iv_back);

        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.title_set_notebook_password));
        tv_title.setVisibility(View.VISIBLE);

        notices = (TextView)findViewById(R.id.notices);
        password_view = (GridPasswordView) findViewById(R.id.password_view);

        et_ghost = (EditText) findViewById(R.id.et_ghost);

        error_notices = (TextView)findViewById(R.id.error_notices);

        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
    }

    private void initEvent() {
        iv_back.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    private void initData() {
        // TYPE_CLOSE and TYPE_CREATE keep the layout's default text, and TYPE_DELETE, TYPE_EDIT or
        // any other value match no case and do the same. TYPE_CHECK retitles the screen and swaps
        // the back arrow for a visible cancel button, so cancel and the system back key remain the
        // ways out.
        switch (mType) {
            case SetNotebookPasswordActivity.TYPE_CLOSE:
                break;
            case SetNotebookPasswordActivity.TYPE_CREATE:
                break;
            case SetNotebookPasswordActivity.TYPE_MODIFY:
                notices.setText(getResources().getString(R.string.please_record_new_notebook_password));
                break;
            case SetNotebookPasswordActivity.TYPE_CHECK:
                tv_title.setText(getResources().getString(R.string.title_safety_check));
                tv_cancel.setVisibility(View.VISIBLE);
                iv_back.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The back arrow and cancel both end in the same onBackPressed call.
        if(v.getId() == R.id.iv_back) {
            onBackPressed();
        }

        if(v.getId() == R.id.tv_cancel) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
