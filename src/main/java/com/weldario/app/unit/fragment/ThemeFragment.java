/*
 * Lists the templates downloaded under one theme and lets the user delete them. initData reads the
 * theme's templates from TemplateManager, drops the one named by filter and posts the result to
 * the main handler. processMainHandleMessage then copies it into mTemplateInfoList, gives that
 * list to the adapter and toggles the empty page. A delete click first refuses the template named
 * in the theme's default setting. Otherwise it asks for confirmation, removes the template's
 * resource and calls initData again to rebuild the list.
 */
package com.weldario.app.unit.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.adapter.ThemeAdapter;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.SettingInfo;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.SettingManager;
import com.weldario.mark.model.manager.TemplateManager;

import java.io.File;
import java.util.ArrayList;

/**
 * <b>ThemeFragment</b>
 * 下载管理里一个主题（参数 "themeId"：DiaryTheme、PictureStoryTheme、IndesignTheme）下已下载的模板列表，
 * 可删除；主题自带的模板（参数 "filter"）不列出，正在作默认格式的模板不能删。
 */
public class ThemeFragment extends BaseFragment {

    /**
     * Message code for a freshly read template list; msg.obj is an ArrayList<TemplateInfo>.
     */
    private static final int UPDATE_THEME_LIST = 201602;

    /**
     * Both come from the fragment arguments and stay null when none are given; a null filter keeps
     * every template.
     */
    private String themeId;
    private String filter;
    private RecyclerView container;
    private ThemeAdapter mThemeAdapter;
    private LinearLayout page_no_data;
    private TextView data_tips;
    /**
     * Positions reported by the adapter are used as indexes into this list. That is why every
     * reload replaces its contents and hands it to the adapter again.
     */
    private ArrayList<TemplateInfo> mTemplateInfoList = new ArrayList<TemplateInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            themeId = args.getString("themeId");
            filter = args.getString("filter");
        }
        mTemplateInfoList = new ArrayList<TemplateInfo>();
        mThemeAdapter = new ThemeAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_paper_manage, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
        initEvent();
    }

    private void initView(View rootView) {
        container = (RecyclerView) rootView.findViewById(R.id.container);
        container.setHasFixedSize(true);
        // Three templates per row.
        container.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        container.setAdapter(mThemeAdapter);
        page_no_data = (LinearLayout) rootView.findViewById(R.id.page_no_data);
        data_tips = (TextView) rootView.findViewById(R.id.data_tips);
        data_tips.setText(getActivity().getResources().getString(R.string.paper_no_data_tips));
    }

    /**
     * 读出本主题下已下载的模板（去掉主题自带的那个）
     */
    private void initData() {
        ArrayList<TemplateInfo> templateInfos = new ArrayList<TemplateInfo>();
        // A null result is treated as an empty theme, which leads to the no-data page.
        ArrayList<TemplateInfo> natives = TemplateManager.getAllNativeThemeTemplates(themeId);
        if (natives != null) {
            for (TemplateInfo info : natives) {
                // Templates are compared by protocol_name. When filter holds a template's name,
                // that one template is hidden and the rest are kept.
                if (filter == null || !filter.equals(info.protocol_name)) {
                    templateInfos.add(info);
                }
            }
        }
        // The list is built here but applied in processMainHandleMessage, so the adapter and views
        // change only on the handler side.
        sendMainHandlerMessage(UPDATE_THEME_LIST, templateInfos);
    }

    private void initEvent() {
        mThemeAdapter.setOnItemListener(new ThemeAdapter.ItemListener() {
            @Override
            public void OnItemDelete(View view, int pos) {
                // 本主题默认格式所用的模板不能删除
                SettingInfo info = SettingManager.getInstance(themeId).getAllSetting();
                if (info != null && info.templateName != null && !info.templateName.isEmpty()) {
                    TemplateInfo temp = mTemplateInfoList.get(pos);
                    // Example: if the default setting names template A and the user deletes A, the
                    // toast shows and nothing is removed.
                    if (temp.protocol_name.equals(info.templateName)) {
                        ToastUtil.makeText(getActivity(), R.string.default_note_not_allow_to_del);
                        return;
                    }
                }
                itemDelete(pos);
            }
        });
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case UPDATE_THEME_LIST:
                mTemplateInfoList.clear();
                // The unchecked cast relies on initData being the sender of this code, and it
                // always posts an ArrayList<TemplateInfo>.
                mTemplateInfoList.addAll((ArrayList<TemplateInfo>) msg.obj);
                mThemeAdapter.setAdapterData(mTemplateInfoList);
                setPageNoDataState(mTemplateInfoList.isEmpty());
                break;
            default:
                break;
        }
    }

    private void itemDelete(final int pos) {
        Resources resources = getActivity().getResources();
        new AlertDialog.Builder(getActivity())
                .setTitle(resources.getString(R.string.delete_remind))
                .setMessage(resources.getString(R.string.del_paper_remind))
                .setPositiveButton(resources.getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The item is looked up when Delete is pressed, using the position
                        // captured when the dialog opened.
                        TemplateInfo templateInfo = mTemplateInfoList.get(pos);
                        // Path is THEME_PATH, then themeId, then the template's protocol_name,
                        // joined with the platform file separator.
                        String path = ResourceManager.THEME_PATH + File.separator + themeId
                                + File.separator + templateInfo.protocol_name;
                        TemplateManager.deleteResource(path);
                        // 删除后重新读一次列表
                        initData();
                    }
                })
                .setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setCancelable(true).show();
    }

    private void setPageNoDataState(boolean isShow) {
        if (isShow) {
            page_no_data.setVisibility(View.VISIBLE);
        } else {
            page_no_data.setVisibility(View.GONE);
        }
    }
}
