/*
 * Drives the cloud-timing activity through Robolectric. The activity is opened with an intent for
 * every device, a target is picked in the strip, two start/end pairs are set through time-picker
 * dialogs and the cloud strength is toggled. The test then checks what the test gateway holds
 * after sending. The helpers share the current activity and its controller, so openClouds must run
 * before pick, times, text, on or target. Calling openClouds again replaces both, which is how the
 * last part checks that the sent values are read back.
 */
package com.solrero.orphek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrero.orphek.fragment.DeviceAndGroupHListFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The Clouds screen. */
public class CloudsScreenTest extends ScreenCase {
	private CloudsActivity clouds;
	private ActivityController<CloudsActivity> screen;

	private CloudsActivity openClouds() {
		Intent intent = new Intent();
		intent.putExtra("type", DeviceAndGroupHListFragment.TYPE_ALL);
		intent.putExtra("deviceGroupId", "");
		// setup() takes the activity through create, start and resume; the controller is kept so
		// the test can later pause, resume and recreate that same activity.
		screen = Robolectric.buildActivity(CloudsActivity.class, intent).setup();
		idle();
		clouds = screen.get();
		return clouds;
	}

	/**
	 * Taps a time field, sets the picker that opens and confirms it; idling afterwards lets the
	 * work posted by the confirmation run before the fields are read.
	 */
	private void pick(int field, int hour, int minute) {
		clouds.findViewById(field).performClick();
		TimePickerDialog picker = (TimePickerDialog) dialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private List<String> times() {
		return Arrays.asList(text(R.id.cloud_set_time_start_1), text(R.id.cloud_set_time_end_1),
				text(R.id.cloud_set_time_start_2), text(R.id.cloud_set_time_end_2));
	}

	private String text(int id) {
		return ((TextView) clouds.findViewById(id)).getText().toString();
	}

	private boolean on(int id) {
		return clouds.findViewById(id).isSelected();
	}

	private void target(String name) {
		ViewGroup strip = clouds.findViewById(R.id.layout_content);
		// The strip fills asynchronously, so it is awaited at six cells: All plus every lamp and
		// group the test gateway serves.
		await("the target strip", () -> strip.getChildCount() == 6);
		for (int i = 0; i < strip.getChildCount(); i++) {
			if (((TextView) strip.getChildAt(i).findViewById(R.id.txt_name)).getText().toString().equals(name)) {
				strip.getChildAt(i).performClick();
			}
		}
		idle();
	}

	@Test
	public void cloudsAreReadFromALampTimedSentAndKept() {
		openClouds();
		assertTrue(on(R.id.txt_soft_off) && on(R.id.txt_strong_off) && !on(R.id.txt_soft_on));
		target("Frag Tank");
		assertEquals(Arrays.asList("08:00", "09:00", "12:00", "13:00"), times());
		assertTrue(on(R.id.txt_soft_on) && on(R.id.txt_strong_on));

		target("All");
		clouds.findViewById(R.id.txt_strong_off).performClick();
		// End 11:00 is set first, so the start of 12:00 that follows comes after its end and is
		// refused with an Invalid Input dialog, leaving the field unchanged.
		pick(R.id.cloud_set_time_end_1, 11, 0);
		pick(R.id.cloud_set_time_start_1, 12, 0);
		assertEquals("Invalid Input", title(dialog()));
		pick(R.id.cloud_set_time_start_1, 10, 0);
		assertEquals(Arrays.asList("10:00", "11:00", "12:00", "13:00"), times());
		// A pause and resume must keep the toggles and times chosen so far.
		screen.pause().resume();
		assertTrue(on(R.id.txt_soft_on) && !on(R.id.txt_soft_off) && on(R.id.txt_strong_off));

		clouds.findViewById(R.id.btn_cloud_send).performClick();
		// The send writes the four times to lamp 0002 and the cloud mode to lamp 0001, then
		// reports with a dialog.
		await("CloudTime", () -> "00008CA000009AB00000A8C00000B6D0".equals(lamp("0002", "RgbwClouds", "CloudTime")));
		assertEquals("2", lamp("0001", "RgbwClouds", "CloudMode"));
		assertEquals("Command sent", message(nextDialog("Command sent", null)));

		openClouds();
		assertEquals(Arrays.asList("10:00", "11:00", "12:00", "13:00"), times());
		assertTrue(on(R.id.txt_soft_on) && on(R.id.txt_strong_off) && !on(R.id.txt_strong_on));

		// A picker is opened and the activity recreated, which destroys this instance and builds a
		// new one.
		clouds.findViewById(R.id.cloud_set_time_start_1).performClick();
		assertTrue(dialog().isShowing());
		screen.recreate();
		assertTrue("a picker whose time would go nowhere", !dialog().isShowing());
	}
}
