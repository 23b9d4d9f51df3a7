// Stand-in for the native engine library (a host that is not rebuilt): what the Java layer's native
// methods reach under Robolectric. Each call is recorded in Engine.calls.
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.ea.blast.DisplayAndroidDelegate")
public class ShadowDisplayAndroidDelegate
{
    @Implementation protected static int NativeGetOrientationNormal() { return 1; }
    @Implementation protected static int NativeGetOrientationUpsideDown() { return 2; }
    @Implementation protected static int NativeGetOrientationRotatedLeft() { return 3; }
    @Implementation protected static int NativeGetOrientationRotatedRight() { return 4; }
    @Implementation protected static int NativeGetOrientationUnknown() { return 5; }
    @Implementation protected static int NativeGetDisplayOrientationLockUnknown() { return 10; }
    @Implementation protected static int NativeGetDisplayOrientationLocked() { return 11; }
    @Implementation protected static int NativeGetDisplayOrientationUnlocked() { return 12; }
}
