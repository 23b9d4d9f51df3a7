package com.valvizo.pcsp.marketing.ima;

import android.app.Activity;

/**
 * Owns the video ad player and the activity that shows it. The player is made with the
 * application's context, so it outlives each GoogleImaActivity.
 */
public class GoogleImaAgent {

	private static final GoogleImaAgent sInstance = new GoogleImaAgent();

	private Activity mActivity;
	private StandaloneVideoAdPlayer mPlayer;

	public static GoogleImaAgent getInstance() {
		return sInstance;
	}

	public void attachActivity(Activity activity) {
		mActivity = activity;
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
		mPlayer.play();
	}
}
