/* Stand-in for the Google Mobile Ads SDK class MobileAds: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Global entry points: initialisation, app volume, the request configuration and rewarded ads.
 */
public class MobileAds {

    private static volatile RequestConfiguration requestConfiguration =
            new RequestConfiguration(null, null);
    private static volatile float appVolume = 1.0f;

    /** Initialises the SDK; nothing is needed here. */
    public static void initialize(Context context) {
    }

    /** Sets the volume of ads' sound, from 0 (muted) to 1 (full). */
    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    /** Returns the current request configuration (never null). */
    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    /** Replaces the request configuration. */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("null RequestConfiguration");
        }
        requestConfiguration = configuration;
    }

    /** Returns a new rewarded video ad on each call. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
