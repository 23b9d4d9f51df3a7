/*
 * Shows a full-screen video ad whose player view and playback are owned by the GoogleImaAgent
 * singleton. On creation the activity registers with the agent, wraps the agent's player in a
 * FrameLayout, starts the agent and restores the playback position. Later lifecycle callbacks save
 * the position before the player is detached and forward pause and resume to the agent. The back
 * key is ignored.
 */
package com.valvizo.pcsp.marketing.ima;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class GoogleImaActivity extends Activity {
	
	private FrameLayout mVideoHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		// This runs before start() and before the player is fetched from the agent.
		GoogleImaAgent.getInstance().attachActivity(this);
		
		if (mVideoHolder == null) {
            mVideoHolder = new FrameLayout(this);
        	// The player view comes from the singleton and outlives this activity. A view can have
        	// only one parent, so onDestroy removes it from this holder before it can be attached
        	// again.
        	mVideoHolder.addView(GoogleImaAgent.getInstance().getPlayer());
        }
		
		addContentView(mVideoHolder, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT));
	
		GoogleImaAgent.getInstance().start();
        
	    GoogleImaAgent.getInstance().getPlayer().restorePosition();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Android only calls this when the manifest declares the change as handled. In that case
		// the activity is not recreated, and the player is detached, re-added to the same holder
		// and playback resumes from the saved position.
		StandaloneVideoAdPlayer curPlayer = GoogleImaAgent.getInstance().getPlayer();
		
		if (curPlayer != null) {
			curPlayer.savePosition();
			mVideoHolder.removeView(curPlayer);
		}
        super.onConfigurationChanged(newConfig);
        
        mVideoHolder.addView(curPlayer);
        curPlayer.restorePosition();
        curPlayer.play();
	}
	
    @Override
    protected void onSaveInstanceState(Bundle icicle) {
        StandaloneVideoAdPlayer curPlayer = GoogleImaAgent.getInstance().getPlayer();
        // Only the player's position is saved. Nothing is written into the Bundle.
        curPlayer.savePosition();
        super.onSaveInstanceState(icicle);
    }
    
	@Override
	protected void onDestroy() {
		StandaloneVideoAdPlayer curPlayer = GoogleImaAgent.getInstance().getPlayer();
		
		if (curPlayer != null) {
			curPlayer.savePosition();
			mVideoHolder.removeView(curPlayer);
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
	  super.onPause();
	  // Pausing and resuming follow the activity's visibility, so the ad stops whenever the
	  // activity leaves the foreground.
	  GoogleImaAgent.getInstance().pause();
	}

	@Override
	protected void onResume() {
	  super.onResume();
	  GoogleImaAgent.getInstance().resume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// block back key while playing ad
	}
}
