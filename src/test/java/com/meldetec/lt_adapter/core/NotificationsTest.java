/*
 * Registers an observer and checks that both kinds of gateway notification reach it. A group
 * change made through setGroup comes back as a Command. A text call to this process's own id comes
 * back as a String, and the calling peer receives "200" as its answer.
 */
package com.meldetec.lt_adapter.core;

import static org.junit.Assert.assertEquals;

import com.meldetec.lt_adapter.data.Command;
import com.meldetec.lt_adapter.data.Group;

import java.util.concurrent.CompletableFuture;

import org.junit.Test;

import xpod.longtooth.LongTooth;
import xpod.longtooth.TestGateway;

/** Gateway notifications to the registered observer. */
public class NotificationsTest extends GatewayCase {
	@Test
	public void gatewayNotificationsReachTheObserverAsCommandsOrText() {
		dm.registerObserver(new DeviceManager.NotifyFromGatewayCallback() {
			public void didReceiveNotification(Command command) { results.add(command); }
			public void didReceiveNotification(String text) { results.add(text); }
		});
		Group reef = new Group();
		reef.id = "0101";
		com.meldetec.lt_adapter.data.Device lamp = new com.meldetec.lt_adapter.data.Device();
		lamp.id = "0003";
		dm.addDeviceToGroup(reef, lamp);
		// No callback is given; the test waits for the observer's entry instead.
		dm.setGroup(reef, null);
		Command command = result("NotifyChanges with a command");
		assertEquals("Groups 0003 AddGroup 0101", command.mib + " " + command.device + " " + command.var + " " + command.val);

		// callPeer runs through supplyAsync, so the test thread stays free to take the observer's
		// result while the call waits.
		CompletableFuture<String> answer = CompletableFuture.supplyAsync(() -> standIn.callPeer(LongTooth.getId(), "NotifyChanges", "gateway restarting", 10000));
		assertEquals("gateway restarting", result("NotifyChanges with text"));
		// The reply is awaited on its own because the observer may run before the answer reaches
		// the caller.
		TestGateway.await("the answer", answer::isDone);
		assertEquals("200", answer.join());
	}
}
