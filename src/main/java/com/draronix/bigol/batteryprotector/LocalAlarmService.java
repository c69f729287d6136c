/*
 * Runs in the background and turns battery-state broadcasts into alarms. onCreate loads the sounds
 * and preferences and registers bReceiver for ACTION_BATTERY_CHANGED. Each broadcast is checked
 * against the stored alarm choices, and a match can raise a toast, a status-bar notification and a
 * sound, each gated by its own output setting. Three boolean fields persist between broadcasts so
 * that the charging, cable and full-charge events are announced once per change rather than on
 * every broadcast. onDestroy cancels the notification, unregisters the receiver and releases the
 * sounds.
 */
package com.draronix.bigol.batteryprotector;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

public class LocalAlarmService extends Service {
	private NotificationManager mNM;
	private UserPreference mPref;
	private SoundManager mSoundManager;
	/**
	 * Set after a full-charge alarm and cleared once the level drops below 100, so that alarm
	 * fires once per full charge.
	 */
	private boolean toggleChargeLevel = false;
	/**
	 * Becomes true when a charge is announced, so a disconnect is announced only after a charge
	 * was.
	 */
	private boolean toggleCable = false;
	/**
	 * Blocks repeated USB and AC charging announcements while the device stays on charge; cleared
	 * together with toggleCable when a disconnect is announced.
	 */
	private boolean toggleCharging = false;
    /**
     * A single fixed id for every alert, so each showNotification replaces the previous alert and
     * onDestroy can cancel it by this id.
     */
    private int NOTIFICATION = R.string.local_service_started;
	
	@Override
	public void onCreate() {
		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);		
		mSoundManager = new SoundManager(getApplication());
		mPref = new UserPreference(getApplicationContext());
		
		/* Register receiver for Battery Settings
		 * Register for specific intents 
		*/
		IntentFilter theFilter = new IntentFilter();
		theFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
		// state right after registering, not only at the next change.
		registerReceiver(bReceiver, theFilter);
		
		updateWidget();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// START_STICKY asks the system to recreate the service after it is killed; the intent is
		// never read, so a null one on restart does no harm.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		mNM.cancel(NOTIFICATION);
		unregisterReceiver(bReceiver);
		
		Toast.makeText(this, R.string.local_service_stopped, Toast.LENGTH_SHORT).show();
		mSoundManager.destroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	private final IBinder mBinder = new LocalBinder();
    
    private void updateWidget() {
		// The same widget refresh broadcast InfoActivity sends, issued here once when the service
		// is created.
		Intent updateIntent = new Intent(this, BatteryWidgetProvider.class);
		updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplication());
		int[] ids = widgetManager.getAppWidgetIds(new ComponentName(getApplication(), BatteryWidgetProvider.class));
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(updateIntent);
	}
    
    /* Battery Handler
     * Will receive all messages of battery state
     * and will perform appropriate responses 
     */
	private BroadcastReceiver bReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				boolean present;
				int plugged, scale, health, rawLevel, status;
				float temperature, voltage;
				float tempTreshold, voltageTreshold;
				int level = 0; // percentage

				present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);

				// Missing extras fall back to -1 or 0, which fail the checks below; for example, a
				// scale of -1 leaves level at 0.
				plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
				scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
				status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
				rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				// EXTRA_TEMPERATURE is reported in tenths of a degree Celsius, so 315 becomes
				// 31.5.
				temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1)/10.0f;
				voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
				// Some devices send voltage in Mili volts
				voltage = voltage > 10 ? voltage/1000.0f : voltage;

				boolean sound = mPref.getSoundAlarmSetting();
				boolean notice = mPref.getNotifySetting();
				boolean showBar = mPref.getNotifyBarSetting();

				if (present) {
					if (rawLevel >= 0 && scale > 0) {
						// Integer division: a raw 45 of scale 50 gives 90 and 199 of 200 gives 99,
						// so 100 is reached only when rawLevel equals scale.
						level = (rawLevel * 100) / scale;
					}
					
					/* Temperature unit suffix */
					String tempString = null;
					// The Fahrenheit branch converts in place, so every later message and the
					// comparison with the stored maximum temperature use the chosen unit; for
					// example, 31.5 C becomes 88.7 F.
					if (mPref.getTempUnit() == 0) {
						tempString = " C";
					} else if (mPref.getTempUnit() == 1) {
						tempString = " F";
						/* Convert to Fahrenheit */
						temperature = 9*temperature/5+32;
					}
					
					// The checks form a single else-if chain, so at most one kind reacts per
					// broadcast, in this order: system overheat, system overvoltage, stored
					// maximum temperature, stored maximum voltage, then the charging, full-charge
					// and low-level events.
					if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT && mPref.getAlarmOverheatSetting()){
						if (notice) {
							Toast.makeText(LocalAlarmService.this.getApplicationContext(), "Battery overheat: " + temperature + tempString, Toast.LENGTH_LONG).show();
						}
						if (showBar)
							showNotification("OVERHEAT " + temperature + tempString);
						if (sound)
							mSoundManager.playSound(SoundManager.SOUND_BATT_OVERHEAT);
					} else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE  && mPref.getAlarmOvervoltageSetting()) {
						if (notice){
							Toast.makeText(LocalAlarmService.this.getApplicationContext(), "Battery overvoltage: " + voltage + "V", Toast.LENGTH_LONG).show();
						}
						if (showBar)
							showNotification("OVERVOLTAGE " + voltage + "V");
						if (sound)
							mSoundManager.playSound(SoundManager.SOUND_BATT_OVERVOLTS);
					} else {
						/* if max temperature is specified*/		
						tempTreshold = mPref.getMaxTemp();
						// With Fahrenheit selected, a stored 110 is compared with the converted
						// reading, so 45 C (113 F) triggers the alarm.
						if ((temperature >= tempTreshold) && mPref.getAlarmOverheatSetting()) {
							if (notice){
								Toast.makeText(LocalAlarmService.this.getApplicationContext(), "Battery temp critical: " + temperature + tempString, Toast.LENGTH_LONG).show();
							}
							if (showBar)
								showNotification("Temperature critical " + temperature + tempString);
							if (sound)
								mSoundManager.playSound(SoundManager.SOUND_TEMP_CRITICAL);
						} else {
							/* if max voltage is specified*/
							voltageTreshold = mPref.getMaxVoltage();
							if ((voltage >= voltageTreshold) && mPref.getAlarmOvervoltageSetting()) {
								if (notice){
									Toast.makeText(LocalAlarmService.this.getApplicationContext(), "Battery voltage critical: " + voltage + "V", Toast.LENGTH_LONG).show();
								}
								if (showBar)
									showNotification("Voltage critical " + voltage + "V");
								if (sound)
									mSoundManager.playSound(SoundManager.SOUND_VOLTS_CRITICAL);
							} else {
								// The charging and cable toggles are only updated while this alarm
								// is enabled.
								if (mPref.getAlarmChargingSetting()){
									/* If no problems, and alarm for charging is set 
									 * check charging status */
									if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
										Log.d("BATTService", "Batt Discharging Problem");
									}
									if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
										if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
											// The toggle lets this announcement happen once per
											// charge; only the disconnect branch resets it.
											if (toggleCharging == false) {
												if (notice)
													Toast.makeText(getApplicationContext(),
															"Charging on USB", Toast.LENGTH_LONG).show();
												if (sound)
													mSoundManager.playSound(SoundManager.SOUND_CHARGE_USB);
												toggleCable = true;
												toggleCharging = true;
											}
										}
									}
									if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
										if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
											if (toggleCharging == false) {
												if (notice)
													Toast.makeText(getApplicationContext(),
															"Charging on AC", Toast.LENGTH_LONG).show();
												if (sound)
													mSoundManager.playSound(SoundManager.SOUND_CHARGE_AC);
												toggleCable = true;
												toggleCharging = true;
											}
										}
									}

									// Any plugged value other than AC or USB, including the -1
									// default, counts as unplugged.
									if (!(plugged == BatteryManager.BATTERY_PLUGGED_AC) &&
											!(plugged == BatteryManager.BATTERY_PLUGGED_USB)) {
										if (toggleCable) {
											if (notice)
												Toast.makeText(getApplicationContext(),
														"Cable disconnected", Toast.LENGTH_LONG).show();
											if (sound)
												mSoundManager.playSound(SoundManager.SOUND_CABEL_DISCONNECT);
											toggleCable = false;
											toggleCharging = false;
										}
									}
								}

								
								// Needs both level 100 and FULL status and fires once until the
								// level drops below 100; if the full-charge alarm is off, the
								// toggle stays false.
								if (level == 100
										&& status == BatteryManager.BATTERY_STATUS_FULL && !toggleChargeLevel) {
									if (mPref.getAlarmFullChargeSetting()) {
										if (notice)
											Toast.makeText(getApplicationContext(),
													"Charge complete", Toast.LENGTH_LONG).show();
										if (sound)
											mSoundManager.playSound(SoundManager.SOUND_CHARGE_COMPLETE);
										toggleChargeLevel = true;
									}
								} else {
									if (level < 100) {
										toggleChargeLevel = false;
									}
									
									
									// No toggle gates this alarm, so it repeats on every battery
									// broadcast while the device is discharging at 10 percent or
									// less.
									if (level <= 10 && status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
										if (mPref.getAlarmLevel10Setting()) {
											if (notice)
												Toast.makeText(getApplicationContext(),
														"Battery 10% less remaining", Toast.LENGTH_LONG).show();
											if (sound)
												mSoundManager.playSound(SoundManager.SOUND_BATT_AT_10);
										}									
									}
								}
							}
						}
					}
					
				}
			}
		}
	};
	
    
    /**
     * Show an alert notification.
     */
    private void showNotification(String text) {
        // Set the icon, scrolling text and timestamp
        Notification noti = new Notification(R.drawable.icon, text,
                System.currentTimeMillis());

        // The PendingIntent to launch our activity if the user selects this notification
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, InfoActivity.class), PendingIntent.FLAG_ONE_SHOT);

        // Set the info for the views that show in the notification panel.
        noti.setLatestEventInfo(this, "Battery Alert", text, contentIntent);
        
        // ledOnMS is in milliseconds, so the light is on for half a second per blink.
        noti.ledOnMS = 500;
        noti.ledARGB = Color.RED;
        // Send the notification.
        mNM.notify(NOTIFICATION, noti);
    }

    
    /**
     * Returned by onBind, so a client in the same process can cast the binder and call getService
     * to reach this instance directly.
     */
    public class LocalBinder extends Binder {
    	LocalAlarmService getService() {
            return LocalAlarmService.this;
        }
    }
}
