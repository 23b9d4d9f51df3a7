// Stand-in for the native engine library (a host that is not rebuilt): what the Java layer's native
// methods reach under Robolectric. Each call is recorded in Engine.calls.
package standin.engine;

import com.ea.NetworkUtil.ConnectionStatusMonitorAndroid;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

@Implements(ConnectionStatusMonitorAndroid.class)
public class ShadowConnectionStatusMonitor extends ShadowBroadcastReceiver
{
    @Implementation protected static void StartupNativeImpl() { Engine.record("ConnectionStatusMonitorAndroid.Startup"); }
    @Implementation protected static void ShutdownNativeImpl() { Engine.record("ConnectionStatusMonitorAndroid.Shutdown"); }
    @Implementation protected boolean onActiveDataNetworkTypeChanged(int status) { Engine.record("onActiveDataNetworkTypeChanged", status); return true; }
}
