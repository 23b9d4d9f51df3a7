/*
 * Sets one wake-up RTC alarm per notification id and keeps an in-memory list of the ids it
 * scheduled, which the removal calls clear on delivery. ScheduleNotification uses
 * MainActivity.instance as the context for the intent, the PendingIntent and the AlarmManager, so
 * that field must be set first. Every access to the id list locks it.
 */
package com.ea.blast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Schedules local notifications for native code. Each one is an alarm that broadcasts
 * LocalNotificationReceiver.ACTION_SCHEDULE, with the extras the receiver reads, at its fire time.
 */
public class NotificationAndroid
{
	/**
	 * Holds ids in scheduling order, each one once; a new process starts with it empty even if
	 * alarms are still set.
	 */
	private static final List<Integer> sScheduledIds = new ArrayList<Integer>();

	/**
	 * fireTimeMs is wall-clock time in milliseconds. Scheduling an id again replaces its alarm.
	 */
	public static void ScheduleNotification(long fireTimeMs, String alertBody, String alertAction, String soundName, int badgeNumber, int notificationId)
	{
		Context context = MainActivity.instance;

		Intent intent = new Intent(context, LocalNotificationReceiver.class);
		intent.setAction(LocalNotificationReceiver.ACTION_SCHEDULE);
		intent.putExtra("alert_body", alertBody);
		intent.putExtra("alert_action", alertAction);
		intent.putExtra("sound_name", soundName);
		intent.putExtra("badge_number", badgeNumber);
		intent.putExtra("notification_id", notificationId);

		// The request code is the id, and extras are not part of PendingIntent matching, so the
		// same id gets the same PendingIntent with updated extras, and set replaces its alarm;
		// other ids get PendingIntents of their own.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, fireTimeMs, pendingIntent);

		synchronized (sScheduledIds)
		{
			// The check keeps each id in the list once, so a single remove clears it.
			if (!sScheduledIds.contains(notificationId))
			{
				sScheduledIds.add(notificationId);
			}
		}
	}

	public static boolean IsNotificationScheduled(int notificationId)
	{
		synchronized (sScheduledIds)
		{
			return sScheduledIds.contains(notificationId);
		}
	}

	// Called when the notification is delivered while the game runs.
	public static void RemoveNotificationIdFromSchedule(int notificationId)
	{
		synchronized (sScheduledIds)
		{
			// Integer.valueOf selects remove(Object); an int argument would remove by index
			// instead. Removing an id that is not listed does nothing.
			sScheduledIds.remove(Integer.valueOf(notificationId));
		}
	}

	// Called when a notification queued while the game was not running is delivered.
	public static void RemovePendingNotificationIdFromSchedule(int notificationId)
	{
		RemoveNotificationIdFromSchedule(notificationId);
	}
}
