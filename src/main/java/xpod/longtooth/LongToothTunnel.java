package xpod.longtooth;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ScheduledFuture;

/**
 * One request and its reply between two peers. The opener numbers it; packets on it carry that
 * number and the opener's registry sequence. Data that arrives on it (the reply for the opener,
 * the request body for the answering peer) is collected here.
 */
public class LongToothTunnel {
	final Key peer;
	final int number;
	final int owner;
	final boolean incoming;
	String service;
	int timeout;
	LongToothAttachment attachment;
	LongToothServiceResponseHandler responseHandler;
	ScheduledFuture<?> timer;
	boolean streamed;
	int expected = -1;
	int chunkSequence;

	private final ByteArrayOutputStream data = new ByteArrayOutputStream();
	private int readOffset;
	private boolean complete;

	LongToothTunnel(Key peer, int number, int owner, boolean incoming)
	{
		this.peer = peer;
		this.number = number;
		this.owner = owner;
		this.incoming = incoming;
	}

	/**
	 * Blocks until data is there and copies at most length bytes of it. Returns -1 once all that
	 * came has been read and the data is complete, or when nothing more comes within the timeout.
	 */
	public synchronized int receive(byte[] buffer, int offset, int length)
	{
		long deadline = System.currentTimeMillis() + ChannelRegistry.timeoutMillis(timeout);
		while (readOffset >= data.size() && !complete)
		{
			long left = deadline - System.currentTimeMillis();
			if (left <= 0)
			{
				return -1;
			}
			try
			{
				wait(left);
			}
			catch (InterruptedException e)
			{
				return -1;
			}
		}
		if (readOffset >= data.size())
		{
			return -1;
		}
		byte[] all = data.toByteArray();
		int n = Math.min(length, all.length - readOffset);
		ByteCodec.copyBytes(buffer, offset, all, readOffset, n);
		readOffset += n;
		return n;
	}

	/**
	 * Streams a request body; send(null, 0, -1) ends it.
	 */
	public int send(byte[] buffer, int offset, int length)
	{
		return ChannelRegistry.sendBody(this, buffer, offset, length);
	}

	synchronized void append(byte[] source, int offset, int length, boolean done)
	{
		if (length > 0)
		{
			data.write(source, offset, length);
		}
		complete = complete || done || (expected >= 0 && data.size() >= expected);
		notifyAll();
	}

	synchronized boolean isComplete()
	{
		return complete;
	}

	synchronized byte[] bytes()
	{
		return data.toByteArray();
	}
}
