/*
 * Bridges native display queries and requests to the Android activity: it reports screen DPI,
 * size, rotation and the system auto-rotate setting, requests activity orientations, and adds,
 * removes or raises views in the activity's layout. Orientation and lock codes come from native
 * getters that are read once when the class initializes, so the native library must be loaded
 * before first use. View changes are posted to the UI thread through runOnUiThreadAndWait. Each
 * posted runnable ends by calling notifyUiThreadOperationCompleted, which wakes the waiting caller
 * through the shared mLock.
 */
package com.ea.blast;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;

class DisplayAndroidDelegate
{
    private static final boolean DEBUG_LOG_ENABLED                  = false;
    
    /**
     * Upper bound on how long runOnUiThreadAndWait blocks; after 150 ms the caller resumes whether
     * or not the posted work has run.
     */
    private static final long WAIT_DURATION_MS                      = 150;
    
    private static final boolean WAIT_FOR_UI_THREAD_COMPLETION      = true;
    
    public float GetDpiX() { return mDpiX; } 
    public float GetDpiY() { return mDpiY; }


/**
 * Monitor shared by runOnUiThreadAndWait (wait) and notifyUiThreadOperationCompleted (notifyAll);
 * both must synchronize on this same object.
 */
private Object                              mLock               = new Object();
/**
 * Resolved when the delegate is created, from MainActivity.instance, so the activity must exist
 * before construction; rotation queries later read this display.
 */
private Display                             mDisplay            =
                                                MainActivity.instance.getWindowManager().getDefaultDisplay();

private final float                         mDpiX;
private final float                         mDpiY;
private final boolean                       mPortraitByDefault;


public native static int NativeGetOrientationNormal();
public native static int NativeGetOrientationUpsideDown();
public native static int NativeGetOrientationRotatedLeft();
public native static int NativeGetOrientationRotatedRight();
public native static int NativeGetOrientationUnknown();


public native static int NativeGetDisplayOrientationLockUnknown();
public native static int NativeGetDisplayOrientationLocked();
public native static int NativeGetDisplayOrientationUnlocked();


/**
 * Each code is fetched from native code once, at class initialization; SetStdOrientation and
 * GetStdOrientation compare against and return these values.
 */
private static final int kOrientationNormal                         = NativeGetOrientationNormal();
private static final int kOrientationUpsideDown                     = NativeGetOrientationUpsideDown();
private static final int kOrientationRotatedLeft                    = NativeGetOrientationRotatedLeft();
private static final int kOrientationRotatedRight                   = NativeGetOrientationRotatedRight();
private static final int kOrientationUnknown                        = NativeGetOrientationUnknown();

private static final int kDisplayOrientationLockUnknown             = NativeGetDisplayOrientationLockUnknown();
private static final int kDisplayOrientationLocked                = NativeGetDisplayOrientationLocked();
private static final int kDisplayOrientationUnlocked              = NativeGetDisplayOrientationUnlocked();


/**
 * Captures physical pixels per inch along each axis and whether the activity's natural orientation
 * is portrait; both stay fixed for the life of the delegate.
 */
DisplayAndroidDelegate()
{
    DisplayMetrics metrics = new DisplayMetrics();
    mDisplay.getMetrics(metrics);
    
    mDpiX        = metrics.xdpi;
    mDpiY        = metrics.ydpi;
    
    mPortraitByDefault = MainActivity.instance.getNaturalOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    Log("mPortraitByDefault = " + mPortraitByDefault);
}


/**
 * Must take mLock, which the waiting caller releases only inside wait(), so notifyAll cannot run
 * before the caller is already waiting.
 */
public void notifyUiThreadOperationCompleted()
{
    synchronized (mLock)
    {
        Log("DisplayAndroidDelegate.notify()");
        mLock.notifyAll();
    }
}


/**
 * Posting while holding mLock keeps the runnable's notify from slipping in before wait() starts.
 * On the UI thread, Activity.runOnUiThread runs the runnable immediately, and waiting there would
 * only stall the UI, so the method returns instead.
 */
public void runOnUiThreadAndWait(Runnable runnable)
{
    synchronized (mLock)
    {
        MainActivity.instance.runOnUiThread(runnable);
        try
        {
            if (!WAIT_FOR_UI_THREAD_COMPLETION || Thread.currentThread() == Looper.getMainLooper().getThread())
            {
                // we cannot wait on the UI thread - no-op
                return;
            }

            Log("DisplayAndroidDelegate.wait()...");
            // Returns early on notify, otherwise after WAIT_DURATION_MS; an interrupt lands in the
            // empty catch and also ends the wait.
            mLock.wait(WAIT_DURATION_MS);
            Log("...DisplayAndroidDelegate.wait()");
        }
        
        // cannot do anything useful here (just ignore errors)
        catch (Exception exception) { }
    }
}

/**
 * Maps a native code to an Activity orientation relative to the natural orientation. For example,
 * with mPortraitByDefault true and no inverted convention, kOrientationRotatedRight gives
 * SCREEN_ORIENTATION_LANDSCAPE and kOrientationUpsideDown gives
 * SCREEN_ORIENTATION_REVERSE_PORTRAIT. Unmatched codes, including kOrientationUnknown, leave
 * SCREEN_ORIENTATION_UNSPECIFIED, which hands the choice back to the system.
 */
public void SetStdOrientation(int orientation)
{
    int activityOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    
    if (orientation == kOrientationNormal)
    {
        activityOrientation = 
            mPortraitByDefault 
            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT 
            : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        
        Log("Request kOrientationNormal");
    }
    else if (orientation == kOrientationUpsideDown)
    {
        activityOrientation = mPortraitByDefault ?
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        
        Log("Request kOrientationUpsideDown");
    }
    
    else if (orientation == kOrientationRotatedRight)
    {
        // On portrait-natural devices, the listed models get the opposite landscape variant from
        // the default branch below.
        if (isLandscapeConventionInverted())
        {
            activityOrientation = mPortraitByDefault ? 
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        }
        else
        {
            activityOrientation = mPortraitByDefault ? 
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        }
            
        Log("Request kOrientationRotatedRight");
    }

    else if (orientation == kOrientationRotatedLeft)
    {
        if (isLandscapeConventionInverted())
        {
            activityOrientation = mPortraitByDefault ? 
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        else
        {
            activityOrientation = mPortraitByDefault ? 
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        
        Log("Request kOrientationRotatedLeft");
    }
    
    else
    {
        Log("Request invalid orientation");
    }
    
    // Always applied, so an unrecognized code clears any orientation requested earlier.
    MainActivity.instance.setRequestedOrientation(activityOrientation);
}

public Object GetGLView() 
{
    return MainActivity.instance.mGLView;
}

public int GetCurrentWidth()
{
    // todo: this is used by the glview to implicitly define the size of the viewport
    // We need to figure out how to break the logical link between these
    return MainActivity.instance.getDisplayWidth();
}

public int GetCurrentHeight()
{
    // todo: this is used by the glview to implicitly define the size of the viewport
    // We need to figure out how to break the logical link between these
    return MainActivity.instance.getDisplayHeight();
}

/**
 * A rotation of 90 degrees is reported as rotated right and 270 as rotated left; any value outside
 * the four constants yields kOrientationUnknown.
 */
public int GetStdOrientation()
{
    switch (mDisplay.getRotation())
    {
        case Surface.ROTATION_90:
            return kOrientationRotatedRight;
            
        case Surface.ROTATION_180:
            return kOrientationUpsideDown;

        case Surface.ROTATION_270:
            return kOrientationRotatedLeft;
            
        case Surface.ROTATION_0:
            return kOrientationNormal;
            
        default:
            // unknown
            break;
    }
    
    return kOrientationUnknown;
}

public int GetDisplayOrientationLock()
{
    // reads the system auto-rotate setting
    int orientationLockTestResult;
    try 
    {
        orientationLockTestResult = Settings.System.getInt(
            MainActivity.instance.getContentResolver(),
            Settings.System.ACCELEROMETER_ROTATION);
    }
    catch (Exception ex) 
    {
        // A missing setting makes getInt throw, which is reported as unknown rather than
        // propagated.
        return kDisplayOrientationLockUnknown;
    }
    
    // The setting is 1 when auto-rotate is on, so 0 means the orientation is locked; any other
    // value counts as unknown.
    switch (orientationLockTestResult)
    {
        case 0: return kDisplayOrientationLocked;
        case 1: return kDisplayOrientationUnlocked;
        default: return kDisplayOrientationLockUnknown;
    }
}

/**
 * The view is inserted at the current child count, after every existing child, so it draws above
 * them. A null view returns before anything is posted.
 */
public void AttachView(final View view, 
                int insertIndex /* ignored on Android */)
{
    Log("DisplayAndroidDelegate.AttachView()");
    if (view == null)
    {
        return;
    }
    
    runOnUiThreadAndWait(new Runnable()
    {
        @Override
        public void run()
        {
            Log("DisplayAndroidDelegate.AttachView().run()");
            MainActivity.instance.mRelativeLayout.addView(view, MainActivity.instance.mRelativeLayout.getChildCount());    // add to front
            notifyUiThreadOperationCompleted();
        }
    });
}


public void DetachView(final View view)
{
    Log("DisplayAndroidDelegate.DetachView()");
    if (view == null)
    {
        return;
    }
    
    runOnUiThreadAndWait(new Runnable()
    {
        @Override
        public void run()
        {
            Log("DisplayAndroidDelegate.DetachView().run()");
            // todo: check if view is in the layout?
            MainActivity.instance.mRelativeLayout.removeView(view);
            notifyUiThreadOperationCompleted();
        }
    });
}

public void BringToFront(final View view)
{
    Log("DisplayAndroidDelegate.BringToFront()");
    if (view == null)
    {
        return;
    }

    runOnUiThreadAndWait(new Runnable()
    {
        @Override
        public void run()
        {
            Log("DisplayAndroidDelegate.BringToFront().run()");
            // Moves the view to the end of the child order so it draws on top, the same position
            // AttachView inserts at.
            MainActivity.instance.mRelativeLayout.bringChildToFront(view);
            notifyUiThreadOperationCompleted();
        }
    });
}

// next-gen amazon devices expect portrait to physically be landscape and vice-versa
private boolean isLandscapeConventionInverted()
{
    // True only when the manufacturer string matches and the model is one of a fixed list, all
    // compared without regard to case.
    return Build.MANUFACTURER.equalsIgnoreCase("Amazon") &&
        (Build.MODEL.equalsIgnoreCase("KFAPWA") ||
        Build.MODEL.equalsIgnoreCase("KFAPWI") ||
        Build.MODEL.equalsIgnoreCase("KFTHWA") ||
        Build.MODEL.equalsIgnoreCase("KFTHWI") ||
        Build.MODEL.equalsIgnoreCase("KFSOWI") ||
        Build.MODEL.equalsIgnoreCase("KFJWA") ||
        Build.MODEL.equalsIgnoreCase("KFJWI"));
}
    
private void Log(String msg)
{
}

}
