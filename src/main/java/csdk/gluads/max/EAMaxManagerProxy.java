package csdk.gluads.max;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;

import csdk.gluads.IAdvertising;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;
import csdk.gluads.eventbus.GluEventBus;
import csdk.gluads.impl.DummyAdvertising;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class EAMaxManagerProxy extends EAMaxManagerBase {
    private final String mAdType;
    private final String mSeparator;
    private final Map<String, Object> mRewards;
    private AtomicReference<String> mUserId;
    private AtomicReference<String> mGemsData;
    private final boolean mShouldSendImpressionData;
    private boolean mIsLoadedIgnoreFrequencyCapping;
    private boolean mShouldIgnoreGlobalFrequencyCapping;
    private boolean mIsDebug;
    private GluEventBus mEventBus;

    // RV
    public EAMaxManagerProxy(
            String adType,
            Callable<Activity> activity,
            Map<String, String> placementToAdUnitId,
            Map<String, Object> frequencyConfig,
            String separator,
            Map<String, Object> rewards,
            boolean shouldSendImpressionData,
            boolean shouldIgnoreLoadedFrequencyCapping,
            boolean ignoreGlobalFrequencyCapping,
            boolean isDebug,
            GluEventBus eventBus
    ) {
        super(adType, activity, placementToAdUnitId, frequencyConfig, isDebug);
        this.mAdType = adType;
        this.mSeparator = separator;
        // Copies the rewards into a concurrent map; a null rewards argument leaves the map empty
        // but non-null.
        this.mRewards = new ConcurrentHashMap<>();
        if (rewards != null) {
            synchronized (this.mRewards) {
                this.mRewards.putAll(rewards);
            }
        }
        this.mUserId = new AtomicReference<>();
        this.mGemsData = new AtomicReference<>();
        this.mShouldSendImpressionData = shouldSendImpressionData;
        this.mIsLoadedIgnoreFrequencyCapping = shouldIgnoreLoadedFrequencyCapping;
        this.mShouldIgnoreGlobalFrequencyCapping = ignoreGlobalFrequencyCapping;
        this.mEventBus = eventBus;
    }

    // IS
    public EAMaxManagerProxy(
            String adType,
            Callable<Activity> activity,
            Map<String, String> placementToAdUnitId,
            Map<String, Object> frequencyConfig,
            boolean shouldSendImpressionData,
            boolean isLoadedIgnoreFrequencyCapping,
            boolean isDebug,
            GluEventBus eventBus
    ) {
        super(adType, activity, placementToAdUnitId, frequencyConfig, isDebug);
        this.mAdType = adType;
        // The interstitial constructor has no separator or rewards, and the global-cap flag keeps
        // its default false.
        this.mSeparator = null;
        this.mRewards = null;
        this.mUserId = new AtomicReference<>();
        this.mGemsData = new AtomicReference<>();
        this.mShouldSendImpressionData = shouldSendImpressionData;
        this.mIsLoadedIgnoreFrequencyCapping = isLoadedIgnoreFrequencyCapping;
        this.mEventBus = eventBus;
    }

    @Override
    protected String adType() {
        return this.mAdType;
    }

    @Override
    public void show(
            String adType,
            String placementName,
            Map<String, Object> extra
    ) {
        // Fails at once; sendPlacementEvent only changes loadFinished events that have no error,
        // so this one reaches the listener as given.
        sendPlacementEvent(placementName, "showFinished", new IllegalArgumentException("SDK is initializing."), extra);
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
        // Because an error is always given, the frequency-cap check in sendPlacementEvent is
        // skipped for this load.
        sendPlacementEvent(placementName, "loadFinished", new IllegalArgumentException("SDK is initializing."), extra);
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
        // Setting a user id resets the gems data to an empty string, so only one of the two
        // identities has a non-empty value at a time.
        mGemsData.set("");
        mUserId.set(userId);
    }
    @Override
    public void destroy() {
    }
    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus snapshot) {
    }
    @Override
    public void internal_setGemsData(String gemsData, Map<String, Object> extra) {
        // Setting gems data resets the user id to an empty string, the mirror of
        // setUserIdentifier.
        mUserId.set("");
        mGemsData.set(gemsData);
    }
    /**
     * Overrides the base to do nothing, so a new session while the SDK is starting does not reach
     * the frequency controller.
     */
    @Override
    public void internal_onNewSession() {
    }
    @Override
    public void internal_updateRewardList(Map<String, Object> rewardsObject) {
    }

    /**
     * A string switch on adType(); a null ad type throws NullPointerException. Any type other than
     * "interstitial" or "rewardedInterstitial" gets a DummyAdvertising that does not use this
     * instance.
     */
    public IAdvertising createManager(AppLovinSdk sdk) {
        switch (adType()) {
            case "interstitial":
                EAMaxInterstitialManager manager = new EAMaxInterstitialManager(sdk, this, mShouldSendImpressionData, mIsLoadedIgnoreFrequencyCapping);
                // Only the new manager is subscribed to the event bus; the proxy subscribes
                // nothing itself.
                if (this.mEventBus != null) {
                    manager.subscribe(this.mEventBus);
                }
                return manager;
            case "rewardedInterstitial":
                EAMaxRVManager rvManager = new EAMaxRVManager(sdk, this, mSeparator, mRewards, mShouldSendImpressionData, mIsLoadedIgnoreFrequencyCapping, mShouldIgnoreGlobalFrequencyCapping);
                // Replays the stored identity: after setUserIdentifier("u"), the manager gets
                // setUserIdentifier("u") and then internal_setGemsData(""). A value that was never
                // set stays null and is skipped.
                String userId = this.mUserId.get();
                if (userId != null) {
                    rvManager.setUserIdentifier(userId, null);
                }
                String gemsData = this.mGemsData.get();
                if (gemsData != null) {
                    rvManager.internal_setGemsData(gemsData, null);
                }
                if (this.mEventBus != null) {
                    rvManager.subscribe(this.mEventBus);
                }
                return rvManager;
            default:
                return new DummyAdvertising();
        }
    }
}
