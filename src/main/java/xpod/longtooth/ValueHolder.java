package xpod.longtooth;

/**
 * One field read out of a MessageFrame: bytes for the byte kinds, number for the others.
 */
final class ValueHolder {
	byte[] bytes;
	long number;
}
