/* Stand-in for the Swarm client's notification: what the service queues for a player. */
package com.swarmconnect;

import android.content.Context;

public abstract class SwarmNotification {
	public enum NotificationType {
		CHALLENGE
	}

	public int id;
	public NotificationType type;
	public String data;

	/** Makes the notification of that type, fills it and has it act; unknown types are dropped. */
	protected static void deliver(int id, NotificationType type, String data) {
		if (type != NotificationType.CHALLENGE)
			return;
		SwarmNotification notification = new NotificationChallenge();
		notification.id = id;
		notification.data = data;
		notification.load();
	}

	protected abstract void load();

	public abstract int getIconId(Context context);

	public abstract String getTitle();

	public abstract String getMessage();
}
