/*
 * Wraps a single static Facebook session shared by the whole process. initialize creates it once
 * and restores the token and expiry from the facebook-session preferences. login requests
 * authorization with the email permission always included and saves the session on success.
 * authorizeCallback must receive activity results for authorization to finish. While the
 * placeholder app id is set, getSession returns null and save and restore do nothing.
 */
package com.swarmconnect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class SwarmFacebook {
	private static String appId = "";
	private static boolean singleSignOnEnabled = false;
	private static Facebook session;

	public static abstract class FacebookLoginCB {
		public abstract void loginSuccess(Facebook facebook);
		public abstract void loginError(String reason);
	}

	public static void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (session != null) {
			session.authorizeCallback(requestCode, resultCode, data);
		}
	}

	private static boolean isDefaultAppId() {
		return "YOUR_FACEBOOK_APP_ID".equals(appId);
	}

	/**
	 * Wipes only the stored token and expiry; the in-memory session is left as is.
	 */
	public static void clear(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}

	public static void enableSingleSignOn() {
		singleSignOnEnabled = true;
	}

	public static Facebook getSession() {
		return (isDefaultAppId() ? null : session);
	}

	public static void initialize(Context context, String applicationId) {
		// Runs only while no session exists, so later calls with a different id are ignored.
		if (applicationId != null && context != null && session == null && !applicationId.equals(appId)) {
			appId = applicationId;
			session = new Facebook(appId);
			restore(context);
		}
	}

	public static boolean isValid() {
		return (session != null && session.isSessionValid());
	}

	public static void logMessage(String message)
	{
		Swarm.log("Facebook: " + message);
	}

	public static void login(final Activity activity, final FacebookLoginCB cb) {
		login(activity, null, cb);
	}

	public static void login(final Activity activity, String[] permissions, final FacebookLoginCB cb) {
		SwarmFacebook.logMessage("call to login... " + isDefaultAppId() + " && " + !(activity instanceof SwarmMainActivity));
		// Logging in is refused while the placeholder app id is set, unless the caller is
		// SwarmMainActivity.
		if (!isDefaultAppId() || activity instanceof SwarmMainActivity) {
			// A null cb also lands in the error branch below, which then reports nothing.
			if (session != null && cb != null) {
				if (!session.isSessionValid()) {
					// Null permissions become just email. Otherwise email is appended when
					// missing, so {"user_likes"} becomes {"user_likes", "email"}.
					if (permissions == null)
						permissions = new String[] { "email" };

					boolean hasEmail = false;
					for (String permission : permissions) {
						if (permission.equals("email")) {
							hasEmail = true;
							break;
						}
					}

					if (!hasEmail) {
						String[] permissions2 = new String[permissions.length + 1];
						System.arraycopy(permissions, 0, permissions2, 0, permissions.length);
						permissions2[permissions.length] = "email";
						permissions = permissions2;
					}

					final Facebook.DialogListener listener = new Facebook.DialogListener() {
						public void onComplete(Bundle values) {
							SwarmFacebook.save(activity);
							cb.loginSuccess(session);
						}
						public void onFacebookError(FacebookError error) {
							cb.loginError("FB Login FacebookError: " + error);
						}
						public void onError(DialogError e) {
							cb.loginError("FB Login Error: " + e);
						}
						public void onCancel() {
							cb.loginError("Login Canceled");
						}
					};

					// With single sign-on the SDK may use another sign-in flow; otherwise
					// FORCE_DIALOG_AUTH always shows the web dialog.
					if (singleSignOnEnabled)
						session.authorize(activity, permissions, listener);
					else
						session.authorize(activity, permissions, Facebook.FORCE_DIALOG_AUTH, listener);
				} else {
					// An already valid session succeeds at once, with no dialog.
					cb.loginSuccess(session);
				}
			} else if (cb != null) {
				cb.loginError("Missing parameters");
			}
		} else if (cb != null) {
			cb.loginError("Invalid Application Context");
		}
	}

	public static boolean restore(Context context) {
		if (session != null && !isDefaultAppId()) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
			// A missing token reads as null and a missing expiry as 0. The result is whether the
			// restored session is valid.
			session.setAccessToken(sharedPreferences.getString("access_token", null));
			session.setAccessExpires(sharedPreferences.getLong("expires_in", 0));
			return session.isSessionValid();
		}

		return false;
	}

	public static boolean save(Context context) {
		if (session != null && !isDefaultAppId()) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// Uses the same keys that restore reads.
			editor.putString("access_token", session.getAccessToken());
			editor.putLong("expires_in", session.getAccessExpires());
			return editor.commit();
		}

		return false;
	}
}
