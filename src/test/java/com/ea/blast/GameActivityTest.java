/*
 * Robolectric tests that the game activity passes its life cycle, configuration changes, NFC
 * intents, keys, touches and GL renderer calls to native code, checked as strings in Engine.calls.
 * Most tests start from GameStart, which runs the launcher and terms flow first. They then clear
 * Engine.calls before the step under test, so only that step's calls remain.
 */
package com.ea.blast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ea.game.bejeweled3.Bejeweled3Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
	private static long count(String call)
	{
		// Counts exact matches, so a call recorded with arguments must be given with those
		// arguments.
		return Collections.frequency(Engine.calls, call);
	}

	@Test
	public void lifeCycleReachesTheEngine() throws Exception
	{
		ActivityController<Bejeweled3Activity> game = GameStart.startGame("30");
		Bejeweled3Activity activity = game.get();

		// At start, the activity asks for its natural orientation.
		assertEquals(activity.getNaturalOrientation(), activity.getRequestedOrientation());
		// A receiver for media unmount is registered on the application.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(w -> w.intentFilter.hasAction(Intent.ACTION_MEDIA_UNMOUNTED)));
		assertTrue(Engine.calls.containsAll(Arrays.asList("NativeOnCreate", "NativeOnResume false")));

		Engine.calls.clear();
		// Stopping marks the activity stopped. The restart then records no native call of its own,
		// and resume reports false, as it did at creation.
		game.pause().stop();
		assertTrue(activity.IsActivityStopped());
		game.restart().resume();
		assertFalse(activity.IsActivitySuspended());
		game.windowFocusChanged(true);
		activity.onLowMemory();
		activity.onBackPressed();
		// The expected order follows the controller's calls; low memory and back add one call
		// each.
		assertEquals(Arrays.asList("NativeOnPause", "NativeOnStop", "NativeOnResume false",
				"NativeOnWindowFocusChanged true", "NativeOnLowMemory", "NativeOnBackPressed"), Engine.calls);
		// Back is forwarded to native code and does not finish the activity.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void orientationChangeIsReportedOnlyWhenItChanged() throws Exception
	{
		ActivityController<Bejeweled3Activity> game = GameStart.startGame("30");
		Configuration landscape = new Configuration(game.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;

		// The controller already delivers onConfigurationChanged. The repeated call brings the
		// same orientation, so it is not reported again.
		game.configurationChange(landscape);
		game.get().onConfigurationChanged(landscape);

		assertEquals(1, count("NativeOnOrientationChanged"));
	}

	@Test
	public void nfcTagsOfANewIntentAreQueuedOnceAndTheIntentCleared() throws Exception
	{
		ActivityController<Bejeweled3Activity> game = GameStart.startGame("30");
		NdefMessage first = new NdefMessage(NdefRecord.createMime("text/plain", "one".getBytes()));
		NdefMessage second = new NdefMessage(NdefRecord.createMime("text/plain", "two".getBytes()));
		Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { first, second });

		// The tag intent arrives while the activity is paused. On resume, both messages are queued
		// in order and the intent is cleared.
		game.pause().newIntent(tag).resume();
		// The second pause and resume find no intent, so nothing is queued twice.
		game.pause().resume();

		assertEquals(Arrays.<Object>asList(first, second), MainActivity.mPendingNFCList);
		assertNull(game.get().getIntent());
	}

	@Test
	public void aSecondCreateInTheSameProcessAsksTheEngineToExit() throws Exception
	{
		// Engine.calls is cleared after the first start, and no newProcess runs before the second
		// create, so the first activity's state is still in place.
		GameStart.startGame("30");
		Engine.calls.clear();

		Robolectric.buildActivity(Bejeweled3Activity.class).create();

		// NativeOsExit is the first call, and no NativeOnCreate follows.
		assertEquals(Arrays.asList("NativeOsExit"), Engine.calls.subList(0, 1));
		assertEquals(0, count("NativeOnCreate"));
	}

	@Test
	public void keysReachTheEngineWithModuleModifierAndCharacter() throws Exception
	{
		Bejeweled3Activity game = GameStart.start("30");
		Engine.calls.clear();

		// Entries read as module id, key code and modifier flag. KEYCODE_A is 29, which types 97
		// plain and 65 with shift.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertTrue(game.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON)));
		// Volume keys return false and record nothing.
		assertFalse(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(game.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));

		assertEquals(Arrays.asList("NativeOnKeyDown 1 29 0", "NativeOnCharacter 1 97", "NativeOnKeyUp 1 29 0",
				"NativeOnKeyDown 1 29 1", "NativeOnCharacter 1 65"), Engine.calls);
	}

	@Test
	public void touchAndGenericMotionReachTheEngineOnePointerAtATime() throws Exception
	{
		Bejeweled3Activity game = GameStart.start("30");
		Engine.calls.clear();
		MotionEvent.PointerProperties[] pointers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		pointers[0].id = 0;
		pointers[1].id = 5;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = 10; coords[0].y = 20; coords[1].x = 30; coords[1].y = 40;

		// Entries read as action, pointer id, x and y; a plain down is action 0 for id 0.
		assertTrue(game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0)));
		// Pointer down at index 1 with ids 0 and 5: id 0 is sent as a move (2) at 10,20, and id 5
		// as a pointer down (5) at 30,40.
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		// Hover move, action 7, goes through the same per-pointer path.
		game.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 7, 8, 0));

		assertEquals(Arrays.asList("NativeOnPointerEvent 0 0 10.0 20.0",
				"NativeOnPointerEvent 2 0 10.0 20.0", "NativeOnPointerEvent 5 5 30.0 40.0",
				"NativeOnPointerEvent 7 0 7.0 8.0"), Engine.calls);
	}

	@Test
	public void keyboardAndNavigationVisibilityChangesReachTheEngine() throws Exception
	{
		ActivityController<Bejeweled3Activity> game = GameStart.startGame("30");
		Configuration config = new Configuration(game.get().getResources().getConfiguration());
		config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
		config.navigationHidden = Configuration.NAVIGATIONHIDDEN_YES;
		Engine.calls.clear();

		// The first call reports both visibilities and also an orientation change. The second,
		// identical call reports nothing.
		game.get().onConfigurationChanged(config);
		game.get().onConfigurationChanged(config);
		config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
		// Only the keyboard flag changed, so only it is reported, now as false.
		game.get().onConfigurationChanged(config);

		assertEquals(Arrays.asList("NativeOnKeyboardVisibilityChanged 1 true", "NativeOnNavigationVisibilityChanged 1 false",
				"NativeOnOrientationChanged", "NativeOnKeyboardVisibilityChanged 1 false"), Engine.calls);
	}

	@Test
	public void rendererForwardsTheGlThreadsCallsAndGuardsItsThread() throws Exception
	{
		Bejeweled3Activity game = GameStart.start("30");
		Engine.calls.clear();
		final AndroidRenderer renderer = new AndroidRenderer(game);
		final Thread.UncaughtExceptionHandler[] handler = new Thread.UncaughtExceptionHandler[1];

		// The renderer is driven from a thread of its own, as GLSurfaceView does, so the handler
		// check sees that thread.
		Thread glThread = new Thread(() -> {
			renderer.onSurfaceCreated(null, null);
			renderer.onSurfaceChanged(null, 640, 480);
			renderer.onDrawFrame(null);
			handler[0] = Thread.currentThread().getUncaughtExceptionHandler();
		});
		glThread.start();
		glThread.join();

		assertEquals(Arrays.asList("NativeOnSurfaceCreated", "NativeOnSurfaceChanged 640 480", "NativeOnDrawFrame"), Engine.calls);
		// By the time the three calls return, the thread's uncaught exception handler is the
		// renderer's GLExceptionHandler.
		assertTrue(handler[0] instanceof AndroidRenderer.GLExceptionHandler);
	}
}
