// Stand-in for the mobile ads SDK (an ad service, not rebuilt): an ad request keeps what it is given, so that it can be read back.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRequest
{
    private final List<String> mTestDevices;
    private final Boolean mChildDirected;
    private final Map<Class<?>, Bundle> mNetworkExtras;

    protected AdRequest(List<String> testDevices, Boolean childDirected, Map<Class<?>, Bundle> networkExtras)
    {
        mTestDevices = testDevices;
        mChildDirected = childDirected;
        mNetworkExtras = networkExtras;
    }

    public List<String> getTestDevices()
    {
        return mTestDevices;
    }

    /** null when the request was not tagged. */
    public Boolean getChildDirectedTreatment()
    {
        return mChildDirected;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapter)
    {
        return mNetworkExtras.get(adapter);
    }

    public static class Builder
    {
        protected final List<String> mTestDevices = new ArrayList<String>();
        protected Boolean mChildDirected;
        protected final Map<Class<?>, Bundle> mNetworkExtras = new HashMap<Class<?>, Bundle>();

        public Builder addTestDevice(String deviceId)
        {
            mTestDevices.add(deviceId);
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected)
        {
            mChildDirected = childDirected;
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras)
        {
            mNetworkExtras.put(adapter, extras);
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest(mTestDevices, mChildDirected, mNetworkExtras);
        }
    }
}
