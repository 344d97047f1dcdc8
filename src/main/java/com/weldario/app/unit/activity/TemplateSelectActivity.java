/*
 * Shows a grid of templates, or of templates for one base theme, and returns the user's pick to
 * the calling screen through setResult. onCreate reads the intent extras into static fields, shows
 * a loading dialog and attaches an empty adapter before starting the load. The load runs through
 * TemplateManager, and its callbacks post a success or failure message that
 * processMainHandleMessage handles. On success that method flattens the grouped result, writes a
 * protocol-name-to-category property file, rebuilds the list and hands it to the adapter.
 * ShareTemplateLock can trigger the same load again, and later resumes re-check the lock state.
 */
package com.weldario.app.unit.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.ShareTemplateLock;
import com.weldario.app.unit.util.ShareContentUtils;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.TemplateConfigInfo;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.TemplateManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.webeditor.downloadmanager.DownloadManager;
import com.weldario.webeditor.utils.EditorConst;
import com.tencent.tauth.Tencent;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleArrayAdapter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class TemplateSelectActivity extends BaseActivity {
    /**
     * Message codes that tie the TemplateManager callbacks to the cases in
     * processMainHandleMessage.
     */
    private static final int GET_ALL_TEMPLATE_FINSH = 1002;
    private static final int GET_ALL_TEMPLATE_FAILED = 1003;

    /**
     * Flat list that backs the adapter; it is cleared and refilled on every successful load,
     * including reloads started by the lock listener.
     */
    private ArrayList<TemplateInfo> list = new ArrayList<TemplateInfo>();
    private GridView gv_template;
    private StickyGridHeadersSimpleArrayAdapter adapter;
    private TextView tv_template_save;
    /**
     * Name passed in at start; exitTemplate returns it so that leaving by the cancel button or the
     * back key reports the original choice.
     */
    private String firstTemplateName;
    private ProgressDialog mTaskDialog;
    public ShareTemplateLock shareTemplateLock;//分享解锁模版
    private int sysTheme;
    private boolean isFirstLoad = true;
    /**
     * Static flag; the shown code only resets it in onResume, and only when the adapter exists.
     */
    public static boolean should_notify_again = false;
    /**
     * Static reference set in onCreate; showLoadTemplateDialog reads its strings through it.
     */
    public static TemplateSelectActivity activity;
    /**
     * Selected name taken from the intent; the adapter highlights it and saveTemplate returns it.
     */
    public static String templateName;
    /**
     * A non-null value switches the screen to theme mode in getTemplateName,
     * processMainHandleMessage and the result extras.
     */
    public static String mBaseTheme;
    private boolean isBrower;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 means no theme was passed, so the activity keeps its default theme.
        sysTheme = getIntent().getIntExtra("theme",0);
        if(sysTheme != 0){
            setTheme(sysTheme);
        }
        activity = this;
        setContentView(R.layout.act_template_mark_select);
        templateName = getIntent().getStringExtra("templateName");
        isBrower = getIntent().getBooleanExtra("isBrower",false);
        mBaseTheme = getIntent().getStringExtra("mBaseTheme");
        firstTemplateName = templateName;
        shareTemplateLock = new ShareTemplateLock(this);

        initView();
        initListener();

        // Order matters: the adapter must exist before the async load finishes, because
        // processMainHandleMessage calls adapter methods without a null check.
        showLoadTemplateDialog();
        setTemplateAdapter();
        getTemplateList();
    }

    private void getTemplateList(){
        // DownloadManager.isTheme is a global flag that getTemplateName and
        // processMainHandleMessage read later, so it is set here before the request goes out.
        if(mBaseTheme != null){
            DownloadManager.isTheme = true;
            initTheme();
        }else{
            DownloadManager.isTheme = false;
            initTemplate();
        }
    }

    private void initView() {
        findViewById(R.id.tv_template_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitTemplate();
                finish();
            }
        });
        gv_template = (GridView) findViewById(R.id.gv_template);
        tv_template_save = (TextView) findViewById(R.id.tv_template_save);
    }

    private void initListener() {
        tv_template_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveTemplate();
            }
        });
        shareTemplateLock.setRefreshTemplateLockListener(new ShareTemplateLock.RefreshTemplateLockListener() {
            @Override
            public void refreshTemplateLock() {
                // Reloading after an unlock rebuilds the list, so the lock state of each template
                // is refreshed.
                getTemplateList();
            }
        });
    }

    private void saveTemplate() {
        getTemplateName(templateName);
    }

    private void exitTemplate() {
        // Even when the selection is unchanged, control continues to getTemplateName, so a result
        // carrying firstTemplateName is still set.
        if(firstTemplateName != null && firstTemplateName.equals(templateName)){
            finish();
        }
        getTemplateName(firstTemplateName);
    }

    private void getTemplateName(String templatename) {
        Intent intent = new Intent();
        // Theme mode returns result code 1121 with mBaseTheme and mThemeName. Template mode
        // returns 1120 with template_save_name. The activity finishes in both cases.
        if(DownloadManager.isTheme){
            intent.putExtra("mBaseTheme",mBaseTheme);
            intent.putExtra("mThemeName",templatename);
            setResult(1121, intent);
        }else{
            intent.putExtra("template_save_name", templatename);
            setResult(1120, intent);
        }
        finish();
    }

    private void showLoadTemplateDialog(){
        mTaskDialog = new ProgressDialog(this);
        // The back key can dismiss the dialog, but a touch outside it cannot.
        mTaskDialog.setCancelable(true);
        mTaskDialog.setCanceledOnTouchOutside(false);
        mTaskDialog.setMessage(activity.getString(R.string.letters_template_loading));
        mTaskDialog.show();
    }

    private void dismissLoadTemplateDialog(){
        // The dialog is closed on both success and failure; the isShowing check skips it when it
        // is already closed, for example on a reload.
        if (mTaskDialog != null && mTaskDialog.isShowing()) {
            mTaskDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the activity result to the Tencent SDK so QQ share callbacks reach
        // ShareContentUtils.QQShareListener. For request 10100 with one of the three listed result
        // codes, the data is also passed to handleResultData.
        Tencent.onActivityResultData(requestCode, resultCode, data, ShareContentUtils.QQShareListener);
        if(requestCode == 10100){
            if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
                Tencent.handleResultData(data, ShareContentUtils.QQShareListener);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through exitTemplate, which sets the result and finishes before super
        // handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitTemplate();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initTemplate(){
        // Only msg[0] is forwarded. On success it must be the list of category maps that
        // processMainHandleMessage casts it to.
        UserInfo userinfo = UserManager.getInstance().getUserInfo();
        TemplateManager.asyncGetTemplateList(userinfo, new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                sendMainHandlerMessage(GET_ALL_TEMPLATE_FINSH,msg[0]);
            }

            @Override
            public void onFailed(Object... msg) {
                sendMainHandlerMessage(GET_ALL_TEMPLATE_FAILED,msg[0]);
            }
        });
    }

    private void initTheme(){
        TemplateManager.asyncGetTemplateListByThemeId(mBaseTheme, new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                sendMainHandlerMessage(GET_ALL_TEMPLATE_FINSH,msg[0]);
            }

            @Override
            public void onFailed(Object... msg) {
                sendMainHandlerMessage(GET_ALL_TEMPLATE_FAILED,msg[0]);
            }
        });
    }

    // 模板分类信息保存到property文件
    private void saveTemplateProperty(ArrayList<HashMap<String, ArrayList<TemplateInfo>>> templateLists,String pathname) {
        // Maps each template's protocol_name to a category key. The inner loop takes the first key
        // of the map's key set and breaks, so every template in one map gets that map's first key
        // in iteration order. For a map {A:[t1], B:[t2]} iterated A then B, both t1 and t2 get A.
        // A later protocol_name entry overwrites an earlier one. An IOException is only printed.
        Properties prop = new Properties();
        try {
            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(pathname),
                    "UTF-8");
            for (int i = 0; i < templateLists.size(); i++) {
                HashMap<String, ArrayList<TemplateInfo>> map = templateLists
                        .get(i);
                Iterator<Map.Entry<String, ArrayList<TemplateInfo>>> entries = map
                        .entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<String, ArrayList<TemplateInfo>> entry = entries
                            .next();
                    ArrayList<TemplateInfo> list = entry.getValue();
                    for (TemplateInfo templateInfo : list) {
                        Iterator<String> iterator = map.keySet().iterator();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            prop.setProperty(templateInfo.protocol_name, key);
                            break;
                        }
                    }

                }
            }
            // store writes the comment as a header line and encodes the entries in the Properties
            // text format through the UTF-8 writer.
            prop.store(out, "Template classify Information!");
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case GET_ALL_TEMPLATE_FINSH: // 获取到模板信息
                // Unchecked cast; the callback must deliver exactly this shape.
                ArrayList<HashMap<String, ArrayList<TemplateInfo>>> templateList = (ArrayList<HashMap<String, ArrayList<TemplateInfo>>>) msg.obj;
                if (list != null)
                    list.clear();
                // The shared download map is emptied before the new list is shown, and again in
                // onDestroy.
                clearDownloadInfoMap();
                if(DownloadManager.isTheme){
                    saveTemplateProperty(templateList, EditorConst.THEME_PROPERTY_PATH);
                    // Theme mode shows the flattened list in reverse order.
                    list.addAll(sortTemplate(templateList));
                    Collections.reverse(list);
                }else{
                    saveTemplateProperty(templateList, EditorConst.TEMPLATE_PROPERTY_PATH);
                    list.addAll(sortTemplate(templateList));
                    // Template mode puts typed copies from getNewTemplateInfo at the front. It
                    // must run after addAll, because it scans list.
                    list.addAll(0, getNewTemplateInfo());
                }
                dismissLoadTemplateDialog();
                // The selection is set before the list, so the new list is drawn with the
                // highlight already in place.
                adapter.setSelectPosition(templateName);
                adapter.setTemplateList(list);
                break;
            case GET_ALL_TEMPLATE_FAILED:
                dismissLoadTemplateDialog();
                ToastUtil.makeText(activity ,R.string.template_load_failure);
                break;
        }
    }

    private void clearDownloadInfoMap(){
        if(DownloadManager.getInstance().downloadInfoMap != null)
            DownloadManager.getInstance().downloadInfoMap.clear();
    }

    /**
     * For each config entry in order, scans list for templates with a matching non-empty type and
     * copies their fields into a new TemplateInfo. It then blanks the original's type, so each
     * template is copied at most once, and only the copy keeps the type. Example: config [X, Y]
     * with list [a(X), b(Y), c(X)] returns [a', c', b'], and a, b and c end with type "".
     */
    private ArrayList<TemplateInfo> getNewTemplateInfo(){
        ArrayList<TemplateConfigInfo> configlist = TemplateManager.getTemplateConfig();
        ArrayList<TemplateInfo> list1 = new ArrayList<TemplateInfo>();
        for (TemplateConfigInfo templateConfigInfo : configlist) {
            for (TemplateInfo templateInfo : list) {
                if(templateInfo.type != null && !templateInfo.type.isEmpty()){
                    if(templateConfigInfo.type.equals(templateInfo.type)){
                        TemplateInfo info = new TemplateInfo();
                        info.theme_id = templateInfo.theme_id;
                        info.template_id = templateInfo.template_id;
                        info.template_name = templateInfo.template_name;
                        info.down_url = templateInfo.down_url;
                        info.templateSize = templateInfo.templateSize;
                        info.thumbnail_url = templateInfo.thumbnail_url;
                        info.protocol_name = templateInfo.protocol_name;
                        info.down_js = templateInfo.down_js;
                        info.size = templateInfo.size;
                        info.update = templateInfo.update;
                        info.order = templateInfo.order;
                        info.font = templateInfo.font;
                        info.lock = templateInfo.lock;
                        info.type = templateInfo.type;
                        info.type_name = templateInfo.type_name;
                        templateInfo.type = "";
                        list1.add(info);
                    }
                }
            }
        }
        return list1;
    }

    /**
     * No comparison is made. The entries are concatenated by list index, then by each HashMap's
     * iteration order, which HashMap does not fix.
     */
    private ArrayList sortTemplate(ArrayList<HashMap<String,ArrayList<TemplateInfo>>> templateList){
        ArrayList<TemplateInfo> arrayList = new ArrayList<TemplateInfo>();
        for (int i = 0; i < templateList.size(); i++) {
            HashMap<String, ArrayList<TemplateInfo>> map = templateList
                    .get(i);
            Iterator<Map.Entry<String, ArrayList<TemplateInfo>>> entries = map
                    .entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, ArrayList<TemplateInfo>> entry = entries
                        .next();
                ArrayList<TemplateInfo> list = entry.getValue();
                arrayList.addAll(list);
            }
        }
        return arrayList;
    }

    private void setTemplateAdapter() {
        // Separate layouts for the sticky section headers and the template cells.
        adapter = new StickyGridHeadersSimpleArrayAdapter<Object>(TemplateSelectActivity.this,
                R.layout.header, R.layout.item_template);
        gv_template.setAdapter(adapter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate, which has just loaded the list. Later resumes, such
        // as returning from a share or sign-in screen, re-check binding and lock state.
        if (isFirstLoad) {
            isFirstLoad = false;
        } else {
            shareTemplateLock.bindOAuthResume();
            shareTemplateLock.showIsBind();
            AsyncTaskUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on a background thread, so the 500 ms wait before checkIsLock does not
                    // block the UI.
                    SystemClock.sleep(500);
                    shareTemplateLock.checkIsLock();
                }
            });
            if (should_notify_again && adapter != null) {
                should_notify_again = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearDownloadInfoMap();
    }

}
