package xpod.longtooth;

/**
 * Anything handed along with a request; it comes back with the error events of that request.
 */
public interface LongToothAttachment {
	Object handleAttachment(Object... parameters);
}
