/*
 * Wraps one Google rewarded ad for a single placement and tracks its state so GoogleAdsManager can
 * poll it. Loads run on the UI thread, and each one builds a request with consent and
 * child-directed settings taken from the ageCompliant and usageSharing flags on
 * Bejeweled3Activity. Load callbacks set Loaded or FailedToLoad. Show callbacks pass open, close,
 * reward and show-failure events to native methods on Bejeweled3Activity. After a close or a
 * failed show, the state returns to Unknown and a new load starts at once.
 */
package com.ea.game.bejeweled3;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.adcolony.sdk.AdColonyAppOptions;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.mediation.VungleConsent;
import com.vungle.warren.Vungle;

class RewardedAdObject {

    private Activity mActivity = null;

    private RewardedAd mRewardedAd = null;
    private RewardedAdLoadCallback mRewardedAdLoadCallBack = null;
    private RewardedAdCallback mRewardedAdCallBack = null;
    /**
     * Stays Unknown until the first load. The callbacks change it afterwards, and
     * loadRewardedVideo, isRewardVideoAvailable and showRewardedVideo all check it.
     */
    private RewardedAdState mState = RewardedAdState.Unknown;
    private GoogleAdsManager mGoogleAdsManager = null;
    private String mPlacementId;

    public RewardedAdObject(GoogleAdsManager googleAds, Activity activity, String placement) {
        mGoogleAdsManager = googleAds;
        mActivity = activity;
        mPlacementId = placement;
        initCallbacks();
    }

    public RewardedAdState getState() {
        return mState;
    }

    /**
     * Creates the load and show callbacks if they are not set yet.
     */
    private void initCallbacks() {
        if (null == mRewardedAdLoadCallBack)
            mRewardedAdLoadCallBack = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    mState = RewardedAdState.Loaded;
                    // Tells the native side that at least one video can now be shown.
                    Bejeweled3Activity.nativeOnVideoAvailabilityChanged(true);
                }

                @Override
                public void onRewardedAdFailedToLoad(int errorCode) {
                    // No retry is made here. The next GoogleAdsManager.loadAllAds call retries
                    // this object, because FailedToLoad is neither Loaded nor Loading.
                    mState = RewardedAdState.FailedToLoad;
                }
            };

        if (null == mRewardedAdCallBack)
            mRewardedAdCallBack = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    Bejeweled3Activity.nativeOnRewardedVideoAdOpened();
                }

                @Override
                public void onRewardedAdClosed() {
                    Bejeweled3Activity.nativeOnRewardedVideoAdClosed();
                    // Reset to Unknown first, because loadRewardedVideo ignores calls while the
                    // state is still Loaded.
                    mState = RewardedAdState.Unknown;
                    loadRewardedVideo(); // Grab a new video
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    Bejeweled3Activity.nativeOnRewardedVideoAdRewarded(rewardItem.getType(), rewardItem.getAmount());
                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    Bejeweled3Activity.nativeOnRewardedVideoShowFail(errorCode);
                    mState = RewardedAdState.Unknown;
                    loadRewardedVideo(); // Grab a new video
                }
            };
    }

    public boolean isRewardVideoAvailable() {
        // Both conditions are needed, because mRewardedAd already exists during Loading.
        if (null != mRewardedAd && mState == RewardedAdState.Loaded) {
            return true;
        } else {
            return false;
        }
    }

    public void loadRewardedVideo() {
        if (mState != RewardedAdState.Loaded && mState != RewardedAdState.Loading) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread, so an ad that is already loaded is kept
                    // rather than replaced.
                    if (null != mRewardedAd && mRewardedAd.isLoaded()) {
                        return;
                    }

                    mState = RewardedAdState.Loading;
                    // A new RewardedAd is created for every load, replacing the one that was shown
                    // or failed.
                    mRewardedAd = new RewardedAd(mActivity, mPlacementId);

                    // No consent unless the user is age compliant and allows usage sharing
                    boolean underAgedUser = !(Bejeweled3Activity.ageCompliant && Bejeweled3Activity.usageSharing);
                    //adcolony properties
                    AdColonyAppOptions appOptions = AdColonyMediationAdapter.getAppOptions();
                    // underAgedUser is true unless both flags are true. For example, ageCompliant
                    // true with usageSharing false still gives the "0" string, npa "1" and optout
                    // "yes", while coppa and underage stay "no" because they depend on
                    // ageCompliant alone.
                    appOptions.setGDPRConsentString(underAgedUser ? "0" : "1");
                    appOptions.setGDPRRequired(true);

                    MetaData metaData = new MetaData(mActivity);
                    // The Unity Ads metadata takes effect only once commit is called.
                    metaData.set("gdpr.consent", !underAgedUser);
                    metaData.commit();

                    IronSource.setConsent(!underAgedUser);

                    AppLovinPrivacySettings.setHasUserConsent(!underAgedUser, mActivity);
                    // Age restriction depends on ageCompliant alone, unlike the consent flag on
                    // the line above.
                    AppLovinPrivacySettings.setIsAgeRestrictedUser(!Bejeweled3Activity.ageCompliant, mActivity);

                    VungleConsent.updateConsentStatus(underAgedUser ? Vungle.Consent.OPTED_OUT : Vungle.Consent.OPTED_IN, "1.0.0");

                    Bundle bundle = new Bundle();
                    // These AdMob network extras request non-personalized ads and treatment as
                    // under the age of consent whenever underAgedUser is true.
                    bundle.putString("npa", underAgedUser ? "1" : "0");

                    bundle.putString("tfua", underAgedUser ? "1" : "0");
                    bundle.putString("coppa", !Bejeweled3Activity.ageCompliant ? "yes" : "no");
                    bundle.putString("underage", !Bejeweled3Activity.ageCompliant ? "yes" : "no");
                    bundle.putString("optout", underAgedUser ? "yes" : "no");
                    // The ad content rating cap is G for every request, whatever the flags say.
                    bundle.putString("max_ad_content_rating", "G");



                    // Child-directed tagging depends on ageCompliant alone, not on usageSharing.
                    PublisherAdRequest request = new PublisherAdRequest.Builder()
                            .tagForChildDirectedTreatment(!Bejeweled3Activity.ageCompliant)
                            .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                            .build();
                    // The outcome reaches mRewardedAdLoadCallBack, which sets Loaded or
                    // FailedToLoad.
                    mRewardedAd.loadAd(request, mRewardedAdLoadCallBack);
                }
            });

        }
    }

    public void showRewardedVideo() {
        // Checked on the calling thread, so nothing is posted unless this object reports Loaded.
        if (null == mRewardedAd || mState != RewardedAdState.Loaded) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Checked again on the UI thread. If the ad is no longer loaded, the object resets
                // and starts a fresh load instead of showing.
                if (mRewardedAd.isLoaded()) {
                    mRewardedAd.show(mActivity, mRewardedAdCallBack);
                } else {
                    mState = RewardedAdState.Unknown;
                    loadRewardedVideo();
                }
            }
        });
    }
}
