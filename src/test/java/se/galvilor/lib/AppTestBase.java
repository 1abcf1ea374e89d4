package se.galvilor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.galvilor.server.RecipeServer;

/**
 * Starts the server stand-in for each test and drives the app's screens the way a user reaches
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected RecipeServer server;

	@Before
	public void startServer() throws Exception {
		server = new RecipeServer().start();
		server.useAsProxy();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds; answers arrive from OkHttp's threads. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// This waits at most 400 rounds of 10 ms sleep plus 50 ms of looper time, about 4 s real
		// and 20 s looper time, before the assertion fails.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible, so the ad set-up in
		// onPostCreate has run.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the screen that the given one has just asked for. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// If no screen was started the intent is null and this throws. A different screen fails
		// the assertion.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}
}
