/*
 * Shows one saved mark in a web viewer built from a theme template, and handles its share, delete
 * and edit buttons. loadTheme builds the template paths from the mark's ntype and template name;
 * initloadUrl parses index.html with Jsoup, injects the stylesheet and scripts, and loads the page
 * with the template folder as base URL. When the viewer reports the page loaded, the mark's
 * content is handed to a JavaScript init call. A share passes checks for network, login and sync
 * state, then uses the stored share URL or fetches one in the background before calling the chosen
 * platform and writing a local log entry.
 */
package com.weldario.app.note.controller;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.note.R;
import com.weldario.app.note.activity.CollectMarkListActivity;
import com.weldario.app.note.activity.MarkViewActivity;
import com.weldario.app.note.activity.WebCollectEditorActivity;
import com.weldario.app.unit.util.ShareContentUtils;
import com.weldario.app.unit.view.DiaryViewer;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.LocalLogManager;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.SyncManager;
import com.weldario.mark.model.manager.TrashManager;
import com.weldario.mark.model.manager.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class MarkViewController extends BaseController{
    private MarkViewActivity mActivity;
    private String baseTemplatePath;

    /**
     * Set by loadTheme to the template's js folder; starts empty until a theme is loaded.
     */
    public String jsBasePath = "";
    /**
     * Script tag for a shared script under the global script folder, added at the end of the body.
     */
    private String newBrowsterScriptMark = "<script src=\"file://"
            + ResourceManager.SCRIPT_PATH
            + "/new_browster.js\"></script>\n";
    public String themeScript = "";

    /**
     * Parsed template page; it stays null when index.html cannot be read, and then nothing is
     * loaded.
     */
    private Document loadDoc;

    public String jsBrowsedPagePath = "";
    /**
     * Stylesheet link for the web theme; it is prepended, so it ends up at the very start of the
     * body.
     */
    private String themejqueryCssMark = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file://"
            + ResourceManager.WEB_THEME_CSS_PATH
            + "\">\n";
    private String jqueryScriptMark = "<script src=\"file://"
            + ResourceManager.SCRIPT_PATH
            + "/jquery-1.11.3.min.js\"></script>\n";


    public MarkViewController(BaseActivity act) {
        super(act);
        // initData reads mActivity, so mActivity must already be set by initView when this line
        // runs.
        initData();//初始化数据数据
    }

    @Override
    protected void initView() {
        mActivity = (MarkViewActivity)currAct;
    }

    @Override
    protected void initData() {
        loadTheme(mActivity.markDataInfo.ntype,mActivity.markDataInfo.templateName);
    }

    private void loadTheme(String ntype,String templateName) {
        // For ntype "x" and templateName "y" this gives THEME_PATH/x/y/, and jsBasePath becomes
        // THEME_PATH/x/y/js.
        baseTemplatePath = ResourceManager.THEME_PATH + File.separator + ntype + File.separator + templateName + File.separator;
        jsBasePath = baseTemplatePath + "js";

        jsBrowsedPagePath = "<script src=\"file://"
                + jsBasePath
                + "/browsedPage.js\"></script>\n";

        //日记第三方主题资源
        themeScript = "<script src=\"file://"
                + ResourceManager.THEME_PATH + File.separator+ ntype + "/theme.js" + "\"></script>\n";

        File file = new File(baseTemplatePath + "index.html");
        initloadUrl(file);
    }

    /**
     * 最初始的时候的加载该页面
     */
    private void initloadUrl(File file) {
        //初始化显示页面
        try {
            // The charset is given explicitly and the base URI is empty; an IOException is only
            // printed.
            loadDoc = Jsoup.parse(file, "UTF-8", "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (loadDoc != null) {
            // prepend inserts at the start of the body, so after both calls the body begins with
            // the CSS link, then jQuery, then the template's own content.
            loadDoc.body().prepend(jqueryScriptMark);
            loadDoc.body().prepend(themejqueryCssMark);

            // The appended scripts come after the body content and after jQuery, in this order:
            // new_browster.js, theme.js, browsedPage.js.
            loadDoc.body().append(newBrowsterScriptMark);
            loadDoc.body().append(themeScript);
            loadDoc.body().append(jsBrowsedPagePath);
            // With the template folder as base URL, relative links in index.html resolve to files
            // inside that folder.
            mActivity.mContainer.loadDataWithBaseURL("file://" + baseTemplatePath, loadDoc.toString(), "text/html", "utf-8", null);
        }
    }

    @Override
    protected void initEventListener() {
        mActivity.iv_mark_view_share.setOnClickListener(this);
        mActivity.iv_mark_view_delete.setOnClickListener(this);
        mActivity.go_to_weixin.setOnClickListener(this);
        mActivity.go_to_pengyouquan.setOnClickListener(this);
        mActivity.go_to_sina.setOnClickListener(this);
        mActivity.go_to_qq.setOnClickListener(this);
        mActivity.go_to_qqzone.setOnClickListener(this);
        mActivity.mark_edit.setOnClickListener(this);
        mActivity.mContainer.setLoadFinishListener(new DiaryViewer.LoadFinishListener() {
            @Override
            public void loadFinish(){
                // The formatted content goes inside a single-quoted JavaScript string, so it must
                // not contain an unescaped quote or line break. The call must wait for the load to
                // finish so that cj_editor exists.
                String html = CommUtils.formatThemeHtml(mActivity.markDataInfo.dataContent);
                mActivity.mContainer.loadUrl("javascript:cj_editor.init('"+html+"','android')");
                mActivity.animationDrawable.stop();
                mActivity.animationIV.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_mark_view_share) {
            //分享的弹出框
            mActivity.layoutMarkShare.showChangeLayout(true);
        } else if (id == R.id.iv_mark_view_delete) {
            showDeleteDialog();
        } else if (id == R.id.mark_edit) {
            // Editing opens the editor with isNew false and this mark, then finishes this screen
            // so it is not left behind the editor.
            Intent intent = new Intent(mActivity,WebCollectEditorActivity.class);
            intent.putExtra("isNew",false);
            intent.putExtra("markinfo",mActivity.markDataInfo);
            mActivity.startActivity(intent);
            mActivity.finish();
        } else if (id == R.id.go_to_weixin) {
            //友盟统计:标注分享到微信
            MobclickAgent.onEvent(mActivity, "标注分享到微信");
            shareLink(ShareContentUtils.ShareType.WEIX);
        } else if (id == R.id.go_to_pengyouquan) {
            //友盟统计:标注分享到朋友圈
            MobclickAgent.onEvent(mActivity,"标注分享到朋友圈");
            shareLink(ShareContentUtils.ShareType.FRIEND);
        } else if (id == R.id.go_to_sina) {
            //友盟统计:标注分享到微博
            MobclickAgent.onEvent(mActivity,"标注分享到微博");
            shareLink(ShareContentUtils.ShareType.SINA);
        } else if (id == R.id.go_to_qq) {
            //友盟统计:标注分享到QQ
            MobclickAgent.onEvent(mActivity,"标注分享到QQ");
            shareLink(ShareContentUtils.ShareType.QQ);
        } else if (id == R.id.go_to_qqzone) {
            //友盟统计:标注分享到QZone
            MobclickAgent.onEvent(mActivity,"标注分享到QZone");
            shareLink(ShareContentUtils.ShareType.QZONE);
        }
    }

    private void shareLink(final ShareContentUtils.ShareType shareType) {
        // The share panel is hidden first, so it closes even when one of the checks below stops
        // the share.
        mActivity.layoutMarkShare.showChangeLayout(false);

        if (!CommUtils.hasInternet()){
            CommUtils.showToast(mActivity.getResources().getString(R.string.share_need_net));
            return;
        }

        // A user whose userid equals the device id counts as not logged in.
        if (UserManager.getInstance().getUserInfo() == null
                || UserManager.getInstance().getUserInfo().userid
                        .equals(CommUtils.getDeviceId())) {
            CommUtils.showToast(mActivity.getResources().getString(R.string.share_need_login));
            return;
        }

        // Only a mark that has been synced can be shared, because the link is produced on the
        // server side.
        if (!SyncManager.isSynced(mActivity.markDataInfo.dataId)) {
            CommUtils.showToast(mActivity.getResources().getString(R.string.share_need_sync));
            return;
        }
        if (mActivity.markDataInfo.shareUrl != null
                && mActivity.markDataInfo.shareUrl.length() > 0) {
            shareLinkPlatFrom(shareType);
        } else {// 分享链接不存在，从服务器获取
            new AsyncTask<Object, Object, Object>() {
                ProgressDialog mLoadShareUrlDialog;
                UserInfo user;

                @Override
                protected void onPreExecute() {
                    mLoadShareUrlDialog = new ProgressDialog(mActivity);
                    // Back can close the dialog but a touch outside cannot; closing it does not
                    // stop the task, so a later success still shares.
                    mLoadShareUrlDialog.setCancelable(true);
                    mLoadShareUrlDialog.setCanceledOnTouchOutside(false);
                    mLoadShareUrlDialog
                            .setMessage(mActivity.getResources().getString(R.string.share_link_loading));
                    mLoadShareUrlDialog.show();
                }

                @Override
                protected Object doInBackground(Object... params) {
                    Boolean b = false;
                    try {
                        user = UserManager.getInstance()
                                .getUserInfo();
                        // NetManager.shareUrl returns whether the link was obtained; an
                        // IOException is treated as a failure.
                        b = NetManager.shareUrl(user,
                                mActivity.markDataInfo);
                    } catch (IOException e) {
                        b = false;
                    }
                    return b;
                }

                @Override
                protected void onPostExecute(Object o) {
                    if (mLoadShareUrlDialog != null
                            && mLoadShareUrlDialog.isShowing())
                        mLoadShareUrlDialog.dismiss();

                    // On failure the message comes from the UserInfo read in the background, whose
                    // errorMsg is shown.
                    if (((Boolean) o).booleanValue()) {
                        shareLinkPlatFrom(shareType);
                    } else
                        CommUtils.showToast(user.errorMsg);
                }
            }.execute(0);
        }
    }

    /**
     * 将链接分享到各个平台
     * @param shareType
     */
    private void shareLinkPlatFrom(ShareContentUtils.ShareType shareType) {
        // Each case calls that platform's share helper and then logs the login name, mark id and a
        // platform label; the user info was checked to be non-null in shareLink.
        switch (shareType) {
            case WEIX:// 分享到微信
                // WEIX and FRIEND go through the generic ShareContent, tagged "from_diary" like
                // SINA; QQ and QZONE take no source tag.
                ShareContentUtils.ShareContent(mActivity,
                        ShareContentUtils.ShareType.WEIX, mActivity.markDataInfo, "from_diary");
                //本地日志:分享到微信
                LocalLogManager.getInstance().doLogShareMail(UserManager.getInstance().getUserInfo().loginname, mActivity.markDataInfo.dataId,
                        "LinkToWeixin");
                break;
            case FRIEND:// 分享到朋友圈
                ShareContentUtils.ShareContent(mActivity,
                        ShareContentUtils.ShareType.FRIEND, mActivity.markDataInfo, "from_diary");
                //本地日志:分享到朋友圈
                LocalLogManager.getInstance().doLogShareMail(UserManager.getInstance().getUserInfo().loginname, mActivity.markDataInfo.dataId,
                        "LinkToTimeline");
                break;
            case SINA:// 分享到微博
                ShareContentUtils.shareContentToSINA(mActivity, mActivity.markDataInfo, "from_diary");
                //本地日志:分享到微博
                LocalLogManager.getInstance().doLogShareMail(UserManager.getInstance().getUserInfo().loginname, mActivity.markDataInfo.dataId,
                        "LinkToWeibo");
                break;
            case QQ:// 分享到qq
                ShareContentUtils.shareContentToQQ(mActivity, mActivity.markDataInfo);
                //本地日志:分享到QQ
                LocalLogManager.getInstance().doLogShareMail(UserManager.getInstance().getUserInfo().loginname, mActivity.markDataInfo.dataId,
                        "LinkToQQ");
                break;
            case QZONE:// 分享到QZone
                ShareContentUtils.shareContentToQZone(mActivity, mActivity.markDataInfo);
                //本地日志:分享到QZone
                LocalLogManager.getInstance().doLogShareMail(UserManager.getInstance().getUserInfo().loginname, mActivity.markDataInfo.dataId,
                        "LinkToQZone");
                break;
            default:
                break;
        }
    }

    /**
     * 删除的逻辑处理
     */
    private void showDeleteDialog() {
        // Only the positive button has a handler; the negative text just closes the dialog.
        // 0xffff0000 is opaque red in ARGB.
        new MaterialDialog.Builder(mActivity)
                .content(mActivity.getResources()
                        .getString(R.string.delete_this_mark))
                .positiveText(
                        mActivity.getResources().getString(R.string.notebook_cover_del)).positiveColor(0xffff0000)
                .negativeText(R.string.template_delete_no)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        ArrayList<String> deleteList = new ArrayList<String>();
                        // The trash API takes a list, so the single mark id is wrapped in one.
                        deleteList.add(mActivity.markDataInfo.dataId);
                        TrashManager.deleteTrashData(deleteList);
                        CommUtils.showToast(mActivity.getResources().getString(R.string.delete_success));
                        // Raises the static flag on CollectMarkListActivity before this screen
                        // finishes.
                        CollectMarkListActivity.shoud_load_agin_mark_list = true;
                        mActivity.finish();
                    }
                }).show();
    }

}
