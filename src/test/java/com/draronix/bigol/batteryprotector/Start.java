/*
 * Runs the app once with battery values from system properties, each with a default, and posts
 * them as the sticky state. It then opens InfoActivity and prints what its form shows, one line
 * per child view.
 */
package com.draronix.bigol.batteryprotector;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part, as Robolectric is this app's host: posts the battery state as the system does,
 * opens InfoActivity as the launcher does and prints what the screen shows. Values come from -D
 * properties: mvn -q test -Dtest=Start -Dlevel=40
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		// Integer.getInteger reads a system property as an int, and falls back to the default when
		// the property is absent or not a number.
		Intent battery = Battery.changed(Integer.getInteger("level", 80),
				Integer.getInteger("status", BatteryManager.BATTERY_STATUS_DISCHARGING),
				Integer.getInteger("plugged", 0),
				Integer.getInteger("health", BatteryManager.BATTERY_HEALTH_GOOD),
				Integer.getInteger("temperature", 300),
				Integer.getInteger("voltage", 4000))
				.putExtra(BatteryManager.EXTRA_PRESENT, Boolean.parseBoolean(System.getProperty("present", "true")))
				.putExtra(BatteryManager.EXTRA_SCALE, Integer.getInteger("scale", 100))
				.putExtra(BatteryManager.EXTRA_TECHNOLOGY, System.getProperty("technology", "Li-ion"));
		Battery.post(battery);

		InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// The form is taken to be the parent of the charge text. Only its direct children are
		// printed, so nested groups are skipped.
		print((ViewGroup) activity.findViewById(R.id.textViewCharge).getParent());
	}

	private void print(ViewGroup form) {
		for (int i = 0; i < form.getChildCount(); i++) {
			View view = form.getChildAt(i);
			// CheckBox and EditText are both TextViews, so they must be tested before TextView or
			// they would print as plain text. Spinner is not a TextView.
			if (view instanceof CheckBox) {
				System.out.println(((CheckBox) view).getText() + ": " + (((CheckBox) view).isChecked() ? "on" : "off"));
			} else if (view instanceof EditText) {
				System.out.println("  " + ((EditText) view).getText());
			} else if (view instanceof TextView) {
				System.out.println(((TextView) view).getText());
			} else if (view instanceof Spinner) {
				System.out.println("  " + ((Spinner) view).getSelectedItem());
			}
		}
	}
}
