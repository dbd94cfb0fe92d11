/* Stand-in for the Swarm client's achievements, kept by the in-memory service (see Swarm). */
package com.swarmconnect;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SwarmAchievement {
	/** Ids of the achievements the player has unlocked on the service. */
	static final Set<Integer> unlockedOnService = new HashSet<Integer>();

	public int id;
	public String title;
	public boolean unlocked;

	public static abstract class GotAchievementsMapCB {
		public abstract void gotMap(Map<Integer, SwarmAchievement> achievements);
	}

	public static void getAchievementsMap(GotAchievementsMapCB cb) {
		Map<Integer, SwarmAchievement> achievements = new LinkedHashMap<Integer, SwarmAchievement>();
		for (Map.Entry<Integer, String> registered : Swarm.registered("achievement").entrySet()) {
			SwarmAchievement achievement = new SwarmAchievement();
			achievement.id = registered.getKey();
			achievement.title = registered.getValue();
			achievement.unlocked = unlockedOnService.contains(achievement.id);
			achievements.put(achievement.id, achievement);
		}
		cb.gotMap(achievements);
	}

	public void unlock() {
		unlocked = true;
		unlockedOnService.add(id);
	}
}
