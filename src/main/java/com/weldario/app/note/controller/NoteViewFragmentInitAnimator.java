/*
 * Drives the note view screen's sliding panels and its top and bottom bars. It finds the panels in
 * the activity and stores their heights. Each panel then opens or closes by animating its layout
 * height between zero and that height, while a shared dimming background fades in or out. The
 * constructor runs initView, initListener (which builds the fade and scale animations) and
 * initHeight in that order, then hides the bars. Each show method sets an open flag, and
 * keycodeBack reads those flags to close one open panel instead of letting the screen finish.
 */
package com.weldario.app.note.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.webeditor.utils.EditorConst;

public class NoteViewFragmentInitAnimator {
    /**
     * Height animator shared by selectMoreInformation and selectShare; each call replaces it with
     * a new instance.
     */
    private ValueAnimator animator;
    /**
     * Fades view_bg in from 0 to 0.6 alpha; built once in initAnimation and restarted by every
     * panel-opening path except showChangeTime.
     */
    private ValueAnimator alpaAnimator;
    /**
     * Fades view_bg back from 0.6 to 0 and sets it GONE at the end; started by the closing paths.
     */
    private ValueAnimator alpaAnimator2;
    private ValueAnimator animator2;
    private ValueAnimator layoutTemplateAnimator;
    private ValueAnimator animatorCollect;
    /**
     * Measured again on every selectMoreCollectInformation call rather than in initHeight.
     */
    public int bottomCollectLayoutHeight;
    public boolean isOpenChangeTemplate = false;
    public int bottomHeight;//底部标签的高度
    public int bottomLayoutHeight;
    public int bottomLayoutShareHeight;
    public int topHeight;    // 顶部高度
    public int modifyTimeHeight;
    public int layoutTemplateHeight;
    public boolean topIsShow = true;    // 顶部栏是否显示
    public boolean isOpenMore = false;
    public boolean isOpenCollectMore = false;
    public boolean isOpenShare = false;
    public boolean isOpenPickerTime = false;
    public LinearLayout layout_diary_information;// 详情布局
    public LinearLayout layout_collect_information;// 收藏详情布局
    public LinearLayout layout_diary_share;
    public RelativeLayout rl_view_top;// 顶部栏
    public RelativeLayout rl_view_bottom;// 底部栏
    public LinearLayout layout_modify_time;//修改时间
    public LinearLayout layout_edit_template;//修改模板
    public View view_bg;// 弹出更多代码块时的透明背景
    ScaleAnimation animationHide;
    ScaleAnimation animationShow;
    private NoteViewFragmentActivity mActicity;
    private NoteViewFragmentController controller;

    /**
     * Order matters: initListener attaches the click listener to view_bg, and initHeight measures
     * the views, so both need the lookups that initView does first.
     */
    public NoteViewFragmentInitAnimator(NoteViewFragmentActivity activity, NoteViewFragmentController controller) {
        mActicity = activity;
        this.controller = controller;
        initView();
        initListener();
        initHeight();
        hide();
    }


    private void initListener() {
        view_bg.setOnClickListener(controller);

        initAnimation();

        // These two ScaleAnimation instances are built once and reused by hideImage for every bar
        // icon.
        scaleShowTop();
        scaleHideTop();
    }

    private void initView() {

        layout_diary_information = (LinearLayout) mActicity.findViewById(R.id.layout_diary_information);
        layout_collect_information = (LinearLayout) mActicity.findViewById(R.id.layout_collect_information);
        layout_diary_share = (LinearLayout) mActicity.findViewById(R.id.layout_diary_share);
        rl_view_top = (RelativeLayout) mActicity.findViewById(R.id.rl_view_top);
        rl_view_bottom = (RelativeLayout) mActicity.findViewById(R.id.rl_view_bottom);
        layout_modify_time = (LinearLayout) mActicity.findViewById(R.id.layout_modify_time);
        layout_edit_template = (LinearLayout) mActicity.findViewById(R.id.layout_edit_template);
        view_bg = mActicity.findViewById(R.id.view_bg);
    }

    /**
     * Heights stored here are cached for the lifetime of this object and used as the open targets
     * for the details panel, the time panel and the template panel, and as the slide distance for
     * the bottom bar.
     */
    private void initHeight() {
        topHeight = CommUtils.getMeasureHeight(rl_view_top);
        bottomHeight = CommUtils.getMeasureHeight(rl_view_bottom);
        bottomLayoutHeight = CommUtils.getMeasureHeight(layout_diary_information);
        modifyTimeHeight = CommUtils.getMeasureHeight(layout_modify_time);
        layoutTemplateHeight = CommUtils.getMeasureHeight(layout_edit_template);

    }

    /**
     * flag true grows the details panel from 0 to bottomLayoutHeight and fades the background in;
     * false shrinks it back, and isFrom true skips the background fade-out, so the caller keeps
     * the dim layer. keycodeBack passes false, so the background fades out too.
     */
    public void selectMoreInformation(final boolean flag, final boolean isFrom) {
        isOpenMore = flag;
        if (flag) {
            animator = ValueAnimator.ofInt(0, bottomLayoutHeight);
            alpaAnimator.start();
        } else {
            animator = ValueAnimator.ofInt(bottomLayoutHeight, 0);
            if (!isFrom) {
                alpaAnimator2.start();
            }
        }
        // Each frame writes the animated int straight into the layout params height and requests
        // layout; with bottomLayoutHeight 200 the panel height runs from 0 to 200 over 300 ms.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animator.getAnimatedValue();
                layout_diary_information.getLayoutParams().height = value;
                layout_diary_information.requestLayout();
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    public void selectMoreCollectInformation(final boolean flag) {
        // Re-measured on each call, so both opening and closing use the panel's current measured
        // height rather than a cached one.
        bottomCollectLayoutHeight = CommUtils.getMeasureHeight(layout_collect_information);
        isOpenCollectMore = flag;
        if (flag) {
            animatorCollect = ValueAnimator.ofInt(0, bottomCollectLayoutHeight);
            alpaAnimator.start();
        } else {
            animatorCollect = ValueAnimator.ofInt(bottomCollectLayoutHeight, 0);
            alpaAnimator2.start();
        }
        animatorCollect.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animatorCollect.getAnimatedValue();
                layout_collect_information.getLayoutParams().height = value;
                layout_collect_information.requestLayout();
            }
        });
        animatorCollect.setDuration(300);
        animatorCollect.start();
    }

    public void selectShare(final boolean flag) {
        // Same pattern as the details panel, but it reuses the shared animator field and measures
        // the share panel again on each call.
        bottomLayoutShareHeight = CommUtils.getMeasureHeight(layout_diary_share);
        isOpenShare = flag;
        if (flag) {
            animator = ValueAnimator.ofInt(0, bottomLayoutShareHeight);
            alpaAnimator.start();
        } else {
            animator = ValueAnimator.ofInt(bottomLayoutShareHeight, 0);
            alpaAnimator2.start();
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animator.getAnimatedValue();
                layout_diary_share.getLayoutParams().height = value;
                layout_diary_share.requestLayout();
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Grows a view from zero to full size around its own centre; the overshoot briefly passes full
     * size, and fillAfter keeps the final scale once it ends.
     */
    public void scaleShowTop() {
        animationShow = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                                           Animation.RELATIVE_TO_SELF, 0.5f,
                                           Animation.RELATIVE_TO_SELF, 0.5f);
        animationShow.setDuration(300);
        animationShow.setFillAfter(true);
        animationShow.setInterpolator(new OvershootInterpolator());

    }

    /**
     * Shrinks around the centre to zero; fillAfter leaves the icon at zero size, which is how the
     * icons stay hidden after the animation.
     */
    public void scaleHideTop() {
        animationHide = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                                           Animation.RELATIVE_TO_SELF, 0.5f,
                                           Animation.RELATIVE_TO_SELF, 0.5f);
        animationHide.setDuration(300);
        animationHide.setFillAfter(true);

    }

    /**
     * The fade-in sets view_bg VISIBLE when it starts so the layer shows before its alpha rises.
     * The fade-out sets it GONE only when it ends, so the fade can be seen and the layer then
     * stops taking clicks.
     */
    public void initAnimation() {
        alpaAnimator = ValueAnimator.ofFloat(0, 0.6f);
        alpaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) alpaAnimator.getAnimatedValue();
                view_bg.setAlpha(value);
                view_bg.requestLayout();
            }
        });
        alpaAnimator.setDuration(300);
        alpaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                view_bg.setVisibility(View.VISIBLE);
            }
        });
        alpaAnimator2 = ValueAnimator.ofFloat(0.6f, 0.0f);
        alpaAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) alpaAnimator2.getAnimatedValue();
                view_bg.setAlpha(value);
                view_bg.requestLayout();
            }
        });
        alpaAnimator2.setDuration(300);
        alpaAnimator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                view_bg.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opening the time panel starts no background fade-in, while closing it does start the
     * fade-out.
     */
    public void showChangeTime(boolean flag) {
        isOpenPickerTime = flag;
        if (flag) {
            animator2 = ValueAnimator.ofInt(0, modifyTimeHeight);
        } else {
            animator2 = ValueAnimator.ofInt(modifyTimeHeight, 0);
            alpaAnimator2.start();
        }
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animator2.getAnimatedValue();
                layout_modify_time.getLayoutParams().height = value;
                layout_modify_time.requestLayout();
            }
        });
        animator2.setDuration(300);
        animator2.start();
    }

    public void showChangeTemplates(boolean isShow) {
        isOpenChangeTemplate = isShow;
        if (isShow) {
            layoutTemplateAnimator = ValueAnimator.ofInt(0, layoutTemplateHeight);
            alpaAnimator.start();
        } else {
            layoutTemplateAnimator = ValueAnimator.ofInt(layoutTemplateHeight, 0);
            alpaAnimator2.start();
        }
        layoutTemplateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) layoutTemplateAnimator.getAnimatedValue();
                layout_edit_template.getLayoutParams().height = value;
                layout_edit_template.requestLayout();
            }
        });
        layoutTemplateAnimator.setDuration(300);
        layoutTemplateAnimator.start();
    }

    /**
     * 显示或隐藏顶部栏和底部栏
     */
    public void showTopAndBottom(boolean isShow) {
        // Static flag on the activity class, so it reflects the latest call across all instances.
        NoteViewFragmentActivity.isShowTopAndBottom = isShow;

        hideImage(mActicity.iv_back, isShow);
        hideImage(mActicity.diary_edit, isShow);


        // The template icon is animated only for NoteDataInfo data; in theme mode only when ntype
        // matches an entry of EditorConst.THEME_NAME, and a repeated match would restart the
        // animation.
        if (mActicity.mDataInfo instanceof NoteDataInfo) {
            if (mActicity.isTheme) {
                for (String name : EditorConst.THEME_NAME) {
                    if (name.equals(((NoteDataInfo) mActicity.mDataInfo).ntype)) {
                        hideImage(mActicity.iv_change_template, isShow);
                    }
                }
            } else {
                hideImage(mActicity.iv_change_template, isShow);
            }
        }
        // Clickability follows isShow for all three icons, including the template icon when its
        // animation was skipped above.
        mActicity.iv_back.setClickable(isShow);
        mActicity.diary_edit.setClickable(isShow);
        mActicity.iv_change_template.setClickable(isShow);

        topIsShow = isShow;
        // Clears any view animation on the bottom bar before the property animations below move
        // it.
        rl_view_bottom.clearAnimation();
        if (isShow) {
            rl_view_bottom.animate().translationX(0).translationY(0);
            rl_view_bottom.animate().alpha(1.0f);
        } else {
            // Hiding slides the bar down by its own measured height and leaves it at half opacity;
            // showing returns it to offset 0 and full opacity.
            rl_view_bottom.animate().translationX(0).translationY(bottomHeight);
            rl_view_bottom.animate().alpha(0.5f);
        }

    }

    private void hideImage(final ImageView imageView, boolean show) {
        // Clearing first makes a shared animation restart from its beginning on this icon.
        imageView.clearAnimation();
        if (show) {
            imageView.startAnimation(animationShow);
        } else {
            imageView.startAnimation(animationHide);
        }
    }

    /**
     * The worker thread only posts back to the UI thread, where the view changes must run, so the
     * bars hide in a later UI pass instead of during the constructor.
     */
    public void hide() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mActicity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showTopAndBottom(false);
                    }
                });
            }
        }).start();
    }

    /**
     * Closes at most one open panel per back press, in this order: template, details, collect,
     * share, time. Returns false when a panel was closed, so the caller does not finish; returns
     * true when none is open.
     */
    public boolean keycodeBack() {
        boolean isFinish = true;//可以结束
        if (isOpenChangeTemplate) {
            showChangeTemplates(false);
            isFinish = false;
        } else if (isOpenMore) {
            selectMoreInformation(false, false);
            isFinish = false;
        } else if (isOpenCollectMore) {
            selectMoreCollectInformation(false);
            isFinish = false;
        } else if (isOpenShare) {
            selectShare(false);
            isFinish = false;
        } else if (isOpenPickerTime) {
            showChangeTime(false);
            isFinish = false;
        }else {
            isFinish = true;
        }
        return isFinish;

    }
}
