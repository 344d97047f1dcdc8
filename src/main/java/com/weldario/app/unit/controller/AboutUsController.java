package com.weldario.app.unit.controller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.AboutUsActivity;
import com.weldario.app.unit.activity.VoiceDeclareActivity;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.app.unit.compoment.JudgementLanguages;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;

import java.util.Calendar;

/**
 * 关于我们：显示版本号和版权，打开服务条款、官网、语音插件声明，加入 QQ 群。
 * 各 app 的差异（标题、logo、隐私政策）由 app 自己的 AboutUsController 处理。
 */
public class AboutUsController extends BaseController {

    /** 官方 QQ 群的加群 key（first commit 里没有原值） */
    private static final String QQ_GROUP_KEY = "";

    private AboutUsActivity mActivity;
    private String appName;

    public AboutUsController(AboutUsActivity act) {
        super(act);
    }

    @Override
    protected void initView() {
        mActivity = (AboutUsActivity) currAct;
        appName = CommUtils.getAppName();
        mActivity.iv_login.setImageDrawable(mActivity.getApplicationInfo().loadIcon(mActivity.getPackageManager()));
        initData();
    }

    @Override
    protected void initData() {
        mActivity.tv_version.setText("V" + CommUtils.getAppVersionName());
        // The year is read from the device clock each time the view is filled, so the line follows
        // the current calendar year.
        mActivity.tv_belong.setText("Copyright \u00A9 " + Calendar.getInstance().get(Calendar.YEAR) + " " + appName);
    }

    @Override
    protected void initEventListener() {
        mActivity.ll_terms_of_service.setOnClickListener(this);
        mActivity.ll_website.setOnClickListener(this);
        mActivity.ll_voice.setOnClickListener(this);
        mActivity.ll_add_qq.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_terms_of_service) {
            Intent intent = new Intent(mActivity, WebViewActivity.class);
            // The terms page is a path under the language-specific H5 base from
            // JudgementLanguages, while the website row opens that base itself.
            intent.putExtra("dataUrl", JudgementLanguages.getInstance().getH5Base() + "useragreement/index.html");
            intent.putExtra("dataTitle", mActivity.getResources().getString(R.string.title_service_terms));
            mActivity.startActivity(intent);
        } else if (id == R.id.ll_website) {
            Intent intent = new Intent(mActivity, WebViewActivity.class);
            intent.putExtra("dataUrl", JudgementLanguages.getInstance().getH5Base());
            intent.putExtra("dataTitle", appName);
            mActivity.startActivity(intent);
        } else if (id == R.id.ll_voice) {
            mActivity.startActivity(new Intent(mActivity, VoiceDeclareActivity.class));
        } else if (id == R.id.ll_add_qq) {
            joinQQGroup();
        }
    }

    /**
     * 打开手机 QQ 的加群页面；没装 QQ 时提示
     */
    private void joinQQGroup() {
        // The custom-scheme URI wraps an already URL-encoded web address whose last parameter is
        // the group key appended here.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url="
                + "http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + QQ_GROUP_KEY));
        // startActivity throws ActivityNotFoundException when no installed app handles this
        // scheme. That case becomes a toast instead of a crash.
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.makeText(mActivity, "QQ is not installed");
        }
    }
}
