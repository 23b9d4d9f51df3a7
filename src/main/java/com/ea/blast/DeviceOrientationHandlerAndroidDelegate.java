/*
 * Turns the platform's device tilt angle into five orientation codes fetched from native code, and
 * reports a code to native code only when it changes. The codes are read by native calls during
 * class initialization, so the native library must be loaded before this class is first used. The
 * constructor takes its context from MainActivity.instance, so that must be set first. SetEnabled
 * switches sensor delivery, and OnLifeCycleFocusGained forces the next reading to be reported
 * again.
 */
package com.ea.blast;

import android.view.OrientationEventListener;

public class DeviceOrientationHandlerAndroidDelegate extends OrientationEventListener {

    DeviceOrientationHandlerAndroidDelegate() {
        super(MainActivity.instance);
    }
    
    void SetEnabled(final boolean isOrientationRequestEnabled) {
        if(isOrientationRequestEnabled) {
            enable();
        } else {
            disable();
        }
    }
    
    @Override  
    public void onOrientationChanged(final int orientation) {  
        // ORIENTATION_UNKNOWN is reported when the device lies flat. It is treated here as front
        // side up.
        if(orientation == ORIENTATION_UNKNOWN) {
            UpdateOrientation(kOrientationFrontSideUp);
        }
        else if (orientation >= 330 || (orientation >= 0 && orientation <= kThreshold)) {
            UpdateOrientation(kOrientationTopSideUp);
        }
        else if (orientation >= 60 && orientation <= 120) {
            UpdateOrientation(kOrientationLeftSideUp);
        }
        else if (orientation >= 240 && orientation <= 300) {  
            UpdateOrientation(kOrientationRightSideUp);
        }
        else if (orientation >= 150 && orientation <= 210) {  
            // Angles in the gaps between bands (31–59, 121–149, 211–239, 301–329) match no branch
            // and leave the last reported orientation in place. For example, moving from 20 to 45
            // reports nothing until the angle reaches 60.
            UpdateOrientation(kOrientationBottomSideUp);
        }   
    }
    
    private void UpdateOrientation(final int orientation) {
        // Only changes are forwarded, so the many sensor readings within one band cause a single
        // native call.
        if(mOrientation != orientation) {
            NativeOnDeviceOrientationChange(orientation);
            
            mOrientation = orientation;
        }
    }
    
    void OnLifeCycleFocusGained() {
        // Resetting to unknown makes the next reading differ from the cache, so native code gets
        // the current orientation again even if it did not change.
        mOrientation = kOrientationUnknown;
    }
    
    public static native void NativeOnDeviceOrientationChange(final int orientation);
    
    public static native int NativeGetDeviceOrientationUnknown();
    public static native int NativeGetDeviceOrientationTopSideUp();
    public static native int NativeGetDeviceOrientationLeftSideUp();
    public static native int NativeGetDeviceOrientationRightSideUp();
    public static native int NativeGetDeviceOrientationBottomSideUp();
    public static native int NativeGetDeviceOrientationFrontSideUp();
    
    
    // Tolerance for Tilt Changes
    private static final int kThreshold = 30;

    
    // Cache the Orientation values from Native
    private static final int kOrientationUnknown = NativeGetDeviceOrientationUnknown();
    private static final int kOrientationTopSideUp = NativeGetDeviceOrientationTopSideUp();
    private static final int kOrientationLeftSideUp = NativeGetDeviceOrientationLeftSideUp();
    private static final int kOrientationRightSideUp = NativeGetDeviceOrientationRightSideUp();
    private static final int kOrientationBottomSideUp = NativeGetDeviceOrientationBottomSideUp();
    private static final int kOrientationFrontSideUp = NativeGetDeviceOrientationFrontSideUp();
    
    // Internal member used to cache the current Orientation
    private int mOrientation = kOrientationUnknown;

}
