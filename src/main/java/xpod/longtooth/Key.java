package xpod.longtooth;

/**
 * A LongTooth id: high and low numbers and the packed subnet, ip and port (see ByteCodec.parseKey).
 */
final class Key {
	int high;
	int low;
	int address;
	int hash;
}
