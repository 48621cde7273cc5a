package testutil;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

public final class Await {
	private Await() {
	}

	/** Runs the main looper until the condition holds, as the app's threads deliver to it. */
	public static void until(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(10);
		}
	}
}
