/*
 * Adapts the native BidStack ad SDK to the IAdvertising interface for native ads. The constructor
 * initialises the native ad implementation and copies every placement mapping entry to the native
 * side. setAdvertisingListener wraps the caller's listener in NativeAdListener and registers the
 * wrapper with the bridge, so native events reach the caller re-tagged as nativeAd events from
 * bidStack. Most other IAdvertising calls do nothing: isLoaded reports true, getReward returns
 * null, and destroy shuts the SDK down through EABidStack.
 */
package csdk.gluads;

import android.app.Activity;

import csdk.gluads.util.Common;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.Callable;

public class EABidStackNativeAdManager implements IAdvertising
{
    ////////////////////////////////////////////////////////////////

    private class NativeAdListener implements IAdvertisingListener
    {
        ////////////////////////////////////////////////////////////////
        // members

        private IAdvertisingListener mListener;

        ////////////////////////////////////////////////////////////////
        // constructor

        NativeAdListener(IAdvertisingListener listener)
        {
            // No null check is made, so a null listener makes the first forwarded event throw a
            // NullPointerException.
            this.mListener = listener;
        }

        ////////////////////////////////////////////////////////////////
        // implement IAdvertisingListener

        @Override
        public void onPlacementEvent(PlacementEvent event)
        {
            // The event's extras are copied into a separate map rather than written into
            // event.extra, which leaves the incoming event unchanged.
            Map<String, Object> extra = Common.createMap();
            if (event.extra != null)
                extra.putAll(event.extra);

            // Because this put runs after putAll, the value "bidStack" replaces any
            // mediationNetwork key the native event already carried.
            extra.put("mediationNetwork", "bidStack");

            // re-emit every event as a native ad event
            PlacementEvent newPlacementEvent = new PlacementEvent(
                    "nativeAd",
                    event.placement,
                    event.status,
                    event.error,
                    extra,
                    event.textureInfo
            );

            // Only the type changes to "nativeAd"; placement, status, error and textureInfo pass
            // through unchanged.
            this.mListener.onPlacementEvent(newPlacementEvent);
        }

        @Override
        public void onRewardReceived(Reward reward)
        {
            // Rewards and custom actions are forwarded as they are, without re-tagging.
            this.mListener.onRewardReceived(reward);
        }

        @Override
        public void onCustomActionReceived(CustomAction customAction)
        {
            this.mListener.onCustomActionReceived(customAction);
        }
    }

    ////////////////////////////////////////////////////////////////
    // members

    private NativeAdListener mListener;

    ////////////////////////////////////////////////////////////////
    // constructor

    EABidStackNativeAdManager(final Callable<Activity> activityGetter, Map<String, String> nativeAdsPlacementMapping, boolean isDebug) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
    {
        try
        {
            // The native ad implementation is initialised before any mappings are inserted; with
            // an empty map only this call runs.
            GluAdsNativeBridge.initNativeAdImplBidStack(GluAdsNativeBridge.getNativeData(), isDebug);

            for (Map.Entry<String, String> nativeAdPlacementMapping : nativeAdsPlacementMapping.entrySet())
                GluAdsNativeBridge.insertNativeAdMappingBidStack(
                        GluAdsNativeBridge.getNativeData(),
                        nativeAdPlacementMapping.getKey(),
                        nativeAdPlacementMapping.getValue());
        }
        catch (Exception e)
        {
            // The exception is printed and then rethrown, so EABidStack.createNativeAdManager
            // catches it and returns null.
            e.printStackTrace();
            throw e;
        }
    }

    ////////////////////////////////////////////////////////////////
    // public implement IAdvertising

    @Override
    public void onPause()
    {
    }

    /**
     * Lifecycle calls are not forwarded to the native SDK.
     */
    @Override
    public void onResume()
    {
    }

    @Override
    public void setAdvertisingListener(IAdvertisingListener listener)
    {
        // Each call replaces the previous wrapper and registers the new one with the bridge, and
        // this field keeps a reference to the wrapper.
        this.mListener = new NativeAdListener(listener);
        GluAdsNativeBridge.setListener(GluAdsNativeBridge.getNativeData(), this.mListener);
    }

    @Override
    public void setCustomProperties(Map<String, Object> customProperties)
    {
    }

    @Override
    public void setUserIdentifier(String identifier, Map<String, Object> customProperties)
    {
    }

    @Override
    public void destroy()
    {
        // Shuts down the whole BidStack SDK, not only this manager.
        EABidStack.destroyBidStack();
    }

    /**
     * Loading, showing and discarding are not driven from here, so these calls have no effect.
     */
    @Override
    public void load(String instance, String placement, Map<String, Object> customProperties)
    {
    }

    @Override
    public boolean isLoaded(String instance, String placement, Map<String, Object> customProperties)
    {
        // Always true, so callers never wait for a load.
        return true;
    }

    @Override
    public void show(String instance, String placement, Map<String, Object> customProperties)
    {
    }

    @Override
    public void discard(String instance, String placement, Map<String, Object> customProperties)
    {
    }

    @Override
    public Reward getReward(String instance, String placement)
    {
        // This manager gives no rewards.
        return null;
    }

    @Override
    public void onAdvertisementImpression(String instance, String placement, Map<String, Object> customProperties)
    {
    }

    @Override
    public void onAdvertisementClick(String instance, String placement, Map<String, Object> customProperties)
    {
    }

    @Override
    public void internal_setGemsData(String appId, Map<String, Object> customProperties)
    {
    }

    @Override
    public void internal_updateAdsFrequency(Map<String, Object> adsFrequency)
    {
    }

    /**
     * Privacy updates reach the native side through the action registered in
     * EABidStack.initBidStack, not through this method.
     */
    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus privacyStatus)
    {
    }

    @Override
    public void internal_updateCrossPromotion(String appId, Map<String, Object> adTypes, Map<String, Object> promoInfoMap)
    {
    }

    @Override
    public void internal_updateRewardList(Map<String, Object> rewardsMap)
    {
    }

    @Override
    public void internal_onNewSession()
    {
    }
}
