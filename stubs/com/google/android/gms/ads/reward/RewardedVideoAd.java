/* Stand-in for the Google Mobile Ads SDK class RewardedVideoAd: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * A rewarded video ad. Loading always succeeds. Showing plays the video through, ending with a
 * reward of one "coins" and the close, unless the user closes it first
 * ({@link #closeBeforeReward()}).
 */
public class RewardedVideoAd {

    private RewardedVideoAdListener listener;
    /** True from {@link #show()} until the ad closes. */
    private boolean showing;
    /** Counts shows, so the events posted by an earlier show never reach a later one. */
    private int showCount;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Loads the ad: always succeeds, posting {@link RewardedVideoAdListener#onRewardedVideoAdLoaded()} on the main looper. */
    public void loadAd(String unitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener l = listener;
                if (l != null) {
                    l.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    /**
     * Shows the ad, which plays through: posts onRewardedVideoAdOpened(), onRewardedVideoStarted(),
     * onRewarded(coins x1) and onRewardedVideoAdClosed(), delivered only while this show is still
     * showing, so {@link #closeBeforeReward()} before they run drops them. Does nothing while an ad
     * is already showing.
     */
    public void show() {
        if (showing) {
            return;
        }
        // Unlike the SDK, a show here needs no earlier loadAd.
        showing = true;
        final int show = ++showCount;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!showing || showCount != show) {
                    return;
                }
                showing = false;
                RewardedVideoAdListener l = listener;
                if (l != null) {
                    l.onRewardedVideoAdOpened();
                    l.onRewardedVideoStarted();
                    // onRewardedVideoCompleted() is never called here, though the SDK calls it
                    // when the video finishes.
                    l.onRewarded(new RewardItem("coins", 1));
                    l.onRewardedVideoAdClosed();
                }
            }
        });
    }

    /**
     * The user closes the showing ad before the reward: the events still pending (the reward among
     * them) are dropped and onRewardedVideoAdClosed() is called at once. Does nothing when no ad is
     * showing.
     */
    public void closeBeforeReward() {
        if (!showing) {
            return;
        }
        showing = false;
        RewardedVideoAdListener l = listener;
        if (l != null) {
            l.onRewardedVideoAdClosed();
        }
    }
}
