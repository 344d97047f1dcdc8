/*
 * Editor screen for a single profile field. The field name comes from the "property" extra and its
 * current value from "content", with an empty string substituted when content is absent. After the
 * views are bound, a UserInfoEditorController is created for this activity and uses its public
 * fields.
 */
package com.weldario.app.unit.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.controller.UserInfoEditorController;
import com.weldario.mark.common.base.BaseFragmentActivity;

/**
 * 修改用户信息编辑页面.
 * 
 */
public class UserInfoEditorActivity extends BaseFragmentActivity {
    /**
     * Field name sent by the caller, such as "nickname", "intro", "gender" or "profession".
     */
    public String profileProperty;

    public String profileContent;

    public ImageView iv_back;

    public TextView tv_title;

    public TextView tv_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());//显示视图前先设置当前主题
        setContentView(R.layout.act_user_info_editor);
        profileProperty = this.getIntent().getStringExtra("property");
        profileContent = this.getIntent().getStringExtra("content");
        if (profileContent == null) {
            profileContent = "";
        }
        initView();
        // Created after initView, so the public view fields are already bound when the controller
        // receives this activity.
        baseController = new UserInfoEditorController(this);
    }

    private void initView() {
        iv_back = (ImageView) this.findViewById(R.id.iv_back);
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_save = (TextView) this.findViewById(R.id.tv_save);
        tv_save.setVisibility(View.VISIBLE);
    }

}
