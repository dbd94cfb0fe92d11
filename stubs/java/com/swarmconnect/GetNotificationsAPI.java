/* Stand-in: hands the signed-in player's queued notifications over, once (see APICall). */
package com.swarmconnect;

import java.util.List;

class GetNotificationsAPI extends APICall {
	public List<SwarmNotification> notifications;

	@Override
	protected void answer() {
		notifications = Swarm.user == null ? null : queuedNotifications.remove(Swarm.user.userId);
	}
}
