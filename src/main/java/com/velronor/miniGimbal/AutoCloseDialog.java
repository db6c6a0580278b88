/*
 * Shows the wrapped AlertDialog and dismisses it after the given delay. Each show() first drops
 * any pending dismissal, so calling it again restarts the countdown from the new delay.
 */
package com.velronor.miniGimbal;

import android.app.AlertDialog;
import android.os.Handler;

/**
 * Shows a message dialog that closes itself.
 */
public class AutoCloseDialog {
	private AlertDialog dialog;
	private Handler handler = new Handler();
	private Runnable close = new Runnable() {
		@Override
		public void run() {
			dialog.dismiss();
		}
	};

	public AutoCloseDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public void show(long ms) {
		dialog.show();
		handler.removeCallbacks(close);
		handler.postDelayed(close, ms);
	}
}
