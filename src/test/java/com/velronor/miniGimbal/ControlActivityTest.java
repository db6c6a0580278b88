/*
 * Tests of the control screen against the simulated gimbal host. Each sets the product code with
 * connect, opens the screen, and drives clicks, touches and simulated time with run and idle. It
 * then checks the views and the frames captured by sent(cmd). They cover the telemetry poll, mode
 * buttons, reverse and recentre, the roll slider, the joystick pad and its sender thread, motion
 * lapse, the connection icon and leaving the screen.
 */
package com.velronor.miniGimbal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.velronor.GimSet.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ControlActivityTest extends GimbalTest {

	@Test
	public void thePollShowsAnglesRollBarBatteryAndMode() {
		connect("HGS");
		host.gimbal.pitch = 12.5;
		host.gimbal.roll = -5;
		host.gimbal.yaw = 100;
		host.gimbal.battery = 30;
		host.gimbal.mode = 0x81;
		// batteryPercentNew is static and survives between tests, so it is reset before opening.
		ControlActivity.batteryPercentNew = -1;
		ControlActivity control = open(CONTROL);
		// Advances simulated time so the screen's periodic poll has answered before the views are
		// read.
		run(1300);

		assertEquals("12.5°", text(control, R.id.txtPitch));
		assertEquals("-5.0°", text(control, R.id.txtRoll));
		assertEquals("100.0°", text(control, R.id.txtYaw));
		// Roll -5 gives progress 25 and roll 8 gives 38 below, one step per degree with 0 degrees
		// at 30.
		assertEquals(25, ((SeekBar) control.findViewById(R.id.sbarRoll)).getProgress());
		View battery = control.findViewById(R.id.imgBattery);
		assertEquals(View.VISIBLE, battery.getVisibility());
		assertEquals(R.drawable.battery_02, background(battery));
		// Mode 0x81 is expected to highlight all_lock and not yaw_follow.
		assertTrue(highlighted(control.findViewById(R.id.all_lock)));
		assertFalse(highlighted(control.findViewById(R.id.yaw_follow)));

		// the bar follows every report, not only the first
		host.gimbal.roll = 8;
		run(1300);
		assertEquals(38, ((SeekBar) control.findViewById(R.id.sbarRoll)).getProgress());
	}

	@Test
	public void eachModeButtonSendsItsCodeAndPitchFollowIsRefusedInSonyMode() {
		connect("XG1");
		ControlActivity control = open(CONTROL);
		// XG1 shows the sony_fun button; with HG5 it is expected to be gone.
		assertEquals(View.VISIBLE, control.findViewById(R.id.sony_fun).getVisibility());
		int[] buttons = { R.id.yaw_follow, R.id.all_lock, R.id.pitch_follow, R.id.all_follow, R.id.sony_fun };
		for (int button : buttons) {
			control.findViewById(button).performClick();
		}
		// Clicked in this order, the five buttons send mode bytes -128..-124 as byte 2 of command
		// 32.
		List<byte[]> modes = sent(32);
		assertEquals(5, modes.size());
		for (int i = 0; i < 5; i++) {
			assertEquals(-128 + i, modes.get(i)[2]);
		}

		// A pitch_follow click after sony_fun is refused, so the count stays at five.
		control.findViewById(R.id.pitch_follow).performClick();
		// a state report while the pressed mode is held does not stall the screen
		DataUtils.setSendData_0(3, (byte) -124);
		long start = System.currentTimeMillis();
		idle();
		assertTrue(System.currentTimeMillis() - start < 400);
		run(1300);

		assertEquals(5, sent(32).size());
		assertEquals(0x84, host.gimbal.mode);
		assertTrue(highlighted(control.findViewById(R.id.all_follow)));
		assertFalse(control.findViewById(R.id.pitch_follow).isEnabled());
	}

	@Test
	public void reverseAndReturnToCentreReachTheGimbal() {
		connect("HG5");
		host.gimbal.pitch = 20;
		ControlActivity control = open(CONTROL);
		assertEquals(View.GONE, control.findViewById(R.id.sony_fun).getVisibility());

		// Each button sends its command once (78 and 71), and recentring brings the reported pitch
		// of 20 back to 0.
		control.findViewById(R.id.reverse).performClick();
		control.findViewById(R.id.inreturn).performClick();
		run(1300);

		assertEquals(1, sent(78).size());
		assertEquals(1, sent(71).size());
		assertEquals("0.0°", text(control, R.id.txtPitch));
	}

	@Test
	public void releasingTheRollBarSendsTheAngleAndTheBarResyncs() {
		connect("HGS");
		ControlActivity control = open(CONTROL);
		SeekBar bar = control.findViewById(R.id.sbarRoll);
		// x lies 40/60 of the way along the track between the paddings, giving progress 40 on a
		// 0..60 bar. With the offset of 30, that is the 10.0° checked below.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 40 / 60f;
		touch(bar, MotionEvent.ACTION_DOWN, x, 5);
		touch(bar, MotionEvent.ACTION_UP, x, 5);

		// Byte 0 and the pair at bytes 2 and 3 are the values expected for that angle.
		byte[] angle = sent(-104).get(0);
		assertEquals((byte) 0x82, angle[0]);
		assertEquals(0x1C, angle[2]);
		assertEquals(0x07, angle[3]);
		run(1300);
		// An extra 5 s of idle lets delayed resync work finish before the bar is read back.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

		assertEquals("10.0°", text(control, R.id.dataRoll));
		assertEquals(40, bar.getProgress());
	}

	@Test
	public void draggingThePadSendsJoystickFramesAndReleaseSendsZero() {
		connect("HG5");
		ControlActivity control = open(CONTROL);
		View pad = ControlActivity.rockerView;
		drag(pad);
		View allFollow = control.findViewById(R.id.all_follow);
		// all_follow is disabled while the pad is held and enabled again on release.
		allFollow.performClick();
		assertFalse(allFollow.isEnabled());
		touch(pad, MotionEvent.ACTION_UP, 150, 50);
		assertTrue(allFollow.isEnabled());

		List<byte[]> moves = sent(100);
		assertTrue(moves.size() > 2);
		// The last frame is the release with both axes 0; the one before it carries the rightward
		// drag as a positive byte 3 with byte 2 at 0.
		byte[] drag = moves.get(moves.size() - 2);
		assertEquals(0, drag[2]);
		assertTrue(drag[3] > 0);
		byte[] release = moves.get(moves.size() - 1);
		assertEquals(0, release[2]);
		assertEquals(0, release[3]);

		// the sender stops with the screen and starts again once with its return
		leave(control);
		// Polls for up to 2 s until no thread named ControlActivity$Thread_Rocker is running after
		// the screen is left.
		runUntil(() -> running("ControlActivity$Thread_Rocker") == 0, 2000);
		assertEquals(0, running("ControlActivity$Thread_Rocker"));
		comeBack(control);
		// a drag that the system cancels ends as a release does
		drag(pad);
		touch(pad, MotionEvent.ACTION_CANCEL, 150, 50);
		run(200);
		List<byte[]> again = sent(100);
		// After the cancel, more than two but fewer than twelve new frames are sent, so only one
		// sender runs after the return.
		assertTrue(again.size() > moves.size() + 2);
		assertTrue(again.size() < moves.size() + 12);
		assertEquals(0, again.get(again.size() - 1)[3]);
	}

	/**
	 * Presses at x 50, moves right in 10 px steps to 150 at a fixed y, then lets 300 ms pass so
	 * the sender emits frames.
	 */
	private static void drag(View pad) {
		touch(pad, MotionEvent.ACTION_DOWN, 50, 50);
		for (int x = 60; x <= 150; x += 10) {
			touch(pad, MotionEvent.ACTION_MOVE, x, 50);
		}
		run(300);
	}

	@Test
	public void motionLapseTakesPointsAnIntervalRunsAndFinishes() {
		connect("HGS");
		ControlActivity control = open(CONTROL);
		ViewPager points = control.findViewById(R.id.vPager);
		control.findViewById(R.id.camera_fun).performClick();
		// Entering motion lapse sends command 72 with 0 and shows the camera layout.
		assertEquals(0, sent(72).get(0)[2]);
		assertEquals(View.VISIBLE, control.findViewById(R.id.layout_camera).getVisibility());

		addPoint(control);
		assertEquals(1, points.getAdapter().getCount());
		// Next with one point opens pointDialog. A point at pitch 12, only 2 degrees from the one
		// at 10, raises toonearDialog and is not added.
		control.findViewById(R.id.point_next).performClick();
		assertTrue(ControlActivity.pointDialog.isShowing());
		ControlActivity.pointDialog.dismiss();
		host.gimbal.pitch = 10;
		addPoint(control);
		host.gimbal.pitch = 12;
		addPoint(control);
		assertTrue(ControlActivity.toonearDialog.isShowing());
		assertEquals(2, points.getAdapter().getCount());

		control.findViewById(R.id.point_next).performClick();
		assertEquals(View.VISIBLE, control.findViewById(R.id.layout_camera_time).getVisibility());
		((ViewPager) control.findViewById(R.id.time_Pager)).setCurrentItem(4);
		// With time page 4 selected, start is expected to send bytes 8, 7, 0, 0 under command
		// -103, then command 74 with 1.
		control.findViewById(R.id.time_start).performClick();
		run(400);
		byte[] interval = sent(-103).get(0);
		assertArrayEquals(new byte[] { 8, 7, 0, 0 }, Arrays.copyOfRange(interval, 2, 6));
		assertEquals(1, sent(74).get(0)[2]);
		assertEquals(View.VISIBLE, control.findViewById(R.id.inmotionlapse_ly).getVisibility());

		// Back during a running lapse shows interruptDialog instead of finishing. After it is
		// dismissed, the lapse runs until finishDialog shows, waiting up to 10 s.
		control.onBackPressed();
		assertTrue(ControlActivity.interruptDialog.isShowing());
		assertFalse(control.isFinishing());
		ControlActivity.interruptDialog.dismiss();
		runUntil(ControlActivity.finishDialog::isShowing, 10000);
		assertTrue(ControlActivity.finishDialog.isShowing());
		ControlActivity.finishDialog.findViewById(R.id.btnfinish).performClick();
		// Finishing sends no further 74 frame, while cancelling a new point setup sends 74 with 0.
		assertEquals(1, sent(74).size());

		control.findViewById(R.id.camera_fun).performClick();
		control.findViewById(R.id.point_cancel).performClick();
		assertEquals(0, sent(74).get(1)[2]);
	}

	private void addPoint(ControlActivity control) {
		// Advances 550 ms before each add so the screen has polled the pitch just set on the host.
		run(550);
		control.findViewById(R.id.add_point).performClick();
		idle();
	}

	@Test
	public void theTitleIconShowsTheConnection() {
		connect("HG5");
		ControlActivity control = open(CONTROL);
		View state = control.findViewById(R.id.imgState);
		assertEquals(R.drawable.ble_connect, background(state));

		// After a disconnect the icon switches within 700 ms. The title thread stops when the
		// screen is left, and exactly one runs again after the return.
		host.disconnect();
		run(700);

		assertEquals(R.drawable.ble_noconnect, background(state));
		leave(control);
		runUntil(() -> running("ControlActivity$Thread_Title") == 0, 2000);
		assertEquals(0, running("ControlActivity$Thread_Title"));
		comeBack(control);
		run(700);
		assertEquals(1, running("ControlActivity$Thread_Title"));
	}

	@Test
	public void backAndLogoReturnToMainAndASecondOpeningWorksTheSame() {
		connect("HGS");
		ControlActivity control = open(CONTROL);
		int timePages = ((ViewPager) control.findViewById(R.id.time_Pager)).getAdapter().getCount();
		// The time pager has 11 pages, and a second opening must show the same count.
		assertEquals(11, timePages);
		control.onBackPressed();
		assertTrue(control.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(control).getNextStartedActivity().getComponent().getClassName());

		ControlActivity again = open(CONTROL);
		assertEquals(timePages, ((ViewPager) again.findViewById(R.id.time_Pager)).getAdapter().getCount());
		host.gimbal.yaw = 45;
		run(1300);
		assertEquals("45.0°", text(again, R.id.txtYaw));
		again.findViewById(R.id.imgLogo).performClick();
		assertTrue(again.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
