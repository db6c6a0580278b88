/*
 * Wait dialog with a custom style that outside touches don't close. It shows the given text beside
 * animRes set as the image background. show() starts the animation only after the dialog is shown,
 * and it casts that background, so animRes must be an animation-list drawable.
 */
package com.velronor.miniGimbal;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.velronor.GimSet.R;

/**
 * A wait dialog: the frame animation animRes runs beside the text.
 */
public class MyProgressDialog extends Dialog {
	private ImageView loadingIv;

	public MyProgressDialog(Context context, String text, int animRes) {
		super(context, R.style.calib_dialog);
		setContentView(R.layout.progress_dialog);
		setCanceledOnTouchOutside(false);
		loadingIv = (ImageView) findViewById(R.id.loadingIv);
		loadingIv.setBackgroundResource(animRes);
		((TextView) findViewById(R.id.loadingTv)).setText(text);
	}

	@Override
	public void show() {
		super.show();
		((AnimationDrawable) loadingIv.getBackground()).start();
	}
}
