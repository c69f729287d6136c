/*
 * Keeps the app's alarm, notification and threshold settings as key/value pairs in the one
 * SharedPreferences file named "Settings". Each setting is a getter and setter pair that share a
 * string key: the getter returns the stored value or a hard-coded default, and the setter writes
 * that one key and commits it. No call order is needed, since each method opens the file again
 * from the stored Context. The three public fields are held only in memory and are never written
 * to the file.
 */
package com.draronix.bigol.batteryprotector;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores user preferences
 */
public class UserPreference {
    public int selectedStage = 1;
    public int selectedLevel = 1;
    public boolean isReplayEnabled = false;

    /**
     * Every accessor opens the same "Settings" file in MODE_PRIVATE, private to this app.
     * Nothing is cached here, so each getter returns the last committed value.
     */
    private Context mContext;

    /**
     * Only keeps the Context; nothing is read or written until a getter or setter runs.
     */
    public UserPreference(Context context) {
        mContext = context;
    }

    /**
     * Returns false until setSoundAlarmSetting has stored a value, so a fresh install starts with
     * the silent alarm.
     */
    public boolean getSoundAlarmSetting() {
        SharedPreferences userSetting = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return userSetting.getBoolean("SoundSetting", false); //default: silent alarm
    }

    /**
     * commit() writes to storage synchronously on the calling thread before returning, so a getter
     * called right after sees the new value.
     */
    public void setSoundAlarmSetting(boolean set) {
        SharedPreferences userSetting = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = userSetting.edit();
        prefEditor.putBoolean("SoundSetting", set);
        prefEditor.commit();
    }

    /**
     * Reads the key written by setNotifySetting; the two key strings must match exactly, or the
     * getter keeps returning its default of false.
     */
    public boolean getNotifySetting() {
        SharedPreferences userSetting = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return userSetting.getBoolean("NotifySetting", false);
    }

    public void setNotifySetting(boolean set) {
        SharedPreferences userSetting = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = userSetting.edit();
        prefEditor.putBoolean("NotifySetting", set);
        prefEditor.commit();
    }

    public boolean getNotifyBarSetting() {
        SharedPreferences userSetting = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return userSetting.getBoolean("NotifyBarSetting", false); //default: hide notification
    }

    /**
     * Writes the same "NotifyBarSetting" key that getNotifyBarSetting reads, so a stored true
     * replaces the hidden default.
     */
    public void setNotifyBarSetting(boolean set) {
        SharedPreferences userSetting = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = userSetting.edit();
        prefEditor.putBoolean("NotifyBarSetting", set);
        prefEditor.commit();
    }

    /**
     * Returns 4.3f when no value is stored; a value given to setMaxVoltage then replaces it, for
     * example 4.25f.
     */
    public float getMaxVoltage() {
        SharedPreferences userSetting = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return userSetting.getFloat("MaxVoltageSetting", 4.3f);
    }

    public void setMaxVoltage(float set) {
        SharedPreferences userSetting = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = userSetting.edit();
        prefEditor.putFloat("MaxVoltageSetting", set);
        prefEditor.commit();
    }

    /**
     * The int literal 40 is widened to 40.0f, which is returned when "MaxTempSetting" has never
     * been written.
     */
    public float getMaxTemp() {
        SharedPreferences userSetting = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return userSetting.getFloat("MaxTempSetting", 40);
    }

    public void setMaxTemp(float set) {
        SharedPreferences userSetting = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = userSetting.edit();
        prefEditor.putFloat("MaxTempSetting", set);
        prefEditor.commit();
    }

    /**
     * Returns 0 when unset; any int given to setTempUnit is stored as is, with no range check
     * here.
     */
    public int getTempUnit() {
        SharedPreferences userSetting = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return userSetting.getInt("TempUnitSetting", 0);
    }

    /**
     * Uses putInt, matching getInt in getTempUnit; reading a key with a different type than it was
     * stored with would throw ClassCastException.
     */
    public void setTempUnit(int set) {
        SharedPreferences userSetting = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = userSetting.edit();
        prefEditor.putInt("TempUnitSetting", set);
        prefEditor.commit();
    }

    /**
     * Unlike the sound and notification flags, the alarm flags from here down default to true, so
     * each alarm is on until the user turns it off.
     */
    public boolean getAlarmFullChargeSetting() {
        SharedPreferences userSetting = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return userSetting.getBoolean("FullChargeSetting", true); //default: alarm on
    }

    public void setAlarmFullChargeSetting(boolean set) {
        SharedPreferences userSetting = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = userSetting.edit();
        prefEditor.putBoolean("FullChargeSetting", set);
        prefEditor.commit();
    }

    /**
     * Returns true unless setAlarmChargingSetting(false) has been committed.
     */
    public boolean getAlarmChargingSetting() {
        SharedPreferences userSetting = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return userSetting.getBoolean("ChargingSetting", true); //default: alarm on
    }

    public void setAlarmChargingSetting(boolean set) {
        SharedPreferences userSetting = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = userSetting.edit();
        prefEditor.putBoolean("ChargingSetting", set);
        prefEditor.commit();
    }

    public boolean getAlarmOvervoltageSetting() {
        SharedPreferences userSetting = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return userSetting.getBoolean("OvervoltageSetting", true); //default: alarm on
    }

    /**
     * Writes the "OvervoltageSetting" key; getAlarmOvervoltageSetting returns whatever was last
     * committed here, or true if nothing was.
     */
    public void setAlarmOvervoltageSetting(boolean set) {
        SharedPreferences userSetting = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = userSetting.edit();
        prefEditor.putBoolean("OvervoltageSetting", set);
        prefEditor.commit();
    }

    public boolean getAlarmOverheatSetting() {
        SharedPreferences userSetting = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return userSetting.getBoolean("OverheatSetting", true); //default: alarm on
    }

    public void setAlarmOverheatSetting(boolean set) {
        SharedPreferences userSetting = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = userSetting.edit();
        prefEditor.putBoolean("OverheatSetting", set);
        prefEditor.commit();
    }

    /**
     * Returns true until setAlarmLevel10Setting stores a value for "Level10Setting".
     */
    public boolean getAlarmLevel10Setting() {
        SharedPreferences userSetting = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return userSetting.getBoolean("Level10Setting", true); //default: alarm on
    }

    /**
     * Like every setter here, it builds a fresh Editor for a single key, so each call writes to
     * storage once.
     */
    public void setAlarmLevel10Setting(boolean set) {
        SharedPreferences userSetting = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = userSetting.edit();
        prefEditor.putBoolean("Level10Setting", set);
        prefEditor.commit();
    }
}
