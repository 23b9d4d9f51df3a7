/*
 * A single process-wide agent hands out one StandaloneVideoAdPlayer and drives its play and pause.
 */
package com.valvizo.pcsp.marketing.ima;

import android.app.Activity;

/**
 * Owns the video ad player. The first activity attached gives the application's context that the
 * player is made with, so the player outlives each GoogleImaActivity.
 */
public class GoogleImaAgent {

	private static final GoogleImaAgent sInstance = new GoogleImaAgent();

	private StandaloneVideoAdPlayer mPlayer;

	public static GoogleImaAgent getInstance() {
		return sInstance;
	}

	public void attachActivity(Activity activity) {
		// Only the first call creates the player, and later activities reuse it. Until it runs,
		// getPlayer returns null, and start, pause and resume need it to have run.
		if (mPlayer == null) {
			mPlayer = new StandaloneVideoAdPlayer(activity.getApplicationContext());
		}
	}

	public StandaloneVideoAdPlayer getPlayer() {
		return mPlayer;
	}

	public void start() {
		mPlayer.play();
	}

	public void pause() {
		mPlayer.pause();
	}

	public void resume() {
		// Does the same as start: play goes on from the player's current position.
		mPlayer.play();
	}
}
