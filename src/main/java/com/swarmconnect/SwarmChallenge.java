/*
 * The client-side model of a challenge, with status and type enums. Its calls send a new
 * challenge, or accept or decline this one by id, through API requests whose completion is
 * reported to optional callbacks.
 */
package com.swarmconnect;

class SwarmChallenge {
	public enum ChallengeStatus {
		PENDING,
		ACCEPTED,
		DECLINED,
		COMPLETED
	}
	
	public enum ChallengeType {
		SCORE_HIGHER,
		SCORE_LOWER,
		CUSTOM
	}
	
	public SwarmApplication app;
	public int id;
	public SwarmUser user;
	/**
	 * A new object reads PENDING and CUSTOM until the fields are set.
	 */
	public ChallengeStatus status = ChallengeStatus.PENDING;
	public ChallengeType type = ChallengeType.CUSTOM;
	public boolean onlineOnly;
	public String data;
	
	public static abstract class SentChallengeCB {
		public abstract void challengeSent(boolean success);
	}
	
	public static abstract class ModChallengeCB {
		public abstract void challengeChanged();
	}
	
	/**
	 * Sends the enum name, ACCEPTED or DECLINED, for this id. The callback fires when the request
	 * returns, without looking at the response.
	 */
	private void sendChallengeStatus(final boolean accept, final ModChallengeCB cb) {
		ChallengeStatusAPI req = new ChallengeStatusAPI();
		req.challengeId = id;
		req.status = accept ?
				SwarmChallenge.ChallengeStatus.ACCEPTED.name() :
				SwarmChallenge.ChallengeStatus.DECLINED.name();
		req.cb = new APICall.APICallback() {
			public void gotAPI(APICall api) {
				if (cb != null)
					cb.challengeChanged();
			}
		};
		req.run();
	}
	
	/**
	 * Static because no challenge object exists before sending. cb receives the server's
	 * challengeSent flag as its success value.
	 */
	public static void sendChallenge(final int inviteId, String data, boolean onlineOnly, int expiration, final SentChallengeCB cb) {
		SendChallengeAPI req = new SendChallengeAPI();
		req.inviteId = inviteId;
		req.data = data;
		req.onlineOnly = onlineOnly;
		req.expiration = expiration;
		req.cb = new APICall.APICallback() {
			public void gotAPI(APICall api) {
				final SendChallengeAPI res = (SendChallengeAPI)api;
				if (cb != null)
					cb.challengeSent(res.challengeSent);
			}
		};
		req.run();
	}
	
	public void acceptChallenge(final ModChallengeCB cb) {
		sendChallengeStatus(true, cb);
	}
	
	public void declineChallenge(final ModChallengeCB cb) {
		sendChallengeStatus(false, cb);
	}
}
