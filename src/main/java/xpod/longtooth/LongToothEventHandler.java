package xpod.longtooth;

/**
 * Receives the library's events: 0x20001 started, 0x20002 activated, 0x28003 a request refused or
 * its peer unknown, 0x28004 a request that timed out. The two errors carry the request's
 * attachment.
 */
public interface LongToothEventHandler {
	void handleEvent(int type, String group, String code, byte[] arg, LongToothAttachment attachment);
}
