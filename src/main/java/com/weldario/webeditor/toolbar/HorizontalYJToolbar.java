/*
 * Horizontal LinearLayout toolbar that, after inflation, attaches itself as click listener to its
 * child image buttons and forwards each click to a YjToolbarListener, passing the clicked button's
 * view id. The picture button is wired only on devices that report the camera feature and is
 * hidden otherwise. Buttons absent from the inflated layout are skipped, and clicks arriving
 * before setToolbarListener are ignored.
 */
package com.weldario.webeditor.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.weldario.webeditor.R;

/**
 * 只显示部分按钮的ToolBar (如果手机没有拍照功能将隐藏拍照按钮)
 */
public class HorizontalYJToolbar extends LinearLayout implements ToolbarListener, View.OnClickListener {
    /**
     * Null until setToolbarListener is called; onClick checks it before forwarding.
     */
    private YjToolbarListener mListener;

    public HorizontalYJToolbar(Context context) {
        this(context, null);
    }

    public HorizontalYJToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalYJToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(View v) {
        // A view whose id matches none of the branches is ignored.
        if (mListener != null) {
            int id = v.getId();
            if (id == R.id.iv_edit_pic_select) {
                mListener.showSelectPic(R.id.iv_edit_pic_select);
            } else if (id == R.id.iv_edit_record_select) {
                mListener.showSelectRecord(R.id.iv_edit_record_select);
            } else if (id == R.id.iv_edit_template_select) {
                mListener.showSelectTemplate(R.id.iv_edit_template_select);
            } else if (id == R.id.iv_edit_emoj_select) {
                mListener.showSelectEmoj(R.id.iv_edit_emoj_select);
            } else if (id == R.id.iv_edit_size_and_color_select) {
                mListener.showSelectSizeAndColor(R.id.iv_edit_size_and_color_select);
            } else if(id == R.id.iv_edit_board_select) {
                mListener.showBoardKey(R.id.iv_edit_board_select);
            }
        }
    }

    @Override
    public void setToolbarListener(YjToolbarListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initImageButton(R.id.iv_edit_template_select);
        initImageButton(R.id.iv_edit_emoj_select);
        initImageButton(R.id.iv_edit_size_and_color_select);
        initImageButton(R.id.iv_edit_record_select);

        // The feature string is PackageManager's camera feature name; without it the picture
        // button gets no listener and is set to GONE.
        if (getContext().getPackageManager().hasSystemFeature("android.hardware.camera")) {
            // 有相机功能
            initImageButton(R.id.iv_edit_pic_select);
        } else {
            // 没相机功能,把初始化按钮设置为gone,
            View view = findViewById(R.id.iv_edit_pic_select);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        initImageButton(R.id.iv_edit_board_select);
    }

    /**
     * Returns null when the id is not in this layout; the callers here ignore the returned button.
     */
    private ImageButton initImageButton(int id) {
        ImageButton button = (ImageButton) findViewById(id);
        if (button != null) {
            button.setOnClickListener(this);
        }
        return button;
    }
}
