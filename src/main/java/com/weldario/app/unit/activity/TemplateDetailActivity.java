/*
 * Shows one template out of a list passed in the launching intent under the "list" and "index"
 * extras, and passes QQ share results on to the Tencent SDK. When no list arrives the activity
 * finishes at once. Otherwise the views are bound first, and then ShareTemplateLock and
 * TemplateDetailController are each built with this activity, whose public fields hold those
 * views.
 */
package com.weldario.app.unit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Gallery;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.ShareTemplateLock;
import com.weldario.app.unit.controller.TemplateDetailController;
import com.weldario.app.unit.util.ShareContentUtils;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.model.entity.TemplateInfo;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class TemplateDetailActivity extends BaseActivity {
    /**
     * Position in mList taken from the "index" extra; 0 when the extra is absent.
     */
    public int mIndex;
    public ArrayList<TemplateInfo> mList;
    public TextView tv_template_title,tv_template_down,tv_template_type;
    public ShareTemplateLock shareTemplateLock;
    public Gallery gl_wheel_template;
    public RelativeLayout rl_template_down,rl_detail_net_error;
    public View view_download_success_bg;
    public ProgressBar template_progress;
    public static final int GET_TEMPLATE_LIST_SUCCESS = 100011;
    public static final int GET_TEMPLATE_NO_LIST_FAIL = 100012;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_template_detail);
        // The "list" extra must be an ArrayList of TemplateInfo; the element type is not checked
        // by this cast.
        mList = (ArrayList<TemplateInfo>)getIntent().getSerializableExtra("list");
        mIndex = getIntent().getIntExtra("index", 0);
        // When finishing here, initView and both constructors are skipped, so every view field and
        // baseController stay null.
        if(mList == null || mList.size() < 0) {
            finish();
        }else {
            initView();
            shareTemplateLock = new ShareTemplateLock(this);
            baseController = new TemplateDetailController(this);
        }

    }
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_template_type = (TextView) findViewById(R.id.tv_template_type);
        gl_wheel_template = (Gallery) findViewById(R.id.gl_wheel_template);
        tv_template_title = (TextView) findViewById(R.id.tv_template_title);
        rl_template_down = (RelativeLayout) findViewById(R.id.rl_template_down);
        template_progress = (ProgressBar) findViewById(R.id.template_progress);
        view_download_success_bg = findViewById(R.id.view_download_success_bg);
        tv_template_down = (TextView) findViewById(R.id.tv_template_down);
        rl_detail_net_error = (RelativeLayout) findViewById(R.id.rl_detail_net_error);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, ShareContentUtils.QQShareListener);
        // QQ share request and its share result codes
        if(requestCode== 10100){
            if(resultCode==10103||resultCode==10104||resultCode==11103){
                Tencent.handleResultData(data, ShareContentUtils.QQShareListener);
            }
        }

    }
}
