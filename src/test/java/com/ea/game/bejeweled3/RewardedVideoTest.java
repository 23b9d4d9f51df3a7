/*
 * Covers GoogleAdsManager's rewarded video flow as the running game uses it. Both slots load when
 * the game starts. A show reports open, reward and close to the engine and then reloads. An ad
 * left past its expiry is reloaded instead of shown. The consent values given to each mediation
 * network and to the ad request follow age compliance and the usage-sharing flag. Load callbacks
 * are queued on the main looper, so each step is followed by idle before anything is asserted.
 */
package com.ea.game.bejeweled3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.ea.blast.GameStart;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.mediation.VungleConsent;
import com.vungle.warren.Vungle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest
{
	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bothSlotsLoadAtStartAndAShowReachesTheEngineThenReloads() throws Exception
	{
		GameStart.start("30");
		GoogleAdsManager ads = Bejeweled3Activity.mGoogleAdsManager;
		idle();
		assertTrue(ads.isRewardVideoAvailable());
		// Two availability events at start mean both slots finished loading.
		assertEquals(2, Collections.frequency(Engine.calls, "nativeOnVideoAvailabilityChanged true"));
		Engine.calls.clear();

		ads.showRewardedVideo(ads.PLACEMENT_REWARDBONUS);
		idle();

		// After the close, the used slot reloads, which gives the final availability event.
		assertEquals(Arrays.asList("nativeOnRewardedVideoAdOpened", "nativeOnRewardedVideoAdRewarded reward 1",
				"nativeOnRewardedVideoAdClosed", "nativeOnVideoAvailabilityChanged true"), Engine.calls);
		// Calls were not cleared after the show, so the count of one is that reload; loadAllAds
		// with both slots already filled adds no event.
		ads.loadAllAds();
		idle();
		assertEquals(1, Collections.frequency(Engine.calls, "nativeOnVideoAvailabilityChanged true"));
	}

	@Test
	public void anExpiredAdIsNotShownButLoadedAgain() throws Exception
	{
		GameStart.start("30");
		GoogleAdsManager ads = Bejeweled3Activity.mGoogleAdsManager;
		idle();
		// Advancing the clock two hours puts the loaded ads past expiry, so the next show only
		// reloads, and the show after it opens the fresh ad.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
		Engine.calls.clear();

		ads.showRewardedVideo(ads.PLACEMENT_REWARDBONUS);
		idle();

		assertEquals(Arrays.asList("nativeOnVideoAvailabilityChanged true"), Engine.calls);
		ads.showRewardedVideo(ads.PLACEMENT_REWARDBONUS);
		idle();
		assertTrue(Engine.calls.contains("nativeOnRewardedVideoAdOpened"));
	}

	/** Loads rewarded ads as the game does, and reads the consent that reached each ad network and the request. */
	private static List<Object> consentFor(String age, boolean usageSharing) throws Exception
	{
		GameStart.start(age);
		// The flag is set after start but before the new manager loads, so the load reads the
		// value set here.
		Bejeweled3Activity.usageSharing = usageSharing;
		// A new manager is used so that consent is computed with the current age and flag, not
		// with those in force when the game started.
		new GoogleAdsManager(Bejeweled3Activity.instance).loadAllAds();
		idle();
		PublisherAdRequest request = RewardedAd.getLastRequest();
		Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
		// The values are returned in a fixed order, matching the expected lists: per-network
		// consent, the age-restricted flag, child-directed treatment, then the request's npa,
		// tfua, coppa, underage, optout and max_ad_content_rating extras.
		return Arrays.asList(AdColonyMediationAdapter.getAppOptions().getGDPRConsentString(), MetaData.getCommitted("gdpr.consent"),
				IronSource.getConsent(), AppLovinPrivacySettings.hasUserConsent(null), AppLovinPrivacySettings.isAgeRestrictedUser(null),
				VungleConsent.getCurrentVungleConsent(), request.getChildDirectedTreatment(), extras.getString("npa"),
				extras.getString("tfua"), extras.getString("coppa"), extras.getString("underage"), extras.getString("optout"),
				extras.getString("max_ad_content_rating"));
	}

	@Test
	public void consentFollowsAgeComplianceAndUsageSharing() throws Exception
	{
		// An adult who shares usage gives consent everywhere and is not tagged as a child, so npa
		// is "0".
		assertEquals(Arrays.asList("1", true, true, true, false, Vungle.Consent.OPTED_IN, false, "0", "0", "no", "no", "no", "G"),
				consentFor("30", true));
		// A nine-year-old refuses every consent and is tagged as a child, age-restricted and under
		// age; the content rating stays "G" in all three cases.
		assertEquals(Arrays.asList("0", false, false, false, true, Vungle.Consent.OPTED_OUT, true, "1", "1", "yes", "yes", "yes", "G"),
				consentFor("9", true));
		// an age compliant user who shares no usage gives no consent, but is not tagged as a child
		assertEquals(Arrays.asList("0", false, false, false, false, Vungle.Consent.OPTED_OUT, false, "1", "1", "no", "no", "yes", "G"),
				consentFor("30", false));
	}
}
