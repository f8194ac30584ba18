/*
 * Runs the gateway's cache refresh through both of its calls. It then sets the gateway's clock and
 * compares it with local time, and clears the stored program list through resetProgramList.
 */
package com.meldetec.lt_adapter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** Gateway upkeep: cache refresh, time and the stored program list. */
public class UpkeepTest extends GatewayCase {
	@Test
	public void theGatewayRefreshesSetsItsTimeAndForgetsItsPrograms() {
		dm.refreshCache(new DeviceManager.RefreshCacheCallback() {
			public void refreshCacheSuccess() { results.add("ok"); }
			public void refreshCacheFail() { results.add("fail"); }
		});
		assertEquals("ok", result("RefreshCache"));
		dm.setRefreshCache(new DeviceManager.SetRefreshCacheCallback() {
			public void setRefreshCacheSuccess() { results.add("ok"); }
			public void setRefreshCacheFail() { results.add("fail"); }
		});
		assertEquals("ok", result("RefreshCache through setRefreshCache"));

		// Read before setTime so that the expected time stays close to the time that was sent.
		Calendar now = Calendar.getInstance();
		dm.setTime(new DeviceManager.SetTimeCallback() {
			public void setTimeSuccess() { results.add("ok"); }
			public void setTimeFail() { results.add("fail"); }
		});
		assertEquals("ok", result("SetTime"));
		int seconds = Integer.parseInt(standIn.gateway.lampVar("0001", "RgbwCurrentTime", "CurrentTime"));
		// Seconds since midnight. For example, 14:05:30 gives 14*3600 + 5*60 + 30 = 50730. The
		// 60-second margin allows for the time between the two readings.
		int expected = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
		assertTrue(Math.abs(seconds - expected) < 60);

		assertEquals(1, standIn.gateway.names("program").size());
		// This callback has no failure branch, so "done" is the only entry it can add.
		dm.resetProgramList(() -> results.add("done"));
		assertEquals("done", result("cmd"));
		assertEquals(0, standIn.gateway.names("program").size());
	}
}
