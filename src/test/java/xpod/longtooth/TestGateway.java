package xpod.longtooth;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import com.meldetec.lt_adapter.core.DeviceManager;
import com.meldetec.lt_adapter.core.LongtoothManager;

/**
 * The registry and gateway stand-in on loopback, once for the test run, its model read anew for
 * each test; fresh LongtoothManager and DeviceManager singletons; waiting while the main looper
 * runs.
 */
public final class TestGateway {
	private static RegistryStandIn registry;

	public static synchronized RegistryStandIn start() throws IOException
	{
		if (registry == null)
		{
			registry = new RegistryStandIn(0);
		}
		LongTooth.setRegisterHost("127.0.0.1", registry.port());
		registry.gateway.reload();
		return registry;
	}

	/** Starts the stand-in and gives the app new manager singletons, as at a first launch. */
	public static RegistryStandIn startApp() throws Exception
	{
		RegistryStandIn standIn = start();
		for (Class<?> type : new Class<?>[] {LongtoothManager.class, DeviceManager.class})
		{
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		LongtoothManager.sharedInstance(RuntimeEnvironment.getApplication());
		return standIn;
	}

	/** A request to the gateway from elsewhere than the app (another phone, say). */
	public static String serve(String service, String body)
	{
		return registry.gateway.serve(service, body);
	}

	public static void await(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			if (Looper.myLooper() == Looper.getMainLooper())
			{
				shadowOf(Looper.getMainLooper()).idle();
			}
			if (System.currentTimeMillis() > end)
			{
				fail("timed out waiting for " + what);
			}
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
