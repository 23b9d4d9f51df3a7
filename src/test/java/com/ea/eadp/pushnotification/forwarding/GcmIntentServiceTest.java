/*
 * Exercises GcmIntentService's handling of incoming cloud messages by creating the service and
 * calling onHandleWork directly. The process state set by GameStart decides the path. With no game
 * or a stopped game, the message is posted as a notification whose id comes from the push id or
 * the collapse key. With a running game, it is forwarded as a broadcast to a registered receiver
 * instead. A NOTIFICATION_RECEIVED event is sent at once while the app runs, or stored in shared
 * preferences when it does not. Error, deletion and empty intents are only logged.
 */
package com.ea.eadp.pushnotification.forwarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.support.v4.app.NotificationCompat;

import com.ea.blast.GameStart;
import com.ea.eadp.pushnotification.services.AndroidPushService;
import com.ea.gp.bej3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest
{
	/**
	 * This is the action of the forwarded broadcast; the foreground test registers a receiver
	 * whose filter matches it.
	 */
	private static final String FORWARD = "com.ea.eadp.pushnotification.FORWARD_AS_ORDERED_BROADCAST";

	private static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The alert and pnType extras are always set, while pushId and ensEvents are added only when
	 * non-null, so tests can leave them out.
	 */
	private static Intent message(String pushId, String ensEvents)
	{
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "Your lives are full").putExtra("pnType", "promo");
		if (pushId != null) intent.putExtra("pushId", pushId);
		if (ensEvents != null) intent.putExtra("ensEvents", ensEvents);
		return intent;
	}

	/** The system runs the enqueued work on a new service. */
	private static void handle(Intent intent)
	{
		// A freshly created service is handed the intent directly, which skips the queueing that
		// normally precedes onHandleWork.
		Robolectric.buildService(GcmIntentService.class).create().get().onHandleWork(intent);
	}

	private static ShadowNotificationManager notifications()
	{
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static Set<String> persisted()
	{
		// This returns null while nothing has been stored, which the tests use to assert that no
		// event was persisted.
		return app().getSharedPreferences(AndroidPushService.PREFERENCES, Context.MODE_PRIVATE).getStringSet(AndroidPushService.PENDING_EVENTS, null);
	}

	private static List<String> sentSince(int count)
	{
		List<String> sent = AndroidPushService.getSentEvents();
		return sent.subList(count, sent.size());
	}

	@Test
	public void inTheBackgroundAMessageIsPostedAsANotification() throws Exception
	{
		ActivityController<?> game = GameStart.startGame("30");
		game.pause().stop();

		handle(message("push-1", null));

		// With no collapse key, the notification is posted with no tag and with the push id's
		// hashCode as its id.
		Notification notification = notifications().getNotification("push-1".hashCode());
		assertEquals(app().getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your lives are full", notification.extras.getString(Notification.EXTRA_TEXT));
		// Masking checks that auto-cancel is set without depending on the other flags.
		assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals(R.drawable.pn_icon, notification.getSmallIcon().getResId());
		assertEquals("game_push", notification.getChannelId());
	}

	@Test
	public void lightsAndSoundAreAskedForAndVibrationOnlyWhenGranted()
	{
		GcmIntentService service = Robolectric.buildService(GcmIntentService.class).create().get();
		// From Android 8 the channel decides; the library keeps the defaults asked for on its builder.
		shadowOf(app()).grantPermissions(Manifest.permission.VIBRATE);
		NotificationCompat.Builder granted = new NotificationCompat.Builder(app(), "game_push");
		service.customizeNotification(granted, message("push-1", null).getExtras());
		shadowOf(app()).denyPermissions(Manifest.permission.VIBRATE);
		NotificationCompat.Builder denied = new NotificationCompat.Builder(app(), "game_push");
		service.customizeNotification(denied, message("push-1", null).getExtras());

		// The builder keeps its defaults in a private mNotification field, read by reflection;
		// vibration is added only when the permission was granted.
		assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, ReflectionHelpers.<Notification>getField(granted, "mNotification").defaults);
		assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND, ReflectionHelpers.<Notification>getField(denied, "mNotification").defaults);
	}

	@Test
	public void aCollapseKeyReplacesTheNotificationUnlessItSaysDoNotCollapse() throws Exception
	{
		// With a new process and no game, every message below is posted rather than forwarded.
		GameStart.newProcess(true);
		handle(message("push-1", null).putExtra("collapse_key", "lives"));
		handle(message("push-2", null).putExtra("collapse_key", "lives"));
		handle(message("push-3", null).putExtra("collapse_key", "DO_NOT_COLLAPSE"));

		// Both "lives" messages use tag "lives" with id 0, so the second replaces the first;
		// DO_NOT_COLLAPSE falls back to the hashCode id, leaving 2 notifications.
		assertEquals(2, notifications().size());
		assertEquals(Notification.FLAG_AUTO_CANCEL, notifications().getNotification("lives", 0).flags & Notification.FLAG_AUTO_CANCEL);
		assertTrue(notifications().getNotification("push-3".hashCode()) != null);
	}

	@Test
	public void inTheForegroundTheMessageIsForwardedWithItsExtrasAndNotPosted() throws Exception
	{
		// The receiver is added to the package manager with a filter for the forward action, so
		// the service can find it and address it by component.
		ActivityInfo receiver = new ActivityInfo();
		receiver.packageName = app().getPackageName();
		receiver.name = "com.ea.gp.bej3.PushForwardReceiver";
		shadowOf(app().getPackageManager()).addOrUpdateReceiver(receiver);
		shadowOf(app().getPackageManager()).addIntentFilterForReceiver(new ComponentName(receiver.packageName, receiver.name), new IntentFilter(FORWARD));
		GameStart.start("30");

		handle(message("push-1", null));

		// The last broadcast sent is the forwarded one, aimed explicitly at the registered
		// receiver and carrying the original extras.
		Intent forwarded = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
		assertEquals(FORWARD, forwarded.getAction());
		assertEquals(receiver.name, forwarded.getComponent().getClassName());
		assertEquals("push-1", forwarded.getStringExtra("pushId"));
		assertEquals(0, notifications().size());
	}

	@Test
	public void theReceivedEventIsSentWhileTheAppRunsForTheEnabledFlags() throws Exception
	{
		GameStart.start("30");
		int sent = AndroidPushService.getSentEvents().size();

		// The expected list shows which values send the event: a missing or unparsable ensEvents
		// sends it, and so do 2, 3 and -1, which have the bit of 2 set; 0 and 1 do not.
		for (String ensEvents : new String[] { null, "not a number", "0", "1", "2", "3", "-1" })
		{
			handle(message("p" + ensEvents, ensEvents));
		}
		// A message without a pushId sends no event, which is why no "null" entry follows in the
		// expected list.
		handle(message(null, null));

		List<String> expected = new ArrayList<String>();
		for (String id : new String[] { "pnull", "pnot a number", "p2", "p3", "p-1" })
		{
			// Each event is the push id, the pnType and NOTIFICATION_RECEIVED, separated by tabs.
			expected.add(id + "\tpromo\tNOTIFICATION_RECEIVED");
		}
		assertEquals(expected, sentSince(sent));
		assertNull(persisted());
	}

	@Test
	public void theReceivedEventIsPersistedWhenTheAppIsNotRunning()
	{
		GameStart.newProcess(true);
		int sent = AndroidPushService.getSentEvents().size();

		// Since ensEvents "2" enables the event, the only reason it is not sent is that no app is
		// running, so it is stored instead.
		handle(message("push-9", "2"));

		assertEquals(Arrays.asList(), sentSince(sent));
		assertEquals(1, persisted().size());
		assertTrue(persisted().contains("push-9\tpromo\tNOTIFICATION_RECEIVED"));
	}

	@Test
	public void errorsDeletionsAndEmptyIntentsAreOnlyLogged()
	{
		int sent = AndroidPushService.getSentEvents().size();

		// The three logs are checked by index in this call order: send_error, then
		// deleted_messages, then an intent with no extras at all.
		handle(message("push-1", null).putExtra("message_type", "send_error"));
		handle(message("push-2", null).putExtra("message_type", "deleted_messages"));
		handle(new Intent("com.google.android.c2dm.intent.RECEIVE"));

		assertEquals(0, notifications().size());
		assertEquals(Arrays.asList(), sentSince(sent));
		assertNull(persisted());
		assertTrue(ShadowLog.getLogsForTag("GcmIntentService").get(0).msg.startsWith("Error received: "));
		assertTrue(ShadowLog.getLogsForTag("GcmIntentService").get(1).msg.startsWith("Deleted messages on server: "));
		assertEquals("Skipping Push Notification: Incomplete Intent.  Missing expected extras bundle.",
				ShadowLog.getLogsForTag("GcmIntentService").get(2).msg);
	}
}
