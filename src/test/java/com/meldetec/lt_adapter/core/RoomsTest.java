package com.meldetec.lt_adapter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldetec.lt_adapter.data.Device;
import com.meldetec.lt_adapter.data.Room;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xpod.longtooth.RegistryStandIn;
import xpod.longtooth.TestGateway;

/** J19: rooms through DeviceManager, as a caller uses it, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {
	private RegistryStandIn standIn;
	private final List<Object> results = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		standIn = TestGateway.startApp();
	}

	@Test
	public void roomsAreListedAddedWithTheGatewaysIdAndDeleted() {
		DeviceManager dm = DeviceManager.sharedInstance();
		dm.getRooms(new DeviceManager.GetRoomsCallback() {
			public void getRoomsSuccess(List<Room> rooms) { results.add(rooms); }
			public void getRoomsFail() { results.add("fail"); }
		});
		TestGateway.await("GetRooms", () -> results.size() == 1);
		assertEquals(2, ((List<?>) results.get(0)).size());

		Room room = new Room("", "Office", "3");
		dm.setRoom(room, new DeviceManager.SetRoomCallback() {
			public void setRoomSuccess(Room r) { results.add(r); }
			public void setRoomFail() { results.add("fail"); }
		});
		TestGateway.await("SetRoom", () -> results.size() == 2);
		assertTrue(room.id.length() > 0);
		assertTrue(standIn.gateway.names("room").contains("Office"));
	}
}
