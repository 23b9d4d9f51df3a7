// Stand-in for the native engine library (a host that is not rebuilt): what the Java layer's native
// methods reach under Robolectric. Each call is recorded in Engine.calls.
package standin.engine;

import com.ea.blast.LocationManagerAndroid;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocationManagerAndroid.class)
public class ShadowLocationManagerAndroid
{
    @Implementation protected static void NativeOnLocationChanged(double latitude, double longitude, float accuracy) { Engine.record("NativeOnLocationChanged", latitude, longitude, accuracy); }
    @Implementation protected static int NativeGetAccuracyLow() { return 31; }
    @Implementation protected static int NativeGetAccuracyMedium() { return 32; }
    @Implementation protected static int NativeGetAccuracyHigh() { return 33; }
}
