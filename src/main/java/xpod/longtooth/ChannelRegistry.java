package xpod.longtooth;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This process's services and tunnels. Every packet goes through the registry: a request opens a
 * tunnel with sendData, longer bodies and replies go on in chunks, replies start with sendReply
 * (status 200 when whole, 206 when chunks follow up to an empty one) and the registry refuses with
 * sendWithFlag. Handlers and events run on the pool sized by longtooth.thread.pool.
 */
final class ChannelRegistry {
	static final String TAG = "ChannelRegistry";
	static final int EVENT_STARTED = 0x20001;
	static final int EVENT_ACTIVATED = 0x20002;
	static final int EVENT_REFUSED = 0x28003;
	static final int EVENT_TIMEOUT = 0x28004;
	static final int DEFAULT_TIMEOUT_SECONDS = 10;
	static final int DATA_HEADER = 55;
	static final int CHUNK_SIZE = 1370;
	static final int REPLY_SIZE = 1377;
	static final int STATUS_WHOLE = 200;
	static final int STATUS_PARTIAL = 206;

	private static final Map<String, LongToothServiceRequestHandler> services = new ConcurrentHashMap<String, LongToothServiceRequestHandler>();
	private static final Map<Integer, LongToothTunnel> outgoing = new ConcurrentHashMap<Integer, LongToothTunnel>();
	private static final Map<String, LongToothTunnel> incoming = new ConcurrentHashMap<String, LongToothTunnel>();
	private static final AtomicInteger tunnelNumbers = new AtomicInteger();
	private static ScheduledThreadPoolExecutor pool = null;
	private static LongToothEventHandler eventHandler = null;

	private ChannelRegistry()
	{
	}

	static synchronized ScheduledThreadPoolExecutor pool()
	{
		if (pool == null)
		{
			pool = new ScheduledThreadPoolExecutor(Integer.getInteger("longtooth.thread.pool", 8), new ThreadFactory() {
				private final AtomicInteger count = new AtomicInteger();

				public Thread newThread(Runnable r)
				{
					Thread t = new Thread(r, "LongTooth-" + count.incrementAndGet());
					t.setDaemon(true);
					return t;
				}
			});
		}
		return pool;
	}

	static long timeoutMillis(int timeout)
	{
		return 1000L * (timeout > 0 ? timeout : DEFAULT_TIMEOUT_SECONDS);
	}

	static String getId()
	{
		return RegistryClient.id;
	}

	static void addService(String serviceName, LongToothServiceRequestHandler service)
	{
		services.put(serviceName, service);
	}

	static LongToothServiceRequestHandler getService(String serviceName)
	{
		return services.get(serviceName);
	}

	/**
	 * Reports started at once and activated when the registry answers. A port outside 1..1023
	 * cannot end an id and is refused with -1.
	 */
	static int start(int port, int mode, String privilege, DeviceInfo info, LongToothEventHandler handler)
	{
		if (port <= 0 || port > 1023)
		{
			return -1;
		}
		eventHandler = handler;
		if (handler != null)
		{
			handler.handleEvent(EVENT_STARTED, null, null, null, null);
		}
		try
		{
			RegistryClient.register(info, port, mode, privilege);
		}
		catch (IOException e)
		{
			Logger.error(TAG, "start failed", e);
			return -1;
		}
		return 0;
	}

	static void fireEvent(final int type, final String group, final String code, final LongToothAttachment attachment)
	{
		final LongToothEventHandler handler = eventHandler;
		if (handler != null)
		{
			pool().execute(new Runnable() {
				public void run()
				{
					handler.handleEvent(type, group, code, null, attachment);
				}
			});
		}
	}

	/**
	 * Returns a tunnel to the peer, not yet opened, or null when to is not an id.
	 */
	static LongToothTunnel createTunnel(String to)
	{
		Key peer = null;
		try
		{
			peer = to != null ? ByteCodec.parseKey(to) : null;
		}
		catch (NumberFormatException e)
		{
			// not an id
		}
		return peer != null ? new LongToothTunnel(peer, tunnelNumbers.incrementAndGet() & 0xfffffff, 0, false) : null;
	}

	/**
	 * Opens a tunnel at once. A null packet streams the body through tunnel.send; otherwise the
	 * length bytes from offset are the whole body. An id that is not one fails with the refused
	 * event.
	 */
	static LongToothTunnel request(String to, String service, int timeout, byte[] packet, int offset, int length, LongToothAttachment attachment, LongToothServiceResponseHandler responseHandler)
	{
		LongToothTunnel tunnel = createTunnel(to);
		if (tunnel == null)
		{
			fireEvent(EVENT_REFUSED, service, to, attachment);
			return new LongToothTunnel(null, 0, 0, false);
		}
		tunnel.service = service;
		tunnel.timeout = timeout;
		tunnel.attachment = attachment;
		tunnel.responseHandler = responseHandler;
		tunnel.streamed = packet == null;
		outgoing.put(tunnel.number, tunnel);
		final byte[] body = packet != null ? Arrays.copyOfRange(packet, offset, offset + length) : null;
		final LongToothTunnel t = tunnel;
		RegistryClient.whenActive(new Runnable() {
			public void run()
			{
				PacketBuilder.sendData(RegistryClient.sender, RegistryClient.sender, RegistryClient.key, local(t), t.peer, remote(t), owner(t), t.service, body, 0, t.streamed ? 2 : 0, RegistryClient.registryAddress());
				if (body != null)
				{
					sendChunks(t, body, firstPart(t.service, body), false);
					startTimer(t);
				}
			}
		});
		return tunnel;
	}

	/**
	 * Streams part of a request body; a negative length ends it and starts the reply's timeout.
	 */
	static int sendBody(final LongToothTunnel tunnel, byte[] buffer, int offset, final int length)
	{
		if (tunnel.peer == null || tunnel.incoming || !tunnel.streamed)
		{
			return -1;
		}
		final byte[] part = length > 0 ? Arrays.copyOfRange(buffer, offset, offset + length) : null;
		RegistryClient.whenActive(new Runnable() {
			public void run()
			{
				if (part != null)
				{
					sendChunks(tunnel, part, 0, false);
				}
				else
				{
					sendChunks(tunnel, null, 0, true);
					startTimer(tunnel);
				}
			}
		});
		return Math.max(length, 0);
	}

	/**
	 * Answers an incoming request on its tunnel. Returns the number of bytes sent, or -1.
	 */
	static int respond(final LongToothTunnel tunnel, int timeout, byte[] packet, int offset, int length, LongToothAttachment attachment)
	{
		if (tunnel == null || !tunnel.incoming || RegistryClient.key == null)
		{
			return -1;
		}
		byte[] body = packet != null ? Arrays.copyOfRange(packet, offset, offset + length) : new byte[0];
		sendReply(RegistryClient.sender, local(tunnel), remote(tunnel), tunnel.owner, body, RegistryClient.registryAddress());
		incoming.remove(tunnel.owner + ":" + tunnel.number);
		return body.length;
	}

	/**
	 * Reaches the service's handler on every other peer of the registry. The payload is a
	 * MessageFrame (service name, data) after one flag byte, so that it sits at offset 21.
	 */
	static int broadcast(String serviceName, byte[] buffer, int offset, int length)
	{
		if (RegistryClient.key == null)
		{
			return -1;
		}
		MessageFrame frame = new MessageFrame();
		MessageFrame.initialize(frame);
		byte[] name = serviceName.getBytes();
		MessageFrame.writeField(frame, 5, 0, name, name.length);
		MessageFrame.writeField(frame, 4, 0, buffer != null ? Arrays.copyOfRange(buffer, offset, offset + length) : new byte[0], buffer != null ? length : 0);
		byte[] payload = new byte[1 + MessageFrame.frameLength(frame)];
		MessageFrame.copyFrame(frame, payload, 1);
		PacketBuilder own = new PacketBuilder();
		own.ackSequence = RegistryClient.registrySequence;
		PacketBuilder.sendPayload(RegistryClient.sender, RegistryClient.sender, own, new PacketBuilder(), RegistryClient.registrySequence, payload, 0, payload.length, RegistryClient.registryAddress());
		return length;
	}

	private static void sendChunks(LongToothTunnel tunnel, byte[] body, int from, boolean end)
	{
		tunnel.chunkSequence = sendChunks(RegistryClient.sender, local(tunnel), remote(tunnel), owner(tunnel), body, from, end, tunnel.chunkSequence, RegistryClient.registryAddress());
	}

	/** How much of a request body goes in its sendData; the rest follows in chunks. */
	static int firstPart(String service, byte[] body)
	{
		return Math.min(body.length, 1400 - DATA_HEADER - 4 - service.getBytes().length);
	}

	/**
	 * Sends body from the given offset in chunks and, with end, an empty chunk that closes it.
	 * Returns the last chunk's sequence.
	 */
	static int sendChunks(DatagramSender sender, PacketBuilder local, PacketBuilder remote, int owner, byte[] body, int from, boolean end, int seq, SocketAddress address)
	{
		int total = body != null ? body.length : 0;
		for (int offset = from; offset < total; offset += CHUNK_SIZE)
		{
			byte[] piece = Arrays.copyOfRange(body, offset, Math.min(total, offset + CHUNK_SIZE));
			PacketBuilder.sendChunk(sender, sender, local, remote, owner, 0, piece, ++seq, address);
		}
		if (end)
		{
			PacketBuilder.sendChunk(sender, sender, local, remote, owner, 0, null, ++seq, address);
		}
		return seq;
	}

	/**
	 * A reply: sendReply carries its start, whole (200) or followed by chunks up to an empty one
	 * (206).
	 */
	static void sendReply(DatagramSender sender, PacketBuilder local, PacketBuilder remote, int owner, byte[] body, SocketAddress address)
	{
		int first = Math.min(body.length, REPLY_SIZE);
		boolean partial = first < body.length;
		PacketBuilder.sendReply(sender, sender, local, remote, owner, partial ? STATUS_PARTIAL : STATUS_WHOLE, body, first, address);
		if (partial)
		{
			sendChunks(sender, local, remote, owner, body, first, true, 0, address);
		}
	}

	private static void startTimer(final LongToothTunnel tunnel)
	{
		tunnel.timer = pool().schedule(new Runnable() {
			public void run()
			{
				if (outgoing.remove(tunnel.number) != null)
				{
					Logger.warn(TAG, tunnel.service + " to " + ByteCodec.formatKey(tunnel.peer) + " timed out");
					fireEvent(EVENT_TIMEOUT, tunnel.service, ByteCodec.formatKey(tunnel.peer), tunnel.attachment);
				}
			}
		}, timeoutMillis(tunnel.timeout), TimeUnit.MILLISECONDS);
	}

	/** The registry sequence of the peer that opened the tunnel. */
	private static int owner(LongToothTunnel tunnel)
	{
		return tunnel.incoming ? tunnel.owner : RegistryClient.registrySequence;
	}

	/** This side's fields: the tunnel number and our registry sequence. */
	private static PacketBuilder local(LongToothTunnel tunnel)
	{
		PacketBuilder b = new PacketBuilder();
		b.sequence = tunnel.number;
		b.ackSequence = RegistryClient.registrySequence;
		return b;
	}

	/** The far side's fields: the tunnel number and, for an incoming tunnel, the opener's sequence. */
	private static PacketBuilder remote(LongToothTunnel tunnel)
	{
		PacketBuilder b = new PacketBuilder();
		b.sequence = tunnel.number;
		b.ackSequence = tunnel.incoming ? tunnel.owner : 0;
		return b;
	}

	/**
	 * Handles one datagram from the registry.
	 */
	static void dispatch(byte[] packet)
	{
		if (packet.length < 20)
		{
			return;
		}
		byte feature = packet[18];
		int owner = ByteCodec.readIntLE(packet, 14);
		int number = ByteCodec.unpackFields(packet, 2).sequence;
		if (feature == RegistryClient.FEATURE_REGISTER && packet[19] == RegistryClient.TYPE_REGISTERED)
		{
			RegistryClient.onRegistered(packet);
		}
		else if (feature == 0x04 && packet[19] == 0x01 && packet.length >= 59)
		{
			onRequest(packet, owner, number);
		}
		else if (feature == 0x04 && packet[19] == 0x02 && packet.length >= 30)
		{
			int total = ByteCodec.readIntLE(packet, 26);
			LongToothTunnel tunnel = owner == RegistryClient.registrySequence ? outgoing.get(number) : incoming.get(owner + ":" + number);
			if (tunnel != null)
			{
				tunnel.append(packet, 30, packet.length - 30, total == 0);
				if (tunnel.incoming && tunnel.isComplete())
				{
					serve(tunnel);
				}
				else if (!tunnel.incoming && tunnel.isComplete())
				{
					outgoing.remove(number);
				}
			}
		}
		else if (feature == 0x07 && packet.length >= 23)
		{
			onReply(outgoing.remove(number), ByteCodec.readIntLE(packet, 19), packet);
		}
		else if (feature == 0x06 && packet.length >= 24)
		{
			LongToothTunnel tunnel = outgoing.remove(number);
			if (tunnel != null)
			{
				if (tunnel.timer != null)
				{
					tunnel.timer.cancel(false);
				}
				fireEvent(ByteCodec.readIntLE(packet, 19), tunnel.service, ByteCodec.formatKey(tunnel.peer), tunnel.attachment);
			}
		}
		else if (feature == 0x0a && packet.length > 21)
		{
			onBroadcast(packet);
		}
	}

	private static void onRequest(byte[] packet, int owner, int number)
	{
		Key from = ByteCodec.readKey(packet, 21);
		int nameLength = packet[54] & 0xff;
		String service = new String(packet, 55, nameLength);
		int total = ByteCodec.readIntLE(packet, 55 + nameLength);
		LongToothTunnel tunnel = new LongToothTunnel(from, number, owner, true);
		tunnel.service = service;
		tunnel.streamed = packet[53] == -1;
		tunnel.expected = tunnel.streamed ? -1 : total;
		if (!services.containsKey(service))
		{
			Logger.warn(TAG, "no service " + service + " for " + ByteCodec.formatKey(from));
			PacketBuilder.sendWithFlag(RegistryClient.sender, RegistryClient.sender, local(tunnel), remote(tunnel), owner, EVENT_REFUSED, 0, null, 0, RegistryClient.registryAddress());
			return;
		}
		incoming.put(owner + ":" + number, tunnel);
		int dataOffset = 59 + nameLength;
		tunnel.append(packet, dataOffset, packet.length - dataOffset, !tunnel.streamed && total == 0);
		if (tunnel.isComplete())
		{
			serve(tunnel);
		}
	}

	private static void serve(final LongToothTunnel tunnel)
	{
		final LongToothServiceRequestHandler handler = services.get(tunnel.service);
		final byte[] body = tunnel.bytes();
		pool().execute(new Runnable() {
			public void run()
			{
				handler.handleServiceRequest(tunnel, tunnel.service, null, body.length, body);
			}
		});
	}

	private static void onReply(final LongToothTunnel tunnel, int status, byte[] packet)
	{
		if (tunnel == null)
		{
			return;
		}
		if (tunnel.timer != null)
		{
			tunnel.timer.cancel(false);
		}
		if (status == STATUS_PARTIAL)
		{
			outgoing.put(tunnel.number, tunnel);
		}
		tunnel.append(packet, 23, packet.length - 23, status != STATUS_PARTIAL);
		if (tunnel.responseHandler != null)
		{
			pool().execute(new Runnable() {
				public void run()
				{
					tunnel.responseHandler.handleServiceResponse(tunnel, tunnel.service, null, 0, null, tunnel.attachment);
				}
			});
		}
	}

	private static void onBroadcast(byte[] packet)
	{
		MessageFrame frame = new MessageFrame();
		MessageFrame.initialize(frame);
		MessageFrame.parseFrame(frame, packet, 21, packet.length - 21);
		ValueHolder name = new ValueHolder();
		final ValueHolder data = new ValueHolder();
		if (MessageFrame.readField(frame, 0, name) != 0 || MessageFrame.readField(frame, 1, data) != 0)
		{
			return;
		}
		final String service = new String(name.bytes);
		final LongToothServiceRequestHandler handler = services.get(service);
		if (handler != null)
		{
			pool().execute(new Runnable() {
				public void run()
				{
					handler.handleServiceRequest(null, service, null, data.bytes.length, data.bytes);
				}
			});
		}
	}
}
