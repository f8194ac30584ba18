/*
 * Base for the screen tests. Before each test it starts the app against the test gateway and
 * stores a registration id, so calls go through at once. Subclasses open activities through
 * Robolectric and idle the main looper so that posted work runs. For work done off the main thread
 * they wait on conditions through TestGateway.await. The class also reads dialogs, list rows and
 * lamp variables, and its dialog and row helpers idle or lay out before they read.
 */
package com.solrero.orphek;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import xpod.longtooth.RegistryStandIn;
import xpod.longtooth.TestGateway;

/**
 * A screen driven through its views and dialogs against the gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenCase {
	protected RegistryStandIn standIn;

	@Before
	public void startGateway() throws Exception {
		// startApp returns the holder whose gateway field the lamp, request and name checks read.
		standIn = TestGateway.startApp();
		// The app has been registered before: a first registration fails the calls made while it
		// waits (ConnectionTest covers that).
		RuntimeEnvironment.getApplication().getSharedPreferences("longtooth_manager", Context.MODE_PRIVATE)
				.edit().putString("my_ltid", "1.1.2.1.888").commit();
	}

	/**
	 * setup runs create, start and resume; idling then runs what the activity posted while
	 * starting.
	 */
	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	protected <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent());
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void await(String what, BooleanSupplier condition) {
		TestGateway.await(what, condition);
	}

	protected String lamp(String id, String mib, String var) {
		return standIn.gateway.lampVar(id, mib, var);
	}

	/**
	 * The count of requests the gateway has received so far, used to show that an action sent
	 * nothing or exactly one more.
	 */
	protected int requests() {
		return standIn.gateway.received.size();
	}

	/**
	 * Idles first so a dialog posted by the last click is shown before the latest one is taken;
	 * the cast means any dialog other than an AlertDialog throws ClassCastException.
	 */
	protected AlertDialog dialog() {
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Waits for a dialog other than the one given to show. */
	protected AlertDialog nextDialog(String what, AlertDialog previous) {
		// Both checks are needed: when previous is null, the first dialog to show ends the wait.
		await(what, () -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() != null);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	protected int items(AlertDialog dialog) {
		ListView list = dialog.getListView();
		// Gives 0 for a dialog with no list or no adapter, which lets callers await a list that
		// has not been filled yet.
		return list != null && list.getAdapter() != null ? list.getAdapter().getCount() : 0;
	}

	protected String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	/** Types into the input dialog's field and presses its positive button. */
	protected void answer(int field, String text) {
		AlertDialog input = dialog();
		((EditText) input.findViewById(field)).setText(text);
		// Pressing the positive button is what submits the typed text, and idling runs the
		// dialog's handler before the caller checks the result.
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The list's row as it shows: the list is laid out first. */
	protected View row(ListView list, int position) {
		// A ListView creates row views only when laid out, so it is measured and laid out at 1080
		// by 1920 first; the child index is relative to the first visible row.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	protected List<String> texts(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Each position is read through row, so only rows that fit in the 1920-pixel layout can be
		// read; a missing adapter gives an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			texts.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
		}
		return texts;
	}
}
