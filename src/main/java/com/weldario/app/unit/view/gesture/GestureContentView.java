/*
 * Hosts a single gesture-grid view and keeps it a centered square. The constructor creates the
 * grid with the mode, password and callback, and setParentView attaches this container to a page.
 * onMeasure picks the square's side and onLayout centers it. clearDrawlineState only forwards to
 * the grid.
 */
package com.weldario.app.unit.view.gesture;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 手势密码的九宫格区域：居中放一个正方形的 GestureDrawline，由 setParentView 放进页面的容器。
 */
public class GestureContentView extends ViewGroup {

    private final GestureDrawline mGestureDrawline;

    /**
     * @param context  上下文
     * @param isVerify 是否验证模式（与 passWord 比较），否则为设置模式（回调画出的手势）
     * @param passWord 保存的手势密码
     * @param callBack 回调
     */
    public GestureContentView(Context context, boolean isVerify, String passWord,
                              GestureDrawline.GestureCallBack callBack) {
        super(context);
        mGestureDrawline = new GestureDrawline(context, isVerify, passWord, callBack);
        addView(mGestureDrawline);
    }

    /** 把九宫格放进 parent，占满 parent */
    public void setParentView(ViewGroup parent) {
        // The container fills parent, while the grid inside it stays square.
        parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** 清除已画的图案，见 GestureDrawline.clearDrawlineState */
    public void clearDrawlineState(long delayTime) {
        mGestureDrawline.clearDrawlineState(delayTime);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An unspecified height falls back to the width, so the grid is still square, e.g. inside
        // a scroll view.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? width : MeasureSpec.getSize(heightMeasureSpec);
        // The side is the smaller dimension: 1080 wide by 900 tall gives a 900 square.
        int side = Math.min(width, height);
        mGestureDrawline.measure(MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY));
        // The container itself takes the full size; only the child is square.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int side = mGestureDrawline.getMeasuredWidth();
        // Centers the square: in a 1080x900 container, left is 90 and top is 0.
        int left = (r - l - side) / 2;
        int top = (b - t - side) / 2;
        mGestureDrawline.layout(left, top, left + side, top + side);
    }
}
