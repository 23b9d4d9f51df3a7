// Stand-in for the native engine library (a host that is not rebuilt): what the Java layer's native
// methods reach under Robolectric. Each call is recorded in Engine.calls.
package standin.engine;

import com.ea.game.bejeweled3.Bejeweled3Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Bejeweled3Activity.class)
public class ShadowGameActivity extends ShadowMainActivity
{
    @Implementation protected static void nativeOnVideoAvailabilityChanged(boolean available) { Engine.record("nativeOnVideoAvailabilityChanged", available); }
    @Implementation protected static void nativeOnRewardedVideoAdOpened() { Engine.record("nativeOnRewardedVideoAdOpened"); }
    @Implementation protected static void nativeOnRewardedVideoAdClosed() { Engine.record("nativeOnRewardedVideoAdClosed"); }
    @Implementation protected static void nativeOnRewardedVideoAdRewarded(String type, int amount) { Engine.record("nativeOnRewardedVideoAdRewarded", type, amount); }
    @Implementation protected static void nativeOnRewardedVideoShowFail(int errorCode) { Engine.record("nativeOnRewardedVideoShowFail", errorCode); }
}
