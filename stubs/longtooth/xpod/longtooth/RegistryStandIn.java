// Stand-in for the LongTooth registry server with the lamp gateway inside it (GatewayStandIn); not the real service.
package xpod.longtooth;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers registrations (the same id again for the same device code), keeps registrations alive
 * until their end query, refuses requests for ids that nobody holds, forwards requests, replies
 * and broadcasts between peers, and serves requests for the gateway's id (1.1.1.1.2) itself.
 * Runs on loopback: main() alone (port from the first argument or longtooth.register.port), or
 * in-process in tests.
 */
public final class RegistryStandIn {
	public static final String GATEWAY_ID = "1.1.1.1.2";
	static final int GATEWAY_SEQUENCE = 1;

	static final class Peer {
		int sequence;
		String id;
		SocketAddress address;
	}

	/** A request body on its way to the gateway, or a reply on its way back to it. */
	static final class Transfer {
		Peer from;
		int number;
		String service;
		boolean streamed;
		int expected = -1;
		boolean done;
		String reply;
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
	}

	public final GatewayStandIn gateway;
	private final DatagramSocket socket;
	private final DatagramSender sender;
	private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "RegistryStandIn");
		t.setDaemon(true);
		return t;
	});
	private final Map<Integer, Peer> bySequence = new ConcurrentHashMap<>();
	private final Map<String, Peer> byCode = new ConcurrentHashMap<>();
	private final Map<String, Integer> routes = new ConcurrentHashMap<>();
	private final Map<String, Transfer> toGateway = new ConcurrentHashMap<>();
	private final Map<Integer, Transfer> fromGateway = new ConcurrentHashMap<>();
	private final AtomicInteger numbers = new AtomicInteger();
	private final Key gatewayKey = ByteCodec.parseKey(GATEWAY_ID);
	private int nextIp = 1;

	public RegistryStandIn(int port) throws IOException
	{
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		socket.setReceiveBufferSize(1 << 20);
		sender = new DatagramSender(socket);
		gateway = new GatewayStandIn(this);
		Thread receiver = new Thread(this::receive, "RegistryStandIn-receiver");
		receiver.setDaemon(true);
		receiver.start();
	}

	public int port()
	{
		return socket.getLocalPort();
	}

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("longtooth.register.port", RegistryClient.DEFAULT_PORT);
		RegistryStandIn registry = new RegistryStandIn(port);
		System.out.println("LongTooth registry and gateway " + GATEWAY_ID + " on 127.0.0.1:" + registry.port());
		Thread.currentThread().join();
	}

	private void receive()
	{
		byte[] buffer = new byte[2048];
		while (!socket.isClosed())
		{
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try
			{
				socket.receive(packet);
				byte[] data = new byte[packet.getLength()];
				ByteCodec.copyBytes(data, 0, buffer, 0, data.length);
				handle(data, packet.getSocketAddress());
			}
			catch (Exception e)
			{
				if (!socket.isClosed())
				{
					Logger.error("RegistryStandIn", "bad packet", e);
				}
			}
		}
	}

	private void handle(byte[] p, SocketAddress from)
	{
		if (p.length < 20)
		{
			return;
		}
		byte feature = p[18];
		int owner = ByteCodec.readIntLE(p, 14);
		int number = ByteCodec.unpackFields(p, 2).sequence;
		Peer peer = peerAt(from);
		if (feature == RegistryClient.FEATURE_REGISTER && p[19] == RegistryClient.TYPE_REGISTER)
		{
			register(p, from);
		}
		else if (feature == 0x09 && peer != null && peer.sequence == owner)
		{
			if (p[19] == RegistryClient.TYPE_END)
			{
				peer.address = null;
			}
		}
		else if (peer == null)
		{
			Logger.warn("RegistryStandIn", "packet from unregistered " + from);
		}
		else if (feature == 0x04 && p[19] == 0x01)
		{
			String to = ByteCodec.formatKey(ByteCodec.readKey(p, 33));
			Peer target = find(to);
			if (GATEWAY_ID.equals(to))
			{
				routes.put(owner + ":" + number, GATEWAY_SEQUENCE);
				requestToGateway(peer, p, owner, number);
			}
			else if (target == null || target.address == null)
			{
				PacketBuilder fields = new PacketBuilder();
				fields.sequence = number;
				PacketBuilder.sendWithFlag(sender, sender, fields, fields, owner, ChannelRegistry.EVENT_REFUSED, 0, null, 0, from);
			}
			else
			{
				routes.put(owner + ":" + number, target.sequence);
				sender.send(null, 0, p, 0, p.length, target.address);
			}
		}
		else if (feature == 0x0a)
		{
			MessageFrame frame = new MessageFrame();
			MessageFrame.initialize(frame);
			MessageFrame.parseFrame(frame, p, 21, p.length - 21);
			ValueHolder service = new ValueHolder();
			ValueHolder data = new ValueHolder();
			if (MessageFrame.readField(frame, 0, service) == 0 && MessageFrame.readField(frame, 1, data) == 0)
			{
				gateway.received.add("broadcast " + new String(service.bytes) + " " + new String(data.bytes));
			}
			for (Peer other : bySequence.values())
			{
				if (other != peer && other.address != null)
				{
					sender.send(null, 3, p, 0, p.length, other.address);
				}
			}
		}
		else if (owner == GATEWAY_SEQUENCE)
		{
			answerToGateway(p, number);
		}
		else if (owner == peer.sequence)
		{
			Integer to = routes.get(owner + ":" + number);
			if (to != null && to == GATEWAY_SEQUENCE)
			{
				Transfer t = toGateway.get(owner + ":" + number);
				if (t != null && feature == 0x04)
				{
					addData(t, p, 30, ByteCodec.readIntLE(p, 26) == 0);
				}
			}
			else if (to != null && bySequence.get(to).address != null)
			{
				sender.send(null, 0, p, 0, p.length, bySequence.get(to).address);
			}
		}
		else if (bySequence.containsKey(owner) && bySequence.get(owner).address != null)
		{
			sender.send(null, 0, p, 0, p.length, bySequence.get(owner).address);
		}
	}

	private Peer peerAt(SocketAddress address)
	{
		for (Peer peer : bySequence.values())
		{
			if (address.equals(peer.address))
			{
				return peer;
			}
		}
		return null;
	}

	Peer find(String id)
	{
		for (Peer peer : bySequence.values())
		{
			if (peer.id.equals(id))
			{
				return peer;
			}
		}
		return null;
	}

	List<Peer> onlinePeers()
	{
		List<Peer> peers = new ArrayList<>();
		for (Peer peer : bySequence.values())
		{
			if (peer.address != null)
			{
				peers.add(peer);
			}
		}
		return peers;
	}

	/**
	 * A device code seen before gets its id back; a new one gets 1.1.2.N.port.
	 */
	private synchronized void register(byte[] p, SocketAddress from)
	{
		MessageFrame frame = new MessageFrame();
		MessageFrame.initialize(frame);
		MessageFrame.parseFrame(frame, p, 21, p.length - 21);
		ValueHolder code = new ValueHolder();
		ValueHolder port = new ValueHolder();
		if (MessageFrame.readField(frame, 0, code) != 0 || MessageFrame.readField(frame, 1, port) != 0)
		{
			return;
		}
		String deviceCode = new String(code.bytes);
		Peer peer = byCode.get(deviceCode);
		if (peer == null)
		{
			peer = new Peer();
			peer.sequence = bySequence.size() + 2;
			peer.id = "1.1.2." + nextIp++ + "." + port.number;
			byCode.put(deviceCode, peer);
			bySequence.put(peer.sequence, peer);
		}
		for (Peer other : bySequence.values())
		{
			if (other != peer && from.equals(other.address))
			{
				other.address = null;
			}
		}
		peer.address = from;
		MessageFrame answer = new MessageFrame();
		MessageFrame.initialize(answer);
		byte[] id = peer.id.getBytes();
		MessageFrame.writeField(answer, 4, 0, id, id.length);
		MessageFrame.writeField(answer, 1, ByteCodec.hashBytes(id, 0, id.length), null, 0);
		byte[] packet = PacketBuilder.buildHeader(21 + MessageFrame.frameLength(answer), new PacketBuilder(), new PacketBuilder(), peer.sequence, RegistryClient.FEATURE_REGISTER, RegistryClient.TYPE_REGISTERED, (byte) 0x01);
		MessageFrame.copyFrame(answer, packet, 21);
		sender.send("registered", 3, packet, 0, packet.length, from);
	}

	private void requestToGateway(Peer from, byte[] p, int owner, int number)
	{
		int nameLength = p[54] & 0xff;
		Transfer t = new Transfer();
		t.from = from;
		t.number = number;
		t.service = new String(p, 55, nameLength);
		t.streamed = p[53] == -1;
		int total = ByteCodec.readIntLE(p, 55 + nameLength);
		t.expected = t.streamed ? -1 : total;
		toGateway.put(owner + ":" + number, t);
		addData(t, p, 59 + nameLength, !t.streamed && total == 0);
	}

	private void addData(final Transfer t, byte[] p, int offset, boolean end)
	{
		synchronized (t)
		{
			t.data.write(p, offset, p.length - offset);
			if (t.done || !(end || (t.expected >= 0 && t.data.size() >= t.expected)))
			{
				return;
			}
			t.done = true;
		}
		toGateway.remove(t.from.sequence + ":" + t.number);
		routes.remove(t.from.sequence + ":" + t.number);
		workers.execute(() -> {
			String reply;
			try
			{
				reply = gateway.serve(t.service, t.data.toString());
			}
			catch (RuntimeException e)
			{
				reply = "500";
			}
			reply(t, reply);
		});
	}

	/**
	 * Sends the gateway's reply the way a peer responds. A null reply refuses the request.
	 */
	private void reply(Transfer t, String reply)
	{
		PacketBuilder local = new PacketBuilder();
		local.sequence = t.number;
		local.ackSequence = GATEWAY_SEQUENCE;
		PacketBuilder remote = new PacketBuilder();
		remote.sequence = t.number;
		remote.ackSequence = t.from.sequence;
		if (reply == null)
		{
			PacketBuilder.sendWithFlag(sender, sender, local, remote, t.from.sequence, ChannelRegistry.EVENT_REFUSED, 0, null, 0, t.from.address);
			return;
		}
		ChannelRegistry.sendReply(sender, local, remote, t.from.sequence, reply.getBytes(), t.from.address);
	}

	/**
	 * The gateway calls a service of a peer (NotifyChanges, say) and waits for its reply. Returns
	 * null when the peer is unknown, refuses or does not answer in time.
	 */
	public String callPeer(String id, String service, String body, long timeoutMillis)
	{
		Peer peer = find(id);
		if (peer == null || peer.address == null)
		{
			return null;
		}
		Transfer t = new Transfer();
		t.number = numbers.incrementAndGet();
		t.service = service;
		fromGateway.put(t.number, t);
		PacketBuilder local = new PacketBuilder();
		local.sequence = t.number;
		local.ackSequence = GATEWAY_SEQUENCE;
		PacketBuilder remote = new PacketBuilder();
		remote.sequence = t.number;
		byte[] bytes = body.getBytes();
		PacketBuilder.sendData(sender, sender, gatewayKey, local, ByteCodec.parseKey(id), remote, GATEWAY_SEQUENCE, service, bytes, 0, 0, peer.address);
		ChannelRegistry.sendChunks(sender, local, remote, GATEWAY_SEQUENCE, bytes, ChannelRegistry.firstPart(service, bytes), false, 0, peer.address);
		synchronized (t)
		{
			long deadline = System.currentTimeMillis() + timeoutMillis;
			while (!t.done && System.currentTimeMillis() < deadline)
			{
				try
				{
					t.wait(Math.max(1, deadline - System.currentTimeMillis()));
				}
				catch (InterruptedException e)
				{
					break;
				}
			}
			fromGateway.remove(t.number);
			return t.reply;
		}
	}

	private void answerToGateway(byte[] p, int number)
	{
		Transfer t = fromGateway.get(number);
		if (t == null)
		{
			return;
		}
		synchronized (t)
		{
			if (p[18] == 0x07)
			{
				t.streamed = ByteCodec.readIntLE(p, 19) == ChannelRegistry.STATUS_PARTIAL;
				t.data.write(p, 23, p.length - 23);
				t.done = !t.streamed;
			}
			else if (p[18] == 0x04 && p[19] == 0x02)
			{
				t.data.write(p, 30, p.length - 30);
				t.done = ByteCodec.readIntLE(p, 26) == 0;
			}
			else
			{
				t.done = true;
				t.data.reset();
			}
			if (t.done)
			{
				t.reply = p[18] == 0x06 ? null : t.data.toString();
				t.notifyAll();
			}
		}
	}

	/** Notifies every online peer but the gateway, in the background. */
	void notifyPeers(final String service, final String body)
	{
		for (final Peer peer : onlinePeers())
		{
			workers.execute(() -> callPeer(peer.id, service, body, TimeUnit.SECONDS.toMillis(10)));
		}
	}

	public void close()
	{
		socket.close();
		workers.shutdownNow();
	}
}
