/*
 * Stand-in for the Facebook client, a sign-in service that cannot be had here. It keeps the
 * session's token and expiry, keeps what authorize asks for, and waits for the sign-in's result
 * to come back through authorizeCallback.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {
	public static final int FORCE_DIALOG_AUTH = -1;
	private static final int DEFAULT_AUTH_ACTIVITY_CODE = 32665;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private String accessToken = null;
	private long accessExpires = 0;

	/** What the pending sign-in asked for. */
	public String[] authPermissions;
	public int authActivityCode;
	public DialogListener authListener;

	/** The stand-in signs in to no app of the service, so the id is not kept. */
	public Facebook(String appId) {
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		authorize(activity, permissions, DEFAULT_AUTH_ACTIVITY_CODE, listener);
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		// Only records the request and shows nothing, unlike the Facebook client, which starts its
		// sign-in activity or dialog.
		authPermissions = permissions;
		authActivityCode = activityCode;
		authListener = listener;
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (authListener == null)
			return;
		if (resultCode == Activity.RESULT_OK) {
			String token = data == null ? null : data.getStringExtra("access_token");
			if (token == null) {
				authListener.onFacebookError(new FacebookError("no access token"));
				return;
			}
			setAccessToken(token);
			String expiresIn = data.getStringExtra("expires_in");
			long seconds = expiresIn == null ? 0 : Long.parseLong(expiresIn);
			setAccessExpires(seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000L);
			authListener.onComplete(data.getExtras());
		} else if (resultCode == Activity.RESULT_CANCELED) {
			authListener.onCancel();
		}
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	/** A token that has not expired; an expiry of 0 means none. */
	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}
}
