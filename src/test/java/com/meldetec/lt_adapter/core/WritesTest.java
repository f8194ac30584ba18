/*
 * Writes RedLumTarget to one lamp, to group 0102, to every lamp in a batch and to two groups in a
 * batch. After each write it compares the three lamps' values on the gateway. The lists read first
 * through getDevices and getDevicesByRoom serve as caches. The test expects them to show the new
 * value as soon as the write call returns, before its callback arrives.
 */
package com.meldetec.lt_adapter.core;

import static org.junit.Assert.assertEquals;

import com.meldetec.lt_adapter.data.Command;
import com.meldetec.lt_adapter.data.Device;
import com.meldetec.lt_adapter.data.Room;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Mib variable writes to a lamp, a group or all, and the caches they update. */
public class WritesTest extends GatewayCase {
	private final DeviceManager.SetMibVarCallback single = new DeviceManager.SetMibVarCallback() {
		public void setMibVarSuccess(Command command) { results.add(command); }
		public void setMibVarFail() { results.add("fail"); }
	};

	/**
	 * A command with an empty device and a group set, as setBatchMibVarByGroup takes it.
	 */
	private Command groupCommand(String group, String var, String val) {
		Command command = new Command("", "RgbwBulbControl", var, val);
		command.group = group;
		return command;
	}

	/**
	 * The lamp's RedLumTarget as the gateway holds it.
	 */
	private String red(String lamp) {
		return standIn.gateway.lampVar(lamp, "RgbwBulbControl", "RedLumTarget");
	}

	@Test
	public void writesReachALampAGroupOrAllAndUpdateTheCache() {
		dm.getDevices(new DeviceManager.GetDevicesCallback() {
			public void getDevicesSuccess(List<Device> devices) { results.add(devices); }
			public void getDevicesFail() { results.add("fail"); }
		});
		List<Device> cached = result("GetDevices");

		dm.setMibVar("0001", "RgbwBulbControl", "RedLumTarget", "10", single);
		// Checked before result: the cached device must show the value before the gateway has
		// answered.
		assertEquals("10", cached.get(0).getMibVar("RgbwBulbControl", "RedLumTarget", ""));
		result("SetMibVar");
		assertEquals("10", red("0001"));
		// The gateway has no lamp 0999, so the write reports "fail".
		dm.setMibVar("0999", "RgbwBulbControl", "RedLumTarget", "10", single);
		assertEquals("fail", result("SetMibVar to an unknown lamp"));

		dm.setMibVarByGroup("0102", "RgbwBulbControl", "RedLumTarget", "20", new DeviceManager.SetMibVarByGroupCallback() {
			public void setMibVarByGroupSuccess(Command command) { results.add(command); }
			public void setMibVarByGroupFail() { results.add("fail"); }
		});
		result("SetMibVarByGroup");
		// Only 0002 is in group 0102. Lamp 0001 keeps 10, and 0003 keeps its starting 255.
		assertEquals(Arrays.asList("10", "20", "255"), Arrays.asList(red("0001"), red("0002"), red("0003")));

		dm.getDevicesByRoom(new Room("01", "Living Room", "0"), new DeviceManager.GetDevicesByRoomCallBack() {
			public void getDevicesByRoomSuccess(List<Device> devices) { results.add(devices); }
			public void getDevicesByRoomFail() { results.add("fail"); }
		});
		List<Device> inRoom = result("GetDevicesByRoom");
		// A command with an empty device; the test expects it to reach all three lamps.
		dm.setBatchMibVar(new ArrayList<>(Arrays.asList(new Command("", "RgbwBulbControl", "RedLumTarget", "30"))), new DeviceManager.SetBatchMibVarCallback() {
			public void setBatchMibVarSuccess(ArrayList<Command> commands) { results.add(commands); }
			public void setBatchMibVarFail() { results.add("fail"); }
		});
		// Both the device list and the room list must show 30 before the batch's answer is taken.
		assertEquals("30", cached.get(2).getMibVar("RgbwBulbControl", "RedLumTarget", ""));
		assertEquals("30", inRoom.get(1).getMibVar("RgbwBulbControl", "RedLumTarget", ""));
		result("SetBatchMibVar");
		assertEquals(Arrays.asList("30", "30", "30"), Arrays.asList(red("0001"), red("0002"), red("0003")));

		dm.setBatchMibVarByGroup(new ArrayList<>(Arrays.asList(groupCommand("0101", "RedLumTarget", "40"), groupCommand("0102", "BlueLumTarget", "50"))),
				new DeviceManager.SetBatchMibVarByGroupCallback() {
					public void setBatchMibVarByGroupSuccess(ArrayList<Command> commands) { results.add(commands); }
					public void setBatchMibVarByGroupFail() { results.add("fail"); }
				});
		result("SetBatchMibVarByGroup");
		// Group 0101 holds 0001 and 0002, which get 40; 0003 keeps the 30 from the batch.
		assertEquals(Arrays.asList("40", "40", "30"), Arrays.asList(red("0001"), red("0002"), red("0003")));
		// The blue write goes to group 0102 alone. Lamp 0002 gets 50, while 0001 keeps 255.
		assertEquals("50", standIn.gateway.lampVar("0002", "RgbwBulbControl", "BlueLumTarget"));
		assertEquals("255", standIn.gateway.lampVar("0001", "RgbwBulbControl", "BlueLumTarget"));
	}
}
