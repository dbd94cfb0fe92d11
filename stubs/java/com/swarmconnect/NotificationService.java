/* Stand-in for the Swarm client's background service: keeps the conduit client running. */
package com.swarmconnect;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class NotificationService extends Service {
	@Override
	public void onCreate() {
		super.onCreate();
		ConduitClient.getInstance().start(this);
	}

	@Override
	public void onDestroy() {
		ConduitClient.getInstance().stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	static void log(String message) {
		Log.d("NotificationService", message);
	}

	/** Fetches the signed-in player's notifications. */
	static void fetchNotifications() {
		SwarmPushListener.fetchNotifications();
	}
}
