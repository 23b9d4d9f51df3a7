// Stand-in for the push SDK's tracking service (outside code that can't be had here): a sent event is
// kept in the order sent; a persisted one is stored in SharedPreferences to be sent later.
package com.ea.eadp.pushnotification.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.ea.eadp.http.services.HttpService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AndroidPushService implements IPushService
{
    public static final String PREFERENCES = "com.ea.eadp.pushnotification";
    public static final String PENDING_EVENTS = "pendingTrackingEvents";

    private static final List<String> sSentEvents = new ArrayList<String>();

    private final Context mContext;

    public AndroidPushService(Context context, HttpService httpService)
    {
        mContext = context;
    }

    private static String event(String pushId, String pnType, String eventType)
    {
        return pushId + "\t" + pnType + "\t" + eventType;
    }

    public void sendTrackingEvent(String pushId, String pnType, String eventType)
    {
        synchronized (sSentEvents)
        {
            sSentEvents.add(event(pushId, pnType, eventType));
        }
    }

    /** Each event as its push id, type and event name, separated by tabs. */
    public static List<String> getSentEvents()
    {
        synchronized (sSentEvents)
        {
            return new ArrayList<String>(sSentEvents);
        }
    }

    public void persistTrackingEvent(String pushId, String pnType, String eventType)
    {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        Set<String> pending = new HashSet<String>(preferences.getStringSet(PENDING_EVENTS, new HashSet<String>()));
        pending.add(event(pushId, pnType, eventType));
        preferences.edit().putStringSet(PENDING_EVENTS, pending).apply();
    }
}
