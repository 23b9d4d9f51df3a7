/*
 * Receives scheduled local-notification broadcasts and routes each one by the app's state. With no
 * activity instance, the intent is queued as a startup message; with the activity stopped, it is
 * queued as a background message; in both cases an OS notification is posted. Otherwise the intent
 * goes straight to native code. Queued intents stay in static lists until the activity delivers
 * them through the Notify methods and drops them through the Clear methods. OS notifications are
 * numbered 1 to the list size under a tag per list, so ClearOSNotificationBar must run before the
 * matching list is cleared.
 */
package com.ea.blast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class LocalNotificationReceiver extends BroadcastReceiver
{
    public static final String ACTION_SCHEDULE = "com.google.android.local.intent.SCHEDULE";    

    public static final String LOCAL_NOTIFICATION_STARTUP_TAG = "local-notification-startup-tag";
    public static final String LOCAL_NOTIFICATION_BACKGROUND_TAG = "local-notification-background-tag";
    /**
     * Points to the most recently constructed receiver.
     */
    public static LocalNotificationReceiver instance = null;
    private static final boolean LOG_ERROR_ENABLED = true;
    private static final boolean LOG_INFO_ENABLED = true;

    /**
     * Static so queued intents outlive any one receiver instance; onReceive and the
     * activity-driven Notify and Clear calls share them.
     */
    private static List<Intent> sUnhandledStartupMessages = new ArrayList<Intent>();
    private static List<Intent> sUnhandledBackgroundMessages = new ArrayList<Intent>();

    private static native void NativeOnLocalNotification(String alertBody, String alertAction, String soundName, int badgeNumber, int notificationId);
    private static native void NativeOnPendingLocalNotification(String alertBody, String alertAction, String soundName, int badgeNumber, int notificationId, int countPending, int countRemaining);


    public LocalNotificationReceiver()
    {
        LogInfo("LocalNotificationReceiver Constructor");
        instance = this;    
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        LogInfo("onReceive() - " + intent.getAction());
        String action = intent.getAction();

        // Only ACTION_SCHEDULE is handled; any other action is logged and dropped.
        if (action.equals(ACTION_SCHEDULE))
        {
            handleLocalNotification(context, intent);
        }
        else
        {
            LogError("Unexpected action: " + action);
        }
    }


    protected void handleLocalNotification(Context context, Intent intent)
    {
        // MainActivity is not defined
        if (MainActivity.instance == null)
        {
            sUnhandledStartupMessages.add(intent);
            // The notification id is the list size after the add, so successive queued intents get
            // ids 1, 2, 3 under this tag.
            GenerateNotification(context, intent, sUnhandledStartupMessages.size(), LOCAL_NOTIFICATION_STARTUP_TAG);
        }
        // MainActivity is defined and MainActivity is stopped
        else if (MainActivity.instance.IsActivityStopped())
        {
            sUnhandledBackgroundMessages.add(intent);
            // Background notifications use a separate tag, so they may reuse startup ids without
            // replacing those notifications.
            GenerateNotification(context, intent, sUnhandledBackgroundMessages.size(), LOCAL_NOTIFICATION_BACKGROUND_TAG);
        }
        // MainActivity is defined and MainActivity is not stopped
        else
        {
            SendNotification(intent);
        }
    }


    // Handle/dispatch a notification.
    protected void SendNotification(Intent intent)
    {
        Bundle options = intent.getExtras();
        String inAlertBody = options.getString("alert_body");
        String inAlertAction = options.getString("alert_action");
        String inSoundName = options.getString("sound_name");
        int inBadgeNumber = options.getInt("badge_number");
        int inNotificationId = options.getInt("notification_id");

        // Drops the id from the schedule kept by NotificationAndroid before handing the fields to
        // native code.
        NotificationAndroid.RemoveNotificationIdFromSchedule(inNotificationId);

        NativeOnLocalNotification(inAlertBody, inAlertAction, inSoundName, inBadgeNumber, inNotificationId);
    }


    /**
     * Same extraction as SendNotification, but it removes the id through the pending-specific
     * schedule call and reports the caller's counts through the pending callback.
     */
    protected void SendPendingNotification(Intent intent, int countPending, int countRemaining)
    {
        Bundle options = intent.getExtras();
        String inAlertBody = options.getString("alert_body");
        String inAlertAction = options.getString("alert_action");
        String inSoundName = options.getString("sound_name");
        int inBadgeNumber = options.getInt("badge_number");
        int inNotificationId = options.getInt("notification_id");

        NotificationAndroid.RemovePendingNotificationIdFromSchedule(inNotificationId);

        NativeOnPendingLocalNotification(inAlertBody, inAlertAction, inSoundName, inBadgeNumber, inNotificationId, countPending, countRemaining);
    }


    /**
     * Builds the notification from the app's label, its launch intent and the icon of the first
     * activity that intent resolves to, using the intent's alert_body as text.
     */
    protected void GenerateNotification(Context context, Intent intent, int notificationId, String notificationTag)
    {
        try
        {
            String packageName = context.getPackageName();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            
            String packageLabel = context.getPackageManager().getApplicationLabel(appInfo).toString();
            Intent activityIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            
            ResolveInfo resolveInfo = context.getPackageManager().queryIntentActivities(activityIntent, 0).get(0);
            int iconId = resolveInfo.getIconResource();
            
            String message = intent.getExtras().getString("alert_body");
        
            GenerateNotification(context, iconId, packageLabel, message, activityIntent, notificationId, notificationTag);
        }
        catch (Exception e)
        {
            // Any failure, such as an empty activity query making get(0) throw, is only logged: no
            // OS notification appears, but the intent stays queued.
            LogError("Failed to generate OS notification: " + e.toString());
        }
    }


    protected void GenerateNotification(Context context, int iconId, String title, String message, Intent intent, int notificationId, String notificationTag)
    {
        LogInfo("GenerateNotification iconId=" + iconId + " title=" + title + " message=" + message + " intent=" + intent.toString() + " notificationId=" + notificationId + " notificationTag=" + notificationTag);

        // Auto-cancel removes the notification when tapped; tapping launches the app through an
        // immutable PendingIntent with request code 0.
        Notification notification = new Notification.Builder(context)
        .setSmallIcon(iconId)
        .setContentTitle(title)
        .setContentText(message)
        .setAutoCancel(true)
        .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))
        .build();
    
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
    
        // Posting the same tag and id again replaces the earlier notification rather than adding
        // another.
        notificationManager.notify(notificationTag, notificationId, notification);
    }

    
    /**
     * Delivers every queued startup intent and passes countPending and countRemaining through
     * unchanged. The list is not emptied here, so ClearPendingStartupMessages must follow to avoid
     * repeat deliveries.
     */
    public void NotifyPendingStartupLocalNotifications(int countPending, int countRemaining)
    {
        LogInfo("NotifyPendingStartupLocalNotifications");
        try
        {
            for(Intent intent : sUnhandledStartupMessages)
            {
                SendPendingNotification(intent, countPending, countRemaining);
            }
        }
        catch (UnsatisfiedLinkError e)
        {
            // UnsatisfiedLinkError means the native methods are not bound yet; the loop stops and
            // the remaining intents stay queued.
            LogInfo("C2DMReceiver:NotifyPendingPushNotifications : unsatisfied link");
        }
    }


    /**
     * Uses the regular callback, so each queued background intent also leaves the schedule through
     * RemoveNotificationIdFromSchedule.
     */
    public void NotifyPendingBackgroundLocalNotifications()
    {
        LogInfo("NotifyPendingBackgroundLocalNotifications");
        try
        {
            for(Intent intent : sUnhandledBackgroundMessages)
            {
                SendNotification(intent);
            }
        }
        catch (UnsatisfiedLinkError e)
        {
            LogInfo("C2DMReceiver:NotifyPendingPushNotifications : unsatisfied link");
        }
    }


    public void ClearPendingStartupMessages()
    {
        sUnhandledStartupMessages.clear();
    }


    public void ClearPendingBackgroundMessages()
    {
        sUnhandledBackgroundMessages.clear();
    }


    public void ClearOSNotificationBarStartup(Context context)
    {
        ClearOSNotificationBar(context, LOCAL_NOTIFICATION_STARTUP_TAG, sUnhandledStartupMessages.size());
    }

    public void ClearOSNotificationBarBackground(Context context)
    {
        ClearOSNotificationBar(context, LOCAL_NOTIFICATION_BACKGROUND_TAG, sUnhandledBackgroundMessages.size());
    }


    /**
     * Cancels ids from countRemaining down to 1 under the tag, matching the ids assigned when
     * queuing. For example, three queued intents cancel ids 3, 2 and 1, while an empty list
     * cancels nothing.
     */
    private void ClearOSNotificationBar(Context context, String notificationTag, int countRemaining)
    {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        for (int i = countRemaining; i > 0; --i)
        {
            notificationManager.cancel(notificationTag, i);
        }
    }
  
    private static void LogError(String msg)
    {
    }

    private static void LogInfo(String msg)
    {
    }
}
