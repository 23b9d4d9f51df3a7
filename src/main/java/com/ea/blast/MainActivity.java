package com.ea.blast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.nfc.NdefMessage;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/*
 * Main activity
 */
public class MainActivity extends Activity
{
	private static final boolean DEBUG_LOG_ENABLED = false;
	private static final String DEBUG_LOG_TAG = "EAMCore/MainActivity";
	public static MainActivity instance;

	public MainView mGLView;
	public FrameLayout mFrameLayout;
	public RelativeLayout mRelativeLayout;
	private PhysicalKeyboardAndroid mPhysicalKeyboard;
	private MotionEventAndroid mMotionEvent;

	protected static boolean activityExists = false;
	protected static LifeCycleState activityState = LifeCycleState.Running;

	public static List<Object> mPendingNFCList;
	
	static 
	{
		try 
		{
			// This marker class is present only when the build enables the shared C++ runtime. If
			// it is absent, ClassNotFoundException skips loadLibrary and only logs.
			Class.forName("com.ea.blast.LibGnuStlSharedEnabled");
			Log.d(DEBUG_LOG_TAG, "Loading stdc++ library.");

			System.loadLibrary("c++_shared");
		}
		catch (Exception e) 
		{
			Log.d(DEBUG_LOG_TAG, "The GNU stdc++ library is not enabled in the build.");
		}
		
		// The queue is static, so tags read by one activity instance stay queued for later readers
		// in the same process.
		mPendingNFCList = new ArrayList<>();
	}
	
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String Action = intent.getAction();
			if (Action.equals(Intent.ACTION_MEDIA_UNMOUNTED))
			{
				// Unmounting storage ends the process only when the app itself is on external
				// storage. Other unmounts are ignored.
				if (IsAppInstalledOnSdCard())
				{
					System.exit(1);
				}
			}
		}
	};

	public native void NativeOnCreate();
	public native void NativeOnResume(boolean hasFocus);
	public native void NativeOnPause();
	public native void NativeOnStop();
	public native void NativeOsExit();
	public native int NativeGetExitCode();
	public native void NativeOnLowMemory();
	public native void NativeOnBackPressed();
	public native void NativeOnWindowFocusChanged(boolean hasFocus);
	public native void NativeOnOrientationChanged();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log("onCreate...");
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

		// if we didn't quit from the Java, we need to clean the process
		if (MainActivity.activityExists)
		{
			NativeOsExit();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		else
		{
			// preparation
			SetCommonPreferences();
			MainActivity.instance = this;
			
			// When no orientation is requested, set the activity to the device natural orientation.
			if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
				this.setRequestedOrientation(getNaturalOrientation());
			}
			
			// Each helper is looked up by reflection before NativeOnCreate runs. A build without
			// that class only logs and goes on.
			initEAThread();
			initEAIO();
			initEAMIO();
			NativeOnCreate();
	
			//create GLSurfaceView and display it
			mGLView = new MainView(this);
			
			mGLView.setFocusable(true);
			mGLView.setFocusableInTouchMode(true);
						
			mRelativeLayout = new RelativeLayout(this);
			mRelativeLayout.addView(mGLView);
			
			mFrameLayout = new FrameLayout(this);
			mFrameLayout.addView(mRelativeLayout);
			this.setContentView(mFrameLayout);
		
			//MEDIA_UNMOUNTED will signal the application that it needs to force quit because it's stored on SD.
			IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
			filter.addDataScheme("file");
			filter.addDataAuthority("*", null);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			registerReceiver(mBroadcastReceiver, filter);
			
			mPhysicalKeyboard = new PhysicalKeyboardAndroid();
			mMotionEvent = new MotionEventAndroid();
		
			// The flag is set last, after the view, receiver and input helpers all exist.
			MainActivity.activityExists = true;
		}

		Log("...onCreate");
	}

	public boolean IsActivitySuspended()
	{
		return (MainActivity.activityState == LifeCycleState.Suspended);
	}
	
	public boolean IsActivityStopped()
	{
		return (MainActivity.activityState == LifeCycleState.Stopped);
	}
	
	@Override
	public void onNewIntent(Intent intent) 
	{
		// onResume follows onNewIntent, so storing the intent here lets
		// ProcessNearFieldCommunicationIntent read the newest one.
		this.setIntent(intent);
	}
	
	/*
	 * When a application is opened by clicking on a NFC tag we can read will see inside the intent :
	 * - Action : NfcAdapter.ACTION_NDEF_DISCOVERED
	 * - Extra of type Parcelable[] > NfcAdapter.EXTRA_NDEF_MESSAGES
	 * This tag is designed to store few records
	 * Every message found is queued in mPendingNFCList
	 */
	protected void ProcessNearFieldCommunicationIntent()
    {
		if ((getIntent() != null) && android.nfc.NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction()))
		{
			Parcelable[] rawMsgs = getIntent().getParcelableArrayExtra(android.nfc.NfcAdapter.EXTRA_NDEF_MESSAGES);
			// The intent is cleared only after its messages are queued, so the next onResume
			// cannot queue the same tag twice.
			if (rawMsgs != null)
			{
				for (int i = 0; i < rawMsgs.length; i++)
				{
					mPendingNFCList.add((NdefMessage) rawMsgs[i]);
				}
				// reset the data
				setIntent(null);
			}
		}
    }
	

	protected void onResume()
	{
		Log("onResume...");

		super.onResume();
		
		// Tags are queued before NativeOnResume, so native code can fetch them on resume.
		ProcessNearFieldCommunicationIntent();
		MainActivity.activityState = LifeCycleState.Running;
		NativeOnResume(this.hasWindowFocus());
		mGLView.onResume();
		
		Log("...onResume");
	}

	@Override
	protected void onPause()
	{	
		Log("onPause...");

		// The state is marked before native pause, so IsActivitySuspended is already true while
		// NativeOnPause runs.
		MainActivity.activityState = LifeCycleState.Suspended;
		ForceHideVirtualKeyboard();
		NativeOnPause();
		mGLView.onPause();
		super.onPause();
		
		Log("...onPause");
	}

	@Override
	public void onStop()
	{
		Log("onStop...");

		MainActivity.activityState = LifeCycleState.Stopped;
		
		super.onStop();
		NativeOnStop();

		Log("...onStop");
	}


	@Override
	protected void onDestroy()
	{
		Log("onDestroy...");

		//release resources
		unregisterReceiver(mBroadcastReceiver);
		// Native exit runs before the IO helpers and the view are torn down. System.exit then ends
		// the process with the native exit code, so the next launch starts with activityExists
		// false.
		NativeOsExit();
		shutdownEAMIO();
		shutdownEAIO();
		mGLView.onDestroy();
		shutdownEAThread();
		
		super.onDestroy();
		
		Log("...onDestroy");

		System.exit(NativeGetExitCode());
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{  
		super.onWindowFocusChanged(hasFocus);
		Log("onWindowFocusChanged");
		NativeOnWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onLowMemory()
	{
		Log("onLowMemory");
		NativeOnLowMemory();
	}
	
	private void ForceHideVirtualKeyboard()
	{
		View currentFocus = getCurrentFocus();
		if (currentFocus != null)
		{
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}
		// The hidden soft-input mode is applied even when no view has focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * This returns false when the package lookup fails.
	 */
	public boolean IsAppInstalledOnSdCard()
	{
		PackageManager pm = getPackageManager();
		try
		{
			ApplicationInfo info = pm.getApplicationInfo(getPackageName(), 0);
			if ((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE)
			{
				return true;
			}
		} 
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	// ----------------------------------------------
	// Controls events
	// ----------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// super is called for its default handling, but its result is ignored. The keyboard helper
		// alone decides whether the key is consumed.
		super.onKeyDown(keyCode, event);
		return mPhysicalKeyboard.OnKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		super.onKeyUp(keyCode, event);
		return mPhysicalKeyboard.OnKeyUp(keyCode, event);
	}
	
	@Override
	public void onBackPressed()
	{
		// super is not called, so Back never finishes the activity by itself. Native code decides
		// what happens.
		NativeOnBackPressed();
	}

    @Override 
    public boolean onTouchEvent(MotionEvent event) 
    {
    	mMotionEvent.onTouchEvent(event);
    	// Every touch is reported as consumed, even when the helper ignores it.
    	return true;
    }
    
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) 
    {
    	mMotionEvent.onGenericMotionEvent(event);
    	return super.onGenericMotionEvent(event);
    }
	

	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		Log("onSaveInstanceState");
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
		super.onConfigurationChanged(newConfig);
		Log("onConfigurationChanged");
	    mPhysicalKeyboard.onConfigurationChanged(newConfig);
	    // The stored value starts as ORIENTATION_UNDEFINED, so the first configuration change
	    // always notifies native code.
	    if(mConfigurationOrientation != newConfig.orientation)
		{
	    	mConfigurationOrientation = newConfig.orientation;
			NativeOnOrientationChanged();
		}
    }
	
	private int mConfigurationOrientation = Configuration.ORIENTATION_UNDEFINED;
	
	/**
	 * This returns 0 before onCreate builds the layout, and also before the first layout pass.
	 */
	public int getDisplayWidth()
	{
		int Result = 0;

		if (mFrameLayout != null)
		{
			Result = mFrameLayout.getWidth();
		}

		Log("Current display width = " + Result);

		return Result;
	}

	public int getDisplayHeight()
	{
		int Result = 0;

		if (mFrameLayout != null)
		{
			Result = mFrameLayout.getHeight();
		}

		Log("Current display height= " + Result);
		
		return Result;
	}

	/**
	 * Rotation is combined with the current pixel size. A phone at ROTATION_90 showing 1920x1080
	 * gives isTall false and isLand true; XOR is true, so portrait. A tablet at ROTATION_0 showing
	 * 1280x800 gives false and false, so landscape. A square screen counts as tall.
	 */
	public int getNaturalOrientation()
	{
		int Result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		int rotation = display.getRotation();

		boolean isLand = (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270);
		boolean isTall = (dm.heightPixels >= dm.widthPixels);

		if (isTall ^ isLand)
		{
			Log("The device natural orientation is portrait.");
		}
		else
		{
			Result = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

			Log("The device natural orientation is landscape.");
		}

	    return Result;
	}

	/**
	 * This must run before setContentView, because requestWindowFeature throws once content has
	 * been added.
	 */
	private void SetCommonPreferences()
	{
		// Remove title and action bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	private void Log(String message)
	{
		// With the flag false, these messages never reach logcat, but printStackTrace output in
		// the helpers still does.
		if(DEBUG_LOG_ENABLED)
		{
			Log.d(DEBUG_LOG_TAG, message);
		}
	}
	
	private void initEAThread()
	{
		// Here we try to initialize EAThread using reflexion to call to it only when it is needed (And not load libraries if it is not needed)

		try 
		{
		Class<?> EAThreadClass = Class.forName("com.ea.EAThread.EAThread");

		Method InitMethod = EAThreadClass.getMethod("Init");
		InitMethod.invoke(null);

		} catch(Exception e)
		{
			// This exception will happen every time you want to make a compile without EAThread, this is for the builds only, if you see this exception in the EAThread usage will mean that something goes wrong.
			Log("Unable to initialize EAThread using reflexion.");
			e.printStackTrace();
		}
	}

	private void shutdownEAThread()
	{
	}

	private void initEAIO()
	{
		try
		{
			Class<?> EAIOClass = Class.forName("com.ea.EAIO.EAIO");

			Method StartupMethod = EAIOClass.getMethod("Startup", Activity.class);
			StartupMethod.invoke(null, this);

		}
		catch(Exception e)
		{
			// This exception will happen every time you want to make a compile without EAIO
			// this is for the builds only, if you see this exception in the EAIO usage will mean that
			// something goes wrong.
			Log("Unable to initialize EAIO using reflexion.");
			e.printStackTrace();
		}
	}

	private void shutdownEAIO()
	{
		try
		{
			Class<?> EAIOClass = Class.forName("com.ea.EAIO.EAIO");

			Method ShutdownMethod = EAIOClass.getMethod("Shutdown");
			ShutdownMethod.invoke(null);

		}
		catch (Exception e)
		{
			// This exception will happen every time you want to make a compile without EAIO
			// this is for the builds only, if you see this exception in the EAIO usage will mean that
			// something goes wrong.
			Log("Exception: Unable to shutdown EAIO using reflexion.");
			e.printStackTrace();
		}
	}

	private void initEAMIO()
	{
		try
		{
			Class<?> EAIOClass = Class.forName("com.ea.EAMIO.StorageDirectory");

			Method StartupMethod = EAIOClass.getMethod("Startup", Activity.class);
			StartupMethod.invoke(null, this);

		}
		catch(Exception e)
		{
			// This exception will happen every time you want to make a compile without EAIO
			// this is for the builds only, if you see this exception in the EAIO usage will mean that
			// something goes wrong.
			Log("Exception: Unable to initialize EAMIO using reflexion.");
			e.printStackTrace();
		}
	}

	private void shutdownEAMIO()
	{
		try
		{
			Class<?> EAIOClass = Class.forName("com.ea.EAMIO.StorageDirectory");

			Method ShutdownMethod = EAIOClass.getMethod("Shutdown");
			ShutdownMethod.invoke(null);

		}
		catch (Exception e)
		{
			// This exception will happen every time you want to make a compile without EAIO
			// this is for the builds only, if you see this exception in the EAIO usage will mean that
			// something goes wrong.
			Log("Exception: Unable to shutdown EAMIO using reflexion.");
			e.printStackTrace();
		}
	}
	
	// ----------------------------------------------------
	// Singleton Management
	// ----------------------------------------------------
	
	public static MainActivity GetInstance()
	{
		return instance;
	}
	
	// ---------------------------------------------------
	// LifeCycle Management
	//----------------------------------------------------
	
	private enum LifeCycleState
	{
		Running,
		Suspended,
		Stopped
	}
}
