// Stand-in for the mobile ads SDK (an ad service, not rebuilt): a load completes through the listener on the main thread; show runs opened, then closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
    private String mAdUnitId;
    private AdListener mAdListener;
    private Object mLastRequest;
    private boolean mLoaded;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId()
    {
        return mAdUnitId;
    }

    public void setAdListener(AdListener listener)
    {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request)
    {
        load(request);
    }

    public Object getLastRequest()
    {
        return mLastRequest;
    }

    protected void load(Object request)
    {
        mLastRequest = request;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                mLoaded = true;
                mAdListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded()
    {
        return mLoaded;
    }

    /**
     * No screen is shown: opened and closed run at once, unlike the ads SDK, where closed comes
     * only when the user dismisses the full-screen ad.
     */
    public void show()
    {
        mLoaded = false;
        mAdListener.onAdOpened();
        mAdListener.onAdClosed();
    }
}
