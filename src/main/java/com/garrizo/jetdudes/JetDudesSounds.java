/*
 * Holds raw resource IDs for sound effects and music tracks. A resource's position in its array is
 * its index, so reordering changes which sound each index plays.
 */
package com.garrizo.jetdudes;

public class JetDudesSounds {
	
	public final static int SOUND_FILES[] = {
        R.raw.menu_move,
        R.raw.menu_forward,
        R.raw.game_engine,
        R.raw.game_jetdude_missile_launch,
        R.raw.game_jetdude_rocket_launch,
        R.raw.game_jetdude_explosion,
        R.raw.game_zombie_die,
        R.raw.game_beebee_fly,
        R.raw.game_beebee_hit,
        R.raw.game_beebee_die,
        R.raw.game_static,
        R.raw.game_star_collect,
        R.raw.game_clock_gear
    };

	public final static int MUSIC_FILES[] = {
        R.raw.stage_bg1,
        R.raw.stage_bg2
    };

}
