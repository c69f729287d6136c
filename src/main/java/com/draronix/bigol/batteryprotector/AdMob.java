/*
 * Wraps a banner AdView found in the given activity's layout and an optional interstitial ad. When
 * init is true, the constructor looks the banner up and loads it. Show and hide requests are
 * posted as runnables to a Handler, so the view changes run on that Handler's thread. The activity
 * forwards pause, resume and destroy through the On* methods, which touch the banner only after it
 * was loaded. initInterstitialAds creates and loads the interstitial, and showInterstitial
 * displays it later.
 */
package com.draronix.bigol.batteryprotector;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdMob {
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs AdMob, and posted
	 * runnables run there whichever thread calls show or hide.
	 */
	final Handler adsHandler = new Handler();
	private AdView adViewLayout;
	final Activity activity;
	final int advertisementId;
	boolean isLoaded = false;
	private InterstitialAd interstitial;
	
	final Runnable hideAdsRunnable = new Runnable() {
		public void run() {
			hideAds();
		}
	};
	
	final Runnable showAdsRunnable = new Runnable() {
		public void run() {
			showAds();
		}
	};
	
	final Runnable showInterstitialRunnable = new Runnable() {
		public void run() {
			// Does nothing while the ad is still loading; initInterstitialAds must have run first
			// so that interstitial is set.
			if (interstitial.isLoaded()) {
			    interstitial.show();
			  }
		}
	};
	
	
	/**
	 * With init false, adViewLayout stays unset and isLoaded stays false, so the lifecycle methods
	 * do nothing and show or hide must not be posted.
	 */
	public AdMob(final Activity activity,
			final int advertisementId,
			final boolean init)
	{
		this.activity = activity;
		this.advertisementId = advertisementId;
		
		if (init)
		{
			this.adViewLayout = (AdView)activity.findViewById(advertisementId);
			initializeAds();
		}
	}
	
	private void initializeAds() {
		//Move AdView to the front
		adViewLayout.bringToFront();
		//Set Visible
		adViewLayout.setVisibility(View.VISIBLE);
		//Set enabled
		adViewLayout.setEnabled(true);
		//Create ad request
		AdRequest adRequest = new AdRequest.Builder()
		  .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		  .addTestDevice("YOUR_TEST_DEVICE_ID")
		  .build();
		//Load ads into AdView
		adViewLayout.loadAd(adRequest);
		//Move AdView to the front
		adViewLayout.bringToFront();
		//Set it was initialized
		isLoaded = true;
	}
	
	private void showAds() {
		adViewLayout.bringToFront();
		adViewLayout.setVisibility(View.VISIBLE);
		adViewLayout.setEnabled(true);
	}
	
	private void hideAds() {
		adViewLayout.setVisibility(View.INVISIBLE);
		adViewLayout.setEnabled(false);
	}
	
	public void showAdvertisement()
	{
		adsHandler.post(showAdsRunnable);
	}
	
	public void hideAdvertisement()
	{
		adsHandler.post(hideAdsRunnable);
	}
	
	public void OnPause()
	{
		if (isLoaded)
			adViewLayout.pause();
	}
	
	public void OnResume()
	{
		if (isLoaded)
			adViewLayout.resume();
	}
	
	public void OnDestroy()
	{
		if (isLoaded)
			adViewLayout.destroy();
	}
	
	public void initInterstitialAds()
	{
		// Create the interstitial.
	    this.interstitial = new InterstitialAd(this.activity);
	    this.interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("YOUR_TEST_DEVICE_ID")
					.build();
		this.interstitial.loadAd(adRequest);
		// Begin loading your interstitial.
		this.interstitial.loadAd(adRequest);
	}
	
	public void showInterstitial()
	{
		adsHandler.post(showInterstitialRunnable);
	}
}
