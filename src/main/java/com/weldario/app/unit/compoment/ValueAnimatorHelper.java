/*
 * Animates a panel's height open or closed while a background view fades in or out behind it. The
 * constructor builds two fixed fade animators and makes a tap on the background close the panel.
 * showChangeLayout measures the panel, builds a new height animator on each call, starts the
 * matching fade and records the open state that getIsOpenChangeLayout returns. All three
 * animations last 300 ms.
 */
package com.weldario.app.unit.compoment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import com.weldario.mark.common.utils.CommUtils;

public class ValueAnimatorHelper {

    private View layout_edit_template;
    private View view_edit_bg;

    /**
     * Measured again on every showChangeLayout call, so changes to the panel's content between
     * opens are picked up.
     */
    private int layoutThemeHeight;

    private ValueAnimator layoutTemplateAnimator;
    private ValueAnimator alpaAnimator;
    private ValueAnimator alpaAnimator2;
    private boolean isOpenChangeTemplate = false;


    public ValueAnimatorHelper(View layout_edit_template, View view_edit_bg) {
        this.layout_edit_template = layout_edit_template;
        this.view_edit_bg = view_edit_bg;

        view_edit_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeLayout(false);
            }
        });

        initAnimation();
    }

    private void initAnimation() {
        // Fade-in: the background becomes visible when it starts and rises to 0.8 alpha, so it
        // never becomes fully opaque.
        alpaAnimator = ValueAnimator.ofFloat(0, 0.8f);
        alpaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) alpaAnimator.getAnimatedValue();
                view_edit_bg.setAlpha(value);
                view_edit_bg.requestLayout();
            }
        });
        alpaAnimator.setDuration(300);
        alpaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view_edit_bg.setVisibility(View.VISIBLE);
            }
        });

        // Fade-out: mirrors the fade-in and sets the background to GONE only at the end, so it
        // stays visible while fading.
        alpaAnimator2 = ValueAnimator.ofFloat(0.8f, 0);
        alpaAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) alpaAnimator2.getAnimatedValue();
                view_edit_bg.setAlpha(value);
                view_edit_bg.requestLayout();
            }
        });
        alpaAnimator2.setDuration(300);
        alpaAnimator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view_edit_bg.setVisibility(View.GONE);
            }
        });
    }



    @SuppressWarnings("ResourceType")
    public void showChangeLayout(boolean isOpen) {
          // Both directions use the freshly measured height. For example, a measured 400 px opens
          // as 0 to 400 and closes as 400 to 0, each over 300 ms.
          layoutThemeHeight = CommUtils.getMeasureHeight(layout_edit_template);
        if (isOpen) {
            layoutTemplateAnimator = ValueAnimator.ofInt(0, layoutThemeHeight);
            alpaAnimator.start();
            isOpenChangeTemplate = true;
        } else {
            layoutTemplateAnimator = ValueAnimator.ofInt(layoutThemeHeight, 0);
            alpaAnimator2.start();
            // Set when the animation starts, not when it ends, so getIsOpenChangeLayout already
            // returns the target state during the animation.
            isOpenChangeTemplate = false;
        }
        // Each update writes the animated int into the panel's layout params height and requests a
        // new layout.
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

    public boolean getIsOpenChangeLayout() {
        return isOpenChangeTemplate;
    }
}
