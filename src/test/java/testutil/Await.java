package testutil;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

public final class Await {
	private Await() {
	}

	/** Runs the main looper until the condition holds, as the app's threads deliver to it. */
	public static void until(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		until(condition, timeoutMs, 0);
	}

	/** As until, moving the app's clock on by stepMs each round, so its timers run too. */
	public static void until(BooleanSupplier condition, long timeoutMs, long stepMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// With stepMs 0, only tasks already due run and the clock does not move.
			ShadowLooper.idleMainLooper(stepMs, java.util.concurrent.TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean())
				return;
			// The condition is checked before the deadline, so a condition met on the last round
			// still passes.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Gives the app's own threads time to post their work before the next round.
			Thread.sleep(10);
		}
	}
}
