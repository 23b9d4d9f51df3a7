/*
 * A GLSurfaceView that asks for an OpenGL ES 2 context and gets its frames from an AndroidRenderer
 * built with the owning activity.
 */
package com.ea.blast;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

/**
 * The GL view of MainActivity. Every frame is drawn by the native side through AndroidRenderer.
 */
public class MainView extends GLSurfaceView
{
	public MainView(final MainActivity activity)
	{
		super(activity);

		// setRenderer starts the GL thread, and GLSurfaceView throws if the client version is set
		// after that, so this line must come first.
		setEGLContextClientVersion(2);
		setRenderer(new AndroidRenderer(activity));
	}

	/**
	 * Taking the view out of its layout detaches it from the window, which ends its GL thread.
	 */
	public void onDestroy()
	{
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null)
		{
			// A view that already has no parent is left alone, so a second call does nothing.
			parent.removeView(this);
		}
	}
}
