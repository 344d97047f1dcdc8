/*
 * Shows the about screen. It applies the theme, inflates the layout, binds the rows, labels and
 * icons into public fields, and wires the back icon and the title. It then builds the shared about
 * controller and, by reflection, an optional controller found under the running package's name,
 * which is added to the base class's list of other controllers. Views are bound before either
 * controller is created, so the fields are already set when the activity is handed to them.
 */
package com.weldario.app.unit.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.controller.AboutUsController;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;

import java.lang.reflect.Constructor;

public class AboutUsActivity extends BaseActivity {

    public LinearLayout ll_terms_of_service;

    public LinearLayout ll_website;

    public LinearLayout ll_voice;

    public LinearLayout ll_privacy_policy;

    public LinearLayout ll_add_qq;

    public TextView tv_version;

    public ImageView iv_back;

    public TextView tv_title;

    public ImageView iv_login;

    public TextView tv_belong;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks it up.
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_about_us);

        mContext = this;

        initView();

        baseController = new AboutUsController(this);

        String applicationId = getPackageName();
        // The extra controller's class name is the package name plus a fixed suffix; for example,
        // package a.b gives a.b.controller.AboutUsController. That class must offer a public
        // constructor that takes this activity.
        if (!applicationId.equals("")) {//处理app差异,添加特殊内容处理
            try {
                Class cls = Class.forName(applicationId + ".controller.AboutUsController");
                Constructor constructor = cls.getConstructor(new Class[]{AboutUsActivity.class});
                Object obj = constructor.newInstance(new Object[]{this});
                otherControllers.add((BaseController) obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        ll_terms_of_service = (LinearLayout) this.findViewById(R.id.ll_terms_of_service);
        ll_website = (LinearLayout) this.findViewById(R.id.ll_website);
        ll_voice = (LinearLayout) this.findViewById(R.id.ll_voice);
        ll_privacy_policy = (LinearLayout) this.findViewById(R.id.ll_privacy_policy);
        ll_add_qq = (LinearLayout) this.findViewById(R.id.ll_add_qq);
        tv_version = (TextView) this.findViewById(R.id.tv_version);

        iv_back = (ImageView) this.findViewById(R.id.iv_back);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tv_title = (TextView) this.findViewById(R.id.tv_title);
        tv_title.setText(R.string.title_about_us);
        tv_title.setVisibility(View.VISIBLE);

        iv_login = (ImageView) this.findViewById(R.id.iv_login);

        tv_belong=(TextView)this.findViewById(R.id.tv_belong);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
