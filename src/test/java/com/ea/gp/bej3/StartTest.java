/*
 * Follows the launch path through Main and the age gate that GameStart.start answers with a given
 * age. It checks that the game starts in either case, with its views nested and the age and birth
 * date saved. It also checks that a relaunch in the same process skips straight to the game, that
 * a launcher which is not the task root finishes without starting anything, and that a German
 * locale saves the impressum flag. Last, low storage shows an alert whose OK button finishes Main.
 */
package com.ea.gp.bej3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.ea.blast.GameStart;
import com.ea.game.bejeweled3.Bejeweled3Activity;
import com.ea.game.bejeweled3.COPPAActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	/**
	 * The start flow stores age, birth date and the impressum flag in the default shared
	 * preferences, which is where these tests read them.
	 */
	private static SharedPreferences prefs()
	{
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void ageMetStartsTheGameWithAgeAndBirthDateSaved() throws Exception
	{
		Bejeweled3Activity game = GameStart.start("30");

		assertTrue(Engine.calls.contains("NativeOnCreate"));
		// The GL view sits inside the relative layout, which in turn sits inside the frame layout.
		assertSame(game.mRelativeLayout, game.mGLView.getParent());
		assertSame(game.mFrameLayout, game.mRelativeLayout.getParent());
		assertTrue(COPPAActivity.getIsAgeVerificationCriteriaMet());
		assertTrue(Bejeweled3Activity.ageCompliant);
		assertEquals(30, prefs().getInt("age", 0));
		// The birth date is derived from the age: at age 30 the stored year is the current year
		// minus 30, and the month is stored 1-based because Calendar.MONTH counts from 0.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 30, prefs().getInt("dobyear", 0));
		assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, prefs().getInt("dobmonth", 0));
		assertFalse(prefs().contains("RequiresImpressum"));
	}

	@Test
	public void ageNotMetStillStartsTheGame() throws Exception
	{
		Bejeweled3Activity game = GameStart.start("9");

		// An unmet age gives gAgeVerified 2 and a non-compliant game, yet the game still becomes
		// MainActivity.instance and starts the engine.
		assertEquals(2, COPPAActivity.gAgeVerified);
		assertFalse(Bejeweled3Activity.ageCompliant);
		assertEquals(9, prefs().getInt("age", 0));
		assertSame(game, com.ea.blast.MainActivity.instance);
		assertTrue(Engine.calls.contains("NativeOnCreate"));
	}

	@Test
	public void aRelaunchInTheSameProcessSkipsTheTermsScreenAndStartsTheGame() throws Exception
	{
		GameStart.start("30");

		Main again = GameStart.launch();

		// The first call returns the game's start intent, and the second returns null, which shows
		// that nothing else was started.
		assertEquals("android.intent.action.Bej3_F2P", shadowOf(again).getNextStartedActivity().getAction());
		assertNull(shadowOf(again).getNextStartedActivity());
		assertTrue(again.isFinishing());
	}

	@Test
	public void aLauncherInstanceThatIsNotTheTaskRootFinishesAndStartsNothing()
	{
		GameStart.newProcess(true);
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class, GameStart.launchIntent());
		// This is set before setup so that onCreate already sees a launcher that is not the task
		// root.
		shadowOf(controller.get()).setIsTaskRoot(false);

		Main main = controller.setup().get();

		assertTrue(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void impressumFlagIsSavedWhenTheCountryRequiresIt() throws Exception
	{
		GameStart.start("30");

		assertTrue(prefs().getBoolean("RequiresImpressum", false));
	}

	@Test
	public void lowStorageShowsTheAlertAndOkFinishes()
	{
		// With false, the new process reports too little storage, so Main shows the alert instead
		// of starting anything.
		GameStart.newProcess(false);
		Main main = GameStart.launch();

		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals(main.getString(R.string.lowmemory_desc), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		assertNull(shadowOf(main).getNextStartedActivity());

		// The neutral button is the OK button, and idling runs its click handler, which finishes
		// Main.
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
