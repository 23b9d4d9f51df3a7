// Stand-in for the native engine library (a host that is not rebuilt): what the Java layer's native
// methods reach under Robolectric. Each call is recorded in Engine.calls.
package standin.engine;

import com.ea.blast.NearFieldCommunicationAndroid;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NearFieldCommunicationAndroid.class)
public class ShadowNearFieldCommunication
{
    @Implementation protected void cbNFCCompletedTX(int userData) { Engine.record("cbNFCCompletedTX", userData); }
    @Implementation protected String cbNFCProximityTX(int userData) { Engine.record("cbNFCProximityTX", userData); return Engine.proximityText; }
}
