/*
 * Base for keyboard handlers: each protected wrapper forwards a key, character or visibility event
 * to native code, prefixing the subclass's module id and turning a modifier flag into 1 or 0. The
 * static helpers classify events without using any instance state.
 */
package com.ea.blast;

import android.view.KeyEvent;

abstract class KeyboardAndroid
{

/**
 * Identifies the owning native module; every native callback from this class carries it.
 */
abstract int GetModuleId();

protected void NativeOnKeyDown(int key, boolean hasModifier)
{
    NativeOnKeyDown(GetModuleId(), key, (hasModifier)?(1):(0));
}

protected void NativeOnKeyUp(int key, boolean hasModifier)
{
    NativeOnKeyUp(GetModuleId(), key, (hasModifier)?(1):(0));
}

protected void NativeOnCharacter(int character)
{
    NativeOnCharacter(GetModuleId(), character);
}

protected void NativeOnKeyboardVisibilityChanged(boolean visible)
{
    NativeOnKeyboardVisibilityChanged(GetModuleId(), visible);
}

protected void NativeOnNavigationVisibilityChanged(boolean visible)
{
    NativeOnNavigationVisibilityChanged(GetModuleId(), visible);
}


/**
 * True when the event carries FLAG_SOFT_KEYBOARD, meaning it came from an on-screen keyboard.
 */
public static final boolean IsVirtualKeyboardEvent(KeyEvent event)
{
    return (event.getFlags() & KeyEvent.FLAG_SOFT_KEYBOARD) != 0;
}

/**
 * Returns true for the volume, mute, power, camera, home and call keys, and false for any other
 * code.
 */
public static final boolean IsSystemKey(int keyCode)
{
    switch (keyCode)
    {
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_MUTE:
        case KeyEvent.KEYCODE_POWER:
        case KeyEvent.KEYCODE_CAMERA:
            
        case KeyEvent.KEYCODE_HOME:
        case KeyEvent.KEYCODE_CALL:
        case KeyEvent.KEYCODE_ENDCALL:
       
            return true;
            
        default:
        {
            return false;
        }
    } 
}

private native void NativeOnKeyboardVisibilityChanged(int owningModuleId, boolean visible);
private native void NativeOnNavigationVisibilityChanged(int owningModuleId, boolean visible);
private native void NativeOnKeyDown(int owningModuleId, int key, int hasModifiers);
private native void NativeOnKeyUp(int owningModuleId, int key, int hasModifiers);
private native void NativeOnCharacter(int owningModuleId, int character);

}
