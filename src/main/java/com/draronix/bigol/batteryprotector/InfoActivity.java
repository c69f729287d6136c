/*
 * Shows the settings screen. onCreate binds the checkboxes, text fields and unit spinner, then
 * builds a UserPreference and a BatteryInfo around it. It shows the ad, fills the controls from
 * the stored values and clears the notifications this app has posted. The Save menu item writes
 * the controls back into UserPreference, re-registers the BatteryInfo receiver, and starts or
 * stops LocalAlarmService depending on whether any of the voice, message or notify-bar outputs is
 * still checked. Each start and resume broadcasts a widget update so home-screen widgets redraw.
 */
package com.draronix.bigol.batteryprotector;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuInflater;

public class InfoActivity extends SherlockActivity {

	/**
	 * Static so showAd and hideAd can be called without an instance; both need onCreate to have
	 * run first, because until then this field is null.
	 */
	private static AdMob mAdvertisement;
	private BatteryInfo batteryInfo;
	private UserPreference userPref;

	private CheckBox checkBoxVoice;
	private CheckBox checkBoxMessage;
	private CheckBox checkBoxNotifyBar;
	private CheckBox checkBoxFullCharge;
	private CheckBox checkBoxCharging;
	private CheckBox checkBoxOvervoltage;
	private CheckBox checkBoxOverheat;
	private CheckBox checkBox10remaining;
	private EditText editTextMaxVolts;
	private EditText editTextMaxTemp;
	private Spinner spinnerTempUnit;

	private boolean isDebuggable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		/* Assign resources */
		checkBoxVoice = (CheckBox) findViewById(R.id.checkBoxVoice);
		checkBoxMessage = (CheckBox) findViewById(R.id.checkBoxMessage);
		checkBoxNotifyBar = (CheckBox) findViewById(R.id.checkBoxNotifyBar);
		checkBoxFullCharge = (CheckBox) findViewById(R.id.checkBoxFullCharge);
		checkBoxCharging = (CheckBox) findViewById(R.id.checkBoxCharging);
		checkBoxOvervoltage = (CheckBox) findViewById(R.id.checkBoxOvervoltage);
		checkBoxOverheat = (CheckBox) findViewById(R.id.checkBoxOverheat);
		checkBox10remaining = (CheckBox) findViewById(R.id.checkBox10remaining);
		editTextMaxVolts = (EditText) findViewById(R.id.editTextMaxVolts);
		editTextMaxTemp = (EditText) findViewById(R.id.editTextMaxTemp);
		spinnerTempUnit = (Spinner) findViewById(R.id.spinnerTempUnit);
		
		/* UserPreference object: get saved settings */
		userPref = new UserPreference(this);
		
		/* BatteryInfo object: will register receiver for Battery Settings */
		batteryInfo = new BatteryInfo(this, userPref);
		
		/* Don't show keyboard at start-up */
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		/* Check debug flag and enable AdMob Advertisements */
		isDebuggable =  (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		mAdvertisement = new AdMob(this ,R.id.app_ad, true); 
		showAd();
		
		// Must come after the findViewById calls and the UserPreference construction, since it
		// writes the stored values into those controls.
		loadSettings();
		
		NotificationManager notificationManager =
		           (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app has posted, including the alert
		// LocalAlarmService shows, so opening this screen dismisses a pending battery alert.
		notificationManager.cancelAll();

	}
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.menu, menu);
		return true;
	}

	// Method called when menu item is selected
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean bRet;
		// The two handled items return true to mark the click as consumed; any other item is
		// passed to the superclass.
		switch (item.getItemId()) {

		case R.id.itemSave:
			saveSettings();
			bRet = true;
			break;

			
		case R.id.itemAbout:
			Log.d("BATT", "About");
			Intent about = new Intent(this, AboutDialog.class);
			startActivity(about);
			bRet = true;
			break;
			
		default:
			bRet = super.onOptionsItemSelected(item);
		}
		return bRet;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Counterpart of the registration done in onResume and saveSettings.
		batteryInfo.unregisterBatteryLevelReceiver();
	}

	@Override
	public void onStart() {
		super.onStart();
		updateWidget();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		batteryInfo.registerBatteryLevelReceiver();
		updateWidget();
	}

	/*
	 * Reload widget
	 */
	private void updateWidget() {
		// Sends the same update action the system uses for widget refreshes, addressed only to
		// BatteryWidgetProvider and carrying the ids of all its placed widgets; with no widgets
		// placed the id array is empty.
		Intent updateIntent = new Intent(this, BatteryWidgetProvider.class);
		updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplication());
		int[] ids = widgetManager.getAppWidgetIds(new ComponentName(getApplication(), BatteryWidgetProvider.class));
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(updateIntent);
	}

	/*
	 * Load settings to GUI
	 */
	private void loadSettings() {
		checkBoxVoice.setChecked(userPref.getSoundAlarmSetting());
		checkBoxMessage.setChecked(userPref.getNotifySetting());
		checkBoxNotifyBar.setChecked(userPref.getNotifyBarSetting());
		checkBoxFullCharge.setChecked(userPref.getAlarmFullChargeSetting());
		checkBoxCharging.setChecked(userPref.getAlarmChargingSetting());
		checkBoxOvervoltage.setChecked(userPref.getAlarmOvervoltageSetting());
		checkBoxOverheat.setChecked(userPref.getAlarmOverheatSetting());
		checkBox10remaining.setChecked(userPref.getAlarmLevel10Setting());
		
		// Numbers are turned into text by concatenating with an empty string, so saveSettings can
		// parse them back with Float.valueOf.
		editTextMaxVolts.setText("" + userPref.getMaxVoltage());
		editTextMaxTemp.setText("" + userPref.getMaxTemp());
		// The stored unit is a spinner position, which LocalAlarmService reads as 0 for Celsius
		// and 1 for Fahrenheit.
		spinnerTempUnit.setSelection(userPref.getTempUnit());
	}

	/*
	 * Save settings (Clicked Save)
	 */
	private void saveSettings() {
		userPref.setSoundAlarmSetting(checkBoxVoice.isChecked());
		userPref.setNotifySetting(checkBoxMessage.isChecked());
		userPref.setNotifyBarSetting(checkBoxNotifyBar.isChecked());
		userPref.setAlarmFullChargeSetting(checkBoxFullCharge.isChecked());
		userPref.setAlarmChargingSetting(checkBoxCharging.isChecked());
		userPref.setAlarmOvervoltageSetting(checkBoxOvervoltage.isChecked());
		userPref.setAlarmOverheatSetting(checkBoxOverheat.isChecked());
		userPref.setAlarmLevel10Setting(checkBox10remaining.isChecked());
		
		// Float.valueOf throws on empty or non-numeric text such as "abc"; the catch then skips
		// this setter and only logs, so the remaining settings are still saved.
		try {
			userPref.setMaxVoltage(Float.valueOf(editTextMaxVolts.getText().toString()));
		} catch (Exception e) {
			Log.i("BatteryProt", "Invalid Voltage value");
		}
		try {
			userPref.setMaxTemp(Float.valueOf(editTextMaxTemp.getText().toString()));
		} catch (Exception e) {
			Log.i("BatteryProt", "Invalid Temperature value");
		}
		userPref.setTempUnit(spinnerTempUnit.getSelectedItemPosition());
		
		
		/* After settings changed, re-register receiver */
		batteryInfo.unregisterBatteryLevelReceiver();
		batteryInfo.registerBatteryLevelReceiver();
		
		
		// With all three outputs off the service has nothing to report, so it is stopped.
		// stopService returns true only when it stopped a running service, so this toast appears
		// only when no service was running.
		if (!checkBoxVoice.isChecked() && !checkBoxMessage.isChecked() && !checkBoxNotifyBar.isChecked()) {
			if (!stopService(new Intent(this, LocalAlarmService.class))) {
				Toast.makeText(this, "Settings saved.", Toast.LENGTH_SHORT).show();
			}

		} else {
			// startService returns the service's component name when it exists or was started, so
			// the toast confirms success; a null result shows nothing.
			if (startService(new Intent(this, LocalAlarmService.class)) != null) {
				Toast.makeText(this, "Settings saved.", Toast.LENGTH_SHORT).show();
			}
		}
			

	}
	
	/**
	 * Delegates to the shared AdMob instance created in onCreate.
	 */
	public static void showAd() {
		mAdvertisement.showAdvertisement();
	}
	
	public static void hideAd() {
		mAdvertisement.hideAdvertisement();
	}
}
