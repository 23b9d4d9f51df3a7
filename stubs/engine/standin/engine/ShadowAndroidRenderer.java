// Stand-in for the native engine library (a host that is not rebuilt): what the Java layer's native
// methods reach under Robolectric. Each call is recorded in Engine.calls.
package standin.engine;

import com.ea.blast.AndroidRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidRenderer.class)
public class ShadowAndroidRenderer
{
    @Implementation protected void NativeOnDrawFrame() { Engine.record("NativeOnDrawFrame"); }
    @Implementation protected void NativeOnSurfaceCreated() { Engine.record("NativeOnSurfaceCreated"); }
    @Implementation protected void NativeOnSurfaceChanged(int width, int height) { Engine.record("NativeOnSurfaceChanged", width, height); }
}
