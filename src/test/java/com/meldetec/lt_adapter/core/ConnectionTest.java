/*
 * Checks that connecting to a gateway id reports success once this process's own id is active.
 * That id is stored in the "longtooth_manager" preferences under "my_ltid", must equal
 * LongTooth.getId() and must stay the same across a second startApp. Calls made before the start
 * are still answered. A connect to an id that no peer holds reports success, but the call sent to
 * that id fails.
 */
package com.meldetec.lt_adapter.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.meldetec.lt_adapter.data.Room;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import xpod.longtooth.RegistryStandIn;
import xpod.longtooth.TestGateway;

/** Connecting to a gateway id, and calls queued until the start. */
public class ConnectionTest extends GatewayCase {
	private final DeviceManager.connectWithIdCallback connected = new DeviceManager.connectWithIdCallback() {
		public void connectWithIdFail() { results.add("waiting"); }
		public void connectWithIdSuccess() { results.add("connected"); }
	};
	private final DeviceManager.GetRoomsCallback rooms = new DeviceManager.GetRoomsCallback() {
		public void getRoomsSuccess(List<Room> list) { results.add(list.size()); }
		public void getRoomsFail() { results.add("fail"); }
	};

	/**
	 * Returns an empty string when no id has been saved yet.
	 */
	private String savedOwnId() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("longtooth_manager", Context.MODE_PRIVATE).getString("my_ltid", "");
	}

	@Test
	public void aFirstRegistrationConnectsOnceActivatedAndLaterStartsConnectAtOnce() throws Exception {
		// The first connect may come while the registration is still unanswered, so the test waits
		// for the callback.
		dm.connectWithId(RegistryStandIn.GATEWAY_ID, connected);
		assertEquals("connected", result("first registration"));
		String id = savedOwnId();
		assertEquals(id, xpod.longtooth.LongTooth.getId());
		dm.connectWithId(RegistryStandIn.GATEWAY_ID, connected);
		assertEquals("connected", result("connect when started"));

		// Starts again. sharedInstance is fetched anew instead of using dm, and the saved id must
		// come back unchanged.
		TestGateway.startApp();
		DeviceManager.sharedInstance().connectWithId(RegistryStandIn.GATEWAY_ID, connected);
		assertEquals("connected", result("a later start"));
		DeviceManager.sharedInstance().getRooms(rooms);
		assertEquals(2, (int) result("GetRooms after a later start"));
		assertEquals(id, savedOwnId());
	}

	@Test
	public void callsMadeBeforeTheStartAreSentOnceItIsUp() {
		// No connect is made first. The rooms call must still be answered with the gateway's two
		// rooms once the start is up.
		dm.getRooms(rooms);
		assertEquals(2, (int) result("GetRooms queued before the start"));
	}

	@Test
	public void anIdThatNobodyHoldsFailsTheCallsCallback() {
		// The connect callback still reports success for this id. The failure shows only on the
		// call sent to it.
		dm.connectWithId("9.9.9.9.9", connected);
		assertEquals("connected", result("registration"));
		dm.getRooms(rooms);
		assertEquals("fail", result("GetRooms from nobody"));
	}
}
