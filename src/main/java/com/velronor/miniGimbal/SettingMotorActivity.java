/*
 * Motor strength screen. onCreate binds three sliders with their labels and status icons, then
 * requests the current values with command -125. Replies reach the static handler keyed by
 * msg.arg1, which moves a slider to its static motor field or marks its icon acknowledged.
 * Releasing a slider sets its icon to waiting and writes that axis with command -127.
 * motorDataChanged is reset on each creation and returned to the caller on Back.
 */
package com.velronor.miniGimbal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velronor.GimSet.R;

/**
 * Motor strength per axis. Opening it reads the three motors (-125); releasing a slider writes
 * that axis (-127, ids 1..3). Back returns "change": true once a write was acknowledged.
 */
public class SettingMotorActivity extends Activity implements Constants, SeekBar.OnSeekBarChangeListener {
	private static String TAG = "ll/SettingMotorActivity--";
	public static int motorPitch, motorRoll, motorYaw;
	public static int coefficientPitch, coefficientRoll, coefficientYaw;
	public static boolean hasCoefficients = false;
	/**
	 * Set only by a write acknowledgement (811..813) and cleared in onCreate, so the result covers
	 * the current opening only.
	 */
	private static boolean motorDataChanged = false;

	private static SeekBar sbarTosionPitch, sbarTosionRoll, sbarTosionYaw;
	private static TextView txtTosionPitch, txtTosionRoll, txtTosionYaw;
	private static ImageView imgTosionPitch, imgTosionRoll, imgTosionYaw;

	/**
	 * 831..833 are the read replies of pitch, roll and yaw; 811..813 the write replies.
	 */
	static Handler uIViewHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			System.out.println(TAG + "msg.what = " + msg.what + " arg1 = " + msg.arg1);
			// The switch is on arg1, not what. setProgress also fires onProgressChanged, so a read
			// reply updates the number label too.
			switch (msg.arg1) {
			case 831:
				sbarTosionPitch.setProgress(motorPitch);
				imgTosionPitch.setBackgroundResource(R.drawable.state_ok);
				break;
			case 832:
				sbarTosionRoll.setProgress(motorRoll);
				imgTosionRoll.setBackgroundResource(R.drawable.state_ok);
				break;
			case 833:
				sbarTosionYaw.setProgress(motorYaw);
				imgTosionYaw.setBackgroundResource(R.drawable.state_ok);
				break;
			case 811:
				motorDataChanged = true;
				imgTosionPitch.setBackgroundResource(R.drawable.state_succse);
				break;
			case 812:
				motorDataChanged = true;
				imgTosionRoll.setBackgroundResource(R.drawable.state_succse);
				break;
			case 813:
				motorDataChanged = true;
				imgTosionYaw.setBackgroundResource(R.drawable.state_succse);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_motor);
		motorDataChanged = false;
		sbarTosionPitch = (SeekBar) findViewById(R.id.sbarTosionPitch);
		sbarTosionRoll = (SeekBar) findViewById(R.id.sbarTosionRoll);
		sbarTosionYaw = (SeekBar) findViewById(R.id.sbarTosionYaw);
		txtTosionPitch = (TextView) findViewById(R.id.txtTosionPitch);
		txtTosionRoll = (TextView) findViewById(R.id.txtTosionRoll);
		txtTosionYaw = (TextView) findViewById(R.id.txtTosionYaw);
		imgTosionPitch = (ImageView) findViewById(R.id.imgTosionPitch);
		imgTosionRoll = (ImageView) findViewById(R.id.imgTosionRoll);
		imgTosionYaw = (ImageView) findViewById(R.id.imgTosionYaw);
		sbarTosionPitch.setOnSeekBarChangeListener(this);
		sbarTosionRoll.setOnSeekBarChangeListener(this);
		sbarTosionYaw.setOnSeekBarChangeListener(this);
		DataUtils.setSendData_0(0, (byte) -125);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Runs for user drags and programmatic setProgress alike, so the label always matches the
		// slider.
		labelOf(seekBar).setText(String.valueOf(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int id = seekBar.getId();
		// Axis ids 1..3 are pitch, roll and yaw, and any bar that is neither pitch nor roll counts
		// as yaw. Releasing the roll slider at 40, for example, sends payload {2, -127, 40}.
		int axis = id == R.id.sbarTosionPitch ? 1 : id == R.id.sbarTosionRoll ? 2 : 3;
		ImageView icon = axis == 1 ? imgTosionPitch : axis == 2 ? imgTosionRoll : imgTosionYaw;
		icon.setBackgroundResource(R.drawable.state_wait);
		DataUtils.setSendData_1(axis, (byte) -127, seekBar.getProgress());
	}

	/**
	 * Compares by identity against the static bars; any other bar maps to the yaw label.
	 */
	private TextView labelOf(SeekBar seekBar) {
		if (seekBar == sbarTosionPitch) {
			return txtTosionPitch;
		}
		return seekBar == sbarTosionRoll ? txtTosionRoll : txtTosionYaw;
	}

	@Override
	public void onBackPressed() {
		// The result is always RESULT_OK; the caller reads the "change" extra to learn whether any
		// axis write was acknowledged.
		setResult(RESULT_OK, new Intent().putExtra("change", motorDataChanged));
		finish();
	}
}
