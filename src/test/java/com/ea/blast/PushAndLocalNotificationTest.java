/*
 * Drives the push and local notification receivers with real broadcasts and alarms, then checks
 * two things: what reaches the native layer, which is recorded as strings in Engine.calls, and
 * what is posted to the notification bar. Each test first sets the process state through
 * GameStart, as a new process, a running game or a stopped game, and idles the main looper after
 * each delivery so the receivers have run before any assertion. With a running game, messages go
 * straight to the engine. Otherwise they are queued and shown as tagged, numbered notifications,
 * and the test then calls the receiver's Notify, ClearOSNotificationBar and ClearPending methods
 * in that order.
 */
package com.ea.blast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ea.game.bejeweled3.Bejeweled3Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;

import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class PushAndLocalNotificationTest
{
	private static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * sendBroadcast only queues the delivery, so the main looper is idled to run the receivers
	 * before the caller asserts.
	 */
	private static void broadcast(Intent intent)
	{
		app().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent push(String message)
	{
		// The extra "other" extra checks that only the eamobile-message extra becomes the message
		// text.
		return new Intent(C2DMReceiver.ACTION_RECEIVE).putExtra("eamobile-message", message).putExtra("other", "x");
	}

	private static ShadowNotificationManager notifications()
	{
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void registrationResultsReachTheEngineErrorFirst()
	{
		GameStart.newProcess(true);

		// Of these four registration intents, only the first three produce engine calls: an error
		// wins over a registration id, "unregistered" wins over an id, an id alone registers, and
		// an intent with no extras reports nothing.
		broadcast(new Intent(C2DMReceiver.ACTION_REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE").putExtra("registration_id", "r1"));
		broadcast(new Intent(C2DMReceiver.ACTION_REGISTRATION).putExtra("unregistered", "com.ea.gp.bej3").putExtra("registration_id", "r1"));
		broadcast(new Intent(C2DMReceiver.ACTION_REGISTRATION).putExtra("registration_id", "r1"));
		broadcast(new Intent(C2DMReceiver.ACTION_REGISTRATION));

		assertEquals(Arrays.asList("NativeOnRegistrationError SERVICE_NOT_AVAILABLE", "NativeOnUnregistered", "NativeOnRegistered r1"), Engine.calls);
	}

	@Test
	public void aPushWhileTheGameRunsReachesTheEngineDecoded() throws Exception
	{
		GameStart.start("30");
		// Clearing drops the calls made while the game started, so only the push's own calls are
		// compared.
		Engine.calls.clear();

		// The text is percent-encoded and reaches the engine decoded as "daily bonus!", with no
		// notification posted because the game is running.
		broadcast(push("daily%20bonus%21"));

		assertEquals(Arrays.asList("NativeOnMessage daily bonus!"), Engine.calls);
		assertEquals(0, notifications().size());
	}

	@Test
	public void pushesBeforeTheGameExistsAreQueuedWithNumberedNotifications()
	{
		GameStart.newProcess(true);

		broadcast(push("one"));
		broadcast(push("two"));
		// Queued startup notifications are numbered from 1 in arrival order, so the second push is
		// id 2 under the startup tag.
		Notification second = notifications().getNotification(C2DMReceiver.C2DM_NOTIFICATION_STARTUP_TAG, 2);
		assertEquals("two", shadowOf(second).getContentText());
		assertEquals(app().getString(com.ea.gp.bej3.R.string.app_name), shadowOf(second).getContentTitle());
		assertTrue(Engine.calls.isEmpty());

		// The two numbers are appended to every NativeOnPendingMessage call, and the queued
		// messages are delivered in arrival order.
		C2DMReceiver.instance.NotifyPendingStartupPushNotifications(1, 2);
		C2DMReceiver.instance.ClearOSNotificationBarStartup(app());
		// Clearing the queue last means a repeated Notify call would deliver nothing.
		C2DMReceiver.instance.ClearPendingStartupMessages();

		assertEquals(Arrays.asList("NativeOnPendingMessage one 1 2", "NativeOnPendingMessage two 1 2"), Engine.calls);
		assertEquals(0, notifications().size());
	}

	@Test
	public void pushesWhileTheGameIsStoppedAreQueuedForTheBackground() throws Exception
	{
		ActivityController<Bejeweled3Activity> game = GameStart.startGame("30");
		// A paused and stopped game still exists, so the push goes under the background tag rather
		// than the startup tag.
		game.pause().stop();
		Engine.calls.clear();

		broadcast(push("later"));
		assertNotNull(notifications().getNotification(C2DMReceiver.C2DM_NOTIFICATION_BACKGROUND_TAG, 1));
		assertTrue(Engine.calls.isEmpty());

		// After resuming, queued background pushes arrive as ordinary NativeOnMessage calls; only
		// the last call is checked because restart and resume also record calls.
		game.restart().resume();
		C2DMReceiver.instance.NotifyPendingBackgroundPushNotifications();
		C2DMReceiver.instance.ClearOSNotificationBarBackground(app());

		assertEquals("NativeOnMessage later", Engine.calls.get(Engine.calls.size() - 1));
		assertEquals(0, notifications().size());
	}

	@Test
	public void aScheduledNotificationReachesTheRunningGameAndLeavesTheSchedule() throws Exception
	{
		GameStart.start("30");
		Engine.calls.clear();

		// The arguments reach the engine in the same order, and 42 is the id that
		// IsNotificationScheduled looks up.
		NotificationAndroid.ScheduleNotification(System.currentTimeMillis() + 60000, "Come back", "Play", "chime", 3, 42);
		assertTrue(NotificationAndroid.IsNotificationScheduled(42));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(LocalNotificationReceiver.ACTION_SCHEDULE, shadowOf(alarm.operation).getSavedIntent().getAction());

		// Sending the alarm's PendingIntent fires it at once, without advancing the clock by the
		// scheduled minute.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("NativeOnLocalNotification Come back Play chime 3 42"), Engine.calls);
		// Firing removes id 42 from the schedule, and a running game gets no startup notification.
		assertFalse(NotificationAndroid.IsNotificationScheduled(42));
		assertNull(notifications().getNotification(LocalNotificationReceiver.LOCAL_NOTIFICATION_STARTUP_TAG, 1));
	}

	@Test
	public void localNotificationsWithoutARunningGameAreQueuedAndDeliveredLater() throws Exception
	{
		ActivityController<Bejeweled3Activity> game = GameStart.startGame("30");
		NotificationAndroid.ScheduleNotification(System.currentTimeMillis() + 60000, "Come back", "Play", "chime", 1, 7);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The alarm is captured before stopping, so the same operation can be fired twice below
		// into different process states.
		game.pause().stop();
		Engine.calls.clear();

		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		// With the game stopped, the first firing is shown under the background tag as id 1, with
		// the second argument as its text.
		assertEquals("Come back", shadowOf(notifications().getNotification(LocalNotificationReceiver.LOCAL_NOTIFICATION_BACKGROUND_TAG, 1)).getContentText());
		LocalNotificationReceiver.instance.NotifyPendingBackgroundLocalNotifications();
		LocalNotificationReceiver.instance.ClearOSNotificationBarBackground(app());
		LocalNotificationReceiver.instance.ClearPendingBackgroundMessages();

		// With MainActivity.instance null the receiver sees no game at all, so the second firing
		// goes under the startup tag instead.
		MainActivity.instance = null;
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(notifications().getNotification(LocalNotificationReceiver.LOCAL_NOTIFICATION_STARTUP_TAG, 1));
		LocalNotificationReceiver.instance.NotifyPendingStartupLocalNotifications(1, 0);
		LocalNotificationReceiver.instance.ClearOSNotificationBarStartup(app());

		// Background delivery uses the same call as a live one, while startup delivery uses the
		// pending form, with the numbers 1 and 0 appended.
		assertEquals(Arrays.asList("NativeOnLocalNotification Come back Play chime 1 7",
				"NativeOnPendingLocalNotification Come back Play chime 1 7 1 0"), Engine.calls);
		assertEquals(0, notifications().size());
	}
}
