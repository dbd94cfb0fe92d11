/*
 * Bridges an Android GLSurfaceView to a native game library: it sizes the viewport once, steps the
 * native game every frame with the real elapsed time, and then polls it for the sound, music and
 * Swarm screens it wants. Touches are scaled into a fixed 960x640 game space and folded into two
 * logical fingers, one per screen half, before they reach the native touch calls. Init must run
 * before the first frame, and SetClass before achievements or leaderboards are requested, since
 * both are used from onDrawFrame. The screen flag read by onSurfaceChanged and onDrawFrame is a
 * static on JetDudes.
 */
package com.garrizo.jetdudes;

import android.content.Context;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import com.swarmconnect.Swarm;
import com.swarmconnect.SwarmAchievement;
import com.swarmconnect.SwarmLeaderboard;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

class JetDudesViewRenderer implements GLSurfaceView.Renderer {

    /**
     * One logical touch, with its last position and the uptime of its last change; each Down, Up
     * or Move forwards to the matching native touch call under this finger's id.
     */
    public class Finger {

        public Finger( int _id ) {
            mId = _id;
            mIsTouched = false;
            mX = 0;
            mY = 0;
            mTime = 0;
        }

        public void Down( int _x, int _y ) {
            mIsTouched = true;
            mX = _x;
            mY = _y;
            mTime = SystemClock.uptimeMillis();

            LibTouchBegin( mId, mX, mY, 1 );
        }
        /**
         * Reports the last stored position, not the given one, because mX and mY are left
         * unchanged here.
         */
        public void Up( int _x, int _y ) {
            mIsTouched = false;
            mTime = SystemClock.uptimeMillis();

            LibTouchEnd( mId, mX, mY, 1 );
        }
        public void Move( int _x, int _y ) {
            mIsTouched = true;
            mX = _x;
            mY = _y;
            mTime = SystemClock.uptimeMillis();

            LibTouchMoved( mId, mX, mY, 1 );
        }
        /**
         * True when the point is within a squared distance under 5 of the stored one, which means
         * 2 or fewer units on each axis, and the last change was under 20 ms ago. Callers skip
         * such repeats, so duplicate events do not reach the native side twice.
         */
        public boolean IsTouchedRecently( int _x, int _y ) {
            boolean isSameCoord = ( mX - _x ) * ( mX - _x ) + ( mY - _y ) * ( mY - _y ) < 5;
            return isSameCoord && ( SystemClock.uptimeMillis() - mTime < 20 );

        }

        boolean mIsTouched;
        int mX, mY;
        int mId;
        long mTime;
    }

    SoundPoolManager soundMng;

    public long time_ms;
    /**
     * Seconds since the previous frame, recomputed in onDrawFrame; 1/30 only until the first
     * frame.
     */
    public float delta_time = 1.0f / 30.0f;
    public float time_coeff = 1.0f / 12000.0f;
    public int count = 0;
    public long update_time = 0;
    public int[] touch_state = new int[10];
    public int pointer_state = 0;
    public long touch_time = 0;
    public long touch_delay = 50;
    public float x_ratio = 1;
    public float y_ratio = 1;
    /**
     * Fixed game coordinate space that touches are scaled into and that the native library is
     * initialised with.
     */
    public int w_game = 960;
    public int h_game = 640;
    public float game_ratio = (float)h_game / w_game;
    public int music_idx = -1;
    public boolean isViewportSet = false;

    /**
     * Index 0 is the left half of the game space, index 1 the right half.
     */
    public Finger[] fingers = new Finger[] { new Finger( 0 ), new Finger( 1 ) };

    /**
     * Loads every sound up front and starts the frame clock, so the first delta is measured from
     * here.
     */
    public void Init( Context _context ) {
        soundMng = new SoundPoolManager();
        soundMng.initVictoryMarchSounds( _context );

        time_ms = SystemClock.uptimeMillis();
        update_time = time_ms;
    }

    JetDudes jetDudes;
    public void SetClass( JetDudes _jetDudes ){
        jetDudes = _jetDudes;
    }

    public void onSurfaceCreated( GL10 gl, EGLConfig config ) {
    }

    /**
     * Runs its body at most once per renderer, because isViewportSet stays true afterwards; it is
     * also skipped while the screen is off, so a later call can do the setup. For example, w=1280
     * and h=800 give x_ratio 0.75 and y_ratio 0.8, and a width over 600 selects the
     * high-resolution mode.
     */
    public void onSurfaceChanged( GL10 gl, int w, int h ) {

        if ( !JetDudes.IsScreenOn || isViewportSet )
            return;

        // leave room for the system bar on the Kindle Fire
        if ( "Kindle Fire".equals( Build.MODEL ) )
            h -= 20;

        x_ratio = (float)w_game / w;
        y_ratio = (float)h_game / h;

        gl.glViewport( 0, 0, w, h );

        boolean isTablet = w > 600;
        try {
            LibSetHires( isTablet );
            LibInit( 0.0f, 0.0f, w_game, h_game );
        } catch( Exception e ) {
            Log.e( "LibInit", e.getMessage() );
        }

        isViewportSet = true;
    }

    public native void LibSetHires( boolean _isTablet );
    public native void LibInit( float x, float y, float w, float h );
    public native void LibSetScreenStretch( float _w, float _h );
    public native void LibUpdate( float _delta_time );
    public native void LibTouchBegin( int _pointer_id, int _x, int _y, int _z );
    public native void LibTouchMoved( int _pointer_id, int _x, int _y, int _z );
    public native void LibTouchEnd( int _pointer_id, int _x, int _y, int _z );
    public native int LibGetSoundIdx();
    public native int LibGetMusicIdx();
    public native boolean LibGetShowAchievements();
    public native boolean LibGetShowLeaderboards();
    public native boolean LibGetScoreSubmit();
    public native void LibWriteRecord();

    public void printGLVerion( GL10 gl ){
        if( (gl instanceof GL10Ext)) { Log.e( "GL", "GL10"); }
        if( (gl instanceof GL11)) { Log.e( "GL", "GL11"); }
        if( (gl instanceof GL11Ext)) { Log.e( "GL", "GL11Ext"); }
        if( (gl instanceof GLES10)) { Log.e( "GL", "GLES10"); };
    }

    public void onDrawFrame( GL10 gl ) {

        // While the screen is off nothing is stepped, and the time off is not counted.
        if ( !JetDudes.IsScreenOn ) {
            update_time = SystemClock.uptimeMillis();
            return;
        }

        // update_time starts when the view is made and again on each resume, so the first frame's
        // delta is the time since.
        long delta_ms = SystemClock.uptimeMillis() - update_time;
        // For example, a 33 ms gap gives a delta_time of 0.033.
        delta_time = delta_ms / 1000.0f;
        update_time = SystemClock.uptimeMillis();

        // Update Game Logic
        LibUpdate( delta_time );

        // The native side is polled after LibUpdate, so sounds and music follow the state of this
        // frame.
        playSound( LibGetSoundIdx() );
        playMusic( LibGetMusicIdx() );

        // The first request only starts Swarm. If the native flag is still set on a later frame,
        // scores are posted and the screen is shown, and achievements win when both flags are set.
        if ( LibGetShowAchievements() ) {
            if ( !Swarm.isInitialized() ) {
                jetDudes.SwarmInit();
            }
            else {
                PostScore();
                Swarm.showAchievements();
            }
        } else if ( LibGetShowLeaderboards() ) {
            if ( !Swarm.isInitialized() ) {
                jetDudes.SwarmInit();
            }
            else {
                PostScore();
                Swarm.showLeaderboards();
            }
        }
    }

    /**
     * An index of -1 or below means no sound this frame; playback errors are swallowed so a frame
     * is never interrupted.
     */
    public void playSound( int _sound_idx ){
        if ( _sound_idx > -1 ) {
            try {
                soundMng.playSound( _sound_idx );
            } catch ( Exception e ) {}
        }
    }
    /**
     * Acts only when the requested index changes. 0 stops the music, a positive index starts that
     * track, and a negative one is recorded but leaves the current track playing.
     */
    public void playMusic( int _music_idx ) {
        if ( _music_idx != music_idx  ) {
            music_idx = _music_idx;

            if ( _music_idx > -1 ) {
                try {
                    if ( _music_idx == 0 )
                        soundMng.stopMusic();
                    else
                        soundMng.playMusic( _music_idx );
                } catch ( Exception e ) {}
            }
        }
    }
    public void pauseMusic() {
        soundMng.pauseMusic();
    }
    public void restoreMusic() {
        soundMng.restoreMusic();
    }
    /**
     * Maps every pointer in the event onto one of the two logical fingers by screen half, so two
     * touches on the same half share a finger.
     */
    public void processTouchEvent( MotionEvent MEvent ){
        int action = MEvent.getAction();

        int action_code = ( action & MotionEvent.ACTION_MASK );
        // Not masked, this shift yields the index of the pointer that went down or up, which is
        // compared with the loop index below.
        int pointer_id = ( action >> MotionEvent.ACTION_POINTER_ID_SHIFT );
        int pointer_count = MEvent.getPointerCount();

        for ( int i = 0; i < pointer_count; i++ ) {
            int id;
            float pointer_x;
            float pointer_y;
            try {
                id = MEvent.getPointerId( i );

                pointer_x = MEvent.getX( i );
                pointer_y = MEvent.getY( i );
            } catch ( Exception e ) {
                Log.e( "MotionEvent", "Exception=" + e.getMessage() );
                // One unreadable pointer abandons the whole event, including pointers that were
                // not yet handled.
                return;
            }

            int x = 0, y = 0, lib_pid = 0;

            // Pick up supported types only
            if ( action_code >= MotionEvent.ACTION_DOWN && action_code <= MotionEvent.ACTION_POINTER_UP ) {
                x = (int)(pointer_x * x_ratio );
                y = (int)(pointer_y * y_ratio );

                // left half of the screen is finger 0, right half is finger 1
                lib_pid = ( x < w_game * 0.5 ) ? 0 : 1;
            }

            // Process Event
            if ( action_code == MotionEvent.ACTION_DOWN ) {

                if ( !fingers[lib_pid].IsTouchedRecently( x, y ) ) {
                    fingers[lib_pid].Down( x, y );
                }

            }
            else if ( action_code == MotionEvent.ACTION_UP ) {
                fingers[lib_pid].Up( x, y );
            }
            else if ( action_code == MotionEvent.ACTION_CANCEL ) {
                // cancel is ignored
            }
            else if ( action_code == MotionEvent.ACTION_MOVE ) {

                // When one pointer is moving, the other half can no longer be held, so its finger
                // is released. A single touch sliding across the midline therefore ends finger 0
                // and then presses finger 1 through Down and Move.
                if ( pointer_count == 1 ) {
                    checkAnotherFinger( lib_pid, x, y );
                }
                if ( !fingers[lib_pid].IsTouchedRecently( x, y ) ) {

                    // A move may arrive without a down on this half, for example after crossing
                    // the midline, so a Down is sent first.
                    if ( !fingers[lib_pid].mIsTouched )
                        fingers[lib_pid].Down( x, y );

                    fingers[lib_pid].Move( x, y );
                }
            }
            else if ( action_code == MotionEvent.ACTION_POINTER_DOWN ) {
                // Only the pointer that caused the event is pressed or released; the others are
                // left as they are.
                if ( i == pointer_id ) {
                    if ( !fingers[lib_pid].IsTouchedRecently( x, y ) ) {
                        fingers[lib_pid].Down( x, y );
                    }
                }
            }
            else if ( action_code == MotionEvent.ACTION_POINTER_UP ) {
                if ( i == pointer_id ) {
                    fingers[lib_pid].Up( x, y );
                }
            }
        }
    }

    private void checkAnotherFinger( int _pointer_id, int _x, int _y ) {
        int lib_pid2;
        if ( _pointer_id == 0 )
            lib_pid2 = 1;
        else
            lib_pid2 = 0;

        if ( fingers[lib_pid2].mIsTouched )
            fingers[lib_pid2].Up( _x, _y );
    }


    /**
     * Does nothing until JetDudes has built its achievements map. Otherwise it submits each best
     * score above 0 to its leaderboard and unlocks every achievement whose native flag is set.
     * Repeated calls are harmless for achievements, because UnlockAchievement skips those already
     * unlocked.
     */
    public void PostScore() {

        if ( JetDudes.achievementsMap == null )
            return;

        int bestScoreEasy = jetDudes.LibGetBestScoreEasy();
        int bestScoreNormal = jetDudes.LibGetBestScoreNormal();
        int bestScoreHard = jetDudes.LibGetBestScoreHard();

        if ( bestScoreEasy > 0 ) {
            SetLeaderboard( bestScoreEasy, leaderboardRecordScoreEasy );
        }

        if ( bestScoreNormal > 0 ) {
            SetLeaderboard( bestScoreNormal, leaderboardRecordScoreNormal );
        }

        if ( bestScoreHard > 0 ) {
            SetLeaderboard( bestScoreHard, leaderboardRecordScoreHard );
        }

        if ( jetDudes.LibGetDistanceBronzeCup() ) {
            UnlockAchievement( achievementDistanceBronzeCup );
        }
        if ( jetDudes.LibGetDistanceSilverCup() ) {
            UnlockAchievement( achievementDistanceSilverCup );
        }
        if ( jetDudes.LibGetDistanceGoldCup() ) {

            UnlockAchievement( achievementDistanceGoldCup );
        }
        if ( jetDudes.LibGetStarsBronzeCup() ) {
            UnlockAchievement( achievementStarsBronzeCup );
        }
        if ( jetDudes.LibGetStarsSilverCup() ) {
            UnlockAchievement( achievementStarsSilverCup );
        }
        if ( jetDudes.LibGetStarsGoldCup() ) {
            UnlockAchievement( achievementStarsGoldCup );
        }

        if ( jetDudes.LibGetKillsBronzeCup() ) {
            UnlockAchievement( achievementKillsBronzeCup );
        }
        if ( jetDudes.LibGetKillsSilverCup() ) {
            UnlockAchievement( achievementKillsSilverCup );
        }
        if ( jetDudes.LibGetKillsGoldCup() ) {
            UnlockAchievement( achievementKillsGoldCup );
        }

        if ( jetDudes.LibGetHealthBonus() ) {
            UnlockAchievement( achievementHealthBonus );
        }
        if ( jetDudes.LibGetStarBonus() ) {
            UnlockAchievement( achievementStarBonus );
        }
        if ( jetDudes.LibGetMissileBonus() ) {
            UnlockAchievement( achievementMissileBonus );
        }
        if ( jetDudes.LibGetShieldBonus() ) {
            UnlockAchievement( achievementShieldBonus );
        }
        if ( jetDudes.LibGetRobotsBonus() ) {
            UnlockAchievement( achievementRobotBonus );
        }
    }
    /**
     * The score is submitted only in the asynchronous callback and only if Swarm returns a
     * leaderboard for the id.
     */
    public void SetLeaderboard( final int _score, int _id ) {

        SwarmLeaderboard.getLeaderboardById( _id, new SwarmLeaderboard.GotLeaderboardCB() {
            @Override
            public void gotLeaderboard( SwarmLeaderboard leaderboard ) {
                if ( leaderboard != null ) {
                    leaderboard.submitScore( _score );
                }
            }
        });
    }
    /**
     * Ids missing from the map and achievements already unlocked are skipped, so the same id may
     * be passed on every call.
     */
    public void UnlockAchievement( int _achievement_id ) {
        SwarmAchievement achievement = JetDudes.achievementsMap.get( _achievement_id );
        if ( achievement != null && achievement.unlocked == false ) {
            achievement.unlock();
        }
    }



    /**
     * Swarm ids used by PostScore, one leaderboard for each difficulty and one achievement for
     * each native flag.
     */
    static final int leaderboardRecordScoreEasy = 2123;
    static final int leaderboardRecordScoreNormal = 2125;
    static final int leaderboardRecordScoreHard = 2127;

    static final int achievementDistanceBronzeCup = 4047;
    static final int achievementDistanceSilverCup = 4049;
    static final int achievementDistanceGoldCup = 4051;

    static final int achievementStarsBronzeCup = 4053;
    static final int achievementStarsSilverCup = 4055;
    static final int achievementStarsGoldCup = 4057;

    static final int achievementKillsBronzeCup = 4059;
    static final int achievementKillsSilverCup = 4061;
    static final int achievementKillsGoldCup = 4063;

    static final int achievementHealthBonus = 4065;
    static final int achievementStarBonus = 4067;
    static final int achievementMissileBonus = 4069;
    static final int achievementShieldBonus = 4071;
    static final int achievementRobotBonus = 4073;


}
