package com.draronix.bigol.batteryprotector;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

/**
 * About screen, shown as a dialog: the app's name and the version from the manifest.
 */
public class AboutDialog extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.textViewVersion)).setText("Version " + version);
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("BatteryProt", "Version not found");
		}
	}
}
