/*
 * Tests LocalAlarmService with notify, notify bar and sound alarms turned on before each test. It
 * feeds battery states through battery(), which posts a sticky intent and starts the service on
 * the first call only. It then idles the main looper so the service handles the broadcast. Checks
 * cover toasts, the notification and the sounds played through the service's SoundPool. Several
 * tests post a sequence of states to check that each event is announced once.
 */
package com.draronix.bigol.batteryprotector;

import static android.os.BatteryManager.BATTERY_HEALTH_GOOD;
import static android.os.BatteryManager.BATTERY_HEALTH_OVERHEAT;
import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_PLUGGED_USB;
import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_FULL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.SoundPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocalAlarmServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Stays null until the first battery call. Later calls reuse the same running service, so what
	 * it remembers carries across states.
	 */
	private ServiceController<LocalAlarmService> service;

	@Before
	public void alarmsOn() {
		// Written before the service is created in battery().
		UserPreference pref = new UserPreference(app);
		pref.setNotifySetting(true);
		pref.setNotifyBarSetting(true);
		pref.setSoundAlarmSetting(true);
	}

	private void battery(int level, int status, int plugged, int health) {
		Battery.post(Battery.changed(level, status, plugged, health, 312, 4200));
		if (service == null) {
			// Built after the first post, so the service sees that sticky state on start. The
			// arguments are flags 0 and start id 1.
			service = Robolectric.buildService(LocalAlarmService.class).create().startCommand(0, 1);
		}
		ShadowLooper.idleMainLooper();
	}

	private ShadowSoundPool sounds() {
		// Reaches the service's SoundPool through mSoundManager by reflection, to ask which raw
		// resources were played.
		Object soundManager = ReflectionHelpers.getField(service.get(), "mSoundManager");
		return shadowOf((SoundPool) ReflectionHelpers.getField(soundManager, "mSoundPool"));
	}

	@Test
	public void overheat_raises_toast_notification_and_sound() {
		battery(50, BATTERY_STATUS_DISCHARGING, 0, BATTERY_HEALTH_OVERHEAT);

		// 312 tenths is shown as 31.2 C.
		assertEquals("Battery overheat: 31.2 C", ShadowToast.getTextOfLatestToast());
		Notification alert = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("OVERHEAT 31.2 C", alert.tickerText.toString());
		// Tapping the notification must open InfoActivity.
		assertEquals(InfoActivity.class.getName(),
				shadowOf(alert.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(sounds().wasResourcePlayed(R.raw.batt_overheat));
	}

	@Test
	public void charging_and_cable_removal_are_announced_once_each() {
		battery(50, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_USB, BATTERY_HEALTH_GOOD);
		// Switching from USB to AC while still charging adds no toast, so only the first "Charging
		// on USB" is shown.
		battery(51, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC, BATTERY_HEALTH_GOOD);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Charging on USB", ShadowToast.getTextOfLatestToast());

		battery(51, BATTERY_STATUS_DISCHARGING, 0, BATTERY_HEALTH_GOOD);
		// Two discharging states in a row give one more toast, not two.
		battery(50, BATTERY_STATUS_DISCHARGING, 0, BATTERY_HEALTH_GOOD);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Cable disconnected", ShadowToast.getTextOfLatestToast());
		assertTrue(sounds().wasResourcePlayed(R.raw.cable_disconnected));
	}

	@Test
	public void charge_complete_is_announced_once_per_full_charge() {
		battery(100, BATTERY_STATUS_FULL, BATTERY_PLUGGED_AC, BATTERY_HEALTH_GOOD);
		// A second full state at 100% must not repeat the announcement.
		battery(100, BATTERY_STATUS_FULL, BATTERY_PLUGGED_AC, BATTERY_HEALTH_GOOD);

		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Charge complete", ShadowToast.getTextOfLatestToast());
		assertTrue(sounds().wasResourcePlayed(R.raw.charge_complete));
	}

	@Test
	public void ten_percent_alarm_comes_while_discharging() {
		// 8% and discharging is below ten percent remaining.
		battery(8, BATTERY_STATUS_DISCHARGING, 0, BATTERY_HEALTH_GOOD);

		assertEquals("Battery 10% less remaining", ShadowToast.getTextOfLatestToast());
		assertTrue(sounds().wasResourcePlayed(R.raw.batt_level10));
	}

	@Test
	public void stop_cancels_the_notification_and_hears_no_more() {
		battery(50, BATTERY_STATUS_DISCHARGING, 0, BATTERY_HEALTH_OVERHEAT);
		// Destroying must cancel the notification and show the stopped toast.
		service.destroy();

		assertEquals(0, shadowOf(notifications).size());
		assertEquals(app.getString(R.string.local_service_stopped), ShadowToast.getTextOfLatestToast());
		// The service is not rebuilt here, because it is not null. A later 8% state must leave the
		// stopped toast as the latest, showing the destroyed service no longer reacts.
		battery(8, BATTERY_STATUS_DISCHARGING, 0, BATTERY_HEALTH_GOOD);
		assertEquals(app.getString(R.string.local_service_stopped), ShadowToast.getTextOfLatestToast());
	}
}
