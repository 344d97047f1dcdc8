/*
 * Wraps an AlertDialog whose view is a custom layout with a title, content text and two text
 * buttons. The constructor builds the dialog and inflates the layout at once, so the setters work
 * before or after showDialog. Clicks on either button come to this object and go on to the
 * registered DialogClickListener, if there is one. A click does not close the dialog, so the
 * listener must call dismissDialog itself.
 */
package com.weldario.app.unit.compoment;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.weldario.app.unit.R;

/**
 * 模版对话框（官方样式）,可设置标题、提示语，确定取消按钮，按钮可自定义
 *
 * 输出使用alertDialog方式，
 */
@Deprecated
public class SampleDialog implements View.OnClickListener {
    private final static String TAG = SampleDialog.class.getSimpleName();
    private AlertDialog mDialogContainer;
    private Context mContext;
    private TextView tv_sample_dialog_title;
    private TextView tv_sample_dialog_content;
    private TextView btn_negative;
    private TextView btn_positive;
    private View mParentView;
    /**
     * Optional; while it is null, button clicks do nothing.
     */
    private DialogClickListener mDialogClickListener;

    public interface DialogClickListener {
        void positiveClick(View view);
        void negativeClick(View view);
    }

    public SampleDialog(Context ctx) {
        mContext = ctx;
        // The dialog is created here, so the view inflated in initView can be attached before
        // anything is shown.
        mDialogContainer = new AlertDialog.Builder(mContext).create();
        initView();
    }

    private void initView() {
        mParentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_sample_universal,null);
        btn_positive = (TextView) mParentView.findViewById(R.id.btn_positive);
        btn_negative = (TextView) mParentView.findViewById(R.id.btn_negative);
        btn_positive.setOnClickListener(this);
        btn_negative.setOnClickListener(this);
        tv_sample_dialog_title = (TextView) mParentView.findViewById(R.id.tv_sample_dialog_title);
        tv_sample_dialog_content = (TextView) mParentView.findViewById(R.id.tv_sample_dialog_content);
        mDialogContainer.setView(mParentView);
    }

    public void setPositiveText(String text) {
        btn_positive.setText(text);
    }
    public void setNegativeText(String text) {
        btn_negative.setText(text);
    }

    public void setDialogTitle(String title) {
        tv_sample_dialog_title.setText(title);
    }

    public void setDialogContent(String content) {
        tv_sample_dialog_content.setText(content);
    }


    public void showDialog() {
        mDialogContainer.show();
    }

    public void dismissDialog() {
        // The isShowing check makes repeated calls harmless.
        if (mDialogContainer.isShowing()) {
            mDialogContainer.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        // The two ids are checked separately; a view has one id, so at most one callback fires per
        // click.
        if (clickId == R.id.btn_positive) {
            if (mDialogClickListener != null) {
                mDialogClickListener.positiveClick(v);
            }
        }
        if (clickId == R.id.btn_negative) {
            if (mDialogClickListener != null) {
                mDialogClickListener.negativeClick(v);
            }
        }
    }

    public void setDialogClickListener(DialogClickListener listener) {
        mDialogClickListener = listener;
    }
}
