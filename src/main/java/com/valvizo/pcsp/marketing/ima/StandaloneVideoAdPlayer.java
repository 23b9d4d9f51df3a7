/*
 * A VideoView where play stands for start, with a saved position that restorePosition seeks back
 * to.
 */
package com.valvizo.pcsp.marketing.ima;

import android.content.Context;
import android.widget.VideoView;

/**
 * The video view that plays an ad. It keeps its own position, so play can go on where it stopped
 * when its view is moved to a new holder.
 */
public class StandaloneVideoAdPlayer extends VideoView {

	/**
	 * Starts at 0, so a restore before any save seeks to the beginning; each save overwrites it.
	 */
	private int mSavedPosition = 0;

	public StandaloneVideoAdPlayer(Context context) {
		super(context);
	}

	public void play() {
		start();
	}

	public void savePosition() {
		mSavedPosition = getCurrentPosition();
	}

	public void restorePosition() {
		seekTo(mSavedPosition);
	}
}
