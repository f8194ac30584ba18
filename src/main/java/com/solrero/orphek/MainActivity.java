/*
 * Shows the home menu. Each of its three entries opens its own screen through Util.moveToActivity,
 * and the open helper wires each entry to its screen.
 */
package com.solrero.orphek;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The hub that SplashActivity opens: Quick set, Program and Setting.
 */
public class MainActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		open(R.id.txt_quick_set, QuickSetActivity.class);
		open(R.id.txt_program, ProgramActivity.class);
		open(R.id.txt_setting, SettingActivity.class);
	}

	/**
	 * screen is final so that the click listener can start it.
	 */
	private void open(int entryId, final Class<?> screen) {
		findViewById(entryId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.moveToActivity(MainActivity.this, new Intent(MainActivity.this, screen));
			}
		});
	}
}
