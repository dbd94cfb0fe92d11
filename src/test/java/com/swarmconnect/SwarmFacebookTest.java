/*
 * Tests SwarmFacebook's login against the Facebook class used here, which only records what
 * authorize asks for and reports a result when authorizeCallback is called. newProcess sets three
 * static fields back to a new process's values before each test, and again mid-test to check what
 * is restored. cb records each success with its token, or the error reason, in heard. result()
 * delivers a sign-in result, with a token or without one.
 */
package com.swarmconnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.android.Facebook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwarmFacebookTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final Activity game = Robolectric.buildActivity(Activity.class).get();
	private final List<String> heard = new ArrayList<>();
	private final SwarmFacebook.FacebookLoginCB cb = new SwarmFacebook.FacebookLoginCB() {
		public void loginSuccess(Facebook facebook) {
			heard.add("success " + facebook.getAccessToken());
		}

		public void loginError(String reason) {
			heard.add(reason);
		}
	};

	/** SwarmFacebook as a new process finds it. */
	@Before
	public void newProcess() throws ReflectiveOperationException {
		for (String name : new String[] { "appId", "singleSignOnEnabled", "session" }) {
			Field field = SwarmFacebook.class.getDeclaredField(name);
			field.setAccessible(true);
			// appId becomes "", singleSignOnEnabled false and session null.
			field.set(null, name.equals("appId") ? "" : name.equals("session") ? null : false);
		}
	}

	private void result(int resultCode, String token) {
		Intent data = new Intent();
		// With no token no extras are added, so an OK result carries no access token and Facebook
		// reports an error.
		if (token != null)
			data.putExtra("access_token", token).putExtra("expires_in", "3600");
		SwarmFacebook.authorizeCallback(0, resultCode, data);
	}

	@Test
	public void loginByDialogSavesTheSessionForTheNextStart() throws ReflectiveOperationException {
		SwarmFacebook.initialize(context, "1234");
		assertFalse(SwarmFacebook.isValid());
		SwarmFacebook.login(game, new String[] { "publish_stream" }, cb);
		Facebook session = SwarmFacebook.getSession();
		// The caller's permission gets "email" appended, and without single sign-on the dialog is
		// forced.
		assertArrayEquals(new String[] { "publish_stream", "email" }, session.authPermissions);
		assertEquals(Facebook.FORCE_DIALOG_AUTH, session.authActivityCode);

		result(Activity.RESULT_OK, "token");
		// With a valid session, a second login reports success with the same token.
		SwarmFacebook.login(game, cb);
		assertEquals(List.of("success token", "success token"), heard);

		// After a new process, initialize finds the saved session valid; after clear, it does not.
		newProcess();
		SwarmFacebook.initialize(context, "1234");
		assertTrue(SwarmFacebook.isValid());
		SwarmFacebook.clear(context);
		newProcess();
		SwarmFacebook.initialize(context, "1234");
		assertFalse(SwarmFacebook.isValid());
	}

	@Test
	public void singleSignOnFailuresAndCancelsReachTheCaller() {
		// Both logins come before initialize: with no callback nothing is recorded, with cb the
		// reason is "Missing parameters".
		SwarmFacebook.login(game, null);
		SwarmFacebook.login(game, cb);
		SwarmFacebook.initialize(context, "1234");
		SwarmFacebook.enableSingleSignOn();
		SwarmFacebook.login(game, cb);
		// With single sign-on only "email" is asked for, and the dialog is not forced.
		assertArrayEquals(new String[] { "email" }, SwarmFacebook.getSession().authPermissions);
		assertTrue(SwarmFacebook.getSession().authActivityCode != Facebook.FORCE_DIALOG_AUTH);
		result(Activity.RESULT_CANCELED, null);
		// OK without a token yields the "FB Login FacebookError: " reason, and no session becomes
		// valid.
		result(Activity.RESULT_OK, null);
		assertEquals(3, heard.size());
		assertEquals("Missing parameters", heard.get(0));
		assertEquals("Login Canceled", heard.get(1));
		assertTrue(heard.get(2), heard.get(2).startsWith("FB Login FacebookError: "));
		assertFalse(SwarmFacebook.isValid());
	}

	@Test
	public void thePlaceholderAppIdWorksOnlyInsideSwarmsScreens() {
		// With the placeholder id no session is made and save returns false.
		SwarmFacebook.initialize(context, "YOUR_FACEBOOK_APP_ID");
		assertNull(SwarmFacebook.getSession());
		assertFalse(SwarmFacebook.save(context));
		SwarmFacebook.login(game, null);
		// From an ordinary activity login fails with "Invalid Application Context"; from
		// SwarmMainActivity it goes on, and the cancel is reported.
		SwarmFacebook.login(game, cb);
		SwarmFacebook.login(Robolectric.buildActivity(SwarmMainActivity.class).get(), cb);
		result(Activity.RESULT_CANCELED, null);
		assertEquals(List.of("Invalid Application Context", "Login Canceled"), heard);
	}
}
