/*
 * Runs the game once under Robolectric with a screen size and taps read from system properties,
 * and prints what happened. After setup it sets the surface and draws one frame; each tap is a
 * down and up followed by three frames. Then it prints each effect from JetDudesSounds.SOUND_FILES
 * played at least once with its count, each music player's resource and state in creation order,
 * each started Swarm screen's "screen" extra, and, after pause, stop and destroy, the saved record
 * sorted by key.
 */
package com.garrizo.jetdudes;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Starts the game as a device would and plays the device's part: a screen of the size given by
 * -Dscreen=WIDTHxHEIGHT, and the taps given by -Dtaps=x,y;x,y (screen pixels). Prints the effects
 * and music played, the Swarm screens started and the record saved.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	/**
	 * Three frames of Device's 33 ms each give the game about 99 ms after every tap.
	 */
	private static final int FRAMES_PER_TAP = 3;

	@Test
	public void play() {
		// "1024x768" splits into "1024" and "768", read as width and height.
		String[] screen = System.getProperty("screen", "800x480").split("x");
		String taps = System.getProperty("taps", "");
		List<ShadowMediaPlayer> music = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> music.add(shadow));

		ActivityController<JetDudes> controller = Robolectric.buildActivity(JetDudes.class).setup();
		JetDudes game = controller.get();
		Resources resources = game.getResources();
		Device.surface(game, Integer.parseInt(screen[0]), Integer.parseInt(screen[1]));
		Device.frame(game);
		for (String tap : taps.split(";")) {
			// With no taps the property is "", which splits into one empty string; it and any
			// empty piece between semicolons are skipped.
			if (tap.isEmpty())
				continue;
			String[] xy = tap.split(",");
			System.out.println("tap " + xy[0] + "," + xy[1]);
			Device.tap(game, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			for (int i = 0; i < FRAMES_PER_TAP; i++)
				Device.frame(game);
		}

		ShadowSoundPool effects = Device.effects(game);
		for (int effect : JetDudesSounds.SOUND_FILES) {
			int played = effects.getResourcePlaybacks(effect).size();
			if (played > 0)
				System.out.println("effect " + resources.getResourceEntryName(effect) + " played " + played + " time(s)");
		}
		for (ShadowMediaPlayer player : music)
			System.out.println("music " + resources.getResourceEntryName(player.getSourceResId()) + " " + player.getState());
		Intent started;
		// Each call removes the intent it returns, so the loop drains every screen started, in
		// order.
		while ((started = Shadows.shadowOf(game).getNextStartedActivity()) != null)
			System.out.println("Swarm screen started: " + started.getStringExtra("screen"));

		controller.pause().stop().destroy();
		// The activity's own preference file, which for this class is "JetDudes"; the TreeMap
		// prints keys in sorted order.
		Map<String, ?> record = new TreeMap<>(game.getPreferences(Context.MODE_PRIVATE).getAll());
		System.out.println("record saved: " + record);
	}
}
