// Stand-in (plain) for the mobile ads SDK's reward.
package com.google.android.gms.ads.rewarded;

/**
 * The real interface also declares getType and getAmount, which this stub omits.
 */
public interface RewardItem {
}
