// Stand-in for the crash reporting SDK (a service that is not rebuilt): it only keeps the collection flag.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics
{
    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

    private boolean mCollectionEnabled;

    public static FirebaseCrashlytics getInstance()
    {
        return sInstance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled)
    {
        // Only stored; nothing is collected or reported here.
        mCollectionEnabled = enabled;
    }
}
