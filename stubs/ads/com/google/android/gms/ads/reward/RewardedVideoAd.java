// A plain stand-in for the Google Mobile Ads SDK with no ad network: a rewarded video that
// never loads. Every load answers "no fill"
// (onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL)) on the main looper, isLoaded is
// false and show does nothing. Get it from MobileAds.getRewardedVideoAdInstance.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * In the SDK this is an interface, had only through MobileAds.
 */
public final class RewardedVideoAd {

    private RewardedVideoAdListener listener;

    public RewardedVideoAd() {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public RewardedVideoAdListener getRewardedVideoAdListener() {
        return listener;
    }

    // The listener is read when the answer is delivered, as the app sets it after loadAd.
    public void loadAd(String adUnitId, AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
