package xpod.longtooth;

import android.content.Context;
import android.provider.Settings;

/**
 * A stable code for this device, so that the registry hands out the same id on every start: the
 * first nine bytes of the md5 of the package name and the Android id, in hex.
 */
final class DeviceInfo {
	final String deviceCode;

	DeviceInfo(Context context)
	{
		String seed = context.getPackageName() + "/" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		byte[] digest = new byte[16];
		ByteCodec.md5(seed.getBytes(), digest, 0);
		deviceCode = ByteCodec.bytesToHex(digest, 0, 9);
	}
}
