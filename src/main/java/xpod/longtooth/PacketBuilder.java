package xpod.longtooth;

import java.net.SocketAddress;

/**
 * The header reserves six bytes for each side's fields: the local side at offset 2 and the remote
 * side at offset 8.
 */
class PacketBuilder {
	int sequence;
	int ackSequence;
	
	/**
	 * The length field excludes the first two bytes, so a 100-byte packet stores 98. The delivery
	 * code at byte 20 is written only when the buffer is longer than 20 bytes.
	 */
	static byte[] buildHeader(int length, PacketBuilder local, PacketBuilder remote, int registrySequence, byte feature, byte type, byte deliveryCodeDefault)
	{
		byte[] packet = new byte[length];
		
		ByteCodec.writeIntLE(length - 2, packet, 0);
		ByteCodec.packFields(local, packet, 2);
		ByteCodec.packFields(remote, packet, 8);
		ByteCodec.writeIntLE(registrySequence, packet, 14);
		packet[18] = feature;
		packet[19] = type;
		if (length > 20)
		{
			packet[20] = deliveryCodeDefault;
		}
		
		return packet;
	}
		
	static void sendData(DatagramSender sender, DatagramSender datagramSender, Key session, PacketBuilder local, Key destinationKey, PacketBuilder remote, int registrySequence, String feature, byte[] packet, int missionSequence, int sequenceMode, SocketAddress address)
	{
		// The feature name is encoded in the platform default charset, and its byte count, not its
		// character count, sets the header size.
		byte[] b = feature.getBytes();
		int l = b.length;
		// For the feature "abc" the header is 58 bytes, at most 1338 data bytes fit, and the data
		// starts at offset 62, after the 4-byte total length.
		int headerLength = 55 + l;
		// Only as much of the packet as fits into 1400 bytes, with the total length, is sent
		int s = 1400 - headerLength - 4;
		// The total-length field records the full packet size, even when only the first s bytes
		// are copied into this datagram.
		int totalLength = packet != null ? packet.length : 0;
		if (s >= totalLength)
		{
			s = totalLength;
		}
		int dataOffset = headerLength + 4;
		byte[] buffer = buildHeader(dataOffset + s, local, remote, registrySequence, (byte) 0x04, (byte) 0x01, (byte) 0x01);
		
		/*
		 * Structure:
		 * 
		 * offset 21-32: session key
		 * offset 33-44: destination key
		 * offset 45-48: negated registry sequence
		 * offset 49-52: zero
		 * offset 53: mission sequence, -1 or 0, depending on sequenceMode
		 * offset 54: feature length
		 * offset 55-(n-1): feature string
		 * offset n-(n+3): total packet length
		 * offset (n+4)-: packet data
		 */
		ByteCodec.writeKey(session, buffer, 21);
		ByteCodec.writeKey(destinationKey, buffer, 33);
		ByteCodec.writeIntLE(-registrySequence, buffer, 45);
		ByteCodec.writeIntLE(0, buffer, 49);
		// Sequence mode 1 carries only the low byte of missionSequence, so 300 is sent as 44.
		if (sequenceMode == 1)
		{
			buffer[53] = (byte) missionSequence;
		}
		else if (sequenceMode == 2)
		{
			buffer[53] = -1;
		}
		else
		{
			buffer[53] = 0x00;
		}
		// The feature length is stored in a single byte, so names longer than 255 bytes wrap.
		buffer[54] = (byte) l;
		ByteCodec.copyBytes(buffer, 55, b, 0, l);
		
		ByteCodec.writeIntLE(totalLength, buffer, headerLength);
		if (s > 0)
		{
			ByteCodec.copyBytes(buffer, dataOffset, packet, 0, s);
		}
		
		datagramSender.send(null, 0, buffer, 0, buffer.length, address);
	}
	
	static void sendWithFlag(DatagramSender sender, DatagramSender datagramSender, PacketBuilder local, PacketBuilder remote, int registrySequence, int flag, int parameter, byte[] packet, int length, SocketAddress address)
	{
		/*
		 * Structure:
		 * 
		 * offset 19-22: flag
		 * offset 23: parameter
		 * offset 24-: packet.
		 */
		byte[] buffer = buildHeader(24 + length, local, remote, registrySequence, (byte) 0x06, (byte) 0x00, (byte) 0x00);
		ByteCodec.writeIntLE(flag, buffer, 19);
		buffer[23] = (byte) parameter;
		ByteCodec.copyBytes(buffer, 24, packet, 0, length);
		
		datagramSender.send(null, 3, buffer, 0, buffer.length, address);
	}
	
	static void sendReply(DatagramSender sender, DatagramSender datagramSender, PacketBuilder local, PacketBuilder remote, int registrySequence, int statusCode, byte[] packet, int length, SocketAddress address)
	{
		/*
		 * Structure:
		 * 
		 * offset 19-22: status code
		 * offset 23-: packet
		 */
		byte[] buffer = buildHeader(23 + length, local, remote, registrySequence, (byte) 0x07, (byte) 0x00, (byte) 0x00);
		ByteCodec.writeIntLE(statusCode, buffer, 19);
		ByteCodec.copyBytes(buffer, 23, packet, 0, length);

		datagramSender.send(null, 0, buffer, 0, buffer.length, address);
	}
	
	static void sendChunk(DatagramSender sender, DatagramSender datagramSender, PacketBuilder local, PacketBuilder remote, int registrySequence, int missionSequence, byte[] byteArray, int seq, SocketAddress address)
	{
		int totalLength = byteArray != null ? byteArray.length : 0;
		// A chunk carries at most 1370 bytes, which with the 30-byte header makes datagrams of at
		// most 1400 bytes. Only the start of byteArray is sent, but the total length records the
		// whole array.
		int l = 1370;
		if (1370 >= totalLength)
		{
			l = totalLength;
		}
		/*
		 * Structure:
		 * 
		 * offset 21-24: zero
		 * offset 25: seq
		 * offset 26-29: total length
		 * offset 30-(n-1): chunk 
		 */
		byte[] buffer = buildHeader(30 + l, local, remote, registrySequence, (byte) 0x04, (byte) 0x02, (byte) 0x01);
		ByteCodec.writeIntLE(0, buffer, 21);
		// seq is stored as one byte, so 256 is sent as 0.
		buffer[25] = (byte) seq;
		ByteCodec.writeIntLE(totalLength, buffer, 26);
		if (l > 0)
		{
			ByteCodec.copyBytes(buffer, 30, byteArray, 0, l);
		}
		
		datagramSender.send(null, 0, buffer, 0, buffer.length, address);
	}
	
	static void sendPayload(DatagramSender sender, DatagramSender datagramSender, PacketBuilder local, PacketBuilder remote, int registrySequence, byte[] payload, int offset, int length, SocketAddress address)
	{
		byte[] buffer = buildHeader(20 + length, local, remote, registrySequence, (byte) 0x0a, (byte) 0x01, (byte) 0x00);
		ByteCodec.copyBytes(buffer, 20, payload, offset, length);
		datagramSender.send(null, 3, buffer, 0, buffer.length, address);
	}
	
	static void sendIdQuery(DatagramSender sender, DatagramSender datagramSender, Key key, long sequence, int registrySequence, byte flagBits, SocketAddress address)
	{
		/*
		 * Structure:
		 * 
		 * offset 21-28: sequence 
		 * offset 29-: hash of sequence and key
		 */
		byte[] hashInput = new byte[20];
		ByteCodec.writeLongLE(sequence, hashInput, 0);
		ByteCodec.writeKey(key, hashInput, 8);
		
		PacketBuilder tunnel = new PacketBuilder();
		
		// 22 + 16 + 16 = 54 bytes. Bytes after the 4-byte hash at offset 29 stay zero.
		byte[] packet = buildHeader(22 + 16 + 16, tunnel, tunnel, registrySequence, (byte) 0x09, flagBits, (byte) 0x01);
		ByteCodec.writeLongLE(sequence, packet, 21);
		ByteCodec.writeIntLE(ByteCodec.hashBytes(hashInput, 0, 20), packet, 29);
		
		datagramSender.send(null, 3, packet, 0, 54, address);
	}
}
