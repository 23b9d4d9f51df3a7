/*
 * Runs GoogleImaActivity under Robolectric around the agent's single video player and checks
 * playback state, placement, rotation, back handling and the kept position. The same player object
 * outlives the screen, so the last part starts a second screen with it.
 */
package com.valvizo.pcsp.marketing.ima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoAdScreenTest
{
	@Test
	public void theAgentsPlayerPlaysFullScreenKeepsItsPositionAndBackIsBlocked()
	{
		ActivityController<GoogleImaActivity> screen = Robolectric.buildActivity(GoogleImaActivity.class).setup();
		StandaloneVideoAdPlayer player = GoogleImaAgent.getInstance().getPlayer();
		View holder = (View) player.getParent();
		// Setup alone starts playback, inside a holder placed in the activity's content view.
		assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
		assertEquals(holder.getParent(), screen.get().findViewById(android.R.id.content));

		screen.pause();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(player).getCurrentVideoState());
		screen.resume();
		assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());

		player.seekTo(5000);
		Configuration landscape = new Configuration(screen.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// After a rotation the player keeps its holder, its position and its playing state.
		screen.configurationChange(landscape);
		assertEquals(holder, player.getParent());
		assertEquals(5000, player.getCurrentPosition());
		assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());

		screen.get().onBackPressed();
		assertFalse(screen.get().isFinishing());

		screen.pause().stop().destroy();
		// Destroying the screen detaches the player; the seek to 0 made while it is detached is
		// undone by the next screen, which puts back the 5000 it kept.
		assertNull(player.getParent());
		player.seekTo(0);
		Robolectric.buildActivity(GoogleImaActivity.class).setup();
		assertEquals(5000, player.getCurrentPosition());
	}
}
