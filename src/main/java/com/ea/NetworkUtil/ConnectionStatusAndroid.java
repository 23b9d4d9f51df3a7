/*
 * Caches the activity and its connectivity service in static fields, then starts the native side.
 * getActiveDataNetworkType reads the active network through that cached service and maps it to a
 * native type code, so Startup must run first or the service field is still null.
 */
package com.ea.NetworkUtil;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

//
//    Class designed to give network status data. Currently only 
//    network type is exposed.
//
public class ConnectionStatusAndroid {
    public static void Startup(Activity activity) {
        ConnectionStatusAndroid.mActivity = activity;
        ConnectionStatusAndroid.mConnectivity = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        StartupNativeImpl();
    }
    
    public static void Shutdown() {
        ShutdownNativeImpl();
    }
    
    // Native methods
    private static native void StartupNativeImpl();
    private static native void ShutdownNativeImpl();
    
    public static int getActiveDataNetworkType() {
        // A null active network is mapped to the unconnected code by the helper rather than
        // failing here.
        return ConnectionStatusDataNetworkTypes.getActiveDataNetworkTypeFromNetworkInfo(mConnectivity.getActiveNetworkInfo());
    }
    
    public static Activity mActivity = null;
    public static ConnectivityManager mConnectivity = null;
}
