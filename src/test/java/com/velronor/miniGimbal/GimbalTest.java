package com.velronor.miniGimbal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velronor.GimSet.R;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the screen tests share: the app started as the launcher does and joined to the gimbal
 * stand-in through MainActivity, the screens opened from its grid, and the frames the app wrote.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GimbalTest {
	static final int CONTROL = 0, SETTING = 1, CALIBRATION = 2, UPGRADE = 3;
	GimbalHost host;
	MainActivity main;

	/** Starts MainActivity, lets the stand-in advertise as product and taps it in the list. */
	MainActivity connect(String product) {
		host = new GimbalHost(product);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		host.advertise();
		AdapterView<?> devices = main.findViewById(R.id.device_list);
		assertEquals(product, devices.getAdapter().getItem(0));
		devices.performItemClick(null, 0, 0);
		idle();
		return main;
	}

	/** A screen that a test never stopped keeps polling: its loops end here, as on leaving. */
	@After
	public void endTheLoops() {
		ControlActivity.threadFlag = false;
		ControlActivity.threadFlagReadState = false;
		runUntil(() -> running("ControlActivity$Thread_ReadState") + running("ControlActivity$Thread_Title")
				+ running("ControlActivity$Thread_Rocker") == 0, 3000);
	}

	/** Opens the screen at position of MainActivity's grid, as the system would. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T open(int position) {
		((AdapterView<?>) main.findViewById(R.id.gridViewMode)).performItemClick(null, position, position);
		return (T) start(shadowOf(main).getNextStartedActivity());
	}

	static Activity start(Intent intent) {
		try {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Sends a screen to the background (pause, stop) as the system does. */
	static void leave(Activity activity) {
		Instrumentation system = ShadowInstrumentation.getInstrumentation();
		system.callActivityOnPause(activity);
		system.callActivityOnStop(activity);
	}

	/** Brings it back to the front (restart, start, resume). */
	static void comeBack(Activity activity) {
		Instrumentation system = ShadowInstrumentation.getInstrumentation();
		system.callActivityOnRestart(activity);
		system.callActivityOnStart(activity);
		system.callActivityOnResume(activity);
	}

	/** How many live threads run the loop of the class named, e.g. "ControlActivity$Thread_Title". */
	static int running(String loop) {
		int threads = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().endsWith("." + loop)) {
					threads++;
					break;
				}
			}
		}
		return threads;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the screens' own threads run for ms of real time, handling what they post. */
	static void run(long ms) {
		runUntil(() -> false, ms);
	}

	/** The same, ending early once done holds. */
	static void runUntil(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** The resource that a view's background was made from. */
	static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** Whether a mode button shows the highlight colour. */
	static boolean highlighted(View button) {
		return button.getBackground() instanceof ColorDrawable && ((ColorDrawable) button.getBackground())
				.getColor() == button.getContext().getColor(R.color.focuscolor);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The payloads {id, cmd, contents...} of the frames written with command cmd. */
	List<byte[]> sent(int cmd) {
		List<byte[]> payloads = new ArrayList<byte[]>();
		synchronized (host.written) {
			for (byte[] frame : host.written) {
				byte[] payload = frame[0] == (byte) 0xaa ? Arrays.copyOfRange(frame, 4, 18)
						: Arrays.copyOfRange(frame, 2, frame.length);
				if (payload[1] == (byte) cmd) {
					payloads.add(payload);
				}
			}
		}
		return payloads;
	}
}
