// Stand-in for the mobile ads SDK (an ad service, not rebuilt): what a rewarded ad grants.
package com.google.android.gms.ads.rewarded;

public interface RewardItem
{
    String getType();

    int getAmount();
}
