package com.solrero.orphek;

import android.app.Application;
import android.content.Context;

import com.meldetec.lt_adapter.core.LongtoothManager;

/**
 * Keeps the application context for code that has none of its own, and hands it to
 * LongtoothManager at launch so that DeviceManager finds its LongtoothManager.
 */
public class MyApplication extends Application {

	private static Context sAppContext = null;

	@Override
	public void onCreate() {
		super.onCreate();
		sAppContext = getApplicationContext();
		LongtoothManager.sharedInstance(sAppContext);
	}

	public static Context getAppContext() {
		return sAppContext;
	}
}
