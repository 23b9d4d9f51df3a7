/*
 * Holds the state shared by the AppLovin MAX ad managers and sends placement events to the current
 * listener. The state is the activity, the listener, the frequency controller, the
 * placement-to-ad-unit map, the cross-promotion maps and the SDK. The copy constructors reuse the
 * same reference objects and maps rather than copying their contents, so a manager built from
 * another instance sees and changes the same listener, mappings and cap state. getAdUnitId picks
 * the ad unit for each request, and makeRevenueListener turns paid-revenue callbacks into
 * showStarted and revenue-report events. sendPlacementEvent turns a successful load on a capped
 * placement into a failure. Most IAdvertising methods are empty here and are overridden by
 * subclasses.
 */
package csdk.gluads.max;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.sdk.AppLovinSdk;

import csdk.gluads.FrequencyController;
import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PlacementEvent;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;
import csdk.gluads.eventbus.GluAdsManagerEventHandler;
import csdk.gluads.impl.NullAdvertisingListener;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class EAMaxManagerBase extends GluAdsManagerEventHandler implements IAdvertising {

    /**
     * Network name that the revenue listener compares with the serving network to decide whether
     * an ad marked as a cross promo was really served as one.
     */
    static final String CROSSPROMO_PROVIDER = "APPLOVIN_DIRECTSOLD";
    /**
     * All the applovin predefined testing placements.
     */
    final Set<String> testPlacementNames = new HashSet<>(Arrays.asList(
        "admob",
        "applovin",
        "fyber",
        "facebook", "fan",
        "googleadmanager", "gam",
        "ironsource",
        "mintegral",
        "tapjoy",
        "unity",
        "vungle"
    ));


    protected final YLogger mLog;
    protected boolean mIsDebug = false;
    private final Activity mActivity;
    /**
     * Wrapped in an AtomicReference so that an instance built by the copy constructor shares it,
     * and setAdvertisingListener on either one reaches both.
     */
    private final AtomicReference<IAdvertisingListener> mListener;
    private final AtomicReference<FrequencyController> mFrequencyController;
    private final Map<String, String> mPlacementToAdUnitId;
    private final Map<String, EAMaxListener> mAdUnitIdToListener;
    /**
     * Filled from the "*" entry of the constructor's map and returned by getAdUnitId when a
     * placement has no non-empty mapping; stays null if no "*" entry was given.
     */
    private final AtomicReference<String> mDefaultAddUnitId;
    private Map<String, Object> mImpressionMapping;
    private final Map<String, String> mCrossPromotions;
    /**
     * Ad unit ids marked by setCrossPromoLoaded; the revenue listener removes an id when that unit
     * was served by a network other than CROSSPROMO_PROVIDER.
     */
    private Set<String> mCrossPromoLoaded;
    /**
     * Set only by the constructor that takes an AppLovinSdk; it stays null on every other
     * instance.
     */
    private AppLovinSdk mSdk;

    /**
     * Shares rather than copies the listener, frequency controller and maps of other, so updates
     * through either instance are seen by both. mSdk stays null here.
     */
    public EAMaxManagerBase(EAMaxManagerBase other) {
        // Calls adType() on other, so a subclass override such as the proxy's supplies the real ad
        // type rather than the base's null.
        super(other.adType());
        this.mLog = YLoggerFactory.getLogger(getClass());
        this.mActivity = other.mActivity;
        this.mListener = other.mListener;
        this.mFrequencyController = other.mFrequencyController;
        this.mPlacementToAdUnitId = other.mPlacementToAdUnitId;
        this.mAdUnitIdToListener = other.mAdUnitIdToListener;
        this.mDefaultAddUnitId = other.mDefaultAddUnitId;
        this.mImpressionMapping = other.mImpressionMapping;
        this.mCrossPromotions = other.mCrossPromotions;
        this.mCrossPromoLoaded = other.mCrossPromoLoaded;

    }

    public EAMaxManagerBase(
        String adtype,
        Callable<Activity> activity,
        Map<String, String> placementToAdUnitId,
        Map<String, Object> frequencyConfig,
        boolean isDebug
    ) {
        super(adtype);
        this.mLog = YLoggerFactory.getLogger(getClass());
        this.mActivity = Common.call(activity);
        this.mListener = new AtomicReference<>(NullAdvertisingListener.INSTANCE);
        // The frequency controller is built once here with the application context and is then
        // shared by every copy of this instance.
        this.mFrequencyController = new AtomicReference<>(new FrequencyController(adtype, this.mActivity.getApplicationContext(), frequencyConfig));
        this.mPlacementToAdUnitId = new ConcurrentHashMap<>();
        this.mAdUnitIdToListener = new ConcurrentHashMap<>();
        this.mDefaultAddUnitId = new AtomicReference<>();
        this.mIsDebug = isDebug;
        if (placementToAdUnitId != null) {
            // Removing "*" changes the caller's map itself. For example {"*":"u1","main":"u2"}
            // makes u1 the default and leaves only main→u2 as a placement mapping.
            String adUnitId = placementToAdUnitId.remove("*");
            if (!TextUtils.isEmpty(adUnitId)) {
                this.mDefaultAddUnitId.set(adUnitId);
            }
            synchronized (this.mPlacementToAdUnitId) {
                this.mPlacementToAdUnitId.putAll(placementToAdUnitId);
            }
        }
        this.mImpressionMapping = new ConcurrentHashMap<>();
        this.mCrossPromotions = Collections.synchronizedMap(Common.createMap());
        this.mCrossPromoLoaded = Collections.newSetFromMap(new ConcurrentHashMap<>());
    }

    /**
     * Builds a working manager from an existing one, usually the proxy, and attaches the
     * initialized SDK.
     */
    EAMaxManagerBase(AppLovinSdk sdk, EAMaxManagerBase other) {
        this(other);
        this.mSdk = sdk;
    }

    protected boolean isCapped(String placementName) {
        return frequencyController().isLimitReached(placementName);
    }

    protected void addListenerForAdUnitId(EAMaxListener listener, String AdUnitId) {
        synchronized (mAdUnitIdToListener) {
            mAdUnitIdToListener.put(AdUnitId, listener);
        }
    }

    protected EAMaxListener getListenerForAdUnitId(String AdUnitId) {
        synchronized (mAdUnitIdToListener) {
            return mAdUnitIdToListener.get(AdUnitId);
        }
    }

    /**
     * Searches the values of the cross-promotion map, that is ad unit ids rather than placement
     * names, in a linear scan.
     */
    protected Boolean crossPromoMappingContains(String adUnitId) {
        return mCrossPromotions.values().contains(adUnitId);
    }

    protected IAdvertisingListener listener() {
        return this.mListener.get();
    }

    FrequencyController frequencyController() {
        return this.mFrequencyController.get();
    }

    protected void setCrossPromoLoaded(String adUnitId) {
        mCrossPromoLoaded.add(adUnitId);
    }

    protected boolean isCrossPromo(String adUnitId) {
        return mCrossPromoLoaded.contains(adUnitId);
    }

    /**
     * Tries the cross-promo mapping first, unless shouldCheckBlocked is set and the placement is
     * blocked. Then it tries the explicit mapping, then the default. For example, with crossPromos
     * {"lvl":"cp1"} the call returns cp1 only while shouldShowCrossPromo("lvl") is true; otherwise
     * it looks up "lvl" in the placement map and falls back to the "*" unit, which may be null.
     */
    String getAdUnitId(String placementName, boolean shouldCheckBlocked) {
        if (getCrossPromos().containsKey(placementName) && !(shouldCheckBlocked && isCrossPromoBlocked(placementName))) {
            String adUnitId = getCrossPromos().get(placementName);
            if (frequencyController().shouldShowCrossPromo(placementName) && !TextUtils.isEmpty(adUnitId)) {
                return adUnitId;
            }
        }
        String adUnit = this.mPlacementToAdUnitId.get(placementName);
        return TextUtils.isEmpty(adUnit) ? this.mDefaultAddUnitId.get() : adUnit;
    }

    String getAdUnitId(String placementName) {
        return getAdUnitId(placementName, true);
    }

    /**
     * Builds one listener per call that captures this placement and extra. Each paid-revenue
     * callback sends showStarted and, when impression data is enabled, a revenue report as well.
     */
    MaxAdRevenueListener makeRevenueListener(String placementName, Map<String, Object> extra, boolean sendImpressionData) {
        return new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                sendImpressionInternal(placementName, extra, ad);
                sendImpressionSingular(placementName, ad);
            }

            private void sendImpressionInternal(String placementName, Map<String, Object> extra, MaxAd ad) {
                // Builds a new map so the captured extra map is never changed and each callback
                // starts from the same base values.
                Map<String, Object> data = Common.createMap();
                if (extra != null) {
                    data.putAll(extra);
                }
                if (sendImpressionData) {
                    data.put("servedByAdNetwork", ad.getNetworkName());
                    data.put("publisher_revenue", ad.getRevenue());
                    data.put("precision", ad.getRevenuePrecision());
                    data.put("max_show_placement", ad.getPlacement());
                    if (!TextUtils.isEmpty(ad.getCreativeId())) {
                        data.put("creativeId", ad.getCreativeId());
                    }
                    if (!TextUtils.isEmpty(ad.getAdUnitId())) {
                        data.put("adUnit", ad.getAdUnitId());
                    }

                    // An ad unit marked as a cross promo but served by another network is
                    // unmarked, so later impressions on it count as regular ads. A true
                    // cross-promo impression is tagged and merged with the impression fields
                    // configured for that ad unit.
                    if (isCrossPromo(ad.getAdUnitId())) {
                        if (!TextUtils.equals(ad.getNetworkName(), CROSSPROMO_PROVIDER)) {
                            mLog.d("Failed to load a cross promo, marking as regular ad", ad.getAdUnitId(), placementName, "l", "max");
                            mCrossPromoLoaded.remove(ad.getAdUnitId());
                        } else {
                            data.put("isCrossPromo", 1);
                            Map<String, Object> impressionData = ConfigUtil.getMap(getImpressionMapping(), ad.getAdUnitId());
                            if (impressionData != null) {
                                data.putAll(impressionData);
                            }
                        }
                    }
                }
                // showStarted is sent even when impression data is off; in that case it carries
                // only the caller's extra values.
                EAMaxManagerBase.this.sendPlacementEvent(placementName, "showStarted", null, data);
            }

            // Reports the revenue in USD with the network and format for each paid impression; it
            // sends nothing when impression data is off.
            private void sendImpressionSingular(String placementName, MaxAd ad) {
                if (!sendImpressionData)
                    return;

                Map<String, Object> data = Common.createMap();
                data.put("ad_platform", "AppLovin");
                data.put("ad_currency", "USD");
                data.put("ad_revenue", ad.getRevenue());
                data.put("withAdUnitId", ad.getAdUnitId());
                data.put("withNetworkName", ad.getNetworkName());
                data.put("withAdType", ad.getFormat().getLabel());
                EAMaxManagerBase.this.sendPlacementEvent(placementName, "singularAdRevenueReport", null, data);
            }
        };
    }

    protected void sendPlacementEvent(String placementName, String event, Throwable error, Map<String, Object> extra) {
        // A successful load on a capped placement is reported as a failed load. A copy of the
        // caller's extra map may receive "frequencyRefreshRequired".
        if (error == null && event == "loadFinished" && isCapped(placementName)) {
            error = new IllegalArgumentException("FrequencyCap limit.");
            if (frequencyController().isFreqCountRefreshRequired(placementName)) {
                extra = extra == null ? new HashMap<String, Object>() : new HashMap<String, Object>(extra);
                extra.put("frequencyRefreshRequired", new Boolean(true));
            }
        }
        internal_sendPlacementEvent(placementName, event, error, extra);
    }

    /**
     * Writes "network":"max" straight into the map it is given, so a caller's non-null extra map,
     * such as EAMaxListener.mExtra, keeps that entry afterwards. A fresh map is created only for
     * null.
     */
    void internal_sendPlacementEvent(String placementName, String event, Throwable error, Map<String, Object> extra) {
        if (error != null) {
            mLog.e(adType() + "." + event, "n", placementName, "l", "max", "error", error);
        } else {
            mLog.d(adType() + "." + event, "n", placementName, "l", "max", "extra", extra);
        }
        if (extra == null) {
            extra = Common.createMap();
        }
        extra.put("network", "max");
        listener().onPlacementEvent(new PlacementEvent(
            adType(),
            placementName,
            event,
            error,
            extra));
    }

    boolean isTestPlacement(String placementName) {
        // Lowercases with Locale.US so "AdMob" and "admob" match in every device locale; a null
        // name throws NullPointerException.
        return testPlacementNames.contains(placementName.toLowerCase(Locale.US));
    }

    /**
     * Maps a test placement to a network name. For example "GAM" becomes "gam" and then
     * GOOGLE_AD_MANAGER_NETWORK, while "applovin" or any unknown name returns APPLOVIN_NETWORK.
     */
    String getTestNetwork(String placementName) {
        switch (placementName.toLowerCase(Locale.US)) {
            case "admob":
                return "ADMOB_NETWORK";
            case "fyber":
                return "FYBER_NETWORK";
            case "fan":
            case "facebook":
                return "FACEBOOK_NETWORK";
            case "googleadmanager":
            case "gam":
                return "GOOGLE_AD_MANAGER_NETWORK";
            case "ironsource":
                return "IRONSOURCE_NETWORK";
            case "mintegral":
                return "MINTEGRAL_BIDDING";
            case "tapjoy":
                return "TAPJOY_NETWORK";
            case "unity":
                return "UNITY_NETWORK";
            case "vungle":
                return "VUNGLE_NETWORK";
            default:
                return "APPLOVIN_NETWORK";
        }
    }

    // -- Common Implementation --

    @Override
    public void setAdvertisingListener(IAdvertisingListener listener) {
        // A null listener is replaced with the null-object listener, so listener() never returns
        // null and event sending needs no null check.
        this.mListener.set(listener != null? listener: NullAdvertisingListener.INSTANCE);
    }

    @Override
    public void internal_updateAdsFrequency(Map<String, Object> frequencyConfig) {
        frequencyController().update(frequencyConfig);
    }

    @Override
    public void internal_updateCrossPromotion(String label, Map<String, Object> mapConfig, Map<String, Object> impressionDataConfig) {
        // Clears and refills under the map's lock, so readers synchronizing on it never see a
        // half-updated mapping. A null impressionDataConfig just leaves the impression mapping
        // empty.
        synchronized (this.mCrossPromotions) {
            this.mCrossPromotions.clear();
            this.mCrossPromotions.putAll(Common.mapSSFromConfig(mapConfig));
        }

        synchronized (this.mImpressionMapping) {
            this.mImpressionMapping.clear();
            if (impressionDataConfig != null)
                this.mImpressionMapping.putAll(impressionDataConfig);
        }
    }

    @Override
    public void internal_onNewSession() {
        frequencyController().onNewSession();
    }

    /**
     * Returns null in the base; subclasses override it. The value prefixes log tags and is placed
     * in every PlacementEvent.
     */
    protected String adType() {
        return null;
    }

    /**
     * The IAdvertising operations below do nothing, or return null or false, until a subclass
     * overrides them.
     */
    @Override
    public void show(
        String adType,
        String placementName,
        Map<String, Object> extra
    ) {
    }

    @Override
    public Reward getReward(
        String adType,
        String placementName
    ) {
        return null;
    }

    @Override
    public void discard(
        String adType,
        String placementName,
        Map<String, Object> extra
    ) {
    }

    @Override
    public boolean isLoaded(
        String adType,
        String placementName,
        Map<String, Object> extra
    ) {
        return false;
    }

    @Override
    public void load(
        String adType,
        String placementName,
        Map<String, Object> extra
    ) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onAdvertisementImpression(String adType, String placementName, Map<String, Object> extra) {
    }

    @Override
    public void onAdvertisementClick(String adType, String placementName, Map<String, Object> extra) {
    }

    @Override
    public void setCustomProperties(Map<String, Object> extra) {
    }

    @Override
    public void setUserIdentifier(String userId, Map<String, Object> extra) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus snapshot) {
    }

    @Override
    public void internal_setGemsData(String gemsData, Map<String, Object> extra) {
    }

    @Override
    public void internal_updateRewardList(Map<String, Object> rewardsObject) {
    }

    Activity getActivity() {
        return this.mActivity;
    }

    protected Map<String, String> getCrossPromos() {
        return this.mCrossPromotions;
    }

    protected Map<String, Object> getImpressionMapping() {
        return this.mImpressionMapping;
    }

    AppLovinSdk getSdk() {
        return this.mSdk;
    }

    /**
     * Lets one MAX ad-unit callback report to every placement that asked that unit to load. mExtra
     * supplies the default "mediationNetwork":"max" extras for events sent to a single placement.
     */
    protected class EAMaxListener extends EAPlacementListener {
        final Map<String, Object> mExtra;
        private final List<String> mLoadingPlacements;

        EAMaxListener() {
            this.mExtra = Common.createMap();
            this.mExtra.put("mediationNetwork", "max");
            this.mLoadingPlacements = new ArrayList<>();
        }

        public void addLoadingPlacement(String placementName) {
            synchronized (this.mLoadingPlacements) {
                // A placement requested twice is listed only once, so it gets one event per load
                // result.
                if (!this.mLoadingPlacements.contains(placementName)) {
                    this.mLoadingPlacements.add(placementName);
                }
            }
        }

        public void clearLoadingPlacements() {
            synchronized (this.mLoadingPlacements) {
                this.mLoadingPlacements.clear();
            }
        }

        protected void sendLoadPlacementEvent(String event, Throwable error) {
            sendLoadPlacementEvent(event, error, null);
        }

        /**
         * Holds the lock while sending, so a placement added at the same time waits for the next
         * result. The two-argument form passes null here rather than mExtra.
         */
        protected void sendLoadPlacementEvent(String event, Throwable error, Map<String, Object> extra) {
            synchronized (this.mLoadingPlacements) {
                for (String placementName : this.mLoadingPlacements) {
                    sendSinglePlacementEvent(placementName, event, error, extra);
                }
            }
        }

        protected void sendSinglePlacementEvent(String placementName, String event, Throwable error) {
            // Passes the shared mExtra map, which internal_sendPlacementEvent then writes
            // "network" into.
            sendSinglePlacementEvent(placementName, event, error, mExtra);
        }

        protected void sendSinglePlacementEvent(String placementName, String event, Throwable error, Map<String, Object> extra) {
            EAMaxManagerBase.this.sendPlacementEvent(placementName, event, error, extra);
        }
    }
}
