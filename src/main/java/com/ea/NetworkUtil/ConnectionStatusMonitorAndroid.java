/*
 * Listens for the platform connectivity-change broadcast and forwards the active data network type
 * to native code, but only when it differs from the last type forwarded. Startup must run before
 * any instance is built, because the constructor registers through the static activity field it
 * sets. onReceive reads the type through ConnectionStatusAndroid, so that class's Startup must
 * also have run. Registration starts in the constructor and is then toggled by pauseMonitor and
 * resumeMonitor and ended by destroy.
 */
package com.ea.NetworkUtil;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

public class ConnectionStatusMonitorAndroid extends BroadcastReceiver {
    // Native methods.
    private static native void StartupNativeImpl();
    private static native void ShutdownNativeImpl();
    public native boolean onActiveDataNetworkTypeChanged(final int status);
    
    // Methods called by other java code.
    public static void Startup(Activity activity) {
        ConnectionStatusMonitorAndroid.mActivity = activity;
        ConnectionStatusMonitorAndroid.mConnectivity = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        StartupNativeImpl();
    }
    
    public static void Shutdown() {
        ShutdownNativeImpl();
    }
    
    
    public static Activity mActivity = null;
    public static ConnectivityManager mConnectivity = null;
    // Last network type reported to native code
    public int mOldActiveDataNetworkType = -1;


    
    ConnectionStatusMonitorAndroid() {
        // Registering here means a new instance starts listening right away, with no separate
        // start call.
        mActivity.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
    
    public void destroy() {
        try {
            // The platform throws IllegalArgumentException for a receiver that is not registered,
            // which this catch absorbs.
            mActivity.unregisterReceiver(this);
        }
        catch( IllegalArgumentException e ) {
            // An attempt to shutdown a network monitor twice would cause an unregistered receiver
            // error. 
        }
    }
    
    public void pauseMonitor() {
        Log.e("ConnectionStatusMonitorAndroid.pauseMonitor", "Pause Monitor");
        // Unlike destroy, this lets the unregistered-receiver exception through, so calls must
        // alternate with resumeMonitor starting from a registered state.
        mActivity.unregisterReceiver(this);
    }
    
    public void resumeMonitor() {
        Log.e("ConnectionStatusMonitorAndroid.resumeMonitor", "Resuming Monitor");
        mActivity.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
    
    //
    // BroadcastReceiver overloads.
    //
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null) {
            Log.e("ConnectionStatusMonitorAndroid.onReceive", "****** intent is null");
        }
        
        if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            int activeDataNetworkType = ConnectionStatusAndroid.getActiveDataNetworkType();
            
            // Repeated broadcasts that leave the type unchanged, such as Wi-Fi reconnecting to
            // Wi-Fi, are dropped here.
            if(mOldActiveDataNetworkType != activeDataNetworkType) {
                Log.i("ConnectionStatusMonitorAndroid.onReceive", 
                        "Connectivity Changed to: " + ConnectionStatusDataNetworkTypes.dataNetworkTypeToString(activeDataNetworkType));
                
                // The new type is stored before the native call, so a later broadcast with the
                // same type is suppressed whatever the native side returns.
                mOldActiveDataNetworkType = activeDataNetworkType;
                onActiveDataNetworkTypeChanged(activeDataNetworkType);
            }
        }
    }
}
