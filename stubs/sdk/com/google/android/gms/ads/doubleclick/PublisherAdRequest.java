// Stand-in for the mobile ads SDK (an ad service, not rebuilt): a publisher request keeps what it is given, as AdRequest does.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

import java.util.List;
import java.util.Map;

/**
 * Builder hands its collected test devices, child-directed flag and extras to AdRequest; this stub
 * subclasses AdRequest, unlike the SDK's standalone class.
 */
public class PublisherAdRequest extends AdRequest
{
    PublisherAdRequest(List<String> testDevices, Boolean childDirected, Map<Class<?>, Bundle> networkExtras)
    {
        super(testDevices, childDirected, networkExtras);
    }

    public static class Builder extends AdRequest.Builder
    {
        @Override
        public Builder addTestDevice(String deviceId)
        {
            super.addTestDevice(deviceId);
            return this;
        }

        @Override
        public Builder tagForChildDirectedTreatment(boolean childDirected)
        {
            super.tagForChildDirectedTreatment(childDirected);
            return this;
        }

        @Override
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras)
        {
            super.addNetworkExtrasBundle(adapter, extras);
            return this;
        }

        @Override
        public PublisherAdRequest build()
        {
            return new PublisherAdRequest(mTestDevices, mChildDirected, mNetworkExtras);
        }
    }
}
