/*
 * Tests NotificationService's conduit connection against a local ConduitServer, and the retry
 * delay of ConduitClient. Each test signs a player in through the game after clearing the client's
 * static instance, so the service builds a new client. The server yields, one per next(seconds)
 * call, the client's messages and "connected" or "closed" events; the tests expect null when
 * nothing arrives in time.
 */
package com.swarmconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.garrizo.jetdudes.JetDudes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ConduitTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private ServiceController<NotificationService> service;

	@Before
	public void signIn() throws ReflectiveOperationException {
		// The null receiver sets the static field, so getInstance() starts from no client.
		conduitClient("instance").set(null, null);
		Robolectric.buildActivity(JetDudes.class).setup().get().SwarmInit();
	}

	@After
	public void tearDown() {
		// Both tests assign service, so it is destroyed here even when a test fails early.
		service.destroy();
		JetDudes.IsScreenOn = true;
		InMemoryService.reset();
	}

	private static Field conduitClient(String name) throws NoSuchFieldException {
		Field field = ConduitClient.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private int retryDelayMs() throws ReflectiveOperationException {
		return conduitClient("retryDelayMs").getInt(ConduitClient.getInstance());
	}

	/** Queues a challenge for the player; a notification fetch then posts it. */
	private void challengeThePlayer() {
		// Sends the challenge to the signed-in player's own id, so a later fetch has one to post.
		SwarmChallenge.sendChallenge(Swarm.user.userId, "beat 1000", false, 0, null);
	}

	private int posted() {
		return Shadows.shadowOf((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().size();
	}

	@Test
	public void theConduitAuthenticatesAnswersPingsFetchesAndComesBack() throws Exception {
		try (ConduitServer server = new ConduitServer()) {
			challengeThePlayer();
			service = Robolectric.buildService(NotificationService.class).create();
			String clientId = SwarmIO.getClientId(context);
			// On connecting the client sends "3:" with its client id, and the fetch that follows
			// posts the queued challenge.
			assertEquals("connected", server.next(10));
			assertEquals("3:" + clientId, server.next(10));
			assertEquals(1, posted());

			challengeThePlayer();
			// A notification for another client id posts nothing; the "5:" answer to the ping
			// shows the client has read the notify before posted() is counted.
			server.notify("another client");
			server.ping();
			assertEquals("5:", server.next(10));
			assertEquals(1, posted());
			server.notify(clientId);
			server.ping();
			assertEquals("5:", server.next(10));
			assertEquals(2, posted());

			// After the server drops the link the client reconnects and sends "3:" with its id
			// again.
			server.drop();
			assertEquals("closed", server.next(10));
			assertEquals("connected", server.next(10));
			assertEquals("3:" + clientId, server.next(10));

			// A connectivity change makes the client close and reconnect even though the link was
			// up.
			context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			assertEquals("closed", server.next(10));
			assertEquals("connected", server.next(10));
			assertEquals("3:" + clientId, server.next(10));

			service.destroy();
			assertEquals("closed", server.next(10));
			// After the service is destroyed nothing reconnects within 7 s.
			assertNull(server.next(7));
		}
	}

	@Test
	public void aFailedHostLookupIsRetriedWithADoublingDelay() throws Exception {
		// No server is running here, so the first attempt fails; the loop waits up to 10 s for the
		// delay to leave 5000 ms, and it is expected to double to 10000.
		service = Robolectric.buildService(NotificationService.class).create();
		long deadline = System.currentTimeMillis() + 10000;
		while (retryDelayMs() == 5000 && System.currentTimeMillis() < deadline)
			Thread.sleep(50);
		assertEquals(10000, retryDelayMs());

		try (ConduitServer server = new ConduitServer()) {
			assertEquals("connected", server.next(10));
			// Reads past the "3:" line; once connected the delay is back at 5000 ms.
			server.next(10);
			assertEquals(5000, retryDelayMs());
		}
	}
}
