/*
 * Tests InfoActivity by writing preferences first, then posting a sticky battery intent, then
 * building the activity and idling the main looper. Each test then reads the resulting texts,
 * colours and images. Other tests click the Save and About menu items, check the Fahrenheit
 * threshold and the no-battery case, and toggle the ad banner.
 */
package com.draronix.bigol.batteryprotector;

import static android.os.BatteryManager.BATTERY_HEALTH_GOOD;
import static android.os.BatteryManager.BATTERY_PLUGGED_USB;
import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * 45% discharging at 31.2 C and 4.2 V, for tests where the exact state does not matter.
	 */
	private static Intent discharging() {
		return Battery.changed(45, BATTERY_STATUS_DISCHARGING, 0, BATTERY_HEALTH_GOOD, 312, 4200);
	}

	/**
	 * Posting before building means the sticky state is already there when the activity reads it.
	 * Idling runs any work the activity posted to the main looper.
	 */
	private InfoActivity open(Intent battery) {
		Battery.post(battery);
		InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private String text(InfoActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int color(InfoActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void opening_shows_the_readout_clears_notifications_and_redraws_the_widget() {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification posted beforehand, which opening the screen must clear.
		notifications.notify(1, new Notification());
		InfoActivity activity = open(Battery.changed(45, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_USB, BATTERY_HEALTH_GOOD, 312, 4200));

		assertEquals("Charge: 45%", text(activity, R.id.textViewCharge));
		// 312 tenths becomes 31.2 C, and 4200 mV becomes 4.2 V.
		assertEquals("Temp: 31.2 C", text(activity, R.id.textViewTemp));
		assertEquals("Voltage: 4.2 V", text(activity, R.id.textViewVoltage));
		assertEquals("Status: Charging", text(activity, R.id.textViewStatus));
		assertEquals("Health: Good", text(activity, R.id.textViewHealth));
		assertEquals("Source: USB", text(activity, R.id.textViewPlug));
		assertEquals("Type: Li-ion", text(activity, R.id.textViewType));
		assertEquals("Notify: Off", text(activity, R.id.textViewProtection));
		// Charging is expected in green. A 45% charge is white, while 15% is yellow and 8% is red
		// in the other tests.
		assertEquals(Color.GREEN, color(activity, R.id.textViewStatus));
		assertEquals(Color.WHITE, color(activity, R.id.textViewCharge));
		ImageView battery = (ImageView) activity.findViewById(R.id.imageViewBattery);
		// 45% maps to batt_3, where 15% gave batt_1.
		assertEquals(R.drawable.batt_3, shadowOf(battery.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.app_ad).getVisibility());

		assertEquals(0, shadowOf(notifications).size());
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// The newest broadcast must be the widget update sent to the provider, so the widget
		// redraws with the same state.
		Intent update = broadcasts.get(broadcasts.size() - 1);
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
		assertEquals(BatteryWidgetProvider.class.getName(), update.getComponent().getClassName());
	}

	@Test
	public void save_stores_the_form_and_starts_then_stops_the_service() {
		// Preferences are written before opening, so the form is filled from them.
		UserPreference pref = new UserPreference(app);
		pref.setMaxVoltage(4.25f);
		pref.setAlarmLevel10Setting(false);
		InfoActivity activity = open(discharging());
		assertEquals("4.25", ((EditText) activity.findViewById(R.id.editTextMaxVolts)).getText().toString());
		assertTrue(!((CheckBox) activity.findViewById(R.id.checkBox10remaining)).isChecked());

		((CheckBox) activity.findViewById(R.id.checkBoxVoice)).setChecked(true);
		((CheckBox) activity.findViewById(R.id.checkBoxOverheat)).setChecked(false);
		((EditText) activity.findViewById(R.id.editTextMaxVolts)).setText("");
		((EditText) activity.findViewById(R.id.editTextMaxTemp)).setText("50");
		((Spinner) activity.findViewById(R.id.spinnerTempUnit)).setSelection(1);
		shadowOf(activity).clickMenuItem(R.id.itemSave);
		ShadowLooper.idleMainLooper();

		assertTrue(pref.getSoundAlarmSetting());
		assertTrue(!pref.getAlarmOverheatSetting());
		assertEquals(4.25f, pref.getMaxVoltage(), 0f);
		assertEquals(50f, pref.getMaxTemp(), 0f);
		assertEquals(1, pref.getTempUnit());
		// Turning voice on and saving starts LocalAlarmService.
		assertEquals(LocalAlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("Settings saved.", ShadowToast.getTextOfLatestToast());
		// 31.2 C × 9/5 + 32 gives 88.16 F, which shows the saved unit is applied at once.
		assertEquals("Temp: 88.16 F", text(activity, R.id.textViewTemp));
		assertEquals("Notify: Voice", text(activity, R.id.textViewProtection));

		((CheckBox) activity.findViewById(R.id.checkBoxVoice)).setChecked(false);
		// With voice turned off again, saving stops the service.
		shadowOf(activity).clickMenuItem(R.id.itemSave);
		assertEquals(LocalAlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void about_opens_the_dialog_with_name_and_version() {
		InfoActivity activity = open(discharging());

		shadowOf(activity).clickMenuItem(R.id.itemAbout);

		Intent about = shadowOf(activity).getNextStartedActivity();
		// Builds AboutDialog from the intent that About started, and expects the manifest's
		// version name to be 1.0.
		AboutDialog dialog = Robolectric.buildActivity(AboutDialog.class, about).setup().get();
		assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.textViewVersion)).getText().toString());
	}

	@Test
	public void fahrenheit_is_compared_with_the_maximum_in_fahrenheit() {
		UserPreference pref = new UserPreference(app);
		pref.setTempUnit(1);
		pref.setMaxTemp(100f);

		// 380 tenths is 38.0 C, which is 100.4 F.
		InfoActivity activity = open(Battery.changed(8, BATTERY_STATUS_DISCHARGING, 0, BATTERY_HEALTH_GOOD, 380, 4200));

		assertEquals("Temp: 100.4 F", text(activity, R.id.textViewTemp));
		// 100.4 F is above the 100 maximum, so the text turns red. If 100 were read as Celsius, 38
		// C would not exceed it.
		assertEquals(Color.RED, color(activity, R.id.textViewTemp));
		assertEquals(Color.RED, color(activity, R.id.textViewCharge));
	}

	@Test
	public void no_battery_present_clears_the_readout() {
		// Replaces the present extra, so the intent reports no battery.
		InfoActivity activity = open(discharging().putExtra(BatteryManager.EXTRA_PRESENT, false));

		assertEquals("No Battery detected", text(activity, R.id.textViewCharge));
		assertEquals("", text(activity, R.id.textViewVoltage));
	}

	@Test
	public void the_ad_banner_hides_and_shows() {
		InfoActivity activity = open(discharging());

		// Each call is followed by idling the main looper, so any change posted there is applied
		// before visibility is read. Hiding gives INVISIBLE, not GONE.
		InfoActivity.hideAd();
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.app_ad).getVisibility());
		InfoActivity.showAd();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.app_ad).getVisibility());
	}
}
