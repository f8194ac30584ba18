/*
 * Exercises the program-editing activity and its chooser. Presets are checked for shape and
 * distinctness, table edits are checked against dialogs and the chart, sending asks for a name
 * when the curves are new, and the chooser lists and deletes gateway programs. openProgram sets
 * the program and table fields that every helper reads. It waits until the program list holds the
 * eight built-in presets plus every program the test gateway serves. The result of each chooser
 * activity is delivered back to the program activity by hand with receiveResult.
 */
package com.solrero.orphek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldetec.lt_adapter.data.Program;

import com.solrero.orphek.fragment.ProgramControlFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import xpod.longtooth.TestGateway;

/** The Program screen and its program chooser. */
public class ProgramScreenTest extends ScreenCase {
	/**
	 * The eight built-in preset names, in the order the chooser lists them ahead of any gateway
	 * programs.
	 */
	private static final List<String> PRESETS = Arrays.asList("Slow Acclimation", "Increased Coral Growth", "Coral Color",
			"Maintaining Fast Growth", "Coral Color Growth", "Coral Fragging", "Retailer Showroom", "Lps Soft Corals");
	private ProgramActivity program;
	private ListView table;

	private void openProgram() {
		program = open(ProgramActivity.class);
		table = program.findViewById(R.id.list_view_set_time);
		// The list loads asynchronously; the expected size counts the presets plus the programs
		// the gateway serves, so serving another program raises the count.
		await("the gateway's programs", () -> program.mProgramList.size() == PRESETS.size() + standIn.gateway.names("program").size());
	}

	private List<String> column(int id) {
		return texts(table, id);
	}

	/**
	 * The chart is the first child of its container; a redraw puts a new view there, which is how
	 * a test tells that the chart was redrawn.
	 */
	private View chart() {
		return ((ViewGroup) program.findViewById(R.id.dashboard_chart_layout)).getChildAt(0);
	}

	/**
	 * Sets a row's value and fires the done action, which is what commits an edit; idling then
	 * runs the resulting check and redraw.
	 */
	private void edit(int row, String value) {
		EditText field = row(table, row).findViewById(R.id.text_item_value);
		field.setText(value);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
	}

	/**
	 * Every preset must have eight curves of exactly four points with strictly rising timestamps.
	 */
	@Test
	public void eachPresetHasItsOwnEightCurvesOfFourPoints() {
		openProgram();
		Set<String> curves = new HashSet<String>();
		for (String name : PRESETS) {
			Program preset = program.getTxtProgramByProgramName(name);
			for (Program.Curve curve : Arrays.asList(preset.redCurve0, preset.redCurve1, preset.greenCurve0, preset.greenCurve1,
					preset.blueCurve0, preset.blueCurve1, preset.whiteCurve0, preset.whiteCurve1)) {
				assertEquals(4, curve.curvePoints.size());
				for (int i = 1; i < 4; i++) {
					assertTrue(curve.curvePoints.get(i).timestamp > curve.curvePoints.get(i - 1).timestamp);
				}
			}
			// The hex of four curves per preset is joined into one key; a set of size eight proves
			// that no two presets share all four.
			curves.add(preset.redCurve0.toHexString() + preset.greenCurve1.toHexString() + preset.blueCurve0.toHexString() + preset.whiteCurve1.toHexString());
		}
		assertEquals(8, curves.size());
	}

	@Test
	public void tabsAndTableEditsRedrawAndSendSavesNewCurvesFirst() {
		openProgram();
		// Row 1 shows 10 on the first channel tab and 20 on the second, so switching tabs reloads
		// the column.
		assertEquals("10", column(R.id.text_item_value).get(1));
		program.findViewById(R.id.txt_ch2).performClick();
		assertTrue(program.findViewById(R.id.txt_ch2).isSelected());
		assertFalse(program.findViewById(R.id.txt_ch1).isSelected());
		assertEquals("20", column(R.id.text_item_value).get(1));

		View chart = chart();
		edit(1, "150");
		// 150 is out of range: an Invalid Input dialog appears and the row keeps 20.
		AlertDialog tooHigh = dialog();
		assertEquals("Invalid Input", title(tooHigh));
		assertEquals("20", column(R.id.text_item_value).get(1));
		edit(1, "");
		// The empty value must raise a fresh dialog, so the earlier one is excluded while waiting.
		assertEquals("Invalid Input", title(nextDialog("an empty value refused", tooHigh)));
		edit(1, "55");
		assertEquals("55", column(R.id.text_item_value).get(1));
		// A valid 55 is kept and replaces the chart view.
		assertNotSame(chart, chart());

		// Row 1's time is set to 07:15 through its picker, and the whole time column is then
		// compared.
		row(table, 1).findViewById(R.id.text_item_time).performClick();
		TimePickerDialog picker = (TimePickerDialog) dialog();
		picker.updateTime(7, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("07:15", "08:10", "12:10", "14:10", "16:10", "18:10", "20:10"), column(R.id.text_item_time));

		// The edited curves are not a known program, so send first asks for a name. The gateway
		// must then store the program under that name, write the curves to lamp 0003 and set
		// RedMode to 0, the program mode.
		program.findViewById(R.id.btn_quick_set_send).performClick();
		AlertDialog naming = dialog();
		answer(R.id.edit_dialog_input, "Dawn");
		await("SetProgram", () -> standIn.gateway.names("program").contains("Dawn"));
		await("the curves sent", () -> lamp("0003", "RgbwCurves", "GreenCurve0").startsWith("8C0065F4" + "000072D8"));
		assertEquals("0", lamp("0003", "RgbwWorkMode", "RedMode"));
		assertEquals("Dawn", ((TextView) program.findViewById(R.id.txt_pre_set_program)).getText().toString());

		// Sending again without edits finds the saved program and reports Success without asking
		// for a name. A further edit makes the curves new again, so a second name is asked for and
		// stored.
		AlertDialog sent = nextDialog("the message of the send", naming);
		program.findViewById(R.id.btn_quick_set_send).performClick();
		assertEquals("Success", title(nextDialog("the saved curves sent again", sent)));
		edit(1, "60");
		program.findViewById(R.id.btn_quick_set_send).performClick();
		answer(R.id.edit_dialog_input, "Dusk");
		await("SetProgram of the edit", () -> standIn.gateway.names("program").contains("Dusk"));
	}

	@Test
	public void aKnownProgramIsSentAtOnce() {
		openProgram();
		program.findViewById(R.id.btn_quick_set_send).performClick();
		String slow = program.getTxtProgramByProgramName("Slow Acclimation").whiteCurve1.toHexString();
		await("the preset sent", () -> slow.equals(lamp("0002", "RgbwCurves", "WhiteCurve1")));
		assertEquals("0", lamp("0003", "RgbwWorkMode", "RedMode"));
		assertEquals(1, standIn.gateway.names("program").size());
	}

	@Test
	public void theNowMarkerEndsTheRedCurveAtItsOwnLastPoint() {
		openProgram();
		Calendar now = Calendar.getInstance();
		// Seconds since midnight one hour ago; at 14:20, for example, 14×3600 + 20×60 − 3600 =
		// 48000.
		int hourAgo = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 - 3600;
		Program shortRed = new Program(program.getTxtProgramByProgramName("Coral Color"));
		// Removing the first point leaves three. These are set to two hours, one hour and zero
		// hours before hourAgo, all at level 50, so the red curve ends an hour before now.
		shortRed.redCurve1.curvePoints.remove(0);
		for (int i = 0; i < 3; i++) {
			shortRed.redCurve1.curvePoints.set(i, new Program.CurvePoint(hourAgo - 3600 * (2 - i), 50));
		}
		ProgramControlFragment control = (ProgramControlFragment) program.getSupportFragmentManager().findFragmentById(R.id.frag_program_control);
		control.setData(shortRed);
		control.openChart();
		// The dataset is read by reflection from the chart view; series 4 is the one expected to
		// hold a single point for the now marker.
		XYMultipleSeriesDataset shown = ReflectionHelpers.getField(chart(), "mDataset");
		assertEquals(1, shown.getSeriesAt(4).getItemCount());
	}

	/**
	 * Taps the program name and waits until an activity is started, then takes its intent so the
	 * caller can open the chooser and send its result back.
	 */
	private Intent chooser() {
		program.findViewById(R.id.txt_pre_set_program).performClick();
		await("the chooser", () -> shadowOf(program).peekNextStartedActivity() != null);
		return shadowOf(program).getNextStartedActivity();
	}

	@Test
	public void theChooserShowsAProgramAndDeletesAGatewayProgram() {
		// A served program whose name holds an escaped ampersand must be listed as "Reef & Sky"
		// and later be deleted by that name.
		TestGateway.serve("SetProgram", "<command><name>Reef &amp; Sky</name><command_collection/></command>");
		openProgram();
		Intent intent = chooser();
		ListActivity choose = open(ListActivity.class, intent);
		ListView rows = choose.findViewById(R.id.list_item);
		List<String> all = new ArrayList<String>(PRESETS);
		all.add("Night Glow");
		all.add("Reef & Sky");
		assertEquals(all, texts(rows, R.id.txtTime));
		// Row 0 is a preset and has no delete icon, while row 8, the first gateway program, has
		// one.
		assertNull(row(rows, 0).findViewById(R.id.image_delete));
		// Choosing row 8, Night Glow, sends it back as the result and loads its times into the
		// table.
		rows.performItemClick(row(rows, 8), 8, 0);
		shadowOf(program).receiveResult(intent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		assertEquals("Night Glow", ((TextView) program.findViewById(R.id.txt_pre_set_program)).getText().toString());
		assertEquals(Arrays.asList("17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00"), column(R.id.text_item_time));

		intent = chooser();
		choose = open(ListActivity.class, intent);
		rows = choose.findViewById(R.id.list_item);
		// Deleting Night Glow in the chooser leaves Reef & Sky, which then moves up to row 8 for
		// the next delete.
		row(rows, 8).findViewById(R.id.image_delete).performClick();
		shadowOf(program).receiveResult(intent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		await("DeleteProgram", () -> standIn.gateway.names("program").equals(Arrays.asList("Reef & Sky")));
		intent = chooser();
		choose = open(ListActivity.class, intent);
		row(choose.findViewById(R.id.list_item), 8).findViewById(R.id.image_delete).performClick();
		shadowOf(program).receiveResult(intent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		await("DeleteProgram of a name with an ampersand", () -> standIn.gateway.names("program").isEmpty());

		choose = open(ListActivity.class, chooser());
		// Tapping the background closes the chooser with a cancel result.
		choose.findViewById(R.id.layout_background).performClick();
		assertTrue(choose.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(choose).getResultCode());
	}
}
