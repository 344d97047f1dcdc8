/*
 * Shows a small popup menu with three text items and passes taps on them to one callback that the
 * caller registers with setOnClickItemListener. The caller picks which of the two light items is
 * shown with setLightText. The caller can measure the content before showing the popup, to decide
 * where to place it. The light item's visibility is also the state reported back by
 * getLightTextIsExit.
 */
package com.weldario.app.note.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldario.app.note.R;

public class BtPopWindowLikeNum extends PopupWindow implements View.OnClickListener{
    private final View mRootView; //总的视图
    private Context context;
    private TextView tv_marktext;
    private TextView tv_lighttext;
    private TextView tv_no_lighttext;
    private OnClickItemListener onClickItemListener;

    public interface OnClickItemListener {
        public void markText();
        public void lightText();
        public void noLightText();
    }

    public BtPopWindowLikeNum(Context context) {
        this.context = context;
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = mLayoutInflater.inflate(R.layout.popup_collect_menu, null);

        tv_marktext = (TextView) mRootView.findViewById(R.id.tv_marktext);
        tv_lighttext = (TextView) mRootView.findViewById(R.id.tv_lighttext);
        tv_no_lighttext = (TextView) mRootView.findViewById(R.id.tv_no_lighttext);

        tv_marktext.setOnClickListener(this);
        tv_lighttext.setOnClickListener(this);
        tv_no_lighttext.setOnClickListener(this);

        this.setContentView(mRootView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setTouchable(true);
        // An empty bitmap drawable gives the popup a background that draws nothing.
        this.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        this.setOutsideTouchable(false);
        // The root also uses this listener, but a tap on it does nothing unless its id equals one
        // of the three item ids.
        mRootView.setOnClickListener(this);
    }

    public int getWidth(int width, int height) {
        // With AT_MOST the result never exceeds the given size; for example, a width of 1080
        // yields a measured width of at most 1080. Each call measures the root again, and
        // getHeight works the same way.
        int w = View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.AT_MOST);
        int h = View.MeasureSpec.makeMeasureSpec(height,
                View.MeasureSpec.AT_MOST);
        mRootView.measure(w, h);
        return mRootView.getMeasuredWidth();
    }

    public int getHeight(int width, int height) {
        int w = View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.AT_MOST);
        int h = View.MeasureSpec.makeMeasureSpec(height,
                View.MeasureSpec.AT_MOST);
        mRootView.measure(w, h);
        return mRootView.getMeasuredHeight();
    }

    public int getLeft() {
        // This is the root's position within its parent, so it is only meaningful once the view
        // has been laid out.
        return mRootView.getLeft();
    }

    @Override
    public void onClick(View v) {
        // Each branch checks the listener, so taps made before setOnClickItemListener is called
        // are ignored.
        int id = v.getId();
        if (id == R.id.tv_marktext) {
            if (null != onClickItemListener) {
                onClickItemListener.markText();
            }
        } else if (id == R.id.tv_lighttext) {
            if (null != onClickItemListener) {
                onClickItemListener.lightText();
            }
        } else if (id == R.id.tv_no_lighttext) {
            if (null != onClickItemListener) {
                onClickItemListener.noLightText();
            }
        }
    }

    //设置是否显示实心标记
    public void setLightText(boolean  b){
        // Exactly one of the two items is visible, and GONE removes the hidden one from the layout
        // so it takes no space.
        if(b){
            tv_lighttext.setVisibility(View.VISIBLE);
            tv_no_lighttext.setVisibility(View.GONE);
        }else{
            tv_lighttext.setVisibility(View.GONE);
            tv_no_lighttext.setVisibility(View.VISIBLE);
        }
    }

    //给外面 提供判断标记是否存在
    public boolean  getLightTextIsExit(){
        // This is true after setLightText(true), or if the item is visible in the layout and
        // setLightText has not yet been called.
        return (View.VISIBLE == tv_lighttext.getVisibility());
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }
}
