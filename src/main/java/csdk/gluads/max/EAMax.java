/*
 * Gates AppLovin MAX mediation adapters and sets up the AppLovin SDK from the data-center config.
 * createMAX fills the static disabled-adapter set and pushes privacy state into the SDK settings
 * and the Facebook ad settings. Inside the privacy callback it swaps every EAMaxManagerProxy
 * handler for a real manager bound to the SDK, then initializes the SDK. The create*Manager
 * methods return those proxies, or a DummyAdvertising when MAX is disabled, so createMAX must see
 * the proxies already registered in advertisingImpl's handlers. The adapterDisabled overloads let
 * adapters consult the disabled set and report failure through their own listener type.
 */
package csdk.gluads.max;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxSignalCollectionListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.facebook.ads.AdSettings;

import csdk.gluads.Consts;
import csdk.gluads.CustomSettings;
import csdk.gluads.GluAdsFactory;
import csdk.gluads.IAdvertising;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.eventbus.GluEventBus;
import csdk.gluads.impl.AdvertisingImpl;
import csdk.gluads.impl.DummyAdvertising;
import csdk.gluads.util.AdvertisingUtil;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.Futures;
import csdk.gluads.util.IAction1;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;
import csdk.gluads.util.log.YLoggers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class EAMax {
    private static final YLogger log = YLoggerFactory.getLogger(EAMax.class);

    /**
     * SDK instance kept only after at least one proxy has been replaced with a manager built on
     * it.
     */
    private static AppLovinSdk mSdk;

    /**
     * Maps config network keys to the adapter class names that mDisabledAdapters stores and
     * isAdapterDisabled checks.
     */
    private static Map<String, String> mAdapterNames = new HashMap<>();

    /**
     * Adapter class names turned off by config; created fresh on each createMAX call, which must
     * run before any isAdapterDisabled check.
     */
    private static Set<String> mDisabledAdapters;

    static {
        mAdapterNames.put("facebookAudienceNetwork", "com.applovin.mediation.adapters.FacebookMediationAdapter");
        mAdapterNames.put("fyber", "com.applovin.mediation.adapters.InneractiveMediationAdapter");
        mAdapterNames.put("adMob", "com.applovin.mediation.adapters.GoogleMediationAdapter");
        mAdapterNames.put("gam", "com.applovin.mediation.adapters.GoogleAdManagerMediationAdapter");
        mAdapterNames.put("ironSource", "com.applovin.mediation.adapters.IronSourceMediationAdapter");
        mAdapterNames.put("mintegral", "com.applovin.mediation.adapters.MintegralMediationAdapter");
        mAdapterNames.put("tapjoy", "com.applovin.mediation.adapters.TapjoyMediationAdapter");
        mAdapterNames.put("unityAds", "com.applovin.mediation.adapters.UnityAdsMediationAdapter");
        mAdapterNames.put("vungle", "com.applovin.mediation.adapters.VungleMediationAdapter");
    }

    /**
     * Each overload answers the same question and, when the adapter is disabled, tells its
     * listener through the matching failure callback so the caller can return at once on true; a
     * null listener is skipped but true is still returned.
     */
    public static boolean adapterDisabled(final String adapterName, MaxAdapter.OnCompletionListener adapterListener) {
        if (isAdapterDisabled(adapterName)) {
            if (adapterListener != null) {
                // A disabled adapter counts as a failed initialization with no message.
                adapterListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, null);
            }

            return true;
        }

        return false;
    }

    public static boolean adapterDisabled(final String adapterName, MaxInterstitialAdapterListener adapterListener) {
        if (isAdapterDisabled(adapterName)) {
            if (adapterListener != null) {
                // Load-failure callbacks in these overloads pass a null error.
                adapterListener.onInterstitialAdLoadFailed(null);
            }

            return true;
        }

        return false;
    }

    public static boolean adapterDisabled(final String adapterName,
                                          MaxRewardedInterstitialAdapterListener adapterListener) {
        if (isAdapterDisabled(adapterName)) {
            if (adapterListener != null) {
                adapterListener.onRewardedInterstitialAdLoadFailed(null);
            }

            return true;
        }

        return false;
    }

    public static boolean adapterDisabled(final String adapterName, MaxRewardedAdapterListener adapterListener) {
        if (isAdapterDisabled(adapterName)) {
            if (adapterListener != null) {
                adapterListener.onRewardedAdLoadFailed(null);
            }

            return true;
        }

        return false;
    }

    public static boolean adapterDisabled(final String adapterName, MaxSignalCollectionListener adapterListener) {
        if (isAdapterDisabled(adapterName)) {
            if (adapterListener != null) {
                // Signal collection is the only path that gets a readable reason, built from the
                // adapter name.
                adapterListener.onSignalCollectionFailed(adapterName + " is disabled");
            }

            return true;
        }

        return false;
    }

    /**
     * The set holds class names, so adapterName has to be an adapter class name such as the values
     * in mAdapterNames, not a config key like "adMob".
     */
    public static boolean isAdapterDisabled(final String adapterName) {
        return mDisabledAdapters.contains(adapterName);
    }

    private static String getAdapterClassName(String network) {
        return mAdapterNames.get(network);
    }

    public static Future<?> createMAX(final Callable<Activity> hostActivity, final Map<String, Object> dcConfig,
                                     final CustomSettings customSettings, boolean isDebug,
                                     final PrivacyStatus privacyStatus,
                                     final AdvertisingImpl advertisingImpl) {

        // Replaced, not cleared, so adapters disabled by an earlier call don't carry over.
        mDisabledAdapters = new HashSet<>();

        final Map<String, Object> config = GluAdsFactory.configDisabled(dcConfig);

        final Activity activity = Common.call(hostActivity);

        // Takes no action with the status; the loop below only needs each network's privacy info
        // updated and broadcast.
        final IAction1<PrivacyStatus> adNetworkPrivacyStatusConsumer = new IAction1<PrivacyStatus>() {
            @Override
            public void apply(PrivacyStatus status) {
            }
        };

        // A network whose disabled flag is true has its adapter class name added; every listed
        // network is still broadcast as "added", whether disabled or not.
        for (String adNetwork : Consts.SDK_ARRAY_AD_NETWORKS) {
            if (ConfigUtil.getBoolean(config, adNetwork)) {
                mDisabledAdapters.add(getAdapterClassName(adNetwork));
            }
            AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, adNetwork, "added",
                    adNetworkPrivacyStatusConsumer, advertisingImpl);
        }

        // Google Ad Manager is checked here on its own, with the same key-to-class mapping as the
        // loop.
        if (ConfigUtil.getBoolean(config, "gam")) {
            mDisabledAdapters.add(getAdapterClassName("gam"));
        }

        final Map<String, Object> sdkConfig = ConfigUtil.configSdk(dcConfig);
        final String key = ConfigUtil.getString(sdkConfig, "appLovin.sdkKey");

        // Without an SDK key the SDK can't be created: appLovin is logged and broadcast as
        // disabled, and a disabled future is returned.
        if (TextUtils.isEmpty(key)) {
            YLoggers.sdkConfiguration(log, "appLovin", "l", "gluAds", "enabled", false,
                    "v", "AppLovin SDK key is null or empty");

            AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, "appLovin",
                    "disabled", null, advertisingImpl);

            return GluAdsFactory.disabledFuture();
        }

        final AppLovinSdkSettings settings = new AppLovinSdkSettings(activity);
        settings.setVerboseLogging(isDebug);

        // Verbose logging follows isDebug, and outside debug the creative debugger is turned off
        // explicitly.
        if (!isDebug) {
            settings.setCreativeDebuggerEnabled(false);
        }

        // Test mode registers this device's advertising ID as a test device; if no ID can be read,
        // nothing is added.
        if (ConfigUtil.getBoolean(ConfigUtil.configSdk(dcConfig), "debug.maxTestMode")) {
            final String gaid = Common.getGAID(activity);
            if (!TextUtils.isEmpty(gaid)) {
                settings.setTestDeviceAdvertisingIds(Arrays.asList(gaid));
            }
        }

        // The SDK is created and initialized only inside this privacy callback, so the settings
        // below carry the current consent state when getInstance builds it.
        AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, "appLovin", "added",
                new IAction1<PrivacyStatus>() {
                    @Override
                    public void apply(PrivacyStatus status) {
                        // Under GDPR the consent flag goes both into the extra parameters and into
                        // AppLovinPrivacySettings.
                        if (status.gdprApplies) {
                            settings.setExtraParameter("consent_dialog_state", "applies");
                            settings.setExtraParameter("huc", Boolean.toString(status.hasConsent));
                            AppLovinPrivacySettings.setHasUserConsent(status.hasConsent, activity);
                        }

                        if (status.ccpaApplies) {
                            settings.setExtraParameter("dns", Boolean.toString(status.ccpaOptOut));
                            AppLovinPrivacySettings.setDoNotSell(status.ccpaOptOut, activity);
                        }

                        // Facebook Limited Data Use follows ccpaOptOut alone, even when
                        // ccpaApplies is false; otherwise the options are cleared.
                        if (status.ccpaOptOut) {
                            AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
                        } else {
                            AdSettings.setDataProcessingOptions(new String[]{});
                        }

                        // An additional consent status for 89 that is not granted turns LDU back on
                        // and overrides the clear above.
                        if (Boolean.FALSE.equals(AppLovinPrivacySettings.getAdditionalConsentStatus(89))) {
                            AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
                        }

                        // Returns an SDK bound to this key and the settings set above.
                        final AppLovinSdk sdk = AppLovinSdk.getInstance(key, settings, activity);

                        // With no SDK, nothing is initialized and appLovin is broadcast as
                        // disabled; the future createMAX returns stays successful.
                        if (sdk == null) {
                            log.e("max", "Cannot acces AppLovinSdk instance");
                            AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, "appLovin",
                                    "disabled", null, advertisingImpl);
                            return;
                        }

                        boolean update = true;

                        final Map<String, IAdvertising> handlers = advertisingImpl.getComponentHandlers();
                        // Example: handlers {interstitial: EAMaxManagerProxy, banner: other
                        // manager} ends with interstitial replaced by its real manager and banner
                        // kept, because the failed cast is caught and skipped.
                        for (Map.Entry<String, IAdvertising> entry : handlers.entrySet()) {
                            final IAdvertising manager = entry.getValue();
                            if (manager != null) {
                                try {
                                    final EAMaxManagerProxy proxy = (EAMaxManagerProxy) manager;

                                    // Overwrites the value under a key that already exists, so the
                                    // map's key set stays the same during the loop.
                                    handlers.put(entry.getKey(), proxy.createManager(sdk));

                                    update = false;
                                } catch (ClassCastException e) {
                                    // not an EAMaxManagerProxy instance
                                }
                            }
                        }

                        // The SDK is initialized only when at least one proxy was replaced; with
                        // none, it is never initialized or kept in mSdk.
                        if (!update) {

                            sdk.setMediationProvider("max");

                            mSdk = sdk;

                            log.d("SDK.VERSION", "appLovin", AppLovinSdk.VERSION, "m", "sdkInitialize begin");

                            mSdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
                                @Override
                                public void onSdkInitialized(AppLovinSdkConfiguration sdkConfig) {
                                    log.d("SDK.VERSION", "appLovin", AppLovinSdk.VERSION, "m", "onSdkInitialized");
                                }
                            });
                        }
                    }
                }, advertisingImpl);

        // Reached whenever a key exists, whatever the privacy callback later finds, so "enabled"
        // and the successful future below don't confirm SDK creation.
        YLoggers.sdkConfiguration(log, "appLovin", "l", "gluAds", "enabled",
                true);

        return Futures.successful("max");
    }

    public static IAdvertising createRVManager(
            final Callable<Activity> hostActivity,
            final Map<String, Object> config,
            final boolean isDebug,
            final GluEventBus eventBus) {

        // A true "max" flag in the disabled config gives a no-op DummyAdvertising in place of a
        // proxy.
        final Map<String, Object> _config = ConfigUtil.configDisabled(config);

        if (ConfigUtil.getBoolean(_config, "max")) {
            YLoggers.sdkConfiguration(log, "max", "l", "gluAds", "enabled", false);
            return new DummyAdvertising();
        }

        final Map<String, Object> sdkConfig = ConfigUtil.configSdk(config);

        // Placement-to-ad-unit mapping, with getConfigMapVariant choosing the variant from
        // isDebug.
        final Map<String, String> placementMapping = Common.mapSSFromConfig(ConfigUtil.getConfigMapVariant(
                sdkConfig,
                "max.rewardedInterstitialPlacementMapping",
                isDebug,
                null));

        final Map<String, Object> frequencyConfig = ConfigUtil.getMap(sdkConfig, "frequency", null);
        // Defaults to "," when unset.
        final String placementRewardSeparator = ConfigUtil.getString(sdkConfig, "max.placementRewardSeparator", ",");
        final Map<String, Object> rewards = ConfigUtil.getMap(sdkConfig, "max.rewards");
        final boolean isLoadedIgnoreFrequencyCapping = ConfigUtil.getBoolean(_config, "isLoadedIgnoreFrequencyCapping", false);
        final boolean globalCapping = ConfigUtil.getBoolean(_config, "globalFrequencyCapping", false);

        final boolean verbose = ConfigUtil.getBoolean(sdkConfig, "debug.all", false);

        // Only a proxy holding the config; the real rewarded-interstitial manager is built by
        // createMAX once the SDK exists.
        final EAMaxManagerProxy manager = new EAMaxManagerProxy("rewardedInterstitial",
                hostActivity, placementMapping, frequencyConfig, placementRewardSeparator, rewards,
                ConfigUtil.shouldSendImpressionData(_config), isLoadedIgnoreFrequencyCapping,
                globalCapping, verbose, eventBus);

        return manager;
    }

    public static IAdvertising createInterstitialManager(
            final Callable<Activity> hostActivity,
            final Map<String, Object> config,
            final boolean isDebug,
            final GluEventBus eventBus) {

        // Same disabled gate as createRVManager.
        final Map<String, Object> _config = ConfigUtil.configDisabled(config);

        if (ConfigUtil.getBoolean(_config, "max")) {
            YLoggers.sdkConfiguration(log, "max", "l", "gluAds", "enabled", false);
            return new DummyAdvertising();
        }

        final Map<String, Object> sdkConfig = ConfigUtil.configSdk(config);
        final Map<String, String> placementMapping = Common.mapSSFromConfig(ConfigUtil.getConfigMapVariant(
                sdkConfig,
                "max.interstitialPlacementMapping",
                isDebug,
                null));

        final Map<String, Object> frequencyConfig = ConfigUtil.getMap(sdkConfig, "frequency", null);
        final boolean isLoadedIgnoreFrequencyCapping = ConfigUtil.getBoolean(_config, "isLoadedIgnoreFrequencyCapping", false);
        final boolean verbose = ConfigUtil.getBoolean(sdkConfig, "debug.all", false);

        // Unlike the rewarded proxy, this one gets no rewards, separator or global-capping
        // settings.
        final EAMaxManagerProxy manager = new EAMaxManagerProxy("interstitial",
                hostActivity, placementMapping, frequencyConfig, ConfigUtil.shouldSendImpressionData(_config),
                isLoadedIgnoreFrequencyCapping, verbose, eventBus);

        return manager;
    }
}
