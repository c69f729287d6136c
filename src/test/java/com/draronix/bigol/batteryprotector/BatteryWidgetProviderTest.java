/*
 * Drives BatteryWidgetProvider with an update broadcast and then a battery broadcast. It then
 * inspects the RemoteViews held in the "views" field of the provider's static receiver. It checks
 * them by applying them to a real view tree, or by measuring their parceled size. The update must
 * come first, because the battery broadcast is only drawn once a receiver exists.
 */
package com.draronix.bigol.batteryprotector;

import static android.os.BatteryManager.BATTERY_HEALTH_GOOD;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BatteryWidgetProviderTest {

	// battWidgetReceiver lives as long as the process, and each test starts as a new one.
	@Before
	public void newProcess() {
		// Without this, the second test's receiver count could include a receiver registered by
		// the first test.
		BatteryWidgetProvider.battWidgetReceiver = null;
	}

	@Test
	public void update_then_battery_broadcast_draws_the_widget_and_the_image_opens_the_screen() {
		Application app = RuntimeEnvironment.getApplication();
		// The provider is named explicitly so the update reaches it, for a single widget with id
		// 1.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setClass(app, BatteryWidgetProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1}));
		// Delivers the update, and so registers the receiver, before the battery state is posted.
		ShadowLooper.idleMainLooper();
		// At 15% and discharging, the charge is expected in yellow with the batt_1 image.
		Battery.post(Battery.changed(15, BATTERY_STATUS_DISCHARGING, 0, BATTERY_HEALTH_GOOD, 312, 4200));
		ShadowLooper.idleMainLooper();

		RemoteViews pushed = ReflectionHelpers.getField(BatteryWidgetProvider.battWidgetReceiver, "views");
		// Inflates the pushed RemoteViews under a throwaway parent, so their text, colour,
		// drawable and click handler can be read like normal views.
		View widget = pushed.apply(app, new FrameLayout(app));

		TextView charge = (TextView) widget.findViewById(R.id.textViewCharge);
		assertEquals("Charge: 15%", charge.getText().toString());
		assertEquals(Color.YELLOW, charge.getCurrentTextColor());
		ImageView battery = (ImageView) widget.findViewById(R.id.imageViewBattery);
		assertEquals(R.drawable.batt_1, shadowOf(battery.getDrawable()).getCreatedFromResId());

		// The click fires the intent attached to the image, which must start InfoActivity.
		battery.performClick();
		assertEquals(InfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void each_update_on_a_fresh_provider_keeps_one_receiver_and_the_widget_does_not_grow() {
		Application app = RuntimeEnvironment.getApplication();
		// The system hands each update broadcast to a new provider instance.
		for (int i = 0; i < 2; i++) {
			// Calls onReceive directly on two new instances, as the system would for two separate
			// updates. A per-instance registration would leave two receivers here.
			new BatteryWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1}));
		}
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).size());

		Battery.post(Battery.changed(50, BATTERY_STATUS_DISCHARGING, 0, BATTERY_HEALTH_GOOD, 300, 4000));
		ShadowLooper.idleMainLooper();
		// RemoteViews records every setter call as an action. A provider that kept adding to one
		// object would grow with each broadcast. An identical second broadcast must therefore
		// leave the parceled size unchanged.
		int size = size(BatteryWidgetProvider.battWidgetReceiver);
		Battery.post(Battery.changed(50, BATTERY_STATUS_DISCHARGING, 0, BATTERY_HEALTH_GOOD, 300, 4000));
		ShadowLooper.idleMainLooper();
		assertEquals(size, size(BatteryWidgetProvider.battWidgetReceiver));
	}

	private static int size(Object provider) {
		Parcel parcel = Parcel.obtain();
		((RemoteViews) ReflectionHelpers.getField(provider, "views")).writeToParcel(parcel, 0);
		// Size in bytes of the parceled views, used only to compare two snapshots.
		return parcel.dataSize();
	}
}
