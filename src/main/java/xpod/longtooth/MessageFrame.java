package xpod.longtooth;

/**
 * The field count is repeated as a trailing key right after the field data. parseFrame accepts a
 * frame only when the two copies match.
 */
final class MessageFrame {
	private byte[] buffer;
	
	static void initialize(MessageFrame frame)
	{
		/*
		 *  offset	type		size	Meaning
		 *  0		uint8		1		Format
		 *  1		uint32		4		Field count, also used as key of the frame.
		 *  5		uint32		4		Length of the field data.
		 *  9		varied		...		Fields
		 *  n		uint32		4		Key of the frame.
		 */
		frame.buffer = new byte[64];
		frame.buffer[0] = 0x01;
	}
	
	static void clearValue(ValueHolder holder)
	{
		holder.bytes = null;
		holder.number = 0L;
	}

	private static void ensureCapacity(MessageFrame frame, int extraLength)
	{
		// The extra length is added to the data length already recorded. With 60 data bytes and
		// a Long field (9) the frame needs 9 + 69 + 4 = 82 bytes, so a 64-byte buffer grows to
		// 133.
		int length = ByteCodec.readIntLE(frame.buffer, 5) + extraLength;
		// Header (9 bytes), field data and trailing key (4 bytes) must fit
		if (9 + length + 4 > frame.buffer.length)
		{
			byte[] larger = new byte[length + 64];
			ByteCodec.copyBytes(larger, 0, frame.buffer, 0, frame.buffer.length);
			frame.buffer = larger;
		}
	}
	
	static void parseFrame(MessageFrame frame, byte[] packet, int offset, int length)
	{
		/*
		 *  The frame starts at offset 21 of packet.
		 *  Field types: 1=Int; 2=Long; 3=Byte; 4, 5=length-prefixed bytes.
		 */
		if (packet == null || packet.length < 30)
		{
			return;
		}
		if (packet[21] == 0x01)
		{
			int key = ByteCodec.readIntLE(packet, 22);
			int dataLength = ByteCodec.readIntLE(packet, 26);
			// 13 is the 9-byte header plus the 4-byte trailing key, and 34 is those 13 plus the
			// start offset 21. A frame that fails these bounds or the key match leaves the frame
			// unchanged.
			if (dataLength >= 0 && dataLength <= length - 13 && dataLength <= packet.length - 34)
			{
				int trailingKey = ByteCodec.readIntLE(packet, 21 + 9 + dataLength);
				if (key == trailingKey)
				{
					// 已完成构建
					frame.buffer = new byte[13 + dataLength];
					ByteCodec.copyBytes(frame.buffer, 0, packet, 21, 13 + dataLength);
				}
			}
		}
	}
	
	static int frameLength(MessageFrame frame)
	{
		return 13 + ByteCodec.readIntLE(frame.buffer, 5);
	}
	
	static int readField(MessageFrame frame, int fieldIndex, ValueHolder holder)
	{
		int fieldCount = ByteCodec.readIntLE(frame.buffer, 1);
		int dataLength = ByteCodec.readIntLE(frame.buffer, 5);
		// If the stored data length is negative or larger than the buffer, the scan is bounded by
		// the buffer size instead.
		int limit = (dataLength >= 0 && dataLength <= frame.buffer.length - 9) ? 9 + dataLength : frame.buffer.length;
		int offset = 9;
		byte kind = 0;
		int length = 0;
		int fieldStep = 0;
		// fieldIndex is zero-based. Earlier fields are skipped by their sizes. The method returns 0
		// when the field is read and -1 when it is out of range or malformed.
		for(int i = 0; i < fieldCount; ++i)
		{
			if (offset < 0 || offset >= limit)
			{
				return -1;
			}
			kind = frame.buffer[offset];
			if (kind == 0x01)
			{
				fieldStep = 1;
				length = 4;
			}
			else if (kind == 0x02)
			{
				fieldStep = 1;
				length = 8;
			}
			else if (kind == 0x03)
			{
				fieldStep = 1;
				length = 1;
			}
			else if (kind == 0x04 || kind == 0x05)
			{
				if (offset + 5 > limit)
				{
					return -1;
				}
				length = ByteCodec.readIntLE(frame.buffer, offset + 1);
				fieldStep = 5;
			}
			else
			{
				fieldStep = 1;
			}
			
			if (length < 0 || length > limit - offset - fieldStep)
			{
				return -1;
			}
			
			// Only the holder member matching the field kind is set, and the other keeps its old
			// value; clearValue resets both.
			if (i == fieldIndex)
			{
				if (kind == 0x04 || kind == 0x05)
				{
					holder.bytes = new byte[length];
					ByteCodec.copyBytes(holder.bytes, 0, frame.buffer, offset + fieldStep, length);
				}
				else
				{
					if (kind == 0x01)
					{
						holder.number = ByteCodec.readIntLE(frame.buffer, offset + fieldStep);
					}
					else if (kind == 0x02)
					{
						holder.number = ByteCodec.readLongLE(frame.buffer, offset + fieldStep);
					}
					else if (kind == 0x03)
					{
						// The byte is sign-extended, so 0xFF reads as -1.
						holder.number = frame.buffer[offset + fieldStep];
					}
				}
				return 0;
			}
			
			offset += fieldStep + length;
		}
		
		return -1;
	}

	static void copyFrame(MessageFrame fromFrame, byte[] toBuffer, int toOffset)
	{
		int length = frameLength(fromFrame);
		ByteCodec.copyBytes(toBuffer, toOffset, fromFrame.buffer, 0, length);
	}
	
	/**
	 * For kinds 4 and 5, byteCount bytes are copied from the start of bytes.
	 */
	static int writeField(MessageFrame frame, int kind, long value, byte[] bytes, int byteCount)
	{
		/*
		 *  Field types: 1=Int; 2=Long; 3=Byte; 4, 5=length-prefixed bytes.
		 *  Each field starts with its type byte.
		 */
		int keyCandidate = ByteCodec.readIntLE(frame.buffer, 1);
		int length = ByteCodec.readIntLE(frame.buffer, 5);
		int ptr = 9 + length;
		if (kind == 0x01)
		{
			// The buffer may be replaced here, but ptr stays valid because the whole old buffer is
			// copied to the start of the new one.
			ensureCapacity(frame, 5);
			frame.buffer[ptr] = (byte) kind;
			ByteCodec.writeIntLE((int) value, frame.buffer, ptr + 1);
			length += 5;
		}
		else if (kind == 0x02)
		{
			ensureCapacity(frame, 9);
			frame.buffer[ptr] = (byte) kind;
			ByteCodec.writeLongLE(value, frame.buffer, ptr + 1);
			length += 9;
		}
		else if (kind == 0x03)
		{
			ensureCapacity(frame, 2);
			frame.buffer[ptr] = (byte) kind;
			frame.buffer[ptr + 1] = (byte) value;
			length += 2;
		}
		else if (kind == 0x04 || kind == 0x05)
		{
			ensureCapacity(frame, 5 + byteCount);
			frame.buffer[ptr] = (byte) kind;
			ByteCodec.writeIntLE(byteCount, frame.buffer, ptr + 1);
			ByteCodec.copyBytes(frame.buffer, ptr + 5, bytes, 0, byteCount);
			length += 5 + byteCount;
		}
		
		if (length > 0)
		{
			++keyCandidate;
			
			ByteCodec.writeIntLE(length, frame.buffer, 5);

			// The key is written both in the header and after the new data, so the frame stays
			// complete for parseFrame after every write.
			ByteCodec.writeIntLE(keyCandidate, frame.buffer, 1);
			ByteCodec.writeIntLE(keyCandidate, frame.buffer, 9 + length);
			return 0;
		}
		else
		{
			return -1;
		}
	}
}
