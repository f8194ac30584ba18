/*
 * Reads the gateway's alarms, stores a new lamp-off alarm attached to the first one, pairs the two
 * with DualAlarm and deletes the new one. Each callback adds exactly one entry to results, so
 * every result call takes the answer to the call just before it. What the gateway holds afterwards
 * is checked through standIn.gateway.
 */
package com.meldetec.lt_adapter.core;

import static org.junit.Assert.assertEquals;

import com.meldetec.lt_adapter.data.Alarm;
import com.meldetec.lt_adapter.data.DualAlarm;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Alarms (external scene triggers) and their pairs. */
public class AlarmsTest extends GatewayCase {
	/**
	 * Shared by both reads. A failed read puts "fail" where a list is expected, so the list
	 * accesses after result would throw.
	 */
	private final DeviceManager.GetAlarmsCallback alarms = new DeviceManager.GetAlarmsCallback() {
		public void getAlarmsSuccess(List<Alarm> list) { results.add(list); }
		public void getAlarmsFail() { results.add("fail"); }
	};

	@Test
	public void alarmsAreReadSetPairedAndDeleted() {
		dm.getAlarms(alarms);
		Alarm wake = this.<List<Alarm>>result("GetAlarms").get(0);
		assertEquals("Wake", wake.name);
		assertEquals(3, wake.fade_in);
		// The XML from toXMLString(true) must parse back to an element whose id attribute equals
		// the alarm's id.
		assertEquals(wake.id, dm.parseXMLStr(wake.toXMLString(true)).getDocumentElement().getAttribute("id"));

		Alarm off = new Alarm();
		// The ampersand and angle brackets must survive the XML round trip unchanged, because the
		// pair below compares this exact name.
		off.name = "Lamps off & <dim>";
		off.type = Alarm.AlarmType.AlarmTypeLampOff;
		// The pairing checked below expects this lamp-off alarm to be matched with the alarm it is
		// attached to.
		off.attach_to = wake.id;
		off.weekdays.add("1");
		dm.setAlarm(off, new DeviceManager.SetAlarmCallback() {
			public void setAlarmSuccess(Alarm alarm) { results.add(alarm); }
			public void setAlarmFail() { results.add("fail"); }
		});
		assertEquals(off, result("SetAlarm"));
		dm.getAlarms(alarms);
		List<Alarm> list = result("GetAlarms again");
		assertEquals(2, list.size());
		List<DualAlarm> pairs = DualAlarm.dualAlarmsWithAlarms(new ArrayList<Alarm>(list));
		assertEquals(1, pairs.size());
		assertEquals("Wake", pairs.get(0).mSceneOnAlarm.name);
		assertEquals("Lamps off & <dim>", pairs.get(0).mLampOffAlarm.name);

		dm.deleteAlarm(list.get(1), new DeviceManager.DeleteAlarmCallback() {
			public void deleteAlarmSuccess(Alarm alarm) { results.add(alarm); }
			public void deleteAlarmFail() { results.add("fail"); }
		});
		assertEquals(list.get(1), result("DeleteAlarm"));
		// One external_scene_trigger name is left on the gateway, the alarm read at the start.
		assertEquals(1, standIn.gateway.names("external_scene_trigger").size());
	}
}
