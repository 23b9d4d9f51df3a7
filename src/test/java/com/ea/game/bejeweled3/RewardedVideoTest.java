package com.ea.game.bejeweled3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.adcolony.sdk.AdColonyAppOptions;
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

import java.util.Arrays;
import java.util.Collections;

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
		assertEquals(2, Collections.frequency(Engine.calls, "nativeOnVideoAvailabilityChanged true"));
		Engine.calls.clear();

		ads.showRewardedVideo(ads.PLACEMENT_REWARDBONUS);
		idle();

		assertEquals(Arrays.asList("nativeOnRewardedVideoAdOpened", "nativeOnRewardedVideoAdRewarded reward 1",
				"nativeOnRewardedVideoAdClosed", "nativeOnVideoAvailabilityChanged true"), Engine.calls);
		ads.loadAllAds();
		idle();
		assertEquals(1, Collections.frequency(Engine.calls, "nativeOnVideoAvailabilityChanged true"));
	}

	@Test
	public void consentFollowsAgeComplianceAndUsageSharing() throws Exception
	{
		GameStart.start("30");
		Bejeweled3Activity.usageSharing = true;
		new GoogleAdsManager(Bejeweled3Activity.instance).loadAllAds();
		idle();
		AdColonyAppOptions options = AdColonyMediationAdapter.getAppOptions();
		PublisherAdRequest request = RewardedAd.getLastRequest();
		Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
		assertEquals(Arrays.asList("1", true, true, true, false, Vungle.Consent.OPTED_IN, false, "0", "0", "no", "no", "no", "G"),
				Arrays.asList(options.getGDPRConsentString(), MetaData.getCommitted("gdpr.consent"), IronSource.getConsent(),
						AppLovinPrivacySettings.hasUserConsent(null), AppLovinPrivacySettings.isAgeRestrictedUser(null),
						VungleConsent.getCurrentVungleConsent(), request.getChildDirectedTreatment(), extras.getString("npa"),
						extras.getString("tfua"), extras.getString("coppa"), extras.getString("underage"), extras.getString("optout"),
						extras.getString("max_ad_content_rating")));

		GameStart.start("9");
		Bejeweled3Activity.usageSharing = true;
		new GoogleAdsManager(Bejeweled3Activity.instance).loadAllAds();
		idle();
		request = RewardedAd.getLastRequest();
		extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
		assertEquals(Arrays.asList("0", false, false, false, true, Vungle.Consent.OPTED_OUT, true, "1", "1", "yes", "yes", "yes", "G"),
				Arrays.asList(options.getGDPRConsentString(), MetaData.getCommitted("gdpr.consent"), IronSource.getConsent(),
						AppLovinPrivacySettings.hasUserConsent(null), AppLovinPrivacySettings.isAgeRestrictedUser(null),
						VungleConsent.getCurrentVungleConsent(), request.getChildDirectedTreatment(), extras.getString("npa"),
						extras.getString("tfua"), extras.getString("coppa"), extras.getString("underage"), extras.getString("optout"),
						extras.getString("max_ad_content_rating")));
	}

	@Test
	public void anAgeCompliantUserWhoSharesNoUsageGivesNoConsentButNoChildTag() throws Exception
	{
		GameStart.start("30");
		Bejeweled3Activity.usageSharing = false;
		new GoogleAdsManager(Bejeweled3Activity.instance).loadAllAds();
		idle();

		Bundle extras = RewardedAd.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class);
		assertEquals(Arrays.asList(false, false, "1", "no", "yes"), Arrays.asList(IronSource.getConsent(),
				AppLovinPrivacySettings.isAgeRestrictedUser(null), extras.getString("npa"), extras.getString("coppa"), extras.getString("optout")));
	}
}
