/*
 * Builds and runs a template picker inside a supplied layout view: a ViewPager of pages, each
 * holding a one-row GridView of templates, with an indicator showing the page titles. The
 * constructor loads the template list from TemplateManager: theme templates for the base theme
 * name when isTheme is set, otherwise the general native list. initTemplateFragment must then be
 * called to wire the "more" button and build the pages. In non-theme mode, an existing UTF-8
 * properties file maps each protocol_name to a group title, giving one page per title; otherwise
 * one page holds every template. Clicking a grid item updates the current names, notifies the
 * registered ChangeTemplateListener and moves the selection mark to the clicked page's adapter.
 */
package com.weldario.webeditor.manager;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.TemplateManager;
import com.weldario.webeditor.R;
import com.weldario.webeditor.adapter.TemplateGridViewAdapter;
import com.weldario.webeditor.adapter.ViewPagerAdapter;
import com.weldario.webeditor.utils.EditorConst;
import com.weldario.webeditor.view.ViewPagerTemplateIndicator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class TemplateSelectLayoutManager {
    private Activity context;

    /**
     * Fixed by the Builder; it decides which list is loaded, whether pages are grouped, the
     * request code used for "more", and which listener overload is called.
     */
    private boolean isTheme = false;

    private View templateLayout;

    /**
     * Page titles, one per view in mTabContents at the same index; kept free of duplicates so each
     * title gets exactly one page.
     */
    private Vector<String> mDatas = new Vector<>();
    private List<View> mTabContents = new ArrayList<>();

    private ViewPager template_type_viewpager;
    private ViewPagerTemplateIndicator ll_template_type;
    private ViewPagerAdapter mTemplateAdapter;

    private ArrayList<TemplateInfo> nativeTemplateList;

    /**
     * Grid adapters in page order, kept so the selection mark can be cleared on every page but
     * one.
     */
    private ArrayList<TemplateGridViewAdapter> adapterList = new ArrayList<>();

    private String mBaseThemeName = "";//模板BaseName
    private String mThemeName = "";
    /**
     * Passed unchanged as the "theme" extra to the more-templates activity.
     */
    private int mSysTheme = 0;

    private ChangeTemplateListener changeTemplateListener;

    /**
     * Only stores the names; the template list and pages are not reloaded.
     */
    public void setTemplateName(String themeName, String protocol_name) {
        mBaseThemeName = themeName;
        mThemeName = protocol_name;
    }

    public TemplateSelectLayoutManager(Builder builder) {
        context = builder.activity;
        isTheme = builder.isTheme;
        mSysTheme = builder.systemThemeValue;
        templateLayout = builder.template_layout;
        setSomeSetName(builder.mBaseThemeName, builder.mThemeName);
    }

    /**
     * Stores both names and reloads nativeTemplateList, clearing the previous list object first;
     * pages are rebuilt only when initTemplateFragment runs again.
     */
    public void setSomeSetName(@NonNull String mBaseThemeName, @NonNull String mThemeName) {
        setTemplateName(mBaseThemeName, mThemeName);
        if (nativeTemplateList != null) {
            nativeTemplateList.clear();
        }
        if (isTheme) {
            nativeTemplateList = TemplateManager.getAllNativeThemeTemplates(mBaseThemeName);
        } else {
            nativeTemplateList = TemplateManager.getAllNativeTemplateList(null);
        }
    }
    /**
     * Same reload, but the base name is reset to "", so in theme mode the theme lookup receives
     * "".
     */
    public void setSomeSetName(@NonNull String mThemeName) {
        setTemplateName("", mThemeName);
        if (nativeTemplateList != null) {
            nativeTemplateList.clear();
        }
        if (isTheme) {
            nativeTemplateList = TemplateManager.getAllNativeThemeTemplates(mBaseThemeName);
        } else {
            nativeTemplateList = TemplateManager.getAllNativeTemplateList(null);
        }
    }

    public void initTemplateFragment() {
        // A null list means nothing can be shown: a toast appears and the layout is left unwired.
        if (nativeTemplateList == null) {
            CommUtils.showToast(context.getResources().getString(R.string.template_no_user));
            return;
        }

        TextView more = (TextView) templateLayout.findViewById(R.id.iv_show_more_template);
        // Hidden when offline at setup; the click handler checks again because the network can
        // drop after the button was shown.
        if (!CommUtils.hasInternet()) {
            more.setVisibility(View.GONE);
        }
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CommUtils.hasInternet()) {
                    CommUtils.showToast(context.getResources().getString(R.string.not_net));
                    return;
                }
                // setPackage limits the implicit action to this app; request code 1121 for theme
                // mode and 1120 otherwise separates the two cases in the activity's result.
                Intent intentTemplate = new Intent();
                intentTemplate.setPackage(context.getPackageName());
                intentTemplate.setAction("com.weldario.app.template");
                intentTemplate.putExtra("theme", mSysTheme);
                if (isTheme) {
                    intentTemplate.putExtra("mBaseTheme", mBaseThemeName);
                    intentTemplate.putExtra("templateName", mThemeName);
                    context.startActivityForResult(intentTemplate, 1121);
                } else {
                    intentTemplate.putExtra("templateName", mThemeName);
                    context.startActivityForResult(intentTemplate, 1120);
                }
            }
        });

        template_type_viewpager = (ViewPager) templateLayout.findViewById(R.id.template_type_viewpager);
        ll_template_type = (ViewPagerTemplateIndicator) templateLayout.findViewById(R.id.ll_template_indicator);
        // Must run before the adapter and indicator are set up, since it fills mTabContents and
        // mDatas, which they receive.
        initTemplateDatas();
        mTemplateAdapter = new ViewPagerAdapter(mTabContents);

        ll_template_type.setTabItemTitles(mDatas);
        template_type_viewpager.setAdapter(mTemplateAdapter);
        ll_template_type.setViewPager(template_type_viewpager, 0);
    }

    private void initTemplateDatas() {
        // All three lists are emptied so a repeated call rebuilds the pages instead of appending
        // to them.
        if (mDatas.size() > 0) {
            mDatas.clear();
        }
        if (adapterList.size() > 0) {
            adapterList.clear();
        }
        if (mTabContents.size() != 0) {
            mTabContents.clear();
        }
        if (isTheme) {
            getAllNativeTemplate();
        } else {
            // Grouped pages are used only in non-theme mode and only when the property file
            // exists.
            File file = new File(EditorConst.TEMPLATE_PROPERTY_PATH);
            if (file.exists()) {
                getAllTemplateName();
            } else {
                getAllNativeTemplate();
            }
        }


    }

    /**
     * If opening or reading fails, the stack trace is printed and work goes on with whatever prop
     * holds, possibly nothing, which yields no titles and so no pages.
     */
    private void getAllTemplateName() {
        Properties prop = new Properties();
        try {
            BufferedReader buffer = new BufferedReader(new InputStreamReader(new FileInputStream(EditorConst.TEMPLATE_PROPERTY_PATH), "UTF-8"));
            prop.load(buffer);
            buffer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Each template whose protocol_name is a key gets template_id overwritten with its title;
        // titles join mDatas in first-seen order, e.g. keys a=News, b=Sports, c=News give the
        // pages [News, Sports].
        for (TemplateInfo templateInfo : nativeTemplateList) {
            if (prop.containsKey(templateInfo.protocol_name)) {
                String name = prop.getProperty(templateInfo.protocol_name);
                templateInfo.template_id = name;
                if (!mDatas.contains(templateInfo.template_id)) {
                    mDatas.add(templateInfo.template_id);
                }
            }
        }


        for (int i = 0; i < mDatas.size(); i++) {
            ArrayList<TemplateInfo> arrayList = new ArrayList<TemplateInfo>();
            for (TemplateInfo templateInfo : nativeTemplateList) {
                // A template is placed on page i only if its info.json exists under
                // TEMPLATE_PATH/protocol_name and its template_id equals that page's title.
                File file = new File(ResourceManager.TEMPLATE_PATH + File.separator + templateInfo.protocol_name + File.separator + "info.json");
                if (file.exists() && (mDatas.get(i).equals(templateInfo.template_id))) {
                    arrayList.add(templateInfo);
                }
            }

            View layout_template_viewpager = LayoutInflater.from(context).inflate(R.layout.layout_template_viewpager, null);

            initTemplateData(layout_template_viewpager, arrayList);
            // The page containing the current template sets the static currtAdapter to i; if none
            // does, currtAdapter keeps its earlier value.
            for (TemplateInfo templateInfo : arrayList) {
                if (templateInfo.protocol_name.equals(mThemeName)) {
                    ViewPagerTemplateIndicator.currtAdapter = i;
                }
            }
            mTabContents.add(layout_template_viewpager);
        }

        // 去除其他的布局上的点击标记
        for (int j = 0; j < adapterList.size(); j++) {
            // Each adapter was given mThemeName when built, so this removes the mark from every
            // page except the one at currtAdapter.
            if (j != ViewPagerTemplateIndicator.currtAdapter) {
                adapterList.get(j).setSelectPosition("");
            }
        }
    }


    /**
     * Single page titled with the "downloaded" string showing the whole list; mDatas was just
     * emptied, so the loop runs once.
     */
    private void getAllNativeTemplate() {
        mDatas.add(context.getResources().getString(R.string.downloaded));
        for (int i = 0; i < mDatas.size(); i++) {
            View layout_template_viewpager = LayoutInflater.from(context).inflate(R.layout.layout_template_viewpager, null);
            initTemplateData(layout_template_viewpager, nativeTemplateList);
            mTabContents.add(layout_template_viewpager);
        }
    }

    private void initTemplateData(View view, final ArrayList<TemplateInfo> list) {
        GridView grid = (GridView) view.findViewById(R.id.grid);
        // The item count drives both the column count and the total width, so every template sits
        // in one horizontal row.
        final int item_number = list.size();

        int itemWidth_dp = 110;// 每条item的宽度(dp)
        int spaceWidth_dp = 20;// gridview每条item间的间隔(px)
        DisplayMetrics dm = new DisplayMetrics();

        context.getWindowManager().getDefaultDisplay().getMetrics(dm);

        float density = dm.density;
        // dp converted to px; e.g. density 3.0 gives 110 × 3.0 = 330 px.
        final int itemWidth = (int) (itemWidth_dp * density);//转成px
        int spaceWidth = spaceWidth_dp;
        //item:110dp + 25px;
        int gridviewWidth = item_number * (itemWidth + spaceWidth + 5);
        //设置给gridview设置宽度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width is count × (item px + 20 px + 5 px), the 20 px spacing being left unconverted; 4
        // items at density 3.0 give 4 × 355 = 1420 px.
        grid.setLayoutParams(params);
        //上面已经转为px
        grid.setColumnWidth(itemWidth);
        grid.setHorizontalSpacing(spaceWidth);
        //不拉伸
        grid.setStretchMode(GridView.NO_STRETCH);
        // One column per item keeps everything in a single row.
        grid.setNumColumns(item_number);


        final TemplateGridViewAdapter templateGridViewAdapter = new TemplateGridViewAdapter(context, list, isTheme);
        adapterList.add(templateGridViewAdapter);
        grid.setAdapter(templateGridViewAdapter);

        // Marks the currently chosen template, if it is in this page's list.
        templateGridViewAdapter.setSelectPosition(mThemeName);

        //templateGridView设置点击
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The click is acted on only when CommUtils.isCheckClickTime(500) returns true.
                if (CommUtils.isCheckClickTime(500)) {
                    TemplateInfo templateInfo = list.get(position);

                    if (isTheme) {
                        // Theme mode records both theme_id and protocol_name and uses the
                        // two-argument callback; otherwise only the protocol name changes.
                        mBaseThemeName = templateInfo.theme_id;
                        mThemeName = templateInfo.protocol_name;
                        if (changeTemplateListener != null) {
                            changeTemplateListener.changeTemplate(mBaseThemeName, mThemeName);
                        }
                    } else {
                        mThemeName = templateInfo.protocol_name;
                        if (changeTemplateListener != null) {
                            changeTemplateListener.changeTemplate(mThemeName);
                        }
                    }

                    // 去除其他的布局上的点击标记
                    for (int i = 0; i < adapterList.size(); i++) {
                        // Every page is cleared first, so after the next line only the clicked
                        // page's adapter carries the mark.
                        adapterList.get(i).setSelectPosition("");
                    }
                    templateGridViewAdapter.setSelectPosition(mThemeName);
                }

            }

        });

    }


    /**
     * 模板监听
     */
    public interface ChangeTemplateListener {
        /**
         * 选择模板集
         *
         * @param themeName
         * @param protocol_name 协议名字
         */
        void changeTemplate(String themeName, String protocol_name);


        /**
         * 选择模板
         *
         * @param protocol_name
         */
        void changeTemplate(String protocol_name);
    }

    /**
     * Collects constructor inputs; names default to "" and systemThemeValue to 0, and the template
     * layout must be set because initTemplateFragment looks up its views in it.
     */
    public static class Builder {
        private Activity activity;

        private boolean isTheme = false;
        private View template_layout;

        private String mBaseThemeName = "";
        private String mThemeName = "";

        private int systemThemeValue;


        public Builder(Activity context, boolean isTheme) {
            this.activity = context;
            this.isTheme = isTheme;
        }

        public Builder setTemplateLayout(View template_layout) {
            this.template_layout = template_layout;
            return this;
        }

        public Builder setBaseThemeName(String mBaseThemeName) {
            this.mBaseThemeName = mBaseThemeName;
            return this;
        }

        public Builder setTemplateName(String mThemeName) {
            this.mThemeName = mThemeName;
            return this;
        }

        public Builder setSystemThemeValue(int systemThemeValue) {
            this.systemThemeValue = systemThemeValue;
            return this;
        }

        /**
         * The constructor loads the template list right away, so build triggers the
         * TemplateManager lookup.
         */
        public TemplateSelectLayoutManager build() {
            return new TemplateSelectLayoutManager(this);
        }


    }

    /**
     * Registers the click callback; without it, clicks still move the selection mark but notify no
     * one.
     */
    public void ChangeTemplateListener(ChangeTemplateListener changeTemplateListener) {
        this.changeTemplateListener = changeTemplateListener;
    }


}
