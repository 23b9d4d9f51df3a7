// Stand-in for the native engine library (a host that is not rebuilt): what the Java layer's native
// methods reach under Robolectric. Each call is recorded in Engine.calls.
package standin.engine;

import com.ea.NetworkUtil.ConnectionStatusAndroid;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ConnectionStatusAndroid.class)
public class ShadowConnectionStatus
{
    @Implementation protected static void StartupNativeImpl() { Engine.record("ConnectionStatusAndroid.Startup"); }
    @Implementation protected static void ShutdownNativeImpl() { Engine.record("ConnectionStatusAndroid.Shutdown"); }
}
