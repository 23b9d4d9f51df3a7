package com.ea.eadp.pushnotification.forwarding;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import com.ea.eadp.http.services.HttpService;
import com.ea.eadp.pushnotification.lifecycles.PushLifecycleCallbacks;
import com.ea.eadp.pushnotification.services.AndroidPushService;
import com.ea.eadp.pushnotification.services.IPushService;
import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.Log;
import com.ea.nimble.Utility;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * This class takes in GCM/FCM broadcast Push Notification intents and handles
 * them.
 */
public class GcmIntentService extends JobIntentService
{
    /**
     * Every piece of work for this service must be enqueued with this one id, because
     * JobIntentService requires a single job id per service class.
     */
    protected static final int JOB_ID = 5566;

    private static final String LOG_TAG = "GcmIntentService";

    /**
     * This is an interface for the 'flags' that are passed through the
     * ensEvents variable contained in the push notification payload.
     */
    public interface EnsEventFlags
    {
        /**
         * This is CLICK_ENABLED | RECEIVED_ENABLED (1 | 2 = 3).
         */
        int ALL_ENABLED = 3;
        int CLICK_ENABLED = 1;
        int RECEIVED_ENABLED = 2;
        int ALL_DISABLED = 0;
    }

    /**
     * This defines and houses a variety of key definitions used within the Push
     * Notification broadcast's extras bundle.
     */
    public interface PushIntentExtraKeys
    {
        /*
         * Used as the alert in customizeNotification
         */
        String ALERT = "alert";

        /*
         * You can grab the id of the push notification to identify it or use it to
         * correlate events.
         */
        String PUSH_ID = "pushId";

        /*
         * The type of the push, sent along with tracking events.
         */
        String PN_TYPE = "pnType";

        /*
         * The deep linking url associated with the push, if any.
         */
        String DEEP_LINK_URL = "deepLinkUrl";

        /*
         * The flags for what kind of tracking requests have been enabled.  Can be possible
         * combinations of EnsEventFlags for this value.
         */
        String ENS_EVENTS = "ensEvents";

        /*
         * The collapse key and value, if any.
         */
        String COLLAPSE_KEY = "collapse_key";
    }

    private IPushService pushManager;

    /**
     * The service class is given by name so a subclass can take the work. If the class is not
     * found, the intent is dropped and only a stack trace is printed.
     */
    public static void enqueueWork(Context context, String className, Intent intent) {
        try {
            JobIntentService.enqueueWork(context, Class.forName(className), JOB_ID, intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onHandleWork(@NonNull Intent intent)
    {
        Bundle extras = intent.getExtras();
        if (extras == null)
        {
            Log.Helper.LOGE(this, "Skipping Push Notification: Incomplete Intent.  Missing expected extras bundle.");
            return;
        }

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
        String messageType = gcm.getMessageType(intent);
        // An empty bundle and any message type other than the three below are ignored without
        // logging.
        if (!extras.isEmpty())
        {   // has effect of unparcel Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
            {
                Log.Helper.LOGIS(LOG_TAG, "Error received: " + extras.toString());
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
            {
                Log.Helper.LOGIS(LOG_TAG, "Deleted messages on server: " + extras.toString());
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
            {
                onHandleMessage(intent);
            }
        }
    }

    /**
     * Posts the notification if displayNotification allows it. The received event is then tracked
     * whether or not anything was shown.
     */
    protected void onHandleMessage(Intent intent)
    {
        Bundle extras = intent.getExtras();
        if (extras == null)
        {
            Log.Helper.LOGE(this, "Skipping Push Notification: Incomplete Intent.  Missing expected extras bundle.");
            return;
        }

        Log.Helper.LOGIS(LOG_TAG, "Message received: " + extras.toString());
        if (displayNotification(extras))
        {
            postNotification(getApplicationContext(), extras);
        }

        // With no ensEvents value, or one that does not parse, both events stay enabled. A flag of
        // 2 or more, or below 0, sends the received event. Flags 0 and 1 send none.
        int ensEventsFlag = EnsEventFlags.ALL_ENABLED;
        String ensEventsString = extras.getString(PushIntentExtraKeys.ENS_EVENTS);

        if (ensEventsString != null)
        {
            try
            {
                ensEventsFlag = Integer.parseInt(ensEventsString);
            }
            catch (NumberFormatException e)
            {
                Log.Helper.LOGWS(LOG_TAG, "ensEvents flag found but not parseable as integer");
            }
        }

        // Negative flag values also count as enabled
        if (extras.containsKey(PushIntentExtraKeys.PUSH_ID)
                && (ensEventsFlag >= EnsEventFlags.RECEIVED_ENABLED || ensEventsFlag < 0))
        {
            // Created once per service instance and reused for later messages.
            if(pushManager == null)
            {
                // getHttpService returns null unless a subclass overrides it.
                pushManager = new AndroidPushService(getApplicationContext(), getHttpService());
            }

            // When the main app is not running, the event is stored to be sent later rather than
            // sent now.
            if (ApplicationEnvironment.isMainApplicationRunning())
            {
                pushManager.sendTrackingEvent(extras.getString(PushIntentExtraKeys.PUSH_ID), extras.getString(PushIntentExtraKeys.PN_TYPE), "NOTIFICATION_RECEIVED");
            }
            else
            {
                pushManager.persistTrackingEvent(extras.getString(PushIntentExtraKeys.PUSH_ID), extras.getString(PushIntentExtraKeys.PN_TYPE), "NOTIFICATION_RECEIVED");
            }
        }
    }

    /**
     * This formats and then posts the push Notification itself.
     *
     * @param context App context
     * @param extras  extras bundle from push broadcast.
     */
    @SuppressLint("InlinedApi")
    private void postNotification(Context context, Bundle extras)
    {
        Intent notificationIntent = new Intent("com.ea.eadp.pushnotification.FORWARD_AS_ORDERED_BROADCAST");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
        {
            // From API 12 this lets the broadcast reach the app even while it is in the stopped
            // state.
            notificationIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        notificationIntent.putExtras(extras);
        // Limits delivery to this app's own receivers.
        notificationIntent.setPackage(context.getPackageName());

        // In the foreground the push is forwarded at once and no system notification is shown.
        if (isInForeground())
        {
            Utility.sendExplicitBroadcast(notificationIntent);
        }
        else
        {
            // The push id hash is used as request code so that pending intents
            // of different pushes don't collide.
            int pushIntentHash = 0;
            String pushId = extras.getString(PushIntentExtraKeys.PUSH_ID);
            if (pushId != null)
            {
                // A push without a pushId keeps request code 0. With FLAG_UPDATE_CURRENT, a later
                // push on the same code replaces the extras of the earlier pending intent.
                pushIntentHash = pushId.hashCode();
            }

            PendingIntent pushIntent = PendingIntent.getBroadcast(context, pushIntentHash, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Used unless the manifest meta-data gives a channel id.
            String channelName = "nimble_default";

            try  {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if(ai.metaData.containsKey("com.ea.nimble.pushtng.channel.id")){
                    channelName = ai.metaData.getString("com.ea.nimble.pushtng.channel.id");
                }
            } catch (PackageManager.NameNotFoundException e) {
                android.util.Log.e("Nimble", String.format("%s>GcmIntentService.postNotification():\n%s", LOG_TAG, e.getMessage()));
            }


            // Use compatibility.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelName);
            notificationBuilder.setContentIntent(pushIntent);
            customizeNotification(notificationBuilder, extras);        // get manifest-defined icon

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
            {
                // Find if there is a collapse key in the extras bundle if not send a non-collapsed pushId
                String collapseKey = extras.getString(PushIntentExtraKeys.COLLAPSE_KEY);
                // The comparison ignores case, so "DO_NOT_COLLAPSE" also gives an uncollapsed
                // notification.
                if(collapseKey != null && !collapseKey.equalsIgnoreCase("do_not_collapse"))
                {
                    // Same tag and id 0, so a new push with this collapse key replaces the earlier
                    // notification.
                    notificationManager.notify(collapseKey, 0, notificationBuilder.build());
                }
                else
                {
                    // Pushes without a pushId all share id 0 and replace one another.
                    notificationManager.notify(pushIntentHash, notificationBuilder.build());
                }
            }
            else
            {
                Log.Helper.LOGE(this, "Notification Manager is not available or is inaccessible.  Skipping Notification formatting.");
            }
        }
    }

    /**
     * Returns if the game is in the foreground or not.
     *
     * @return boolean for if in foreground or background
     */
    protected boolean isInForeground()
    {
        return PushLifecycleCallbacks.inForeground;
    }

    /**
     * Sets icon, title, text and defaults of the notification.
     * Subclasses may override this to customize the notification.
     *
     * @param notificationBuilder The object to customize
     * @param extras              Associated custom extras bundle.
     */
    protected void customizeNotification(final NotificationCompat.Builder notificationBuilder, final Bundle extras)
    {
        // The alert message is meant to be the major content of the notification.
        final String alertMessage = extras.getString(PushIntentExtraKeys.ALERT);

        final Resources resources = this.getApplicationContext().getResources();
        final String pkgName = this.getApplicationContext().getPackageName();
        // The app must define a string resource named app_name. Otherwise getIdentifier returns 0
        // and getString throws.
        final int appNameId = resources.getIdentifier("app_name", "string", pkgName);

        String title = resources.getString(appNameId);
        try {
            // The icon is taken from a drawable resource named pn_icon.
            notificationBuilder.setSmallIcon(resources.getIdentifier("pn_icon", "drawable", pkgName));
        } catch (Exception e) {
            Log.Helper.LOGE(LOG_TAG, "PN NOT DISPLAYED: Unable to set application icon due to exception: " + e.toString());
        }

        // Default is VIBRATE + SOUND + LIGHTS.
        int notificationPrefs = NotificationCompat.DEFAULT_LIGHTS + NotificationCompat.DEFAULT_SOUND;

        // Only vibrate if the VIBRATE permission is granted
        int canVibrate = getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.VIBRATE);
        if(canVibrate == PackageManager.PERMISSION_GRANTED)
        {
            notificationPrefs += NotificationCompat.DEFAULT_VIBRATE;
        }

        // With auto-cancel set, the notification is removed when the user taps it.
        notificationBuilder.setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(alertMessage))
                .setContentText(alertMessage)
                .setAutoCancel(true)
                .setDefaults(notificationPrefs);
    }

    /**
     * This determines if a it is acceptable to display the notification.
     *
     * By Default this returns true, you can override this to prevent notifications
     * from being displayed.
     *
     * @param extras The extras in the PN broadcast message.
     * @return boolean true if displayed, false otherwise
     */
    protected boolean displayNotification(final Bundle extras)
    {
        // Subclasses return false to suppress the notification. The received event is still
        // tracked.
        return true;	// stub implementation
    }

    /**
     * Returns the HttpService instance to allow for local reference control.
     */
    protected HttpService getHttpService()
    {
        // Subclasses override this to supply the service used for tracking requests.
        return null;
    }
}
