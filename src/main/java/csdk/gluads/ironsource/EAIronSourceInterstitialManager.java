/*
 * Drives ironSource interstitials for named placements, combining SDK readiness and placement caps
 * with the base class's local frequency controller. load stores the loading placement and asks the
 * SDK for an ad; the single IntListener registered in the constructor then reports onAdReady or
 * onAdLoadFailed as loadFinished for that placement. show stores the showing placement, and
 * onAdClosed counts the view, sends showFinished and clears it. destroy unregisters the listener
 * from IronSource.
 */
package csdk.gluads.ironsource;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

import csdk.gluads.max.EAPlacementListener;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public class EAIronSourceInterstitialManager extends EAIronSourceManagerBase{

    /**
     * Holds one loading placement at a time; a later load overwrites it, so load callbacks report
     * the most recent placement.
     */
    private AtomicReference<String> mLoadingPlacement = new AtomicReference<>();

    private AtomicReference<IntListener> mListener = new AtomicReference<>(new IntListener());

    private boolean mIsLoadedIgnoreFrequencyCapping;

    public EAIronSourceInterstitialManager(
            Callable<Activity> activityCallable,
            Map<String, String> placementMapping,
            Map<String, Object> frequencyCapConfig,
            boolean sendImpressionData,
            boolean isLoadedIgnoreFrequencyCapping
    ) {
        super(activityCallable,placementMapping,frequencyCapConfig,sendImpressionData);

        // Registers the listener with the SDK; destroy removes it again.
        IronSource.setLevelPlayInterstitialListener(mListener.get());
        mIsLoadedIgnoreFrequencyCapping = isLoadedIgnoreFrequencyCapping;
    }

    @Override
    protected String adType() {
        return "interstitial";
    }

    @Override
    protected void setShowingPlacement(String showingPlacement) {
        // Updates the listener's copy of the showing placement before the base class's copy.
        IntListener listener = mListener.get();
        if(listener != null) {
            listener.setShowingPlacement(showingPlacement);
        }

        super.setShowingPlacement(showingPlacement);
    }

    String loadingPlacement() {
        return mLoadingPlacement.get();
    }

    void setLoadingPlacement(String placement) {
        mLoadingPlacement.set(placement);
    }

    private boolean isCapped(String placement) {
        // True when either the local frequency limit or the SDK's placement cap is reached.
        return frequencyController().isLimitReached(placement) || IronSource.isInterstitialPlacementCapped(placement);
    }

    @Override
    public void destroy() {
        // Clears the SDK listener before base cleanup, so later SDK callbacks no longer reach this
        // manager.
        IronSource.setLevelPlayInterstitialListener(null);

        super.destroy();
    }

    @Override
    public boolean isLoaded(String adType, String placement, Map<String, Object> options) {
        // Example: ad ready, placement capped and the ignore flag false gives false; with the flag
        // true it gives true whatever the caps.
        return IronSource.isInterstitialReady() && (mIsLoadedIgnoreFrequencyCapping || !isCapped(placement));
    }

    @Override
    public void load(String adType, String placement, Map<String, Object> options) {
        // The placement name "IS_debugger" opens the test suite instead of loading an ad.
        if (placement.equals("IS_debugger")) {
            IronSource.launchTestSuite(mActivity.getApplicationContext());
            return;
        }

        // The local frequency check runs before isLoaded, so a frequency-capped placement fails
        // even when isLoadedIgnoreFrequencyCapping is on. An ad that is already ready reports
        // loadFinished at once, without a new SDK load.
        if (frequencyController().isLimitReached(placement)) {
            sendPlacementEvent(placement, "loadFinished", new IllegalArgumentException("FrequencyCap limit."), options);
        } else if (isLoaded(adType, placement, options)) {
            sendPlacementEvent(placement, "loadFinished", null, options);
        } else {
            setLoadingPlacement(placement);
            IronSource.loadInterstitial();
        }
    }

    @Override
    public void show(String adType, String placement, Map<String, Object> options) {
        if (placement.equals("IS_debugger")) {
            IronSource.launchTestSuite(mActivity.getApplicationContext());
            return;
        }

        // A show that fails isLoaded is refused with a showStarted error. The placement is
        // recorded before showInterstitial so that the callbacks can name it.
        if (!isLoaded(adType(), placement, options)) {
            sendPlacementEvent(placement, "showStarted", new IllegalStateException("Not ready"), null);
        } else {
            setShowingPlacement(placement);
            mLog.d("INTERSTITIAL.SHOW", "v", placement, "l", "ironSource");
            IronSource.showInterstitial(placement);
        }
    }

    /**
     IronSourceIntListener
     */
    class IntListener extends EAPlacementListener implements LevelPlayInterstitialListener {
        @Override
        public void onAdReady(AdInfo adInfo) {
            EAIronSourceInterstitialManager.this.sendPlacementEvent(EAIronSourceInterstitialManager.this.loadingPlacement(), "loadFinished", null, null);
        }

        @Override
        public void onAdLoadFailed(IronSourceError ironSourceError) {
            RuntimeException error = new IllegalStateException("Failed to load ad: " + ironSourceError.toString());
            EAIronSourceInterstitialManager.this.sendPlacementEvent(EAIronSourceInterstitialManager.this.loadingPlacement(), "loadFinished", error, null);
        }

        @Override
        public void onAdOpened(AdInfo adInfo) {
        }

        @Override
        public void onAdShowSucceeded(AdInfo adInfo) {
        }

        @Override
        public void onAdClosed(AdInfo adInfo) {
            // The view counts against the frequency cap only when the ad closes; afterwards the
            // showing placement is reset to an empty string.
            EAIronSourceInterstitialManager.this.frequencyController().increaseCount(false, showingPlacement());
            EAIronSourceInterstitialManager.this.sendPlacementEvent(showingPlacement(), "showFinished", null, null);
            setShowingPlacement("");
        }

        @Override
        public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
            RuntimeException error = new IllegalStateException("Failed to show ad: " + ironSourceError.toString());
            // Show failures are reported as showStarted errors, the same event that show sends
            // when the ad is not ready.
            EAIronSourceInterstitialManager.this.sendPlacementEvent(showingPlacement(), "showStarted", error, null);
        }

        @Override
        public void onAdClicked(AdInfo adInfo) {
            EAIronSourceInterstitialManager.this.sendPlacementEvent(showingPlacement(), "clicked", null, null);
        }

    }
}
