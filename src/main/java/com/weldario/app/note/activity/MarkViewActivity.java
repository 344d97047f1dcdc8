/*
 * Shows one diary entry read-only and toggles its top icons and bottom bar by touch. onCreate
 * applies the theme and reads the serialized entry from the "markinfo" extra. It then binds the
 * views, builds the scale animations, measures the bottom bar, hands the activity to
 * MarkViewController and starts with the controls hidden. Touches on the viewer go through
 * MyOnTouch, which tells a tap from a vertical drag and calls showTopAndBottom. That method keeps
 * isShowTopAndBottom in step with what is on screen.
 */
package com.weldario.app.note.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.controller.MarkViewController;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.ValueAnimatorHelper;
import com.weldario.app.unit.view.DiaryViewer;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.MarkDataInfo;

/**
 * 日记预览模块
 */
public class MarkViewActivity extends BaseActivity {
    public DiaryViewer mContainer;
    public ImageView animationIV;
    private ImageView iv_back;
    public AnimationDrawable animationDrawable;
    public ImageView mark_edit;

    public MarkDataInfo markDataInfo;

    public ValueAnimatorHelper layoutMarkShare;
    public TextView go_to_weixin, go_to_pengyouquan, go_to_qq, tv_share_cancel, go_to_qqzone, go_to_sina;
    public ImageView iv_mark_view_share, iv_mark_view_delete;

    private RelativeLayout rl_view_bottom;
    //底部底栏高度
    private int bottomHeight;

    //顶部和底部是否正在显示
    public boolean isShowTopAndBottom;
    //scaleShowHide top bottom
    ScaleAnimation animationShow;
    ScaleAnimation animationHide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout inflates with the current night-mode theme.
        setTheme(NightModeToggle.getCurrentSystemTheme());

        setContentView(R.layout.act_mark_view);
        markDataInfo = (MarkDataInfo) getIntent().getSerializableExtra("markinfo");
        initView();
        // Must run before showTopAndBottom below, because hideImage starts the animations created
        // here.
        scaleShowHideTop();

        // Measured once; this is how far the bar slides down when hidden.
        bottomHeight = CommUtils.getMeasureHeight(rl_view_bottom);

        baseController = new MarkViewController(this);

        // Start hidden: icons scale to zero, and the bar slides down by bottomHeight and fades to
        // half opacity.
        showTopAndBottom(false);
    }

    private void initView() {
        mContainer = (DiaryViewer) findViewById(R.id.mark_view_container);
        animationIV = (ImageView) findViewById(R.id.animationIV);
        // The cast requires the layout's image to be an AnimationDrawable; it starts playing as
        // soon as the view is bound.
        animationDrawable = (AnimationDrawable) animationIV.getDrawable();
        animationDrawable.start();
        rl_view_bottom = (RelativeLayout) findViewById(R.id.rl_view_bottom);
        LinearLayout layout_diary_share = (LinearLayout) findViewById(R.id.layout_diary_share);
        View view_bg = findViewById(R.id.view_bg);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mark_edit = (ImageView) findViewById(R.id.mark_edit);

        go_to_weixin = (TextView) findViewById(R.id.go_to_weixin);
        go_to_pengyouquan = (TextView) findViewById(R.id.go_to_pengyouquan);
        go_to_sina = (TextView) findViewById(R.id.go_to_sina);
        go_to_qq = (TextView) findViewById(R.id.go_to_qq);
        go_to_qqzone = (TextView) findViewById(R.id.go_to_qqzone);
        tv_share_cancel = (TextView) findViewById(R.id.tv_share_cancel);

        findViewById(R.id.ll_pic_operate).setVisibility(View.GONE);
        iv_mark_view_share = (ImageView) findViewById(R.id.iv_mark_view_share);
        iv_mark_view_delete = (ImageView) findViewById(R.id.iv_mark_view_delete);

        layoutMarkShare = new ValueAnimatorHelper(layout_diary_share, view_bg);

        //添加外界的滑动事件监听和判断
        mContainer.setOnTouchListener(new MyOnTouch());
    }

    /**
     * sy is the Y of the previous touch event and is updated on every move, so drag thresholds
     * compare consecutive events; starty keeps the press position for the tap test.
     */
    private int sy = -1;
    private int starty = -1;
    private long startTime;
    private long endTime;

    //滑动监听
    public class MyOnTouch implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {


            //显示内容的跟随滑动
            switch (event.getAction()) {
                // Record position and time of the press for the tap check on release.
                case MotionEvent.ACTION_DOWN:
                    CommLog.e("aaa", "按下了");
                    sy = (int) event.getY();
                    starty = (int) event.getY();
                    startTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap means released within 140 ms and less than 10 px from the press. For
                    // example, down at y=300 and up at y=306 after 100 ms toggles the controls,
                    // while 150 ms or a 12 px shift does not.
                    int mUpY = (int) event.getY();
                    endTime = System.currentTimeMillis();
                    //点击显示顶部和底部
                    if (endTime - startTime < 140 && Math.abs(starty - mUpY) < 10) {
                        CommLog.e("aaa", "放开了");
                        if (!isShowTopAndBottom) {
                            showTopAndBottom(true);
                        } else {
                            showTopAndBottom(false);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Each move is measured against the previous event: a step of more than 20 px
                    // down shows the controls and more than 20 px up hides them. A slow drag made
                    // of steps within ±20 px changes nothing.
                    int y = (int) event.getY();
                    //手指向下滑动显示顶部和底部
                    if (y - sy > 20) {
                        if (!isShowTopAndBottom) {
                            showTopAndBottom(true);
                        }
                    } else if (y - sy < -20) {

                        //显示了顶部和底部
                        if (isShowTopAndBottom) {
                            showTopAndBottom(false);
                        }
                    }
                    sy = y;
                    break;
            }
            // Returning false lets the DiaryViewer still handle the event itself, e.g. for
            // scrolling.
            return false;


        }

    }

    public void showTopAndBottom(boolean show) {

        isShowTopAndBottom = show;
        hideImage(iv_back, show);
        hideImage(mark_edit, show);
        // A scale animation only changes drawing, so without this the hidden icons would still
        // take clicks at their original bounds.
        iv_back.setClickable(show);
        mark_edit.setClickable(show);
        rl_view_bottom.clearAnimation();
        if (show) {
            rl_view_bottom.animate().translationX(0).translationY(0);
            rl_view_bottom.animate().alpha(1);
        } else {
            // A positive translationY equal to the bar's measured height moves it down by its own
            // height.
            rl_view_bottom.animate().translationX(0).translationY(bottomHeight);
            rl_view_bottom.animate().alpha((float) 0.5);
        }

    }

    /**
     * clearAnimation first so a toggle during a running animation restarts from the new one.
     */
    private void hideImage(ImageView imageView, boolean show) {
        imageView.clearAnimation();
        if (show) {
            imageView.startAnimation(animationShow);
        } else {
            imageView.startAnimation(animationHide);
        }
    }

    public void scaleShowHideTop() {
        // Scales from 0 to 1 around the view's centre over 300 ms with an overshoot; fillAfter
        // keeps the final scale, so hidden icons stay invisible after the animation ends.
        animationShow = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationShow.setDuration(300);
        animationShow.setFillAfter(true);
        animationShow.setInterpolator(new OvershootInterpolator());
        // The hide animation uses the default interpolator, shrinking to zero without an
        // overshoot.
        animationHide = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationHide.setDuration(300);
        animationHide.setFillAfter(true);
    }

}
