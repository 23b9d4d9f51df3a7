/*
 * Holds a debug switch and log tag; messages reach Android's debug log only after EnableDebugLog
 * turns logging on.
 */
package com.ea.game.bejeweled3;

import android.util.Log;

public class DebugLog
{
	public boolean mDebugLog = false;
	public String TAG = "";

	public void EnableDebugLog(boolean debugOn, String tag)
	{
		mDebugLog = debugOn;
		TAG = tag;
		DebugLog("EnableDebugLog" + debugOn);
	}

	public void DebugLog(String msg)
	{
		if(mDebugLog)
			Log.d(TAG, msg);
	}
}
