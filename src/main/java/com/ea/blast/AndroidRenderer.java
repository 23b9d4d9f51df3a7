/*
 * Implements the GLSurfaceView renderer callbacks by passing each one straight to a native method
 * along with the surface size where there is one. On the first surface creation it installs a
 * handler on the GL thread that ends the process on any uncaught exception. All logging goes
 * through a method with an empty body.
 */
package com.ea.blast;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * AndroidRenderer
 * 
 * Provides OpenGL rendering which calls out to native code to generate
 * the frame. This file should *ONLY* serve to forward calls to native.
 */
public class AndroidRenderer implements GLSurfaceView.Renderer {
    public class GLExceptionHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(final Thread thread, final Throwable ex) {
          // The flag is cleared before the process exits; System.exit(0) ends the process with a
          // success status.
          mExceptionSet = false;
          
          // exit
          System.exit(0);
        }
      }
      
    public AndroidRenderer(final MainActivity activity) {
        super();
        
        mActivity = activity;
    }

    @Override
    public void onDrawFrame(final GL10 gl) {
        NativeOnDrawFrame();
    }

    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
        Log("onSurfaceChanged(gl, " + width + ", " + height + ")");
        NativeOnSurfaceChanged(width, height);
    }

    @Override
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
        Log("onSurfaceCreated(gl, config)");
        
        // Setup our exception handler
        if(!mExceptionSet) {
            Thread.currentThread().setUncaughtExceptionHandler(new GLExceptionHandler());
            mExceptionSet = true;
        }
        
        NativeOnSurfaceCreated();
    }


    // Native methods 
    public native void NativeOnDrawFrame();
    public native void NativeOnSurfaceCreated();
    public native void NativeOnSurfaceChanged(final int width, final int height);
    
    // Debug logging is disabled
    private void Log(final String message) {
    }
    
    // Preinitialized members
    private static final boolean DEBUG_LOG_ENABLED = false;
    private static final String DEBUG_LOG_TAG = "EAMCore/AndroidRenderer";
    
    private boolean mExceptionSet = false;
    private MainActivity mActivity = null;
}
