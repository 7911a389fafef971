// Stand-in for the Google Mobile Ads SDK: rewards. No real ads are served.
package com.google.android.gms.ads.rewarded;

public class RewardItem
{
    private final String type;
    private final int amount;

    public RewardItem(String type, int amount)
    {
        this.type = type;
        this.amount = amount;
    }

    public int getAmount()
    {
        return amount;
    }
}
