/*
 * Reads scenes and builds a new scene by adding one bulb and then removing it. It checks, in
 * order, the commands this leaves on the scene. It then stores the scene, expecting a new id and
 * the name on the gateway, and deletes it so only the scene read at the start remains.
 */
package com.meldetec.lt_adapter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldetec.lt_adapter.data.Command;
import com.meldetec.lt_adapter.data.Device;
import com.meldetec.lt_adapter.data.Scene;

import java.util.List;

import org.junit.Test;

/** Scenes: read, create, edit and delete. */
public class ScenesTest extends GatewayCase {
	@Test
	public void scenesAreBuiltFromDevicesStoredWithANewIdAndDeleted() {
		dm.getScenes(new DeviceManager.GetScenesCallback() {
			public void GetScenesSuccess(List<Scene> scenes) { results.add(scenes); }
			public void GetScenesFail() { results.add("fail"); }
		});
		assertEquals("Evening", this.<List<Scene>>result("GetScenes").get(0).sceneName);

		Device bulb = new Device();
		bulb.id = "0001";
		// LumCurrent is 5 on the device, but the scene's first command below carries 12, so that
		// command's value does not come from this field.
		bulb.putMibVar("DeviceID", "DeviceID", "134287733");
		bulb.putMibVar("BulbControl", "Mode", "1");
		bulb.putMibVar("BulbControl", "LumCurrent", "5");
		Scene scene = new Scene();
		scene.sceneName = "Night";
		dm.addDeviceToScene(scene, bulb);
		dm.removeDeviceFromScene(scene, bulb);
		// The add leaves three commands and the removal one. The scene has no id yet, so
		// AddSceneId and DelSceneId both carry an empty value.
		String[] expected = {"LumCurrent 12", "Mode 1", "AddSceneId ", "DelSceneId "};
		for (int i = 0; i < expected.length; i++) {
			Command command = scene.commands.get(i);
			assertEquals(expected[i], command.var + " " + command.val);
		}

		dm.setScene(scene, new DeviceManager.SetSceneCallback() {
			public void setSceneSuccess(Scene s) { results.add(s); }
			public void setSceneFail() { results.add("fail"); }
		});
		assertEquals(scene, result("SetScene"));
		assertTrue(scene.id.length() > 0);
		// names("scene") lists the scene names the gateway holds.
		assertTrue(standIn.gateway.names("scene").contains("Night"));

		dm.deleteScene(scene, new DeviceManager.DeleteSceneCallback() {
			public void deleteSceneSuccess(Scene s) { results.add(s); }
			public void deleteSceneFail() { results.add("fail"); }
		});
		assertEquals(scene, result("DeleteScene"));
		// Only the scene read at the start remains.
		assertEquals(1, standIn.gateway.names("scene").size());
	}
}
