/*
 * Tests the settings activity. Gateway ids are added, chosen and removed, and the device list is
 * shown with group prefixes and reloads on notifications only while resumed. Lamps are renamed,
 * regrouped and inspected, and the lamp time, new-light permission and Wi-Fi password are sent.
 * openSetting keeps the controller so a test can pause the activity, and it waits for the three
 * lamps the test gateway serves. TestGateway.serve pushes a command or notification whose effect
 * the activity must then show.
 */
package com.solrero.orphek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldetec.lt_adapter.core.DeviceManager;
import com.meldetec.lt_adapter.core.LongtoothManager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import xpod.longtooth.TestGateway;

/** The Setting screen. */
public class SettingScreenTest extends ScreenCase {
	private SettingActivity setting;
	private ListView devices;

	private ActivityController<SettingActivity> screen;

	private void openSetting() {
		screen = Robolectric.buildActivity(SettingActivity.class).setup();
		idle();
		setting = screen.get();
		devices = setting.findViewById(R.id.list_view);
		// Rows 0, 1 and 2 are Reef Left, Reef Right and Frag Tank, the lamps 0001, 0002 and 0003.
		await("the device list", () -> devices.getAdapter().getCount() == 3);
	}

	private TextView status(int id) {
		return setting.findViewById(id);
	}

	@Test
	public void gatewayIdsAreSavedOnceConnectedAndRemoved() {
		setting = open(SettingActivity.class);
		SharedPreferences saved = setting.getSharedPreferences("setting", Context.MODE_PRIVATE);
		View panel = setting.findViewById(R.id.layout_gateway);
		ListView ids = setting.findViewById(R.id.list_gateway);
		// The repeated id and the empty one must not be stored. That leaves two ids in the order
		// entered, and the last one added becomes the connected id.
		for (String id : Arrays.asList("1.1.1.1.2", "1.1.1.1.2", "", "1.1.1.1.7")) {
			setting.findViewById(R.id.txt_setting_gateway).performClick();
			assertEquals(View.VISIBLE, panel.getVisibility());
			setting.findViewById(R.id.btn_gateway_add).performClick();
			answer(R.id.edit_dialog_input, id);
		}
		assertEquals("1.1.1.1.2,1.1.1.1.7", saved.getString("gateway_id", ""));
		assertEquals("1.1.1.1.7", LongtoothManager.sharedInstance().otherId);

		setting.findViewById(R.id.txt_setting_gateway).performClick();
		assertEquals(Arrays.asList("1.1.1.1.2", "1.1.1.1.7"), texts(ids, R.id.txt_string));
		// Choosing an id from the list connects to it and hides the panel.
		ids.performItemClick(row(ids, 0), 0, 0);
		assertEquals("1.1.1.1.2", LongtoothManager.sharedInstance().otherId);
		assertEquals(View.GONE, panel.getVisibility());

		setting.findViewById(R.id.txt_setting_gateway).performClick();
		// Removing row 1 rewrites the stored ids down to the one left.
		row(ids, 1).findViewById(R.id.btn_remove).performClick();
		idle();
		assertEquals("1.1.1.1.2", saved.getString("gateway_id", ""));
	}

	@Test
	public void theDeviceListShowsGroupsAndIsReadAgain() {
		openSetting();
		// Names show first without prefixes and group names are filled in later, so the prefix is
		// awaited.
		await("group prefixes", () -> texts(devices, R.id.txt_name).get(1).startsWith("["));
		assertEquals(Arrays.asList("[Reef] Reef Left", "[Reef,Corals] Reef Right", "Frag Tank"), texts(devices, R.id.txt_name));

		int asked = requests();
		setting.findViewById(R.id.txt_setting_search).performClick();
		await("GetDevices again", () -> requests() > asked);

		// A served AddGroup notification for lamp 0003 must update its row without any tap.
		TestGateway.serve("SetMibVar", "<command><device>0003</device><mib>Groups</mib><var>AddGroup</var><val>0102</val></command>");
		await("the notified list", () -> texts(devices, R.id.txt_name).get(2).equals("[Corals] Frag Tank"));

		// While the activity is paused a RemoveGroup notification is served. The loop idles for a
		// second so that any refresh has time to run, and only one more request may appear.
		screen.pause();
		int served = requests();
		TestGateway.serve("SetMibVar", "<command><device>0003</device><mib>Groups</mib><var>RemoveGroup</var><val>0102</val></command>");
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
			idle();
		}
		assertEquals("no refresh while paused", served + 1, requests());
	}

	@Test
	public void aLampIsRenamedButNotToNothing() {
		openSetting();
		row(devices, 0).findViewById(R.id.txt_name).performClick();
		// The empty name is refused without a request: exactly one SetMibVar reaches the gateway
		// across both attempts.
		answer(R.id.edit_dialog_input, "");
		row(devices, 0).findViewById(R.id.txt_name).performClick();
		// An ampersand in the name must reach the lamp unchanged.
		answer(R.id.edit_dialog_input, "Display & Tank");
		await("the new name", () -> "Display & Tank".equals(lamp("0001", "Node", "DescriptiveName")));
		assertTrue(standIn.gateway.received.stream().filter(r -> r.startsWith("SetMibVar")).count() == 1);
	}

	@Test
	public void statusShowsTimeAndTemperatureAndTheLongPressTheProgram() {
		// Curve template with %s for the variable name; four formatted copies make up the served
		// program named Half.
		String curve0 = "<command><device></device><mib>RgbwCurves</mib><var>%s</var><val>0000708019008CA03300A8C03300C4E0</val></command>";
		TestGateway.serve("SetProgram", "<command><name>Half</name><command_collection>" + String.format(curve0, "RedCurve0")
				+ String.format(curve0, "GreenCurve0") + String.format(curve0, "BlueCurve0") + String.format(curve0, "WhiteCurve0") + "</command_collection></command>");
		openSetting();
		row(devices, 0).findViewById(R.id.btn_status).performClick();
		await("the status", () -> status(R.id.txt_status_time).getText().length() > 0);
		// Row 0's status button fills in the time and temperature read from the lamp.
		assertEquals("12:30", status(R.id.txt_status_time).getText().toString());
		assertEquals("26.5 ℃", status(R.id.txt_status_temp).getText().toString());

		// Per lamp row: the program title, four channel percentages and the soft and strong cloud
		// descriptions, matched to the views array by index.
		String[][] expected = {
				{"Slow Acclimation", "50%", "80%", "100%", "40%", "10:00-11:00[ON]", "14:00-15:00[OFF]"},
				{"Night Glow", "20%", "40%", "60%", "10%", "00:00-00:00[OFF]", "00:00-00:00[OFF]"},
				{"FORCE MODE", "100%", "100%", "100%", "100%", "08:00-09:00[ON]", "12:00-13:00[ON]"}};
		int[] views = {R.id.txt_full_status_title, R.id.txt_full_status_ch1_value, R.id.txt_full_status_ch2_value,
				R.id.txt_full_status_ch3_value, R.id.txt_full_status_ch4_value, R.id.txt_full_status_soft_cloud_desc,
				R.id.txt_full_status_strong_cloud_desc};
		for (int lamp = 0; lamp < 3; lamp++) {
			row(devices, lamp).findViewById(R.id.txt_name).performLongClick();
			final String title = expected[lamp][0];
			// The title is awaited because it changes last, and the other six views are compared
			// once it matches.
			await(title, () -> status(R.id.txt_full_status_title).getText().toString().equals(title));
			for (int i = 1; i < views.length; i++) {
				assertEquals(expected[lamp][i], status(views[i]).getText().toString());
			}
		}
		// Emptying lamp 0001's RedCurve1 leaves no program to match, so the long press shows the
		// unknown-program name.
		TestGateway.serve("SetMibVar", "<command><device>0001</device><mib>RgbwCurves</mib><var>RedCurve1</var><val></val></command>");
		row(devices, 0).findViewById(R.id.txt_name).performLongClick();
		await("no program", () -> status(R.id.txt_full_status_title).getText().toString().equals(ProgramUtil.unknownProgramName));
	}

	@Test
	public void aLampIsAddedToAGroupAndRemovedFromOne() {
		openSetting();
		await("groups", () -> texts(devices, R.id.txt_name).get(1).startsWith("["));
		row(devices, 2).findViewById(R.id.btn_group).performClick();
		// Frag Tank has no group yet, so the remove button is hidden.
		assertEquals(View.GONE, setting.findViewById(R.id.btn_group_remove).getVisibility());
		setting.findViewById(R.id.btn_group_add).performClick();
		ListView choices = setting.findViewById(R.id.list_selection);
		assertEquals(Arrays.asList("Reef", "Corals"), texts(choices, R.id.txt_string));
		// Choosing Corals for Frag Tank must set lamp 0003's group variable to 0102 and update its
		// prefix.
		choices.performItemClick(row(choices, 1), 1, 0);
		await("AddGroup", () -> "0102".equals(lamp("0003", "_setting", "Group")));
		await("the new prefix", () -> texts(devices, R.id.txt_name).get(2).equals("[Corals] Frag Tank"));

		row(devices, 1).findViewById(R.id.btn_group).performClick();
		setting.findViewById(R.id.btn_group_remove).performClick();
		assertEquals(Arrays.asList("Reef", "Corals"), texts(choices, R.id.txt_string));
		// Removing Reef Right from Reef, row 0, must leave lamp 0002's group variable at 0102.
		choices.performItemClick(row(choices, 0), 0, 0);
		await("RemoveGroup", () -> "0102".equals(lamp("0002", "_setting", "Group")));
	}

	@Test
	public void theLampTimeIsSetFromHoursAndMinutesOnly() {
		openSetting();
		setting.findViewById(R.id.txt_setting_set_time).performClick();
		answer(R.id.edit_dialog_input, "9:30");
		int asked = requests();
		setting.findViewById(R.id.txt_setting_set_time).performClick();
		AlertDialog input = dialog();
		// The four-digit form is written to lamp 0003 as seconds since midnight, 9×3600 + 30×60 =
		// 34200, with exactly one request.
		answer(R.id.edit_dialog_input, "0930");
		await("RgbwCurrentTime", () -> "34200".equals(lamp("0003", "RgbwCurrentTime", "CurrentTime")));
		assertEquals(asked + 1, requests());
		assertEquals(setting.getString(R.string.msg_success), message(nextDialog("the success message", input)));
	}

	@Test
	public void aNewLightIsAllowedAfterTheWarning() {
		openSetting();
		setting.findViewById(R.id.txt_setting_add_light).performClick();
		AlertDialog warning = dialog();
		assertEquals(setting.getString(R.string.setting_refresh_cache_warning_msg), message(warning));
		// Accepting the warning sends AllowAddDevice 255, and the reply is reported as Command
		// sent.
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Command sent", message(nextDialog("the result", warning)));
		assertTrue(standIn.gateway.received.contains("AllowAddDevice 255"));

		// After the connection is switched to another id, the same steps end with the error
		// message.
		DeviceManager.sharedInstance().connectWithId("9.9.9.9.9", null);
		setting.findViewById(R.id.txt_setting_add_light).performClick();
		warning = dialog();
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(setting.getString(R.string.error_msg), message(nextDialog("the error", warning)));
	}

	@Test
	public void aWifiNetworkIsChosenAndItsPasswordSent() {
		openSetting();
		setting.findViewById(R.id.txt_set_wifi).performClick();
		// The scan result arrives later, so the dialog is awaited until its list shows two
		// networks.
		await("the networks", () -> items(dialog()) == 2);
		shadowOf(dialog()).clickOnItem(0);
		// An empty password fails at once with a Fail dialog.
		answer(R.id.edit_dialog_input, "");
		AlertDialog fail = dialog();
		assertEquals("Fail", title(fail));

		setting.findViewById(R.id.txt_set_wifi).performClick();
		// The second network list must be a new dialog, not the Fail one.
		await("the networks again", () -> dialog() != fail && items(dialog()) == 2);
		shadowOf(dialog()).clickOnItem(0);
		AlertDialog password = dialog();
		answer(R.id.edit_dialog_input, "s3cret");
		assertEquals("Setting saved.", title(nextDialog("saved", password)));
		// The request starts with the chosen SSID followed by the password inside a wifi element.
		assertTrue(standIn.gateway.received.stream().anyMatch(r -> r.startsWith("SetWifi <wifi><ssid>ReefNet</ssid><password>s3cret</password>")));
	}
}
