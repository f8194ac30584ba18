/*
 * Checks that rooms are read, that a new room gets its id from the gateway and shows up third in
 * the list, and that deleting it twice fails the second time. It also checks that getDevicesByRoom
 * answers a repeat from its cache until requestUpdateCachedDevicesByRoom asks for a new fetch.
 * requests() counts the calls the gateway has received, which tells a cached answer from a fetched
 * one.
 */
package com.meldetec.lt_adapter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldetec.lt_adapter.data.Device;
import com.meldetec.lt_adapter.data.Room;

import java.util.List;

import org.junit.Test;

/** Rooms: read, create, edit and delete, and their lamps. */
public class RoomsTest extends GatewayCase {
	private final DeviceManager.GetRoomsCallback rooms = new DeviceManager.GetRoomsCallback() {
		public void getRoomsSuccess(List<Room> list) { results.add(list); }
		public void getRoomsFail() { results.add("fail"); }
	};
	private final DeviceManager.DeleteRoomCallback deleted = new DeviceManager.DeleteRoomCallback() {
		public void deleteRoomSuccess(Room room) { results.add(room); }
		public void deleteRoomFail() { results.add("fail"); }
	};
	private final DeviceManager.GetDevicesByRoomCallBack devices = new DeviceManager.GetDevicesByRoomCallBack() {
		public void getDevicesByRoomSuccess(List<Device> list) { results.add(list); }
		public void getDevicesByRoomFail() { results.add("fail"); }
	};

	@Test
	public void roomsAreListedAddedWithTheGatewaysIdAndDeleted() {
		dm.getRooms(rooms);
		assertEquals(2, this.<List<?>>result("GetRooms").size());

		// The empty id marks the room as new; setRoom is expected to fill it in.
		Room room = new Room("", "Office", "3");
		dm.setRoom(room, new DeviceManager.SetRoomCallback() {
			public void setRoomSuccess(Room r) { results.add(r); }
			public void setRoomFail() { results.add("fail"); }
		});
		assertEquals(room, result("SetRoom"));
		assertTrue(room.id.length() > 0);
		dm.getRooms(rooms);
		List<Room> list = result("GetRooms again");
		// The gateway starts with two rooms, so the new room sits at index 2.
		assertEquals(room.id, list.get(2).id);
		assertEquals("Office", list.get(2).roomName);

		dm.deleteRoom(room, deleted);
		assertEquals(room, result("DeleteRoom"));
		// The same room again, now gone from the gateway, so the callback gets "fail".
		dm.deleteRoom(room, deleted);
		assertEquals("fail", result("DeleteRoom of a room that is gone"));
	}

	@Test
	public void devicesByRoomAreCachedUntilAnUpdateIsRequested() {
		Room living = new Room("01", "Living Room", "0");
		dm.getDevicesByRoom(living, devices);
		assertEquals(2, this.<List<?>>result("GetDevicesByRoom").size());
		// Taken after the first fetch so that the reads below can be counted against it.
		int asked = requests();
		dm.getDevicesByRoom(living, devices);
		assertEquals(2, this.<List<?>>result("cached").size());
		// No new request reached the gateway, so the second answer came from the cache.
		assertEquals(asked, requests());
		dm.requestUpdateCachedDevicesByRoom("01");
		dm.getDevicesByRoom(living, devices);
		assertEquals(2, this.<List<?>>result("fetched again").size());
		// The update request leads to exactly one more gateway request.
		assertEquals(asked + 1, requests());
	}
}
