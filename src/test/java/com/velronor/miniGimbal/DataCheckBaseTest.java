/*
 * Feeds raw frames to DataCheckBase.handleData and checks what the parser publishes. Before each
 * test, every screen's static uIViewHandler is swapped for a Recorder, and after the test the
 * original is put back. A test can then read the recorded what, arg1, arg2 and data, and the
 * static fields that the parser sets on the screens. The parser's buffer statics and the product
 * are reset first, because both carry over between calls and the product decides which frame
 * layout is accepted.
 */
package com.velronor.miniGimbal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Frames fed to DataCheckBase.handleData as the BLE link does; the screens' handlers record. */
@RunWith(RobolectricTestRunner.class)
public class DataCheckBaseTest {
	private final Recorder control = new Recorder(), setting = new Recorder(), motor = new Recorder(),
			calib = new Recorder(), upgrade = new Recorder();
	private Handler[] screens;

	/** Keeps every message sent to it. */
	private static class Recorder extends Handler {
		final List<Message> messages = new ArrayList<Message>();

		Recorder() {
			super(Looper.getMainLooper());
		}

		@Override
		public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
			// Handler's send methods all end in sendMessageAtTime, so this one override catches
			// every message. A copy from Message.obtain(msg) is kept, and nothing is queued, so
			// handleMessage never runs.
			messages.add(Message.obtain(msg));
			return true;
		}

		Message last() {
			// Throws IndexOutOfBoundsException when nothing was recorded, so an assertion on a
			// missing message fails here.
			return messages.get(messages.size() - 1);
		}
	}

	@Before
	public void recordTheScreens() {
		screens = new Handler[] { ControlActivity.uIViewHandler, SettingActivity.uIViewHandler,
				SettingMotorActivity.uIViewHandler, CalibAttActivity.uIViewHandler, UpgradeActivity.uIViewHandler };
		ControlActivity.uIViewHandler = control;
		SettingActivity.uIViewHandler = setting;
		SettingMotorActivity.uIViewHandler = motor;
		CalibAttActivity.uIViewHandler = calib;
		UpgradeActivity.uIViewHandler = upgrade;
		// handleData keeps a partly received frame in these statics. Without this reset, bytes
		// left by another test could join the next frame.
		DataCheckBase.isDataOK = 0;
		DataCheckBase.listData = new ArrayList<Byte>();
		// With HG5 the bb 66 frames built by hg are parsed; the last test shows the same frame
		// ignored under HGS.
		DataUtils.setProduct("HG5");
	}

	@After
	public void restoreTheScreens() {
		ControlActivity.uIViewHandler = screens[0];
		SettingActivity.uIViewHandler = screens[1];
		SettingMotorActivity.uIViewHandler = screens[2];
		CalibAttActivity.uIViewHandler = screens[3];
		UpgradeActivity.uIViewHandler = screens[4];
	}

	private static void hg(int... payload) {
		// The payload follows the header bytes bb 66, and each int is cast to a byte: 0x82 goes
		// out as -126, and hg(0, 52, 0, 0, 5, 2) gives bb 66 00 34 00 00 05 02.
		byte[] frame = new byte[payload.length + 2];
		frame[0] = (byte) 0xbb;
		frame[1] = 0x66;
		for (int i = 0; i < payload.length; i++) {
			frame[i + 2] = (byte) payload[i];
		}
		DataCheckBase.handleData(frame);
	}

	@Test
	public void controlCommandsCarryAttitudeBatteryModePointsAndRunState() {
		// pitch 10 (0x071C), roll -5 (355 * 182 = 0xFC62), yaw 90 (0x3FFC), battery 80, mode 0x82
		hg(3, -124, 0x1C, 0x07, 0x62, 0xFC, 0xFC, 0x3F, 80, 0x82);
		assertEquals(-124, control.last().what);
		assertEquals(10.0, ControlActivity.pitch, 0.01);
		assertEquals(-5.0, ControlActivity.roll, 0.01);
		assertEquals(90.0, ControlActivity.yaw, 0.01);
		assertEquals(80, ControlActivity.batteryPercent);
		// The state byte 0x82 is read unsigned, as 130 rather than -126.
		assertEquals(130, ControlActivity.gimbalState);

		// Here -125 is id 0x83. After the command 72 and arg1 2 come three little-endian values,
		// 0x071C, 0 and 0xFC62, which are read as 10, 0 and -5 degrees.
		hg(-125, 72, 2, 0x1C, 0x07, 0, 0, 0x62, 0xFC);
		assertEquals(72, control.last().what);
		assertEquals(2, control.last().arg1);
		assertArrayEquals(new double[] { 10, 0, -5 }, control.last().getData().getDoubleArray("param"), 0.01);
		hg(-128, 74, 2);
		assertEquals(74, control.last().what);
		assertEquals(2, control.last().arg1);
		hg(-126, -104, 0x1C, 0x07);
		assertEquals(-104, control.last().what);
		assertEquals(4, control.messages.size());
	}

	@Test
	public void settingCommandsReachTheSettingsAndMotorScreensWithTheirRows() {
		// With hasCharging set, the extra content byte is expected in chargingFun. The flag is
		// static, so the test clears it at the end.
		SettingActivity.hasCharging = true;
		hg(0x81, -123, 30, 40, 20);
		assertEquals(851, setting.last().arg1);
		assertEquals(40, SettingActivity.rockerPitch);
		hg(0x80, -123, 35, 45, 25, 38, 1);
		assertEquals(853, setting.last().arg1);
		assertEquals(35, SettingActivity.followYaw);
		assertEquals(38, SettingActivity.joysDire);
		assertEquals(1, SettingActivity.chargingFun);
		hg(0x81, -111, -15, 5);
		assertEquals(911, setting.last().arg1);
		assertEquals(-15, SettingActivity.pitchTrim);
		assertEquals(5, SettingActivity.rollTrim);

		int[][] writes = { { 0x82, 48, 302 }, { 3, -128, 803 }, { 0x81, -126, 821 }, { 0x82, -110, 922 },
				{ 0, 69, 4510 } };
		for (int[] write : writes) {
			// Command 69 carries 0x10 and the others carry 7. Sending 69 with 21 below gives 4500
			// instead of 4510, so for 69 arg1 depends on the content byte.
			hg(write[0], write[1], write[1] == 69 ? 0x10 : 7);
			assertEquals(write[1], setting.last().what);
			assertEquals(write[2], setting.last().arg1);
		}
		hg(0, 69, 21);
		assertEquals(4500, setting.last().arg1);

		hg(2, -125, 55, 9);
		assertEquals(832, motor.last().arg1);
		assertEquals(55, SettingMotorActivity.motorRoll);
		hg(0x83, -127, 55);
		assertEquals(813, motor.last().arg1);
		SettingActivity.hasCharging = false;
	}

	@Test
	public void calibrationAndFirmwareCommandsDecodeSigned16BitValues() {
		// 0x8000 is the lowest signed 16-bit value
		hg(0, 64, 0x00, 0x80, 0xFF, 0xFF, 0xFF, 0x7F);
		assertEquals(64, calib.last().what);
		// Each value is two signed bytes, low byte first: 00 80 gives -32768, FF FF gives -1 and
		// FF 7F gives 32767.
		assertEquals(-32768, CalibAttActivity.gyroCalib1);
		assertEquals(-1, CalibAttActivity.gyroCalib2);
		assertEquals(32767, CalibAttActivity.gyroCalib3);
		hg(0, 65, 0x22, 0x01, 0, 0, 0, 0);
		assertEquals(0x122, CalibAttActivity.attCalib1);

		hg(0, 52, 0, 0, 5, 2);
		assertEquals(52, upgrade.last().what);
		assertEquals(5, upgrade.last().arg1);
		assertEquals(2, upgrade.last().arg2);
		hg(0x83, -29, 12);
		// With id 0x83, arg1 is expected to be 3 and the content byte 12 becomes arg2.
		assertEquals(3, upgrade.last().arg1);
		assertEquals(12, upgrade.last().arg2);
		hg(0, -32, 0xff);
		assertEquals(-32, upgrade.last().what);
		hg(0, -32, 0);
		// The same command -32 gives what -32 for content 0xff, but -17 for content 0.
		assertEquals(-17, upgrade.last().what);
	}

	@Test
	public void hgsFramesOfAGimbalNamedHgsAreCheckedAndCanComeInTwoParts() {
		// the product comes from the device's name: a string of its own, not the literal
		DataUtils.setProduct(new String(new char[] { 'H', 'G', 'S' }));
		// Indexes 2 to 17 sum to 52 + 5 + 2 = 59 = 0x3b, which is the checksum at index 18.
		byte[] frame = { (byte) 0xaa, 0x55, 0, 0, 0, 52, 0, 0, 5, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0x3b, 0 };
		DataCheckBase.handleData(frame);
		assertEquals(52, upgrade.last().what);
		assertEquals(2, upgrade.last().arg2);

		// The checksum 0x3c no longer matches, so no message follows.
		frame[18]++;
		DataCheckBase.handleData(frame);
		assertEquals(1, upgrade.messages.size());
		// Three more bytes after the rejected frame are expected to complete a frame, which gives
		// a message with arg1 5.
		DataCheckBase.handleData(new byte[] { 0, 0, 0 });
		assertEquals(2, upgrade.messages.size());
		assertEquals(5, upgrade.last().arg1);
		// after a frame with a bad checksum, the next whole frame is read as one
		DataCheckBase.handleData(frame);
		frame[18]--;
		DataCheckBase.handleData(frame);
		assertEquals(3, upgrade.messages.size());

		hg(0, 52, 0, 0, 5, 2);
		assertEquals(3, upgrade.messages.size());
	}

	@Test
	public void aBadHeaderOrAnEmptyPayloadGivesNothing() {
		// An aa 55 frame under HG5, a bare header, and the header bb 67 each give nothing.
		DataCheckBase.handleData(new byte[] { (byte) 0xaa, 0x55, 0, 52, 0, 0, 5, 2 });
		DataCheckBase.handleData(new byte[] { (byte) 0xbb, 0x66 });
		DataCheckBase.handleData(new byte[] { (byte) 0xbb, 0x67, 0, 52, 0, 0, 5, 2 });
		DataUtils.setProduct("HGS");
		DataCheckBase.handleData(new byte[] { (byte) 0xbb, 0x66, 0, 52, 0, 0, 5, 2 });

		assertTrue(upgrade.messages.isEmpty());
		assertTrue(control.messages.isEmpty() && setting.messages.isEmpty());
	}
}
