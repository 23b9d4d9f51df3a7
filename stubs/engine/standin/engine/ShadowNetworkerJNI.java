// Stand-in for the native engine library (a host that is not rebuilt): what the Java layer's native
// methods reach under Robolectric. Each call is recorded in Engine.calls.
package standin.engine;

import com.valvizo.pcsp.NetworkerJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NetworkerJNI.class)
public class ShadowNetworkerJNI
{
    @Implementation protected static void callback(int statusCode, String body, long callbackPtr) { Engine.record("callback", statusCode, body, callbackPtr); }
}
