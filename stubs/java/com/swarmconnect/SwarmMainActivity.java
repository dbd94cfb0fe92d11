/*
 * Stand-in for the Swarm client's screens: shows, as plain text, the app's achievements with
 * their unlocked state or its leaderboards with the player's scores, from the in-memory service.
 */
package com.swarmconnect;

import android.os.Bundle;
import android.widget.TextView;

import java.util.Map;

public class SwarmMainActivity extends SwarmActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final StringBuilder text = new StringBuilder();
		if (Swarm.LEADERBOARDS.equals(getIntent().getStringExtra(Swarm.SCREEN))) {
			for (Map.Entry<Integer, String> leaderboard : Swarm.registered("leaderboard").entrySet()) {
				Integer best = SwarmLeaderboard.bestScores.get(leaderboard.getKey());
				text.append(leaderboard.getValue()).append(": ").append(best == null ? "no score" : best).append('\n');
			}
		} else {
			SwarmAchievement.getAchievementsMap(new SwarmAchievement.GotAchievementsMapCB() {
				public void gotMap(Map<Integer, SwarmAchievement> achievements) {
					for (SwarmAchievement achievement : achievements.values())
						text.append(achievement.title).append(achievement.unlocked ? ": unlocked" : ": locked").append('\n');
				}
			});
		}
		TextView view = new TextView(this);
		view.setText(text);
		setContentView(view);
	}
}
