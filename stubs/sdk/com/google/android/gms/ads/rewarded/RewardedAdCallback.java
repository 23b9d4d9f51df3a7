// Stand-in for the mobile ads SDK (an ad service, not rebuilt): the events of a rewarded ad being shown.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback
{
    public void onRewardedAdOpened() {}

    public void onRewardedAdClosed() {}

    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdFailedToShow(int errorCode) {}
}
