/*
 * Loads the native bidstack library once when the class is first used, and records in a flag
 * whether that worked. The two setup entry points check that flag and then canInitBidstack, and if
 * either fails they return a disabled result. initBidStack registers a privacy action and an init
 * handler with the AdvertisingImpl, and that impl later passes privacy flags and display settings
 * to the native bridge. createNativeAdManager builds an EABidStackNativeAdManager from the
 * configured placement mapping. destroyBidStack tears the native SDK down, and the manager's
 * destroy calls it.
 */
package csdk.gluads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import csdk.gluads.impl.AdvertisingImpl;
import csdk.gluads.util.AdvertisingUtil;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.Futures;
import csdk.gluads.util.IAction1;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class EABidStack
{
    ////////////////////////////////////////////////////////////////
    // members

    static boolean bidStackIsAvailable = false;

    ////////////////////////////////////////////////////////////////
    // static

    static
    {
        try
        {
            // When the library is missing, an UnsatisfiedLinkError is caught and only logged, so
            // the flag stays false and the class still loads.
            System.loadLibrary("bidstack-cpp-sdk");
            bidStackIsAvailable = true;
        }
        catch(UnsatisfiedLinkError e)
        {
            log("Failed loading library bidstack-cpp-sdk");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    ////////////////////////////////////////////////////////////////
    // private

    private static boolean canInitBidstack(Map<String, Object> config)
    {
        // Returns true only when bidStack.apiKey in the SDK config section is non-empty and the
        // disabled section does not set bidStack to true.
        Map<String, Object> configSdk = ConfigUtil.configSdk(config);
        String apiKey = ConfigUtil.getString(configSdk, "bidStack.apiKey");

        if (TextUtils.isEmpty(apiKey))
            return false;

        return !ConfigUtil.getBoolean(GluAdsFactory.configDisabled(config), "bidStack");
    }

    private static void log(String msg)
    {
        Log.d("GluAds: EABidStack:", msg);
    }

    ////////////////////////////////////////////////////////////////
    // public

    public static Future<?> initBidStack(final Callable<Activity> activityGetter, final Map<String, Object> config, final CustomSettings customSettings, final boolean isDebug, final PrivacyStatus privacyStatus, final AdvertisingImpl impl)
    {
        // Fetched before any checks because the disabled broadcasts need it, and the display size
        // is read from its window further down.
        Activity activity = Common.call(activityGetter);

        // Each failure path first broadcasts "disabled" for bidStack and then returns the disabled
        // future, so privacy listeners also learn that the network is off.
        if (!bidStackIsAvailable)
        {
            log("initBidStack failedL: BidStack is not available!");
            AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, "bidStack", "disabled", null, impl);
            return GluAdsFactory.disabledFuture();
        }

        GluAdsFactory.configDisabled(config);
        Map<String, Object> configSdk = ConfigUtil.configSdk(config);
        final String apiKey = ConfigUtil.getString(configSdk, "bidStack.apiKey");

        if (!canInitBidstack(config))
        {
            log("createNativeAdManager failed: BidStack is disabled or missing apiKey");
            AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, "bidStack", "disabled", null, impl);
            return GluAdsFactory.disabledFuture();
        }

        // Each time the impl applies this action, it forwards isDebug and the five privacy flags
        // to the native bridge; registering it with the "added" broadcast below ties privacy
        // updates to BidStack.
        IAction1<PrivacyStatus> action = new IAction1<PrivacyStatus>()
        {
            @Override
            public void apply(PrivacyStatus privacyStatus)
            {
                boolean gdprApplies = privacyStatus.gdprApplies;
                boolean hasConsent = privacyStatus.hasConsent;
                boolean underAgeUser = privacyStatus.underAgeUser;
                boolean ccpaApplies = privacyStatus.ccpaApplies;
                boolean ccpaOptOut = privacyStatus.ccpaOptOut;

                GluAdsNativeBridge.setPrivacyStatesBidStack(GluAdsNativeBridge.getNativeData(),
                        isDebug,
                        privacyStatus.gdprApplies,
                        privacyStatus.hasConsent,
                        privacyStatus.underAgeUser,
                        privacyStatus.ccpaApplies,
                        privacyStatus.ccpaOptOut);
            }
        };

        AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, "bidStack", "added", action, impl);

        // If the keys are absent, the defaults are 5 updates per second and 10 mesh quads.
        final int updatesPerSecond = ConfigUtil.getInteger(configSdk, "bidStack.updatesPerSecond", 5);
        final int meshMaxQuads = ConfigUtil.getInteger(configSdk,"bidStack.meshMaxQuads", 10);

        // The screen size is measured now, during setup, so the init handler passes the size from
        // setup time rather than from when the handler runs.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        boolean sandBoxMode = ConfigUtil.getBoolean(configSdk, "bidStack.enableSandBoxMode", false);

        // The native SDK starts only when the impl invokes this handler with a PrivacyStatus, not
        // during this call.
        impl.setInitHandler("bidStack", new IAction1<PrivacyStatus>()
        {
            @Override
            public void apply(PrivacyStatus privacyStatus)
            {
                log("initBidStack: initializing BidStack SDK");

                GluAdsNativeBridge.initBidStackSDK(apiKey,
                        isDebug,
                        GluAdsNativeBridge.getNativeData(),
                        updatesPerSecond,
                        displayMetrics.widthPixels,
                        displayMetrics.heightPixels,
                        meshMaxQuads,
                        sandBoxMode);
            }
        });

        // Returns at once as successful, without waiting for the init handler to run.
        return Futures.successful("bidStack");
    }

    public static IAdvertising createNativeAdManager(Callable<Activity> activityGetter, Map<String, Object> config, boolean isDebug)
    {
        if(!bidStackIsAvailable)
        {
            log("createNativeAdManager failed: BidStack is not available!");
            return null;
        }

        ConfigUtil.configDisabled(config);

        if (!canInitBidstack(config))
        {
            log("createNativeAdManager failed: BidStack is disabled or missing apiKey");
            return null;
        }

        // The optional nativeAdsPlacementMapping entry is converted to a string-to-string map, and
        // each pair is later inserted into the native side.
        Map<String, String> nativeAdsPlacementMapping = Common.mapSSFromConfig(ConfigUtil.getConfigMapVariant(
                ConfigUtil.configSdk(config),
                "bidStack.nativeAdsPlacementMapping",
                false,
                null));

        IAdvertising nativeAdManager = null;

        // Any exception from the constructor, including its declared checked ones, is swallowed,
        // so callers get null exactly as when BidStack is disabled.
        try
        {
            nativeAdManager = new EABidStackNativeAdManager(activityGetter, nativeAdsPlacementMapping, isDebug);
        }
        catch (Exception e)
        {
            // nativeAdManager remains null in this case
        }

        return nativeAdManager;
    }

    public static void destroyBidStack()
    {
        log("destroyBidStack");
        // Acts on the shared native data handle, so it shuts down the whole SDK that initBidStack
        // started.
        GluAdsNativeBridge.destroyBidStackSDK(GluAdsNativeBridge.getNativeData());
    }
}
