// Stand-in for the native engine library (a host that is not rebuilt): what the Java layer's native
// methods reach under Robolectric. Each call is recorded in Engine.calls.
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.ea.blast.MotionEventAndroid")
public class ShadowMotionEventAndroid
{
    @Implementation protected void NativeOnPointerEvent(int action, int pointerId, float x, float y) { Engine.record("NativeOnPointerEvent", action, pointerId, x, y); }
}
