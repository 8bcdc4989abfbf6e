// Stand-in for the Google Mobile Ads SDK's reward item: the amount and type an ad unit describes.
// It grants nothing itself; the app decides what to give.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    private final int amount;
    private final String type;

    public RewardItem(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }
}
