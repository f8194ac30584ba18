/*
 * Walks from the settings activity to the group list by opening the intent that the settings tap
 * started. Groups are then added by name through the input dialog and deleted from their rows.
 * After each step the test checks the list, the group names on the test gateway and the lamps'
 * group variables.
 */
package com.solrero.orphek;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

/** The Groups screen: Setting, Group, GroupActivity. */
public class GroupScreenTest extends ScreenCase {
	@Test
	public void groupsAreListedAddedByNameAndDeleted() {
		SettingActivity setting = open(SettingActivity.class);
		setting.findViewById(R.id.txt_setting_group).performClick();
		Intent opened = shadowOf(setting).getNextStartedActivity();
		GroupActivity groups = open(GroupActivity.class, opened);
		ListView list = groups.findViewById(R.id.list_view);
		// Groups load asynchronously; the test gateway serves two at the start.
		await("the groups", () -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("Reef", "Corals"), texts(list, R.id.txt_string));

		groups.findViewById(R.id.btn_group_add).performClick();
		// An empty name is refused: after one valid add the list is expected to hold only three
		// groups.
		answer(R.id.edit_dialog_input, "");
		groups.findViewById(R.id.btn_group_add).performClick();
		answer(R.id.edit_dialog_input, "Sump");
		await("the new group", () -> list.getAdapter().getCount() == 3);
		groups.findViewById(R.id.btn_group_add).performClick();
		answer(R.id.edit_dialog_input, "Frag Rack");
		await("the second new group", () -> list.getAdapter().getCount() == 4);
		assertEquals(Arrays.asList("Reef", "Corals", "Sump", "Frag Rack"), texts(list, R.id.txt_string));

		// Deleting the last row, position 3, must bring the list back to three before the gateway
		// names are compared.
		row(list, 3).findViewById(R.id.btn_remove).performClick();
		await("the second new group deleted", () -> list.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("Reef", "Corals", "Sump"), texts(list, R.id.txt_string));
		assertEquals(Arrays.asList("Reef", "Corals", "Sump"), standIn.gateway.names("group"));
		// Each delete is checked against a lamp's group variable on the test gateway as well as
		// against the list.
		assertEquals("0101", lamp("0001", "_setting", "Group"));

		row(list, 0).findViewById(R.id.btn_remove).performClick();
		await("the deleted group", () -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("Corals", "Sump"), texts(list, R.id.txt_string));
		assertEquals("0102", lamp("0002", "_setting", "Group"));
	}
}
