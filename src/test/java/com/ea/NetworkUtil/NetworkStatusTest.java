/*
 * Robolectric tests of how the network status code maps the active network to native type codes,
 * and how the monitor reports connectivity broadcasts. Each test starts the game through GameStart
 * and drives the shadow ConnectivityManager. It then compares the calls that reached native code,
 * as recorded in Engine.calls.
 */
package com.ea.NetworkUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ea.blast.GameStart;
import com.ea.game.bejeweled3.Bejeweled3Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Intent;

import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class NetworkStatusTest
{
	private static NetworkInfo network(int type)
	{
		// A connected, available NetworkInfo of the given type, so the type is the only thing that
		// differs between cases.
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
	}

	@Test
	public void activeNetworkTypeCodes() throws Exception
	{
		Bejeweled3Activity game = GameStart.start("30");
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE));
		List<Integer> codes = new ArrayList<Integer>();

		for (NetworkInfo info : new NetworkInfo[] { network(ConnectivityManager.TYPE_MOBILE), network(ConnectivityManager.TYPE_WIFI),
				network(ConnectivityManager.TYPE_WIMAX), network(ConnectivityManager.TYPE_ETHERNET), null })
		{
			connectivity.setActiveNetworkInfo(info);
			// A null entry clears the active network, which is the case with no connection.
			codes.add(ConnectionStatusAndroid.getActiveDataNetworkType());
		}

		// Mobile, Wi-Fi, WiMAX and Ethernet give 2, 3, 4 and 1. No network gives 1, the same code
		// as Ethernet.
		assertEquals(Arrays.asList(2, 3, 4, 1, 1), codes);
		// Shows that the game activity's onCreate started both services.
		assertTrue(Engine.calls.containsAll(Arrays.asList("ConnectionStatusAndroid.Startup", "ConnectionStatusMonitorAndroid.Startup")));
	}

	@Test
	public void theMonitorReportsEachChangeOnceWhileRegistered() throws Exception
	{
		Bejeweled3Activity game = GameStart.start("30");
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE));
		ConnectionStatusMonitorAndroid monitor = new ConnectionStatusMonitorAndroid();
		// Cleared after the monitor is built, so only the broadcasts below are checked.
		Engine.calls.clear();

		connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
		changed(game);
		changed(game);
		monitor.pauseMonitor();
		connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
		changed(game);
		monitor.resumeMonitor();
		changed(game);
		monitor.destroy();
		monitor.destroy();
		connectivity.setActiveNetworkInfo(null);
		changed(game);

		// Wi-Fi is reported once for two broadcasts. Mobile is not reported while paused, only
		// after resume. Nothing is reported after destroy, which can be called twice.
		assertEquals(Arrays.asList("onActiveDataNetworkTypeChanged 3", "onActiveDataNetworkTypeChanged 2"), Engine.calls);
	}

	private static void changed(Context context)
	{
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast is delivered through the main looper, so idling it runs the receivers
		// before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
