package com.velronor.miniGimbal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.velronor.GimSet.R;

/**
 * Firmware: shows the gimbal's version (52) and what it reports of an upgrade: the image and frame
 * it asks for (-29), success (-32) or failure (-17). No firmware file ships, so none is sent.
 */
public class UpgradeActivity extends Activity implements Constants {
	private static String TAG = "ll/UpgradeActivity--";
	private static TextView version, progressPercent;

	static Handler uIViewHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			System.out.println(TAG + "msg.what = " + msg.what);
			switch (msg.what) {
			case 52:
				version.setText(msg.arg2 + "." + msg.arg1);
				break;
			case -29:
				progressPercent.setText(msg.arg1 + "/" + msg.arg2);
				break;
			case -32:
				progressPercent.setText(R.string.update_sucess);
				break;
			case -17:
				progressPercent.setText(R.string.get_error);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);
		version = (TextView) findViewById(R.id.version);
		progressPercent = (TextView) findViewById(R.id.progress_percent);
		DataUtils.setSendData_0(0, (byte) 52);
	}
}
