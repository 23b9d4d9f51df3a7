// Stand-in for the push SDK's application environment (outside code that can't be had here): knows
// whether an activity of the app is alive, and the app's context, from the activity life-cycle callbacks.
package com.ea.nimble;

import android.content.Context;

public class ApplicationEnvironment
{
    private static int sLiveActivities;
    private static Context sApplicationContext;

    public static synchronized void onActivityCreated(Context context)
    {
        sApplicationContext = context.getApplicationContext();
        sLiveActivities++;
    }

    public static synchronized void onActivityDestroyed()
    {
        sLiveActivities--;
    }

    public static synchronized boolean isMainApplicationRunning()
    {
        return sLiveActivities > 0;
    }

    public static synchronized Context getApplicationContext()
    {
        return sApplicationContext;
    }
}
