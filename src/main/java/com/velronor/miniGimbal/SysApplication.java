/*
 * Application that stores itself as a static instance in onCreate and keeps registered activities
 * in a list without duplicates. getInstance returns null until the application's onCreate has run.
 */
package com.velronor.miniGimbal;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * The application: keeps the screens that register with addActivity.
 */
public class SysApplication extends Application {
	private static SysApplication instance;
	private List<Activity> activities = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static SysApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}
}
