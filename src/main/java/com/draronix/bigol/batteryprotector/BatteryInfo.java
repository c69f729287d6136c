/*
 * Shows the device battery state in an activity's text and image views and colors them against
 * limits read from UserPreference. The constructor finds the views by id,
 * registerBatteryLevelReceiver attaches the receiver, and each battery broadcast rebuilds the
 * lines from the intent's extras until unregisterBatteryLevelReceiver detaches it.
 * BatteryWidgetProvider shares the three static label helpers to draw the same lines on a widget.
 */
package com.draronix.bigol.batteryprotector;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.widget.ImageView;
import android.widget.TextView;

public class BatteryInfo {
	Context mContext = null;
	private UserPreference mPref;
		
	TextView textViewCharge = null;
	TextView textViewTemp = null;
	TextView textViewVoltage = null;
	TextView textViewStatus = null;
	TextView textViewHealth = null;
	TextView textViewPlug = null;
	TextView textViewType = null;
	TextView textViewProtection = null;
	ImageView imageViewBattery = null;
	
    String batteryLevelInfo = "Battery Level"; 
    
    /**
     * AC and USB get their names, and any other value, such as 0 when unplugged, falls back to
     * "Battery".
     */
    public static String getPlugTypeString(int plugType) {
        String plugTypeString = "Battery";

        switch(plugType) {
	        case BatteryManager.BATTERY_PLUGGED_AC:
	            plugTypeString = "AC";
	            break;
	        case BatteryManager.BATTERY_PLUGGED_USB:
	            plugTypeString = "USB";
	            break;
        }

        return plugTypeString;
	}
	
	/**
	 * Any value not listed, such as the 0 the receivers pass when the extra is missing, reads
	 * "Unknown".
	 */
	public static String getHealthString(int healthType) {
        String healthString = "Unknown";

        switch(healthType) {
	        case BatteryManager.BATTERY_HEALTH_DEAD:
	        	healthString = "Dead";
	            break;
	        case BatteryManager.BATTERY_HEALTH_GOOD:
	        	healthString = "Good";
	            break;
	        case BatteryManager.BATTERY_HEALTH_OVERHEAT:
	        	healthString = "Overheat";
	            break;
	        case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
	        	healthString = "Overvolts";
	            break;
	        case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
	        	healthString = "Failure";
	            break;
        }

        return healthString;
	}
	
	/**
	 * BATTERY_STATUS_NOT_CHARGING reads "On Battery", and unlisted values, such as the 0 default,
	 * read "Unknown".
	 */
	public static String getStatusString(int statusType) {
        String statusString = "Unknown";

        switch(statusType) {
	        case BatteryManager.BATTERY_STATUS_CHARGING:
	        	statusString = "Charging";
	            break;
	        case BatteryManager.BATTERY_STATUS_DISCHARGING:
	        	statusString = "Discharging";
	            break;
	        case BatteryManager.BATTERY_STATUS_FULL:
	        	statusString = "Full";
	            break;
	        case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
	        	statusString = "On Battery";
	            break;
        }

        return statusString;
	}
	
    public String getBatteryInfo(){return batteryLevelInfo;}
	
	/**
	 * Keeps no state of its own between broadcasts. It writes to mPref and to the view fields set
	 * by the constructor without null checks.
	 */
	private BroadcastReceiver battery_receiver = new BroadcastReceiver() { 
		public void onReceive(Context context, Intent intent){
			String action = intent.getAction();
			
			if (action.equals(Intent.ACTION_BATTERY_CHANGED) 
					|| action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
				
				boolean isPresent = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
				
				String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
				int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
				int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				// The extra is in tenths of a degree Celsius, so 315 becomes 31.5, and a missing
				// extra gives -0.1.
				float temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1)/10.0f;
				// Values above 10 are taken as millivolts and divided by 1000, so 4123 becomes
				// 4.123 V. Values of 10 or less, including the -1 default, stay as they are.
				float voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
				
				// Millivolts to volts
				if (voltage > 10)
					voltage = voltage / 1000.0f;
				
				// Stays 0 when the level or scale is missing, which gives a red charge line and
				// the empty battery image.
				int level = 0;
				
				// Set to default colors
				textViewCharge.setTextColor(Color.WHITE);
				// These TextViews keep the color from the previous broadcast, so all are reset to
				// white first. Without this, a field that returned to normal would stay yellow or
				// red.
				textViewTemp.setTextColor(Color.WHITE);
				textViewVoltage.setTextColor(Color.WHITE);
				textViewStatus.setTextColor(Color.WHITE);
				textViewHealth.setTextColor(Color.WHITE);
				textViewPlug.setTextColor(Color.WHITE);
				textViewType.setTextColor(Color.WHITE);
				textViewProtection.setTextColor(Color.WHITE);
				
				if (isPresent)
				{
					if(rawlevel >= 0 && scale > 0) 
			        {
			        	// Integer division: a rawlevel of 150 on a scale of 200 gives 75, and 199
			        	// of 200 gives 99.
			        	level = (rawlevel * 100) / scale;
			        }
			        
					textViewCharge.setText("Charge: "+level+"%");
				
			        String tempUnits = null;
					
			        // Unit 0 keeps Celsius and unit 1 converts to Fahrenheit, so 31.5 C shows as
			        // 88.7 F.
			        if (mPref.getTempUnit() == 0)
			        {
			        	tempUnits = " C";
			        }
			        else if (mPref.getTempUnit() == 1)
			        {
			        	tempUnits = " F";
			        	temperature = ((temperature * 9.0f)/5.0f) + 32.0f;
			        }
			        
			        textViewTemp.setText("Temp: "+temperature+tempUnits);
					textViewVoltage.setText("Voltage: "+voltage+" V");
					textViewStatus.setText("Status: "+BatteryInfo.getStatusString(status));
					textViewHealth.setText("Health: "+BatteryInfo.getHealthString(health));
					textViewPlug.setText("Source: "+BatteryInfo.getPlugTypeString(plugged));
					textViewType.setText("Type: "+technology);
					// The settings checks at the end of this branch replace this text.
					textViewProtection.setText("Notify: Off");
					
					//Change text color based on battery level
					if (level < 20 && level > 10)
					{
						// Levels 11 to 19 turn yellow and 0 to 9 turn red, while exactly 10, and
						// 20 or more, stay white.
						textViewCharge.setTextColor(Color.YELLOW);
					}
					else if (level < 10)
					{
						textViewCharge.setTextColor(Color.RED);
					}
					
					
					//Change text color based on Temperature
					float tempTreshold = mPref.getMaxTemp();
					
					// The limit is compared after any Fahrenheit conversion, so it is read in the
					// displayed unit. With a limit of 45, 42 up to just under 45 is yellow, and 45
					// or more is red.
					if (temperature >= tempTreshold)
						textViewTemp.setTextColor(Color.RED);
					else if (temperature >= (tempTreshold - 3.0f))
						textViewTemp.setTextColor(Color.YELLOW);
					
					//Change text color based on Voltage
					float voltageTreshold = mPref.getMaxVoltage();
					
					// A 0.05 V warning band applies: with a limit of 4.2, readings from about 4.15
					// up to 4.2 are yellow, and 4.2 or more is red.
					if (voltage >= voltageTreshold)
						textViewVoltage.setTextColor(Color.RED);
					else if (voltage >= (voltageTreshold - 0.05f))
						textViewVoltage.setTextColor(Color.YELLOW);
					
					// Charging
					if (status == BatteryManager.BATTERY_STATUS_CHARGING)
					{
						// Only charging (green) and discharging (yellow) get a color, so full, not
						// charging and unknown stay white.
						textViewStatus.setTextColor(Color.GREEN);
					}
					else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING)
					{
						textViewStatus.setTextColor(Color.YELLOW);
					}
					
					// Health
					if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE
							|| health == BatteryManager.BATTERY_HEALTH_OVERHEAT
							|| health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE)
					{
						textViewHealth.setTextColor(Color.RED);
					}
					
					// Battery
					if (level > 80)
						imageViewBattery.setImageResource(R.drawable.batt_full);
					else if (level > 60)
						imageViewBattery.setImageResource(R.drawable.batt_4);
					else if (level > 40)
						imageViewBattery.setImageResource(R.drawable.batt_3);
					else if (level > 20)
						imageViewBattery.setImageResource(R.drawable.batt_2);
					else if (level > 0)
						imageViewBattery.setImageResource(R.drawable.batt_1);
					else
						imageViewBattery.setImageResource(R.drawable.batt_0);
						
					
					// The image above was picked in 20-point steps: batt_full above 80, batt_4 for
					// 61 to 80, batt_3 for 41 to 60, batt_2 for 21 to 40, batt_1 for 1 to 20, and
					// batt_0 for 0. These four cases cover every pair of the notify and sound
					// settings.
					if (!mPref.getNotifySetting() && !mPref.getSoundAlarmSetting())
						textViewProtection.setText("Notify: Off");
					else if (!mPref.getNotifySetting() && mPref.getSoundAlarmSetting())
						textViewProtection.setText("Notify: Voice");
					else if (mPref.getNotifySetting() && !mPref.getSoundAlarmSetting())
						textViewProtection.setText("Notify: Message");
					else if (mPref.getNotifySetting() && mPref.getSoundAlarmSetting())
						textViewProtection.setText("Notify: Voice/Msg");
				}
				else
				{
					// Every line but the charge is blanked, and the battery image keeps whatever
					// it showed last.
					textViewCharge.setText("No Battery detected");
					textViewTemp.setText("");
					textViewVoltage.setText("");
					textViewStatus.setText("");
					textViewHealth.setText("");
					textViewPlug.setText("");
					textViewType.setText("");
					textViewProtection.setText("");
				}
			}
		}
	};
	
	/**
	 * Finds the views in the activity's current content view, so it must run after the layout
	 * holding these ids is set.
	 */
	public BatteryInfo(Activity context, UserPreference preference) {
		mContext = context;
		mPref = preference;
		
		textViewCharge = (TextView)context.findViewById(R.id.textViewCharge);
		textViewTemp = (TextView)context.findViewById(R.id.textViewTemp);
		textViewVoltage = (TextView)context.findViewById(R.id.textViewVoltage);
		textViewStatus = (TextView)context.findViewById(R.id.textViewStatus);
		textViewHealth = (TextView)context.findViewById(R.id.textViewHealth);
		textViewPlug = (TextView)context.findViewById(R.id.textViewPlug);
		textViewType = (TextView)context.findViewById(R.id.textViewType);
		textViewProtection = (TextView)context.findViewById(R.id.textViewProtection);
		imageViewBattery = (ImageView)context.findViewById(R.id.imageViewBattery);
	}

	/**
	 * ACTION_BATTERY_CHANGED is sticky, so registering delivers the latest state at once, and the
	 * views fill in without waiting for a change.
	 */
	public void registerBatteryLevelReceiver() {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		
		mContext.registerReceiver(battery_receiver, intentFilter);
	}
	
	public void unregisterBatteryLevelReceiver() {
		// Needs an earlier register call on the same context, because unregistering a receiver
		// that isn't registered throws IllegalArgumentException.
		mContext.unregisterReceiver(battery_receiver);
	}
}
