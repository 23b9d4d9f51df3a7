// Stand-in for the push SDK's utilities (outside code that can't be had here): sends a broadcast to
// each receiver of the app that matches it, by component.
package com.ea.nimble;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class Utility
{
    public static void sendExplicitBroadcast(Intent intent)
    {
        Context context = ApplicationEnvironment.getApplicationContext();
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(intent, 0))
        {
            Intent explicit = new Intent(intent);
            explicit.setComponent(new ComponentName(receiver.activityInfo.packageName, receiver.activityInfo.name));
            context.sendBroadcast(explicit);
        }
    }
}
