/* Stand-in: sets a challenge's status on the in-memory Swarm service (see APICall). */
package com.swarmconnect;

class ChallengeStatusAPI extends APICall {
	public int challengeId;
	public String status;

	@Override
	protected void answer() {
		SwarmChallenge challenge = storedChallenges.get(String.valueOf(challengeId));
		if (challenge != null)
			challenge.status = SwarmChallenge.ChallengeStatus.valueOf(status);
	}
}
