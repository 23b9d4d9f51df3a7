/*
 * Shared base for ironSource ad managers: the constructor resolves the activity, builds a
 * frequency controller for the subclass's adType(), copies the placement map, and registers an
 * impression-data listener with IronSource plus activity lifecycle callbacks on the application.
 * Impressions whose ad unit matches this manager's type become placement events sent to the
 * current advertising listener. destroy() resets the listener and removes both registrations. Most
 * IAdvertising methods here do nothing, for subclasses to override. adType() is called from this
 * constructor before subclass fields are set, so overrides must return a constant.
 */
package csdk.gluads.ironsource;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType;
import com.ironsource.adqualitysdk.sdk.ISAdQualityCustomMediationRevenue;
import com.ironsource.adqualitysdk.sdk.ISAdQualityMediationNetwork;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;

import csdk.gluads.FrequencyController;
import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PlacementEvent;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;
import csdk.gluads.impl.NullAdvertisingListener;
import csdk.gluads.max.EAPlacementListener;
import csdk.gluads.util.Common;
import csdk.gluads.util.JsonUtil;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * EAIronSourceManagerBase provides the common class for all the derived classes
 */
public class EAIronSourceManagerBase implements IAdvertising
{
    protected final YLogger mLog;
    protected final Activity mActivity;
    /**
     * Never holds null: it starts with NullAdvertisingListener and setAdvertisingListener and
     * destroy substitute it for null, so listener() callers need no null check.
     */
    private final AtomicReference<IAdvertisingListener> mListener;


    private final AtomicReference<FrequencyController> mFrequencyController;
    private final Map<String, String> mPlacementToAdUnitId;
    /**
     * Not final because destroy() sets it to null after unregistering it from IronSource.
     */
    private EAIronSourceImpressionListener mImpressionDataListener;


    private final LifecycleListener mLCListener;

    EAIronSourceManagerBase(
            Callable<Activity> getActivity,
            final Map<String, String> placementToAdUnitId,
            final Map<String, Object> frequencyCapping,
            boolean isSendImpressionEnabled)
    {
        mLog = YLoggerFactory.getLogger(getClass());
        mActivity = Common.call(getActivity);
        mListener = new AtomicReference<>(NullAdvertisingListener.INSTANCE);
        mFrequencyController = new AtomicReference<>(
                new FrequencyController(
                        adType(),
                        mActivity.getApplicationContext(),
                        frequencyCapping));
        mPlacementToAdUnitId = new ConcurrentHashMap<>();
        if (placementToAdUnitId != null) {
            synchronized (mPlacementToAdUnitId) {
                mPlacementToAdUnitId.putAll(placementToAdUnitId);
            }
        }
        // Maps this manager's ad type to the ad unit name that IronSource impression data reports:
        // "interstitial" stays "interstitial", "rewardedInterstitial" becomes "rewarded_video",
        // and any other type leaves it empty.
        String adUnitAccept = "";
        if (adType().equals("interstitial")) {
            adUnitAccept = "interstitial";
        }
        else if (adType().equals("rewardedInterstitial")) {
            adUnitAccept = "rewarded_video";
        }
        mImpressionDataListener = new EAIronSourceImpressionListener(isSendImpressionEnabled, adUnitAccept);
        // The listener is registered with IronSource itself rather than per ad, so it receives
        // impressions for every ad unit; onImpressionSuccess filters them by mAdUnitAccept.
        IronSource.addImpressionDataListener(mImpressionDataListener);

        mLCListener = new LifecycleListener();
        // Registered on the Application so that resume and pause of any activity in the app reach
        // IronSource; destroy() unregisters the same instance.
        mActivity.getApplication().registerActivityLifecycleCallbacks(mLCListener);
    }

    protected IAdvertisingListener listener() {
        return mListener.get();
    }

    void setShowingPlacement(String placement) {
        mImpressionDataListener.setShowingPlacement(placement);
    }

    FrequencyController frequencyController() {
        return mFrequencyController.get();
    }

    /**
     * Logs at error level when e is set and at debug level otherwise, then forwards a
     * PlacementEvent. The extra map is merged after "mediationNetwork" is put, so a
     * "mediationNetwork" key in extra overrides the "ironSource" value.
     */
    protected void sendPlacementEvent(String placementName, String eventName, Throwable e, Map<String, Object> extra)
    {
        if (e != null) {
            mLog.e(adType() + "." + eventName, "n", placementName, "l", "ironSource", "error", e);
        }
        else {
            mLog.d(adType() + "." + eventName, "n", placementName, "l", "ironSource", "extra", extra);
        }

        Map<String, Object> ext = Common.createMap();
        ext.put("mediationNetwork", "ironSource");
        if (extra != null) {
            ext.putAll(extra);
        }

        listener().onPlacementEvent(new PlacementEvent(adType(),
                                                         placementName, eventName, e, ext));
    }

    // IAdvertising

    // internal
    protected String adType() { return null; }
    /**
     * Frequency updates and session starts are passed to the single controller created in the
     * constructor; subclasses reach the same instance through frequencyController().
     */
    @Override
    public void internal_updateAdsFrequency(Map<String, Object> freq) {
        frequencyController().update(freq);
    }

    @Override
    public void internal_updateRewardList(Map<String, Object> rewards) {}

    @Override
    public void internal_setGemsData(String data, Map<String, Object> extra) { }

    @Override
    public void internal_onNewSession() {
        frequencyController().onNewSession();
    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus status) {

    }

    @Override
    public void internal_updateCrossPromotion(
            String applicationName,
            Map<String, Object> baseUrlMap,
            Map<String, Object> queryParamsMap) {
    }



    /**
     * A null listener is replaced by NullAdvertisingListener, which keeps listener() non-null.
     */
    @Override
    public void setAdvertisingListener(IAdvertisingListener listener) {
        mListener.set(listener != null ? listener : NullAdvertisingListener.INSTANCE);
    }

    @Override
    public void destroy()
    {
        // The listener is reset first, so any IronSource callback that arrives during or after
        // teardown goes to the no-op listener.
        mListener.set(NullAdvertisingListener.INSTANCE);

        if (mImpressionDataListener != null) {
            IronSource.removeImpressionDataListener(mImpressionDataListener);
            mImpressionDataListener = null;
        }
        mActivity.getApplication().unregisterActivityLifecycleCallbacks(mLCListener);
    }

    @Override public void load(String provider, String placement, Map<String, Object> params) { }
    @Override public boolean isLoaded(String provider, String placement, Map<String, Object> params) { return false; }
    @Override public void show(String provider, String placement, Map<String, Object> params) { }
    @Override public Reward getReward(String provider, String placement) { return null; }
    @Override public void discard(String provider, String placement, Map<String, Object> params) { }

    @Override public void setUserIdentifier(String userId, Map<String, Object> extra) {}
    @Override public void setCustomProperties(Map<String, Object> properties) { }

    @Override public void onAdvertisementImpression(String provider, String placement, Map<String, Object> extra) { }
    @Override public void onAdvertisementClick(String provider, String placement, Map<String, Object> extra) {}

    @Override public void onResume() { }
    @Override public void onPause() { }

    /**
     * Turns IronSource impression callbacks into placement events for the placement most recently
     * passed to setShowingPlacement, which is kept by the EAPlacementListener base.
     */
    private class EAIronSourceImpressionListener extends EAPlacementListener implements ImpressionDataListener {
        final boolean           mSendImpressionData;
        final String            mAdUnitAccept;
        final ISAdQualityAdType mAdType;

        EAIronSourceImpressionListener(boolean isSendImpressionEnabled, String adUnit) {
            mSendImpressionData = isSendImpressionEnabled;
            mAdUnitAccept = adUnit;
            // Only a "rewardedInterstitial" manager reports REWARDED_VIDEO to Ad Quality; every
            // other type reports INTERSTITIAL.
            mAdType = TextUtils.equals(EAIronSourceManagerBase.this.adType(), "rewardedInterstitial")
                    ? ISAdQualityAdType.REWARDED_VIDEO
                    : ISAdQualityAdType.INTERSTITIAL;
        }

        @Override
        public void onImpressionSuccess(ImpressionData impressionData) {
            // For example, a rewarded manager expects "rewarded_video", so interstitial
            // impressions return here and each manager reports only its own ad unit.
            if (!impressionData.getAdUnit().equals(mAdUnitAccept))
                return;

            // The "showStarted" event is always sent for a matching impression; the Singular and
            // Ad Quality reports below return early unless impression sending is enabled.
            sendImpressionInternal(impressionData);
            sendImpressionSingular(impressionData);
            sendImpressionToAdQuality(impressionData);
        }

        private void sendImpressionToAdQuality(ImpressionData impressionData) {
            if (!mSendImpressionData)
                return;

            // Revenue is reported as self-mediated, using ironSource's own placement name and
            // revenue.
            ISAdQualityCustomMediationRevenue.Builder builder = new ISAdQualityCustomMediationRevenue
                    .Builder()
                    .setMediationNetwork(ISAdQualityMediationNetwork.SELF_MEDIATED)
                    .setAdType(mAdType)
                    .setPlacement(impressionData.getPlacement())
                    .setRevenue(impressionData.getRevenue());
            IronSourceAdQuality.getInstance().sendCustomMediationRevenue(builder.build());
        }

        private void sendImpressionInternal(ImpressionData impressionData) {
            // With impression sending disabled, "showStarted" still goes out but with an empty
            // extra map.
            Map<String, Object> extra = Common.createMap();
            if (mSendImpressionData) {
                extra = JsonUtil.toMap(impressionData.getAllData());
                // The revenue value is renamed: a revenue of 0.012 ends up under
                // "publisher_revenue" and the "revenue" key from getAllData() is removed. When
                // revenue is null the map is left as getAllData() produced it.
                Double publisherRev = impressionData.getRevenue();
                if (publisherRev != null) {
                    extra.put("publisher_revenue", publisherRev);
                    extra.remove("revenue");
                }
                // The ironSource placement name is stored under "adUnit", while the event itself
                // is named after showingPlacement(), the game's placement.
                String adUnit = impressionData.getPlacement();
                if (!TextUtils.isEmpty(adUnit)) {
                    extra.put("adUnit", adUnit);
                }
            }
            EAIronSourceManagerBase.this.mLog.d(EAIronSourceManagerBase.this.adType() + ".AD_IMPRESSION", "n",
                    showingPlacement(), "l", "ironSource", "extra", extra);
            EAIronSourceManagerBase.this.sendPlacementEvent(
                    showingPlacement(),
                    "showStarted",
                    null/*throwable*/,
                    extra
            );
        }

        private void sendImpressionSingular(ImpressionData impressionData) {
            if (!mSendImpressionData)
                return;

            // Builds a flat map of the impression's network, instance, auction and revenue fields
            // with a fixed "USD" currency, sent as a separate "singularAdRevenueReport" event.
            Map<String, Object> extra = Common.createMap();
            extra.put("ad_platform",        "IronSource");
            extra.put("ad_currency",        "USD");
            extra.put("ad_revenue",         impressionData.getRevenue());
            extra.put("withAdUnitId",       impressionData.getInstanceId());
            extra.put("withAdUnitName",     impressionData.getInstanceName());
            extra.put("withImpressionId",   impressionData.getAuctionId());
            extra.put("withNetworkName",    impressionData.getAdNetwork());
            extra.put("withAdPlacementName", impressionData.getPlacement());
            extra.put("withAdType",         impressionData.getAdUnit());

            EAIronSourceManagerBase.this.sendPlacementEvent(showingPlacement(), "singularAdRevenueReport", null, extra);
        }
    }

    /**
     * Forwards only resume and pause to IronSource; the other lifecycle callbacks do nothing.
     */
    private class LifecycleListener implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            // Activities whose class name starts with "com.ironsource.sdk" are skipped, so
            // ironSource's own ad screens are not reported back to it; every other activity is.
            if (!activity.getClass().getName().startsWith("com.ironsource.sdk")) {
                IronSource.onResume(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (!activity.getClass().getName().startsWith("com.ironsource.sdk")) {
                IronSource.onPause(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {}
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}
    }

}
