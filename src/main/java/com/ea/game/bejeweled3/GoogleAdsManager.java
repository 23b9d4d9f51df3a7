/*
 * Keeps a fixed pool of two rewarded ad objects for one placement and spreads each call across
 * them. Loading starts every idle object, showing plays the first loaded one, and availability is
 * true if any object is loaded. With two objects, one can be shown while the other is still loaded
 * or reloading.
 */
package com.ea.game.bejeweled3;

import android.app.Activity;

public class GoogleAdsManager {
    //placements
    public final String PLACEMENT_REWARDBONUS = "/220/BJC/BJC_Android/BJC_Android_RewardedVideo";

    public final int MAX_REWARDED_ADS = 2;
    private RewardedAdObject[] mRewardedAdObject = null;
    private Activity mActivity = null;

    protected GoogleAdsManager(Activity activity) {
        mActivity = activity;

        mRewardedAdObject = new RewardedAdObject[MAX_REWARDED_ADS];
        for (int i = 0; i < MAX_REWARDED_ADS; i++) {
            mRewardedAdObject[i] = new RewardedAdObject(this, mActivity, PLACEMENT_REWARDBONUS);
        }
    }

    /**
     * Loads every ad object that is not already loaded or loading.
     */
    public void loadAllAds() {
        for (int i = 0; i < MAX_REWARDED_ADS; i++) {
            // Objects in FailedToLoad or Unknown are retried here; Loaded and Loading ones are
            // left alone, so repeated calls start no duplicate requests.
            if (mRewardedAdObject[i].getState() != RewardedAdState.Loaded && mRewardedAdObject[i].getState() != RewardedAdState.Loading) {
                mRewardedAdObject[i].loadRewardedVideo();
            }
        }
    }

    public void showRewardedVideo(String placement) {
        for (int i = 0; i < MAX_REWARDED_ADS; i++) {
            // Shows at most one ad, the first loaded one by index. If none is loaded, nothing
            // happens.
            if (mRewardedAdObject[i].isRewardVideoAvailable()) {
                mRewardedAdObject[i].showRewardedVideo();
                break;
            }
        }
    }

    public boolean isRewardVideoAvailable() {
        for (int i = 0; i < MAX_REWARDED_ADS; i++) {
            if (mRewardedAdObject[i].isRewardVideoAvailable()) {
                return true;
            }
        }
        return false;
    }
}
