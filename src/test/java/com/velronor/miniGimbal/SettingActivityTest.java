/*
 * Drives SettingActivity and SettingMotorActivity, opened from MainActivity, against GimbalHost.
 * openSettings connects and opens the screen, release acts as a finished drag, and sent lists the
 * frames written for each command. The screen's flags, dialogs and sliders are static and its
 * loading loop has its own thread, so before each test the loop is stopped and the flags are
 * cleared. The expected values are GimbalStandIn's defaults: follow 30, rocker 40, dead 20, trims
 * -15 and 5 tenths, and motor values 60, 61 and 62.
 */
package com.velronor.miniGimbal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.velronor.GimSet.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SettingActivityTest extends GimbalTest {
	/** The settings screen keeps its flags in static fields, which outlive each test. */
	@Before
	public void forgetEarlierVisits() throws Exception {
		// An earlier test's loop is stopped first, so that a late tick cannot set the flags again
		// after they are cleared.
		endLoading();
		SettingActivity.hasCharging = false;
		SettingActivity.chargingFun = -1;
		for (String flag : new String[] { "isSettingRestore", "isInSetting", "openCharging", "trimBoo",
				"trimDataChanged" }) {
			// The flags are private static, so they are reached by reflection.
			field(flag).setBoolean(null, false);
		}
	}

	/** Waits for the loading loops of earlier screens to end: each ticks once more after it stops. */
	private static void endLoading() throws Exception {
		field("threadFlag").setBoolean(null, false);
		// Waits up to 3 s of real time until no thread has SettingActivity$Thread_Title on its
		// stack.
		runUntil(() -> running("SettingActivity$Thread_Title") == 0, 3000);
	}

	private static Field field(String name) throws NoSuchFieldException {
		Field field = SettingActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static boolean flag(String name) {
		try {
			return field(name).getBoolean(null);
		} catch (ReflectiveOperationException e) {
			// Rethrown as an unchecked error, so flag can be called inside the BooleanSupplier
			// given to runUntil.
			throw new AssertionError(e);
		}
	}

	/** Opens the settings screen from MainActivity's grid; loaded: waits until loading ended. */
	private SettingActivity openSettings(String product, boolean loaded) {
		connect(product);
		SettingActivity setting = open(SETTING);
		if (loaded) {
			// Waits up to 6 s for the loading dialog dlgWait to close, which marks the end of
			// loading.
			runUntil(() -> !SettingActivity.dlgWait.isShowing(), 6000);
		}
		return setting;
	}

	private static void release(SeekBar bar, int progress) {
		bar.setProgress(progress);
		// setProgress alone does not end a drag. A value is written only when onStopTrackingTouch
		// runs, and idle then lets the reply arrive.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle();
	}

	private static int src(View view) {
		// A toggle shows its state in its image source, not in the background that background()
		// reads.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void loadingReadsTheAxesThenTrimAndFillsTheScreen() throws Exception {
		SettingActivity setting = openSettings("XG1", false);
		assertTrue(SettingActivity.dlgWait.isShowing());
		runUntil(() -> !SettingActivity.dlgWait.isShowing(), 6000);

		assertFalse(SettingActivity.dlgWait.isShowing());
		assertTrue(sent(-123).size() >= 1);
		assertEquals(1, sent(-111).size());
		// Follow sliders are offset by 10: the value 30 shows as progress 20, and progress 25
		// below writes 35.
		assertEquals(20, SettingActivity.sbarFollowPitch.getProgress());
		assertEquals("30°/s", text(setting, R.id.txtFollowPitch));
		assertEquals("40°/s", text(setting, R.id.txtRockerYaw));
		assertEquals(setting.getString(R.string.value_str) + "2.0" + setting.getString(R.string.degree_str),
				text(setting, R.id.txtDeadRoll));
		// Trim sliders are offset by 40: trim -15 gives progress 25, shown as -1.5°, and progress
		// 30 writes -10.
		assertEquals(25, SettingActivity.sbarTrimPitch.getProgress());
		assertEquals("-1.5°", text(setting, R.id.txtTrimPitch));
		assertEquals("0.5°", text(setting, R.id.txtTrimRoll));
		assertEquals(R.drawable.state_ok, background(SettingActivity.imgDeadYaw));
		// The defaults, direction 21 and charging 0, show both toggles off, and the charging row
		// is visible for XG1.
		assertEquals(R.drawable.btn_off, src(setting.findViewById(R.id.btnRockerpitch)));
		assertEquals(View.VISIBLE, setting.findViewById(R.id.tr_charging).getVisibility());
		assertEquals(R.drawable.btn_off, src(setting.findViewById(R.id.btn_charging_function)));

		// paused while loading: the loading goes on once the screen is back
		endLoading();
		setting = openSettings("XG1", false);
		// The screen is paused and resumed while the loading dialog is still up, and loading must
		// still finish.
		leave(setting);
		run(1500);
		comeBack(setting);
		runUntil(() -> !SettingActivity.dlgWait.isShowing(), 6000);
		assertFalse(SettingActivity.dlgWait.isShowing());
	}

	@Test
	public void slidersAndHeldButtonsWriteTheValuesAndTheReplyMarksTheRow() {
		SettingActivity setting = openSettings("HGS", false);
		// A release before loading ends writes nothing, and the row shows state_wait.
		release(SettingActivity.sbarDeadPitch, 33);
		assertTrue(sent(-126).isEmpty());
		assertEquals(R.drawable.state_wait, background(SettingActivity.imgDeadPitch));
		runUntil(() -> !SettingActivity.dlgWait.isShowing(), 6000);

		release(SettingActivity.sbarFollowRoll, 25);
		release(SettingActivity.sbarRockerYaw, 5);
		release(SettingActivity.sbarDeadPitch, 33);
		release(SettingActivity.sbarTrimRoll, 30);
		// The first payload byte is the axis id (1 pitch, 2 roll, 3 yaw), or 0x82 (-126) for roll
		// trim. Rocker progress 5 plus 10 gives 15.
		assertPayload(sent(48).get(0), 2, 48, 35);
		assertPayload(sent(-128).get(0), 3, -128, 15);
		assertPayload(sent(-126).get(0), 1, -126, 33);
		assertPayload(sent(-110).get(0), -126, -110, -10);
		assertEquals(R.drawable.state_succse, background(SettingActivity.imgFollowRoll));
		assertEquals(R.drawable.state_succse, background(SettingActivity.imgRockerYaw));
		assertEquals(R.drawable.state_succse, background(SettingActivity.imgDeadPitch));
		assertEquals(R.drawable.state_succse, background(SettingActivity.imgTrimRoll));

		View plus = setting.findViewById(R.id.imgTrimPitchAdd);
		touch(plus, MotionEvent.ACTION_DOWN, 5, 5);
		// Holding plus for 310 ms of looper time repeats the trim write. Four -110 frames with id
		// 0x81 (-127) are expected; the second carries -14 and the fourth -12.
		ShadowLooper.idleMainLooper(310, TimeUnit.MILLISECONDS);
		touch(plus, MotionEvent.ACTION_UP, 5, 5);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		List<byte[]> trims = sent(-110);
		assertEquals(4, trims.size());
		assertPayload(trims.get(1), -127, -110, -14);
		assertPayload(trims.get(3), -127, -110, -12);
		assertEquals(R.drawable.state_succse, background(SettingActivity.imgTrimPitch));
	}

	@Test
	public void joystickDirectionTogglesSendTheirCodeAndTheReplyShowsAMessage() {
		SettingActivity setting = openSettings("HG5", true);
		// The four toggles write the codes 22, 38, 37 and then 21, which is the default again.
		setting.findViewById(R.id.btnRockerpitch).performClick();
		setting.findViewById(R.id.btnRockerYaw).performClick();
		setting.findViewById(R.id.btnRockerpitch).performClick();
		setting.findViewById(R.id.btnRockerYaw).performClick();
		idle();

		List<byte[]> directions = sent(69);
		assertEquals(22, directions.get(0)[2]);
		assertEquals(38, directions.get(1)[2]);
		assertEquals(37, directions.get(2)[2]);
		assertEquals(21, directions.get(3)[2]);
		AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(message.isShowing());
		assertEquals(setting.getString(R.string.joystick_direction_ok),
				shadowOf(message).getMessage().toString());
		// One second of looper time closes the confirmation dialog without a click.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(message.isShowing());
	}

	@Test
	public void chargingOnAsksFirstAndOffIsSentAtOnce() {
		SettingActivity setting = openSettings("XG1", true);
		View charging = setting.findViewById(R.id.btn_charging_function);
		// Turning charging on opens dialogCharging and writes nothing until Yes. Yes writes 1 with
		// id 0x81 and shows btn_on.
		charging.performClick();
		assertTrue(SettingActivity.dialogCharging.isShowing());
		assertTrue(sent(-106).isEmpty());
		SettingActivity.dialogCharging.findViewById(R.id.btnDlgYes).performClick();
		assertEquals(R.drawable.btn_on, src(charging));

		// Turning charging off writes 0 at once, without the dialog.
		charging.performClick();

		assertFalse(SettingActivity.dialogCharging.isShowing());
		assertPayload(sent(-106).get(0), -127, -106, 1);
		assertPayload(sent(-106).get(1), -127, -106, 0);
		assertEquals(R.drawable.btn_off, src(charging));
	}

	@Test
	public void restoreAsksThenTheReplyReadsTheSettingsAgain() {
		SettingActivity setting = openSettings("HGS", true);
		release(SettingActivity.sbarFollowPitch, 50);
		assertEquals(50, SettingActivity.sbarFollowPitch.getProgress());

		// Only Yes in dialogSure writes command 76. Its reply makes the screen read -123 once
		// more, which brings follow back to progress 20.
		setting.findViewById(R.id.btnSettingRestore).performClick();
		assertTrue(SettingActivity.dialogSure.isShowing());
		assertTrue(sent(76).isEmpty());
		SettingActivity.dialogSure.findViewById(R.id.btnDlgYes).performClick();
		int reads = sent(-123).size();
		idle();

		assertEquals(1, sent(76).size());
		assertEquals(reads + 1, sent(-123).size());
		assertEquals(20, SettingActivity.sbarFollowPitch.getProgress());
		// once trim is read anew, a slider writes again
		runUntil(() -> !flag("threadFlag"), 4000);
		release(SettingActivity.sbarFollowPitch, 40);
		assertEquals(2, sent(48).size());
	}

	@Test
	public void leavingAsksToSaveOnlyWithAPendingChange() {
		SettingActivity setting = openSettings("HG5", true);
		// With nothing changed, back finishes the screen at once.
		setting.onBackPressed();
		assertTrue(setting.isFinishing());

		setting = openSettings("HG5", true);
		release(SettingActivity.sbarFollowYaw, 30);
		// With a pending change, the logo asks to save, and No finishes without writing -15.
		setting.findViewById(R.id.imgLogo).performClick();
		assertTrue(SettingActivity.dialogSure.isShowing());
		assertFalse(setting.isFinishing());
		SettingActivity.dialogSure.findViewById(R.id.btnDlgNo).performClick();
		assertTrue(setting.isFinishing());
		assertTrue(sent(-15).isEmpty());

		setting = openSettings("HG5", true);
		release(SettingActivity.sbarTrimRoll, 30);
		setting.findViewById(R.id.imgLogo).performClick();
		assertTrue(SettingActivity.dialogSure.isShowing());
		SettingActivity.dialogSure.findViewById(R.id.btnDlgNo).performClick();

		setting = openSettings("HG5", true);
		release(SettingActivity.sbarFollowYaw, 31);
		// a trip to another screen keeps the pending change
		leave(setting);
		comeBack(setting);
		runUntil(() -> !flag("threadFlag"), 4000);
		setting.onBackPressed();
		assertTrue(SettingActivity.dialogSure.isShowing());
		// Yes writes one -15 frame, then finishes.
		SettingActivity.dialogSure.findViewById(R.id.btnDlgYes).performClick();
		assertEquals(1, sent(-15).size());
		assertTrue(setting.isFinishing());
	}

	@Test
	public void theMotorScreenReadsAndWritesAndReportsAChange() {
		SettingActivity setting = openSettings("HGS", true);
		setting.findViewById(R.id.tr_monitor).performClick();
		// The row starts SettingMotorActivity for a result, and start runs that intent as the
		// system would.
		Intent request = shadowOf(setting).getNextStartedActivityForResult().intent;
		SettingMotorActivity motor = (SettingMotorActivity) start(request);

		// The motor screen reads -125 once and shows 61 for roll and 62 for yaw.
		assertEquals(1, sent(-125).size());
		assertEquals(61, ((SeekBar) motor.findViewById(R.id.sbarTosionRoll)).getProgress());
		assertEquals("62", text(motor, R.id.txtTosionYaw));
		assertEquals(R.drawable.state_ok, background(motor.findViewById(R.id.imgTosionPitch)));
		release(motor.findViewById(R.id.sbarTosionPitch), 70);
		// The write goes out as -127 with axis id 1 and value 70, and the row turns to
		// state_succse.
		assertPayload(sent(-127).get(0), 1, -127, 70);
		assertEquals(R.drawable.state_succse, background(motor.findViewById(R.id.imgTosionPitch)));
		motor.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(motor).getResultCode());
		Intent result = shadowOf(motor).getResultIntent();
		assertTrue(result.getBooleanExtra("change", false));

		shadowOf(setting).receiveResult(request, Activity.RESULT_OK, result);
		// a second visit without a change keeps the first one
		leave(setting);
		// A later result with change false, delivered while the screen is stopped, leaves the
		// first change pending, so back still asks.
		shadowOf(setting).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("change", false));
		comeBack(setting);
		runUntil(() -> !flag("threadFlag"), 4000);
		setting.onBackPressed();
		assertTrue(SettingActivity.dialogSure.isShowing());
	}

	private static void assertPayload(byte[] payload, int id, int cmd, int value) {
		// The ints are cast to byte before comparing, so -126 and 0x82 match the same payload
		// byte.
		assertEquals((byte) id, payload[0]);
		assertEquals((byte) cmd, payload[1]);
		assertEquals((byte) value, payload[2]);
	}
}
