/*
 * Reads groups, creates a group holding lamp 0003, removes lamp 0001 from the existing group 0101,
 * fails to store an unknown group id and deletes the new group. Each change is checked through the
 * lamp's _setting Group variable on the gateway. That variable must equal the group's id after a
 * lamp is added, and be empty after a removal or delete.
 */
package com.meldetec.lt_adapter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldetec.lt_adapter.data.Device;
import com.meldetec.lt_adapter.data.Group;

import java.util.List;

import org.junit.Test;

/** Groups: read, create, edit and delete, and their lamps. */
public class GroupsTest extends GatewayCase {
	private final DeviceManager.SetGroupCallback set = new DeviceManager.SetGroupCallback() {
		public void setGroupSuccess(Group group) { results.add(group); }
		public void setGroupFail() { results.add("fail"); }
	};

	/**
	 * Sets only the id. The add and remove calls below are given no other device data.
	 */
	private Device lamp(String id) {
		Device device = new Device();
		device.id = id;
		return device;
	}

	@Test
	public void groupsCarryTheirDeviceCommandsAndTakeTheGatewaysId() {
		dm.getGroups(new DeviceManager.GetGroupsCallback() {
			public void getGroupsSuccess(List<Group> groups) { results.add(groups); }
			public void getGroupsFail() { results.add("fail"); }
		});
		assertEquals("Reef", this.<List<Group>>result("GetGroups").get(0).groupName);

		Group sump = new Group();
		sump.groupName = "Sump";
		// The lamp is added before setGroup, so storing the group also sets that lamp's group on
		// the gateway.
		dm.addDeviceToGroup(sump, lamp("0003"));
		dm.setGroup(sump, set);
		assertEquals(sump, result("SetGroup new"));
		// The group was created without an id; setGroup is expected to fill one in.
		assertTrue(sump.id.length() > 0);
		assertEquals(sump.id, standIn.gateway.lampVar("0003", "_setting", "Group"));

		Group reef = new Group();
		reef.id = "0101";
		reef.groupName = "Reef";
		// Built fresh with the known id 0101 instead of being taken from the list that was read.
		dm.removeDeviceFromGroup(reef, lamp("0001"));
		dm.setGroup(reef, set);
		assertEquals(reef, result("SetGroup existing"));
		assertEquals("", standIn.gateway.lampVar("0001", "_setting", "Group"));
		dm.getDevicesByGroup(reef, new DeviceManager.GetDevicesByGroupCallBack() {
			public void getDevicesByGroupSuccess(List<Device> devices) { results.add(devices); }
			public void getDevicesByGroupFail() { results.add("fail"); }
		});
		// After the removal, 0002 is the group's first lamp.
		assertEquals("0002", this.<List<Device>>result("GetDevicesByGroup").get(0).id);

		Group unknown = new Group();
		unknown.id = "0fff";
		dm.setGroup(unknown, set);
		// The gateway has no group 0fff, so setGroup reports "fail".
		assertEquals("fail", result("SetGroup of an unknown id"));

		dm.deleteGroup(sump, new DeviceManager.DeleteGroupCallback() {
			public void deleteGroupSuccess(Group group) { results.add(group); }
			public void deleteGroupFail() { results.add("fail"); }
		});
		assertEquals(sump, result("DeleteGroup"));
		// Deleting the group clears lamp 0003's group variable again.
		assertEquals("", standIn.gateway.lampVar("0003", "_setting", "Group"));
	}
}
