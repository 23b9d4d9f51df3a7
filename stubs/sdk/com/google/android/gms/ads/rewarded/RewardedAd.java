// Stand-in for the mobile ads SDK (an ad service, not rebuilt): a load completes through its callback on the
// main thread; a loaded ad expires an hour after its load; show runs opened, the reward of its ad unit (one "reward"),
// then closed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

public class RewardedAd
{
    private static final long EXPIRY_MS = 60 * 60 * 1000;
    private static PublisherAdRequest sLastRequest;

    private final String mAdUnitId;
    private boolean mLoaded;
    private long mLoadedAt;

    public RewardedAd(Context context, String adUnitId)
    {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId()
    {
        return mAdUnitId;
    }

    /** The request of the last load of any rewarded ad, as it was given. */
    public static PublisherAdRequest getLastRequest()
    {
        return sLastRequest;
    }

    public void loadAd(PublisherAdRequest request, final RewardedAdLoadCallback callback)
    {
        sLastRequest = request;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                mLoaded = true;
                mLoadedAt = SystemClock.elapsedRealtime();
                callback.onRewardedAdLoaded();
            }
        });
    }

    public boolean isLoaded()
    {
        return mLoaded && SystemClock.elapsedRealtime() - mLoadedAt < EXPIRY_MS;
    }

    /**
     * Nothing is shown: opened, a fixed reward of one "reward" and closed run at once, whereas the
     * ads SDK shows a full-screen ad and grants the reward set for the ad unit.
     */
    public void show(Activity activity, RewardedAdCallback callback)
    {
        mLoaded = false;
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(new RewardItem()
        {
            public String getType()
            {
                return "reward";
            }

            public int getAmount()
            {
                return 1;
            }
        });
        callback.onRewardedAdClosed();
    }
}
