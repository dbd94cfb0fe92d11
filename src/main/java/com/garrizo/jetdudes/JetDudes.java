/*
 * Hosts the native "jetdudes" game library in an Android activity whose content is an OpenGL
 * surface view. onCreate opens the library, hands it the APK path and an "assets" path, builds the
 * view, and loads saved progress into native state. Progress moves between the activity's private
 * SharedPreferences and the native library in pairs: readRecord on create and resume, writeRecord
 * on pause and destroy. Touches are queued onto the GL thread, a broadcast receiver tracks screen
 * on/off in a static flag, and when Swarm is enabled a login fetches the user's achievements into
 * a static map.
 */
package com.garrizo.jetdudes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.swarmconnect.Swarm;
import com.swarmconnect.SwarmAchievement;
import com.swarmconnect.SwarmActiveUser;
import com.swarmconnect.SwarmActivity;
import com.swarmconnect.delegates.SwarmLoginListener;

import java.util.Map;

public class JetDudes extends SwarmActivity {
	
	/**
	 * Passed with SwarmAppKey to Swarm.init in SwarmInit.
	 */
	static final int SwarmAppID = 0;
	static final String SwarmAppKey = "YOUR_SWARM_APP_KEY";
	/**
	 * When false, SwarmInit also turns on Swarm's alternative-market compatibility mode.
	 */
	public static boolean IsGoogleMarket = true;
	
	// This delegate will be called when the login status changes
	private SwarmLoginListener mySwarmLoginListener = new SwarmLoginListener() {
		@Override
		public void loginStarted() {
		}

		// The request is asynchronous: the map arrives later through callback.gotMap and is stored
		// in the static achievementsMap.
		@Override
		public void userLoggedIn(SwarmActiveUser user) {
			SwarmAchievement.getAchievementsMap(callback);
		}

		@Override
		public void userLoggedOut() {
			// After a logout the map is null again, as it is before any login, so a reader must
			// check for null.
			achievementsMap = null;
		}

		@Override
		public void loginCanceled() {
		}
	};
	
	/**
	 * Receives the map requested in userLoggedIn and replaces the static achievementsMap with it.
	 */
	SwarmAchievement.GotAchievementsMapCB callback = new SwarmAchievement.GotAchievementsMapCB() {
		@Override
		public void gotMap(Map<Integer, SwarmAchievement> achievements) {
			achievementsMap = achievements;
		}
	};

	/**
	 * Registered for screen on/off in onCreate and unregistered in onDestroy.
	 */
	BroadcastReceiver mReceiver;
	
	static {
		// Runs once when the class loads, before any instance exists, so every native Lib method
		// is bound by the time onCreate calls LibOpen.
		System.loadLibrary("jetdudes");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// LibOpen comes before every other native call here. If any step in this block throws,
			// the remaining steps are skipped and the exception is only logged.
			LibOpen();

			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			mReceiver = new ScreenReceiver();
			registerReceiver(mReceiver, filter);

			// Looks up this package's install record to get the APK path; flags 0 asks for no
			// extra data.
			PackageInfo pinfo = getPackageManager().getPackageInfo("com.garrizo.jetdudes",
		                                                       0);
			LibSetApkFile(pinfo.applicationInfo.sourceDir);
			LibSetPath("assets");
			LibSetGameCenterAvailable(true);
			jetDudesView = new JetDudesView(this);
			setContentView(jetDudesView);
			// The renderer gets this activity only after the view that owns it has been built.
			jetDudesView.renderer.SetClass(this);
			// Native state is loaded from preferences only after LibOpen has run.
			jetDudesView.readRecord();

			// Swarm is set up only when Swarm reports itself enabled; otherwise the login listener
			// and achievements map stay unused.
			if (Swarm.isEnabled())
				SwarmInit();
        } catch (Exception e) {
            Log.e("Bee", e.getMessage());
        }
	}

	public void SwarmInit() {
		Swarm.init(this, SwarmAppID, SwarmAppKey, mySwarmLoginListener);
		if (!IsGoogleMarket)
			Swarm.enableAlternativeMarketCompatability();
	}
	
	/**
	 * The record is saved while the native library still holds it, and the music is paused before
	 * the GL view stops.
	 */
	protected void onPause() {
		LibSetPause();
		jetDudesView.writeRecord();
		jetDudesView.renderer.pauseMusic();
		jetDudesView.onPause();
		super.onPause();
	}
	
	/**
	 * The record is reloaded first, so native state matches preferences before frames resume on
	 * the GL thread.
	 */
	protected void onResume() {
		jetDudesView.readRecord();
		jetDudesView.renderer.restoreMusic();
		// No frame was stepped while paused, so the next one counts from now.
		jetDudesView.renderer.update_time = SystemClock.uptimeMillis();
		jetDudesView.onResume();
		super.onResume();
	}
	
	/**
	 * writeRecord must run before LibClose, because every value it saves is read through native
	 * getters.
	 */
	protected void onDestroy() {
		jetDudesView.writeRecord();
		LibClose();
		this.unregisterReceiver(this.mReceiver);
		super.onDestroy();
	}

	/**
	 * The menu and search keys are swallowed by returning true; every other key goes to the
	 * default activity handling.
	 */
	public boolean onKeyDown(int Key, KeyEvent event) {
		if (Key == KeyEvent.KEYCODE_MENU || Key == KeyEvent.KEYCODE_SEARCH) {
			// Consume the keyboard events at the menu
			return true;
		} else {
			return super.onKeyDown(Key, event);
		}
	}

	/**
	 * Owns the renderer, forwards touches to it on the GL thread, and copies the game record
	 * between preferences and the native library.
	 */
	class JetDudesView extends GLSurfaceView {
		
		JetDudesViewRenderer renderer = new JetDudesViewRenderer();

		JetDudesView(Context context) {
			super(context);

			// The renderer is initialised with the context before setRenderer starts the GL thread
			// that calls it.
			renderer.Init(context);
			// LibInit runs only once, so the GL context it set up must outlive a pause.
			setPreserveEGLContextOnPause(true);
			setRenderer(renderer);

		}

		/**
		 * A copy of the touch is handed to the GL thread so the renderer never handles input while
		 * it is drawing a frame on another thread; the system recycles the event itself on return.
		 */
		public boolean onTouchEvent(final MotionEvent event) {

			final MotionEvent copy = MotionEvent.obtain(event);
			queueEvent(new Runnable() {
			    public void run() {
			    	renderer.processTouchEvent(copy);
			    	copy.recycle();
			    }});

			return true;
		}

		/**
		 * Reads each record value from the native library, then stores it under the same key that
		 * readRecord uses. Each put is committed on its own.
		 */
		protected void writeRecord() {
			
			// Write the sound and music preferences
	        boolean play_sound = LibGetPlaySound();
	        boolean play_music = LibGetPlayMusic();
	        
	        // Write the number of stages unlocked
	        int num_stages_easy = LibGetNumStagesEasy();
	        int num_stages_normal = LibGetNumStagesNormal();
	        int num_stages_hard = LibGetNumStagesHard();

	        // Best score from the survival game play modes
	        int best_score_easy = LibGetBestScoreEasy();
	        int best_score_normal = LibGetBestScoreNormal();
	        int best_score_hard = LibGetBestScoreHard();

	        // Cups
	        boolean distance_bronze_cup = LibGetDistanceBronzeCup();
	        boolean distance_silver_cup = LibGetDistanceSilverCup();
	        boolean distance_gold_cup = LibGetDistanceGoldCup();
	        boolean stars_bronze_cup = LibGetStarsBronzeCup();
	        boolean stars_silver_cup = LibGetStarsSilverCup();
	        boolean stars_gold_cup = LibGetStarsGoldCup();
	        boolean kills_bronze_cup = LibGetKillsBronzeCup();
	        boolean kills_silver_cup = LibGetKillsSilverCup();
	        boolean kills_gold_cup = LibGetKillsGoldCup();

	        String scores_0 = LibGetScores0();
	        String scores_1 = LibGetScores1();
	        String scores_2 = LibGetScores2();
	        
	        // Number of characters unlocked
	        int num_characters_unlocked = LibGetNumCharactersUnlocked();
			
	        // getPreferences(MODE_PRIVATE) is this activity's own preferences file, so readRecord
	        // and writeRecord share it.
	        SharedPreferences.Editor prefsEditor = getPreferences(MODE_PRIVATE).edit();
	        prefsEditor.putBoolean("PlaySound", play_sound).commit();
	        prefsEditor.putBoolean("PlayMusic", play_music).commit();
	        prefsEditor.putInt("NumStagesEasy", num_stages_easy).commit();
	        prefsEditor.putInt("NumStagesNormal", num_stages_normal).commit();
	        prefsEditor.putInt("NumStagesHard", num_stages_hard).commit();
	        prefsEditor.putInt("BestScoreEasy", best_score_easy).commit();
	        prefsEditor.putInt("BestScoreNormal", best_score_normal).commit();
	        prefsEditor.putInt("BestScoreHard", best_score_hard).commit();
	        prefsEditor.putBoolean("DistanceBronzeCup", distance_bronze_cup).commit();
	        prefsEditor.putBoolean("DistanceSilverCup", distance_silver_cup).commit();
	        prefsEditor.putBoolean("DistanceGoldCup", distance_gold_cup).commit();
	        prefsEditor.putBoolean("StarsBronzeCup", stars_bronze_cup).commit();
	        prefsEditor.putBoolean("StarsSilverCup", stars_silver_cup).commit();
	        prefsEditor.putBoolean("StarsGoldCup", stars_gold_cup).commit();
	        prefsEditor.putBoolean("KillsBronzeCup", kills_bronze_cup).commit();
	        prefsEditor.putBoolean("KillsSilverCup", kills_silver_cup).commit();
	        prefsEditor.putBoolean("KillsGoldCup", kills_gold_cup).commit();
	        prefsEditor.putString("Scores0", scores_0).commit();
	        prefsEditor.putString("Scores1", scores_1).commit();
	        prefsEditor.putString("Scores2", scores_2).commit();
	        prefsEditor.putInt("NumCharactersUnlocked", num_characters_unlocked).commit();
	        
		}

		/**
		 * On first run, or for any key never saved, the defaults apply: sound and music on, one
		 * stage per mode, best scores 0, no cups, and no characters unlocked.
		 */
		protected void readRecord() {
			
			// Get the sound and music preferences
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	        boolean play_sound = prefs.getBoolean("PlaySound", true);
	        boolean play_music = prefs.getBoolean("PlayMusic", true);
	        
	        // Get the number of stages unlocked, one for each game play mode
	        int num_stages_easy = prefs.getInt("NumStagesEasy", 1);
	        int num_stages_normal = prefs.getInt("NumStagesNormal", 1);
	        int num_stages_hard = prefs.getInt("NumStagesHard", 1);

	        // Best score from the survival game play modes
	        int best_score_easy = prefs.getInt("BestScoreEasy", 0);
	        int best_score_normal = prefs.getInt("BestScoreNormal", 0);
	        int best_score_hard = prefs.getInt("BestScoreHard", 0);

	        // Cups
	        boolean distance_bronze_cup = prefs.getBoolean("DistanceBronzeCup", false);
	        boolean distance_silver_cup = prefs.getBoolean("DistanceSilverCup", false);
	        boolean distance_gold_cup = prefs.getBoolean("DistanceGoldCup", false);
	        boolean stars_bronze_cup = prefs.getBoolean("StarsBronzeCup", false);
	        boolean stars_silver_cup = prefs.getBoolean("StarsSilverCup", false);
	        boolean stars_gold_cup = prefs.getBoolean("StarsGoldCup", false);
	        boolean kills_bronze_cup = prefs.getBoolean("KillsBronzeCup", false);
	        boolean kills_silver_cup = prefs.getBoolean("KillsSilverCup", false);
	        boolean kills_gold_cup = prefs.getBoolean("KillsGoldCup", false);

	        // With nothing saved, each of the three score strings starts as ten comma-separated
	        // zeros.
	        String scores_0 = prefs.getString("Scores0", "0,0,0,0,0,0,0,0,0,0");
	        String scores_1 = prefs.getString("Scores1", "0,0,0,0,0,0,0,0,0,0");
	        String scores_2 = prefs.getString("Scores2", "0,0,0,0,0,0,0,0,0,0");
	        
	        // Number of characters unlocked
	        int num_characters_unlocked = prefs.getInt("NumCharactersUnlocked", 0);
			
	        // All values are pushed into the native library whether they came from preferences or
	        // from the defaults above.
	        LibSetPlaySound(play_sound);
	        LibSetPlayMusic(play_music);
	        LibSetNumStagesEasy(num_stages_easy);
	        LibSetNumStagesNormal(num_stages_normal);
	        LibSetNumStagesHard(num_stages_hard);
	        LibSetBestScoreEasy(best_score_easy);
	        LibSetBestScoreNormal(best_score_normal);
	        LibSetBestScoreHard(best_score_hard);
	        LibSetDistanceBronzeCup(distance_bronze_cup);
	        LibSetDistanceSilverCup(distance_silver_cup);
	        LibSetDistanceGoldCup(distance_gold_cup);
	        LibSetStarsBronzeCup(stars_bronze_cup);
	        LibSetStarsSilverCup(stars_silver_cup);
	        LibSetStarsGoldCup(stars_gold_cup);
	        LibSetKillsBronzeCup(kills_bronze_cup);
	        LibSetKillsSilverCup(kills_silver_cup);
	        LibSetKillsGoldCup(kills_gold_cup);
	        LibSetScores0(scores_0);
	        LibSetScores1(scores_1);
	        LibSetScores2(scores_2);
	        LibSetNumCharactersUnlocked(num_characters_unlocked);
		}
		
	}

	JetDudesView jetDudesView;
	/**
	 * Static, so it outlives the activity instance: null until gotMap runs, and reset to null on
	 * logout.
	 */
	static Map<Integer, SwarmAchievement> achievementsMap = null;
	/**
	 * Set only by ScreenReceiver and starts true, so it reads as on until the first screen-off
	 * broadcast.
	 */
	public static boolean IsScreenOn = true;

	/**
	 * Implemented in the jetdudes library loaded above. The record methods come in get/set pairs
	 * that writeRecord and readRecord use.
	 */
	public native void LibOpen();
	public native void LibClose();
	public native void LibSetPath(String Path);
	public native void LibSetApkFile(String ApkFile);
	public native void LibSetGameCenterAvailable(boolean IsGameCenterAvailable);
	public native void LibSetPause();
	public native void LibSetAccel(float x, float y, float z);
	// Game record
	public native void LibSetPlaySound(boolean PlaySound);
	public native boolean LibGetPlaySound();
	public native void LibSetPlayMusic(boolean PlayMusic);
	public native boolean LibGetPlayMusic();
	public native void LibSetNumStagesEasy(int NumStages);
	public native int LibGetNumStagesEasy();
	public native void LibSetNumStagesNormal(int NumStages);
	public native int LibGetNumStagesNormal();
	public native void LibSetNumStagesHard(int NumStages);
	public native int LibGetNumStagesHard();
	public native void LibSetBestScoreEasy(int BestScore);
	public native int LibGetBestScoreEasy();
	public native void LibSetBestScoreNormal(int BestScore);
	public native int LibGetBestScoreNormal();
	public native void LibSetBestScoreHard(int BestScore);
	public native int LibGetBestScoreHard();
	public native void LibSetDistanceBronzeCup(boolean DistanceBronzeCup);
	public native boolean LibGetDistanceBronzeCup();
	public native void LibSetDistanceSilverCup(boolean DistanceSilverCup);
	public native boolean LibGetDistanceSilverCup();
	public native void LibSetDistanceGoldCup(boolean DistanceGoldCup);
	public native boolean LibGetDistanceGoldCup();
	public native void LibSetStarsBronzeCup(boolean StarsBronzeCup);
	public native boolean LibGetStarsBronzeCup();
	public native void LibSetStarsSilverCup(boolean StarsSilverCup);
	public native boolean LibGetStarsSilverCup();
	public native void LibSetStarsGoldCup(boolean StarsGoldCup);
	public native boolean LibGetStarsGoldCup();
	public native void LibSetKillsBronzeCup(boolean KillsBronzeCup);
	public native boolean LibGetKillsBronzeCup();
	public native void LibSetKillsSilverCup(boolean KillsSilverCup);
	public native boolean LibGetKillsSilverCup();
	public native void LibSetKillsGoldCup(boolean KillsGoldCup);
	public native boolean LibGetKillsGoldCup();
	public native void LibSetScores0(String Scores0);
	public native String LibGetScores0();
	public native void LibSetScores1(String Scores1);
	public native String LibGetScores1();
	public native void LibSetScores2(String Scores2);
	public native String LibGetScores2();
	public native void LibSetNumCharactersUnlocked(int NumCharactersUnlocked);
	public native int LibGetNumCharactersUnlocked();
	// Bonuses
	public native boolean LibGetMissileBonus();
	public native boolean LibGetHealthBonus();
	public native boolean LibGetShieldBonus();
	public native boolean LibGetStarBonus();
	public native boolean LibGetRobotsBonus();
	
	/**
	 * Mirrors each screen broadcast into the static IsScreenOn and its own wasScreenOn field.
	 */
	class ScreenReceiver extends BroadcastReceiver {

		public boolean wasScreenOn = true;

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registered in onCreate lets only these two actions through; any other
			// action would leave both flags unchanged.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				IsScreenOn = false;
				wasScreenOn = false;
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				IsScreenOn = true;
				wasScreenOn = true;
			}
		}

	}

}
