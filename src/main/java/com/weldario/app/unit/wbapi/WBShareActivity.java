/*
 * Reads a BaseDataInfo from the launching intent and checks that the application's Weibo API
 * object exists and registers. It then builds a text from the item's title or description plus its
 * share link and sends it to the Weibo app with an ACTION_SEND intent. Every path ends in
 * finish(). A failed check and a missing target app show the same failure toast.
 */
package com.weldario.app.unit.wbapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

/**
 * 分享到新浪微博：由 ShareContentUtils.shareContentToSINA 打开，intent 中带
 * "dataInfo"（要分享的内容）、"from"（diary / pic / photo）和 "key_share_type"。
 * 先向微博客户端注册应用；注册不上（没有网络或没装微博客户端）时提示分享失败，
 * 否则把标题和分享链接交给微博客户端。界面不显示内容，处理完即关闭。
 */
public class WBShareActivity extends Activity {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseDataInfo dataInfo = (BaseDataInfo) getIntent().getSerializableExtra("dataInfo");
        IWeiboShareAPI api = YinjiApplication.getWBapi();
        // Short-circuiting means registerApp is called only when both the data and the API object
        // are present.
        if (dataInfo == null || api == null || !api.registerApp()) {
            Toast.makeText(this, R.string.share_utils_share_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        shareToWeibo(dataInfo);
        finish();
    }

    private void shareToWeibo(BaseDataInfo dataInfo) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Setting the package sends the intent straight to the Weibo app with no chooser; if that
        // app is not installed, startActivity throws ActivityNotFoundException.
        intent.setPackage(WEIBO_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, buildShareText(dataInfo));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.share_utils_share_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /** 标题（无标题时取摘要的前 30 字）加分享链接 */
    private String buildShareText(BaseDataInfo dataInfo) {
        String title = dataInfo.dataTitle;
        if (TextUtils.isEmpty(title)) {
            title = dataInfo.dataDescribe;
            // A 45-character description is cut to its first 30 characters; a null or shorter one
            // is kept unchanged.
            if (title != null && title.length() > 30) {
                title = title.substring(0, 30);
            }
        }
        // Also covers a missing description, falling back to a string resource.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.share_null_title);
        }
        // Example: a title "Trip" with a share URL gives "Trip", a space and the URL; with no URL
        // only the title is sent.
        return TextUtils.isEmpty(dataInfo.shareUrl) ? title : title + " " + dataInfo.shareUrl;
    }
}
