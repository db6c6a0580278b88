/*
 * Connects MainActivity to a GimbalHost by tapping the advertised device, then checks DataUtils'
 * product and state: 20 once connected and 21 after a disconnect.
 */
package com.velronor.miniGimbal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.velronor.GimSet.R;

import org.junit.Test;

public class MainActivityTest extends GimbalTest {

	@Test
	public void aTappedGimbalConnectsAndItsAnswersReachTheControlScreen() {
		connect("HGS");
		assertEquals("HGS", DataUtils.getProduct());
		assertEquals(20, DataUtils.getmState());
		host.gimbal.pitch = 12.5;

		ControlActivity control = open(CONTROL);
		// Real time lets the control screen's thread poll with -124, and the answers, which carry
		// pitch 12.5, reach the screen.
		run(1500);

		assertTrue(sent(-124).size() > 0);
		assertEquals("12.5°", ((TextView) control.findViewById(R.id.txtPitch)).getText().toString());
	}

	@Test
	public void aDisconnectTurnsTheStateBackTo21() {
		connect("HG5");
		assertEquals(20, DataUtils.getmState());

		host.disconnect();
		GimbalTest.idle();

		assertEquals(21, DataUtils.getmState());
	}
}
