/*
 * Wraps a ProgressDialog whose content is one view, inflated once in the constructor, holding a
 * message, an indeterminate spinner, a progress bar and a close button. show sets the message and
 * attaches the view on first display. openShowProgressMessage switches to the bar and close
 * button, onProgressShow moves the bar, closeShowProess switches back to the spinner, and dissmis
 * hides the dialog. Pressing the close button only notifies the registered CloseListener, leaving
 * any dismissing to it.
 */
package com.weldario.mark.common.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldario.mark.common.R;
import com.weldario.mark.common.utils.CommLog;

public class LoadingDialog {

	public static final int MSG_SHOW = 100;
	public static final int MSG_CLOSE = 300;

	public interface CloseListener {

		public void onCloseDialog();

	}

	ProgressDialog pd;
	ProgressBar progressBarLarge;
	ProgressBar progressBarSeek;
	Button btnClose;
	TextView loadingMessage;
	View dialogView;
	View viewBase;

	/**
	 * Called from the close button's click handler; when null, clicks do nothing.
	 */
	CloseListener closeListener;

	private Context ctx;

	public LoadingDialog(Context context) {
		ctx = context;
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialogView = inflater.inflate(R.layout.common_loading, null);
		loadingMessage = (TextView) dialogView.findViewById(R.id.loadingMessage);
		progressBarLarge = (ProgressBar) dialogView.findViewById(R.id.progressBarLarge);
		progressBarSeek = (ProgressBar) dialogView.findViewById(R.id.progressBarSeek);
		btnClose = (Button) dialogView.findViewById(R.id.btnClose);
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (closeListener != null) {
					closeListener.onCloseDialog();
				}
			}
		});
		
		// Spinner mode is the starting state: the close button and progress bar stay hidden until
		// openShowProgressMessage.
		btnClose.setVisibility(View.GONE);
		
		progressBarSeek.setVisibility(View.GONE);

		pd = new ProgressDialog(ctx);
		pd.setCanceledOnTouchOutside(false);
	}

	public ProgressDialog getDialog() {
		return pd;
	}

	public void setOnCloseListener(CloseListener closeListener) {
		this.closeListener = closeListener;
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void setCloseButtonShow(int tag) {
		btnClose.setVisibility(tag);
	}

	public void openShowProgressMessage(int resString) {
		if (pd != null) {
			progressBarLarge.setVisibility(View.GONE);
			progressBarSeek.setVisibility(View.VISIBLE);
			btnClose.setVisibility(View.VISIBLE);
			if (pd.isShowing()) {
				loadingMessage.setText(resString);
			} else {
				// The custom view is set after show(), because showing a ProgressDialog the first
				// time installs its own layout, which would replace a view set earlier.
				pd.show();
				pd.setContentView(dialogView);
				loadingMessage.setText(resString);

			}
		}
	}

	/**
	 * The value goes straight to ProgressBar.setProgress, which clamps it to the bar's range.
	 */
	public void onProgressShow(int progress) {
		if (pd != null && progressBarSeek != null) {
			progressBarSeek.setProgress(progress);
		}
	}

	/**
	 * Returns to spinner mode without dismissing the dialog or changing the message.
	 */
	public void closeShowProess() {
		if (pd != null) {
			progressBarSeek.setVisibility(View.GONE);
			btnClose.setVisibility(View.GONE);
			progressBarLarge.setVisibility(View.VISIBLE);
		}
	}

	public void show(int resString) {
		CommLog.d("show.... ");
		if (pd != null) {
			if (pd.isShowing()) {
				loadingMessage.setText(resString);
				loadingMessage.setVisibility(View.VISIBLE);
				loadingMessage.invalidate();
			} else {
				pd.show();
				pd.setContentView(dialogView);
				loadingMessage.setText(resString);
				loadingMessage.setVisibility(View.VISIBLE);
				loadingMessage.invalidate();
			}
		}
	}
	
	public void show(String resString) {
		CommLog.d("show.... ");
		if (pd != null) {
			if (pd.isShowing()) {
				loadingMessage.setText(resString);
				loadingMessage.setVisibility(View.VISIBLE);
				loadingMessage.invalidate();
			} else {
				// Unlike show(int), errors during the first display are caught and ignored, so the
				// dialog may simply not appear.
				try {
					pd.show();
					pd.setContentView(dialogView);
					loadingMessage.setText(resString);
					loadingMessage.setVisibility(View.VISIBLE);
					loadingMessage.invalidate();
				} catch (Exception e) {
					
				}
			}
		}
	}

	public void dissmis() {
		try {
			// Only dismisses a dialog that is showing; exceptions from dismiss are swallowed.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		} catch (Exception e) {
		}
	}
}
