package xpod.longtooth;

/**
 * A service added with LongTooth.addService. It runs on a pool thread once the whole request has
 * come, and answers with LongTooth.respond on the given tunnel (null for a broadcast).
 */
public interface LongToothServiceRequestHandler {
	void handleServiceRequest(LongToothTunnel tunnel, String serviceName, String methodName, int length, byte[] arg);
}
