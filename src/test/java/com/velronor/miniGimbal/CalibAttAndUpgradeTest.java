/*
 * Tests against the simulated gimbal host from GimbalTest. They open the calibration and upgrade
 * screens, check the values read on opening, then push report frames and check the text shown once
 * the main looper is idle.
 */
package com.velronor.miniGimbal;

import static org.junit.Assert.assertEquals;

import com.velronor.GimSet.R;

import org.junit.Test;

public class CalibAttAndUpgradeTest extends GimbalTest {

	@Test
	public void calibrationShowsTheValuesAndWhatTheGimbalReports() {
		connect("HGS");
		CalibAttActivity calib = open(CALIBRATION);

		assertEquals("12 -34 56", text(calib, R.id.txtCalibAttMain));
		assertEquals("-7 8 -9", text(calib, R.id.txtCalibAttMinor));
		int[][] reports = { { -13, R.string.calib_att_finished }, { 1, R.string.calib_att_sucess },
				{ 2, R.string.calib_att_failed } };
		for (int[] report : reports) {
			// Each report is an HGS frame whose payload is id 0 and the report code, for example
			// {0, -13}, which the handler maps to its string.
			host.push(DataSendBase.frameHGS(new byte[] { 0, (byte) report[0] }));
			idle();
			assertEquals(calib.getString(report[1]), text(calib, R.id.txtCalibAttMain));
		}
	}

	@Test
	public void upgradeShowsTheVersionAndWhatTheGimbalReports() {
		connect("DG1");
		UpgradeActivity upgrade = open(UPGRADE);
		assertEquals("2.5", text(upgrade, R.id.version));

		// The handler shows arg1/arg2, and this HG frame with code -29 is expected to yield 2 and
		// 7.
		host.push(DataSendBase.frameHG(new byte[] { (byte) 0x82, -29, 7 }));
		idle();
		assertEquals("2/7", text(upgrade, R.id.progress_percent));
		// The two -32 frames differ only in their last byte: 0xff is expected to show success and
		// 1 the error text.
		host.push(DataSendBase.frameHG(new byte[] { 0, -32, (byte) 0xff }));
		idle();
		assertEquals(upgrade.getString(R.string.update_sucess), text(upgrade, R.id.progress_percent));
		host.push(DataSendBase.frameHG(new byte[] { 0, -32, 1 }));
		idle();
		assertEquals(upgrade.getString(R.string.get_error), text(upgrade, R.id.progress_percent));
	}
}
