/*
 * Drives the game's Java ads bridge under Robolectric and checks what reaches the Android views
 * and the engine. Each test starts the game activity and takes the bridge object that the
 * nativeInit stub stored in ShadowGoogleAds.bridge. It then calls the bridge and runs the main
 * looper before reading the frame layout's children, their layout params and their last ad
 * requests. Engine events are checked as the strings the stubs append to Engine.calls. The counts
 * and indexes here treat child 0 of the frame layout as not a banner, so banners sit from index 1
 * on, in the order they were added or last shown.
 */
package com.ea.thirdparty.adj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ea.blast.GameStart;
import com.ea.game.bejeweled3.Bejeweled3Activity;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import standin.engine.Engine;
import standin.engine.ShadowGoogleAds;

@RunWith(RobolectricTestRunner.class)
public class GoogleAdsTest
{
	private static final String ADMOB = "ca-app-pub-1/2";
	private static final String PUBLISHER = "/220/banner";

	/**
	 * Set by startGame, or directly by a test; the helpers below read its frame layout, so it must
	 * be set before they are used.
	 */
	private Bejeweled3Activity game;

	/**
	 * Returns whatever the nativeInit stub stored, so this is null unless starting the game
	 * reached nativeInit.
	 */
	private GoogleAds startGame() throws Exception
	{
		ActivityController<Bejeweled3Activity> controller = GameStart.startGame("30");
		game = controller.get();
		return ShadowGoogleAds.bridge;
	}

	/**
	 * Runs everything the preceding calls queued on the main looper, so their view changes are
	 * done before the assertions read the layout.
	 */
	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Index 0 is not a banner in these tests, so the first banner added is banner(1).
	 */
	private View banner(int index)
	{
		return game.mFrameLayout.getChildAt(index);
	}

	// show brings a banner to the front, so after it banners are found by their id
	private AdRequest lastRequest(String id)
	{
		// Starts at 1 and casts every later child to AdView, so it assumes all children past index
		// 0 are banners; an id with no banner gives null.
		for (int i = 1; i < game.mFrameLayout.getChildCount(); i++)
		{
			AdView view = (AdView) banner(i);
			if (view.getAdUnitId().equals(id))
			{
				return (AdRequest) view.getLastRequest();
			}
		}
		return null;
	}

	/**
	 * Layout params hold pixels while the banner sizes passed in are in dp, so expected sizes go
	 * through the display density; at a density of 2, 300 dp gives 600 px, and the int cast drops
	 * any fraction.
	 */
	private int px(int dp)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, game.getResources().getDisplayMetrics());
	}

	@Test
	public void theGameStartsTheBridgeOnceWithItsFrameLayout() throws Exception
	{
		startGame();
		// A second startup with the game already running must not reach nativeInit again; the
		// frequency check counts every recorded nativeInit.
		GoogleAds.startup(game, null);

		assertEquals(1, Collections.frequency(Engine.calls, "GoogleAds.nativeInit"));
		ShadowGoogleAds.bridge.createBanner(ADMOB, GoogleAds.BANNER, 0, 1f, 320, 50);
		idle();
		assertTrue(banner(1) instanceof AdView);
	}

	@Test
	public void bannersAreLaidOutBySizeGravityAndMargins() throws Exception
	{
		GoogleAds ads = startGame();
		// Margins set before the banner exists still apply when it is created, as left 1, top 2,
		// right 3, bottom 4.
		ads.setBannerMargins(ADMOB, 1, 2, 3, 4);
		ads.createBanner(ADMOB, GoogleAds.MEDIUM_RECTANGLE, GoogleAds.BOTTOM | GoogleAds.HCENTER, 1f, 300, 250);
		// Size code 99 matches no constant and comes out as AdSize.BANNER, gravity 0 comes out as
		// Gravity.CENTER, and scale 2 becomes the view's scaleX.
		ads.createBanner(PUBLISHER, 99, 0, 2f, 320, 50);
		// An id that already has a banner adds no view and leaves the first one unchanged: the
		// count below is 4 (child 0 plus three banners), and banner(1) keeps its medium rectangle,
		// margins and bottom gravity.
		ads.createBanner(ADMOB, GoogleAds.BANNER, GoogleAds.TOP | GoogleAds.RIGHT, 1f, 320, 50);
		// With VCENTER and TOP both set, vertical centering wins, so the expected gravity is
		// CENTER_VERTICAL | LEFT.
		ads.createBanner("/220/other", GoogleAds.LEADERBOARD, GoogleAds.VCENTER | GoogleAds.LEFT | GoogleAds.TOP, 1f, 728, 90);
		idle();

		assertEquals(4, game.mFrameLayout.getChildCount());
		AdView admob = (AdView) banner(1);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) admob.getLayoutParams();
		assertEquals(Arrays.asList(px(300), px(250), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 1, 2, 3, 4),
				Arrays.asList(params.width, params.height, params.gravity, params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
		assertEquals(AdSize.MEDIUM_RECTANGLE, admob.getAdSize());

		// The PUBLISHER id gives a PublisherAdView, while the ADMOB id gave an AdView.
		PublisherAdView publisher = (PublisherAdView) banner(2);
		assertEquals(AdSize.BANNER, publisher.getAdSize());
		assertEquals(2f, publisher.getScaleX(), 0f);
		assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) publisher.getLayoutParams()).gravity);
		assertEquals(Gravity.CENTER_VERTICAL | Gravity.LEFT, ((FrameLayout.LayoutParams) banner(3).getLayoutParams()).gravity);
	}

	@Test
	public void showRequestsAnAdAndItsEventsReachTheEngine() throws Exception
	{
		GoogleAds ads = startGame();
		ads.createBanner(ADMOB, GoogleAds.BANNER, 0, 1f, 320, 50);
		ads.createBanner(PUBLISHER, GoogleAds.BANNER, 0, 1f, 320, 50);
		// Showing ADMOB moves it to the last child index, so the banner(2) checked below is the
		// ADMOB banner and PUBLISHER drops to index 1.
		ads.showBanner(ADMOB);
		idle();
		// With nothing set yet, the request has no test devices and no child-directed value at all
		// (null, not false).
		AdRequest plain = lastRequest(ADMOB);
		assertEquals(Arrays.asList(), plain.getTestDevices());
		assertNull(plain.getChildDirectedTreatment());
		assertEquals(View.VISIBLE, banner(2).getVisibility());

		// The test device and the child-directed tag apply to requests made after them, so the
		// PUBLISHER show below carries both.
		ads.setTestDevice("device-1");
		ads.tagForChildDirectedTreatment(true);
		ads.showBanner(PUBLISHER);
		idle();
		AdRequest tagged = lastRequest(PUBLISHER);
		assertEquals(Arrays.asList("device-1"), tagged.getTestDevices());
		assertEquals(Boolean.TRUE, tagged.getChildDirectedTreatment());
		// A load is reported to the engine with the ad unit id, for both kinds of view.
		assertTrue(Engine.calls.containsAll(Arrays.asList("nativeOnAdLoaded " + ADMOB, "nativeOnAdLoaded " + PUBLISHER)));

		// Each listener event is forwarded with the listener's id, and a load error code follows
		// the id; the last four recorded calls must come in this order.
		ads.new GoogleAdsListener(ADMOB).onAdFailedToLoad(3);
		ads.new GoogleAdsListener(ADMOB).onAdOpened();
		ads.new GoogleAdsListener(ADMOB).onAdLeftApplication();
		ads.new GoogleAdsListener(ADMOB).onAdClosed();
		assertEquals(Arrays.asList("nativeOnAdFailedToLoad " + ADMOB + " 3", "nativeOnAdOpened " + ADMOB,
				"nativeOnAdLeftApplication " + ADMOB, "nativeOnAdClosed " + ADMOB), Engine.calls.subList(Engine.calls.size() - 4, Engine.calls.size()));
	}

	@Test
	public void showBasedOnAgeSetsTheConsentExtras() throws Exception
	{
		GoogleAds ads = startGame();
		ads.createBanner(ADMOB, GoogleAds.BANNER, 0, 1f, 320, 50);
		ads.createBanner(PUBLISHER, GoogleAds.BANNER, 0, 1f, 320, 50);
		// Only the third argument differs: false gives npa "1" and optout "yes", true gives npa
		// "0" and optout "no", and both give rating "G". The ADMOB request also carries
		// child-directed FALSE, tfua "1", coppa "no" and underage "no".
		ads.showBannerBasedOnAge(ADMOB, true, false);
		ads.showBannerBasedOnAge(PUBLISHER, true, true);
		idle();

		AdRequest admob = lastRequest(ADMOB);
		Bundle extras = admob.getNetworkExtrasBundle(AdMobAdapter.class);
		assertEquals(Boolean.FALSE, admob.getChildDirectedTreatment());
		assertEquals(Arrays.asList("1", "1", "no", "no", "yes", "G"), Arrays.asList(extras.getString("npa"), extras.getString("tfua"),
				extras.getString("coppa"), extras.getString("underage"), extras.getString("optout"), extras.getString("max_ad_content_rating")));
		Bundle publisher = lastRequest(PUBLISHER).getNetworkExtrasBundle(AdMobAdapter.class);
		assertEquals(Arrays.asList("0", "no", "G"), Arrays.asList(publisher.getString("npa"), publisher.getString("optout"), publisher.getString("max_ad_content_rating")));
	}

	@Test
	public void hideKeepsTheSpaceAndDestroyRemovesTheBanner() throws Exception
	{
		GoogleAds ads = startGame();
		ads.createBanner(ADMOB, GoogleAds.BANNER, 0, 1f, 320, 50);
		ads.createBanner(PUBLISHER, GoogleAds.BANNER, 0, 1f, 320, 50);
		// A hidden banner becomes INVISIBLE rather than GONE, so it still takes its layout space.
		ads.hideBanner(PUBLISHER);
		idle();
		assertEquals(View.INVISIBLE, banner(2).getVisibility());
		// An id with no banner gives height 0 rather than an error.
		assertEquals(0, ads.getBannerHeight("unknown"));

		// Destroy removes the views, leaving only child 0, and frees the id: creating ADMOB again
		// adds a view, unlike the duplicate create in the layout test.
		ads.destroyBanner(ADMOB);
		ads.destroyBanner(PUBLISHER);
		idle();
		assertEquals(1, game.mFrameLayout.getChildCount());
		ads.createBanner(ADMOB, GoogleAds.BANNER, 0, 1f, 320, 50);
		idle();
		assertEquals(2, game.mFrameLayout.getChildCount());
	}

	@Test
	public void interstitialsLoadShowOnlyWhenLoadedAndAreDestroyed() throws Exception
	{
		GoogleAds ads = startGame();
		// This show comes before the looper runs, and the last call recorded afterwards is the
		// load rather than an open.
		ads.createInterstitial(ADMOB);
		ads.showInterstitial(ADMOB);
		idle();
		assertEquals(Arrays.asList("nativeOnAdLoaded " + ADMOB), Engine.calls.subList(Engine.calls.size() - 1, Engine.calls.size()));
		// Cleared so that the next assertion can compare the whole list.
		Engine.calls.clear();

		// The whole list must be exactly one load, one open and one close, in that order, across
		// three shows with a destroy between them.
		ads.createInterstitial(ADMOB);
		ads.showInterstitial(ADMOB);
		ads.showInterstitial(ADMOB);
		ads.destroyInterstitial(ADMOB);
		ads.showInterstitial(ADMOB);
		idle();

		assertEquals(Arrays.asList("nativeOnAdLoaded " + ADMOB, "nativeOnAdOpened " + ADMOB, "nativeOnAdClosed " + ADMOB), Engine.calls);
	}

	@Test
	public void bannersPauseAndResumeWithTheGame() throws Exception
	{
		// Starts the game here rather than through startGame, because the controller is needed to
		// drive pause and resume.
		ActivityController<Bejeweled3Activity> controller = GameStart.startGame("30");
		game = controller.get();
		ShadowGoogleAds.bridge.createBanner(PUBLISHER, GoogleAds.BANNER, 0, 1f, 320, 50);
		idle();

		// The banner's paused flag must follow the activity's pause and resume.
		controller.pause();
		assertTrue(((AdView) banner(1)).isPaused());
		controller.resume();
		assertFalse(((AdView) banner(1)).isPaused());
	}
}
