package com.velronor.miniGimbal;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utils {
	private static Map<Integer, Long> lastClickTimes = new HashMap<Integer, Long>();

	public static boolean isFastDoubleClick(int id) {
		return isFastDoubleClick(id, 500);
	}

	/**
	 * True while less than diff ms has passed since the last time recorded for this id. As in
	 * ControlActivity.waitTime, the time only moves when false is returned.
	 */
	public static synchronized boolean isFastDoubleClick(int id, long diff) {
		long time = System.currentTimeMillis();
		Long last = lastClickTimes.get(id);
		if (last != null && time - last < diff) {
			return true;
		}
		lastClickTimes.put(id, time);
		return false;
	}

	public static void timeWaiting(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Whether the app's process is not in the foreground.
	 */
	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					return process.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}
}
