package com.solrero.orphek;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

/** J10: Setting, Group, GroupActivity. */
public class GroupScreenTest extends ScreenCase {
	@Test
	public void groupsAreListedAddedByNameAndDeleted() {
		SettingActivity setting = open(SettingActivity.class);
		setting.findViewById(R.id.txt_setting_group).performClick();
		Intent opened = shadowOf(setting).getNextStartedActivity();
		GroupActivity groups = open(GroupActivity.class, opened);
		ListView list = groups.findViewById(R.id.list_view);
		await("the groups", () -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("Reef", "Corals"), texts(list, R.id.txt_string));

		groups.findViewById(R.id.btn_group_add).performClick();
		answer(R.id.edit_dialog_input, "");
		groups.findViewById(R.id.btn_group_add).performClick();
		answer(R.id.edit_dialog_input, "Sump");
		await("the new group", () -> list.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("Reef", "Corals", "Sump"), texts(list, R.id.txt_string));
		assertEquals(Arrays.asList("Reef", "Corals", "Sump"), standIn.gateway.names("group"));

		row(list, 0).findViewById(R.id.btn_remove).performClick();
		await("the deleted group", () -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("Corals", "Sump"), texts(list, R.id.txt_string));
		assertEquals("0102", lamp("0002", "_setting", "Group"));
	}
}
