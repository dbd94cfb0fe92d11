/*
 * Reacts to every push, whatever its payload, by asking the server for pending notifications and
 * handing each one to SwarmNotification.deliver by id, type and data.
 */
package com.swarmconnect;

import android.content.Context;

public class SwarmPushListener extends PushReceiver {
	
	/**
	 * Skipped unless a user with a positive id is signed in and Swarm.activity is set.
	 */
	protected static void fetchNotifications() {
		if (Swarm.user == null || Swarm.user.userId <= 0 || Swarm.activity == null)
			return;
		
		GetNotificationsAPI req = new GetNotificationsAPI();
		req.cb = new APICall.APICallback() {
			public void gotAPI(APICall api) {
				GetNotificationsAPI res = (GetNotificationsAPI)api;
				
				// A missing or empty list ends the callback without delivering anything.
				if (res.notifications == null || res.notifications.size() <= 0)
					return;
				
				for (SwarmNotification notification : res.notifications)
					SwarmNotification.deliver(notification.id, notification.type, notification.data);
			}
		};
		req.run();
	}
	
	@Override
	public void pushReceived(Context c, String data) {
		fetchNotifications();
	}
}
