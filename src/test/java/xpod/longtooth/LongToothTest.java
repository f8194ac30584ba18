/*
 * Robolectric tests of the static LongTooth API against the RegistryStandIn on loopback. The tests
 * cover start and restart, requests to the gateway's services with long streamed bodies and
 * replies, error events, services the app adds and the registry calls, broadcast, and Logger's
 * level filter with console and file output. The handler records each event as its type in hex,
 * followed by the text of its attachment when one is given. The call helper waits for a reply or
 * for an error event carrying its service name.
 */
package xpod.longtooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The static LongTooth API and Logger, over UDP on loopback. */
@RunWith(RobolectricTestRunner.class)
public class LongToothTest {
	private RegistryStandIn standIn;
	private final List<String> events = new CopyOnWriteArrayList<String>();
	/**
	 * The attachments used in call return their service name, so an error on the "Late" request is
	 * recorded as "28004 Late".
	 */
	private final LongToothEventHandler handler = (type, group, code, arg, attachment) ->
			events.add(Integer.toHexString(type) + (attachment != null ? " " + attachment.handleAttachment() : ""));

	@Before
	public void setUp() throws Exception {
		standIn = TestGateway.start();
	}

	private String start() {
		events.clear();
		// A return of 0 means start accepted the call. The handler events come later, so the
		// helper waits for 20002 and then checks that 20001 came first.
		assertEquals(0, LongTooth.start(RuntimeEnvironment.getApplication(), 888, 6, "key", handler));
		TestGateway.await("activation", () -> events.contains("20002"));
		assertEquals("20001", events.get(0));
		return LongTooth.getId();
	}

	/** The whole reply, or the error event, of one request. */
	private String call(String to, String service, int timeout, String body) {
		List<String> reply = new CopyOnWriteArrayList<String>();
		// Returning the service name is how the await below tells this call's error event from the
		// others.
		LongToothAttachment attachment = parameters -> service;
		LongTooth.request(to, service, timeout, body, attachment, (tunnel, s, method, length, arg, a) -> {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[100];
			// receive gives a negative count at the end of the reply. Reading in 100-byte pieces
			// makes long replies arrive over several receives.
			for (int n; (n = tunnel.receive(buffer, 0, buffer.length)) >= 0; ) {
				data.write(buffer, 0, n);
			}
			assertSame(attachment, a);
			reply.add(data.toString());
		});
		TestGateway.await(service, () -> !reply.isEmpty() || events.stream().anyMatch(e -> e.endsWith(" " + service)));
		// The last event is taken as this call's error. This holds only because each call waits
		// for its own outcome before the next one starts.
		return reply.isEmpty() ? events.get(events.size() - 1) : reply.get(0);
	}

	@Test
	public void startRegistersAndRestartKeepsTheId() {
		String id = start();
		// The id is four dotted numbers followed by 888, the number passed to start.
		assertTrue(id, id.matches("\\d+\\.\\d+\\.\\d+\\.\\d+\\.888"));
		// After reset there is no id, yet a second start gets the same id back.
		LongTooth.reset();
		assertNull(LongTooth.getId());
		assertEquals(id, start());
	}

	@Test
	public void requestsGetRepliesLongRepliesAndErrorEvents() throws Exception {
		start();
		assertEquals("200", call(RegistryStandIn.GATEWAY_ID, "RefreshCache", 0, ""));
		byte[] slice = "--2026.12.18-10:00:00".getBytes();
		// Offset 2 with length slice.length - 2 drops the leading "--", so the gateway must record
		// just the time.
		LongTooth.request(RegistryStandIn.GATEWAY_ID, "SetTime", 0, slice, 2, slice.length - 2, null, null);
		TestGateway.await("a slice sent", () -> standIn.gateway.received.contains("SetTime 2026.12.18-10:00:00"));
		String devices = call(RegistryStandIn.GATEWAY_ID, "GetDevices", 0, "");
		// More than 1400 characters, so the reply spans many 100-byte receives in call.
		assertTrue(devices.length() > 1400 && devices.endsWith("</device_collection>"));

		StringBuilder curve = new StringBuilder();
		// The curve stops at 3000 characters, 375 pieces of 8. That makes the program about 3150
		// bytes, sent below as 1000, 1000, 1000 and the rest.
		while (curve.length() < 3000) {
			curve.append("7F000E10");
		}
		String program = "<command><name>Long</name><command_collection><command><device></device><mib>RgbwCurves</mib>"
				+ "<var>RedCurve0</var><val>" + curve + "</val></command></command_collection></command>";
		// No body is passed here; the returned tunnel carries it piece by piece.
		LongToothTunnel tunnel = LongTooth.request(RegistryStandIn.GATEWAY_ID, "SetProgram", 1, null, 0, 0, null, null);
		byte[] bytes = program.getBytes();
		for (int offset = 0; offset < bytes.length; offset += 1000) {
			tunnel.send(bytes, offset, Math.min(1000, bytes.length - offset));
		}
		// A null buffer with length -1 ends the body, after which the gateway is expected to store
		// the program.
		tunnel.send(null, 0, -1);
		TestGateway.await("streamed SetProgram", () -> standIn.gateway.names("program").contains("Long"));
		assertTrue(standIn.gateway.received.contains("SetProgram " + program));

		// An unknown peer, a malformed id and a service the gateway refuses each end in event
		// 28003, carrying the call's attachment.
		assertEquals("28003 Nobody", call("9.9.9.9.9", "Nobody", 0, ""));
		assertEquals("28003 Malformed", call("not-an-id", "Malformed", 0, ""));
		assertEquals("28003 NoSuchService", call(RegistryStandIn.GATEWAY_ID, "NoSuchService", 0, ""));

		RegistryStandIn silent = new RegistryStandIn(0);
		LongTooth.setRegisterHost("127.0.0.1", silent.port());
		start();
		silent.close();
		assertEquals("28004 Late", call(RegistryStandIn.GATEWAY_ID, "Late", 1, ""));
	}

	@Test
	public void servicesAnswerOnTheirTunnel() {
		LongToothServiceRequestHandler echo = (tunnel, service, method, length, arg) -> {
			// Echo reverses the body and puts "-" in front. respond then skips byte 0, so "abc"
			// goes back as "cba".
			byte[] reply = ("-" + new StringBuilder(new String(arg)).reverse()).getBytes();
			LongTooth.respond(tunnel, 0, reply, 1, reply.length - 1, null);
		};
		// Added before start; getService hands back the very same handler object.
		LongTooth.addService("Echo", echo);
		assertSame(echo, LongTooth.getService("Echo"));
		String id = start();
		assertEquals("cba", standIn.callPeer(id, "Echo", "abc", 5000));
		StringBuilder longText = new StringBuilder();
		// 4000 characters, so both the request and the reply go in many pieces.
		while (longText.length() < 4000) {
			longText.append("0123456789");
		}
		String reversed = longText.reverse().toString();
		// reverse() changes the builder in place. reversed holds the reversed text, and the second
		// reverse() restores the builder, so the original order is sent and its reversal expected.
		assertTrue(reversed.equals(standIn.callPeer(id, "Echo", longText.reverse().toString(), 5000)));
		// A service that was never added gives null to the caller.
		assertNull(standIn.callPeer(id, "Unknown", "abc", 5000));
	}

	@Test
	public void broadcastReachesTheOtherPeersAndTunnelsNeedAnId() {
		start();
		byte[] hello = "> hello all".getBytes();
		// Offset 2 drops "> ", so the gateway records "hello all".
		LongTooth.broadcast("Hello", hello, 2, hello.length - 2);
		TestGateway.await("broadcast", () -> standIn.gateway.received.contains("broadcast Hello hello all"));
		assertNotNull(LongTooth.createLongToothTunnel(RegistryStandIn.GATEWAY_ID));
		assertNull(LongTooth.createLongToothTunnel("1.1.1.1"));
	}

	@Test
	public void loggerFiltersByLevelAndWritesToConsoleThenToAFile() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is swapped so console output can be read back, and the finally restores it
		// even if a Logger call throws.
		System.setOut(new PrintStream(out, true));
		try {
			// With gLogger null, output is expected on System.out, not in a file.
			Logger.gLogger = null;
			Logger.setLevel(Logger.WARN);
			Logger.inform("Test", "dropped");
			Logger.warn("Test", "kept");
		} finally {
			System.setOut(console);
		}
		assertTrue(out.toString().contains("[WARN][Test] kept"));
		assertTrue(!out.toString().contains("dropped"));

		File folder = Files.createTempDirectory("longtooth").toFile();
		// From here, messages go to longtooth.log in a fresh temp folder.
		Logger.setLogFile(folder.getPath(), "longtooth.log");
		Logger.setLevel(Logger.DEBUG);
		Logger.debug("Test", "to the file");
		String written = new String(Files.readAllBytes(new File(folder, "longtooth.log").toPath()));
		assertTrue(written, written.contains("[DEBUG][Test] to the file"));
		// Back to the console at WARN, so later tests start from the same Logger state this one
		// set up.
		Logger.setLogFile(null);
		Logger.gLogger = null;
		Logger.setLevel(Logger.WARN);
	}
}
