// Stand-in for the native engine library (a host that is not rebuilt): what the Java layer's native
// methods reach under Robolectric. Each call is recorded in Engine.calls.
package standin.engine;

import android.content.Intent;

import com.ea.blast.C2DMReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

@Implements(C2DMReceiver.class)
public class ShadowC2DMReceiver extends ShadowBroadcastReceiver
{
    @Implementation protected static void NativeOnRegistered(String registration) { Engine.record("NativeOnRegistered", registration); }
    @Implementation protected static void NativeOnRegistrationError(String error) { Engine.record("NativeOnRegistrationError", error); }
    @Implementation protected static void NativeOnUnregistered() { Engine.record("NativeOnUnregistered"); }
    @Implementation protected static void NativeOnMessage(Intent intent, String payload) { Engine.record("NativeOnMessage", payload); }
    @Implementation protected static void NativeOnPendingMessage(Intent intent, String payload, int bgApplicationState, int size) { Engine.record("NativeOnPendingMessage", payload, bgApplicationState, size); }
}
