/*
 * Wraps AppLovin MAX rewarded ads for the placement-based ad API. It keeps per-placement reward
 * settings, plus a session id taken from gems data. The expected call order is to set a user id
 * (setUserIdentifier or internal_setGemsData), then load, then show, because isLoaded and load
 * refuse to work until mHasUserID is set. load either goes straight to directLoad or, for
 * cross-promo ad units, goes through a target-app check first. show builds base64 custom
 * parameters and hands them to MAX. The inner listener, shared per ad unit, turns SDK callbacks
 * into placement events, frequency counts and reward callbacks.
 */
package csdk.gluads.max;

import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import csdk.gluads.GemsDataUtil;
import csdk.gluads.Reward;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.JsonUtil;
import csdk.gluads.util.PlacementInfo;
import csdk.gluads.util.RewardUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;

public class EAMaxRVManager extends EAMaxManagerBase {

    /**
     * Used to split "item<separator>amount" placement names in onUserRewarded, and passed to
     * RewardUtil.getPlacement when showing.
     */
    private final String mSeparator;
    /**
     * Passed as the source when show resolves the placement name; it is set only in the
     * constructor.
     */
    private final AtomicReference<String> mRewardSource;
    /**
     * Both reads and writes lock on this map, so a replacement in internal_updateRewardList is
     * never seen half done.
     */
    private final Map<String, Object> mRewards; // placement_name: {amount, item}
    /**
     * Holds only the "sessionId" taken from gems data; show serializes it to JSON into the custom
     * parameters.
     */
    private final Map<String, Object> mSdkData;
    /**
     * Becomes true only when a non-empty id reaches the SDK, and it is never reset.
     */
    private boolean mHasUserID = false;
    private boolean mSendImpressionData = false; //send impression data through the revenue listener

    private boolean mIsLoadedIgnoreFrequencyCapping = true; //isLoaded returns true ignoring frequency capping
    private boolean mShouldIgnoreGlobalFrequencyCapping = false; //do not check for frequency capping globally

    /**
     * Global frequency capping is switched on in the frequency controller unless
     * ignoreGlobalFrequencyCapping is true.
     */
    EAMaxRVManager(AppLovinSdk sdk, EAMaxManagerBase base, String separator, Map<String, Object> rewards, boolean sendImpressionData, boolean isLoadedIgnoreFrequencyCapping, boolean ignoreGlobalFrequencyCapping) {
        super(sdk, base);
        mSeparator = separator;
        mRewardSource = new AtomicReference<>("DEFAULT");
        mRewards = new ConcurrentHashMap<>();
        mSdkData = Common.createMap();
        if (rewards != null) {
            synchronized (mRewards) {
                mRewards.putAll(rewards);
            }
            // For example, a null map leaves "DEFAULT", an empty map gives "DEFAULT", and any
            // non-empty map gives "SDK (client)".
            mRewardSource.set(rewards.isEmpty() ? "DEFAULT" : "SDK (client)");
        }
        mSendImpressionData = sendImpressionData;
        mIsLoadedIgnoreFrequencyCapping = isLoadedIgnoreFrequencyCapping;
        mShouldIgnoreGlobalFrequencyCapping = ignoreGlobalFrequencyCapping;
        if (!mShouldIgnoreGlobalFrequencyCapping)
            frequencyController().enableGlobalFrequencyCapping();
    }

    @Override
    protected String adType() {
        return "rewardedInterstitial";
    }

    @Override
    public void setUserIdentifier(String userId, Map<String, Object> args) {
        mLog.d("REWARDED_INTERSTITIAL.SET.USERID", "v", userId, "l", "max");
        if (!TextUtils.isEmpty(userId)) {
            getSdk().setUserIdentifier(userId);
            mHasUserID = true;
        }
    }

    @Override
    public void internal_setGemsData(String data, Map<String, Object> args) {
        mLog.d("REWARDED_INTERSTITIAL.SET.GEMSDATA", "v", data, "l", "max");
        if (TextUtils.isEmpty(data))
            return;
        try {
            Map<String, Object> gemsDataMap = JsonUtil.parseJsonObject(data);
            String sessionId = ConfigUtil.getString(gemsDataMap, "sessionId");
            if (!TextUtils.isEmpty(sessionId)) {
                // The sessionId is removed before encoding so it travels in the show-time custom
                // data instead of the user id.
                gemsDataMap.remove("sessionId");
                mSdkData.put("sessionId", sessionId);
            }
            String userId = GemsDataUtil.base64EncodeMap(gemsDataMap);
            getSdk().setUserIdentifier(userId);
            mHasUserID = true;
        } catch (JSONException exception) {
            mLog.d("REWARDED_INTERSTITIAL.SET.GEMSDATA", "e", exception, "l", "max");
        }
    }

    @Override
    public boolean isLoaded(String adType, String placement, Map<String, Object> args) {
        if (!mHasUserID)
            return false;
        String adUnitId = getAdUnitId(placement);
        if (TextUtils.isEmpty(adUnitId))
            return false;
        MaxRewardedAd ad = MaxRewardedAd.getInstance(adUnitId, getSdk(), getActivity());
        return ad != null && ad.isReady() && (mIsLoadedIgnoreFrequencyCapping || !isCapped(placement));
    }

    @Override
    public Reward getReward(String adType, String placement) {
        Object rewardDict;
        synchronized (mRewards) {
            rewardDict = mRewards.get(placement);
        }
        if (rewardDict == null || !(rewardDict instanceof Map))
            return null;
        return RewardUtil.toReward(placement, rewardDict);
    }

    @Override
    public void internal_updateRewardList(Map<String, Object> rewardList) {
        synchronized (mRewards) {
            mRewards.clear();
            mRewards.putAll(rewardList);
        }
    }

    @Override
    public void load(String adType, String placement, Map<String, Object> extra) {
        if (TextUtils.equals(placement, "max_debugger")) {
            getSdk().showMediationDebugger();
            return;
        }

        if (!mHasUserID) {
            sendPlacementEvent(placement, "loadStarted", new IllegalArgumentException("UserId is empty."), extra);
            return;
        }
        String adUnitId = getAdUnitId(placement, false);
        if (TextUtils.isEmpty(adUnitId)) {
            sendPlacementEvent(placement, "loadFinished", new IllegalArgumentException("No mapping for " + placement + "."), extra);
            return;
        }

        if (crossPromoMappingContains(adUnitId)) {
            // this is a cross promo placement, check if should load
            String campaign = ConfigUtil.getString(ConfigUtil.getMap(getImpressionMapping(), adUnitId), "campaign_name");
            loadAdOnCrossPromoTargetAppCheck(placement, campaign, extra);
        } else {
            directLoad(placement, extra);
        }
    }

    @Override
    protected void directLoad(String placement, Map<String, Object> extra) {
        if (TextUtils.equals(placement, "max_debugger")) {
            getSdk().showMediationDebugger();
            return;
        }
        EAMaxListener listener;
        String adUnitId = getAdUnitId(placement);
        MaxRewardedAd rewarded = MaxRewardedAd.getInstance(adUnitId, getSdk(), getActivity());
        if (rewarded == null) {
            sendPlacementEvent(placement, "loadFinished", new IllegalArgumentException("Not able to get instance for ad unit ID" + adUnitId + "."), extra);
            return;
        }
        if (rewarded.isReady()) {
            sendPlacementEvent(placement, "loadFinished", null, extra);
            return;
        }

        if (crossPromoMappingContains(adUnitId)) {
            setCrossPromoLoaded(adUnitId);
        }

        // One listener is created and attached the first time an ad unit is loaded. Later loads
        // reuse it and only register their placement as loading on it.
        if ((listener = getListenerForAdUnitId(adUnitId)) == null) {
            listener = new EAMaxRVListener();
            addListenerForAdUnitId(listener, adUnitId);
            rewarded.setListener((EAMaxRVListener) listener);
        }
        listener.addLoadingPlacement(placement);

        AppLovinSdkSettings setting = getSdk().getSettings();
        // A "test_mode_network" value in extra takes precedence over the test network configured
        // for a test placement. Either one is written into the SDK-wide settings before loadAd.
        String testNetwork = ConfigUtil.getString(extra, "test_mode_network");
        if (testNetwork != null) {
            setting.setExtraParameter("test_mode_network", testNetwork);
        } else if (isTestPlacement(placement)) {
            testNetwork = getTestNetwork(placement);
            setting.setExtraParameter("test_mode_network", testNetwork);
        }

        rewarded.loadAd();
    }

    @Override
    public void show(String adType, String placement, Map<String, Object> args) {
        if (TextUtils.equals(placement, "max_debugger")) {
            getSdk().showMediationDebugger();
            return;
        }
        EAMaxListener listener;
        // This goes through isLoaded, so a missing user id or a capped placement also blocks the
        // show.
        if (!isLoaded(adType, placement, args)) {
            sendPlacementEvent(placement, "showStarted", new IllegalStateException("Not ready"), args);
            return;
        }
        sendPlacementEvent(placement, "showAttempt", null, args);

        String adUnitID = getAdUnitId(placement);
        MaxRewardedAd rv = MaxRewardedAd.getInstance(adUnitID, getSdk(), getActivity());

        // The resolved name in mName is what MAX receives as the ad placement, and onUserRewarded
        // later splits that name.
        PlacementInfo pInfo = RewardUtil.getPlacement(new PlacementInfo(mRewardSource.get(), placement), mRewards, args, mSeparator);
        String adPlacementName = pInfo.mName;
        mLog.d("REWARDED_INTERSTITIAL.SHOW", "v", adPlacementName, "source", pInfo.mSource, "l", "max");

        String customParams;
        // "gameData" comes from the caller's "customData" argument, and "customData" is the JSON
        // of mSdkData. When neither is present, showAd gets null instead of an encoded empty map.
        Map<String, Object> cpParams = Common.createMap();
        if (args != null) {
            String gameData = ConfigUtil.getString(args, "customData");
            if (!TextUtils.isEmpty(gameData))
                cpParams.put("gameData", gameData);
        }
        if (!mSdkData.isEmpty()) {
            String sdkData = JsonUtil.toJson(mSdkData);
            cpParams.put("customData", sdkData);
        }
        if (!cpParams.isEmpty()) {
            customParams = GemsDataUtil.base64EncodeMap(cpParams);
            mLog.d("REWARDED_INTERSTITIAL.SHOW", "n", placement, "customParams", JsonUtil.toJson(cpParams));
        } else {
            customParams = null;
        }

        // set showingPlacement before showing the ad
        listener = getListenerForAdUnitId(adUnitID);
        if (listener != null) {
            listener.setShowingPlacement(placement);
        }

        if (isCrossPromo(adUnitID)) {
            mLog.d("REWARDED_INTERSTITIAL.LOAD", "v", placement, "placement", adUnitID, "adUnitID", "max");
        }

        // listen for revenue data
        MaxAdRevenueListener revenueListener = makeRevenueListener(placement, args, mSendImpressionData);
        rv.setRevenueListener(revenueListener);
        rv.showAd(adPlacementName, customParams);
    }

    /**
     * Shared by every placement using one ad unit. Load events go to the placements registered as
     * loading, and show events go to the single showing placement.
     */
    class EAMaxRVListener extends EAMaxListener implements MaxRewardedAdListener {
        @Override
        public void onAdDisplayed(final MaxAd maxAd) {
            // Displaying the ad removes its placement from the cross-promo collection.
            getCrossPromos().remove(maxAd.getPlacement());
        }

        @Override
        public void onAdHidden(final MaxAd maxAd) {
            // The show is counted toward frequency capping before showFinished is sent.
            frequencyController().increaseCount(isCrossPromo(maxAd.getAdUnitId()), showingPlacement());
            sendSinglePlacementEvent(showingPlacement(), "showFinished", null);
        }

        @Override
        public void onUserRewarded(final MaxAd maxAd, final MaxReward maxReward) {
            String item = maxReward.getLabel();
            int amount = maxReward.getAmount();
            String placement = maxAd.getPlacement();
            String separator = EAMaxRVManager.this.mSeparator;
            String[] tokens;
            // placement name may carry "item<separator>amount"
            if ((tokens = placement.split(separator)).length > 1) {
                item = tokens[0];
                amount = Integer.parseInt(tokens[1]);
            }
            if (amount <= 0) {
                Reward reward = getReward(adType(), "defaultReward");
                if (reward != null) {
                    item = reward.item;
                    amount = reward.amount;
                }
            }
            if (amount <= 0) {
                mLog.e("REWARDED_INTERSTITIAL.REWARD", "n", showingPlacement(), "Skipping reward callback because no valid reward amount can be determined");
                return;
            }
            mLog.d("REWARDED_INTERSTITIAL.REWARD", "n", showingPlacement(), "reward", item, "amount", amount);
            listener().onRewardReceived(new Reward(Common.uuid(), showingPlacement(), "max", adType(), item, amount));
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            // Report the click, adding cross promo details when applicable
            Map<String, Object> extString = Common.createMap();
            extString.putAll(this.mExtra);

            if (isCrossPromo(maxAd.getAdUnitId())) {
                extString.put("isCrossPromo", 1);
                Map<String, Object> crossPromoMap = ConfigUtil.getMap(getImpressionMapping(), maxAd.getAdUnitId());
                if (crossPromoMap != null) {
                    extString.putAll(crossPromoMap);
                }
            }

            sendSinglePlacementEvent(showingPlacement(), "clicked", null, extString);
        }

        @Override
        public void onAdLoaded(MaxAd maxAd) {
            // The loading placements are cleared after reporting, so the next load starts with an
            // empty set.
            sendLoadPlacementEvent("loadFinished", null, null);
            clearLoadingPlacements();
        }

        @Override
        public void onAdLoadFailed(String s, MaxError maxError) {
            // The message carries the code, message and waterfall, and the code alone also becomes
            // the cause's message.
            String frmt = "{code:%s, msg:%s, waterfall:%s}";
            String msg = "Failed to show ad: " + String.format(frmt, maxError.getCode(), maxError.getMessage(), maxError.getWaterfall());
            IllegalStateException exception = new IllegalStateException(msg, new Throwable(String.valueOf(maxError.getCode())));
            sendLoadPlacementEvent("loadFinished", exception);
            clearLoadingPlacements();
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            // A display failure ends the show with showFinished and the exception, without
            // increasing the frequency count.
            IllegalStateException exception = new IllegalStateException("Failed to show ad: " + maxError.toString());
            sendSinglePlacementEvent(showingPlacement(), "showFinished", exception);
        }
    }
}
