/*
 * Preloads the alarm clips into a SoundPool and plays them by the SOUND_ constants, which key a
 * sparse map holding the pool's sound ids. Playback volume follows the ringer stream's current
 * level. destroy releases the pool, so no playSound or stopSound call may follow it.
 */
package com.draronix.bigol.batteryprotector;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

public class SoundManager {
	private SoundPool mSoundPool;
	private SparseIntArray mSoundPoolMap;
	private AudioManager mAudioManager;
	private Context mContext;

	public static int SOUND_CHARGE_USB = 0;
	public static int SOUND_CHARGE_AC = 1;
	public static int SOUND_BATT_OVERHEAT = 2;
	public static int SOUND_BATT_OVERVOLTS = 3;
	public static int SOUND_TEMP_CRITICAL = 4;
	public static int SOUND_VOLTS_CRITICAL = 5;
	public static int SOUND_CHARGE_COMPLETE = 6;
	public static int SOUND_CABEL_DISCONNECT = 7;
	public static int SOUND_BATT_AT_10 = 8;

	public SoundManager(Context theContext) { 
		initSounds(theContext);
		loadSounds();
	}

	private void initSounds(Context theContext) {
		mContext = theContext;
		// Allows up to 4 clips to play at once, on the ringer stream.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_RING, 100);
		mSoundPoolMap = new SparseIntArray();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	public void addSound(int Index,int SoundRiD) {
		// SoundPool.load returns the id that play needs. Loading runs asynchronously, so a sound
		// played right after construction may not be ready yet.
		mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundRiD, 1));
	}

	public void loadSounds() {    
		mSoundPoolMap.put(SOUND_CHARGE_USB, mSoundPool.load(mContext, R.raw.charge_usb, 1));
		mSoundPoolMap.put(SOUND_CHARGE_AC, mSoundPool.load(mContext, R.raw.charge_ac, 1));
		mSoundPoolMap.put(SOUND_BATT_OVERHEAT, mSoundPool.load(mContext, R.raw.batt_overheat, 1));
		mSoundPoolMap.put(SOUND_BATT_OVERVOLTS, mSoundPool.load(mContext, R.raw.batt_overvoltage, 1));
		mSoundPoolMap.put(SOUND_TEMP_CRITICAL, mSoundPool.load(mContext, R.raw.batt_temp_critical, 1));
		mSoundPoolMap.put(SOUND_VOLTS_CRITICAL, mSoundPool.load(mContext, R.raw.batt_voltage_critical, 1));
		mSoundPoolMap.put(SOUND_CHARGE_COMPLETE, mSoundPool.load(mContext, R.raw.charge_complete, 1));
		mSoundPoolMap.put(SOUND_CABEL_DISCONNECT, mSoundPool.load(mContext, R.raw.cable_disconnected, 1));
		mSoundPoolMap.put(SOUND_BATT_AT_10, mSoundPool.load(mContext, R.raw.batt_level10, 1));
	}

	public void playSound(int sound) {
		// Scales the current ringer volume into the 0 to 1 range SoundPool expects: level 5 of a
		// maximum 7 gives about 0.71 on both channels, and a silenced ringer gives 0.
		float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
		streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		// Plays with priority 1, no loop and normal rate; an index with no entry in the map yields
		// 0.
		mSoundPool.play(mSoundPoolMap.get(sound), streamVolume, streamVolume, 1, 0, 1f);
	}
	
	public void stopSound(int sound) {
		mSoundPool.stop(mSoundPoolMap.get(sound));
	}
	
	public void destroy() {
		mSoundPool.release();
		// After this, any later playSound or stopSound call throws a NullPointerException.
		mSoundPool = null;
		mSoundPoolMap.clear();
		mAudioManager.unloadSoundEffects();
	}
}
