/*
 * Receives C2DM registration and message broadcasts. Registration results go straight to native
 * code. A message goes to native code at once when the activity exists and is running. Otherwise
 * it is queued in one of two static lists and shown as an OS notification whose id is the queue
 * length right after adding it. Native code later drains a queue through the Notify methods and
 * removes its notifications and entries through the Clear methods. Each native call is wrapped to
 * catch UnsatisfiedLinkError, so broadcasts that arrive while the native library is unavailable
 * are logged and skipped.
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

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class C2DMReceiver extends BroadcastReceiver {
    public C2DMReceiver() {
        LogInfo("C2DMReceiver Constructor");
        // Each construction replaces the static instance, so callers reach whichever receiver was
        // built last.
        instance = this;
    }

    public static C2DMReceiver instance = null;
 
    /**
     * Static, so queued messages outlive any one receiver instance and are shared by every
     * instance.
     */
    private static List<Intent> sUnhandledStartupMessages = new ArrayList<Intent>();
    private static List<Intent> sUnhandledBackgroundMessages = new ArrayList<Intent>();
    public static final String C2DM_NOTIFICATION_STARTUP_TAG = "c2dm-notification-startup-tag";
    public static final String C2DM_NOTIFICATION_BACKGROUND_TAG = "c2dm-notification-background-tag";

    /**
     * Empties only the queue; the OS notifications stay until ClearOSNotificationBarStartup runs,
     * and that must run first, because it derives the ids to cancel from this list's size.
     */
    public void ClearPendingStartupMessages() {
        sUnhandledStartupMessages.clear();
    }
    
    public void ClearPendingBackgroundMessages() {
        sUnhandledBackgroundMessages.clear();
    }
    
    /**
     * bgApplicationState and size are passed unchanged to every native call; the queue is not
     * emptied here.
     */
    public void NotifyPendingStartupPushNotifications(int bgApplicationState, int size) {
        LogInfo("NotifyPendingStartupPushNotifications");
        try {
            // Process any Pending messages
            for (Intent cur : sUnhandledStartupMessages) {
                String cPayload = ExtractPayload(cur);
                LogInfo("pending Message "+cPayload);
                NativeOnPendingMessage(cur,cPayload, bgApplicationState, size);
            }
        }
        catch(UnsatisfiedLinkError e) {
            LogInfo("C2DMReceiver:NotifyPendingPushNotifications : unsatisfied link");
            return;
        }
    }
    
    public void NotifyPendingBackgroundPushNotifications() {
        LogInfo("NotifyPendingBackgroundPushNotifications");
        try {
            // Background messages go to the same native entry as live messages, without any
            // application-state arguments.
            for (Intent cur : sUnhandledBackgroundMessages) {
                String cPayload = ExtractPayload(cur);
                LogInfo("Message "+cPayload);
                NativeOnMessage(cur,cPayload);
            }
        }
        catch(UnsatisfiedLinkError e) {
            LogInfo("C2DMReceiver:NotifyPendingPushNotifications : unsatisfied link");
            return;
        }
    }
    
    // Forwards the given queued messages to native code
    private void NotifyPendingPushNotifications(List<Intent> pendingMessage, int bgApplicationState, int size) {
        LogInfo("NotifyPendingPushNotifications");
        try {
            // Process any Pending messages
            for (Intent cur : pendingMessage) {
                String cPayload = ExtractPayload(cur);
                LogInfo("pending Message "+cPayload);
                NativeOnPendingMessage(cur,cPayload, bgApplicationState, size);
            }
        }
        catch(UnsatisfiedLinkError e) {
            LogInfo("C2DMReceiver:NotifyPendingPushNotifications : unsatisfied link");
            return;
        }
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        LogInfo("onReceive() - " + intent.getAction());
        String action = intent.getAction();
        // Only the two C2DM actions are handled; any other action is logged and ignored.
        if (action.equals(ACTION_REGISTRATION)) {
            HandleRegistration(context, intent);
        } else if (action.equals(ACTION_RECEIVE)) {
            HandleMessage(context, intent);
        } else {
            LogError("Unexpected action: " + action);
        }
    }

    // extracts the payload part from the Google-Messsage extras
    protected String ExtractPayload(Intent intent) {
        // Returns the URL-decoded value of the first extra whose key starts with the prefix, so
        // "Hi%20there" becomes "Hi there". Bundle key order is not defined, so if several keys
        // match, which one wins is not fixed. A decoding failure or no matching key gives an empty
        // string.
        Bundle b = intent.getExtras();
        for (String key : b.keySet()) {
            if (key.startsWith("eamobile-message")) {
                try {
                    return URLDecoder.decode(b.getString(key), "UTF-8");
                }
                catch (Exception e) {
                    return "";
                }
            }
        }
        return "";
    }

    /**
     * Builds the title from the app label and the icon from the first activity that resolves the
     * package launch intent. Any exception, including an empty resolve list at get(0), is logged,
     * and then no notification is shown.
     */
    protected void GenerateNotification(Context context, String message, int no, String tag) {
        try {
            String packageName = context.getPackageName();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            String title = context.getPackageManager().getApplicationLabel(appInfo).toString();
            Intent defaultLaunchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            List<ResolveInfo> launchIntentInfo = context.getPackageManager().queryIntentActivities(defaultLaunchIntent, 0);
            int resId = launchIntentInfo.get(0).getIconResource();
            GenerateNotification(context, resId, title, message, defaultLaunchIntent, no, tag);
        }
        catch (Exception e) {
            LogError("Failed to generate OS notification: " + e.toString());
        }
    }

    /**
     * Hook for subclasses: returning false makes HandleMessage drop the message before it is
     * queued, notified or forwarded.
     */
    protected boolean OnNotification(Context context, Intent intent) {
        return true;
    }

    protected void GenerateNotification(Context context, int resourceId, String title, String message, Intent intent, int no, String tag) {
        LogInfo("GenerateNotification iconId="+resourceId+" title="+title+" message="+message+" intent="+intent.toString()+" notificationId="+no+" notificationTag="+tag);
        
        // Create our notification
        Notification notification = new Notification.Builder(context).setSmallIcon(resourceId).setContentTitle(title).setContentText(message).setAutoCancel(true).setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)).build();
        // Show our notification using the notification manager and our
        // unique id
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(tag, no, notification);
    }

    private void HandleRegistration(Context context, Intent intent) {
        // Extras are checked in a fixed priority: an error wins over an unregistration, which wins
        // over a registration id.
        String registration = intent.getStringExtra("registration_id");
        String error = intent.getStringExtra("error");
        String unregistered = intent.getStringExtra("unregistered");
        try {
            if (error != null) {
                // Registration failed
                LogInfo("Error: " + error);
                NativeOnRegistrationError(error);
            }
            else if (unregistered != null) {
                // Unregistration done
                LogInfo("Unregistered: " + unregistered);
                NativeOnUnregistered();
            }
            else if (registration != null) {
                // Registration succeeded
                LogInfo("Registered: " + registration);
                NativeOnRegistered(registration);
            }
            else {
                LogError("Unexpected handleRegistration extras");
            }
        }
        catch(UnsatisfiedLinkError e) {
            LogInfo("C2DMReceiver:HandleRegistration : unsatisfied link");
            return;
        }
    }

    private void HandleMessage(Context context, Intent intent) {
        try {
            if (!OnNotification(context, intent)) {
                return ;
            }
            
            String cPayload = ExtractPayload(intent);
            
            // With no activity instance yet, the message goes to the startup queue. Its
            // notification id is the list size after adding, so the first queued message gets id 1
            // and the second gets id 2.
            if (MainActivity.instance == null) {
                sUnhandledStartupMessages.add(intent);
                GenerateNotification(context, cPayload, sUnhandledStartupMessages.size(), C2DM_NOTIFICATION_STARTUP_TAG);                
            }
            else if (MainActivity.instance.IsActivityStopped()) {
                // Activity is stopped. Queue up messages for later
                sUnhandledBackgroundMessages.add(intent);
    
                // Application is in background. Generate Notification
                GenerateNotification(context, cPayload, sUnhandledBackgroundMessages.size(), C2DM_NOTIFICATION_BACKGROUND_TAG);
            }
            else {
                LogInfo("handleMessage "+cPayload);
                // Foreground messages are handed to native code directly and never queued or shown
                // as notifications.
                NativeOnMessage(intent, cPayload);
            }
        }
        catch(UnsatisfiedLinkError e) {
            LogInfo("C2DMReceiver:HandleMessage : unsatisfied link");
            return;
        }
    }

        
    public void ClearOSNotificationBarStartup(Context context) {
        ClearOSNotificationBar(context, C2DM_NOTIFICATION_STARTUP_TAG, sUnhandledStartupMessages.size());
    }

    public void ClearOSNotificationBarBackground(Context context) {
        ClearOSNotificationBar(context, C2DM_NOTIFICATION_BACKGROUND_TAG, sUnhandledBackgroundMessages.size());
    }

    /**
     * Cancels ids from size down to 1, matching the ids HandleMessage assigned. For example, size
     * 3 cancels 3, 2 and 1, while size 0 cancels nothing.
     */
    private void ClearOSNotificationBar(Context context, String tag, int size) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int i = size; 
        while (i > 0) {
            manager.cancel(tag, i);
            i--;
        }
    }
    
    private native static void NativeOnRegistered(String string);
    private native static void NativeOnRegistrationError(String error);
    private native static void NativeOnUnregistered();
    private native static void NativeOnMessage(Intent intent, String string);
    private native static void NativeOnPendingMessage(Intent intent, String string, int bgApplicationState, int size);

    // Logging is disabled
    private static void LogInfo(String message) {
    }

    private static void LogError(String message) {
    }
    
    // Preinitialized members
    private static final boolean LOG_INFO_ENABLED = false;
    private static final boolean LOG_ERROR_ENABLED = false;
    private static final String LOG_TAG = "EAMCore/C2DMReceiver";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
}
