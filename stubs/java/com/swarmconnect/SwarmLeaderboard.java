/* Stand-in for the Swarm client's leaderboards, kept by the in-memory service (see Swarm). */
package com.swarmconnect;

import java.util.HashMap;
import java.util.Map;

public class SwarmLeaderboard {
	/** The player's best score on each leaderboard, by leaderboard id. */
	static final Map<Integer, Integer> bestScores = new HashMap<Integer, Integer>();

	public int id;

	public static abstract class GotLeaderboardCB {
		public abstract void gotLeaderboard(SwarmLeaderboard leaderboard);
	}

	/** Gives null for an id that is not registered for the app. */
	public static void getLeaderboardById(int id, GotLeaderboardCB cb) {
		SwarmLeaderboard leaderboard = null;
		if (Swarm.registered("leaderboard").containsKey(id)) {
			leaderboard = new SwarmLeaderboard();
			leaderboard.id = id;
		}
		cb.gotLeaderboard(leaderboard);
	}

	public void submitScore(int score) {
		Integer best = bestScores.get(id);
		if (best == null || score > best)
			bestScores.put(id, score);
	}
}
