/*
 * Builds the advertising object that an app uses, from a JSON config and a runtime config map, and
 * hands it back at once as a QueuingAdvertising that later delegates to the real implementation.
 * The real implementation is built on a background thread, either straight away or each time the
 * event bus delivers a config through ConfigGetterEventHandler. doCreateAdvertising makes an
 * AdvertisingImpl and registers a privacy callback that picks a mediator from the component config
 * and privacy flags, creates ad network SDKs and component managers, and installs them. The result
 * is wrapped by the proxy chain kept in mProxies, which is shared across rebuilds started from one
 * createAdvertising call.
 */
package csdk.gluads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tapjoy.TJConnectListener;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.TJStatus;
import com.tapjoy.Tapjoy;

import csdk.gluads.eventbus.ConfigGetterEventHandler;
import csdk.gluads.eventbus.GluAdsEventHandler;
import csdk.gluads.eventbus.GluEventBus;
import csdk.gluads.impl.AdvertisingImpl;
import csdk.gluads.impl.AdvertisingProxy;
import csdk.gluads.impl.DisabledException;
import csdk.gluads.impl.DummyAdvertising;
import csdk.gluads.impl.IllegalConfigurationException;
import csdk.gluads.impl.QueuingAdvertising;
import csdk.gluads.impl.SuppressionRulesProxy;
import csdk.gluads.ironsource.EAIronSource;
import csdk.gluads.max.EAMax;
import csdk.gluads.tapjoy.TapjoyConnectState;
import csdk.gluads.tapjoy.TapjoyOfferWallManager;
import csdk.gluads.util.AdvertisingUtil;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.DeviceUtil;
import csdk.gluads.util.Futures;
import csdk.gluads.util.IAction1;
import csdk.gluads.util.IAction2;
import csdk.gluads.util.JsonUtil;
import csdk.gluads.util.broadcastmanager.DummyBroadcastManger;
import csdk.gluads.util.broadcastmanager.GluBroadcastManager;
import csdk.gluads.util.broadcastmanager.IBroadcastManger;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;
import csdk.gluads.util.log.YLoggers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.json.JSONException;

/**
 * Not thread-confined: mProxies is read and written from the background threads started by
 * createAdvertising and from the privacy callback, so one factory instance is best used for one
 * createAdvertising call at a time.
 */
public class GluAdsFactory {

    private static final String CONSENT_YES = "1";
    private static final String CONSENT_NO = "0";

    /**
     * Proxy chain wrapped around each AdvertisingImpl; reset to null by createAdvertising and
     * created lazily on the first build, so every rebuild from the same call reuses the same
     * proxies and re-inits them around the new impl.
     */
    private List<AdvertisingProxy> mProxies = null;
    private final YLogger log = YLoggerFactory.getLogger(getClass());

    private static Map<String, Object> configSdk(Map<String, Object> config) {
        return ConfigUtil.configSdk(config);
    }

    private static Map<String, Object> configComponents(Map<String, Object> config) {
        return ConfigUtil.configComponents(config);
    }

    public static Map<String, Object> configDisabled(Map<String, Object> config) {
        return ConfigUtil.configDisabled(config);
    }

    /**
     * Failed future carrying DisabledException; createTapjoy returns it when Tapjoy is switched
     * off by config or by the API check.
     */
    public static Future<?> disabledFuture() {
        return Futures.failed(new DisabledException());
    }

    /**
     * Checks the disabled map for either the bare sdk key or the sdk plus component key. Example:
     * sdk "max" and component "interstitial" give "maxInterstitial", so the result is true if
     * "max" or "maxInterstitial" is true; with a null or empty component both lookups use "max".
     */
    private static boolean isComponentDisabled(Map<String, Object> config, String sdk, String component) {
        // Key is the sdk name followed by the capitalized component name, e.g. "maxInterstitial".
        String sdkIdx = sdk;
        if (component != null && component.length() > 0) {
            sdkIdx += component.substring(0, 1).toUpperCase(Locale.US) + component.substring(1);
        }
        Map<String, Object> disabled = configDisabled(config);
        return ConfigUtil.getBoolean(disabled, sdk) || ConfigUtil.getBoolean(disabled, sdkIdx);
    }

    /**
     * Leaves the key absent when a factory method returned null, so an unconfigured or unsupported
     * component has no handler entry at all rather than a null value.
     */
    private static void putIfNotNull(Map<String, IAdvertising> map, String key, IAdvertising comp) {
        if (comp != null) {
            map.put(key, comp);
        }
    }

    /**
     * Holds a single SuppressionRulesProxy today; list order is outermost first, which wireProxies
     * depends on.
     */
    private static List<AdvertisingProxy> createProxies(
            Callable<Activity> activityGetter, Map<String, Object> config,
            Long initializationTimestamp) {
        return Arrays.asList(
                new AdvertisingProxy[]{new SuppressionRulesProxy(activityGetter, config, initializationTimestamp)}
        );
    }

    /**
     * Chains from the last proxy inward: each proxy is init'd with the interface below it and
     * becomes the new head. Example: proxies [A, B] give B.init(child), then A.init(B), and A is
     * returned; an empty list returns child unchanged.
     */
    private static IAdvertising wireProxies(IAdvertising child, List<AdvertisingProxy> proxies) {
        IAdvertising interfaceAtIndex = child;
        for (int index = proxies.size() - 1; index >= 0; --index) {
            AdvertisingProxy proxy = proxies.get(index);
            proxy.init(interfaceAtIndex);
            interfaceAtIndex = proxy;
        }
        return interfaceAtIndex;
    }

    /**
     * The "csdk.gluAds.disabled.eventBus" flag selects the DISCONNECTED bus, which turns off
     * config updates in createAdvertising and stops the interstitial factories from passing a bus.
     */
    private static GluEventBus eventBus(Map<String,Object> config) {
        return ConfigUtil.getBoolean(config, "csdk.gluAds.disabled.eventBus", false)
            ? GluEventBus.DISCONNECTED : GluEventBus.SHARED;
    }

    /**
     * Order is the order the mediator scan in doCreateAdvertising visits components, so
     * rewardedInterstitial decides before interstitial when the scan stops early.
     */
    private static List<String> componentTypes() {
        List<String> ret = new ArrayList<String>();
        ret.add("rewardedInterstitial");
        ret.add("interstitial");
        ret.add("offerWall");
        ret.add("banner");
        return ret;
    }

    /**
     * Validates arguments, parses the JSON and returns the queuing wrapper before any SDK is
     * created; callers get a working object whose calls wait until delegateTo supplies the real
     * implementation. JSON errors are rethrown unchecked through Common.propagate.
     */
    public IAdvertising createAdvertising(
            final Callable<Activity> activityGetter,
            final String jsonConfig,
            final Map<String, Object> runtimeConfig0) {

        YLoggers.sdkVersion(log, "gluAds", "7.6.5-d9fe9f6");
        Common.require(activityGetter != null, "activityGetter can't be null.");
        Common.require(jsonConfig != null, "jsonConfig can't be null.");
        // Resetting here makes a fresh proxy chain for this call while reconfigurations triggered
        // later still share it.
        mProxies = null;
        final long initializationTimestamp = System.currentTimeMillis();
        // All builds, including reconfigured ones, read the map returned by Common.shallowClone
        // rather than the caller's argument.
        final Map<String, Object> runtimeConfig = Common.shallowClone(runtimeConfig0);
        final Map<String, Object> config;
        final String jsonConfig2;
        try {
            config = JsonUtil.parseJsonObject(jsonConfig);
            // Parsed and re-serialized form handed to the config subscription as the starting
            // config.
            jsonConfig2 = JsonUtil.toJson(config);
        } catch (JSONException e) {
            throw Common.propagate(e);
        }
        // Same wrapper object is captured by every build thread, so each reconfiguration redirects
        // it with a new delegateTo.
        final QueuingAdvertising ret = new QueuingAdvertising();
        boolean disableConfigUpdate = ConfigUtil.getBoolean(config, "csdk.gluAds.disabled.configUpdate", false);
        // Called with a new JSON config and its source; the source is only logged, upper-cased
        // with Locale.US so the result is not locale dependent.
        final IAction2<String,String> reconfigureHandler = new IAction2<String, String>() {
            @Override
            public void apply(final String jsonConfig, String source) {
                final String s = (source != null) ? source.toUpperCase(Locale.US) : null;
                log.d("CONFIG.RECONFIGURE", "sdk", "gluAds", "source", s);
                // Builds on a fresh thread each time; a parse error here escapes that thread
                // instead of reaching the caller of createAdvertising.
                new Thread() {
                    @Override
                    public void run() {
                        Map<String,Object> config;
                        try {
                            config = JsonUtil.parseJsonObject(jsonConfig);
                        } catch (JSONException e) {
                            throw Common.propagate(e);
                        }
                        doCreateQueuingAdvertising(ret, activityGetter, config, runtimeConfig, initializationTimestamp);
                    }
                }.start();
            }
        };
        // Seconds converted to milliseconds and truncated by the cast: the default 5.0 gives 5000,
        // and 2.5 gives 2500.
        long requestTimeout = (long) (1000 * ConfigUtil.getDouble(config, "csdk.gluAds.configUpdate.timeoutInSec", 5.0));
        GluEventBus eventBus = eventBus(config);

        // Without a connected bus, or with config updates disabled, the first build uses the local
        // config right away; otherwise no build starts until the subscription calls
        // reconfigureHandler.
        if (!eventBus.isConnected() || disableConfigUpdate) {
            log.d("CONFIG.RECONFIGURE", "sdk", "gluAds", "source", "APP-NO-EB");
            new Thread() {
                @Override
                public void run() {
                    doCreateQueuingAdvertising(ret, activityGetter, config, runtimeConfig, initializationTimestamp);
                }
            }.start();
        } else {
            // Subscribes with the local JSON as the fallback and asks for a config within
            // requestTimeout milliseconds.
            ConfigGetterEventHandler.subscribe(eventBus, GluEventBus.GLOBAL_TOKEN, reconfigureHandler, jsonConfig2)
                    .requestConfig(requestTimeout);
        }
        return ret;
    }

    /**
     * Joins a build to the wrapper: on success the wrapper starts forwarding to the new object.
     */
    private void doCreateQueuingAdvertising(
            QueuingAdvertising ret, Callable<Activity> activityGetter,
            Map<String,Object> config, Map<String, Object> runtimeConfig, long initializationTimestamp) {
        IAdvertising adv;
        try {
            adv = doCreateAdvertising(activityGetter, config, runtimeConfig, initializationTimestamp);
            ret.delegateTo(adv);
        } catch (RuntimeException e) {
            ret.destroy();
            throw Common.propagate(e);
        }
    }

    /**
     * Returns DummyAdvertising when gluAds is turned off by config or the API check fails;
     * otherwise builds the AdvertisingImpl, registers the privacy callback that fills in its
     * components, hooks the event bus, initializes the impl and returns it wrapped in the proxy
     * chain.
     */
    private IAdvertising doCreateAdvertising(
                final Callable<Activity> activityGetter,
                final Map<String, Object> config,
                final Map<String, Object> runtimeConfig,
                final long initializationTimestamp) {
        // Checked before the activity is touched, so a disabled config never calls activityGetter.
        if (ConfigUtil.getBoolean(config, "csdk.disabled.gluAds")) {
            YLoggers.sdkConfiguration(log, "gluAds", "enabled", false);
            return new DummyAdvertising();
        }
        if (!AdvertisingUtil.isAPIEnabled()) {
            YLoggers.sdkConfiguration(log, "gluAds",
                                      "DISABLE", "API", "v", Build.VERSION.SDK_INT);
            return new DummyAdvertising();
        }
        // Common.call runs activityGetter; the application context, not the activity, is what the
        // device check and the impl keep.
        final Context context = Common.call(activityGetter).getApplicationContext();

        final boolean isTablet = DeviceUtil.isTablet(context);

        final KillSwitch killSwitch;
        killSwitch = new KillSwitch();
        final DebugSettings debugSettings;
        debugSettings = new DebugSettings();
        // Same flag is passed to the SDK factories as their debug switch and to Tapjoy as its
        // logging flag.
        debugSettings.isToastEnabled = ConfigUtil.getBoolean(configSdk(config), "debug.all");
        final CustomSettings customSettings;
        // Called before any component exists, so call tracking is off for everything created after
        // it.
        if (ConfigUtil.getBoolean(configSdk(config), "disabled.callTracking", false)) {
            GluAdsNativeBridge.disableCallTracking();
        }
        customSettings = new CustomSettings();

        // Falls back to DummyBroadcastManger when GluBroadcastManager reports it is unsupported.
        IBroadcastManger broadcastManger = (GluBroadcastManager.isSupported())
                ? GluBroadcastManager.getInstance(Common.call(activityGetter).getApplicationContext())
                : DummyBroadcastManger.INSTANCE;
        final AdvertisingImpl impl = new AdvertisingImpl(broadcastManger, context);

        // Key names a disabled flag with default true, so runtime privacy flags are used only when
        // the config sets "disabled.privacyFlagsInRTConfig" to false; otherwise privacyStatus
        // stays null.
        final boolean privacyFlagsInRTConfigEnabled = !ConfigUtil.getBoolean(configSdk(config),
                "disabled.privacyFlagsInRTConfig", true);
        // Set from "disabled.ironSourceAsMediator"; when true the ironSource branch of the privacy
        // callback is skipped even if the scan asks for it.
        final boolean ironSourceAsMediatorEnabled = ConfigUtil.getBoolean(configSdk(config),
                "disabled.ironSourceAsMediator", false);

        final PrivacyStatus privacyStatus;
        if (privacyFlagsInRTConfigEnabled) {
            // Defaults treat a missing runtime value as consent given and every restriction off.
            boolean gdprApplies = ConfigUtil.getBoolean(runtimeConfig, "gdprApplies", false);
            boolean hasConsent = ConfigUtil.getBoolean(runtimeConfig, "hasConsent", true);
            boolean ccpaApplies = ConfigUtil.getBoolean(runtimeConfig, "ccpaApplies", false);
            boolean ccpaOptOut = ConfigUtil.getBoolean(runtimeConfig, "ccpaOptOut", false);
            boolean underAgeUser = ConfigUtil.getBoolean(runtimeConfig, "underAgeUser", false);
            boolean teenUser = ConfigUtil.getBoolean(runtimeConfig, "teen", false);
            privacyStatus = new PrivacyStatus(gdprApplies, hasConsent, ccpaApplies, ccpaOptOut, underAgeUser, teenUser);
        } else {
            privacyStatus = null;
        }

        // Created even when the indicator is off because createTapjoyOfferWallManager always takes
        // it.
        final LoadingScreen loadingScreen = new LoadingScreen();

        boolean loadingIndicator = !ConfigUtil.getBoolean(configSdk(config),
                "disabled.offerWallLoadingIndicator", false);
        if (loadingIndicator) {
            // Initialization runs on the UI thread without waiting; a failure is logged and
            // rethrown inside the FutureTask rather than to this thread.
            Common.runOnUIThread(new FutureTask<Void>(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    try {
                        loadingScreen.initialize(activityGetter);
                    } catch (Throwable e) {
                        YLoggers.sdkConfigurationError(log, "offerWall", "l", "gluAds", "e", e);
                        throw e;
                    }
                    return null;
                }
            }));
        }
        // The in-app message indicator requires the offer wall indicator too: both disabled flags
        // must be false.
        final boolean inAppMessageAdLoadingIndicator = loadingIndicator && !ConfigUtil.getBoolean(configSdk(config),
                "disabled.inAppMessageAdLoadingIndicator", false);
        final Map<String, Object> components = configComponents(config);
        // Callback given to updatePrivacyInfoAndBroadcast for each ad network; its parameter
        // shadows the outer privacyStatus, so everything inside uses the status it is called with.
        // It chooses a mediator, builds SDKs and components, installs them on impl and rewires the
        // proxies.
        final IAction1<PrivacyStatus> handler = new IAction1<PrivacyStatus>() {
            @Override
            public void apply(PrivacyStatus privacyStatus) {
                // Scan in componentTypes order. "ironSource" sets its flag and stops. "max",
                // "appLovin" or "moPub" with a null status sets the max flag and keeps scanning;
                // with a status it picks max for regular users and ironSource for under-age or
                // teen users, then stops. Example: rewardedInterstitial "max", interstitial
                // "ironSource", null status sets both flags, and the ironSource branch below wins.
                boolean ironSourceAsMediatorRequired = false;
                boolean maxAsMediatorRequired = false;
                for (String componentType: componentTypes()) {
                    String sdk = ConfigUtil.getString(components, componentType);
                    boolean required = "ironSource".equals(sdk);
                    if (required) {
                        ironSourceAsMediatorRequired = true;
                        break;
                    }
                    required = "max".equals(sdk) || "appLovin".equals(sdk)
                            || "moPub".equals(sdk);
                   if (required) {
                        if (privacyStatus == null) {
                            maxAsMediatorRequired = true;
                        } else {
                            required = !privacyStatus.underAgeUser && !privacyStatus.teenUser;
                            if (required) {
                                maxAsMediatorRequired = true;
                            } else {
                                ironSourceAsMediatorRequired = true;
                            }
                            break;
                        }
                    }
                }

                // Fresh map per call, so a rebuild replaces earlier handlers instead of adding to
                // them.
                Map<String, IAdvertising> componentHandlers = Common.createMap();

                // Tapjoy is created before the component managers because
                // createTapjoyOfferWallManager registers on the TapjoyConnectState that
                // createTapjoy sets.
                if (ironSourceAsMediatorRequired && !ironSourceAsMediatorEnabled) {
                    killSwitch.ironSourceEnabled = EAIronSource.createIronSource(
                            activityGetter,
                            config,
                            debugSettings.isToastEnabled,
                            privacyStatus,
                            impl,
                            true
                    );
                    killSwitch.tapjoyEnabled = GluAdsFactory.this.createTapjoy(
                            activityGetter,
                            config,
                            runtimeConfig,
                            customSettings,
                            debugSettings.isToastEnabled,
                            privacyStatus,
                            impl
                    );
                    // The interstitial and rewarded factories return null when the status is null,
                    // so with runtime privacy flags off this branch installs at most the offer
                    // wall.
                    putIfNotNull(componentHandlers, "interstitial",
                            GluAdsFactory.this.createInterstitialOrDie(activityGetter,
                                    config,
                                    killSwitch,
                                    debugSettings,
                                    isTablet,
                                    customSettings,
                                    privacyStatus
                            )
                    );
                    putIfNotNull(componentHandlers, "rewardedInterstitial",
                            GluAdsFactory.this.createRewardedInterstitialOrDie(activityGetter,
                                    config,
                                    runtimeConfig,
                                    killSwitch,
                                    debugSettings,
                                    isTablet,
                                    customSettings,
                                    privacyStatus
                            )
                    );
                    putIfNotNull(componentHandlers, "offerWall",
                            GluAdsFactory.this.createOfferWallOrDie(activityGetter,
                                    config,
                                    runtimeConfig,
                                    killSwitch,
                                    debugSettings,
                                    isTablet,
                                    loadingScreen,
                                    customSettings
                            )
                    );
                } else if (maxAsMediatorRequired) {
                    // Same component sequence as the ironSource branch, but with MAX as the ad
                    // SDK.
                    killSwitch.appLovinEnabled = EAMax.createMAX(
                            activityGetter,
                            config,
                            customSettings,
                            debugSettings.isToastEnabled,
                            privacyStatus,
                            impl
                    );
                    killSwitch.tapjoyEnabled = GluAdsFactory.this.createTapjoy(
                            activityGetter,
                            config,
                            runtimeConfig,
                            customSettings,
                            debugSettings.isToastEnabled,
                            privacyStatus,
                            impl
                    );
                    putIfNotNull(componentHandlers, "interstitial",
                            createInterstitialOrDie(
                                    activityGetter,
                                    config,
                                    killSwitch,
                                    debugSettings,
                                    isTablet,
                                    customSettings,
                                    privacyStatus
                            )
                    );
                    putIfNotNull(componentHandlers, "rewardedInterstitial",
                            createRewardedInterstitialOrDie(
                                    activityGetter,
                                    config,
                                    runtimeConfig,
                                    killSwitch,
                                    debugSettings,
                                    isTablet,
                                    customSettings,
                                    privacyStatus
                            )
                    );
                    putIfNotNull(componentHandlers, "offerWall",
                            createOfferWallOrDie(
                                    activityGetter,
                                    config,
                                    runtimeConfig,
                                    killSwitch,
                                    debugSettings,
                                    isTablet,
                                    loadingScreen,
                                    customSettings
                            )
                    );
                } else {
                    // Neither mediator chosen: only a "tapjoy" offer wall is served; any other
                    // setup leaves componentHandlers empty apart from a possible nativeAd.
                    String offerWallSDK = ConfigUtil.getString(components, "offerWall");
                    boolean forceTapjoy = "tapjoy".equals(offerWallSDK);
                    if (forceTapjoy) {
                        // No-op callback for the broadcasts below, so marking each ad network as
                        // disabled does not run this handler again.
                        IAction1<PrivacyStatus> doNothing =
                                new IAction1<PrivacyStatus>() {
                                    @Override
                                    public void apply(PrivacyStatus privacyStatus) {
                                    }
                                };
                        for (String sdk : Consts.SDK_ARRAY_AD_NETWORKS) {
                            AdvertisingUtil.updatePrivacyInfoAndBroadcast(
                                    context, sdk, "disabled", doNothing, impl
                            );
                        }
                        killSwitch.tapjoyEnabled = GluAdsFactory.this.createTapjoy(
                                activityGetter,
                                config,
                                runtimeConfig,
                                customSettings,
                                debugSettings.isToastEnabled,
                                privacyStatus,
                                impl
                        );
                        putIfNotNull(componentHandlers, "offerWall",
                                createOfferWallOrDie(
                                        activityGetter,
                                        config,
                                        runtimeConfig,
                                        killSwitch,
                                        debugSettings,
                                        isTablet,
                                        loadingScreen,
                                        customSettings
                                    )
                            );
                    }
                }

                // Independent of the mediator choice: a nativeAd value of "anzu" adds the native
                // ad manager unless "anzu" is set in the disabled map.
                boolean anzuDisabled = ConfigUtil.getBoolean(configDisabled(config), "anzu");
                if (!anzuDisabled && "anzu".equals(ConfigUtil.getString(components, "nativeAd"))) {
                    EAAnzu.createAnzu(activityGetter, config, customSettings, debugSettings.isToastEnabled, privacyStatus, impl);
                    putIfNotNull(componentHandlers, "nativeAd",
                            EAAnzu.createNativeAdManager(activityGetter, config, debugSettings.isToastEnabled));
                }

                // Listeners are rewired after the new map is in place so they attach to the
                // current components.
                impl.setComponentHandlers(componentHandlers);
                impl.rewireListeners();

                // Reuses the chain created in an earlier build; wireProxies re-inits every proxy
                // around this impl and its returned head is not needed here.
                if (mProxies == null) {
                    mProxies = GluAdsFactory.createProxies(activityGetter, config, initializationTimestamp);
                }
                wireProxies(impl, mProxies);
            }
        };
        // Registers the handler with each ad network's privacy info; when it runs depends on
        // updatePrivacyInfoAndBroadcast.
        for (String sdk: Consts.SDK_ARRAY_AD_NETWORKS) {
            AdvertisingUtil.updatePrivacyInfoAndBroadcast(
                    context, sdk, "disabled", handler, impl
                );
        }

        // Starts impl with an empty handler map; the map logged next is this one, and the privacy
        // handler installs its own whenever it runs.
        Map<String, IAdvertising> componentHandlers = Common.createMap();
        impl.setComponentHandlers(componentHandlers);

        YLoggers.sdkConfiguration(log,
                "gluAds", "handlers", componentHandlers.keySet());

        // The rewarded SDK name selects the rewards key: "max" reads "max.rewards", and a missing
        // name reads "null.rewards", which falls back to the empty map.
        final String rewardType = ConfigUtil.getString(configComponents(config),
                "rewardedInterstitial");

        // Defaults sent with the reward and rules requests in the init callback below.
        final Map<String, Object> defaultRewards = ConfigUtil.getMap(configSdk(config),
                rewardType + ".rewards", Collections.<String, Object>emptyMap()
        );
        final Map<String, Object> defaultFrequency = ConfigUtil.getMap(configSdk(config),
                "frequency", Collections.<String, Object>emptyMap()
        );

        // Same bus choice as createAdvertising; the event handler subscribes impl to global
        // events.
        GluEventBus eventBus = eventBus(config);
        final GluAdsEventHandler eventHandler = GluAdsEventHandler.subscribe(
                eventBus,
                GluEventBus.GLOBAL_TOKEN,
                impl
        );

        // Both features are on unless their disabled flags are true.
        boolean disableAutoRulesTagFetchOnShow = ConfigUtil.getBoolean(config, "csdk.gluAds.disabled.autoFetchRulesTagOnShow", false);
        if (!disableAutoRulesTagFetchOnShow) {
            eventHandler.enableAutoRulesTagFetchOnShow();
        }
        boolean disableMapping = ConfigUtil.getBoolean(config, "csdk.gluAds.disabled.xpv2ImpressionMapping", false);
        if (!disableMapping) {
            eventHandler.enableImpressionMapping();
        }

        // First runnable runs on init and the second on destroy; on init it reports setup with the
        // loading screen only when the in-app message indicator is on, then requests reward and
        // rules config with the local defaults.
        impl.initialize(
            new Runnable() {
                @Override
                public void run() {
                    eventHandler.onInit(
                        "7.6.5-d9fe9f6",
                        (inAppMessageAdLoadingIndicator) ? loadingScreen : null
                    );
                    eventHandler.requestRewardConfig(JsonUtil.toJson(defaultRewards));
                    eventHandler.requestRulesConfig(
                            JsonUtil.toJson(defaultFrequency), null
                    );
                }
            },
            new Runnable() {
                @Override
                public void run() {
                    eventHandler.onDestroy();
                }
            },
            eventHandler
        );

        // Pushes the runtime status into impl only when it was built from the runtime config; with
        // the flag off it stays null and is not sent.
        if (privacyFlagsInRTConfigEnabled) {
            impl.internal_updatePrivacyStatus(privacyStatus);
        }

        // Default for the disabled flag is true, so the runtime userIdentifier is applied only
        // when the config sets it to false and the value is present.
        boolean setUIDFromRT = !ConfigUtil.getBoolean(config, "csdk.gluAds.disabled.setUIDFromRTConf",true);
        String userIdentifier = ConfigUtil.getString(runtimeConfig, "userIdentifier");
        if (setUIDFromRT && userIdentifier != null) {
            impl.setUserIdentifier(userIdentifier, null);
        }

        // Creates the chain only if the privacy handler has not already done so, then returns its
        // outermost proxy as the result.
        if (mProxies == null) {
            mProxies = GluAdsFactory.createProxies(activityGetter, config, initializationTimestamp);
        }
        return wireProxies(impl, mProxies);
    }

    /**
     * Returns null when privacy is unknown, no SDK is named or the name is unsupported; throws
     * IllegalConfigurationException when the chosen SDK's interstitial is disabled. Under-age or
     * teen status forces ironSource whatever name is configured.
     */
    private IAdvertising createInterstitialOrDie(
            Callable<Activity> activityGetter,
            Map<String, Object> config,
            KillSwitch killSwitch,
            DebugSettings debugSettings,
            boolean isTablet,
            CustomSettings customSettings,
            PrivacyStatus privacyStatus) {

        // Needed because the routing below reads the under-age and teen flags.
        if (privacyStatus == null) {
            log.d("Can't create Interstitial component since the privacy status is null");
            return null;
        }
        Map<String, Object> components = configComponents(config);
        String sdkName = ConfigUtil.getString(components, "interstitial");
        if (TextUtils.isEmpty(sdkName)) {
            YLoggers.componentConfiguration(log,
                    "interstitial", "enabled", false);
            return null;
        }

        // Under-age and teen users always go through ironSource.
        if (TextUtils.equals(sdkName, "ironSource") ||
                privacyStatus.underAgeUser || privacyStatus.teenUser) {
            if (isComponentDisabled(config, "ironSource", "interstitial")) {
                throw new IllegalConfigurationException("IronSource is disabled.");
            }
            return EAIronSource.createIronSourceInterstitialManager(
                    activityGetter,
                    config,
                    isTablet
            );
        } else if (TextUtils.equals(sdkName, "max") ||
                TextUtils.equals(sdkName, "appLovin") ||
                TextUtils.equals(sdkName, "moPub")) {
            if (isComponentDisabled(config, "max", "interstitial")) {
                throw new IllegalConfigurationException("max is disabled.");
            }
            // Example: a connected bus with "interstitialCrossPromoBlocked" false is passed
            // through; a disconnected bus or that flag set true passes null.
            GluEventBus eventBus = eventBus(config);
            // The event bus is passed only if it is not disconnected and cross-promo isn't blocked.
            eventBus = eventBus != GluEventBus.DISCONNECTED
                    && !ConfigUtil.getBoolean(configDisabled(config), "interstitialCrossPromoBlocked", false)
                    ? eventBus
                    : null;
            return EAMax.createInterstitialManager(
                    activityGetter, config, isTablet, eventBus
            );
        } else {
            YLoggers.componentConfiguration(log,
                    "interstitial",
                    "l", "gluAds",
                    "i", "unsupportedType",
                    "v", sdkName);
            return null;
        }
    }

    /**
     * Same routing and null rules as createInterstitialOrDie, for the rewardedInterstitial
     * component and its own cross-promo flag.
     */
    private IAdvertising createRewardedInterstitialOrDie(
            Callable<Activity> activityGetter,
            Map<String, Object> config,
            Map<String, Object> runtimeConfig,
            KillSwitch killSwitch,
            DebugSettings debugSettings,
            boolean isTablet,
            CustomSettings customSettings,
            PrivacyStatus privacyStatus) {

        if (privacyStatus == null) {
            log.d("Can't create rewarded interstitial component since the privacy status is null");
            return null;
        }
        Map<String, Object> components = configComponents(config);
        String sdkName = ConfigUtil.getString(components, "rewardedInterstitial");
        if (TextUtils.isEmpty(sdkName)) {
            YLoggers.componentConfiguration(log,
                    "rewardedInterstitial", "enabled", false);
            return null;
        }

        // Under-age and teen users always go through ironSource.
        if (TextUtils.equals(sdkName, "ironSource") ||
                privacyStatus.underAgeUser || privacyStatus.teenUser) {
            if (isComponentDisabled(config, "ironSource", "rewardedInterstitial")) {
                throw new IllegalConfigurationException("IronSource is disabled.");
            }
            return EAIronSource.createIronSourceRewardedInterstitialManager(
                    activityGetter,
                    config,
                    isTablet
            );
        } else if (TextUtils.equals(sdkName, "max") ||
                TextUtils.equals(sdkName, "appLovin") ||
                TextUtils.equals(sdkName, "moPub")) {
            if (isComponentDisabled(config, "max", "rewardedInterstitial")) {
                throw new IllegalConfigurationException("MAX is disabled.");
            }
            // The MAX path checks both "max" and "appLovin" disable keys, e.g.
            // "appLovinRewardedInterstitial", and either one throws.
            if (isComponentDisabled(config, "appLovin", "rewardedInterstitial")) {
                throw new IllegalConfigurationException("appLovin is disabled.");
            }
            GluEventBus eventBus = eventBus(config);
            // The event bus is passed only if it is not disconnected and cross-promo isn't blocked.
            eventBus = eventBus != GluEventBus.DISCONNECTED
                    && !ConfigUtil.getBoolean(configDisabled(config), "rewardedInterstitialCrossPromoBlocked", false)
                    ? eventBus
                    : null;
            return EAMax.createRVManager(activityGetter, config, isTablet, eventBus);
        } else {
            YLoggers.componentConfiguration(log,
                    "rewardedInterstitial",
                    "l", "gluAds",
                    "i", "unsupportedType",
                    "v", sdkName);
            return null;
        }

    }

    /**
     * Returns null when no SDK is named or Tapjoy's offer wall is disabled by "tapjoy" or
     * "tapjoyOfferWall"; any other unknown name throws IllegalConfigurationException instead of
     * returning null.
     */
    private IAdvertising createOfferWallOrDie(
            Callable<Activity> activityGetter,
            Map<String, Object> config,
            Map<String, Object> runtimeConfig,
            KillSwitch killSwitch,
            DebugSettings debugSettings,
            boolean isTablet,
            LoadingScreen loadingScreen,
            CustomSettings customSettings) {
        Map<String, Object> components = configComponents(config);
        String sdkName = ConfigUtil.getString(components, "offerWall");
        if (TextUtils.isEmpty(sdkName) || isComponentDisabled(config, "tapjoy", "offerWall")) {
            YLoggers.componentConfiguration(log,
                    "offerWall", "enabled", false);
            return null;
        }

        // All three names are served by the Tapjoy offer wall manager.
        if (TextUtils.equals(sdkName, "tapjoy") ||
                TextUtils.equals(sdkName, "moPub") ||
                TextUtils.equals(sdkName, "fyber")) {
            YLoggers.componentConfiguration(log,
                    "offerWall",
                    "l", "gluAds",
                    "v", sdkName);
            return createTapjoyOfferWallManager(
                activityGetter,
                config,
                runtimeConfig,
                loadingScreen,
                isTablet,
                customSettings
            );
        } else {
            YLoggers.componentConfigurationError(log,
                    "offerWall",
                    "l", "gluAds",
                    "e", "unsupportedType",
                    "v", sdkName);
            throw new IllegalConfigurationException("Unsupported offerWall type: " + sdkName + ".");
        }
    }

    /**
     * Always returns null: an empty name logs the banner as disabled and any other name logs it as
     * unsupported.
     */
    private IAdvertising createBannerOrDie(
            Callable<Activity> activityGetter,
            Map<String, Object> config,
            Map<String, Object> runtimeConfig,
            KillSwitch killSwitch,
            DebugSettings debugSettings,
            boolean isTablet,
            CustomSettings customSettings) {

        Map<String, Object> components = configComponents(config);
        String sdkName = ConfigUtil.getString(components, "banner");
        if (TextUtils.isEmpty(sdkName)) {
            YLoggers.componentConfiguration(log,
                    "banner", "enabled", false);
            return null;
        } else {
            YLoggers.componentConfiguration(log,
                    "banner",
                    "l", "gluAds",
                    "i", "unsupportedType",
                    "v", sdkName);
            return null;
        }

    }

    /**
     * Needs customSettings.tapjoyConnectState set, which createTapjoy does; every caller in the
     * privacy handler runs createTapjoy first.
     */
    private IAdvertising createTapjoyOfferWallManager(
            Callable<Activity> activityGetter,
            Map<String, Object> config,
            Map<String, Object> runtimeConfig,
            LoadingScreen loadingScreen,
            boolean isTablet,
            CustomSettings customSettings) {

        if (!AdvertisingUtil.isAPIEnabled()) {
            return new DummyAdvertising();
        }
        // Placement mapping picks its tablet or phone variant through isTablet; an empty or
        // missing mapping throws.
        Map<String, Object> placements = ConfigUtil.getConfigMapVariant(configSdk(config),
                "tapjoy.offerWallPlacementMapping", isTablet, null);
        if (Common.isEmpty(placements)) {
            throw new IllegalConfigurationException("Tapjoy does not have offer wall placement mapping.");
        }
        Map<String, String> map = Common.mapSSFromConfig(placements);

        // The "*" entry is the fallback placement.
        String fallbackPlacement = map.remove("*");
        // The "*" entry is removed before the map is handed over, so it is not a regular key; if
        // absent, the fallback is null.
        TapjoyOfferWallManager manager =
                new TapjoyOfferWallManager(
                    activityGetter,
                    map,
                    fallbackPlacement,
                    loadingScreen);

        // Lets the manager hear when the pending Tapjoy connect finishes; createTapjoy clears the
        // listener after success or failure.
        customSettings.tapjoyConnectState.setListener(manager);
        return manager;
    }

    /**
     * Returns a future that fails when Tapjoy is disabled by config or the API check, succeeds
     * with "tapjoy" at once when no SDK key is set, and otherwise completes from Tapjoy's connect
     * callback.
     */
    private Future<?> createTapjoy(
            final Callable<Activity> activityGetter,
            Map<String, Object> config,
            Map<String, Object> runtimeConfig,
            final CustomSettings customSettings,
            final boolean isDebug,
            PrivacyStatus privacyStatus,
            AdvertisingImpl impl) {
        log.d("SDK.VERSION", "tapjoy", Tapjoy.getVersion());

        Map<String, Object> disabled = configDisabled(config);

        final String sdkKey = ConfigUtil.getString(configSdk(config),
                "tapjoy.sdkKey");

        final Activity activity = Common.call(activityGetter);
        // New state each call, made before any early return, so an offer wall manager built
        // afterwards always has a state to register on.
        customSettings.tapjoyConnectState = new TapjoyConnectState();
        // Disabled paths broadcast Tapjoy as disabled with no callback before returning the failed
        // future.
        if (ConfigUtil.getBoolean(disabled, "tapjoy")) {
            YLoggers.sdkConfiguration(log, "tapjoy", "l", "gluAds", "enabled", false);
            AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, "tapjoy", "disabled", null, impl);
            return GluAdsFactory.disabledFuture();
        }
        if (!AdvertisingUtil.isAPIEnabled()) {
            YLoggers.sdkConfiguration(log, "tapjoy", "l", "gluAds", "enabled", false,
                    "DISABLE", "API", "v", Build.VERSION.SDK_INT);
            AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, "tapjoy", "disabled", null, impl);
            return GluAdsFactory.disabledFuture();
        }
        // Stage marked before the privacy action is registered with "added".
        impl.updatePrivacyStage("tapjoy", "started");


        // Applies a status to Tapjoy's privacy policy: GDPR consent only when GDPR applies, a US
        // privacy string chosen by ccpaOptOut when CCPA applies and a fixed one otherwise, and
        // under-age users below consent age with the advertising ID opted out.
        IAction1<PrivacyStatus> privacyAction = new IAction1<PrivacyStatus>() {
            @Override
            public void apply(final PrivacyStatus privacyStatus) {

                TJPrivacyPolicy tjPrivacyPolicy = Tapjoy.getPrivacyPolicy();
                if (privacyStatus.gdprApplies) {
                    log.d("GDPR.APPLIES", "tapjoy", "No getter provided by the SDK.");
                    log.d("ADS.CONSENT", "tapjoy", "No getter provided by the SDK.");
                    tjPrivacyPolicy.setUserConsent(privacyStatus.hasConsent ? TJStatus.TRUE : TJStatus.FALSE);
                    tjPrivacyPolicy.setSubjectToGDPR(TJStatus.TRUE);
                }
                if (privacyStatus.ccpaApplies) {
                    tjPrivacyPolicy.setUSPrivacy(privacyStatus.ccpaOptOut ? "1YY-" : "1YN-");
                    if (isDebug) {
                        log.d("CCPA", "l", "tapjoy", "optOut", "No getter provided by the SDK.");
                    }
                } else {
                    tjPrivacyPolicy.setUSPrivacy("1---");
                }
                tjPrivacyPolicy.setBelowConsentAge(privacyStatus.underAgeUser ? TJStatus.TRUE : TJStatus.FALSE);
                Tapjoy.optOutAdvertisingID(activity, privacyStatus.underAgeUser);
            }
        };

        AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, "tapjoy", "added", privacyAction, impl);

        // Settable future that the connect callbacks complete.
        final Futures.SettableFuture ret = Futures.settable();
        // Without an SDK key the privacy action is still registered, but connect is skipped and
        // the future succeeds.
        if (TextUtils.isEmpty(sdkKey)) {
            ret.set("tapjoy");
            return ret;
        }

        // Logging follows the debug flag passed in.
        final Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", isDebug);
        Common.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Marked as connecting on the UI thread just before connect; both callbacks set it
                // back to false.
                customSettings.tapjoyConnectState.set(true);
                Tapjoy.connect(activity, sdkKey, connectFlags, new TJConnectListener() {
                    @Override
                    public void onConnectSuccess() {
                        // Future is set before the session starts, so waiters may resume while
                        // Tapjoy is still being set up.
                        YLoggers.sdkConfiguration(log, "tapjoy", "l", "gluAds", "enabled", true);
                        ret.set("tapjoy");
                        Tapjoy.setDebugEnabled(isDebug);
                        Tapjoy.setActivity(activity);
                        Tapjoy.startSession();
                        GluAdsFactory.this.log.d("TAPJOY.CONNECT",
                                "l", "tapjoy", "m", false);

                        customSettings.tapjoyConnectState.set(false);
                        customSettings.tapjoyConnectState.setListener(null);
                    }

                    @Override
                    public void onConnectFailure(int code, String message) {
                        // Code and message go into the exception that fails the future.
                        Exception e =
                                new Exception("Tapjoy SDK is not initialized. code=" + code + ", m=" + message);
                        YLoggers.sdkConfigurationError(log, "tapjoy", "l", "gluAds", "e", e);
                        ret.setException(e);
                        GluAdsFactory.this.log.d("TAPJOY.CONNECT",
                                "l", "tapjoy", "m", false,
                                "tj-c", code,
                                "tj-m", message);

                        customSettings.tapjoyConnectState.set(false);
                        customSettings.tapjoyConnectState.setListener(null);
                    }
                });
            }
        });
        return ret;
    }
}
