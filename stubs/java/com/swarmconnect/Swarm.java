/*
 * Stand-in for the Swarm online-games client's entry point. The Swarm service cannot be had here:
 * this one keeps the service in memory in this process, signs in one local player, and shows its
 * screens through SwarmMainActivity.
 */
package com.swarmconnect;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.swarmconnect.delegates.SwarmLoginListener;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class Swarm {
	/** The id the in-memory service gives the local player. */
	static final int LOCAL_USER_ID = 1;
	static final String SCREEN = "screen";
	static final String ACHIEVEMENTS = "achievements";
	static final String LEADERBOARDS = "leaderboards";
	private static final String CHANNEL = "swarm";

	/** The signed-in player, or null. */
	static SwarmActiveUser user;
	/** The activity that initialized Swarm, or null. */
	static Activity activity;

	public static boolean isEnabled() {
		return user != null;
	}

	public static boolean isInitialized() {
		return activity != null;
	}

	public static void init(Activity activity, int appId, String appKey, SwarmLoginListener listener) {
		Swarm.activity = activity;
		listener.loginStarted();
		user = new SwarmActiveUser();
		user.userId = LOCAL_USER_ID;
		listener.userLoggedIn(user);
		activity.startService(new Intent(activity, NotificationService.class));
	}

	/** The in-memory service serves every market alike, so there is nothing to switch. */
	public static void enableAlternativeMarketCompatability() {
	}

	public static void showAchievements() {
		show(ACHIEVEMENTS);
	}

	public static void showLeaderboards() {
		show(LEADERBOARDS);
	}

	private static void show(String screen) {
		activity.startActivity(new Intent(activity, SwarmMainActivity.class).putExtra(SCREEN, screen));
	}

	/** Posts the notification on the device's notification bar. */
	protected static void showNotification(SwarmNotification notification) {
		NotificationManager manager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Swarm", NotificationManager.IMPORTANCE_DEFAULT));
		manager.notify(notification.id, new Notification.Builder(activity, CHANNEL)
				.setSmallIcon(notification.getIconId(activity))
				.setContentTitle(notification.getTitle())
				.setContentText(notification.getMessage())
				.build());
	}

	protected static void log(String message) {
		Log.d("Swarm", message);
	}

	/** The app's achievements and leaderboards as registered on the service, read once. */
	private static Properties registered;

	/** The app's achievements or leaderboards ("achievement" or "leaderboard") as registered on the service, by id. */
	static synchronized Map<Integer, String> registered(String kind) {
		if (registered == null) {
			Properties loaded = new Properties();
			try (InputStream in = Swarm.class.getResourceAsStream("registered.properties")) {
				loaded.load(in);
			} catch (Exception e) {
				throw new IllegalStateException("registered.properties is missing", e);
			}
			registered = loaded;
		}
		Map<Integer, String> names = new TreeMap<Integer, String>();
		for (String key : registered.stringPropertyNames())
			if (key.startsWith(kind + "."))
				names.put(Integer.valueOf(key.substring(kind.length() + 1)), registered.getProperty(key));
		return names;
	}
}
