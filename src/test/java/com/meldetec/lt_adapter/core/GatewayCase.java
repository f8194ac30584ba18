package com.meldetec.lt_adapter.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xpod.longtooth.RegistryStandIn;
import xpod.longtooth.TestGateway;

/**
 * DeviceManager as a caller uses it, against the gateway stand-in. Callbacks put what they got
 * (or "fail") into results; result() waits for the next one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GatewayCase {
	protected RegistryStandIn standIn;
	protected DeviceManager dm;
	protected final List<Object> results = new CopyOnWriteArrayList<Object>();

	@Before
	public void startGateway() throws Exception {
		standIn = TestGateway.startApp();
		dm = DeviceManager.sharedInstance();
	}

	@SuppressWarnings("unchecked")
	protected <T> T result(String what) {
		TestGateway.await(what, () -> !results.isEmpty());
		return (T) results.remove(0);
	}

	protected int requests() {
		return standIn.gateway.received.size();
	}
}
