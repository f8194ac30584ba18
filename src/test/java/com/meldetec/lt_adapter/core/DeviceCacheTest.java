/*
 * Reads the gateway's device cache of three devices, of which one counts as grey-listed. Allowing
 * new devices must bring that count to zero. Single-device reads then succeed for a lamp the
 * gateway has and fail for one it lacks.
 */
package com.meldetec.lt_adapter.core;

import static org.junit.Assert.assertEquals;

import com.meldetec.lt_adapter.data.Device;

import java.util.List;

import org.junit.Test;

/** The gateway's device cache and its grey list. */
public class DeviceCacheTest extends GatewayCase {
	private final DeviceManager.GetUpdateSingleDeviceCacheCallback single = new DeviceManager.GetUpdateSingleDeviceCacheCallback() {
		public void getUpdateSingleDeviceCacheCallbackSuccess(Device device) { results.add(device); }
		public void getUpdateSingleDeviceCacheCallbackFail() { results.add("fail"); }
	};

	@Test
	public void theDeviceCacheCountsTheGreyListUntilNewDevicesAreAllowed() {
		dm.getUpdateDeviceCache(new DeviceManager.GetUpdateDeviceCacheCallback() {
			public void getUpdateDeviceCacheSuccess(List<Device> devices) { results.add(devices); }
			public void getUpdateDeviceCacheFail() { results.add("fail"); }
		});
		assertEquals(3, this.<List<?>>result("GetUpdateDeviceCache").size());
		assertEquals(1, dm.getGreyListDevicesCount());
		dm.setAllowNewDevices(new DeviceManager.SetAllowNewDevicesCallback() {
			// The count is read inside the success callback and must still be 1 there. The check
			// after result expects 0.
			public void setAllowNewDevicesCallbackSuccess() { results.add(dm.getGreyListDevicesCount()); }
			public void setAllowNewDevicesCallbackFail() { results.add("fail"); }
		});
		assertEquals(1, (int) result("SetAllowNewDevices"));
		assertEquals(0, dm.getGreyListDevicesCount());

		dm.getUpdateSingleDeviceCache("0002", single);
		assertEquals("Reef Right", this.<Device>result("GetUpdateSingleDeviceCache").getDeviceName());
		// The gateway has no lamp 0999, so the callback gets "fail".
		dm.getUpdateSingleDeviceCache("0999", single);
		assertEquals("fail", result("an unknown lamp"));
	}
}
