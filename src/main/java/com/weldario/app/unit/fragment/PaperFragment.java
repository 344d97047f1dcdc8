/*
 * Lists locally stored templates in a three-column grid and lets the user delete any of them
 * except the one set as default. Loading goes through the main handler: initData fetches the list
 * from TemplateManager and posts it as message 201601, and processMainHandleMessage copies it into
 * mTemplateInfoList, gives it to PaperAdapter and toggles the empty-data page. A confirmed delete
 * removes the template's folder under ResourceManager.TEMPLATE_PATH and calls initData again, so
 * the grid is rebuilt from disk rather than edited in place.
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
import com.weldario.app.unit.adapter.PaperAdapter;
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
 * <b>PaperFragment</b>
 * 本地模板填充列表
 */
public class PaperFragment extends BaseFragment {

    private RecyclerView container;
    /**
     * Passed to TemplateManager.getAllNativeTemplateList as its filter argument; onCreate refills
     * it with the same three names each time.
     */
    private ArrayList<String> mFilterTemplate = new ArrayList<String>();
    private PaperAdapter mPaperAdapter;
    private LinearLayout page_no_data;
    private TextView data_tips;
    //数据集   
    private ArrayList<TemplateInfo> mTemplateInfoList = new ArrayList<TemplateInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFilterTemplate = new ArrayList<String>();
        mFilterTemplate.add("TheOne");
        mFilterTemplate.add("TheWhite");
        mFilterTemplate.add("TheClassic");
        mTemplateInfoList = new ArrayList<TemplateInfo>();
        // Created in onCreate, before onViewCreated, because initView attaches it to the grid and
        // initEvent sets its delete listener.
        mPaperAdapter = new PaperAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_paper_manage, container, false);
        return rootView;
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
        // Three items per row: seven templates fill rows of 3, 3 and 1.
        container.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        container.setAdapter(mPaperAdapter);
        page_no_data = (LinearLayout)rootView.findViewById(R.id.page_no_data);
        data_tips = (TextView)rootView.findViewById(R.id.data_tips);
        data_tips.setText(getActivity().getResources().getString(R.string.paper_no_data_tips));
    }

    @Override
    public void onSelected() {

    }
    private void initData(){
        ArrayList<TemplateInfo> templateInfos = TemplateManager.getAllNativeTemplateList(mFilterTemplate);
        // A null result posts nothing, so the current list and empty-page state stay as they were.
        if(templateInfos!=null && templateInfos.size()>=0){
            sendMainHandlerMessage(201601, templateInfos);
        }
    }

    private void initEvent(){
        mPaperAdapter.setOnItemListener(new PaperAdapter.ItemListener() {
            @Override
            public void OnItemDelete(View view, int pos) {
                //判断被删除的是否是默认模板
                //如果是默认模板，则不能删除
                SettingInfo info = SettingManager.getInstance("").getAllSetting();
                if(info != null && info.templateName != null && !info.templateName.isEmpty()){
                    // pos indexes mTemplateInfoList, the list last handed to the adapter, so grid
                    // positions match it. With no default template name set, any item may be
                    // deleted.
                    TemplateInfo temp = mTemplateInfoList.get(pos);
                    if(temp.protocol_name.equals(info.templateName)){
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
        switch (msg.what){
            //更新模板列表
            case 201601:
                // The list is cleared and refilled in place; an empty result shows page_no_data
                // and any item hides it.
                mTemplateInfoList.clear();
                mTemplateInfoList.addAll((ArrayList<TemplateInfo>) msg.obj);
                if(mPaperAdapter != null){
                    mPaperAdapter.setAdapterData(mTemplateInfoList);
                }
                if(mTemplateInfoList.size()>0){
                    setPageNoDataState(false);
                }else{
                    setPageNoDataState(true);
                }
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
                        // pos was captured when the dialog was built; that template's
                        // protocol_name names the folder under TEMPLATE_PATH that is removed.
                        TemplateInfo templateInfo = mTemplateInfoList.get(pos);
                        String path = ResourceManager.TEMPLATE_PATH+File.separator+templateInfo.protocol_name;
                        TemplateManager.deleteResource(path);
                        //删除完再获取一次最新的数据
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

    //设置数据显示的状态
    private void setPageNoDataState(boolean isShow) {
        if (isShow) {
            page_no_data.setVisibility(View.VISIBLE);
        } else {
            page_no_data.setVisibility(View.GONE);
        }
    }
}
