/*
 * Startup screen that decides in onResume whether to open MainActivity. Below API level 23 it
 * opens it at once; from 23 on it checks six permissions and, if any is not granted, asks for all
 * of them a single time and stays on the splash. After the permission dialog closes the activity
 * resumes again, and the check passes if everything was granted, so MainActivity opens and the
 * splash finishes.
 */
package com.solrero.orphek;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class SplashActivity extends FragmentActivity {

	private static final String TAG = "SplashActivity";

	// The permissions are asked for once; the answer's own resume does not ask again.
	private boolean mPermissionsRequested = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String[] permissions = { Manifest.permission.INTERNET,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.ACCESS_WIFI_STATE };
		boolean canOpenMainActivity = true;
		// Before API level 23 permissions are granted at install, so no runtime check is needed.
		if(Build.VERSION.SDK_INT < 23)

		{
			canOpenMainActivity = true;
		} else {
			// check permission
			if (checkSelfPermission(Manifest.permission.INTERNET) !=
					PackageManager.PERMISSION_GRANTED ||
					checkSelfPermission(Manifest.permission.READ_PHONE_STATE) !=
							PackageManager.PERMISSION_GRANTED ||
					checkSelfPermission(Manifest.permission.CHANGE_WIFI_STATE) !=
							PackageManager.PERMISSION_GRANTED ||
					checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) !=
							PackageManager.PERMISSION_GRANTED ||
					checkSelfPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED) !=
							PackageManager.PERMISSION_GRANTED ||
					checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) !=
							PackageManager.PERMISSION_GRANTED) {
				// request permission
				if (!mPermissionsRequested) {
					mPermissionsRequested = true;
					// The whole array is requested even if only some are missing; the result
					// callback is not overridden, so the next onResume redoes the check.
					requestPermissions(
							permissions,
							11);
				}
				canOpenMainActivity = false;
			}
		}
		// The splash finishes after launching MainActivity, and the zero transition removes the
		// switch animation.
		if(canOpenMainActivity) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			this.finish();
			overridePendingTransition(0, 0);
		}
	}

}
