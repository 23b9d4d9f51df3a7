/*
 * Robolectric tests of LocationManagerAndroid and NearFieldCommunicationAndroid in a started game.
 * The location tests set which providers are enabled on the shadow LocationManager, feed locations
 * through it and idle the main looper. They then check the requests it holds and the calls
 * recorded in Engine.calls. The NFC tests set up the shadow adapter and check the callbacks, the
 * beam message and the queue of tags read from intents.
 */
package com.ea.blast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;

import com.ea.game.bejeweled3.Bejeweled3Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.Arrays;

import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class LocationAndNfcTest
{
	private static Location at(String provider, double latitude, double longitude, float accuracy)
	{
		// Builds a location with only its provider, position and accuracy set.
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		return location;
	}

	private static ShadowLocationManager locationManager(Context context)
	{
		return shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
	}

	/** The engine's usual start: options first, then updates on, with only GPS enabled. */
	private static LocationManagerAndroid enabledWithOnlyGps(ShadowLocationManager locations)
	{
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		LocationManagerAndroid location = new LocationManagerAndroid();
		location.SetMinPeriodMs(1000);
		location.SetMinDistance(10);
		location.SetEnabled(true);
		// Idling the looper makes any work posted by SetEnabled run before the caller checks
		// anything.
		shadowOf(Looper.getMainLooper()).idle();
		return location;
	}

	@Test
	public void locationUpdatesOfTheChosenProviderReachTheEngine() throws Exception
	{
		Bejeweled3Activity game = GameStart.start("30");
		ShadowLocationManager locations = locationManager(game);
		// The last known location is set before enabling, so it is what the cache holds.
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(LocationManager.GPS_PROVIDER, 1.5, 2.5, 3f));
		LocationManagerAndroid location = enabledWithOnlyGps(locations);
		Engine.calls.clear();

		locations.simulateLocation(at(LocationManager.GPS_PROVIDER, 48.0, 11.0, 5f));
		// Updates stop once disabled, so the second location is not reported.
		location.SetEnabled(false);
		shadowOf(Looper.getMainLooper()).idle();
		locations.simulateLocation(at(LocationManager.GPS_PROVIDER, 50.0, 12.0, 5f));

		// Only the update that arrived while enabled reaches native code.
		assertEquals(Arrays.asList("NativeOnLocationChanged 48.0 11.0 5.0"), Engine.calls);
		// The cache still holds the last known location from enabling, 1.5, 2.5 and 3, not the
		// later update.
		assertEquals(1.5, location.GetCachedLatitude(), 0);
		assertEquals(2.5, location.GetCachedLongitude(), 0);
		assertEquals(3f, location.GetCachedAccuracy(), 0);
	}

	@Test
	public void optionsReRegisterOnlyWhenTheyChange() throws Exception
	{
		Bejeweled3Activity game = GameStart.start("30");
		ShadowLocationManager locations = locationManager(game);
		LocationManagerAndroid location = enabledWithOnlyGps(locations);

		// Setting the same values again leaves the single request at its 1000 ms interval.
		location.SetMinPeriodMs(1000);
		location.SetMinDistance(10);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1000, locations.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());

		// A new period replaces the request rather than adding one: there is still one request,
		// now at 5000 ms.
		location.SetMinPeriodMs(5000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size());
		assertEquals(5000, locations.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());

		location.SetAccuracy(33);
		// 33 maps to ACCURACY_HIGH, as accuracyMappingAndAccessCheck also shows.
		assertEquals(Criteria.ACCURACY_HIGH, location.mCriteria.getHorizontalAccuracy());
	}

	@Test
	public void providerChangesReChooseTheProvider() throws Exception
	{
		Bejeweled3Activity game = GameStart.start("30");
		ShadowLocationManager locations = locationManager(game);
		LocationManagerAndroid location = enabledWithOnlyGps(locations);
		// with low power asked for, network is the best provider whenever GPS is not forced
		location.mCriteria.setPowerRequirement(Criteria.POWER_LOW);

		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Once network is enabled and reported, updates move there: the GPS request is removed and
		// one network request is made.
		location.onProviderEnabled(LocationManager.NETWORK_PROVIDER);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		assertEquals(1, locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).size());

		location.onProviderDisabled(LocationManager.GPS_PROVIDER);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// With network off as well, no enabled provider is better, so registration goes back to
		// GPS even though GPS was reported disabled.
		location.onProviderDisabled(LocationManager.NETWORK_PROVIDER);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
		assertEquals(1, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size());
	}

	@Test
	public void anEnabledProviderIsChosenOverADisabledBetterOneAndADisabledChoiceIsRegisteredOnce() throws Exception
	{
		Bejeweled3Activity game = GameStart.start("30");
		ShadowLocationManager locations = locationManager(game);
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		main.idle();

		// the registration alone: a listener on a disabled provider is told so at once
		new LocationManagerAndroid().SetEnabled(true);
		main.runOneTask();

		// The enabled network provider wins over the disabled GPS provider.
		assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		assertEquals(1, locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).size());

		// with every provider off, the disabled provider chosen is told so and stays registered
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// The loop is bounded to 20 tasks, so an endless cycle of disable notices and
		// re-registrations would leave the looper busy and fail the isIdle check.
		for (int i = 0; i < 20 && !main.isIdle(); i++)
		{
			main.runOneTask();
		}
		assertTrue(main.isIdle());
		// GPS ends up with exactly one request.
		assertEquals(1, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size());
	}

	@Test
	public void accuracyMappingAndAccessCheck() throws Exception
	{
		Bejeweled3Activity game = GameStart.start("30");

		// 31, 32 and 33 give low, medium and high. Any other value, such as 99, falls back to low.
		assertEquals(Arrays.asList(Criteria.ACCURACY_LOW, Criteria.ACCURACY_MEDIUM, Criteria.ACCURACY_HIGH, Criteria.ACCURACY_LOW),
				Arrays.asList(LocationManagerAndroid.StdToRawAccuracy(31), LocationManagerAndroid.StdToRawAccuracy(32),
						LocationManagerAndroid.StdToRawAccuracy(33), LocationManagerAndroid.StdToRawAccuracy(99)));
		LocationManagerAndroid location = new LocationManagerAndroid();
		assertTrue(location.IsAccessGranted());
		// The mutable package info lets the test remove the requested permissions, after which
		// access is denied.
		PackageInfo info = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
		info.requestedPermissions = new String[0];
		info.requestedPermissionsFlags = new int[0];
		assertFalse(location.IsAccessGranted());
	}

	@Test
	public void nfcAvailabilityFollowsTheAdapterAndInitRegistersTheBeamCallbacks() throws Exception
	{
		Bejeweled3Activity game = GameStart.start("30");
		shadowOf(game.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ShadowNfcAdapter.setNfcHardwareExists(true);
		NearFieldCommunicationAndroid nfc = new NearFieldCommunicationAndroid();
		ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(game));
		adapter.setEnabled(false);
		// Init returns false while the adapter is disabled and true once it is enabled.
		assertFalse(nfc.Init());
		adapter.setEnabled(true);
		assertTrue(nfc.Init());
		// Init registers the object itself as both the push message callback and the push complete
		// callback.
		assertSame(nfc, adapter.getNdefPushMessageCallback());
		assertSame(nfc, adapter.getOnNdefPushCompleteCallback());
	}

	@Test
	public void beamMessageCarriesTheEngineTextAndTheApplicationRecord() throws Exception
	{
		Bejeweled3Activity game = GameStart.start("30");
		NearFieldCommunicationAndroid nfc = new NearFieldCommunicationAndroid();
		nfc.Init();
		// 7 is the user data value handed back on push completion, as checked below.
		nfc.RegisterUserData(7);

		// No message is made before the engine provides a text.
		assertNull(nfc.createNdefMessage(null));
		Engine.proximityText = "score 100";
		// With a text, record 0 is a text/plain record carrying it, and record 1 is the
		// application record for this package.
		NdefRecord[] records = nfc.createNdefMessage(null).getRecords();
		assertEquals("text/plain", records[0].toMimeType());
		assertEquals("score 100", new String(records[0].getPayload()));
		assertEquals(NdefRecord.createApplicationRecord(game.getPackageName()), records[1]);
		nfc.EnableAAR(false);
		// EnableAAR(false) drops the application record, leaving only the text.
		assertEquals(1, nfc.createNdefMessage(null).getRecords().length);

		nfc.onNdefPushComplete(null);
		// Completion reports the registered value 7 to native code.
		assertTrue(Engine.calls.contains("cbNFCCompletedTX 7"));
	}

	@Test
	public void aTagReachesTheRunningGameAndIsReadOldestFirst() throws Exception
	{
		ActivityController<Bejeweled3Activity> game = GameStart.startGame("30");
		Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain").putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {
				new NdefMessage(NdefRecord.createMime("text/plain", "one".getBytes())), new NdefMessage(NdefRecord.createMime("text/plain", "two".getBytes())) });
		ActivityInfo target = game.get().getPackageManager().resolveActivity(tag, 0).activityInfo;
		assertEquals(Bejeweled3Activity.class.getName(), target.name);
		// With singleTask, the tag intent goes to the running instance through onNewIntent instead
		// of creating a new activity.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, target.launchMode);

		game.pause().newIntent(tag).resume();

		// MainActivity.instance is still the same activity, so no second one was created.
		assertSame(game.get(), MainActivity.instance);
		NearFieldCommunicationAndroid nfc = new NearFieldCommunicationAndroid();
		// GetPendingNFC returns the queued texts oldest first, and null once the queue is empty.
		assertEquals(Arrays.asList("one", "two", null), Arrays.asList(nfc.GetPendingNFC(), nfc.GetPendingNFC(), nfc.GetPendingNFC()));
	}
}
