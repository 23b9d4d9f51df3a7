/*
 * Bridges native code to Google Mobile Ads banners and interstitials inside one activity. startup
 * builds the single shared instance, stores the activity and parent view group, and passes the
 * instance to nativeInit, so it must run before any instance method is used. Most instance methods
 * post their work to the UI thread with runOnUiThread and return at once. Banners live in two
 * lists and interstitials in two single slots; which one an ad unit ID goes to depends on whether
 * it contains "ca-app-pub". Each ad gets a GoogleAdsListener that reports its events back to
 * native code by ad unit ID.
 */
package com.ea.thirdparty.adj;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class GoogleAds
	{
		private static final String TAG = "GoogleAds";

		/**
		 * Set once by startup; the static lifecycle hooks do nothing while it is null.
		 */
		private static GoogleAds instance;

		// Ad placement gravity possible values.
		public static final int HCENTER = 1;
		public static final int VCENTER = 2;
		public static final int LEFT = 16;
		public static final int RIGHT = 32;
		public static final int TOP = 8;
		public static final int BOTTOM = 4;

		// Ad placement size possible values.
		public static final int BANNER = 0;
		public static final int FULL_BANNER = 1;
		public static final int LEADERBOARD = 2;
		public static final int MEDIUM_RECTANGLE = 3;
		public static final int SMART_BANNER = 4;
		public static final int WIDE_SKYSCRAPPER = 5;

		private Activity activity = null;
		/**
		 * Parent that banners are added to in createBanner and removed from in destroyBanner.
		 */
		private ViewGroup viewGroup = null;

		/**
		 * Banners for IDs containing "ca-app-pub"; createBanner refuses a second banner with an ID
		 * already in this list.
		 */
		private List<AdView> banners = null;
		/**
		 * Banners for all other IDs, with the same duplicate rule as banners.
		 */
		private List<PublisherAdView> publisherBanners = null;
		
		private InterstitialAd interstitial = null;
		private PublisherInterstitialAd publisherInterstitial = null;
		/**
		 * When null, no test device is added to any request.
		 */
		private String testDeviceId = null;
		
		/**
		 * Read only when a banner is created, so changing them later does not move existing
		 * banners; LayoutParams.setMargins takes raw pixels, not dp.
		 */
		private int leftMargin = 0;
		private int topMargin = 0;
		private int rightMargin= 0;
		private int bottomMargin = 0;
		
		private static final int TAG_FOR_CHILD_UNSPECIFIED = 0;
		private static final int TAG_FOR_CHILD_FALSE = 1;
		private static final int TAG_FOR_CHILD_TRUE = 2;
		/**
		 * While UNSPECIFIED the request builders leave the child-directed tag unset; once
		 * tagForChildDirectedTreatment is called it can only be TRUE or FALSE again.
		 */
		private int tagForChildDirectedTreatment = TAG_FOR_CHILD_UNSPECIFIED;

		/**
		 * Later calls are ignored and keep the first activity and group, since instance is never
		 * reset; the fields are filled before nativeInit so native code receives a usable object.
		 */
		public static void startup(Activity activity, ViewGroup viewGroup)
		{
			LOGD("startup activity=" + activity + " group=" + viewGroup);
			if (instance == null) {
				instance = new GoogleAds();
				instance.activity = activity;
				instance.viewGroup = viewGroup;
				instance.banners = new ArrayList<AdView>();
				instance.publisherBanners = new ArrayList<PublisherAdView>();
				nativeInit(instance);
			}
		}

		/**
		 * The callbacks below receive the ad unit ID a GoogleAdsListener was built with.
		 */
		private native static void nativeInit(GoogleAds gs);

		private native static void nativeShutdown();

		private native static void nativeOnAdClosed(String id);

		private native static void nativeOnAdFailedToLoad(String id, int errorCode);

		private native static void nativeOnAdLeftApplication(String id);

		private native static void nativeOnAdLoaded(String id);

		private native static void nativeOnAdOpened(String id);

		
		/**
		 * Applies only to requests built after this call.
		 */
		public void setTestDevice(String testDeviceId)
		{
			this.testDeviceId = testDeviceId;
		}

		/**
		 * Read by showBanner and createInterstitial; showBannerBasedOnAge sets the tag from its
		 * own argument instead.
		 */
		public void tagForChildDirectedTreatment(boolean tag_value)
		{
			tagForChildDirectedTreatment = (tag_value)?TAG_FOR_CHILD_TRUE:TAG_FOR_CHILD_FALSE;
		}

		/**
		 * Resumes every banner in both lists.
		 */
		public static void onResume()
		{
			LOGD("onResume instance= " + instance);
			if (instance != null) {
				for (AdView aView : instance.banners) {
					aView.resume();
					LOGD("AdView with ID= " + aView.getAdUnitId() + " resumed.");
				}
				for (PublisherAdView aView : instance.publisherBanners) {
					aView.resume();
					LOGD("PublisherAdView with ID= " + aView.getAdUnitId() + " resumed.");
				}
			}
		}

		public static void onPause()
		{
			LOGD("onPause instance= " + instance);
			if (instance != null) {
				for (AdView aView : instance.banners) {
					aView.pause();
					LOGD("AdView with ID= " + aView.getAdUnitId() + " paused.");
				}
				for (PublisherAdView aView : instance.publisherBanners) {
					aView.pause();
					LOGD("PublisherAdView with ID= " + aView.getAdUnitId() + " paused.");
				}
			}
		}

		/**
		 * Destroys and forgets every banner but leaves the views in viewGroup, leaves
		 * interstitials alone and keeps instance set, so a later startup is ignored.
		 */
		public static void onDestroy()
		{
			LOGD("onDestroy instance= " + instance);
			if (instance != null) {
				for (AdView aView : instance.banners) {
					aView.destroy();
					LOGD("AdView with ID= " + aView.getAdUnitId() + " destroyed.");
				}
				instance.banners.clear();
				for (PublisherAdView aView : instance.publisherBanners) {
					aView.destroy();
					LOGD("PublisherAdView with ID= " + aView.getAdUnitId() + " destroyed.");
				}
				instance.publisherBanners.clear();
			}
		}

		/**
		 * Unknown codes fall back to AdSize.BANNER: 5 gives WIDE_SKYSCRAPER, 9 gives BANNER.
		 */
		private AdSize getAdSizeFromInt(int sizeAsInt)
		{
			AdSize size = AdSize.BANNER;

			switch (sizeAsInt) {
				case BANNER :
					size = AdSize.BANNER;
					break;
				case FULL_BANNER :
					size = AdSize.FULL_BANNER;
					break;
				case LEADERBOARD :
					size = AdSize.LEADERBOARD;
					break;
				case MEDIUM_RECTANGLE :
					size = AdSize.MEDIUM_RECTANGLE;
					break;
				case SMART_BANNER :
					size = AdSize.SMART_BANNER;
					break;
				case WIDE_SKYSCRAPPER :
					size = AdSize.WIDE_SKYSCRAPER;
					break;
			}

			return size;
		}

		/**
		 * Linear search by ad unit ID; returns null when nothing matches.
		 */
		private AdView getAdViewById(String id)
		{
			for (AdView aView : banners) {
				if (aView.getAdUnitId().equals(id)) {
					return aView;
				}
			}

			return null;
		}

		private PublisherAdView getPublisherAdViewById(String id)
		{
			for (PublisherAdView aView : publisherBanners) {
				if (aView.getAdUnitId().equals(id)) {
					return aView;
				}
			}

			return null;
		}

		/**
		 * Builds the banner on the UI thread, so it is not yet in either list when this returns
		 * and getBannerHeight called straight after returns 0. No ad is requested here; showBanner
		 * or showBannerBasedOnAge does that. Width and height are in dp.
		 */
		public void createBanner(final String adUnitId, final int bannerType, final int bannerPlacement, final float publisherAdScale, final int bannerWidth, final int bannerHeight)
		{
			LOGD("createBanner( " + adUnitId + ", " + bannerType + ", " + bannerPlacement + ", " + publisherAdScale + " )");
			activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						ViewGroup banner = null;
						// Only this test picks the list and view class; destroy, show and hide
						// later search both lists.
						if(adUnitId.contains("ca-app-pub")) {
							if (getAdViewById(adUnitId) != null) {
								LOGE("Banner already exist: ID= " + adUnitId);
								return;
							}
							// declare view
							final AdView aView = new AdView(activity);
							banner = aView;
							banners.add(aView);

							// set necessary settings
							AdSize size = getAdSizeFromInt(bannerType);
							aView.setAdSize(size);
							aView.setAdUnitId(adUnitId);
							aView.setAdListener(new GoogleAdsListener(adUnitId));
						}
						else
						{
							if (getPublisherAdViewById(adUnitId) != null) {
								LOGE("Banner already exist: ID= " + adUnitId);
								return;
							}
							// declare publisher advert view
							final PublisherAdView aView = new PublisherAdView(activity);
							banner = aView;
							publisherBanners.add(aView);

							// set necessary settings
							AdSize size = getAdSizeFromInt(bannerType);
							aView.setAdSizes(size);
							aView.setAdUnitId(adUnitId);
							// Scale applies to publisher banners only; standard banners ignore
							// publisherAdScale.
							aView.setScaleX(publisherAdScale);
							aView.setScaleY(publisherAdScale);
							aView.setAdListener(new GoogleAdsListener(adUnitId));
						}
						
						// The dp value is scaled by screen density and truncated: 50 dp at density
						// 1.5 gives 75 px, 320 dp at 2.0 gives 640 px.
						int cBannerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerWidth, instance.activity.getResources().getDisplayMetrics());
						int cBannerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerHeight, instance.activity.getResources().getDisplayMetrics());


						// add to activity layout
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(cBannerWidth, cBannerHeight);
						// Gravity and margins are fixed at creation from the current field values.
						lp.gravity= getGravityFromInt(bannerPlacement);
						lp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
						viewGroup.addView(banner, lp);
					}
				});
			return;
		}

		/**
		 * The standard list is searched first, then the publisher list; the banner leaves its list
		 * and its parent before destroy is called.
		 */
		public void destroyBanner(final String id)
		{
			LOGD("destroyBanner(" + id + ")");
			activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						AdView aView = getAdViewById(id);

						if (aView != null) {
							banners.remove(aView);
							viewGroup.removeView(aView);
							aView.destroy();
						} else { // search banner in PublisherAdView
							PublisherAdView bView = getPublisherAdViewById(id);
							if (bView != null) {
								publisherBanners.remove(bView);
								viewGroup.removeView(bView);
								bView.destroy();
							} else {
								LOGE("Attempt to destroy nonexistent banner: ID=" + id);
							}
						}
					}
				});
		}

		
		/**
		 * Each call makes the banner visible, brings it to the front and starts a new load; the
		 * result comes back through its GoogleAdsListener.
		 */
		public void showBanner(final String id)
		{
			LOGD("showBanner(" + id + ")");
			activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						View aView = getAdViewById(id);

						if (aView != null) {
							aView.setVisibility(View.VISIBLE);
							aView.bringToFront();

							AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
							if (testDeviceId != null) {
								adRequestBuilder.addTestDevice(testDeviceId);
							}
							if (tagForChildDirectedTreatment != TAG_FOR_CHILD_UNSPECIFIED) {
								adRequestBuilder.tagForChildDirectedTreatment(tagForChildDirectedTreatment == TAG_FOR_CHILD_TRUE);
							}
							((AdView)aView).loadAd(adRequestBuilder.build());
							return;
						}

						aView = getPublisherAdViewById(id);
						if (aView != null) {
							aView.setVisibility(View.VISIBLE);
							aView.bringToFront();

							PublisherAdRequest.Builder bAdRequestBuilder = new PublisherAdRequest.Builder();
							if (testDeviceId != null) {
								bAdRequestBuilder.addTestDevice(testDeviceId);
							}
							if (tagForChildDirectedTreatment != TAG_FOR_CHILD_UNSPECIFIED) {
								bAdRequestBuilder.tagForChildDirectedTreatment(tagForChildDirectedTreatment == TAG_FOR_CHILD_TRUE);
							}
							((PublisherAdView)aView).loadAd(bAdRequestBuilder.build());
							return;
						}

						LOGE("Attempt to show nonexistent banner: ID=" + id);
					}
				});
		}

		/**
		 * Builds requests from the caller's flags rather than the stored tag. childOnly is true
		 * when the user is under age or has not consented: ageCompliance true with consent false
		 * gives a child tag of false, "npa" "1", "coppa" "no" and "optout" "yes". The content
		 * rating is always "G", and the extras bundle is attached for the AdMob adapter.
		 */
		public void showBannerBasedOnAge(final String id, final boolean ageCompliance, final boolean consentToUsePersonalData)
		{
			LOGD("showBanner(" + id + ")");
			activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						View aView = getAdViewById(id);

						if (aView != null) {
							aView.setVisibility(View.VISIBLE);
							aView.bringToFront();

							AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
							if (testDeviceId != null) {
								adRequestBuilder.addTestDevice(testDeviceId);
							}
							adRequestBuilder.tagForChildDirectedTreatment(!ageCompliance);

							boolean childOnly = !ageCompliance || !consentToUsePersonalData;
							Bundle extras = new Bundle();
							extras.putString("npa", childOnly ? "1" : "0");
							extras.putString("tfua", childOnly ? "1" : "0");
							extras.putString("coppa", !ageCompliance ? "yes" : "no");
							extras.putString("underage", !ageCompliance ? "yes" : "no");
							extras.putString("optout", childOnly ? "yes" : "no");
							extras.putString("max_ad_content_rating", "G");

							adRequestBuilder.addNetworkExtrasBundle(
								AdMobAdapter.class,
								extras);
							((AdView)aView).loadAd(adRequestBuilder.build());
							return;
						}

						aView = getPublisherAdViewById(id);
						if (aView != null) {
							aView.setVisibility(View.VISIBLE);
							aView.bringToFront();

							PublisherAdRequest.Builder bAdRequestBuilder = new PublisherAdRequest.Builder();
							if (testDeviceId != null) {
								bAdRequestBuilder.addTestDevice(testDeviceId);
							}
							bAdRequestBuilder.tagForChildDirectedTreatment(!ageCompliance);

							boolean childOnly = !ageCompliance || !consentToUsePersonalData;
							Bundle extras = new Bundle();
							extras.putString("npa", childOnly ? "1" : "0");
							extras.putString("tfua", childOnly ? "1" : "0");
							extras.putString("coppa", !ageCompliance ? "yes" : "no");
							extras.putString("underage", !ageCompliance ? "yes" : "no");
							extras.putString("optout", childOnly ? "yes" : "no");
							extras.putString("max_ad_content_rating", "G");

							bAdRequestBuilder.addNetworkExtrasBundle(
								AdMobAdapter.class,
								extras);
							((PublisherAdView)aView).loadAd(bAdRequestBuilder.build());
							return;
						}

						LOGE("Attempt to show nonexistent banner: ID=" + id);
					}
				});
		}


		/**
		 * INVISIBLE keeps the banner's layout space and does not stop its loading.
		 */
		public void hideBanner(final String id)
		{
			LOGD("hideBanner(" + id + ")");
			activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						View aView = getAdViewById(id);
						if (aView == null) {
							aView = getPublisherAdViewById(id);
						}

						if (aView != null) {
							aView.setVisibility(View.INVISIBLE);
						} else {
							LOGE("Attempt to hide nonexistent banner: ID=" + id);
						}
					}
				});
		}

		/**
		 * Unlike the other banner methods this runs on the caller's thread. It returns the pixel
		 * height from the last layout pass, or 0 if the banner is not found or not laid out yet.
		 */
		public int getBannerHeight(final String id)
		{
			LOGD("getBannerHeight(" + id + ")");

			int height = 0;
			View aView = getAdViewById(id);
			if (aView == null) {
				aView = getPublisherAdViewById(id);
			}
			if (aView != null) {
				height = aView.getHeight();
			} else {
				LOGE("Attempt to getBannerHeight of a nonexistent banner: ID=" + id);
			}

			return height;
		}

		public void refreshBanner(final String id)
		{
			LOGD("refreshBanner(" + id + ")");
			activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						View aView = getAdViewById(id);
						if (aView == null) {
							aView = getPublisherAdViewById(id);
						}

						if (aView == null) {
							LOGE("Attempt to refresh a nonexistent banner: ID=" + id);
						}					}
				});
		}

		/**
		 * Holds at most one interstitial of each kind. The first call of a kind creates it and
		 * starts loading at once, unlike banners. While the slot is filled, further calls of that
		 * kind build nothing and only check whether the held ad has loaded, whatever its ID.
		 */
		public void createInterstitial(final String adUnitId)
		{
			LOGD("createInterstitial(" + adUnitId + ")");
			activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						boolean interstitial_exist = false;

						if(adUnitId.contains("ca-app-pub")) {

							if (interstitial == null) {
								interstitial = new InterstitialAd(activity);
								interstitial.setAdUnitId(adUnitId);
								interstitial.setAdListener(new GoogleAdsListener(adUnitId));
								AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
								if (testDeviceId != null) {
									adRequestBuilder.addTestDevice(testDeviceId);
								}
								if (tagForChildDirectedTreatment != TAG_FOR_CHILD_UNSPECIFIED) {
									adRequestBuilder.tagForChildDirectedTreatment(tagForChildDirectedTreatment == TAG_FOR_CHILD_TRUE);
								}
								interstitial.loadAd(adRequestBuilder.build());
							} else {
								interstitial_exist = interstitial.isLoaded();
							}
						}
						else
						{
							if (publisherInterstitial == null) {
								publisherInterstitial = new PublisherInterstitialAd(activity);
								publisherInterstitial.setAdUnitId(adUnitId);
								publisherInterstitial.setAdListener(new GoogleAdsListener(adUnitId));
								PublisherAdRequest.Builder bAdRequestBuilder = new PublisherAdRequest.Builder();
								if (testDeviceId != null) {
									bAdRequestBuilder.addTestDevice(testDeviceId);
								}
								if (tagForChildDirectedTreatment != TAG_FOR_CHILD_UNSPECIFIED) {
									bAdRequestBuilder.tagForChildDirectedTreatment(tagForChildDirectedTreatment == TAG_FOR_CHILD_TRUE);
								}
								publisherInterstitial.loadAd(bAdRequestBuilder.build());
							} else {
								interstitial_exist = publisherInterstitial.isLoaded();
							}
						}
						// A repeat create sends no new request. It reports a load to the native
						// side at once only when the existing interstitial has finished loading;
						// a pending load reports when it finishes.
						if(interstitial_exist) {
							LOGE("Interstitial already exist: ID= " + adUnitId + " so we will just report about it");
							nativeOnAdLoaded(adUnitId);
						}
					}
				});
		}

		/**
		 * Only drops the matching reference, so the next createInterstitial of that kind builds
		 * and loads a new ad; a null id does nothing.
		 */
		public void destroyInterstitial(final String id)
		{
			LOGD("destroyInterstitial() interstitial=" + interstitial);
			activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (id != null) {
							if (interstitial != null
								&& id.equals(interstitial.getAdUnitId())) {
								interstitial = null;
								return;
							}
							if (publisherInterstitial != null
								&& id.equals(publisherInterstitial.getAdUnitId())) {
								publisherInterstitial = null;
								return;
							}
							LOGE("Attempt to destroy nonexistent interstitial: ID=" + id);
						}
					}
				});
		}

		/**
		 * Shows the held interstitial only when its ID matches and it has loaded; otherwise it
		 * only logs and native code gets no callback.
		 */
		public void showInterstitial(final String id)
		{
			LOGD("showInterstitial() interstitial=" + interstitial);
			activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (id != null) {
							if (interstitial != null
								&& id.equals(interstitial.getAdUnitId())) {

								if (interstitial.isLoaded()) {
									interstitial.show();
								} else {
									LOGD("Interstitial " + id + " don't loaded");
								}
							} else if (publisherInterstitial != null
								&& id.equals(publisherInterstitial.getAdUnitId())) {
								if (publisherInterstitial.isLoaded()) {
									publisherInterstitial.show();
								} else {
									LOGD("publisherInterstitial " + id + " don't loaded");
								}
							} else {
								LOGE("Interstitial " + id + " don't created");
							}
						}
					}
				});
		}
	
		
		/**
		 * The margins are shared by every banner created after this call.
		 */
		public void setBannerMargins(String id, int left, int top, int right, int bottom) {
			leftMargin = left;
			topMargin = top;
			rightMargin = right;
			bottomMargin = bottom;
		}

		/**
		 * Inner class so onAdLoaded can reach viewGroup; each ad gets its own listener so native
		 * callbacks name the ad that caused them.
		 */
		public class GoogleAdsListener extends AdListener
		{
			private String adUnitId;

			public GoogleAdsListener(String id)
			{
				adUnitId = id;
			}

			@Override
			public void onAdClosed()
			{
				LOGD("onAdClosed() id=" + adUnitId);
				nativeOnAdClosed(adUnitId);
			}

			@Override
			public void onAdFailedToLoad(int errorCode)
			{
				LOGE("onAdFailedToLoad(" + errorCode + " ) id=" + adUnitId);
				nativeOnAdFailedToLoad(adUnitId, errorCode);
			}

			@Override
			public void onAdLoaded()
			{
				LOGD("onAdLoaded() id=" + adUnitId);
				// The loaded ad changes the banner's content, so the parent is asked to measure
				// and place it again.
				viewGroup.requestLayout();
				nativeOnAdLoaded(adUnitId);
			}

			@Override
			public void onAdOpened()
			{
				LOGD("onAdOpened() id=" + adUnitId);
				nativeOnAdOpened(adUnitId);
			}

			@Override
			public void onAdLeftApplication()
			{
				LOGD("onAdLeftApplication id=" + adUnitId);
				nativeOnAdLeftApplication(adUnitId);
			}
		}

		/**
		 * Static, so they govern logging for every instance; debug is off and errors are on until
		 * setDebugLevel changes them.
		 */
		private static boolean LOG_DEBUG = false;
		private static boolean LOG_ERROR = true;
		
		public static void setDebugLevel(boolean isEnableLOGD, boolean isEnableLOGE) {
			LOG_DEBUG = isEnableLOGD;
			LOG_ERROR = isEnableLOGE;
		}
		
		private static void LOGD(String msg)
		{
			if (LOG_DEBUG) {
				Log.d(TAG, msg);
			}
		}

		private static void LOGE(String msg)
		{
			if (LOG_ERROR) {
				Log.e(TAG, msg);
			}
		}

		private static void LOGE(String msg, Throwable tr)
		{
			if (LOG_ERROR) {
				Log.e(TAG, msg, tr);
			}
		}
	
		/**
		 * Reads the bit flags with one vertical and one horizontal choice, priority VCENTER over
		 * BOTTOM over TOP and HCENTER over LEFT over RIGHT. BOTTOM|HCENTER (5) gives
		 * Gravity.BOTTOM|CENTER_HORIZONTAL, LEFT|RIGHT (48) gives LEFT, TOP alone (8) gives no
		 * horizontal bits, and 0 gives Gravity.CENTER.
		 */
		private int getGravityFromInt(int gravity)
		{

			int result = 0;
			if (gravity == 0) {
				result = Gravity.CENTER;
			} else {
				if ((gravity & VCENTER) != 0) {
					result |= Gravity.CENTER_VERTICAL;
				} else if ((gravity & BOTTOM) != 0) {
					result |= Gravity.BOTTOM;
				} else if ((gravity & TOP) != 0) {
					result |= Gravity.TOP;
				}

				if ((gravity & HCENTER) != 0) {
					result |= Gravity.CENTER_HORIZONTAL;
				} else if ((gravity & LEFT) != 0) {
					result |= Gravity.LEFT;
				} else if ((gravity & RIGHT) != 0) {
					result |= Gravity.RIGHT;
				}
			}
			return result;
		}
	}
