/*
 * Plays short effects through a SoundPool of at most four streams and looping background music
 * through one MediaPlayer at a time. initVictoryMarchSounds must run first, because it creates the
 * pool, the sound map and the audio manager. Music indices are 1-based, and the current index is
 * kept so that restoreMusic can start the track again after pauseMusic.
 */
package com.garrizo.jetdudes;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPoolManager {

	private SoundPool mSoundPool;
	private AudioManager mAudioManager;
	private Context mContext;
    private MediaPlayer mMediaPlayer;

    /**
     * Index of the track last started, or 0 after stopMusic; pauseMusic leaves it unchanged.
     */
    private int MusicIndex = 0;

    private HashMap<Integer, Integer> mSoundPoolMap;

    public void initSounds(Context theContext) { 

    	mContext = theContext;
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<Integer, Integer>(); 
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

    } 

    public void initVictoryMarchSounds(Context theContext) {

    	initSounds(theContext);
    	
    	for ( int i=0; i < JetDudesSounds.SOUND_FILES.length; i++ )
    		addSound( i, JetDudesSounds.SOUND_FILES[i] );
    }

    /**
     * Maps the caller's index to the id returned by SoundPool.load, so playSound must use the same
     * index.
     */
    public void addSound(int index, int soundID) {
        mSoundPoolMap.put(index, mSoundPool.load(mContext, soundID, 1));
    }

    public void playSound(int index) {        
        int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The current music-stream volume is used for both channels, with priority 1, no loop and
        // normal rate.
        mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f);
    }

    public void playLoopedSound(int index) {
        int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A loop value of -1 makes SoundPool repeat the sound until it is stopped.
        mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, -1, 1f);
    }

    public void playMusic(int index) {
        pauseMusic();
        // The index is 1-based, so index 1 plays the first entry of MUSIC_FILES. The previous
        // player is released first, so only one is active.
        mMediaPlayer = MediaPlayer.create( mContext, JetDudesSounds.MUSIC_FILES[ index - 1] );
        mMediaPlayer.setLooping(true);
        mMediaPlayer.start();

        MusicIndex = index;
    }
    public void stopMusic(){
        pauseMusic();
        MusicIndex = 0;
    }
    /**
     * Stops and releases the player rather than pausing it, so restoreMusic creates a new player
     * and the track starts from the beginning.
     */
    public void pauseMusic() {
        if( mMediaPlayer != null ){
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
    public void restoreMusic() {
        if( MusicIndex > 0 )
            playMusic( MusicIndex );
    }
}
