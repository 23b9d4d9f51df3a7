// Stand-in for the native engine library (a host that is not rebuilt): what the Java layer's native
// methods reach under Robolectric. Each call is recorded in Engine.calls.
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.ea.blast.KeyboardAndroid")
public class ShadowKeyboardAndroid
{
    @Implementation protected void NativeOnKeyboardVisibilityChanged(int owningModuleId, boolean visible) { Engine.record("NativeOnKeyboardVisibilityChanged", owningModuleId, visible); }
    @Implementation protected void NativeOnNavigationVisibilityChanged(int owningModuleId, boolean visible) { Engine.record("NativeOnNavigationVisibilityChanged", owningModuleId, visible); }
    @Implementation protected void NativeOnKeyDown(int owningModuleId, int key, int hasModifiers) { Engine.record("NativeOnKeyDown", owningModuleId, key, hasModifiers); }
    @Implementation protected void NativeOnKeyUp(int owningModuleId, int key, int hasModifiers) { Engine.record("NativeOnKeyUp", owningModuleId, key, hasModifiers); }
    @Implementation protected void NativeOnCharacter(int owningModuleId, int character) { Engine.record("NativeOnCharacter", owningModuleId, character); }
}
