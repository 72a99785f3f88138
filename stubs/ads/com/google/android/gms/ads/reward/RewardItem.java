// A plain stand-in for the Google Mobile Ads SDK with no ad network: the reward an
// onRewarded call carries. The app reads nothing from it.
package com.google.android.gms.ads.reward;

/**
 * The SDK's RewardItem declares getType and getAmount, and this one declares nothing.
 */
public interface RewardItem {
}
