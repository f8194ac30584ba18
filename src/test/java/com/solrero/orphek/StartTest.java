/*
 * Robolectric tests of the app's launch. By the time a test runs, MyApplication and
 * LongtoothManager both hold the Robolectric application as their context. With all six
 * permissions granted, the splash starts MainActivity and finishes, and each of three entries on
 * MainActivity starts its own screen. Without the permissions, the splash starts a permission
 * request instead, and a cancelled answer leaves it open and asking nothing more.
 */
package com.solrero.orphek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.meldetec.lt_adapter.core.LongtoothManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import xpod.longtooth.TestGateway;

/** The launch hands the context on, the splash opens the hub, the hub opens its screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestGateway.start();
	}

	@Test
	public void splashWithPermissionsOpensTheHubWhichOpensEachScreen() {
		assertSame(app, MyApplication.getAppContext());
		assertSame(app, LongtoothManager.appContext);
		// With these six granted, the splash goes straight on to the hub; the second test shows
		// what happens without them.
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.ACCESS_WIFI_STATE);
		// setup() runs create, start and resume, and the splash starts the hub during them, so the
		// intent is already queued on the application's shadow.
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		Intent hub = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), hub.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());

		// The hub is built from the intent the splash sent, so it sees whatever the splash put in
		// it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, hub).setup().get();
		int[] entries = {R.id.txt_quick_set, R.id.txt_program, R.id.txt_setting};
		Class<?>[] screens = {QuickSetActivity.class, ProgramActivity.class, SettingActivity.class};
		// Entries and screens are paired by index, so clicking txt_quick_set must open
		// QuickSetActivity, and so on.
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			// Each screen is also set up, so an exception while it is being created fails the
			// test.
			Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), opened).setup();
		}
	}

	@Test
	public void splashWithoutPermissionsAsksAndStays() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		Intent request = shadowOf(app).getNextStartedActivity();
		// With nothing granted, the first thing started is the platform's permission request, not
		// the hub.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
		assertNull(shadowOf(app).getNextStartedActivity());
		// The result arrives between pause and resume, as it does when the permission dialog
		// closes over the splash.
		splash.pause();
		shadowOf(splash.get()).receiveResult(request, Activity.RESULT_CANCELED, new Intent());
		splash.resume();
		assertNull("asked once", shadowOf(app).getNextStartedActivity());
		assertTrue(!splash.get().isFinishing());
	}
}
