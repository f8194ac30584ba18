package xpod.longtooth;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;

/**
 * Wraps the process's one UDP socket. A send that fails is tried again up to retries more times.
 */
final class DatagramSender {
	final DatagramSocket socket;

	DatagramSender(DatagramSocket socket)
	{
		this.socket = socket;
	}

	void send(Object tag, int retries, byte[] buffer, int offset, int length, SocketAddress address)
	{
		for (int i = 0; ; ++i)
		{
			try
			{
				socket.send(new DatagramPacket(buffer, offset, length, address));
				return;
			}
			catch (IOException e)
			{
				if (i >= retries)
				{
					Logger.warn("DatagramSender", "send to " + address + " failed" + (tag != null ? " (" + tag + ")" : ""), e);
					return;
				}
			}
		}
	}
}
