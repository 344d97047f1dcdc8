/*
 * Makes a calendar header collapse to its week-label row and expand again under vertical drags, by
 * giving this layout a negative top padding and shifting the view pager with negative margins. It
 * has two states: expanded, with the display mode normal and the gesture mode push, and collapsed,
 * with the display mode single line and the gesture mode pull. onInterceptTouchEvent takes
 * vertical drags in the direction the current gesture mode allows. onTouchEvent follows the
 * finger, and on release either finishes or reverts the move through animController or a direct
 * snap. onLayout must run before any touch, because it fills the child references and heights that
 * the handlers cast and divide by.
 */
package com.weldario.app.note.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.weldario.app.unit.view.WrapContentHeightViewPager;
import com.weldario.mark.common.utils.CommLog;

public class CalendarVerticalScrollView extends LinearLayout {

    private static final String TAG = CalendarVerticalScrollView.class.getSimpleName();
    private Context mContext;
    /**
     * Duration in milliseconds of every release animation that animController starts.
     */
    private static long ANIM_DURATION = 300;
    private RelativeLayout mBeautyTop;
    private LinearLayout mWeekLabel;
    private WrapContentHeightViewPager mViewPager;
    private LinearLayout.LayoutParams mViewPagerLayoutParams;
    private RecyclerView mRecycleView;
    /**
     * A detached View created fresh for each animation; only its animated translationY is read, as
     * a number source for the padding and margins.
     */
    private View mGhostView;


    /**
     * Example: a 400 px top area with a 100 px week label gives 300, so the top padding runs from
     * 0 (expanded) to -300 (collapsed).
     */
    private int mAllowPushRange; //可以推上去的范围  视图高度 - 周标题高度
    private int mBeautyTopHeight = 0;
    private int mWeekLabelHeight = 0;
    private int mViewPagerHeight = 0;
    /**
     * Always changed together with mGestureMode: normal pairs with push and single line pairs with
     * pull, in init and in both release branches.
     */
    private int mDisplayMode = DISPLAY_NORMAL;
    private static final int DISPLAY_NORMAL = 0;
    private static final int DISPLAY_SINGLE_LINE = 1;
    private String mGestureMode = GESTURE_PUSH;
    private static final String GESTURE_PUSH = "handlePush";
    private static final String GESTURE_PULL = "handlePull";
    /**
     * The view pager's top and bottom margins for its selected line, copied from
     * getMarginTopAndBottom during a push; their negatives are the pager margins once the header
     * is fully collapsed.
     */
    private int mSelLineMarginTop = 0;
    private int mSelLineMarginBottom = 0;
    /**
     * Share of the padding offset applied to the pager's top and bottom margins; computed during a
     * push move and reused by single-line moves and by every animation.
     */
    private float mMovingProportionT = 1.0f;
    private float mMovingProportionB = 1.0f;
    /**
     * Pixel thresholds: a drag counts as vertical only if it moves more than the Y value
     * vertically while staying under the X value horizontally.
     */
    private int mMinimumValueOfScrollingX = 50;
    private int mMinimumValueOfScrollingY = 60;
    /**
     * Down position seen by onInterceptTouchEvent, kept apart from mDownX and mDownY in
     * onTouchEvent; zero means not yet set.
     */
    private float mDispatchDownX = 0;
    private float mDispatchDownY = 0;

    /**
     * Down position for onTouchEvent. After an interception the ACTION_DOWN went to a child, so
     * these stay zero and the first ACTION_MOVE seen here sets them.
     */
    private float mDownX = 0;
    private float mDownY = 0;

    /**
     * Last drag offsets from onTouchEvent; onInterceptTouchEvent declares locals of the same names
     * and does not touch these.
     */
    private int offsetX;
    private int offsetY;

    public CalendarVerticalScrollView(Context context) {
        this(context, null);
    }

    public CalendarVerticalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);

    }

    public CalendarVerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Puts both modes, both proportions and both thresholds back to their starting values;
     * children are not available yet, so their lookup is left to onLayout.
     */
    private void init(Context context) {
        mContext = context;
        int count = this.getChildCount();
        mDisplayMode = DISPLAY_NORMAL;
        mGestureMode = GESTURE_PUSH;
        mMovingProportionT = 1.0f;
        mMovingProportionB = 1.0f;
        mMinimumValueOfScrollingX = 50;
        mMinimumValueOfScrollingY = 60;
    }


    /**
     * Depth-first search through nested ViewGroups that stores the last WrapContentHeightViewPager
     * and RecyclerView found. It does not descend into either of those, because the instanceof
     * checks come before the ViewGroup branch.
     */
    private void traversalChild(ViewGroup viewGroup){
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof WrapContentHeightViewPager) {
                mViewPager = (WrapContentHeightViewPager) view;
            }else if(view instanceof RecyclerView){
                mRecycleView = (RecyclerView)view;
            }else if (view instanceof ViewGroup) {
                traversalChild((ViewGroup) view);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Child heights are only known after layout, so every layout pass recomputes them and
     * mAllowPushRange. It expects child 0 to be a RelativeLayout whose child 1 is the week label,
     * and child 1 to be a LinearLayout holding the pager at index 0 and the RecyclerView at index
     * 2; any other layout makes these casts throw.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (this.getChildCount() > 0) {
            mBeautyTop = (RelativeLayout) this.getChildAt(0);
            if (mBeautyTop != null) {

                mBeautyTopHeight = mBeautyTop.getHeight();
                mWeekLabel = (LinearLayout) mBeautyTop.getChildAt(1);
                if (mWeekLabel != null)
                    mWeekLabelHeight = mWeekLabel.getHeight();

                mAllowPushRange = mBeautyTopHeight - mWeekLabelHeight;
            }
            // Unlike mBeautyTop, the pager is read without a null check, so a missing pager fails
            // here rather than later in the touch handlers.
            mViewPager = (WrapContentHeightViewPager) ((LinearLayout) getChildAt(1)).getChildAt(0);
            mViewPagerHeight = mViewPager.getHeight();

            mRecycleView = (RecyclerView) ((LinearLayout) getChildAt(1)).getChildAt(2);


        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * Takes the gesture from child views only for a mostly vertical drag in the direction the
     * current gesture mode allows. Example: in push mode a move of dx 10, dy -70 is intercepted,
     * while dy -70 with dx 55 is left to the children, such as a horizontal page swipe.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDispatchDownX = ev.getX();
                mDispatchDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A zero down position is treated as unset, so a move without a recorded down
                // measures its offsets from itself.
                if (mDispatchDownX == 0) mDispatchDownX = ev.getX();
                if (mDispatchDownY == 0) mDispatchDownY = ev.getY();
                float moveX = ev.getX();
                float moveY = ev.getY();
                int offsetX = (int) (moveX - mDispatchDownX);
                int offsetY = (int) (moveY - mDispatchDownY);
                CommLog.d(TAG," offset value:"+offsetX+"/"+offsetY);
                // Push accepts only upward drags (negative offsetY) and pull only downward ones;
                // the same 60 px and 50 px limits apply to both.
                if (mGestureMode.equals(GESTURE_PUSH) ) {
                    if(offsetY < 0 && Math.abs(offsetY) > mMinimumValueOfScrollingY && Math.abs(offsetX) < mMinimumValueOfScrollingX){
                        CommLog.d(TAG," intercept PUSH ");
                        return true;
                    }
                }else if(mGestureMode.equals(GESTURE_PULL)){
                    if(offsetY > 0 && Math.abs(offsetY) > mMinimumValueOfScrollingY && Math.abs(offsetX) < mMinimumValueOfScrollingX){
                        CommLog.d(TAG," intercept PULL ");
                        return true;
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                float upX = ev.getX();
                float upY = ev.getY();
                CommLog.d(TAG,"dispatch action up"+upX+"/"+upY);
                // The stored down position is cleared before the check, so the next gesture starts
                // fresh; a release more than 60 px from the down point vertically is intercepted
                // even if no move was.
                int calc = (int)Math.abs(upY - mDispatchDownY);
                mDispatchDownX = 0;
                mDispatchDownY = 0;
                if (calc > mMinimumValueOfScrollingY) return true;
            default:
                break;
        }
        CommLog.d(TAG,"dispatch value:"+super.onInterceptTouchEvent(ev));
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Drags the header with the finger while moving, then on release decides from the distance
     * whether to finish the collapse or expand, or to go back. It always returns true, so it keeps
     * receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CommLog.d(TAG,"onTouchEvent.....");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                CommLog.d(TAG,"action_down :"+mDownX+"/"+mDownY);
                break;
            case MotionEvent.ACTION_MOVE:
                switch (mDisplayMode){
                    case DISPLAY_NORMAL:
                        CommLog.d(TAG,"moving---DISPLAY_NORMAL");
                        // Seeds a missing down point from this move, as happens after an
                        // interception, so the offset is measured from where this view took over.
                        if (mDownX == 0)mDownX = event.getX();
                        if (mDownY == 0) mDownY = event.getY();
                        CommLog.d(TAG,"moving--down :"+mDownX+"/"+mDownY);
                        float moveX = event.getX();
                        float moveY = event.getY();
                        offsetX = (int) (moveX - mDownX);
                        offsetY = (int) (moveY - mDownY);
                        CommLog.e(TAG,"offsetY:"+offsetY);
                        // 上推标识
                        CommLog.e(TAG,"paddingTop:"+offsetY);
                        // Only upward drags move the header, and only while the current padding
                        // has not yet reached the full push range.
                        if (offsetY < 0 && Math.abs(getPaddingTop()) < mAllowPushRange) {
                            setPadding(0,offsetY,0,0);

                            //上下view也跟着移动
                            int[] marginTopAndB = mViewPager.getMarginTopAndBottom();
                            if(marginTopAndB == null){
                                marginTopAndB = new int[]{0, 0};
                            }
                            mSelLineMarginTop = marginTopAndB[0];
                            mSelLineMarginBottom = marginTopAndB[1];
                            CommLog.d(TAG,"selMargin："+mSelLineMarginTop+"/"+mSelLineMarginBottom);

                            // Works out to margin divided by range. Example: range 300 and a top
                            // margin of 120 give 0.4. With a positive range, a zero margin makes
                            // the float division give infinity and so a proportion of 0, with no
                            // exception.
                            float proportionT = 1.0f / ((1.0f * mAllowPushRange / mSelLineMarginTop));
                            float proportionB = 1.0f / ((1.0f * mAllowPushRange / mSelLineMarginBottom));
                            mMovingProportionT = proportionT;
                            mMovingProportionB = proportionB;
                            CommLog.d(TAG,"proportion："+proportionT+"/"+proportionB);
                            // Example: offsetY -150 with proportion 0.4 gives a top margin of -60,
                            // so the pager moves up by less than the padding does.
                            int topMargin = (int) (offsetY * proportionT);
                            int bottomMargin = (int) (offsetY * proportionB);
                            LinearLayout.LayoutParams vlp = (LayoutParams) mViewPager.getLayoutParams();
                            vlp.topMargin = topMargin;
                            vlp.bottomMargin = bottomMargin;
                            mViewPager.setLayoutParams(vlp);

                            CommLog.d(TAG,"moving---DISPLAY_NORMAL："+vlp.topMargin+"/"+vlp.bottomMargin);
                        }
                        break;
                    case DISPLAY_SINGLE_LINE:
                        CommLog.d(TAG,"moving---DISPLAY_SINGLE_LINE");
                        if (mDownX == 0) mDownX = event.getX();
                        if (mDownY == 0) mDownY = event.getY();
                        // In the collapsed state only the vertical offset matters; downward drags
                        // re-expand the header.
                        float mMoveY = event.getY();
                        offsetY = (int)(mMoveY - mDownY);
                        // Clamping stops the padding from going positive. Example: range 300 and a
                        // 350 px drag becomes 300, so top is 0.
                        if(offsetY > mAllowPushRange){
                            offsetY = mAllowPushRange;
                            CommLog.d(TAG,"offsetY = mAllowPushRange");
                        }
                        // Padding measured from the collapsed position. Example: range 300 and a
                        // 100 px downward drag give -200, and with proportion 0.4 a top margin of
                        // -80.
                        int top = offsetY - mAllowPushRange;
                        CommLog.d(TAG,"singleLine moving top value:"+Math.abs(top)+"/"+offsetY+"/"+mAllowPushRange);
                        if (offsetY > 0 && Math.abs(offsetY) <= mAllowPushRange) {
                            setPadding(0,top,0,0);
                            LayoutParams vlp = (LayoutParams) mViewPager.getLayoutParams();
                            float proportionT = (float)mMovingProportionT;
                            float proportionB = (float)mMovingProportionB;
                            vlp.topMargin = (int) (top * proportionT);
                            vlp.bottomMargin = (int) (top * proportionB);
                            mViewPager.setLayoutParams(vlp);
                        }

                        break;
                    default:
                        break;
                }
                break;
            // Decides the final state from the vertical distance of the whole gesture, measured
            // against half of the top area's height.
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();
                int calc = (int)Math.abs(upY - mDownY);
                // A drag against the allowed direction counts as distance zero, which always falls
                // below the half-height limit and leads to the spring-back branch.
                if ((mDisplayMode == DISPLAY_NORMAL && upY > mDownY) || (mDisplayMode == DISPLAY_SINGLE_LINE && upY < mDownY)) calc = 0;
                mDownX = 0;
                mDownY = 0;
                switch (mDisplayMode){
                    case DISPLAY_NORMAL:
                        CommLog.d(TAG,"up======DISPLAY_NORMAL");
                        // Example: a 400 px top area gives a 200 px threshold. Releasing after 250
                        // px collapses the header; releasing after 150 px springs it back open.
                        if (calc >= mBeautyTopHeight/2) {
                            mViewPager.setScrollPermission(false);
                            // Below the full range the rest of the way is animated; at or past the
                            // range the header is already fully pushed, so the collapsed layout is
                            // set directly.
                            if(calc < mAllowPushRange){
                                animController(calc, mBeautyTopHeight);
                            }else{
                                setPadding(0,-mAllowPushRange,0,0);
                                mViewPagerLayoutParams = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
                                mViewPagerLayoutParams.topMargin = -mSelLineMarginTop;
                                mViewPagerLayoutParams.bottomMargin = -mSelLineMarginBottom;
                                mViewPager.setLayoutParams(mViewPagerLayoutParams);
                            }

                            // The modes change only after animController has returned, because it
                            // picks its branch from the gesture mode that is still current, push
                            // here.
                            mDisplayMode = DISPLAY_SINGLE_LINE;
                            mGestureMode = GESTURE_PULL;
                        }else if(calc < mBeautyTopHeight/2){
                            mViewPager.setScrollPermission(true);
                            CommLog.e(TAG,"calc up:" +calc);
                            animController(calc,mBeautyTopHeight);
                            mDisplayMode = DISPLAY_NORMAL;
                            mGestureMode = GESTURE_PUSH;
                        }

                        // Kept so the single-line release log can read these margins on the next
                        // release.
                        mViewPagerLayoutParams = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
                        break;
                    case DISPLAY_SINGLE_LINE:
                        CommLog.d(TAG,"up======DISPLAY_SINGLE_LINE"+mViewPagerLayoutParams.topMargin+"/"+mViewPagerLayoutParams.bottomMargin);
                        // A short pull snaps back to the collapsed layout while the pager's
                        // scrolling stays switched off; a pull of at least half the height expands
                        // the header and switches scrolling back on.
                        if(calc < mBeautyTopHeight/2){
                            mViewPager.setScrollPermission(false);

                            animController(calc,mBeautyTopHeight);

                            mDisplayMode = DISPLAY_SINGLE_LINE;
                            mGestureMode = GESTURE_PULL;
                        }else if(calc >= mBeautyTopHeight/2){
                            mViewPager.setScrollPermission(true);
                            if(calc < mAllowPushRange){
                                animController(calc,mBeautyTopHeight);
                            }else{
                                setPadding(0,0,0,0);
                                LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
                                vlp.topMargin = 0;
                                vlp.bottomMargin = 0;
                                mViewPager.setLayoutParams(vlp);
                            }
                            mDisplayMode = DISPLAY_NORMAL;
                            mGestureMode = GESTURE_PUSH;
                        }

                        break;
                    default:
                        break;
                }
                break;
            default:
                break;

        }
        // Returning true on every event, ACTION_DOWN included, keeps this view as the target for
        // the rest of the gesture.
        return true;
    }

    /**
     * animController stores each animation it starts in mPullAndReleaseUpAnimator, whichever of
     * its four branches it takes.
     */
    public ObjectAnimator mPushAndReleaseDownAnimator;
    public ObjectAnimator mPushAndReleaseUpAnimator;
    public ObjectAnimator mPullAndReleaseUpAnimator;
    public ObjectAnimator mPullAndReleaseDownAnimator;

    /**
     * @param judgementAbsOffsetY     判断是回弹上去还是伸缩下去的标准
     * @param totalHeight             原始头部高度
     */
    private synchronized void animController(final int judgementAbsOffsetY, final int totalHeight) {
        // The four branches each animate a value from 0 to a signed distance, add it to the
        // padding and margins current when the release happened, and set the exact end layout in
        // onAnimationEnd so that rounding cannot leave the header in between.
        mGhostView = new View(mContext);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
        // Margins at release are captured once, so every animation frame adds its scaled value to
        // the same base instead of building on the previous frame.
        final float initialTM = layoutParams.topMargin;
        final float initialBM = layoutParams.bottomMargin;
        // The current gesture mode and the half-height limit select one of four moves: pull below
        // half goes back to collapsed, pull at or above half expands, push below half goes back to
        // expanded, push at or above half collapses.
        switch (mGestureMode) {
            case GESTURE_PULL:
                // Example: range 300 and a 80 px pull: the value runs 0 to -80, so the padding
                // goes from -220 back to -300.
                if (judgementAbsOffsetY < totalHeight / 2) {
                    //回弹
                    mPullAndReleaseUpAnimator = ObjectAnimator.ofFloat(mGhostView,"translationY",0,-judgementAbsOffsetY).setDuration(ANIM_DURATION);
                    mPullAndReleaseUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float cVal = (float) ((float) animation.getAnimatedValue());
                            CommLog.d(TAG, "cval:" + cVal);
                            // Rebuilds the padding from the collapsed baseline plus the dragged
                            // distance, then subtracts the animated value as it moves away from
                            // zero.
                            setPadding(0, -mAllowPushRange + judgementAbsOffsetY + (int)cVal, 0, 0);
                            float tmargin = cVal * mMovingProportionT;
                            float bmargin = cVal * mMovingProportionB;
                            LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
                            vlp.topMargin = (int) (initialTM + tmargin);
                            vlp.bottomMargin = (int) (initialBM + bmargin);
                            mViewPager.setLayoutParams(vlp);
                        }

                    });
                    mPullAndReleaseUpAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Exact collapsed layout: full negative range and the pager margins
                            // set to the negated selected-line margins.
                            setPadding(0, -mAllowPushRange, 0, 0);

                            LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
                            vlp.topMargin = -mSelLineMarginTop;
                            vlp.bottomMargin = -mSelLineMarginBottom;
                            mViewPager.setLayoutParams(vlp);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    mPullAndReleaseUpAnimator.start();


                } else if (judgementAbsOffsetY >= totalHeight / 2) {
                    // Example: range 300 and a 200 px pull: the value runs 0 to 100, moving the
                    // padding from -100 to 0. The caller only comes here when the pull is shorter
                    // than the range.
                    mPullAndReleaseUpAnimator = ObjectAnimator.ofFloat(mGhostView,"translationY",0,mAllowPushRange - judgementAbsOffsetY).setDuration(ANIM_DURATION);
                    mPullAndReleaseUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float cVal = (float) ((float) animation.getAnimatedValue());
                            setPadding(0, (int) (-mAllowPushRange + judgementAbsOffsetY + cVal), 0, 0);
                            float tmargin = cVal * mMovingProportionT;
                            float bmargin = cVal * mMovingProportionB;
                            LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
                            vlp.topMargin = (int) (initialTM + tmargin);
                            vlp.bottomMargin = (int) (initialBM + bmargin);

                            mViewPager.setLayoutParams(vlp);
                        }

                    });
                    mPullAndReleaseUpAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Exact expanded layout with no padding or margin offset.
                            setPadding(0, 0, 0, 0);
                            LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
                            vlp.topMargin = 0;
                            vlp.bottomMargin = 0;
                            mViewPager.setLayoutParams(vlp);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    mPullAndReleaseUpAnimator.start();
                }

                break;
            case GESTURE_PUSH:
                if (judgementAbsOffsetY < totalHeight / 2) {
                    // Spring-back after a short push. Example: a 120 px push gives a value from 0
                    // to 120, so the padding goes from -120 to 0 and the margins rise from their
                    // negative start back to zero.
                    mPullAndReleaseUpAnimator = ObjectAnimator.ofFloat(mGhostView,"translationY",0,judgementAbsOffsetY).setDuration(ANIM_DURATION);
                    mPullAndReleaseUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float cVal = (float) ((float) animation.getAnimatedValue());
                            setPadding(0, (int) (-judgementAbsOffsetY + cVal), 0, 0);
                            float tmargin = cVal * mMovingProportionT;
                            float bmargin = cVal * mMovingProportionB;
                            LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
                            vlp.topMargin = (int) ( initialTM + tmargin);
                            vlp.bottomMargin = (int) ( initialBM + bmargin);
                            mViewPager.setLayoutParams(vlp);
                        }

                    });
                    mPullAndReleaseUpAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The expanded end state matches the pull-expand branch, so the header
                            // rests the same way whichever gesture opened it.
                            setPadding(0, 0, 0, 0);
                            LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
                            vlp.topMargin = 0;
                            vlp.bottomMargin = 0;
                            mViewPager.setLayoutParams(vlp);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    mPullAndReleaseUpAnimator.start();


                } else if (judgementAbsOffsetY >= totalHeight / 2) {
                    // Collapse after a long push. Example: range 300 and a 220 px push: the value
                    // runs 0 to -80, so the padding goes from -220 to -300.
                    mPullAndReleaseUpAnimator = ObjectAnimator.ofFloat(mGhostView,"translationY",0,judgementAbsOffsetY-mAllowPushRange).setDuration(ANIM_DURATION);
                    mPullAndReleaseUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float cVal = (float) ((float) animation.getAnimatedValue());
                            setPadding(0, (int) (-judgementAbsOffsetY + cVal), 0, 0);
                            float tmargin = cVal * mMovingProportionT;
                            float bmargin = cVal * mMovingProportionB;
                            LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
                            vlp.topMargin = (int) (initialTM + tmargin);
                            vlp.bottomMargin = (int) (initialBM + bmargin);
                            mViewPager.setLayoutParams(vlp);
                        }

                    });
                    mPullAndReleaseUpAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Same collapsed end state as the pull spring-back, so the header
                            // rests identically however it got collapsed.
                            setPadding(0, -mAllowPushRange, 0, 0);
                            LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
                            vlp.topMargin = -mSelLineMarginTop;
                            vlp.bottomMargin = -mSelLineMarginBottom;
                            mViewPager.setLayoutParams(vlp);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    mPullAndReleaseUpAnimator.start();

                }
                break;
            default:
                break;
        }
    }
}
