package xpod.longtooth;

/**
 * Runs on a pool thread when the reply to a request begins; the reply is read with
 * tunnel.receive until it returns -1.
 */
public interface LongToothServiceResponseHandler {
	void handleServiceResponse(LongToothTunnel tunnel, String service, String methodName, int dataLength, byte[] arg, LongToothAttachment attachment);
}
