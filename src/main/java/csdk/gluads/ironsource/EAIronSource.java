/*
 * Builds and configures the ironSource mediation layer from a config map, along with the
 * interstitial and rewarded-interstitial managers that run on it. createIronSource checks the
 * disabled section, API support and the app key, and returns a disabled future if any check fails.
 * Otherwise it broadcasts every ad network as added, and gives ironSource an action that writes
 * privacy metadata and starts the SDK once. Two static values outlive the call: the disabled
 * adapter class names read by adapterDisabled, and the AdMob test device ID read by
 * onAdMobLoadRequest. Both are written only inside createIronSource and the action it builds.
 */
package csdk.gluads.ironsource;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.RequestConfiguration;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;

import csdk.gluads.Consts;
import csdk.gluads.GluAdsFactory;
import csdk.gluads.IAdvertising;
import csdk.gluads.PrivacyStatus;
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class EAIronSource {

    private static final YLogger log = YLoggerFactory.getLogger(EAIronSource.class);

    /**
     * Every early exit returns GluAdsFactory.disabledFuture(). On success the returned future is
     * already completed with "ironSource", even though IronSource.init has not run yet, because
     * init happens only inside privacyStatusAction.
     */
    public static Future<?> createIronSource(
            final Callable<Activity> activityCallable,
            Map<String, Object> config,
            final boolean isDebug,
            PrivacyStatus privacyStatus,
            final AdvertisingImpl advertisingProvider,
            boolean isEACoreWrapperEnabled) {

        // The set is replaced on every call, so adapters disabled by an earlier call are not
        // carried over.
        mDisabledAdapters = new HashSet<>();

        // Disable the AppLovin adapter for under-age and teen users
        if (privacyStatus != null && (privacyStatus.underAgeUser || privacyStatus.teenUser)) {
            // getAdapterClassName looks the key up in mAdapterNames, which gives the AppLovin
            // adapter class name.
            mDisabledAdapters.add(getAdapterClassName("appLovin"));
        }

        final Map<String, Object> configDisabled = ConfigUtil.configDisabled(config);
        // The activity is resolved once here and captured by the privacy action and the init
        // listener below.
        final Activity activity = Common.call(activityCallable);

        // A true "ironSource" entry in the disabled section switches the whole integration off,
        // and only ironSource is broadcast as disabled.
        if (ConfigUtil.getBoolean(configDisabled, "ironSource")) {
            YLoggers.sdkConfiguration(log, "ironSource", "l", "gluAds", "enabled", false);
            AdvertisingUtil.updatePrivacyInfoAndBroadcast(
                    activity,
                    "ironSource",
                    "disabled",
                    null,
                    advertisingProvider
            );

            return GluAdsFactory.disabledFuture();
        }

        if(!AdvertisingUtil.isAPIEnabled()) {
            YLoggers.sdkConfiguration(log, "ironSource", "l", "gluAds", "enabled", false, "DISABLE", "API", "v", Build.VERSION.SDK_INT);

            // With the core wrapper enabled, every network in Consts.SDK_ARRAY_AD_NETWORKS is
            // broadcast as disabled; otherwise only ironSource is.
            if (isEACoreWrapperEnabled) {
                for (String sdk : Consts.SDK_ARRAY_AD_NETWORKS)
                    AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, sdk, "disabled", null, advertisingProvider);
            } else {
                AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, "ironSource", "disabled", null, advertisingProvider);
            }

            return GluAdsFactory.disabledFuture();
        }

        // The stage moves to started only after both disable checks have passed.
        advertisingProvider.updatePrivacyStage("ironSource", "started");

        final Map<String, Object> configSdk = ConfigUtil.configSdk(config);
        final String appKeyMediation = ConfigUtil.getString(configSdk, "ironSource.appKey");
        // A null or empty appKey is handled like a disabled config and returns the disabled
        // future.
        if (TextUtils.isEmpty(appKeyMediation)) {
            YLoggers.sdkConfiguration(log, "ironSource", "l", "gluAds", "enabled", false, "v", "IronSource AppKey is null or empty");
            AdvertisingUtil.updatePrivacyInfoAndBroadcast(
                    activity,
                    "ironSource",
                    "disabled",
                    null,
                    advertisingProvider
            );
            return GluAdsFactory.disabledFuture();
        }

        final boolean enableGoogleTestAds = ConfigUtil.getBoolean(configSdk, "ironSource.enableGoogleTestAds", false);
        // Lets repeated runs of the privacy action apply the metadata again while starting the SDK
        // only on the first run.
        final AtomicBoolean isIronSourceInitialized = new AtomicBoolean(false);
        // Runs with the privacy status handed to it for ironSource. Most keys below derive from
        // underAgeUser, some from gdprApplies/hasConsent or ccpaApplies/ccpaOptOut. For example,
        // underAgeUser true writes "true" to each COPPA-style key and also writes the two DT keys,
        // which are written only in that case.
        IAction1<PrivacyStatus> privacyStatusAction = new IAction1<PrivacyStatus>() {
            @Override
            public void apply(PrivacyStatus privacyStatus) {
                if (isDebug) {
                    IntegrationHelper.validateIntegration(activity);
                    IronSource.setAdaptersDebug(true);
                }

                IronSource.setMetaData("AdMob_TFCD", privacyStatus.underAgeUser ? "true" : "false");
                IronSource.setMetaData("AdMob_TFUA", privacyStatus.underAgeUser ? "true" : "false");
                IronSource.setMetaData("AppLovin_AgeRestrictedUser", privacyStatus.underAgeUser ? "true" : "false");

                if (privacyStatus.underAgeUser) {
                    IronSource.setMetaData("DT_IsChild", "true");
                    IronSource.setMetaData("DT_COPPA", "true");
                }

                // Find if GDPR applies
                if (privacyStatus.gdprApplies) {
                    // Consent is passed only when GDPR applies; otherwise setConsent is not called
                    // at all.
                    IronSource.setConsent(privacyStatus.hasConsent);
                }

                // Do Not Sell
                if (privacyStatus.ccpaApplies) {
                    // When CCPA applies, do_not_sell carries the opt-out flag as "true" or
                    // "false".
                    IronSource.setMetaData("do_not_sell", Boolean.toString(privacyStatus.ccpaOptOut));
                }

                // Pass to IS_SDK that user is Under-Age or not
                String underAge = Boolean.toString(privacyStatus.underAgeUser);
                IronSource.setMetaData("is_deviceid_optout", underAge);
                IronSource.setMetaData("is_child_directed", underAge);

                // A CCPA opt-out selects the Facebook "LDU" data processing option with the
                // numeric arguments 0, 0; otherwise an empty options array is set.
                if (privacyStatus.ccpaOptOut) {
                    // Fb special code
                    AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
                } else {
                    AdSettings.setDataProcessingOptions(new String[] {});
                }

                IronSource.setMetaData("META_Mixed_Audience", privacyStatus.underAgeUser ? "true" : "false");

                IronSource.setMetaData("Mintegral_COPPA", privacyStatus.underAgeUser ? "true" : "false");

                IronSource.setMetaData("tapjoy_coppa", privacyStatus.underAgeUser ? "true" : "false");
                IronSource.setMetaData("Tapjoy_optOutAdvertisingID", privacyStatus.underAgeUser ? "true" : "false");

                IronSource.setMetaData("UnityAds_coppa", privacyStatus.underAgeUser ? "true" : "false");

                IronSource.setMetaData("Vungle_coppa", privacyStatus.underAgeUser ? "true" : "false");
                // On the first run the SDK is started with the app key. Once init completes, the
                // listener forwards consent, do-not-track and COPPA state to the MBridge SDK.
                if (!isIronSourceInitialized.get()) {
                    isIronSourceInitialized.set(true);
                    IronSource.init(activity, appKeyMediation, new InitializationListener() {
                        @Override
                        public void onInitializationComplete() {
                            final MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
                            final Context context = activity.getApplicationContext();
                            // Each MBridge setting is applied only when its status field is
                            // non-null. For example, hasConsent false gives tmp 0, which is used
                            // for both the private-info type and the consent status.
                            if (privacyStatus.hasConsent != null) {
                                // 1 = switch on, 0 = switch off
                                int tmp = privacyStatus.hasConsent ? 1 : 0;
                                sdk.setUserPrivateInfoType(context, "authority_all_info", tmp);
                                sdk.setConsentStatus(context, tmp);
                            }

                            // Do-not-track is only ever switched on here, and only when ccpaOptOut
                            // is explicitly true.
                            if (privacyStatus.ccpaOptOut != null && privacyStatus.ccpaOptOut) {
                                sdk.setDoNotTrackStatus(context, true);
                            }

                            if (privacyStatus.underAgeUser != null) {
                                sdk.setCoppaStatus(context, privacyStatus.underAgeUser);
                            }
                        }
                    });
                    // Logged right after calling init, not when initialization completes.
                    log.d("SDK.VERSION", "ironSource", IronSourceUtils.getSDKVersion(), "m", "onSdkInitialized");
                }

                // In debug builds, or when enableGoogleTestAds is set, stores the AdMob test
                // device ID for onAdMobLoadRequest and enables the ironSource test suite.
                if (isDebug || enableGoogleTestAds) {
                    mAdMobTestDeviceID = Common.getAdMobTestDeviceID(activity);
                    IronSource.setMetaData("is_test_suite", "enable");
                }
            }
        };

        // No-op action for the other networks, whose broadcast only marks them as added.
        IAction1<PrivacyStatus> emptyAction = new IAction1<PrivacyStatus>() {
            @Override
            public void apply(PrivacyStatus privacyStatus) {
            }
        };

        // Every network is broadcast as added, disabled ones included; disabling only records the
        // adapter class name for adapterDisabled to report.
        for (String sdk : Consts.SDK_ARRAY_AD_NETWORKS) {
            if (ConfigUtil.getBoolean(configDisabled, sdk)) {
                mDisabledAdapters.add(getAdapterClassName(sdk));
            }

            AdvertisingUtil.updatePrivacyInfoAndBroadcast(
                    activity,
                    sdk,
                    "added",
                    TextUtils.equals(sdk, "ironSource") ? privacyStatusAction : emptyAction,
                    advertisingProvider
            );
        }

        log.d("SDK.VERSION", "ironSource", IronSourceUtils.getSDKVersion(), "m", "Initialization delayed");
        YLoggers.sdkConfiguration(log, "ironSource", "l", "gluAds", "enabled", true);
        return Futures.successful("ironSource");
    }

    /**
     * Stays empty until the privacy action runs with debug or Google test ads on; while empty,
     * onAdMobLoadRequest leaves the builder unchanged.
     */
    private static String mAdMobTestDeviceID = "";

    /**
     * Returns a DummyAdvertising when ironSource is disabled. Otherwise it reads the placement
     * mapping (debug variant chosen by isDebug), the whole frequency section, the reward separator
     * (default ","), the rewards and three flags, and passes them to an EAIronSourceRVManager.
     */
    public static IAdvertising createIronSourceRewardedInterstitialManager(
            final Callable<Activity> activityCallable,
            Map<String, Object> config,
            final boolean isDebug) {

        final Map<String, Object> configDisabled = ConfigUtil.configDisabled(config);

        if (ConfigUtil.getBoolean(configDisabled, "ironSource")) {
            YLoggers.sdkConfiguration(log, "ironSource", "l", "gluAds", "enabled", false);
            return new DummyAdvertising();
        }

        final Map<String, Object> configSdk = ConfigUtil.configSdk(config);

        final Map<String, String> placementMapping = Common.mapSSFromConfig(ConfigUtil.getConfigMapVariant(configSdk, "ironSource.rewardedInterstitialPlacementMapping", isDebug, null));
        final Map<String, Object> frequencyConfig = ConfigUtil.getMap(configSdk, "frequency", null);
        final String placementRewardSeparator = ConfigUtil.getString(configSdk, "ironSource.placementRewardSeparator", ",");
        final Map<String, Object> rewards = ConfigUtil.getMap(configSdk, "ironSource.rewards");
        // Impression and capping flags come from the disabled section, not from the SDK section;
        // both capping flags default to false.
        final boolean sendImpressionData = ConfigUtil.shouldSendImpressionData(configDisabled);
        final boolean isLoadedIgnoreFrequencyCapping = ConfigUtil.getBoolean(configDisabled, "isLoadedIgnoreFrequencyCapping", false);
        final boolean globalFrequencyCapping = ConfigUtil.getBoolean(configDisabled, "globalFrequencyCapping", false);

        return new EAIronSourceRVManager(
                activityCallable,
                placementMapping,
                frequencyConfig,
                placementRewardSeparator,
                rewards,
                sendImpressionData,
                isLoadedIgnoreFrequencyCapping,
                globalFrequencyCapping
        );
    }

    /**
     * Same disable check as the rewarded path, but frequency comes from frequency.interstitial and
     * no reward, separator or global capping settings are read.
     */
    public static IAdvertising createIronSourceInterstitialManager(
            final Callable<Activity> activityCallable,
            Map<String, Object> config,
            final boolean isDebug
    ) {
        final Map<String, Object> configDisabled = ConfigUtil.configDisabled(config);

        if (ConfigUtil.getBoolean(configDisabled, "ironSource")) {
            YLoggers.sdkConfiguration(log, "ironSource", "l", "gluAds", "enabled", false);
            return new DummyAdvertising();
        }

        final Map<String, Object> configSdk = ConfigUtil.configSdk(config);

        final Map<String, String> placementMapping = Common.mapSSFromConfig(ConfigUtil.getConfigMapVariant(configSdk, "ironSource.interstitialPlacementMapping", isDebug, null));
        final Map<String, Object> frequencyConfig = ConfigUtil.getMap(configSdk, "frequency.interstitial", null);
        final boolean sendImpressionData = ConfigUtil.shouldSendImpressionData(configDisabled);
        final boolean isLoadedIgnoreFrequencyCapping = ConfigUtil.getBoolean(configDisabled, "isLoadedIgnoreFrequencyCapping", false);

        return new EAIronSourceInterstitialManager(
                activityCallable,
                placementMapping,
                frequencyConfig,
                sendImpressionData,
                isLoadedIgnoreFrequencyCapping
        );
    }

    /**
     * Sets the stored ID as the only test device; with no ID the builder is returned unchanged.
     */
    public static RequestConfiguration.Builder onAdMobLoadRequest(RequestConfiguration.Builder builder) {
        if (!TextUtils.isEmpty(mAdMobTestDeviceID)) {
            List<String> testDeviceIds = Arrays.asList(mAdMobTestDeviceID);
            builder.setTestDeviceIds(testDeviceIds);
        }

        return builder;
    }

    /**
     * Checks against the class names gathered by the latest createIronSource call.
     */
    public static boolean adapterDisabled(String adapterClassName) {
        return mDisabledAdapters.contains(adapterClassName);
    }

    private static String getAdapterClassName(String sdk) {
        return mAdapterNames.get(sdk);
    }

    private static Set<String> mDisabledAdapters;

    /**
     * Maps config network keys to ironSource adapter class names; a key not listed here looks up
     * as null.
     */
    static private Map<String, String> mAdapterNames = new HashMap<String, String>();

    static {
        mAdapterNames.put("appLovin", "com.ironsource.adapters.applovin.AppLovinAdapter");
        mAdapterNames.put("facebookAudienceNetwork", "com.ironsource.adapters.facebook.FacebookAdapter");
        mAdapterNames.put("adMob", "com.ironsource.adapters.admob.AdMobAdapter");
        mAdapterNames.put("unityAds", "com.ironsource.adapters.unityads.UnityAdsAdapter");
        mAdapterNames.put("vungle", "com.ironsource.adapters.vungle.VungleAdapter");
    }

    /**
     * Null or empty IDs are ignored, so this method never clears an ad-quality user ID that is
     * already set.
     */
    public static void setAdQualityUserID(String userID) {
        if (userID != null && userID.length() > 0) {
            IronSourceAdQuality.getInstance().changeUserId(userID);
            log.d("AdQuality setUserID", "ironSource", userID);
        }
    }
}
