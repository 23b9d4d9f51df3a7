/*
 * Runs MAX interstitials, keeping one MaxInterstitialAd per ad unit ID in a concurrent map. The ad
 * and its listener are created lazily on the first load for that unit. load turns a placement into
 * an ad unit ID and sends cross-promo units through the target-app check, others straight to
 * directLoad. show requires isLoaded, records the showing placement on the unit's listener and
 * attaches a revenue listener. The inner listener turns SDK callbacks into placement events and
 * increments the frequency count when an ad closes.
 */
package csdk.gluads.max;

import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EAMaxInterstitialManager extends EAMaxManagerBase {
    private final Map<String, MaxInterstitialAd> mAds = new ConcurrentHashMap<>();
    /**
     * Passed to makeRevenueListener on each show.
     */
    private boolean mSendImpressionData;
    /**
     * When true, frequency caps no longer affect isLoaded, and so show stops checking them too.
     */
    private boolean mIsLoadedIgnoreFrequencyCapping;

    EAMaxInterstitialManager(AppLovinSdk aSdk, EAMaxManagerBase manager, boolean sendImpressionData,
                             boolean isLoadedIgnoreFrequencyCapping) {
        super(aSdk, manager);

        mSendImpressionData = sendImpressionData;
        mIsLoadedIgnoreFrequencyCapping = isLoadedIgnoreFrequencyCapping;
    }

    @Override
    protected String adType() {
        return "interstitial";
    }

    @Override
    public boolean isLoaded(String network, String placement, Map<String, Object> extra) {
        final MaxInterstitialAd ad = this.getAdForAdUnitID(getAdUnitId(placement, false));
        // Example: a ready ad on a capped placement gives false, unless
        // mIsLoadedIgnoreFrequencyCapping is true; a placement with no ad unit or no ad yet also
        // gives false.
        return ad != null && ad.isReady() && (mIsLoadedIgnoreFrequencyCapping || !isCapped(placement));
    }

    @Override
    public void load(
            final String network,
            final String placement,
            final Map<String, Object> extra) {

        // The "max_debugger" placement opens the mediation debugger instead of loading anything.
        if (TextUtils.equals(placement, "max_debugger")) {
            getSdk().showMediationDebugger();
            return;
        }

        final String adUnitID = getAdUnitId(placement);

        // An unmapped placement fails its load at once with IllegalArgumentException and never
        // reaches the SDK.
        if (TextUtils.isEmpty(adUnitID)) {
            sendPlacementEvent(placement,
                    "loadFinished", new IllegalArgumentException("No mapping for "
                            + placement + "."), extra);
            return;
        }

        // A cross-promo ad unit passes its "campaign_name" from the impression mapping to the
        // target-app check instead of loading directly.
        if (crossPromoMappingContains(adUnitID)) {

            final Map<String, Object> crossPromoDetails = ConfigUtil.getMap(getImpressionMapping(),
                    adUnitID);
            loadAdOnCrossPromoTargetAppCheck(placement,
                    ConfigUtil.getString(crossPromoDetails, "campaign_name"), extra);

        } else {
            directLoad(placement, extra);
        }
    }

    @Override
    protected void directLoad(final String placement, final Map<String, Object> extra) {

        // Repeats the debugger check so it works the same when directLoad is reached without load.
        if (TextUtils.equals(placement, "max_debugger")) {
            getSdk().showMediationDebugger();
            return;
        }

        final String adUnitID = getAdUnitId(placement);
        MaxInterstitialAd ad = this.getAdForAdUnitID(adUnitID);

        // The first load for a unit creates the ad and its listener; later loads reuse them, and
        // an already-ready ad reports loadFinished at once without a new request.
        if (ad == null) {
            ad = new MaxInterstitialAd(adUnitID, getSdk(), getActivity());
            setAdForAdUnitID(adUnitID, ad);
        } else {
            if (ad.isReady()) {
                sendPlacementEvent(placement, "loadFinished", null, extra);
                return;
            }
        }

        if (crossPromoMappingContains(adUnitID)) {
            setCrossPromoLoaded(adUnitID);
        }

        final EAMaxListener listener = getListenerForAdUnitId(adUnitID);
        if (null != listener) {
            // The placement is queued on the unit's listener so onAdLoaded or onAdLoadFailed
            // reports to every placement waiting on that unit.
            listener.addLoadingPlacement(placement);
        }

        AppLovinSdkSettings settings = getSdk().getSettings();

        // A "test_mode_network" in extra takes priority over a test placement's network; either
        // one is written to the SDK-wide settings, not to this ad alone.
        String testNetwork = ConfigUtil.getString(extra, "test_mode_network");
        if (testNetwork != null) {
            settings.setExtraParameter("test_mode_network", testNetwork);
        } else if (isTestPlacement(placement)) {
            testNetwork = getTestNetwork(placement);
            settings.setExtraParameter("test_mode_network", testNetwork);
        }

        ad.loadAd();
    }

    @Override
    public void show(
            final String network,
            final String placement,
            final Map<String, Object> extra) {

        if (TextUtils.equals(placement, "max_debugger")) {
            getSdk().showMediationDebugger();
            return;
        }

        // show only proceeds when isLoaded is true, so a capped placement gets "Not ready" unless
        // capping is ignored.
        if (isLoaded(network, placement, extra)) {
            final String adUnitID = getAdUnitId(placement);
            MaxInterstitialAd ad = this.getAdForAdUnitID(adUnitID);

            mLog.d("INTERSTITIAL.SHOW", "v", placement, "l", "max");

            final EAMaxListener listener = getListenerForAdUnitId(adUnitID);
            if (null != listener) {
                // The listener's callbacks report to this placement until the next show sets
                // another one.
                listener.setShowingPlacement(placement);
            }

            if (isCrossPromo(adUnitID)) {
                mLog.d("INTERSTITIAL.LOAD", "v", placement,
                        "placement", adUnitID, "adUnitID", "max");
            }

            // Set on every show so revenue events carry this call's placement and extra.
            ad.setRevenueListener(makeRevenueListener(placement, extra, mSendImpressionData));
            // The placement passed here is the one onAdDisplayed reads back from
            // maxAd.getPlacement().
            ad.showAd(placement);

        } else {
            sendPlacementEvent(placement, "showStarted",
                    new IllegalStateException("Not ready"), extra);
        }
    }

    /**
     * A null ID gives null, which lets isLoaded and directLoad handle unmapped placements without
     * a lookup.
     */
    protected MaxInterstitialAd getAdForAdUnitID(final String adUnitID) {
        if (adUnitID == null) {
            return null;
        }

        return mAds.get(adUnitID);
    }

    /**
     * Each new ad gets its own listener, registered under the ad unit ID so getListenerForAdUnitId
     * can find it.
     */
    protected void setAdForAdUnitID(final String adUnitID, final MaxInterstitialAd ad) {
        EAMaxInterstitialListener listener = new EAMaxInterstitialListener();
        ad.setListener(listener);
        addListenerForAdUnitId(listener, adUnitID);
        synchronized (mAds) {
            mAds.put(adUnitID, ad);
        }
    }

    protected class EAMaxInterstitialListener extends EAMaxListener implements MaxAdListener {
        protected EAMaxInterstitialListener() {
            super();
        }

        @Override
        public void onAdLoaded(final MaxAd maxAd) {
            // Reports to all queued placements, then clears them so the next load starts empty.
            sendLoadPlacementEvent("loadFinished", null);
            clearLoadingPlacements();
        }

        @Override
        public void onAdDisplayed(final MaxAd maxAd) {
            getCrossPromos().remove(maxAd.getPlacement());
        }

        @Override
        public void onAdHidden(final MaxAd maxAd) {
            boolean isCrossPromo = isCrossPromo(maxAd.getAdUnitId());
            // The count rises only after the ad closes, with cross-promo shows flagged separately;
            // a failed display doesn't change it.
            frequencyController().increaseCount(isCrossPromo, showingPlacement());
            sendSinglePlacementEvent(showingPlacement(), "showFinished", null);
        }

        @Override
        public void onAdClicked(final MaxAd maxAd) {
            // Copies mExtra so the cross-promo keys added below don't change the listener's own
            // map.
            Map<String, Object> extra = Common.createMap();
            extra.putAll(mExtra);

            if (isCrossPromo(maxAd.getAdUnitId())) {
                extra.put("isCrossPromo", 1);

                Map<String, Object> crossPromoDetails = ConfigUtil.getMap(getImpressionMapping(), maxAd.getAdUnitId());
                if (crossPromoDetails != null) {
                    extra.putAll(crossPromoDetails);
                }
            }

            sendSinglePlacementEvent(showingPlacement(), "clicked", null, extra);
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError maxError) {
            // The SDK error text goes into the exception, and the queue is cleared just as on
            // success.
            sendLoadPlacementEvent("loadFinished",
                    new IllegalStateException("Failed to load ad: "
                            + maxError.toString()));
            clearLoadingPlacements();
        }

        @Override
        public void onAdDisplayFailed(final MaxAd maxAd, final MaxError maxError) {
            // Ends the show with the error code, message and waterfall so the failure reaches the
            // showing placement.
            sendSinglePlacementEvent(showingPlacement(), "showFinished",
                    new IllegalStateException("Failed to show ad: "
                            + String.format(
                            "{code:%s, msg:%s, waterfall:%s}",
                            maxError.getCode(),
                            maxError.getMessage(),
                            maxError.getWaterfall())));
        }
    }
}
