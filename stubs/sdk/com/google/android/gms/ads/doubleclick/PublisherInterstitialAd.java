// Stand-in for the mobile ads SDK (an ad service, not rebuilt): a publisher interstitial, as InterstitialAd.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

public class PublisherInterstitialAd extends InterstitialAd
{
    public PublisherInterstitialAd(Context context)
    {
        super(context);
    }

    public void loadAd(PublisherAdRequest request)
    {
        load(request);
    }
}
