/* Stand-in: sends a challenge through the in-memory Swarm service (see APICall). */
package com.swarmconnect;

import java.util.ArrayList;
import java.util.List;

class SendChallengeAPI extends APICall {
	public int inviteId;
	public String data;
	public boolean onlineOnly;
	public int expiration;
	public boolean challengeSent;

	/** The service's only user is the signed-in player; a challenge to anyone else is not sent. */
	@Override
	protected void answer() {
		challengeSent = Swarm.user != null && Swarm.user.userId == inviteId;
		if (!challengeSent)
			return;

		SwarmChallenge challenge = new SwarmChallenge();
		challenge.id = ++lastId;
		challenge.user = Swarm.user;
		challenge.data = data;
		challenge.onlineOnly = onlineOnly;
		storedChallenges.put(String.valueOf(challenge.id), challenge);

		NotificationChallenge notification = new NotificationChallenge();
		notification.id = ++lastId;
		notification.data = String.valueOf(challenge.id);
		List<SwarmNotification> queue = queuedNotifications.get(inviteId);
		if (queue == null)
			queuedNotifications.put(inviteId, queue = new ArrayList<SwarmNotification>());
		queue.add(notification);
	}
}
