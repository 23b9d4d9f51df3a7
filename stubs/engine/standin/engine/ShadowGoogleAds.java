// Stand-in for the native engine library (a host that is not rebuilt): what the Java layer's native
// methods reach under Robolectric. Each call is recorded in Engine.calls.
package standin.engine;

import com.ea.thirdparty.adj.GoogleAds;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleAds.class)
public class ShadowGoogleAds
{
    /** The bridge object the engine was handed at startup. */
    public static GoogleAds bridge;

    @Implementation protected static void nativeInit(GoogleAds googleAds) { bridge = googleAds; Engine.record("GoogleAds.nativeInit"); }
    @Implementation protected static void nativeShutdown() { Engine.record("GoogleAds.nativeShutdown"); }
    @Implementation protected static void nativeOnAdClosed(String id) { Engine.record("nativeOnAdClosed", id); }
    @Implementation protected static void nativeOnAdFailedToLoad(String id, int errorCode) { Engine.record("nativeOnAdFailedToLoad", id, errorCode); }
    @Implementation protected static void nativeOnAdLeftApplication(String id) { Engine.record("nativeOnAdLeftApplication", id); }
    @Implementation protected static void nativeOnAdLoaded(String id) { Engine.record("nativeOnAdLoaded", id); }
    @Implementation protected static void nativeOnAdOpened(String id) { Engine.record("nativeOnAdOpened", id); }
}
