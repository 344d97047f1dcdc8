// Stand-in for afollestad's material-dialogs library (com.afollestad.materialdialogs), which no Maven
// registry serves as a jar: a plain android Dialog, laid out in code (icon and title, content text or a
// progress bar beside it, then the negative and positive buttons), whose buttons call the Builder's
// callbacks and then dismiss it.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MaterialDialog extends Dialog {

    private final Builder mBuilder;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        mBuilder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        setCancelable(builder.cancelable);
        setOnCancelListener(builder.cancelListener);
        setContentView(buildContent());
    }

    private View buildContent() {
        Context ctx = getContext();
        int pad = dp(24);
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(8));

        if (mBuilder.title != null || mBuilder.iconRes != 0) {
            LinearLayout titleRow = new LinearLayout(ctx);
            titleRow.setOrientation(LinearLayout.HORIZONTAL);
            titleRow.setGravity(Gravity.CENTER_VERTICAL);
            if (mBuilder.iconRes != 0) {
                ImageView icon = new ImageView(ctx);
                icon.setImageResource(mBuilder.iconRes);
                icon.setPadding(0, 0, dp(16), 0);
                titleRow.addView(icon);
            }
            if (mBuilder.title != null) {
                TextView title = new TextView(ctx);
                title.setText(mBuilder.title);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                titleRow.addView(title);
            }
            titleRow.setPadding(0, 0, 0, dp(16));
            root.addView(titleRow);
        }

        LinearLayout body = new LinearLayout(ctx);
        body.setOrientation(LinearLayout.HORIZONTAL);
        body.setGravity(Gravity.CENTER_VERTICAL);
        if (mBuilder.showProgress) {
            // The bar can't be updated once built. The real MaterialDialog offers setProgress and
            // incrementProgress, but here a determinate bar stays at zero.
            ProgressBar bar = mBuilder.indeterminateProgress
                    ? new ProgressBar(ctx)
                    : new ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal);
            bar.setIndeterminate(mBuilder.indeterminateProgress);
            if (!mBuilder.indeterminateProgress) {
                bar.setMax(mBuilder.progressMax);
            }
            bar.setPadding(0, 0, dp(16), 0);
            body.addView(bar);
        }
        if (mBuilder.content != null) {
            TextView content = new TextView(ctx);
            content.setText(mBuilder.content);
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            body.addView(content);
        }
        if (body.getChildCount() > 0) {
            root.addView(body);
        }

        LinearLayout buttons = new LinearLayout(ctx);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, dp(16), 0, 0);
        addButton(buttons, DialogAction.NEGATIVE, mBuilder.negativeText, mBuilder.negativeColor);
        addButton(buttons, DialogAction.POSITIVE, mBuilder.positiveText, mBuilder.positiveColor);
        if (buttons.getChildCount() > 0) {
            root.addView(buttons, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return root;
    }

    private void addButton(LinearLayout row, final DialogAction which, CharSequence text, Integer color) {
        if (text == null) {
            return;
        }
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTag(which);
        button.setAllCaps(true);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setPadding(dp(12), dp(10), dp(12), dp(10));
        if (color != null) {
            button.setTextColor(color);
        }
        button.setClickable(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(which);
            }
        });
        row.addView(button);
    }

    private void onButtonClick(DialogAction which) {
        if (mBuilder.callback != null) {
            if (which == DialogAction.POSITIVE) {
                mBuilder.callback.onPositive(this);
            } else if (which == DialogAction.NEGATIVE) {
                mBuilder.callback.onNegative(this);
            }
        }
        SingleButtonCallback single = which == DialogAction.POSITIVE ? mBuilder.onPositive : mBuilder.onNegative;
        if (single != null) {
            single.onClick(this, which);
        }
        // This always dismisses after a button click, like the library's default. The library can
        // turn that off with Builder.autoDismiss(false), which this stub lacks.
        dismiss();
    }

    private int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public abstract static class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }
    }

    public static class Builder {
        protected final Context context;
        protected CharSequence title;
        protected CharSequence content;
        protected int iconRes;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected Integer positiveColor;
        protected Integer negativeColor;
        protected boolean showProgress;
        protected boolean indeterminateProgress;
        protected int progressMax;
        protected boolean cancelable = true;
        protected DialogInterface.OnCancelListener cancelListener;
        protected boolean canceledOnTouchOutside = true;
        protected ButtonCallback callback;
        protected SingleButtonCallback onPositive;
        protected SingleButtonCallback onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder iconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder positiveText(int positiveRes) {
            return positiveText(context.getText(positiveRes));
        }

        public Builder positiveText(CharSequence message) {
            this.positiveText = message;
            return this;
        }

        public Builder negativeText(int negativeRes) {
            return negativeText(context.getText(negativeRes));
        }

        public Builder negativeText(CharSequence message) {
            this.negativeText = message;
            return this;
        }

        public Builder positiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder negativeColor(int color) {
            this.negativeColor = color;
            return this;
        }

        /** A progress bar beside the content: spinning when indeterminate, else a bar out of max. */
        public Builder progress(boolean indeterminate, int max) {
            this.showProgress = true;
            this.indeterminateProgress = indeterminate;
            this.progressMax = max;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            this.canceledOnTouchOutside = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder cancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
