// Stand-in for the native engine library (a host that is not rebuilt): what the Java layer's native
// methods reach under Robolectric. Each call is recorded in Engine.calls.
package standin.engine;

import com.ea.blast.MainActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(MainActivity.class)
public class ShadowMainActivity extends ShadowActivity
{
    @Implementation protected void NativeOnCreate() { Engine.record("NativeOnCreate"); }
    @Implementation protected void NativeOnResume(boolean hasFocus) { Engine.record("NativeOnResume", hasFocus); }
    @Implementation protected void NativeOnPause() { Engine.record("NativeOnPause"); }
    @Implementation protected void NativeOnStop() { Engine.record("NativeOnStop"); }
    @Implementation protected void NativeOsExit() { Engine.record("NativeOsExit"); }
    @Implementation protected int NativeGetExitCode() { return 0; }
    @Implementation protected void NativeOnLowMemory() { Engine.record("NativeOnLowMemory"); }
    @Implementation protected void NativeOnBackPressed() { Engine.record("NativeOnBackPressed"); }
    @Implementation protected void NativeOnWindowFocusChanged(boolean hasFocus) { Engine.record("NativeOnWindowFocusChanged", hasFocus); }
    @Implementation protected void NativeOnOrientationChanged() { Engine.record("NativeOnOrientationChanged"); }
}
