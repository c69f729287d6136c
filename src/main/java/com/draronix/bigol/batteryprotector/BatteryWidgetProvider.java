/*
 * Draws the same battery lines as BatteryInfo on a home-screen widget through RemoteViews.
 * onUpdate registers this instance on the application context for battery broadcasts, replacing
 * any instance held in the static field. It also loads the preferences and pushes a click intent
 * that opens InfoActivity. onReceive turns each battery broadcast into new views built from the
 * intent extras and the preference limits, and pushes them to the provider's widgets. It then
 * hands the intent to AppWidgetProvider for the widget lifecycle actions.
 */
package com.draronix.bigol.batteryprotector;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.widget.RemoteViews;

public class BatteryWidgetProvider extends AppWidgetProvider {
	
	private UserPreference mPref;
	/**
	 * Shared by all instances: the instance last registered for battery broadcasts, which the next
	 * onUpdate unregisters before registering itself. It is null until the first update.
	 */
	public static AppWidgetProvider battWidgetReceiver = null;
	/**
	 * onUpdate pushes the click intent alone. Each battery push builds these views anew, with the
	 * click intent again, so that they don't grow with every broadcast.
	 */
	private RemoteViews views = new RemoteViews("com.draronix.bigol.batteryprotector", R.layout.batterywidget3);

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Each update comes to a fresh instance, so the one registered before it stops receiving.
		if (battWidgetReceiver != null)
			context.getApplicationContext().unregisterReceiver(battWidgetReceiver);
		battWidgetReceiver = this;
		
		// onReceive reads the units and limits from mPref, so battery broadcasts rely on reaching
		// the instance that went through onUpdate, which is the one registered just below.
		mPref = new UserPreference(context);
		
		// A receiver declared in the manifest can't receive ACTION_BATTERY_CHANGED, so it is
		// registered at runtime on the application context. Because the broadcast is sticky, it
		// arrives at once and fills the widget.
		context.getApplicationContext().registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		// Create an Intent to launch InfoActivity
		Intent intent = new Intent(context, InfoActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        // Attach the launch intent to the battery image
        views.setOnClickPendingIntent(R.id.imageViewBattery, pendingIntent);
 
        // Push update for this widget to the home screen
        ComponentName cn = new ComponentName(context, BatteryWidgetProvider.class);
        // Updating by ComponentName sends these views to every placed widget of this provider, not
        // only the ids passed in.
        AppWidgetManager.getInstance(context).updateAppWidget(cn, views);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Widget actions such as APPWIDGET_UPDATE skip the battery block and reach onUpdate
		// through the super call at the end.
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
			// Tenths of a degree Celsius: 287 becomes 28.7.
			float temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1)/10.0f;
			// Millivolts: after the check below, 3980 becomes 3.98 V, while values of 10 or less,
			// such as the -1 default, are kept as volts.
			float voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
			
			// Millivolts to volts
			if (voltage > 10)
				voltage = voltage / 1000.0f;
			
			// Left at 0 when the level or scale is missing, which shows batt_0 and a red charge
			// line.
			int level = 0;
			
			views = new RemoteViews("com.draronix.bigol.batteryprotector", R.layout.batterywidget3);
			views.setOnClickPendingIntent(R.id.imageViewBattery, PendingIntent.getActivity(context, 0, new Intent(context, InfoActivity.class), 0));
			
			// Set to default colors
			views.setTextColor(R.id.textViewCharge, Color.WHITE);
			// Each push starts from white, so only the fields that the checks below flag get
			// another color.
			views.setTextColor(R.id.textViewTemp, Color.WHITE);
			views.setTextColor(R.id.textViewVoltage, Color.WHITE);
			views.setTextColor(R.id.textViewStatus, Color.WHITE);
			views.setTextColor(R.id.textViewHealth, Color.WHITE);
			views.setTextColor(R.id.textViewPlug, Color.WHITE);
			views.setTextColor(R.id.textViewType, Color.WHITE);
			views.setTextColor(R.id.textViewProtection, Color.WHITE);
			
			
			if (isPresent)
			{
				if(rawlevel >= 0 && scale > 0) 
		        {
		        	// Integer percentage: 37 of 50 gives 74, and anything under one percent rounds
		        	// down to 0.
		        	level = (rawlevel * 100) / scale;
		        }
		        
				views.setTextViewText(R.id.textViewCharge,"Charge: "+level+"%");
			
		        String tempUnits = null;
				
		        // With unit 1, 28.7 C becomes 83.66 F before the temperature check, which compares
		        // the limit in that same unit.
		        if (mPref.getTempUnit() == 0)
		        {
		        	tempUnits = " C";
		        }
		        else if (mPref.getTempUnit() == 1)
		        {
		        	tempUnits = " F";
		        	temperature = ((temperature * 9.0f)/5.0f) + 32.0f;
		        }
		        
		        views.setTextViewText(R.id.textViewTemp,"Temp: "+temperature+tempUnits);
		        views.setTextViewText(R.id.textViewVoltage,"Voltage: "+voltage+" V");
				views.setTextViewText(R.id.textViewStatus,"Status: "+BatteryInfo.getStatusString(status));
				views.setTextViewText(R.id.textViewHealth,"Health: "+BatteryInfo.getHealthString(health));
				views.setTextViewText(R.id.textViewPlug,"Source: "+BatteryInfo.getPlugTypeString(plugged));
				views.setTextViewText(R.id.textViewType,"Type: "+technology);
				// The settings checks at the end of this branch replace this text.
				views.setTextViewText(R.id.textViewProtection,"Notify: Off");
				
				//Change text color based on battery level
				if (level < 20 && level > 10)
				{		
					// Levels 11 to 19 are yellow and 0 to 9 are red, while exactly 10, and 20 or
					// more, stay white.
					views.setTextColor(R.id.textViewCharge, Color.YELLOW);
				}
				else if (level < 10)
				{
					views.setTextColor(R.id.textViewCharge, Color.RED);
				}
				
				
				//Change text color based on Temperature
				float tempTreshold = mPref.getMaxTemp();
				
				// With a limit of 40, 37 up to just under 40 is yellow, and 40 or more is red.
				if (temperature >= tempTreshold)
					views.setTextColor(R.id.textViewTemp, Color.RED);
				else if (temperature >= (tempTreshold - 3.0f))
					views.setTextColor(R.id.textViewTemp, Color.YELLOW);
				
				//Change text color based on Voltage
				float voltageTreshold = mPref.getMaxVoltage();
				
				// With a limit of 4.35 V, readings from about 4.30 up to 4.35 are yellow, and 4.35
				// or more is red.
				if (voltage >= voltageTreshold)
					views.setTextColor(R.id.textViewVoltage, Color.RED);
				else if (voltage >= (voltageTreshold - 0.05f))
					views.setTextColor(R.id.textViewVoltage, Color.YELLOW);
				
				// Charging
				if (status == BatteryManager.BATTERY_STATUS_CHARGING)
				{
					views.setTextColor(R.id.textViewStatus, Color.GREEN);
				}
				else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING)
				{
					views.setTextColor(R.id.textViewStatus, Color.YELLOW);
				}
				
				// Health
				if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE
						|| health == BatteryManager.BATTERY_HEALTH_OVERHEAT
						|| health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE)
				{
					views.setTextColor(R.id.textViewHealth, Color.RED);
				}
				
				// Battery
				if (level > 80)
					views.setImageViewResource(R.id.imageViewBattery, R.drawable.batt_full);
				else if (level > 60)
					views.setImageViewResource(R.id.imageViewBattery, R.drawable.batt_4);
				else if (level > 40)
					views.setImageViewResource(R.id.imageViewBattery, R.drawable.batt_3);
				else if (level > 20)
					views.setImageViewResource(R.id.imageViewBattery, R.drawable.batt_2);
				else if (level > 0)
					views.setImageViewResource(R.id.imageViewBattery, R.drawable.batt_1);
				else
					views.setImageViewResource(R.id.imageViewBattery, R.drawable.batt_0);
					
				
				// The four cases cover every pair of the notify and sound settings. Before them,
				// the image was chosen in 20-point steps: batt_full above 80, down to batt_0 at 0.
				if (!mPref.getNotifySetting() && !mPref.getSoundAlarmSetting())
					views.setTextViewText(R.id.textViewProtection,"Notify: Off");
				else if (!mPref.getNotifySetting() && mPref.getSoundAlarmSetting())
					views.setTextViewText(R.id.textViewProtection,"Notify: Voice");
				else if (mPref.getNotifySetting() && !mPref.getSoundAlarmSetting())
					views.setTextViewText(R.id.textViewProtection,"Notify: Message");
				else if (mPref.getNotifySetting() && mPref.getSoundAlarmSetting())
					views.setTextViewText(R.id.textViewProtection,"Notify: Voice/Msg");
			}
			else
			{
				// The battery image is not set.
				views.setTextViewText(R.id.textViewCharge,"No Battery detected");
				views.setTextViewText(R.id.textViewTemp,"");
				views.setTextViewText(R.id.textViewVoltage,"");
				views.setTextViewText(R.id.textViewStatus,"");
				views.setTextViewText(R.id.textViewHealth,"");
				views.setTextViewText(R.id.textViewPlug,"");
				views.setTextViewText(R.id.textViewType,"");
				views.setTextViewText(R.id.textViewProtection,"");
			}
			
			ComponentName cn = new ComponentName(context, BatteryWidgetProvider.class);
			// Sent on each battery broadcast, the no-battery case included.
			AppWidgetManager.getInstance(context).updateAppWidget(cn, views);
		}	
		// Runs after the battery block for each intent, so AppWidgetProvider can dispatch its
		// update, delete, enable and disable actions to the methods above.
		super.onReceive(context, intent);
	}
	

}
