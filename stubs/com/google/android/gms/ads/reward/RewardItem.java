/* Stand-in for the Google Mobile Ads SDK class RewardItem: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.google.android.gms.ads.reward;

/**
 * The reward a user earns by watching a rewarded ad: a type and an amount.
 */
public class RewardItem {

    private final String type;
    private final int amount;

    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
