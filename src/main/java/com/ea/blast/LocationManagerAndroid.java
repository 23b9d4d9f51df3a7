/*
 * Feeds device location fixes to native code through LocationManager. The constructor sets the
 * criteria, picks a provider and caches the last known fix. The setters change options, and
 * SetEnabled registers or unregisters this object as the listener on the UI thread. While enabled,
 * option changes and provider changes re-register it with the current provider, period and
 * distance. Fixes arriving in onLocationChanged go straight to native code, while the Cached
 * getters keep returning the fix read at construction.
 */
package com.ea.blast;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

public class LocationManagerAndroid implements LocationListener
{
    private static final boolean DEBUG_LOG_ENABLED                  = true;

    private MainActivity mMainActivity;
    Criteria mCriteria;
    private LocationManager mLocationManager;
    private String mProvider;
    private boolean mEnabled;

    /**
     * -1 marks an unset value; a setter called with the value already stored returns without
     * re-registering.
     */
    private int mMinPeriodMs = -1;
    private int mMinDistance = -1;
    
    private double mCachedLatitude;
    private double mCachedLongitude;
    private float mCachedAccuracy;
    
    private final LocationListener mLocationListener;
    
    
    public native static void NativeOnLocationChanged(double latitude, double longitude, float accuracy);
    
    public native static int NativeGetAccuracyLow();
    public native static int NativeGetAccuracyMedium();
    public native static int NativeGetAccuracyHigh();
    
    /**
     * Fetched from native code at class initialization, so the native library must be loaded
     * before this class is used.
     */
    private static final int kAccuracyLow                           = NativeGetAccuracyLow();
    private static final int kAccuracyMedium                        = NativeGetAccuracyMedium();
    private static final int kAccuracyHigh                          = NativeGetAccuracyHigh();

    
    LocationManagerAndroid()
    {
        mMainActivity = MainActivity.instance;
        
        mLocationListener = this;
        mLocationManager = (LocationManager) mMainActivity.getSystemService(Context.LOCATION_SERVICE);
        mCriteria = new Criteria();
        
        // default criteria
        mCriteria.setAltitudeRequired(false);
        mCriteria.setBearingRequired(false);
        mCriteria.setCostAllowed(false); // monetary cost
        
        SetProvider();
        
        // With no last known fix, the cached fields keep their default of 0.
        Location lastKnownLocation = mLocationManager.getLastKnownLocation(mProvider);
        if (lastKnownLocation != null)
        {
            mCachedLatitude = lastKnownLocation.getLatitude();
            mCachedLongitude = lastKnownLocation.getLongitude();
            mCachedAccuracy = lastKnownLocation.getAccuracy();
        }
    }
    
    private void SetProvider()
    {
        // use GPS only when network is not available but GPS is; otherwise pick the best provider,
        // among the enabled ones while network is
        boolean networkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (    !networkEnabled &&
                 mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            mProvider = LocationManager.GPS_PROVIDER; // network not available, but gps is
        }
        else
        {
            // With network enabled, getBestProvider considers only enabled providers; with both
            // network and GPS off, it searches all providers, enabled or not.
            mProvider = mLocationManager.getBestProvider(mCriteria, networkEnabled);
        }
    }
    
    /**
     * A grant of either the legacy permission name or ACCESS_FINE_LOCATION is enough; this only
     * checks existing grants and requests nothing.
     */
    public boolean IsAccessGranted()
    {
        PackageManager pm = mMainActivity.getPackageManager();
        
        int hasLegacyLocation = pm.checkPermission(
                "android.permission.LOCATION", mMainActivity.getPackageName());
        
        int hasAccessFineLocation = pm.checkPermission(
                android.Manifest.permission.ACCESS_FINE_LOCATION, mMainActivity.getPackageName());
    
        return hasLegacyLocation == PackageManager.PERMISSION_GRANTED ||
                hasAccessFineLocation == PackageManager.PERMISSION_GRANTED;
    }
    
    /**
     * Any code other than the high and medium ones, including invalid values, maps to
     * ACCURACY_LOW.
     */
    public static int StdToRawAccuracy(int standardized)
    {
        if (standardized == kAccuracyHigh)
        {
        return Criteria.ACCURACY_HIGH;
        }
        else if (standardized == kAccuracyMedium)
        {
        return Criteria.ACCURACY_MEDIUM;
        }
        else
        {
        return Criteria.ACCURACY_LOW;
        }
    }

    /**
     * Only the criteria change; mProvider is not re-chosen here, so the new accuracy affects
     * selection only when a provider callback next calls SetProvider.
     */
    public void SetAccuracy(int accuracy)
    {
        int rawAccuracy = StdToRawAccuracy(accuracy);
        mCriteria.setHorizontalAccuracy(rawAccuracy);
        UpdateOptions();
    }

    public void SetMinPeriodMs(int minPeriodMs)
    {
        if (mMinPeriodMs == minPeriodMs)
        {
            return;
        }
        
        mMinPeriodMs = minPeriodMs;
        UpdateOptions();
    }


    public void SetMinDistance(int minDistance)
    {
        if (mMinDistance == minDistance)
        {
            return;
        }
        
        mMinDistance = minDistance;
        UpdateOptions();
    }

    /**
     * Does nothing while disabled, and the next SetEnabled(true) picks up the new values. The
     * runnable reads the fields when it runs on the UI thread, so it registers with whatever
     * values are current at that moment.
     */
    private void UpdateOptions()
    {
        // if it is already enabled, reregister the listener with the current options

        if (mEnabled)
        {
            Runnable runnable = new Runnable()
            {
            @Override
            public void run()
            {
                mLocationManager.removeUpdates(mLocationListener);
                mLocationManager.requestLocationUpdates(mProvider, mMinPeriodMs, mMinDistance, mLocationListener);
            }
            };
            
            mMainActivity.runOnUiThread(runnable);
        }
    }

    
    /**
     * mEnabled changes at once, but registration happens later on the UI thread, using the
     * provider and options current when the runnable runs.
     */
    public void SetEnabled(final boolean enabled)
    {
        mEnabled = enabled;
        
        Runnable runnable = new Runnable()
                {

            @Override
            public void run()
            {
                if(enabled)
                {
                    //noinspection MissingPermission
                    mLocationManager.requestLocationUpdates(mProvider, mMinPeriodMs, mMinDistance, mLocationListener);
                }
                else
                {
                    mLocationManager.removeUpdates(mLocationListener);
                }
            }
            
                };
         
        mMainActivity.runOnUiThread(runnable);
    }

    
    @Override
    public void onLocationChanged(Location location)
    {
    // Passes each fix through without updating the cached fields.
    NativeOnLocationChanged(
        location.getLatitude(),
        location.getLongitude(),
        location.getAccuracy());    
    }
    
    @Override
    public void onProviderDisabled(String provider)
    {
        // Only the disabling of the provider currently in use matters. The provider is then
        // re-chosen, and re-registered if the choice changes and updates are enabled.
        if (TextUtils.equals(mProvider, provider))
        {
            // the provider was disabled
            SetProvider();
            // Example: if network is in use and gets disabled while GPS is enabled, SetProvider
            // picks GPS, so the old registration is removed and UpdateOptions registers with GPS
            // if updates are enabled.
            if (!TextUtils.equals(provider, mProvider))
            {
                mLocationManager.removeUpdates(mLocationListener);
                UpdateOptions();
            }
        }
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        String oldProvider = mProvider;
        SetProvider();
                
        // Example: if GPS is in use and network becomes enabled, the best enabled provider is
        // chosen again; only a changed choice triggers re-registration.
        if (!TextUtils.equals(oldProvider, mProvider))
        {
            // a new provider has been added
            mLocationManager.removeUpdates(mLocationListener);
            UpdateOptions();
        }
    }
    
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    // intentionally left blank
    }

    /**
    * Get the latest known accuracy in meters
    */
    public float GetCachedAccuracy()
    {
        // Set only in the constructor from the last known fix; it is 0 if there was none.
        return mCachedAccuracy;
    }

    /**
    * Get the latest known latitude 
    */
    public double GetCachedLatitude()
    {
        return mCachedLatitude;
    }

    /**
    * Get the latest known longitude 
    */
    public double GetCachedLongitude()
    {
        return mCachedLongitude;
    }

}
