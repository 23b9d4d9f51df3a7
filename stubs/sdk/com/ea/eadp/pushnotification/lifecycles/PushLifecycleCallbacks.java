// Stand-in for the push SDK's life-cycle tracking (outside code that can't be had here): the app is in
// the foreground while one of its activities is resumed.
package com.ea.eadp.pushnotification.lifecycles;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ea.nimble.ApplicationEnvironment;

public class PushLifecycleCallbacks implements Application.ActivityLifecycleCallbacks
{
    public static boolean inForeground = false;

    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        ApplicationEnvironment.onActivityCreated(activity);
    }

    public void onActivityStarted(Activity activity) {}

    public void onActivityResumed(Activity activity)
    {
        inForeground = true;
    }

    public void onActivityPaused(Activity activity)
    {
        inForeground = false;
    }

    public void onActivityStopped(Activity activity) {}

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    public void onActivityDestroyed(Activity activity)
    {
        ApplicationEnvironment.onActivityDestroyed();
    }
}
