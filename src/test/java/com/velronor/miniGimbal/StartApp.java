package com.velronor.miniGimbal;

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
		String mode = "";
		for (int button : new int[] { R.id.yaw_follow, R.id.all_lock, R.id.pitch_follow, R.id.all_follow }) {
			if (highlighted(control.findViewById(button))) {
				mode = text(control, button);
			}
		}
		System.out.println("product " + DataUtils.getProduct() + ", pitch " + text(control, R.id.txtPitch)
				+ ", roll " + text(control, R.id.txtRoll) + ", yaw " + text(control, R.id.txtYaw)
				+ ", battery " + ControlActivity.batteryPercentNew + "%, mode " + mode);
	}
}
