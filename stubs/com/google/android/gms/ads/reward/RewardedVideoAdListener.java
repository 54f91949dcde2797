/* Stand-in for the Google Mobile Ads SDK interface RewardedVideoAdListener: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.google.android.gms.ads.reward;

/**
 * Receives rewarded video ad events.
 */
public interface RewardedVideoAdListener {

    void onRewardedVideoAdLeftApplication();

    /** The ad finished loading. */
    void onRewardedVideoAdLoaded();

    /** The ad closed. */
    void onRewardedVideoAdClosed();

    /** The ad failed to load with the given error code. */
    void onRewardedVideoAdFailedToLoad(int errorCode);

    /** The video started playing. */
    void onRewardedVideoStarted();

    void onRewardedVideoCompleted();

    /** The user earned the reward. */
    void onRewarded(RewardItem rewardItem);

    /** The ad opened. */
    void onRewardedVideoAdOpened();
}
