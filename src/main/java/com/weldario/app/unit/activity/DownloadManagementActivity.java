/*
 * Hosts the download-management screen: a title bar, a tab indicator and a view pager, plus one
 * paper page and three theme pages. Each theme page gets a themeId and a filter in its arguments.
 * After the views and pages exist, onCreate creates the primary controller. It then tries to load
 * an extra controller by reflection from a class name built on the app package. If that fails, the
 * screen runs with the primary controller only.
 */
package com.weldario.app.unit.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.adapter.DownloadPageAdapter;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.controller.DownloadManagementController;
import com.weldario.app.unit.fragment.PaperFragment;
import com.weldario.app.unit.fragment.ThemeFragment;
import com.weldario.app.unit.view.ListenersViewPager;
import com.weldario.app.unit.view.indicator.SearchTabViewPagerIndicator;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragmentActivity;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class DownloadManagementActivity extends BaseFragmentActivity {
    public ImageView iv_back;
    public TextView tv_title;

    public SearchTabViewPagerIndicator indicator;
    public ListenersViewPager viewPager;
    /**
     * The title and fragment lists start empty here and are not filled in this class.
     */
    public DownloadPageAdapter mFragAdapter;//ViewPager适配器
    public ArrayList<String> mPageTitle = new ArrayList<String>();//标题列表
    public ArrayList<Fragment> mTabFragment = new ArrayList<Fragment>();//Fragment列表

    public PaperFragment paperFrag;
    public ThemeFragment themeFrag;
    public ThemeFragment themeFragPS;
    public ThemeFragment themeFragArt;

    private Context mContext;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_download_management);

        // Must be set before initView, which reads the title string through it.
        mContext = this;

        initView();

        initFragment();

        // Created after initView and initFragment, so the public view and fragment fields are
        // already filled when the controller gets this activity.
        baseController = new DownloadManagementController(this);

        String packageName = getPackageName();
        try {
            if (!packageName.equals("")) {
                Class<?> forName;
                // The extra class must have a public constructor that takes
                // DownloadManagementActivity. Any exception, such as a missing class or a failed
                // cast, is caught and printed.
                forName = Class.forName(packageName.concat(".controller.DownloadManagementController"));
                Constructor<?> constructor = forName.getConstructor(DownloadManagementActivity.class);
                BaseController otherController = (BaseController) constructor.newInstance(this);
                otherControllers.add(otherController);
            }
        } catch (Exception e) {
			/*
			 * 加载附加控制器失败
			 */
            e.printStackTrace();
        }

    }

    private void initView() {
        indicator = (SearchTabViewPagerIndicator) findViewById(R.id.indicator);
        viewPager = (ListenersViewPager) findViewById(R.id.view_pager);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(mContext.getString(R.string.title_download_manage));
        tv_title.setVisibility(View.VISIBLE);
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    private void initFragment() {
        paperFrag = new PaperFragment();

        /**初始化子页面：DiaryTheme*/
        themeFrag = new ThemeFragment();
        // A new Bundle is made for each page, so the pages never share argument objects.
        Bundle bun = new Bundle();
        bun.putString("themeId", "DiaryTheme");
        bun.putString("filter", "DiaryOne");
        themeFrag.setArguments(bun);

        /**初始化子页面：PictureStoryTheme*/
        themeFragPS = new ThemeFragment();
        bun = new Bundle();
        bun.putString("themeId", "PictureStoryTheme");
        bun.putString("filter", "PictureStoryOne");
        themeFragPS.setArguments(bun);

        /**初始化子页面：IndesignTheme*/
        themeFragArt = new ThemeFragment();
        bun = new Bundle();
        bun.putString("themeId", "IndesignTheme");
        bun.putString("filter", "IndesignOne");
        themeFragArt.setArguments(bun);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }
}
