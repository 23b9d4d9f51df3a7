// Stand-in for the native engine library (a host that is not rebuilt): what the Java layer's native
// methods reach under Robolectric. Each call is recorded in Engine.calls.
package standin.engine;

import com.ea.blast.DeviceOrientationHandlerAndroidDelegate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DeviceOrientationHandlerAndroidDelegate.class)
public class ShadowDeviceOrientationHandler
{
    @Implementation protected static void NativeOnDeviceOrientationChange(int orientation) { Engine.record("NativeOnDeviceOrientationChange", orientation); }
    @Implementation protected static int NativeGetDeviceOrientationUnknown() { return 20; }
    @Implementation protected static int NativeGetDeviceOrientationTopSideUp() { return 21; }
    @Implementation protected static int NativeGetDeviceOrientationLeftSideUp() { return 22; }
    @Implementation protected static int NativeGetDeviceOrientationRightSideUp() { return 23; }
    @Implementation protected static int NativeGetDeviceOrientationBottomSideUp() { return 24; }
    @Implementation protected static int NativeGetDeviceOrientationFrontSideUp() { return 25; }
}
