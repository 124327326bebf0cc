// Stand-in (plain) for the mobile ads SDK's rewarded ad callback.
package com.google.android.gms.ads.rewarded;

/**
 * The real callback also has onRewardedAdOpened, onRewardedAdClosed and onRewardedAdFailedToShow,
 * which this stub never calls.
 */
public abstract class RewardedAdCallback {

    public abstract void onUserEarnedReward(RewardItem reward);
}
