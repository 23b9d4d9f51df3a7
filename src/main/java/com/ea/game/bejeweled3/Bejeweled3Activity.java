/*
 * Adds the network status services, the ad wrapper and the rewarded ad manager to the base game
 * activity. They start after the base setup and stop before the base teardown. The native library
 * is loaded with the class, before any of the static native ad callbacks below can run.
 */
package com.ea.game.bejeweled3;

import android.os.Bundle;

import com.ea.NetworkUtil.ConnectionStatusAndroid;
import com.ea.NetworkUtil.ConnectionStatusMonitorAndroid;
import com.ea.blast.MainActivity;
import com.ea.eadp.pushnotification.lifecycles.PushLifecycleCallbacks;
import com.ea.thirdparty.adj.GoogleAds;

/**
 * The game activity. COPPAActivity starts it through the action android.intent.action.Bej3_F2P.
 */
public class Bejeweled3Activity extends MainActivity
{
	static
	{
		// Runs once, when the class is loaded, so it comes before onCreate and before any native
		// call.
		System.loadLibrary("game");
	}

	/**
	 * Read by RewardedAdObject for the ad consent settings. ageCompliant follows the terms flow's
	 * result; usageSharing is off until the native side turns it on.
	 */
	public static boolean ageCompliant = false;
	public static boolean usageSharing = false;

	/** The rewarded video ads, for the native side. */
	public static GoogleAdsManager mGoogleAdsManager;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate, so it holds the terms flow's current result before anything
		// started below reads it.
		ageCompliant = COPPAActivity.getIsAgeVerificationCriteriaMet();
		// Registered first, so that the push service also sees this activity being created.
		getApplication().registerActivityLifecycleCallbacks(new PushLifecycleCallbacks());

		super.onCreate(savedInstanceState);

		Resourcehelper.Init(this);
		// These startups follow super.onCreate, and onDestroy shuts them down in reverse order
		// before super.onDestroy.
		ConnectionStatusAndroid.Startup(this);
		ConnectionStatusMonitorAndroid.Startup(this);
		GoogleAds.startup(this, mFrameLayout);

		mGoogleAdsManager = new GoogleAdsManager(this);
		// loadAllAds runs right after construction, so ads begin loading as soon as the activity
		// is created.
		mGoogleAdsManager.loadAllAds();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		GoogleAds.onResume();
	}

	@Override
	protected void onPause()
	{
		// Ads pause before the base pause and resume after the base resume, so they only run while
		// the base activity is resumed.
		GoogleAds.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// MainActivity.onDestroy ends the process, so everything is shut down before it.
		GoogleAds.onDestroy();
		ConnectionStatusMonitorAndroid.Shutdown();
		ConnectionStatusAndroid.Shutdown();

		super.onDestroy();
	}

	/**
	 * These are implemented in the loaded game library; Java code calls them to report rewarded ad
	 * events to native code.
	 */
	public static native void nativeOnVideoAvailabilityChanged(boolean available);
	public static native void nativeOnRewardedVideoAdOpened();
	public static native void nativeOnRewardedVideoAdClosed();
	public static native void nativeOnRewardedVideoAdRewarded(String type, int amount);
	public static native void nativeOnRewardedVideoShowFail(int errorCode);
}
