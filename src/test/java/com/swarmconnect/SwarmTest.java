/*
 * Tests Swarm challenges and push-delivered challenge notifications, with a player signed in
 * through the game's SwarmInit before each test. push() broadcasts a receive intent in the game's
 * package category with data "notification", then idles the main looper so the receiver has run
 * before the assertions. sentCB keeps only the last success flag in sent[0], so each send's result
 * is read right after it.
 */
package com.swarmconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garrizo.jetdudes.JetDudes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class SwarmTest {
	private NotificationManager manager;
	private ShadowNotificationManager notifications;
	private final boolean[] sent = new boolean[1];
	private final SwarmChallenge.SentChallengeCB sentCB = new SwarmChallenge.SentChallengeCB() {
		public void challengeSent(boolean success) {
			sent[0] = success;
		}
	};

	@Before
	public void signIn() {
		Robolectric.buildActivity(JetDudes.class).setup().get().SwarmInit();
		manager = (NotificationManager)RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		notifications = shadowOf(manager);
	}

	@After
	public void tearDown() {
		JetDudes.IsScreenOn = true;
		InMemoryService.reset();
	}

	private void push() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory("com.garrizo.jetdudes").putExtra("data", "notification"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void challengesAreSentAcceptedAndDeclined() {
		// A challenge to the signed-in player's own id succeeds and is stored once as PENDING.
		SwarmChallenge.sendChallenge(Swarm.user.userId, "beat 1000", false, 0, sentCB);
		assertTrue(sent[0]);
		assertEquals(1, APICall.storedChallenges.size());
		SwarmChallenge challenge = APICall.storedChallenges.values().iterator().next();
		assertEquals(SwarmChallenge.ChallengeStatus.PENDING, challenge.status);

		// userId + 1 names a player the in-memory service does not have, so the send reports
		// failure.
		SwarmChallenge.sendChallenge(Swarm.user.userId + 1, "beat 1000", false, 0, sentCB);
		assertFalse(sent[0]);

		boolean[] changed = new boolean[1];
		challenge.acceptChallenge(new SwarmChallenge.ModChallengeCB() {
			public void challengeChanged() {
				changed[0] = true;
			}
		});
		assertTrue(changed[0]);
		assertEquals(SwarmChallenge.ChallengeStatus.ACCEPTED, challenge.status);
		// A null callback is accepted; the status still changes to DECLINED.
		challenge.declineChallenge(null);
		assertEquals(SwarmChallenge.ChallengeStatus.DECLINED, challenge.status);
	}

	@Test
	public void aPushPostsTheSignedInPlayersChallengeOnce() {
		SwarmChallenge.sendChallenge(Swarm.user.userId, "beat 1000", false, 0, sentCB);
		// The push posts one notification titled "Challenge" with text "Challenge text".
		push();
		assertEquals(1, notifications.getAllNotifications().size());
		Notification posted = notifications.getAllNotifications().get(0);
		assertEquals("Challenge", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Challenge text", posted.extras.getString(Notification.EXTRA_TEXT));

		// After cancelAll a second push posts nothing, so each challenge is posted only once.
		manager.cancelAll();
		push();
		assertEquals(0, notifications.getAllNotifications().size());
	}

	@Test
	public void nothingIsPostedWithoutAPlayerOrAChallenge() {
		SwarmChallenge.sendChallenge(Swarm.user.userId, "beat 1000", false, 0, sentCB);
		SwarmActiveUser player = Swarm.user;
		// Without a signed-in player the push posts nothing.
		Swarm.user = null;
		push();
		assertEquals(0, notifications.getAllNotifications().size());

		Swarm.user = player;
		// Id 99 names no stored challenge, so nothing is posted.
		SwarmNotification.deliver(99, SwarmNotification.NotificationType.CHALLENGE, "no such challenge");
		assertEquals(0, notifications.getAllNotifications().size());
		// With the player back, the push posts the challenge queued earlier, so it stayed queued
		// while no player was signed in.
		push();
		assertEquals(1, notifications.getAllNotifications().size());
	}
}
