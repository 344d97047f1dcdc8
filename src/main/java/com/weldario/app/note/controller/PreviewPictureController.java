/*
 * Controls the picture preview screen: saving, opening and closing the share panel, and sharing to
 * a chosen target. Each share target first hides the panel, then calls sharePic with the matching
 * ShareType. When the preview viewer reports that loading has finished, content is pushed into it
 * through JavaScript. In theme mode the formatted mHtml and mFontface go to the page. Otherwise
 * the note's formatted dataContent is set, plus its fontName when the data is a NoteDataInfo.
 */
package com.weldario.app.note.controller;

import android.view.View;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.PreviewPictureActivity;
import com.weldario.app.unit.util.ShareContentUtils;
import com.weldario.app.unit.view.DiaryViewer;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteDataInfo;

/**
 * preview picture controller
 */
public class PreviewPictureController extends BaseController {

    /**
     * Assigned in initView. onClick and initEventListener dereference it, so they depend on
     * initView having run.
     */
    private PreviewPictureActivity mActivity;

    public PreviewPictureController(BaseActivity act) {
        super(act);
    }

    @Override
    public void onClick(View v) {
        // Each share target hides the share panel before calling sharePic with its own ShareType.
        if (v.getId() == R.id.go_to_weixin) { // 微信
            mActivity.layoutPicShare.showChangeLayout(false);
            mActivity.sharePic(ShareContentUtils.ShareType.WEIX);
        } else if (v.getId() == R.id.go_to_pengyouquan) { // 朋友圈
            mActivity.layoutPicShare.showChangeLayout(false);
            mActivity.sharePic(ShareContentUtils.ShareType.FRIEND);
        } else if (v.getId() == R.id.go_to_sina) {  // 微博
            mActivity.layoutPicShare.showChangeLayout(false);
            mActivity.sharePic(ShareContentUtils.ShareType.SINA);
        } else if (v.getId() == R.id.go_to_qq) { // QQ
            mActivity.layoutPicShare.showChangeLayout(false);
            mActivity.sharePic(ShareContentUtils.ShareType.QQ);
        } else if (v.getId() == R.id.go_to_qqzone) { // QQ 空间
            mActivity.layoutPicShare.showChangeLayout(false);
            mActivity.sharePic(ShareContentUtils.ShareType.QZONE);
        } else if (v.getId() == R.id.diary_save_pic) { // 保存图片
            // Saving calls savePicture with a null argument and leaves the share panel as it is.
            mActivity.savePicture(null);
        } else if (v.getId() == R.id.diary_share_pic) { // 分享图片
            // The share button opens the panel. Cancel and every share target close it.
            mActivity.layoutPicShare.showChangeLayout(true);
        } else if (v.getId() == R.id.tv_share_cancel) {
            mActivity.layoutPicShare.showChangeLayout(false);
        }
    }

    @Override
    protected void initView() {
        mActivity = (PreviewPictureActivity) currAct;
    }

    /**
     * Nothing to load here; the content comes from the activity's fields when the viewer finishes
     * loading.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initEventListener() {
        mActivity.diary_save_pic.setOnClickListener(this);      // 保存分享图片
        mActivity.go_to_weixin.setOnClickListener(this);        // 分享微信
        mActivity.go_to_pengyouquan.setOnClickListener(this);   // 分享微信朋友圈
        mActivity.go_to_sina.setOnClickListener(this);          // 分享微博
        mActivity.go_to_qq.setOnClickListener(this);            // 分享QQ
        mActivity.go_to_qqzone.setOnClickListener(this);        // 分享QZONE
        mActivity.tv_share_cancel.setOnClickListener(this);
        mActivity.diary_share_pic.setOnClickListener(this);  // 分享
        // The scripts run only after the viewer reports load finish, because they call functions
        // on the loaded page.
        mActivity.diary_preview_container.setLoadFinishListener(new DiaryViewer.LoadFinishListener() {
            @Override
            public void loadFinish() {
                // The formatted HTML is placed inside a single-quoted JavaScript string. Theme
                // mode passes it to cj_editor.init with 'android', then sets the font from
                // mFontface.
                if (mActivity.isTheme) {
                    String html = CommUtils.formatThemeHtml(mActivity.mHtml);
                    mActivity.diary_preview_container.loadUrl("javascript:cj_editor.init('"
                            + html + "','android')");
                    mActivity.diary_preview_container.loadUrl("javascript:zss_editor.setFontFaMily('" + mActivity.mFontface + "')");
                } else {
                    // Non-theme mode sets the note body through zss_editor.setHTML. A font is
                    // applied only when the data is a NoteDataInfo, using its fontName.
                    String html = CommUtils.formatHtml(mActivity.mDataInfo.dataContent);
                    mActivity.diary_preview_container.loadUrl("javascript:zss_editor.setHTML('"
                            + html + "')");
                    if (mActivity.mDataInfo instanceof NoteDataInfo) {
                        mActivity.diary_preview_container.loadUrl("javascript:zss_editor.setFontFaMily('" + ((NoteDataInfo) mActivity.mDataInfo).fontName + "')");
                    }
                }
            }
        });
    }
}
