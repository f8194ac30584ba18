/*
 * Returns the first parameter only if ByteCodec.hashBytes of its default-charset bytes equals
 * expectedChecksum; otherwise returns null.
 */
package xpod.longtooth;

final class ChecksumAttachment implements LongToothAttachment {
	int expectedChecksum;
	
	@Override
	public final Object handleAttachment(Object... parameters) {
		String v = null;
		try
		{
			if (parameters != null && parameters.length > 0)
			{
				// A non-String first parameter throws ClassCastException, which is caught below
				// and leaves v null.
				v = (String) parameters[0];
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		int l = v != null ? v.length() : 0;
		if (l > 0)
		{
			byte[] b = v.getBytes();
			return ByteCodec.hashBytes(b, 0, b.length) == expectedChecksum ? v : null;
		}
		else
		{
			return null;
		}
	}
}
