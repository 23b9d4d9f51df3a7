/*
 * Robolectric tests of DisplayAndroidDelegate and DeviceOrientationHandlerAndroidDelegate inside a
 * started game. They check how engine orientation codes become requested screen orientations on
 * naturally portrait, naturally landscape and listed devices, and how display rotation and the
 * auto-rotate setting map back to engine codes. They also check how views are placed in the game's
 * relative layout and how device angles are reported. Results are read from the activity and from
 * Engine.calls.
 */
package com.ea.blast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.Surface;
import android.view.View;

import com.ea.game.bejeweled3.Bejeweled3Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class DisplayAndOrientationTest
{
	// The engine's codes, as the stand-in gives them: normal, upside down, rotated left, rotated right, unknown
	private static final int[] STD_ORIENTATIONS = { 1, 2, 3, 4, 5 };

	/**
	 * Sets each code of STD_ORIENTATIONS in turn and collects, in the same order, the orientation
	 * the activity was asked for after each one.
	 */
	private static List<Integer> requestedFor(Bejeweled3Activity game, DisplayAndroidDelegate display)
	{
		List<Integer> requested = new ArrayList<Integer>();
		for (int orientation : STD_ORIENTATIONS)
		{
			display.SetStdOrientation(orientation);
			requested.add(game.getRequestedOrientation());
		}
		return requested;
	}

	@Test
	public void setStdOrientationOnANaturallyPortraitDevice() throws Exception
	{
		Bejeweled3Activity game = GameStart.start("30");
		DisplayAndroidDelegate display = new DisplayAndroidDelegate();

		assertEquals(game.getResources().getDisplayMetrics().xdpi, display.GetDpiX(), 0f);
		// On the default portrait device, normal and upside down become the two portrait
		// orientations. Rotated left becomes reverse landscape, rotated right becomes landscape,
		// and unknown becomes unspecified.
		assertEquals(Arrays.asList(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
				ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED), requestedFor(game, display));
	}

	@Test
	@Config(qualifiers = "land")
	public void setStdOrientationOnANaturallyLandscapeDevice() throws Exception
	{
		Bejeweled3Activity game = GameStart.start("30");
		// a tablet held as it is made to be: wider than tall at rotation 0
		shadowOf(game.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_0);

		// With a landscape natural orientation the pairs swap: normal and upside down become
		// landscape and reverse landscape, and rotated left and right become portrait and reverse
		// portrait.
		assertEquals(Arrays.asList(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED), requestedFor(game, new DisplayAndroidDelegate()));
	}

	@Test
	public void setStdOrientationSwapsLandscapeOnTheListedDevices() throws Exception
	{
		// This manufacturer and model are on the delegate's device list.
		ShadowBuild.setManufacturer("Amazon");
		ShadowBuild.setModel("KFTHWI");
		Bejeweled3Activity game = GameStart.start("30");

		// Compared with the plain portrait case, only rotated left and rotated right trade
		// landscape and reverse landscape.
		assertEquals(Arrays.asList(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED), requestedFor(game, new DisplayAndroidDelegate()));
	}

	@Test
	public void getStdOrientationFollowsTheRotation() throws Exception
	{
		Bejeweled3Activity game = GameStart.start("30");
		DisplayAndroidDelegate display = new DisplayAndroidDelegate();
		List<Integer> codes = new ArrayList<Integer>();

		for (int rotation : new int[] { Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270 })
		{
			shadowOf(game.getWindowManager().getDefaultDisplay()).setRotation(rotation);
			codes.add(display.GetStdOrientation());
		}

		// Rotations 0, 90, 180 and 270 give 1, 4, 2 and 3. A quarter turn of the display maps to
		// rotated right, and three quarters maps to rotated left.
		assertEquals(Arrays.asList(1, 4, 2, 3), codes);
	}

	@Test
	public void orientationLockFollowsTheAutoRotateSetting() throws Exception
	{
		Bejeweled3Activity game = GameStart.start("30");
		DisplayAndroidDelegate display = new DisplayAndroidDelegate();
		List<Integer> locks = new ArrayList<Integer>();

		// A null string leaves the setting unreadable as an int; this is the first case checked.
		Settings.System.putString(game.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, null);
		locks.add(display.GetDisplayOrientationLock());
		for (int setting : new int[] { 0, 1, 2 })
		{
			Settings.System.putInt(game.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, setting);
			locks.add(display.GetDisplayOrientationLock());
		}

		// Unreadable gives 10, 0 gives 11 and 1 gives 12. The unexpected value 2 gives 10, like
		// the unreadable case.
		assertEquals(Arrays.asList(10, 11, 12, 10), locks);
	}

	@Test
	public void viewsAreAttachedBroughtToFrontAndDetached() throws Exception
	{
		Bejeweled3Activity game = GameStart.start("30");
		DisplayAndroidDelegate display = new DisplayAndroidDelegate();
		View overlay = new View(game);

		display.AttachView(overlay, 0);
		// Index 1 means the overlay went on top of the single child the layout already held.
		assertEquals(overlay, game.mRelativeLayout.getChildAt(1));
		display.BringToFront(game.mGLView);
		// BringToFront moves the GL view above the overlay.
		assertEquals(game.mGLView, game.mRelativeLayout.getChildAt(1));
		display.DetachView(overlay);
		// A null view adds nothing, so the count below is back to one child.
		display.AttachView(null, 0);

		assertEquals(1, game.mRelativeLayout.getChildCount());
		assertEquals(game.mGLView, display.GetGLView());
		// A nonzero width shows layout has run, so the equality checks below compare real sizes.
		assertTrue(display.GetCurrentWidth() > 0);
		assertEquals(game.mFrameLayout.getWidth(), display.GetCurrentWidth());
		assertEquals(game.mFrameLayout.getHeight(), display.GetCurrentHeight());
	}

	@Test
	public void deviceOrientationBandsAreReportedOnlyOnChange() throws Exception
	{
		GameStart.start("30");
		DeviceOrientationHandlerAndroidDelegate orientation = new DeviceOrientationHandlerAndroidDelegate();
		orientation.SetEnabled(true);
		Engine.calls.clear();

		// Engine.calls was cleared after enabling, so only these angles count. An angle in the
		// band last reported is dropped, which is why eight angles give five reports.
		for (int angle : new int[] { 10, 350, 45, 90, 270, 180, -1, -1 })
		{
			orientation.onOrientationChanged(angle);
		}
		// Gaining focus forgets the last band, so the same -1 is reported again and gives the
		// second 25.
		orientation.OnLifeCycleFocusGained();
		orientation.onOrientationChanged(-1);

		assertEquals(Arrays.asList("NativeOnDeviceOrientationChange 21", "NativeOnDeviceOrientationChange 22",
				"NativeOnDeviceOrientationChange 23", "NativeOnDeviceOrientationChange 24",
				"NativeOnDeviceOrientationChange 25", "NativeOnDeviceOrientationChange 25"), Engine.calls);
	}
}
