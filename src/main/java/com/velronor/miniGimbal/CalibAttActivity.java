/*
 * Calibration screen. On creation it asks the gimbal for the gyro (64) and attitude (65) values,
 * and the static main-thread handler rewrites the two text views when those codes or a calibration
 * report arrive as msg.what. The value fields and views are static, so the code that reads the
 * replies can set the numbers and post a message without holding the activity. The handler
 * dereferences the views, so onCreate must bind them before any message lands.
 */
package com.velronor.miniGimbal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.velronor.GimSet.R;

/**
 * Calibration: shows the gyro (64) and attitude (65) calibration values, and what the gimbal
 * reports of a calibration (-13 finished, 1 success, 2 failure).
 */
public class CalibAttActivity extends Activity implements Constants {
	private static String TAG = "ll/CalibAttActivity--";
	public static int gyroCalib1, gyroCalib2, gyroCalib3;
	public static int attCalib1, attCalib2, attCalib3;
	private static TextView txtCalibAttMain, txtCalibAttMinor;

	static Handler uIViewHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			System.out.println(TAG + "msg.what = " + msg.what);
			switch (msg.what) {
			case 64:
				txtCalibAttMain.setText(gyroCalib1 + " " + gyroCalib2 + " " + gyroCalib3);
				break;
			case 65:
				txtCalibAttMinor.setText(attCalib1 + " " + attCalib2 + " " + attCalib3);
				break;
			case -13:
				txtCalibAttMain.setText(R.string.calib_att_finished);
				break;
			case 1:
				txtCalibAttMain.setText(R.string.calib_att_sucess);
				break;
			case 2:
				txtCalibAttMain.setText(R.string.calib_att_failed);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calibration_attitude);
		txtCalibAttMain = (TextView) findViewById(R.id.txtCalibAttMain);
		txtCalibAttMinor = (TextView) findViewById(R.id.txtCalibAttMinor);
		// Each request is payload id 0 plus the command. DataUtils frames it as HG or HGS by
		// product code and drops it while no characteristic is found.
		DataUtils.setSendData_0(0, (byte) 64);
		DataUtils.setSendData_0(0, (byte) 65);
	}
}
