/*
 * Runs the home screen: a pager holding either the memo list alone or a shortcut page followed by
 * it, a header with icons, sync status, feedback dot and avatar, and a changeable background
 * image. onCreate binds the data service through the static connection and registers the bubble
 * receiver, while onViewCreated must run initView, initDatas and initListener in that order,
 * because listeners are attached to the child fragments that initDatas creates. Each onResume
 * rebuilds the page set from the shortcut notes and, when a user exists, posts PAGE_ON_RESUME.
 * Worker threads report counts back through sendMainHandlerMessage codes, which
 * processMainHandleMessage dispatches to the view-updating methods. Pull-to-refresh in either
 * child starts the spinner, registers the pull and sync receivers and asks the service to pull and
 * sync; onStop and onDestroy unregister those receivers and stop the spinner.
 */
package com.weldario.app.diarymmrj.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.diarymmrj.R;
import com.weldario.app.diarymmrj.adapter.MyFragmentPagerAdapter;
import com.weldario.app.diarymmrj.view.springindicator.SpringIndicator;
import com.weldario.app.diarymmrj.view.springindicator.viewpager.ScrollerViewPager;
import com.weldario.app.note.activity.CalendarListViewActivity;
import com.weldario.app.note.activity.InfoTagActivity;
import com.weldario.app.note.activity.SearchActivity;
import com.weldario.app.note.activity.WallPagerActivity;
import com.weldario.app.note.activity.WebTemplateEditActivity;
import com.weldario.app.note.compoment.LoadThemeHelper;
import com.weldario.app.note.fragment.MainFragment;
import com.weldario.app.note.fragment.MemoFragment;
import com.weldario.app.note.fragment.ShortCutFragment;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.AccountActivity;
import com.weldario.app.unit.activity.GestureVerifyActivity;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.app.unit.compoment.DoPullDataReceiver;
import com.weldario.app.unit.compoment.DoSyncDataReceiver;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.ShortcutHelper;
import com.weldario.app.unit.connection.DataCheckConnectionNote;
import com.weldario.app.unit.util.ValidatorUtil;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.HintManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.TemplateManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.DataService;
import com.weldario.multiphoto.GlideImageLoader;
import com.weldario.multiphoto.imageview.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/** 首页Fragment **/
public class HomeFragment extends MainFragment implements OnClickListener, OnLongClickListener {
    /**
     * Handler code posted by themeShortcut with the matching ThemeInfo in obj; the handler turns
     * it into the add-to-desktop dialog.
     */
    private static final int CREATE_SHORTCUT = 10113;

    /**
     * Handler code whose Integer obj is the unread feedback count read by displayUserName's
     * worker, shown by disPlayFeedBackCount.
     */
    private static final int GET_FEEDBACK_COUNT_SUCCESS = 10116;

    /**
     * Handler code whose Integer obj is the unsynced note count read by checkNoteSync's worker,
     * shown by showNoteSyncCount.
     */
    private static final int GET_SYNC_COUNT_SUCCESS = 10115;

    /** 短按延迟时间 */
    public static final int MIN_CLICK_DELAY_TIME = 1000;

    /**
     * Posted by onResume only when a user exists; its handling refreshes the sync tip, the
     * feedback dot and avatar, then logs into the service and checks for pending server data.
     */
    static final int PAGE_ON_RESUME = 1014;

    /**
     * Posted after a pull notification or a finished sync; unlike PAGE_ON_RESUME its handling
     * skips checkData, so it cannot start another pull by itself.
     */
    private static final int REFRESH_OK = 1047;

    public static final int REQ_CODE_ADD = 10234;

    /**
     * Header area whose click opens the account screen.
     */
    private RelativeLayout main_user;

    // 进入编辑笔记
    public ImageView multiple_actions;

    /**
     * Memo-page icons; hideIcon and showIcon switch them together with iv_main_tag so they appear
     * only while the memo list is the visible page.
     */
    private ImageView iv_main_calendar, iv_main_search;

    // 红点
    private ImageView iv_feedback_red_point;

    // 用户名
    public TextView tv_tag_name;

    /**
     * Filled by disPlayFeedBackCount from a local file, a URL or the default face image.
     */
    private CircleImageView iv_user_head;

    /**
     * Host activity cast in onCreate, so the fragment must be attached to a BaseFragmentActivity;
     * it serves as context for the service, receivers, resources and activity starts.
     */
    private BaseFragmentActivity mainAct;

    // Pager的Adapter
    private MyFragmentPagerAdapter fragmentAdapter;

    /**
     * Holds the one or two pages from mTabContents; paging is switched off while notes are being
     * rearranged.
     */
    private ScrollerViewPager viewPager;

    /**
     * One-time guide bubble controlled by setBubble and a saved preference.
     */
    private ImageView iv_collect_guide;// 收集页面小气泡提示

    // 页面指示器
    private SpringIndicator so_draft_indicator;

    /**
     * Always in the pager: the only page when no shortcut notes exist, otherwise the second page.
     */
    private MemoFragment memoFragment;// 默认展示的笔记

    /**
     * Bar shown in rearranging mode; its empty click listener makes it consume taps so they do not
     * reach the views behind it.
     */
    private RelativeLayout rl_editing_top;// 编辑笔记顶部

    /**
     * Ends rearranging mode through setMoveDone.
     */
    private TextView tv_editing_done;// 编辑笔记完成按钮

    /**
     * Receives the drawable built by setMainBgImage or setAssetsBgImage.
     */
    private RelativeLayout frag_main_bg;// 更改首页背景控件

    private View view_main_theme_bg;// 主题背景

    /**
     * Opens the wallpaper picker.
     */
    private TextView tv_chang_bg;// 更改背景控件

    /**
     * Empty until the first page selection, then "short" or "diary"; it is saved under
     * "current_page" so getShortCutData can restore the page, and BubbleReceiver reacts only when
     * it equals "diary".
     */
    private String currentPage = "";// 当前页面，保存在缓存，用于判断日记气泡提示

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives for the whole fragment,
     * not just while visible.
     */
    private BubbleReceiver mBubbleReceiver;

    /**
     	* 监听初始化连接
     	*/
    public static DataCheckConnectionNote dataConnection;

    /**
     * Created together with memoFragment, but placed in the pager only while NoteManager reports
     * shortcut notes.
     */
    private ShortCutFragment shortCutFragment;

    /**
     * Loads a theme for the add button; its completion listener opens the editor through
     * loadThemeSuccess.
     */
    private LoadThemeHelper loadThemeHelper;

    /**
     * Set true by showNoteSyncCount for a signed-in account while online and false for no user or
     * a device-id user; refreshListener re-shows the sync icon only when it is true.
     */
    private boolean isLogined = false;// 是否登录过

    /**
     * iv_main_sync spins during a refresh and is set GONE by stopAnim; iv_main_tag opens the tag
     * list.
     */
    private ImageView iv_main_sync, iv_main_tag;

    /**
     * Rotation for iv_main_sync; onViewCreated gives it a linear interpolator so the spin speed
     * stays constant.
     */
    private Animation operatingAnim;

    /**
     * Status line that combines login or network state with the unsynced count and is hidden when
     * that count is zero.
     */
    private TextView tv_main_sync_tip;

    private Animation animationIn, animationOut;

    /**
     * Holds the most recently built shortcut dialog; each showShortcutDialog call replaces it.
     */
    private MaterialDialog shortcutDialog;// 添加快捷方式对话框

    /** Pager适配器的数据 */
    private ArrayList<Fragment> mTabContents=new ArrayList<Fragment>();


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mainAct=(BaseFragmentActivity)getActivity();
        loadThemeHelper=new LoadThemeHelper(mainAct);
        // The connection is kept in a static field and gets the current user and this fragment;
        // because binding finishes asynchronously, callers check dataBinder for null before use.
        dataConnection=new DataCheckConnectionNote(UserManager.getInstance().getUserInfo(), this);
        Intent bindIntent=new Intent(mainAct, DataService.class);
        // BIND_AUTO_CREATE creates the service when it is not running; onDestroy undoes the
        // binding.
        mainAct.bindService(bindIntent, dataConnection, Context.BIND_AUTO_CREATE);
        mBubbleReceiver=new BubbleReceiver();
        // The action must match the sender's broadcast action; BubbleReceiver then acts only on a
        // true "notebook" extra.
        mainAct.registerReceiver(mBubbleReceiver, new IntentFilter("com.weldario.app.SHOW_MIAN_BUBBLE"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        // The theme is set before inflating so the layout's theme attributes resolve against the
        // current day or night theme.
        getActivity().setTheme(NightModeToggle.getCurrentSystemTheme());
        return inflater.inflate(R.layout.fragment_main,container,false);
    }

    @Override
    public void onViewCreated(View view,Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // Rotation used by startAnim; loaded here, before initView, so it exists before any
        // refresh can start.
        operatingAnim=AnimationUtils.loadAnimation(mainAct, R.anim.anim_ration_sycn);
        LinearInterpolator lin=new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        // Order matters: initListener attaches refresh listeners to the fragments that initDatas
        // creates, and initDatas needs the pager and indicator found by initView.
        initView(view);
        initDatas();
        initListener();
        initAnim();
        setBackground();
    }

    /**
     * Both fades last 300 ms, and fillAfter keeps the final alpha on the view after the animation
     * ends.
     */
    private void initAnim(){
        animationIn=new AlphaAnimation(0.0f, 1.0f);
        animationIn.setDuration(300);
        animationIn.setFillAfter(true);
        animationOut=new AlphaAnimation(1.0f, 0.0f);
        animationOut.setDuration(300);
        animationOut.setFillAfter(true);
    }

    /**
     * Looks up the header, pager, editing bar and background views, then shows the memo-page icons
     * because the pager starts with the memo page alone.
     */
    private void initView(View v){
        tv_main_sync_tip = (TextView) v.findViewById(R.id.tv_main_sync_tip);
        main_user = (RelativeLayout) v.findViewById(R.id.main_user);
        iv_user_head = (CircleImageView) v.findViewById(R.id.iv_user_head);
        tv_tag_name = (TextView) v.findViewById(R.id.tv_user_name);
        iv_main_tag = (ImageView) v.findViewById(R.id.iv_main_tag);
        iv_main_calendar = (ImageView) v.findViewById(R.id.iv_main_calendar);
        iv_main_search = (ImageView) v.findViewById(R.id.iv_main_search);
        multiple_actions = (ImageView) v.findViewById(R.id.multiple_actions);
        iv_main_sync = (ImageView) v.findViewById(R.id.iv_main_sync);
        iv_feedback_red_point = (ImageView) v.findViewById(R.id.iv_feedback_red_point);
        viewPager = (ScrollerViewPager) v.findViewById(R.id.view_pager);
        iv_collect_guide = (ImageView) v.findViewById(R.id.iv_collect_guide);
        so_draft_indicator = (SpringIndicator) v.findViewById(R.id.indicator);
        rl_editing_top = (RelativeLayout) v.findViewById(R.id.rl_editing_top);
        tv_editing_done = (TextView) v.findViewById(R.id.tv_editing_done);
        tv_chang_bg = (TextView) v.findViewById(R.id.tv_chang_bg);
        frag_main_bg = (RelativeLayout) v.findViewById(R.id.frag_main_bg);
        view_main_theme_bg = (View) v.findViewById(R.id.view_main_theme_bg);

    	showIcon();
    }

    /**
     * Starts the pager with the memo page only; getShortCutData later switches to the two-page
     * layout when shortcut notes exist.
     */
    private void initDatas(){

        // Clears pages left from an earlier view of the same instance so recreating the view does
        // not duplicate them.
        if(mTabContents.size()!=0){
            mTabContents.clear();
        }

        // 初始化
        memoFragment=new MemoFragment();
        shortCutFragment = new ShortCutFragment();
        // Both children get a back reference so they can call into this fragment.
        memoFragment.setFragment(this);
        shortCutFragment.setFragment(this);
        // 首页显示笔记
        mTabContents.add(memoFragment);

        // 加载到Adapter里
        fragmentAdapter=new MyFragmentPagerAdapter(this, getChildFragmentManager());
        // The adapter is attached first, and the page list is then handed over with setFragment.
        viewPager.setAdapter(fragmentAdapter);
        // 加载到Adapter里
        fragmentAdapter.setFragment(mTabContents);

        viewPager.fixScrollSpeed();
        // 设置缓存页面
        viewPager.setOffscreenPageLimit(2);
        // 增加监听
        so_draft_indicator.setOnPageChangeListener(new MyOnPageChangeListener());
        // 绑定数据
        so_draft_indicator.setViewPager(viewPager);
    }

    /**
     * clearAnimation first restarts the rotation cleanly when a refresh begins while one is
     * already spinning; visibility is left to the caller.
     */
    private void startAnim(){
        iv_main_sync.clearAnimation();
        iv_main_sync.startAnimation(operatingAnim);
    }

    /**
     * Also hides the icon, so after any sync the icon stays GONE until refreshListener shows it
     * again.
     */
    private void stopAnim(){
        iv_main_sync.clearAnimation();
        iv_main_sync.setVisibility(View.GONE);
    }

    private void initListener(){
        iv_main_calendar.setOnClickListener(this);
        iv_main_search.setOnClickListener(this);
        iv_main_tag.setOnClickListener(this);
        main_user.setOnClickListener(this);
        multiple_actions.setOnClickListener(this);
        view_main_theme_bg.setOnClickListener(this);

        // Pull-to-refresh on the memo page registers the pull and sync receivers on the UI thread,
        // then asks the service on a worker thread to pull and sync for the current user.
        memoFragment.setOnRefreshListener(new MemoFragment.OnRefreshListener(){
            @Override
            public void onRefreshStart(){
                initRefreshListener();
                AsyncTaskUtils.execute(new Runnable(){
                    @Override
                    public void run(){
                        try{
                            // Any failure, for example a binder not yet connected or a missing
                            // user, is caught and only printed.
                            dataConnection.dataBinder.doPullAndSyncData(UserManager.getInstance().getUserInfo().userid);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // The shortcut page's refresh follows exactly the same path as the memo page's.
        shortCutFragment.setOnRefreshListener(new ShortCutFragment.OnRefreshListener(){
            @Override
            public void onRefreshShortCut(){
                initRefreshListener();
                AsyncTaskUtils.execute(new Runnable(){
                    @Override
                    public void run(){
                        try{
                            dataConnection.dataBinder.doPullAndSyncData(UserManager.getInstance().getUserInfo().userid);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        rl_editing_top.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view){}
        });
        tv_editing_done.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view){
                setMoveDone();
            }
        });
        tv_chang_bg.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view){
                selectMainBg();
            }
        });
        // A long press on the add button offers a desktop shortcut instead of opening the editor;
        // onLongClick returns true so the click does not also fire.
        multiple_actions.setOnLongClickListener(this);
        loadThemeHelper.setOnLoadThemeCompleteListener(new LoadThemeHelper.OnLoadThemeCompleteListener(){
            @Override
            public void onLoadThemeSuccess(String baseTheme,String name){
                loadThemeSuccess(baseTheme, name);
            }
        });
    }

    private void selectMainBg(){
        Intent intent=new Intent(mainAct, WallPagerActivity.class);
        mainAct.startActivity(intent);
    }

    @Override
    public void setMoveDone(){
        // Leaves rearranging mode for the page on screen: the memo adapter returns to normal UI
        // and rebuilds its add item, and the shortcut adapter leaves drag mode; an adapter not yet
        // created is skipped.
        Fragment fragment=(Fragment)fragmentAdapter.getItem(viewPager.getCurrentItem());
        setEditingTopUI(false);
        if(fragment instanceof MemoFragment){
            if(((MemoFragment)fragment).mAdapter!=null){
                ((MemoFragment)fragment).mAdapter.setToggleChangeUI(true);
                ((MemoFragment)fragment).mAdapter.initFakeAddItemDataInfo();
                ((MemoFragment)fragment).mAdapter.notifyDataSetChanged();
            }
        }
        if(fragment instanceof ShortCutFragment){
            if(((ShortCutFragment)fragment).mainShortCutAdapter!=null){
                ((ShortCutFragment)fragment).mainShortCutAdapter.isDragModel=false;
                ((ShortCutFragment)fragment).mainShortCutAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Hands refreshListener to the UI thread because it touches views and is also called from
     * doData's worker thread.
     */
    private void initRefreshListener(){
        mainAct.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                refreshListener();
            }
        });
    }

    /**
     * Starts the spinner when allowed, then registers the pull and sync receivers with their
     * callbacks; both receivers are created on first use and reused after that.
     */
    private void refreshListener(){
        // A userid equal to the device id marks a local user without an account, so no spinner is
        // shown and the receivers are still registered.
        if(UserManager.getInstance().getUserInfo()!=null&&!UserManager.getInstance().getUserInfo().userid.equals(CommUtils.getDeviceId())){
            if(CommUtils.hasInternet()){
                startAnim();
                // The icon may have been set GONE by an earlier stopAnim, so it is shown again,
                // but only once showNoteSyncCount has seen a signed-in online user.
                if(isLogined)
                    iv_main_sync.setVisibility(View.VISIBLE);
            }
        }
        if(doPullDataReceiver==null)
            doPullDataReceiver=new DoPullDataReceiver(mainAct);
        // onPullNotify reloads the memo list on a worker thread and then posts REFRESH_OK;
        // onPullFinished does nothing and onPullFailed stops the spinner.
        doPullDataReceiver.doPullData(new DoPullDataReceiver.OnPullCompleteListener(){

            @Override
            public void onPullNotify(){
                AsyncTaskUtils.execute(new Runnable(){
                    @Override
                    public void run(){
                        if(memoFragment!=null){
                            CommLog.e("Mainfragment", "发送刷新了,更新笔记的监听事件-----------------------");
                            // 刷新笔记列表
                            memoFragment.onRefreshMemoListener();
                        }
                        sendMainHandlerMessage(REFRESH_OK, null);
                    }
                });
            }

            @Override
            public void onPullFinished(){
            }

            @Override
            public void onPullFailed(){
                // 停止动画
                stopAnim();
            }
        });
        if(doSyncDataReceiver==null)
            doSyncDataReceiver=new DoSyncDataReceiver(mainAct);
        // On success the spinner keeps running with a "waiting" toast while a pull is still
        // downloading; otherwise it stops with a success toast, or stops silently when offline,
        // and REFRESH_OK is posted in every case.
        doSyncDataReceiver.doSyncData(new DoSyncDataReceiver.OnSyncCompleteListener(){
            @Override
            public void onSyncOK(){
                AsyncTaskUtils.execute(new Runnable(){
                    @Override
                    public void run(){
                        // The toast and the view changes need the UI thread, hence the hop back
                        // from the worker.
                        mainAct.runOnUiThread(new Runnable(){
                            @Override
                            public void run(){
                                if(CommUtils.hasInternet()){
                                    if(doPullDataReceiver.isDownloading){
                                        ToastUtil.makeText(mainAct, mainAct.getResources().getString(
                                                R.string.home_page_syncing_waiting));
                                    }else{
                                        stopAnim();
                                        ToastUtil.makeText(mainAct, mainAct.getResources().getString(
                                                R.string.home_page_sync_success));
                                    }
                                }else{
                                    stopAnim();
                                }
                            }
                        });
                        sendMainHandlerMessage(REFRESH_OK, null);
                    }
                });
            }

            @Override
            public void onSyncFailed(){
                // 停止动画
                stopAnim();
            }
        });
    }

    /**
     	* 判断是否显示气泡
     	*/
    public void setBubble(){
        // The preference defaults to true, so the first call shows the bubble; saving false right
        // away means it never shows again even if it is not tapped, and the first tap hides it
        // while later taps only raise the count.
        if(CommUtils.getPreferenceBoolean("notebookBubble_v2", true)){
            iv_collect_guide.setVisibility(View.VISIBLE);
            // 不再显示气泡
            CommUtils.savePreference("notebookBubble_v2", false);
            iv_collect_guide.setOnClickListener(new OnClickListener(){
                // 气泡点击次数
                private int count = 0;
                @Override
                public void onClick(View view){
                    if(count==0){
                        iv_collect_guide.setVisibility(View.GONE);
                    }
                    count++;
                }
            });
        }
    }

    /**
     * Current background drawable; its bitmap is recycled before a new file image replaces it and
     * in onDestroy, which frees the pixel memory.
     */
    private BitmapDrawable bitmapDrawable;

    /**
     	* 设置首页背景图片
     	* 
     	* @param path
     	*/
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setMainBgImage(String path){
        // The old bitmap is recycled and released before the new file is decoded; setBackground
        // needs API 16, hence the TargetApi marker.
        if(bitmapDrawable!=null){
            if(bitmapDrawable.getBitmap()!=null&&!bitmapDrawable.getBitmap().isRecycled()){
                bitmapDrawable.getBitmap().recycle();
                bitmapDrawable=null;
            }
        }
        bitmapDrawable=new BitmapDrawable(BitmapFactory.decodeFile(path));
        frag_main_bg.setBackground(bitmapDrawable);
    }

    /** 主Handler */
    @Override
    protected void processMainHandleMessage(Message msg){
        super.processMainHandleMessage(msg);
        // Each case runs the view updates that belong to a message code posted by this class's
        // worker threads or by onResume.
        switch(msg.what){
            case PAGE_ON_RESUME:
                // Resume path: sync tip first, then feedback dot and avatar, then service login
                // and the pending-data check.
                checkNoteSync();
                // 用户头像以及反馈
                displayUserName();
                // 检查
                checkData();
                break;
            case REFRESH_OK:
                checkNoteSync();
                displayUserName();
                break;
            case CREATE_SHORTCUT:
                // Defaults cover any theme; only a "DiaryOne" letter paper, the one onLongClick
                // asks for, changes the shortcut name and sets spConfig, which otherwise stays
                // null, and the action is the same in both cases.
                ThemeInfo info=(ThemeInfo)msg.obj;
                String spConfig=null;
                int iconResId=R.mipmap.launcher_diary;
                int nameResId=R.string.shortcut_name_add_theme_diary;
                String action="com.weldario.app.EDITTHEME";
                if(info.letter_paper.equals("DiaryOne")){
                    spConfig="shortcut_theme_diary";
                    iconResId=R.mipmap.launcher_diary;
                    nameResId=R.string.shortcut_name_add_theme_diary_diary;
                }
                showShortcutDialog(nameResId, action, iconResId, true, (ThemeInfo)msg.obj,
                        R.string.shortcut_theme_add_content, spConfig);
                break;
            /**
             	* 显示未同步的数目
             	*/
            case GET_SYNC_COUNT_SUCCESS:
                // The cast unboxes the Integer that checkNoteSync posted.
                showNoteSyncCount((Integer)msg.obj);
                break;
            case GET_FEEDBACK_COUNT_SUCCESS:
                disPlayFeedBackCount((Integer)msg.obj);
                break;
        }
    };

    /**
     * Logs the stored user into the bound service when it is connected, then checks for pending
     * data when online; a RemoteException from login is ignored, so doData still runs.
     */
    private void checkData(){
        UserInfo userInfo=UserManager.getInstance().getUserInfo();
        if(userInfo!=null){
            try{
                if(dataConnection!=null){
                    if(dataConnection.dataBinder!=null){
                        dataConnection.dataBinder.userLogin(userInfo.userid, userInfo.password);
                    }
                }
            }catch(RemoteException e){}
            if(CommUtils.hasInternet()&&UserManager.getInstance().getUserInfo()!=null){
                doData(dataConnection);
            }
        }
    }

    /**
     * Returns at once when the connection or its binder is missing or the connection has the wrong
     * type; otherwise a worker asks the service how many items wait to be pulled, and only a count
     * above zero starts the spinner and an automatic pull and sync, for example 0 pending leaves
     * the screen untouched while 3 starts both.
     */
    @Override
    public void doData(ServiceConnection dataCheckConnection){
        if(dataCheckConnection==null||dataConnection.dataBinder==null){
            return;
        }
        try{
            // The type check guards the DataCheckConnectionNote cast inside the worker.
            if(dataCheckConnection instanceof DataCheckConnectionNote){}else{
                return;
            }
        }catch(NullPointerException e){
            return;
        }
        AsyncTask.execute(new Runnable(){
            @Override
            public void run(){
                try{
                    UserInfo userInfo=UserManager.getInstance().getUserInfo();
                    if(userInfo==null){
                        return;
                    }
                    // 有待拉取的数据时自动拉取并同步
                    int pullDataNum=((DataCheckConnectionNote)dataCheckConnection).dataBinder.checkPullDataNum(userInfo.userid);
                    if(pullDataNum > 0) {
                    	initRefreshListener();
                    	((DataCheckConnectionNote)dataCheckConnection).dataBinder.doAutoPullAndSyncData(userInfo.userid);
                    }
                }catch(RemoteException e){
                    e.printStackTrace();
                }
            };
        });
    }

    /**
     	* 检查笔记同步的情况
     	*/
    private void checkNoteSync(){
        // Reads the unsynced count off the UI thread and posts it as GET_SYNC_COUNT_SUCCESS.
        AsyncTaskUtils.execute(new Runnable(){
            @Override
            public void run(){
                int count=UserManager.getInstance().getUnSyncCount();
                sendMainHandlerMessage(GET_SYNC_COUNT_SUCCESS, count);
            }
        });
    }

    /**
     * Three cases: no account (no user or the device-id user), online or offline; in each the tip
     * is shown only when count is above zero, with the count formatted into the matching string,
     * for example offline with 5 unsynced notes gives the not-net text with 5. The no-account case
     * also stops the spinner and clears isLogined.
     */
    private void showNoteSyncCount(int count){
        if(UserManager.getInstance().getUserInfo()==null||UserManager.getInstance().getUserInfo().userid.equals(CommUtils.getDeviceId())){
            stopAnim();
            isLogined=false;
            tv_main_sync_tip.setText(mainAct.getResources().getString(R.string.home_page_not_login));
            if(count>0){
                tv_main_sync_tip.setVisibility(View.VISIBLE);
                tv_main_sync_tip.setText(mainAct.getResources().getString(
                        R.string.home_page_not_login_and_not_sync, count));
            }else{
                tv_main_sync_tip.setVisibility(View.GONE);
            }
            return;
        }
        if(CommUtils.hasInternet()){
            isLogined=true;
            if(count>0){
                tv_main_sync_tip.setVisibility(View.VISIBLE);
                tv_main_sync_tip.setText(mainAct.getResources().getString(R.string.home_page_not_sync_and_pull, count));
            }else{
                tv_main_sync_tip.setVisibility(View.GONE);
            }
        }else{
            if(count>0){
                tv_main_sync_tip.setVisibility(View.VISIBLE);
                tv_main_sync_tip.setText(mainAct.getResources().getString(R.string.home_page_not_net_and_not_sync, count));
            }else{
                tv_main_sync_tip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches only the unread feedback count, off the UI thread; disPlayFeedBackCount then updates
     * both the red dot and the avatar.
     */
    private void displayUserName(){
        AsyncTaskUtils.execute(new Runnable(){
            @Override
            public void run(){
                int count=HintManager.getFeedBackUnreadCount();
                sendMainHandlerMessage(GET_FEEDBACK_COUNT_SUCCESS, count);
            }
        });
    }

    /**
     * The red dot shows for any count above zero; the avatar is chosen separately from the profile
     * of a signed-in user.
     */
    private void disPlayFeedBackCount(int count){
        UserInfo userInfo=UserManager.getInstance().getUserInfo();
        if(count>0){
            iv_feedback_red_point.setVisibility(View.VISIBLE);
        }else{
            iv_feedback_red_point.setVisibility(View.GONE);
        }

        if(userInfo==null||userInfo.userid.equals(CommUtils.getDeviceId())){
            iv_user_head.setImageResource(R.mipmap.pic_faces_normal);
        }else{
            ProfileInfo profileInfo=ProfileManager.getProfile(userInfo.userid);
            if(profileInfo.headImg!=null){
                if(new File(profileInfo.headImg).isFile()){
                    GlideImageLoader.displayImage("file://"+profileInfo.headImg,iv_user_head);
                }else if(ValidatorUtil.isUrl(profileInfo.headImg)){
                    GlideImageLoader.displayImage(profileInfo.headImg,iv_user_head);
                }else{
                    iv_user_head.setImageResource(R.mipmap.pic_faces_normal);
                }
            }else{
                iv_user_head.setImageResource(R.mipmap.pic_faces_normal);
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // The flag is cleared after applying so the background is reloaded only once per change.
        if(YinjiApplication.should_change_background){
            setBackground();
            YinjiApplication.should_change_background=false;
        }
        getShortCutData();
        final UserInfo userInfo=UserManager.getInstance().getUserInfo();
        if(userInfo==null){
            // 没登陆
            Intent intent=new Intent(mainAct, LoginRegisterActivity.class);
            intent.putExtra("NoHaveDed", false);
            mainAct.startActivity(intent);
            // The host is finished so returning from login does not land on a home screen without
            // a user.
            mainAct.finish();
        }else{
            // 加载用户名片等信息
            sendMainHandlerMessage(PAGE_ON_RESUME, null);
        }
        if(YinjiApplication.isFirstIn){
            YinjiApplication.isFirstIn=false;
            checkGesture();
        }
    }

    /**
     * Matches the pager to the shortcut notes: with shortcuts and one page it becomes shortcut
     * plus memo, hides the memo icons and restores the saved page ("short" to 0, "diary" to 1,
     * "short" by default); with no shortcuts and two pages it returns to memo only at page 0; with
     * no shortcuts and one page it only re-shows icons and selects page 0; shortcuts with two
     * pages change nothing.
     */
    private void getShortCutData(){
        ArrayList<NoteDataInfo> arrayList=NoteManager.getShortcutList();
        String page=CommUtils.getPreference("current_page", "short");
        if(arrayList.size()>0&&mTabContents.size()==1){
            mTabContents.clear();
            mTabContents.add(shortCutFragment);
            mTabContents.add(memoFragment);
            // 加载到Adapter里
            fragmentAdapter.setFragment(mTabContents);
            so_draft_indicator.setViewPager2(viewPager);
            hideIcon();
            if(page.equals("short")){
                viewPager.setCurrentItem(0);
            }else if(page.equals("diary")){
                viewPager.setCurrentItem(1);
            }
        }
        if(arrayList.size()==0&&mTabContents.size()==2){
            mTabContents.clear();
            mTabContents.add(memoFragment);
            // 加载到Adapter里
            fragmentAdapter.setFragment(mTabContents);
            so_draft_indicator.setViewPager2(viewPager);
            showIcon();
            viewPager.setCurrentItem(0);
        }
        if(arrayList.size()==0&&mTabContents.size()==1){
            showIcon();
            viewPager.setCurrentItem(0);
        }
        // The indicator is made INVISIBLE rather than GONE with a single page, so the header
        // layout keeps its space.
        if(mTabContents.size()==1){
            so_draft_indicator.setVisibility(View.INVISIBLE);
        }else{
            so_draft_indicator.setVisibility(View.VISIBLE);
        }
    }

    private void showIcon(){
        iv_main_tag.setVisibility(View.VISIBLE);
        iv_main_calendar.setVisibility(View.VISIBLE);
        iv_main_search.setVisibility(View.VISIBLE);
    }

    /**
     * Called when the shortcut page becomes the visible page, since these icons apply to the memo
     * list.
     */
    private void hideIcon(){
        iv_main_tag.setVisibility(View.GONE);
        iv_main_calendar.setVisibility(View.GONE);
        iv_main_search.setVisibility(View.GONE);
    }

    @Override
    public void clearFragment(){
        setEditingTopUI(false);
        getShortCutData();
    }

    /**
     * Uses the user's chosen background file when one is stored, otherwise the bundled default
     * image.
     */
    private void setBackground(){
        FileInfo fileInfo=UserManager.getInstance().getBackground();
        if(fileInfo!=null){
            setMainBgImage(fileInfo.getPathFilename());
        }else{
            setAssetsBgImage();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setAssetsBgImage(){
        InputStream inImg=null;
        try{
            inImg=mainAct.getAssets().open("background/background_default.jpg");
            if(inImg!=null){
                bitmapDrawable=new BitmapDrawable(BitmapFactory.decodeStream(inImg));
                frag_main_bg.setBackground(bitmapDrawable);
            }
        }catch(IOException e){
            e.printStackTrace();
        }
        if(inImg!=null){
            try{
                inImg.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
    }

    /**
     	 * 判断是否需要手势验证
     	 */
    private void checkGesture(){
        // A non-empty saved gesture means the lock is on; isGesture is set before the verification
        // screen starts.
        String gesture=UserManager.getGesture();
        if(gesture!=null&&!gesture.equals("")){
            CommLog.e("MainActivity", "前端跳转了");
            Intent intent=new Intent(mainAct, GestureVerifyActivity.class);
            YinjiApplication.isGesture=true;
            mainAct.startActivity(intent);
        }
    }

    @Override
    public void onSelected(){}

    /**
     * Each branch logs an analytics event and opens a screen with a fade or slide; all buttons
     * except the calendar are debounced by CommUtils.isCheckClickTime so a fast double tap does
     * not open two screens.
     */
    @Override
    public void onClick(View view){
        int id=view.getId();
        if(id==R.id.iv_main_search){
            if(CommUtils.isCheckClickTime()){
                MobclickAgent.onEvent(mainAct, "点击搜索按钮");
                Intent intent_calendar=new Intent(mainAct, SearchActivity.class);
                startActivity(intent_calendar);
                mainAct.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            }
        }else if(id==R.id.iv_main_calendar){
            MobclickAgent.onEvent(mainAct, "点击日历按钮");
            Intent intent_calendar=new Intent(mainAct, CalendarListViewActivity.class);
            // The page the user is on goes along as "from"; any other value adds no extra.
            if("diary".equals(currentPage)){
                intent_calendar.putExtra("from", "diary");
            }else if("collect".equals(currentPage)){
                intent_calendar.putExtra("from", "collect");
            }
            startActivity(intent_calendar);
            mainAct.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }else if(id==R.id.iv_main_tag){
            if(CommUtils.isCheckClickTime()){
                MobclickAgent.onEvent(mainAct, "点击标签按钮");
                Intent intent_tag=new Intent(mainAct, InfoTagActivity.class);
                intent_tag.putExtra("data_category", "1001");
                intent_tag.putExtra("tag_click_intent_action", "com.weldario.app.NOTELIST");
                startActivity(intent_tag);
                mainAct.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            }
        }else if(id==R.id.main_user){
            if(CommUtils.isCheckClickTime()){
                MobclickAgent.onEvent(mainAct, "点击会员LOGO");
                // AccountActivity receives the host through a static field before it is started.
                AccountActivity.activity=mainAct;
                Intent goSettings=new Intent(mainAct, AccountActivity.class);
                startActivity(goSettings);
                mainAct.overridePendingTransition(R.anim.anim_left_to_right_show, R.anim.anim_not_change);
            }
        }else if(id==R.id.multiple_actions){
            if(CommUtils.isCheckClickTime()){
                HashMap<String, String> map=new HashMap<String, String>();
                map.put("type", "首页");// 首页
                MobclickAgent.onEvent(mainAct, "点击浮纸记事", map);
                // The editor opens only once loadThemeHelper reports the theme loaded, through
                // loadThemeSuccess.
                loadThemeHelper.goToEditTheme("DiaryTheme", "DiaryOne");
            }
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onStop(){
        // Receivers are released on every stop, so sync callbacks do not arrive while the screen
        // is hidden; refreshListener registers them again on the next refresh.
        super.onStop();
        unregisterReceiver();
    }

    @Override
    public void onDestroy(){
        // Frees the background bitmap, unbinds the service and stops its location work, and
        // unregisters the bubble receiver; an exception in either step finishes the host activity.
        super.onDestroy();
        if(bitmapDrawable!=null){
            if(bitmapDrawable.getBitmap()!=null&&!bitmapDrawable.getBitmap().isRecycled()){
                bitmapDrawable.getBitmap().recycle();
                bitmapDrawable=null;
            }
        }
        try{
            if(dataConnection!=null){
                mainAct.unbindService(dataConnection);
                // The binder reference held by the connection is still used right after unbinding.
                if(dataConnection.dataBinder!=null)
                    dataConnection.dataBinder.stopLocation();
            }
        }catch(Exception e){
            mainAct.finish();
        }
        if(mBubbleReceiver!=null){
            try{
                mainAct.unregisterReceiver(mBubbleReceiver);
            }catch(Exception e){
                mainAct.finish();
                mBubbleReceiver=null;
            }
        }
        unregisterReceiver();
    }

    /**
     * Stops the spinner on the UI thread, then unregisters the static pull and sync receivers
     * whose flags say they are registered; an IllegalArgumentException for the pull receiver
     * returns early, leaving the sync receiver as it was.
     */
    private void unregisterReceiver(){
        mainAct.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                stopAnim();
            }
        });
        if(DoPullDataReceiver.receiver!=null&&DoPullDataReceiver.receiver.getRegisteFlag()){
            try{
                mainAct.unregisterReceiver(DoPullDataReceiver.receiver);
                DoPullDataReceiver.receiver.setRegisteFlag(false);
            }catch(IllegalArgumentException e){
                e.printStackTrace();
                return;
            }
            CommLog.e("注销了DoPullDataReceiver");
        }
        if(DoSyncDataReceiver.receiver!=null&&DoSyncDataReceiver.receiver.getRegisteFlag()){
            try{
                mainAct.unregisterReceiver(DoSyncDataReceiver.receiver);
                DoSyncDataReceiver.receiver.setRegisteFlag(false);
            }catch(IllegalArgumentException e){
                e.printStackTrace();
                return;
            }
            CommLog.e("注销了DoSyncDataReceiver");
        }
    }

    /**
     * False while rearranging, so page changes then leave the title, icons and saved page
     * untouched.
     */
    private boolean isShowPageChangeIcon=true;

    /**
     * Public flag that mirrors rearranging mode for other classes.
     */
    public boolean isNotebookMoving=false;

    @Override
    protected void setEditingTopUI(Boolean b){
        super.setEditingTopUI(b);
        if(b){
            if(tv_main_sync_tip.getVisibility()==View.VISIBLE){
                tv_main_sync_tip.setVisibility(View.GONE);
            }
            rl_editing_top.setVisibility(View.VISIBLE);
            viewPager.setScanScroll(false);
            isShowPageChangeIcon=false;
            isNotebookMoving=true;
            multiple_actions.setVisibility(View.GONE);
            if(memoFragment!=null){
                if(memoFragment.swipeRefreshLayout!=null){
                    memoFragment.swipeRefreshLayout.setEnabled(false);
                }
            }
            if(shortCutFragment!=null){
                if(shortCutFragment.swipeRefreshLayout!=null){
                    shortCutFragment.swipeRefreshLayout.setEnabled(false);
                }
            }
        }else{
            rl_editing_top.setVisibility(View.GONE);
            viewPager.setScanScroll(true);
            isShowPageChangeIcon=true;
            isNotebookMoving=false;
            multiple_actions.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(viewPager.getCurrentItem());
            if(memoFragment!=null){
                if(memoFragment.swipeRefreshLayout!=null){
                    memoFragment.swipeRefreshLayout.setEnabled(true);
                }
            }
            if(shortCutFragment!=null){
                if(shortCutFragment.swipeRefreshLayout!=null){
                    shortCutFragment.swipeRefreshLayout.setEnabled(true);
                }
            }
            checkNoteSync();
        }
    }

    @Override
    public boolean onLongClick(View v){
        if(v.getId()==R.id.multiple_actions){
            HashMap<String, String> map=new HashMap<>();
            map.put("type", "笔记");
            MobclickAgent.onEvent(getActivity(), "创建快捷方式", map);
            themeShortcut("DiaryOne");
        }
        return true;
    }

    /**
     * On confirm, sends the launcher's INSTALL_SHORTCUT broadcast with name, icon and a target
     * intent limited to this package, and "duplicate" false asks the launcher not to add a second
     * copy; theme extras are added only when isTheme is true and themeInfo is not null.
     */
    private void showShortcutDialog(int nameResId,final String action,final int iconResId,final boolean isTheme,
            final ThemeInfo themeInfo,final int contentResId,String spConfig){
        final Resources res=getActivity().getResources();
        ShortcutHelper.add2OppoWhiteList(getActivity(), 5211314);
        MaterialDialog.Builder builder=new MaterialDialog.Builder(getActivity());
        builder.title(res.getString(R.string.shortcut_add_to_desktop))
                .content(res.getString(contentResId))
                .positiveText(R.string.ok)
                .positiveColor(ContextCompat.getColor(mainAct, R.color.light_blue))
                .negativeText(R.string.cancel)
                .negativeColor(ContextCompat.getColor(mainAct, R.color.light_grey_white))
                .onPositive(new MaterialDialog.SingleButtonCallback(){
                    @Override
                    public void onClick(MaterialDialog dialog,DialogAction dialogAction){
                        dialog.dismiss();
                        Intent shortcutIntent=new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, res.getString(nameResId));
                        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource
                                .fromContext(HomeFragment.this.getActivity(), iconResId));
                        shortcutIntent.putExtra("duplicate", false);
                        Intent target=new Intent();
                        target.setPackage(HomeFragment.this.getActivity().getPackageName());
                        target.setAction(action);
                        target.putExtra("init", true);
                        if(isTheme&&themeInfo!=null){
                            target.putExtra("isNew", true);
                            target.putExtra("baseThemeName", themeInfo.theme_id);
                            target.putExtra("themeName", themeInfo.letter_paper);
                            target.putExtra("editorNewAddForNotebookList", "");
                            target.putExtra("tagName", "");
                            target.putExtra("isStory", true);
                        }
                        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
                        mainAct.sendBroadcast(shortcutIntent);
                        Log.d("shortcut_create", "SHORTCUT_CREATED_SUCCESS, IS_THEME:"+isTheme);
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback(){
                    @Override
                    public void onClick(MaterialDialog dialog,DialogAction dialogAction){
                        dialog.dismiss();
                    }
                });
        shortcutDialog=builder.build();
        shortcutDialog.show();
    }

    /**
     * Opens the template editor for a new note with the loaded base theme and paper name, and with
     * an empty notebook and tag.
     */
    private void loadThemeSuccess(String baseTheme,String name){
        Intent intentAdd=new Intent(mainAct, WebTemplateEditActivity.class);
        intentAdd.putExtra("isNew", true);
        intentAdd.putExtra("baseThemeName", baseTheme);
        intentAdd.putExtra("themeName", name);
        intentAdd.putExtra("editorNewAddForNotebookList", "");
        intentAdd.putExtra("tagName", "");
        intentAdd.setPackage(mainAct.getPackageName());
        startActivity(intentAdd);
    }

    /**
     * Loads the theme list off the UI thread and posts CREATE_SHORTCUT once per entry with this
     * letter paper: no match shows nothing, and several matches queue several dialogs.
     */
    private void themeShortcut(String letter_paper){
        AsyncTaskUtils.execute(new Runnable(){
            @Override
            public void run(){
                ArrayList<ThemeInfo> list=TemplateManager.getThemeList(getContext());
                if(list!=null&&list.size()>0){
                    for(ThemeInfo themeInfo : list){
                        if(themeInfo.letter_paper.equals(letter_paper)){
                            sendMainHandlerMessage(CREATE_SHORTCUT, themeInfo);
                        }
                    }
                }
            }
        });
    }

    /**
     * With two pages, 0 is the shortcut page (memo icons hidden) and 1 the memo page (icons
     * shown); with one page, 0 is the memo page, and its icon state is left as it is.
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageSelected(int position){
            if(isShowPageChangeIcon){
                if(fragmentAdapter.getCount()>1){
                    if(position==0){
                        tv_tag_name.setText(mainAct.getResources().getString(R.string.diary_home_page_top_shot));
                        multiple_actions.setVisibility(View.VISIBLE);
                        hideIcon();
                        currentPage="short";
                    }else if(position==1){
                        tv_tag_name.setText(mainAct.getResources().getString(R.string.diary_home_page_top_name));
                        multiple_actions.setVisibility(View.VISIBLE);
                        showIcon();
                        currentPage="diary";
                    }
                }else{
                    if(position==0){
                        tv_tag_name.setText(mainAct.getResources().getString(R.string.diary_home_page_top_name));
                        multiple_actions.setVisibility(View.VISIBLE);
                        currentPage="diary";
                    }
                }
                // Saved for getShortCutData, which picks the start page from it when the pager
                // becomes two pages again.
                CommUtils.savePreference("current_page", currentPage);
            }
        }

		@Override
		public void onPageScrollStateChanged(int state){}

		@Override
		public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels){}
    }

    /**
     	* 气泡广播
     	*/
    public class BubbleReceiver extends BroadcastReceiver{
        /**
         * Shows the guide bubble only for broadcasts with a true "notebook" extra while the memo
         * page is current; setBubble itself limits it to once.
         */
        @Override
        public void onReceive(Context context,Intent intent){
            if(intent.getBooleanExtra("notebook", false)){
                if(currentPage.equals("diary")){
                    setBubble();
                }
            }
        }
    }

    private DoPullDataReceiver doPullDataReceiver;

    private DoSyncDataReceiver doSyncDataReceiver;
}
