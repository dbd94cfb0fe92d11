/*
 * Drives the JetDudes activity under Robolectric through its lifecycle, touches, frames, keys and
 * Swarm calls. It checks what reaches the renderer, the saved preferences, the SoundPool and the
 * music players. Most tests call start() before using game or renderer, and send touches and
 * frames through Device so each runs on the view's GL thread before an assertion reads renderer
 * state. setUp collects every MediaPlayer the game creates, in creation order, so tests index
 * players by that order. tearDown resets the static screen flag, achievementsMap and the in-memory
 * Swarm service, since static fields would otherwise carry one test's state into the next.
 */
package com.garrizo.jetdudes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.swarmconnect.InMemoryService;
import com.swarmconnect.Swarm;
import com.swarmconnect.SwarmAchievement;
import com.swarmconnect.SwarmMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class JetDudesTest {
	private final List<ShadowMediaPlayer> music = new ArrayList<>();
	private ActivityController<JetDudes> controller;
	private JetDudes game;
	private JetDudesViewRenderer renderer;

	@Before
	public void setUp() {
		// Every source gets media info of 60000 ms duration and a 0 ms preparation delay, so any
		// music resource the game loads can be prepared and started by the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Appends each new player's shadow; music.get(0) is the first player the game made,
		// music.get(2) the third.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> music.add(shadow));
	}

	@After
	public void tearDown() {
		JetDudes.IsScreenOn = true;
		JetDudes.achievementsMap = null;
		InMemoryService.reset();
	}

	/**
	 * setup() takes the activity through create, start and resume; the renderer is cached because
	 * every touch test reads its fingers and ratios.
	 */
	private void start() {
		controller = Robolectric.buildActivity(JetDudes.class).setup();
		game = controller.get();
		renderer = game.jetDudesView.renderer;
	}

	/**
	 * The same "JetDudes" preference file that the game's record is loaded from and saved to, as
	 * the lifecycle tests check.
	 */
	private SharedPreferences record() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("JetDudes", Context.MODE_PRIVATE);
	}

	/** Draws frames until the library has handed over every sound it was asked for. */
	private int played(int effect) {
		for (int i = 0; i < 4; i++)
			Device.frame(game);
		return Device.effects(game).getResourcePlaybacks(effect).size();
	}

	/** Dispatches a multi-pointer event: each pointer as x, y, with its id in the thousands of x (1200 is id 1 at x 200). */
	private void pointers(int action, int index, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// The cast applies before the division, so this is integer division: 2700 gives id 2.
			properties[i].id = (int)xy[2 * i] / 1000;
			coords[i] = new MotionEvent.PointerCoords();
			// Float remainder keeps the screen x: 2700 gives 700, 1200 gives 200.
			coords[i].x = xy[2 * i] % 1000;
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// The pointer index goes into the action's index bits, so POINTER_DOWN with index 1 names
		// the second pointer; the trailing arguments are meta state 0, button state 0, precision 1
		// on both axes, then device, edge flags, source and flags all 0.
		game.jetDudesView.dispatchTouchEvent(MotionEvent.obtain(now, now,
				action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT), count, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0));
		// An empty job queued after the event returns only once the GL thread has handled
		// everything before it, so the caller's assertions see the touch's effect.
		Device.onGlThread(game.jetDudesView, () -> {});
	}

	/** Taps, draws the frames that follow, and gives the text of the Swarm screen that opened. */
	private String swarmScreenAfterTap(float x, float y) {
		Device.tap(game, x, y);
		played(R.raw.menu_forward);
		return swarmScreen();
	}

	/** The text of the Swarm screen that the game started last. */
	private String swarmScreen() {
		// getNextStartedActivity removes the intent it returns, so each call reads the next screen
		// the game started.
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(SwarmMainActivity.class.getName(), started.getComponent().getClassName());
		SwarmMainActivity screen = Robolectric.buildActivity(SwarmMainActivity.class, started).setup().get();
		// Reads the first view placed in the Swarm screen's content as a TextView and returns its
		// text.
		return ((TextView)((ViewGroup)screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}

	/**
	 * The record is written before the activity is created, so create() must read it back.
	 */
	@Test
	public void startShowsTheGlViewAndLoadsTheSavedRecord() {
		record().edit().putBoolean("PlayMusic", false).putInt("NumStagesNormal", 4)
				.putInt("BestScoreHard", 1234).putBoolean("StarsGoldCup", true)
				.putString("Scores1", "9,8,7,0,0,0,0,0,0,0").commit();

		// Only create() runs here, not setup(), so the values are checked as loaded by creation
		// alone.
		controller = Robolectric.buildActivity(JetDudes.class).create();
		game = controller.get();

		assertSame(game.jetDudesView, ((ViewGroup)game.findViewById(android.R.id.content)).getChildAt(0));
		assertFalse(game.LibGetPlayMusic());
		assertEquals(4, game.LibGetNumStagesNormal());
		assertEquals(1234, game.LibGetBestScoreHard());
		assertTrue(game.LibGetStarsGoldCup());
		assertEquals("9,8,7,0,0,0,0,0,0,0", game.LibGetScores1());
		// PlaySound was never stored, so true is the value the game uses when the key is absent.
		assertTrue(game.LibGetPlaySound());
		assertNull(JetDudes.achievementsMap);

		// once a player has signed in to Swarm, the next start signs in again
		game.SwarmInit();
		JetDudes.achievementsMap = null;
		Robolectric.buildActivity(JetDudes.class).create();
		assertEquals(14, JetDudes.achievementsMap.size());
	}

	@Test
	public void progressIsSavedOnPauseAndDestroyAndReadOnResume() {
		// The first pause writes the defaults of a new record: one easy stage, sound on and ten
		// zero scores.
		start();
		controller.pause();
		assertEquals(1, record().getInt("NumStagesEasy", 0));
		assertTrue(record().getBoolean("PlaySound", false));
		assertEquals("0,0,0,0,0,0,0,0,0,0", record().getString("Scores2", null));

		// Written between pause and resume, so the asserted 600 can only come from resume reading
		// the file.
		record().edit().putInt("BestScoreEasy", 600).commit();
		controller.resume();
		assertEquals(600, game.LibGetBestScoreEasy());

		game.LibSetBestScoreEasy(700);
		controller.pause();
		assertEquals(700, record().getInt("BestScoreEasy", 0));

		game.LibSetNumCharactersUnlocked(3);
		// stop and destroy without a further pause, and the unlocked count of 3 is still found
		// saved.
		controller.stop().destroy();
		assertEquals(3, record().getInt("NumCharactersUnlocked", 0));
	}

	@Test
	public void touchesReachTheLibraryAsOneFingerPerHalfInGameSpace() {
		// With an 800x480 surface the asserted coordinates scale x by 1.2 and y by 4/3: (100, 120)
		// becomes (120, 160), and x 700 becomes 840.
		start();
		Device.surface(game, 800, 480);

		// x 100 lies in the left half, so finger 0 takes the touch.
		Device.touch(game, MotionEvent.ACTION_DOWN, 100, 120);
		assertTrue(renderer.fingers[0].mIsTouched);
		assertEquals(120, renderer.fingers[0].mX);
		assertEquals(160, renderer.fingers[0].mY);
		Device.touch(game, MotionEvent.ACTION_UP, 100, 120);
		assertFalse(renderer.fingers[0].mIsTouched);
		assertEquals(1, played(R.raw.menu_move));
		assertEquals(1, played(R.raw.menu_forward));

		// A MOVE with no DOWN before it still presses the right-half finger 1 and plays a second
		// menu_move.
		Device.touch(game, MotionEvent.ACTION_MOVE, 700, 300);
		assertTrue(renderer.fingers[1].mIsTouched);
		assertEquals(840, renderer.fingers[1].mX);
		assertEquals(2, played(R.raw.menu_move));

		// a left pointer joins and leaves as finger 0; with one pointer left, the other half's
		// finger is released
		pointers(MotionEvent.ACTION_POINTER_DOWN, 1, 700, 300, 1100, 300);
		assertTrue(renderer.fingers[0].mIsTouched);
		pointers(MotionEvent.ACTION_POINTER_UP, 1, 700, 300, 1100, 300);
		assertFalse(renderer.fingers[0].mIsTouched);
		assertTrue(renderer.fingers[1].mIsTouched);
		// With one pointer left, at x 200 in the left half, finger 1 is released and finger 0
		// pressed.
		Device.touch(game, MotionEvent.ACTION_MOVE, 200, 300);
		assertFalse(renderer.fingers[1].mIsTouched);
		assertTrue(renderer.fingers[0].mIsTouched);

		// the system recycles an event once the view has it, and reuses it for the next one,
		// while the GL thread may still be drawing
		CountDownLatch drawing = new CountDownLatch(1);
		game.jetDudesView.queueEvent(() -> {
			try {
				drawing.await();
			} catch (InterruptedException e) {
			}
		});
		long now = SystemClock.uptimeMillis();
		MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 300, 0);
		game.jetDudesView.dispatchTouchEvent(up);
		up.recycle();
		// The new event can receive the recycled object and overwrite it with a DOWN at x 700; it
		// is left unused, only to cause that reuse.
		MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 700, 300, 0);
		drawing.countDown();
		Device.onGlThread(game.jetDudesView, () -> {});
		// Both fingers being up shows the handling saw the UP at x 200, not the later DOWN at 700.
		assertFalse(renderer.fingers[0].mIsTouched);
		assertFalse(renderer.fingers[1].mIsTouched);
	}

	@Test
	public void repeatedTouchesAreFilteredForTwentyMilliseconds() {
		// Device.touch does not move the clock, so the second DOWN has the same time as the first
		// and falls within the 20 ms filter.
		start();
		Device.touch(game, MotionEvent.ACTION_DOWN, 100, 100);
		Device.touch(game, MotionEvent.ACTION_DOWN, 101, 101);
		assertEquals(1, played(R.raw.menu_move));
		// The four frames of the previous played() moved the clock 132 ms, past the filter, so
		// this DOWN counts.
		Device.touch(game, MotionEvent.ACTION_DOWN, 101, 101);
		assertEquals(2, played(R.raw.menu_move));
	}

	@Test
	public void liftingAPointerReleasesItsOwnFinger() {
		start();
		// Pointers are id 0 at x 100, id 1 at x 200, and id 2 at x 700, the only one in the right
		// half, which presses finger 1.
		pointers(MotionEvent.ACTION_DOWN, 0, 100, 100);
		pointers(MotionEvent.ACTION_POINTER_DOWN, 1, 100, 100, 1200, 300);
		pointers(MotionEvent.ACTION_POINTER_DOWN, 2, 100, 100, 1200, 300, 2700, 300);
		assertTrue(renderer.fingers[1].mIsTouched);

		// After id 0 lifts, the remaining pointers shift down: id 1 is index 0 and id 2 is index
		// 1, so the next POINTER_UP at index 1 lifts id 2 and must release finger 1.
		pointers(MotionEvent.ACTION_POINTER_UP, 0, 100, 100, 1200, 300, 2700, 300);
		pointers(MotionEvent.ACTION_POINTER_UP, 1, 1200, 300, 2700, 300);
		assertFalse(renderer.fingers[1].mIsTouched);
	}

	@Test
	public void framesStepTheLibraryAndPlayItsSoundAndMusic() {
		start();
		Device.frame(game);
		// the first step is the time since the view was made
		assertEquals((SystemClock.uptimeMillis() - renderer.time_ms) / 1000f, renderer.delta_time, 0.001f);
		// No player is made until a surface is set.
		assertTrue(music.isEmpty());

		Device.surface(game, 800, 480);
		// The ratios asserted are those of the first size, 800x480, so the second surface change
		// leaves them unchanged.
		Device.surface(game, 1024, 768);
		assertEquals(1.2f, renderer.x_ratio, 0.001f);
		assertEquals(640f / 480, renderer.y_ratio, 0.001f);

		// A tap at the centre of the 800x480 screen is expected to play menu_forward and start the
		// first stage's music.
		Device.tap(game, 400, 240);
		assertEquals(1, played(R.raw.menu_forward));
		assertEquals(1, music.size());
		assertEquals(R.raw.stage_bg1, music.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, music.get(0).getState());

		// the first frame after a minute away steps by one frame
		controller.pause();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		controller.resume();
		// A minute passed while paused, yet the step asserted is 0.033 s, Device's 33 ms frame.
		Device.frame(game);
		assertEquals(0.033f, renderer.delta_time, 0.001f);
	}

	@Test
	public void musicStopsAtZeroPausesWithTheGameAndComesBack() {
		start();
		Device.surface(game, 800, 480);
		// This frame creates music player 0; turning music off and drawing again ends it.
		Device.frame(game);
		game.LibSetPlayMusic(false);
		Device.frame(game);
		assertEquals(ShadowMediaPlayer.State.END, music.get(0).getState());

		// Turning music on creates player 1, which the pause ends; resume then creates a third
		// player, so each restart makes a new player rather than reusing one.
		game.LibSetPlayMusic(true);
		Device.frame(game);
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.END, music.get(1).getState());
		controller.resume();
		assertEquals(3, music.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, music.get(2).getState());
	}

	@Test
	public void nothingIsSetUpOrSteppedWhileTheScreenIsOff() {
		start();
		// Idling the main looper delivers the broadcast before the surface and tap are sent.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		Device.surface(game, 800, 480);
		Device.tap(game, 400, 240);
		assertFalse(renderer.isViewportSet);
		// No sound is played while the screen is off.
		assertEquals(0, played(R.raw.menu_move));

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		// A new surface is needed after the screen comes back for the viewport to be set.
		Device.surface(game, 800, 480);
		assertTrue(renderer.isViewportSet);
		// the first frame after the screen is back steps by one frame, not by the time it was off
		Device.frame(game);
		assertEquals(0.033f, renderer.delta_time, 0.001f);
		// The count goes from 0 to 1 with no new touch, so the effect comes from the tap given
		// while the screen was off.
		assertEquals(1, played(R.raw.menu_move));
	}

	@Test
	public void onlineScoresSignInThenPostTheRecordAndOpenSwarmsScreens() {
		record().edit().putInt("BestScoreEasy", 1500).putInt("BestScoreHard", 300)
				.putBoolean("DistanceBronzeCup", true).putBoolean("KillsGoldCup", true).commit();
		start();
		Device.surface(game, 800, 480);
		// The first tap in the top-left corner signs in, filling the map with 14 achievements, and
		// starts no screen.
		Device.tap(game, 40, 40);
		played(R.raw.menu_forward);
		assertEquals(14, JetDudes.achievementsMap.size());
		assertNull(shadowOf(game).getNextStartedActivity());

		// The same corner tapped again opens the achievements screen; the top-right corner opens
		// the leaderboards, where Normal shows no score because none was stored.
		String achievements = swarmScreenAfterTap(40, 40);
		assertTrue(achievements, achievements.contains("Distance Bronze Cup: unlocked"));
		assertTrue(achievements, achievements.contains("Kills Gold Cup: unlocked"));
		assertTrue(achievements, achievements.contains("Distance Silver Cup: locked"));

		String leaderboards = swarmScreenAfterTap(760, 40);
		assertTrue(leaderboards, leaderboards.contains("Record Score Easy: 1500"));
		assertTrue(leaderboards, leaderboards.contains("Record Score Normal: no score"));
		assertTrue(leaderboards, leaderboards.contains("Record Score Hard: 300"));
	}

	@Test
	public void postingSkipsMissingMapsUnknownIdsAndUnlockedAchievements() {
		start();
		// The map is cleared after signing in, so this PostScore runs without it and the
		// leaderboard is expected to show no score.
		game.SwarmInit();
		JetDudes.achievementsMap = null;
		game.LibSetBestScoreEasy(900);
		renderer.PostScore();
		Swarm.showLeaderboards();
		assertTrue(swarmScreen().contains("Record Score Easy: no score"));

		// Refills the map, then replaces the distance gold cup with an already-unlocked
		// achievement that counts unlock calls.
		SwarmAchievement.getAchievementsMap(game.callback);
		int[] unlocks = new int[1];
		SwarmAchievement unlocked = new SwarmAchievement() {
			@Override
			public void unlock() {
				unlocks[0]++;
			}
		};
		unlocked.unlocked = true;
		JetDudes.achievementsMap.put(JetDudesViewRenderer.achievementDistanceGoldCup, unlocked);
		game.LibSetDistanceGoldCup(true);
		renderer.PostScore();
		renderer.UnlockAchievement(9999);
		renderer.SetLeaderboard(500, 9999);
		// Zero unlocks means the unlocked cup and the unknown id 9999 were skipped; the
		// leaderboard still shows 900, from the second PostScore, unchanged by the unknown
		// leaderboard id.
		assertEquals(0, unlocks[0]);
		Swarm.showLeaderboards();
		assertTrue(swarmScreen().contains("Record Score Easy: 900"));
	}

	@Test
	public void menuAndSearchAreConsumedAndOtherKeysGoOn() {
		start();
		// onKeyDown returns true for MENU and SEARCH, consuming them.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));
		// BACK goes through the normal dispatch as a down then up pair, and the activity finishes.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(game.isFinishing());
	}
}
