/*
 * A CHALLENGE notification whose data field holds the challenge id. load requests that challenge
 * and shows the notification only when the response contains one, so a missing challenge stays
 * silent.
 */
package com.swarmconnect;

import android.content.Context;

public class NotificationChallenge extends SwarmNotification {
	public SwarmChallenge challenge;
	
	protected NotificationChallenge() {
		super();
		type = NotificationType.CHALLENGE;
	}

	@Override
	protected void load() {
		GetChallengeAPI req = new GetChallengeAPI();
		req.challengeId = data;
		req.cb = new APICall.APICallback() {
			public void gotAPI(APICall api) {
				challenge = ((GetChallengeAPI)api).challenge;
				if (challenge != null)
					Swarm.showNotification(NotificationChallenge.this);
			}
		};
		req.run();
	}
	
	@Override
	public int getIconId(Context context) {
		// Looks up the swarm_trophy drawable by name in the application's package. getIdentifier
		// returns 0 when no such resource exists.
		String packageName = context.getApplicationContext().getPackageName();
		return context.getApplicationContext().getResources().getIdentifier(
				"@drawable/swarm_trophy", null, packageName);
	}

	@Override
	public String getTitle() {
		return "Challenge";
	}
	
	@Override
	public String getMessage() {
		return "Challenge text";
	}
}
