/*
 * Rewarded-video manager built on the ironSource base class. The constructor registers an
 * RVListener with IronSource's LevelPlay rewarded API and enables global frequency capping unless
 * told not to. load() does not fetch anything: it reports "loadFinished" at once, based on the
 * frequency cap, on whether gems data has been set, and on ad availability. show() sets server
 * parameters and an optional dynamic user ID, resolves the ironSource placement through the reward
 * table, and starts playback. RVListener callbacks then emit "clicked", "showFinished" and reward
 * events for the placement recorded at show time.
 */
package csdk.gluads.ironsource;

import android.app.Activity;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import csdk.gluads.FrequencyController;
import csdk.gluads.GemsDataUtil;
import csdk.gluads.Reward;
import csdk.gluads.max.EAPlacementListener;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.JsonUtil;
import csdk.gluads.util.PlacementInfo;
import csdk.gluads.util.RewardUtil;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class EAIronSourceRVManager extends EAIronSourceManagerBase
{
    private AtomicReference<RVListener> mListener;
    /**
     * Holds either the base64-encoded gems data or the raw identifier from setUserIdentifier.
     * While it is empty, isLoaded() returns false and load() reports "GemsData is empty."
     */
    private AtomicReference<String> mGemsData = new AtomicReference<>();
    /**
     * Set by internal_setGemsData only when the gems data contains a player ID, or by
     * setUserIdentifier; show() passes it to IronSource as the dynamic user ID.
     */
    private AtomicReference<String> mEncodedUserID = new AtomicReference<>();

    private final String mSeparator;
    private final Map<String, Object> mRewards;
    /**
     * When true, isLoaded() skips isCapped(); show() still checks the local frequency limit
     * itself.
     */
    private boolean mIsLoadedIgnoreFrequencyCapping;
    private boolean mShouldIgnoreGlobalFrequencyCapping;
    /**
     * "DEFAULT" unless a non-empty reward map was passed to the constructor, in which case it is
     * "SDK (client)". It is given to PlacementInfo in show(), and internal_updateRewardList does
     * not change it.
     */
    private final AtomicReference<String> mRewardSource;


    public EAIronSourceRVManager(
            Callable<Activity>  getActivity,
            final Map<String, String> placementToAdUnitId,
            final Map<String, Object> frequencyCapping,
            String separator,
            final Map<String, Object> rewards,
            boolean isSendImpressionEnabled,
            boolean isLoadedIgnoreFrequencyCapping,
            boolean shouldIgnoreGlobalFrequencyCapping)
    {
        super(getActivity, placementToAdUnitId, frequencyCapping, isSendImpressionEnabled);
        mSeparator = separator;
        mRewards = new ConcurrentHashMap<>();
        mRewardSource = new AtomicReference<>("DEFAULT");
        if (rewards != null) {
            synchronized (mRewards) {
                mRewards.putAll(rewards);
            }
            mRewardSource.set(rewards.isEmpty() ? "DEFAULT" : "SDK (client)");
        }

        // The RVListener receives the same FrequencyController instance as the base class, so the
        // counts it increments on close are the ones load() and show() check.
        mListener = new AtomicReference<>(new RVListener( frequencyController()));
        IronSource.setLevelPlayRewardedVideoListener( mListener.get());

        mIsLoadedIgnoreFrequencyCapping = isLoadedIgnoreFrequencyCapping;
        mShouldIgnoreGlobalFrequencyCapping = shouldIgnoreGlobalFrequencyCapping;
        if (!mShouldIgnoreGlobalFrequencyCapping) {
            frequencyController().enableGlobalFrequencyCapping();
        }
    }
    /**
     * Keeps the rewarded callbacks and the impression listener pointed at the same placement, so
     * reward, close and impression events all name the placement that show() started.
     */
    @Override
    protected void setShowingPlacement(String placement) {
        RVListener listener = mListener.get();
        if (listener != null) {
            listener.setShowingPlacement(placement);
        }
        super.setShowingPlacement(placement);
    }

    @Override protected String adType() { return "rewardedInterstitial"; }

    /**
     * Each reward gets a fresh UUID and is attributed to the given placement and to "ironSource".
     */
    private void sendReward(String rewardName, int rewardAmount, String showingPlacement)
    {
        Reward r = new Reward( Common.uuid(),
                showingPlacement, "ironSource",
                adType(), rewardName, rewardAmount);

        listener().onRewardReceived(r);
    }

    class RVListener extends EAPlacementListener implements LevelPlayRewardedVideoListener

    {
        private final AtomicReference<FrequencyController> mFrequencyController;
        public RVListener(FrequencyController freqController)
        {
            mFrequencyController = new AtomicReference<>(freqController);
        }
        private FrequencyController frequencyController() {
            return mFrequencyController.get();
        }


        @Override
        public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
            // A failed show ends with a "showFinished" event carrying the error, then clears the
            // showing placement. The show does not count toward the frequency cap.
            Exception exception = new IllegalStateException("Failed to show ad: " + ironSourceError.toString());
            EAIronSourceRVManager.this.sendPlacementEvent(showingPlacement(), "showFinished", exception, null);
            setShowingPlacement("");
        }

        @Override
        public void onAdClicked(Placement placement, AdInfo adInfo) {
            EAIronSourceRVManager.this.sendPlacementEvent(showingPlacement(), "clicked", null, null);
        }

        @Override
        public void onAdClosed(AdInfo adInfo) {
            // The cap count is increased before "showFinished" is sent and before the placement is
            // cleared, because both steps need showingPlacement().
            frequencyController().increaseCount(false, showingPlacement());
            EAIronSourceRVManager.this.sendPlacementEvent(showingPlacement(), "showFinished", null, null);
            setShowingPlacement("");
        }

        @Override
        public void onAdRewarded(Placement placement, AdInfo adInfo) {
            //Rewarded video ad was viewed completely it true ..
            //means Its okay to give user rewarded
            EAIronSourceRVManager.this.mLog.d("REWARDED_INTERSTITIAL.REWARD", "n", showingPlacement(), "reward", placement);

            // A null placement still grants a reward, named "unknown" with amount 0, so the game
            // receives a reward event either way.
            if (placement == null) {
                sendReward("unknown", 0, showingPlacement());
            }
            else {
                sendReward(placement.getRewardName(), placement.getRewardAmount(), showingPlacement());
            }
        }

        @Override
        public void onAdAvailable(AdInfo adInfo) {

        }

        @Override
        public void onAdUnavailable() {

        }

        @Override
        public void onAdOpened(AdInfo adInfo) {

        }
    }

    /**
     * A placement counts as capped if either the local frequency controller or ironSource's own
     * placement capping reports a limit.
     */
    private boolean isCapped(String placement) {
        return frequencyController().isLimitReached(placement) ||
                IronSource.isRewardedVideoPlacementCapped(placement);
    }


    @Override
    public void load(final String provider, final String placement, Map<String, Object> extra) {
        // The special placement "IS_debugger" opens ironSource's test suite and returns without
        // sending "loadFinished".
        if (placement.equals("IS_debugger")) {
            IronSource.launchTestSuite( mActivity.getApplicationContext());
            return;
        }

        Throwable ex = null;
        // The checks run in a fixed order and only the first failure is reported: cap, then gems
        // data, then availability. "loadFinished" is sent in every case, with a null error meaning
        // the ad is ready.
        if (frequencyController().isLimitReached(placement)) {
            ex = new IllegalArgumentException("FrequencyCap limit.");
            if (frequencyController().isFreqCountRefreshRequired(placement)) {
                // A null extra is replaced by a new map so that the "frequencyRefreshRequired"
                // flag can be attached to the event.
                if (extra == null) {
                    extra = Common.createMap();
                }
                extra.put("frequencyRefreshRequired", Boolean.valueOf(true));
            }
        }
        else if (TextUtils.isEmpty( mGemsData.get())) {
            ex = new IllegalArgumentException("GemsData is empty.");
        }
        else if (!isLoaded(provider, placement, extra)) {
            ex = new IllegalArgumentException("No ads available.");
        }
        sendPlacementEvent(placement, "loadFinished", ex, extra);
    }

    @Override
    public boolean isLoaded(String provider, String placement, Map<String, Object> extra) {
        // All three conditions must hold. For example, an available ad with gems data set on a
        // capped placement returns false unless mIsLoadedIgnoreFrequencyCapping is true.
        return IronSource.isRewardedVideoAvailable() &&
                !TextUtils.isEmpty( mGemsData.get()) &&
                (mIsLoadedIgnoreFrequencyCapping || !isCapped(placement));
    }

    @Override
    public void show(final String provider, final String placement, Map<String, Object> params) {
        if (placement.equals("IS_debugger")) {
            IronSource.launchTestSuite( mActivity.getApplicationContext());
            return;
        }
        // The local limit is checked before isLoaded(), so it blocks a show even when
        // mIsLoadedIgnoreFrequencyCapping lets isLoaded() ignore capping.
        if (frequencyController().isLimitReached(placement)) {
            sendPlacementEvent(placement, "showStarted",
                    new IllegalArgumentException("FrequencyCap limit."), null);
            return;
        }
        else if (!isLoaded(adType(), placement, params)) {
            sendPlacementEvent(placement, "showStarted",
                    new IllegalStateException("Not ready"), null);
            return;
        }
        else {
            // The server parameters carry the encoded gems data and, when params has a non-empty
            // "customData", a base64 "gameData" entry.
            Map<String, String> serverParams = Common.createMap();
            if ( mGemsData != null) {
                serverParams.put("gemsData",  mGemsData.get());
            }
            if (params != null) {
                String userProps = ConfigUtil.getString(params, "customData");
                if (!TextUtils.isEmpty(userProps)) {
                    serverParams.put("gameData", GemsDataUtil.base64Encode(userProps));
                }
            }
            // Clearing first stops parameters from an earlier show, such as "gameData", from
            // carrying over into this one.
            IronSource.clearRewardedVideoServerParameters();
            IronSource.setRewardedVideoServerParameters(serverParams);

            String dynamicUserId =  mEncodedUserID.get();
            // Not set when the gems data carried no player id
            if (dynamicUserId != null) {
                // IDs of 128 characters or more are not passed to IronSource; they are only
                // logged, and the show goes ahead.
                if (dynamicUserId.length() < 128) {
                    IronSource.setDynamicUserId(dynamicUserId);
                } else {
                    mLog.d("REWARDED_INTERSTITIAL.SHOW", "e", "Dynamic user ID exceeds max length.", "l", "ironSource");
                }
            }

            // "showAttempt" is sent before the showing placement is recorded; "showStarted" on
            // success comes later from the impression listener.
            sendPlacementEvent(placement, "showAttempt", null, params);
            setShowingPlacement(placement);

            // The game placement is mapped to an ironSource placement name through RewardUtil,
            // using the reward table, the call params and the separator.
            PlacementInfo pi = new PlacementInfo( mRewardSource.get(), placement);
            pi = RewardUtil.getPlacement(pi, mRewards, params,  mSeparator);

            String ironSourcePlacementName = pi.mName;
            mLog.d("REWARDED_INTERSTITIAL.SHOW", "v",ironSourcePlacementName, "source", pi.mSource, "l", "ironSource");

            Placement p = IronSource.getRewardedVideoPlacementInfo(ironSourcePlacementName);
            // When IronSource has no placement under the mapped name, nothing is shown and
            // "showStarted" is sent with an error instead.
            if (p == null) {
                Throwable ex = new Exception("No reward");
                mLog.e("REWARDED_INTERSTITIAL.SHOW.ERROR", "n", placement, "l", "ironSource", "e", ex);
                sendPlacementEvent(placement, "showStarted", ex, params);
            }
            else {
                mLog.d("REWARDED_INTERSTITIAL.SHOW", "v",ironSourcePlacementName, "l", "ironSource");

                IronSource.showRewardedVideo(ironSourcePlacementName);
            }
        }
    }

    @Override
    public Reward getReward(String provider, String placement) {
        // Only map-valued entries in the reward table are turned into a Reward; a missing or
        // non-map entry gives null.
        Object o;
        synchronized (mRewards) {
            o = mRewards.get(placement);
        }
        if (o != null && o instanceof Map<?, ?>) {
            return RewardUtil.toReward(placement, o);
        }
        return null;
    }

    @Override
    public void destroy() {
        // The rewarded listener is detached from IronSource before the base class tears down its
        // own listeners.
        IronSource.setLevelPlayRewardedVideoListener(null);
        super.destroy();
    }

    // internal
    @Override
    public void internal_updateRewardList(Map<String, Object> rewards) {
        // The table is replaced as a whole, under the same lock that getReward uses, so a reader
        // never sees a partly replaced table.
        synchronized (mRewards) {
            mRewards.clear();
            mRewards.putAll(rewards);
        }
    }

    @Override
    public void internal_setGemsData(String data, Map<String, Object> extra) {
        mLog.d("REWARDED_INTERSTITIAL.SET.GEMSDATA", "v", data, "l", "ironSource");
        // Null data is ignored and the previous gems data stays in place. Otherwise the data is
        // stored base64-encoded, and the Ad Quality user ID becomes the player ID if one is found,
        // or the full data if not.
        if (data != null) {
            mGemsData.set( GemsDataUtil.base64Encode(data));

            String playerId = tryGetPlayerId(data);
            if (TextUtils.isEmpty(playerId)) {
                EAIronSource.setAdQualityUserID(data);
            }
            else {
                EAIronSource.setAdQualityUserID(playerId);
                //Build user id json string
                Map userIdJsonObj = Common.createMap();
                userIdJsonObj.put("playerId", playerId);
                mEncodedUserID.set(GemsDataUtil.base64Encode(JsonUtil.toJson(userIdJsonObj)));
            }
        }
    }
    /**
     * Returns the "playerId" field of the JSON data, or an empty string when the data does not
     * parse, is not an object, or has no non-empty ID. Parse errors are logged at debug level and
     * not rethrown.
     */
    private String tryGetPlayerId(String gemsData) {
        try {
            Map<String, Object> gemsdObj = JsonUtil.parseJsonObject(gemsData);
            if (gemsdObj != null) {
                String pid = ConfigUtil.getString(gemsdObj, "playerId", "");
                if (!TextUtils.isEmpty(pid)) {
                    return pid;
                }
            }
        }
        catch (Throwable e) {
            mLog.d("REWARDED_INTERSTITIAL.TRYGETPLAYERID", "e", e, "l", "ironSource");
        }
        return "";
    }

    @Override
    public void setUserIdentifier(String userIdentifier, Map<String, Object> extra) {
        // Unlike internal_setGemsData, the identifier is stored unencoded as both the gems data
        // and the dynamic user ID; null or empty identifiers are ignored.
        if (!TextUtils.isEmpty(userIdentifier)) {
            mGemsData.set(userIdentifier);
            mEncodedUserID.set(userIdentifier);
            String playerId = tryGetPlayerId(userIdentifier);
            EAIronSource.setAdQualityUserID(!TextUtils.isEmpty(playerId) ? playerId : userIdentifier);
        }
    }
}
