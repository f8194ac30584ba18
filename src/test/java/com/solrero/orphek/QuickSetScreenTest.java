/*
 * Checks the quick-set activity, which sets live channel levels on a target chosen from a strip of
 * All, the lamps and the groups. Bars are driven through their listener's stop-tracking call and
 * buttons by clicks. The mode chooser and the demo dialog are driven through their own views.
 * Every result is read back from the test gateway as lamp variables. openQuickSet stores the
 * activity that every other helper reads and waits until the strip is complete.
 */
package com.solrero.orphek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import xpod.longtooth.TestGateway;

/** The Quick set screen. */
public class QuickSetScreenTest extends ScreenCase {
	private QuickSetActivity quickSet;

	private void openQuickSet() {
		quickSet = open(QuickSetActivity.class);
		// The strip fills asynchronously. All must come first, and the other five may come in any
		// order, hence the set comparison.
		await("the target strip", () -> cells().size() >= 6);
		assertEquals("All", cells().get(0));
		assertEquals(new HashSet<String>(Arrays.asList("All", "Reef Left", "Reef Right", "Frag Tank", "Reef", "Corals")), new HashSet<String>(cells()));
	}

	private ViewGroup strip() {
		return quickSet.findViewById(R.id.layout_content);
	}

	private List<String> cells() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < strip().getChildCount(); i++) {
			names.add(((TextView) strip().getChildAt(i).findViewById(R.id.txt_name)).getText().toString());
		}
		return names;
	}

	/**
	 * Taps the cell with the given name; the wait lets any rebuild of the strip that follows the
	 * tap settle back at six cells.
	 */
	private void target(String name) {
		strip().getChildAt(cells().indexOf(name)).performClick();
		await(name + " selected", () -> cells().size() == 6);
	}

	/**
	 * setProgress does not call onStopTrackingTouch, and the level is sent from that callback, so
	 * the callback is invoked by hand.
	 */
	private void slide(int bar, int percent) {
		SeekBar seekBar = quickSet.findViewById(bar);
		seekBar.setProgress(percent);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
	}

	/**
	 * Reads one lamp's four channel targets in red, green, blue, white order.
	 */
	private List<String> levels(String lamp) {
		List<String> levels = new ArrayList<String>();
		for (String channel : Arrays.asList("Red", "Green", "Blue", "White")) {
			levels.add(lamp(lamp, "RgbwBulbControl", channel + "LumTarget"));
		}
		return levels;
	}

	private int progress(int bar) {
		return ((SeekBar) quickSet.findViewById(bar)).getProgress();
	}

	@Test
	public void theStripListsAllLampsAndGroupsAndATapMakesTheTarget() {
		openQuickSet();
		assertEquals(6, cells().size());
		target("Frag Tank");
		TextView selected = strip().getChildAt(cells().indexOf("Frag Tank")).findViewById(R.id.txt_name);
		// The chosen cell is drawn with the dark highlight background.
		assertEquals(0xFF2B2B2B, ((ColorDrawable) selected.getBackground()).getColor());
		slide(R.id.seekBar_ch_all, 20);
		// 20% maps to 51 on a 0–255 scale (20×255/100), while lamp 0001, not the target, keeps
		// 128.
		await("the target's levels", () -> levels("0003").equals(Arrays.asList("51", "51", "51", "51")));
		assertEquals("128", lamp("0001", "RgbwBulbControl", "RedLumTarget"));
	}

	@Test
	public void barsAndButtonsWriteTheLevelsOfALampAGroupOrAll() {
		openQuickSet();
		target("Reef Left");
		// Reef Left's channel bars show its current levels as percentages.
		assertEquals(Arrays.asList(50, 80, 100, 40), Arrays.asList(progress(R.id.seekBar_ch1), progress(R.id.seekBar_ch2), progress(R.id.seekBar_ch3), progress(R.id.seekBar_ch4)));
		slide(R.id.seekBar_ch_all, 50);
		// 50% gives 127 because 127.5 is rounded down.
		await("the master bar", () -> levels("0001").equals(Arrays.asList("127", "127", "127", "127")));
		quickSet.findViewById(R.id.btn_up_ch1).performClick();
		// One up-step raises red from 127 to 130.
		await("channel 1 up", () -> "130".equals(lamp("0001", "RgbwBulbControl", "RedLumTarget")));
		slide(R.id.seekBar_ch3, 10);
		// 10% of 255 is 25.5, sent as 25.
		await("channel 3 bar", () -> "25".equals(lamp("0001", "RgbwBulbControl", "BlueLumTarget")));
		quickSet.findViewById(R.id.btn_down).performClick();
		// Master down sets all four channels to 124, the master's 127 less one step of 3, even
		// though red was 130 and blue 25.
		await("master down", () -> levels("0001").equals(Arrays.asList("124", "124", "124", "124")));

		target("Corals");
		slide(R.id.seekBar_ch_all, 60);
		await("the group", () -> levels("0002").equals(Arrays.asList("153", "153", "153", "153")));
		// A level set on Corals leaves lamp 0001 at 124; that lamp, Reef Left, is only in Reef.
		assertEquals("124", lamp("0001", "RgbwBulbControl", "RedLumTarget"));

		target("All");
		slide(R.id.seekBar_ch_all, 100);
		await("all lamps", () -> levels("0001").equals(Arrays.asList("255", "255", "255", "255"))
				&& levels("0003").equals(Arrays.asList("255", "255", "255", "255")));
	}

	@Test
	public void aChosenModeSendsItsFourLevels() {
		openQuickSet();
		quickSet.findViewById(R.id.txt_list).performClick();
		Intent chooser = shadowOf(quickSet).getNextStartedActivity();
		ProgramListActivity modes = open(ProgramListActivity.class, chooser);
		ListView list = modes.findViewById(R.id.list_item);
		// Row 2 of the mode list is expected to set green only (0, 255, 0, 0), and with All as the
		// target it reaches every lamp.
		list.performItemClick(row(list, 2), 2, 0);
		assertTrue(modes.isFinishing());
		shadowOf(quickSet).receiveResult(chooser, Activity.RESULT_OK, shadowOf(modes).getResultIntent());
		await("Clear Blue", () -> levels("0003").equals(Arrays.asList("0", "255", "0", "0")));
		assertEquals(Arrays.asList("0", "255", "0", "0"), levels("0001"));
	}

	/**
	 * Opens the demo dialog, fills in seconds and level and presses the given button; the dialog
	 * is returned so a later wait can look for a different one.
	 */
	private AlertDialog demo(String seconds, String level, int button) {
		quickSet.findViewById(R.id.txt_demo).performClick();
		AlertDialog demo = dialog();
		((EditText) demo.findViewById(R.id.edit_dialog_input_1)).setText(seconds);
		((EditText) demo.findViewById(R.id.edit_dialog_input_2)).setText(level);
		demo.getButton(button).performClick();
		idle();
		return demo;
	}

	private String demoVars(String lamp) {
		return lamp(lamp, "RgbwDemoMode", "Time") + " " + lamp(lamp, "RgbwDemoMode", "MaxLevel") + " " + lamp(lamp, "RgbwDemoMode", "StartDemo");
	}

	@Test
	public void theDemoStartsWithinItsLimitsOnTheTargetAndStops() {
		openQuickSet();
		int asked = requests();
		// A non-numeric time sends nothing, so the request count is unchanged.
		demo("ten", "50", DialogInterface.BUTTON_POSITIVE);
		assertEquals(asked, requests());

		target("Corals");
		AlertDialog shown = demo("45", "150", DialogInterface.BUTTON_POSITIVE);
		// The level of 150 is capped at 100, and the third value, 1, marks the demo as started on
		// lamp 0002 only.
		await("the group's demo", () -> demoVars("0002").equals("45 100 1"));
		assertEquals("Demo Start!", message(nextDialog("Demo Start!", shown)));
		assertEquals("0 0 0", demoVars("0001"));
		shown = demo("45", "150", DialogInterface.BUTTON_NEGATIVE);
		// The negative button keeps the time and level but sets the start flag to 0.
		await("the group's demo stopped", () -> demoVars("0002").equals("45 100 0"));

		target("All");
		demo("500", "5", DialogInterface.BUTTON_POSITIVE);
		// 500 seconds are capped at 300 and a level of 5 is raised to 10, and with All both lamps
		// 0001 and 0003 receive the demo.
		await("the demo everywhere", () -> demoVars("0001").equals("300 10 1") && demoVars("0003").equals("300 10 1"));
	}

	@Test
	public void theProgramButtonPutsTheTargetBackInProgramMode() {
		// The gateway first puts lamp 0002 in RedMode 1, so the later 0 can only come from the
		// program button.
		TestGateway.serve("SetMibVar", "<command><device>0002</device><mib>RgbwWorkMode</mib><var>RedMode</var><val>1</val></command>");
		openQuickSet();
		target("Corals");
		quickSet.findViewById(R.id.txt_program).performClick();
		await("the group in program mode", () -> "0".equals(lamp("0002", "RgbwWorkMode", "RedMode")));
		assertEquals("Command sent", message(nextDialog("Command sent", null)));

		target("Frag Tank");
		quickSet.findViewById(R.id.txt_program).performClick();
		await("the lamp in program mode", () -> "0".equals(lamp("0003", "RgbwWorkMode", "RedMode")));
	}
}
