/*
 * Maps the platform's active network info to the small integer codes shared with native code, and
 * turns those codes back into readable names for logging. Both methods are static and keep no
 * state, so the monitor and status classes can call them directly.
 */
package com.ea.NetworkUtil;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionStatusDataNetworkTypes {
    // Data network type values reported to native code
    static final int kDataNetworkTypeUnimplemented = 0, 
            kDataNetworkTypeUnconnected = 1, 
            kDataNetworkTypeCellular = 2, 
            kDataNetworkTypeWifi = 3, 
            kDataNetworkTypeWiMax = 4;
    
    public static int getActiveDataNetworkTypeFromNetworkInfo(NetworkInfo networkInfo) {
        // Starts as unconnected, so both a null network and any platform type other than mobile,
        // Wi-Fi or WiMAX (for example Ethernet) give 1. The unimplemented code 0 is never produced
        // by this method.
        int networkType = kDataNetworkTypeUnconnected;
        
        if(networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                networkType = kDataNetworkTypeCellular;
            }
            else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = kDataNetworkTypeWifi;
            }
            else if (networkInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
                networkType = kDataNetworkTypeWiMax;
            }
        }
        
        return networkType;
    }
    
    public static String dataNetworkTypeToString(final int type) {
        // Any code outside 0 to 4 falls through the switch and yields an empty string.
        String retVal = "";
        
        switch(type) {
            case kDataNetworkTypeUnimplemented:
                retVal = "kDataNetworkTypeUnimplemented";
                break;
            case kDataNetworkTypeUnconnected:
                retVal = "kDataNetworkTypeUnconnected";
                break;
            case kDataNetworkTypeCellular:
                retVal = "kDataNetworkTypeCellular";
                break;
            case kDataNetworkTypeWifi:
                retVal = "kDataNetworkTypeWifi";
                break;
            case kDataNetworkTypeWiMax:
                retVal = "kDataNetworkTypeWiMax";
                break;
        }
        
        return retVal;
    }
}
