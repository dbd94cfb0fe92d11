/* Stand-in: loads a challenge from the in-memory Swarm service (see APICall). */
package com.swarmconnect;

class GetChallengeAPI extends APICall {
	public String challengeId;
	public SwarmChallenge challenge;

	@Override
	protected void answer() {
		challenge = storedChallenges.get(challengeId);
	}
}
