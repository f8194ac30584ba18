/*
 * Static facade in which each method forwards to ChannelRegistry or RegistryClient, which hold the
 * state; the only state kept here is the DeviceInfo built by start. The String overloads of
 * request and respond encode the text as UTF-8. They then pass the whole array, or null with
 * length 0, to the byte-array overloads.
 */
package xpod.longtooth;

import android.content.Context;

import java.io.UnsupportedEncodingException;

public class LongTooth {
	
	static private DeviceInfo deviceInfo = null;
	
	private LongTooth()
	{
		// Disable constructor
	}
	
	public static void setRegisterHost(String host, int port)
	{
		RegistryClient.setRegisterHost(host, port);
	}
	
	public static String getId()
	{
		return ChannelRegistry.getId();
	}
	
	public static void addService(String serviceName, LongToothServiceRequestHandler service)
	{
		ChannelRegistry.addService(serviceName, service);
	}
	
	public static LongToothServiceRequestHandler getService(String serviceName)
	{
		return ChannelRegistry.getService(serviceName);
	}
	
	/**
	 * Synchronized, so concurrent starts each build a DeviceInfo from the context and pass it on
	 * in turn; a later call replaces the stored deviceInfo.
	 */
	public static synchronized int start(Context context, int port, int mode, String privilege, LongToothEventHandler eventHandler)
	{
		deviceInfo = new DeviceInfo(context);
		return ChannelRegistry.start(port, mode, privilege, deviceInfo, eventHandler);
	}
	
	public static void reset()
	{
		RegistryClient.reset();
	}
	
	public static LongToothTunnel request(String to, String service, int timeout, byte[] packet, int offset, int length, LongToothAttachment attachment, LongToothServiceResponseHandler responseHandler)
	{
		return ChannelRegistry.request(to, service, timeout, packet, offset, length, attachment, responseHandler);
	}
	
	/**
	 * For example, "héllo" becomes 6 bytes, since é takes two in UTF-8, and is sent with offset 0
	 * and length 6.
	 */
	public static LongToothTunnel request(String to, String service, int timeout, String packet, LongToothAttachment attachment, LongToothServiceResponseHandler responseHandler)
	{
		byte[] b;
		int l = 0;
		if (packet != null)
		{
			try
			{
				// Java accepts "utf8" as an alias of UTF-8; if the lookup fails, the platform
				// default charset is used instead.
				b = packet.getBytes("utf8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				b = packet.getBytes();
			}
			l = b.length;
		}
		else
		{
			b = null;
		}
		return request(to, service, timeout, b, 0, l, attachment, responseHandler);
	}
	
	public static int respond(LongToothTunnel tunnel, int timeout, byte[] packet, int offset, int length, LongToothAttachment attachment)
	{
		return ChannelRegistry.respond(tunnel, timeout, packet, offset, length, attachment);
	}
	
	/**
	 * Mirrors the String request overload: null text is sent as a null array with length 0.
	 */
	public static int respond(LongToothTunnel tunnel, int timeout, String packet, LongToothAttachment attachment)
	{
		byte[] b;
		int l = 0;
		if (packet != null)
		{
			try
			{
				b = packet.getBytes("utf8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				b = packet.getBytes();
			}
			l = b.length;
		}
		else
		{
			b = null;
		}
		return respond(tunnel, timeout, b, 0, l, attachment);
	}
	
	public static int broadcast(String serviceName, byte[] buffer, int offset, int length)
	{
		return ChannelRegistry.broadcast(serviceName, buffer, offset, length);
	}
	
	public static LongToothTunnel createLongToothTunnel(String to)
	{
		return ChannelRegistry.createTunnel(to);
	}
}
