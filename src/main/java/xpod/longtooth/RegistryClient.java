package xpod.longtooth;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The process's link to the registry: its one UDP socket, the registration that gives this
 * process its id and registry sequence, and the id queries that keep that registration alive.
 * The registry's address comes from longtooth.register.host and longtooth.register.port unless
 * setRegisterHost gives one.
 */
final class RegistryClient {
	static final String TAG = "RegistryClient";
	static final int DEFAULT_PORT = 53180;
	static final byte FEATURE_REGISTER = 0x01;
	static final byte TYPE_REGISTER = 0x01;
	static final byte TYPE_REGISTERED = 0x02;
	static final byte TYPE_ALIVE = 0x01;
	static final byte TYPE_END = 0x02;
	static final long KEEP_ALIVE_SECONDS = 5;

	private static String registerHost = null;
	private static int registerPort = 0;

	static DatagramSender sender = null;
	static int registrySequence = 0;
	static Key key = null;
	static String id = null;

	private static byte[] registration = null;
	private static ScheduledFuture<?> keepAlive = null;
	private static long aliveSequence = 0;
	private static final List<Runnable> pending = new ArrayList<Runnable>();

	private RegistryClient()
	{
	}

	static void setRegisterHost(String host, int port)
	{
		registerHost = host;
		registerPort = port;
	}

	static SocketAddress registryAddress()
	{
		String host = registerHost != null ? registerHost : System.getProperty("longtooth.register.host", "127.0.0.1");
		int port = registerPort > 0 ? registerPort : Integer.getInteger("longtooth.register.port", DEFAULT_PORT);
		return new InetSocketAddress(host, port);
	}

	/**
	 * Opens the socket and its receiving thread on first use; every datagram goes to
	 * ChannelRegistry.dispatch.
	 */
	static synchronized DatagramSender sender() throws IOException
	{
		if (sender == null)
		{
			final DatagramSocket socket = new DatagramSocket();
			socket.setReceiveBufferSize(1 << 20);
			sender = new DatagramSender(socket);
			Thread receiver = new Thread(new Runnable() {
				public void run()
				{
					byte[] buffer = new byte[2048];
					while (true)
					{
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						try
						{
							socket.receive(packet);
							byte[] data = new byte[packet.getLength()];
							ByteCodec.copyBytes(data, 0, buffer, 0, data.length);
							ChannelRegistry.dispatch(data);
						}
						catch (Exception e)
						{
							Logger.error(TAG, "receive failed", e);
						}
					}
				}
			}, "LongTooth-receiver");
			receiver.setDaemon(true);
			receiver.start();
		}
		return sender;
	}

	/**
	 * Sends the registration (device code, port, mode and privilege in a MessageFrame) and sends it
	 * again each keep-alive period until the registry answers.
	 */
	static synchronized void register(DeviceInfo info, int port, int mode, String privilege) throws IOException
	{
		sender();
		MessageFrame frame = new MessageFrame();
		MessageFrame.initialize(frame);
		byte[] code = info.deviceCode.getBytes();
		byte[] rights = privilege != null ? privilege.getBytes() : new byte[0];
		MessageFrame.writeField(frame, 5, 0, code, code.length);
		MessageFrame.writeField(frame, 1, port, null, 0);
		MessageFrame.writeField(frame, 1, mode, null, 0);
		MessageFrame.writeField(frame, 5, 0, rights, rights.length);
		key = null;
		id = null;
		registration = PacketBuilder.buildHeader(21 + MessageFrame.frameLength(frame), new PacketBuilder(), new PacketBuilder(), 0, FEATURE_REGISTER, TYPE_REGISTER, (byte) 0x01);
		MessageFrame.copyFrame(frame, registration, 21);
		if (keepAlive != null)
		{
			keepAlive.cancel(false);
		}
		keepAlive = ChannelRegistry.pool().scheduleWithFixedDelay(new Runnable() {
			public void run()
			{
				keepAlive();
			}
		}, 0, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS);
	}

	private static synchronized void keepAlive()
	{
		if (key == null)
		{
			if (registration != null)
			{
				sender.send("registration", 3, registration, 0, registration.length, registryAddress());
			}
		}
		else
		{
			PacketBuilder.sendIdQuery(sender, sender, key, ++aliveSequence, registrySequence, TYPE_ALIVE, registryAddress());
		}
	}

	/**
	 * The registry's answer: the id and its checksum in a MessageFrame, this process's registry
	 * sequence in the header. An id that fails its checksum is dropped.
	 */
	static void onRegistered(byte[] packet)
	{
		MessageFrame frame = new MessageFrame();
		MessageFrame.initialize(frame);
		MessageFrame.parseFrame(frame, packet, 21, packet.length - 21);
		ValueHolder idField = new ValueHolder();
		ValueHolder checksumField = new ValueHolder();
		if (MessageFrame.readField(frame, 0, idField) != 0 || MessageFrame.readField(frame, 1, checksumField) != 0)
		{
			Logger.warn(TAG, "malformed registration answer");
			return;
		}
		ChecksumAttachment checksum = new ChecksumAttachment();
		checksum.expectedChecksum = (int) checksumField.number;
		String answered = (String) checksum.handleAttachment(new String(idField.bytes));
		if (answered == null)
		{
			Logger.warn(TAG, "registration answer failed its checksum");
			return;
		}
		synchronized (RegistryClient.class)
		{
			if (registration == null)
			{
				return;
			}
			registration = null;
			id = answered;
			key = ByteCodec.parseKey(answered);
			registrySequence = ByteCodec.readIntLE(packet, 14);
			for (Runnable r : pending)
			{
				r.run();
			}
			pending.clear();
		}
		Logger.inform(TAG, "registered as " + answered);
		ChannelRegistry.fireEvent(ChannelRegistry.EVENT_ACTIVATED, null, answered, null);
	}

	/**
	 * Runs the send now when registered, or once the registration is answered; queued sends keep
	 * their order.
	 */
	static synchronized void whenActive(Runnable send)
	{
		if (key == null)
		{
			pending.add(send);
		}
		else
		{
			send.run();
		}
	}

	/**
	 * Ends the registration with the registry; start registers again.
	 */
	static synchronized void reset()
	{
		if (keepAlive != null)
		{
			keepAlive.cancel(false);
			keepAlive = null;
		}
		if (key != null)
		{
			PacketBuilder.sendIdQuery(sender, sender, key, ++aliveSequence, registrySequence, TYPE_END, registryAddress());
		}
		registration = null;
		key = null;
		id = null;
		registrySequence = 0;
		pending.clear();
	}
}
