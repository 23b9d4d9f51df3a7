/*
 * A test helper that rebuilds a fresh program start for each test. newProcess resets shared
 * statics and the storage figures. Then launch, enterAge and follow walk the launcher intent
 * through Main and the terms screen to whichever activity the next intent resolves to. startGame
 * and start run that chain in order, and idleUntil lets tests wait for work that posts back to the
 * main looper.
 */
package com.ea.blast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.chillingo.libterms.ui.TermsDialogActivity;
import com.ea.game.bejeweled3.COPPAActivity;
import com.ea.eadp.pushnotification.lifecycles.PushLifecycleCallbacks;
import com.ea.gp.bej3.Main;
import com.ea.nimble.ApplicationEnvironment;
import com.ea.thirdparty.adj.GoogleAds;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import standin.engine.Engine;

/**
 * Starts the program as a user does: the launcher's intent opens Main, an age is typed into the
 * terms screen, and the intent Main starts opens the game activity. Each screen reached is printed.
 */
public final class GameStart
{
	/** The process starts anew: statics that outlive a test in the sandbox are set back. */
	public static void newProcess(boolean freeStorage)
	{
		// Tests share one JVM, so state kept in statics by an earlier test would otherwise carry
		// into this one.
		Engine.reset();
		MainActivity.activityExists = false;
		MainActivity.instance = null;
		MainActivity.mPendingNFCList.clear();
		COPPAActivity.gAgeVerified = 0;
		// GoogleAds and ApplicationEnvironment keep these statics private, so reflection sets them
		// back.
		ReflectionHelpers.setStaticField(GoogleAds.class, "instance", null);
		ReflectionHelpers.setStaticField(ApplicationEnvironment.class, "sLiveActivities", 0);
		PushLifecycleCallbacks.inForeground = false;
		// Drops any messages the receivers queued during an earlier test.
		new C2DMReceiver().ClearPendingStartupMessages();
		new C2DMReceiver().ClearPendingBackgroundMessages();
		new LocalNotificationReceiver().ClearPendingStartupMessages();
		new LocalNotificationReceiver().ClearPendingBackgroundMessages();
		// 10000 blocks of 4096 bytes, about 39 MB
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, freeStorage ? 10000 : 0, freeStorage ? 10000 : 0);
	}

	/** The intent the launcher sends to open the package. */
	public static Intent launchIntent()
	{
		Application app = RuntimeEnvironment.getApplication();
		// Resolved from the manifest, so it names whatever activity is the launcher entry.
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	public static Main launch()
	{
		return screen(Robolectric.buildActivity(Main.class, launchIntent()).setup().get());
	}

	/** Types the age into the terms screen that Main opened and accepts it. */
	public static void enterAge(Main main, String age)
	{
		// The terms screen is reached through the intent Main started, not built directly.
		Intent termsIntent = shadowOf(main).getNextStartedActivity();
		TermsDialogActivity terms = screen(Robolectric.buildActivity(TermsDialogActivity.class, termsIntent).setup().get());
		// The first child of the content view is taken to be the form.
		ViewGroup form = (ViewGroup) ((ViewGroup) terms.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(1)).setText(age);
		// Relies on the form's layout: child 1 is the age field and child 2 is the accept button.
		form.getChildAt(2).performClick();
	}

	/** Follows the intent that the activity started to the activity that declares it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> follow(Activity from) throws ClassNotFoundException
	{
		Intent next = shadowOf(from).getNextStartedActivity();
		// The activity class comes from resolving the intent against the manifest, so the test
		// follows the intent's real target.
		String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name;
		// setup runs create, start, post-create, resume and visible, so the returned activity is
		// resumed.
		ActivityController<T> controller = Robolectric.buildActivity((Class<T>) Class.forName(name), next).setup();
		screen(controller.get());
		return controller;
	}

	/** The game activity, started from the launcher with the given age, under its controller. */
	public static <T extends Activity> ActivityController<T> startGame(String age) throws ClassNotFoundException
	{
		// Storage is reported as free. Then the launcher, terms and game steps run in that order.
		newProcess(true);
		Main main = launch();
		enterAge(main, age);
		return follow(main);
	}

	public static <T extends Activity> T start(String age) throws ClassNotFoundException
	{
		return GameStart.<T>startGame(age).get();
	}

	/** Runs the main looper until the condition holds: work on other threads posts back to it. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception
	{
		// Runs at most 250 rounds with 20 ms sleeps, about 5 seconds. If the condition never holds
		// it returns without failing, so callers assert afterwards.
		for (int i = 0; i < 250 && !condition.call(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static <T extends Activity> T screen(T activity)
	{
		// Printing each screen makes a test's output show which screens were reached.
		System.out.println("Screen: " + activity.getClass().getName());
		return activity;
	}
}
