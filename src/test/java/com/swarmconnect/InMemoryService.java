package com.swarmconnect;

/** Empties the in-memory Swarm service and signs its player out, so each test starts afresh. */
public class InMemoryService {
	public static void reset() {
		// Counts that tests assert start from zero only if every store is emptied.
		Swarm.user = null;
		Swarm.activity = null;
		SwarmAchievement.unlockedOnService.clear();
		SwarmLeaderboard.bestScores.clear();
		APICall.storedChallenges.clear();
		APICall.queuedNotifications.clear();
	}
}
