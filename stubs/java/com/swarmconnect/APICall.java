/*
 * Stand-in for the Swarm client's request to the Swarm service. The service cannot be had here:
 * it is kept in memory in this process, and run() has it answer the request at once.
 */
package com.swarmconnect;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class APICall {
	/** The in-memory service's challenges by id, and each user's notifications not yet fetched. */
	static final Map<String, SwarmChallenge> storedChallenges = new HashMap<String, SwarmChallenge>();
	static final Map<Integer, List<SwarmNotification>> queuedNotifications = new HashMap<Integer, List<SwarmNotification>>();
	static int lastId = 0;

	public static abstract class APICallback {
		public abstract void gotAPI(APICall api);
	}

	public transient APICallback cb;

	public void run() {
		synchronized (APICall.class) {
			answer();
		}
		if (cb != null)
			cb.gotAPI(this);
	}

	/** The service's answer, filled into this request's fields. */
	protected void answer() {
	}
}
