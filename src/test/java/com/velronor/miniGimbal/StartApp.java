package com.velronor.miniGimbal;

import android.widget.TextView;

import com.velronor.GimSet.R;

import org.junit.Test;

/**
 * The README's start command (kept out of the plain test run): the app with the gimbal stand-in as
 * product (-Dproduct, HGS by default), the control screen polling for a few seconds.
 */
public class StartApp extends GimbalTest {

	@Test
	public void start() {
		connect(System.getProperty("product", "HGS"));
		ControlActivity control = open(CONTROL);
		run(4000);
		System.out.println("product " + DataUtils.getProduct() + ", pitch " + text(control, R.id.txtPitch)
				+ ", roll " + text(control, R.id.txtRoll) + ", yaw " + text(control, R.id.txtYaw)
				+ ", battery " + ControlActivity.batteryPercentNew + "%, mode " + ControlActivity.gimbalState);
	}

	private static String text(ControlActivity control, int id) {
		return ((TextView) control.findViewById(id)).getText().toString();
	}
}
