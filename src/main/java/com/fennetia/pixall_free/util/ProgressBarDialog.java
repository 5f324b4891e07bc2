/*
 * Keeps one shared progress-dialog wrapper: getInstance stores the latest context, showProgressDlg
 * builds or reuses an indeterminate, cancelable dialog on it, and dismissProgressDlg closes and
 * drops it.
 */
package com.fennetia.pixall_free.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressBarDialog {

	// The log tag of this class
	private static final String LOG_TAG = "photoviewer.ProgressBarDialog";

	// The single instance of this class
	private static ProgressBarDialog instance = null;

	// The context the dialog is created with
	private static Context context;

	private ProgressDialog mPDialog;

	public synchronized static ProgressBarDialog getInstance(Context mcontext) {
		if (instance == null) {
			instance = new ProgressBarDialog();
		}
		context = mcontext;
		return instance;
	}

	public void showProgressDlg(final String loading_message) {

		// A dialog still on screen is reused with only its message replaced; otherwise a new one
		// is built on the latest context.
		if (mPDialog == null || !mPDialog.isShowing()) {
			mPDialog = new ProgressDialog(context);
		}

		mPDialog.setMessage(loading_message);
		mPDialog.setIndeterminate(true);
		mPDialog.setCancelable(true);
		mPDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {

			}
		});

		try {
			mPDialog.show();
		} catch (Exception e) {
		}
	}

	public void dismissProgressDlg() {
		if (mPDialog != null) {
			try {
				mPDialog.dismiss();
			} catch (Exception e) {
			}

			// Cleared so the next show builds a fresh dialog.
			mPDialog = null;
		}
	}

}
