/*
 * Builds battery-changed intents carrying the extras a real battery broadcast has, and posts them
 * as sticky broadcasts. A receiver registered afterwards therefore still gets the latest state.
 * Callers may override any extra between changed and post.
 */
package com.draronix.bigol.batteryprotector;

import android.content.Intent;
import android.os.BatteryManager;

import org.robolectric.RuntimeEnvironment;

/** Posts the sticky battery broadcast as the system does, for the tests and Start. */
class Battery {
	/**
	 * Scale is fixed at 100, so level reads as a percent. Temperature is in tenths of a degree
	 * Celsius (312 is shown as 31.2 C) and voltage is in millivolts.
	 */
	static Intent changed(int level, int status, int plugged, int health, int tenthsCelsius, int millivolts) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_PRESENT, true)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, status)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
				.putExtra(BatteryManager.EXTRA_HEALTH, health)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsCelsius)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, millivolts)
				.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
	}

	static void post(Intent battery) {
		// Sticky, so the intent stays available to receivers registered after it was sent.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
	}
}
