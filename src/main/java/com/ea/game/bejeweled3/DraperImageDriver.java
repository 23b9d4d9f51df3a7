package com.ea.game.bejeweled3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DraperImageDriver
{
    private static final String TAG = "DraperImageDriver";

    private boolean mAgeVerified = false;
    private boolean mIsTestDevice = false;

    private Activity mActivity;
    private Long mDriver;
    private Intent mIntent;

    public DraperImageDriver(Activity activity)
    {
        mActivity = activity;
        // With this constructor mDriver stays null, and unboxing it for the native calls throws
        // NullPointerException. LoadAd and ShowAd therefore need the two-argument constructor.
        mDriver = null;
    }

    public DraperImageDriver(Activity activity, long driver)
    {
        mActivity = activity;
        mDriver = driver;
        System.out.println(TAG + "Creating DraperImageDriver");
    }

    public void LoadAd(String inAsset, String inAction, String clickAction, String closeAction)
    {
        System.out.println(TAG + "Queueing LoadAd.");
        System.out.println(TAG + "inAsset: " + inAsset + "| inAction:" + inAction + "| clickAction:" + clickAction + "| closeAction:" + closeAction);

        mIntent = new Intent(mActivity, DraperImageDriverActivity.class);
        Bundle extras = new Bundle();
        extras.putString("asset", inAsset);
        extras.putString("action", inAction);
        extras.putString("click", clickAction);
        extras.putString("close", closeAction);
        mIntent.putExtras(extras);

        // Reported as loaded once the intent is built. No image is fetched here; that happens only
        // after the activity starts.
        notifyAdLoaded(mDriver, true);
    }

    public boolean ShowAd()
    {
        System.out.println(TAG + " Showing ad.");
        // mIntent is set only by LoadAd, so LoadAd must run first.
        mActivity.startActivity(mIntent);
        // Closed is reported right after the activity is launched, not when the user dismisses it.
        notifyAdClosed(mDriver);
        return true;
    }

    // call into native layer to tell the driver that the ad was clicked.
    private native void notifyAdClicked(long driver);

    // call into native layer to tell the driver that the ad was closed.
    private native void notifyAdClosed(long driver);

    // call into native layer to tell the driver that the ad was loaded
    private native void notifyAdLoaded(long driver, boolean success);

    public boolean AreTestAdsEnabled()
    {
        return mIsTestDevice;
    }

    public void SetAgeVerified(boolean inVerified)
    {
        mAgeVerified = inVerified;
    }

    // "enables" test ads, but there is nothing to enable
    public void SetTestAdsEnabled(boolean isTestDevice)
    {
    }
}
